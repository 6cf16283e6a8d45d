/*
 * Receives WeChat pay results, relays them to the app as a local broadcast and then closes. The
 * SDK handle is created with the field, and both onCreate and onNewIntent pass their intent to it,
 * so onResp runs for each delivery.
 */
package com.lanratix.shouxinparent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.WXPayEntryActivity";
	
    private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTheme(R.style.Transparent);

        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are relayed; other response types are logged and the activity stays
		// open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Listeners for this action read the outcome from the errCode and errStr extras.
			Intent i=new Intent("com.ixrorex.shouxiner.webview.ShouxinerWebView.wxpay_result");
			i.putExtra("errCode", resp.errCode);
			i.putExtra("errStr", resp.errStr);
			BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
			finish();
		}
	}
}
