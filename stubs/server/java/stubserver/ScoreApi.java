package stubserver;

import static stubserver.Api.*;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Score reports of a class (reports: the report's fields, scores {uid, score}, complete), their
 * term-end collections (reportCollects: name, testType, reportIds), the results sent to parents
 * (scoreMsgs) and the comment templates (scoreCommentTemplates).
 */
final class ScoreApi {
	static void register() {
		route("/mapi_score/ceReport", ScoreApi::ceReport);
		route("/mapi_score/setScoreOfReport", ScoreApi::setScoreOfReport);
		route("/mapi_score/setUnfinishedReportInfo", call -> ok());
		route("/mapi_score/getUnfinishedReportInfo", ScoreApi::getUnfinishedReportInfo);
		route("/mapi_score/deleteReport", ScoreApi::deleteReport);
		route("/mapi_score/getReportDetail", ScoreApi::getReportDetail);
		route("/mapi_score/getReportList", ScoreApi::getReportList);
		route("/api_score/getReportCollectList", ScoreApi::getReportCollectList);
		route("/api_score/ceReportCollect", ScoreApi::ceReportCollect);
		route("/api_score/deleteReportCollect", ScoreApi::deleteReportCollect);
		route("/api_score/editCollectReports", ScoreApi::editCollectReports);
		route("/mapi_score/getReportCollectDetail", ScoreApi::getReportCollectDetail);
		route("/mapi_score/sendScore", ScoreApi::sendScore);
		route("/mapi_score/getCommentTemplateList", call -> put(ok(), "list", db().table("scoreCommentTemplates")));
		route("/mapi_score/getStudentScoreSummary", ScoreApi::getStudentScoreSummary);
		route("/mapi_score/getStudentScoreMsgList", ScoreApi::getStudentScoreMsgList);
	}

	static Map<String, Object> report(long id) {
		return db().first("reports", "id", id);
	}

	static Map<String, Object> reportJson(Map<String, Object> r) {
		List<Map<String, Object>> scores = new ArrayList<>();
		Object saved = r.get("scores");
		if (saved instanceof List)
			for (Object o : (List<?>) saved) {
				Map<?, ?> s = (Map<?, ?>) o;
				scores.add(obj("student", userBase(num(s.get("uid"))), "score", s.get("score"), "uid", s.get("uid")));
			}
		return obj("id", r.get("id"), "ownerUser", userBase(num(r.get("ownerUid"))), "createTs", r.get("createTs"),
				"reportInfo", obj("id", r.get("id"), "name", r.get("name"), "maxScore", r.get("maxScore"), "date", r.get("date"),
						"courseType", r.get("courseType"), "testType", r.get("testType"), "levelDef", r.get("levelDef"),
						"joinAnaly", str(r.get("joinAnaly")), "rankShowType", num(r.get("rankShowType"))),
				"scores", scores);
	}

	/** Creates (id 0) or edits a report: name, maxScore, date, courseType, testType, levelDef (JSON), joinAnaly. */
	static Object ceReport(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> r;
		long id = call.longParam("id", 0);
		if (id > 0) {
			r = report(id);
			if (r == null)
				return fail(404, "成绩单不存在");
		} else {
			long gid = call.longParam("groupId", 0);
			if (!ClassApi.isTeacherOf(gid, user))
				return fail(6, "只有老师可以录入成绩");
			r = db().insert("reports", "id", obj("groupId", gid, "ownerUid", uid(user), "createTs", now(), "complete", false,
					"scores", new ArrayList<>()));
		}
		r.put("name", str(call.param("name")));
		r.put("maxScore", call.longParam("maxScore", 100));
		r.put("date", call.longParam("date", now()));
		r.put("courseType", call.longParam("courseType", 0));
		r.put("testType", call.longParam("testType", 0));
		r.put("levelDef", StubServer.gson.fromJson(str(call.param("levelDef")).isEmpty() ? "[]" : call.param("levelDef"), List.class));
		if (call.param("joinAnaly") != null)
			r.put("joinAnaly", call.param("joinAnaly"));
		return put(ok(), "id", r.get("id"));
	}

	/** scores: the app's Score list as JSON ({student: {uid}, uid, score}). */
	static Object setScoreOfReport(Call call) {
		Map<String, Object> r = report(call.longParam("reportId", 0));
		if (r == null)
			return fail(404, "成绩单不存在");
		if (me(call) == null || num(r.get("ownerUid")) != uid(me(call)))
			return fail(6, "没有权限");
		List<Map<String, Object>> given = StubServer.gson.fromJson(str(call.param("scores")).isEmpty() ? "[]" : call.param("scores"),
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		List<Map<String, Object>> scores = new ArrayList<>();
		for (Map<String, Object> s : given) {
			long uid = num(s.get("uid"));
			if (uid == 0 && s.get("student") instanceof Map)
				uid = num(((Map<?, ?>) s.get("student")).get("uid"));
			scores.add(obj("uid", uid, "score", s.get("score")));
		}
		r.put("scores", scores);
		r.put("complete", "1".equals(call.param("isComplete")));
		return ok();
	}

	static Object getUnfinishedReportInfo(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		for (Map<String, Object> r : newestFirst(db().where("reports", "groupId", call.longParam("groupId", 0)), "createTs"))
			if (!isTrue(r.get("complete")) && num(r.get("ownerUid")) == uid(user)) {
				Map<String, Object> reply = ok();
				reply.putAll(reportJson(r));
				return reply;
			}
		return fail(100, "没有未完成的成绩单");
	}

	static Object deleteReport(Call call) {
		Map<String, Object> r = report(call.longParam("id", 0));
		if (r == null)
			return fail(404, "成绩单不存在");
		if (me(call) == null || num(r.get("ownerUid")) != uid(me(call)))
			return fail(6, "没有权限");
		db().table("reports").remove(r);
		return ok();
	}

	static Object getReportDetail(Call call) {
		Map<String, Object> r = report(call.longParam("id", 0));
		if (r == null)
			return fail(404, "成绩单不存在");
		Map<String, Object> reply = ok();
		reply.putAll(reportJson(r));
		return reply;
	}

	/** courseType/testType 0 = all; filterSType 1 last week, 2 last month, 3 last half year (by date, in seconds). */
	static Object getReportList(Call call) {
		long course = call.longParam("courseType", 0), test = call.longParam("testType", 0), range = call.longParam("filterSType", 0);
		long[] ages = {0, 7 * 86400L, 31 * 86400L, 183 * 86400L};
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : newestFirst(db().where("reports", "groupId", call.longParam("groupId", 0)), "date"))
			if (isTrue(r.get("complete")) && (course <= 0 || num(r.get("courseType")) == course) && (test <= 0 || num(r.get("testType")) == test)
					&& (range <= 0 || range >= ages.length || now() - seconds(num(r.get("date"))) < ages[(int) range]))
				rows.add(reportJson(r));
		return put(ok(), "totalRecordCount", rows.size(), "list", page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	static long seconds(long time) {
		return time > 100000000000L ? time / 1000 : time;
	}

	static Object getReportCollectList(Call call) {
		String key = str(call.param("key"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(db().where("reportCollects", "groupId", call.longParam("groupId", 0)), "id"))
			if (key.isEmpty() || str(c.get("name")).contains(key))
				rows.add(obj("id", c.get("id"), "name", c.get("name"), "testType", c.get("testType")));
		return put(ok(), "list", page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	static Object ceReportCollect(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long id = call.longParam("id", 0);
		Map<String, Object> c = id > 0 ? db().first("reportCollects", "id", id) : null;
		if (id > 0 && c == null)
			return fail(404, "汇总不存在");
		if (c == null)
			c = db().insert("reportCollects", "id", obj("groupId", call.longParam("groupId", 0), "ownerUid", uid(user),
					"reportIds", new ArrayList<>(), "version", 1L));
		c.put("name", str(call.param("name")));
		c.put("testType", call.longParam("testType", 0));
		return ok();
	}

	static Object deleteReportCollect(Call call) {
		Map<String, Object> c = db().first("reportCollects", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "汇总不存在");
		db().table("reportCollects").remove(c);
		return ok();
	}

	/** reportIds: the reports to add, version: the reports to remove (both comma separated). */
	static Object editCollectReports(Call call) {
		Map<String, Object> c = db().first("reportCollects", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "汇总不存在");
		List<Object> ids = new ArrayList<>((List<?>) c.get("reportIds"));
		for (String id : str(call.param("reportIds")).split(","))
			if (num(id) > 0 && ids.stream().noneMatch(x -> num(x) == num(id)))
				ids.add(num(id));
		for (String id : str(call.param("version")).split(","))
			ids.removeIf(x -> num(x) == num(id));
		c.put("reportIds", ids);
		c.put("version", num(c.get("version")) + 1);
		return ok();
	}

	static Object getReportCollectDetail(Call call) {
		Map<String, Object> c = db().first("reportCollects", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "汇总不存在");
		List<Map<String, Object>> reports = new ArrayList<>();
		for (Object id : (List<?>) c.get("reportIds")) {
			Map<String, Object> r = report(num(id));
			if (r != null)
				reports.add(reportJson(r));
		}
		return put(ok(), "name", c.get("name"), "version", str(c.get("version")), "testType", c.get("testType"), "rankShowType", 0, "reports", reports);
	}

	/** Sends each student's result (and the comment) to the student's parent. */
	static Object sendScore(Call call) {
		Map<String, Object> user = me(call);
		Map<String, Object> r = report(call.longParam("reportId", 0));
		if (user == null)
			return denied(call);
		if (r == null)
			return fail(404, "成绩单不存在");
		for (String id : str(call.param("uids")).split(",")) {
			if (num(id) == 0)
				continue;
			Object score = "";
			for (Object o : (List<?>) r.get("scores"))
				if (num(((Map<?, ?>) o).get("uid")) == num(id))
					score = ((Map<?, ?>) o).get("score");
			String message = r.get("name") + "：" + (score instanceof Number ? StubServer.gson.toJson(score) : "-") + "分/" + r.get("maxScore") + "分"
					+ (str(call.param("comment")).isEmpty() ? "" : "。" + call.param("comment"));
			db().insert("scoreMsgs", "id", obj("uid", num(id), "senderUid", uid(user), "reportId", r.get("id"), "createTs", now(),
					"message", message, "read", false));
		}
		return ok();
	}

	static List<Map<String, Object>> unreadScoreMsgs(long parentUid) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", parentUid)) {
			long n = db().where("scoreMsgs", "uid", child.get("uid")).stream().filter(m -> !isTrue(m.get("read"))).count();
			if (n > 0)
				list.add(obj("uid", child.get("uid"), "count", n));
		}
		return list;
	}

	/**
	 * levels: every level of the reports of the student's class, each with how many of the student's
	 * scores fell in it (the first level that holds a score, as ScoreBasicReport.getScoreName reads
	 * them; -1 leaves a side open).
	 */
	static Object getStudentScoreSummary(Call call) {
		long uid = call.longParam("uid", 0);
		Map<String, Object> student = db().first("students", "uid", uid);
		Map<String, Long> counts = new LinkedHashMap<>();
		for (Map<String, Object> r : student == null ? new ArrayList<Map<String, Object>>() : db().where("reports", "groupId", student.get("groupid"))) {
			if (!(r.get("levelDef") instanceof List))
				continue;
			for (Object l : (List<?>) r.get("levelDef"))
				counts.putIfAbsent(str(((Map<?, ?>) l).get("name")), 0L);
			for (Object o : (List<?>) r.get("scores")) {
				Map<?, ?> s = (Map<?, ?>) o;
				if (num(s.get("uid")) != uid || !(s.get("score") instanceof Number))
					continue;
				double score = ((Number) s.get("score")).doubleValue();
				for (Object l : (List<?>) r.get("levelDef")) {
					Map<?, ?> level = (Map<?, ?>) l;
					long min = num(level.get("min")), max = num(level.get("max"));
					if (max == -1 ? score >= min : min == -1 ? score < max : score >= min && score <= max) {
						counts.merge(str(level.get("name")), 1L, Long::sum);
						break;
					}
				}
			}
		}
		List<Map<String, Object>> levels = new ArrayList<>();
		for (Map.Entry<String, Long> e : counts.entrySet())
			levels.add(obj("name", e.getKey(), "count", e.getValue()));
		return put(ok(), "levels", levels);
	}

	/** The results sent about a student, newest first; listing them marks them read. */
	static Object getStudentScoreMsgList(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("scoreMsgs", "uid", call.longParam("uid", 0)), "createTs");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20))) {
			m.put("read", true);
			list.add(obj("sender", userBase(num(m.get("senderUid"))), "createTs", m.get("createTs"), "message", m.get("message")));
		}
		return put(ok(), "totalRecordCount", rows.size(), "list", list);
	}
}
