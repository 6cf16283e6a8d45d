package stubserver;

import static stubserver.Api.*;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Questions and answers (AskService on www.app.example and the older /mapi_asks calls of
 * AppService): questions, answers, answer comments, agrees and disagrees, follows, forwards
 * (questionForwards), drafts, topics (askCategories), votes with options, participations and comments, Q&A notices (askNotifies),
 * dailies, hot words and search. Red packets are a payment: the stand-in hands out an Alipay order (never paid: Alipay is out of reach) and refuses WeChat Pay.
 */
final class AskApi {
	static void register() {
		route("/api/ask/question/lists", AskApi::questionLists);
		route("/api/ask/question/info", call -> questionReply(call, call.longParam("questionId", 0), true));
		route("/mapi_asks/getQuestionInfo", call -> questionReply(call, call.longParam("id", 0), false));
		route("/api/ask/question/create", AskApi::createQuestion);
		route("/mapi_asks/createQuestion", AskApi::createQuestionOld);
		route("/api/ask/question/remove", call -> deleteQuestion(call, call.longParam("questionId", 0)));
		route("/mapi_asks/deleteQuestion", call -> deleteQuestion(call, call.longParam("id", 0)));
		route("/api/ask/question/drafts", call -> draft(call, "questionDrafts"));
		route("/api/ask/question/save", call -> saveDraft(call, "questionDrafts"));
		route("/api/ask/answer/drafts", call -> draft(call, "answerDrafts"));
		route("/api/ask/answer/save", call -> saveDraft(call, "answerDrafts"));
		route("/api/ask/question/quickSearch", AskApi::search);
		route("/api_asks/search", AskApi::search);
		route("/api_asks/getHotWords", AskApi::getHotWords);
		route("/api/ask/question/followerList", AskApi::followerList);
		route("/api/ask/topic/search", AskApi::topicSearch);
		route("/api/ask/topic/getCategory", call -> put(ok(), "list", db().table("askCategories")));
		route("/mapi_asks/getAsksCategoryList", call -> put(ok(), "list", db().table("askCategories")));
		route("/api/ask/topic/guess", AskApi::topicGuess);
		route("/api/ask/topic/questionLists", AskApi::topicQuestionLists);
		route("/api/ask/dao/lists", AskApi::daoLists);
		route("/api_asks/getAskDao", AskApi::daoLists);
		route("/mapi_asks/getQuestionList", AskApi::questionListOld);
		route("/mapi_asks/getMyQuestionList", AskApi::myQuestionList);
		route("/mapi_asks/getUserQuestionList", AskApi::userQuestionList);
		route("/mapi_asks/followQuestion", AskApi::followQuestion);
		route("/mapi_asks/forwardQuestion", AskApi::forwardQuestion);
		route("/api/ask/share/getShareMsg", AskApi::getShareMsg);

		route("/api/ask/answer/lists", AskApi::answerLists);
		route("/api_asks/getQuestionAnswerList", AskApi::answerLists);
		route("/mapi_asks/getQuestionAnswerInfo", AskApi::answerInfo);
		route("/api/ask/answer/create", AskApi::createAnswer);
		route("/api_asks/answerQuestion", AskApi::createAnswer);
		route("/mapi_asks/followQuestionAnswer", call -> mark(call, "answerAgrees"));
		route("/api_asks/downQuestionAnswer", call -> mark(call, "answerDowns"));
		route("/mapi_asks/getRewardQustionConfig", call -> db().first("questions", "id", call.longParam("questionId", 0)) == null
				? fail(404, "问题不存在") : put(ok(), "duration", 60, "count", 3));
		route("/api/ask/answer/commentList", AskApi::commentList);
		route("/api/ask/answer/commentCreate", AskApi::commentCreate);
		route("/api/ask/answer/commentAgree", AskApi::commentAgree);
		route("/mapi_asks/getUserRankingInfo", AskApi::rankingInfo);
		route("/mapi_asks/getNotifyList", AskApi::notifyList);
		route("/mapi_asks/getDailyList", AskApi::dailyList);

		route("/mapi_asks/createVote", AskApi::createVote);
		route("/mapi_asks/deleteVote", AskApi::deleteVote);
		route("/mapi_asks/participateVote", AskApi::participateVote);
		route("/mapi_asks/getWenwenList", AskApi::voteList);
		route("/mapi_asks/getUserVoteList", AskApi::userVoteList);
		route("/mapi_asks/follow2Vote", AskApi::followVote);
		route("/mapi_asks/followVote", AskApi::forwardVote);
		route("/mapi_asks/getVoteInfo", AskApi::voteInfo);
		route("/mapi_asks/getVoteCommentList", AskApi::voteComments);
		route("/mapi_asks/commentVote", AskApi::commentVote);

		route("/api_account/getRedpackAmounts", call -> put(ok(), "data", obj("list", db().table("redpackAmounts"))));
		route("/api_account/redpackTransfer", AskApi::redpackTransfer);
	}

	/**
	 * A red packet by Alipay: an unpaid order is stored and its order string handed to the app for the
	 * Alipay SDK (paying is Alipay's part, out of reach here). WeChat Pay is refused.
	 */
	static Object redpackTransfer(Call call) {
		if (!"1".equals(call.param("payChannel")))
			return fail(20, "支付服务不可用，未付款");
		Map<String, Object> order = db().insert("redpackOrders", "orderNo", obj("uid", myUid(call), "toUid", call.param("toUid"),
				"amount", call.param("amount"), "paid", false));
		return put(ok(), "data", obj("orderNo", order.get("orderNo"), "channelParams", obj("payInfo",
				"app_id=2021000000000000&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + order.get("orderNo")
						+ "\",\"total_amount\":\"" + order.get("amount") + "\"}&sign=s")));
	}

	// ---- helpers

	static boolean has(String table, String idField, Object id, long uid) {
		for (Map<String, Object> r : db().where(table, idField, id))
			if (num(r.get("uid")) == uid)
				return true;
		return false;
	}

	static long myUid(Call call) {
		return me(call) == null ? 0 : uid(me(call));
	}

	/** An AskUser; anonymous ones show no name. */
	static Map<String, Object> askUser(long uid, boolean anonymous) {
		if (anonymous)
			return obj("uid", 0, "username", "匿名用户", "avatar", "", "asksIdentity", 0);
		Map<String, Object> user = userBase(uid);
		Map<String, Object> record = db().user(uid);
		int agrees = 0;
		for (Map<String, Object> a : db().where("answers", "uid", uid))
			agrees += db().where("answerAgrees", "answerId", a.get("id")).size();
		user.put("sign", record == null ? "" : str(record.get("sign")));
		user.put("asksIdentity", record == null ? 0 : num(record.get("asksIdentity")));
		user.put("agrees", agrees);
		user.put("follows", db().where("questionFollows", "uid", uid).size());
		user.put("areas", new ArrayList<>());
		user.put("isFollow", false);
		return user;
	}

	static List<Map<String, Object>> categories(Map<String, Object> q) {
		List<Map<String, Object>> list = new ArrayList<>();
		Object ids = q.get("categories");
		if (ids instanceof List)
			for (Object id : (List<?>) ids) {
				Map<String, Object> c = db().first("askCategories", "id", num(id));
				if (c != null)
					list.add(c);
			}
		return list;
	}

	static List<Map<String, Object>> answersOf(long questionId) {
		return db().where("answers", "questionId", questionId);
	}

	/** questionType as the app numbers it (Question.TYPE): 4 for an "Ask Dao" question (stored type 2), else 2. */
	static Map<String, Object> questionJson(Map<String, Object> q, long me) {
		long id = num(q.get("id"));
		List<Map<String, Object>> cats = categories(q);
		Map<String, Object> hot = null;
		for (Map<String, Object> a : answersOf(id))
			if (hot == null || db().where("answerAgrees", "answerId", a.get("id")).size() > db().where("answerAgrees", "answerId", hot.get("id")).size())
				hot = a;
		return obj("id", id, "title", q.get("title"), "content", str(q.get("content")),
				"contentUrl", "https://www.app.example/ask/question/content?id=" + id, "expire", num(q.get("expire")),
				"rewardPrice", num(q.get("price")), "questionType", num(q.get("type")) == 2 ? 4 : 2, "createTs", q.get("createTs"),
				"answerCount", answersOf(id).size(), "followCount", db().where("questionFollows", "questionId", id).size(),
				"forwardCount", num(q.get("forwardCount")), "status", num(q.get("status")),
				"isFollowed", has("questionFollows", "questionId", id, me), "isForward", num(q.get("forwardCount")) > 0,
				"attachs", q.get("attachs") == null ? new ArrayList<>() : q.get("attachs"),
				"category", cats.isEmpty() ? obj("id", 0, "name", "") : cats.get(0), "topics", cats,
				"sender", askUser(num(q.get("uid")), isTrue(q.get("anonymous"))),
				"hotAnswer", hot == null ? null : answerJson(hot, me), "isTopmost", isTrue(q.get("topmost")));
	}

	static Map<String, Object> answerJson(Map<String, Object> a, long me) {
		long id = num(a.get("id"));
		Map<String, Object> q = db().first("questions", "id", a.get("questionId"));
		List<Map<String, Object>> agreeUsers = new ArrayList<>();
		for (Map<String, Object> r : db().where("answerAgrees", "answerId", id))
			agreeUsers.add(userBase(num(r.get("uid"))));
		return obj("id", id, "content", str(a.get("content")), "contentUrl", "https://www.app.example/ask/answer/content?id=" + id,
				"isAgree", has("answerAgrees", "answerId", id, me), "isBought", false, "agreeCount", agreeUsers.size(),
				"downCount", db().where("answerDowns", "answerId", id).size(),
				"commentCount", db().where("answerComments", "answerId", id).size(), "createTs", a.get("createTs"),
				"questionInfo", obj("id", a.get("questionId"), "title", q == null ? "" : q.get("title")),
				"audio", a.get("audio"), "attachs", a.get("attachs") == null ? new ArrayList<>() : a.get("attachs"), "price", 0,
				"replyto", num(a.get("replyUid")) > 0 ? userBase(num(a.get("replyUid"))) : null, "isRight", false,
				"agreeUsers", agreeUsers, "isDown", has("answerDowns", "answerId", id, me),
				"author", askUser(num(a.get("uid")), isTrue(a.get("anonymous"))));
	}

	static List<Map<String, Object>> questionPage(Call call, List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> q : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(questionJson(q, myUid(call)));
		return list;
	}

	static long pages(Call call, int count) {
		long size = call.longParam("pageSize", 20);
		return size <= 0 ? 1 : (count + size - 1) / size;
	}

	/** sortType 1 (or none): newest, 2: most followed, 3: most answered (AskIndexFragment.SORTTYPE_*). */
	static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, long sortType) {
		List<Map<String, Object>> list = newestFirst(rows, "createTs");
		if (sortType == 2)
			list.sort((a, b) -> db().where("questionFollows", "questionId", b.get("id")).size() - db().where("questionFollows", "questionId", a.get("id")).size());
		else if (sortType == 3)
			list.sort((a, b) -> answersOf(num(b.get("id"))).size() - answersOf(num(a.get("id"))).size());
		return list;
	}

	/** type 2 (a question) with subType 2 (answered), 3 (a comment on the answer) or 4 (agreed), subId the answer (AskNewMessage). */
	static void askNotify(long toUid, long fromUid, long type, long subType, long subId, String title, String content) {
		if (toUid == fromUid || toUid == 0)
			return;
		// agrees make one notice per answer, listing everyone who agreed
		if (subType == 4)
			db().table("askNotifies").removeIf(n -> num(n.get("uid")) == toUid && num(n.get("subType")) == 4 && num(n.get("subId")) == subId);
		db().insert("askNotifies", "id", obj("uid", toUid, "type", type, "subType", subType, "subId", subId, "title", title,
				"content", content, "url", "", "createTs", now(), "replyUid", fromUid, "read", false));
	}

	static List<Long> ids(String csv) {
		List<Long> ids = new ArrayList<>();
		for (String s : str(csv).split(","))
			if (num(s) != 0)
				ids.add(num(s));
		return ids;
	}

	// ---- questions

	static Object questionLists(Call call) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : db().table("questions"))
			if (num(q.get("type")) != 2)
				rows.add(q);
		Map<String, Object> reply = put(ok(), "list", questionPage(call, sorted(rows, call.longParam("sortType", 0))), "totalPageCount", pages(call, rows.size()));
		// the newest "Ask Dao" question heads the first page
		List<Map<String, Object>> dao = newestFirst(db().where("questions", "type", 2L), "createTs");
		if (call.longParam("pageIndex", 0) == 0 && !dao.isEmpty())
			reply.put("dao", questionJson(dao.get(0), myUid(call)));
		return reply;
	}

	static Object questionReply(Call call, long id, boolean inData) {
		Map<String, Object> q = db().first("questions", "id", id);
		if (q == null)
			return fail(404, "问题不存在或已删除");
		if (inData)
			return put(ok(), "data", questionJson(q, myUid(call)));
		Map<String, Object> reply = ok();
		reply.putAll(questionJson(q, myUid(call)));
		return reply;
	}

	static Map<String, Object> newQuestion(Map<String, Object> user, String title, String content) {
		return db().insert("questions", "id", obj("uid", uid(user), "title", title, "content", content, "createTs", now(),
				"type", 0L, "status", 0L, "forwardCount", 0L, "categories", new ArrayList<>()));
	}

	static Object createQuestion(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		String title = str(call.param("title")).trim();
		if (title.isEmpty())
			return fail(7, "请输入问题");
		Map<String, Object> q = newQuestion(user, title, str(call.param("content")));
		q.put("categories", ids(call.param("categories")));
		q.put("anonymous", "1".equals(call.param("anonymous")));
		q.put("visibility", ids(call.param("visibility")));
		q.put("targetUid", call.longParam("targetUid", 0));
		db().table("questionDrafts").removeAll(db().where("questionDrafts", "uid", uid(user)));
		return put(ok(), "data", obj("id", q.get("id")));
	}

	/** The older composer: content (its first line is the title), attach, categoryId, groupIds. */
	static Object createQuestionOld(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		String content = str(call.param("content"));
		if (content.trim().isEmpty())
			return fail(7, "请输入问题");
		Map<String, Object> q = newQuestion(user, content.split("\n")[0], content);
		List<Long> cats = new ArrayList<>();
		cats.add(call.longParam("categoryId", 0));
		q.put("categories", cats);
		q.put("attachs", questionAttachs(call.param("attach")));
		return put(ok(), "id", q.get("id"));
	}

	static List<Map<String, Object>> questionAttachs(String attach) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> group : AttApi.attaches(attach))
			for (Object item : (List<?>) group.get("list"))
				list.add(obj("url", ((Map<?, ?>) item).get("url"), "attachType", group.get("attachType"),
						"metaData", obj("type", "", "duration", ((Map<?, ?>) item).get("duration"), "size", 0)));
		return list;
	}

	static Object deleteQuestion(Call call, long id) {
		Map<String, Object> q = db().first("questions", "id", id);
		if (q == null)
			return fail(404, "问题不存在或已删除");
		if (num(q.get("uid")) != myUid(call))
			return fail(6, "没有权限");
		db().table("questions").remove(q);
		db().table("answers").removeAll(answersOf(id));
		return ok();
	}

	static Object draft(Call call, String table) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> d = db().first(table, "uid", uid(user));
		if (d == null)
			return ok();
		Map<String, Object> data = obj();
		data.putAll(d);
		if (table.equals("questionDrafts")) {
			List<Map<String, Object>> cats = new ArrayList<>();
			for (long id : ids(str(d.get("categories"))))
				if (db().first("askCategories", "id", id) != null)
					cats.add(db().first("askCategories", "id", id));
			data.put("categories", cats);
			data.put("visibility", ids(str(d.get("visibility"))));
			data.put("anonymous", "1".equals(str(d.get("anonymous"))));
		} else {
			data.put("question_id", num(d.get("questionId")));
			data.put("options", "1".equals(str(d.get("anonymous"))) ? 1 : 0);
			data.put("mtime", d.get("ts"));
		}
		return put(ok(), "data", data);
	}

	static Object saveDraft(Call call, String table) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		db().table(table).removeAll(db().where(table, "uid", uid(user)));
		db().table(table).add(obj("uid", uid(user), "title", str(call.param("title")), "content", str(call.param("content")),
				"categories", str(call.param("categories")), "anonymous", str(call.param("anonymous")), "visibility", str(call.param("visibility")),
				"targetUid", call.longParam("targetUid", 0), "questionId", call.longParam("questionId", 0), "ts", now()));
		return ok();
	}

	/** Questions whose title or content holds the word, then (in the full search) votes whose title holds it. */
	static Object search(Call call) {
		long start = System.nanoTime();
		String word = str(call.param("word")).trim();
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> q : newestFirst(db().table("questions"), "createTs"))
			if (!word.isEmpty() && (str(q.get("title")).contains(word) || str(q.get("content")).contains(word)))
				found.add(q);
		for (Map<String, Object> v : newestFirst(db().table("votes"), "createTs"))
			if (!word.isEmpty() && str(v.get("title")).contains(word) && call.path.equals("/api_asks/search"))
				found.add(v);
		if (!word.isEmpty())
			db().table("searchWords").add(obj("word", word, "ts", now()));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> q : page(found, call.longParam("pageIndex", 0), call.longParam("pageSize", 20))) {
			long id = num(q.get("id"));
			boolean vote = q.containsKey("options");
			list.add(obj("id", id, "title", q.get("title"), "_snippets", str(q.get("content")), "_type", vote ? "vote" : "ask",
					"answerCount", vote ? db().where("voteComments", "voteId", id).size() : answersOf(id).size(),
					"followCount", db().where(vote ? "voteFollows" : "questionFollows", vote ? "voteId" : "questionId", id).size(),
					"forwardCount", num(q.get("forwardCount"))));
		}
		List<String> words = new ArrayList<>();
		if (!word.isEmpty())
			words.add(word);
		return put(ok(), "queryTime", (System.nanoTime() - start) / 1e9, "totalCount", found.size(), "words", words, "list", list);
	}

	/** The words searched most. */
	static Object getHotWords(Call call) {
		Map<String, Long> counts = new java.util.LinkedHashMap<>();
		for (Map<String, Object> w : db().table("searchWords"))
			counts.merge(str(w.get("word")), 1L, Long::sum);
		List<String> words = new ArrayList<>(counts.keySet());
		words.sort((a, b) -> Long.compare(counts.get(b), counts.get(a)));
		return put(ok(), "list", words.subList(0, Math.min(10, words.size())));
	}

	static Object followerList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> f : page(db().where("questionFollows", "questionId", call.longParam("questionId", 0)),
				call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(askUser(num(f.get("uid")), false));
		return put(ok(), "list", list);
	}

	static Object topicSearch(Call call) {
		String name = str(call.param("name"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : db().table("askCategories"))
			if (str(c.get("name")).contains(name))
				list.add(c);
		return put(ok(), "list", list);
	}

	/** The topics whose name occurs in the text (sent as content). */
	static Object topicGuess(Call call) {
		String text = str(call.param("content"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : db().table("askCategories"))
			if (!str(c.get("name")).isEmpty() && text.contains(str(c.get("name"))))
				list.add(obj("id", c.get("id"), "name", c.get("name"), "comment", ""));
		return put(ok(), "list", list);
	}

	static Object topicQuestionLists(Call call) {
		long category = call.longParam("categoryId", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : db().table("questions"))
			if (category == -1 || ids(str(q.get("categories")).replaceAll("[\\[\\] ]", "")).contains(category))
				rows.add(q);
		return put(ok(), "list", questionPage(call, sorted(rows, call.longParam("sortType", 0))));
	}

	/** The "Ask Dao" collection: questions of type 2. */
	static Object daoLists(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("questions", "type", 2L), "createTs");
		return put(ok(), "list", questionPage(call, rows), "totalPageCount", pages(call, rows.size()));
	}

	static Object questionListOld(Call call) {
		long category = call.longParam("categoryId", -1);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : db().table("questions"))
			if (category <= 0 || ids(str(q.get("categories")).replaceAll("[\\[\\] ]", "")).contains(category))
				rows.add(q);
		rows = sorted(rows, call.longParam("hotType", 0) > 0 ? 3 : 1);
		return put(ok(), "list", questionPage(call, rows), "totalPageCount", pages(call, rows.size()));
	}

	/** recordType 1: asked by me, 2: answered by me, 3: followed by me, 4: forwarded by me (AskMineQuestionFragment's tabs). */
	static Object myQuestionList(Call call) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		long type = call.longParam("recordType", 1);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : newestFirst(db().table("questions"), "createTs")) {
			long id = num(q.get("id"));
			boolean answered = answersOf(id).stream().anyMatch(a -> num(a.get("uid")) == me);
			if (type == 1 && num(q.get("uid")) == me || type == 2 && answered || type == 3 && has("questionFollows", "questionId", id, me)
					|| type == 4 && has("questionForwards", "questionId", id, me))
				rows.add(q);
		}
		return put(ok(), "list", questionPage(call, rows), "totalPageCount", pages(call, rows.size()));
	}

	/** Another user's questions (not the anonymous ones). */
	static Object userQuestionList(Call call) {
		long uid = call.longParam("uid", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> q : newestFirst(db().where("questions", "uid", uid), "createTs"))
			if (!isTrue(q.get("anonymous")))
				rows.add(q);
		int agrees = 0;
		for (Map<String, Object> a : db().where("answers", "uid", uid))
			agrees += db().where("answerAgrees", "answerId", a.get("id")).size();
		return put(ok(), "totalRecordCount", rows.size(), "answerAgreeCount", agrees, "list", questionPage(call, rows));
	}

	/** action 1 follows, 0 unfollows; without action it toggles. */
	static Object followQuestion(Call call) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		long id = call.longParam("questionId", 0);
		Map<String, Object> q = db().first("questions", "id", id);
		if (q == null)
			return fail(404, "问题不存在或已删除");
		boolean on = call.param("action") == null ? !has("questionFollows", "questionId", id, me) : "1".equals(call.param("action"));
		db().table("questionFollows").removeIf(f -> num(f.get("questionId")) == id && num(f.get("uid")) == me);
		if (on)
			db().table("questionFollows").add(obj("questionId", id, "uid", me, "ts", now()));
		return ok();
	}

	static Object forwardQuestion(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> q = db().first("questions", "id", call.longParam("questionId", 0));
		if (q == null)
			return fail(404, "问题不存在或已删除");
		long gid = call.longParam("forwardGid", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		q.put("forwardCount", num(q.get("forwardCount")) + 1);
		db().table("questionForwards").add(obj("questionId", q.get("id"), "uid", uid(user), "ts", now()));
		Map<String, Object> topic = CircleApi.forward(user, gid, str(call.param("forwardMsg")), str(q.get("title")), str(q.get("content")), "",
				"shouxiner://page/asks-question-detail?id=" + q.get("id"));
		return put(ok(), "topicid", topic.get("id"));
	}

	static Object getShareMsg(Call call) {
		Map<String, Object> q = db().first("questions", "id", call.longParam("questionId", 0));
		if (q == null)
			return fail(404, "问题不存在或已删除");
		long answerId = call.longParam("answerId", 0);
		Map<String, Object> a = answerId > 0 ? db().first("answers", "id", answerId) : null;
		String url = a != null ? "https://www.app.example/ask/answer/content?id=" + answerId : "https://www.app.example/ask/question/content?id=" + q.get("id");
		return put(ok(), "shareRes", obj("title", q.get("title"), "avatar", userBase(num(q.get("uid"))).get("avatar"),
				"content", a != null ? str(a.get("content")) : str(q.get("content")), "url", url), "classShare", questionJson(q, myUid(call)));
	}

	// ---- answers

	/** sortType 0: most agreed first, 1: newest first. */
	static Object answerLists(Call call) {
		List<Map<String, Object>> rows = newestFirst(answersOf(call.longParam("questionId", 0)), "createTs");
		if (call.longParam("sortType", 0) == 0)
			rows.sort((a, b) -> db().where("answerAgrees", "answerId", b.get("id")).size() - db().where("answerAgrees", "answerId", a.get("id")).size());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(answerJson(a, myUid(call)));
		return put(ok(), "list", list, "totalPageCount", pages(call, rows.size()), "totalListCount", rows.size());
	}

	static Object answerInfo(Call call) {
		Map<String, Object> a = db().first("answers", "id", call.longParam("id", 0));
		if (a == null)
			return fail(404, "回答不存在或已删除");
		Map<String, Object> reply = ok();
		reply.putAll(answerJson(a, myUid(call)));
		return reply;
	}

	/** questionId, content, anonymous (AskService) or answerType, replyUid (the older call; answerType 2 = a voice clip whose url is the content). */
	static Object createAnswer(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> q = db().first("questions", "id", call.longParam("questionId", 0));
		if (q == null)
			return fail(404, "问题不存在或已删除");
		String content = str(call.param("content"));
		if (content.trim().isEmpty())
			return fail(7, "请输入回答");
		Map<String, Object> a = db().insert("answers", "id", obj("questionId", q.get("id"), "uid", uid(user), "content", content,
				"anonymous", "1".equals(call.param("anonymous")), "replyUid", call.longParam("replyUid", 0), "createTs", now()));
		// a voice answer: answerType 2, or content made only of the "|"-joined addresses of uploaded clips (the older
		// composer's, through AskService); the Q&A lists show its clips from attachs, the older screens from audio
		boolean clips = Arrays.stream(content.split("\\|")).allMatch(url -> db().where("uploads", "url", url).stream().anyMatch(u -> num(u.get("attachType")) == 2));
		if (call.longParam("answerType", 0) == 2 || clips) {
			String clip = content.split("[,|]")[0];
			Map<String, Object> upload = db().first("uploads", "url", clip);
			a.put("audio", obj("url", clip, "duration", upload == null ? 0 : num(upload.get("duration"))));
			a.put("attachs", questionAttachs(content.split(",")[0].replace("|", "***")));
			a.put("content", "");
		}
		db().table("answerDrafts").removeAll(db().where("answerDrafts", "uid", uid(user)));
		askNotify(num(q.get("uid")), uid(user), 2, 2, num(a.get("id")), str(q.get("title")), str(a.get("content")));
		return ok();
	}

	/** Agree (answerAgrees) or disagree (answerDowns): action 1 sets, 0 clears; without action it toggles. */
	static Object mark(Call call, String table) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		long id = call.longParam("answerId", 0);
		Map<String, Object> a = db().first("answers", "id", id);
		if (a == null)
			return fail(404, "回答不存在或已删除");
		boolean on = call.param("action") == null ? !has(table, "answerId", id, me) : "1".equals(call.param("action"));
		db().table(table).removeIf(r -> num(r.get("answerId")) == id && num(r.get("uid")) == me);
		if (on) {
			db().table(table).add(obj("answerId", id, "uid", me));
			if (table.equals("answerAgrees"))
				askNotify(num(a.get("uid")), me, 2, 4, id, str(db().first("questions", "id", a.get("questionId")).get("title")), str(a.get("content")));
		}
		return ok();
	}

	static Map<String, Object> commentJson(Map<String, Object> c, long me) {
		long id = num(c.get("id"));
		List<Map<String, Object>> agreeUsers = new ArrayList<>();
		for (Map<String, Object> r : db().where("commentAgrees", "commentId", id))
			agreeUsers.add(askUser(num(r.get("uid")), false));
		Map<String, Object> replied = db().first("answerComments", "id", num(c.get("replyId")));
		return obj("id", id, "content", c.get("content"), "createTs", c.get("createTs"),
				"replyCount", db().where("answerComments", "replyId", id).size(), "agreeCount", agreeUsers.size(),
				"isAgreed", has("commentAgrees", "commentId", id, me), "sender", askUser(num(c.get("uid")), false),
				"isReplied", replied != null, "replyId", num(c.get("replyId")),
				"replyTo", replied == null ? null : askUser(num(replied.get("uid")), false), "agreeUsers", agreeUsers);
	}

	/** sortType 0: newest first, 1: most agreed first. */
	static Object commentList(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("answerComments", "answerId", call.longParam("answerId", 0)), "createTs");
		if (call.longParam("sortType", 0) == 1)
			rows.sort((a, b) -> db().where("commentAgrees", "commentId", b.get("id")).size() - db().where("commentAgrees", "commentId", a.get("id")).size());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(commentJson(c, myUid(call)));
		return put(ok(), "list", list, "totalListCount", rows.size());
	}

	/** commentId: the comment replied to (0 for none). */
	static Object commentCreate(Call call) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		Map<String, Object> a = db().first("answers", "id", call.longParam("answerId", 0));
		if (a == null)
			return fail(404, "回答不存在或已删除");
		String content = str(call.param("content"));
		if (content.trim().isEmpty())
			return fail(7, "请输入评论");
		db().insert("answerComments", "id", obj("answerId", a.get("id"), "questionId", a.get("questionId"), "uid", me,
				"content", content, "replyId", call.longParam("commentId", 0), "createTs", now()));
		askNotify(num(a.get("uid")), me, 2, 3, num(a.get("id")), str(db().first("questions", "id", a.get("questionId")).get("title")), str(a.get("content")));
		return ok();
	}

	static Object commentAgree(Call call) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		long id = call.longParam("commentId", 0);
		if (db().first("answerComments", "id", id) == null)
			return fail(404, "评论不存在");
		db().table("commentAgrees").removeIf(r -> num(r.get("commentId")) == id && num(r.get("uid")) == me);
		if (!"0".equals(call.param("action")))
			db().table("commentAgrees").add(obj("commentId", id, "uid", me));
		return ok();
	}

	/** The ten users whose answers got the most agrees. */
	static Object rankingInfo(Call call) {
		List<Map<String, Object>> rows = new ArrayList<>();
		int mine = 0;
		for (Map<String, Object> u : db().table("users")) {
			int agrees = 0;
			for (Map<String, Object> a : db().where("answers", "uid", u.get("uid")))
				agrees += db().where("answerAgrees", "answerId", a.get("id")).size();
			if (uid(u) == myUid(call))
				mine = agrees;
			if (agrees > 0)
				rows.add(obj("userInfo", userBase(uid(u)), "agreeCount", agrees));
		}
		rows.sort((a, b) -> Long.compare(num(b.get("agreeCount")), num(a.get("agreeCount"))));
		return put(ok(), "topUserList", rows.subList(0, Math.min(10, rows.size())), "myAgreeCount", mine);
	}

	static Object notifyList(Call call) {
		long me = myUid(call);
		if (me == 0)
			return denied(call);
		List<Map<String, Object>> rows = newestFirst(db().where("askNotifies", "uid", me), "createTs");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20))) {
			n.put("read", true);
			Map<String, Object> a = db().first("answers", "id", n.get("subId"));
			List<Map<String, Object>> agrees = db().where("answerAgrees", "answerId", n.get("subId"));
			List<Map<String, Object>> users = new ArrayList<>();
			if (num(n.get("subType")) == 4)
				for (Map<String, Object> r : agrees)
					users.add(0, userBase(num(r.get("uid"))));
			else
				users.add(userBase(num(n.get("replyUid"))));
			list.add(obj("id", n.get("id"), "type", n.get("type"), "subType", n.get("subType"), "subId", n.get("subId"),
					"hasSupport", has("answerAgrees", "answerId", n.get("subId"), me), "createTs", n.get("createTs"),
					"participantUserCount", users.size(), "totalParticipantUserCount", users.size(),
					"title", n.get("title"), "content", n.get("content"), "url", n.get("url"), "participantUserList", users,
					"replyUser", askUser(num(n.get("replyUid")), num(n.get("subType")) == 2 && a != null && isTrue(a.get("anonymous"))),
					"agreeCount", agrees.size()));
		}
		return put(ok(), "list", list, "totalPageCount", pages(call, rows.size()));
	}

	static Object dailyList(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().table("dailies"), "createTs");
		return put(ok(), "list", page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)), "totalPageCount", pages(call, rows.size()));
	}

	// ---- votes

	static Map<String, Object> voteJson(Map<String, Object> v, long me) {
		long id = num(v.get("id"));
		List<Map<String, Object>> options = new ArrayList<>();
		List<Map<String, Object>> picks = db().where("voteParticipants", "voteId", id);
		for (Object o : (List<?>) v.get("options")) {
			Map<?, ?> option = (Map<?, ?>) o;
			long optionId = num(option.get("id"));
			options.add(obj("id", optionId, "name", option.get("name"),
					"participateCount", picks.stream().filter(p -> num(p.get("optionId")) == optionId).count(),
					"isDeliver", picks.stream().anyMatch(p -> num(p.get("optionId")) == optionId && num(p.get("uid")) == me)));
		}
		List<Map<String, Object>> attachs = new ArrayList<>();
		for (Map<String, Object> a : questionAttachs(str(v.get("attach"))))
			attachs.add(obj("url", a.get("url")));
		return obj("id", id, "title", v.get("title"), "type", num(v.get("type")), "sender", userBase(num(v.get("uid"))), "ts", v.get("createTs"),
				"participateCount", picks.size(), "commentCount", db().where("voteComments", "voteId", id).size(),
				"followCount", num(v.get("forwardCount")), "follow2Count", db().where("voteFollows", "voteId", id).size(),
				"isTopmost", false, "isFollowed", num(v.get("forwardCount")) > 0, "isFollowed2", has("voteFollows", "voteId", id, me),
				"answer", str(v.get("answer")), "options", options, "attachs", attachs);
	}

	/** options: a JSON array of the option names. */
	static Object createVote(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<String> names = StubServer.gson.fromJson(str(call.param("options")).isEmpty() ? "[]" : call.param("options"),
				new TypeToken<List<String>>() {}.getType());
		if (names.size() < 2)
			return fail(7, "至少需要两个选项");
		List<Map<String, Object>> options = new ArrayList<>();
		for (String name : names)
			options.add(obj("id", db().newId(), "name", name));
		Map<String, Object> v = db().insert("votes", "id", obj("uid", uid(user), "title", str(call.param("content")), "groupIds", str(call.param("groupIds")),
				"attach", str(call.param("attach")), "options", options, "answer", str(call.param("answer")),
				"categoryId", call.longParam("categoryId", 0), "createTs", now(), "forwardCount", 0L));
		return put(ok(), "id", v.get("id"));
	}

	static Map<String, Object> vote(Call call) {
		return db().first("votes", "id", call.longParam("voteId", 0));
	}

	static Object deleteVote(Call call) {
		Map<String, Object> v = vote(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		if (num(v.get("uid")) != myUid(call))
			return fail(6, "没有权限");
		db().table("votes").remove(v);
		return ok();
	}

	static Object participateVote(Call call) {
		long me = myUid(call);
		Map<String, Object> v = vote(call);
		if (me == 0)
			return denied(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		if (has("voteParticipants", "voteId", v.get("id"), me))
			return fail(11, "你已经投过票了");
		long option = call.longParam("optionId", 0);
		if (((List<?>) v.get("options")).stream().noneMatch(o -> num(((Map<?, ?>) o).get("id")) == option))
			return fail(7, "选项不存在");
		db().table("voteParticipants").add(obj("voteId", v.get("id"), "uid", me, "optionId", option));
		return ok();
	}

	/** userRecordType 1: the user's own votes, 2: the ones the user took part in; categoryId filters; hotType 1 sorts by participants. */
	static Object voteList(Call call) {
		long user = call.longParam("userId", 0), type = call.longParam("userRecordType", 0), category = call.longParam("categoryId", -1);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> v : newestFirst(db().table("votes"), "createTs"))
			if ((category <= 0 || num(v.get("categoryId")) == category)
					&& (user <= 0 || type == 1 && num(v.get("uid")) == user || type == 2 && has("voteParticipants", "voteId", v.get("id"), user)
					|| type != 1 && type != 2))
				rows.add(v);
		if (call.longParam("hotType", 0) > 0)
			rows.sort((a, b) -> db().where("voteParticipants", "voteId", b.get("id")).size() - db().where("voteParticipants", "voteId", a.get("id")).size());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> v : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(voteJson(v, myUid(call)));
		return put(ok(), "list", list, "totalPageCount", pages(call, rows.size()));
	}

	static Object userVoteList(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("votes", "uid", call.longParam("uid", 0)), "createTs");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> v : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(voteJson(v, myUid(call)));
		return put(ok(), "totalRecordCount", rows.size(), "list", list);
	}

	/** Follows or unfollows (toggles) a vote. */
	static Object followVote(Call call) {
		long me = myUid(call);
		Map<String, Object> v = vote(call);
		if (me == 0)
			return denied(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		if (has("voteFollows", "voteId", v.get("id"), me))
			db().table("voteFollows").removeIf(f -> Store.same(f.get("voteId"), v.get("id")) && num(f.get("uid")) == me);
		else
			db().table("voteFollows").add(obj("voteId", v.get("id"), "uid", me));
		return ok();
	}

	/** Forwards the vote into a class circle. */
	static Object forwardVote(Call call) {
		Map<String, Object> user = me(call);
		Map<String, Object> v = vote(call);
		if (user == null)
			return denied(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		long gid = call.longParam("forwardGid", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		v.put("forwardCount", num(v.get("forwardCount")) + 1);
		Map<String, Object> topic = CircleApi.forward(user, gid, str(call.param("forwardMsg")), str(v.get("title")), "", "",
				"shouxiner://page/asks-vote-detail?id=" + v.get("id"));
		return put(ok(), "topicid", topic.get("id"));
	}

	static Object voteInfo(Call call) {
		Map<String, Object> v = vote(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		Map<String, Object> reply = ok();
		reply.putAll(voteJson(v, myUid(call)));
		return reply;
	}

	static Object voteComments(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("voteComments", "voteId", call.longParam("voteId", 0)), "createTs");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			list.add(obj("id", c.get("id"), "sender", userBase(num(c.get("uid"))),
					"replyto", num(c.get("replyUid")) > 0 ? userBase(num(c.get("replyUid"))) : null, "createTs", c.get("createTs"),
					"content", c.get("content")));
		return put(ok(), "list", list, "totalPageCount", pages(call, rows.size()), "totalCount", rows.size());
	}

	static Object commentVote(Call call) {
		long me = myUid(call);
		Map<String, Object> v = vote(call);
		if (me == 0)
			return denied(call);
		if (v == null)
			return fail(404, "投票不存在或已删除");
		String content = str(call.param("content"));
		if (content.trim().isEmpty())
			return fail(7, "请输入评论");
		db().insert("voteComments", "id", obj("voteId", v.get("id"), "uid", me, "content", content,
				"replyUid", call.longParam("replyUid", 0), "createTs", now()));
		return ok();
	}
}
