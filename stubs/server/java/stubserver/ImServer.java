package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

/**
 * Stand-in for the IM server the app's NettyPushService talks to (imnew.core.netty.IMClient): a TCP
 * server on the stand-ins' loopback address (StubServer.address()), port -Dstub.im.port (2016, the port the login reply names).
 *
 * Frames: int length (of what follows), byte type, int messageId, payload. Types: 1 login (payload
 * msgpack {uid, suid, device}; answered with the same type and id, {code, msg}: 0 when the suid is
 * a session of that uid in the HTTP stand-in's Store), 2 message (payload msgpack IMPack {version,
 * target, data}), 3 ack of the frame with that id, 4 heartbeat (answered), 5 logout.
 *
 * Messages: target 1 (private, data {from, to, id, sid, ts, stats, msg}) goes to the user "to",
 * target 2 (group, data as private plus gver) to every member of the chat group "to" (the Store's
 * chatGroups), target 7 (ids read) marks messages read. The server gives each message its id and ts,
 * hands it to the receivers with sid 0 and back to the sender's connections with the sender's sid
 * (that is how the sender matches its copy). A frame not acknowledged by a receiver, because it is
 * offline or its connection broke, is kept and sent at its next login. Every delivered message is
 * also stored as an IMPack row (table imPacks: uid, sessionid, data base64) for /sxim history.
 * A chat group that changes in the Store is told to its members (target 5, see watchGroups), and a
 * service message stored for a user reaches her when she is connected (target 3, see pushPubMessages).
 */
public final class ImServer {
	static final byte TYPE_LOGIN = 1;
	static final byte TYPE_MESSAGE = 2;
	static final byte TYPE_ACK = 3;
	static final byte TYPE_HEARTBEAT = 4;
	static final byte TYPE_LOGOUT = 5;

	static final int VERSION = 201603;

	private static Store store;
	private static ServerSocket serverSocket;
	private static final AtomicInteger nextFrameId = new AtomicInteger(1);
	/** Logged-in connections by uid. */
	private static final Map<Long, List<Connection>> online = new HashMap<>();
	/** Frames (IMPack bytes) waiting for a user who is offline, oldest first. */
	private static final Map<Long, List<byte[]>> offline = new HashMap<>();

	private ImServer() {
	}

	/** Starts listening once per JVM; a port that is already taken is left to the server on it. */
	public static synchronized void start(Store s) throws IOException {
		if (serverSocket != null)
			return;
		store = s;
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		try {
			socket.bind(new InetSocketAddress(StubServer.address(), Integer.getInteger("stub.im.port", 2016)), 50);
		} catch (BindException e) {
			socket.close();
			return;
		}
		serverSocket = socket;
		Thread accept = new Thread(ImServer::acceptLoop, "stub-im-accept");
		accept.setDaemon(true);
		accept.start();
		Thread groups = new Thread(ImServer::watchGroups, "stub-im-groups");
		groups.setDaemon(true);
		groups.start();
	}

	/**
	 * Chat groups change through the HTTP stand-in (/sxim: members, name, image, drop). Each change
	 * (a new version, or the group gone) is told to the old and new members with a group update
	 * (target 5, data: the list of changed gids), so their cached copy is fetched again.
	 */
	private static void watchGroups() {
		Map<Long, Long> versions = new HashMap<>();
		Map<Long, List<Long>> memberLists = new HashMap<>();
		boolean first = true;
		while (true) {
			Map<Long, Long> nowVersions = new HashMap<>();
			Map<Long, List<Long>> nowMembers = new HashMap<>();
			synchronized (store) {
				for (Map<String, Object> g : store.table("chatGroups")) {
					long gid = Api.num(g.get("gid"));
					nowVersions.put(gid, Api.num(g.get("version")));
					List<Long> uids = new ArrayList<>();
					for (Map<String, Object> m : ImApi.members(g))
						uids.add(Api.num(m.get("uid")));
					nowMembers.put(gid, uids);
				}
			}
			if (!first) {
				Map<Long, List<Long>> changedFor = new HashMap<>();
				for (Map.Entry<Long, Long> e : versions.entrySet()) {
					Long now = nowVersions.get(e.getKey());
					if (now == null || !now.equals(e.getValue()))
						for (long uid : union(memberLists.get(e.getKey()), nowMembers.get(e.getKey())))
							changedFor.computeIfAbsent(uid, k -> new ArrayList<>()).add(e.getKey());
				}
				for (Map.Entry<Long, List<Long>> e : changedFor.entrySet()) {
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						Packer packer = new MessagePack().createPacker(bytes);
						packer.writeArrayBegin(e.getValue().size());
						for (long gid : e.getValue())
							packer.write(gid);
						packer.writeArrayEnd();
						packer.flush();
						byte[] pack = packIm(5, bytes.toByteArray());
						synchronized (ImServer.class) {
							deliverLocked(e.getKey(), pack);
						}
					} catch (IOException ignored) {
					}
				}
			}
			versions = nowVersions;
			memberLists = nowMembers;
			first = false;
			pushPubMessages();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * A service message stored for a user (the Store's pubMessages with a toUid) goes to her once she is connected, as a
	 * service message (target 3, data {from: the account, id, stats, pmsgid: the message's mid, ts}); the app fetches its
	 * articles by the mid. The row keeps its push id (pushId), so it is sent once.
	 */
	private static void pushPubMessages() {
		List<Long> connected;
		synchronized (ImServer.class) {
			connected = new ArrayList<>(online.keySet());
		}
		List<Map<String, Object>> due = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> m : store.table("pubMessages"))
				if (m.get("toUid") != null && m.get("pushId") == null && connected.contains(Api.num(m.get("toUid")))) {
					m.put("pushId", store.newId());
					due.add(m);
				}
		}
		for (Map<String, Object> m : due) {
			try {
				byte[] pack = packIm(3, pack(Api.obj("from", String.valueOf(Api.num(m.get("account"))), "id", Api.num(m.get("pushId")),
						"stats", 0, "pmsgid", Api.str(m.get("mid")), "ts", Api.num(m.get("ts")))));
				synchronized (ImServer.class) {
					deliverLocked(Api.num(m.get("toUid")), pack);
					keepHistory(Api.num(m.get("toUid")), Api.num(m.get("account")), pack);
				}
			} catch (IOException ignored) {
			}
		}
	}

	private static List<Long> union(List<Long> a, List<Long> b) {
		List<Long> all = new ArrayList<>();
		for (List<Long> list : java.util.Arrays.asList(a, b))
			if (list != null)
				for (Long uid : list)
					if (!all.contains(uid))
						all.add(uid);
		return all;
	}

	private static void acceptLoop() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				socket.setTcpNoDelay(true);
				Connection c = new Connection(socket);
				Thread t = new Thread(c::run, "stub-im-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (serverSocket.isClosed())
					return;
			}
		}
	}

	/** One client socket. */
	static final class Connection {
		final Socket socket;
		final DataOutputStream out;
		long uid;
		/** Frames sent to this client and not acknowledged yet, by frame id. */
		final Map<Integer, byte[]> unacked = new LinkedHashMap<>();

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					int length = in.readInt();
					if (length < 5 || length > 16 * 1024 * 1024)
						break;
					byte type = in.readByte();
					int id = in.readInt();
					byte[] payload = new byte[length - 5];
					in.readFully(payload);
					if (!handle(type, id, payload))
						break;
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				closed();
			}
		}

		/** Returns false to end the connection. */
		boolean handle(byte type, int id, byte[] payload) throws IOException {
			switch (type) {
				case TYPE_LOGIN:
					return login(id, payload);
				case TYPE_HEARTBEAT:
					write(TYPE_HEARTBEAT, id, new byte[0]);
					return true;
				case TYPE_LOGOUT:
					return false;
				case TYPE_ACK:
					synchronized (ImServer.class) {
						unacked.remove(id);
					}
					return true;
				case TYPE_MESSAGE:
					if (uid == 0)
						return false;
					write(TYPE_ACK, id, new byte[0]);
					try {
						received(uid, payload);
					} catch (Exception e) {
						System.err.println("ImServer: bad message from " + uid + ": " + e);
					}
					return true;
				default:
					return true;
			}
		}

		boolean login(int id, byte[] payload) throws IOException {
			Map<String, Value> map = readMap(payload);
			long who = map.get("uid") != null ? map.get("uid").asIntegerValue().getLong() : 0;
			String suid = map.get("suid") != null ? map.get("suid").asRawValue().getString() : "";
			Object sessionUid;
			synchronized (store) {
				sessionUid = store.sessions.get(suid);
			}
			boolean ok = who != 0 && sessionUid instanceof Number && ((Number) sessionUid).longValue() == who;
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("code", ok ? 0 : 1);
			reply.put("msg", ok ? "ok" : "登录失败");
			write(TYPE_LOGIN, id, pack(reply));
			if (!ok)
				return false;
			List<byte[]> waiting;
			synchronized (ImServer.class) {
				uid = who;
				online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(this);
				waiting = offline.remove(uid);
			}
			if (waiting != null)
				for (byte[] pack : waiting)
					sendPack(this, pack);
			return true;
		}

		void write(byte type, int id, byte[] payload) throws IOException {
			synchronized (out) {
				out.writeInt(5 + payload.length);
				out.writeByte(type);
				out.writeInt(id);
				out.write(payload);
				out.flush();
			}
		}

		void closed() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			synchronized (ImServer.class) {
				if (uid == 0)
					return;
				List<Connection> list = online.get(uid);
				if (list != null) {
					list.remove(this);
					if (list.isEmpty())
						online.remove(uid);
				}
				// What this client did not acknowledge waits for its next login (or goes to another
				// connection of the same user).
				for (byte[] pack : unacked.values())
					deliverLocked(uid, pack);
				unacked.clear();
			}
		}
	}

	/**
	 * Another phone, signed in as the user with that mobile, sends each other user connected here a
	 * private chat message, as its connection would (the start's `message` action: the phone under
	 * the host is the one connected); given a service account's name instead, the account sends them
	 * a service message of that text. Returns how many users it went to.
	 */
	public static int send(String fromMobile, String text) throws IOException {
		long from;
		Map<String, Object> account;
		synchronized (store) {
			Map<String, Object> user = store.first("users", "mobile", fromMobile);
			account = user == null ? store.first("pubAccounts", "name", fromMobile) : null;
			if (user == null && account == null)
				throw new IllegalArgumentException("no user with mobile " + fromMobile);
			from = Api.num((user != null ? user : account).get("uid"));
		}
		List<Long> to;
		synchronized (ImServer.class) {
			to = new ArrayList<>(online.keySet());
		}
		to.remove((Long) from);
		for (long uid : to)
			if (account != null)
				synchronized (store) {
					String mid = "m" + store.newId();
					long ts = System.currentTimeMillis() / 1000;
					store.table("pubMessages").add(Api.obj("mid", mid, "account", from, "toUid", uid, "ts", ts, "list", new ArrayList<>(
							java.util.Arrays.asList(Api.obj("id", store.newId(), "mid", mid, "type", 1L, "image", "", "title", text, "content", text,
									"link", "", "linkname", "", "detaillist", new ArrayList<>(), "ts", ts, "canForward", false)))));
				}
			else
				received(from, packIm(1, pack(Api.obj("to", String.valueOf(uid), "sid", 0L, "msg", text))));
		pushPubMessages();
		return to.size();
	}

	/** A message frame from a logged-in client of user from. */
	static void received(long from, byte[] packBytes) throws IOException {
		Map<String, Value> pack = readMap(packBytes);
		int target = pack.get("target").asIntegerValue().getInt();
		byte[] data = pack.get("data").asRawValue().getByteArray();
		if (target == 1 || target == 2) {
			Map<String, Value> m = readMap(data);
			Map<String, Object> msg = new LinkedHashMap<>();
			String to = str(m.get("to"));
			long sid = m.get("sid") != null ? m.get("sid").asIntegerValue().getLong() : 0;
			msg.put("from", String.valueOf(from));
			msg.put("to", to);
			msg.put("id", 0L);
			msg.put("sid", 0L);
			msg.put("ts", System.currentTimeMillis() / 1000);
			msg.put("stats", 0);
			msg.put("msg", str(m.get("msg")));

			List<Long> receivers = new ArrayList<>();
			long session;
			synchronized (store) {
				long id = store.newId();
				msg.put("id", id);
				if (target == 1) {
					long toUid = parseLong(to);
					if (toUid == 0 || store.user(toUid) == null)
						return;
					receivers.add(toUid);
					session = toUid;
				} else {
					long gid = parseLong(to);
					Map<String, Object> group = store.first("chatGroups", "gid", gid);
					if (group == null || !ImApi.isMember(group, from))
						return;
					msg.put("gver", Api.num(group.get("version")));
					for (Map<String, Object> member : ImApi.members(group))
						if (Api.num(member.get("uid")) != from && !receivers.contains(Api.num(member.get("uid"))))
							receivers.add(Api.num(member.get("uid")));
					session = gid;
				}
				store.table("imMessages").add(Api.obj("id", id, "target", (long) target, "from", from, "to", to,
						"ts", msg.get("ts"), "msg", msg.get("msg"), "readBy", new ArrayList<Long>()));
			}

			byte[] toReceivers = packIm(target, packChat(msg));
			msg.put("sid", sid);
			byte[] toSender = packIm(target, packChat(msg));
			synchronized (ImServer.class) {
				for (long uid : receivers) {
					deliverLocked(uid, toReceivers);
					keepHistory(uid, target == 1 ? from : session, toReceivers);
				}
				deliverLocked(from, toSender);
				keepHistory(from, session, toSender);
			}
		} else if (target == 7) {
			List<Long> ids = new MessagePack().read(data, Templates.tList(Templates.TLong));
			synchronized (store) {
				for (long id : ids) {
					Map<String, Object> m = store.first("imMessages", "id", id);
					if (m != null) {
						@SuppressWarnings("unchecked")
						List<Long> readBy = (List<Long>) m.get("readBy");
						if (!readBy.contains(from))
							readBy.add(from);
					}
				}
			}
		}
	}

	/** Sends the pack to every connection of the user, or keeps it until the user logs in. Holds ImServer.class. */
	private static void deliverLocked(long uid, byte[] pack) {
		List<Connection> conns = online.get(uid);
		if (conns == null || conns.isEmpty()) {
			offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(pack);
			return;
		}
		for (Connection c : conns)
			sendPack(c, pack);
	}

	private static void sendPack(Connection c, byte[] pack) {
		int frameId = nextFrameId.getAndIncrement();
		synchronized (ImServer.class) {
			c.unacked.put(frameId, pack);
		}
		try {
			c.write(TYPE_MESSAGE, frameId, pack);
		} catch (IOException e) {
			// closed() moves the unacknowledged frame back to the offline queue
			try {
				c.socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void keepHistory(long uid, long session, byte[] pack) {
		synchronized (store) {
			store.table("imPacks").add(Api.obj("uid", uid, "sessionid", session, "version", (long) VERSION,
					"target", (long) readTarget(pack), "data", Base64.getEncoder().encodeToString(readData(pack))));
		}
	}

	private static int readTarget(byte[] pack) {
		try {
			return readMap(pack).get("target").asIntegerValue().getInt();
		} catch (IOException e) {
			return 0;
		}
	}

	private static byte[] readData(byte[] pack) {
		try {
			return readMap(pack).get("data").asRawValue().getByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	static Map<String, Value> readMap(byte[] bytes) throws IOException {
		return new MessagePack().read(bytes, Templates.tMap(Templates.TString, Templates.TValue));
	}

	static String str(Value v) {
		return v == null || v.isNilValue() ? "" : v.isRawValue() ? v.asRawValue().getString() : v.toString();
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static byte[] packChat(Map<String, Object> msg) throws IOException {
		return pack(msg);
	}

	static byte[] packIm(int target, byte[] data) throws IOException {
		Map<String, Object> pack = new LinkedHashMap<>();
		pack.put("version", VERSION);
		pack.put("target", target);
		pack.put("data", data);
		return pack(pack);
	}

	/** A msgpack map of strings, numbers and byte arrays. */
	static byte[] pack(Map<String, Object> map) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Packer packer = new MessagePack().createPacker(bytes);
		packer.writeMapBegin(map.size());
		for (Map.Entry<String, Object> e : map.entrySet()) {
			packer.write(e.getKey());
			Object v = e.getValue();
			if (v instanceof String)
				packer.write((String) v);
			else if (v instanceof byte[])
				packer.write((byte[]) v);
			else if (v instanceof Integer)
				packer.write(((Integer) v).intValue());
			else if (v instanceof Number)
				packer.write(((Number) v).longValue());
			else
				packer.writeNil();
		}
		packer.writeMapEnd();
		packer.flush();
		return bytes.toByteArray();
	}
}
