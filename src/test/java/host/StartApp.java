package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The host: starts the app the way Android does (its Application, then the manifest's launcher
 * activity) and lets a person act on the screen with lines read from standard input:
 *   type ID TEXT   put TEXT into the view with id name ID
 *   click ID|TEXT  click the view with that id name, or the visible view showing that text
 *   back           press back
 *   texts          print the visible texts of the screen
 *   shot FILE      save a screenshot (PNG)
 * Activities that the app starts are created and shown in turn; a finished one gives way to the
 * one below it. The server stand-ins (stubs/server) run in the same process. Run by ./start (README).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	@Test
	public void run() throws Exception {
		stubserver.StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		System.out.println("> ready: " + top().getClass().getSimpleName());
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			String[] w = line.split(" ", 3);
			try {
				act(w);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			settle();
			System.out.println("> " + (stack.isEmpty() ? "(no screen)" : top().getClass().getSimpleName()));
			if (stack.isEmpty())
				break;
		}
	}

	private void act(String[] w) throws Exception {
		Activity a = top();
		switch (w[0]) {
		case "type":
			((TextView) find(a, w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "click":
			View v = find(a, line(w, 1));
			if (!v.performClick())
				System.out.println("! nothing handles the click");
			break;
		case "back":
			a.onBackPressed();
			break;
		case "texts":
			printTexts(a.getWindow().getDecorView());
			break;
		case "shot":
			View root = a.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(w[1])) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + w[1]);
			break;
		default:
			System.out.println("! unknown action: " + w[0]);
		}
	}

	private static String line(String[] w, int from) {
		StringBuilder b = new StringBuilder(w[from]);
		for (int i = from + 1; i < w.length; i++)
			b.append(' ').append(w[i]);
		return b.toString();
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper until the app is quiet, opening started activities and dropping finished ones. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int quiet = 0; quiet < 10; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
				quiet = 0;
				continue;
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				done.pause().stop().destroy();
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).restart().start().resume();
				quiet = 0;
				continue;
			}
			Thread.sleep(100);
			quiet++;
		}
	}

	private static View find(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = id != 0 ? a.findViewById(id) : null;
		if (v == null)
			v = findText(a.getWindow().getDecorView(), name);
		if (v == null)
			throw new IllegalArgumentException("no view " + name);
		return v;
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View clickableParent(View v) {
		View p = v;
		while (!p.isClickable() && p.getParent() instanceof View)
			p = (View) p.getParent();
		return p.isClickable() ? p : v;
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				String id = v.getId() > 0 ? safeName(v) : "";
				System.out.println("  " + (id.isEmpty() ? "" : "[" + id + "] ") + t);
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	private static String safeName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
