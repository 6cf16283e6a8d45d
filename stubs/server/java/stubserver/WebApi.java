package stubserver;

import static stubserver.Api.*;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The plain web pages the app opens in its WebView (learning tab, rankings, class data, help,
 * feedback, invitations, the answers' and questions' bodies ...), written from the stored state of
 * the user the page is opened for.
 */
final class WebApi {
	static void register() {
		route("/xuetang", call -> courses(call, "学堂", false));
		route("/webview/webview_login/wecourseforxuetang/index/wecourseforxuetang", call -> courses(call, "我的微课", true));
		route("/webview/webview_login/signrank/index/signrank", WebApi::signRank);
		route("/webview/webview_login/classrank/index/classrank/", WebApi::classRank);
		route("/webview/webview_login/class/index/classdata", WebApi::classData);
		route("/webview/webview_login/classbook2016/index/classbook2016", WebApi::classBook);
		route("/res/webview/do-exercises/dev_20190923/index.html", WebApi::exercises);
		route("/res/webview/yaoqing/dev_20130628/", WebApi::invite);
		route("/res/mobilemall/helpl.html", call -> text(call, "帮助", "help"));
		// the sign-in screen's help (手心客服) at a fixed address, reached through the JVM's HTTP proxy setting
		route("203.0.113.10/", call -> text(call, "帮助", "help"));
		route("/res/mobilemall/habout.html", call -> text(call, "关于我们", "about"));
		route("/advicebox/mobile_web_advice", WebApi::advice);
		route("/qianxiao/reg_mobile", call -> text(call, "开通班级", "register"));
		route("/webview/webview_login/activities/index/mactivity", WebApi::activities);
		route("/webview/webview_login/groupon/find/gfind", call -> text(call, "团购", "groupon"));
		route("/webview/medal_list/", WebApi::medals);
		route("/webview/signin/rule", call -> text(call, "签到规则", "signinRule"));
		route("/webview/outsite", WebApi::outsite);
		route("/sxmobile/youke.html", call -> text(call, "游客", "visitor"));
		route("/sxmobile/yklog/", call -> text(call, "游客", "visitor"));
		route("/ask/question/content", WebApi::questionContent);
		route("/ask/answer/content", WebApi::answerContent);
	}

	static String esc(Object text) {
		return str(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static String list(List<String> items) {
		if (items.isEmpty())
			return "<p>暂无内容</p>";
		StringBuilder b = new StringBuilder("<ol>");
		for (String item : items)
			b.append("<li>").append(item).append("</li>");
		return b.append("</ol>").toString();
	}

	/** The class the page is about: groupId/gid of the address, else the user's first class. */
	static Map<String, Object> group(Call call) {
		long gid = call.longParam("groupId", call.longParam("gid", 0));
		if (gid == 0 && me(call) != null && !groupIds(uid(me(call))).isEmpty())
			gid = groupIds(uid(me(call))).get(0);
		return db().first("groups", "groupid", gid);
	}

	/** A text page from the table pages (key, title, body). */
	static Object text(Call call, String title, String key) {
		Map<String, Object> p = db().first("pages", "key", key);
		return page(p == null ? title : str(p.get("title")), p == null ? "<p>暂无内容</p>" : "<p>" + esc(p.get("body")).replace("\n", "</p><p>") + "</p>");
	}

	static Object courses(Call call, String title, boolean mine) {
		List<String> items = new ArrayList<>();
		for (Map<String, Object> c : db().table("courses"))
			if (!mine || me(call) != null && (num(c.get("ownerUid")) == uid(me(call)) || groupIds(uid(me(call))).contains(num(c.get("groupId")))))
				items.add("<a href=\"shouxiner://page/course-detail?id=" + c.get("id") + "\">" + esc(c.get("name")) + "</a> " + esc(c.get("intro")));
		return page(title, list(items));
	}

	static Object signRank(Call call) {
		Map<String, Object> g = group(call);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (g != null)
			for (Map<String, Object> m : db().where("members", "groupid", g.get("groupid")))
				rows.add(obj("name", userBase(num(m.get("uid"))).get("username"), "n", SigninApi.dates(num(m.get("uid"))).size()));
		rows.sort((a, b) -> Long.compare(num(b.get("n")), num(a.get("n"))));
		List<String> items = new ArrayList<>();
		for (Map<String, Object> r : rows)
			items.add(esc(r.get("name")) + "：签到 " + r.get("n") + " 天");
		return page("签到排行" + (g == null ? "" : " · " + str(g.get("cName"))), list(items));
	}

	/** Classes by how active they are: posts, comments and sign-ins of their members. */
	static Object classRank(Call call) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> g : db().table("groups")) {
			long n = db().where("topics", "groupid", g.get("groupid")).size();
			for (Map<String, Object> t : db().where("topics", "groupid", g.get("groupid")))
				n += db().where("comments", "topicId", t.get("id")).size();
			rows.add(obj("name", g.get("cName"), "n", n));
		}
		rows.sort((a, b) -> Long.compare(num(b.get("n")), num(a.get("n"))));
		List<String> items = new ArrayList<>();
		for (Map<String, Object> r : rows)
			items.add(esc(r.get("name")) + "：" + r.get("n") + " 分");
		return page("班级排行", list(items));
	}

	static Object classData(Call call) {
		Map<String, Object> g = group(call);
		if (g == null)
			return page("班级数据", "<p>没有班级</p>");
		Object gid = g.get("groupid");
		int teachers = 0, parents = 0;
		for (Map<String, Object> m : db().where("members", "groupid", gid))
			if (num(m.get("memberType")) == 1)
				teachers++;
			else
				parents++;
		List<Map<String, Object>> topics = db().where("topics", "groupid", gid);
		int comments = 0, praises = 0;
		for (Map<String, Object> t : topics) {
			comments += db().where("comments", "topicId", t.get("id")).size();
			praises += db().where("praises", "topicId", t.get("id")).size();
		}
		List<String> items = new ArrayList<>();
		items.add("老师：" + teachers);
		items.add("家长：" + parents);
		items.add("学生：" + db().where("students", "groupid", gid).size());
		items.add("动态：" + topics.size());
		items.add("评论：" + comments);
		items.add("点赞：" + praises);
		return page("班级数据 · " + str(g.get("cName")), list(items));
	}

	/** The class growth book: the class's posts, oldest first. */
	static Object classBook(Call call) {
		Map<String, Object> g = group(call);
		List<String> items = new ArrayList<>();
		if (g != null)
			for (Map<String, Object> t : db().where("topics", "groupid", g.get("groupid")))
				items.add(esc(userBase(num(t.get("uid"))).get("username")) + "：" + esc(t.get("content")));
		return page("班级成长册" + (g == null ? "" : " · " + str(g.get("cName"))), list(items));
	}

	/** Questions of the table exercises; an answer posted back (id, answer) is checked and kept. */
	static Object exercises(Call call) {
		StringBuilder b = new StringBuilder();
		Map<String, Object> answered = db().first("exercises", "id", call.longParam("id", 0));
		if (answered != null && call.param("answer") != null) {
			boolean right = str(answered.get("answer")).equals(call.param("answer"));
			if (me(call) != null)
				db().table("exerciseAnswers").add(obj("uid", uid(me(call)), "exerciseId", answered.get("id"), "right", right, "ts", now()));
			b.append("<p>").append(right ? "回答正确！" : "回答错误，正确答案：" + esc(answered.get("answer"))).append("</p>");
		}
		for (Map<String, Object> e : db().table("exercises")) {
			b.append("<form method=\"post\"><p>").append(esc(e.get("question"))).append("</p><input type=\"hidden\" name=\"id\" value=\"")
					.append(e.get("id")).append("\">");
			for (Object option : (List<?>) e.get("options"))
				b.append("<label><input type=\"radio\" name=\"answer\" value=\"").append(esc(option)).append("\">").append(esc(option)).append("</label> ");
			b.append("<button>提交</button></form>");
		}
		return page("答题挑战", b.toString());
	}

	static Object invite(Call call) {
		List<String> items = new ArrayList<>();
		if (me(call) != null)
			for (Map<String, Object> i : db().where("invites", "fromUid", uid(me(call))))
				items.add(esc(i.get("realName")) + " " + esc(i.get("mobile")) + (ClassApi.progress(i) == 2 ? " 已加入" : " 已邀请"));
		return page("邀请家长和老师", "<p>邀请班级的家长和老师加入，对方加入后可领取奖励。</p>" + list(items));
	}

	/** Feedback: a posted "content" is kept (table advices). */
	static Object advice(Call call) {
		String content = str(call.param("content")).trim();
		if (!content.isEmpty())
			db().table("advices").add(obj("uid", me(call) == null ? 0L : uid(me(call)), "content", content, "ts", now()));
		return page("意见反馈", (content.isEmpty() ? "" : "<p>感谢你的反馈！</p>")
				+ "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>");
	}

	static Object activities(Call call) {
		List<String> items = new ArrayList<>();
		for (Map<String, Object> a : db().table("activities"))
			items.add("<a href=\"" + esc(a.get("targetUri")) + "\">" + esc(a.get("name")) + "</a> " + esc(a.get("summary")));
		return page("活动", list(items));
	}

	/** /webview/medal_list/{n}[/{uid}]: the honors a user's children received. */
	static Object medals(Call call) {
		String[] parts = call.path.split("/");
		long uid = parts.length > 4 ? num(parts[parts.length - 1]) : me(call) == null ? 0 : uid(me(call));
		List<String> items = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", uid))
			for (Map<String, Object> a : ClassApi.awardsOf(num(child.get("uid")))) {
				Map<String, Object> h = db().first("honors", "id", a.get("honorId"));
				items.add(esc(child.get("username")) + "：" + esc(h == null ? "" : h.get("name")));
			}
		return page("奖章", list(items));
	}

	/** A link to another site: passes on to it. */
	static Object outsite(Call call) {
		call.redirect(str(call.param("url")));
		return "";
	}

	static Object questionContent(Call call) {
		Map<String, Object> q = db().first("questions", "id", call.longParam("id", 0));
		if (q == null)
			return page("问题", "<p>问题不存在或已删除</p>");
		StringBuilder b = new StringBuilder("<p>" + esc(q.get("content")).replace("\n", "<br>") + "</p>");
		Object attachs = q.get("attachs");
		if (attachs instanceof List)
			for (Object a : (List<?>) attachs)
				b.append("<img src=\"").append(esc(((Map<?, ?>) a).get("url"))).append("\" width=\"100%\">");
		return page(str(q.get("title")), b.toString());
	}

	static Object answerContent(Call call) throws Exception {
		Map<String, Object> a = db().first("answers", "id", call.longParam("id", 0));
		if (a == null)
			return page("回答", "<p>回答不存在或已删除</p>");
		// a voice answer: its clip's length, and a link that plays it through the app's bridge (playMedia, type 2 = audio)
		if (a.get("audio") instanceof Map) {
			Map<?, ?> clip = (Map<?, ?>) a.get("audio");
			long s = num(clip.get("duration"));
			return page("回答", String.format("<p>语音 %02d:%02d <a href=\"shouxiner://function/playMedia?type=2&amp;uri=%s\">播放</a></p>",
					s / 60, s % 60, URLEncoder.encode(str(clip.get("url")), "UTF-8")));
		}
		return page("回答", "<p>" + esc(a.get("content")).replace("\n", "<br>") + "</p>");
	}
}
