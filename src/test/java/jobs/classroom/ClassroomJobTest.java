package jobs.classroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.ixrorex.shouxiner.activity.MainActivity;

import jobs.home.FreshInstallJobTest;

/** Steps shared by the class and score job tests. */
abstract class ClassroomJobTest extends FreshInstallJobTest {

	/** Signs in and waits for the home screen (the machine may be slow to answer). */
	@Override
	protected void logIn(String username, String password) throws Exception {
		super.logIn(username, password);
		for (int i = 0; i < 90 && !(host.top() instanceof MainActivity && hasView("left_list")); i++)
			host.settle();
	}

	boolean hasView(String id) {
		try {
			host.find(id);
			return true;
		} catch (IllegalArgumentException no) {
			return false;
		}
	}

	/** Waits until the screen shows the text (answers come from the stand-ins on another thread). */
	String waitText(String text) throws Exception {
		for (int i = 0; i < 30 && !host.texts().contains(text); i++)
			host.settle();
		return host.texts();
	}

	/** Waits until the condition holds (a reply of the stand-ins has arrived and been shown). */
	void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++)
			host.settle();
	}

	/** Signs in as the teacher of class 2001 (李老师). */
	void logInTeacher() throws Exception {
		logIn("13800000002", "123456");
	}

	/** Taps the row of the open dialog's list that shows the text. */
	void dialogRow(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		clickRow(d.getWindow().getDecorView(), text);
	}

	/** Taps the positive button of the open alert dialog. */
	void dialogOk() throws Exception {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Clicks the view of the open dialog with that id name. */
	void dialogClick(String id) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		int res = d.getContext().getResources().getIdentifier(id, "id", host.top().getPackageName());
		d.findViewById(res).performClick();
		host.settle();
	}

	/** Clicks the view with id child inside the view with id parent (rows of LinearLayoutListItemView). */
	void clickIn(String parent, String child) throws Exception {
		View p = host.find(parent);
		p.findViewById(p.getResources().getIdentifier(child, "id", host.top().getPackageName())).performClick();
		host.settle();
	}

	/** Types into the EditText with id child inside the view with id parent. */
	void typeIn(String parent, String child, String text) throws Exception {
		View p = host.find(parent);
		((TextView) p.findViewById(p.getResources().getIdentifier(child, "id", host.top().getPackageName()))).setText(text);
		host.settle();
	}

	/** The view below v (or v) that shows the text. */
	static View viewShowing(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = viewShowing(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
