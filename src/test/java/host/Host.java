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

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of Android for the app under Robolectric: it creates the activities that the app
 * starts and shows them in turn (a finished one gives way to the one below it), runs the main
 * looper until the app is quiet, and acts on the screen as a person does.
 */
public class Host {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The intent each screen of the stack was started with. */
	private final List<Intent> intents = new ArrayList<>();
	/** The services the app started, one instance each, as Android keeps them. */
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
	/** The intent that started the app's task (its first screen's, kept after that screen finished). */
	private Intent root;
	/** Whether the app is in the background (the home screen in front, the stack's top stopped). */
	private boolean background;
	/** How many of the app's toasts have been printed. */
	private int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
	/** The permission prompts answered, each once. */
	private final java.util.Set<org.robolectric.shadows.ShadowActivity.PermissionsRequest> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	/** Starts the app from the manifest's launcher activity. */
	public static Host launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		amrEncoder();
		microphone();
		amrPlayer();
		rsaCipher();
		// a phone's external storage is mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		OutsideApps.install();
		CameraDevice.install();
		Video.player();
		Host host = new Host();
		host.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		host.settle();
		return host;
	}

	/**
	 * A phone has an AMR-NB encoder (android.media.AmrInputStream, that the app's VoiceRecorder
	 * records with, looks for one): the host gives Robolectric's MediaCodec one, on the app's own
	 * AMR library (SoundUtilsNew, on opencore-amr). Each 320-byte input (one 20 ms frame of 8 kHz
	 * 16-bit PCM) gives one AMR frame (its ToC byte first, as the platform encoder writes it).
	 */
	private static void amrEncoder() throws Exception {
		android.media.MediaFormat format = new android.media.MediaFormat();
		format.setString(android.media.MediaFormat.KEY_MIME, "audio/3gpp");
		format.setInteger(android.media.MediaFormat.KEY_SAMPLE_RATE, 8000);
		format.setInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT, 1);
		org.robolectric.shadows.ShadowMediaCodecList.reset();
		org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
				.setName("host.amrnb.encoder").setIsEncoder(true)
				.setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(format).setIsEncoder(true).build())
				.build());
		final java.io.File out = java.io.File.createTempFile("host-amr", ".amr");
		out.deleteOnExit();
		org.robolectric.shadows.ShadowMediaCodec.addEncoder("host.amrnb.encoder", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(320, 64,
				new org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec() {
					long read;

					@Override
					public void onConfigured(android.media.MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
						com.alravan.audioengine.SoundUtils.setOutputPath(out.getPath());
						com.alravan.audioengine.SoundUtils.Init();
						read = 6; // past "#!AMR\n"
					}

					@Override
					public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer outBuf) {
						byte[] pcm = new byte[in.remaining()];
						in.get(pcm);
						com.alravan.audioengine.SoundUtils.convertPcmToAmrFrame(pcm, pcm.length, false);
						if (pcm.length % 320 == 0)
							com.alravan.audioengine.SoundUtils.flushBuffer();
						try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(out, "r")) {
							byte[] frame = new byte[(int) Math.max(0, Math.min(outBuf.remaining(), file.length() - read))];
							file.seek(read);
							file.readFully(frame);
							read += frame.length;
							outBuf.put(frame);
						} catch (java.io.IOException e) {
							throw new IllegalStateException(e);
						}
					}
				}));
	}

	/** A phone's microphone gives sound as it comes: here a 440 Hz tone, 8 kHz 16-bit samples in real time. */
	private static void microphone() {
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = size / 2;
				try {
					Thread.sleep(n / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < n; i++, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
					data[offset + 2 * i] = (byte) v;
					data[offset + 2 * i + 1] = (byte) (v >> 8);
				}
				return n * 2;
			}
		});
	}

	/**
	 * A phone's player plays AMR files: the host tells Robolectric's MediaPlayer the length of a
	 * file that is AMR-NB ("#!AMR\n", then 20 ms frames whose size the ToC byte gives); anything
	 * else it can't play (prepare fails).
	 */
	private static void amrPlayer() {
		final int[] frameBytes = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
				f.setAccessible(true);
				byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) f.get(source)));
				if (b.length < 6 || !new String(b, 0, 6, "US-ASCII").equals("#!AMR\n"))
					return null;
				int frames = 0;
				for (int i = 6; i < b.length; i += frameBytes[(b[i] >> 3) & 15])
					frames++;
				return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(frames * 20, 0);
			} catch (Exception e) {
				return null;
			}
		});
	}

	/**
	 * On a phone /data/data/<package> is the app's data dir (the old version opens its databases
	 * there by absolute path): the host's Context maps that path into the app's data dir.
	 */
	@org.robolectric.annotation.Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME)
	public static class DataDir extends org.robolectric.shadows.ShadowContextImpl {
		@org.robolectric.annotation.RealObject
		android.content.Context context;

		@Override
		@org.robolectric.annotation.Implementation
		public java.io.File getDatabasePath(String name) {
			String device = "/data/data/" + context.getPackageName() + "/";
			return super.getDatabasePath(name.startsWith(device) ? context.getApplicationInfo().dataDir + "/" + name.substring(device.length()) : name);
		}
	}

	/**
	 * A phone's web view runs the scripts that the app runs on its page (loadUrl of a javascript:
	 * address, evaluateJavascript): Robolectric's runs none, so the host prints each, and a page's
	 * answers from the app show.
	 */
	@org.robolectric.annotation.Implements(android.webkit.WebView.class)
	public static class Scripts extends org.robolectric.shadows.ShadowWebView {
		@Override
		@org.robolectric.annotation.Implementation
		protected void loadUrl(String url, java.util.Map<String, String> headers) {
			super.loadUrl(url, headers);
			if (url != null && url.startsWith("javascript:"))
				System.out.println("script: " + url.substring(11));
		}

		@Override
		@org.robolectric.annotation.Implementation
		protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
			super.evaluateJavascript(script, callback);
			System.out.println("script: " + (script.startsWith("javascript:") ? script.substring(11) : script));
		}
	}

	/**
	 * A phone's RSA cipher (Android's Conscrypt) gives the size of the blocks it encrypts; the JDK's
	 * gives 0, and the Alipay SDK, that encrypts its request key in blocks of that size, loops forever.
	 */
	private static void rsaCipher() {
		java.security.Security.removeProvider("HostRSA");
		java.security.Security.insertProviderAt(new java.security.Provider("HostRSA", 1.0, "Conscrypt's RSA cipher, as on a phone") {
			{
				put("Cipher.RSA/ECB/PKCS1Padding", "org.conscrypt.OpenSSLCipherRSA$PKCS1");
			}
		}, 1);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Starts a screen as Android does in the app's one task: the launcher's intent for the running
	 * task brings it to front as it is; the manifest's launchMode and the intent's flags
	 * (FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK, CLEAR_TOP, SINGLE_TOP) reuse a screen of the stack,
	 * whose screens above finish, and hand it the intent (onNewIntent); else a new screen goes on top.
	 */
	public void show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// the screen gets its own copy of the intent, as Android hands it over through a Parcel
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		intent.setExtrasClassLoader(cls.getClassLoader());
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && !stack.isEmpty() && intent.filterEquals(root)) {
			if (background)
				stack.get(stack.size() - 1).restart().start().resume();
			foreground();
			return;
		}
		int mode = android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (android.content.pm.PackageManager.NameNotFoundException notDeclared) {
		}
		boolean singleTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean clearTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
			finishAbove(-1);
		int at = stack.size() - 1;
		while (at >= 0 && (stack.get(at).get().getClass() != cls || stack.get(at).get().isFinishing()))
			at--;
		if (at >= 0 && (clearTop || singleTop && at == stack.size() - 1)) {
			boolean resumed = at == stack.size() - 1 && !background;
			finishAbove(at);
			if (singleTop || mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
				ActivityController<? extends Activity> reused = stack.get(at);
				// a resumed screen is paused for its new intent; a stopped one comes back after it
				if (resumed)
					reused.pause().newIntent(intent).resume();
				else
					reused.newIntent(intent).restart().start().resume();
				foreground();
				return;
			}
			// a standard screen cleared to the top is finished and made anew
			finishAbove(at - 1);
		}
		if (!stack.isEmpty() && !background)
			stack.get(stack.size() - 1).pause().stop();
		if (stack.isEmpty())
			root = intent;
		// the shown screen's window gets the focus, as on a phone (screens load on their first focus)
		stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		intents.add(intent);
		foreground();
	}

	/** Finishes the screens above that index of the stack (the one in front is paused and stopped first). */
	private void finishAbove(int index) {
		for (int i = stack.size() - 1; i > index; i--) {
			ActivityController<? extends Activity> done = stack.remove(i);
			intents.remove(i);
			if (!done.get().isFinishing())
				done.get().finish();
			if (i == stack.size() && !background)
				done.pause().stop();
			done.destroy();
		}
	}

	/** Runs the main looper until the app is quiet, opening started activities and dropping finished ones. */
	public void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int quiet = 0; quiet < 10; ) {
			task();
			// the app's clock moves on with the real one, so delayed work (splash, timers) runs too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (List<android.widget.Toast> shown = shadowOf(app).getShownToasts(); toasts < shown.size(); toasts++)
				System.out.println("toast: " + toastText(shown.get(toasts)));
			if (!stack.isEmpty() && answerPermissions(stack.get(stack.size() - 1))) {
				quiet = 0;
				continue;
			}
			if (!stack.isEmpty()) {
				for (View w : windows())
					computeScrolls(w);
				if (finishPageLoads(top().getWindow().getDecorView())) {
					quiet = 0;
					continue;
				}
			}
			if (!stack.isEmpty() && CameraDevice.step(background ? null : top())) {
				quiet = 0;
				continue;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				startService(service);
				quiet = 0;
				continue;
			}
			Intent stopped = shadowOf(app).getNextStoppedService();
			if (stopped != null && stopped.getComponent() != null) {
				org.robolectric.android.controller.ServiceController<? extends android.app.Service> s = services.remove(stopped.getComponent().getClassName());
				if (s != null)
					s.destroy();
				quiet = 0;
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
				quiet = 0;
				continue;
			}
			if (next != null && !stack.isEmpty()) {
				OutsideApps.answer(this, stack.get(stack.size() - 1), next);
				quiet = 0;
				continue;
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				Intent request = intents.remove(intents.size() - 1);
				done.pause().stop().destroy();
				if (!stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					below.restart().start();
					// a screen started for a result (a request code of 0 or more) hands it back before the one below
					// resumes, as Android does; Robolectric records a plain start with -1, and that one hears none
					try {
						Object started = org.robolectric.util.ReflectionHelpers.callInstanceMethod(shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()),
								"getTargetAndRequestCodeForIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, request));
						if (org.robolectric.util.ReflectionHelpers.<Integer>getField(started, "requestCode") >= 0)
							shadowOf(below.get()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
					}
					below.resume();
				}
				quiet = 0;
				continue;
			}
			// a finished screen below the top one goes away too (its pause and stop came when it was covered)
			for (int i = stack.size() - 2; i >= 0; i--)
				if (stack.get(i).get().isFinishing()) {
					intents.remove(i);
					stack.remove(i).destroy();
					quiet = 0;
				}
			Thread.sleep(100);
			quiet++;
		}
	}

	/** ActivityManager lists the app's task (getRunningTasks), its first screen at the base and the screen in front on top, as a phone does. */
	private void task() {
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!stack.isEmpty()) {
			android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).get().getComponentName();
			task.topActivity = top().getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Creates the service on its first start and hands it each start command, as Android does (none for a service the manifest does not declare). */
	private void startService(Intent intent) throws ClassNotFoundException {
		if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null)
			return;
		String name = intent.getComponent().getClassName();
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> s = services.get(name);
		if (s == null) {
			s = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
			services.put(name, s);
		}
		s.withIntent(intent).startCommand(0, services.size());
	}

	public void type(String id, String text) throws Exception {
		View v = find(id);
		// the question and answer editor is a page in a web view: what is typed there reaches the app through its setHtml
		if (v instanceof com.ixrorex.shouxiner.view.RichEditorView)
			((com.ixrorex.shouxiner.view.RichEditorView) v).setHtml(text);
		else
			((TextView) v).setText(text);
		settle();
	}

	/** Clicks the view with that id name, or the visible view showing that text. */
	public void click(String idOrText) throws Exception {
		View found = find(idOrText);
		List<View> shown = new ArrayList<>();
		if (!found.isShown()) // a finger taps what shows: a view of that id that shows comes first
			for (View w : windows())
				visible(w, v -> v.getId() == found.getId() && v.isShown(), shown);
		tap(shown.isEmpty() ? found : shown.get(0));
		settle();
	}

	/**
	 * Clicks the nth (from 1) visible view with that id name, in the topmost window that has one: a
	 * view without text that shares its id with others (a grid's cells).
	 */
	public void click(String id, int n) throws Exception {
		int wanted = top().getResources().getIdentifier(id, "id", top().getPackageName());
		List<View> views = new ArrayList<>();
		for (View w : windows())
			if (views.isEmpty() && wanted != 0)
				visible(w, v -> v.getId() == wanted && !besideScreen(v), views);
		if (views.size() < n)
			throw new IllegalArgumentException("no view " + id + " " + n);
		tap(views.get(n - 1));
		settle();
	}

	/**
	 * Taps the view as a finger does: a view that takes no clicks hears a touch down and up at its
	 * centre (its touch listener); when it takes no touch, the first view from it upwards that takes
	 * clicks gets the click (a disabled one takes the tap and does nothing); a row of a list or grid
	 * (or a view in it that takes none) runs the list's item click for the row's position, a row of
	 * a recycler view its own click listener.
	 */
	public void tap(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		if (!v.isClickable() && !v.isLongClickable() && v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			// a disabled view takes the touch and does nothing (View.onTouchEvent)
			if (p.isClickable()) {
				if (p.isEnabled())
					p.performClick();
				return;
			}
			if (p.getParent() instanceof android.widget.AbsListView) {
				android.widget.AbsListView list = (android.widget.AbsListView) p.getParent();
				int position = list.getPositionForView(p);
				if (position != android.widget.AdapterView.INVALID_POSITION && list.getAdapter().isEnabled(position))
					list.performItemClick(p, position, list.getItemIdAtPosition(position));
				return;
			}
			if (p.getParent() instanceof android.support.v7.widget.RecyclerView) {
				p.performClick();
				return;
			}
		}
	}

	/** Long-presses the view: the first view from it upwards that takes long clicks, or a row's item long click (or its context menu). */
	public void longclick(String idOrText) throws Exception {
		View v = find(idOrText);
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			if (p.isLongClickable()) {
				p.performLongClick();
				settle();
				return;
			}
			if (p.getParent() instanceof android.widget.AbsListView) {
				android.widget.AbsListView list = (android.widget.AbsListView) p.getParent();
				int position = list.getPositionForView(p);
				if (position != android.widget.AdapterView.INVALID_POSITION && list.getAdapter().isEnabled(position)) {
					java.lang.reflect.Method press = android.widget.AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
					press.setAccessible(true);
					press.invoke(list, p, position, list.getItemIdAtPosition(position));
				}
				settle();
				return;
			}
			if (p.getParent() instanceof android.support.v7.widget.RecyclerView)
				break;
		}
		v.performLongClick();
		settle();
	}

	/**
	 * The keyboard's action key on the field: the action its input connection gives the keyboard
	 * (the field's imeOptions), which TextView.onEditorAction hands to its OnEditorActionListener and,
	 * when that does not take it, sends as the Enter key; a field without an action key (several
	 * lines) gets the Enter key.
	 */
	public void enter(String id) throws Exception {
		TextView field = (TextView) find(id);
		field.requestFocus();
		android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
		android.view.inputmethod.InputConnection input = field.onCreateInputConnection(info);
		if (input != null && (info.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0)
			input.performEditorAction(info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
		else
			for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
				long now = android.os.SystemClock.uptimeMillis();
				field.getRootView().dispatchKeyEvent(new android.view.KeyEvent(now, now, action, android.view.KeyEvent.KEYCODE_ENTER, 0, 0,
						android.view.KeyCharacterMap.VIRTUAL_KEYBOARD, 0, android.view.KeyEvent.FLAG_SOFT_KEYBOARD | android.view.KeyEvent.FLAG_KEEP_TOUCH_MODE));
			}
		settle();
	}

	/**
	 * Scrolls so that the view shows: a view with that id name, or the view showing that text (a row
	 * of a list that is not laid out yet is looked for in the list's adapter, and the list scrolls to
	 * it). A list named by its id (or a view that holds one, as pull-to-refresh does) scrolls to its last row.
	 */
	public void scroll(String idOrText) throws Exception {
		View v = null;
		for (View w : windows()) {
			int id = w.getResources().getIdentifier(idOrText, "id", top().getPackageName());
			v = id != 0 ? w.findViewById(id) : findText(w, idOrText);
			if (v != null)
				break;
		}
		List<View> lists = new ArrayList<>();
		if (v != null && findText(v, idOrText) == null)
			lists(v, lists);
		if (!lists.isEmpty())
			v = lists.get(0);
		if (v instanceof android.widget.AbsListView)
			((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
		else if (v instanceof android.support.v7.widget.RecyclerView)
			((android.support.v7.widget.RecyclerView) v).scrollToPosition(((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() - 1);
		else if (v != null)
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
		else if (!scrollToRow(idOrText))
			throw new IllegalArgumentException("no view " + idOrText);
		settle();
	}

	/** Scrolls the list of the screen whose adapter has a row showing the text to that row. */
	private boolean scrollToRow(String text) {
		List<View> lists = new ArrayList<>();
		for (View w : windows())
			lists(w, lists);
		for (View list : lists)
			if (list instanceof android.widget.AbsListView) {
				android.widget.AbsListView l = (android.widget.AbsListView) list;
				for (int i = 0; i < l.getCount(); i++)
					if (findText(l.getAdapter().getView(i, null, l), text) != null) {
						l.setSelection(i);
						return true;
					}
			} else {
				android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) list;
				android.support.v7.widget.RecyclerView.Adapter adapter = r.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
					android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(r, adapter.getItemViewType(i));
					adapter.bindViewHolder(row, i);
					if (findText(row.itemView, text) != null) {
						r.scrollToPosition(i);
						return true;
					}
				}
			}
		return false;
	}

	private static void lists(View v, List<View> out) {
		visible(v, l -> l instanceof android.widget.AbsListView && ((android.widget.AbsListView) l).getAdapter() != null
				|| l instanceof android.support.v7.widget.RecyclerView, out);
	}

	/** The visible views from v down (depth first, a hidden view's own views left out) that keep takes. */
	static void visible(View v, java.util.function.Predicate<View> keep, List<View> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (keep.test(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				visible(((ViewGroup) v).getChildAt(i), keep, out);
	}

	/** Swipes the pager that is (or holds) the view one page on: left shows the next page, right the one before. */
	public void swipe(String idOrText, String direction) throws Exception {
		View v = find(idOrText);
		while (!(v instanceof android.support.v4.view.ViewPager) && v.getParent() instanceof View)
			v = (View) v.getParent();
		if (!(v instanceof android.support.v4.view.ViewPager))
			throw new IllegalArgumentException("no pager at " + idOrText);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
		int page = pager.getCurrentItem() + ("left".equals(direction) ? 1 : "right".equals(direction) ? -1 : 0);
		if (page >= 0 && pager.getAdapter() != null && page < pager.getAdapter().getCount())
			pager.setCurrentItem(page, false);
		settle();
	}

	/** Presses the view, holds it for the seconds while the app runs (the main looper with the real clock), and lets go. */
	public void hold(String idOrText, double seconds) throws Exception {
		View v = find(idOrText);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * The windows of the screen in front, the topmost first: the dialogs, popup windows and menus that
	 * the top screen shows (the window manager's root views of its context, or sub-windows of its
	 * window), then its own window.
	 */
	public List<View> windows() {
		Activity a = top();
		View screen = a.getWindow().getDecorView();
		List<View> out = new ArrayList<>();
		List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View w = roots.get(i);
			if (w != screen && w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE
					&& (activityOf(w.getContext()) == a || screen.getWindowToken() != null && w.getApplicationWindowToken() == screen.getWindowToken()))
				out.add(w);
		}
		out.add(screen);
		return out;
	}

	private static Activity activityOf(android.content.Context c) {
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper)
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/**
	 * The back key goes to the window in front that takes keys, as on a phone: a dialog (cancelled
	 * when cancelable), a focusable popup window or menu (dismissed), or their own key listeners;
	 * else to the screen.
	 */
	public void back() throws Exception {
		View front = windows().stream().filter(w -> (((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags
				& android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0).findFirst().get();
		if (front == top().getWindow().getDecorView())
			top().onBackPressed();
		else
			for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP })
				front.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The visible texts of the screen, one a line, each behind the id name of its view. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		for (View w : windows()) {
			if (w != top().getWindow().getDecorView())
				out.append("  -- window in front\n");
			texts(w, out);
		}
		return out.toString();
	}

	public void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The phone's position fix: the platform's LocationManager reports it (as the last known position and to its listeners). */
	public void location(double latitude, double longitude) throws Exception {
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
	}

	/** Whether the home screen is in front of the app. */
	public boolean isBackground() {
		return background;
	}

	/**
	 * The home key: the app goes to the background, its screen in front is paused and stopped, and
	 * the system ranks its process below the foreground (what ActivityManager tells the app).
	 */
	public void home() throws Exception {
		if (!background && !stack.isEmpty())
			stack.get(stack.size() - 1).userLeaving().pause().stop().saveInstanceState(new android.os.Bundle());
		background = true;
		importance(services.isEmpty() ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
		settle();
	}

	/** The app's icon on the launcher: its launch intent, as the launcher starts it (a running task comes to front). */
	public void launcher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
		settle();
	}

	private void foreground() {
		background = false;
		importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	private static void importance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), new String[] { app.getPackageName() });
		process.uid = android.os.Process.myUid();
		process.importance = importance;
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
	}

	private static android.service.notification.StatusBarNotification[] shownNotifications() {
		return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getActiveNotifications();
	}

	/** The posted notifications, numbered, each with its title and text. */
	public String notifications() {
		StringBuilder out = new StringBuilder();
		android.service.notification.StatusBarNotification[] shown = shownNotifications();
		for (int i = 0; i < shown.length; i++) {
			android.os.Bundle extras = shown[i].getNotification().extras;
			out.append("  ").append(i + 1).append(". ").append(extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(": ")
					.append(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	/** Taps notification n (from 1, as notifications() numbers them): its PendingIntent is sent, and an auto-cancel one goes away. */
	public void open(int n) throws Exception {
		android.service.notification.StatusBarNotification shown = shownNotifications()[n - 1];
		android.app.Notification note = shown.getNotification();
		if ((note.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0)
			((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
					.cancel(shown.getTag(), shown.getId());
		note.contentIntent.send();
		settle();
	}

	/**
	 * Another phone, signed in as the user with that mobile, sends the user of this one a chat
	 * message through the IM stand-in; the app's IM connection brings it.
	 */
	public void message(String fromMobile, String text) throws Exception {
		if (stubserver.ImServer.send(fromMobile, text) == 0)
			throw new IllegalStateException("no one else is connected to the IM server");
		Thread.sleep(500);
		settle();
	}

	/**
	 * The web page in front follows a link, as a tap on it or the page's script does: the web view
	 * asks its client (shouldOverrideUrlLoading) and loads the URL unless the client takes it.
	 */
	public void link(final String url) throws Exception {
		android.webkit.WebView web = frontWebView(top().getWindow().getDecorView());
		if (web == null)
			throw new IllegalStateException("no web page in front");
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
			public android.net.Uri getUrl() {
				return android.net.Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public java.util.Map<String, String> getRequestHeaders() {
				return java.util.Collections.emptyMap();
			}
		};
		if (client == null || !client.shouldOverrideUrlLoading(web, request))
			web.loadUrl(url);
		settle();
	}

	private static android.webkit.WebView frontWebView(View v) {
		if (v instanceof android.webkit.WebView && v.isShown())
			return (android.webkit.WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView found = frontWebView(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A permission prompt of the screen in front is answered as a user who allows it: what the
	 * manifest asks for is granted (the rest refused, as Android does), and the screen, paused under
	 * the prompt, hears the answer (onRequestPermissionsResult) and resumes.
	 */
	private boolean answerPermissions(ActivityController<? extends Activity> front) throws Exception {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(front.get()).getLastRequestedPermission();
		if (request == null || !answered.add(request))
			return false;
		Application app = RuntimeEnvironment.getApplication();
		List<String> declared = java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			boolean allowed = declared.contains(request.requestedPermissions[i]);
			if (allowed)
				shadowOf(app).grantPermissions(request.requestedPermissions[i]);
			results[i] = allowed ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
		}
		front.pause();
		front.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		front.resume();
		return true;
	}

	private static String toastText(android.widget.Toast toast) {
		String text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text");
		if (text != null || toast.getView() == null)
			return text;
		StringBuilder out = new StringBuilder();
		texts(toast.getView(), out);
		return out.toString().trim().replaceAll("\\s*\n\\s*", " ");
	}

	public View find(String name) {
		Activity a = top();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		// the topmost window first: a dialog, popup window or menu in front, then the screen
		for (View w : windows()) {
			View v = id != 0 ? w.findViewById(id) : null;
			if (v == null)
				v = findText(w, name);
			if (v != null)
				return v;
		}
		throw new IllegalArgumentException("no view " + name);
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) // as the words show
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE || besideScreen(v))
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof android.widget.EditText) // an empty field shows its hint, or its box
				t = "(field" + (((TextView) v).getHint() == null ? "" : ": " + ((TextView) v).getHint()) + ")";
			if (t.length() > 0) {
				String id = v.getId() > 0 ? idName(v) : "";
				out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(t).append('\n');
			}
		}
		if (v instanceof android.webkit.WebView)
			page((android.webkit.WebView) v, out);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * A web page reads as a phone shows it: Robolectric's web view draws nothing, so the host
	 * fetches the page it loaded and lists its text, each link with its address (for `link`).
	 */
	private static void page(android.webkit.WebView web, StringBuilder out) {
		String url = pageUrl(web);
		out.append("  [").append(idName(web)).append("] page ").append(url == null ? "" : url).append('\n');
		if (url == null || !url.startsWith("http"))
			return;
		String html;
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			html = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			out.append("    (not loaded: ").append(e).append(")\n");
			return;
		}
		String text = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "")
				.replaceAll("(?is)<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", "$2 (link $1)")
				.replaceAll("(?i)<(br|p|li|h\\d|div|tr)[^>]*>", "\n").replaceAll("<[^>]*>", "")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		for (String line : text.split("\n"))
			if (!line.trim().isEmpty())
				out.append("    ").append(line.trim()).append('\n');
	}

	/** The address of the page the web view loaded; null for none, or for a script the app ran on its page (the rich editor). */
	private static String pageUrl(android.webkit.WebView web) {
		String url = shadowOf(web).getLastLoadedUrl();
		return url == null || url.startsWith("javascript:") ? null : url;
	}

	/**
	 * Scrolls that run frame by frame (a drawer opening, a pager settling) move on, as the frames a
	 * phone draws move them: Robolectric draws nothing unless a shot is taken.
	 */
	private static void computeScrolls(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				computeScrolls(((ViewGroup) v).getChildAt(i));
	}

	/** Web views of the screen whose load was finished, by the load (address and reload count). */
	private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<>();

	/**
	 * A page that a web view of the screen began to load finishes loading, as on a phone: its
	 * client hears onPageStarted, its chrome client 100% and the client onPageFinished
	 * (Robolectric's web view loads nothing itself).
	 */
	private boolean finishPageLoads(View v) {
		if (v instanceof android.webkit.WebView) {
			android.webkit.WebView web = (android.webkit.WebView) v;
			String url = pageUrl(web);
			String load = url + "#" + shadowOf(web).getReloadInvocations();
			if (url != null && !load.equals(loaded.put(web, load))) {
				android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
				if (client != null)
					client.onPageStarted(web, url, null);
				if (shadowOf(web).getWebChromeClient() != null)
					shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
				if (client != null)
					client.onPageFinished(web, url);
				return true;
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (finishPageLoads(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** A view wholly left or right of the screen (a pager's neighbouring page) is not seen. */
	private static boolean besideScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return v.getWidth() > 0 && (at[0] + v.getWidth() <= 0 || at[0] >= v.getResources().getDisplayMetrics().widthPixels);
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
