/*
 * Shows the signed-in user's avatar, nickname, voice intro and seven profile fields, and reacts to
 * taps on them. `init` takes a `User`, fills the text views, loads the avatar and sets the review
 * overlay from `icon_status`. Taps open dialogs or activities through the host fragment, so
 * `setFragement` must be called before the user can tap. A new avatar goes through
 * `updateAndUploadAvatar`, which runs `UploadImageTask` with this view as its callback.
 * `doNextTask` then shows the local file and puts the overlay into the under-review state. The two
 * avatar paths share `mUpdateAvatarPath`.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.async.UploadImageTask;
import com.lanratix.shouxinparent.biz.utils.MyselfSP;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.ChangeNickNameActvity;
import com.lanratix.shouxinparent.ui.VoiceRecordingActivity;
import com.lanratix.shouxinparent.ui.fragment.AddImageDialogFragment;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.ErrorDesc;
import com.lanratix.util.GeoDBManager;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.LogUtil;
import com.lanratix.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class MyselfBaseInfo extends RelativeLayout implements View.OnClickListener, BaseAsyncTask.AsyncTaskFlow<Integer> {
	
private TextView mAge;
	
	private TextView mEdu;
	
	private TextView mHeight;
	
	
	private TextView mLive;
	
	private TextView mMarry;
	
	private TextView mSalary;
	
	private TextView mTrade;
	
	private Button mMore;
	
	private View mAvatarVerifyStatus;
	
	private ImageView mAvatarVerifyPassImg;
	
	private TextView mAvatarVerifyDisplay1;
	
	private TextView mAvatarVerifyDisplay2;
	
	private ImageView mAvatar;
	
	private TextView mAddAvatarDisplay;
	
	private View mNickView;
	
	private TextView mNickNamePix;
	
	private TextView mNickName;
	
	private ImageView mNickNameErrorView;
	
	private View mSoilView;
	
	private TextView mSoilPix;
	
	private TextView mSoil;
	
	private ImageView mSoilErrorView;
	

	private ImageView mMySelfPreviewBtn;
	
	private ImageView mBaseInfoEmptyNotifyImg;
	
	private ImageView mAvatarEmptyNotifyImg;
	
	/**
	 * Host fragment; every tap except "more" and the layout dereferences it without a null check.
	 */
	private Fragment mFragment;
	
	/**
	 * Set by `init` and read by the click handlers and `avatarIsValidated`; it stays null until
	 * `init` receives a non-null user.
	 */
	private User mUser;
	
	private View mBaseInfoView;
	
	public MyselfBaseInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setFragement (Fragment fragment){
		mFragment = fragment;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAge = (TextView) findViewById(R.id.myself_base_info_age);
		mEdu = (TextView) findViewById(R.id.myself_base_info_edu);
		mHeight = (TextView) findViewById(R.id.myself_base_info_height);
		mLive= (TextView) findViewById(R.id.myself_base_info_live);
		mMarry = (TextView) findViewById(R.id.myself_base_info_marry);
		mSalary = (TextView) findViewById(R.id.myself_base_info_salary);
		mTrade = (TextView) findViewById(R.id.myself_base_info_trade);
		mMore = (Button) findViewById(R.id.myself_base_info_more);
		mAvatarVerifyStatus = findViewById(R.id.myself_avatar_verify_status);
		mAvatarVerifyPassImg = (ImageView) findViewById(R.id.myself_avatar_verify_passed_img);
		mAvatarVerifyDisplay1 = (TextView) findViewById(R.id.myself_avatar_verify_display1);
		mAvatarVerifyDisplay2 = (TextView) findViewById(R.id.myself_avatar_verify_display2);
		mAvatar = (ImageView) findViewById(R.id.myself_top_avatar);
		mAddAvatarDisplay = (TextView) findViewById(R.id.myself_top_add_avatar_display);
		mBaseInfoEmptyNotifyImg = (ImageView)findViewById(R.id.myself_base_info_error_img);
		
		mNickView = findViewById(R.id.myself_base_info_nick_name);
		mNickNamePix = (TextView) mNickView.findViewById(R.id.myself_base_info_item_pix);
		mNickName = (TextView) mNickView.findViewById(R.id.myself_base_info_item_content);
		mNickNameErrorView = (ImageView) mNickView.findViewById(R.id.myself_base_info_item_error);
		
		mSoilView = findViewById(R.id.myself_base_info_soil);
		mSoilPix = (TextView) mSoilView.findViewById(R.id.myself_base_info_item_pix);
		mSoil = (TextView) mSoilView.findViewById(R.id.myself_base_info_item_content);
		mSoilErrorView = (ImageView) mSoilView.findViewById(R.id.myself_base_info_item_error);
		
		mAvatarEmptyNotifyImg = (ImageView) findViewById(R.id.myself_avatar_error_img);
		
		mNickNamePix.setText(R.string.nick);
		mSoilPix.setText(R.string.soli);
		
		
		mBaseInfoView = findViewById(R.id.myself_base_info_layout);
		
		mMySelfPreviewBtn = (ImageView) findViewById(R.id.myself_preview_btn);
		mMySelfPreviewBtn.setOnClickListener(this);
		
		mSoilView.setOnClickListener(this);
		mNickView.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		
		mBaseInfoView.setOnClickListener(this);
	}
	/**
	 * Created once per view instance when the field initialisers run, and used by `updateAvatar`
	 * to load remote or local images into `mAvatar`.
	 */
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	public void init(User user) {
		// A null user is ignored, so the view keeps whatever it showed before.
		if(user != null) {
			// `mUser` must be assigned before `avatarIsValidated` runs, because that method reads
			// `mUser.icon`.
			mUser = user;
			initBaseInfo(user);
			// The server sends a relative icon path, so a fixed base is prefixed. An empty icon
			// stays empty, and `updateAvatar` then shows the add-avatar prompt.
			String icon = TextUtils.isEmpty(user.icon) ? "" : "http://file-server.example" + user.icon;
			updateAvatar(icon);
			avatarIsValidated(user.icon_status);
			
		}
	}
	
	public void updateAvatar(String icon) {
		// Empty input shows the prompt and the missing-avatar marker but does not clear `mAvatar`,
		// so a previously loaded image stays in place.
		if(TextUtils.isEmpty(icon)) {
			mAddAvatarDisplay.setVisibility(VISIBLE);
			mAvatarEmptyNotifyImg.setVisibility(VISIBLE);
		} else {
			mAddAvatarDisplay.setVisibility(GONE);
			mAvatarEmptyNotifyImg.setVisibility(GONE);
			mImageLoader.displayImage(icon, mAvatar);
		}
	}
	
	/**
	 * Status codes: null or 0 hides the overlay, 1 means under review, 2 means passed, and 3 means
	 * rejected and also dims the avatar. Other values leave the overlay unchanged. With no icon
	 * and no uploaded avatar the method returns early, so a stale overlay is not cleared.
	 */
	private void avatarIsValidated(Integer avatarStatus) {
		// `mUpdateAvatarPath` lets the overlay show after a local upload even when the server icon
		// is still empty.
		if(TextUtils.isEmpty(mUser.icon) && TextUtils.isEmpty(mUpdateAvatarPath)) {
			return;
		}
		if(avatarStatus == null || avatarStatus == 0) {
			mAvatarVerifyStatus.setVisibility(View.GONE);
		} else {
			switch (avatarStatus) {
			case 1:
				 mAvatarVerifyStatus.setBackgroundColor(0x90cd3945);
				 mAvatarVerifyStatus.setVisibility(View.VISIBLE);
				 mAvatarVerifyPassImg.setVisibility(View.GONE);
				 mAvatarVerifyDisplay1.setVisibility(View.VISIBLE);
				 mAvatarVerifyDisplay2.setVisibility(View.GONE);
				 mAvatarVerifyDisplay1.setText(R.string.verifying);
				break;
			case 2:
				 mAvatarVerifyStatus.setBackgroundColor(0x90000000);
				 mAvatarVerifyStatus.setVisibility(View.VISIBLE);
				 mAvatarVerifyPassImg.setVisibility(View.VISIBLE);
				 mAvatarVerifyDisplay1.setVisibility(View.VISIBLE);
				 mAvatarVerifyDisplay2.setVisibility(View.GONE);
				 mAvatarVerifyDisplay1.setText(R.string.icon_passed);
				break;
			case 3:
				 mAvatarVerifyStatus.setBackgroundColor(0x90cd3945);
				 mAvatarVerifyStatus.setVisibility(View.VISIBLE);
				 mAvatarVerifyPassImg.setVisibility(View.GONE);
				 mAvatarVerifyDisplay1.setVisibility(View.VISIBLE);
				 mAvatarVerifyDisplay2.setVisibility(View.VISIBLE);
				 mAvatarVerifyDisplay1.setText(R.string.unvalidated1);
				 mAvatarVerifyDisplay2.setText(R.string.unvalidated2);
				 // The dimming is not undone in the other cases; only a successful upload in
				 // `doNextTask` clears the filter.
				 changeAvatarLight();
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * Each field is written only when its value is present, so a missing value leaves the layout's
	 * default text untouched. Calling `init` again does not reset fields that were filled earlier.
	 */
	private void initBaseInfo(User user) {
		if(TextUtils.isEmpty(user.nickname)) {
			mNickNameErrorView.setVisibility(View.VISIBLE);
		} else {
			changeText(mNickName, user.nickname);
			mNickNameErrorView.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(user.audio1)) {
			mSoilErrorView.setVisibility(View.VISIBLE);
		} else {
			// The label is a fixed prefix, then the recorded length, then two apostrophes as a
			// seconds mark.
			String soil = "已录音" + user.audio1_len +"''";
			changeText(mSoil, soil);
			mSoilErrorView.setVisibility(View.GONE);
		}
		// `Utils.getAge` returns -1 when it cannot compute an age; in that case the age field is
		// skipped.
		int age = Utils.getAge(user.birthday);
		if (age != -1) {
			changeText(mAge, String.valueOf(age));
		}
		
		// Coded fields are 1-based while the string arrays are 0-based. For example, `edu` 3 reads
		// entry 2 of the education array, and 0 or a negative value is skipped.
		if (user.edu != null && user.edu -1 >=0) {
			String edu = getDegree(user.edu - 1).toString();
			changeText(mEdu, edu);
		}
		
		if (user.height != null && user.height != 0) {
			changeText(mHeight, String.valueOf(user.height));
		}
		
		// A city code of 0 means unset. An unknown code makes the database lookup return null, and
		// the field is left alone.
		if (user.city != null && user.city != 0) {
			CityInfo info = GeoDBManager.getInstance().getCityByCityCode(user.city);
			if (info != null) {
				changeText(mLive,info.getName());
			}
		}
		
		if (user.marriage !=null && user.marriage -1 >=0) {
			String marry = getMarry(user.marriage - 1).toString();
			changeText(mMarry, marry);		
		}
		
		if (user.incoming != null && user.incoming - 1 >= 0) {
			String salary = getSalary(user.incoming -1).toString();
			// The salary text gets a fixed one-character prefix before the array entry.
			changeText(mSalary, "月" + salary);
		}
		
		if (user.trade != null && user.trade -1 >= 0) {
			String trade = getTrade(user.trade -1).toString();
			changeText(mTrade, trade);
		}
		
		// The empty-info marker is hidden only when `getBaseInfoCount` reports exactly seven
		// filled fields; any other count shows it.
		if(user.getBaseInfoCount() == 7) {
			mBaseInfoEmptyNotifyImg.setVisibility(View.GONE);
			LogUtil.d("myself", "gone .....");
		} else {
			mBaseInfoEmptyNotifyImg.setVisibility(View.VISIBLE);
			LogUtil.d("myself", "visibl .....");
		}
  	}
	
	private CharSequence getTrade(int trade) {
		 return getValueFromStrArray(trade,R.array.trade_entries);
	}

	private CharSequence getSalary(int incoming) {
		return getValueFromStrArray(incoming, R.array.income_entries);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_top_avatar:
			// The dialog is told whether this is the first avatar upload, and the flag is then
			// cleared. Only the first tap ever passes true.
			AddImageDialogFragment fr = new AddImageDialogFragment(isFristUpload(), 1);
			mFragment.getFragmentManager().beginTransaction().add(fr, fr.getStringTag()).commit();
			notFirst();
			break;
		case R.id.myself_preview_btn:
			// Opens the public profile preview using the account's `uname`, not `mUser`.
			IntentUtil.startPoblicNoticeActivity(mFragment.getActivity(), App.getInstance().getAccountInfo().uname);
			break;
		case R.id.myself_base_info_nick_name:
			Intent intent = new Intent(mFragment.getActivity(), ChangeNickNameActvity.class);
			intent.putExtra("extar_data_user", mUser);
			mFragment.getActivity().startActivity(intent);
			break;
		case R.id.myself_base_info_soil:
			// Mode 0 is passed along with the current recording path and length; before any
			// recording these may be empty or null.
			Intent intent1 = new Intent(mFragment.getActivity(), VoiceRecordingActivity.class);
			intent1.putExtra("mode", 0);
			intent1.putExtra("path", mUser.audio1);
			intent1.putExtra("length", mUser.audio1_len);
			mFragment.getActivity().startActivity(intent1);
			break;
		case R.id.myself_base_info_more:
		case R.id.myself_base_info_layout:
			// This is the only branch that checks `mFragment` before using it.
			if(mFragment != null){
				IntentUtil.startMyBaseInfoActivity(mFragment, mUser);
			}
			break;
		}
	}

	private boolean isFristUpload() {
		// Defaults to true when nothing is stored yet, so a fresh install counts as a first
		// upload.
		return MyselfSP.getInstance().getBoolean("first_upload_avatar", true);
	}
	
	private void notFirst() {
		MyselfSP.getInstance().saveBoolean("first_upload_avatar", false);
	}

	/**
	 * Besides setting the text, this forces the text colour to a dark grey and removes all four
	 * compound drawables. A null view is skipped.
	 */
	private void changeText(TextView tv, String value) {
		if (tv != null) {
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setText(value);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	

	private CharSequence getMarry(int marriage) {
		return getValueFromStrArray(marriage, R.array.marriage_entries);
	}
	
	private CharSequence getDegree(int edu) {
		return getValueFromStrArray(edu, R.array.education_entries);
	}
	
	// Falls back to the first entry when the index is out of range
	private CharSequence getValueFromStrArray(int index, int arrayIndex) {
		String[] values = getResources().getStringArray(arrayIndex);
		return index >=0 && index <values.length ? values[index] : values[0];
	}
	private void changeAvatarLight() {
		// Subtracts 80 from the red, green and blue channels and leaves alpha as it is, which
		// darkens the rejected avatar.
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, -80, // 改变亮度
				0, 1, 0, 0, -80, 0, 0, 1, 0, -80, 0, 0, 0, 1, 0 });
		mAvatar.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
	private String mUpdateAvatarPath;
	public void updateAndUploadAvatar(String path,Context context) {
		path = path.substring("file://".length());
		// Stored before the upload starts so the completion callback can display the same file.
		mUpdateAvatarPath = path;
		UploadImageTask uploadTask = new UploadImageTask(1, this,
				R.string.updateloading);
		uploadTask.execute(path);
	}
	@Override
	public void doNextTask(int currentTask, Integer result) {
		boolean succ = result == 0;
		if(succ) {
			// Removes any dimming from an earlier rejection before the new picture is shown.
			mAvatar.clearColorFilter();
			updateAvatar("file://" + mUpdateAvatarPath);
			// A freshly uploaded avatar is shown as under review (status 1) until the server
			// reports otherwise.
			avatarIsValidated(1);
			mAvatarEmptyNotifyImg.setVisibility(View.GONE);
		} else {
			String text = ErrorDesc.getErrorDesc(result);
			Crouton.makeText(mFragment.getActivity(), text, Style.ALERT).show();
		}
	}
	

}
