/*
 * Drives the body temperature module under Robolectric through AppDriver scripts. Before each
 * test, ann logs in and saves the height and weight plan, which leads to the hub. Tests then open
 * Temperature and feed it thermometer readings, hand entries and readings added on the server. The
 * results are checked in three places: the screen text, the local rows from
 * TemperatureRecordDataSource, and the server's own answer fetched through
 * MeasurementJobsTest.soap. Logout is also checked to clear the list version flag and the local
 * readings, so a later member starts empty.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.ui.TemperatureNewActivity;
import com.meldarix.temperature.ui.main;
import com.meldarix.temperature.utility.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.draveria.runner.AppDriver;

/** The body temperature module's jobs, opened from the hub and played as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		// The plan form shown after the first login must be filled and saved before the hub with
		// its Temperature entry is reached.
		play("staff account username=ann password=pw1 email=ann@example.com", "type etUserName ann", "type etPwd pw1", "tap tvLogin", "tap OK",
				"type etHeight 170", "type etInitWeight 65", "type etTargetWeight 60", "tap btnSavePlan", "tap OK");
	}

	@After
	public void close() {
		d.close();
	}

	/**
	 * Each argument becomes one script line, so callers need not join lines with \n themselves.
	 */
	private String play(String... lines) {
		return d.play(String.join("\n", lines));
	}

	/** What the server holds of ann's readings. */
	private String readings() throws Exception {
		// The start date of 2000 reaches back before any test reading; the answer comes back as
		// text, and the tests search it for JSON fragments.
		return MeasurementJobsTest.soap(d, "Temperature", "GetTRRecordByDate", "StartDate", "2000-01-01T00:00:00", "EndDate", "", "strId", "");
	}

	/** A reading ann takes with her other phone, n days ago at 08:00. */
	private void otherPhone(int n, String degrees) throws Exception {
		// The clock time is fixed at 08:00 on the day n days back, so n = 0 means today at 08:00.
		String at = new SimpleDateFormat("yyyy-MM-dd'T'08:00:00").format(new Date(System.currentTimeMillis() - n * 86400000L));
		// Sent as a hand reading (MeasureType 0, autoMeasure N, no device), the same values the
		// hand-entry test expects to see on the server.
		MeasurementJobsTest.soap(d, "Temperature", "AddRecordV2", "recordTime", at, "Degrees", degrees, "MeasureType", "0", "MeasureUnit", "0",
				"MacAddress", "", "DeviceType", "", "autoMeasure", "N", "memo", "");
	}

	private List<TemperatureRecordDataEntity> stored() {
		// A new data source on each call, so every call reads the rows as they stand now.
		return new TemperatureRecordDataSource(RuntimeEnvironment.getApplication()).getAllTemperatureRecord();
	}

	@Test
	public void thermometerReadingIsSavedOnceUploadedAndRangeChecked() throws Exception {
		String s = play("tap Temperature", "device thermometer temp=37.8 location=forehead", "tap imageView_ble", "wait 1", "screen");
		assertTrue(s, s.contains("The temperature readings were uploaded.") && s.contains("wv_one WheelView \"Forehead\""));
		// the thermometer sends the same reading (same count) again, then one no body has
		s = play("tap imageView_ble", "wait 3", "device thermometer temp=43.1 count=2", "tap imageView_ble", "wait 1", "screen");
		assertTrue(s, s.contains("outside the range a body temperature can take"));
		List<TemperatureRecordDataEntity> l = stored();
		// Only the 37.8 reading was stored: neither the repeated reading nor the 43.1 one was
		// kept.
		assertEquals(1, l.size());
		// A thermometer reading carries the device type, the device's MAC address and the auto
		// flag Y, joined here with spaces.
		assertEquals("GSH BH AABBCC001809 Y", l.get(0).getDeviceType() + " " + l.get(0).getMacAddress() + " " + l.get(0).getAuto());
		// The forehead reading reaches the server as MeasureType 1 with autoMeasure Y.
		assertTrue(readings(), readings().contains("\"Degrees\":\"37.8\",\"MeasureType\":\"1\",\"MeasureUnit\":\"0\",\"autoMeasure\":\"Y\""));
		// a reading seconds later is saved at the time it comes, and the screen shows it as the last
		s = play("wait 2", "device thermometer temp=38.2 location=ear count=3", "tap imageView_ble", "wait 1", "screen");
		// The wheels split 38.2 into location Ear, the units digit 8 on wv_three and the tenths
		// digit 2 on wv_four.
		assertTrue(s, s.contains("wv_one WheelView \"Ear\"") && s.contains("wv_three WheelView \"8\"") && s.contains("wv_four WheelView \"2\""));
		l = stored();
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The rows come newest first, so row 0 is the 38.2 reading and row 1 the earlier 37.8.
		assertEquals(38.2, l.get(0).getValue(), 0.01);
		// wait 3, 1 and 2 seconds between them
		assertTrue(f.parse(l.get(0).getRecordTime()).getTime() - f.parse(l.get(1).getRecordTime()).getTime() >= 6000);
	}

	@Test
	public void readingTheServerRefusesIsKeptAndSentWhenTheModuleOpensAgain() throws Exception {
		// Changing ann's password on the server makes the upload of the form's reading fail, and
		// the reading is kept locally as pending.
		String s = play("tap Temperature", "staff account username=ann password=changed", "tap Save", "screen");
		assertTrue(s, s.contains("The temperature readings could not be uploaded.") && s.contains("Readings not uploaded: 1"));
		// With the password restored, leaving and reopening the module uploads the pending reading
		// without being asked.
		s = play("staff account username=ann password=pw1", "key BACK", "tap Temperature", "screen");
		assertTrue(s, s.contains("The temperature readings were uploaded.") && s.contains("Readings not uploaded: 0"));
		// The form's untouched value is 37.0, which is what Save sent.
		assertTrue(readings(), readings().contains("\"Degrees\":\"37.0\""));
	}

	@Test
	public void handEnteredReadingIsUploadedListedAndEdited() throws Exception {
		// Formatted as yyyy-MM-dd, the date form the server's RecordTime field uses.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		String s = play("tap Temperature", "tap textView_record_time", "item day 364", "pick hour 08", "pick mins 00", "tap OK",
				"item wv_three 2", "screen");
		// 32.0 is below what a body has: the wheels stop and snap back to 34.0
		assertTrue(s, s.contains("wv_three WheelView \"4\" item=4"));
		// The units wheel at 8 and the tenths wheel at 4 make 38.4.
		s = play("item wv_three 8", "item wv_four 4", "type editText_memo after lunch", "tap Save", "screen");
		assertTrue(s, s.contains("The temperature readings were uploaded.") && s.contains("Readings not uploaded: 0"));
		assertTrue(readings(), readings().contains("\"RecordTime\":\"" + yesterday + " 08:00:"));
		assertTrue(readings().contains("\"Degrees\":\"38.4\",\"MeasureType\":\"0\",\"MeasureUnit\":\"0\",\"autoMeasure\":\"N\",\"Memo\":\"after lunch\""));
		// The edit switches the location to Forehead and the tenths to 1, giving 38.1. On the
		// server this turns into MeasureType 1 with Status U while the memo stays.
		s = play("tap History", "tap 38.4°C", "item wv_one 1", "item wv_four 1", "tap Save", "screen");
		assertTrue(s, s.contains("activity com.meldarix.temperature.ui.TemperatureListActivity") && s.contains("Forehead")
				&& s.contains("\"38.1°C\""));
		assertTrue(readings(), readings().contains("\"Degrees\":\"38.1\",\"MeasureType\":\"1\",\"MeasureUnit\":\"0\",\"autoMeasure\":\"N\",\"Memo\":\"after lunch\",\"Status\":\"U\""));
	}

	@Test
	public void readingsFromAnotherPhoneComeDownToTheListAndTheChart() throws Exception {
		otherPhone(2, "36.6");
		// On the first visit to History the list holds the older server reading without a
		// question.
		String s = play("tap Temperature", "tap History", "screen");
		assertTrue(s, s.contains("\"36.6°C\""));
		// a later one comes with the version check, once the member agrees
		otherPhone(1, "37.2");
		s = play("back", "tap History", "screen");
		assertTrue(s, s.contains("1 readings on the server are not on this phone."));
		s = play("tap OK", "screen");
		assertTrue(s, s.contains("\"37.2°C\"") && d.server().operations().contains("Temperature/SyncTRRecord"));
		// the day chart counts and fetches the day's readings the phone lacks
		otherPhone(0, "38.0");
		s = play("back", "tap Chart", "screen");
		// The day chart shows Average:0.0 until the missing reading is fetched; after OK it shows
		// 38.0.
		assertTrue(s, s.contains("1 readings on the server are not on this phone.") && s.contains("Average:0.0"));
		s = play("tap OK", "screen");
		assertTrue(s, s.contains("Average:38.0"));
		s = play("tap btn_weekly", "screen");
		assertTrue(s, s.contains("Highest:38.0"));
	}

	@Test
	public void meaningsBackToTheHubAndLogoutForgetsTheListVersion() throws Exception {
		String s = play("tap Temperature", "tap Save", "tap What the values mean", "screen");
		assertTrue(s, s.contains("url=file:///android_asset/temp_colormean/temp_colormean_en.htm"));
		s = play("tap Close", "tap History", "back", "key BACK", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.MyMainPage"));
		// The default of -1 tells a missing key apart from a flag that has been reset to 0.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, -1));
		play("tap Log out", "tap OK");
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, -1));
		// another member logging in on this phone finds none of ann's readings
		play("staff account username=bob password=pw2 email=bob@example.com", "type etUserName bob", "type etPwd pw2", "tap tvLogin", "tap OK");
		// bob finds no local rows, so logout removed ann's readings and not only the flag.
		assertTrue(stored().isEmpty());
	}

	@Test
	public void moduleStartScreenOpensTheModuleAndIsReturnedTo() throws Exception {
		// The module's own start screen takes the id, password and server url directly instead of
		// going through the hub login.
		play("start com.meldarix.temperature.ui.main", "type textView_id ann", "type textView_password pw1", "type textView_url https://example.com",
				"tap Body temperature", "item wv_three 6", "tap Save");
		assertEquals(TemperatureNewActivity.class, d.activity().getClass());
		// Units wheel at 6 with tenths untouched gives 36.0.
		assertTrue(readings().contains("\"Degrees\":\"36.0\""));
		String s = play("key BACK", "tap Log out (clear the readings)", "screen");
		assertEquals(main.class, d.activity().getClass());
		// The logout button on the module's start screen reports DB Delete and empties the local
		// readings.
		assertTrue(s, s.contains("DB Delete") && stored().isEmpty());
	}

	@Test
	public void thermometerReadingOnAPhoneWithCommaDecimalsIsSavedAndUploaded() throws Exception {
		java.util.Locale was = java.util.Locale.getDefault();
		// A German default locale writes decimals with a comma. The server must still receive 37.8
		// with a dot, and the old locale is restored in finally so other tests are unaffected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			String s = play("tap Temperature", "device thermometer temp=37.8 location=ear", "tap imageView_ble", "wait 1", "screen");
			assertTrue(s, s.contains("The temperature readings were uploaded."));
			assertTrue(readings(), readings().contains("\"Degrees\":\"37.8\""));
		} finally {
			java.util.Locale.setDefault(was);
		}
	}

	@Test
	public void oneTapOnPreviousMovesTheChartOneWeekBack() {
		// The drag with no movement acts as one press on the previous button, which must move the
		// chart back exactly one week.
		String s = play("tap Temperature", "tap Chart", "tap btn_weekly", "drag btnLeft 0 0", "screen");
		// The expected range starts on the Sunday of the previous week. For example, on a
		// Wednesday, going back 7 days lands on last Wednesday, and setting SUNDAY with weeks
		// starting on Sunday moves to the Sunday before that.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		c.add(java.util.Calendar.DATE, -7);
		c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
		assertTrue(s, s.contains("tvDate TextView \"" + new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + "~"));
	}
}
