// Stand-in for the de.neofonie Crouton (not served): only the members the app calls, handed on to the served
// Crouton (de.keyboardsurfer.android.widget.crouton).
package de.neofonie.mobile.app.android.widget.crouton;

import android.app.Activity;

public final class Crouton {

	private final de.keyboardsurfer.android.widget.crouton.Crouton crouton;

	private Crouton(de.keyboardsurfer.android.widget.crouton.Crouton crouton) {
		this.crouton = crouton;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, text, style.style));
	}

	public static Crouton makeText(Activity activity, int textResourceId, Style style) {
		return new Crouton(de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, textResourceId, style.style));
	}

	public void show() {
		crouton.show();
	}

	public static void clearCroutonsForActivity(Activity activity) {
		de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(activity);
	}

	public static void cancelAllCroutons() {
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}
}
