package stubserver;

import static stubserver.Api.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class circle: posts (topics) with their attachments, comments, praises, recommendations and
 * the notices their authors get. Tables: topics, comments, praises, notifies.
 */
final class CircleApi {
	static void register() {
		route("/mapi/createTopic", CircleApi::createTopic);
		route("/mapi_topic/getTopicInfoList", CircleApi::getTopicInfoList);
		route("/mapi_topic/getTopicInfo", call -> topicReply(call, call.longParam("tid", 0)));
		route("/mapi_topic/getTopicCommentList", CircleApi::getTopicCommentList);
		route("/mapi/getTopicComments", CircleApi::getTopicComments);
		route("/mapi/getTopicInfo", CircleApi::getTopicInfo);
		route("/mapi/getUserTopicList", CircleApi::getUserTopicList);
		route("/mapi/getTopicList", CircleApi::getTopicList);
		route("/mapi/deleteTopic/", CircleApi::deleteTopic);
		route("/mapi/recommend/", CircleApi::recommend);
		route("/mapi/praise/", CircleApi::praise);
		route("/mapi/getTopicPraises/", CircleApi::getTopicPraises);
		route("/mapi/comment/", CircleApi::comment);
		route("/mapi/getNotifyCount", CircleApi::getNotifyCount);
		route("/mapi/getNotifyList", CircleApi::getNotifyList);
		route("/mapi_circle/shareToCircle", CircleApi::shareToCircle);
	}

	/** The last number of the path: /mapi/praise/123 gives 123. */
	static long pathId(Call call, int fromEnd) {
		String[] parts = call.path.split("/");
		return parts.length > fromEnd ? num(parts[parts.length - 1 - fromEnd]) : 0;
	}

	static Map<String, Object> topic(long id) {
		return db().first("topics", "id", id);
	}

	/** Adds a post; attaches is the TopicV2 form (a list of {attachType, list}). */
	static Map<String, Object> addTopic(long gid, long uid, int type, String content, List<Map<String, Object>> attaches) {
		return db().insert("topics", "id", obj("groupid", gid, "uid", uid, "topictype", (long) type, "subject", 0L,
				"title", "", "content", content, "createTs", now(), "attaches", attaches, "recommend", 0L));
	}

	static Object createTopic(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupid", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		Map<String, Object> topic = addTopic(gid, uid(user), (int) call.longParam("topictype", 0), str(call.param("content")),
				AttApi.attaches(call.param("attach")));
		topic.put("subject", call.longParam("subject", 0));
		topic.put("title", str(call.param("title")));
		topic.put("award", str(call.param("award")));
		topic.put("toHomePage", isTrue(call.param("toHomePage")));
		topic.put("toUpGroup", isTrue(call.param("toUpGroup")));
		topic.put("activityid", call.longParam("activityid", 0));
		countParticipants(topic);
		topic.put("honorId", call.longParam("honorId", 0));
		if (call.longParam("honorId", 0) > 0)
			ClassApi.awardHonor(topic);
		return put(ok(), "topicid", topic.get("id"));
	}

	/** The participateCount of the post's activity (activityid): how many users posted for it. */
	static void countParticipants(Map<String, Object> topic) {
		Map<String, Object> activity = db().first("activities", "id", topic.get("activityid"));
		if (activity != null)
			activity.put("participateCount", db().where("topics", "activityid", activity.get("id")).stream().map(t -> num(t.get("uid"))).distinct().count());
	}

	static boolean praised(long tid, long uid) {
		for (Map<String, Object> p : db().where("praises", "topicId", tid))
			if (num(p.get("uid")) == uid)
				return true;
		return false;
	}

	static boolean editable(Map<String, Object> topic, Map<String, Object> user) {
		if (user == null)
			return false;
		if (num(topic.get("uid")) == uid(user))
			return true;
		Map<String, Object> m = member(num(topic.get("groupid")), uid(user));
		return m != null && num(m.get("memberType")) == 1;
	}

	static String honorIcon(Map<String, Object> topic) {
		Map<String, Object> honor = db().first("honors", "id", num(topic.get("honorId")));
		return honor == null ? "" : str(honor.get("icon"));
	}

	/** A post as TopicV2 reads it. */
	static Map<String, Object> topicV2(Map<String, Object> topic, Map<String, Object> me) {
		long tid = num(topic.get("id"));
		Map<String, Object> author = db().user(num(topic.get("uid")));
		return obj("id", tid, "groupId", topic.get("groupid"), "createTs", topic.get("createTs"),
				"author", author == null ? userBase(num(topic.get("uid"))) : userInfo(author),
				"commentCount", db().where("comments", "topicId", tid).size(),
				"praiseCount", db().where("praises", "topicId", tid).size(),
				"content", topic.get("content"), "title", str(topic.get("title")), "editable", editable(topic, me),
				"honorIconUrl", honorIcon(topic), "isIPraised", me != null && praised(tid, uid(me)),
				"subject", topic.get("subject"), "topictype", topic.get("topictype"), "attaches", topic.get("attaches"),
				"recommend", topic.get("recommend"));
	}

	/** A post as the older Topic reads it: flat "attachs", comments and praises inline. */
	static Map<String, Object> topicV1(Map<String, Object> topic, Map<String, Object> me) {
		long tid = num(topic.get("id"));
		Map<String, Object> author = userBase(num(topic.get("uid")));
		List<Map<String, Object>> attachs = new ArrayList<>();
		Object attaches = topic.get("attaches");
		if (attaches instanceof List)
			for (Object group : (List<?>) attaches)
				for (Object item : (List<?>) ((Map<?, ?>) group).get("list")) {
					Map<String, Object> flat = new LinkedHashMap<>();
					for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet())
						flat.put(String.valueOf(e.getKey()), e.getValue());
					flat.put("attachType", ((Map<?, ?>) group).get("attachType"));
					flat.put("fileName", flat.get("name"));
					attachs.add(flat);
				}
		List<Map<String, Object>> comments = new ArrayList<>();
		for (Map<String, Object> c : db().where("comments", "topicId", tid))
			comments.add(commentV1(c));
		List<Map<String, Object>> praises = new ArrayList<>();
		for (Map<String, Object> p : db().where("praises", "topicId", tid)) {
			Map<String, Object> u = userBase(num(p.get("uid")));
			praises.add(obj("uid", u.get("uid"), "username", u.get("username"), "avatar", u.get("avatar")));
		}
		return obj("topicid", tid, "num_praise", praises.size(), "num_comment", comments.size(), "title", str(topic.get("title")),
				"content", topic.get("content"), "ts", topic.get("createTs"), "recommended", num(topic.get("recommend")) > 0,
				"award", num(topic.get("honorId")) > 0, "editable", editable(topic, me), "canComment", true,
				"topicType", topic.get("topictype"), "subject", topic.get("subject"), "honorIconUrl", honorIcon(topic),
				"author", author, "am_i_like", me != null && praised(tid, uid(me)), "attachs", attachs,
				"comments", comments, "praises", praises);
	}

	static Map<String, Object> commentV1(Map<String, Object> c) {
		Map<String, Object> sender = userBase(num(c.get("uid")));
		Map<String, Object> replyTo = userBase(num(c.get("replyto")));
		return obj("id", c.get("id"), "topicId", c.get("topicId"), "uid", c.get("uid"), "replyto", c.get("replyto"),
				"comment", c.get("content"), "timestamp", c.get("createTs"), "username", sender.get("username"),
				"avatar", sender.get("avatar"), "replyto_username", replyTo.get("username"));
	}

	static Object getTopicInfoList(Call call) {
		Map<String, Object> me = me(call);
		if (me == null)
			return denied(call);
		// the feed's tabs: 1 homework and 2 notices, which posts carry as topictype 2 and 1; 12 sign-ins
		long type = call.longParam("type", 0);
		long postType = type == 1 ? 2 : type == 2 ? 1 : type;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : newestFirst(db().where("topics", "groupid", call.longParam("groupId", 0)), "createTs"))
			if (type == 0 || num(t.get("topictype")) == postType)
				rows.add(t);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(topicV2(t, me));
		return put(ok(), "totalRecordCount", rows.size(), "list", list);
	}

	static Object topicReply(Call call, long tid) {
		Map<String, Object> topic = topic(tid);
		if (topic == null)
			return fail(404, "该内容已被删除");
		Map<String, Object> reply = ok();
		reply.putAll(topicV2(topic, me(call)));
		return reply;
	}

	static Object getTopicCommentList(Call call) {
		// newest first, as the post's page puts a new comment on top
		List<Map<String, Object>> rows = newestFirst(db().where("comments", "topicId", call.longParam("topicId", 0)), "createTs");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(obj("id", c.get("id"), "sender", userBase(num(c.get("uid"))),
					"replyto", num(c.get("replyto")) > 0 ? userBase(num(c.get("replyto"))) : null,
					"content", c.get("content"), "createTs", c.get("createTs")));
		return put(ok(), "totalRecordCount", rows.size(), "list", list);
	}

	static Object getTopicComments(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(db().where("comments", "topicId", call.longParam("topicid", 0)),
				call.longParam("page", 0), call.longParam("size", 20)))
			list.add(commentV1(c));
		return put(ok(), "list", list);
	}

	static Object getTopicInfo(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : str(call.param("topic")).split(",")) {
			Map<String, Object> topic = topic(num(id));
			if (topic != null)
				list.add(topicV1(topic, me(call)));
		}
		return put(ok(), "list", list);
	}

	static Object getUserTopicList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : page(newestFirst(db().where("topics", "uid", call.longParam("uid", 0)), "createTs"),
				call.longParam("pageIndex", 0), call.longParam("pageSize", 20))) {
			// the home page draws a row by its showStyle: 1 pictures or video, 2 text (and voice), 3 a forward
			Map<String, Object> topic = topicV1(t, me(call));
			long style = 2;
			for (Object a : (List<?>) topic.get("attachs"))
				if (num(((Map<?, ?>) a).get("attachType")) == 3)
					style = 3;
				else if (style != 3 && (num(((Map<?, ?>) a).get("attachType")) == 1 || num(((Map<?, ?>) a).get("attachType")) == 4))
					style = 1;
			topic.put("showStyle", style);
			list.add(topic);
		}
		return put(ok(), "list", list);
	}

	static Object getTopicList(Call call) {
		long type = call.longParam("type", 0);
		List<Object> ids = new ArrayList<>();
		for (Map<String, Object> t : newestFirst(db().where("topics", "groupid", call.longParam("groupid", 0)), "createTs"))
			if (type == 0 || type == 9 || num(t.get("topictype")) == type)
				ids.add(t.get("id"));
		return put(ok(), "list", page(ids.subList((int) Math.min(ids.size(), call.longParam("offset", 0)), ids.size()), 0, call.longParam("size", 20)));
	}

	static Object deleteTopic(Call call) {
		Map<String, Object> topic = topic(pathId(call, 0));
		if (topic == null)
			return fail(404, "该内容已被删除");
		if (!editable(topic, me(call)))
			return fail(6, "没有权限");
		db().table("topics").remove(topic);
		countParticipants(topic);
		db().table("comments").removeAll(db().where("comments", "topicId", topic.get("id")));
		db().table("praises").removeAll(db().where("praises", "topicId", topic.get("id")));
		return ok();
	}

	static Object recommend(Call call) {
		Map<String, Object> user = me(call);
		Map<String, Object> topic = topic(call.longParam("topicid", 0));
		if (user == null)
			return denied(call);
		if (topic == null)
			return fail(404, "该内容已被删除");
		topic.put("recommend", num(topic.get("recommend")) + 1);
		topic.put("toHomePage", isTrue(call.param("toHomePage")));
		topic.put("toUpGroup", isTrue(call.param("toUpGroup")));
		notify(topic, user, "trecommend", "");
		return ok();
	}

	static Object praise(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> topic = topic(pathId(call, 0));
		if (topic == null)
			return fail(404, "该内容已被删除");
		long tid = num(topic.get("id"));
		boolean on = !"0".equals(call.param("isPraise"));
		if (on && !praised(tid, uid(user))) {
			db().table("praises").add(obj("topicId", tid, "uid", uid(user), "createTs", now()));
			notify(topic, user, "tlike", "");
		} else if (!on)
			for (Map<String, Object> p : db().where("praises", "topicId", tid))
				if (num(p.get("uid")) == uid(user))
					db().table("praises").remove(p);
		return ok();
	}

	/** /mapi/getTopicPraises/{tid}/{page}/{size}[/avatar,sign] */
	static Object getTopicPraises(Call call) {
		String[] parts = call.path.substring("/mapi/getTopicPraises/".length()).split("/");
		long tid = num(parts[0]);
		long pageIndex = parts.length > 1 ? num(parts[1]) : 0, size = parts.length > 2 ? num(parts[2]) : 20;
		List<Map<String, Object>> list = new ArrayList<>();
		// newest first, as the post's page puts a new liker first
		for (Map<String, Object> p : page(newestFirst(db().where("praises", "topicId", tid), "createTs"), pageIndex, size)) {
			Map<String, Object> u = db().user(num(p.get("uid")));
			list.add(u == null ? userBase(num(p.get("uid"))) : userInfo(u));
		}
		return put(ok(), "list", list);
	}

	static Object comment(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> topic = topic(pathId(call, 0));
		if (topic == null)
			return fail(404, "该内容已被删除");
		String text = str(call.param("comment"));
		if (text.trim().isEmpty())
			return fail(7, "评论内容不能为空");
		Map<String, Object> c = db().insert("comments", "id", obj("topicId", topic.get("id"), "uid", uid(user),
				"replyto", call.longParam("replyto", 0), "content", text, "createTs", now()));
		notify(topic, user, "tcomment", text);
		return put(ok(), "id", c.get("id"));
	}

	/** A notice to the author of the post (not for their own actions). */
	static void notify(Map<String, Object> topic, Map<String, Object> sender, String type, String comment) {
		if (num(topic.get("uid")) == uid(sender))
			return;
		Map<String, Object> attach = null;
		Object attaches = topic.get("attaches");
		if (attaches instanceof List && !((List<?>) attaches).isEmpty()) {
			Map<?, ?> first = (Map<?, ?>) ((List<?>) attaches).get(0);
			List<?> items = (List<?>) first.get("list");
			if (!items.isEmpty()) {
				attach = new LinkedHashMap<>();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) items.get(0)).entrySet())
					attach.put(String.valueOf(e.getKey()), e.getValue());
				attach.put("attachType", first.get("attachType"));
			}
		}
		db().insert("notifies", "mid", obj("uid", topic.get("uid"), "type", type, "topicId", topic.get("id"),
				"topic_title", str(topic.get("content")), "content", str(topic.get("content")), "sender", uid(sender),
				"sender_name", sender.get("username"), "sender_avatar", str(sender.get("avatar")), "comment", comment,
				"groupId", topic.get("groupid"), "ts", now(), "attach", attach, "read", false));
	}

	static Object getNotifyCount(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		int count = 0;
		for (Map<String, Object> n : db().where("notifies", "uid", uid(user)))
			if (!isTrue(n.get("read")))
				count++;
		int asks = 0;
		for (Map<String, Object> n : db().where("askNotifies", "uid", uid(user)))
			if (!isTrue(n.get("read")))
				asks++;
		return put(ok(), "count", count, "asksCount", asks, "bbCourseCount", 0, "studScoreMsgs", ScoreApi.unreadScoreMsgs(uid(user)),
				"honorMsgs", ClassApi.unreadHonorMsgs(uid(user)));
	}

	/** The newest notices; the ones listed count as read. */
	static Object getNotifyList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> rows = newestFirst(db().where("notifies", "uid", uid(user)), "mid");
		List<Map<String, Object>> list = page(rows.subList((int) Math.min(rows.size(), call.longParam("offset", 0)), rows.size()), 0, call.longParam("size", 20));
		for (Map<String, Object> n : list)
			n.put("read", true);
		return put(ok(), "list", list);
	}

	/** Forwards something (a web page, question, vote, message) into a class circle as a post. */
	static Map<String, Object> forward(Map<String, Object> user, long gid, String message, String title, String summary, String avatar, String uri) {
		List<Map<String, Object>> attaches = new ArrayList<>();
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(obj("title", title, "summary", summary, "avatar", avatar, "uri", uri));
		attaches.add(obj("attachType", 3L, "list", items));
		return addTopic(gid, uid(user), 0, message, attaches);
	}

	static Object shareToCircle(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupid", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		// what is shared: a question (type 1) or a service message, by its id
		String id = str(call.param("id"));
		String title = "分享", summary = "", avatar = "", uri = "";
		Map<String, Object> question = call.longParam("type", 0) == 1 ? db().first("questions", "id", num(id)) : null;
		Map<?, ?> message = ImApi.article(id);
		if (question != null) {
			title = str(question.get("title"));
			summary = str(question.get("content"));
			uri = "shouxiner://page/asks-question-detail?id=" + id;
		} else if (message != null) {
			title = str(message.get("title"));
			summary = str(message.get("content"));
			avatar = str(message.get("image"));
			uri = str(message.get("link"));
		}
		Map<String, Object> topic = forward(user, gid, str(call.param("message")), title, summary, avatar, uri);
		return put(ok(), "topicid", topic.get("id"));
	}

}
