package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start: runs the app the way Android does (its Application, then the manifest's launcher
 * activity) with the server stand-ins (stubs/server) in the same process, and lets a person act on
 * the screen with lines read from standard input:
 *   type ID TEXT   put TEXT into the view with id name ID
 *   click ID|TEXT  tap the view with that id name, or the visible view showing that text (on a
 *                  row of a list: the row's item click); a dialog, popup window or menu in front
 *                  comes first, here and in type, texts and the actions below
 *   click ID N     tap the Nth visible view with that id name
 *   longclick ID|TEXT  long-press the view (on a row of a list: the row's item long click)
 *   enter ID       press the keyboard's action key on the field (its editor action, else Enter)
 *   scroll ID|TEXT scroll so the view, or the list row showing the text, shows (a list's id: its last row)
 *   swipe ID left|right  turn the pager one page (left: the next one)
 *   hold ID SECONDS  press the view, hold it for SECONDS while the app runs, let go
 *   back           press back
 *   texts          print the visible texts of the screen
 *   shot FILE      save a screenshot (PNG)
 *   home           go to the home screen (the app goes to the background)
 *   launcher       tap the app's icon (its running task comes back to front)
 *   notifications  print the posted notifications, numbered, with title and text
 *   open N         tap notification N
 *   message MOBILE TEXT  the user with that mobile sends this phone's user a chat message from another phone
 *                  (a service account's name for MOBILE: the account sends her a service message)
 *   link URL       the web page in front follows a link (through its WebViewClient)
 *   camera FILE    the phone's camera sees the picture in FILE (its preview frames and photos show it)
 *   location LAT LNG  the phone's position fix (the platform's LocationManager reports it)
 * Toasts print as they show ("toast: TEXT"), scripts run on a web page too ("script: ...");
 * permission prompts are answered by allowing.
 * Run by ./start (README).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		stubserver.StubServer.start();
		Host host = Host.launch();
		System.out.println("> " + host.top().getClass().getSimpleName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && host.top() != null; ) {
			String[] w = line.trim().split(" ", 3);
			try {
				// on the home screen the app's views are out of reach: a phone there lets a user open the app or a notification
				if (host.isBackground() && !w[0].matches("home|launcher|notifications|open|message|")) {
					System.out.println("! the app is in the background (launcher or open N brings it back)");
					continue;
				}
				switch (w[0]) {
				case "type":
					host.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "click":
					if (w.length == 3 && w[2].matches("\\d+") && host.top().getResources().getIdentifier(w[1], "id", host.top().getPackageName()) != 0)
						host.click(w[1], Integer.parseInt(w[2]));
					else
						host.click(line.trim().substring(6));
					break;
				case "longclick":
					host.longclick(line.trim().substring(10));
					break;
				case "enter":
					host.enter(w[1]);
					break;
				case "scroll":
					host.scroll(line.trim().substring(7));
					break;
				case "swipe":
					host.swipe(w[1], w[2]);
					break;
				case "hold":
					host.hold(w[1], Double.parseDouble(w[2]));
					break;
				case "back":
					host.back();
					break;
				case "texts":
					System.out.print(host.texts());
					break;
				case "shot":
					host.shot(w[1]);
					System.out.println("saved " + w[1]);
					break;
				case "home":
					host.home();
					break;
				case "launcher":
					host.launcher();
					break;
				case "notifications":
					System.out.print(host.notifications());
					break;
				case "open":
					host.open(Integer.parseInt(w[1]));
					break;
				case "message":
					host.message(w[1], w.length > 2 ? w[2] : "");
					break;
				case "link":
					host.link(w[1]);
					break;
				case "camera":
					CameraDevice.scene(w[1]);
					host.settle();
					break;
				case "location":
					host.location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
					break;
				case "":
					continue;
				default:
					System.out.println("! unknown action: " + w[0]);
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			System.out.println("> " + (host.top() == null ? "(no screen)" : host.isBackground() ? "(home screen)" : host.top().getClass().getSimpleName()));
		}
	}
}
