package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;
import com.ixrorex.shouxiner.service.NettyPushService;

import host.Host;
import stubserver.Store;
import stubserver.StubServer;
import jobs.home.FreshInstallJobTest;

/** Steps shared by the message and chat job tests. */
@SuppressWarnings("unchecked")
abstract class ChatJobTest extends FreshInstallJobTest {

	/**
	 * The app's process ends with the test: its IM connection closes (the IM stand-in keeps running
	 * in the JVM, and would go on handing the user's messages to it).
	 */
	@After
	public void endIm() throws Exception {
		NettyPushService.stop(RuntimeEnvironment.getApplication());
		host.settle();
	}

	/** Signs in and opens the message screen from the circle tab's message icon. */
	protected void openMessages(String username) throws Exception {
		logIn(username, "123456");
		messageIcon();
	}

	/**
	 * Taps the message icon of the circle tab's title. MainActivity checks the circle tab before its
	 * group list is filled, and then shows the join-a-class pages: a person switches tabs, and the
	 * circle tab comes back with the class.
	 */
	protected void messageIcon() throws Exception {
		if (host.top().findViewById(R.id.titleview_right1_text) == null) {
			host.click("tab_btn_class");
			host.click("tab_btn_circle");
		}
		host.click("titleview_right1_text");
		assertEquals(host.texts(), "MessageActivity", host.top().getClass().getSimpleName());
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
		Field singletons = FreshInstallJobTest.class.getDeclaredField("SINGLETONS");
		singletons.setAccessible(true);
		for (Class<?> page : (Class<?>[]) singletons.get(null))
			for (Field f : page.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == page) {
					f.setAccessible(true);
					f.set(null, null);
				}
		host = Host.launch();
		logIn(username, "123456");
		assertEquals(host.texts(), "MainActivity", host.top().getClass().getSimpleName());
	}

	/**
	 * Another user's phone on the IM socket, speaking the stand-in's protocol (see ImServer): frames
	 * of int length, byte type, int id and a msgpack payload. It logs in with a session of that user
	 * (as the HTTP login makes one) and sends chat messages.
	 */
	protected static final class ImPhone implements AutoCloseable {
		private final Socket socket;
		private final DataOutputStream out;
		private final DataInputStream in;
		private int nextId = 1;

		ImPhone(Store store, long uid) throws Exception {
			String suid = "chat-session-" + uid;
			Field sessions = Store.class.getDeclaredField("sessions");
			sessions.setAccessible(true);
			synchronized (store) {
				((Map<String, Object>) sessions.get(store)).put(suid, uid);
			}
			Method address = StubServer.class.getDeclaredMethod("address");
			address.setAccessible(true);
			socket = new Socket((InetAddress) address.invoke(null), Integer.getInteger("stub.im.port", 2016));
			socket.setSoTimeout(5000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			Map<String, Object> login = new LinkedHashMap<>();
			login.put("uid", uid);
			login.put("suid", suid);
			login.put("device", "chat");
			write(1, pack(login));
			assertEquals(1, readReply());
		}

		/** Sends a chat message (target 1: to a user, 2: to a chat group) and waits for the server's ack. */
		void send(int target, String to, String msg) throws Exception {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("to", to);
			data.put("sid", (long) nextId);
			data.put("msg", msg);
			Map<String, Object> pack = new LinkedHashMap<>();
			pack.put("version", 201603L);
			pack.put("target", (long) target);
			pack.put("data", pack(data));
			write(2, pack(pack));
			while (readReply() != 3)
				;
		}

		private void write(int type, byte[] payload) throws Exception {
			out.writeInt(5 + payload.length);
			out.writeByte(type);
			out.writeInt(nextId++);
			out.write(payload);
			out.flush();
		}

		/** Reads frames until a reply (login or ack); acknowledges the messages in between. */
		private int readReply() throws Exception {
			while (true) {
				int length = in.readInt();
				int type = in.readByte();
				int id = in.readInt();
				in.readFully(new byte[length - 5]);
				if (type == 2) {
					out.writeInt(5);
					out.writeByte(3);
					out.writeInt(id);
					out.flush();
					continue;
				}
				return type;
			}
		}

		private static byte[] pack(Map<String, Object> map) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Packer packer = new MessagePack().createPacker(bytes);
			packer.writeMapBegin(map.size());
			for (Map.Entry<String, Object> e : map.entrySet()) {
				packer.write(e.getKey());
				if (e.getValue() instanceof byte[])
					packer.write((byte[]) e.getValue());
				else if (e.getValue() instanceof Long)
					packer.write(((Long) e.getValue()).longValue());
				else
					packer.write(String.valueOf(e.getValue()));
			}
			packer.writeMapEnd();
			packer.flush();
			return bytes.toByteArray();
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}

	/** Waits for what the IM socket brings, as the screen idles. */
	protected void waitForIm() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(500);
			host.settle();
		}
	}
}
