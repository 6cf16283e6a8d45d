package com.lanratix.shouxinparent.httpmsg.interfaces;

/**
 * The alravan json obj.
 * <p> The alravan takes the josn-format as data-protocol,
 * so,the object which will be transported need to implement the interface.
 * 
 * @see HttpMsgUtils, JsonUtils
 *
 */
public interface IJsonObj {

	/**
	 *  Get the text which json-format.
	 * 
	 * @return json-format-text.
	 */
	public String getJsonText();
}
