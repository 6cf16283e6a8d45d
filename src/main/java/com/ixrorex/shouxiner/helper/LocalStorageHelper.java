package com.ixrorex.shouxiner.helper;

import com.ixrorex.common.Environment;
import com.ixrorex.common.io.FileHelper;

import java.io.File;
import java.util.UUID;

/**
 * 本地文件的存放位置：聊天的语音和图片按用户分目录保存，其余为临时文件。
 * 返回的都是新的文件路径（目录已建好，文件本身不创建）。
 */
public class LocalStorageHelper {

	private static File getStorageRoot() {
		File root = null;
		if (FileHelper.hasExternalStorage() == FileHelper.EXTERNAL_STORAGE_WRITEABLE)
			root = Environment.getAppContext().getExternalFilesDir(null);
		if (root == null)
			root = Environment.getAppContext().getFilesDir();
		return root;
	}

	private static File newFile(File dir, String ext) {
		if (!dir.exists())
			dir.mkdirs();
		String name = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
		return new File(dir, name + (ext != null ? ext : ".tmp"));
	}

	private static File getChatDir(String uid, String type) {
		return new File(getStorageRoot(), "chat" + File.separator + uid + File.separator + type);
	}

	/**
	 * 临时文件，ext 为扩展名（如 ".jpg"），null 时为 ".tmp"
	 */
	public static File createTempFile(String ext) {
		return newFile(new File(FileHelper.getCacheDir(), "temp"), ext);
	}

	public static File createChatAudioFile(long uid) {
		return createChatAudioFile(String.valueOf(uid));
	}

	public static File createChatAudioFile(String uid) {
		return newFile(getChatDir(uid, "audio"), ".amr");
	}

	public static File createChatImageFile(long uid) {
		return createChatImageFile(String.valueOf(uid));
	}

	public static File createChatImageFile(String uid) {
		return newFile(getChatDir(uid, "image"), ".jpg");
	}

	public static File createMP3AudioFile(String uid) {
		return newFile(getChatDir(uid, "audio"), ".mp3");
	}

	/**
	 * 广告图片
	 */
	public static File createAdImageFile() {
		return newFile(new File(getStorageRoot(), "ad"), ".jpg");
	}
}
