/*
 * Forwards a notice, passed as a DirectPrev in EXTRA_OAID, to a chosen group with an optional
 * message. onCreate reads the notice and the cached profile, shows the notice title, summary and
 * the user's avatar, and preselects the last selected group from PrefUtil, labelling it from the
 * circle list. Tapping the group row opens GroupSelectActivity, and onActivityResult replaces
 * mGroup and the label. Send checks the user type and the group, reads the message and runs
 * ForwardDirectTask. That task posts groupid, oaid and message; on success the screen closes.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.view.SquareImageView;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FowardDirectActivity extends Activity {

    public static final String FORWARD_DIRECT = "http://www.school-app.example/mapi/OAForward";
    
    private TextView mTv_Direct_title;
    
    private LinearLayout mLL_Name;
    private TextView mTv_Name;
    
    public static final String EXTRA_OAID  = "com.lanratix.shouxinparent.extra_forward_direct";
    
    private TitleView mTitleBar;
    
    /**
     * Notice being forwarded; its oaid is sent, and its title and content are displayed.
     */
    private NoticePreviewActivity.DirectPrev mNotice;
    
    private Profile mProfile;
    
    private String mMessage;
    
    /**
     * Target group id. A value of 0 or less blocks sending.
     */
    private long mGroup;
    
    private ProgressDialog mProgressDialog;
    
    private static final int REQUSET_GROUP = 11;
    
    private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
    
    private static final String TAG = "FowardDirectActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouxin_friendcycle_activity_foward_direct);
        
        mNotice = (NoticePreviewActivity.DirectPrev) getIntent().getSerializableExtra(EXTRA_OAID);
        // Profile from the cache, keyed by account uname; its avatar is shown at the end of
        // onCreate.
        mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
        
        mTv_Direct_title = (TextView) findViewById(R.id.direct_title);
        // finish() does not return from onCreate, so the rest still runs; later uses check mNotice
        // for null.
        if (mNotice == null) {
            finish();
        }
        
        mTitleBar = (TitleView) findViewById(R.id.title);
        mTitleBar.setTitle("分享");
        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
        mTitleBar.setRightButtonTextSize(20);
        mTitleBar.setRightButton("发送", new TitleView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // User type 0 gets a no-permission toast instead of a send.
                if (PrefUtil.getCurrentUserType() == 0L) {
                    Toast.makeText(FowardDirectActivity.this, getResources().getString(R.string.common_text_have_not_permission_share_data), Toast.LENGTH_SHORT).show();
                } else if (mGroup <= 0) {
                    showToast("请先选定要转发的班级圈！");
                } else {
                    // The message is read from the edit box at send time, not when the screen
                    // opens.
                    if (((EditText) findViewById(R.id.mEdt_Content)).getText() != null) {
                        mMessage = ((EditText) findViewById(R.id.mEdt_Content)).getText().toString(); 
                    } else {
                        mMessage = null;
                    }
                    new ForwardDirectTask().execute();
                }
            }
        });
        
        mTv_Name = (TextView) findViewById(R.id.mTv_Name);
        // Scans all circles for the last selected group id and labels the row with its alias. If
        // nothing matches, the label keeps the layout's text.
        Long lLastSelectedGroupId = PrefUtil.getLastSelectedGroupId();
        CircleManagerService mCircleManagerService = new CircleManagerService();
        List<Circle> cList = mCircleManagerService.getAllCircles();
        Circle circle = new Circle();
        for (int i = 0; i < cList.size(); i++) {
        	if(cList.get(i).groupid == lLastSelectedGroupId){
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
                intent.setClass(FowardDirectActivity.this, GroupSelectActivity.class);
                // RESULT_CODE_STUDENT_CLASS_SELECT (10) routes the reply to the matching case in
                // onActivityResult. The current label goes along as para_Title.
                startActivityForResult(intent, RESULT_CODE_STUDENT_CLASS_SELECT);
            }
        });
        
        // mGroup comes from the same preference even when no circle matched, so sending can
        // proceed with that id.
        mGroup = PrefUtil.getLastSelectedGroupId();
        
        // An empty title falls back to a fixed default heading.
        if(mNotice != null && !"".equals(mNotice.title)){
            mTv_Direct_title.setText(mNotice.title);
        } else{
            mTv_Direct_title.setText("新指示");
        }
        
        if(mNotice != null && !"".equals(mNotice.content)){
            TextView mTv_Direct_summary = (TextView) findViewById(R.id.direct_summary);
            mTv_Direct_summary.setText(mNotice.content);
        }
        
        String avatar = TextUtils.isEmpty(mProfile.avatar) ? "" : mProfile.avatar;
        if (!"".equals(avatar)) {
            Log.e("MeFragment", "avatar=" + avatar);
            mImageLoader.displayImage(avatar, (SquareImageView) findViewById(R.id.image));
        }
        
    	
    }
    
    protected static final int RESULT_CODE_STUDENT_CLASS_SELECT = 10;
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case RESULT_CODE_STUDENT_CLASS_SELECT:
    		// Only RESULT_OK with data changes the group, read from the Result_ID and Result_Title
    		// extras; a cancel keeps the previous choice.
    		if (data != null && resultCode == RESULT_OK) {
            	Bundle bunde = data.getExtras();
            	long ID = bunde.getLong("Result_ID");
            	String Title = bunde.getString("Result_Title");
            	mTv_Name.setText(Title);
            	mGroup = ID;
    		}
    		break;
    	}
        
        // super is called for every request code, including those not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private class ForwardDirectTask extends AsyncTask<String, Void, Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog("正在转发…");
        }

        @Override
        protected Result doInBackground(String... params) {
            // groupid is sent as a decimal string, e.g. 1234 becomes "1234"; message may be null
            // if the box had no text object.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("groupid", String.valueOf(mGroup));
            data.put("oaid", mNotice.oaid);
            data.put("message", mMessage);
            Result ret = HttpClient.postForm(FORWARD_DIRECT, data, Result.class, DefaultHttpErrorHandler.INSTANCE);
            return ret;
        }

        @Override
        protected void onPostExecute(Result ret) {
            super.onPostExecute(ret);
            dismissProcessDialog();
            // Success closes the screen; failure keeps it open so the user can retry.
            if (ret != null && ret.errno == 0) {
                showToast("转发成功！");
                finish();
            } else {
                showToast("转发失败！");
            }
        }
    }
    
    public void showProcessDialog(int message) {
        String m = getString(message);
        showProcessDialog(m);
    }
    
    /**
     * Any dialog already showing is dismissed first, so only one non-cancelable spinner is tracked
     * at a time.
     */
    public void showProcessDialog(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (mProgressDialog.getWindow() != null) {
                mProgressDialog.dismiss();
            }
        }

        ProgressDialog dialog = new ProgressDialog(this);
        mProgressDialog = dialog;
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Guarded against a missing window and dismiss exceptions; the field is always cleared
     * afterwards.
     */
    public void dismissProcessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (mProgressDialog.getWindow() != null) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mProgressDialog = null;
    }
    
    /**
     * Null or empty messages produce no toast.
     */
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }   
    }
    
}
