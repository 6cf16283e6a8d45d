package jobs.home;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.activity.GuideActivity;
import com.ixrorex.shouxiner.fragment.ClassFragment;
import com.ixrorex.shouxiner.fragment.MyFragment;
import com.ixrorex.shouxiner.fragment.NewCircleFragment;
import com.ixrorex.shouxiner.fragment.OpenRegisterSlideShowFragment;
import com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment;

import jobs.JobTest;

/**
 * The job tests of this package start as on a phone the app was just installed on, then skip the
 * first-run guide as a person does, so each starts on the login screen.
 */
public abstract class FreshInstallJobTest extends JobTest {
	/**
	 * The app keeps its settings (saved login, guide shown) in a static AppConfig, its runtime and user
	 * state, tab pages and the Crouton queue in static fields too, all of which outlive a test in the
	 * same JVM: they are cleared before the app is launched, as a fresh process of a fresh install
	 * has none.
	 */
	static final Class<?>[] SINGLETONS = { RuntimeConfig.class, UserConfig.class, NewCircleFragment.class,
			ClassFragment.class, AskIndexFragment.class, MyFragment.class, OpenRegisterSlideShowFragment.class };

	@Rule
	public final TestRule freshInstall = new TestRule() {
		@Override
		public Statement apply(final Statement base, Description description) {
			return new Statement() {
				@Override
				public void evaluate() throws Throwable {
					AppConfig.getInstance().clear();
					de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
					for (Class<?> page : SINGLETONS)
						for (Field f : page.getDeclaredFields())
							if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == page) {
								f.setAccessible(true);
								f.set(null, null);
							}
					base.evaluate();
				}
			};
		}
	};

	@Before
	public void pastGuide() throws Exception {
		if (host.top() instanceof GuideActivity)
			host.click("guide_skip");
	}

	/** Clicks the i-th item of the circle's left drawer (the rows DrawerLayoutHelper builds, in order). */
	protected void drawerItem(int i) throws Exception {
		// the sign-in's answers may come late on a busy machine: wait for the home screen's drawer
		for (int k = 0; k < 30 && host.top().findViewById(host.top().getResources().getIdentifier("left_list", "id", host.top().getPackageName())) == null; k++)
			host.settle();
		ViewGroup list = (ViewGroup) host.find("left_list");
		List<View> rows = new ArrayList<>();
		for (int k = 0; k < list.getChildCount(); k++)
			if (list.getChildAt(k) instanceof RelativeLayout)
				rows.add(list.getChildAt(k));
		rows.get(i).performClick();
		host.settle();
	}
}
