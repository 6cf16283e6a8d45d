// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
	void onEvent(T event);
}
