package com.lanratix.shouxinparent.httpmsg.interfaces;

import com.lanratix.shouxinparent.http.FxHttpMsgRequest.FxHttpMsgResponse;

/**
 * The Http Request listener.
 * <p> When get or post or any httpNet request is occur,the listener will listen the result.
 */

public interface HttpRequestListener {

	/**
	 * The Succeeded callback method.
	 * 
	 * @param response, the {@link FxHttpMsgResponse} 
	 */
	public void onHttpRequestSucceeded(FxHttpMsgResponse response);

	/**
	 * The Failed callback method.
	 * 
	 * @param response, the {@link FxHttpMsgResponse} 
	 */
	public void onHttpRequestFailed(FxHttpMsgResponse response);

	/**
	 * The Succeeded callback method which run on background.
	 * 
	 * @param response, the {@link FxHttpMsgResponse} 
	 * @throws Exception
	 */
	public void onHttpRequestSucceededInBackground(FxHttpMsgResponse response) throws Exception;

	/**
	 * The Failed callback method which run on background.
	 * 
	 * @param response, the {@link FxHttpMsgResponse} 
	 */
	public void onHttpRequestFailedInBackground(FxHttpMsgResponse response);
}
