package jobs.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.AddStudentScoreActivity;
import com.ixrorex.shouxiner.activity.CreateReportActivity;
import com.ixrorex.shouxiner.activity.CreateScoreGroupActivity;
import com.ixrorex.shouxiner.activity.GradesMassSendActivity;
import com.ixrorex.shouxiner.activity.ReportCardDetailActivity;
import com.ixrorex.shouxiner.activity.ScoreGroupListActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordListActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordSomeoneActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordTermEndDetialActivity;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.UserBase;

/** The class's score reports, sending results, term-end summaries, a student's history. */
public class ScoreJobsTest extends ClassroomJobTest {

	/** A report of the list opens with its analysis and each student's score. */
	@Test
	public void openScoreReport() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(6);
		assertTrue(host.top() instanceof ScoreRecordListActivity);
		waitText("第三单元数学测验");
		clickRow("第三单元数学测验");
		assertTrue(host.top() instanceof ReportCardDetailActivity);
		assertTrue(host.texts(), waitText("1人").contains("[report_intro2] 数学"));
		host.click("成绩单"); // the second tab: the students' results, after the analysis
		String texts = waitText("张丽丽");
		// the grade's letter picks the row's colour (ReportAnalyzeFragment.getColor)
		assertTrue(texts, texts.contains("王小明") && texts.contains("95.0") && texts.contains("88.0") && texts.contains("[report_item_grade] B"));
	}

	/** A tap on a student's name in the report opens that student's score history with the results sent. */
	@Test
	public void studentScoreHistory() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(6);
		waitText("第三单元数学测验");
		clickRow("第三单元数学测验");
		waitText("王小明");
		host.click("王小明");
		assertTrue(String.valueOf(host.top()), host.top() instanceof ScoreRecordSomeoneActivity);
		String texts = waitText("95分/100分");
		assertTrue(texts, texts.contains("95分/100分"));
		waitText("共1次考试"); // the summary of the student's levels has come
		Field numbers = ScoreRecordSomeoneActivity.class.getDeclaredField("numbers"); // the chart's bars, one a level
		numbers.setAccessible(true);
		assertEquals(5, ((float[]) numbers.get(host.top())).length);
		assertEquals(Boolean.TRUE, store.first("scoreMsgs", "id", 8101L).get("read"));
	}

	/** The teacher sends a student's result with a comment template; the parent's message is stored. */
	@Test
	public void sendResultToParent() throws Exception {
		logInTeacher();
		Score score = new Score();
		score.student = new UserBase();
		score.student.uid = 3001;
		score.student.userName = "王小明";
		score.score = 95;
		ArrayList<Score> scores = new ArrayList<>();
		scores.add(score);
		host.show(new Intent(host.top(), GradesMassSendActivity.class).putExtra("grades_data", scores).putExtra("reportId", 8001L));
		host.settle();
		assertTrue(host.texts(), waitText("成绩优秀，继续保持！").contains("王小明"));
		host.click("成绩优秀，继续保持！");
		int seeded = store.table("scoreMsgs").size();
		host.click("titleview_right_parent");
		waitUntil(() -> store.table("scoreMsgs").size() > seeded);
		Map<String, Object> msg = store.table("scoreMsgs").get(store.table("scoreMsgs").size() - 1);
		assertTrue(store.table("scoreMsgs").toString(), msg.get("message").toString().contains("95分/100分。成绩优秀"));
	}

	/** The teacher creates a term-end summary from the score list's bottom link; it is stored and listed. */
	@Test
	public void createTermEndSummary() throws Exception {
		logInTeacher();
		drawerItem(6);
		waitText("第三单元数学测验");
		host.click("srl_bottom_text");
		assertTrue(host.top() instanceof ScoreGroupListActivity);
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof CreateScoreGroupActivity);
		clickItem("score_group_name_btn");
		View popup = popup().getContentView();
		((TextView) popup.findViewById(id("name_edt"))).setText("三年级上学期期末汇总");
		popup.findViewById(id("commit_btn")).performClick();
		host.settle();
		clickItem("test_type_btn");
		popup().getContentView().findViewById(id("commit_btn")).performClick();
		host.settle();
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof ScoreGroupListActivity);
		Map<String, Object> c = store.first("reportCollects", "name", "三年级上学期期末汇总");
		assertTrue(store.table("reportCollects").toString(), c != null && ((Number) c.get("groupId")).longValue() == 2001);
		assertTrue(host.texts(), waitText("三年级上学期期末汇总").contains("三年级上学期期末汇总"));
	}

	/** A term-end summary of the list opens with the results of the reports it collects. */
	@Test
	public void openTermEndSummary() throws Exception {
		store.table("reportCollects").add(obj("id", 9701L, "groupId", 2001L, "ownerUid", 1002L, "name", "三年级上学期汇总", "testType", 1L,
				"reportIds", new ArrayList<>(java.util.Arrays.asList(8001L)), "version", 1L));
		logIn("13800000001", "123456");
		drawerItem(6);
		waitText("第三单元数学测验");
		host.click("srl_bottom_text");
		waitText("三年级上学期汇总");
		clickRow("三年级上学期汇总");
		assertTrue(String.valueOf(host.top()), host.top() instanceof ScoreRecordTermEndDetialActivity);
		host.click("排名");
		String texts = waitText("张丽丽");
		assertTrue(texts, texts.contains("王小明") && texts.contains("张丽丽"));
	}

	/** The teacher fills a new report (name, date, subject, test type) and enters a student's score; the server stores both. */
	@Test
	public void createReportAndEnterScores() throws Exception {
		newReport("第四单元语文测验");
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof AddStudentScoreActivity);
		assertTrue(String.valueOf(host.top()), host.top() instanceof AddStudentScoreActivity);
		Map<String, Object> r = store.first("reports", "name", "第四单元语文测验");
		assertTrue(store.table("reports").toString(), r != null && ((Number) r.get("groupId")).longValue() == 2001);
		waitText("张丽丽");
		clickRow("张丽丽");
		((TextView) popup().getContentView().findViewById(id("score_edt"))).setText("91");
		done();
		host.click("titleview_right_parent");
		waitUntil(() -> Boolean.TRUE.equals(r.get("complete")));
		assertEquals(Boolean.TRUE, r.get("complete"));
		assertTrue(r.get("scores").toString(), r.get("scores").toString().contains("uid=3002") && r.get("scores").toString().contains("91"));
	}

	/** A score above the report's full marks is refused and not stored. */
	@Test
	public void scoreAboveFullMarksIsRefused() throws Exception {
		newReport("第四单元语文测验");
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof AddStudentScoreActivity);
		waitText("张丽丽");
		clickRow("张丽丽");
		((TextView) popup().getContentView().findViewById(id("score_edt"))).setText("120");
		done();
		assertTrue(popup().isShowing());
		host.click("titleview_right_parent");
		Map<String, Object> r = store.first("reports", "name", "第四单元语文测验");
		waitUntil(() -> Boolean.TRUE.equals(r.get("complete")));
		assertTrue(r.get("scores").toString(), !r.get("scores").toString().contains("120"));
	}

	/**
	 * As the teacher, opens a new report from the scores page and fills it: the name, today's date on
	 * the date row's picker, then the first subject and test type of their wheels.
	 */
	void newReport(String name) throws Exception {
		logInTeacher();
		drawerItem(6);
		host.show(new Intent(host.top(), CreateReportActivity.class));
		host.settle();
		clickItem("test_name_btn");
		((TextView) popup().getContentView().findViewById(id("name_edt"))).setText(name);
		done();
		clickItem("test_date_btn");
		java.util.Calendar today = java.util.Calendar.getInstance();
		((android.widget.DatePicker) popup().getContentView().findViewById(id("datepicker")))
				.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
		done();
		for (String row : new String[] { "test_subject_btn", "test_type_btn" }) {
			clickItem(row);
			done();
		}
	}

	/** Taps the done button of the open edit popup. */
	void done() throws Exception {
		popup().getContentView().findViewById(id("commit_btn")).performClick();
		host.settle();
	}

	PopupWindow popup() throws Exception {
		Field f = host.top().getClass().getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		return (PopupWindow) f.get(host.top());
	}

	int id(String name) {
		return host.top().getResources().getIdentifier(name, "id", host.top().getPackageName());
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
