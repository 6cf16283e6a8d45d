/*
 * Shows two message list views under a title bar and keeps them in step with the fragment
 * lifecycle. onCreateView finds both lists and gives each a delete listener; the first is taken in
 * onAttach from the activity when it implements ComFriendMsgList's listener. onResume reloads both
 * lists through refresh(), and onDestroy passes the destroy call on to each list.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.DirectMsgList;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.ui.view.ComFriendMsgList;
import com.lanratix.shouxinparent.ui.view.ComFriendMsgList.MessageDeleteListener;

public class ParentFragment extends Fragment implements OnClickListener {

	private static final String TAG = "ParentFragment";
	
	private ComFriendMsgList mMsgList;
	private DirectMsgList mDirectMsgList;
	private TitleView mTitleBar;
	private String mOpUrl = null;
	
	private MessageDeleteListener mMsgDelListener;
	private com.lanratix.shouxinparent.biz.view.DirectMsgList.MessageDeleteListener mDirectMsgDeleteListener;
	private static final String DEFAULT_URL = "";
	
	@Override       
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setHasOptionsMenu(true);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity is optional as a listener: when it does not implement the interface, the
		// field stays null and onCreateView hands that null on as it is.
		if(activity instanceof MessageDeleteListener) {
			mMsgDelListener = (MessageDeleteListener)activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parent, null);		
		mTitleBar = (TitleView) rootView.findViewById(R.id.title);
    	mTitleBar.removeLeftButton();
    	mTitleBar.removeLeftButton();
    	mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
    	mTitleBar.setRightButtonTextSize(12);

    	mMsgList = (ComFriendMsgList) rootView.findViewById(R.id.main_centent1);
         mMsgList.setMessageDeleteListener(mMsgDelListener);
         
         mDirectMsgList = (DirectMsgList)rootView.findViewById(R.id.main_centent2);
         mDirectMsgList.setMessageDeleteListener(mDirectMsgDeleteListener); 
    	return rootView;
	}	
	
	@Override
	public void onClick(View v) {

	}
	

	
	public void refresh(boolean isAllMsg) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so changes made while the fragment was paused
		// appear when it shows again.
		refresh();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list fields are only set once onCreateView has run, so these checks cover a fragment
		// destroyed before it built its view.
		if(mMsgList != null) {
			mMsgList.onDestroy();
		}
		
		if(mDirectMsgList != null) {
			mDirectMsgList.onDestroy();
		}

	}

	public void refresh() {
		// Each list reloads its data first and then redraws; the null checks let refresh() be
		// called before onCreateView has found the lists.
		if(mMsgList != null) {
			mMsgList.initdata();
			mMsgList.refreshShow();
		} 
		
		if(mDirectMsgList != null) {
			mDirectMsgList.initdata();
			mDirectMsgList.refreshShow();
		}
	}

	

	public void setTitle() {
		
	}
	
}
