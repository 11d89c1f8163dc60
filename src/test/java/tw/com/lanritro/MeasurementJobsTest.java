/*
 * Exercises the weight, blood-pressure and blood-glucose screens through AppDriver scripts.
 * Results are checked on the phone side through screen dumps, DatabaseHelper counts and the last
 * SMS sent. They are checked on the server side through soap, which posts a hand-built SOAP
 * envelope to the stub server as the same account would from another device. Setup creates a male
 * account with a birthday and logs in, so judgements that depend on sex and age have their inputs.
 * Several tests seed the server with soap before opening a screen, so the seed must land before
 * the screen that downloads it.
 */
package tw.com.lanritro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;

import com.zendarel.dao.DatabaseHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import tw.com.draveria.runner.AppDriver;

/** The weight, blood-pressure and blood-glucose jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
	private AppDriver d;
	private DatabaseHelper db;

	@Before
	public void launch() {
		d = AppDriver.launch();
		d.play("staff account username=ann password=pw1 email=ann@example.com isMale=true birthday=1980-05-01\n"
				+ "type etUserName ann\ntype etPwd pw1\ntap tvLogin");
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		d.close();
	}

	/**
	 * Joins the steps with newlines, so each script step can be written as its own argument.
	 */
	private String play(String... lines) {
		return d.play(String.join("\n", lines));
	}

	/**
	 * Shortcut for the static form, using this test's driver.
	 */
	private String soap(String asmx, String op, String... params) throws Exception {
		return soap(d, asmx, op, params);
	}

	/** Calls an operation of the stub server as ann's (password pw1) other phone would; returns the response. */
	static String soap(AppDriver d, String asmx, String op, String... params) throws Exception {
		// The account name and the password pw1 are written into every envelope, so callers pass
		// only the operation's own parameters as name, value pairs.
		StringBuilder b = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + op
				+ " xmlns=\"http://tempuri.org/\"><id>ann</id><userAccount>ann</userAccount><password>pw1</password>");
		for (int i = 0; i < params.length; i += 2)
			b.append('<').append(params[i]).append('>').append(params[i + 1]).append("</").append(params[i]).append('>');
		// The endpoint is /WebService/<asmx>.asmx under the stub server's base URL. setDoOutput
		// makes the connection send a request body, which switches it to POST.
		HttpURLConnection c = (HttpURLConnection) new URL(d.server().baseUrl() + "/WebService/" + asmx + ".asmx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.append("</").append(op).append("></soap:Body></soap:Envelope>").toString().getBytes(UTF_8));
		// Opening the input stream sends the request; the whole response body is then returned,
		// decoded as UTF-8.
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	private static String daysAgo(int n) {
		// The time part is always 08:00:00, set on the calendar day n days back in the default
		// time zone. For example, n = 3 gives three days before today at eight in the morning.
		return new SimpleDateFormat("yyyy-MM-dd'T'08:00:00").format(new Date(System.currentTimeMillis() - n * 86400000L));
	}

	private String weights() throws Exception {
		// Reads back the server's weight records from a start in 2000, with an empty end date, for
		// the assertions to search.
		return soap("HistoryRecord", "GetWeightRecordV6", "StartDate", "2000-01-01T00:00:00", "EndDate", "");
	}

	/**
	 * The ruler offsets 3250 and 1200 are read as 65.0 kg and 24 % body fat. With a height of 170
	 * cm, BMI is 65 / 1.70² = 65 / 2.89 = 22.5, and fat mass is 65 × 0.24 = 15.6.
	 */
	@Test
	public void weightRecordIsJudgedSavedAndUploaded() throws Exception {
		// what a member's plan keeps on the phone
		db.updateUserHeight("ann", "170");
		db.updateBirthdayInUserTable("ann", "1980/05/01");
		String s = play("start tw.com.lanritro.wgt_add", "back", "scroll hsv_wgtWeightRuler 3250", "scroll hsv_wgtBodyFatRuler 1200",
				"scroll hsv_wgtWaterRuler 2750", "scroll hsv_wgtMuscleRuler 2250", "screen");
		assertTrue(s, s.contains("tx_wgtbmi TextView \"BMI: 22.5\"") && s.contains("Your BMI is in the healthy range."));
		// a man of 46 with 24 % body fat is over the 23 % of his age band
		assertTrue(s.contains("Your body fat is above the healthy range for your age and sex.") && s.contains("Fat mass(FM): 15.6"));
		assertTrue(s.contains("tx_wgtProtein TextView \"14.2\""));
		s = play("tap btnTitle", "screen");
		// Saving with btnTitle uploads the record at once, which leaves no unsent weight records.
		assertTrue(s.contains("The weight record was uploaded.") && s.contains("Weight records: 0 not uploaded"));
		// percentages travel as fractions
		assertTrue(weights().contains("\"Weight\":\"65.0\",\"BodyFat\":\"0.24\""));
		s = play("tap OK", "tap What the values mean", "screen");
		// The explanation page is a bundled asset filled in by setValue calls; the BMI is passed
		// in bold.
		assertTrue(s.contains("url=file:///android_asset/body_info_en.htm") && s.contains("javascript:setValue(\"6_1_0\",\" <B>22.5</B>\")"));
	}

	/**
	 * Records added on the server three days and two days back reach the list on different paths.
	 * The first arrives when the list opens, the second after a pull-down drag that calls
	 * HistoryRecord/SyncMRecord.
	 */
	@Test
	public void weightHistoryDownloadsSyncsEditsAndDeletes() throws Exception {
		soap("Measurement", "AddRecord_L10N", "measureDate", daysAgo(3), "weight", "70.0", "bodyFat", "25.0", "autoMeasure", "N");
		String s = play("start tw.com.lanritro.wgt_refresh_swipe_list", "screen");
		assertTrue(s, s.contains("tvWeight TextView \"70.0\"") && s.contains("tvBodyFat TextView \"25.0\""));
		soap("Measurement", "AddRecord_L10N", "measureDate", daysAgo(2), "weight", "69.0", "bodyFat", "24.0", "autoMeasure", "N");
		s = play("drag llallGroupItems 0 400", "screen");
		assertTrue(s, s.contains("tvWeight TextView \"69.0\"") && d.server().operations().contains("HistoryRecord/SyncMRecord"));
		// A left swipe on the 70.0 row exposes Delete. Afterwards the server still lists that
		// record, now marked with status D.
		play("drag 70.0 -200 0", "tap Delete", "tap OK");
		assertTrue(weights().matches("(?s).*\"Weight\":\"70\\.0\"[^}]*\"Status\":\"D\".*"));
		// The 69.0 record is opened and its ruler moved to 3400, which saves 68.0 as an update and
		// returns to the list.
		s = play("tap 69.0", "back", "scroll hsv_wgtWeightRuler 3400", "tap btnTitle", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.wgt_refresh_swipe_list") && s.contains("tvWeight TextView \"68.0\""));
		assertFalse(s.contains("70.0"));
		assertTrue(weights().contains("\"Weight\":\"68.0\"") && d.server().operations().contains("Measurement/UpdateRecordV3"));
	}

	@Test
	public void recordKeptOfflineIsDeletedOnThePhoneOnly() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		play("start tw.com.lanritro.wgt_add", "back");
		shadowOf(cm).setActiveNetworkInfo(null);
		String s = play("scroll hsv_wgtWeightRuler 3000", "tap btnTitle", "screen");
		assertTrue(s.contains("Saved on the phone.") && s.contains("Weight records: 1 not uploaded"));
		shadowOf(cm).setActiveNetworkInfo(online);
		s = play("tap OK", "tap List", "tap Cancel", "drag 60.0 -200 0", "tap Delete", "tap OK", "screen");
		assertFalse(s, s.contains("60.0"));
		assertEquals(0, db.getNotUploadWeightRecordCountByUserName("ann"));
		assertFalse(d.server().operations().contains("Measurement/DeleteRecordV2"));
	}

	@Test
	public void weightChartsDrawTheRecordsPerMeasureAndRange() throws Exception {
		play("start tw.com.lanritro.wgt_add", "back", "scroll hsv_wgtWeightRuler 3250", "scroll hsv_wgtBodyFatRuler 1100", "tap btnTitle",
				"tap OK");
		String s = play("tap Chart", "screen");
		assertTrue(s, s.contains("wvWeightChart WebView url=file:///android_asset/Chart0_en_us.html") && s.contains(",65.0,'']]],"));
		s = play("tap btnTitle", "tap Body fat", "tap Month", "screen");
		assertTrue(s, s.contains("wvBodyFatChart WebView") && s.contains(",22,'']]],") && !s.contains("wvWeightChart"));
		// the older summary page, for a member whose plan started 13 days ago, with one more record from another phone
		Object ann = ((Map<?, ?>) ReflectionHelpers.getField(d.server(), "accounts")).get("ann");
		ReflectionHelpers.setField(ann, "plan", new HashMap<>(Map.of("StartDate", daysAgo(13).substring(0, 10).replace('-', '/'))));
		soap("Measurement", "AddRecord_L10N", "measureDate", daysAgo(3), "weight", "67.0", "bodyFat", "25.0", "autoMeasure", "N");
		// Counting from 13 days back through today inclusive gives 14 days. Records fall on 2
		// days: three days back and today. Today's 65.0 is shown against the earlier 67.0, a
		// change of -2.0.
		s = play("start tw.com.lanritro.wgt_main", "screen");
		assertTrue(s, s.contains("tvInfo TextView \"14 days( 2 weeks )\"") && s.contains("tvRecDayData TextView \"2 days\""));
		assertTrue(s.contains("tvCurrentWeightData TextView \"65.0 kg (-2.0)\""));
	}

	@Test
	public void bloodPressureIsJudgedUploadedTextedListedAndCharted() throws Exception {
		db.getWritableDatabase().execSQL("UPDATE UserInfo SET NoticePhone1='0912345678', BpHighFlag=1 WHERE UserName='ann'");
		db.addorUpdateReminderSetting("0", 4, 0);
		soap("BloodPreasure", "AddRecordV2", "recordTime", daysAgo(40), "systolic", "118", "diastolic", "76", "pulse", "66", "memo", "");
		// a new record starts from the newest reading, downloaded first
		String s = play("start tw.com.lanritro.NewOrEditBloodPressure", "screen");
		assertTrue(s, s.contains("wv_sbp WheelView \"118\"") && s.contains("wv_pulse WheelView \"66\""));
		s = play("pick wv_sbp 150", "pick wv_dbp 95", "pick wv_pulse 80", "tap btnTitle", "screen");
		assertTrue(s, s.contains("The blood pressure record was uploaded.") && s.contains("Your blood pressure is too high."));
		assertTrue(s.contains("Measured this week: 25.0%"));
		// Robolectric's shadow keeps the last text sent through the default SmsManager.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0912345678", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("too high") && sms.getText().contains("Systolic:150"));
		// Editing the 150 reading to 85/55 changes it in place, as the server's list then shows.
		s = play("tap OK", "tap List", "tap 150", "pick wv_sbp 85", "pick wv_dbp 55", "tap btnTitle", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.BP_list") && s.contains("tvsbp TextView \"85\""));
		assertTrue(soap("HistoryRecord", "GetBloodRecordV2", "strId", "").contains("\"Systolic\":\"85\",\"Diastolic\":\"55\""));
		// Both chart screens render through a WebView loaded with data rather than with a URL.
		s = play("tap OK", "back", "tap Chart", "tap 3 months", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.BP_chart") && s.contains("webChart WebView data="));
	}

	@Test
	public void bloodGlucoseIsJudgedByPeriodUploadedListedAndCharted() throws Exception {
		soap("BloodSugar", "AddRecord", "recordTime", daysAgo(5), "consistency", "98", "typeId", "1", "memo", "");
		// 130 is normal after a meal, too high before one
		String s = play("start tw.com.lanritro.NewOrEditBloodglucose", "pick wv_one After dinner", "pick wv_two 1", "pick wv_three 3", "pick wv_four 0", "tap btnTitle", "screen");
		assertTrue(s, s.contains("The blood glucose record was uploaded.") && s.contains("Your blood glucose is normal."));
		assertTrue(s.contains("btnTabMeasure Button \"Measure\""));
		s = play("tap OK", "tap List", "tap 130", "pick wv_one Before dinner", "tap btnTitle", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.GLU_list") && s.contains("tvMeasurePeriod TextView \"Before dinner\""));
		assertTrue(s.contains("tvdglu TextView \"98\"")); // downloaded when the record screen opened
		assertTrue(soap("HistoryRecord", "GetSugarRecord", "strId", "").contains("\"BSType#\":\"5\",\"Consistency\":\"130\""));
		// A download-result broadcast carrying result 1 makes the open screen show the
		// unknown-error toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("draveria_DOWN_LOAD_BLOODGLUSCOSE_SERVICE").putExtra("result", "1"));
		assertTrue(play("tap OK", "screen").contains("toast \"An unknown error occurred.\""));
		s = play("back", "tap Chart", "tap 6 months", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.GLU_chart") && s.contains("webChart WebView data="));
	}

	@Test
	public void anotherPhoneOfTheMemberDownloadsWhatThisOneUploaded() {
		play("start tw.com.lanritro.wgt_add", "back", "scroll hsv_wgtWeightRuler 3250", "tap btnTitle", "tap OK",
				"start tw.com.lanritro.NewOrEditBloodPressure", "pick wv_sbp 150", "pick wv_dbp 95", "tap btnTitle", "tap OK",
				"start tw.com.lanritro.NewOrEditBloodglucose", "pick wv_two 1", "pick wv_three 2", "pick wv_four 5", "tap btnTitle", "tap OK");
		String s = play("newphone", "screen");
		assertTrue(s, s.contains("activity tw.com.lanritro.login") && s.contains("etUserName EditText \"\""));
		s = play("type etUserName ann", "type etPwd pw1", "tap tvLogin", "start tw.com.lanritro.wgt_add", "back", "tap List", "screen");
		assertTrue(s, s.contains("tvWeight TextView \"65.0\""));
		s = play("start tw.com.lanritro.NewOrEditBloodPressure", "tap List", "screen");
		assertTrue(s, s.contains("tvsbp TextView \"150\"") && s.contains("tvdbp TextView \"95\""));
		s = play("start tw.com.lanritro.NewOrEditBloodglucose", "tap List", "screen");
		assertTrue(s, s.contains("tvdglu TextView \"125\""));
	}
}
