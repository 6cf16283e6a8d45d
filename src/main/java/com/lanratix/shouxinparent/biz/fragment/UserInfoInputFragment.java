/*
 * Edits one field of a user's profile, chosen by a type constant, and saves it to the server. The
 * constructor stores the type and user; onCreateView finds the input widgets and the title bar,
 * and onActivityCreated, which runs after the view exists, fills them from the user and makes the
 * widget for the type visible. Saving is offered both by the title bar's right button and by a
 * submit menu item, and both lead to save(). For the nickname type, save() checks the input and
 * runs a task that sends the user's basic info and finishes the activity on success.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.biz.view.TitleView.OnButtonClickListener;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.view.ProvinceAndCityView;
import com.lanratix.util.BaseAsyncTask;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

@SuppressLint("ValidFragment")
public class UserInfoInputFragment extends SherlockFragment {
	public static final int TYPE_NICKNAME = 0x01;
	public static final int TYPE_LOCATION = 0x02;
	public static final int TYPE_SEX = 0x03;
	public static final int TYPE_PUBLIC_NOTICE = 0x04;

	private IcsSpinner mSexSpinner;
	private boolean mIsMale;
	private User mUser;
	private int mType;
	private View mParent;

	private EditText mNickInput;
	private EditText mPublicNoticeInput;
	private ProvinceAndCityView mProvinceAndCityView;

	private TitleView mTitleBar;

	/**
	 * With this constructor mType is 0 and mUser is null, so initData shows no input and selects
	 * spinner position 1.
	 */
	public UserInfoInputFragment() {

	}

	public UserInfoInputFragment(int type, User user) {
		mType = type;
		mUser = user;
		// The user must be non-null here, unlike in initData; gender 1 counts as male and any
		// other value as not male.
		mIsMale = user.gender == 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Runs after onCreateView, so the widgets that initData writes to already exist.
		initData(mType, mUser); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_userinfo_edit, null);

		mNickInput = (EditText) rootView.findViewById(R.id.nick_input);
		mPublicNoticeInput = (EditText) rootView.findViewById(R.id.public_notice_input);
		mSexSpinner = (IcsSpinner) rootView.findViewById(R.id.submenuSex);
		mProvinceAndCityView = (ProvinceAndCityView) rootView.findViewById(R.id.filterCityView);
		mProvinceAndCityView.setProvinceAndCity();

		mTitleBar = (TitleView)rootView.findViewById(R.id.title);
		mTitleBar.setTitle("修改昵称");
		mTitleBar.setRightButtonResource(R.drawable.shouxin_friendcycle_save, 
				new OnButtonClickListener() {

					@Override
					public void onClick(View button) {
						save();
					}
				});
		mParent = rootView;

		return rootView;
	}	

	public void initData(final int type, final User user) {
		mType = type;
		mUser = user;
		if(mUser == null) {
			mIsMale = false;
		} else {
			mIsMale = mUser.gender == 1;
		}
		if(user != null) {
			mNickInput.setText(user.nickname);
		}

		// Male selects spinner position 2 and anything else position 1; position 0 is never chosen
		// here.
		mSexSpinner.setSelection(mIsMale ? 2 : 1);

		if(user != null) {
			mProvinceAndCityView.setCity(user.city, true);

			mPublicNoticeInput.setText(user.biography);
		}

		// Only the widget matching the type is made visible; the others keep the visibility the
		// layout gives them.
		if(type == TYPE_NICKNAME) {
			mNickInput.setVisibility(View.VISIBLE);
		} else if(type == TYPE_PUBLIC_NOTICE) {
			mPublicNoticeInput.setVisibility(View.VISIBLE);
		} else if(type == TYPE_LOCATION) {
			mProvinceAndCityView.setVisibility(View.VISIBLE);
		} else if(type == TYPE_SEX) {
			mSexSpinner.setVisibility(View.VISIBLE);
		} 
	}
	/**
	 * Copies the trimmed nickname into mUser and sends the user's basic info; a return code of 0
	 * is reported as success.
	 */
	private class SaveNickTask extends BaseAsyncTask<Void, Boolean> {

		public SaveNickTask() {
			super(R.string.updateloading);
		}

		@Override
		protected void doWork(Void... params) {
			// The nickname is written into mUser before the call, so mUser holds the new name even
			// when saving fails.
			mUser.nickname = mNickInput.getText().toString().trim();
			int ret = ManageSelfAPI.getInstance().setBasiscInfo(
					mUser.toBasicInfo());
			setResult(ret == 0);
		}

		@Override
		protected void onWorkFinished(Boolean result) {
			if(result) {
				Toast.makeText(getActivity(), "更改昵称成功", Toast.LENGTH_SHORT).show();
				// Success closes the hosting activity; failure keeps the screen open with an
				// alert, so the user can try again.
				getActivity().finish();
			} else {
				Crouton.makeText(getActivity(), "更改昵称失败", Style.ALERT).show();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_submit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		switch (itemId) {
		// The menu item and the title bar button both lead to save().
		case R.id.menu_submit:
			save();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void save(){
		if(mType == TYPE_NICKNAME) {
    		// Input made only of whitespace counts as empty, matching the trim applied before
    		// sending.
    		if(TextUtils.isEmpty(mNickInput.getText().toString().trim())) {
    			Crouton.makeText(getActivity(), "请输入昵称", Style.ALERT).show();
    		} else {
    			SaveNickTask task = new SaveNickTask();
    			task.execute();
    		}
    		
    	} else if(mType == TYPE_PUBLIC_NOTICE) {
    		
    	} else if(mType == TYPE_LOCATION) {
    		
    	} else if(mType == TYPE_SEX) {
    		
    	}
	}

}
