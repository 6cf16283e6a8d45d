// Stand-in for the de.neofonie Crouton (not served): only the members the app calls, handed on to the served
// Crouton (de.keyboardsurfer.android.widget.crouton).
package de.neofonie.mobile.app.android.widget.crouton;

public class Style {

	public static final Style ALERT = new Style(de.keyboardsurfer.android.widget.crouton.Style.ALERT);
	public static final Style CONFIRM = new Style(de.keyboardsurfer.android.widget.crouton.Style.CONFIRM);
	public static final Style INFO = new Style(de.keyboardsurfer.android.widget.crouton.Style.INFO);

	final de.keyboardsurfer.android.widget.crouton.Style style;

	private Style(de.keyboardsurfer.android.widget.crouton.Style style) {
		this.style = style;
	}
}
