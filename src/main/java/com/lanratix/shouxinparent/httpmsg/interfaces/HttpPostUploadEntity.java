package com.lanratix.shouxinparent.httpmsg.interfaces;

import java.io.InputStream;

/**
 * The upload entity in a Http Post request.
 * <p> The Http Post request includes several entities upload.
 */

public interface HttpPostUploadEntity {

	/**
	 * Describes one uploaded part: field name, file name sent, size, content type and data.
	 */
	public String getParamName();
	public String getPostFileName();
	public long getSize();
	public String getContentType();
	public InputStream getInputStream();
}
