/*
 * Collects a question post made of text, two to four options, an optional answer text, a group, a
 * category and images, then checks it and sends it. onCreate restores saved state first, then
 * binds views, which apply the restored C/D option rows, then wires listeners. Picking a category
 * first fetches the list from AppService and then opens SelectCategoryActivity; picker results
 * come back through onActivityResult. commit checks the fields in a fixed order, uploads the
 * images with UpLoadFilesAsyncTask, then calls createVoteAsync with the upload results; on success
 * scuess() broadcasts and closes the screen. onSaveInstanceState writes the same keys that
 * onCreate reads back.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.Intent;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.SelectCategoryActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SendAskActivity extends SendTopicBaseActivity implements View.OnClickListener, SendTopicBaseActivity.SendTopicResultListenter {

	/**
	 * Request code for the category picker, matched in onActivityResult; switch labels must be
	 * distinct constants, so it cannot equal EXTRA_CODE_GROUP, EXTRA_CODE_IMAGE or the camera
	 * code.
	 */
	public static final int EXTRA_CODE_CATEGORY = 102;
	/**
	 * Keys for saved state; each one is written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SAVE_STATE_URI = "uri";
	private static final String SAVE_STATE_IMAGES = "images";
	private static final String SAVE_STATE_GID = "gid";
	private static final String SAVE_STATE_SHOW_C = "show_c";
	private static final String SAVE_STATE_SHOW_D = "show_d";
	private static final String SAVE_STATE_CATEGORY = "category";
	private static final String SAVE_STATE_NAME = "name";
	public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Limits are counted in chars of the EditText content; the watchers only show a counter, and
	 * commit is what rejects text that is too long.
	 */
	private static final int OPTION_TEXT_LIMIT = 13;
	private static final int ANSWER_TEXT_LIMIT = 100;
	private TitleView mMTitleBar;
	private LinearLayoutListItemView mMView_GroupName;
	private CheckBox mMChk_Group_Option;
	private EditText mMEdt_Content;
	private EditText mMEdt_Option_A, mMEdt_Option_B, mMEdt_Option_C,
			mMEdt_Option_D, mMEdt_answer;
	private TextView mMTv_Add_Option;
	private TextView mMTv_Limit;
	private TextView mMTv_Option_A_Limit, mMTv_Option_B_Limit,
			mMTv_Option_C_Limit, mMTv_Option_D_Limit;
	private NoScrollingGridView mMGridView;
	private SendTopicImageGridAdapter imageGridAdapter;
	private RelativeLayout mMRL_Option_C, mMRL_Option_D;
	private View mMView_Option_C, mMView_Option_D;
	/**
	 * -1 means no category was chosen; commit rejects any value of 0 or less.
	 */
	private int mCategoryId = -1;
	private Handler mHandler = new Handler();
	private ScrollView mMSV_ScrollView;
	private LinearLayout mMLL_Behavior, mMLL_Container, mMLL_Content;
	private Uri mTempUri = null;
	private LinearLayoutListItemView mMView_CategoryName;
	/**
	 * Holds restored images only between the restore in onCreate and the moment they are appended
	 * to the adapter.
	 */
	private ArrayList<ImageItem> mImageList = null;
	/**
	 * Restored row flags, read only by bindViews to re-show options C and D.
	 */
	private boolean mShowC = false, mShowD = false;
	private String mCategoryName = "";
	private TextView mMTv_proPrompt;
	private List<AskCategory> mVoteCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_ask);
		// The restore must come before bindViews, because bindViews reads mShowC, mShowD and
		// mCategoryId.
		if (savedInstanceState != null) {
			mTempUri = (Uri) savedInstanceState.getParcelable(SAVE_STATE_URI);
			mImageList = (ArrayList<ImageItem>) savedInstanceState
					.getSerializable(SAVE_STATE_IMAGES);
			mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
			mShowC = savedInstanceState.getBoolean(SAVE_STATE_SHOW_C);
			mShowD = savedInstanceState.getBoolean(SAVE_STATE_SHOW_D);
			mCategoryId = savedInstanceState.getInt(SAVE_STATE_CATEGORY);
			mCategoryName = savedInstanceState.getString(SAVE_STATE_NAME);
		}
		// bindViews must run before setListenter and changeTextColor, which use the fields it
		// assigns.
		bindViews();
		setListenter();
		initGroup(mMView_GroupName);
		setTitle(mMTitleBar, R.string.send_ask_activity_title);
		changeTextColor();
		imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true,
				false);
		mMGridView.setAdapter(imageGridAdapter);
		// The saved list leaves out the trailing add placeholder, so these are only real images
		// appended to the grid.
		if (mImageList != null) {
			imageGridAdapter.getmDataList().addAll(mImageList);
			imageGridAdapter.removeIndex = -1;
			imageGridAdapter.notifyDataSetChanged();
		}
		// The pending camera output URI is put back so the REQUEST_CODE_CAMERA branch can still
		// read the photo if the screen was recreated while the camera was open.
		if(mTempUri != null)
			imageGridAdapter.uri = mTempUri;
	}

	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mMSV_ScrollView = (ScrollView) findViewById(R.id.mSV_ScrollView);
		mMLL_Content = (LinearLayout) findViewById(R.id.mLL_Content);
		mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mMChk_Group_Option = (CheckBox) findViewById(R.id.mChk_Group_Option);
		mMLL_Container = (LinearLayout) findViewById(R.id.mLL_Container);
		mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
		mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		mMView_CategoryName = (LinearLayoutListItemView) findViewById(R.id.mView_CategoryName);
		mMEdt_Option_A = (EditText) findViewById(R.id.mEdt_Option_A);
		mMTv_Option_A_Limit = (TextView) findViewById(R.id.mTv_Option_A_Limit);
		mMEdt_Option_B = (EditText) findViewById(R.id.mEdt_Option_B);
		mMTv_Option_B_Limit = (TextView) findViewById(R.id.mTv_Option_B_Limit);
		mMRL_Option_C = (RelativeLayout) findViewById(R.id.mRL_Option_C);
		mMEdt_Option_C = (EditText) findViewById(R.id.mEdt_Option_C);
		mMTv_Option_C_Limit = (TextView) findViewById(R.id.mTv_Option_C_Limit);
		mMView_Option_C = findViewById(R.id.mView_Option_C);
		mMRL_Option_D = (RelativeLayout) findViewById(R.id.mRL_Option_D);
		mMEdt_Option_D = (EditText) findViewById(R.id.mEdt_Option_D);
		mMTv_Option_D_Limit = (TextView) findViewById(R.id.mTv_Option_D_Limit);
		mMView_Option_D = findViewById(R.id.mView_Option_D);
		mMTv_Add_Option = (TextView) findViewById(R.id.mTv_Add_Option);
		mMTv_proPrompt = (TextView) findViewById(R.id.mTv_proPrompt);
		mMEdt_answer = (EditText) findViewById(R.id.mEdt_answer);
		mMTv_Limit = (TextView) findViewById(R.id.mTv_Limit);

		mMTv_Add_Option.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mMTv_Add_Option.getPaint().setAntiAlias(true);
		if (mShowC) {
			mMRL_Option_C.setVisibility(View.VISIBLE);
		}
		// Mirrors the second add-option tap in onClick: with D shown, C's remove view is hidden,
		// so D must be removed before C.
		if (mShowD) {
			mMRL_Option_D.setVisibility(View.VISIBLE);
			mMView_Option_C.setVisibility(View.GONE);
			mMTv_Add_Option.setEnabled(false);
			mMTv_Add_Option.setText(getResources().getString(
					R.string.send_ask_activity_add_option_title_limit));
		}
		// The category name is shown only when a category id was restored.
		if (mCategoryId != -1) {
			mMView_CategoryName.setRightText(mCategoryName);
		}
	}

	private void setListenter() {
		mMView_GroupName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object object) {
						// Passes the group name now shown; the chosen group returns through
						// onActivityResult under EXTRA_CODE_GROUP.
						HashMap<String, Object> hashMaps = new HashMap<String, Object>();
						hashMaps.put("EXTRA_GROUP_NAME",
								mMView_GroupName.getRightText());
						IntentUtil.newIntent(SendAskActivity.this,
								SelectGroupActivity.class, hashMaps,
								EXTRA_CODE_GROUP, true);
					}
				});

		mMView_CategoryName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object object) {
						// The list is fetched on every tap, and the picker opens only after a
						// successful, non-empty fetch.
						getCategoryList();
					}
				});

		mMTitleBar.setRightButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		// Taps on an option field go to onClick, which scrolls to the bottom and focuses that
		// field.
		mMEdt_Option_A.setOnClickListener(this);
		mMEdt_Option_B.setOnClickListener(this);
		mMEdt_Option_C.setOnClickListener(this);
		mMEdt_Option_D.setOnClickListener(this);
		// Each watcher is tied to its own counter view and field, so the counters update
		// independently.
		mMEdt_Option_A.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mMTv_Option_A_Limit, mMEdt_Option_A));
		mMEdt_Option_B.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mMTv_Option_B_Limit, mMEdt_Option_B));
		mMEdt_Option_C.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mMTv_Option_C_Limit, mMEdt_Option_C));
		mMEdt_Option_D.addTextChangedListener(new MyTextWatcher(
				OPTION_TEXT_LIMIT, mMTv_Option_D_Limit, mMEdt_Option_D));
		if (mMTv_Add_Option != null) {
			mMTv_Add_Option.setOnClickListener(this);
		}

		if (mMView_Option_C != null) {
			mMView_Option_C.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// C can be removed only while D is hidden. Its text is cleared because commit
					// tests the EditText's own visibility, which stays VISIBLE when only the
					// parent row is hidden, so an empty string is what keeps C out of the option
					// list.
					if (mMRL_Option_D.getVisibility() == View.GONE) {
						mMRL_Option_C.setVisibility(View.GONE);
						mMEdt_Option_C.setText("");
						mMTv_Add_Option.setEnabled(true);
						mMTv_Add_Option.setText(getResources().getString(
								R.string.send_ask_activity_add_option));
					}
				}
			});
		}
		if (mMView_Option_D != null) {
			mMView_Option_D.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Removing D shows C's remove view again and re-enables adding, bringing the
					// form back to the A–C state.
					mMRL_Option_D.setVisibility(View.GONE);
					mMEdt_Option_D.setText("");
					mMView_Option_C.setVisibility(View.VISIBLE);
					mMTv_Add_Option.setEnabled(true);
					mMTv_Add_Option.setText(getResources().getString(
							R.string.send_ask_activity_add_option));
				}
			});
		}
		mMEdt_answer.addTextChangedListener(new MyTextWatcher(
				ANSWER_TEXT_LIMIT, mMTv_Limit, mMEdt_answer));
	}

	/**
	 * 文字高亮
	 */
	private void changeTextColor() {
		// Setting the text as SPANNABLE is what makes the cast below valid. The last five chars
		// get the orange color, so the prompt string must be at least five chars long or the span
		// start turns negative.
		mMTv_proPrompt.setText(
				getString(R.string.send_ask_activity_pro_feature_prompt),
				BufferType.SPANNABLE);
		Spannable span = (Spannable) mMTv_proPrompt.getText();
		int length = span.length();
		span.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.orange7)),
				length - 5, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void getCategoryList(){
		AppService.getInstance().getAsksCategoryListAsync(0, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>(){

			@Override
			public void onComplete(ApiDataResult<List<AskCategory>> result) {
				// A non-zero resultCode shows the server's message; a success with null or empty
				// data does nothing visible.
				if(result.resultCode != 0){
					Toast.makeText(SendAskActivity.this, result.resultMsg, Toast.LENGTH_LONG)
						.show();
				}else{
					if(result.data != null && result.data.size() > 0){
						// The copy is an ArrayList because putParcelableArrayList needs one; the
						// cast relies on AskCategory being Parcelable.
						mVoteCategories = new ArrayList<AskCategory>(result.data);
						Intent intent = new Intent(SendAskActivity.this, SelectCategoryActivity.class);
						// Sends the current id, which is -1 when nothing has been picked yet.
						intent.putExtra("EXTRA_CATEGORY_ID", mCategoryId);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("EXTRA_CATRGORY_LIST", (ArrayList<? extends Parcelable>) mVoteCategories);
						intent.putExtras(bundle);
						startActivityForResult(intent, EXTRA_CODE_CATEGORY);						
					}
				}
				super.onComplete(result);
			}

			@Override
			public void onError(com.ixrorex.common.IAsyncCallback.ErrorInfo error) {
				Toast.makeText(SendAskActivity.this, getString(R.string.send_ask_activity_cannot_get_category), Toast.LENGTH_LONG)
					.show();
				super.onError(error);
			}
		});
	}
	
	/**
	 * 提交
	 */
	private void commit() {
		// 判断值是否合法
		if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
			// 输入内容为空
			Toast.makeText(this,
					getString(R.string.send_ask_activity_toast_content),
					Toast.LENGTH_SHORT).show();
			return;
		}else if (!TextUtils.isEmpty(mMEdt_Content.getText().toString())
				&& mMEdt_Content.getText().toString().trim().isEmpty()) {
			// 内容不能全部都是空白字符
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_toast_content_empty),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (mGroupId == -1) {
			// A group id of -1 means no group is set, and the no-permission message is shown.
			Toast.makeText(
					this,
					getResourceString(R.string.send_behavior_activity_no_permission_share),
					Toast.LENGTH_SHORT).show();
			return;
		} else if(mCategoryId <= 0){
			// The category must be positive, which rejects both the -1 default and a 0 read from a
			// result that lacked the id.
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_toast_please_select_category),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (mMEdt_answer.getText().length() > ANSWER_TEXT_LIMIT) {
			// The answer may be empty; only text longer than 100 chars is refused here.
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_answer_limit),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Options are gathered in A–D order and empty ones are skipped. Length checks run
			// first and blank checks after them, so A set to two spaces is added to the list and
			// then rejected by the A blank check below.
			final List<String> listOption = new ArrayList<String>();
			if (mMEdt_Option_A != null && mMEdt_Option_B != null
					&& mMEdt_Option_C != null && mMEdt_Option_D != null) {
				String strOptionA = mMEdt_Option_A.getText().toString();
				String strOptionB = mMEdt_Option_B.getText().toString();
				String strOptionC = mMEdt_Option_C.getText().toString();
				String strOptionD = mMEdt_Option_D.getText().toString();
				if (!TextUtils.isEmpty(strOptionA)) {
					if (strOptionA.length() > OPTION_TEXT_LIMIT) {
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
					if (strOptionB.length() > OPTION_TEXT_LIMIT) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_option_limit,
										"B"), Toast.LENGTH_SHORT).show();
						return;
					}
					listOption.add(strOptionB);
				}
				// C and D count only while their EditText reports VISIBLE.
				if (!TextUtils.isEmpty(strOptionC)
						&& mMEdt_Option_C.getVisibility() == View.VISIBLE) {
					if (strOptionC.length() > OPTION_TEXT_LIMIT) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_option_limit,
										"C"), Toast.LENGTH_SHORT).show();
						return;
					}
					listOption.add(strOptionC);
				}
				if (!TextUtils.isEmpty(strOptionD)
						&& mMEdt_Option_D.getVisibility() == View.VISIBLE) {
					if (strOptionD.length() > OPTION_TEXT_LIMIT) {
						Toast.makeText(
								this,
								getResourceString(
										R.string.send_ask_activity_option_limit,
										"D"), Toast.LENGTH_SHORT).show();
						return;
					}
					listOption.add(strOptionD);
				}

				// 判断A
				if ((!strOptionA.isEmpty()) && strOptionA.trim().isEmpty()) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"A"), Toast.LENGTH_SHORT).show();
					return;
				}

				// 判断B
				if ((!strOptionB.isEmpty()) && strOptionB.trim().isEmpty()) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"B"), Toast.LENGTH_SHORT).show();
					return;
				}
				// 判断C
				if ((!strOptionC.isEmpty()) && strOptionC.trim().isEmpty()
						&& mMEdt_Option_C.getVisibility() == View.VISIBLE) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"C"), Toast.LENGTH_SHORT).show();
					return;
				}

				// 判断D
				if ((!strOptionD.isEmpty()) && strOptionD.trim().isEmpty()
						&& mMEdt_Option_D.getVisibility() == View.VISIBLE) {
					Toast.makeText(
							this,
							getResourceString(
									R.string.send_ask_activity_toast_options_empty,
									"D"), Toast.LENGTH_SHORT).show();
					return;
				}

			}
			// For example, only A filled gives size 1 and is refused, while A and C filled with B
			// empty gives size 2 and passes.
			if (listOption.size() < 2) {
				Toast.makeText(
						this,
						getResourceString(R.string.send_ask_activity_toast_options_number),
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			// Skips the grid's placeholder entry, whose PhotoPath is "add"; each item needs a
			// non-null PhotoPath for this test.
			for (ImageItem imageItem : imageGridAdapter.getmDataList()) {
				if (!imageItem.PhotoPath.equals("add")) {
					imageItems.add(imageItem);
				}
			}
			// A final alias lets the anonymous callback below capture the option list.
			final Iterable<String> iterableOptions = listOption;
			// Registers this for the base class callbacks scuess(long) and error(), which here
			// only hide the loading view.
			setSucceedListenter(this);
			// Loading is shown before the upload starts; both outcomes of createVoteAsync below
			// call stopLoading.
			showLoading(this);
			UpLoadFilesAsyncTask upLoadFilesAsyncTask = new UpLoadFilesAsyncTask(
					new SendTopicListenter() {

						@Override
						public void send(UploadAttachResult[] attachResults) {
							List<UploadAttachResult> attachs;
							// A null result array is treated as having no attachments.
							if(attachResults != null){
								attachs = Arrays.asList(attachResults);
							}else {
								attachs = new ArrayList<>();
							}
							// Group ids are sent as one comma-separated string; for group 42 with
							// the box checked, gids becomes "42,-1".
							String gids = String.valueOf(mGroupId);
							if (mMChk_Group_Option.isChecked()) {
								gids += ",-1";
							}
							AppService.getInstance().createVoteAsync(gids, mMEdt_Content.getText()
									.toString(),attachs, iterableOptions,
									mMEdt_answer.getText().toString(), mCategoryId,
									new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {							

										@Override
										public void onComplete(ApiDataResult<CreateVoteResult> result) {
											stopLoading();
											// A null result counts as a failure, and an empty
											// string is used in place of the message.
											if (result != null
													&& result.resultCode == 0) {
												// When a task award is present, the dialog is shown
												// first, and either button calls scuess, so the
												// screen closes only after the dialog is answered.
												if (result.data != null && result.data.userTaskAward != null) {
													NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(SendAskActivity.this, result.data.userTaskAward);
													noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
														
														@Override
														public void confirm() {
															scuess();
														}
														
														@Override
														public void cancel() {
															scuess();
														}
													});
													noviceTaskDialog.show();
												}else{
													scuess();
												}
											} else {
												// 提交失败
												Toast.makeText(
														SendAskActivity.this,
														getString(
																R.string.common_text_commit_data_failure,
																result != null ? result.resultMsg : ""),
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onError(
												com.ixrorex.common.IAsyncCallback.ErrorInfo error) {
											// A failed request hides the loading view and shows a
											// failure message. The screen stays open.
											stopLoading();
											Toast.makeText(
													SendAskActivity.this,
													getString(
															R.string.common_text_commit_data_failure,
															getString(R.string.network_error)),
													Toast.LENGTH_SHORT)
													.show();

										}
									});
						}
					});
			// The upload runs asynchronously; the post itself is created in the send callback once
			// the upload finishes.
			upLoadFilesAsyncTask.execute(imageItems);
		}
	}
	
	/**
	 * Notifies local receivers that a topic was created, with CircleType 3, then returns RESULT_OK
	 * and closes. This is unlike scuess(long), which only stops loading.
	 */
	private void scuess(){
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
		intent.putExtra("CircleType", 3);
	BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		Toast.makeText(SendAskActivity.this,
				getString(R.string.common_text_commit_data_complete),
				Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mEdt_Option_A:
			// Runs after a 100 ms delay instead of at once; it scrolls to the bottom, then makes
			// the tapped field focusable and focuses it. The other three cases do the same for
			// their own fields.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					mMEdt_Option_A.setFocusable(true);
					mMEdt_Option_A.setFocusableInTouchMode(true);
					mMEdt_Option_A.requestFocus();
					mMEdt_Option_A.findFocus();
				}
			}, 100);
			break;
		case R.id.mEdt_Option_B:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					mMEdt_Option_B.setFocusable(true);
					mMEdt_Option_B.setFocusableInTouchMode(true);
					mMEdt_Option_B.requestFocus();
					mMEdt_Option_B.findFocus();
				}
			}, 100);
			break;
		case R.id.mEdt_Option_C:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					mMEdt_Option_C.setFocusable(true);
					mMEdt_Option_C.setFocusableInTouchMode(true);
					mMEdt_Option_C.requestFocus();
					mMEdt_Option_C.findFocus();
				}
			}, 100);
			break;
		case R.id.mEdt_Option_D:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					mMEdt_Option_D.setFocusable(true);
					mMEdt_Option_D.setFocusableInTouchMode(true);
					mMEdt_Option_D.requestFocus();
					mMEdt_Option_D.findFocus();
				}
			}, 100);
			break;
		// First tap shows C. A second tap, with C shown and D hidden, shows D, hides C's remove
		// view and disables this button with the limit text. The button stays disabled until D is
		// removed.
		case R.id.mTv_Add_Option:
			if (null == mMRL_Option_C || null == mMRL_Option_C) {
				break;
			}
			if (mMRL_Option_C.getVisibility() == View.GONE) {
				mMRL_Option_C.setVisibility(View.VISIBLE);
			} else if (mMRL_Option_C.getVisibility() == View.VISIBLE
					&& mMRL_Option_D.getVisibility() == View.GONE) {
				mMRL_Option_D.setVisibility(View.VISIBLE);
				mMView_Option_C.setVisibility(View.GONE);
				mMTv_Add_Option.setEnabled(false);
				mMTv_Add_Option.setText(getResources().getString(
						R.string.send_ask_activity_add_option_title_limit));
			}
			break;
		default:
			break;
		}
	}

	/** 文本限制 */
	private class MyTextWatcher implements TextWatcher {

		/**
		 * Maximum length that the counter is measured against.
		 */
		private int mLimitLength;
		private TextView mTv;
		private EditText mEt;

		public MyTextWatcher(int length, TextView tv, EditText et) {
			this.mLimitLength = length;
			this.mTv = tv;
			this.mEt = et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining chars. Empty text hides the counter. With limit 13, 5 chars shows "8/13";
			// 15 chars shows "-2/13" with the two chars of "-2" in red and the field on a red
			// background.
			int number = mLimitLength - s.length();
			if (number == mLimitLength) {
				mTv.setVisibility(View.GONE);
				mEt.setBackgroundResource(R.color.white1);
			} else {
				mTv.setVisibility(View.VISIBLE);
				if (number >= 0) {
					mTv.setText(number + "/" + mLimitLength);
					mEt.setBackgroundResource(R.color.white1);
				} else {
					String numString = String.valueOf(number);
					int length = numString.length();
					mTv.setText(number + "/" + mLimitLength,
							BufferType.SPANNABLE);
					Spannable span = (Spannable) mTv.getText();
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.red)),
							0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEt.setBackgroundResource(R.drawable.edit_red_color);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PhotoUtil.REQUEST_CODE_CAMERA:
			// Only a non-empty file at the resolved path is added to the grid, with ImageId
			// "newid"; the stored URI is cleared only then, so a failed capture keeps it.
			if (imageGridAdapter.uri != null) {
				String url = PhotoUtil.getImageUrlFromActivityResult(
						SendAskActivity.this, imageGridAdapter.uri);
				try {
					if (!TextUtils.isEmpty(url)) {
						ExifInterface ei = new ExifInterface(url);
					}
				} catch (IOException ex) {

				}

				if (!TextUtils.isEmpty(url)) {
					File file = new File(url);
					if (null != file && file.length() > 0) {
						ImageItem imageItem = new ImageItem();
						imageItem.ImageId = "newid";
						imageItem.PhotoPath = url;
						imageGridAdapter.getmDataList().add(imageItem);
						imageGridAdapter.notifyDataSetChanged();

						imageGridAdapter.uri = null;
					}
				}
			}
			break;
		case EXTRA_CODE_GROUP:
			// EXTRA_CODE_GROUP is the request code used when opening SelectGroupActivity in setListenter().
			getResultGroupData(mMView_GroupName, resultCode, data);
			break;
		case EXTRA_CODE_IMAGE:
			// 相册
			getSelectImageList(data, resultCode, imageGridAdapter);
			break;
		case EXTRA_CODE_CATEGORY:
			// A cancel or missing data leaves the current category unchanged.
			if(data == null || resultCode != RESULT_OK){
				return;
			}
			Bundle bundle = data.getExtras();
			// Bundle.getInt returns 0 when the key is absent, and commit treats 0 as no category.
			mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
			mCategoryName = bundle.getString("RESULT_CATEGORY_NAME");
			mMView_CategoryName.setRightText(mCategoryName);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera URI may be null when no capture is pending.
		outState.putParcelable(SAVE_STATE_URI, imageGridAdapter.uri);
		// With the add button present, the placeholder is taken to be the last item and dropped,
		// so onCreate appends only real images.
		if (imageGridAdapter.hasAddButton()) {
			ArrayList<ImageItem> list = new ArrayList<ImageItem>(
					imageGridAdapter.getmDataList().subList(0,
							imageGridAdapter.getmDataList().size() - 1));
			outState.putSerializable(SAVE_STATE_IMAGES, list);
		} else {
			outState.putSerializable(SAVE_STATE_IMAGES,
					imageGridAdapter.getmDataList());
		}
		outState.putLong(SAVE_STATE_GID, mGroupId);
		// Row visibility is saved from the views themselves, so rows opened or closed after
		// onCreate are kept.
		outState.putBoolean(SAVE_STATE_SHOW_C, mMRL_Option_C.getVisibility() == View.VISIBLE);
		outState.putBoolean(SAVE_STATE_SHOW_D, mMRL_Option_D.getVisibility() == View.VISIBLE);
		outState.putInt(SAVE_STATE_CATEGORY, mCategoryId);
		outState.putString(SAVE_STATE_NAME, mCategoryName);
	}

	@Override
	public void scuess(long recordId) {
		stopLoading();
	}

	@Override
	public void error() {
		stopLoading();
	}

}
