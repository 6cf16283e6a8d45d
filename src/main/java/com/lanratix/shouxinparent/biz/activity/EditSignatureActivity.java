/*
 * Lets the user edit their profile signature and save it to the server. onCreate finds the views,
 * wires the title-bar buttons, styles the title, and then fills the edit box from the
 * "para_Signature" extra and reads the Profile from EXTRA_DATA. Save runs UpdateUserInfoTask,
 * which posts the text as the "sign" form field off the main thread. On success it updates the
 * Profile, writes it to the profile cache and to App's shared profile, and returns the text to the
 * caller with RESULT_OK. Back returns the current text with RESULT_CANCELED.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.util.HashMap;
import java.util.Map;

public class EditSignatureActivity extends Activity{
	
	/**
	 * Extra key under which the caller passes the Profile being edited; EditUserInfoActvity reads
	 * the same key string.
	 */
	public static final String EXTRA_DATA = "extar_data_user";
	/**
	 * User-info form endpoint; this activity sends only the sign field to it.
	 */
	public static final String UPDATE_AVATAR = "http://www.school-app.example/mapi/setUserInfo";
	private EditText mEdt_Signature;
	private TitleView mTitleBar;
	private ProgressDialog mProgressDialog;
	/**
	 * Profile from EXTRA_DATA; it is changed and re-cached only after a successful save.
	 */
	private Profile mProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
        
        // Order matters: the views must be found before the listeners, title styling and data
        // loading use them.
        findViewById();
        setListener();
        initView();
        initData();
	}

	private void findViewById() {
		
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Signature = (EditText) findViewById(R.id.mEdt_Signature);
	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
            public void onClick(View arg0) {
            	// The typed text goes back to the caller as the Intent's data Uri even on cancel,
            	// so the caller can read it with getData().
            	Uri data = Uri.parse(mEdt_Signature.getText().toString());
				Intent mIntent = new Intent(null, data);
				setResult(RESULT_CANCELED, mIntent);
				finish();
            }
        });
		mTitleBar.setRightButton("保存", new TitleView.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
            	// The text is read here on the UI thread and passed as params[0], so the
            	// background work does not touch the EditText.
            	new UpdateUserInfoTask().execute(mEdt_Signature.getText().toString());
            }
        });
	}

	private void initView() {
		mTitleBar.setTitle("编辑签名");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
	}

	private void initData() {
		Bundle mBundle = new Bundle();
		// The empty Bundle is replaced at once by the launching Intent's extras.
		mBundle = getIntent().getExtras();
		mEdt_Signature.setText(mBundle.getString("para_Signature"));
		// Selecting all means the first keystroke replaces the old signature.
		mEdt_Signature.selectAll();
		mProfile = (Profile) getIntent().getSerializableExtra(EXTRA_DATA);
	}
	
	/**
	 * Posts in doInBackground; onPostExecute runs on the UI thread to update state and finish.
	 * onPreExecute shows no dialog, so the dismiss call only matters if a dialog was shown
	 * elsewhere.
	 */
	private class UpdateUserInfoTask extends AsyncTask<String, Void, Result> {

        private boolean isCancel = false;

        protected void onPreExecute() {
        }

        @Override
        protected Result doInBackground(String... params) {
        	String strSign = params[0];
			// Blank or whitespace-only input, e.g. "   ", is replaced by a fixed default text, so
			// the server never receives an empty sign.
			if (strSign.trim().length() == 0) {
				strSign = "说点什么吧。";
			}
            Map<String, String> data = new HashMap<String, String>();
            data.put("sign", strSign);
            // A null Result or a nonzero errno is treated as failure in onPostExecute.
            Result ret = HttpClient.postForm(UPDATE_AVATAR, data, Result.class, DefaultHttpErrorHandler.INSTANCE);
            return ret;
        }

        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissProcessDialog();
			if (result != null && result.errno == 0) {
                // Re-reads the edit box and applies the same blank substitution, so the cached
                // sign matches what was posted unless the text changed in between.
                String strSign = mEdt_Signature.getText().toString();
				if (strSign.trim().length() == 0) {
					strSign = "说点什么吧。";
				}
				mProfile.sign = strSign;
				// Cache entry is keyed by the profile's uid as a string.
				ManageSelfAPI.getInstance().saveProfileCache(
                        String.valueOf(mProfile.uid), mProfile);
                App.getInstance().mProfile = mProfile;
                // The returned Uri carries the raw edit text, not the default substitute.
                Uri data = Uri.parse(mEdt_Signature.getText().toString());
    			Intent mIntent = new Intent(null, data);
                setResult(RESULT_OK, mIntent);
                finish();
				showToast("更新成功！");
			} else {
				showToast("更新失败！");
			}
        }
    }
	
	/**
	 * Null or empty messages are skipped.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}	
	}
	
	public void showProcessDialog(int message) {
		String m = getString(message);
		showProcessDialog(m);
	}
	
	/**
	 * Dismisses any dialog already showing, then shows a new non-cancelable spinner; only the
	 * newest dialog is tracked in mProgressDialog.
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
	 * Dismiss is guarded by the window check and try/catch because it can throw once the window is
	 * gone. The field is cleared in every case.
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
}
