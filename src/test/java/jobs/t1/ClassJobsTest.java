package jobs.t1;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.ClassCultureActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordListActivity;

/** Jobs 25 and 30: class pages of the circle's drawer (class culture, scores). */
public class ClassJobsTest extends T1JobTest {

	/** Job 25: the drawer's class culture item shows the class's motto, song and poem from the server. */
	@Test
	public void viewClassCulture() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(3);
		assertTrue(host.top() instanceof ClassCultureActivity);
		String texts = host.texts();
		assertTrue(texts, texts.contains("团结 勤奋 求实 创新") && texts.contains("快乐的节日") && texts.contains("春晓"));
	}

	/** Job 30: the drawer's scores item lists the class's score reports. */
	@Test
	public void browseScoreReports() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(6);
		assertTrue(host.top() instanceof ScoreRecordListActivity);
		assertTrue(host.texts(), host.texts().contains("第三单元数学测验"));
	}

	/** Clicks the i-th item of the circle's left drawer (the rows DrawerLayoutHelper builds, in order). */
	void drawerItem(int i) throws Exception {
		ViewGroup list = (ViewGroup) host.find("left_list");
		List<View> rows = new ArrayList<>();
		for (int k = 0; k < list.getChildCount(); k++)
			if (list.getChildAt(k) instanceof RelativeLayout)
				rows.add(list.getChildAt(k));
		rows.get(i).performClick();
		host.settle();
	}
}
