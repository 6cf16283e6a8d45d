// ActionBarSherlock 4.4.0's Watson (the base of SherlockFragmentActivity), built against support-v4 28:
// the served class reads FragmentActivity.mFragments as a FragmentManagerImpl, which support-v4 28 made a
// FragmentController (NoSuchFieldError mFragments). This one takes the added fragments from the activity's
// fragment manager; the menu dispatch is as in the library.
package android.support.v4.app;

import java.util.ArrayList;

import android.view.View;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public abstract class Watson extends FragmentActivity implements OnCreatePanelMenuListener, OnPreparePanelListener, OnMenuItemSelectedListener {

	public interface OnCreateOptionsMenuListener {
		void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
	}

	public interface OnPrepareOptionsMenuListener {
		void onPrepareOptionsMenu(Menu menu);
	}

	public interface OnOptionsItemSelectedListener {
		boolean onOptionsItemSelected(MenuItem item);
	}

	private ArrayList<Fragment> mCreatedMenus;

	private ArrayList<Fragment> added() {
		return ((FragmentManagerImpl) getSupportFragmentManager()).mAdded;
	}

	private static boolean showsMenu(Fragment f) {
		return f != null && !f.mHidden && f.mHasMenu && f.mMenuVisible;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if (featureId != Window.FEATURE_OPTIONS_PANEL)
			return false;
		boolean result = onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		boolean show = false;
		ArrayList<Fragment> newMenus = null;
		ArrayList<Fragment> added = added();
		if (added != null) {
			for (int i = 0; i < added.size(); i++) {
				Fragment f = added.get(i);
				if (showsMenu(f) && f instanceof OnCreateOptionsMenuListener) {
					show = true;
					((OnCreateOptionsMenuListener) f).onCreateOptionsMenu(menu, inflater);
					if (newMenus == null)
						newMenus = new ArrayList<Fragment>();
					newMenus.add(f);
				}
			}
		}
		if (mCreatedMenus != null) {
			for (int i = 0; i < mCreatedMenus.size(); i++) {
				Fragment f = mCreatedMenus.get(i);
				if (newMenus == null || !newMenus.contains(f))
					f.onDestroyOptionsMenu();
			}
		}
		mCreatedMenus = newMenus;
		return result | show;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		if (featureId != Window.FEATURE_OPTIONS_PANEL)
			return false;
		boolean result = onPrepareOptionsMenu(menu);
		boolean show = false;
		ArrayList<Fragment> added = added();
		if (added != null) {
			for (int i = 0; i < added.size(); i++) {
				Fragment f = added.get(i);
				if (showsMenu(f) && f instanceof OnPrepareOptionsMenuListener) {
					show = true;
					((OnPrepareOptionsMenuListener) f).onPrepareOptionsMenu(menu);
				}
			}
		}
		result |= show;
		return result & menu.hasVisibleItems();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (featureId != Window.FEATURE_OPTIONS_PANEL)
			return false;
		if (onOptionsItemSelected(item))
			return true;
		ArrayList<Fragment> added = added();
		if (added != null) {
			for (int i = 0; i < added.size(); i++) {
				Fragment f = added.get(i);
				if (showsMenu(f) && f instanceof OnOptionsItemSelectedListener
						&& ((OnOptionsItemSelectedListener) f).onOptionsItemSelected(item))
					return true;
			}
		}
		return false;
	}

	public abstract boolean onCreateOptionsMenu(Menu menu);

	public abstract boolean onPrepareOptionsMenu(Menu menu);

	public abstract boolean onOptionsItemSelected(MenuItem item);

	public abstract MenuInflater getSupportMenuInflater();
}
