/*
 * Converts a User into BasicInfo and sends it to the server; the result is null on success and the
 * original User when the call returns a nonzero code, so a non-null result signals failure.
 */
package com.lanratix.shouxinparent.async;

import android.content.Context;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.LogUtil;

/**
 * 上传用户信息
 *
 */
public class UploadUserInfoTask extends BaseAsyncTask<User, User> {

	private static final String TAG = "UploadUserInfo";
	
	@Override
	protected int getId() {
		return R.id.taskUploadUserInfo;
	}

	public UploadUserInfoTask(AsyncTaskFlow<User> step, Context context){
		super(step, R.string.updateloading);
	}
	
	public UploadUserInfoTask() {
		super();
	}

	@Override
	protected void doWork(User... params) {
		// With no argument the task sets no result.
		if (params == null || params.length == 0) {
			return;
		}
		
        BasicInfo basicInfo = params[0].toBasicInfo();
        
		LogUtil.d(TAG, "upload userinfo task running....");
        int result = ManageSelfAPI.getInstance().setBasiscInfo(basicInfo);
        
        if (result == 0) {
			setResult(null);
		} else {
			setResult(params[0]);
		}
	}

}
