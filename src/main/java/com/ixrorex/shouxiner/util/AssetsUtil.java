/*
 * Reads a text asset from the app context into one string. Lines are joined with no separator,
 * because readLine strips line endings. On any failure the exception goes to CrashReport, and the
 * text read so far, possibly empty, is returned. The finally block closes both the reader and the
 * stream.
 */
package com.ixrorex.shouxiner.util;

import android.content.res.AssetManager;

import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.Environment;
import com.ixrorex.shouxiner.CrashReportException;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil
{
	public static String getFileString(String fileName)
	{
		StringBuilder builder = new StringBuilder(4096);

		AssetManager assetManager = Environment.getAppContext().getAssets();
		BufferedReader reader = null;
		InputStream is = null;
		try
		{
			is = assetManager.open(fileName);
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;

			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
		}
		catch (Exception e)
		{
			CrashReport.postCatchedException(new CrashReportException(e));
		}
		finally
		{
			CoderHelper.close(reader);
			CoderHelper.close(is);
		}

		return builder.toString();

	}
}
