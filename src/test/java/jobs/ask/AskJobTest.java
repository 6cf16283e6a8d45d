package jobs.ask;

import android.content.DialogInterface;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

import jobs.home.FreshInstallJobTest;

/**
 * What the tests of this package share: the screen on top, the last toast, signing in and out; on
 * a tall phone screen, so that lists show their rows. Each starts as on a fresh install (FreshInstallJobTest).
 */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class AskJobTest extends FreshInstallJobTest {
	/** On a failure, prints the screen that was showing, for the one who reads the report. */
	@Rule
	public TestWatcher onFailure = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description d) {
			try {
				System.out.println("== " + d.getMethodName() + " failed on " + screen() + "; last toast: " + toast() + "\n" + host.texts());
			} catch (Throwable ignored) {
			}
		}
	};

	/** A first start shows the guide; a person skips it to reach the login screen. */
	@Before
	public void skipGuide() throws Exception {
		if (screen().equals("GuideActivity"))
			host.click("guide_skip");
	}

	/** Leaves as a person does: back to the main screen, log out and close the app, so the next test finds the login screen. */
	@After
	public void leave() {
		try {
			for (int i = 0; i < 8 && host.top() != null && !screen().equals("MainActivity") && !screen().equals("LoginActivity"); i++)
				host.back();
			if (screen().equals("MainActivity"))
				logOut();
			// and closes the app with back, so its screens are gone
			for (int i = 0; i < 8 && host.top() != null; i++)
				host.back();
		} catch (Exception e) {
			// clean-up only: what the test checked stands
		}
	}

	/**
	 * Signs in on the login screen. The app keeps its sign-in from the test before (its settings
	 * outlive the reset), so a person who finds someone signed in logs out first.
	 */
	@Override
	protected void logIn(String username, String password) throws Exception {
		if (!screen().equals("LoginActivity"))
			logOut();
		super.logIn(username, password);
	}

	protected String screen() {
		return host.top() == null ? "" : host.top().getClass().getSimpleName();
	}

	protected String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Me tab, settings, log out, confirm: back on the login screen. */
	protected void logOut() throws Exception {
		host.click("tab_btn_me");
		host.click(host.top().getString(com.ixrorex.shouxiner.R.string.setting_title));
		host.click("exit_btn");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Whether the screen shows that text, waiting a while for it as clickShown does. */
	protected boolean showsSoon(String text) throws Exception {
		for (int i = 0; i < 20 && !host.texts().contains(text); i++)
			host.settle();
		return host.texts().contains(text);
	}

	/** Clicks the view showing that text once it shows: lists fill in when the stand-in answers, which a busy machine may delay. */
	protected void clickShown(String text) throws Exception {
		showsSoon(text);
		host.click(text);
	}

	/** Taps the row of a list that shows this text (an item click of its AdapterView), in a showing dialog first. */
	protected void tapRow(String text) throws Exception {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		boolean inDialog = dialog != null && dialog.isShowing() && tapRow(dialog.getWindow().getDecorView(), text);
		if (!inDialog && !tapRow(host.top().getWindow().getDecorView(), text))
			throw new IllegalArgumentException("no row " + text + " in\n" + host.texts());
		host.settle();
	}

	private static boolean tapRow(android.view.View v, String text) {
		if (v.getVisibility() != android.view.View.VISIBLE || !(v instanceof android.view.ViewGroup))
			return false;
		android.view.ViewGroup g = (android.view.ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			android.view.View child = g.getChildAt(i);
			if (g instanceof android.widget.AdapterView && showsExactly(child, text)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) g;
				int position = list.getPositionForView(child);
				return list.performItemClick(child, position, list.getItemIdAtPosition(position)) || true;
			}
			if (tapRow(child, text))
				return true;
		}
		return false;
	}

	private static boolean showsExactly(android.view.View v, String text) {
		if (v.getVisibility() != android.view.View.VISIBLE)
			return false;
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (showsExactly(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Clicks the left button of the title bar with that id name (TitleView adds it third, without an id). */
	protected void titleLeft(String titleView) throws Exception {
		((android.view.ViewGroup) host.find(titleView)).getChildAt(2).performClick();
		host.settle();
	}

	/** Taps a row view whose inner part takes the tap (as LinearLayoutListItemView's does). */
	protected void tapInside(String id) throws Exception {
		tapFirstListening(host.find(id));
		host.settle();
	}

	private static boolean tapFirstListening(android.view.View v) {
		if (v.hasOnClickListeners())
			return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (tapFirstListening(((android.view.ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** Clicks the view with that id name in the dialog on top of the screen. */
	protected void dialogClick(String id) throws Exception {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName())).performClick();
		host.settle();
	}

	protected static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
	}
}
