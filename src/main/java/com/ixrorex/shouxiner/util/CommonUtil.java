package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class CommonUtil {

	/**
	 * context 所属的 Activity（沿 ContextWrapper 向上找），找不到时返回 null
	 */
	public static Activity getActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity)
				return (Activity) context;
			if (context instanceof ContextWrapper)
				context = ((ContextWrapper) context).getBaseContext();
			else
				return null;
		}
		return null;
	}
}
