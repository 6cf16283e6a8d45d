package com.ixrorex.shouxiner.util.compresimage;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 文件和目录的常用操作
 */
public class FileUtil {

	/**
	 * 目录下（不含子目录）以 endsName 结尾的文件名（不含路径）
	 */
	public static ArrayList<String> getAllEndsNameFileName(String dirPath, String endsName) {
		ArrayList<String> result = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(endsName))
					result.add(file.getName());
			}
		}
		return result;
	}

	public static void deletFile(File file) {
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * 删除目录下的所有文件和子目录（目录本身保留）
	 */
	public static void deleteDir(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				deleteDir(file.getAbsolutePath());
			file.delete();
		}
	}

	/**
	 * 文件大小（字节），不存在时为0
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 目录下所有文件的大小之和（字节）
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null)
			return 0;
		for (File file : files) {
			if (file.isDirectory())
				size += getFolderSize(file);
			else
				size += file.length();
		}
		return size;
	}

	/**
	 * 远程文件的大小（Content-Length），取不到时为0
	 */
	public static long getRemoteFileSize(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			long length = conn.getContentLength();
			return length > 0 ? length : 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
