package stubserver;

import static stubserver.Api.*;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat groups (/sxim: chatGroups with gid, name, image, version, members [{uid, nickname}]) and
 * service accounts (pubAccounts) with their messages (pubMessages: mid, account, list of articles).
 * The chat messages themselves go over the IM socket, not through here (imPacks stays as stored).
 * Also the older IM's HTTP API on m.imhost.example: discussion groups (discussGroups) and the
 * messages sent through it (xmppMessages).
 */
final class ImApi {
	static void register() {
		route("/sxim/createGroupChat", ImApi::createGroupChat);
		route("/sxim/getGroups", ImApi::getGroups);
		route("/sxim/getGroupChatInfoByID", call -> me(call) == null ? denied(call) : put(ok(), "data", groupsById(call, false)));
		route("/sxim/getGroupChatVersionByID", call -> put(ok(), "data", groupsById(call, true)));
		route("/sxim/setGroupChat", ImApi::setGroupChat);
		route("/sxim/groupChatAddMember", call -> changeMembers(call, true));
		route("/sxim/groupChatRemoveMember", call -> changeMembers(call, false));
		route("/sxim/groupChatSetMember", ImApi::setMember);
		route("/sxim/dropGroupChat", ImApi::dropGroupChat);
		route("/sxim/getPubAccountInfoByID", ImApi::getPubAccountInfoByID);
		route("/sxim/getMessageList", call -> put(ok(), "data", db().where("imPacks", "sessionid", call.longParam("sessionid", 0))));
		route("/sxim/getSessions", call -> me(call) == null ? denied(call) : put(ok(), "data", db().where("imPacks", "uid", uid(me(call)))));

		route("/mapi/pubAccounts", ImApi::pubAccounts);
		route("/mapi/pubAccountMessages", ImApi::pubAccountMessages);
		route("/mapi/pubMessageBatch", ImApi::pubMessageBatch);
		route("/mapi/pubMessageForward", ImApi::pubMessageForward);

		// the older IM's HTTP API (m.imhost.example): bodies are JSON, users are "uid@im.app.example"
		route("/chat/message/send", ImApi::xmppSend);
		route("/chat/chatgroup/createGroup", ImApi::xmppCreateGroup);
		route("/chat/chatgroup/addGroupMember", call -> xmppMembers(call, true));
		route("/chat/chatgroup/deleteGroupMember", call -> xmppMembers(call, false));
		route("/chat/chatgroup/quitGroup", ImApi::xmppQuit);
		route("/chat/chatgroup/getGroup", ImApi::xmppGetGroup);
	}

	static final String XMPP_DOMAIN = "@im.app.example";

	static Map<String, Object> jsonBody(Call call) {
		try {
			Map<String, Object> body = StubServer.gson.fromJson(new String(call.body, java.nio.charset.StandardCharsets.UTF_8),
					new TypeToken<Map<String, Object>>() {}.getType());
			return body == null ? obj() : body;
		} catch (RuntimeException e) {
			return obj();
		}
	}

	static Object xmppSend(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> body = jsonBody(call);
		String to = str(body.get("toJID"));
		if (to.isEmpty())
			return fail(7, "没有接收者");
		db().insert("xmppMessages", "id", obj("from", uid(user) + XMPP_DOMAIN, "to", to, "type", str(body.get("type")),
				"subType", str(body.get("subType")), "body", str(body.get("body")), "ts", now()));
		return ok();
	}

	static List<String> jids(Object members) {
		List<String> jids = new ArrayList<>();
		if (members instanceof List)
			for (Object m : (List<?>) members) {
				String jid = str(m).contains("@") ? str(m) : num(m) + XMPP_DOMAIN;
				if (!jids.contains(jid))
					jids.add(jid);
			}
		return jids;
	}

	@SuppressWarnings("unchecked")
	static List<String> xmppMembersOf(Map<String, Object> group) {
		return (List<String>) group.get("members");
	}

	static Object xmppCreateGroup(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<String> members = jids(jsonBody(call).get("members"));
		if (!members.contains(uid(user) + XMPP_DOMAIN))
			members.add(0, uid(user) + XMPP_DOMAIN);
		String jid = "g" + db().newId() + "@conference.im.app.example";
		StringBuilder name = new StringBuilder();
		for (String m : members)
			name.append(name.length() > 0 ? "、" : "").append(userBase(num(m.substring(0, m.indexOf('@')))).get("username"));
		db().table("discussGroups").add(obj("groupJID", jid, "groupName", name.toString(), "owner", uid(user), "members", members));
		return put(ok(), "groupJID", jid);
	}

	static Map<String, Object> discussGroup(Call call, Object jid) {
		Map<String, Object> group = db().first("discussGroups", "groupJID", str(jid));
		return group != null && me(call) != null && xmppMembersOf(group).contains(uid(me(call)) + XMPP_DOMAIN) ? group : null;
	}

	static Object xmppMembers(Call call, boolean add) {
		Map<String, Object> body = jsonBody(call);
		Map<String, Object> group = discussGroup(call, body.get("groupJID"));
		if (group == null)
			return fail(404, "讨论组不存在");
		for (String jid : jids(body.get("members")))
			if (add && !xmppMembersOf(group).contains(jid))
				xmppMembersOf(group).add(jid);
			else if (!add && num(group.get("owner")) == uid(me(call)))
				xmppMembersOf(group).remove(jid);
		return ok();
	}

	static Object xmppQuit(Call call) {
		Map<String, Object> group = discussGroup(call, jsonBody(call).get("groupJID"));
		if (group == null)
			return fail(404, "讨论组不存在");
		xmppMembersOf(group).remove(uid(me(call)) + XMPP_DOMAIN);
		if (xmppMembersOf(group).isEmpty())
			db().table("discussGroups").remove(group);
		return ok();
	}

	static Object xmppGetGroup(Call call) {
		Map<String, Object> group = discussGroup(call, call.param("groupJID"));
		if (group == null)
			return fail(404, "讨论组不存在");
		List<Map<String, Object>> members = new ArrayList<>();
		for (String jid : xmppMembersOf(group))
			members.add(obj("jid", jid));
		return put(ok(), "group", obj("groupJID", group.get("groupJID"), "groupName", group.get("groupName"), "members", members));
	}

	static List<Long> memberUids(String json) {
		List<Long> uids = new ArrayList<>();
		if (json == null || json.isEmpty())
			return uids;
		List<Map<String, Object>> members = StubServer.gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
		for (Map<String, Object> m : members)
			if (num(m.get("uid")) > 0 && !uids.contains(num(m.get("uid"))))
				uids.add(num(m.get("uid")));
		return uids;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> members(Map<String, Object> group) {
		return (List<Map<String, Object>>) group.get("members");
	}

	static boolean isMember(Map<String, Object> group, long uid) {
		return members(group).stream().anyMatch(m -> num(m.get("uid")) == uid);
	}

	static Map<String, Object> groupJson(Map<String, Object> group) {
		List<Map<String, Object>> members = new ArrayList<>();
		for (Map<String, Object> m : members(group)) {
			Map<String, Object> u = userBase(num(m.get("uid")));
			u.put("nickname", str(m.get("nickname")).isEmpty() ? u.get("username") : m.get("nickname"));
			members.add(u);
		}
		return obj("gid", group.get("gid"), "name", group.get("name"), "image", str(group.get("image")), "version", group.get("version"),
				"owner", group.get("owner"), "members", members);
	}

	static Object createGroupChat(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> members = new ArrayList<>();
		members.add(obj("uid", uid(user), "nickname", ""));
		for (long uid : memberUids(call.param("members")))
			if (uid != uid(user) && db().user(uid) != null)
				members.add(obj("uid", uid, "nickname", ""));
		if (members.size() < 2)
			return fail(7, "请选择群成员");
		String name = str(call.param("name"));
		if (name.isEmpty()) {
			StringBuilder b = new StringBuilder();
			for (Map<String, Object> m : members)
				b.append(b.length() > 0 ? "、" : "").append(userBase(num(m.get("uid"))).get("username"));
			name = b.toString();
		}
		Map<String, Object> group = db().insert("chatGroups", "gid", obj("name", name, "image", str(call.param("image")), "version", 1L,
				"owner", uid(user), "members", members));
		return put(ok(), "data", groupJson(group));
	}

	static Object getGroups(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : db().table("chatGroups"))
			if (isMember(g, uid(user)))
				list.add(groupJson(g));
		return put(ok(), "data", list);
	}

	/** The groups asked for; their infos only of those the asker is in (one who quit gets nothing back). */
	static List<Map<String, Object>> groupsById(Call call, boolean versionOnly) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : str(call.param("gids")).split(",")) {
			Map<String, Object> g = db().first("chatGroups", "gid", num(id));
			if (g != null && (versionOnly || isMember(g, uid(me(call)))))
				list.add(versionOnly ? obj("gid", g.get("gid"), "version", g.get("version")) : groupJson(g));
		}
		return list;
	}

	static Map<String, Object> myGroup(Call call) {
		Map<String, Object> g = db().first("chatGroups", "gid", call.longParam("gid", 0));
		return g != null && me(call) != null && isMember(g, uid(me(call))) ? g : null;
	}

	static Object setGroupChat(Call call) {
		Map<String, Object> g = myGroup(call);
		if (g == null)
			return fail(404, "群聊不存在");
		if (call.param("name") != null)
			g.put("name", call.param("name"));
		if (call.param("image") != null)
			g.put("image", call.param("image"));
		g.put("version", num(g.get("version")) + 1);
		return put(ok(), "data", groupJson(g));
	}

	/** Adds members, or removes them (a member may remove only themself, the owner anyone). */
	static Object changeMembers(Call call, boolean add) {
		Map<String, Object> g = myGroup(call);
		if (g == null)
			return fail(404, "群聊不存在");
		long me = uid(me(call));
		for (long uid : memberUids(call.param("members"))) {
			if (add && !isMember(g, uid) && db().user(uid) != null)
				members(g).add(obj("uid", uid, "nickname", ""));
			else if (!add && (uid == me || num(g.get("owner")) == me))
				members(g).removeIf(m -> num(m.get("uid")) == uid);
		}
		g.put("version", num(g.get("version")) + 1);
		if (members(g).isEmpty())
			db().table("chatGroups").remove(g);
		return put(ok(), "data", groupJson(g));
	}

	static Object setMember(Call call) {
		Map<String, Object> g = myGroup(call);
		if (g == null)
			return fail(404, "群聊不存在");
		for (Map<String, Object> m : members(g))
			if (num(m.get("uid")) == call.longParam("uid", 0))
				m.put("nickname", str(call.param("nickname")));
		g.put("version", num(g.get("version")) + 1);
		return put(ok(), "data", groupJson(g));
	}

	static Object dropGroupChat(Call call) {
		Map<String, Object> g = myGroup(call);
		if (g == null)
			return fail(404, "群聊不存在");
		if (num(g.get("owner")) != uid(me(call)))
			return fail(6, "只有群主可以解散群聊");
		db().table("chatGroups").remove(g);
		return ok();
	}

	static Object getPubAccountInfoByID(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : str(call.param("pids")).split(",")) {
			Map<String, Object> a = db().first("pubAccounts", "uid", num(id));
			if (a != null)
				list.add(obj("pid", a.get("uid"), "name", a.get("name"), "logo", a.get("logo")));
		}
		return put(ok(), "data", list);
	}

	/** list: {uid: {name, logo, intraduction}}. */
	static Object pubAccounts(Call call) {
		Map<String, Object> list = new LinkedHashMap<>();
		for (Map<String, Object> a : db().table("pubAccounts"))
			list.put(str(a.get("uid")), obj("name", a.get("name"), "logo", a.get("logo"), "intraduction", a.get("intraduction")));
		return put(ok(), "list", list);
	}

	/** The newest messages of an account, before mid when given: list {mid: [articles]}. */
	static Object pubAccountMessages(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("pubMessages", "account", call.longParam("account", 0)), "ts");
		String before = str(call.param("mid"));
		Map<String, Object> list = new LinkedHashMap<>();
		boolean started = before.isEmpty();
		for (Map<String, Object> m : rows) {
			if (started && list.size() < call.longParam("size", 20) && toMe(call, m))
				list.put(str(m.get("mid")), m.get("list"));
			if (str(m.get("mid")).equals(before))
				started = true;
		}
		return put(ok(), "list", list);
	}

	/** A message with a toUid goes to that user only; the others to every follower. */
	static boolean toMe(Call call, Map<String, Object> m) {
		return m.get("toUid") == null || (me(call) != null && num(m.get("toUid")) == uid(me(call)));
	}

	static Map<String, Object> messageJson(Map<String, Object> m) {
		Map<String, Object> account = db().first("pubAccounts", "uid", m.get("account"));
		return obj("mid", m.get("mid"), "uid", m.get("account"), "username", account == null ? "" : account.get("name"),
				"avatar", account == null ? "" : account.get("logo"), "list", m.get("list"));
	}

	static Object pubMessageBatch(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String mid : str(call.param("mids")).split(",")) {
			Map<String, Object> m = db().first("pubMessages", "mid", mid);
			if (m != null && toMe(call, m))
				list.add(messageJson(m));
		}
		return put(ok(), "list", list);
	}

	/** The article with that mid, or the first article of the message with that mid. */
	static Map<?, ?> article(String mid) {
		for (Map<String, Object> m : db().table("pubMessages"))
			for (Object a : (List<?>) m.get("list"))
				if (str(((Map<?, ?>) a).get("mid")).equals(mid) || str(m.get("mid")).equals(mid))
					return (Map<?, ?>) a;
		return null;
	}

	/** Forwards an article of a service message (by its mid or the message's mid) into a class circle. */
	static Object pubMessageForward(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupid", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		Map<?, ?> article = article(str(call.param("mid")));
		if (article == null)
			return fail(404, "消息不存在");
		Map<String, Object> topic = CircleApi.forward(user, gid, str(call.param("message")), str(article.get("title")),
				str(article.get("content")), str(article.get("image")), str(article.get("link")));
		return put(ok(), "topicid", topic.get("id"));
	}
}
