// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.cache;

import java.util.HashMap;
import java.util.Map;

/** Data the SDK keeps per signed-in user. */
public class DataStore {
	public final Map<String, Object> entries = new HashMap<>();

	/** Reloads the entries from the customer-service server; this stand-in reaches no server, so they stay empty. */
	public void refresh() {
	}
}
