/*
 * Reads the V1 coin count and, only when it is zero, asks the server to sync V status, reporting
 * true exactly in that case.
 */
package com.lanratix.shouxinparent.async;

import android.content.Context;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.util.BaseAsyncTask;

/**
 * 同步V认证数据
 *
 */
public class SyncVStatusTask extends BaseAsyncTask<Integer, Boolean> {

	public SyncVStatusTask(AsyncTaskFlow<Boolean> step, Context context){
		super(step, R.string.updateloading);
	}

	@Override
	protected void doWork(Integer... params) {
		// Without at least one argument no result is set.
		if (params == null || params.length == 0) {
			return;
		}
		
        int v1Coins = ManageSelfAPI.getInstance().getV1Coins();
        
		if (v1Coins == 0) {
			ManageSelfAPI.getInstance().syncVStatus(1, 2);
		}
		
		setResult(v1Coins == 0);
	}
}
