package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.draveria.runner.AppDriver;

/** The smart band jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.WebLog.class)
public class BandJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		d.play(PlanSettingsJobsTest.WITH_PLAN);
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void hubOpensTheBandDashboardWithNoBandBound() {
		String s = d.play("tap Smart band\nscreen");
		assertEquals(NewSmartBandRecord.class, d.activity().getClass());
		assertTrue(s, s.contains("bt_delete Button \"Bind\"") && s.contains("textView_sport_today_steps TextView \"0\""));
	}
}
