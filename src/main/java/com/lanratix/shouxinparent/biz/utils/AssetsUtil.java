/*
 * Reads a bundled asset file into a single string through the application's AssetManager.
 */
package com.lanratix.shouxinparent.biz.utils;

import android.content.res.AssetManager;

import com.lanratix.common.ApplicationBase;
import com.ixrorex.common.CoderHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {
	public static String getFileString(String file){
		StringBuilder sbRetn = new StringBuilder(4096);
		AssetManager am = ApplicationBase.getInstance().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = am.open(file);
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped because readLine strips them and nothing is added back,
				// so the lines are joined end to end.
				sbRetn.append(line);
			}
		} catch (Exception e) {
			// Any open or read failure is rethrown unchecked, and the finally block closes the
			// reader before the underlying stream.
			throw new RuntimeException(e);
		} finally {
			CoderHelper.close(reader);
			CoderHelper.close(is);
		}
		return sbRetn.toString();  
	}
}
