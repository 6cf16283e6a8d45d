package com.lanratix.shouxinparent.httpmsg.interfaces;

/**
 * The Result Listener.
 */

public interface ResultListener {

	/**
	 * When get the result,the method will be called
	 * 
	 * @param json, the json content of the result.
	 */
	public void onResult(String json);
}
