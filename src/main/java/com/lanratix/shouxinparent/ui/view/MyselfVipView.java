/*
 * Shows the user's own verification page: three verification levels (v1, v2, v3), three photo
 * slots, and counters for requisite info (out of 9) and claim info (out of 8). After inflation,
 * the host calls setFragment, setActivity and init(User); init works out each level's state in a
 * chain where v1 gates v2 and v2 gates v3. Clicks open dialogs or activities, or run the v1
 * activation task, whose Boolean result comes back through doNextTask. Tapping a photo slot
 * records it, and checkAndUpload later either uploads a new image or deletes the slot's old image
 * first, then reloads the photos. The tapped slot and slot URLs are kept in MyselfSP across
 * instance-state saves so that checkAndUpload can still find the slot after the view is recreated.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.api.ResourceAPI;
import com.lanratix.shouxinparent.async.SyncVStatusTask;
import com.lanratix.shouxinparent.async.UploadImageTask;
import com.lanratix.shouxinparent.biz.fragment.MyselfFragment;
import com.lanratix.shouxinparent.biz.utils.MyselfSP;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.FilterActivity;
import com.lanratix.shouxinparent.ui.V1Activity;
import com.lanratix.shouxinparent.ui.Verification2;
import com.lanratix.shouxinparent.ui.Verification3;
import com.lanratix.shouxinparent.ui.fragment.AddImageDialogFragment;
import com.lanratix.shouxinparent.ui.view.MySelfPageItem1.MarkStatus;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.ErrorDesc;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

/**
 * Implements AsyncTaskFlow<Boolean> so that the v1 SyncVStatusTask started in onClick reports its
 * outcome to doNextTask on this view.
 */
public class MyselfVipView extends LinearLayout implements View.OnClickListener,
		BaseAsyncTask.AsyncTaskFlow<Boolean> {

	private ImageView mPic1;
	private ImageView mPic2;
	private ImageView mPic3;

	private TextView mPic1Display;
	private TextView mPic2Display;
	private TextView mPic3Display;

	private Button  mMarkV1;

	private MyselfFragment mFragement;
	private FragmentActivity mActivity;

	private TextView mV1subText;

	private ImageLoader mLoader;

	/**
	 * Set by updatePhotos for each slot and read by updateDisplay to choose between the image and
	 * the placeholder text.
	 */
	private boolean pic1HasContent;
	private boolean pic2HasContent;
	private boolean pic3HasContent;

	/**
	 * Id of the photo slot being replaced; set from the click, or restored from MyselfSP in
	 * checkAndUpload when mPicView is null.
	 */
	private int mPhotoViewId;
	/**
	 * Last tapped photo slot; its tag holds that slot's current full URL, or null when empty. It
	 * is null in a freshly created view, which is what sends checkAndUpload to the saved
	 * preferences.
	 */
	private View mPicView;
	private View mPic1View;
	private View mPic2View;
	private View mPic3View;
	
	private TextView mV2Title;
	private TextView mV3Title;
	
	private View mV1VerifyDoneView;
	private View mV2VerifyDoneView;
	private View mV3VerifyDoneView;
	

	private View v2More;
	private View v3More;

	private ImageView mV2Icon;
	private ImageView mV3Icon;
	
	private TextView mV2subText;
	private TextView mV3subText;
	
	private View mItem1;
	private View mItem2;
	private User mUser;
	private TextView mV3VerifyingText;
	private ImageView mV3VerifyingImg;
	private View mAddMore;
	private View mItem3;
	private TextView mAddInfoTitle;
	private TextView mAddInfoCount;
	private TextView mAddInfoCountTotal;
	private View mItem4;

	private TextView mClaimInfoTitle;
	private TextView mClaimCount;
	private TextView mClaimCountTotal;

	/**
	 * Optional; called only when v1 activation succeeds, with the score granted.
	 */
	private OnScoreChangeListener mChangeListener;

	/**
	 * Child views are not available yet; they are looked up in onFinishInflate, so no other method
	 * may run before inflation finishes.
	 */
	public MyselfVipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoader = ImageLoaderFactory.getInstance().createImageLoader();
	}

	/**
	 * Needed before a photo slot is clicked, because its fragment manager shows the add-image
	 * dialog.
	 */
	public void setFragment(MyselfFragment fragment) {
		mFragement = fragment;
	}

	/**
	 * Used to start every activity, to run SyncVStatusTask and to show the failure Crouton; the v2
	 * and v3 rows check it for null, but the other click branches do not.
	 */
	public void setActivity(FragmentActivity fragmentActivity) {
		mActivity = fragmentActivity;
	}

	public void setOnScoreChangeListener(OnScoreChangeListener changeListener) {
		mChangeListener = changeListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mMarkV1 = (Button) findViewById(R.id.v1_page_1_mark1_btn);
		
		mPic1View = findViewById(R.id.v1_page_pic_1);
		mPic2View = findViewById(R.id.v1_page_pic_2);
		mPic3View = findViewById(R.id.v1_page_pic_3);
		
		// The three slots include the same item layout, so the image and text ids repeat; each one
		// is looked up under its own slot parent so the views stay distinct.
		mPic1 = (ImageView) mPic1View.findViewById(R.id.v1_page_1_item_pic);
		mPic2 = (ImageView) mPic2View.findViewById(R.id.v1_page_1_item_pic);
		mPic3 = (ImageView) mPic3View.findViewById(R.id.v1_page_1_item_pic);
		
		mPic1Display = (TextView) mPic1View.findViewById(R.id.v1_page_1_item_pic_display);
		mPic2Display = (TextView) mPic2View.findViewById(R.id.v1_page_1_item_pic_display);
		mPic3Display = (TextView) mPic3View.findViewById(R.id.v1_page_1_item_pic_display);
	
		mAddMore = findViewById(R.id.v1_page_pic_4);
		
		String v1Text = getContext().getString(R.string.v1_page_1_mark1);
		mMarkV1.setText(Html.fromHtml(v1Text));
		mV1VerifyDoneView = findViewById(R.id.myself_vip_verify_done);
		
		mV1subText = (TextView) findViewById(R.id.myselfi_vip_v1_subtext);
		mItem1 = findViewById(R.id.myself_vip_item1);
		mItem2 = findViewById(R.id.myself_vip_item2);
		mItem3 = findViewById(R.id.myself_vip_item3);
		mItem4 = findViewById(R.id.myself_vip_item4);
		
		// mItem1 is the v2 row and mItem2 the v3 row; both use one item layout, so their children
		// are found through the row view.
		mV2Title = (TextView) mItem1.findViewById(R.id.vip_v_item_title);
		mV2subText = (TextView) mItem1.findViewById(R.id.myself_vip_v_item_sub_text);
		mV2Icon = (ImageView) mItem1.findViewById(R.id.myself_vip_v_item_img);
		mV2VerifyDoneView = mItem1.findViewById(R.id.myself_vip_item_verify_done);
		v2More = mItem1.findViewById(R.id.myself_vip_item_more);
		
		v3More = mItem2.findViewById(R.id.myself_vip_item_more);
		mV3Title = (TextView) mItem2.findViewById(R.id.vip_v_item_title);
		mV3subText = (TextView) mItem2.findViewById(R.id.myself_vip_v_item_sub_text);
		mV3Icon = (ImageView) mItem2.findViewById(R.id.myself_vip_v_item_img);
		mV3VerifyDoneView = mItem2.findViewById(R.id.myself_vip_item_verify_done);
		mV3VerifyingText = (TextView) mV3VerifyDoneView.findViewById(R.id.myself_verify_done_text);
		mV3VerifyingImg = (ImageView) mV3VerifyDoneView.findViewById(R.id.myself_verify_done_img);
		
		mV2Title.setText(R.string.v1_page_2_phone_verify);
		mV2subText.setText(R.string.v1_page_2_phone_verify_before);
		
		
		mV3Title.setText(R.string.v1_page_3_id_verify);
		String display = getResources().getString(R.string.v1_page_3_id_verify_display);
		// Fills the "#1" placeholder with a first value of 100; updateScoreDisplay later replaces
		// the text using the configured v3 score.
		display = display.replace("#1", "100");
		mV3subText.setText(display);
		
		
		mV2Icon.setImageResource(R.drawable.icon_vip_v2_myself);
		mV3Icon.setImageResource(R.drawable.icon_vip_v3_myself);
		
		mAddInfoTitle = (TextView) mItem3.findViewById(R.id.v1_page_added_info_display_1);
		mAddInfoCount = (TextView) mItem3.findViewById(R.id.v1_page_added_info_count);
		mAddInfoCountTotal = (TextView) mItem3.findViewById(R.id.v1_page_added_info_count_total);
		
		mClaimInfoTitle = (TextView) mItem4.findViewById(R.id.v1_page_added_info_display_1);
		mClaimCount = (TextView) mItem4.findViewById(R.id.v1_page_added_info_count);
		mClaimCountTotal = (TextView) mItem4.findViewById(R.id.v1_page_added_info_count_total);
		
		// The v2 and v3 rows get no listener here; updateV2View and updateV3View set it or clear
		// it according to each level's status.
		mMarkV1.setOnClickListener(this);
		mPic1View.setOnClickListener(this);
		mPic2View.setOnClickListener(this);
		mPic3View.setOnClickListener(this);
		mAddMore.setOnClickListener(this);
		mItem3.setOnClickListener(this);
		mItem4.setOnClickListener(this);
		
		mAddInfoTitle.setText(R.string.v1_page_1_added_info);
		mClaimInfoTitle.setText(R.string.v1_page_1_claim_info);
	}

	/**
	 * Requires a non-null user and must follow inflation. A null qualification shows a claim count
	 * of 0, and the score texts are refreshed last from the app's coin config.
	 */
	public void init(User user) {
		mUser = user;
		updaveVipStatus(user);
		updatePhotos(user.photos);
		updateInfoCount(user.getRequisiteInfoCount());
		if (user.qualification != null) {
			updateClaimCount(user.qualification.getCount());
		}
		else {
			updateClaimCount(0);
		}
		
		updateScoreDisplay();
	}
	
	/**
	 * Each level falls back to its default when there is no config or when that single field is
	 * null; for example, a config with v1 = 30 and v2 = null shows 30, 50 and 100.
	 */
	private void updateScoreDisplay() {
		CoinConfig cc = App.getInstance().mCoinConfig;
		int v1 = 20;
		int v2 = 50;
		int v3 = 100;
		
		if (cc != null) {
			v1 = cc.v1 == null ? 20 : cc.v1;
			v2 = cc.v2 == null ? 50 : cc.v2;
			v3 = cc.v3 == null ? 100 : cc.v3;
		}
		updateV1SubText(v1);
		updateV2SubText(v2);
		updateV3SubText(v3);
	}

	private void updateV2SubText(int v2) {
		String text = getResources().getString(R.string.vip_v2_display,v2);
		mV2subText.setText(text);
	}

	private void updateV1SubText(int v1) {
		String text = getResources().getString(R.string.vip_v1_display,v1);
		mV1subText.setText(text);
	}
	
	

	/**
	 * Reads the template again on every call, so "#1" is always still present and repeated calls
	 * never compound the substitution.
	 */
	public void updateV3SubText(int v3) {
		String display = getResources().getString(R.string.v1_page_3_id_verify_display);
		display = display.replace("#1", v3 + "");
		mV3subText.setText(display);
	}

	/**
	 * Null statuses count as 0. The result of v1 feeds v2 and the result of v2 feeds v3, so the
	 * three updates must run in this order.
	 */
	private void updaveVipStatus(User user) {
		int v1Status = user.v1_status == null ? 0 : user.v1_status;
		int v2Status = user.v2_status == null ? 0 : user.v2_status;
		int v3Status = user.v3_status == null ? 0 : user.v3_status;
		MarkStatus v1Mark = updateV1(v1Status,user);
		MarkStatus v2Mark = updateV2(v1Mark,v2Status);
		updateV3View(v2Mark,v3Status);
	}

	

	/**
	 * Status 2 means v1 is done (MARK). Any other status allows the activate button only when all
	 * profile requirements are met; for example, status 1 with only two photos gives DISABLE,
	 * which hides both the button and the done badge.
	 */
	private MarkStatus updateV1(int status,User user) {
		MarkStatus mark;
		if (status == 2) {
			mark = MarkStatus.MARK;
		}
		else {
			boolean isComplete = isUserInfoComplete(user);
			if (isComplete) {
				mark = MarkStatus.ENABLE;
			}
			else {
				mark = MarkStatus.DISABLE;
			}
		}
		updateV1View(mark);
		return mark;
	}

	/**
	 * A validated v2 status is MARK whatever v1 is; otherwise v2 is ENABLE only if v1 is MARK. For
	 * example, v2Status 0 with v1 ENABLE gives DISABLE.
	 */
	private MarkStatus updateV2(MarkStatus v1,int v2Status) {
		MarkStatus v2mark;
		if (isValidated(v2Status)) {
			v2mark = MarkStatus.MARK;
			updateV2View(v2mark);
		}
		else {
			v2mark = v1 == MarkStatus.MARK ? MarkStatus.ENABLE : MarkStatus.DISABLE;
			updateV2View(v2mark);
		}
		
		return v2mark;
	}

	/**
	 * Only 0 and 3 count as not validated; every other value, including 1 and 2, counts as
	 * validated.
	 */
	private boolean isValidated(int verifyResult) {
		return !(verifyResult == 0 || verifyResult == 3);
	}

	/**
	 * All four must hold: 9 requisite fields, 8 claim fields, a non-empty audio2, and at least
	 * three photos.
	 */
	private boolean isUserInfoComplete(User user) {
		boolean v1Info = v1InfoComplete(user);
		boolean audioComplete = !TextUtils.isEmpty(user.audio2);
		boolean lifePhotosComplete = hasLifePhotos(user);
		return v1Info && lifePhotosComplete && audioComplete;
	}

	private boolean v1InfoComplete(User user) {
		// The thresholds 9 and 8 are the same totals that updateInfoCount and updateClaimCount
		// display.
		boolean requisiteInfoComplete = user.getRequisiteInfoCount() == 9;
		boolean claimInfoComplete = false;
		if (user.qualification != null) {
			claimInfoComplete = user.qualification.getCount() == 8;
		}
		return requisiteInfoComplete && claimInfoComplete;
	}

	private boolean hasLifePhotos(User user) {
		return user.photos != null && user.photos.length >= 3;
	}

	/**
	 * Only when a slot was tapped: stores that slot's id under LAST_ID and each slot's URL tag
	 * under its view id as a string, so checkAndUpload can recover the target after recreation.
	 * The base state is returned unchanged.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		if (mPicView != null) {
			MyselfSP.getInstance().saveInt(LAST_ID, mPicView.getId());
			String url1 = (String) mPic1View.getTag();
			String url2 = (String) mPic2View.getTag();
			String url3 = (String) mPic3View.getTag();

			MyselfSP.getInstance().saveString(mPic1View.getId() + "", url1);
			MyselfSP.getInstance().saveString(mPic2View.getId() + "", url2);
			MyselfSP.getInstance().saveString(mPic3View.getId() + "", url3);

			LogUtil.d("vip", "save photo id = " + mPicView.getId());

		}
		return super.onSaveInstanceState();
	}

	private static final String LAST_ID = "last_id";

	/**
	 * Photo slots are handled in their own if, independent of the else-if chain that follows, and
	 * the info and claim rows form a separate if/else pair again.
	 */
	@Override
	public void onClick(View v) {

		if (v == mPic1View || v == mPic2View || v == mPic3View) {
			mPicView = v;
			mPhotoViewId = v.getId();
			AddImageDialogFragment fr = new AddImageDialogFragment(false,0);
			mFragement.getFragmentManager().beginTransaction()
					.add(fr, fr.getStringTag())
					.commit();
		}
		
		if (v == mAddMore) {
			mActivity.startActivity(getV1ActIntent(1));
		}else if (v == mMarkV1) {
			// Runs the activation request with argument 1; the outcome comes back to doNextTask on
			// this view.
			SyncVStatusTask task = new SyncVStatusTask(this, mActivity);
			task.execute(new Integer[] { 1 });
		} else if (v == mItem1 && mActivity != null) {
			// The v2 screen opens only after v1 is passed, and the user is passed under the
			// "extar_data_user" key; otherwise a short toast is shown.
			if (mUser.isV1()) {
				Intent intent = new Intent(mActivity, Verification2.class);
				intent.putExtra("extar_data_user", mUser);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(getContext(), "先通过v1认证吧", Toast.LENGTH_SHORT).show();
			}
		} else if (v == mItem2 && mActivity != null) {
			if (mUser.isV2()) {
				Intent intent = new Intent(mActivity, Verification3.class);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(getContext(), "先通过v2认证吧", Toast.LENGTH_SHORT).show();
			}
		}
		if (v == mItem3) {
			mActivity.startActivity(getV1ActIntent(2));
		}
		else if (v == mItem4) {
			Intent intent = new Intent(mActivity, FilterActivity.class);
			intent.putExtra("edit_type", 2);
			intent.putExtra("user_self", mUser);
			mActivity.startActivity(intent);
		}
	}
	
	private void hideV1Mark() {
		mMarkV1.setVisibility(GONE);
		mV1VerifyDoneView.setVisibility(VISIBLE);
	}

	/**
	 * Builds the V1Activity intent carrying the user; type 1 is used by the add-more photo tile
	 * and type 2 by the requisite info row.
	 */
	private Intent getV1ActIntent(int type) {
		Intent intent = new Intent(mActivity, V1Activity.class);
		intent.putExtra("extar_data_user", mUser);
		intent.putExtra("type",type);
		return intent;
	}

	/**
	 * The total is fixed at 9, matching the count that v1InfoComplete requires.
	 */
	public void updateInfoCount(int count) {
		mAddInfoCount.setText(count + "");
		mAddInfoCountTotal.setText("/9");
	}
	
	/**
	 * The total is fixed at 8, matching the claim count that v1InfoComplete requires.
	 */
	public void updateClaimCount(int count) {
		mClaimCount.setText(count + "");
		mClaimCountTotal.setText("/8");
	}

	/**
	 * DISABLE hides both the activate button and the done badge; ENABLE shows only the button;
	 * MARK shows only the badge.
	 */
	private void updateV1View(MarkStatus mark) {
		switch (mark) {
		case DISABLE:
			mV1VerifyDoneView.setVisibility(GONE);
			mMarkV1.setVisibility(GONE);
			break;
		case ENABLE:
			mMarkV1.setVisibility(VISIBLE);
			mV1VerifyDoneView.setVisibility(GONE);
			break;
		case MARK:
			mV1VerifyDoneView.setVisibility(VISIBLE);
			mMarkV1.setVisibility(GONE);
			break;

		}
	}

	

	/**
	 * Only MARK removes the row's click listener, so a completed v2 row no longer opens
	 * Verification2; DISABLE and ENABLE keep it clickable so onClick can show the gate toast or
	 * open the screen.
	 */
	private void updateV2View(MarkStatus mark) {
		switch (mark) {
		case DISABLE:
			mV2VerifyDoneView.setVisibility(GONE);
			mV2Title.setTextColor(Color.parseColor("#CCCCCC"));
			v2More.setVisibility(GONE);
			mItem1.setOnClickListener(this);
			break;
		case ENABLE:
			v2More.setVisibility(VISIBLE);
			mV2VerifyDoneView.setVisibility(GONE);
			mV2Title.setTextColor(Color.parseColor("#2492CA"));
			mV2Icon.setImageResource(R.drawable.itemv2_sea);
			mItem1.setOnClickListener(this);
			break;
		case MARK:
			v2More.setVisibility(GONE);
			mV2VerifyDoneView.setVisibility(VISIBLE);
			mItem1.setOnClickListener(null);
			mV2Icon.setImageResource(R.drawable.itemv2_sea);
			mV2Title.setTextColor(Color.parseColor("#2492CA"));
			break;

		}
	}

	/**
	 * Status 2 marks v3 done and makes the row inert. Otherwise, v2 MARK first styles the row as
	 * active, and then status 1 shows pending text with no click, status 3 shows a failure badge
	 * and allows a retry, and status 0 keeps the row clickable.
	 */
	private void updateV3View(MarkStatus v2Mark,int v3Status) {
		if (v3Status == 2) {
			mV3Title.setTextColor(Color.parseColor("#2492CA"));
			mItem2.setOnClickListener(null);
			mV3VerifyDoneView.setVisibility(VISIBLE);
			mV3Icon.setImageResource(R.drawable.item_sea);
			v3More.setVisibility(GONE);
			mItem2.setOnClickListener(null);
		}
		else {
			if (v2Mark == MarkStatus.MARK) {
				mV3Title.setTextColor(Color.parseColor("#2492CA"));
				mV3Icon.setImageResource(R.drawable.item_sea);
				mItem2.setOnClickListener(this);
				v3More.setVisibility(VISIBLE);
			}
			if (v3Status == 1) {
				mV3VerifyDoneView.setVisibility(VISIBLE);
				mV3VerifyingImg.setVisibility(GONE);
				v3More.setVisibility(GONE);
				mV3VerifyingText.setText("审核中");
				mV3VerifyingText.setTextColor(Color.parseColor("#DD9F36"));
				mItem2.setOnClickListener(null);
				mV3Icon.setImageResource(R.drawable.item_sea);
				mV3Icon.setImageResource(R.drawable.item_sea);
			} else if (v3Status == 3) {
				mV3VerifyDoneView.setVisibility(VISIBLE);
				mV3VerifyingImg.setImageResource(R.drawable.icon_fail_myself);
				mV3VerifyingText.setText("认证失败");
				mV3VerifyingText.setTextColor(Color.parseColor("#CD3B46"));
				mItem2.setOnClickListener(this);
				v3More.setVisibility(VISIBLE);
			} else if (v3Status == 0) {
				mItem2.setOnClickListener(this);
			}
		}
	}

	/**
	 * Each photo is the host prefix plus the stored relative path. A slot counts as filled only if the
	 * path is not empty and that URL is valid, and only filled slots get the URL as their tag; an
	 * unfilled slot is cleared. A null or empty list returns early, leaving the slots as they were.
	 */
	public void updatePhotos(String... photos) {
		if (photos == null || photos.length == 0) {
			return;
		}
		String absPath1  = "http://file.photohost.example";
		if (!TextUtils.isEmpty(photos[0]) && URLUtil.isValidUrl(absPath1 + photos[0])) {
			pic1HasContent = true;
			mLoader.displayImage(absPath1 + photos[0], mPic1);
			mPic1View.setTag(absPath1 + photos[0]);
		}
		else {
			pic1HasContent = false;
			mPic1.setImageDrawable(null);
			mPic1View.setTag(null);
		}
		if (photos.length >= 2 && !TextUtils.isEmpty(photos[1]) && URLUtil.isValidUrl(absPath1 + photos[1])) {
			pic2HasContent = true;
			mLoader.displayImage(absPath1 + photos[1], mPic2);
			mPic2View.setTag(absPath1 + photos[1]);
		}
		else {
			pic2HasContent = false;
			mPic2.setImageDrawable(null);
			mPic2View.setTag(null);
		}
		if (photos.length >= 3 && !TextUtils.isEmpty(photos[2]) && URLUtil.isValidUrl(absPath1 + photos[2])) {
			pic3HasContent = true;
			mLoader.displayImage(absPath1 + photos[2], mPic3);
			mPic3View.setTag(absPath1 + photos[2]);
		}
		else {
			pic3HasContent = false;
			mPic3.setImageDrawable(null);
			mPic3View.setTag(null);
		}
		// Must run after all three flags are set, so that each slot's placeholder matches its new
		// state.
		updateDisplay();
	}

	/**
	 * An empty slot shows its prompt text over the placeholder background; a filled slot only
	 * hides the text.
	 */
	private void updateDisplay() {
		if (pic1HasContent) {
			mPic1Display.setVisibility(GONE);
		}
		else {
			mPic1Display.setVisibility(VISIBLE);
			mPic1.setBackgroundResource(R.drawable.icon_pic_myself);
		}
		if (pic2HasContent) {
			mPic2Display.setVisibility(GONE);
		}
		else {
			mPic2Display.setVisibility(VISIBLE);
			mPic2.setBackgroundResource(R.drawable.icon_pic_myself);
		}
		if (pic3HasContent) {
			mPic3Display.setVisibility(GONE);
		}
		else {
			mPic3Display.setVisibility(VISIBLE);
			mPic3.setBackgroundResource(R.drawable.icon_pic_myself);
		}
	}

	/**
	 * On success, v2 becomes available and the v1 button turns into the done badge; the score is
	 * the configured v1 value or 20, and the listener and toast fire only when a listener is set.
	 * On failure, an alert Crouton is shown on the activity.
	 */
	@Override
	public void doNextTask(int currentTask, Boolean result) {
		if (result) {
			updateV2View(MarkStatus.ENABLE);
			hideV1Mark();
			CoinConfig cc = App.getInstance().mCoinConfig;
			int v1 = (cc == null || cc.v1 == null) ? 20 : cc.v1;
			if (mChangeListener != null) {
				mChangeListener.onScoreChange(v1);
				Toast.makeText(getContext(),"获得" + v1 + "积分", Toast.LENGTH_SHORT).show();
			}
		} else {
			Crouton.makeText(mActivity, "激活失败", Style.ALERT).show();
		}
	}

	public void checkAndUpload(String path) {
		String oPath;
		if (mPicView != null) {
			oPath = (String) mPicView.getTag();
		} else {
			mPhotoViewId = MyselfSP.getInstance().getInt(LAST_ID);
			oPath = MyselfSP.getInstance().getString(mPhotoViewId + "");
			LogUtil.d("vip",
					"get photo id = " + mPhotoViewId + " opaht = " + oPath);
			// Resets the saved slot id to -1 after reading it, so a later call cannot reuse a
			// stale slot.
			MyselfSP.getInstance().saveInt(LAST_ID, -1);
		}
		if (TextUtils.isEmpty(oPath)) {
			UploadImageTask task = new UploadImageTask(
					3,
					new UploadPhotoTaskCallback(), R.string.updateloading);
			task.execute(path);
		} else {

			DelateAndUploadPhotoTask task = new DelateAndUploadPhotoTask();
			task.execute(oPath, path);
		}
	}

	private class DelateAndUploadPhotoTask extends
			BaseAsyncTask<String, Integer> {
		public DelateAndUploadPhotoTask() {
			super(new UploadPhotoTaskCallback(), R.string.updateloading);
		}

		@Override
		protected void doWork(String... params) {
			int deleteCode = ResourceAPI
					.deletePic(params[0].substring("http://file.photohost.example"
							.length()));
			if (deleteCode != 0) {
				setResult(deleteCode);
			} else {
				int addCode = ResourceAPI.upLoadPic(params[1]
						.substring("file://".length()));
				setResult(addCode);
			}
		}
	}

	/**
	 * Shared by both upload paths: code 0 fetches the user again and redraws the slots from its
	 * photos, and any other code is shown as a toast with its ErrorDesc text.
	 */
	private class UploadPhotoTaskCallback implements
			BaseAsyncTask.AsyncTaskFlow<Integer> {
		@Override
		public void doNextTask(int currentTask, Integer result) {
			boolean success = (result == 0);
			if (success) {
				User user = ManageSelfAPI.getInstance().getMyUser(0);
				updatePhotos(user.photos);
			} else {
				String text = ErrorDesc.getErrorDesc(result);
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the URL tag of the slot with the given view id, or null when the id matches no slot
	 * or the tag is not a String.
	 */
	private String getOpath2Id(int id) {
		String path = null;
		Object tag = null;
		switch (id) {
		case R.id.v1_page_pic_1:
			tag = mPic1View.getTag();
			break;
		case R.id.v1_page_pic_2:
			tag = mPic2View.getTag();
			break;
		case R.id.v1_page_pic_3:
			tag = mPic3.getTag();
			break;

		}

		if (tag != null && tag instanceof String) {
			path = (String) tag;
		}
		return path;
	}
	
	/**
	 * Notified with the points granted when v1 activation succeeds.
	 */
	public interface OnScoreChangeListener {
		void onScoreChange(int score);
	}
}
