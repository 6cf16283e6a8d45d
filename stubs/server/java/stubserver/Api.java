package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the server stand-in, by path (the same path answers on every host). Replies
 * take the shape the app's ApiResult reads: errno (0 = success), error, ts, and the data fields.
 * This class holds the sign-in and the account endpoints and the helpers the other endpoint
 * classes (CircleApi, AttApi, SigninApi, ClassApi, ScoreApi, AskApi, ImApi, WebApi, RegisterApi,
 * MiscApi) share.
 */
final class Api {
	static void register() {
		route("/mapi/login", Api::login);
		route("/mapi/logout", Api::logout);
		route("/mapi/init", Api::init);
		route("/mapi/getUserInfo", Api::getUserInfo);
		route("/mapi/getUserInfoBatch", Api::getUserInfoBatch);
		route("/mapi/profile", Api::profile);
		route("/mapi/setUserInfo", Api::setUserInfo);
		route("/mapi/setAvatar", Api::setAvatar);
		route("/mapi/getSMSVerifyCode", Api::getSMSVerifyCode);
		route("/mapi/active", Api::active);
		route("/mapi/resetPasswordSMS", Api::resetPasswordSMS);
		route("/mapi/resetPassword", Api::resetPassword);
		route("/mapi/checkUpdate", Api::checkUpdate);
		route("/mapi/getGroupList", Api::getGroupList);
		route("/mapi/getGroupStudent", Api::getGroupStudent);
		route("/mapi/getContacts", Api::getContacts);
		route("/mapi/getContactsV2", Api::getContacts);
		route("/mapi/getContactsVersion", call -> put(ok(), "version", db().table("meta").isEmpty() ? 1L : num(db().table("meta").get(0).get("contactsVersion"))));
		route("/mapi/credits", call -> me(call) == null ? denied(call) : put(ok(), "credits", num(me(call).get("points"))));
		route("/mapi/cs400", call -> put(ok(), "number", db().table("meta").isEmpty() ? "" : str(db().table("meta").get(0).get("serviceTel"))));
		route("/mapi/getAds", Api::getAds);
		route("/mapi/adv/login", Api::advLogin);
		route("/mapi/adv/class", Api::advClass);
		route("/mapi/adv/cm-invite", call -> put(ok(), "list", db().where("ads", "type", "invite")));
		route("/client/counter", Api::counter);
		// the other version's own profile and coins (ManageSelfAPI, CoinsAPI): no demands on the other side are kept
		route("/profile/own", Api::ownProfile);
		route("/profile/match/info", call -> fail(1001, "未填写要求"));
		route("/credits/info", call -> me(call) == null ? denied(call) : put(ok(), "total", num(me(call).get("points"))));
		route("/update/v2/award.json", call -> obj("register", 10, "checkin", 3, "bindweibo", 30, "bindrenren", 20, "v1", 20, "v2", 50, "v3", 100));
		CircleApi.register();
		AttApi.register();
		SigninApi.register();
		ClassApi.register();
		ScoreApi.register();
		AskApi.register();
		ImApi.register();
		WebApi.register();
		RegisterApi.register();
		MiscApi.register();
	}

	static void route(String path, StubServer.Handler handler) {
		StubServer.routes.put(path, handler);
	}

	static Store db() {
		return StubServer.store;
	}

	static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("errno", 0);
		reply.put("error", "");
		reply.put("ts", now());
		return reply;
	}

	static Map<String, Object> fail(int errno, String error) {
		Map<String, Object> reply = ok();
		reply.put("errno", errno);
		reply.put("error", error);
		return reply;
	}

	/** A request without a signed-in user: HTTP 401, on which the app signs in again. */
	static Map<String, Object> denied(Call call) {
		call.reply(401, null);
		return fail(401, "请先登录");
	}

	static Map<String, Object> put(Map<String, Object> map, Object... keysAndValues) {
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		return put(new LinkedHashMap<>(), keysAndValues);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long num(Object value) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value) || "1".equals(str(value)) || "true".equals(str(value));
	}

	static Map<String, Object> me(Call call) {
		return call.user();
	}

	static long uid(Map<String, Object> user) {
		return num(user.get("uid"));
	}

	/** The page (0-based) of a list. */
	static <T> List<T> page(List<T> list, long pageIndex, long pageSize) {
		if (pageSize <= 0)
			return list;
		int from = (int) Math.min(list.size(), Math.max(0, pageIndex) * pageSize);
		return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + pageSize)));
	}

	/** The records newest first by a time or id field. */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String field) {
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		Collections.sort(sorted, Comparator.comparingLong((Map<String, Object> r) -> num(r.get(field))).reversed());
		return sorted;
	}

	/** What a user looks like in lists: UserBase (uid, username, avatar, sex). */
	static Map<String, Object> userBase(long uid) {
		Map<String, Object> user = db().user(uid);
		if (user == null)
			user = db().first("students", "uid", uid);
		if (user == null)
			return obj("uid", uid, "username", "", "avatar", "", "sex", 0);
		return obj("uid", uid, "username", user.get("username"), "avatar", str(user.get("avatar")), "sex", num(user.get("sex")));
	}

	/**
	 * A user as User / LoginUser read it: the record without its password and account, with its classes and the
	 * class of the highest grade among them (maxClass).
	 */
	static Map<String, Object> userInfo(Map<String, Object> user) {
		Map<String, Object> info = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : user.entrySet())
			if (!e.getKey().equals("password") && !e.getKey().equals("account"))
				info.put(e.getKey(), e.getValue());
		List<Map<String, Object>> groups = new ArrayList<>();
		Map<String, Object> maxClass = null;
		for (Map<String, Object> m : db().where("members", "uid", user.get("uid"))) {
			groups.add(obj("groupId", m.get("groupid"), "memberType", m.get("memberType"), "nickName", str(m.get("nickName"))));
			Map<String, Object> g = db().first("groups", "groupid", m.get("groupid"));
			if (g != null && (maxClass == null || num(g.get("nianji")) > num(maxClass.get("nianji"))))
				maxClass = g;
		}
		info.put("groups", groups);
		info.put("maxClass", maxClass == null ? "" : maxClass.get("alias"));
		return info;
	}

	static void contactsChanged() {
		List<Map<String, Object>> meta = db().table("meta");
		if (meta.isEmpty())
			meta.add(obj("contactsVersion", 1L));
		meta.get(0).put("contactsVersion", num(meta.get(0).get("contactsVersion")) + 1);
	}

	/** The class (group) ids the user belongs to. */
	static List<Long> groupIds(long uid) {
		List<Long> ids = new ArrayList<>();
		for (Map<String, Object> m : db().where("members", "uid", uid))
			ids.add(num(m.get("groupid")));
		return ids;
	}

	/** A parent's membership of a class: Group.MEMBER_TYPE_2 (0 is a visitor, 1 a teacher; see README). */
	static final long PARENT = 2;

	static Map<String, Object> member(long gid, long uid) {
		for (Map<String, Object> m : db().where("members", "groupid", gid))
			if (num(m.get("uid")) == uid)
				return m;
		return null;
	}

	static Object login(Call call) {
		String name = call.param("username");
		Map<String, Object> user = db().first("users", "account", name);
		if (user == null)
			user = db().first("users", "mobile", name);
		if (user == null || !String.valueOf(user.get("password")).equals(call.param("password")))
			return fail(1, "用户名或密码错误");
		String token = call.startSession(uid(user));
		Map<String, Object> reply = ok();
		reply.putAll(userInfo(user));
		reply.put("suid", token);
		reply.put("sessid", token);
		reply.put("im_server_ip", StubServer.address().getHostAddress());
		reply.put("im_server_port", Integer.getInteger("stub.im.port", 2016));
		reply.put("im_server_domain", "im.app.example");
		reply.put("update", upgradeInfo(call.param("app_version"), true));
		return reply;
	}

	/** Behaviour tracking: counts each (d, id, m) the app reports. */
	static Object counter(Call call) {
		String key = call.param("d") + "/" + call.param("id") + "/" + call.param("m");
		Map<String, Object> counter = db().first("counters", "key", key);
		if (counter == null)
			db().table("counters").add(counter = obj("key", key, "count", 0L));
		counter.put("count", num(counter.get("count")) + 1);
		return ok();
	}

	/** Registers the device; the reply's ts is the server time the app takes its clock offset from. */
	static Object init(Call call) {
		String device = str(call.param("deviceId"));
		if (!device.isEmpty() && db().first("devices", "deviceId", device) == null)
			db().table("devices").add(obj("deviceId", device, "ts", now()));
		return ok();
	}

	static Object logout(Call call) {
		Object uid = db().sessions.remove(call.cookies.get(Store.SESSION_COOKIE));
		if (uid != null && uid.equals(db().lastUid))
			db().lastUid = null;
		return ok();
	}

	static Object getUserInfo(Call call) {
		Map<String, Object> user = db().user(call.longParam("uid", 0));
		if (user == null)
			return fail(404, "用户不存在");
		Map<String, Object> reply = ok();
		reply.putAll(userInfo(user));
		return reply;
	}

	static Object getUserInfoBatch(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : str(call.param("uids")).split(","))
			if (db().user(num(id)) != null)
				list.add(userInfo(db().user(num(id))));
		return put(ok(), "list", list);
	}

	static Object profile(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> reply = ok();
		reply.putAll(userInfo(user));
		List<Map<String, Object>> children = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", user.get("uid")))
			children.add(obj("uid", child.get("uid"), "username", child.get("username"), "avatar", str(child.get("avatar")), "groupid", child.get("groupid")));
		reply.put("childs", children);
		return reply;
	}

	/** The other version's own profile (its User): gender, nickname, icon and points of the account. */
	static Object ownProfile(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		return put(ok(), "gender", num(user.get("sex")), "nickname", str(user.get("username")), "icon", str(user.get("avatar")),
				"score", num(user.get("points")));
	}

	static Object setUserInfo(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		if (call.param("passwordNew") != null) {
			if (!str(user.get("password")).equals(call.param("passwordOld")))
				return fail(2, "原密码错误");
			user.put("password", call.param("passwordNew"));
		}
		if (call.param("mobile") != null) {
			if (!checkCode(call.param("mobile"), call.param("verifycode")))
				return fail(3, "验证码错误");
			user.put("mobile", call.param("mobile"));
		}
		if (call.param("realname") != null)
			user.put("username", call.param("realname"));
		if (call.param("sex") != null)
			user.put("sex", num(call.param("sex")));
		if (call.param("sign") != null)
			user.put("sign", call.param("sign"));
		if (call.param("avatar") != null) {
			// the app names an uploaded file by the last part of its url: the avatar is that file's url
			Map<String, Object> upload = db().first("uploads", "url", AttApi.FILE_HOST + call.param("avatar"));
			user.put("avatar", upload == null ? call.param("avatar") : upload.get("url"));
		}
		contactsChanged();
		return ok();
	}

	/** The body is the image itself (posted raw); it is stored on the file host and becomes the avatar. */
	static Object setAvatar(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		String url = AttApi.store(call.body, "avatar.jpg", uid(user));
		user.put("avatar", url);
		contactsChanged();
		return put(ok(), "avatar", url);
	}

	/** Sent codes by mobile: the stand-in sends no SMS, the code is written to the log. */
	static Object getSMSVerifyCode(Call call) {
		String mobile = call.param("mobile");
		if (mobile == null && me(call) != null)
			mobile = str(me(call).get("mobile"));
		sendCode(mobile);
		return ok();
	}

	static String sendCode(String mobile) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		db().table("smsCodes").removeAll(db().where("smsCodes", "mobile", mobile));
		db().table("smsCodes").add(obj("mobile", mobile, "code", code));
		System.err.println("[stub-server] SMS code for " + mobile + ": " + code);
		return code;
	}

	static boolean checkCode(String mobile, String code) {
		Map<String, Object> sent = db().first("smsCodes", "mobile", mobile);
		return sent != null && str(sent.get("code")).equals(code);
	}

	static Object active(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		if (!checkCode(call.param("mobile"), call.param("verifycode")))
			return fail(3, "验证码错误");
		user.put("mobile", call.param("mobile"));
		if (call.param("password") != null && !call.param("password").isEmpty())
			user.put("password", call.param("password"));
		user.put("activated", true);
		return ok();
	}

	/** Sends a code to the mobile of an account; data is the id to reset it with. */
	static Object resetPasswordSMS(Call call) {
		Map<String, Object> user = db().first("users", "mobile", call.param("mobile"));
		if (user == null)
			return fail(4, "该手机号未注册");
		sendCode(call.param("mobile"));
		return put(ok(), "id", str(user.get("uid")));
	}

	static Object resetPassword(Call call) {
		Map<String, Object> user = db().user(call.longParam("id", 0));
		if (user == null)
			return fail(4, "该手机号未注册");
		if (!checkCode(str(user.get("mobile")), call.param("code")))
			return fail(3, "验证码错误");
		user.put("password", call.param("newPassword"));
		return ok();
	}

	/**
	 * The newest version is the last one in data.json ("versions"); an older client is offered it
	 * (its url) when it asks (Settings), and at sign-in only when it is marked recommend or force.
	 * isLastVer, as UpdateUtil reads it, says that the version offered is the newest release.
	 */
	static Map<String, Object> upgradeInfo(String version, boolean atLogin) {
		List<Map<String, Object>> versions = db().table("versions");
		if (versions.isEmpty())
			return obj("isLastVer", true, "url", "");
		Map<String, Object> last = versions.get(versions.size() - 1);
		boolean force = isTrue(last.get("force")), recommend = isTrue(last.get("recommend"));
		boolean offer = version != null && !str(last.get("version")).equals(version) && (!atLogin || force || recommend);
		return obj("title", last.get("title"), "content", last.get("content"), "version", last.get("version"), "isLastVer", true,
				"url", offer ? last.get("url") : "", "force", force, "recommend", recommend);
	}

	static Object checkUpdate(Call call) {
		Map<String, Object> reply = ok();
		reply.putAll(upgradeInfo(call.param("version"), false));
		return reply;
	}

	static Map<String, Object> groupJson(Map<String, Object> group, long uid) {
		Map<String, Object> json = new LinkedHashMap<>(group);
		Map<String, Object> m = member(num(group.get("groupid")), uid);
		if (m != null) {
			json.put("memberType", m.get("memberType"));
			json.put("nickName", str(m.get("nickName")));
		}
		Map<String, Object> teacher = db().user(num(group.get("teacherUid")));
		if (teacher != null)
			json.put("classTeacher", obj("uid", teacher.get("uid"), "username", teacher.get("username")));
		return json;
	}

	static Object getGroupList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> list = new ArrayList<>();
		for (long gid : groupIds(uid(user))) {
			Map<String, Object> group = db().first("groups", "groupid", gid);
			if (group != null)
				list.add(groupJson(group, uid(user)));
		}
		return put(ok(), "list", list);
	}

	/** list: {gid: {uid: {uname, avatar}}} of the students of each class asked for. */
	static Object getGroupStudent(Call call) {
		Map<String, Object> list = new LinkedHashMap<>();
		for (String gid : str(call.param("gids")).split(",")) {
			Map<String, Object> students = new LinkedHashMap<>();
			for (Map<String, Object> s : db().where("students", "groupid", num(gid)))
				students.put(str(s.get("uid")), obj("uname", s.get("username"), "avatar", str(s.get("avatar"))));
			list.put(gid, students);
		}
		return put(ok(), "list", list);
	}

	/**
	 * Everyone who shares a class with the user, each with their classes: to the program (which asks
	 * www.classroom-app.example) a list of user infos; to the other version (which asks its own hosts)
	 * a map by uid of the contacts its ContactList reads.
	 */
	static Object getContacts(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Long> mine = groupIds(uid(user));
		boolean program = call.host.equals("www.classroom-app.example");
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> byUid = new LinkedHashMap<>();
		for (Map<String, Object> other : db().table("users")) {
			boolean shares = false;
			for (long gid : groupIds(uid(other)))
				shares |= mine.contains(gid);
			if (shares && program)
				list.add(userInfo(other));
			else if (shares)
				byUid.put(str(other.get("uid")), oldContact(other));
		}
		return put(ok(), "list", program ? list : byUid);
	}

	/** A contact of the other version: its jid on that version's XMPP host, its classes as {gid: memberType}. */
	static Map<String, Object> oldContact(Map<String, Object> user) {
		Map<String, Object> groups = new LinkedHashMap<>();
		boolean teacher = false, parent = false;
		for (Map<String, Object> m : db().where("members", "uid", user.get("uid"))) {
			groups.put(str(m.get("groupid")), num(m.get("memberType")));
			teacher |= num(m.get("memberType")) == 1;
			parent |= num(m.get("memberType")) == PARENT;
		}
		return obj("uid", user.get("uid"), "mobile", str(user.get("mobile")), "jid", uid(user) + "@192.168.50.0",
				"username", user.get("username"), "avatar", str(user.get("avatar")), "activated", user.get("activated"),
				"groups", groups, "isTeacher", teacher, "isParent", parent);
	}

	static Object getAds(Call call) {
		Map<String, Object> ad = db().first("ads", "type", "startup");
		if (ad == null)
			return fail(1, "没有广告");
		return put(ok(), "startup", obj("imgUrl", ad.get("image"), "expireTs", ad.get("expireTs")));
	}

	static Object advLogin(Call call) {
		Map<String, Object> ad = db().first("ads", "type", "login");
		if (ad == null)
			return fail(1, "没有广告");
		return put(ok(), "content", ad);
	}

	static Object advClass(Call call) {
		Map<String, Object> list = new LinkedHashMap<>();
		for (Map<String, Object> ad : db().where("ads", "type", "class"))
			if (ad.get("groupid") == null || Store.same(ad.get("groupid"), call.longParam("groupid", 0)))
				list.put(str(ad.get("id")), ad);
		return put(ok(), "list", list);
	}
}
