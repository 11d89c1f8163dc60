/*
 * Plays the smart band screens: binding by QR code, settings, syncing with a simulated band, and
 * the charts that download records. Each test starts a fresh app on the main page of a member who
 * has a plan. A second phone is imitated by deleting the local tables or preferences the first
 * phone filled and then reopening the screen, so the data can only come back from the server. The
 * WebLog shadow is installed for the whole class.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.AlarmClockRecord;
import com.zendarel.entity.SportRecord;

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
		// The code is typed into the scanner's QR field instead of being scanned, and the wait
		// lets the binding's server calls finish before the next command.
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
		// A short code and a code joined by a dash are refused; only the id, a comma and the
		// firmware code bind.
		String s = d.play("tap Smart band\n" + bind("12345") + "screen");
		assertTrue(s, s.contains("QR Code Error!"));
		s = d.play(bind("C1D2E3F4A5B6-A883") + "screen");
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
		// The first member binds by bare id and logs out; the second logs in, sets a plan and
		// binds the same band, which the server records as an update.
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\nback\ntap Log out\ntap OK");
		d.play("staff account username=bob password=secret2 email=bob@example.com\ntype etUserName bob\ntype etPwd secret2\ntap tvLogin\ntap OK\n"
				+ "tap OK\ntype etHeight 180\ntype etInitWeight 70\ntype etTargetWeight 65\ntap btnSavePlan\ntap OK\ntap Smart band\n" + bind("C1D2E3F4A5B6"));
		assertTrue(d.server().operations().contains("SP/UpdateWristbandInfoV2"));
		String s = d.play("tap OK\ntap Unbind\nscreen\ntap Save\nwait 2\nscreen");
		// A band bound by bare id shows on unbind as the id, a comma and A882, and unbinding also
		// empties the local device list.
		assertTrue(s, s.contains("tvMessage TextView \"C1D2E3F4A5B6,A882\"") && s.contains("bt_delete Button \"Bind\""));
		assertTrue(d.server().operations().contains("SP/DeleteWristbandInfo"));
		assertEquals(0, RuntimeEnvironment.getApplication().openOrCreateDatabase("bt_device.db", 0, null).query("DEVICE_LIST", null, null, null, null, null, null).getCount());
	}

	@Test
	public void stepTargetIsCheckedUploadedAndComesBackOnASecondPhone() {
		// 130000 is over the 120000 cap, so the target is refused on leaving the settings.
		String s = d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\ntap btnSet\ntype setStepinput 130000\nback\nscreen");
		assertTrue(s, s.contains("The step target can be at most 120000."));
		// Leaving with valid values uploads the config and keeps the sleep start hour, 22, in
		// preferences.
		s = d.play("tap OK\ntype setStepinput 9000\ntype editText_sleep_start 22\ntype editText_sleep_end 7\nback\nwait 2\nscreen");
		assertTrue(s, d.server().operations().contains("Sport/UploadAutoSportConfigRecord") && s.contains("textView_sport_target TextView \"Target:9000 steps\""));
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("PREF_SLEEP_START", 0));
		// a second phone: no target kept locally, none fetched yet
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("SportConfig", null, null);
		// Removing the sport_target_downloaded flag along with the SportConfig rows makes the
		// dashboard fetch the target from the server again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("sport_target_downloaded").commit();
		s = d.play("back\ntap Smart band\nwait 2\nscreen");
		assertTrue(s, s.contains("textView_sport_target TextView \"Target:9000 steps\""));
	}

	@Test
	public void alarmIsSwitchedOnTimedAndRepeatedOnWeekdays() {
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6,A883") + "tap OK\ntap btnSet\ntap relativeLayout_alarm\ntap imageView_switch2\ntap relativeLayout_alarm2\n"
				+ "pick hour 07\npick mins 30\ntap relativeLayout_week\ntap Mon\ntap Wed\ntap Fri\nback\ntap btnTitle");
		AlarmClockRecord a = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAlarmClockSetting(2);
		// Alarm 2 from the database: open flag 1, time 07:30 and weekdays 1,3,5 for Monday,
		// Wednesday and Friday.
		assertEquals("1 07:30 1,3,5", a.getClockIsOpen() + String.format(" %02d:%02d ", a.getClockHour(), a.getClockMinute()) + a.getClockWeeks());
		assertTrue(d.play("screen").contains("textView_alarm2_week TextView \"Alarm,Mon Wed Fri\""));
	}

	@Test
	public void bandStepsAreUploadedAndASecondPhoneDownloadsThemIntoTheChart() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		// what a sync left: 3000 steps in today's 14:00 hour, not uploaded yet
		db.addSportRecord(new SportRecord(db.getUserIdByUserName("ann"), "420", "Smart band", null, 120f, 30, today + " 14:59:59", "2100", 3000, "Y",
				null, null, null, null, null, null, null, null, null, 0, 1));
		// the dashboard uploads it; the chart shows it
		String s = d.play("tap Smart band\ntap Chart\nwait 2\nscreen");
		assertTrue(s, s.contains("'3000'"));
		// Once the dashboard has sent the record, none of the member's records is left pending
		// upload.
		assertEquals(0, db.getNotUploadSportRecordByUserName("ann", null, "Y").length);
		// a second phone: nothing kept locally; the chart offers the server's records
		db.getWritableDatabase().delete("SportRecord", null, null);
		// The button's text carries the count the server reports, and tapping it fills the chart.
		s = d.play("back\ntap Smart band\ntap Chart\nscreen\ntap Download 1 records\nwait 2\nscreen");
		assertTrue(s, s.contains("Download 1 records") && s.contains("'3000'"));
		s = d.play("tap Week\ntap Previous\nscreen");
		// Only the last js section of the dump, the chart for the previous week, is searched, and
		// it must not hold the record.
		assertTrue(s, !s.substring(s.lastIndexOf("js ")).contains("'3000'"));
	}

	@Test
	public void syncBringsTheBandsDayToTheDashboardAndTheServerAndGivesTheBandItsUser() {
		// The band is bound by bare id, then a matching band with firmware A882 is put in range.
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\n"
				+ "device band mac=C1:D2:E3:F4:A5:B6 firmware=A882 steps=4321 calories=150.5 distance=3100 minutes=45 hr=70,72,75 sleep=1,2,3\n");
		// The device band line after the screen dump adds the band's own state, which shows the
		// profile the app wrote to it.
		String s = d.play("tap bt_link\nwait 30\nscreen\ndevice band");
		// 150.5 calories show as 150, in whole units only.
		assertTrue(s, s.contains("textView_sport_today_steps TextView \"4321\"") && s.contains("textView_sport_calorie TextView \"150\"")
				&& s.contains("textView_sport_exercise_time TextView \"45\""));
		assertTrue(s, s.contains("device band C1:D2:E3:F4:A5:B6: user weight 65 kg, height 1.7 m"));
		assertTrue(d.server().operations().toString(), d.server().operations().containsAll(
				java.util.Arrays.asList("Sport/AddRingRecords", "HeartRate/AddHeartRateRecord", "Sleep/AddOriginalSleepRecords")));
	}

	@Test
	public void longConnectionBandSyncsAloneAndGetsTheTargetAlarmsCallReminderAndCalls() {
		// With A883 in the QR code the band syncs without a tap on bt_link, and the wait covers
		// that sync.
		String s = d.play("device band mac=C1:D2:E3:F4:A5:B6 firmware=A883 steps=1234\ntap Smart band\n" + bind("C1D2E3F4A5B6,A883") + "wait 10\ntap OK\nscreen");
		assertTrue(s, s.contains("textView_sport_today_steps TextView \"1234\""));
		// Sets alarm 2 for Monday and Wednesday, switches the call reminder on and sets a target,
		// then rings a call on the phone so the band's state can show it.
		s = d.play("tap btnSet\ntap relativeLayout_alarm\ntap imageView_switch2\ntap relativeLayout_alarm2\npick hour 07\npick mins 30\n"
				+ "tap relativeLayout_week\ntap Mon\ntap Wed\nback\ntap btnTitle\nback\ntap relativeLayout_call\ntype setStepinput 9000\nback\nwait 5\nscreen\n"
				+ "device phone call=0912345678\nwait 2\ndevice band");
		// The alarms left untouched stay off at 07:00 with no days.
		assertTrue(s, s.contains("call reminder on; alarms 1 off 07:00 days none; 2 on 07:30 days 1,3; 3 off 07:00 days none")
				&& s.contains("user weight 65 kg, height 1.7 m") && s.contains("call 0912345678"));
	}

	@Test
	public void phonePedometerSettingsAreKept() {
		String s = d.play("start com.obbelix.pedometer.PedometerSetting\ntap PedSettingSensitivityRellayout\ntap Level 5\ntap OK\n"
				+ "tap PedSettingOPModeRellayout\ntap Keep the screen on\ntap OK\nscreen");
		assertTrue(s, s.contains("SensitivityPatternTV TextView \"Level 5\"") && s.contains("OPModePatternTV TextView \"Keep the screen on\""));
		android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Level 5 is kept as sensitivity 10, and the mode as keep_screen_on.
		assertEquals("10 keep_screen_on", p.getString("sensitivity", "") + " " + p.getString("operation_level", ""));
	}

	@Test
	public void heartRatesOfASyncReachASecondPhonesChart() {
		// Three heart rates are synced in one record, the last one high.
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\ndevice band mac=C1:D2:E3:F4:A5:B6 firmware=A882 hr=70,72,131\ntap bt_link\nwait 30\ntap OK");
		// a second phone: no heart rates kept locally
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("HeartRateRecord", null, null);
		String s = d.play("back\ntap Smart band\ntap heartRateBtn\ntap Chart\nscreen");
		assertTrue(s, s.contains("Download 1 records"));
		s = d.play("tap Download\nwait 2\nscreen");
		// The summary follows from the samples: (70+72+131)/3 = 91, with highest 131 and lowest
		// 70.
		assertTrue(s, s.contains("70,72,131") && s.contains("Average heart rate=91, Highest heart rate=131, Lowest heart rate=70"));
		assertTrue(d.server().operations().containsAll(java.util.Arrays.asList("HeartRate/HeartRateRecordCount", "HeartRate/DownloadHeartRateRecord")));
	}

	@Test
	public void bandsRawSleepIsAnalysedIntoLastNightsSleepAndUploaded() {
		// five-minute samples from yesterday 17:00 (the day before, if the night is not over by now) until now: awake (6)
		// until 23:00, then deep (1) four hours and light (3) four hours, then awake again
		java.util.Calendar from = java.util.Calendar.getInstance();
		// Going back two days before 08:00 keeps the whole night, which ends at 07:00, in the
		// past.
		from.add(java.util.Calendar.DATE, from.get(java.util.Calendar.HOUR_OF_DAY) < 8 ? -2 : -1);
		from.set(java.util.Calendar.HOUR_OF_DAY, 17);
		from.set(java.util.Calendar.MINUTE, 0);
		// 300000 ms is five minutes, and the +1 counts the 17:00 sample; at 10:00 the next day n
		// is 17 × 12 + 1 = 205.
		int n = (int) ((System.currentTimeMillis() - from.getTimeInMillis()) / 300000) + 1;
		StringBuilder sleep = new StringBuilder();
		// Each run is a value and a sample count: 72 samples cover 17:00 to 23:00 and 48 cover
		// four hours, while the last count n is only an upper bound.
		int[][] runs = { { 6, 72 }, { 1, 48 }, { 3, 48 }, { 6, n } };
		// Each run is cut to the samples left, so the counts sum to n; for n = 205 the string is
		// 6x72,1x48,3x48,6x37.
		for (int i = 0, left = n; i < runs.length && left > 0; left -= runs[i][1], i++)
			sleep.append(i > 0 ? "," : "").append(runs[i][0]).append('x').append(Math.min(runs[i][1], left));
		d.play("tap Smart band\n" + bind("C1D2E3F4A5B6") + "tap OK\ndevice band mac=C1:D2:E3:F4:A5:B6 firmware=A882 sleep=" + sleep + "\ntap bt_link\nwait 40\ntap OK");
		String s = d.play("tap sleepBtn\nscreen");
		// Eight hours asleep, four deep and four light, taken from the runs above.
		assertTrue(s, s.contains("textView_sleep_time TextView \"8h0m\"") && s.contains("textView_deep TextView \"4h0m\"")
				&& s.contains("textView_light TextView \"4h0m\""));
		assertTrue(d.server().operations().toString(), d.server().operations().containsAll(java.util.Arrays.asList("Sleep/AddOriginalSleepRecords", "Sleep/AddSleepRecordsV2")));
		// a second phone: no sleep kept locally; the sleep chart offers the server's night
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("SleepRecord", null, null);
		s = d.play("back\ntap Smart band\ntap sleepBtn\ntap Chart\nscreen");
		assertTrue(s, s.contains("Download 1 records"));
		s = d.play("tap Download 1 records\nwait 2\nscreen");
		// The chart script must hold a 4.0 entry and name both sleep kinds.
		assertTrue(s, s.contains("],[4.0],[") && s.contains("'Deep sleep','Light sleep'"));
	}
}
