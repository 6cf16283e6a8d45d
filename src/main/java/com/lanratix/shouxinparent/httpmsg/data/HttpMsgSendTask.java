/*
 * Sends one AlravanMsg to the server over synchronous HTTP; run is empty, so the work happens
 * through the protected sendPacketOverHttp and uploadFile. sendPacketOverHttp serializes the
 * message into a JSON protocol object and posts it. uploadFile compresses images first, uploads
 * the file as multipart and lets a RichListener store the returned URL in the message's rich
 * object. Both paths take a sequence number from HttpMsgConnectionManager, add a SUID cookie
 * header built from the session token, use a 20 second timeout, call App.relogin on HTTP 401 and
 * report failures by throwing Exception.
 */
package com.lanratix.shouxinparent.httpmsg.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.http.FxHttpMsgRequest;
import com.lanratix.shouxinparent.http.FxHttpMsgRequest.FxHttpMsgResponse;
import com.lanratix.shouxinparent.http.FxHttpMsgRequest.FxRequestFactory;
import com.lanratix.shouxinparent.httpmsg.HttpMsgConnectionManager;
import com.lanratix.shouxinparent.httpmsg.interfaces.ResultListener;
import com.lanratix.shouxinparent.httpmsg.util.HttpMsgUtils;
import com.lanratix.shouxinparent.ui.bean.ConvertResult;
import com.lanratix.util.HttpConfig;
import com.lanratix.util.ImageUtil;
import com.lanratix.util.JidHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;

public class HttpMsgSendTask implements Runnable {
	
	private final static String TAG = "HttpMsgSendTask";
	
	protected AlravanMsg msg;
	
	public HttpMsgSendTask(AlravanMsg msg){
		this.msg = msg;
	}
	
	/**
	 * Does nothing; running this task directly sends nothing.
	 */
	@Override
	public void run() {
	}
	
	protected void sendPacketOverHttp() throws Exception {
		String reqJson = getJsonString();
		Log.d(TAG, reqJson);
		int seq = HttpMsgConnectionManager.getInstance().getNextSeq();
		FxHttpMsgRequest req = FxRequestFactory.createPostStringEntityRequest(App.getInstance(), HttpConfig.getSendMsgUrl(), false, seq, reqJson, "application/json", "UTF-8");
		req.addHeader("User-Agent", "Shouxin Android");
		req.addHeader("LANG", "zh_CN");
		req.addHeader("Content-type", "application/json");

		// Null when there is no session token, in which case the request goes out without the
		// cookie header.
		Bundle t = getHeaderWithToken();
		if(t != null){
			for (String name : t.keySet()){
				req.addHeader(name, t.getString(name));
			}
		}

		req.setTimeoutSecs(20);

		FxHttpMsgResponse response = req.executeInSync();
		
		// The transport-level result is checked first, and a 401 triggers relogin before the
		// exception.
		if (!response.wasSuccess()) {
			handleHttpRequestFailure(response);
			throw new Exception("error when send packet");
		}
		// An absent response body counts as success without parsing; otherwise the server's errno
		// must be 0.
		if(response.getResponseText()!=null){
			SimpleUpdateResponse obj = HttpMsgUtils.getObject(response.getResponseText().toString(), SimpleUpdateResponse.class);
			if(obj.getErrno()!=0)
				throw new Exception("send protocal msg fail");
			handleHttpRequestSuccess(response);
		}
	}
	
	
	/**
	 * The text comes from getMsgText, so for rich content the payload is the message object's JSON
	 * rather than raw text.
	 */
	private String getJsonString() {
		//这里判断消息类型和 conttype 生成 好的chatmsg
		JsonMsgProtocal sendData = new JsonMsgProtocal(Long.toString(msg.getMsgServerID()),msg.getJid(),HttpMsgUtils.getTypeByMessageType(msg.getMsgType()),HttpMsgUtils.getSubtypeByContentId(msg.getContentType()),msg.getMsgText());
		return JsonUtils.toJson(sendData);
	}

	
	 /**
	  * Formats a single SUID cookie with the browser-compatible cookie spec and stores each
	  * resulting header by name; for example, token abc yields a Cookie header whose value is
	  * SUID=abc.
	  */
	 Bundle getHeaderWithToken() {
		Bundle bn = new Bundle();
		String token = App.getUss();
		if (token != null) {
			BasicClientCookie cookie = new BasicClientCookie("SUID", token);
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Cookie> cookies = new ArrayList<Cookie>();
			cookies.add(cookie);
			List<Header> hs = cookieSpecBase.formatCookies(cookies);
			for (Header h : hs) {
				bn.putString(h.getName(), h.getValue());
			}
			return bn;
		}
		return null;
	}
	
	
	protected void uploadFile() throws Exception {
		String filePath = msg.getLocalFilePath();
		long msgid = msg.getMsgID();
		boolean isOk = true;
		// Only images are compressed first, and the compressed file's path replaces the original;
		// other content types upload the file as stored.
		if (msg.getContentType() == AlravanMsg.CONTENT_TYPE_IMAGE) {
			File oldFile = new File(filePath);
			if (oldFile.exists()) {
				ConvertResult result = ImageUtil.compressIMImage(filePath);
				if (result.path == null) {
					isOk = false;
				}
				filePath = result.path;
			} else {
				Log.e(TAG,
						"the image file is not exist!!!!!");
				isOk = false;
			}
		}
		if (isOk) {
			if (!TextUtils.isEmpty(filePath)) {
				checkUploadResource(filePath, msgid, this.msg);
			}else
				isOk=false;
		}
		if (isOk) {
			Log.d(TAG, "the chat pre is chatmsg is send ok~~" + msg);
		}
		// A missing image, a failed compression and an empty path all end here as the same generic
		// exception.
		if(!isOk)
			throw new Exception("exception in upload file");
	}
	
	private void checkUploadResource(String filePath, long msgId,
			AlravanMsg msg) throws Exception {
		RichListener rl = new RichListener(msg);
		processUploadRichMsgResource(filePath, msgId, rl);
	}

	protected void processUploadRichMsgResource(String filePath, long msgId,
			RichListener rl) throws Exception {
		File f = new File(filePath);
		if (!f.exists())
			throw new Exception("upload file not exist");
		if (!f.isFile()) {
			throw new Exception("upload file is folder");
		}
		// The URL is the type-specific base plus the account uid, with a slash and the jid prefix
		// added for group messages; for example, base/ with uid 42 becomes base/42, or
		// base/42/room for a group whose jid prefix is room.
		String url = HttpMsgUtils.getUploadUrl(msg.getContentType());
		if(msg.getMsgType()==AlravanMsg.TYPE_GROUP){
			url+=App.getInstance().getAccountInfo().uid + "/" + JidHelper.GetPreJid(msg.getJid());
		}else
			url+=App.getInstance().getAccountInfo().uid;
		Log.e("发送富媒体消息", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 上传URL为" + url);
		ArrayList<File> al = new ArrayList<File>();
		al.add(new File(filePath));
		// Only http and https URLs are uploaded; anything else throws.
		if (url != null&&(url.startsWith("https://") || url.startsWith("http://"))) {
			uploadFileOverHttp(url, rl, al, HttpMsgUtils.getUploadType(msg.getContentType()));
		} else
			throw new Exception("upload file url error");
	}
	
	private void uploadFileOverHttp(String url, RichListener listener,
			ArrayList<File> fileList, String uploadtype) throws Exception {
		
		int seq = HttpMsgConnectionManager.getInstance().getNextSeq();
		FxHttpMsgRequest req = FxRequestFactory.createMultipartPostRequest(App.getInstance(),url, false,seq);

		req.setPostFiles(HttpMsgUtils.getArrayListEzHttpPostUploadEntity(fileList, uploadtype));
		req.addHeader("User-Agent", "Shouxin Android");
		req.addHeader("LANG", "zh_CN");

		Bundle t = getHeaderWithToken();
		if(t != null){
			for (String name : t.keySet()){
				req.addHeader(name, t.getString(name));
			}
		}

		req.setTimeoutSecs(20);

		FxHttpMsgResponse response = req.executeInSync();
		Log.d(TAG, "upload file" + response);
		UploadResult obj = null;
		// Reads a positional result: data[0][1] is the success flag and data[0][5] the stored URL,
		// which goes to the listener only when ret is OK and the flag is true.
		if (response.getResponseText() != null) {
			obj = HttpMsgUtils.getObject(response.getResponseText().toString(),
					UploadResult.class);
			if(obj!=null){
				if("OK".equals(obj.ret)){
					boolean successed = (Boolean) obj.data.get(0).get(1);
						if (successed) {
							listener.onResult((String) obj.data.get(0).get(5));
						}
				}
			}
		}
		// The listener may already have stored the URL even when this status check then fails.
		if (!response.wasSuccess()) {
			handleHttpRequestFailure(response);
			throw new Exception("upload file failed");
		}
		// A ret of OK with a false flag passes without an exception, although no URL was stored.
		if(obj!=null){
			if(!"OK".equals(obj.ret))
				throw new Exception("upload file failed");
			else
				handleHttpRequestSuccess(response);
		}else
			throw new Exception("upload file failed");
	}
	
	/**
	 * Only HTTP 401 gets special handling, asking the app to log in again; other failures rely on
	 * the caller's exception.
	 */
	private void handleHttpRequestFailure(FxHttpMsgResponse response) {
		if(response.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED)
			App.relogin();
	}

	private void handleHttpRequestSuccess(FxHttpMsgResponse response){
		String token = response.getToken();
		if (TextUtils.isEmpty(token)){
			return;
		}
	}

	/**
	 * Shape the upload response JSON is parsed into; data is a list of positional rows.
	 */
	private class UploadResult{
		public String ret;
		/** the result of send message*/
		public List<List<Object>> data;
	}
	
	/**
	 * Writes the uploaded URL into the message's msgObj, which must be a AlravanRichMsg or the cast
	 * throws.
	 */
	class RichListener implements ResultListener{
		private AlravanMsg _msg;
		
		public RichListener(AlravanMsg msg){
			this._msg = msg;
		}
		
		@Override
		public void onResult(String url) {
			Log.d("HttpMsgSendTask","rich msg 's res upload is ok");
			AlravanRichMsg richMsg = (AlravanRichMsg) this._msg.getMsgObj();
			richMsg.setUri(url);
		}
	}


}
