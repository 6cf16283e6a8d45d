/*
 * Receives results of WeChat SDK requests, shows a toast for the outcome and closes itself; a
 * successful result also records a share behaviour. onCreate and onNewIntent both pass the
 * delivering intent to api.handleIntent, which calls back onReq or onResp on this activity.
 */
package com.lanratix.shouxinparent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.util.WXShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
	private IWXAPI api;
	private String appid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Transparent);
        
		appid = "YOUR_WEIXIN_APP_ID";
		// The third argument is the SDK's signature check flag, set to off here.
		api = WXAPIFactory.createWXAPI(this, appid, false);
		
		api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		int result = 0;

		// Each errCode maps to one message string; codes other than the three named ones fall to
		// the unknown message.
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			toWeb();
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

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		this.finish();
	}
	
    private void toWeb(){
    	//微信分享后，记录行为
    	String type = WXShareUtil.getBehaviourString(this.getApplicationContext());
    	// Nothing is tracked when WXShareUtil has no behaviour string for this share.
    	if(type!=null){
    		AppService.getInstance().behaviorTrackAsync(type, 0L, "",null);
    	}
    }
}
