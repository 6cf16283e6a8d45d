/*
 * Uploads a recorded audio file with its type and length and reports whether the upload returned
 * code 0.
 */
package com.lanratix.shouxinparent.async;

import android.content.Context;

import com.lanratix.shouxinparent.api.ResourceAPI;
import com.lanratix.util.BaseAsyncTask;

public class UploadAudioTask extends BaseAsyncTask<String, Boolean> {

	private String path;
	private int type;
	private int length;
	public UploadAudioTask(AsyncTaskFlow<Boolean> step, Context context, int titleId, String path,int length, int type) {
		super(step, titleId);
		this.path = path;
		this.length = length;
		this.type = type;
	}
	
	@Override
	protected void doWork(String ... params ) {
		
		int result = ResourceAPI.upLoadAudio(path, type, length);
		try {
			// A two-second pause follows every upload, whatever its outcome, before the result is
			// set.
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only code 0 counts as success; any other code gives false.
		if (result == 0) {
			setResult(true);
		} else {
			setResult(false);
		}
	}

	@Override
	protected int getId() {
		return 0;
	}
	
	
}
