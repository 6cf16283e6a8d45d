// Stand-in for the Vitamio SDK (not served): only the members the app calls.
package io.vov.vitamio.widget;

public class MediaController {
	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}
}
