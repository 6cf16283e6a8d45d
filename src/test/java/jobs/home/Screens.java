package jobs.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import host.Host;

/** What the job tests of this package read off the screens. */
final class Screens {
	private Screens() {
	}

	/** The tab page the home screen shows now. */
	static Fragment shown(Host host) {
		for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
			if (f.isAdded() && !f.isHidden())
				return f;
		return null;
	}

	/** The first view of that type in the tree. */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
