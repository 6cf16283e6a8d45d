// Stand-in for the QQ Connect SDK (com.tencent.tauth, not served): only the members the app calls.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
