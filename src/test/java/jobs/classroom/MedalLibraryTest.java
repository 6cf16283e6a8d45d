package jobs.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.MedallibraryActivity;
import com.ixrorex.shouxiner.activity.MedallibraryCreateActivity;
import com.ixrorex.shouxiner.activity.MedallibraryManagerActivity;
import com.ixrorex.shouxiner.activity.MedallibraryModeSelectActivity;

/** The medal library of a teacher who praises (BadgeActivity's teacher branch starts it for a result). */
public class MedalLibraryTest extends ClassroomJobTest {

	/**
	 * The teacher creates an own praise medal from a template, with a name, category and
	 * points; a name of more than 4 characters is refused first; the server stores the medal.
	 */
	@Test
	public void createMedal() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), MedallibraryActivity.class).putExtra("i", 0L));
		host.settle();
		assertTrue(host.texts(), waitText("学习之星").contains("学习之星"));
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof MedallibraryManagerActivity);
		host.click("titleview_right_parent");
		dialogRow("添加表扬奖章");
		assertTrue(host.top() instanceof MedallibraryCreateActivity);
		host.click("mlc_img_text");
		assertTrue(host.top() instanceof MedallibraryModeSelectActivity);
		waitUntil(() -> grid().getChildCount() > 0);
		grid().performItemClick(grid().getChildAt(0), 0, grid().getItemIdAtPosition(0));
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof MedallibraryCreateActivity);
		host.click("mlc_name_body");
		((TextView) windowView("pe_edit")).setText("小小书法家");
		windowView("pe_ok").performClick();
		host.settle();
		host.click("mlc_category_body");
		windowView("pwheel2_ok").performClick();
		host.settle();
		host.click("mlc_point_body");
		windowView("pwheel_ok").performClick();
		host.settle();
		host.click("titleview_right_parent");
		// a name longer than 4 characters is refused on the screen
		assertEquals(3, store.table("honors").size());
		assertTrue(host.top() instanceof MedallibraryCreateActivity);
		host.click("mlc_name_body");
		((TextView) windowView("pe_edit")).setText("书法之星");
		windowView("pe_ok").performClick();
		host.settle();
		host.click("titleview_right_parent");
		waitUntil(() -> store.first("honors", "name", "书法之星") != null);
		Map<String, Object> h = store.first("honors", "name", "书法之星");
		assertTrue(store.table("honors").toString(), h != null);
		assertEquals(1002L, ((Number) h.get("ownerUid")).longValue());
		assertEquals(11L, ((Number) h.get("categoryId")).longValue());
	}

	GridView grid() {
		View v = host.find("mlms_gv");
		return (GridView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) v).getRefreshableView();
	}

	/** The view with that id in the newest window (a popup shown over the screen). */
	View windowView(String id) throws Exception {
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = global.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<?> roots = (List<?>) f.get(global);
		int res = host.top().getResources().getIdentifier(id, "id", host.top().getPackageName());
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = ((View) roots.get(i)).findViewById(res);
			if (found != null)
				return found;
		}
		throw new AssertionError("no window shows " + id);
	}
}
