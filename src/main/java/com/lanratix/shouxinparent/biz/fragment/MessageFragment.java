/*
 * Builds the message tab: one row for each circle returned by CircleManagerService, followed by
 * fixed rows for colleagues, discussion groups and service accounts. A tap on a circle row opens
 * the contact list for that group, unless its membertype is 0. A tap on a fixed row opens the
 * matching activity through onClick. cList is filled in onCreateView and read later by the row
 * listeners, through the index stored in each row's tag.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.ServiceNumberActivity;
import com.lanratix.shouxinparent.biz.activity.SingleTalkContactActivity;
import com.lanratix.shouxinparent.biz.activity.TalkActivity;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;

import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener{

	
	private LinearLayout mClassLayout;

	private LinearLayout mItemLayout1;
	private LinearLayout mItemLayout2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private LinearLayout mItemLayout3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hkcomm_message, null);
		initView(view);
		// The circles are queried again each time the view is created, so the rows reflect the
		// circle list at that moment.
		CircleManagerService mCircleManagerService = new CircleManagerService();
		cList = mCircleManagerService.getAllCircles();
		// Rows keep the order returned by getAllCircles. A circle with membertype 0 is listed
		// too; tapping it shows the no-permission toast.
		for (int i = 0; i < cList.size(); i++) {
			RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(
					R.layout.fragment_hkcomm_message_item, null);
			TextView name = (TextView) itemLayout.findViewById(R.id.item_name);
			name.setText(cList.get(i).alias);
			// The row's index in cList is stored as its tag, and the shared-style listener reads
			// it back to find its circle.
			itemLayout.setTag(i);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cList.get((Integer) v.getTag()).membertype == 0){
						Toast.makeText(getActivity(), getResources().getString(R.string.common_text_have_not_permission_share_data), Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(getActivity(),
								SingleTalkContactActivity.class);
						// Circle rows pass the group id, filterClass 0 and the alias as the screen
						// name.
						intent.putExtra("groupid", cList.get((Integer) v.getTag()).groupid);
						intent.putExtra("filterClass", 0);
						intent.putExtra("name", cList.get((Integer) v.getTag()).alias);
						getActivity().startActivity(intent);
					}
				}
			});
			mClassLayout.addView(itemLayout);

		}
		return view;
	}

	/**
	 * Assigned in onCreateView; the row listeners read it on each tap rather than copying circle
	 * data at build time.
	 */
	private List<Circle> cList = null;

	private void initView(View view) {
		mClassLayout = (LinearLayout) view.findViewById(R.id.class_layout);
		mItemLayout1 = (LinearLayout) view.findViewById(R.id.itemlayout1);
		mItemLayout2 = (LinearLayout) view.findViewById(R.id.itemlayout2);
		mItemLayout3 = (LinearLayout) view.findViewById(R.id.itemlayout3);
		TextView item_name = (TextView) mItemLayout1.findViewById(R.id.item_name);
		TextView item_name2 = (TextView) mItemLayout2.findViewById(R.id.item_name);
		TextView item_name3 = (TextView) mItemLayout3.findViewById(R.id.item_name);
		item_name.setText("同事");
		item_name2.setText("讨论组");
		item_name3.setText("服务号");
		mItemLayout1.setOnClickListener(this);
		mItemLayout2.setOnClickListener(this);
		mItemLayout3.setOnClickListener(this);
		// The first fixed row is hidden, though its click listener is still set.
		mItemLayout1.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemlayout1:
			Intent intent = new Intent(getActivity(),SingleTalkContactActivity.class);
			// Unlike circle rows, this passes filterClass 1 and no groupid.
			intent.putExtra("filterClass",1);
			getActivity().startActivity(intent);
			break;
		case R.id.itemlayout2:
			Intent intent2 = new Intent(getActivity(), TalkActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.itemlayout3:
			Intent intent3 = new Intent(getActivity(), ServiceNumberActivity.class);
			getActivity().startActivity(intent3);
			break;

		default:
			break;
		}
	}
}
