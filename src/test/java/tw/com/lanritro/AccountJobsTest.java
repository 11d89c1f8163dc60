package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.draveria.runner.AppDriver;

/** The account jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void startShowsWelcomeThenLogin() {
		assertEquals(login.class, d.activity().getClass());
		assertTrue(d.screenText().contains("tvLogin TextView \"Log in\""));
	}
}
