package stubserver;

import static stubserver.Api.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Opening an account (picture code, SMS code, profile, avatar) and joining or opening a class:
 * registrations (by the "reg" cookie: mobile, verified, avatar), join requests a class's teacher
 * approves (joinRequests), class applications (classApplications) and schools. The SMS codes are
 * not sent anywhere: they are written to the log (see Api.sendCode).
 */
final class RegisterApi {
	static final String REG_COOKIE = "reg";

	static void register() {
		route("/vcode/b64", RegisterApi::captcha);
		route("/mapi_sms/sendForOpenReg", RegisterApi::sendForOpenReg);
		route("/mapi_sms/sendForWechatReg", RegisterApi::sendForOpenReg);
		route("/moregister/classApply", RegisterApi::classApply);
		route("/moregister_join/classApply", RegisterApi::findClass);
		route("/mapi_openreg/findClassByCmMobile", RegisterApi::findClassByCmMobile);
		route("/mapi_openreg/joinClass", RegisterApi::joinClass);
		route("/moregister_approve", RegisterApi::approve);
		route("/mapi_openreg/applyClass", RegisterApi::applyClass);
		route("/mapi_openreg/findSchool", RegisterApi::findSchool);
		route("/mapi_openreg/createSchool", RegisterApi::createSchool);
		route("/api/login", RegisterApi::oauthLogin);
	}

	/** The registration of this client (its "reg" cookie), made on first use. */
	static Map<String, Object> registration(Call call) {
		String token = call.cookies.get(REG_COOKIE);
		Map<String, Object> reg = token == null ? null : db().first("registrations", "token", token);
		if (reg == null) {
			token = Long.toHexString(db().newId()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
			reg = obj("token", token, "captcha", "", "mobile", "", "verified", false);
			db().table("registrations").add(reg);
			call.setCookies.add(REG_COOKIE + "=" + token + "; Path=/");
		}
		return reg;
	}

	/** Segments (a top, b upper right, c lower right, d bottom, e lower left, f upper left, g middle) of each digit. */
	static final String[] SEGMENTS = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};

	/** A picture of four digits (base64 PNG, drawn as segments: no fonts needed); the digits are kept with the registration. */
	static Object captcha(Call call) throws Exception {
		Map<String, Object> reg = registration(call);
		String code = String.valueOf(1000 + (int) (Math.random() * 9000));
		reg.put("captcha", code);
		int width = 100, height = 40;
		boolean[][] ink = new boolean[height][width];
		for (int i = 0; i < code.length(); i++) {
			int x = 10 + i * 22, y = 6, w = 14, h = 13, t = 3;
			for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray())
				switch (seg) {
					case 'a': fill(ink, x, y, w, t); break;
					case 'b': fill(ink, x + w - t, y, t, h); break;
					case 'c': fill(ink, x + w - t, y + h, t, h); break;
					case 'd': fill(ink, x, y + 2 * h - t, w, t); break;
					case 'e': fill(ink, x, y + h, t, h); break;
					case 'f': fill(ink, x, y, t, h); break;
					default: fill(ink, x, y + h - t / 2, w, t); break;
				}
		}
		return put(ok(), "captchaImg", Base64.getEncoder().encodeToString(png(ink)));
	}

	static void fill(boolean[][] ink, int x, int y, int w, int h) {
		for (int r = y; r < y + h; r++)
			for (int c = x; c < x + w; c++)
				ink[r][c] = true;
	}

	/** An RGB PNG of the picture: blue ink on white. */
	static byte[] png(boolean[][] ink) throws Exception {
		int height = ink.length, width = ink[0].length;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (boolean[] row : ink) {
			raw.write(0);
			for (boolean on : row) {
				raw.write(on ? 40 : 255);
				raw.write(on ? 80 : 255);
				raw.write(on ? 160 : 255);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", header.toByteArray());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
			z.write(raw.toByteArray());
		}
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** The signature the app's native library makes: FNV-1a 64 of "mobile|captcha|ts" in hex, then MD5 (see stubs/native). */
	static String sign(String mobile, String captcha, String ts) throws Exception {
		long h = 0xcbf29ce484222325L;
		for (byte b : (mobile + "|" + captcha + "|" + ts).getBytes(StandardCharsets.UTF_8)) {
			h ^= b & 0xFF;
			h *= 1099511628211L;
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(String.format("%016x", h).getBytes(StandardCharsets.UTF_8)))
			md5.append(String.format("%02x", b & 0xFF));
		return md5.toString();
	}

	static Object sendForOpenReg(Call call) throws Exception {
		Map<String, Object> reg = registration(call);
		String mobile = str(call.param("mobile")), captcha = str(call.param("captcha"));
		if (captcha.isEmpty() || !captcha.equals(reg.get("captcha")))
			return fail(21, "图形验证码错误");
		reg.put("captcha", "");
		if (!sign(mobile, captcha, str(call.param("ts"))).equalsIgnoreCase(str(call.param("sign"))))
			return fail(22, "签名错误");
		if (db().first("users", "mobile", mobile) != null)
			return fail(23, "该手机号已注册");
		reg.put("mobile", mobile);
		reg.put("verified", false);
		Api.sendCode(mobile);
		return put(ok(), "id", db().newId(), "captchaUrl", "", "captchaImg", "");
	}

	/** action: mobile_code_send, mobile_code_vertify_new, user_avatar_set (Filedata), user_data_signup. */
	static Object classApply(Call call) {
		Map<String, Object> reg = registration(call);
		String action = str(call.param("action"));
		switch (action) {
			case "mobile_code_send":
				if (db().first("users", "mobile", call.param("mobile")) != null)
					return fail(23, "该手机号已注册");
				reg.put("mobile", str(call.param("mobile")));
				Api.sendCode(call.param("mobile"));
				return ok();
			case "mobile_code_vertify_new":
				if (!Api.checkCode(call.param("mobile"), call.param("code")))
					return fail(3, "验证码错误");
				reg.put("mobile", str(call.param("mobile")));
				reg.put("verified", true);
				return ok();
			case "user_avatar_set":
				if (!call.files.containsKey("Filedata"))
					return fail(7, "请选择头像");
				String url = AttApi.store(call.files.get("Filedata"), call.fileNames.get("Filedata"), 0);
				reg.put("avatar", url);
				return put(ok(), "data", obj("avatar", url));
			case "user_data_signup":
				if (!isTrue(reg.get("verified")))
					return fail(3, "请先验证手机号");
				if (db().first("users", "mobile", reg.get("mobile")) != null)
					return fail(23, "该手机号已注册");
				String name = str(call.param("realname")).trim(), password = str(call.param("password"));
				if (name.isEmpty() || password.length() < 6)
					return fail(7, "请填写姓名和至少6位的密码");
				db().insert("users", "uid", obj("account", reg.get("mobile"), "password", password, "username", name, "mobile", reg.get("mobile"),
						"avatar", str(reg.get("avatar")), "sex", 0L, "sign", "", "activated", true, "memberType", 1L, "firstPage", 1L,
						"points", 0L, "cityName", str(call.param("city"))));
				db().table("registrations").remove(reg);
				return ok();
			default:
				return fail(400, "未知操作");
		}
	}

	/** action class_data_get: a class by its id (class_id) or its teacher's mobile. */
	static Object findClass(Call call) {
		Map<String, Object> group = db().first("groups", "groupid", call.longParam("class_id", 0));
		if (group == null) {
			Map<String, Object> teacher = db().first("users", "mobile", call.param("mobile"));
			group = teacher == null ? null : db().first("groups", "teacherUid", teacher.get("uid"));
		}
		if (group == null)
			return fail(404, "没有找到班级");
		Map<String, Object> teacher = db().user(num(group.get("teacherUid")));
		return put(ok(), "data", obj("school_name", group.get("school"), "class_name", group.get("alias"),
				"user_name", teacher == null ? "" : teacher.get("username")));
	}

	/** The classes of a teacher, by the teacher's mobile. */
	static Object findClassByCmMobile(Call call) {
		Map<String, Object> teacher = db().first("users", "mobile", call.param("mobile"));
		List<Map<String, Object>> list = new ArrayList<>();
		if (teacher != null)
			for (Map<String, Object> m : db().where("members", "uid", teacher.get("uid")))
				if (num(m.get("memberType")) == 1) {
					Map<String, Object> g = db().first("groups", "groupid", m.get("groupid"));
					list.add(obj("school", g.get("school"), "alias", g.get("alias"), "groupid", g.get("groupid")));
				}
		if (list.isEmpty())
			return fail(404, "没有找到班级");
		return put(ok(), "list", list);
	}

	/** Asks to join a class as the parent of a child: a request the class's teacher approves; till then the applicant is a visitor (0) of the class. */
	static Object joinClass(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupId", 0);
		if (db().first("groups", "groupid", gid) == null)
			return fail(404, "没有找到班级");
		String child = str(call.param("studentName")).trim();
		if (child.isEmpty())
			return fail(7, "请填写孩子的姓名");
		db().insert("joinRequests", "id", obj("groupId", gid, "uid", uid(user), "studentName", child,
				"relation", call.longParam("relation", 0), "ts", now(), "state", "waiting"));
		if (member(gid, uid(user)) == null) {
			db().table("members").add(obj("groupid", gid, "uid", uid(user), "memberType", 0L, "nickName", user.get("username")));
			contactsChanged();
		}
		return ok();
	}

	/** The join requests of the classes the user teaches: waiting_list_data, approved_list_data, agree/disagree_approve_action. */
	static Object approve(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		String action = str(call.param("action"));
		if (action.endsWith("_approve_action")) {
			Map<String, Object> r = db().first("joinRequests", "id", call.longParam("id", 0));
			if (r == null || !ClassApi.isTeacherOf(num(r.get("groupId")), user))
				return fail(6, "没有权限");
			boolean agree = action.startsWith("agree");
			r.put("state", agree ? "approved" : "rejected");
			r.put("approveTs", now());
			r.put("auditor", uid(user));
			if (agree) {
				long gid = num(r.get("groupId")), uid = num(r.get("uid"));
				Map<String, Object> parent = db().user(uid);
				db().insert("students", "uid", obj("username", r.get("studentName"), "avatar", "", "sex", 0L, "groupid", gid, "parentUid", uid));
				if (member(gid, uid) == null)
					db().table("members").add(obj("groupid", gid, "uid", uid, "memberType", PARENT, "nickName", parent == null ? "" : parent.get("username")));
				else if (num(member(gid, uid).get("memberType")) == 0)
					member(gid, uid).put("memberType", PARENT);
				contactsChanged();
			}
			return ok();
		}
		String state = action.startsWith("approved") ? "approved" : "waiting";
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : newestFirst(db().table("joinRequests"), "ts"))
			if (ClassApi.isTeacherOf(num(r.get("groupId")), user) && (state.equals(r.get("state")) || state.equals("approved") && "rejected".equals(r.get("state"))))
				rows.add(r);
		long start = call.longParam("start", 0), length = call.longParam("length", 20);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : rows.subList((int) Math.min(start, rows.size()), (int) Math.min(start + length, rows.size()))) {
			Map<String, Object> parent = userBase(num(r.get("uid")));
			List<Map<String, Object>> auditors = new ArrayList<>();
			if (r.get("auditor") != null)
				auditors.add(obj("realName", userBase(num(r.get("auditor"))).get("username"), "result", "approved".equals(r.get("state")) ? "agree" : "disagree"));
			list.add(obj("id", r.get("id"), "avatar", parent.get("avatar"), "is_activity", "waiting".equals(r.get("state")),
					"apply_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(num(r.get("ts")) * 1000)),
					"approve_date", r.get("approveTs") == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(num(r.get("approveTs")) * 1000)),
					"realName", parent.get("username") + "（" + r.get("studentName") + "的家长）", "auditors", auditors));
		}
		return put(ok(), "list", list);
	}

	/** A teacher's application to open a class, with the certificate picture (kept on the file host). */
	static Object applyClass(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> school = db().first("schools", "id", call.longParam("schoolId", 0));
		if (school == null)
			return fail(404, "请选择学校");
		String cert = call.files.containsKey("teacherCert") ? AttApi.store(call.files.get("teacherCert"), call.fileNames.get("teacherCert"), uid(user)) : "";
		db().insert("classApplications", "id", obj("uid", uid(user), "schoolId", school.get("id"), "areaId", call.longParam("areaId", 0),
				"gradeId", call.longParam("gradeId", 0), "classId", call.longParam("classId", 0), "teacherType", call.longParam("teacherType", -1),
				"referrerMobile", str(call.param("referrerMobile")), "teacherCert", cert, "ts", now(), "state", "waiting"));
		return ok();
	}

	static Object findSchool(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : db().table("schools"))
			if (num(s.get("areaId")) == call.longParam("areaId", 0) && (call.longParam("schoolType", 0) <= 0 || num(s.get("schoolType")) == call.longParam("schoolType", 0)))
				list.add(obj("id", s.get("id"), "name", s.get("name")));
		return put(ok(), "list", list, "canCreate", true);
	}

	static Object createSchool(Call call) {
		if (me(call) == null)
			return denied(call);
		String name = str(call.param("schoolName")).trim();
		if (name.isEmpty())
			return fail(7, "请填写学校名称");
		Map<String, Object> s = db().insert("schools", "id", obj("name", name, "areaId", call.longParam("areaId", 0),
				"schoolType", call.longParam("schoolType", 0), "banner", "", "sign", "", "avatar", "", "navigation", new ArrayList<>()));
		return put(ok(), "schoolId", s.get("id"));
	}

	/** grant_type password signs in as /mapi/login does; WeChat, QQ and Weibo sign-in is not offered. */
	static Object oauthLogin(Call call) {
		if (!"password".equals(call.param("grant_type")))
			return fail(24, "不支持第三方账号登录");
		return Api.login(call);
	}
}
