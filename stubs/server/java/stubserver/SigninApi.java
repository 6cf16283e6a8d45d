package stubserver;

import static stubserver.Api.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Daily sign-in: sign-ins by day (table signins: uid, date yyyy-MM-dd, mood, makeup), moods, tasks
 * with rewards (signinTasks; claimed ones in signinTaskClaims), the sign-in page's ads, and making up
 * a missed day of this month for points (the user's "points"). A sign-in with a mood is also posted
 * to the user's classes as a sign-in post (topic type 12), which the sign-in wall lists.
 */
final class SigninApi {
	/** Points a make-up costs: the first of a month, the second, the third and on. */
	static final long[] MAKEUP_COST = {10, 20, 30};

	static void register() {
		route("/mapi_user/getSigninInfo", SigninApi::getSigninInfo);
		route("/mapi_user/getSigninHomeAdList", call -> put(ok(), "list", db().table("signinAds")));
		route("/mapi_user/getSigninTaskList", SigninApi::getSigninTaskList);
		route("/mapi_user/receiveSigninTask", SigninApi::receiveSigninTask);
		route("/mapi_user/getSigninMoodList", call -> put(ok(), "list", db().table("signinMoods")));
		route("/mapi_user/UserSignin", SigninApi::userSigninByMoodId);
		route("/mapi_user/userSignin2", SigninApi::userSignin2);
		route("/mapi_user/getSigninRecordList", SigninApi::getSigninRecordList);
		route("/mapi_user/getSigninRanking", SigninApi::getSigninRanking);
	}

	static List<String> dates(long uid) {
		List<String> dates = new ArrayList<>();
		for (Map<String, Object> s : db().where("signins", "uid", uid))
			dates.add(str(s.get("date")));
		return dates;
	}

	static Object getSigninInfo(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		List<String> dates = dates(uid(user));
		LocalDate today = LocalDate.now();
		String month = today.toString().substring(0, 8);
		int inMonth = 0;
		for (String d : dates)
			if (d.startsWith(month))
				inMonth++;
		int run = 0;
		for (LocalDate d = dates.contains(today.toString()) ? today : today.minusDays(1); d.getMonthValue() == today.getMonthValue()
				&& dates.contains(d.toString()); d = d.minusDays(1))
			run++;
		return put(ok(), "monthSigninCount", inMonth, "notSigninCount", today.getDayOfMonth() - inMonth, "totalSigninCount", dates.size(),
				"todaySignined", dates.contains(today.toString()), "monthContSigninCount", run,
				"ruleUrl", "https://www.signin-host.example/webview/signin/rule");
	}

	static boolean claimed(long uid, Object taskId) {
		for (Map<String, Object> c : db().where("signinTaskClaims", "uid", uid))
			if (Store.same(c.get("taskId"), taskId))
				return true;
		return false;
	}

	static Object getSigninTaskList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		int days = dates(uid(user)).size();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> task : db().table("signinTasks")) {
			Map<String, Object> item = obj();
			item.putAll(task);
			boolean received = claimed(uid(user), task.get("id"));
			item.put("isReceived", received);
			item.put("canReceive", !received && days >= num(task.get("conditionDay")));
			list.add(item);
		}
		return put(ok(), "list", list);
	}

	static Object receiveSigninTask(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> task = db().first("signinTasks", "id", call.longParam("taskId", 0));
		if (task == null)
			return fail(404, "任务不存在");
		if (claimed(uid(user), task.get("id")))
			return fail(8, "奖励已领取");
		if (dates(uid(user)).size() < num(task.get("conditionDay")))
			return fail(9, "签到天数不够");
		db().table("signinTaskClaims").add(obj("uid", uid(user), "taskId", task.get("id"), "ts", now()));
		user.put("points", num(user.get("points")) + num(task.get("points")));
		return ok();
	}

	/** Signs in today, or on day {@code day} of this month as a make-up (which costs points). */
	static Object signin(Call call, Map<String, Object> user, long day, String mood) {
		LocalDate today = LocalDate.now();
		LocalDate date = day > 0 ? today.withDayOfMonth((int) Math.min(day, today.lengthOfMonth())) : today;
		if (date.isAfter(today))
			return fail(10, "还不能签到");
		if (dates(uid(user)).contains(date.toString()))
			return fail(11, "已经签到过了");
		long cost = 0;
		if (!date.equals(today)) {
			cost = MAKEUP_COST[Math.min(makeups(uid(user), today.toString().substring(0, 7)), MAKEUP_COST.length - 1)];
			if (num(user.get("points")) < cost)
				return fail(12, "积分不足");
			user.put("points", num(user.get("points")) - cost);
		}
		db().table("signins").add(obj("uid", uid(user), "date", date.toString(), "mood", mood, "makeup", !date.equals(today)));
		if (date.equals(today) && mood != null && !mood.isEmpty())
			for (long gid : groupIds(uid(user)))
				CircleApi.addTopic(gid, uid(user), 12, mood, new ArrayList<>());
		return put(ok(), "expendSxPoints", cost);
	}

	static int makeups(long uid, String month) {
		int n = 0;
		for (Map<String, Object> s : db().where("signins", "uid", uid))
			if (isTrue(s.get("makeup")) && str(s.get("date")).startsWith(month))
				n++;
		return n;
	}

	static Object userSigninByMoodId(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		Map<String, Object> mood = db().first("signinMoods", "id", call.longParam("moodId", 0));
		return signin(call, user, call.longParam("day", 0), mood == null ? "" : str(mood.get("content")));
	}

	static Object userSignin2(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		return signin(call, user, call.longParam("day", 0), call.param("mood"));
	}

	/** dates: yyyy-MM (the month shown); the signed days of that month. */
	static Object getSigninRecordList(Call call) {
		Map<String, Object> user = me(call);
		if (user == null)
			return denied(call);
		String month = str(call.param("dates"));
		List<Long> days = new ArrayList<>();
		for (Map<String, Object> s : db().where("signins", "uid", uid(user)))
			if (str(s.get("date")).startsWith(month))
				days.add(num(str(s.get("date")).substring(8)));
		List<Map<String, Object>> months = new ArrayList<>();
		months.add(obj("month", month, "rsigninCount", makeups(uid(user), month), "signinDayList", days));
		List<Long> costs = new ArrayList<>();
		for (long c : MAKEUP_COST)
			costs.add(c);
		return put(ok(), "monthList", months, "rsigninExpendSxPoints", costs);
	}

	/** The members of a class by sign-in days (all time), most first. */
	static Object getSigninRanking(Call call) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : db().where("members", "groupid", call.longParam("groupId", 0))) {
			Map<String, Object> item = userBase(num(m.get("uid")));
			item.put("signinCount", dates(num(m.get("uid"))).size());
			list.add(item);
		}
		list.sort((a, b) -> Long.compare(num(b.get("signinCount")), num(a.get("signinCount"))));
		return put(ok(), "list", list);
	}
}
