/*
 * Lets the user forward a published message, with an added note, to a class circle. onCreate reads
 * the message mid, content and image from extras keyed by ServeWebViewActivity's constants, shows
 * a preview, and preselects the last chosen group from PrefUtil. Tapping the name row opens
 * GroupSelectActivity, and onActivityResult takes the picked id and title into mGroup and the
 * label. The send button posts the group id, the typed note and the mid through MyAsyncTask, and
 * closes the page on success.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 转发页面
 */
public class ServeShareActivity extends BaseFragmentActivity {

	public	static final String SHAREIMAGEURL = "share_image";
	public 	static final String SHAREMID = "share_mid";
	public	static final String SHARETEXT = "share_text";
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static final int RESULT_CODE_STUDENT_CLASS_SELECT	= 10;
	public	String content;
	public String imageUrl;
	private TitleView mTitleBar;
	private ImageView mShareImage;
	private TextView mShareText;
	private EditText mEditText;
	private String mid;
	private LinearLayout mLL_Name;
	private TextView mTv_Name;
	private ProgressDialog mProgressDialog;
	/**
	 * Target group id; a value of 0 or less counts as no group, and the send button then refuses
	 * to post.
	 */
	private long mGroup;
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serve_share);
		
		mid = getIntent().getStringExtra(ServeWebViewActivity.EXTRA_MID);
		content = getIntent().getStringExtra(ServeWebViewActivity.EXTRA_CONETNT);
		imageUrl= getIntent().getStringExtra(ServeWebViewActivity.EXTRA_IMGURL);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mEditText = (EditText) findViewById(R.id.msg_edittext);
		mShareText = (TextView) findViewById(R.id.share_text);
		mShareImage = (ImageView) findViewById(R.id.share_image);
		mTitleBar = (TitleView)findViewById(R.id.title);
		mLL_Name = (LinearLayout) findViewById(R.id.mLL_Name);
		
		mTitleBar.setTitle("分享");
		mShareText.setText(content);
		mImageLoader.displayImage(imageUrl,mShareImage);
		
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setRightButton("发送",new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				// 0 表示游客，无分享权限
				if (PrefUtil.getCurrentUserType() == 0L) {
					Toast.makeText(ServeShareActivity.this, getResources().getString(R.string.common_text_have_not_permission_share_data), Toast.LENGTH_SHORT).show();
					return ;
				}
			
				if(mGroup <= 0){
					showToast("请先选定要转发的班级圈！");
				}else{
					new MyAsyncTask().execute();
				}
			}
		});
		mLL_Name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle_intent = new Bundle();
				// The alias currently shown is passed to the picker as para_Title.
				bundle_intent.putString("para_Title",mTv_Name.getText().toString());
				intent.putExtras(bundle_intent);
				intent.setClass(ServeShareActivity.this, GroupSelectActivity.class);
				startActivityForResult(intent, RESULT_CODE_STUDENT_CLASS_SELECT);
			}
		});
		// Shows the alias of each circle whose groupid equals the saved id; if several match, the
		// last one wins, and if none match, the label keeps its layout text. mGroup below takes
		// the saved id whether or not a circle matched.
		Long lLastSelectedGroupId = PrefUtil.getLastSelectedGroupId();
		List<Circle> cList = new CircleManagerService().getAllCircles();
		Circle current = new Circle();
		for (int i = 0; i < cList.size(); i++) {
			if(cList.get(i).groupid == lLastSelectedGroupId.longValue()){
				current = cList.get(i);
				mTv_Name.setText(current.alias);
			}
		}
		
		mGroup = PrefUtil.getLastSelectedGroupId();
	}
	
	class MyAsyncTask extends AsyncTask<String,String,Result>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(String... arg0) {
			Result re = null;
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("groupid", mGroup);
			// The note is read from the edit field at send time, and the concatenation turns it
			// into a String.
			params.put("message", mEditText.getText()+"");
			params.put("mid", mid);
			re = HttpClient.postForm("http://www.app.example/mapi/pubMessageForward", params, Result.class,DefaultHttpErrorHandler.INSTANCE);
			return re;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
				// A null result or a non-zero errno counts as failure. The page stays open so the
				// user can send again; only success closes it.
				if (null == result || 0 != result.errno) {
					showToast("转发失败！");
					return;
				}
			showToast("转发成功！");
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
			
			case RESULT_CODE_STUDENT_CLASS_SELECT:
				
				// A cancelled or empty picker result leaves mGroup and the label unchanged.
				if(data == null || resultCode!=Activity.RESULT_OK)						
					break;
			
				Bundle	bunde = data.getExtras();
				
				// The picker returns the id under Result_ID and the title under Result_Title.
				// getLong gives 0 when the id is missing, which the send button treats as no
				// group.
				long	classId			= bunde.getLong("Result_ID");
				String	classTitle		= bunde.getString("Result_Title");
				
				mTv_Name.setText(classTitle);
				mGroup					= classId;
				break;
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Null or empty messages produce no toast.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void showProcessDialog(String message) {
		
		// A dialog that is still showing is dismissed before it is replaced, so at most one from
		// this method is visible. The new one cannot be cancelled with back.
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}
		ProgressDialog dialog = new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(message);
	
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}
	
}
