/*
 * A transparent activity that receives WeChat SDK callbacks and reports the outcome back into the
 * app. The launching intent, and any later one, goes to handleIntent, which calls onResp. onResp
 * maps the result code to a message and may record a successful share. It then broadcasts the raw
 * code and text locally, shows a toast and closes.
 */
package com.ixrorex.shouxiner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixrorex.shouxiner.ProjectVersion;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.WXShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Transparent);  //使Activity透明。
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false); 
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0 is never shown: every branch, including default, assigns a string resource.
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// Only when ProjectVersion.isParent() is true does a successful response also send
			// tracking data.
			if(ProjectVersion.isParent()){
				toWeb();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		final String ACTION_WXSHARE_RESULT = "com.ixrorex.shouxiner.webview.ShouxinerWebView.wxshare_result";
		Intent intent = new Intent(ACTION_WXSHARE_RESULT);
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("errStr", resp.errStr);
		// Sent for every result code before the activity finishes, so receivers of this action
		// always learn the outcome.
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
	
	private void toWeb(){
		// Tracking is sent only when saved behaviour data exists; a null result skips the call.
		String behaviorData = WXShareUtil.getBehaviourString(getApplicationContext()); 
		if(behaviorData != null){
			AppService.getInstance().behaviorTrackAsync(behaviorData, 0, "", null);
		}
	}
}
