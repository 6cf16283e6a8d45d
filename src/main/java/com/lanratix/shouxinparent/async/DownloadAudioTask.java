/*
 * Downloads an audio file from a fixed host into a local cache path, then records that path in
 * preferences under a slot picked by type. A failed download deletes the partial file and yields
 * false, and an empty cache path yields null.
 */
package com.lanratix.shouxinparent.async;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.Utils;

import java.io.File;

public class DownloadAudioTask extends BaseAsyncTask<String, Boolean> {

	private String url;
	private String localPath;
	private int type;
	public DownloadAudioTask(AsyncTaskFlow<Boolean> step, int titleId, String url, int type) {
		super(step, titleId);
		this.url = "http://file.audio.example" + url;
		this.type = type;
	}
	
	@Override
	protected void doWork(String ... params ) {
		localPath = Utils.getAudioCachePath(url);
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
			setResult(null);
			return;
		}
		
		File f = new File(localPath);
		// Files of 1000 bytes or less count as incomplete and are fetched again.
		if (f.exists() && f.length() > 1000) {
			setPathPref(localPath);
			setResult(true);
			return;
		}
		
		
		try {
			HttpUtils.downloadFile(url, localPath);
			setPathPref(localPath);
			setResult(true);
		} catch (HttpRequest.HttpRequestException e) {
			e.printStackTrace();
			f.delete();
			setResult(false);
			return;
		}
		
	}
	
	private void setPathPref(String localPath) {
		// Types 1 and 2 each store the path in their own preference; any other type stores
		// nothing.
		switch (type) {
		case 1:
			PrefUtil.setDubaiAudio(localPath);
			break;
		case 2:
			PrefUtil.setBiaobaiAudio(localPath);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getId() {
		return 0;
	}
	
	
}
