/*
 * Shows another user's public profile. setupData reads a user id or user name from the launching
 * Intent, fills the photo grid with placeholders and, if there is a connection, starts
 * GetUserTask, whose Profile result goes to setData to fill the screen and enable the chat and
 * praise buttons. A second background request, GetUserOtherTask, fetches the DemondAnother record
 * that fills the lazily inflated partner-criteria section. Tapping a voice control runs
 * DownloadAndPlayTask, which caches the audio and posts a PlayRunnable to start playback and the
 * circle animation. The chat button runs ImScoreTask before opening SingleChatMessageList, and the
 * praise button opens ZanOptionsActivity, whose result onActivityResult merges into mData's praise
 * list and counter.
 */
package com.lanratix.shouxinparent.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.CoinsAPI;
import com.lanratix.shouxinparent.api.ProfileAPI;
import com.lanratix.shouxinparent.biz.activity.SingleChatMessageList;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.json.Coins;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.Link;
import com.lanratix.shouxinparent.json.Profile;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.json.ZanTag;
import com.lanratix.shouxinparent.service.PushEvent;
import com.lanratix.shouxinparent.ui.view.CircleTimerView;
import com.lanratix.shouxinparent.ui.view.MatchImageView;
import com.lanratix.shouxinparent.ui.view.WeiboTagView;
import com.lanratix.shouxinparent.ui.view.ZanTagView;
import com.lanratix.util.CommonUtil;
import com.lanratix.util.GeoDBManager;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.JidHelper;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;
import com.lanratix.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own listener for photo-grid taps, for the button and voice-view clicks, and
 * for the first-chat dialog's buttons. It also finishes itself whenever a dialog that uses it as
 * dismiss listener closes.
 */
public class PublicNoticeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
	/**
	 * Extra key for the user name; when it is non-empty, GetUserTask looks the profile up by name
	 * and ignores the id.
	 */
	public static final String			INTENT_USERNAME_KEY	= "uname";
	/**
	 * Extra key read into mIsFromIm; when true, the chat button only finishes this screen.
	 */
	public static final String			INTENT_FROM_IM_KEY	= "is_from_im";

	public static final String			INTENT_OTHER_KEY	= "is_other";

	/**
	 * Extra key for the numeric user id; -1 means no id was passed.
	 */
	public static final String	INTENT_USER_ID_KEY	= "userid_key";
	public static final String	INTENT_NICKNAME_KEY	= "nickname";
	public static final String	INTENT_USER_KEY		= "user_key";
	/**
	 * Sentinel stored in mPhotosPath for padding cells. The adapter draws a placeholder for it and
	 * onItemClick ignores taps on it.
	 */
	public static final String	NULL_PHOTO_STR		= "null_url";
	/**
	 * Text shown when a city code is null or GeoDBManager has no entry for it.
	 */
	public static final String	CITY_UNKNOWN		= "未知";

	/**
	 * Prefix put before every getIncome value, and before getOtherIncome text only when its index
	 * is above zero.
	 */
	private static final String	INCOME_PREF			= "月";

	/**
	 * Column count that drives padding. Up to 4 photos are padded to 4 cells, 5 to 7 photos are
	 * padded to 8, and 8 or more get no padding.
	 */
	private static final int	PHOTO_COLUMNS_NUM	= 4;

	/**
	 * Only results carrying this request code and RESULT_OK are handled in onActivityResult.
	 */
	private static final int	ZAN_REQUEST_CODE	= 1;

	/**
	 * Stays -1 when no id extra was given; together with an empty mUname this makes setupData
	 * finish the activity.
	 */
	private long				mUserId				= -1;

	/**
	 * Last result of GetUserTask, which may be null or carry a nonzero errno. Click handlers, the
	 * menu and the getters read it, and onActivityResult changes its praise list and total in
	 * place.
	 */
	private Profile				mData;

	/**
	 * Grid contents: the display-size URLs followed by NULL_PHOTO_STR padding. Because padding is
	 * only appended, each real photo keeps the same index as in mOriginalPhotosPath.
	 */
	private ArrayList<String>	mPhotosPath			= new ArrayList<String>();

	/**
	 * Full URL list from getIconsUrl; it is passed to ViewPhotosActivity together with
	 * mPhotosPath.
	 */
	private ArrayList<String>	mOriginalPhotosPath	= new ArrayList<String>();

	/* views */
	private TextView			mLinkDes;
	private TextView			mLinkDesDeviderView;
	private TextView			mLoginDate;
	private TextView			mJoinDate;

	private GridView			mPhotosGridView;

	private ImageView			mVoice1View;
	private ImageView			mVoice2View;

	private CircleTimerView		mVoice2TimerView;
	private CircleTimerView		mVoice1TimerView;

	private TextView			mVoice1LabelView;
	private TextView			mVoice2LabelView;

	private TextView			mAgeView;
	private TextView			mDegreeView;
	private TextView			mHeightView;
	private TextView			mMarriageView;
	private TextView			mCurrentCityView;
	private TextView			mCurrentDisView;
	private TextView			mTradeView;
	private TextView			mIncomeView;
	private WeiboTagView		mTagView;
	private TextView			mHometownView;
	private TextView			mHouseView;
	private TextView			mSchoolView;
	private TextView			mCompanyView;
	private View				mMyOtherInfoLayout;

	private TextView			mLifeDesTitleView;
	private View				mLifeDesTitleLineView;
	private TextView			mLifeDesView;

	private TextView			mZanTagTitleView;
	private View				mZanTagTitleLineView;
	private ZanTagView			mZanTagView;

	private PhotosAdapter		mPhotosAdapter;

	// 他的择偶标准
	private ViewStub			mOtherIntroStub;
	/**
	 * Null until setupOtherInfoViews inflates the stub. All mOther* views stay null until then,
	 * which is why the hideOther* methods check it.
	 */
	private View				mOtherIntroLayout;
	private TextView			mOtherAgeView;
	private TextView			mOtherDegreeView;
	private TextView			mOtherHeightView;
	private TextView			mOtherTradeView;
	private TextView			mOtherIncomeView;
	private TextView			mOtherMarriageView;
	private TextView			mOtherSexView;
	private TextView			mOtherLifeDesView;

	private ImageView			mChatButton;

	private ImageView			mZanButton;

	/**
	 * The only task that onDestroy cancels.
	 */
	private GetUserTask			mGetUserTask;
	/**
	 * Held so that launchSingleTalk can cancel a running charge request before it starts another.
	 */
	ImScoreTask					mImScoreTask;

	private String				mUname;
	/**
	 * getUserOtherData cancels and replaces this, so only the newest criteria request can deliver
	 * a result.
	 */
	GetUserOtherTask			mGetUserOtherTask;

	private boolean				mIsFromIm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_notice);

		// setupViews must run first, because setupData uses mPhotosGridView and the views it
		// finds.
		setupViews();
		setupData();
	}
	
	/**
	 * True only after a loaded profile with a non-null qualification has been stored in mData.
	 */
	private boolean hasOtherIntroInfo()
	{
		return mData != null && mData.qualification != null;
	}

	/**
	 * Hides the whole personal-description block (title, rule, text and tags). setData uses it
	 * when both the biography and the tags are empty.
	 */
	private void hideMyliftDesLayout() {
		mLifeDesTitleView.setVisibility(View.GONE);
		mLifeDesTitleLineView.setVisibility(View.GONE);
		mLifeDesView.setVisibility(View.GONE);
		mTagView.setVisibility(View.GONE);
	}

	private void hideMyliftDesView() {
		mLifeDesView.setVisibility(View.GONE);
	}

	private void hideMyliftTagLayout() {
		mTagView.setVisibility(View.GONE);
	}

	/**
	 * The null check covers the case where the stub was never inflated.
	 */
	private void hideOtherDesLayout() {
		if (mOtherIntroLayout != null)
			mOtherIntroLayout.setVisibility(View.GONE);
	}

	private void hideOtherLifeDes() {
		if (mOtherLifeDesView != null)
			mOtherLifeDesView.setVisibility(View.GONE);
	}

	/**
	 * The item at the tapped position is a URL string from mPhotosPath. Real photos open
	 * ViewPhotosActivity at that index with both URL lists; padding cells do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = (String)parent.getItemAtPosition(position);
		if (!NULL_PHOTO_STR.equals(url)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ViewPhotosActivity.class);
			intent.putExtra("photo_index", position);
			intent.putExtra("photo_urls", mOriginalPhotosPath);
			intent.putExtra("t_photo_urls", mPhotosPath);
			IntentUtil.startActivity(this, intent);
		}
	}

	private void setupViews() {
		mLinkDes = (TextView)findViewById(R.id.pnLinkDesView);
		mLinkDesDeviderView = (TextView)findViewById(R.id.pnLinkDesDeviderView);
		mJoinDate = (TextView)findViewById(R.id.pnJoinDateView);
		mLoginDate = (TextView)findViewById(R.id.pnLoginDateView);

		mPhotosGridView = (GridView)findViewById(R.id.pnPhotosGridView);
		mPhotosGridView.setOnItemClickListener(this);
		
		mVoice1View = (ImageView)findViewById(R.id.pnVoice1View);
		mVoice2View = (ImageView)findViewById(R.id.pnVoice2View);

		mVoice1TimerView = (CircleTimerView)findViewById(R.id.pnVoice1TimerView);
		// Both voice controls run a 60-second interval animation. Voice 1 starts enabled and voice
		// 2 disabled, until setData sets both from the profile's audio lengths.
		mVoice1TimerView.setIntervalTime(60 * 1000L);
		mVoice1TimerView.setOnClickListener(this);
		mVoice1TimerView.setEnabled(true);

		mVoice2TimerView = (CircleTimerView)findViewById(R.id.pnVoice2TimerView);
		mVoice2TimerView.setIntervalTime(60 * 1000L);
		mVoice2TimerView.setOnClickListener(this);
		mVoice2TimerView.setEnabled(false);

		mVoice1LabelView = (TextView)findViewById(R.id.pnVoice1LabelView);
		mVoice2LabelView = (TextView)findViewById(R.id.pnVoice2LabelView);

		mAgeView = (TextView)findViewById(R.id.pnAgeView);
		mDegreeView = (TextView)findViewById(R.id.pnDegreeView);
		mHeightView = (TextView)findViewById(R.id.pnHeightView);
		mMarriageView = (TextView)findViewById(R.id.pnMarrageView);
		mCurrentCityView = (TextView)findViewById(R.id.pnCurrentCityView);
		mCurrentDisView = (TextView)findViewById(R.id.pnCurrentDisView);
		mTradeView = (TextView)findViewById(R.id.pnTradeView);
		mIncomeView = (TextView)findViewById(R.id.pnIncomeView);
		mHometownView = (TextView)findViewById(R.id.pnHometownView);
		mHouseView = (TextView)findViewById(R.id.pnHouseView);
		mSchoolView = (TextView)findViewById(R.id.pnSchoolView);
		mCompanyView = (TextView)findViewById(R.id.pnCompanyView);

		mLifeDesTitleView = (TextView)findViewById(R.id.pnLifeDesTitleView);
		mLifeDesTitleLineView = (View)findViewById(R.id.pnLifeDesTitleLineView);
		mMyOtherInfoLayout = findViewById(R.id.pnMyOtherInfoLayout);
		mLifeDesView = (TextView)findViewById(R.id.pnLifeDesView);
		mTagView = (WeiboTagView)findViewById(R.id.weibo_tag);

		mZanTagTitleView = (TextView)findViewById(R.id.pnZanTagTitleView);
		mZanTagTitleLineView = (View)findViewById(R.id.pnZanTagTitleLineView);
		mZanTagView = (ZanTagView)findViewById(R.id.zan_tag);

		if (hasOtherIntroInfo()) {
			setupOtherInfoViews();
		}

		mChatButton = (ImageView)findViewById(R.id.pnActionChatButton);
		mZanButton = (ImageView)findViewById(R.id.pnActionZanButton);
		mChatButton.setOnClickListener(this);
		mZanButton.setOnClickListener(this);

		// Both action buttons stay unclickable until setData has shown a profile with errno 0 and
		// a photo array.
		mChatButton.setClickable(false);
		mZanButton.setClickable(false);

	}

	/**
	 * A ViewStub can be inflated only once. Because mOtherIntroLayout is checked first, repeated
	 * calls from setupViews and setUserOtherData reuse the views inflated the first time.
	 */
	private void setupOtherInfoViews() {
		if (mOtherIntroLayout == null) {
			mOtherIntroStub = (ViewStub)findViewById(R.id.pnTaInfoViewStub);

			View v = mOtherIntroStub.inflate();
			mOtherIntroLayout = v;
			mOtherLifeDesView = (TextView)v.findViewById(R.id.pnTaLifeDesView);
			mOtherAgeView = (TextView)v.findViewById(R.id.pnTaAgeView);
			mOtherHeightView = (TextView)v.findViewById(R.id.pnTaHeightView);
			mOtherDegreeView = (TextView)v.findViewById(R.id.pnTaDegreeView);
			mOtherMarriageView = (TextView)v.findViewById(R.id.pnTaMarrageView);
			mOtherSexView = (TextView)v.findViewById(R.id.pnTaSexView);

			mOtherTradeView = (TextView)v.findViewById(R.id.pnTaTradeView);
			mOtherIncomeView = (TextView)v.findViewById(R.id.pnTaIncomeView);
		}
	}

	/**
	 * Starts the profile request only when CommonUtil.noConnectionAndShowCrouton returns false.
	 */
	private void getUserInfo() {
		if (!CommonUtil.noConnectionAndShowCrouton(this)) {
			mGetUserTask = new GetUserTask(mUserId, mUname);
			mGetUserTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) stops onPostExecute from running, so setData is not called on a destroyed
		// activity. Other running tasks are not cancelled here.
		if (mGetUserTask != null) {
			mGetUserTask.cancel(true);
		}
	}

	/**
	 * Cancelling the earlier task keeps a stale criteria result from overwriting a newer one in
	 * setUserOtherData.
	 */
	private void getUserOtherData(String uname) {
		if (mGetUserOtherTask != null) {
			mGetUserOtherTask.cancel(true);
		}

		mGetUserOtherTask = new GetUserOtherTask();
		mGetUserOtherTask.execute(uname);
	}

	/**
	 * Stores the profile and refreshes the menu before any checks, so the praise counter always
	 * matches mData even when the load failed. The screen is filled only for errno 0 with a
	 * non-null photo array; otherwise an alert is shown and the buttons stay disabled.
	 */
	private void setData(Profile data) {
		this.mData = data;
		invalidateOptionsMenu();

		if (data != null && data.errno == 0) {
			String[] array = data.getIconsUrl();
			if (array != null) {
				// Clearing both lists removes the padding that setupData added and the contents of
				// any earlier load, so the grid is not appended to twice.
				mOriginalPhotosPath.clear();
				mPhotosPath.clear();
				mOriginalPhotosPath.addAll(Arrays.asList(array));

				String[] photos = Utils.getPhotosByNetworkTypeForPn(array, Utils.getPnThumbnailType());
				mPhotosPath.addAll(Arrays.asList(photos));

				/** 为了显示均匀 */
				int photosSize = mPhotosPath.size();
				int diffIndex = 0;
				// Padding is computed on the display list. For example, 3 photos get 1 placeholder
				// (4 cells), 6 get 2 (8 cells) and 9 get none.
				if (photosSize <= PHOTO_COLUMNS_NUM) {
					diffIndex = PHOTO_COLUMNS_NUM - photosSize;
				} else if (photosSize < PHOTO_COLUMNS_NUM * 2) {
					diffIndex = PHOTO_COLUMNS_NUM * 2 - photosSize;
				}

				for (int i = 0; i < diffIndex; ++i) {
					mPhotosPath.add(NULL_PHOTO_STR);
				}

				// A new adapter makes the grid reread the refilled list.
				mPhotosAdapter = new PhotosAdapter();
				mPhotosGridView.setAdapter(mPhotosAdapter);

				// A voice clip counts as present only when its length is non-null and positive.
				// Otherwise the label shows 0 seconds, the control is disabled and nothing is
				// downloaded.
				boolean hasVoiceInfo = data.audio1_len != null && data.audio1_len > 0;
				Spanned voice1Text = Html.fromHtml(getString(R.string.pnVoice1Txt, hasVoiceInfo ? data.audio1_len : 0));
				mVoice1LabelView.setText(voice1Text);

				mVoice1TimerView.setEnabled(hasVoiceInfo);

				if (hasVoiceInfo) {
					downloadVoice(data.getAudio1Url());
				}

				hasVoiceInfo = data.audio2_len != null && data.audio2_len > 0;
				Spanned voice2Text = Html.fromHtml(getString(R.string.pnVoice2Txt, hasVoiceInfo ? data.audio2_len : 0));
				mVoice2LabelView.setText(voice2Text);
				mVoice2TimerView.setEnabled(hasVoiceInfo);

				if (hasVoiceInfo) {
					downloadVoice(data.getAudio2Url());
				}

				setTitle(data.nickname);
				// Auth levels 1 to 3 put a badge to the right of the title; any other level yields
				// 0, which clears the drawable.
				getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, getVDrawableIndex(data.authlevel), 0);

				/** 解析链接相关信息 */
				int linkDrawableIndex = 0;
				String linkText = "";
				// Link degrees 1, 2 and 3 pick one of three texts, and any other degree leaves the
				// text empty. The icon follows link.type whenever a link exists.
				if (data.link != null) {
					int degree = data.link.degree;
					if (degree == 1) {
						linkText = getString(R.string.pn_link_des, data.link.firstNode);
					} else if (degree == 2) {
						linkText = getString(R.string.pn_link_des2, data.link.firstNode);
					} else if (degree == 3) {
						linkText = getString(R.string.pn_link_des3, data.link.firstNode);
					}

					linkDrawableIndex = Utils.getMatchLinkDrawable(data.link.type);
				}
				mLinkDes.setText(linkText);
				// An empty link text hides the divider; this code never makes it visible again.
				if (TextUtils.isEmpty(linkText)) {
					mLinkDesDeviderView.setVisibility(View.GONE);
				}
				mLinkDes.setCompoundDrawablesWithIntrinsicBounds(linkDrawableIndex, 0, 0, 0);

				// Counts calendar days between now and createtime; 0 selects the "today" text, and
				// any other count is formatted into pn_no_link_des.
				int loginByDate = getNumberOfDaysPassed(data.createtime);
				String createText = "";
				if (loginByDate == 0) {
					// 今天
					createText = getString(R.string.pn_now_day_des);
				} else {
					createText = getString(R.string.pn_no_link_des, loginByDate);
				}
				mJoinDate.setText(createText);

				String lastText = "";
				// A missing last-login time falls back to createtime, and the fallback is written
				// into data itself.
				if (TextUtils.isEmpty(data.lasttime)) {
					data.lasttime = data.createtime;
				}
				// The days count is bucketed into a wording. For example, 5 days gives
				// three_day_ago, 10 gives one_week_ago and 45 gives one_month_ago; any count above
				// 60, or a negative one for a future date, gives two_month_ago.
				loginByDate = getPassedDays(data.lasttime);
				if (loginByDate == 0) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.today));
				} else if (loginByDate == 1) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.yestoday));
				} else if (loginByDate == 2) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.before_yestoday));
				} else if (3 <= loginByDate && loginByDate <= 7) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.three_day_ago));
				} else if (8 <= loginByDate && loginByDate <= 30) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.one_week_ago));
				} else if (31 <= loginByDate && loginByDate <= 60) {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.one_month_ago));
				} else {
					lastText = getString(R.string.pn_login_date_des, getString(R.string.two_month_ago));
				}
				mLoginDate.setText(lastText);

				mAgeView.setText(getAgeText(data.birthday));
				// Profile codes are 1-based, hence the -1. A code of 0 becomes index -1, which
				// getValueFromStrArray maps to the first array entry.
				mDegreeView.setText(getDegree(data.edu - 1));
				mHeightView.setText(getString(R.string.pn_height_txt, data.height));

				mMarriageView.setText(getMerriage(data.marriage - 1));

				mCurrentCityView.setText(getCityName(data.city));
				mTradeView.setText(getTrade(data.trade - 1));

				mIncomeView.setText(getIncome(data.incoming - 1));

				
				// The extra block appears when any one of hometown, university or company is set,
				// or when house is nonzero.
				if (hasSelfExtInfo()) {
					mMyOtherInfoLayout.setVisibility(View.VISIBLE);
					mHometownView.setText(getHometown());
					mHouseView.setText(getHouse());
					mSchoolView.setText(getUniversity());
					mCompanyView.setText(getCompany());
				}else{
					mMyOtherInfoLayout.setVisibility(View.GONE);
				}

				boolean hasLifeDes = !TextUtils.isEmpty(data.biography);
				boolean hasTags = !TextUtils.isEmpty(data.tags);

				// Three cases: neither field present hides the whole block; otherwise the text and
				// the tag view are hidden individually when their own field is empty.
				if (!hasLifeDes && !hasTags) {
					hideMyliftDesLayout();
				}

				if (hasLifeDes) {
					mLifeDesView.setText(data.biography);
				} else {
					hideMyliftDesView();
				}

				if (hasTags) {
					setTags(data.tags);
				} else {
					hideMyliftTagLayout();
				}

				// With no praise entries the praise title, rule and tag view are hidden.
				// onActivityResult shows them again after a first praise.
				if (data.praise_list == null || data.praise_list.isEmpty()) {
					mZanTagTitleView.setVisibility(View.GONE);
					mZanTagTitleLineView.setVisibility(View.GONE);
					mZanTagView.setVisibility(View.GONE);
				} else {
					mZanTagView.setVisibility(View.VISIBLE);
					mZanTagView.addTagList(data.praise_list);
				}

				// Fills the criteria section from the embedded record. The GetUserOtherTask
				// started afterwards calls setUserOtherData again and overwrites it.
				setUserOtherData(data.qualification);

				mChatButton.setClickable(true);
				mZanButton.setClickable(true);
			} else {
				Crouton.makeText(this, "获取数据失败 请重试!", Style.ALERT).show();
			}
		} else {
			Crouton.makeText(this, "获取数据失败 请重试!", Style.ALERT).show();
		}
	}

	/**
	 * A null record or errno 1001 hides the section. Any other record inflates the stub if needed
	 * and fills every field, using 1-based codes shifted to array indices.
	 */
	private void setUserOtherData(DemondAnother data) {
		if (data == null || data.errno == 1001) {
			hideOtherDesLayout();
		} else {
			setupOtherInfoViews();

			if (TextUtils.isEmpty(data.more)) {
				hideOtherLifeDes();
			} else {
				mOtherLifeDesView.setText(data.more);
			}

			mOtherAgeView.setText(getAgeText(data.minAge, data.maxAge));
			mOtherDegreeView.setText(getOtherDegree(data.lowestEdu - 1));
			mOtherHeightView.setText(getOtherHeight(data.minHeight, data.maxHeight));
			mOtherIncomeView.setText(getOtherIncome(data.minIncoming - 1));
			mOtherMarriageView.setText(getMerriage(data.marriage - 1));

			mOtherSexView.setText(getSex(data.gender));

			// A trade of 0 gives index -1, so there is no icon and a fixed text. A positive trade
			// uses the icon at trade-1 with pn_trade_des, or pn_trade_other if that icon is null.
			Drawable shortTradeIcon = getShortTradeIcon(data.trade - 1);
			if (shortTradeIcon == null) {
				mOtherTradeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (data.trade == 0) {
					mOtherTradeView.setText("不限");
				} else {
					mOtherTradeView.setText(R.string.pn_trade_other);
				}
			} else {
				mOtherTradeView.setCompoundDrawablesWithIntrinsicBounds(shortTradeIcon, null, null, null);
				mOtherTradeView.setText(R.string.pn_trade_des);
			}

		}
	}

	/**
	 * A null or empty company name shows the shared placeholder text.
	 */
	private String getCompany() {
		String u = mData.company;
		if (TextUtils.isEmpty(u)) {
			u = getString(R.string.pn_empty_info_txt);
		}
		return u;
	}

	private String getUniversity() {
		String u = mData.university;

		if (TextUtils.isEmpty(u)) {
			u = getString(R.string.pn_empty_info_txt);
		}

		return u;
	}

	/**
	 * Both a null code and a code that GeoDBManager cannot resolve show the placeholder.
	 */
	private String getHometown() {
		Integer ht = mData.hometown;
		if (ht == null) {
			return getString(R.string.pn_empty_info_txt);
		} else {
			CityInfo info = GeoDBManager.getInstance().getCityByCityCode(ht);
			if (info == null)
				return getString(R.string.pn_empty_info_txt);
			else
				return info.getName();
		}
	}

	/**
	 * Decides whether the extra-info block is shown. It needs mData plus any one of these fields;
	 * for house, only a nonzero value counts.
	 */
	private boolean hasSelfExtInfo() {
		return mData != null
				&& (mData.hometown != null || mData.house != 0 || mData.university != null || mData.company != null);
	}

	/**
	 * Parses a yyyy-MM-dd date as local midnight and divides the elapsed milliseconds by one day,
	 * truncating. Yesterday's date checked at 15:00 gives 39 hours, so 1. An unparsable string
	 * counts as now, giving 0.
	 */
	private static int getPassedDays(String str) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return (int)((System.currentTimeMillis() - date.getTime()) / (24 * 60 * 60 * 1000));
	}

	/**
	 * Converts a timestamp string to a count of calendar days from today. The string is tried
	 * first as a US-locale "EEE, dd MMM yyyy HH:mm:ss" date, then as epoch milliseconds, and then
	 * falls back to now. An empty string also means now, giving 0.
	 */
	private static int getNumberOfDaysPassed(String dateStr) {

		long date = 0;

		if (TextUtils.isEmpty(dateStr)) {
			date = System.currentTimeMillis();
		} else {
			String dateFormat = "EEE, dd MMM yyyy HH:mm:ss";

			/** 解析时间字符串 */
			try {
				SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);

				Date d = df.parse(dateStr);
				date = d.getTime();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					date = Long.valueOf(dateStr);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					date = System.currentTimeMillis();
				}
			}
		}

		// Each instant is turned into a Julian day using the local offset in effect at that
		// instant, so daylight-saving changes do not shift the day. Created at 23:00 yesterday and
		// checked at 01:00 today gives 1, even though only two hours passed.
		Time sThenTime = new Time();
		long now = System.currentTimeMillis();
		sThenTime.set(now);
		int then = Time.getJulianDay(now, sThenTime.gmtoff);
		now = date;
		sThenTime.set(now);

		int julianDay = Time.getJulianDay(now, sThenTime.gmtoff);

		// The absolute value makes a date in the future count the same as one in the past.
		return Math.abs(julianDay - then);
	}

	/**
	 * 通过城市代码获取城市地区名称
	 */
	private String getCityName(Integer code) {

		String s = "";
		if (code == null) {
			s = CITY_UNKNOWN;
		} else {

			GeoDBManager dbManager = GeoDBManager.getInstance();
			CityInfo info = dbManager.getCityByCityCode(code);
			if (info == null) {
				s = CITY_UNKNOWN;
			} else {
				s = info.getName();
			}
		}

		return s;

	}

	/**
	 * Gender 1 maps to male, 2 to female, and any other value to the no_sex text.
	 */
	private CharSequence getSex(int gender) {
		return gender == 1 ? getString(R.string.male) : gender == 2 ? getString(R.string.female)
				: getString(R.string.no_sex);
	}

	private CharSequence getOtherHeight(int min, int max) {
		return getString(R.string.pn_other_height_txt, min, max);
	}

	private void downloadVoice(final String audio1Url) {

	}

	/**
	 * Tags are separated by '#'. String.split drops trailing empty strings, so "a#b#" gives two
	 * tags, while a leading '#' gives an empty first tag.
	 */
	private void setTags(String tags) {
		String[] tag = tags.split("#");

		mTagView.setVisibility(View.VISIBLE);
		mTagView.addTagList(Arrays.asList(tag));
	}

	/**
	 * A null or zero house code shows the placeholder; any other code is 1-based and indexes
	 * house_entries at h-1.
	 */
	private CharSequence getHouse() {
		Integer h = mData.house;
		return (h == null || h == 0) ? getString(R.string.pn_empty_info_txt) : getValueFromStrArray(h - 1,
				R.array.house_entries);
	}

	private CharSequence getIncome(int index) {
		CharSequence v = getValueFromStrArray(index, R.array.income_entries);
		return INCOME_PREF + v;
	}

	/**
	 * For example, minIncoming 1 gives index 0, which shows the lowest-value text without the
	 * month prefix; minIncoming 3 gives index 2 and adds the prefix.
	 */
	private CharSequence getOtherIncome(int index) {
		CharSequence v = getValueFromStrArray(index, R.array.search_income_entries);
		return index > 0 ? (INCOME_PREF + getString(R.string.pn_lowest, v)) : getString(R.string.pn_lowest, v);
	}

	private CharSequence getOtherDegree(int index) {
		CharSequence v = getValueFromStrArray(index, R.array.search_education_entries);
		return getString(R.string.pn_lowest, v);
	}

	private CharSequence getTrade(int index) {
		return getValueFromStrArray(index, R.array.trade_entries);
	}

	/**
	 * A negative index, meaning trade 0, returns null, so the caller shows text without an icon.
	 */
	private Drawable getShortTradeIcon(int index) {
		if (index < 0) {
			return null;
		}

		TypedArray icons = getResources().obtainTypedArray(R.array.trade_icon_entries);
		return icons.getDrawable(index);
	}

	@SuppressWarnings("unused")
	private CharSequence getShortTrade(int index) {
		return getValueFromStrArray(index, R.array.trade_short_entries);
	}

	private CharSequence getMerriage(int index) {
		return getValueFromStrArray(index, R.array.marriage_entries);
	}

	private CharSequence getDegree(int edu) {
		return getValueFromStrArray(edu, R.array.education_entries);
	}

	/**
	 * Any index outside the array, such as -1 or the array length, falls back to the first entry,
	 * so each array used here needs at least one entry.
	 */
	private CharSequence getValueFromStrArray(int index, int arrayIndex) {
		String[] values = getResources().getStringArray(arrayIndex);
		return (index < 0 || index >= values.length) ? values[0] : values[index];
	}

	/**
	 * Utils.getAge returns -1 for an unusable birthday, which shows StrConstant.AGE_EMPTY instead
	 * of a number.
	 */
	private CharSequence getAgeText(String birthday) {
		int age = Utils.getAge(birthday);
		return age == -1 ? StrConstant.AGE_EMPTY : getString(R.string.pn_age_txt, age);
	}

	private CharSequence getAgeText(int min, int max) {
		return getString(R.string.pn_other_age_txt, min, max);
	}

	/**
	 * Maps auth levels 1 to 3 to badge drawables; 0 tells setCompoundDrawablesWithIntrinsicBounds
	 * to draw nothing.
	 */
	private int getVDrawableIndex(int level) {
		switch (level) {
			case 1: {
				return R.drawable.icon_v1_profile;
			}
			case 2: {
				return R.drawable.icon_v2_profile;
			}
			case 3: {
				return R.drawable.icon_v3_profile;
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * Serves mPhotosPath to the grid. Each cell is a MatchImageView that fills its cell; padding
	 * entries get a blank drawable, and real URLs go to ImageLoader.
	 */
	private class PhotosAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPhotosPath.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotosPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			// A recycled cell is reused as it is; only new cells get layout params and scale type.
			if (convertView != null) {
				imageView = (ImageView)convertView;
			} else {
				imageView = new MatchImageView(getApplicationContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// Resetting to the default image first keeps a recycled cell from showing its previous
			// photo while the new one loads.
			imageView.setImageResource(R.drawable.icon_sea_default);
			String url = (String)getItem(position);
			if (NULL_PHOTO_STR.equals(url)) {
				imageView.setImageResource(R.drawable.null_image_drawable);
			} else {
				ImageLoader.getInstance().displayImage(url, imageView);
			}

			return imageView;
		}

	}

	/**
	 * Every click is ignored until a profile with a jid has loaded. Praise and chat both refuse
	 * the user's own profile, and each voice control toggles its own playback.
	 */
	@Override
	public void onClick(View v) {
		if (mData != null && mData.jid != null) {
			switch (v.getId()) {
				case R.id.pnActionZanButton: {

					// Own-profile check for praise compares jids with the signed-in account.
					if (mData.jid.equals(App.getInstance().getAccountInfo().jid)) {
						Crouton.makeText(this, "不能赞自己哦", Style.ALERT).show();
					} else {
						startZanOptionsActivity();
					}
					break;
				}
				case R.id.pnActionChatButton: {
					// When opened from the chat screen, chat simply returns to it by finishing.
					if (mIsFromIm) {
						// 返回
						PublicNoticeActivity.this.finish();
					} else {
						AccountInfo account = App.getInstance().getAccountInfo();
						// Own-profile check for chat matches on either the jid or the user name
						// passed in the Intent.
						if (account.jid.equals(mData.jid) || account.uname.equals(mUname)) {
							Crouton.makeText(this, "不能和自己聊天哦", Style.ALERT).show();
						} else {
							// 判断是否第一次聊天
							if (PrefUtil.isFirstIm()) {
								// Before a first chat a dialog explains the point cost; later
								// chats go straight to the charge request.
								showFirstImDialog();
							} else {
								launchSingleTalk();
							}
						}
					}

					break;
				}

				case R.id.pnVoice1TimerView: {
					// A second tap on a playing control stops both the animation and App playback.
					if (mVoice1TimerView.isAnimating()) {
						mVoice1TimerView.stopIntervalAnimation(R.drawable.pn_voice1);

						App.stopPlayVoice();
					} else {
						DownloadAndPlayTask task = new DownloadAndPlayTask(R.id.pnVoice1TimerView);
						// The audio is cached at a path derived from its URL, so later taps reuse
						// the file.
						task.execute(mData.getAudio1Url(), getAudioPath(mData.getAudio1Url()));
						// Starting one clip resets the other control's animation; its actual
						// playback is stopped in onPostExecute.
						mVoice2TimerView.stopIntervalAnimation(R.drawable.pn_voice2);
					}
					break;
				}
				case R.id.pnVoice2TimerView: {
					if (mVoice2TimerView.isAnimating()) {
						mVoice2TimerView.stopIntervalAnimation(R.drawable.pn_voice2);

						App.stopPlayVoice();
					} else {
						DownloadAndPlayTask task = new DownloadAndPlayTask(R.id.pnVoice2TimerView);
						task.execute(mData.getAudio2Url(), getAudioPath(mData.getAudio2Url()));
						mVoice1TimerView.stopIntervalAnimation(R.drawable.pn_voice1);
					}
					break;
				}
			}
		}
	}

	private void startZanOptionsActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ZanOptionsActivity.class);
		intent.putExtra("jid", mData.jid);

		startActivityForResult(intent, ZAN_REQUEST_CODE);
	}

	/**
	 * A praise result with typeid above zero raises the total, refreshes the menu, shows the
	 * praise views and either increments the matching tag or adds a new tag with count 1. This
	 * relies on mData being set, since the praise button only works after a load.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == ZAN_REQUEST_CODE && resultCode == RESULT_OK) {
			int typeid = intent.getIntExtra("typeid", 0);
			if (typeid > 0) {
				if (mData.praise_list == null) {
					mData.praise_list = new ArrayList<ZanTag>();
				}
				++mData.praise_total;
				invalidateOptionsMenu();
				mZanTagTitleView.setVisibility(View.VISIBLE);
				mZanTagTitleLineView.setVisibility(View.VISIBLE);
				mZanTagView.setVisibility(View.VISIBLE);
				boolean isHasThisTag = false;
				for (ZanTag tag : mData.praise_list) {
					if (tag.typeid == typeid) {
						++tag.count;
						isHasThisTag = true;
						break;
					}
				}
				if (!isHasThisTag) {
					mData.praise_list.add(new ZanTag(typeid, 1));
				}
				// The whole updated list is handed back to the view after each change.
				mZanTagView.addTagList(mData.praise_list);
			}
		}
	}

	/**
	 * Makes sure an audio file is in the local cache and then plays it. params[0] is the URL and
	 * params[1] the cache path, and mId chooses which voice control animates.
	 */
	class DownloadAndPlayTask extends AsyncTask<String, Void, String> {
		int	mId;

		public DownloadAndPlayTask(int id) {
			super();
			mId = id;
		}

		@Override
		protected String doInBackground(String... params) {
			// A missing URL or path returns null, which onPostExecute reports as a failed
			// download.
			if (TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[0])) {
				return null;
			}

			File f = new File(params[1]);
			// A cached file of more than 1000 bytes is reused without downloading; a smaller or
			// absent file is downloaded again.
			if (f.exists() && f.length() > 1000) {
				return params[1];
			} else {
				try {
					HttpUtils.downloadFile(params[0], params[1]);
				} catch (HttpRequest.HttpRequestException e) {
					e.printStackTrace();
					// A failed download deletes the partial file so the next tap does not find it.
					f.delete();

					return null;
				}

				return params[1];
			}

		}

		/**
		 * Shows a downloading notice that onPostExecute cancels.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Crouton.makeText(PublicNoticeActivity.this, "下载中...", Style.INFO).show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Removes the downloading notice before the result or failure message is shown.
			Crouton.cancelAllCroutons();

			if (result == null) {
				Crouton.makeText(PublicNoticeActivity.this, "下载失败 请重试", Style.ALERT).show();
			} else {
				// Stops whatever is playing before the chosen clip starts.
				App.stopPlayVoice();
				if (mId == R.id.pnVoice1TimerView) {
					mVoice1TimerView.post(new PlayRunnable(mVoice1TimerView, result, mPlayListener,
							R.drawable.pn_voice1_pause));
				} else if (mId == R.id.pnVoice2TimerView) {
					mVoice2TimerView.post(new PlayRunnable(mVoice2TimerView, result, mPlayListener,
							R.drawable.pn_voice2_pause));
				}
			}
		}
	}

	/**
	 * Runs on the view's thread through post. It starts playback with the completion listener and
	 * then the pause-icon animation; on any failure it shows an alert and deletes the cached file
	 * so the next attempt downloads again.
	 */
	class PlayRunnable implements Runnable {
		CircleTimerView						view;
		String								file;
		MediaPlayer.OnCompletionListener	listener;
		int									drawable;

		public PlayRunnable(CircleTimerView view, String file, MediaPlayer.OnCompletionListener listener, int drawable) {
			super();
			this.view = view;
			this.file = file;
			this.listener = listener;
			this.drawable = drawable;
		}

		@Override
		public void run() {
			try {
				App.playerVoiceWithException(file, listener);
				view.startIntervalAnimation(drawable);
			} catch (Exception e) {
				e.printStackTrace();

				Crouton.makeText(PublicNoticeActivity.this, "播放失败 请重试", Style.ALERT).show();
				File f = new File(file);
				f.delete();
			}
		}

	}

	private String getAudioPath(String imageUrl) {
		return Utils.getAudioCachePath(imageUrl);
	}

	/**
	 * Finishes the activity when any dialog that has it as dismiss listener closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.finish();
	}

	/**
	 * Only resets both animations to their idle icons; the sound itself is stopped by
	 * App.stopPlayVoice.
	 */
	protected void stopPlayVoice() {
		mVoice1TimerView.stopIntervalAnimation(R.drawable.pn_voice1);
		mVoice2TimerView.stopIntervalAnimation(R.drawable.pn_voice2);
	}

	/**
	 * Called when a clip ends, to return both controls to idle.
	 */
	public MediaPlayer.OnCompletionListener	mPlayListener	= new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													stopPlayVoice();
												}
											};

	/**
	 * Leaving the screen stops playback and resets both controls.
	 */
	@Override
	protected void onPause() {
		App.stopPlayVoice();
		stopPlayVoice();
		super.onPause();
	}

	/**
	 * Reads the Intent extras and stops early when neither an id nor a name was given. Otherwise
	 * it shows a row of placeholders while the profile loads and then either shows the
	 * no-connection dialog or requests the profile.
	 */
	private void setupData() {
		
		mIsFromIm= getIntent().getBooleanExtra(INTENT_FROM_IM_KEY, false);
		
		mUserId = getIntent().getLongExtra(INTENT_USER_ID_KEY, -1);
		mUname = getIntent().getStringExtra(INTENT_USERNAME_KEY);

		if (mUserId == -1 && TextUtils.isEmpty(mUname)) {
			Toast.makeText(getApplicationContext(), "请求数据错误，请重新打开", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// mPhotosPath is still empty here, so this always adds 4 placeholders to fill one grid
			// row.
			int photosSize = mPhotosPath.size();
			int diffIndex = 0;
			if (photosSize <= PHOTO_COLUMNS_NUM) {
				diffIndex = PHOTO_COLUMNS_NUM - photosSize;
			} else if (photosSize < PHOTO_COLUMNS_NUM * 2) {
				diffIndex = PHOTO_COLUMNS_NUM * 2 - photosSize;
			}

			for (int i = 0; i < diffIndex; ++i) {
				mPhotosPath.add(NULL_PHOTO_STR);
			}

			mPhotosAdapter = new PhotosAdapter();
			mPhotosGridView.setAdapter(mPhotosAdapter);

			if (!CommonUtil.getNetworkStatus(getApplicationContext())) {
				showNoConnectionDialog(this);
			} else {
				getUserInfo();
			}
		}

	}

	/**
	 * Clearing the menu first keeps a re-created menu from holding duplicate items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.activity_public_notice, menu);
		return true;
	}

	/**
	 * Writes praise_total into the praise action view; setData and onActivityResult call
	 * invalidateOptionsMenu to refresh it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mData != null) {
			MenuItem item = menu.findItem(R.id.pn_zan_menu);
			if (item != null) {
				View view = item.getActionView();
				if (view != null) {
					TextView tv = (TextView)view.findViewById(R.id.pn_zan_menu_text_view);
					tv.setText(mData.praise_total + "");
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Loads the Profile in the background, by name when one was given and otherwise by id, and
	 * shows the indeterminate progress indicator while it runs.
	 */
	class GetUserTask extends AsyncTask<String, Void, Profile> {
		private long	id;
		private String	name;

		public GetUserTask(long id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		@Override
		protected Profile doInBackground(String... params) {

			Profile profile = null;

			if (TextUtils.isEmpty(name)) {
				profile = ProfileAPI.request(id, "rec", false);
			} else {
				profile = ProfileAPI.requestByName(name, "rec", false);
			}
			return profile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setSupportProgressBarIndeterminateVisibility(true);
		}

		/**
		 * The failure case is handled in setData. The criteria request starts only when the result
		 * carries a jid, using JidHelper.GetPreJid of it.
		 */
		@Override
		protected void onPostExecute(Profile result) {
			super.onPostExecute(result);

			setSupportProgressBarIndeterminateVisibility(false);

			setData(result);

			if (result != null && !TextUtils.isEmpty(result.jid)) {
				getUserOtherData(JidHelper.GetPreJid(result.jid));
			}
		}
	}

	/**
	 * Fetches the DemondAnother record for the user name in params[0] and passes it, null
	 * included, to setUserOtherData.
	 */
	class GetUserOtherTask extends AsyncTask<String, Void, DemondAnother> {
		@Override
		protected DemondAnother doInBackground(String... params) {
			return ProfileAPI.getAnother(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(DemondAnother result) {
			super.onPostExecute(result);
			setSupportProgressBarIndeterminateVisibility(false);

			setUserOtherData(result);
		}
	}

	private void setupTestData(Profile data) {
		if (TextUtils.isEmpty(data.tags)) {
			data.tags = "我是总统#高富帅#白富美#90后#00后#刘德华#我是一个大好人啊 哈哈 ";
		}

		Link link = new Link();
		link.degree = 2;
		link.firstNode = "哈哈的啊啊啊的sdfssderrers ";
		link.type = 1;

		data.link = link;
	}

	/**
	 * Button roles depend on the score. With enough points the positive button opens the chat and
	 * the negative one opens ScoreActivity; without enough points the positive button opens
	 * ScoreActivity and the negative one only closes the dialog.
	 */
	private void showFirstImDialog() {
		boolean enoughScore = isScoreEnough();

		int msgResId = enoughScore ? R.string.pn_first_im_text : R.string.pn_first_im_no_score_text;
		int btn1Id = enoughScore ? R.string.pn_first_im_ok : R.string.pn_first_im_no_score_jifen;
		int btn2Id = enoughScore ? R.string.pn_first_im_jifen : R.string.pn_first_im_close;
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msgResId).setCancelable(true)
				.setPositiveButton(btn1Id, this).setNegativeButton(btn2Id, this).create();

		dialog.show();
	}

	/**
	 * The score is checked again at click time, so each button keeps the role its label was chosen
	 * for.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				if (isScoreEnough()) {
					launchSingleTalk();
				} else {
					// 去积分
					IntentUtil.startActivity(this, ScoreActivity.class);
				}
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE: {
				if (isScoreEnough()) {
					// 去积分
					IntentUtil.startActivity(this, ScoreActivity.class);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Enough means a non-null score of at least 2; a null score counts as not enough.
	 */
	private boolean isScoreEnough() {
		User user = App.getInstance().mUser;

		return user.score != null && user.score >= 2;
	}

	/**
	 * The chat opens only after ImScoreTask finishes; any earlier charge request is cancelled
	 * first.
	 */
	private void launchSingleTalk() {
		if (mImScoreTask != null) {
			mImScoreTask.cancel(true);
		}
		mImScoreTask = new ImScoreTask();
		mImScoreTask.execute(mData.jid);
	}

	/**
	 * Passes the whole loaded Profile to the chat screen under "extra_from".
	 */
	public void launchSingleTalkActivity() {
		Intent i = new Intent(this, SingleChatMessageList.class);
		i.putExtra("extra_from", mData);
		startActivity(i);
	}

	/**
	 * The positive button opens ScoreActivity; the negative button has no listener and only
	 * dismisses.
	 */
	private void showNoScoreDialog() {
		DialogInterface.OnClickListener openScore = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtil.startActivity(PublicNoticeActivity.this, ScoreActivity.class);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.pn_no_score_im_text)
				.setCancelable(true).setPositiveButton(R.string.pn_first_im_no_score_jifen, openScore)
				.setNegativeButton(R.string.pn_first_im_close, null).create();

		dialog.show();
	}

	/**
	 * The positive button opens the main screen with index 4; the negative button only dismisses.
	 */
	public void showAvatarFailedDialog() {
		DialogInterface.OnClickListener openScore = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到我
				IntentUtil.startMainUiActivity(PublicNoticeActivity.this, 4);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(StrConstant.IM_AVATAR_FAILED_MSG)
				.setCancelable(true).setPositiveButton(StrConstant.BTN_IM_AVATAR_OK, openScore)
				.setNegativeButton(StrConstant.BTN_IM_AVATAR_CANCEL, null).create();

		dialog.show();
	}

	/**
	 * Charges the chat cost for the jid in params[0] and decides from the reply whether to open
	 * the chat, showing a progress dialog while it waits.
	 */
	class ImScoreTask extends AsyncTask<String, Void, Coins> {

		@Override
		protected Coins doInBackground(String... params) {
			Coins coins = CoinsAPI.reduceIMCoins(params[0]);
			return coins;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("请稍候...");
		}

		@Override
		protected void onPostExecute(Coins result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			if (result != null) {
				// errno 5000 leads to the no-score dialog and 5010 to the avatar dialog, and both
				// return without opening the chat.
				if (result.errno == 5000) {
					showNoScoreDialog();
					return;
				} else if (result.errno == 5010) {
					showAvatarFailedDialog();
					return;
				}
			}

			// The chat opens only when both point and total are present; a null result or a
			// missing field shows a retry alert instead.
			if (result != null && result.point != null && result.total != null) {
				int value = result.point;
				int total = result.total;

				// A nonzero point value shows a toast with the point and total values and creates
				// the first-talk push message; a zero value skips both but still opens the chat.
				if (value != 0) {
					Context ctx = getApplicationContext();
					String t = ctx.getString(R.string.pn_score_toast, value, total);
					Toast.makeText(ctx, t, Toast.LENGTH_LONG).show();
					PushEvent.createFirstTalkMessage(mData.jid, mData.tags);
				}

				launchSingleTalkActivity();
			} else {
				Crouton.makeText(PublicNoticeActivity.this, "请求失败，请重试...", Style.ALERT).show();
			}
		}
	}

}
