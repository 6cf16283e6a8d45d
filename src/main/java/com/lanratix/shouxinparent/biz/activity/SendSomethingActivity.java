/*
 * Lets the user write a short post with up to nine photos, publish it to a chosen group, and save
 * a copy locally. onCreate sets up the title bar, the group picker and the photo grid adapter.
 * Photos chosen through the TakePhotoActivity callbacks are added to the adapter. The send button
 * checks the input and then runs CreateTopicTask, which uploads each photo, posts the topic form,
 * and on success calls syncNewTopic2DB before returning a result to the caller and finishing.
 * mContent, mGroup, mTopicId and fileUploadResult are shared between the send handler, the task
 * and the local sync.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.gson.JsonSyntaxException;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.common.utils.TopicImageUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.fragment.CirclesFragment;
import com.lanratix.shouxinparent.biz.fragment.TakePhotoDialogFragment;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.biz.view.SquireImageViewHolder;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.util.PrefUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendSomethingActivity extends TakePhotoActivity {

	/**
	 * Server reply to the create-topic post; topicid is the id of the new topic and becomes
	 * mTopicId on success.
	 */
	private class CreateTopicResult extends Result {
		public long topicid;
	}

	/**
	 * Runs the whole send off the UI thread, with a blocking progress dialog shown from
	 * onPreExecute until onPostExecute. It expects params[0] = uid and params[1] = group id.
	 */
	private class CreateTopicTask extends AsyncTask<String, Void, CreateTopicResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("发送中，请稍后...");
		}

		@Override
		protected CreateTopicResult doInBackground(String... params) {
			CreateTopicResult ret = null;
			// With fewer than two params nothing is sent and null is returned, which onPostExecute
			// handles as a failure.
			if (params != null && params.length >= 2) {
				final String uid = params[0];
				final String groupid = params[1];

				StringBuffer attach = new StringBuffer();
				// Only real photos are returned here, never the add-photo tile, so an empty grid
				// produces an empty attach string.
				final List<BitmapHolder> list = mAdapter.getSavedPictures();
				if (list != null && list.size() > 0) {
					for (final BitmapHolder holder : list) {

						// Photos are uploaded one at a time in grid order; each server reply
						// string is appended to fileUploadResult, and syncNewTopic2DB parses those
						// replies later.
						String newFilePath = TopicImageUtils.compressImage(holder.filePath, 70, 1280, true);
						String uploadResult;
						// If compression gives no path, the original file is uploaded instead.
						if (!TextUtils.isEmpty(newFilePath)) {
							File file = new File(newFilePath);
							uploadResult = UploadUtils.uploadFile(file, UPLOAD_URL + uid + "/" + groupid + "?SUID=" + App.getCookie("SUID"));
						} else {
							File file = new File(holder.filePath);
							uploadResult = UploadUtils.uploadFile(file, UPLOAD_URL + uid + "/" + groupid + "?SUID=" + App.getCookie("SUID"));
						}
						// Any compressed copy is a temporary file and is deleted whether or not
						// its upload succeeded.
						if (!TextUtils.isEmpty(newFilePath)) {
							new File(newFilePath).delete();
						}

						// A single failed upload stops the whole send; null makes onPostExecute
						// take the failure branch, and nothing is posted.
						if (uploadResult == null) {
							Log.e("TakePhotoActivity", "上传图片失败！");
							return null;
						}
						fileUploadResult.add(uploadResult);
					}
					// Joins the upload replies with "***", so three replies r1, r2, r3 become
					// "r1***r2***r3".
					attach.append(fileUploadResult.get(0));
					for (int i = 1; i < fileUploadResult.size(); i++) {
						attach.append("***");
						attach.append(fileUploadResult.get(i));
					}
				}

				// Form fields for the new topic: topictype 4, subject 0 and a fixed title, with
				// the text from the edit box.
				final Map<String, String> data = new HashMap<String, String>();
				data.put("groupid", String.valueOf(mGroup));
				data.put("topictype", String.valueOf(4));
				data.put("subject", String.valueOf(0));
				data.put("title", "随便说");
				data.put("content", mContent);
				data.put("attach", attach.toString());
				// activityid is sent only when the launching intent supplied one.
				if (!TextUtils.isEmpty(activityid)) {
					data.put("activityid", activityid);
				}

				ret = HttpClient.postForm(CREATE_TOPIC, data, CreateTopicResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(CreateTopicResult ret) {
			super.onPostExecute(ret);
			dismissProcessDialog();
			boolean sendstate;
			if (ret != null && ret.errno == 0) {

				sendstate = true;
				Log.e("TakePhotoActivity", "创建成功！topicid为" + ret.topicid);
				// mTopicId must be set before syncNewTopic2DB, because the local record and its
				// attachments are keyed by it.
				mTopicId = ret.topicid;
				syncNewTopic2DB();
				// Tells the circles list to reload so the new topic appears there.
				if (CirclesFragment.listenter != null) {
					CirclesFragment.listenter.refresh();
				}

			} else {
				Log.e("TakePhotoActivity", "创建失败！");
				// Clears the collected replies so a later attempt does not carry over replies from
				// this failed one.
				fileUploadResult.clear();
				showToast("发送失败！");
				sendstate = false;
			}
			Intent intent = new Intent(SendSomethingActivity.this, WebViewActivity.class);
			intent.putExtra("topicid", mTopicId);
			intent.putExtra("sendstate", sendstate);
			setResult(RESULT_CODE_WEB_CLASS_SELECT, intent);
			SendSomethingActivity.this.finish();
		}


	}

	/**
	 * The screen uses its own TitleView, so the support action bar is hidden.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().hide();
		}
	}

	/**
	 * Permission level of the current user in the selected group; 0 blocks sending. It is loaded
	 * from prefs in onCreate and updated when a group is picked.
	 */
	private long mCurrentUserType = 0;
	private TitleView mTitleBar;

	private TextView mWebText;
	/**
	 * Content text from the launching intent, shown read-only in mWebText; it is separate from the
	 * typed mContent.
	 */
	private String conetnt;
	private String activityid;
	private String mContent;
	private long mGroup;
	private long mTopicId;
	private LinearLayout mLL_Name;
	private TextView mTv_Name;

	/**
	 * When this equals "1", sending with no photos first asks for confirmation.
	 */
	private String shouldImg;

	public SendSomethingActivity() {
	}

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CREATE_TOPIC = "http://www.app.example/mapi/createTopic";
	public static final String SHOULDIMG = "shouldImg";
	public static final String UPLOAD_URL = "http://att.app.example/attachment/put/open/project/";
	public static final String ACTIVITYID = "activityid";
	/**
	 * Request code 10 is the one used when opening StudentClassSelectActivity; 11 is the result
	 * code returned to the caller.
	 */
	protected static final int REQUSET_GROUP = 11;
	protected static final int RESULT_CODE_STUDENT_CLASS_SELECT = 10;
	public static final int RESULT_CODE_WEB_CLASS_SELECT = 11;
	/**
	 * Local topic store used by syncNewTopic2DB.
	 */
	private CircleManagerService cmr = new CircleManagerService();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_friendcycle_activity_saysomething);
		setupActionBar();

		Intent intent = getIntent();
		// An intent title replaces the default title only when it is non-empty.
		String title = intent.getStringExtra(TITLE);
		conetnt = intent.getStringExtra(CONTENT);
		shouldImg = intent.getStringExtra(SHOULDIMG);
		activityid = intent.getStringExtra(ACTIVITYID);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		mWebText = (TextView) findViewById(R.id.webtext);
		mAdapter = new ImagePrivewAdapter(this);
		gridView.setAdapter(mAdapter);

		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("随便说");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		if (!TextUtils.isEmpty(title)) {
			mTitleBar.setTitle(title);
		}
		// The extra content line is hidden when the intent gives no content.
		if (!TextUtils.isEmpty(conetnt)) {
			mWebText.setVisibility(View.VISIBLE);
			mWebText.setText(conetnt);
		} else {
			mWebText.setVisibility(View.GONE);
		}
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			public void onClick(View button) {
				SendSomethingActivity.this.finish();
			}
		});

		mTitleBar.setRightButton("发送", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (permission, group, text, optional photo prompt), and each
				// one stops with a toast or dialog before any network work starts.
				if (mCurrentUserType == 0) {
					Toast.makeText(SendSomethingActivity.this,
							getResources().getString(R.string.common_text_have_not_permission_share_data),
							Toast.LENGTH_SHORT).show();
				} else {
					if (mGroup <= 0) {
						showToast("请先选定要公开的群组！");
					} else {
						// The text is read at send time, so mContent holds exactly what is posted
						// and then saved locally.
						if (((EditText) findViewById(R.id.mEdt_Content)).getText() != null)
							mContent = ((EditText) findViewById(R.id.mEdt_Content)).getText().toString();
						else mContent = null;
						if (TextUtils.isEmpty(mContent)) {
							showToast("说点什么吧！");
						} else {
							// In photo-prompt mode with no photos, the positive button sends
							// anyway and the negative button does nothing.
							if (!TextUtils.isEmpty(shouldImg) && shouldImg.equals("1")
									&& mAdapter.getSavedPictures().size() <= 0) {
								new AlertDialog.Builder(SendSomethingActivity.this)
										.setMessage(R.string.send_something_alert_picture)
										.setPositiveButton(R.string.send_something_alert_go, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												String[] params = new String[2];
												params[0] = String.valueOf(App.getInstance().getAccountInfo().uid);
												params[1] = String.valueOf(mGroup);
												new CreateTopicTask().execute(params);
											}
										}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).create().show();
							} else {
								String[] params = new String[2];
								params[0] = String.valueOf(App.getInstance().getAccountInfo().uid);
								params[1] = String.valueOf(mGroup);
								new CreateTopicTask().execute(params);
							}
						}
					}
				}
			}
		});

		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		// Fills the group label with the alias of the last selected group, if that group is among
		// the stored circles.
		Long lLastSelectedGroupId = PrefUtil.getLastSelectedGroupId();
		CircleManagerService cm = new CircleManagerService();
		List<Circle> cList = cm.getAllCircles();
		Circle circle = new Circle();
		for (int i = 0; i < cList.size(); i++) {
			if (cList.get(i).groupid == lLastSelectedGroupId) {
				circle = cList.get(i);
				mTv_Name.setText(circle.alias);
			}
		}
		mLL_Name = (LinearLayout) findViewById(R.id.mLL_Name);
		// Opens the group picker with the current label and id; the choice comes back in
		// onActivityResult.
		mLL_Name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("para_Title", mTv_Name.getText().toString());
				bundle.putLong("Group_ID", mGroup);
				intent.putExtras(bundle);
				intent.setClass(SendSomethingActivity.this, StudentClassSelectActivity.class);
				startActivityForResult(intent, RESULT_CODE_STUDENT_CLASS_SELECT);
			}
		});
		// mGroup is set after the listeners are installed, but it is only read later on clicks, so
		// it is already set when they run.
		mGroup = PrefUtil.getLastSelectedGroupId();
		mCurrentUserType = PrefUtil.getCurrentUserType();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the group picker result is handled; it replaces the label, group id and user type,
		// so the send permission check follows the newly chosen group.
		switch (requestCode) {
			case RESULT_CODE_STUDENT_CLASS_SELECT: {
				if (data != null && resultCode == RESULT_OK) {
					Bundle bunde = data.getExtras();
					long classId = bunde.getLong("Result_ID");
					long userType = bunde.getLong("Result_UserType");
					String classTitle = bunde.getString("Result_Title");
					mTv_Name.setText(classTitle);
					mGroup = classId;
					mCurrentUserType = userType;
				}
				break;
			}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private List<String> fileUploadResult = new ArrayList<String>();


	@Override
	protected void onAvatarImgPicked(String filePath) {
		Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
		if (!TextUtils.isEmpty(filePath)) {
			filePath = filePath.substring("file://".length());
			mAdapter.addPicture(null, filePath);
		}
	}

	@Override
	protected void onLifeImgPicked(String filePath) {
	}

	@Override
	protected void onIdImgPicked(String filePath) {
	}

	/**
	 * Empty messages are ignored rather than shown as blank toasts.
	 */
	protected void showToast(String msg) {

		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}


	private ProgressDialog mProgressDialog;

	@Override
	public void showSaveProcessDialog() {
		showProcessDialog(R.string.saving);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void showProcessDialog(int message){
		String m = getString(message);
		showProcessDialog(m);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void showProcessDialog(String message) {
		// Dismisses any dialog that is already open, so only one progress dialog exists at a time.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable so the user cannot dismiss it while the upload and post are running.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	public void dismissProcessDialog() {
		// Dismiss errors are caught and logged, and the field is cleared in every case, so a later
		// show starts fresh.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}

	/**
	 * Writes the just-created topic and its attachments to the local store so it appears without a
	 * server reload. It relies on mContent, mGroup, mTopicId and fileUploadResult from the send.
	 */
	public void syncNewTopic2DB() {
		Log.e("loadFromServer2DB", "将新发表的topic持久化");
		// Timestamp is in seconds, shared by the topic and all of its attachments.
		long ts = System.currentTimeMillis() / 1000;
		Topic db_topic = new Topic();


		db_topic.setAm_i_like(0);
		db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);
		// Author name comes from the cached profile of the signed-in user.
		Profile p = ManageSelfAPI.getInstance().getProfileCache(
				String.valueOf(App.getInstance().getAccountInfo().uid));
		db_topic.setAuthor_username(p.username);
		db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);
		db_topic.setContent(mContent);
		db_topic.setGroupid(mGroup);
		db_topic.setNum_comment(0);
		db_topic.setNum_praise(0);
		db_topic.setSubject(0);
		db_topic.setTitle(null);
		db_topic.setTopicid(mTopicId);
		db_topic.setTopictype(4);
		db_topic.setTs(ts);

		List<Attach> db_attach = new ArrayList<Attach>();
		if (fileUploadResult != null) {
			Iterator<String> it = fileUploadResult.iterator();
			while (it.hasNext()) {
				String ret = it.next();
				UploadUtils.UploadResult result = null;
				// If any upload reply fails to parse, the method returns before touching the
				// store, so neither the topic nor its attachments are saved.
				try {
					result = JsonUtils.fromJson(ret, UploadUtils.UploadResult.class);
				} catch (JsonSyntaxException e) {
					Log.e("TakePhotoActivity", e.getMessage(), e);
					return;
				}

				Attach at = new Attach();
				at.setGroupid(mGroup);
				at.setTopicid(mTopicId);
				// The attachment URL is read from column 5 of the first data row of each upload
				// reply.
				at.setUrl((String) result.data.get(0).get(5));
				at.setType(0);
				at.setTs(ts);
				db_attach.add(at);
			}
			db_topic.setAttach(db_attach);
		}

		// Deleting any existing row with the same group and topic id first keeps a repeated sync
		// from creating duplicates.
		cmr.deleteTopic(mGroup, mTopicId);
		cmr.createTopic(db_topic);

	}

	@Override
	protected void onMultiImgPicked(String[] filePaths) {
		Log.e("TakePhotoActivity", "images =" + filePaths);
		if (filePaths == null || filePaths.length <= 0) {
			return;
		}
		for (String filePath : filePaths) {
			Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
			if (!TextUtils.isEmpty(filePath)) {
				filePath = filePath.substring("file://".length());
				mAdapter.addPicture(null, filePath);
			}
		}
	}

	/**
	 * One grid cell: either a picked photo file or the add-photo tile, marked by
	 * isAddPictureButton. Photos are added with a null bitmap and are loaded from filePath when
	 * shown.
	 */
	private class BitmapHolder {
		public Bitmap bitmap;
		public String filePath;
		public boolean isAddPictureButton;

		public BitmapHolder(Bitmap bitmap, String filePath) {
			this.bitmap = bitmap;
			this.filePath = filePath;
			this.isAddPictureButton = false;
		}
	}

	private ImagePrivewAdapter mAdapter;

	/**
	 * Backs the photo grid. items holds the photos followed by the add-photo tile while fewer than
	 * nine photos are chosen, and mObjects keeps each position's view holder so the long-press
	 * handler can reach every delete button.
	 */
	private class ImagePrivewAdapter extends BaseAdapter {

		private List<BitmapHolder> items = new ArrayList<BitmapHolder>();
		private BitmapHolder addPictureButton = null;
		private LayoutInflater inflater;
		private ArrayList<Object> mObjects = null;

		public ImagePrivewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			addPictureButton = new BitmapHolder(BitmapFactory.decodeResource(context.getResources(), R.drawable.button_add_shape), null);
			addPictureButton.isAddPictureButton = true;
			items.add(addPictureButton);
			mObjects = new ArrayList<Object>();
		}

		public void addPicture(Bitmap bm, String filePath) {
			// Inserts at getCount() - 1, which keeps the add tile last; with [A, add], adding B
			// gives [A, B, add].
			items.add(getCount() - 1, new BitmapHolder(bm, filePath));
			this.notifyDataSetChanged();
		}

		public void removePicture(int pos) {
			// Only positions 0 to 8 are removed. Afterwards the add tile is appended again if
			// there are fewer than nine items and no tile, so deleting one of nine photos gives
			// eight photos plus the tile.
			if (pos >= 0 && pos < 9) {
				items.remove(items.get(pos));
				this.notifyDataSetChanged();
			}
			if (items.size() < 9 && !isHaveAddPicture()) {
				items.add(addPictureButton);
			}
		}

		public boolean isHaveAddPicture() {
			boolean b = false;
			for (BitmapHolder item : items) {
				if (item.isAddPictureButton) {
					b = true;
				}
			}
			return b;
		}

		public void removeAddPictureButton() {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isAddPictureButton) {
					items.remove(items.get(i));
					this.notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * Returns a new list of photos only, in grid order; it is used for sending, the photo
		 * prompt and the pager.
		 */
		public List<BitmapHolder> getSavedPictures() {
			List<BitmapHolder> l = new ArrayList<BitmapHolder>();
			for (BitmapHolder item : items) {
				if (!item.isAddPictureButton) {
					l.add(item);
				}
			}
			return l;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Ten items means nine photos plus the tile, so the tile is removed to cap the grid at
			// nine photos.
			if (this.getCount() == 10)
				removeAddPictureButton();
			// A new view is inflated on every call, and the recycled view argument is ignored.
			View v = inflater.inflate(R.layout.shouxin_friendcycle_gridview_item, viewGroup, false);
			SquireImageViewHolder holder = new SquireImageViewHolder();
			holder.picture = (ImageView) v.findViewById(R.id.picture);
			holder.mButton = (ImageButton) v.findViewById(R.id.delete);
			final BitmapHolder item = (BitmapHolder) getItem(i);
			if (item.filePath != null && !item.isAddPictureButton) {
				Picasso.with(SendSomethingActivity.this)
						.load(new File(item.filePath)).resize(200, 200)
						.centerCrop().placeholder(R.drawable.image_select_default)
						.into(holder.picture);
			} else {
				Picasso.with(SendSomethingActivity.this)
						.load(R.drawable.button_add_shape).resize(200, 200)
						.centerCrop().placeholder(R.drawable.image_select_default)
						.into(holder.picture);
			}

			final ImageButton mImageButton = holder.mButton;
			if (!item.isAddPictureButton) {
				holder.mButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mImageButton.setVisibility(View.GONE);
						// Hides its own button first, then removes this cell's position from the
						// list.
						mAdapter.removePicture(i);
					}
				});
			}

			holder.picture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.isAddPictureButton) {
						// The nine-photo limit is checked again here. The dialog gets items.size()
						// - 1, the number of photos already chosen while the tile is present.
						if (mAdapter != null && mAdapter.getCount() >= 10) {
							showToast("最多只能上传9张图片!");
							return;
						}
						TakePhotoDialogFragment fr = new TakePhotoDialogFragment(SendSomethingActivity.this,false, items.size() - 1);
						getSupportFragmentManager().beginTransaction().add(fr, fr.getStringTag()).commit();
					} else {
						List<BitmapHolder> list = mAdapter.getSavedPictures();
						if (list == null || list.size() <= 0)
							return;
						// Opens the full-screen pager over all photo paths, starting at this
						// cell's position; deleting there removes the matching grid position.
						String[] images = new String[list.size()];
						for (int j = 0; j < list.size(); j++) {
							images[j] = list.get(j).filePath;
						}
						(new TopicImagePagerScannerDialog(SendSomethingActivity.this, images, i,
								new TopicImagePagerScannerDialog.OnPhotoDeleteListener() {

									@Override
									public void onPhotoDelete(int which) {
										mAdapter.removePicture(which);
									}
								})).show();
					}
				}
			});


			if (!item.isAddPictureButton) {
				holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
							/* 获取当前mDeleteButton的状态 */
						int mImageButtonVisibility = mImageButton.getVisibility();
						/* hide every delete button, then toggle this one */
						for (Object mObject : mObjects) {
							SquireImageViewHolder mSquireImageViewHolder = (SquireImageViewHolder) mObject;
							if (mSquireImageViewHolder != null) {
								mSquireImageViewHolder.mButton.setVisibility(View.GONE);
							}
						}
						switch (mImageButtonVisibility) {
							// VISIBLE > GONE
							case View.VISIBLE:
								mImageButton.setVisibility(View.GONE);
								break;
							// GONE > VISIBLE
							case View.GONE:
								mImageButton.setVisibility(View.VISIBLE);
								break;
						}
						return true;
					}
				});
			}
			// Pads mObjects with nulls up to this position so set(i) works whatever order cells
			// are drawn in; the null entries are skipped above.
			while (mObjects.size() <= i) {
				mObjects.add(null);
			}
			mObjects.set(i, holder);
			return v;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
