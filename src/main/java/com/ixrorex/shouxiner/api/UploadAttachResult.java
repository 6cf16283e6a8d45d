package com.ixrorex.shouxiner.api;

import org.json.JSONArray;

/**
 * 上传一个附件的结果（附件服务返回的 data 中的一项，是一个数组）：
 * [0] 表单字段名，[1] 是否成功，[2] 原文件名，[4] 附件ID，[5] 附件地址，[8] 失败原因。
 * rawInfo 是这一项的原文，发布话题/投票/提问时原样作为附件信息提交。
 */
public class UploadAttachResult {
	public boolean success;
	public String url;
	public String fileName;
	public String rawInfo;

	public UploadAttachResult(JSONArray item) {
		success = item.optBoolean(1);
		fileName = item.optString(2, null);
		url = item.optString(5, null);
		rawInfo = item.toString();
	}
}
