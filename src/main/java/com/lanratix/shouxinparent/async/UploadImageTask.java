/*
 * Uploads an avatar, an ID pair or a life photo, chosen by the type given at construction, and
 * passes the upload's integer code on as the result.
 */
package com.lanratix.shouxinparent.async;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ResourceAPI;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.LogUtil;

/**
 * 上传图片
 *
 */
public class UploadImageTask extends BaseAsyncTask<String, Integer> {

	private static final String TAG = "UploadPhotoTask";
	
	public static final int TYPE_AVATAR = 0x01;
	public static final int TYPE_ID = 0x02;
	public static final int TYPE_LIFE = 0x03;
	
	@Override
	protected int getId() {
		return R.id.taskUploadImg;
	}

	private int mType;
	
	public UploadImageTask(int type, AsyncTaskFlow<Integer> step, int titleId) {
		super(step, titleId);
		mType = type;
	}

	@Override
	protected void doWork(String... params) {
		if (params == null || params.length == 0) {
			return;
		}
		LogUtil.d(TAG, "i'm hard working .... " + params[0]);
		int result = -1;
		// An unknown type skips every upload and reports -1.
		switch (mType) {
		case TYPE_AVATAR:
			result = ResourceAPI.upLoadHeadPic(params[0]);
			break;
		case TYPE_ID: 
			result = ResourceAPI.upLoadId(params[0].substring("file://".length()), params[1].substring("file://".length()));
			break;
		case TYPE_LIFE:
			result = ResourceAPI.upLoadPic(params[0].substring("file://".length()));
			break;
		}
		LogUtil.d(TAG,"upload img result code = " + result);
		setResult(result);
	}
}
