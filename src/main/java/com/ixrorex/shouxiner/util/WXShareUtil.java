package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.BuildConfig;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.BehaviorConsts;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享到微信（好友/朋友圈）。分享结果由微信回调 WXEntryActivity，
 * 成功后用 getBehaviourString 取出要统计的行为。
 */
public class WXShareUtil {
	/** 分享给微信好友 */
	public static final int SCENE_FRIEND = 2;
	/** 分享到朋友圈 */
	public static final int SCENE_CIRCLE = 1;

	private static final String PREF_NAME = "wx_share";
	private static final String KEY_BEHAVIOUR = "behaviour";
	private static final int THUMB_SIZE = 150;

	private static WXShareUtil mInstance;

	private final IWXAPI mApi;

	public static synchronized WXShareUtil getInstance(Context context) {
		if (mInstance == null)
			mInstance = new WXShareUtil(context.getApplicationContext());
		return mInstance;
	}

	private WXShareUtil(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, BuildConfig.WXSDK_APPID, true);
		mApi.registerApp(BuildConfig.WXSDK_APPID);
	}

	/**
	 * 记录一次分享到朋友圈，分享成功后统计 SHARE_TO_MM_CIRCLE_SUCCESS
	 */
	public static void share2mmCircle(Context context, long id) {
		AppService.getInstance().behaviorTrackAsync(BehaviorConsts.SHARE_TO_MM_CIRCLE, id, "", null);
		saveBehaviourString(context, BehaviorConsts.SHARE_TO_MM_CIRCLE_SUCCESS);
	}

	/**
	 * 记录一次分享给微信好友，分享成功后统计 SHARE_TO_MM_FRIEND_SUCCESS
	 */
	public static void share2mmFriend(Context context, long id) {
		AppService.getInstance().behaviorTrackAsync(BehaviorConsts.SHARE_TO_MM_FRIEND, id, "", null);
		saveBehaviourString(context, BehaviorConsts.SHARE_TO_MM_FRIEND_SUCCESS);
	}

	/**
	 * 取出（并清除）最近一次分享要统计的行为，没有时返回 null
	 */
	public static String getBehaviourString(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String behaviour = sp.getString(KEY_BEHAVIOUR, null);
		sp.edit().remove(KEY_BEHAVIOUR).apply();
		return behaviour;
	}

	private static void saveBehaviourString(Context context, String behaviour) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_BEHAVIOUR, behaviour).apply();
	}

	/**
	 * 分享网页（url 为空时分享文字 text）；imageUrl 为缩略图的地址
	 */
	public void wechatShareLocal(Context context, final int scene, final String url, final String title,
								 final String text, final String description, int type, final String imageUrl) {
		if (!mApi.isWXAppInstalled()) {
			ToastUtil.showMessageLong(context, "您还未安装微信客户端");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendReq(scene, url, title, TextUtils.isEmpty(description) ? text : description, imageUrl);
			}
		}).start();
	}

	/**
	 * 网页调用的分享。未安装微信时马上返回失败，否则结果通过微信回调的广播返回。
	 */
	public void wechatShare(Context context, final int scene, final String title, final String description,
							final String linkUrl, final String thumbUrl, int type, String extra,
							IAsyncComplete<FunctionResult> callback) {
		if (!mApi.isWXAppInstalled()) {
			if (callback != null)
				callback.onComplete(new FunctionResult(2, "您还未安装微信客户端"));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendReq(scene, linkUrl, title, description, thumbUrl);
			}
		}).start();
	}

	private void sendReq(int scene, String url, String title, String description, String thumb) {
		WXMediaMessage msg;
		if (!TextUtils.isEmpty(url)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg = new WXMediaMessage(webpage);
		} else {
			WXTextObject textObject = new WXTextObject();
			textObject.text = description;
			msg = new WXMediaMessage(textObject);
		}
		msg.title = title;
		msg.description = description;
		Bitmap bitmap = loadThumb(thumb);
		if (bitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			msg.thumbData = baos.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene == SCENE_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}

	/**
	 * 缩略图：http 地址下载，其余按 base64 数据解码
	 */
	private static Bitmap loadThumb(String thumb) {
		if (TextUtils.isEmpty(thumb))
			return null;
		try {
			if (thumb.startsWith("http://") || thumb.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(thumb).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream is = null;
				try {
					is = conn.getInputStream();
					return BitmapFactory.decodeStream(is);
				} finally {
					if (is != null)
						is.close();
					conn.disconnect();
				}
			}
			int comma = thumb.indexOf("base64,");
			byte[] data = Base64.decode(comma >= 0 ? thumb.substring(comma + 7) : thumb, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
