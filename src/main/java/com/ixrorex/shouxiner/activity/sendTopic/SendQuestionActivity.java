/*
 * Screen for composing a question from text, optional images, a target group and a category, then
 * submitting it. onCreate restores any saved state, binds the views and wires the listeners. The
 * group and category rows open pickers with startActivityForResult, and onActivityResult writes
 * each result back into mGroupId, mCategoryId and the image grid. commit checks the input, uploads
 * the images with UpLoadFilesAsyncTask, and from its send callback calls createQuestionAsync. On
 * success it broadcasts a local create-topic action and finishes with RESULT_OK.
 * onSaveInstanceState stores the camera uri, images, group and category under the SAVE_STATE_*
 * keys that onCreate reads back.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

/**
 * 发起一个问题
 */

public class SendQuestionActivity extends SendTopicBaseActivity implements
		SendTopicResultListenter {

	private LinearLayout mMLL_Behavior;
	private TitleView mMTitleBar;
	private NoScrollingGridView mMGridView;
	private CheckBox mMChk_Group_Option;
	private EditText mMEdt_Content;

	private LinearLayout mMLL_Content;
	private ScrollView mMSV_ScrollView;

	private LinearLayout mMLL_Container;
	private LinearLayoutListItemView mMView_GroupName;

	/**
	 * Request code for the category picker started in getCategoryList; onActivityResult matches on
	 * it.
	 */
	public static final int EXTRA_CODE_CATEGORY = 102;
	/**
	 * These keys pair the writes in onSaveInstanceState with the reads in onCreate, so a renamed
	 * key must change in both places.
	 */
	private static final String SAVE_STATE_CATEGORY = "category";
	private static final String SAVE_STATE_GID = "gid";
	private static final String SAVE_STATE_URI = "uri";
	private static final String SAVE_STATE_IMAGES = "images";
	private static final String SAVE_STATE_NAME = "name";

	private LinearLayoutListItemView mMView_CategoryName;
	/**
	 * -1 means no category has been chosen. commit rejects any value of 0 or below, and bindViews
	 * shows the name only when the value is not -1.
	 */
	private int mCategoryId = -1;
	/**
	 * Holds the last list fetched in getCategoryList, passed whole to the picker.
	 */
	private List<AskCategory> mVoteCategories;

	private SendTopicImageGridAdapter imageGridAdapter;
	/**
	 * Passed to the image grid adapter when it is built in onCreate.
	 */
	public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();

	/**
	 * mTempUri and mImageList only carry restored values from the saved bundle into the adapter
	 * during onCreate.
	 */
	private Uri mTempUri = null;
	private ArrayList<ImageItem> mImageList = null;
	private String mCategoryName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_question);

		// The restore has to run before bindViews, because bindViews reads mCategoryId and
		// mCategoryName to fill the category row.
		if (savedInstanceState != null) {
			mTempUri = savedInstanceState.getParcelable(SAVE_STATE_URI);
			mImageList = (ArrayList<ImageItem>) savedInstanceState
					.getSerializable(SAVE_STATE_IMAGES);
			mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
			mCategoryId = savedInstanceState.getInt(SAVE_STATE_CATEGORY);
			mCategoryName = savedInstanceState.getString(SAVE_STATE_NAME);

		}

		bindViews();
		setListenter();

		setTitle(mMTitleBar, R.string.activity_ask_launch_question);

		// 初始化群组
		initGroup(mMView_GroupName);

		imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true,
				false);
		mMGridView.setAdapter(imageGridAdapter);

		// Restored images are appended to the adapter's list in the order they were saved;
		// onSaveInstanceState left the add-button entry out of that list.
		if (mImageList != null) {
			imageGridAdapter.getmDataList().addAll(mImageList);
			imageGridAdapter.removeIndex = -1;
			imageGridAdapter.notifyDataSetChanged();
		}

		// Hands back the camera uri saved before recreation, so a REQUEST_CODE_CAMERA result that
		// arrives afterwards can still find the photo file.
		if (mTempUri != null) {
			imageGridAdapter.uri = mTempUri;
		}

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
		// With no restored category (-1), the row keeps its default text.
		if (mCategoryId != -1)
			mMView_CategoryName.setRightText(mCategoryName);
	}

	private void setListenter() {
		mMView_GroupName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object tag) {
						// The row's current text goes to the group picker under EXTRA_GROUP_NAME.
						// The EXTRA_CODE_GROUP result is routed to getResultGroupData.
						HashMap<String, Object> hashMaps = new HashMap<String, Object>();
						hashMaps.put("EXTRA_GROUP_NAME",
								mMView_GroupName.getRightText());
						IntentUtil.newIntent(SendQuestionActivity.this,
								SelectGroupActivity.class, hashMaps, EXTRA_CODE_GROUP, true);
					}
				});

		mMView_CategoryName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object tag) {
						// The category list is fetched again on every tap; the picker opens only
						// after the fetch returns a non-empty list.
						getCategoryList();
					}
				});

		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void commit() {
		// Checks run in order and only the first failure shows a toast. Example: "   " passes the
		// empty check, then fails the whitespace-only check. Valid text with mGroupId -1 gets the
		// no-permission toast, and the default mCategoryId -1 gets the select-category toast.
		if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
			Toast.makeText(this,
					getString(R.string.send_ask_activity_toast_content),
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(mMEdt_Content.getText().toString())
				&& mMEdt_Content.getText().toString().trim().isEmpty()) {
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_toast_content_empty),
					Toast.LENGTH_SHORT).show();
		} else if (mGroupId == -1) {
			Toast.makeText(
					this,
					getResourceString(R.string.send_behavior_activity_no_permission_share),
					Toast.LENGTH_SHORT).show();
		} else if (mCategoryId <= 0) {
			Toast.makeText(
					this,
					getResourceString(R.string.send_ask_activity_toast_please_select_category),
					Toast.LENGTH_SHORT).show();
		} else {
			// Entries whose PhotoPath is "add" are dropped, so only real images are uploaded.
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			for (ImageItem imageItem : imageGridAdapter.getmDataList()) {
				if (!imageItem.PhotoPath.equals("add"))
					imageItems.add(imageItem);
			}

			// Registers this activity for the SendTopicResultListenter callbacks before the
			// loading indicator goes up; both callbacks only hide it.
			setSucceedListenter(this);
			showLoading(this);

			// The question is created only inside send, after the upload task hands over its
			// attachment results.
			UpLoadFilesAsyncTask upLoadFilesAsyncTask = new UpLoadFilesAsyncTask(
					new SendTopicListenter() {

						@Override
						public void send(UploadAttachResult[] attachs) {
							List<UploadAttachResult> uploadAttachResults;
							// A null attachment array becomes an empty list, so a question with no
							// images is still sent.
							if (attachs != null) {
								uploadAttachResults = Arrays.asList(attachs);
							} else {
								uploadAttachResults = new ArrayList<UploadAttachResult>();
							}

							// With mGroupId 15 and the checkbox ticked, gid becomes "15,-1";
							// unticked, it stays "15".
							String gid = String.valueOf(mGroupId);
							if (mMChk_Group_Option.isChecked()) {
								gid = gid + ",-1";
							}

							AppService
									.getInstance()
									.createQuestionAsync(
											gid,
											mMEdt_Content.getText().toString(),
											uploadAttachResults,
											mCategoryId,
											new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {

												@Override
												public void onComplete(
														ApiDataResult<CreateVoteResult> result) {
													stopLoading();
													// resultCode 0 means success. If the response
													// carries a task award, a NoviceTaskDialog is shown
													// first, and either of its buttons goes on to
													// scuess.
													if (result != null
															&& result.resultCode == 0) {
														if (result.data != null
																&& result.data.userTaskAward != null) {
															NoviceTaskDialog dialog = new NoviceTaskDialog(
																	SendQuestionActivity.this,
																	result.data.userTaskAward);
															dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {

																@Override
																public void confirm() {
																	scuess();
																}

																@Override
																public void cancel() {
																	scuess();
																}
															});
															dialog.show();
														} else {
															scuess();
														}

													} else {
														// On failure the server's resultMsg fills the
														// message; a null result leaves it as an empty
														// string. The screen stays open so the user can
														// retry.
														Toast.makeText(
																SendQuestionActivity.this,
																getString(
																		R.string.common_text_commit_data_failure,
																		result != null ? result.resultMsg : ""),
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onError(
														ErrorInfo error) {
													// Transport errors also hide the loading indicator
													// and use the same failure text, filled with the
													// network-error string.
													stopLoading();
													Toast.makeText(
															SendQuestionActivity.this,
															getString(
																	R.string.common_text_commit_data_failure,
																	getString(R.string.network_error)),
															Toast.LENGTH_SHORT)
															.show();
												}
											});
						}

					});
			// Starts the upload with the filtered images; an empty list still goes through to
			// send.
			upLoadFilesAsyncTask.execute(imageItems);
		}
	}

	/**
	 * Completes a successful submit: it notifies local receivers, shows the done toast, and
	 * returns RESULT_OK to the caller.
	 */
	private void scuess() {
		Intent intent = new Intent();
		// Sent through the local broadcast instance, so only receivers inside this process
		// registered for this action see it.
		intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		Toast.makeText(this,
				getString(R.string.common_text_commit_data_complete),
				Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	private void getCategoryList() {
		AppService.getInstance().getAsksCategoryListAsync(0,
				new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
					@Override
					public void onComplete(ApiDataResult<List<AskCategory>> rs) {
						// A non-zero code shows the server's message and opens no picker.
						if (rs.resultCode != 0) {
							Toast.makeText(SendQuestionActivity.this,
									rs.resultMsg, Toast.LENGTH_LONG).show();
						} else {
							// An empty or null list ends here silently, so the tap appears to do
							// nothing.
							if (rs.data != null && rs.data.size() > 0) {
								// The list is copied into an ArrayList because
								// putParcelableArrayList needs one; the cast below depends on this
								// copy.
								mVoteCategories = new ArrayList<AskCategory>(
										rs.data);
								Intent intent = new Intent(
										SendQuestionActivity.this,
										SelectCategoryActivity.class);
								// The current id (-1 if none) goes to the picker, which may use it
								// to mark the current choice.
								intent.putExtra("EXTRA_CATEGORY_ID",
										mCategoryId);
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList(
										"EXTRA_CATRGORY_LIST",
										(ArrayList<AskCategory>) mVoteCategories);
								intent.putExtras(bundle);
								startActivityForResult(intent,
										EXTRA_CODE_CATEGORY);
							}
						}
						// super.onComplete runs on every branch, after the local handling.
						super.onComplete(rs);
					}

					@Override
					public void onError(ErrorInfo error) {
						Toast.makeText(
								SendQuestionActivity.this,
								getString(R.string.send_ask_activity_cannot_get_category),
								Toast.LENGTH_LONG).show();
						super.onError(error);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request EXTRA_CODE_GROUP matches the group picker started in setListenter, and EXTRA_CODE_CATEGORY
		// matches the category picker.
		switch (requestCode) {
		case EXTRA_CODE_GROUP:
			getResultGroupData(mMView_GroupName, resultCode, data);
			break;
		// The photo is added only if the adapter still holds the capture uri and that uri resolves
		// to a non-empty file. Otherwise the grid is left unchanged.
		case PhotoUtil.REQUEST_CODE_CAMERA:
			if (imageGridAdapter.uri != null) {
				String filePath = PhotoUtil.getImageUrlFromActivityResult(this,
						imageGridAdapter.uri);

				try {
					if (!TextUtils.isEmpty(filePath)) {
						ExifInterface exifInterface = new ExifInterface(filePath);
					}
				} catch (IOException e) {
				}

				if (!TextUtils.isEmpty(filePath)) {
					File fFile = new File(filePath);

					if (fFile != null && fFile.length() > 0) {
						ImageItem item = new ImageItem();
						// Camera photos get the id "newid"; only the PhotoPath of "add" marks the
						// placeholder, so this id does not hide them from upload.
						item.ImageId = "newid";
						item.PhotoPath = filePath;
						imageGridAdapter.getmDataList().add(item);
						imageGridAdapter.notifyDataSetChanged();
						// Clearing the uri stops a later save from storing a capture that has
						// already been used.
						imageGridAdapter.uri = null;
					}
				}
			}
			break;
		case EXTRA_CODE_IMAGE:
			// Images from the gallery picker are merged into the grid by getSelectImageList.
			getSelectImageList(data, resultCode, imageGridAdapter);
			break;
		case EXTRA_CODE_CATEGORY:
			// A cancelled picker leaves the current category
			// unchanged.
			if (data != null && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Both id and name are replaced together, so the row text and the id sent by
				// commit stay in step.
				mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
				mCategoryName = bundle.getString("RESULT_CATEGORY_NAME");
				mMView_CategoryName.setRightText(mCategoryName);
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_STATE_URI, imageGridAdapter.uri);
		// When the add button is present, the last list entry is taken to be that button and left
		// out of the saved list. onCreate can then add the restored items without duplicating it.
		if (imageGridAdapter.hasAddButton()) {
			ArrayList<ImageItem> arrayList = new ArrayList<ImageItem>(
					imageGridAdapter.getmDataList().subList(0,
							imageGridAdapter.getmDataList().size() - 1));
			outState.putSerializable(SAVE_STATE_IMAGES, arrayList);
		} else {
			outState.putSerializable(SAVE_STATE_IMAGES,
					imageGridAdapter.getmDataList());
		}
		// mGroupId is saved even when it is -1, so after recreation commit still rejects a missing
		// group.
		outState.putLong(SAVE_STATE_GID, mGroupId);
		outState.putInt(SAVE_STATE_CATEGORY, mCategoryId);
		outState.putString(SAVE_STATE_NAME, mCategoryName);
	}

	/**
	 * Called back through the listener registered in commit; it only stops loading, and success
	 * handling stays in the createQuestionAsync callback.
	 */
	@Override
	public void scuess(long id) {
		stopLoading();
	}

	/**
	 * The failure counterpart of scuess(long), which also only hides the loading indicator.
	 */
	@Override
	public void error() {
		stopLoading();
	}
}
