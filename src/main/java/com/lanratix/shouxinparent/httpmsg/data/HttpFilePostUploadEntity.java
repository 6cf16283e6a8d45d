package com.lanratix.shouxinparent.httpmsg.data;

import com.lanratix.shouxinparent.httpmsg.interfaces.HttpPostUploadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 以文件作为 multipart 上传的一段
 */
public class HttpFilePostUploadEntity implements HttpPostUploadEntity {
	private final File mFile;
	private final String mParamName;
	private final String mPostFileName;
	private final String mContentType;

	public HttpFilePostUploadEntity(File file, String paramName, String postFileName, String contentType) {
		mFile = file;
		mParamName = paramName;
		mPostFileName = postFileName;
		mContentType = contentType;
	}

	@Override
	public String getParamName() {
		return mParamName;
	}

	@Override
	public String getPostFileName() {
		return mPostFileName;
	}

	@Override
	public long getSize() {
		return mFile.length();
	}

	@Override
	public String getContentType() {
		return mContentType;
	}

	@Override
	public InputStream getInputStream() {
		try {
			return new FileInputStream(mFile);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
