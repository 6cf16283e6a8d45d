package com.lanratix.shouxinparent.biz.utils;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonSyntaxException;
import com.lanratix.android.lib.JsonUtils;

import java.io.File;
import java.util.List;

/**
 * 文件上传（multipart，文件放在 "Filedata" 段）
 */
public class UploadUtils {
	private static final String TAG = "UploadUtils";

	/**
	 * 上传结果：ret 为 "OK" 表示成功，data 的每一项是一个文件的信息数组（下标 4 为文件 id，5 为地址）
	 */
	public static class UploadResult {
		public String ret;
		public List<List<Object>> data;
	}

	/**
	 * 上传文件，返回服务器响应的原文，失败时返回 null
	 */
	public static String uploadFile(File file, String url) {
		try {
			HttpRequest request = HttpRequest.post(url).part("Filedata", file.getName(), file);
			if (request.ok()) {
				return request.body();
			}
			Log.e(TAG, "upload failed, code=" + request.code());
		} catch (HttpRequest.HttpRequestException e) {
			Log.e(TAG, "upload failed", e);
		}
		return null;
	}

	public static UploadResult uploadFileWithResult(File file, String url) {
		String body = uploadFile(file, url);
		if (body == null) {
			return null;
		}
		try {
			return JsonUtils.fromJson(body, UploadResult.class);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
