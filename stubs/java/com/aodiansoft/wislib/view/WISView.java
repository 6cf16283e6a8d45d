// Stand-in for the Aodian WIS live SDK (not served): only the members the app calls.
package com.aodiansoft.wislib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aodiansoft.wislib.Interface.WISCallback;

/**
 * The WIS whiteboard view. The Aodian service cannot be reached from here, so InitWIS reports
 * "init failed" (2001) to the registered callback and the view draws nothing.
 */
public class WISView extends View {
	private WISCallback mCallback;
	private String mAccessId;
	private String mAccessKey;
	private String mWisId;
	private boolean mAllowDraw = true;

	public WISView(Context context) {
		super(context);
	}

	public WISView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WISView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void Init(String accessId, String accessKey) {
		mAccessId = accessId;
		mAccessKey = accessKey;
	}

	public void registerCallback(WISCallback callback) {
		mCallback = callback;
	}

	public void InitWIS(Context context, String wisId) {
		mWisId = wisId;
		if (mCallback != null)
			mCallback.onEventCallback(2001, "");
	}

	public void AllowDraw(boolean allow) {
		mAllowDraw = allow;
	}

	public void Disconnect() {
		if (mCallback != null)
			mCallback.onEventCallback(2005, "");
	}
}
