package stubserver;

import static stubserver.Api.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * A class and what hangs on it: courses (bbCourses, their posts are topics of type 51 whose subject
 * is the course id), honors (honors, honorCategories, honorTemplates; awards are honorAwards, made
 * when a post carries an honorId), class culture, members (members, students), invitations
 * (invites), children, the school page, activities, and a user's home page, visitors and
 * activities.
 */
final class ClassApi {
	static void register() {
		route("/mapi_user/getBbCourseList", ClassApi::getBbCourseList);
		route("/mapi_user/getBbCourseCategoryList", call -> put(ok(), "list", db().table("courseCategories")));
		route("/mapi_user/getBbCourseInfo", ClassApi::getBbCourseInfo);
		route("/mapi_user/getBbCourseTopicList", ClassApi::getBbCourseTopicList);
		route("/mapi_user/createBbCourse", ClassApi::saveBbCourse);
		route("/mapi_user/updateBbCourse", ClassApi::saveBbCourse);
		route("/mapi_user/stopBbCourse", ClassApi::stopBbCourse);
		route("/mapi_user/getActiveBbCourseList", ClassApi::getActiveBbCourseList);
		route("/mapi_user/getActiveSxActivityList", ClassApi::getActiveSxActivityList);
		route("/mapi_user/getSxActivityList", ClassApi::getSxActivityList);

		route("/mapi_user/getClassHonorList", ClassApi::getClassHonorList);
		route("/mapi_user/getStudentHonorInfo", ClassApi::getStudentHonorInfo);
		route("/mapi_user/getStudentHonorList", ClassApi::getStudentHonorList);
		route("/mapi_user/receiveHonor", ClassApi::receiveHonor);
		route("/mapi_user/getHonorCategoryList", ClassApi::getHonorCategoryList);
		route("/mapi_user/getMyHonorList", ClassApi::getMyHonorList);
		route("/mapi_user/getSystemHonorList", call -> put(ok(), "list", db().where("honors", "ownerUid", 0L)));
		route("/mapi_user/getHonorTempateList", call -> put(ok(), "list", db().table("honorTemplates")));
		route("/mapi_user/deleteHonor", ClassApi::deleteHonor);
		route("/mapi_user/createHonor", ClassApi::createHonor);
		route("/mapi_user/getUserSelHonorList", ClassApi::getUserSelHonorList);

		route("/mapi_cmanage/setClassInfo", ClassApi::setClassInfo);
		route("/mcmanage/getClassMemberList", ClassApi::getClassMemberList);
		route("/mcmanage/sendJoinClassInvite", ClassApi::sendJoinClassInvite);
		route("/mcmanage/removeClassMember", ClassApi::removeClassMember);
		route("/mapi_cmanage/cmInviteJoinClass", ClassApi::cmInviteJoinClass);
		route("/mapi_cmanage/cmGetMyInviteInfo", ClassApi::cmGetMyInviteInfo);
		route("/mapi_cmanage/cmReInviteJoinClass", ClassApi::cmReInviteJoinClass);
		route("/mapi_cmanage/cmReceiveReward", ClassApi::cmReceiveReward);

		route("/mapi_user/getChildInfoList", ClassApi::getChildInfoList);
		route("/mapi_user/setChildInfo", ClassApi::setChildInfo);
		route("/mapi_user/exitClass", ClassApi::exitClass);
		route("/mapi_school/getSchoolList", ClassApi::getSchoolList);
		route("/mapi_user/discloseUser", ClassApi::discloseUser);

		route("/mapi/getUserHomeInfo", ClassApi::getUserHomeInfo);
		route("/mapi/getUserVisitorInfo", ClassApi::getUserVisitorInfo);
		route("/mapi/getUserVisitorList", ClassApi::getUserVisitorList);
		route("/mapi/getUserActivityInfo", ClassApi::getUserActivityInfo);
		route("/mapi/getUserActivityList", ClassApi::getUserActivityList);
	}

	static boolean isTeacherOf(long gid, Map<String, Object> user) {
		Map<String, Object> m = user == null ? null : member(gid, uid(user));
		return m != null && num(m.get("memberType")) == 1;
	}

	// ---- courses

	static Map<String, Object> courseJson(Map<String, Object> c) {
		Map<String, Object> category = db().first("courseCategories", "id", num(c.get("categoryId")));
		int articles = 0;
		List<Long> authors = new ArrayList<>();
		for (Map<String, Object> t : db().where("topics", "topictype", 51L))
			if (num(t.get("subject")) == num(c.get("id"))) {
				articles++;
				if (!authors.contains(num(t.get("uid"))))
					authors.add(num(t.get("uid")));
			}
		long now = now();
		long state = num(c.get("stopped")) > 0 ? 2 : num(c.get("startTime")) > now ? 0 : num(c.get("endTime")) < now ? 2 : 1;
		Map<String, Object> owner = db().user(num(c.get("ownerUid")));
		return obj("id", c.get("id"), "name", c.get("name"), "startTime", c.get("startTime"), "endTime", c.get("endTime"),
				"state", state, "articleCount", articles, "intro", c.get("intro"),
				"categoryInfo", category == null ? obj("id", 0, "name", "") : category,
				"ownerUser", owner == null ? null : userInfo(owner), "posterUrl", str(c.get("posterUrl")), "participateCount", authors.size());
	}

	static Object getBbCourseList(Call call) {
		long category = call.longParam("categoryId", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(db().where("courses", "groupId", call.longParam("groupId", 0)), "id"))
			if (category <= 0 || num(c.get("categoryId")) == category)
				rows.add(courseJson(c));
		if (call.longParam("orderbyType", 0) == 1)
			rows.sort((a, b) -> Long.compare(num(b.get("participateCount")), num(a.get("participateCount"))));
		return put(ok(), "list", page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	static Object getBbCourseInfo(Call call) {
		Map<String, Object> c = db().first("courses", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "微课不存在");
		Map<String, Object> reply = ok();
		reply.putAll(courseJson(c));
		return reply;
	}

	static Object getBbCourseTopicList(Call call) {
		long id = call.longParam("id", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : newestFirst(db().where("topics", "topictype", 51L), "createTs"))
			if (num(t.get("subject")) == id)
				list.add(t);
		List<Map<String, Object>> page = new ArrayList<>();
		for (Map<String, Object> t : page(list, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)))
			page.add(CircleApi.topicV1(t, me(call)));
		return put(ok(), "list", page);
	}

	/** createBbCourse (groupId) or updateBbCourse (id): name, intro, poster file, startTime, endTime, categoryId. */
	static Object saveBbCourse(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> c;
		if (call.path.contains("update")) {
			c = db().first("courses", "id", call.longParam("id", 0));
			if (c == null)
				return fail(404, "微课不存在");
			if (num(c.get("ownerUid")) != uid(user))
				return fail(6, "没有权限");
		} else {
			if (member(call.longParam("groupId", 0), uid(user)) == null)
				return fail(5, "你不是这个班级的成员");
			c = db().insert("courses", "id", obj("groupId", call.longParam("groupId", 0), "ownerUid", uid(user)));
		}
		c.put("name", str(call.param("name")));
		c.put("intro", str(call.param("intro")));
		c.put("startTime", call.longParam("startTime", 0));
		c.put("endTime", call.longParam("endTime", 0));
		c.put("categoryId", call.longParam("categoryId", 0));
		if (call.files.containsKey("poster"))
			c.put("posterUrl", AttApi.store(call.files.get("poster"), call.fileNames.get("poster"), uid(user)));
		Map<String, Object> reply = ok();
		reply.putAll(courseJson(c));
		return reply;
	}

	static Object stopBbCourse(Call call) {
		Map<String, Object> c = db().first("courses", "id", call.longParam("id", 0));
		if (c == null)
			return fail(404, "微课不存在");
		if (me(call) == null || num(c.get("ownerUid")) != uid(me(call)))
			return fail(6, "没有权限");
		c.put("stopped", 1L);
		return ok();
	}

	static Object getActiveBbCourseList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : db().where("courses", "groupId", call.longParam("groupId", 0))) {
			Map<String, Object> json = courseJson(c);
			if (num(json.get("state")) == 1)
				list.add(obj("id", c.get("id"), "name", c.get("name"), "participateCount", json.get("participateCount"),
						"startTime", str(c.get("startTime")), "endTime", str(c.get("endTime"))));
		}
		return put(ok(), "list", page(list, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	static Object getActiveSxActivityList(Call call) {
		long size = call.longParam("pageSize", 20);
		List<Map<String, Object>> rows = db().table("activities");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : page(rows, call.longParam("pageIndex", 0), size))
			list.add(obj("id", a.get("id"), "name", a.get("name"), "participateCount", a.get("participateCount"),
					"startTime", str(a.get("startTime")), "endTime", str(a.get("endTime"))));
		return put(ok(), "list", list, "totalPageCount", size <= 0 ? 1 : (rows.size() + size - 1) / size);
	}

	static Object getSxActivityList(Call call) {
		List<Map<String, Object>> rows = db().table("activities");
		return put(ok(), "totalRecordCount", rows.size(), "list", page(rows, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	// ---- honors

	/** Awards the post's honor: a parent's to their own children in the class, a teacher's to every student of it. */
	static void awardHonor(Map<String, Object> topic) {
		long gid = num(topic.get("groupid")), from = num(topic.get("uid"));
		Map<String, Object> honor = db().first("honors", "id", num(topic.get("honorId")));
		if (honor == null)
			return;
		boolean teacher = isTeacherOf(gid, db().user(from));
		for (Map<String, Object> s : db().where("students", "groupid", gid))
			if (teacher || num(s.get("parentUid")) == from)
				db().insert("honorAwards", "id", obj("topicId", topic.get("id"), "honorId", honor.get("id"), "categoryId", honor.get("categoryId"),
						"fromUid", from, "studentUid", s.get("uid"), "groupId", gid, "ts", now(), "received", false,
						"praise", num(honor.get("praise")) >= 0));
	}

	static List<Map<String, Object>> awardsOf(long studentUid) {
		return newestFirst(db().where("honorAwards", "studentUid", studentUid), "ts");
	}

	/** Per child of the user: how many honors wait to be received (honorMsgs of getNotifyCount). */
	static List<Map<String, Object>> unreadHonorMsgs(long parentUid) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", parentUid)) {
			int n = 0;
			for (Map<String, Object> a : awardsOf(num(child.get("uid"))))
				if (!isTrue(a.get("received")))
					n++;
			if (n > 0)
				list.add(obj("uid", child.get("uid"), "count", n));
		}
		return list;
	}

	/**
	 * awardType as the honor archives send it (ClassHonorFileActivity 1-5, PersonalHonorFileActivity 1, 2, 0): 1 全部老师 and
	 * 5 按老师 the awards of the class's teachers, 2 班主任 of its head teacher, 4 按学生 of the parents; else (3, the class
	 * archive's first filter, and 0) all. awardTime -1 all time, 0 this week, 1 this month, 2 this semester, 3 this school year.
	 */
	static boolean matches(Map<String, Object> award, long type, long time) {
		long gid = num(award.get("groupId")), from = num(award.get("fromUid"));
		Map<String, Object> group = db().first("groups", "groupid", gid);
		boolean teacher = isTeacherOf(gid, db().user(from));
		if ((type == 1 || type == 5) && !teacher || type == 2 && (group == null || num(group.get("teacherUid")) != from) || type == 4 && teacher)
			return false;
		return time < 0 || time > 3 || num(award.get("ts")) >= since(time);
	}

	/** The start (epoch seconds) of this week (0), month (1), semester (2: from 1 February or 1 September) or school year (3: from 1 September). */
	static long since(long time) {
		LocalDate today = LocalDate.now();
		LocalDate year = LocalDate.of(today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1, 9, 1);
		LocalDate start = time == 0 ? today.with(DayOfWeek.MONDAY) : time == 1 ? today.withDayOfMonth(1)
				: time == 2 && today.getMonthValue() >= 2 && today.getMonthValue() < 9 ? LocalDate.of(today.getYear(), 2, 1) : year;
		return start.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static Object getClassHonorList(Call call) {
		long type = call.longParam("awardType", 0), time = call.longParam("awardTime", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : db().where("students", "groupid", call.longParam("groupId", 0))) {
			int praises = 0, criticisms = 0;
			long last = 0;
			for (Map<String, Object> a : awardsOf(num(s.get("uid"))))
				if (matches(a, type, time)) {
					if (isTrue(a.get("praise")))
						praises++;
					else
						criticisms++;
					last = Math.max(last, num(a.get("ts")));
				}
			list.add(obj("student", userBase(num(s.get("uid"))), "ts", last, "praiseCount", praises, "criticizeCount", criticisms));
		}
		list.sort((a, b) -> Long.compare(num(b.get("praiseCount")), num(a.get("praiseCount"))));
		return put(ok(), "list", page(list, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	static Object getStudentHonorInfo(Call call) {
		long uid = call.longParam("uid", 0);
		Map<String, Object> student = db().first("students", "uid", uid);
		if (student == null)
			return fail(404, "学生不存在");
		int received = 0, fromTeachers = 0;
		List<Map<String, Object>> awards = awardsOf(uid);
		for (Map<String, Object> a : awards) {
			if (isTrue(a.get("received")))
				received++;
			if (isTeacherOf(num(a.get("groupId")), db().user(num(a.get("fromUid")))))
				fromTeachers++;
		}
		return put(ok(), "student", userBase(uid), "honorCount", awards.size(), "receiveHonorCount", received, "cmHonorCount", fromTeachers,
				"isMyChild", me(call) != null && num(student.get("parentUid")) == uid(me(call)));
	}

	static Object getStudentHonorList(Call call) {
		long uid = call.longParam("uid", 0), type = call.longParam("awardType", 0), time = call.longParam("awardTime", 0);
		Map<String, Object> student = db().first("students", "uid", uid);
		boolean mine = student != null && me(call) != null && num(student.get("parentUid")) == uid(me(call));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : awardsOf(uid))
			if (matches(a, type, time)) {
				Map<String, Object> honor = db().first("honors", "id", num(a.get("honorId")));
				list.add(obj("fromUser", userBase(num(a.get("fromUid"))), "ts", a.get("ts"), "name", honor == null ? "" : honor.get("name"),
						"icon", honor == null ? "" : honor.get("icon"), "canReceive", mine && !isTrue(a.get("received")),
						"isReceived", isTrue(a.get("received")), "honorId", a.get("honorId"), "categoryId", isTrue(a.get("praise")) ? -1L : a.get("categoryId"),
						"topicId", a.get("topicId")));
			}
		return put(ok(), "list", page(list, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}

	/** topicId: the post the honor came with; the user's children receive it. */
	static Object receiveHonor(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		int n = 0;
		for (Map<String, Object> a : db().where("honorAwards", "topicId", call.longParam("topicId", 0))) {
			Map<String, Object> student = db().first("students", "uid", num(a.get("studentUid")));
			if (student != null && num(student.get("parentUid")) == uid(user) && !isTrue(a.get("received"))) {
				a.put("received", true);
				n++;
			}
		}
		return n > 0 ? ok() : fail(13, "没有可领取的荣誉");
	}

	static Object getHonorCategoryList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : db().where("honorCategories", "parentId", 0L)) {
			List<Map<String, Object>> subs = new ArrayList<>();
			for (Map<String, Object> s : db().where("honorCategories", "parentId", c.get("id")))
				subs.add(obj("id", s.get("id"), "name", s.get("name")));
			list.add(obj("id", c.get("id"), "name", c.get("name"), "subCategory", subs));
		}
		return put(ok(), "list", list);
	}

	/** The system honors of a category plus the user's own (ownerType 1: only the user's own). */
	static Object getMyHonorList(Call call) {
		Map<String, Object> user = me(call);
		long category = call.longParam("impressId", 0), ownerType = call.longParam("ownerType", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> h : db().table("honors")) {
			boolean own = user != null && num(h.get("ownerUid")) == uid(user);
			boolean system = num(h.get("ownerUid")) == 0;
			if ((own || system && ownerType != 1) && (category <= 0 || num(h.get("categoryId")) == category))
				list.add(obj("id", h.get("id"), "name", h.get("name"), "icon", h.get("icon")));
		}
		return put(ok(), "list", list);
	}

	static Object deleteHonor(Call call) {
		Map<String, Object> h = db().first("honors", "id", call.longParam("id", 0));
		if (h == null)
			return fail(404, "荣誉不存在");
		if (me(call) == null || num(h.get("ownerUid")) != uid(me(call)))
			return fail(6, "没有权限");
		db().table("honors").remove(h);
		return ok();
	}

	/** A user's own medal: from a template (its icon) with a name, in a category. */
	static Object createHonor(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> template = db().first("honorTemplates", "id", call.longParam("tmpletId", 0));
		String name = str(call.param("name")).trim();
		if (name.isEmpty())
			return fail(7, "请输入名称");
		Map<String, Object> h = db().insert("honors", "id", obj("name", name, "icon", template == null ? "" : template.get("icon"),
				"categoryId", call.longParam("categoryId", 0), "ownerUid", uid(user), "praise", call.longParam("value", 1)));
		return put(ok(), "id", h.get("id"));
	}

	/** The honors to choose from when praising: by category, system ones and the user's own. */
	static Object getUserSelHonorList(Call call) {
		Map<String, Object> user = me(call);
		// the badges one may give: praise (category -1) to a child, cheer (-2) to a teacher; the
		// stored praise badges (praise 1) of the system and of the user serve both
		long target = call.longParam("targetUserType", -1);
		List<Map<String, Object>> honors = new ArrayList<>();
		for (Map<String, Object> h : db().table("honors"))
			if (num(h.get("praise")) > 0 && (num(h.get("ownerUid")) == 0 || user != null && num(h.get("ownerUid")) == uid(user)))
				honors.add(obj("id", h.get("id"), "name", h.get("name"), "icon", h.get("icon")));
		List<Map<String, Object>> categories = new ArrayList<>();
		categories.add(obj("id", target == -2 ? -2L : -1L, "honurList", honors));
		return put(ok(), "adList", new ArrayList<>(), "categoryList", categories);
	}

	// ---- class culture, members, invitations

	static Object setClassInfo(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> group = db().first("groups", "groupid", call.longParam("groupId", 0));
		if (group == null)
			return fail(404, "班级不存在");
		if (!isTeacherOf(num(group.get("groupid")), user))
			return fail(6, "只有老师可以修改班级信息");
		String[][] fields = {{"className", "alias"}, {"classSign", "sign"}, {"classPoemName", "poemName"},
				{"classPoemContent", "poemContent"}, {"classVow", "vow"}};
		for (String[] f : fields)
			if (call.param(f[0]) != null)
				group.put(f[1], call.param(f[0]));
		if (call.files.containsKey("avatar"))
			group.put("avatar", AttApi.store(call.files.get("avatar"), call.fileNames.get("avatar"), uid(user)));
		return put(ok(), "avatar", str(group.get("avatar")));
	}

	/** The students of the class, each with the parent who is a member; activated = the parent has signed in. */
	static Object getClassMemberList(Call call) {
		long gid = call.longParam("groupId", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		int active = 0, inactive = 0;
		for (Map<String, Object> s : db().where("students", "groupid", gid)) {
			Map<String, Object> parent = db().user(num(s.get("parentUid")));
			boolean activated = parent != null && isTrue(parent.get("activated"));
			if (activated)
				active++;
			else
				inactive++;
			list.add(obj("studentId", s.get("uid"), "studentName", s.get("username"), "parentId", s.get("parentUid"),
					"parentName", parent == null ? "" : parent.get("username"), "isActivated", activated, "canInvite", !activated));
		}
		return put(ok(), "activatedCount", active, "inactiveCount", inactive, "list", list);
	}

	static Object sendJoinClassInvite(Call call) {
		Map<String, Object> user = me(call);
		if (!isTeacherOf(call.longParam("groupId", 0), user))
			return fail(6, "没有权限");
		Map<String, Object> parent = db().user(call.longParam("memberId", 0));
		if (parent == null)
			return fail(404, "成员不存在");
		Api.sendCode(str(parent.get("mobile")));
		return ok();
	}

	/** memberId: a student (with their parent's membership) or a member (with their children in the class). */
	static Object removeClassMember(Call call) {
		long gid = call.longParam("groupId", 0), id = call.longParam("memberId", 0);
		if (!isTeacherOf(gid, me(call)))
			return fail(6, "没有权限");
		Map<String, Object> student = db().first("students", "uid", id);
		if (student != null && num(student.get("groupid")) == gid) {
			db().table("students").remove(student);
			id = num(student.get("parentUid"));
			if (!db().where("students", "parentUid", id).stream().anyMatch(s -> num(s.get("groupid")) == gid))
				db().table("members").remove(member(gid, id));
		} else if (member(gid, id) != null) {
			// a parent leaves with their children of the class (the list shows students with their parent)
			long parent = id;
			db().table("students").removeIf(s -> num(s.get("parentUid")) == parent && num(s.get("groupid")) == gid);
			db().table("members").remove(member(gid, id));
		} else
			return fail(404, "成员不存在");
		contactsChanged();
		return ok();
	}

	static Object cmInviteJoinClass(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupId", 0);
		if (member(gid, uid(user)) == null)
			return fail(5, "你不是这个班级的成员");
		String mobile = str(call.param("mobile"));
		if (mobile.isEmpty())
			return fail(7, "请输入手机号");
		Map<String, Object> invited = db().first("users", "mobile", mobile);
		db().insert("invites", "id", obj("fromUid", uid(user), "groupId", gid, "userType", call.longParam("userType", 0),
				"realName", str(call.param("realName")), "mobile", mobile, "courseType", call.longParam("courseType", 0), "inviteTime", now(),
				"uid", invited == null ? 0L : invited.get("uid"), "received", false));
		return ok();
	}

	/** The app's steps: 1 invited, 2 registered, 3 activated in the class (then a reward can be claimed). */
	static long progress(Map<String, Object> invite) {
		Map<String, Object> u = db().first("users", "mobile", invite.get("mobile"));
		if (u == null)
			return 1;
		return member(num(invite.get("groupId")), uid(u)) != null && isTrue(u.get("activated")) ? 3 : 2;
	}

	static Object cmGetMyInviteInfo(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> list = new ArrayList<>();
		int passed = 0, rewards = 0;
		for (Map<String, Object> i : newestFirst(db().where("invites", "fromUid", uid(user)), "inviteTime")) {
			long progress = progress(i);
			if (progress == 3)
				passed++;
			if (isTrue(i.get("received")))
				rewards++;
			Map<String, Object> u = db().first("users", "mobile", i.get("mobile"));
			list.add(obj("id", i.get("id"), "inviteUser", u != null ? userBase(uid(u)) : obj("uid", 0, "username", i.get("realName"), "avatar", ""),
					"progress", progress, "inviteTime", i.get("inviteTime"), "isReceived", isTrue(i.get("received"))));
		}
		return put(ok(), "inviteCount", list.size(), "passCount", passed, "totalRewardCount", rewards, "inviteList", list);
	}

	static Object cmReInviteJoinClass(Call call) {
		Map<String, Object> invite = db().first("invites", "id", call.longParam("recordId", 0));
		if (invite == null)
			return fail(404, "邀请不存在");
		invite.put("inviteTime", now());
		Api.sendCode(str(invite.get("mobile")));
		return ok();
	}

	static Object cmReceiveReward(Call call) {
		Map<String, Object> invite = db().first("invites", "id", call.longParam("inviteId", 0));
		Map<String, Object> user = me(call);
		if (invite == null || user == null || num(invite.get("fromUid")) != uid(user))
			return fail(404, "邀请不存在");
		if (progress(invite) != 3 || isTrue(invite.get("received")))
			return fail(13, "还不能领取奖励");
		invite.put("received", true);
		user.put("points", num(user.get("points")) + 50);
		return ok();
	}

	// ---- children, school, reports

	static Object getChildInfoList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> child : db().where("students", "parentUid", uid(user))) {
			Map<String, Object> group = db().first("groups", "groupid", child.get("groupid"));
			List<Map<String, Object>> classes = new ArrayList<>();
			if (group != null)
				classes.add(obj("groupid", group.get("groupid"), "fullName", group.get("cName")));
			boolean newHonor = awardsOf(num(child.get("uid"))).stream().anyMatch(a -> !isTrue(a.get("received")));
			list.add(obj("uid", child.get("uid"), "username", child.get("username"), "avatar", str(child.get("avatar")),
					"hasNewHonour", newHonor, "ownClasses", classes));
		}
		return put(ok(), "list", list);
	}

	static Object setChildInfo(Call call) {
		Map<String, Object> user = me(call);
		Map<String, Object> child = db().first("students", "uid", call.longParam("uid", 0));
		if (user == null)
			return denied(call);
		if (child == null || num(child.get("parentUid")) != uid(user))
			return fail(6, "没有权限");
		if (call.param("realName") != null)
			child.put("username", call.param("realName"));
		if (call.files.containsKey("avatar"))
			child.put("avatar", AttApi.store(call.files.get("avatar"), call.fileNames.get("avatar"), uid(user)));
		return ok();
	}

	/** memberId: the child leaving the class (with the parent's membership when no other child stays). */
	static Object exitClass(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		long gid = call.longParam("groupId", 0);
		Map<String, Object> child = db().first("students", "uid", call.longParam("memberId", 0));
		if (child != null && num(child.get("parentUid")) == uid(user) && num(child.get("groupid")) == gid)
			db().table("students").remove(child);
		else if (call.longParam("memberId", 0) != uid(user))
			return fail(6, "没有权限");
		if (db().where("students", "parentUid", uid(user)).stream().noneMatch(s -> num(s.get("groupid")) == gid))
			db().table("members").remove(member(gid, uid(user)));
		contactsChanged();
		return ok();
	}

	/** The schools of the user's classes. */
	static Object getSchoolList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<Map<String, Object>> list = new ArrayList<>();
		for (long gid : groupIds(uid(user))) {
			Map<String, Object> group = db().first("groups", "groupid", gid);
			Map<String, Object> school = group == null ? null : db().first("schools", "id", num(group.get("schoolId")));
			if (school != null && !list.contains(school))
				list.add(school);
		}
		return put(ok(), "list", list);
	}

	static Object discloseUser(Call call) {
		if (me(call) == null)
			return denied(call);
		db().table("userReports").add(obj("fromUid", uid(me(call)), "userId", call.longParam("userId", 0), "content", str(call.param("content")), "ts", now()));
		return ok();
	}

	// ---- a user's home page

	static Object getUserHomeInfo(Call call) {
		Map<String, Object> me = me(call);
		Map<String, Object> user = db().user(call.longParam("uid", 0));
		if (user == null)
			return fail(404, "用户不存在");
		if (me != null && uid(me) != uid(user))
			db().table("visits").add(obj("uid", uid(user), "visitorUid", uid(me), "ts", now()));
		int praises = 0;
		for (Map<String, Object> t : db().where("topics", "uid", uid(user)))
			praises += db().where("praises", "topicId", t.get("id")).size();
		List<Map<String, Object>> nav = new ArrayList<>();
		// the names MyHomePageActivity matches (its bar's four items: questions, activities, rewards, visitors)
		int awards = 0;
		for (Map<String, Object> child : db().where("students", "parentUid", uid(user)))
			awards += db().where("honorAwards", "studentUid", child.get("uid")).size();
		nav.add(obj("name", "作业", "uri", "shouxiner://page/user-wenwen-home?uid=" + uid(user), "count", db().where("questions", "uid", uid(user)).size()));
		nav.add(obj("name", "通知", "uri", "shouxiner://page/user-activity-home?uid=" + uid(user), "count", db().where("activityMembers", "uid", uid(user)).size()));
		nav.add(obj("name", "表扬", "uri", "", "count", awards));
		nav.add(obj("name", "班级圈", "uri", "shouxiner://page/user-visitor-home?uid=" + uid(user), "count", db().where("visits", "uid", uid(user)).size()));
		return put(ok(), "userInfo", userInfo(user), "praiseCount", praises, "isVip", false, "isVipp", false, "vipLevel", 0, "vippLevel", 0,
				"levelName", "", "canChat", me != null && uid(me) != uid(user), "navigations", nav);
	}

	/** A user's place (排名第N) among all users by a count: 1 and one more for each user with a higher count. */
	static long rank(long uid, ToLongFunction<Long> count) {
		long mine = count.applyAsLong(uid), rank = 1;
		for (Map<String, Object> u : db().table("users"))
			if (count.applyAsLong(uid(u)) > mine)
				rank++;
		return rank;
	}

	/** The visits to a user's home page, all or of the last day. */
	static long visits(long uid, boolean today) {
		return db().where("visits", "uid", uid).stream().filter(v -> !today || now() - num(v.get("ts")) < 86400).count();
	}

	static Object getUserVisitorInfo(Call call) {
		long uid = call.longParam("uid", 0);
		return put(ok(), "totalVisitorCount", visits(uid, false), "totalVisitorRank", rank(uid, u -> visits(u, false)),
				"todayVisitorCount", visits(uid, true), "todayVisitorRank", rank(uid, u -> visits(u, true)));
	}

	static Object getUserVisitorList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> v : page(newestFirst(db().where("visits", "uid", call.longParam("uid", 0)), "ts"),
				call.longParam("pageIndex", 0), call.longParam("pageSize", 20))) {
			Map<String, Object> visitor = db().user(num(v.get("visitorUid")));
			list.add(obj("visitor", visitor == null ? userBase(num(v.get("visitorUid"))) : userInfo(visitor), "visitTime", v.get("ts")));
		}
		return put(ok(), "list", list);
	}

	static Object getUserActivityInfo(Call call) {
		long uid = call.longParam("uid", 0);
		return put(ok(), "activityCount", db().where("activityMembers", "uid", uid).size(),
				"activityCountRank", rank(uid, u -> db().where("activityMembers", "uid", u).size()),
				"topicCount", db().where("topics", "uid", uid).size(), "topicCountRank", rank(uid, u -> db().where("topics", "uid", u).size()));
	}

	static Object getUserActivityList(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : db().where("activityMembers", "uid", call.longParam("uid", 0))) {
			Map<String, Object> a = db().first("activities", "id", m.get("activityId"));
			if (a != null)
				list.add(obj("id", str(a.get("id")), "name", a.get("name"), "url", a.get("targetUri"),
						"is_activity", num(a.get("endTime")) > now()));
		}
		return put(ok(), "list", page(list, call.longParam("pageIndex", 0), call.longParam("pageSize", 20)));
	}
}
