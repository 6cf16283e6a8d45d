package com.ixrorex.common.view.toast;

import android.app.Activity;

/**
 * Shows a Crouton (a toast-like message at the top of the activity); hands on to the Crouton
 * library. Call show() on the result.
 */
public final class Crouton {

	public static de.keyboardsurfer.android.widget.crouton.Crouton makeText(Activity activity, CharSequence text, Style style) {
		return de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, text, style.style);
	}

	public static de.keyboardsurfer.android.widget.crouton.Crouton makeText(Activity activity, int textResourceId, Style style) {
		return de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, textResourceId, style.style);
	}

	public static void clearCroutonsForActivity(Activity activity) {
		de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(activity);
	}
}
