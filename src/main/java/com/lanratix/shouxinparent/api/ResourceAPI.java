/*
 * Uploads local images and audio to a media server, then registers the server path it returns with
 * a profile endpoint and copies successful results into ManageSelfAPI and PrefUtil. Each upload
 * method resets the shared static code to 404 and calls upLoadResource, which writes the upload's
 * errno into code and returns the server path only when that errno is 0. The caller then posts
 * that path through setResouce or setAudioResource, and the errno from that step replaces code.
 * Every method returns an integer where 0 means success and 404 means no usable reply.
 */
package com.lanratix.shouxinparent.api;

import android.text.TextUtils;
import android.util.Log;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.shouxinparent.json.Ad;
import com.lanratix.shouxinparent.json.Path;
import com.lanratix.shouxinparent.json.SetPath;
import com.lanratix.util.LogUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.UploadImage;

import java.io.File;

public class ResourceAPI {
	public static final String TAG = "resourceAPI";
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_IMAGE = 2;

	public static final int AUDIO_DUBAI = 1;
	public static final int AUDIO_BIAOBAI = 2;

	/**
	 * Last error code, shared by every static caller; it stays 404 when a reply is missing or
	 * can't be parsed, because each method resets it before uploading.
	 */
	private static int code = 404;

	/**
	 * Upload, then register: if the upload fails, path is null and the upload's errno is returned;
	 * otherwise the errno from registering the path is returned. On 0 the in-memory head picture
	 * gets the server path and the preference gets the local file.
	 */
	public static int upLoadHeadPic(String filePath) {
		String path = null;
		String filename = getFileName(filePath, TYPE_IMAGE);
		code = 404;
		if (filename != null) {
			path = upLoadResource("http://media.demo-app.example/v2/upload/pic/icon", TYPE_IMAGE, filePath, filename);
			Log.d(TAG, "the headpath=" + path);
			if (path != null) {
				code = setResouce("http://api.demo-app.example/profile/icon/update", path);
			}
			if (code == 0) {
				ManageSelfAPI.getInstance().setHeadPic(path);
				PrefUtil.setHeadPic("file://" + filePath);
			}
		}
		return code;
	}

	/**
	 * The local code shadows the static field, so a delete never changes the shared code. Any
	 * network or parsing exception is logged and gives 404, and the local picture list changes
	 * only on errno 0.
	 */
	public static int deletePic(String path) {
		int code = 404;
		SetPath up;
		try {
			up = new SetPath();
			up.path = path;
			String json = HttpUtils.post("http://api.demo-app.example/profile/photo/del", JsonUtils.toJson(up));
			Result result	= JsonUtils.fromJson(json, Result.class);
			if (result != null) {
				code = result.errno;
			}
			if (code == 0) {
				ManageSelfAPI.getInstance().deletePic(path);
			}
		} catch (Exception e) {
			Log.e(TAG, "delete pic", e);
		}
		return code;
	}

	/**
	 * 上传照片到服务器端
	 * 
	 * @param filePath
	 *            本地路径
	 * @return 错误码
	 */
	public static int upLoadPic(String filePath) {
		// There is no registration step after this upload, so the value returned is the upload's
		// own errno, as set by upLoadResource.
		String filename = getFileName(filePath, ResourceAPI.TYPE_IMAGE);
		code = 404;
		String path = null;
		if (filename != null) {
			path = upLoadResource("http://media.demo-app.example/v2/upload/pic/photo", TYPE_IMAGE, filePath, filename);
			if (path != null) {
				ManageSelfAPI.getInstance().addPic(path);
			}
		}
		LogUtil.d(TAG, "upLoadPic method return code = " + code);
		return code;
	}

	/**
	 * 上传身份证或护照照片
	 * 
	 * @param filePath1
	 * @param filePath2
	 * @return 错误码
	 */
	public static int upLoadId(String filePath1, String filePath2) {
		// Two uploads run in order, and the second runs only if the first produced a path; the
		// first failure's errno is returned. The server paths are not kept anywhere.
		String path;
		String filename;
		filename = getFileName(filePath1, ResourceAPI.TYPE_IMAGE);
		code = 404;
		if (filename != null) {
			path = upLoadResource("http://media.demo-app.example/v2/upload/pic/ident/1", TYPE_IMAGE, filePath1, filename);
			if (path == null)
				return code;
			filename = getFileName(filePath2, ResourceAPI.TYPE_IMAGE);
			code = 404;
			path = upLoadResource("http://media.demo-app.example/v2/upload/pic/ident/2", TYPE_IMAGE, filePath2, filename);
			if (path == null)
				return code;
			// A non-null path from both uploads means each reported errno 0.
			code = 0;
		}
		return code;

	}

	/**
	 * 上传语音资料
	 * 
	 * @param filePath
	 * @param audioType
	 * @param time
	 * @return 错误码
	 */
	public static int upLoadAudio(String filePath, int audioType, int time) {

		// audioType goes into both the upload and registration URLs, and time is sent as len. On
		// success the matching preference is updated only for AUDIO_DUBAI or AUDIO_BIAOBAI; any
		// other type updates only ManageSelfAPI.
		String filename = getFileName(filePath, ResourceAPI.TYPE_IMAGE);
		code = 404;
		if (filename != null) {
			String path = upLoadResource("http://media.demo-app.example/v2/upload/audio/mono/" + audioType, TYPE_AUDIO,
					filePath, filename);
			// Unlike the image methods, an empty path counts as a failed upload here, not only
			// null.
			if (!TextUtils.isEmpty(path)) {
				code = 404;
				code = setAudioResource("http://api.demo-app.example/profile/audio/add/" + audioType, path, time);
			}
			if (code == 0) {
				ManageSelfAPI.getInstance().setAudio(filePath, audioType, time);
				switch (audioType) {
				case AUDIO_BIAOBAI:
					PrefUtil.setBiaobaiAudio(filePath);
					break;
				case AUDIO_DUBAI:
					PrefUtil.setDubaiAudio(filePath);
					break;
				}
			}
		}
		return code;
	}

	/**
	 * 利用本地路径获取文件名
	 * 
	 * @param filePath
	 *            本地路径
	 * @param type
	 *            文件类型(图片或音频)
	 * @return 文件名
	 */
	private static String getFileName(String filePath, int type) {
		// Keeps only the last path segment, e.g. "/sdcard/a/b.jpg" gives "b.jpg".
		return new File(filePath).getName();
	}

	/**
	 * 设置头像
	 * 
	 * @param url
	 *            请求的url
	 * @param path
	 *            服务器的路径
	 * @return 错误码
	 */
	private static int setResouce(String url, String path) {

		// Returns 404 when path is null or the reply doesn't parse to a Result. Exceptions from
		// the post or the parse are not caught here and reach the caller.
		SetPath setpath;
		int errno = 404;

		setpath = new SetPath();
		setpath.path = path;
		if (path != null) {
			Log.d(TAG, "set path:" + JsonUtils.toJson(setpath));
			String json = HttpUtils.post(url, JsonUtils.toJson(setpath));
			Log.d(TAG, "the set=" + json);
			Result result = JsonUtils.fromJson(json, Result.class);
			if (result != null)
				errno = result.errno;

		}

		return errno;
	}

	/**
	 * 设置语音注册的资料
	 * 
	 * @param url
	 *            请求语音上传的url
	 * @param path
	 *            服务器的路径
	 * @param len
	 *            音频的长度
	 * @return 错误码
	 */
	private static int setAudioResource(String url, String path, int len) {
		// Same as setResouce but also sends len, and it catches parse errors, which leave 404.
		SetPath setpath;
		int errno = 404;

		setpath = new SetPath();
		setpath.path = path;
		setpath.len = len;
		if (path != null) {

			String json = HttpUtils.post(url, JsonUtils.toJson(setpath));
			Log.d(TAG, "post url is:" + url);
			Log.d(TAG, "post body:" + JsonUtils.toJson(setpath));
			Log.d(TAG, "the set=" + json);
			try {
				Result result = JsonUtils.fromJson(json, Result.class);
				if (result != null) {
					errno = result.errno;
				}
			} catch (Exception e) {
				Log.w(TAG, "json parse error");
			}

		}

		return errno;
	}

	/**
	 * TYPE_AUDIO uploads as audio/amr and any other type as image/jpeg. code takes p.errno
	 * whenever the reply parses, even when it is nonzero, but the path is returned only for 0. For
	 * example, errno 3 gives a null path with code 3, and an unparsable reply leaves code as the
	 * caller reset it.
	 */
	private static String upLoadResource(String url, int type, String filePath, String filename) {
		String res = null;
		String path = null;
		if (TYPE_AUDIO == type) {
			res = UploadImage.upload(url, filePath, filename, "audio/amr");
			Log.d(TAG, "upload audio res=" + res);
		} else {
			res = UploadImage.upload(url, filePath, filename, "image/jpeg");
			Log.d(TAG, "upload img res=" + res);
		}
		try {
			Path p = JsonUtils.fromJson(res, Path.class);
			if (p != null) {
				if (p.errno == 0) {
					path = p.path;
				}
			}
			if(p!=null)
				code = p.errno;
		} catch (Exception e) {
			Log.e(TAG, "gson", e);
		}
		LogUtil.d(TAG, "upload resource code = " + code);
		return path;
	}

	/**
	 * Strips the fixed file-host prefix by length to get the server-relative path, so oldUrl must
	 * be at least that long or substring throws. The upload runs only if the delete returned 0, so
	 * the result is the delete's error or the upload's code.
	 */
	public int changePic(String oldUrl, String filePath) {

		String index = oldUrl.substring("http://files.demo-app.example".length());

		int rs = deletePic(index);
		if (rs == 0) {
			rs = upLoadPic(filePath);
		}

		return rs;
	}

	/**
	 * Returns null if the GET or the parse throws.
	 */
	public static Ad getActivityUrl() {
		Ad ad = null;
		try {
			String json = HttpUtils.get("http://cdn.demo-app.example/update/v2/adbox.json");
			Log.d(TAG, "ad=" + json);
			ad = JsonUtils.fromJson(json, Ad.class);
		} catch (Exception e) {
			Log.e(TAG, "ad", e);
		}
		return ad;
	}

}
