/*
 * Collects text and file values per field name and writes them as an HTTP request body. Every
 * setField overload goes through setFieldInternal. getContentType and writeToStream both call
 * hasFileType, so once any value is a File the body is multipart/form-data, using the boundary
 * fixed in the constructor; otherwise it is application/x-www-form-urlencoded. The header and the
 * body must come from the same instance, because each instance gets its own random boundary.
 */
package com.ixrorex.common.net;

import android.text.TextUtils;

import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.StringHelper;
import com.ixrorex.common.io.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebFormData {
	private String mMultipartFormContentType = null;
	private String mMultipartFormBoundary = null;

	/**
	 * Each field name maps to its values in the order they were added. One name may hold text and
	 * File values together.
	 */
	private Map<String, LinkedList<FieldData>> mFields = new HashMap<String, LinkedList<FieldData>>();
	/**
	 * Holds field names in the order they were first added. Only the multipart branch of
	 * writeToStream walks this list; the urlencoded branch walks mFields in HashMap order.
	 */
	private List<String> mFieldsIndex = new LinkedList<String>();

	private String mEncoding = "utf-8";
	/**
	 * Used only for the urlencoded body; multipart text parts are written unchanged.
	 */
	private boolean mEscapeValue = true;

	/**
	 * 获取编码格式
	 */
	public String getEncoding() {
		return mEncoding;
	}

	/**
	 * 设置编码格式
	 */
	public void setEncoding(String encoding) {
		this.mEncoding = encoding;
	}

	/**
	 * 是否转录键和值
	 */
	public boolean isEscapeValue() {
		return mEscapeValue;
	}

	/**
	 * 设置是否先把键和值转录（默认为true）
	 */
	public void setEscapeValue(boolean escapeValue) {
		this.mEscapeValue = escapeValue;
	}

	public String getContentType() {
		// Read this after the last setField that may add a file, or the header can differ from
		// what writeToStream writes.
		return hasFileType() ? mMultipartFormContentType
				: "application/x-www-form-urlencoded";
	}

	public WebFormData() {
		this("utf-8");
	}

	public WebFormData(String encoding) {
		// Example: suffix abc gives the header boundary ----------abc. The field then keeps
		// ------------abc, which is that boundary with -- in front, the delimiter line written
		// before each body part.
		String suffix = UUID.randomUUID().toString();
		mMultipartFormBoundary = "----------" + suffix;
		mMultipartFormContentType = "multipart/form-data; boundary="
				+ mMultipartFormBoundary;
		mMultipartFormBoundary = "--" + mMultipartFormBoundary;
		mEncoding = encoding;
	}

	/**
	 * 获取文本字段值
	 */
	public List<String> getTextField(String fieldName){
		// Returns null for a name that was never set or was removed, but an empty list when the
		// name holds only File values.
		LinkedList<FieldData> fileDatas = mFields.get(fieldName);
		if(fileDatas != null){
			List<String> result = new LinkedList<String>();
			for (FieldData fileData : fileDatas) {
				if(!fileData.isFile()){
					result.add((String)fileData.value);
				}
			}
			return result;
		}else {
			return null;
		}
	}

	/**
	 * 获取文件字段值
	 */
	public List<File> getFileField(String fieldName){
		List<FieldData> fileDatas = mFields.get(fieldName);
		if(fileDatas != null){
			List<File> files = new LinkedList<File>();
			for (FieldData fileData : fileDatas) {
				if(fileData.isFile()){
					files.add((File)fileData.value);
				}
			}
			return files;
		}else {
			return null;
		}
	}

	/**
	 * 设置基本字段的方法
	 * @param fieldName 字段名
	 * @param fieldValue 字段数值
	 * @param isMultiField 为true时先清除该字段已有的值,false时追加到已有的值之后
	 */
	public void setField(String fieldName, String fieldValue, boolean isMultiField) {
		setFieldInternal(fieldName, fieldValue, null, isMultiField);
	}

	/**
	 * 设置文本字段,替换该字段已有的值
	 * @param fieldName 字段名
	 * @param fieldValue 字段数值
	 */
	public void setField(String fieldName, String fieldValue) {
		setFieldInternal(fieldName, fieldValue, null, true);
	}

	/**
	 * 设置文件的字段
	 * @param fieldName 字段名
	 * @param file 文件对象
	 * @param contentType contentType,如果写空默认常见支持的类型来设置
	 * @param isMultiField 为true时先清除该字段已有的值,false时追加到已有的值之后
	 */
	public void setField(String fieldName, File file, String contentType, boolean isMultiField) {
		setFieldInternal(fieldName, file, contentType, isMultiField);
	}

	/**
	 * 设置文件的字段,替换该字段已有的值
	 * @param fieldName 字段名
	 * @param file 文件对象
	 * @param contentType contentType,如果写空默认常见支持的类型来设置
	 */
	public void setField(String fieldName, File file, String contentType) {
		setFieldInternal(fieldName, file, contentType, true);
	}

	/**
	 * 自动获取 contentType 来设置 fieldName
	 * @param fieldName 字段名
	 * @param file 文件
	 */
	public void setField(String fieldName, File file) {
		setFieldInternal(fieldName, file, null, true);
	}

	/**
	 * 设置字段值内部实现
	 * @param fieldName 字段名
	 * @param fieldValue 字段值
	 * @param fileContentType 文件的contentType,为空时根据文件名设置
	 * @param isMultiField 为true时先清除该字段已有的值
	 */
	public void setFieldInternal(String fieldName, Object fieldValue,
								  String fileContentType, boolean isMultiField) {

		// region 获取或新建该字段的值列表
		LinkedList<FieldData> fieldData = mFields.get(fieldName);
		// A name is added to mFieldsIndex only on first use, so the index gets no duplicates. When
		// isMultiField is true the existing values are cleared, so true replaces and false
		// appends.
		if (fieldData == null) {
			fieldData = new LinkedList<FieldData>();
			mFields.put(fieldName, fieldData);
			mFieldsIndex.add(fieldName);
		} else if (isMultiField) {
			fieldData.clear();
		}
		// endregion

		// region 封装字段值，文件字段根据文件名设置ContentType
		FieldData data = new FieldData();
		data.value = fieldValue;
		// A content type is stored only for File values; when the caller passes null it is taken
		// from the file extension. For text values fileContentType is ignored.
		if (data.isFile()) {
			data.contentType = (fileContentType == null ? getContentTypeByFile(data
					.getFilePath()) : fileContentType);
		}
		// 添加到队列中
		fieldData.add(data);
		// endregion
	}

	private boolean hasFileType() {
		boolean result = false;
		for (Map.Entry<String, LinkedList<FieldData>> s : mFields.entrySet()) {
			for (FieldData fd : s.getValue()) {
				if (fd.isFile()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void writeToStream(OutputStream dos) {
		if (mEncoding == null) {
			throw new RuntimeException("请先调用setEncoding");
		}
		boolean containsFile = hasFileType();// 判断是否含有文件：
		try {
			// region 文件上传模式 1.字段值 2.文件值
			if (containsFile) {
				byte[] buffer = new byte[4096];// 定义一个缓冲流
				// region 循环字段名:遍历字段名
				for (String filedName : mFieldsIndex) {
					// region 循环所有字段:遍历字段名键值
					for (FieldData fd : mFields.get(filedName)) {
						// region 字段值
						if (!fd.isFile()) {
							StringBuilder sbParse = new StringBuilder();
							sbParse.append(mMultipartFormBoundary);
							// Each text part is the delimiter line, a Content-Disposition header
							// with the field name, a blank line, then the raw value and CRLF.
							sbParse.append(String.format("\r\n" + "Content-Disposition: form-data; name=\"%s\"\r\n\r\n" + "%s\r\n", filedName, fd.value));
							dos.write(sbParse.toString().getBytes(mEncoding));
							continue;
						}
						// endregion
						// region 字段值为文件
						File f = (File) fd.value;
						// A missing file raises an IOException, which is rethrown below as
						// RuntimeException; any parts already written stay in the stream.
						if (!f.exists()) {
							throw new IOException("文件不存在：" + f.getAbsolutePath());
						}
						StringBuilder sbParse = new StringBuilder();
						sbParse.append(mMultipartFormBoundary);
						sbParse.append(String.format(
								"\r\n" + "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n" + "Content-Type: %s\r\n\r\n", filedName,
								f.getName(), fd.contentType));
						dos.write(sbParse.toString().getBytes(mEncoding));
						FileInputStream fis = new FileInputStream(f);
						try {
							int size = -1;// 用于缓冲流的循环判断
							// Copies the file in chunks of up to 4096 bytes until read returns -1.
							// The finally block closes the input even if a write fails.
							while ((size = fis.read(buffer)) > 0) {
								dos.write(buffer, 0, size);
							}
						} finally {
							CoderHelper.close(fis);
						}
						// This CRLF ends the file data so the next delimiter starts on its own
						// line; after the loops, the closing delimiter is written with --
						// appended.
						dos.write("\r\n".getBytes(mEncoding));
						// endregion
					}
					// endregion
				}
				// endregion
				dos.write((mMultipartFormBoundary + "--")
						.getBytes(mEncoding));
			}
			// endregion
			// region 正常模式，不含有文件
			else {
				StringBuilder formData = new StringBuilder();
				for (Map.Entry<String, LinkedList<FieldData>> s : mFields
						.entrySet()) {
					for (FieldData fd : s.getValue()) {
						if (formData.length() > 0) {
							formData.append("&");
						}
						//格式化字段值
						String fdValue = (mEscapeValue ? (TextUtils
								.isEmpty((String) fd.value) ? "" : URLEncoder
								.encode((String) fd.value, mEncoding))
								: ((String) fd.value));
						//key
						String fdKey = mEscapeValue ? URLEncoder
								.encode(s.getKey(), mEncoding) : s
								.getKey();

						// With escaping on, a null or empty value becomes empty and both sides are
						// URL-encoded with mEncoding: name a b with value x&y gives a+b=x%26y.
						// Values are joined with &, one pair per value.
						formData.append(String.format("%s=%s", fdKey, fdValue));
					}
				}
				// 将表单数据写入流
				dos.write(formData.toString().getBytes(mEncoding));
			}
			// endregion
			dos.flush();
		} catch (IOException ex) {
			// Stream and missing-file errors reach callers as an unchecked RuntimeException; the
			// stream is flushed here but never closed.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Holds a single value, a String for text or a File for an upload; contentType is filled in
	 * only for File values.
	 */
	private class FieldData {
		public String contentType;
		public Object value;

		/**
		 * 判断是否为文件类型
		 */
		public boolean isFile() {
			return (value instanceof File);
		}

		public String getFilePath() {
			return ((File) value).getAbsolutePath();
		}
	}

	/**
	 * 根据文件后缀选择ContentType
	 *
	 * @param filePath String
	 * @return String
	 */
	private String getContentTypeByFile(String filePath) {
		String cType, ext = null;
		int pos;
		// These constants are positions in EXT_ARY and must stay aligned with it, because the
		// switch matches on the index found there.
		final int JPG = 0, RM = 1, PNG = 2, GIF = 3, JPEG = 4, TXT = 5,
				AVI = 6, ASF = 7, WMV = 8, MP4 = 9, RMVB = 10, _3GP = 11,
				MPG = 12, MOV = 13, FLV = 14, WMA = 15, MP3 = 16, WAV = 17,
				BMP = 18;
		final String[] EXT_ARY = new String[]{"jpg", "rm", "png", "gif",
				"jpeg", "txt", "avi", "asf", "wmv", "mp4", "rmvb", "3gp",
				"mpg", "mov", "flv", "wma", "mp3", "wav", "bmp"};
		// A null or empty path leaves ext null. Otherwise the first character of
		// Path.getExtension's result is dropped and the rest is lowercased before the lookup.
		if (StringHelper.isNullOrEmpty(filePath))
			ext = null;
		else if (!TextUtils.isEmpty(ext = Path.getExtension(filePath)))
			ext = ext.substring(1).toLowerCase();
		int index = -1;
		if (!TextUtils.isEmpty(ext)) {
			for (pos = 0; pos < EXT_ARY.length; pos++) {
				if (ext.equals(EXT_ARY[pos])) {
					index = pos;
					break;
				}
			}
		}
		// index stays -1 when there is no extension or it is not listed, which gives
		// application/octet-stream. jpg and jpeg give image/jpeg; the other types put the
		// extension after a prefix, so mov gives video/mov.
		switch (index) {
			case JPEG:
			case JPG:
				cType = "image/jpeg";
				break;
			case GIF:
			case PNG:
			case BMP:
				cType = "image/" + ext;
				break;
			case TXT:
				cType = "text/plain";
				break;
			case AVI:
			case ASF:
			case WMV:
			case MP4:
			case RM:
			case RMVB:
			case _3GP:
			case MPG:
			case MOV:
			case FLV:
				cType = "video/" + ext;
				break;
			case WMA:
			case MP3:
			case WAV:
				cType = "audio/" + ext;
				break;
			default:
				cType = "application/octet-stream";
				break;
		}
		return cType;
	}

	/**
	 * 移除form个别字段
	 * @param fieldName
	 */
	public void removeField(String fieldName){
		// A null or empty name throws IllegalArgumentException, and an unknown name is ignored.
		// The index entry is removed only when the map held the name, which keeps mFieldsIndex and
		// mFields in step.
		if(!TextUtils.isEmpty(fieldName)){
			if(mFields.remove(fieldName) != null){
				for (int i = 0; i < mFieldsIndex.size(); i++) {
					if(mFieldsIndex.get(i).equals(fieldName)){
						mFieldsIndex.remove(i);
						break;
					}
				}
			}
		}else {
			throw new IllegalArgumentException("fieldName null");
		}
	}
}
