package com.ixrorex.common.view.toast;

/**
 * Crouton style; hands on to the styles of the Crouton library.
 */
public class Style {
	public static final Style ALERT = new Style(de.keyboardsurfer.android.widget.crouton.Style.ALERT);

	final de.keyboardsurfer.android.widget.crouton.Style style;

	private Style(de.keyboardsurfer.android.widget.crouton.Style style) {
		this.style = style;
	}
}
