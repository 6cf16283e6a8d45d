package stubserver;

import static stubserver.Api.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A child's growth tags and impressions (worked out from the honors the child received: an honor
 * category is an impression, under the app's id for it (impressId, 1-6), an honor a tag), school micro-courses with their praises and comments
 * (microCourses), interactive classes (wecourses: their modules, whose dst/src point at the record
 * and replay addresses here; wecourseRecords), the Me menu (meMenus) and the discover page
 * (discoverAds, discoverServices).
 */
final class MiscApi {
	static void register() {
		route("/mapi_growup/getSemesterList", MiscApi::getSemesterList);
		route("/mapi_growup/getChildsImpress", MiscApi::getChildsImpress);
		route("/mapi_growup/getChildTags", MiscApi::getChildTags);
		route("/mapi_growup/getChildsTags", MiscApi::getChildsTags);
		route("/mapi_growup/getTagStatistic", MiscApi::getTagStatistic);

		route("/mapi_res/getMicroCourseList", MiscApi::getMicroCourseList);
		route("/mapi_res/getMicroCourseInfo", MiscApi::getMicroCourseInfo);
		route("/mapi_res/getMicroCoursePraiseList", MiscApi::getMicroCoursePraiseList);
		route("/mapi_res/getMicroCourseCommentList", MiscApi::getMicroCourseCommentList);
		route("/mapi_res/praiseMicroCourse", MiscApi::praiseMicroCourse);
		route("/mapi_res/commentMicroCourse", MiscApi::commentMicroCourse);

		route("/mapi_wecourse/getCourse", MiscApi::getCourse);
		route("/mapi_wecourse/record", MiscApi::record);
		route("/mapi_wecourse/replay", MiscApi::replay);

		route("/mapi/getMeMenuList", call -> put(ok(), "groupList", db().table("meMenus")));
		route("/mapi/discover", MiscApi::discover);
		route("/mapi_app/getDiscoverInfo", call -> put(ok(), "banners", db().table("discoverAds"), "ads", new ArrayList<>(), "serviceGroups", db().table("discoverServiceGroups")));
	}

	// ---- growth

	/** The half years (semesters) since the child's first honor, for each child of the user. */
	static Object getSemesterList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> childs = new ArrayList<>();
		java.time.LocalDate today = java.time.LocalDate.now();
		for (Map<String, Object> child : db().where("students", "parentUid", uid(user))) {
			List<Map<String, Object>> semesters = new ArrayList<>();
			boolean autumn = today.getMonthValue() >= 9 || today.getMonthValue() < 3;
			int year = today.getMonthValue() < 3 ? today.getYear() - 1 : today.getYear();
			semesters.add(autumn ? obj("name", year + "学年第一学期", "endDate", (year + 1) + "-02-28")
					: obj("name", (year - 1) + "学年第二学期", "endDate", year + "-08-31"));
			childs.add(obj("childId", child.get("uid"), "semesters", semesters));
		}
		return put(ok(), "childs", childs);
	}

	/** Each category (impression) with the share of the child's honors in it. */
	static List<Map<String, Object>> impressions(long childUid, boolean praise) {
		List<Map<String, Object>> awards = ClassApi.awardsOf(childUid);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : db().table("honorCategories")) {
			if (num(c.get("parentId")) == 0)
				continue;
			long n = awards.stream().filter(a -> num(a.get("categoryId")) == num(c.get("id")) && isTrue(a.get("praise")) == praise).count();
			list.add(obj("id", c.get("impressId"), "name", c.get("name"), "percentage", awards.isEmpty() ? 0 : n * 100 / awards.size()));
		}
		return list;
	}

	static Object getChildsImpress(Call call) {
		long child = call.longParam("childId", 0);
		if (db().first("students", "uid", child) == null)
			return fail(404, "学生不存在");
		return put(ok(), "impressions1", impressions(child, true), "impressions2", impressions(child, false), "childInfo", userBase(child));
	}

	/** The child's tags: honors from teachers are public, the parent's own are private. */
	static Map<String, Object> tags(long childUid, long impressId) {
		Map<String, Object> child = db().first("students", "uid", childUid);
		List<Map<String, Object>> awards = ClassApi.awardsOf(childUid);
		Map<Object, Map<String, Object>> pub = new LinkedHashMap<>(), priv = new LinkedHashMap<>();
		for (Map<String, Object> a : awards) {
			// the impression the app knows (1-6, ImpressDetailActivity's ids) is stored with the honor's category
			Map<String, Object> c = db().first("honorCategories", "id", a.get("categoryId"));
			long impression = c == null ? 0 : num(c.get("impressId"));
			if (impressId > 0 && impression != impressId)
				continue;
			Map<String, Object> h = db().first("honors", "id", a.get("honorId"));
			if (h == null)
				continue;
			boolean fromParent = child != null && num(child.get("parentUid")) == num(a.get("fromUid"));
			Map<Object, Map<String, Object>> target = fromParent ? priv : pub;
			Map<String, Object> tag = target.computeIfAbsent(h.get("id"), k -> obj("id", h.get("id"), "name", h.get("name"), "desc", str(h.get("desc")),
					"impressId", impression, "count", 0L));
			tag.put("count", num(tag.get("count")) + 1);
		}
		List<Map<String, Object>> publicTags = new ArrayList<>(), privateTags = new ArrayList<>();
		for (Map<String, Object> t : pub.values())
			publicTags.add(withPercentage(t, awards.size()));
		for (Map<String, Object> t : priv.values())
			privateTags.add(withPercentage(t, awards.size()));
		return obj("publicTags", publicTags, "privateTags", privateTags, "childInfo", userBase(childUid));
	}

	static Map<String, Object> withPercentage(Map<String, Object> tag, int total) {
		tag.put("percentage", total == 0 ? 0 : num(tag.remove("count")) * 100 / total);
		return tag;
	}

	static Object getChildTags(Call call) {
		Map<String, Object> reply = ok();
		reply.putAll(tags(call.longParam("childId", 0), call.longParam("impressId", 0)));
		return reply;
	}

	static Object getChildsTags(Call call) {
		List<Map<String, Object>> childs = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", call.longParam("parentId", 0)))
			childs.add(tags(num(child.get("uid")), 0));
		return put(ok(), "childs", childs);
	}

	/** id: the tag (honor); groupId: the class. How many of the class's students have it, by share of the class. */
	static Object getTagStatistic(Call call) {
		long honor = call.longParam("id", 0);
		List<Map<String, Object>> students = db().where("students", "groupid", call.longParam("groupId", 0));
		long with = students.stream().filter(s -> ClassApi.awardsOf(num(s.get("uid"))).stream().anyMatch(a -> num(a.get("honorId")) == honor)).count();
		List<Map<String, Object>> scales = new ArrayList<>();
		scales.add(obj("id", 1, "percentage", students.isEmpty() ? 0 : with * 100 / students.size()));
		scales.add(obj("id", 2, "percentage", students.isEmpty() ? 0 : (students.size() - with) * 100 / students.size()));
		return put(ok(), "scales", scales);
	}

	// ---- school micro-courses

	static Map<String, Object> microCourseJson(Map<String, Object> c, long me) {
		return obj("id", c.get("id"), "title", c.get("title"), "introduction", c.get("introduction"), "lecturerName", c.get("lecturerName"),
				"poster", c.get("poster"), "categoryName", c.get("categoryName"),
				"isPraise", db().where("microCoursePraises", "courseId", c.get("id")).stream().anyMatch(p -> num(p.get("uid")) == me),
				"mediaInfo", c.get("mediaInfo"));
	}

	static long myUid(Call call) {
		return Api.me(call) == null ? 0 : uid(Api.me(call));
	}

	/** id: the school. */
	static Object getMicroCourseList(Call call) {
		List<Map<String, Object>> rows = db().where("microCourses", "schoolId", call.longParam("id", 0));
		long size = call.longParam("pageSize", 20);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(rows, call.longParam("pageIndex", 0), size))
			list.add(microCourseJson(c, myUid(call)));
		return put(ok(), "totalPageCount", size <= 0 ? 1 : (rows.size() + size - 1) / size, "list", list);
	}

	static Object getMicroCourseInfo(Call call) {
		Map<String, Object> c = db().first("microCourses", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "微课不存在");
		Map<String, Object> reply = ok();
		reply.putAll(microCourseJson(c, myUid(call)));
		return reply;
	}

	static Object getMicroCoursePraiseList(Call call) {
		List<Map<String, Object>> rows = db().where("microCoursePraises", "courseId", call.longParam("id", 0));
		long size = call.longParam("pageSize", 20);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : page(rows, call.longParam("pageIndex", 0), size))
			list.add(userBase(num(p.get("uid"))));
		return put(ok(), "totalPageCount", size <= 0 ? 1 : (rows.size() + size - 1) / size, "list", list);
	}

	static Object getMicroCourseCommentList(Call call) {
		List<Map<String, Object>> rows = newestFirst(db().where("microCourseComments", "courseId", call.longParam("id", 0)), "createTs");
		long size = call.longParam("pageSize", 20);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(rows, call.longParam("pageIndex", 0), size))
			list.add(obj("id", c.get("id"), "sender", userBase(num(c.get("uid"))),
					"replyto", num(c.get("replyUid")) > 0 ? userBase(num(c.get("replyUid"))) : null, "createTs", c.get("createTs"), "content", c.get("content")));
		return put(ok(), "list", list, "totalPageCount", size <= 0 ? 1 : (rows.size() + size - 1) / size, "totalCount", rows.size());
	}

	static Object praiseMicroCourse(Call call) {
		long me = myUid(call);
		long id = call.longParam("id", 0);
		if (me == 0)
			return denied(call);
		if (db().first("microCourses", "id", id) == null)
			return fail(404, "微课不存在");
		if (db().where("microCoursePraises", "courseId", id).stream().noneMatch(p -> num(p.get("uid")) == me))
			db().table("microCoursePraises").add(obj("courseId", id, "uid", me));
		return ok();
	}

	static Object commentMicroCourse(Call call) {
		long me = myUid(call);
		long id = call.longParam("id", 0);
		if (me == 0)
			return denied(call);
		if (db().first("microCourses", "id", id) == null)
			return fail(404, "微课不存在");
		if (str(call.param("content")).trim().isEmpty())
			return fail(7, "请输入评论");
		db().insert("microCourseComments", "id", obj("courseId", id, "uid", me, "content", call.param("content"),
				"replyUid", call.longParam("replyUid", 0), "createTs", now()));
		return ok();
	}

	// ---- interactive classes

	/**
	 * The modules of the class; dst (where chat and behaviour go) and src (the replay) point here.
	 * The chat modules' from is this visit's own (the chat list leaves out the echo of what this
	 * client sends), the chat input gets the user's name and picture and, when the class has a
	 * lecturer (ownerUid), a red packet to the lecturer as a reward (scene 2, as for answers).
	 */
	static Object getCourse(Call call) {
		Map<String, Object> course = db().first("wecourses", "id", str(call.param("id")));
		if (course == null)
			return fail(404, "课程不存在");
		String base = "https://www.classroom-app.example/mapi_wecourse/";
		Map<String, Object> user = Api.me(call);
		String from = "android" + db().newId();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object o : (List<?>) course.get("modules")) {
			Map<String, Object> module = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				module.put(String.valueOf(e.getKey()), e.getValue());
			module.put("uuid", course.get("id"));
			if (module.containsKey("dst"))
				module.put("dst", base + "record?id=" + course.get("id"));
			if (module.containsKey("src"))
				module.put("src", base + "replay?id=" + course.get("id"));
			if (module.containsKey("from"))
				module.put("from", from);
			if (num(module.get("type")) == 256 && user != null) {
				module.put("uname", user.get("username"));
				module.put("avatar", user.get("avatar"));
			}
			if (num(module.get("type")) == 256 && num(course.get("ownerUid")) > 0)
				module.put("redpacket", obj("toUid", str(num(course.get("ownerUid"))), "scene", 2, "sceneInfo", "{\"id\":\"" + course.get("id") + "\"}"));
			list.add(module);
		}
		return put(ok(), "list", list);
	}

	/**
	 * What the class's modules send: chat (position, msg) or behaviour (type, sender, position, msg)
	 * or a quiz's results (id: the quiz, data; the class comes as courseid, see replay).
	 */
	static Object record(Call call) {
		String course = call.param("courseid") != null ? call.param("courseid") : str(call.param("id"));
		if (db().first("wecourses", "id", course) == null)
			return fail(404, "课程不存在");
		Map<String, Object> user = Api.me(call);
		db().insert("wecourseRecords", "rid", obj("courseid", course, "uid", user == null ? 0L : uid(user),
				"type", call.longParam("type", 0), "sender", call.longParam("sender", 0), "position", call.longParam("position", 0),
				"msg", str(call.param("msg")), "data", str(call.param("data")), "quizId", call.param("courseid") != null ? call.param("id") : "", "ts", now()));
		return ok();
	}

	/**
	 * The class as replay messages: each recorded chat message (type 0, sent to the chat list as a
	 * chat message, 64) with its sender, and each quiz (128, to the quiz module, 65536) with where
	 * its answers go.
	 */
	static Object replay(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : db().where("wecourseRecords", "courseid", str(call.param("id")))) {
			if (str(r.get("msg")).isEmpty() || num(r.get("type")) != 0 && num(r.get("type")) != 128)
				continue;
			Map<String, Object> m = obj();
			try {
				m.putAll(StubServer.gson.<Map<String, Object>>fromJson(str(r.get("msg")), Map.class));
			} catch (RuntimeException notJson) {
				m.put("content", r.get("msg"));
			}
			Map<String, Object> u = userBase(num(r.get("uid")));
			m.put("courseid", r.get("courseid"));
			m.put("type", num(r.get("type")) == 0 ? 64L : 128L);
			m.put("module_filter", num(r.get("type")) == 0 ? 128L : 65536L);
			if (num(r.get("type")) == 128)
				m.put("dst", "https://www.classroom-app.example/mapi_wecourse/record?courseid=" + r.get("courseid"));
			m.put("sender", r.get("uid"));
			m.put("position", r.get("position"));
			m.put("pos", r.get("position"));
			m.putIfAbsent("name", u.get("username"));
			m.putIfAbsent("avatar", u.get("avatar"));
			m.put("ts", r.get("ts"));
			list.add(m);
		}
		return put(ok(), "list", list);
	}

	// ---- discover

	static Object discover(Call call) {
		Map<String, Object> ads = new LinkedHashMap<>(), services = new LinkedHashMap<>();
		for (Map<String, Object> a : db().table("discoverAds"))
			ads.put(str(a.get("id")), a);
		for (Map<String, Object> s : db().table("discoverServices"))
			services.put(str(s.get("id")), s);
		return put(ok(), "discover", ads, "service", services);
	}
}
