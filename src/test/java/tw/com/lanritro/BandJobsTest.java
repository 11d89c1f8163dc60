package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.AlarmClockRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** Binds the band with that QR code from the dashboard. */
	static String bind(String code) {
		return "tap Bind\ntap Scan the band's QR code\ntype QR " + code + "\ntap OK\nwait 2\n";
	}

	@Test
	public void hubOpensTheBandDashboardWithNoBandBound() {
		String s = d.play("tap Smart band\nscreen");
		assertEquals(NewSmartBandRecord.class, d.activity().getClass());
		assertTrue(s, s.contains("bt_delete Button \"Bind\"") && s.contains("textView_sport_today_steps TextView \"0\""));
	}

	@Test
	public void bandBoundByQrIsRegisteredAndRestoredOnASecondPhone() {
		String s = d.play("tap Smart band\n" + bind("12345") + "screen");
		assertTrue(s, s.contains("QR Code Error!"));
		s = d.play(bind("C1D2E3F4A5B6,A883") + "screen");
		assertTrue(s, s.contains("Your new band is bound.") && s.contains("bt_delete Button \"Unbind\""));
		assertTrue(d.server().operations().contains("SP/AddWristbandInfoV2"));
		// a second phone of the same member: nothing kept locally
		RuntimeEnvironment.getApplication().openOrCreateDatabase("bt_device.db", 0, null).delete("DEVICE_LIST", null, null);
		s = d.play("tap OK\nback\ntap Smart band\nscreen");
		assertTrue(s, s.contains("BtTexV TextView \"Smart band with heart rate\"") && s.contains("bt_delete Button \"Unbind\""));
	}

	@Test
	public void bandOfAnotherMemberMovesOverAndUnbindingShowsItsQrAndClearsIt() {
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\nback\ntap Log out\ntap OK");
		d.play("staff account username=bob password=secret2 email=bob@example.com\ntype etUserName bob\ntype etPwd secret2\ntap tvLogin\ntap OK\n"
				+ "tap OK\ntype etHeight 180\ntype etInitWeight 70\ntype etTargetWeight 65\ntap btnSavePlan\ntap OK\ntap Smart band\n" + bind("C1D2E3F4A5B6"));
		assertTrue(d.server().operations().contains("SP/UpdateWristbandInfoV2"));
		String s = d.play("tap OK\ntap Unbind\nscreen\ntap Save\nwait 2\nscreen");
		assertTrue(s, s.contains("tvMessage TextView \"C1D2E3F4A5B6,A882\"") && s.contains("bt_delete Button \"Bind\""));
		assertTrue(d.server().operations().contains("SP/DeleteWristbandInfo"));
		assertEquals(0, RuntimeEnvironment.getApplication().openOrCreateDatabase("bt_device.db", 0, null).query("DEVICE_LIST", null, null, null, null, null, null).getCount());
	}

	@Test
	public void stepTargetIsCheckedUploadedAndComesBackOnASecondPhone() {
		String s = d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\ntap btnSet\ntype setStepinput 130000\nback\nscreen");
		assertTrue(s, s.contains("The step target can be at most 120000."));
		s = d.play("tap OK\ntype setStepinput 9000\ntype editText_sleep_start 22\ntype editText_sleep_end 7\nback\nwait 2\nscreen");
		assertTrue(s, s.contains("Exercise target uploaded.") && s.contains("textView_sport_target TextView \"Target:9000 steps\""));
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("PREF_SLEEP_START", 0));
		// a second phone: no target kept locally, none fetched yet
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("SportConfig", null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("sport_target_downloaded").commit();
		s = d.play("back\ntap Smart band\nwait 2\nscreen");
		assertTrue(s, s.contains("textView_sport_target TextView \"Target:9000 steps\""));
	}

	@Test
	public void alarmIsSwitchedOnTimedAndRepeatedOnWeekdays() {
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6,A883") + "tap OK\ntap btnSet\ntap relativeLayout_alarm\ntap imageView_switch2\ntap relativeLayout_alarm2\n"
				+ "pick hour 07\npick mins 30\ntap relativeLayout_week\ntap Mon\ntap Wed\ntap Fri\nback\ntap btnTitle");
		AlarmClockRecord a = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAlarmClockSetting(2);
		assertEquals("1 07:30 1,3,5", a.getClockIsOpen() + String.format(" %02d:%02d ", a.getClockHour(), a.getClockMinute()) + a.getClockWeeks());
		assertTrue(d.play("screen").contains("textView_alarm2_week TextView \"Alarm,Mon Wed Fri\""));
	}
}
