/*
 * Screen where a parent writes a homework post, attaches up to nine pictures and sends it to the
 * selected class group. The chosen group and subject are kept in fields that the class and course
 * pickers update through onActivityResult. Sending runs CreateTopicTask, which uploads each
 * picture, joins the upload results into one attach string and posts the topic form. On success
 * the topic and its attachments are written to the local circle store, the picked image files are
 * deleted and the screen closes. On failure a toast is shown and the collected upload results are
 * cleared.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.gson.JsonSyntaxException;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.utils.MyselfSP;
import com.lanratix.shouxinparent.biz.utils.TopicImageUtils;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.biz.view.SquireImageViewHolder;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    Send Homework Activity
 */
public class SendHomeworkActivity extends TakePhotoActivity {
	/**
	 * Endpoint that receives the create-topic form built in CreateTopicTask.doInBackground.
	 */
	public final static String CREATE_TOPIC = "https://www.homework-server.example/mapi/createTopic";
	/**
	 * Base of the upload address; the task appends uid, "/", group id and a SUID cookie query for
	 * each file.
	 */
	public final static String UPLOAD_URL = "https://att.homework-server.example/attachment/put/open/project/";
	
	protected final static int REQUSET_COURSE = 12;
	/**
	 * Key that carries the current subject code to CourseSelectActivity so it can show the present
	 * choice.
	 */
	protected static final String EXTRA_CURRENT_COURSE = "extra_select_course_id";
	/**
	 * Topic id returned by the server; syncNewTopic2DB stores it on the local topic and its
	 * attachments.
	 */
	private long mTopicId;
	private String mContent;
	private long mGroup;
	/**
	 * Subject code from the course picker: 0 to 3 have labels; it is sent as "subject" and saved
	 * on the local topic.
	 */
	private int mCourse;
	private LinearLayout mLL_Name;
	private TextView mTv_Name;
	private ImagePrivewAdapter mAdapter;
	private TitleView mTitleBar;
	private ProgressDialog mProgressDialog;
	private CircleManagerService cmr= new CircleManagerService();
	/**
	 * Raw upload responses, one per picture, in picture order. It is filled by the background
	 * task, read by syncNewTopic2DB and cleared after a failed send so a retry starts empty.
	 */
	private List<String> fileUploadResult = new ArrayList<String>();
	protected final static int RESULT_CODE_STUDENT_CLASS_SELECT = 10;
	protected final static int REQUSET_GROUP = 11;
	
	private void setupActionBar() {
		ActionBar ab = getSupportActionBar();
		// The bar is hidden because TitleView supplies the title and buttons.
		if (ab != null)
			getSupportActionBar().hide();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_friendcycle_activity_homework);
		
		setupActionBar();
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new ImagePrivewAdapter(this);
		gridView.setAdapter(mAdapter);
		
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("发作业");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleBar.setRightButton("发送", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so edits made up to the moment of sending are
				// included.
				if(((EditText) findViewById(R.id.mEdt_Content)).getText() != null){
					mContent = ((EditText) findViewById(R.id.mEdt_Content)).getText().toString();
				}else{
					mContent = null;
				}
				//内容不能为空
				if (TextUtils.isEmpty(mContent)) {
					showToast("作业内容不能为空哦！");
				} else {
					// The uid and group passed here only build the upload URLs; the posted form
					// reads mGroup, mCourse and mContent from the fields directly.
					String[] params = { String.valueOf(App.getInstance()
							.getAccountInfo().uid), String.valueOf(mGroup) };
					new CreateTopicTask().execute(params);
				}
			}
		});
		
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		// Finds the stored circle whose groupid equals the last selected group id and shows its
		// alias. If none match, the label stays unchanged; if several match, the last one wins.
		Long lLastSelectedGroupId = PrefUtil.getLastSelectedGroupId();
		new CircleManagerService();
		List<Circle> cList = new CircleManagerService().getAllCircles();
		Circle circle = new Circle();
		for (int i = 0; i < cList.size(); i++) {
			if (cList.get(i).groupid == lLastSelectedGroupId.longValue()) {
				circle = cList.get(i);
				mTv_Name.setText(circle.alias);
			}
		}
		mLL_Name = (LinearLayout) findViewById(R.id.mLL_Name);
		mLL_Name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("para_Title", mTv_Name.getText().toString());
				intent.putExtras(bundle);
				intent.setClass(SendHomeworkActivity.this,
						StudentClassSelectActivity.class);
				startActivityForResult(intent, RESULT_CODE_STUDENT_CLASS_SELECT);
			}
		});
		
		findViewById(R.id.mLL_Course).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SendHomeworkActivity.this,
						CourseSelectActivity.class);
				// Passes the current subject code so the picker can mark it.
				intent.putExtra(EXTRA_CURRENT_COURSE, mCourse);
				startActivityForResult(intent, REQUSET_COURSE);
			}
		});
		
		//Default group is last selected group
		mGroup = PrefUtil.getLastSelectedGroupId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_CODE_STUDENT_CLASS_SELECT:
				// The class choice needs both data and RESULT_OK. The course branch below only
				// checks that data is non-null and falls back to code 0 when the "course" extra is
				// absent.
				if (data != null && resultCode == RESULT_OK) {
					Bundle bunde = data.getExtras();
					long classId = bunde.getLong("Result_ID");
					String classTitle = bunde.getString("Result_Title");
					mTv_Name.setText(classTitle);
					mGroup = classId;
				}
				break;
			case REQUSET_COURSE:
				if(data != null){
					mCourse = data.getIntExtra("course", 0);
					
					TextView tx = (TextView) findViewById(R.id.mTv_Course_Attr);
					// Codes 0 to 3 each get a fixed label; any other code leaves the label
					// unchanged, although mCourse still takes the new value.
					switch(mCourse){
					case 0:
						tx.setText("不指定科目");
						break;
					case 1:
						tx.setText("数学");
						break;
					case 2:
						tx.setText("语文");
						break;
					case 3:
						tx.setText("英语");
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onAvatarImgPicked(String filePath) {
		Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
		if (!TextUtils.isEmpty(filePath)) {
			// 生成大图的缩略图
			String s = filePath.substring("file://".length());
			Bitmap bmp = TopicImageUtils.getPreviewImage(s, 50, 200);
			mAdapter.addPicture(bmp, s);
		}
	}

	@Override
	protected void onLifeImgPicked(String filePath) {
	}

	@Override
	protected void onIdImgPicked(String filePath) {
	}
	
	/**
	 * 是否是首次上传头像
	 */
	private boolean isFristUpload() {
		MyselfSP.getInstance();
		// 标识是否已经更换过头像
		return MyselfSP.getBoolean("first_upload_avatar", true);
	}

	/**
	 * Toast the string msg if it is not emty.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showSaveProcessDialog() {
		this.showProcessDialog(R.string.saving);
	}
	
	@Override
	public void showProcessDialog(int message) {
		String m = getString(message);
		showProcessDialog(m);
	}
	
	@Override
	public void showProcessDialog(String message) {
		// Closes a dialog that is still showing before a new one replaces it, so the field always
		// tracks the one visible dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}

		ProgressDialog dialog = new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss it while a send is running.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void dismissProcessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			// dismiss can throw if the window is already gone; the error is logged and the field
			// is reset either way.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}
	
	private class CreateTopicResult extends com.lanratix.bean.Result{
		/**
		 * Topic id read from the create-topic response along with the inherited errno.
		 */
		public long topicid;
	}
	
	/**
	 * Runs the send: a progress dialog first, then uploads and the form post on a background
	 * thread, then result handling on the UI thread.
	 */
	private class CreateTopicTask extends AsyncTask<String, Void, CreateTopicResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("发送中，请稍后...");
		}
		@Override
		protected CreateTopicResult doInBackground(String... params) {
			CreateTopicResult result = null;
			// With fewer than two params nothing is sent and null is returned, which onPostExecute
			// treats as a failure.
			if(params != null && params.length >= 2){
				String uid = params[0];
				String groupid = params[1];
				
				StringBuffer attach = new StringBuffer();
				
				// getSavedPictures leaves out the trailing add-button cell, so only picked
				// pictures are uploaded.
				List<BitmapHolder> list = mAdapter.getSavedPictures();
				if (list != null && list.size() > 0) {
					//Step 1.逐个上传附件，收集结果
					for (BitmapHolder holder : list) {
						File file = new File(holder.filePath);
						String result1 = UploadUtils.uploadFile(file,UPLOAD_URL + uid + "/" + groupid +
								"?SUID=" + App.getCookie("SUID"));
						if (result1 == null) {
							// 上传失败
							Log.e("TakePhotoActivity", "上传图片失败！");
							// A single failed upload stops the whole send. Results already added
							// stay in fileUploadResult until onPostExecute clears them.
							return null;
						} else {
							// 上传成功
							fileUploadResult.add(result1);
						}
					}
					
					//Step 2.拼接结果成为attach字段的模式
					attach.append(fileUploadResult.get(0));
					for(int i =1;i < fileUploadResult.size();i ++){
						attach.append("***");
						attach.append(fileUploadResult.get(i));
					}
				}
				
				//Step 3. post the create topic request.
				
				Map<String,String> data = new HashMap<String,String>();
				data.put("groupid",String.valueOf(mGroup));
				// Topic type 2 is also the type written to the local copy in syncNewTopic2DB, so
				// both records agree.
				data.put("topictype",String.valueOf(2));
				data.put("subject",String.valueOf(mCourse));
				data.put("title","最新作业");
				data.put("content",mContent);
				data.put("attach",attach.toString());
				
				Log.e("TakePhotoActivity", "附件内容[" + attach.toString() + "]");
				result = HttpClient.postForm(CREATE_TOPIC, data,CreateTopicResult.class,DefaultHttpErrorHandler.INSTANCE);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CreateTopicResult ret) {
			super.onPostExecute(ret);
			dismissProcessDialog();
			
			// Success requires a parsed response with errno 0. A null result from a failed upload
			// or a short params array takes the failure branch.
			if(ret != null && ret.errno == 0){
				Log.e("TakePhotoActivity", "创建成功！topicid为" + ret.topicid);
				mTopicId = ret.topicid;
				// The local copy is written before the image files are deleted and the screen
				// closes.
				syncNewTopic2DB();
				removeTmageTmpFile();
				finish();
			}else{
				Log.e("TakePhotoActivity", "创建失败！");
				showToast("发表失败！");
				fileUploadResult.clear();
			}
		}
	}
	
	/**
	 * Builds the local Topic from the screen fields with zero likes, comments and praise and a
	 * timestamp in seconds. Each upload response is parsed as JSON, and element 5 of the first
	 * data row becomes an attachment URL. If any response fails to parse, nothing is written
	 * locally.
	 */
	public void syncNewTopic2DB(){
		Log.e("loadFromServer2DB", "将新发表的topic持久化");
		long ts = System.currentTimeMillis() / 1000;
		Topic db_topic = new Topic();
		db_topic.setAm_i_like(0);
		db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);
		// Author name comes from the cached profile of the current account.
		Profile p = ManageSelfAPI.getInstance().getProfileCache(
				String.valueOf(App.getInstance().getAccountInfo().uid));
		db_topic.setAuthor_username(p.username);
		db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);
		db_topic.setContent(mContent);
		db_topic.setGroupid(mGroup);
		db_topic.setNum_comment(0);
		db_topic.setNum_praise(0);
		db_topic.setSubject(mCourse);
		db_topic.setTitle(null);
		db_topic.setTopicid(mTopicId);
		db_topic.setTopictype(2);
		db_topic.setTs(ts);
		
		List<Attach> db_attach;
		db_attach = new ArrayList<Attach>();
		if(fileUploadResult != null){
			for(String ret : fileUploadResult){
				UploadUtils.UploadResult result;
				
				try{
					result = JsonUtils.fromJson(ret, UploadUtils.UploadResult.class);
				}catch(JsonSyntaxException e){
					Log.e("TakePhotoActivity",e.getMessage(),e);
					return;
				}
				
				Attach at = new Attach();
				at.setGroupid(mGroup);
				at.setTopicid(mTopicId);
				at.setUrl((String) result.data.get(0).get(5));
				at.setType(0);
				at.setTs(ts);// 使用本地时间
				db_attach.add(at);
			}
			db_topic.setAttach(db_attach);
		}
		
		// Any existing local topic with the same group and id is deleted before insertion, so
		// repeating the sync leaves one copy.
		cmr.deleteTopic(mGroup, mTopicId);
		cmr.createTopic(db_topic);
	}

	@Override
	protected void onMultiImgPicked(String[] filePaths) {
		Log.e("TakePhotoActivity", "images =" + filePaths);
		// A null or empty selection changes nothing.
		if (filePaths == null || filePaths.length <= 0) {
			return;
		}
		for (String filePath : filePaths) {
			Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
			if (!TextUtils.isEmpty(filePath)) {
				// 生成大图的缩略图
				filePath = filePath.substring("file://".length());
				Bitmap bmp = TopicImageUtils.getPreviewImage(filePath, 50, 200);
				mAdapter.addPicture(bmp, filePath);
			}
		}
	}
	
	/**
	 * One grid cell: a bitmap plus the local file path of the picked image, or a null path for the
	 * add cell created by the adapter.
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
	
	/**
	 * Grid adapter whose list ends with an add-picture cell. New pictures are inserted in front of
	 * it, and getSavedPictures drops the last element, so that cell must stay last.
	 */
	private class ImagePrivewAdapter extends BaseAdapter {
		private List<BitmapHolder> items = new ArrayList<BitmapHolder>();
		private BitmapHolder addPictureButton = null;
		private ArrayList<Object> mObjects = null;
		private LayoutInflater inflater;

		public ImagePrivewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Seeds the list with the add cell, built from a drawable with a null file path.
			items.add(new BitmapHolder(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.button_add_shape),null));
		}

		/***
		 * 检查是否有添加图片的按钮
		 */
		public boolean isHaveAddPicture() {
			boolean result = false;
			for (BitmapHolder item : items) {
				if (item.isAddPictureButton) {
					result = true;
				}
			}
			return result;
		}
		
		public void removePicture(int position) {
			// Only positions 0 to 8 are removed. After that, if fewer than nine items remain and
			// none has the add-button flag, addPictureButton is appended.
			if (position >= 0 && position < 9) {
				items.remove(items.get(position));
				notifyDataSetChanged();
			}
			if (items.size() < 9 && !isHaveAddPicture()) {
				items.add(addPictureButton);
			}
		}
		
		public void addPicture(Bitmap bm, String filePath) {
			// Inserting at getCount() - 1 keeps the add cell last; with a limit of 10 items, up to
			// nine pictures fit beside it.
			if (items.size() < 10) {
				items.add(getCount() - 1, new BitmapHolder(bm, filePath));
				notifyDataSetChanged();
			}
		}
		
		public List<BitmapHolder> getSavedPictures() {
			List<BitmapHolder> saved = new ArrayList<BitmapHolder>();
			// Stops one short of the end to leave out the trailing add cell.
			for (int i = 0; i < items.size() - 1; i++) {
				saved.add(items.get(i));
			}
			return saved;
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
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Reuses the holder kept in the view tag when a recycled view is passed in, and
			// creates one otherwise.
			SquireImageViewHolder holder;
			final BitmapHolder item = (BitmapHolder) getItem(i);
			if (view == null) {
				view = inflater.inflate(R.layout.shouxin_friendcycle_gridview_item, viewGroup, false);
				holder = new SquireImageViewHolder();
				holder.picture = (ImageView) view.findViewById(R.id.picture);
				Log.e("getView", "xxxxxxxxxxxxxxxxxxxxxxxxx" + " step1");
			} else {
				holder = (SquireImageViewHolder) view.getTag();
				Log.e("getView", "xxxxxxxxxxxxxxxxxxxxxxxxx" + " step2");
			}

			if (item.isAddPictureButton) {
				Log.e("getView", "xxxxxxxxxxxxxxxxxxxxxxxxx" + " step3 ");
				if (holder == null) {
					Log.e("getView", "xxxxxxxxxxxxxxxxxxxxxxxxx"
							+ " step3 holder is null");
				}
				// Marks in the holder whether this cell is the add cell.
				holder.addButton = true;
			} else {
				holder.addButton = false;
			}

			holder.picture.setImageBitmap(item.bitmap);
			view.setTag(holder);
			return view;
		}
		
	}
	
	/**
	 * Deletes the file at the path of each picked picture; files that no longer exist are skipped.
	 */
	private void removeTmageTmpFile(){
		List<BitmapHolder> list = mAdapter.getSavedPictures();
		if (list != null && list.size() > 0) {
			for(int i = 0;i < list.size();i++){
				File tmp = new File(list.get(i).filePath);
				if(tmp != null && tmp.exists()){
					tmp.delete();
				}	
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The screen is finished first, then the picked image files are removed, as after a
		// successful send.
		super.onBackPressed();
		removeTmageTmpFile();
	}
	
}
