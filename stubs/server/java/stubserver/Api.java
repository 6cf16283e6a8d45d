package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The endpoints of the server stand-in, by path (the same path answers on every host). Replies
 * take the shape the app's ApiResult reads: errno (0 = success), error, ts, and the data fields.
 */
final class Api {
	static void register() {
		StubServer.routes.put("/mapi/login", Api::login);
	}

	static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("errno", 0);
		reply.put("error", "");
		reply.put("ts", System.currentTimeMillis() / 1000);
		return reply;
	}

	static Map<String, Object> fail(int errno, String error) {
		Map<String, Object> reply = ok();
		reply.put("errno", errno);
		reply.put("error", error);
		return reply;
	}

	static Object login(Call call) {
		Map<String, Object> user = StubServer.store.first("users", "username", call.param("username"));
		if (user == null || !String.valueOf(user.get("password")).equals(call.param("password")))
			return fail(1, "用户名或密码错误");
		call.startSession(((Number) user.get("uid")).longValue());
		Map<String, Object> reply = ok();
		for (Map.Entry<String, Object> e : user.entrySet())
			if (!e.getKey().equals("password"))
				reply.put(e.getKey(), e.getValue());
		return reply;
	}
}
