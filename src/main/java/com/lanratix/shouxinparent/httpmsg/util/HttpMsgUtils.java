package com.lanratix.shouxinparent.httpmsg.util;

import android.util.Log;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.httpmsg.data.AlravanDirectMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanRichMsg;
import com.lanratix.shouxinparent.httpmsg.data.HttpFilePostUploadEntity;
import com.lanratix.shouxinparent.httpmsg.interfaces.HttpPostUploadEntity;
import com.lanratix.shouxinparent.httpmsg.interfaces.IJsonObj;

import java.io.File;
import java.util.ArrayList;

/**
 * The http Message Utils class.
 */
public class HttpMsgUtils {
	
	/**
	 * Each file becomes an entity under the field name "file" with its own file name. A null
	 * content type falls back to application/octet-stream. An empty list gives an empty result; a
	 * null list throws.
	 */
	public static ArrayList<HttpPostUploadEntity> getArrayListEzHttpPostUploadEntity(ArrayList<File> files, String cotentType){
		ArrayList<HttpPostUploadEntity> fileEntitys = new ArrayList<HttpPostUploadEntity>();
		final String tp = "file";
		String cType = "application/octet-stream";
		if(cotentType != null) cType = cotentType;
		for(File file : files){
			fileEntitys.add(new HttpFilePostUploadEntity(file, tp, file.getName(), cType));
		}
		return fileEntitys;
	}

	/*
	* Get the json.
	* 
	* @param obj,the data object
	* @return
	*/
	public static String getString(Object obj){
		return JsonUtils.toJson(obj);
	}
	
	/*
	 * Get the object current classtype.
	 * 
	 * @param json,the json content
	 * @param classOfT,the class of the object
	 * @return the object
	 */
	public static <T> T getObject(String jsonString, Class<T> classOfT){
		return JsonUtils.fromJson(jsonString, classOfT);
	}
	
	/**
	 * Get the stack content of the throwable.
	 * 
	 * @param throwable,the throwable
	 * @return the stack content of the throwable
	 */
	public static String getThrowableTraceAsString(Throwable throwable){
		// Returns an empty string for null. Otherwise the output is the message line, then one
		// tab-indented "at Class.method(File:line)" line per frame; a null message prints as
		// "null".
		String string = "";
		if(throwable != null){
			StringBuilder builder = new StringBuilder(throwable.getMessage() + "\n");
			StackTraceElement[] elements = throwable.getStackTrace();
			StackTraceElement element = null;
			for(int i = 0; i < elements.length; i++){
				element = elements[i];
				builder.append("\t at " +element.getClassName() + "." + element.getMethodName() + "("+element.getFileName() + ":" + element.getLineNumber() + ")\n");
			}
			string = builder.toString();
		}
		return string;
	}

	/**
	 * Get the json {\"type\":\"groupchat\" or \"chat\"}
	 *
	 * @param typeId
	 * @return
	 */
	public static String getTypeByMessageType(int typeId){
		// Only 0 and 2 are mapped; any other id returns null.
		String type = null;
		switch (typeId) {
			case AlravanMsg.TYPE_SINGLE:
				type = "chat";
				break;
			case AlravanMsg.TYPE_GROUP:
				type = "groupchat";
				break;
			default:
				break;
		}
		return type;
	}
	
	/**
	 * Get the json {\"subtype\":\"clt_pic\" or \"clt_au\"}
	 * 
	 * @param contentId
	 * @return
	 */
	public static String getSubtypeByContentId(int contentId){
		// 0 and unknown ids both return null; only 1 and 2 give a subtype.
		String subType = null;
		switch (contentId) {
			case AlravanMsg.CONTENT_TYPE_TXT:
				subType = null;
				break;
			case AlravanMsg.CONTENT_TYPE_AUDIO:
				subType = "clt_au";
				break;
			case AlravanMsg.CONTENT_TYPE_IMAGE:
				subType = "clt_pic";
				break;
			default:
				break;
		}
		return subType;
	}
	
	/**
	 * Type 1 always gives null. Otherwise 0 gives null, 10 parses as AlravanDirectMsg, and 1, 2 and
	 * any other value parse as AlravanRichMsg. A parse exception is logged and null is returned.
	 */
	public static IJsonObj getObjByTag(long type, int contentType, String value){
		IJsonObj json = null;
		try {
			// type 1 carries no message object
			if(type != AlravanMsg.TYPE_SYS){
				switch (contentType) {
					case AlravanMsg.CONTENT_TYPE_TXT:
						json = null;
						break;
					case AlravanMsg.CONTENT_TYPE_AUDIO:
					case AlravanMsg.CONTENT_TYPE_IMAGE:
						json = getObject(value,AlravanRichMsg.class);
						break;
					case AlravanMsg.CONTENT_TYPE_NEW_DIRECT:
						json = getObject(value,AlravanDirectMsg.class);
						break;
					default:
						json = getObject(value, AlravanRichMsg.class);
						break;
				}
			}
		} catch (Exception e) {
			Log.d("dm","the messageType 's getObjByTag is error.the value:"+value);
		}	
		return json;
	}
	
	
	/**
	 * Get the file-uploader url through the mesage contentType.
	 * 
	 * @param contentType
	 * @return the file-uploader url.
	 */
	public static String getUploadUrl(int contentType){
		// Every contentType, known or not, yields the same upload address.
		String url = "http://att.upload.example/attachment/put/im/im/";
		switch (contentType) {
		case AlravanMsg.CONTENT_TYPE_TXT:
			url = "http://att.upload.example/attachment/put/im/im/";
			break;
		case AlravanMsg.CONTENT_TYPE_AUDIO:
			url = "http://att.upload.example/attachment/put/im/im/";
			break;
		case AlravanMsg.CONTENT_TYPE_IMAGE:
			url = "http://att.upload.example/attachment/put/im/im/";
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Get the file-upload type through the mesage contentType.
	 * 
	 * @param contentType
	 * @return the file-upload type.
	 */
	public static String getUploadType(int contentType){
		// Unknown types keep multipart/form-data, the same as 0.
		String type = "multipart/form-data";
		switch (contentType) {
		case AlravanMsg.CONTENT_TYPE_TXT:
			type = "multipart/form-data";
			break;
		case AlravanMsg.CONTENT_TYPE_AUDIO:
			type = "audio/amr";
			break;
		case AlravanMsg.CONTENT_TYPE_IMAGE:
			type = "image/jpeg";
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * The download-url of the attach. such as IMG,AUDIO.
	 * 
	 * @param url
	 * @return
	 */
	public static String getMsgAttachDownloadUrl(String url){
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			if(!url.startsWith("/")){
				url = "/" + url;
				url = "http://file.media.example" + url;
			}else{
				url = "http://file.media.example" + url;
			}
		}
		return url;
	}
}
