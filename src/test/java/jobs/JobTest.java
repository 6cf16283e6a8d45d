package jobs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import host.Host;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the job tests: each starts the app as the host does (Application, then the launcher)
 * against the server stand-ins, reset to the data file's state, and acts as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {
	protected Store store;
	protected Host host;

	@Before
	public void startApp() throws Exception {
		store = StubServer.start();
		store.reset();
		host = Host.launch();
	}

	/** Signs in on the login screen as a person does. */
	protected void logIn(String username, String password) throws Exception {
		host.type("username", username);
		host.type("password", password);
		host.click("btn_login");
	}
}
