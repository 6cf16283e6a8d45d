package jobs.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.SignInCalendarActivity;
import com.ixrorex.shouxiner.adapter.view.LostSignInCalendarItemView;

/** Job 19: the sign-in calendar with make-ups. */
public class SigninJobsTest extends T1JobTest {

	/** Job 19: a missed day of this month is made up from the calendar for points. */
	@Test
	public void makeUpAMissedDay() throws Exception {
		// signed in today already, so the sign item opens the calendar; yesterday (or, on the 1st, no day) is missed
		Map<String, Object> today = new LinkedHashMap<>();
		today.put("uid", 1001L);
		today.put("date", LocalDate.now().toString());
		today.put("mood", "");
		today.put("makeup", false);
		store.table("signins").add(today);
		logIn("13800000001", "123456");
		host.click("sign_text");
		host.click("ns_body3");
		assertTrue(host.top() instanceof SignInCalendarActivity);
		LostSignInCalendarItemView missed = Screens.first(host.top().getWindow().getDecorView(), LostSignInCalendarItemView.class);
		if (LocalDate.now().getDayOfMonth() == 1) {
			assertEquals(null, missed);
			return;
		}
		missed.findViewById(R.id.mRL_Item).performClick();
		host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		List<Map<String, Object>> signins = store.where("signins", "uid", 1001L);
		assertEquals(2, signins.size());
		assertEquals(Boolean.TRUE, signins.get(1).get("makeup"));
		assertEquals(90L, ((Number) store.user(1001).get("points")).longValue());
	}

}
