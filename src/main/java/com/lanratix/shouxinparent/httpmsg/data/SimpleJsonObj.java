package com.lanratix.shouxinparent.httpmsg.data;

import com.lanratix.shouxinparent.httpmsg.interfaces.IJsonObj;
import com.lanratix.shouxinparent.httpmsg.util.HttpMsgUtils;

/**
 * The simple obj of JSONObj.
 * <p> The simple implements {@link IJsonObj}
 * 
 * @see IJsonObj, HttpMsgUtils, JsonUtils
 *
 */
public class SimpleJsonObj implements IJsonObj{

	/**
	 * Hands this object to HttpMsgUtils.getString, which converts it with JsonUtils.
	 */
	@Override
	public String getJsonText() {
		return HttpMsgUtils.getString(this);
	}
}
