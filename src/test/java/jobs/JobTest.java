package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import host.Host;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the job tests: each starts the app as the host does (Application, then the launcher)
 * against the server stand-ins, reset to the data file's state, and acts as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {
	protected Store store;
	protected Host host;

	@Before
	public void startApp() throws Exception {
		store = StubServer.start();
		store.reset();
		host = Host.launch();
	}

	/** Signs in on the login screen as a person does. */
	protected void logIn(String username, String password) throws Exception {
		host.type("username", username);
		host.type("password", password);
		host.click("btn_login");
	}

	/** Taps a list item view (LinearLayoutListItemView): the first view in it that listens for clicks takes the tap. */
	protected void clickItem(String id) throws Exception {
		View v = tappable(host.find(id));
		assertTrue("nothing to tap in " + id, v != null);
		v.performClick();
		host.settle();
	}

	private static View tappable(View v) {
		if (v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tappable(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the list row that shows the text, as a person taps it. */
	protected void clickRow(String text) throws Exception {
		clickRow(host.top().getWindow().getDecorView(), text);
	}

	/** Taps the row that shows the text in a list or recycler view below root (a screen's or a dialog's window), as the host taps it. */
	protected void clickRow(View root, String text) throws Exception {
		assertTrue("no row " + text + " in\n" + host.texts(), findAndClickRow(root, text));
		host.settle();
	}

	private boolean findAndClickRow(View v, String text) {
		if (v instanceof AdapterView || v instanceof android.support.v7.widget.RecyclerView) {
			ViewGroup list = (ViewGroup) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (shows(row, text)) {
					host.tap(row);
					return true;
				}
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (findAndClickRow(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Whether the view, or a visible one below it, shows the text. */
	protected static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
