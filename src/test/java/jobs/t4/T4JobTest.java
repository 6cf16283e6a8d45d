package jobs.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;

import host.Host;
import jobs.t1.T1JobTest;

/** Steps shared by the message and chat job tests. */
abstract class T4JobTest extends T1JobTest {

	/**
	 * The contacts tab lists the classes whose groupType is 3 (a class; 2 a school); the data file
	 * gives its classes 0, so they are given the class type before the app reads them.
	 */
	protected void classesAsContacts() {
		for (Map<String, Object> g : store.table("groups"))
			g.put("groupType", 3);
	}

	/** Signs in and opens the message screen from the circle tab's message icon. */
	protected void openMessages(String username) throws Exception {
		logIn(username, "123456");
		host.click("titleview_right1_text");
	}

	/** Taps the list row that shows the text, as a person taps it. */
	protected void clickRow(String text) throws Exception {
		assertTrue("no row " + text + " in\n" + host.texts(), clickRow(host.top().getWindow().getDecorView(), text));
		host.settle();
	}

	private static boolean clickRow(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (shows(row, text)) {
					int position = list.getPositionForView(row);
					return list.performItemClick(row, position, list.getItemIdAtPosition(position));
				}
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickRow(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static boolean shows(View v, String text) {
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

	/**
	 * Acts as another user on the same phone: logs out from the settings screen (after confirming),
	 * then signs in as that user on the login screen the app shows.
	 */
	protected void switchUser(String username) throws Exception {
		host.show(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.settle();
		host.click("exit_btn");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(LoginActivity.class, host.top().getClass());
		// the app keeps its tab pages in static fields that a new login does not renew: the other
		// user starts the app anew, as a new process does
		Field singletons = T1JobTest.class.getDeclaredField("SINGLETONS");
		singletons.setAccessible(true);
		for (Class<?> page : (Class<?>[]) singletons.get(null))
			for (Field f : page.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == page) {
					f.setAccessible(true);
					f.set(null, null);
				}
		host = Host.launch();
		logIn(username, "123456");
	}

	/** Waits for what the IM socket brings, as the screen idles. */
	protected void waitForIm() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(500);
			host.settle();
		}
	}
}
