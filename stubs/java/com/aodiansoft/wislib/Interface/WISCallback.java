// Stand-in for the Aodian WIS live SDK (not served): only the members the app calls.
package com.aodiansoft.wislib.Interface;

/**
 * Status codes of the WIS service (2000 init ok, 2001 init failed, 2005 closed, 2006 document loaded, ...) with their text.
 */
public interface WISCallback {
	void onEventCallback(int what, String text);
}
