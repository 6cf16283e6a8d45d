package jobs.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.ContactListActivity;
import com.ixrorex.shouxiner.model.ContactUser;

import jobs.home.FreshInstallJobTest;

/**
 * The pinned header list of a class's contacts: one section a name's initial, and a touch on a
 * letter of the index bar along its right edge brings that section to the top.
 */
public class ContactIndexTest extends FreshInstallJobTest {
	private static final String[] PARENTS = { "安安妈妈", "白雪爸爸", "丁丁妈妈", "范冰爸爸", "高飞妈妈", "黄河爸爸",
			"江山妈妈", "孔亮爸爸", "马超妈妈", "牛牛爸爸" };

	@Test
	public void indexLetterBringsItsSectionToTheTop() throws Exception {
		for (Map<String, Object> g : store.table("groups"))
			g.put("groupType", 3);
		for (int i = 0; i < PARENTS.length; i++) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("uid", 1100L + i);
			user.put("account", "1390000010" + i);
			user.put("password", "123456");
			user.put("username", PARENTS[i]);
			user.put("mobile", "1390000010" + i);
			user.put("memberType", 0);
			store.table("users").add(user);
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("groupid", 2001L);
			member.put("uid", 1100L + i);
			member.put("memberType", 0);
			member.put("nickName", PARENTS[i]);
			store.table("members").add(member);
		}
		logIn("13800000002", "123456");
		host.click("titleview_right1_text");
		host.click("msg_title_rightbtn");
		host.click("三年级二班");
		assertEquals(ContactListActivity.class, host.top().getClass());

		// sections A B C D F G H J K M N W Z (the teacher is the viewer), each a letter row and its parents
		ListView list = (ListView) host.find("contact_list_view");
		assertEquals("A", ((TextView) list.getChildAt(0).findViewById(com.ixrorex.shouxiner.R.id.contact_name)).getText().toString());
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, list.getResources().getDisplayMetrics());
		float y = margin + (list.getHeight() - 2 * margin) / 13 * 8.5f;
		touch(list, list.getWidth() - 5, y);
		host.settle();
		// the top row is K's (its letter row, or its first parent where the letter row takes no selection)
		ContactUser top = (ContactUser) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertEquals("K", top.username_initial);
		assertTrue(host.texts(), host.texts().contains("孔亮爸爸"));
	}

	private static void touch(ListView list, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
