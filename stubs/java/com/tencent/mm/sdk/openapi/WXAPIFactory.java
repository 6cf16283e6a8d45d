// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served): only the members the app calls.
// As in the old SDK, createWXAPI only keeps the context (callers build it in a field initialiser, before the
// activity is attached). handleIntent reads WeChat's delivery with the served OpenSDK, which speaks the same
// intent protocol, and hands the request or response on in the old SDK's types.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, final boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, final IWXAPIEventHandler handler) {
				return com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId, checkSignature)
						.handleIntent(intent, new com.tencent.mm.opensdk.openapi.IWXAPIEventHandler() {
							@Override
							public void onReq(final com.tencent.mm.opensdk.modelbase.BaseReq req) {
								BaseReq old = new BaseReq() {
									@Override
									public int getType() {
										return req.getType();
									}
								};
								old.transaction = req.transaction;
								old.openId = req.openId;
								handler.onReq(old);
							}

							@Override
							public void onResp(final com.tencent.mm.opensdk.modelbase.BaseResp resp) {
								BaseResp old = new BaseResp() {
									@Override
									public int getType() {
										return resp.getType();
									}
								};
								old.errCode = resp.errCode;
								old.errStr = resp.errStr;
								old.transaction = resp.transaction;
								old.openId = resp.openId;
								handler.onResp(old);
							}
						});
			}
		};
	}
}
