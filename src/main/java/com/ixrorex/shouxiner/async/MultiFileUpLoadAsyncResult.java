package com.ixrorex.shouxiner.async;

import com.ixrorex.shouxiner.model.MediaModelAsyncData;

import java.util.ArrayList;

/**
 * 多文件上传的结果：dataList 是各文件的上传结果（顺序同上传的顺序），
 * isCompleteAll 表示全部文件都处理完了。
 */
public class MultiFileUpLoadAsyncResult {
	public ArrayList<MediaModelAsyncData> dataList;
	public boolean isCompleteAll;
}
