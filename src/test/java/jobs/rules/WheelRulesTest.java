package jobs.rules;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ixrorex.shouxiner.adapter.wheelview.ArrayWheelAdapter;
import com.ixrorex.shouxiner.view.WheelView;

/**
 * The wheel the city pickers turn: a drag selects the item it lands nearest to, and every change is
 * reported to the screen; a plain wheel stops at its ends, the province wheel (cyclic) runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelRulesTest {

	@Test
	public void dragSelectsTheNearestItem() {
		Application context = RuntimeEnvironment.getApplication();
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[] { "北京", "上海", "广东", "浙江", "江苏" }));
		final List<Integer> reported = new ArrayList<Integer>();
		wheel.addChangingListener((w, oldValue, newValue) -> reported.add(newValue));
		float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());

		// a drag up by 1.6 rows lands on the row two below
		drag(wheel, -1.6f * item);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Integer.valueOf(2), reported.get(reported.size() - 1));

		// a drag up by 0.4 rows springs back
		drag(wheel, -0.4f * item);
		assertEquals(2, wheel.getCurrentItem());

		// far past the end stops on the last row
		drag(wheel, -10 * item);
		assertEquals(4, wheel.getCurrentItem());

		// a cyclic wheel runs on from the last row to the first
		wheel.setCyclic(true);
		drag(wheel, -1.2f * item);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals(Integer.valueOf(0), reported.get(reported.size() - 1));
	}

	/** A finger put on the wheel, moved by dy in small steps, and lifted. */
	private static void drag(WheelView wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = 300;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++)
			wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}
}
