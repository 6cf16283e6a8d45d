/*
 * Builds a question post made of text, a group, a category, two to four answer options, an
 * optional answer note and attached media, then uploads the media and creates the post. The
 * activity gets the group and the category from other screens through onActivityResult. The
 * selected media live in static lists in MediaStoreConstants, which this activity resets on entry,
 * on leaving and after a successful post. commit() checks the inputs in a fixed order, starts the
 * upload, shows a cancellable loading dialog, and once every file has uploaded calls
 * createVoteAsync. A cancel flag tells the upload callback not to go on.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.ImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MediaStoreConstants.SelectedImageList, SelectedVideoItem and TempImageList are static and
 * outlive this activity, so every exit path must reset them or a later screen sees stale picks.
 */
public class SendAskActivity extends ActivityBase implements View.OnClickListener {
	private String TAG = this.getClass().getSimpleName().toString();

	/**
	 * Adapter over mDataList; whenever mDataList is changed or replaced it must be handed back
	 * through setmDataList and then notifyDataSetChanged.
	 */
	private ImageGridAdapter mAdapter;
	private NoScrollingGridView mGridView;
	private CheckBox mChk_Group_Option;
	private EditText mEdt_Answer;
	/**
	 * Image paths shown in the grid; camera results append to it, while gallery results replace
	 * the whole list.
	 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	/**
	 * Used both by the answer counter watcher and by the length check in commit, so the two stay
	 * in step.
	 */
	private static final int ANSWER_TEXT_LIMIT = 100;
	/**
	 * Per-option character limit, shared by the four option watchers and the A to D checks in
	 * commit.
	 */
	private static final int OPTION_TEXT_LIMIT = 13;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int EXTRA_CODE_GROUP = 101;
	public static final int EXTRA_CODE_CATEGORY = 102;
	public static final int EXTRA_CODE_IMAGE = 104;
	public static final int EXTRA_CODE_CAMERA = 105;

	public static final String RESULT_DATA = "RESULT_DATA";
	private EditText mEdt_Content;

	/**
	 * -1 means no group is chosen, and commit refuses to post while it holds that value.
	 */
	private long mGroupId = -1;
	/**
	 * Stays -1 until a category result arrives, and commit rejects any value of 0 or less.
	 */
	private int mCategoryId = -1;
	private long mActivityID = 0;

	private LinearLayoutListItemView mView_GroupName;
	private LinearLayoutListItemView mView_CategoryName;

	private Uri mUri_Photo;

	/**
	 * Copy of the last category list fetched, passed to the picker screen as a parcelable list.
	 */
	private List<AskCategory> mVoteCategories;

	private TitleView mTitleBar;
	private ScrollView mSV_ScrollView;
	private LinearLayout mLL_Content;
	private TextView mTv_Limit;

	private EditText mEdt_Option_A;
	private EditText mEdt_Option_B;
	private EditText mEdt_Option_C;
	private EditText mEdt_Option_D;
	private TextView mTv_Option_A_Limit;
	private TextView mTv_Option_B_Limit;
	private TextView mTv_Option_C_Limit;
	private TextView mTv_Option_D_Limit;
	private RelativeLayout mRL_Option_C;
	private RelativeLayout mRL_Option_D;
	private View mView_Option_C;
	private View mView_Option_D;
	private TextView mTv_Add_Option;
	private TextView mTv_ProPrompt;

	/**
	 * Set by the loading dialog's back action and read by the upload callback before it creates
	 * the post; commit clears it at the start of each attempt.
	 */
	private boolean mBol_IsCancelCommit = false;

	/**
	 * One helper per activity, so the loading dialog can cancel the same upload that commit
	 * started.
	 */
	private MultiFileUploadHelper mMultiFileUpLoadAsync = new MultiFileUploadHelper();
	/**
	 * Created while the activity is being built, so posted runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before the title, listeners and initView use them, which is why
		// these four calls come in this order.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_ask);

		bindViews();
		setTitle();
		setListenter();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops the image loader's memory cache so that thumbnails shown here are not kept after
		// the screen closes.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onDestroy();
	}

	private void initView() {
		// Clears both static media lists so that a new question starts with no attachments.
		MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		MediaStoreConstants.resetMediaConstntsTempItemAndList();

		if (mTv_Add_Option != null) {
			// Underlines the add-option link by setting the paint flag directly.
			mTv_Add_Option.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mTv_Add_Option.getPaint().setAntiAlias(true);// 抗锯齿
		}
	}

	private void setTitle() {
		mTitleBar.setTitle(R.string.send_ask_activity_title);
		// The custom left listener clears the selected media and finishes at once, without the
		// confirmation that onBackPressed shows.
		mTitleBar.setLeftButtonAsFinish(this);
		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				SendAskActivity.this.finish();
			}
		});
		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_publish));
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void bindViews() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mView_CategoryName = (LinearLayoutListItemView) findViewById(R.id.mView_CategoryName);
		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);

		mChk_Group_Option = (CheckBox) findViewById(R.id.mChk_Group_Option);
		mEdt_Option_A = (EditText) findViewById(R.id.mEdt_Option_A);
		mEdt_Option_B = (EditText) findViewById(R.id.mEdt_Option_B);
		mEdt_Option_C = (EditText) findViewById(R.id.mEdt_Option_C);
		mEdt_Option_D = (EditText) findViewById(R.id.mEdt_Option_D);

		mTv_Option_A_Limit = (TextView) findViewById(R.id.mTv_Option_A_Limit);
		mTv_Option_B_Limit = (TextView) findViewById(R.id.mTv_Option_B_Limit);
		mTv_Option_C_Limit = (TextView) findViewById(R.id.mTv_Option_C_Limit);
		mTv_Option_D_Limit = (TextView) findViewById(R.id.mTv_Option_D_Limit);
		mRL_Option_C = (RelativeLayout) findViewById(R.id.mRL_Option_C);
		mRL_Option_D = (RelativeLayout) findViewById(R.id.mRL_Option_D);
		mView_Option_C = (View) findViewById(R.id.mView_Option_C);
		mView_Option_D = (View) findViewById(R.id.mView_Option_D);
		mTv_Add_Option = (TextView) findViewById(R.id.mTv_Add_Option);
		mTv_ProPrompt = (TextView) findViewById(R.id.mTv_proPrompt);

		mEdt_Answer = (EditText) findViewById(R.id.mEdt_answer);
		mTv_Limit = (TextView) findViewById(R.id.mTv_Limit);
		mSV_ScrollView = (ScrollView) findViewById(R.id.mSV_ScrollView);
		mLL_Content = (LinearLayout) findViewById(R.id.mLL_Content);

		changeTextColor();

		// A group is preselected only when one was remembered and its memberType is not 0;
		// otherwise mGroupId stays -1 and commit shows the no-permission message.
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		if (group != null && group.memberType != 0) {
			mView_GroupName.setRightText(group.nickName);
			mGroupId = UserConfig.getCurrentUserInstance()
					.getLastSelectedGroupId();
		}

		mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		// The adapter gets the same mDataList instance, so camera results that append to it show
		// up after notifyDataSetChanged.
		mAdapter = new ImageGridAdapter(this, mDataList, true, false);
		mGridView.setAdapter(mAdapter);
	}

	private void changeTextColor() {
		// SPANNABLE buffer type lets the text be cast to Spannable and styled in place below.
		mTv_ProPrompt.setText(getString(R.string.send_ask_activity_pro_feature_prompt),
				TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) mTv_ProPrompt.getText();
		int length = span.length();
		// Colors the last five characters orange; for a 20-character prompt the span covers
		// indices 15 to 20.
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange7)),
				length - 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void setListenter() {
		mView_GroupName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object object) {

						HashMap<String, Object> hashMaps = new HashMap<String, Object>();
						// Passes the name now shown so the picker can mark the current group.
						hashMaps.put("EXTRA_GROUP_NAME",
								mView_GroupName.getRightText());
						IntentUtil.newIntent(SendAskActivity.this,
								SelectGroupActivity.class, hashMaps,
								SendAskActivity.EXTRA_CODE_GROUP, true);
					}
				});

		mView_CategoryName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object object) {
						// The category picker opens only after the list has been fetched from the
						// server.
						getCategoryList();
					}
				});

		// Taps on the option fields are routed to onClick, which scrolls to the bottom and focuses
		// the field.
		mEdt_Option_A.setOnClickListener(this);
		mEdt_Option_B.setOnClickListener(this);
		mEdt_Option_C.setOnClickListener(this);
		mEdt_Option_D.setOnClickListener(this);

		// Each option field gets its own watcher bound to its own counter view and the shared
		// 13-character limit.
		mEdt_Option_A.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mTv_Option_A_Limit, mEdt_Option_A));
		mEdt_Option_B.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mTv_Option_B_Limit, mEdt_Option_B));
		mEdt_Option_C.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mTv_Option_C_Limit, mEdt_Option_C));
		mEdt_Option_D.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mTv_Option_D_Limit, mEdt_Option_D));

		if (mTv_Add_Option != null) {
			mTv_Add_Option.setOnClickListener(this);
		}

		if (mView_Option_C != null) {
			mView_Option_C.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Option C can be removed only while D is hidden, so options are always
					// removed from the last one backwards. Clearing the text matters because
					// commit reads all four fields.
					if (mRL_Option_D.getVisibility() == View.GONE) {
						mRL_Option_C.setVisibility(View.GONE);
						mEdt_Option_C.setText("");
						mTv_Add_Option.setEnabled(true);
						mTv_Add_Option.setText(getResources().getString(
								R.string.send_ask_activity_add_option));
					}
				}
			});
		}

		if (mView_Option_D != null) {
			mView_Option_D.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removing D clears its text, shows C's remove control again and turns the add
					// link back on with its normal label.
					mRL_Option_D.setVisibility(View.GONE);
					mEdt_Option_D.setText("");

					mView_Option_C.setVisibility(View.VISIBLE);
					mTv_Add_Option.setEnabled(true);
					mTv_Add_Option.setText(getResources().getString(
							R.string.send_ask_activity_add_option));
				}
			});
		}

		// The answer field uses the same watcher with the 100-character limit.
		mEdt_Answer.addTextChangedListener(new MyTextWatcher(
				ANSWER_TEXT_LIMIT, mTv_Limit, mEdt_Answer));

	}

	@Override
	public void onBackPressed() {

		// Asks for confirmation when any image or a video is selected or the question text is not
		// empty; text in the options or the answer alone does not trigger the dialog.
		if ((MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList
				.size() > 0)
				|| MediaStoreConstants.SelectedVideoItem != null
				|| !TextUtils.isEmpty(mEdt_Content.getText().toString())) {

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击确定按钮之后，关闭本页面
									MediaStoreConstants
											.resetMediaConstntsSelectItemAndList();
									SendAskActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel does nothing, so the dialog just closes and the draft
								// stays.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();// 创建
			dialog.show();
		} else {
			MediaStoreConstants.resetMediaConstntsSelectItemAndList();

			SendAskActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mEdt_Option_A:
			// The runnable is posted with a 100 ms delay; it scrolls the ScrollView to its bottom
			// and then moves focus to the tapped option field. The four cases differ only in which
			// field gets focus.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);

					mEdt_Option_A.setFocusable(true);
					mEdt_Option_A.setFocusableInTouchMode(true);
					mEdt_Option_A.requestFocus();
					mEdt_Option_A.findFocus();
				}
			}, 100);
			break;
		case R.id.mEdt_Option_B:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);

					mEdt_Option_B.setFocusable(true);
					mEdt_Option_B.setFocusableInTouchMode(true);
					mEdt_Option_B.requestFocus();
					mEdt_Option_B.findFocus();
				}
			}, 100);
			break;
		case R.id.mEdt_Option_C:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);

					mEdt_Option_C.setFocusable(true);
					mEdt_Option_C.setFocusableInTouchMode(true);
					mEdt_Option_C.requestFocus();
					mEdt_Option_C.findFocus();
				}
			}, 100);

			break;
		case R.id.mEdt_Option_D:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);

					mEdt_Option_D.setFocusable(true);
					mEdt_Option_D.setFocusableInTouchMode(true);
					mEdt_Option_D.requestFocus();
					mEdt_Option_D.findFocus();
				}
			}, 100);

			break;
		case R.id.mTv_Add_Option:
			if (mRL_Option_C == null || mRL_Option_C == null) {
				break;
			}
			// First tap shows option C. A second tap, with C visible and D hidden, shows D, hides
			// C's remove control so only D can be removed, and turns the link off with a text that
			// says the limit is reached.
			if (mRL_Option_C.getVisibility() == View.GONE) {
				mRL_Option_C.setVisibility(View.VISIBLE);
			} else if (mRL_Option_C.getVisibility() == View.VISIBLE
					&& mRL_Option_D.getVisibility() == View.GONE) {
				mRL_Option_D.setVisibility(View.VISIBLE);
				mView_Option_C.setVisibility(View.GONE);

				mTv_Add_Option.setEnabled(false);
				mTv_Add_Option.setText(getResources()
						.getString(
								R.string.send_ask_activity_add_option_title_limit));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Reads the photo from the static URI_CameraPhoto, adds it to the selected list, the temp
		// list and the grid list, then asks updateMedia to register the file. Nothing is added
		// when the result is RESULT_CANCELED or the URI is null.
		case 50:
			if (resultCode != RESULT_CANCELED) {

				if (MediaStoreConstants.URI_CameraPhoto != null) {

					File file = new File(
							MediaStoreConstants.URI_CameraPhoto.getPath());
					MediaModel item = new MediaModel(file.getName(),
							file.getPath(), file.length(), "",
							true, false);
					MediaStoreConstants.SelectedImageList.add(item);
					MediaStoreConstants.TempImageList.add(item);
					mDataList.add(item.url);
					// 对应的照片进行系统相册更新。

					MediaStoreConstants.updateMedia(this,
							MediaStoreConstants.URI_CameraPhoto.toString());

					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case SendAskActivity.EXTRA_CODE_GROUP:
			// Reads RESULT_GROUP_ID and RESULT_GROUP_NAME from the picker; only RESULT_OK with
			// data changes the current group.
			if (data != null && resultCode == RESULT_OK) {
				Bundle bunde = data.getExtras();
				long groupId = bunde.getLong("RESULT_GROUP_ID");
				String groupName = bunde.getString("RESULT_GROUP_NAME");
				mView_GroupName.setRightText(groupName);
				mGroupId = groupId;
			}
			break;
		case SendAskActivity.EXTRA_CODE_CATEGORY:
			if (data != null && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The stored id is what commit later checks against 0.
				mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
				mView_CategoryName.setRightText(bundle
						.getString("RESULT_CATEGORY_NAME"));
			}
			break;
		case EXTRA_CODE_CAMERA:
		case EXTRA_CODE_IMAGE:
			if (data != null && resultCode == RESULT_OK) {
				// Replaces mDataList with the returned RESULT_IMAGES list and hands the new list
				// to the adapter.
				mDataList = data.getExtras().getStringArrayList(
						"RESULT_IMAGES");
				mAdapter.setmDataList(mDataList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			// Request codes not handled here go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void getCategoryList() {
		AppService.getInstance().getAsksCategoryListAsync(
				0,
				new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
					@Override
					public void onComplete(
							ApiDataResult<List<AskCategory>> result) {
						// resultCode 0 counts as success. A successful reply with a null or empty
						// list does nothing at all, with no toast.
						if (result.resultCode == 0) {
							if (!(result.data == null || result.data.size() <= 0)) {
								// Copied into an ArrayList because putParcelableArrayList needs
								// one; the cast needs AskCategory to be Parcelable.
								mVoteCategories = new ArrayList<AskCategory>(
										result.data);

								Intent intent = new Intent(SendAskActivity.this,
										SelectCategoryActivity.class);
								// Sends the current id so the picker can show what is already
								// chosen; -1 when nothing is chosen yet.
								intent.putExtra("EXTRA_CATEGORY_ID",
										mCategoryId);
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList(
										"EXTRA_CATRGORY_LIST",
										(ArrayList<? extends Parcelable>) mVoteCategories);
								intent.putExtras(bundle);
								startActivityForResult(intent,
										SendAskActivity.EXTRA_CODE_CATEGORY);
							}
						} else {
							Toast.makeText(SendAskActivity.this,
									result.resultMsg, Toast.LENGTH_LONG)
									.show();
						}
						// The wrapper's own completion handling still runs after the branch above.
						super.onComplete(result);
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						Toast.makeText(
								SendAskActivity.this,
								getString(R.string.send_ask_activity_cannot_get_category),
								Toast.LENGTH_LONG).show();
						super.onError(error);
					}
				});
	}

	private void commit() {
		// Clears any cancel left from an earlier attempt so that a retry can create the post.
		mBol_IsCancelCommit = false;

		// Checks run in this order: content present, content not only whitespace, group chosen,
		// category chosen, answer length, then options. The first failure shows a toast and
		// returns before any upload starts.
		if (TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			Toast.makeText(this,
					getString(R.string.send_ask_activity_toast_content),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 去去空格
		if (!TextUtils.isEmpty(mEdt_Content.getText().toString())) {
			if (mEdt_Content.getText().toString().trim().isEmpty()) {
				Toast.makeText(
						this,
						getResourceString(R.string.send_ask_activity_toast_content_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (mGroupId == -1) {
			Toast.makeText(this,
					getResourceString(R.string.send_behavior_activity_no_permission_share),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCategoryId <= 0) {
			Toast.makeText(this,
					getResourceString(R.string.send_ask_activity_toast_please_select_category),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The watcher only warns about the length; this check is what actually blocks an answer
		// over 100 characters.
		if ((mEdt_Answer.getText().length() > SendAskActivity.ANSWER_TEXT_LIMIT)) {
			Toast.makeText(this,
					getResourceString(R.string.send_ask_activity_answer_limit),
					Toast.LENGTH_SHORT).show();
			return;
		}

		List<String> listOption = new ArrayList<String>();
		if (mEdt_Option_A == null || mEdt_Option_B == null
				|| mEdt_Option_C == null || mEdt_Option_D == null) {
		} else {
			String strOptionA = mEdt_Option_A.getText().toString();
			String strOptionB = mEdt_Option_B.getText().toString();
			String strOptionC = mEdt_Option_C.getText().toString();
			String strOptionD = mEdt_Option_D.getText().toString();

			// A and B are kept whenever they are non-empty, after the length check; for example,
			// 14 characters fails with the "A" message.
			if (!TextUtils.isEmpty(strOptionA)) {
				if (strOptionA.length() > SendAskActivity.OPTION_TEXT_LIMIT) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_option_limit,
									"A"), Toast.LENGTH_SHORT).show();
					return;
				}
				listOption.add(strOptionA);
			}

			if (!TextUtils.isEmpty(strOptionB)) {
				if (strOptionB.length() > SendAskActivity.OPTION_TEXT_LIMIT) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_option_limit,
									"B"), Toast.LENGTH_SHORT).show();
					return;
				}
				listOption.add(strOptionB);
			}

			if (!TextUtils.isEmpty(strOptionC)) {
				// C and D count only when non-empty and their own EditText reports VISIBLE.
				if (mEdt_Option_C.getVisibility() == View.VISIBLE) {
					if (strOptionC.length() > SendAskActivity.OPTION_TEXT_LIMIT) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_option_limit,
										"C"), Toast.LENGTH_SHORT).show();
						return;
					}
					listOption.add(strOptionC);
				}
			}
			if (!TextUtils.isEmpty(strOptionD)) {
				if (mEdt_Option_D.getVisibility() == View.VISIBLE) {
					if (strOptionD.length() > SendAskActivity.OPTION_TEXT_LIMIT) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_option_limit,
										"D"), Toast.LENGTH_SHORT).show();
						return;
					}
					listOption.add(strOptionD);
				}
			}

			// 去去空格
			if (!strOptionA.isEmpty()) {
				if (strOptionA.trim().isEmpty()) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"A"), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (!strOptionB.isEmpty()) {
				if (strOptionB.trim().isEmpty()) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"B"), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (!strOptionC.isEmpty()) {
				if (strOptionC.trim().isEmpty()) {
					if (mEdt_Option_C.getVisibility() == View.VISIBLE) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_toast_options_empty,
										"C"), Toast.LENGTH_SHORT).show();
						return;

					}
				}
			}
			if (!strOptionD.isEmpty()) {
				if (strOptionD.trim().isEmpty()) {
					if (mEdt_Option_D.getVisibility() == View.VISIBLE) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_toast_options_empty,
										"D"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

		}

		// At least two options are needed; for example, A filled and B empty gives size 1 and is
		// rejected.
		if (listOption.size() < 2) {
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_toast_options_number),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<MediaModelAsyncData>();
		// 拼接待上传的附件数据
		for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {

			MediaModelAsyncData asyncData = new MediaModelAsyncData();
			MediaModel mediaModel = new MediaModel();
			mediaModel = MediaStoreConstants.SelectedImageList.get(i);

			asyncData.fileLength = mediaModel.fileLength;
			asyncData.fileName = mediaModel.fileName;
			asyncData.fileSize = mediaModel.fileSize;
			asyncData.url = mediaModel.url;
			asyncData.isUpLoadSuccessfully = false;
			asyncData.groupId = mGroupId;
			mAsyncDataList.add(asyncData);
		}

		// The video, if any, goes last, so it is the first entry dropped by the trim below.
		if (MediaStoreConstants.SelectedVideoItem != null) {
			MediaModelAsyncData asyncData = new MediaModelAsyncData();
			asyncData.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
			asyncData.fileName = MediaStoreConstants.SelectedVideoItem.fileName;
			asyncData.fileSize = MediaStoreConstants.SelectedVideoItem.fileSize;
			asyncData.url = MediaStoreConstants.SelectedVideoItem.url;
			asyncData.isVideo = true;
			asyncData.isUpLoadSuccessfully = false;
			asyncData.groupId = mGroupId;
			mAsyncDataList.add(asyncData);
		}

		if (mAsyncDataList != null) {
			if (mAsyncDataList.size() > MediaStoreConstants.MAX_MEDIA_LIMIT) {
				// Removes entries from the end until MAX_MEDIA_LIMIT remain; for a list two longer
				// than the limit, indices limit+1 and then limit are removed.
				for (int i = mAsyncDataList.size() - 1; i >= MediaStoreConstants.MAX_MEDIA_LIMIT; i--) {
					mAsyncDataList.remove(i);
				}
			}
		}

		// 多文件上传异步
		mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList,
				new IAsyncComplete<MultiFileUpLoadAsyncResult>() {

					@Override
					public void onComplete(
							MultiFileUpLoadAsyncResult multiResult) {

						// Only entries with a non-null upLoadResult and data and
						// isUpLoadSuccessfully set are collected here.
						final ArrayList<UploadAttachResult> uploadAttachResultList = new ArrayList<UploadAttachResult>();
						if (multiResult != null
								&& multiResult.dataList != null
								&& multiResult.dataList.size() > 0) {
							for (int i = 0; i < multiResult.dataList.size(); i++) {
								if (multiResult.dataList.get(i).upLoadResult != null
										&& multiResult.dataList.get(i).upLoadResult.data != null
										&& multiResult.dataList.get(i).isUpLoadSuccessfully) {
									uploadAttachResultList
											.add(multiResult.dataList.get(i).upLoadResult.data);
								}
							}
						}

						final Iterable<String> iterableOptions = listOption;
						// For example, group 42 gives "42", or "42,-1" when the checkbox is
						// ticked.
						String groupsInfo = String.valueOf(mGroupId);
						if (mChk_Group_Option.isChecked()) {
							groupsInfo += ",-1";
						}

						// Creates the post only if every attachment uploaded. With no attachments
						// both counts are 0, so it goes on.
						if (mAsyncDataList.size() != uploadAttachResultList
								.size()) {
							Toast.makeText(
									SendAskActivity.this,
									getString(R.string.common_text_upload_attach_failure),
									Toast.LENGTH_SHORT).show();
							Log.e(TAG, getString(
									R.string.common_text_upload_attach_failure)
									+ ":附件数量:"
									+ mAsyncDataList.size()
									+ ",成功上传数量:"
									+ uploadAttachResultList.size());
							stopLoading();
							return;
						}

						final Iterable<UploadAttachResult> iterableAttas = uploadAttachResultList;
						if (iterableAttas == null) {
							return;
						}

						// If the user backed out of the loading dialog during the upload, the post
						// is not created.
						if (mBol_IsCancelCommit) {
							Log.d(TAG, "2.取消执行createVoteAsync!");
							return;
						}

						Log.d(TAG, "3.正常执行createVoteAsync!");
						// Content and answer are read from the fields now, after the upload, not
						// when commit started.
						AppService.getInstance().createVoteAsync(
								groupsInfo,
								mEdt_Content.getText().toString(),
								iterableAttas,
								iterableOptions,
								mEdt_Answer.getText().toString(),
								mCategoryId,
								new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
									public void onComplete(
											ApiDataResult<CreateVoteResult> result) {
										if (result.resultCode == 0) {

											Log.d(TAG, "createVoteAsync 成功!"
													+ result.resultMsg);
											Intent intent = new Intent();
											// Local broadcast so other screens in the app can
											// react to the new post.
											intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
											BroadcastUtil
													.getLocalBroadcastInstance()
													.sendBroadcast(intent);

											// Clears the static media selection only on success,
											// so a failed post keeps the picks for a retry.
											MediaStoreConstants
													.resetMediaConstntsSelectItemAndList();
											Toast.makeText(
													SendAskActivity.this,
													getString(R.string.common_text_commit_data_complete),
													Toast.LENGTH_SHORT).show();
											SendAskActivity.this
													.setResult(RESULT_OK);
											stopLoading();
											SendAskActivity.this.finish();
										} else {
											// A failure result keeps the screen open with the
											// server's message.
											Toast.makeText(
													SendAskActivity.this,
													getString(
															R.string.common_text_commit_data_failure,
															result.resultMsg),
													Toast.LENGTH_SHORT).show();
										}
										stopLoading();
									}

									// Transport errors are shown as a network error; the details
									// go only to the log.
									public void onError(IAsyncCallback.ErrorInfo error) {
										Log.d(TAG,
												"createVoteAsync 错误:"
														+ error.error
																.getMessage());
										Toast.makeText(
												SendAskActivity.this,
												getString(
														R.string.common_text_commit_data_failure,
														getString(R.string.network_error)),
												Toast.LENGTH_SHORT).show();
										stopLoading();
									}
								});

					}
				});

		// The dialog is shown after the upload has started; its back action sets the cancel flag
		// and cancels the upload through the same helper.
		showLoading(this, getString(R.string.common_text_upload_attach),
				new Loading.OnReturnListenter() {

					@Override
					public void back() {

						mBol_IsCancelCommit = true;
						mMultiFileUpLoadAsync.cancelUpload();
						Log.d(TAG, "1.取消 createVoteAsync!");

					}
				});

	}

	/**
	 * Shows how many characters are left and turns the field red when the limit is passed; it
	 * never trims the text, so commit does the enforcing.
	 */
	private class MyTextWatcher implements TextWatcher {
		private int mLimitLength;
		private TextView mTv;
		private EditText mEt;

		public MyTextWatcher(int length, TextView tv, EditText et) {
			mLimitLength = length;
			mTv = tv;
			mEt = et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// number is the characters left. For a limit of 13, 10 characters gives 3 and the text
			// "3/13", while 15 gives -2.
			int number = mLimitLength - s.length();

			// An empty field equals the full limit, so the counter is hidden.
			if (number == mLimitLength) {
				mTv.setVisibility(View.GONE);
				mEt.setBackgroundResource(R.color.white1);
			} else {
				mTv.setVisibility(View.VISIBLE);
				if (number >= 0) {
					mTv.setText(number + "/" + mLimitLength);
					mEt.setBackgroundResource(R.color.white1);
				} else {
					// Only the leading negative number is red; for "-2/13" the span covers the
					// first 2 characters.
					String numString = String.valueOf(number);
					int length = numString.length();
					mTv.setText(number + "/" + mLimitLength, TextView.BufferType.SPANNABLE);
					Spannable span = (Spannable) mTv.getText();
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.red)), 0, length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEt.setBackgroundResource(R.drawable.edit_red_color);
				}
			}
		}

	}

	private class VoteOption {
		public String Option_A;
		public String Option_B;
		public String Option_C;
		public String Option_D;
	}
}
