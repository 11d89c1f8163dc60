/*
 * Plays heart-rhythm and breathing-training jobs of the ECG module through AppDriver, then checks
 * the printed screens, the local ECGHRRecord table and the server's store. Each test starts from a
 * fresh driver with the staff account already on the server, and OPEN logs in, saves a plan and
 * reaches the module. soap() posts to the server's ECG.asmx as the account's other phone would, so
 * tests can plant records there or read back what the app uploaded; otherPhoneRecord() and today()
 * build on it. device lines describe the box the app connects to, and wait lines pass on the wall
 * clock.
 */
package com.meldarix.ecgbox;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.meldarix.api.GshBLEDeviceManager;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.ui.BreathingTrainingNewActivity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tw.com.draveria.runner.AppDriver;

/** The heart-rhythm module's jobs (ECG box), played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {
	/** ann logs in, saves a plan and opens heart rhythm from the hub. */
	private static final String OPEN = "type etUserName ann\ntype etPwd pw1\ntap tvLogin\ntap OK\ntype etHeight 170\ntype etInitWeight 65\n"
			+ "type etTargetWeight 60\ntap btnSavePlan\ntap OK\ntap Heart rhythm\n";
	/**
	 * One driver per test, made in launch() and closed in close().
	 */
	private AppDriver d;

	@Before
	public void launch() {
		// a new app process: the module's first instances are made again
		ECGBox.instant = null;
		HeartRhythmNewActivity.instant = null;
		BreathingTrainingNewActivity.instant = null;
		// GshBLEDeviceManager keeps its instance in a private field, so reflection clears it
		// alongside the public instant fields.
		ReflectionHelpers.setStaticField(GshBLEDeviceManager.class, "mInstance", null);
		d = AppDriver.launch();
		// The account must exist on the server before OPEN logs in with it.
		d.play("staff account username=ann password=pw1 email=ann@example.com birthday=1980-05-01");
	}

	@After
	public void close() {
		d.close();
	}

	/** Calls an ECG.asmx operation as ann's other phone would; returns the response. */
	private String soap(String op, String... params) throws Exception {
		// Every call carries the test account's id and password. params alternate element name and
		// value, and each pair becomes one child element: ("Version", "") gives an empty Version
		// element.
		StringBuilder b = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + op
				+ " xmlns=\"http://tempuri.org/\"><id>ann</id><password>pw1</password>");
		for (int i = 0; i < params.length; i += 2)
			b.append('<').append(params[i]).append('>').append(params[i + 1]).append("</").append(params[i]).append('>');
		// Once output is enabled, the connection sends a POST. The response body is read whole as
		// UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(d.server().baseUrl() + "/WebService/ECG.asmx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.append("</").append(op).append("></soap:Body></soap:Envelope>").toString().getBytes(UTF_8));
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	private static String today(String time) {
		// Gives today's local date followed by 'T' and the given time, a dateTime without a zone,
		// as the server calls take.
		return new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date()) + time;
	}

	/** A heart-rhythm record made on ann's other phone. */
	private void otherPhoneRecord(String time, int heartbeat) throws Exception {
		// The assertion expects result 0 for an accepted record.
		assertTrue(soap("AddECGHRRecord", "RecordTime", today(time), "Heartbeat", "" + heartbeat, "Pressure", "2", "VitalityAge", "40",
				"EmoIndex", "70", "MacAddress", "C4BE840EC601", "Memo", "").contains("<AddECGHRRecordResult>0<"));
	}

	/** The seconds the measuring countdown on the screen shows. */
	private static int countdown(String screen) {
		// Reads minutes:seconds from tv_timeout's dump line: "1:05" gives 65.
		Matcher m = Pattern.compile("tv_timeout TextView \"(\\d+):(\\d+)\"").matcher(screen);
		// The screen is the failure message, so a missing countdown shows what was on screen.
		assertTrue(screen, m.find());
		return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
	}

	private List<ECGHRRecordDataEntity> local() {
		// Reads the app's own database directly, not through the screens.
		return new ECGHRRecordDataSource(RuntimeEnvironment.getApplication()).getAllECGHRRecord();
	}

	@Test
	public void recordIsMeasuredFromTheBoxSavedUploadedAndShared() throws Exception {
		// Connecting to the box and letting 6 s of wall time pass reaches the measuring state.
		String s = d.play(OPEN + "device ecg bpm=60 battery=80 hrv=40\ntap iv_ble\nwait 6\nscreen");
		assertTrue(s.contains("tv_measuring_label TextView \"Measuring, keep still…\""));
		assertTrue(s.contains("tv_HR_measuring TextView \"60\""));
		// the module's countdown runs on the wall clock, as the box's beats do
		int left = countdown(s);
		s = d.play("wait 10\nscreen");
		// Over a 10 s wait the countdown should drop by 10 s, give or take 1.
		assertEquals(10, left - countdown(s), 1);
		// 60 beats at 60 a minute end the measurement
		s = d.play("wait 52\nscreen");
		assertTrue(s.contains("tv_HR TextView \"60\""));
		assertTrue(s.contains("tv_power_rate TextView \"80%\""));
		// The finished measurement is read back from the local table at index 0.
		ECGHRRecordDataEntity r = local().get(0);
		assertEquals(60, r.getHeartbeat());
		assertTrue(r.getPressure() > 0 && r.getVitalityAge() > 0 && r.getEmoIndex() > 0);
		// R-R intervals 40 ms apart beat to beat: a heart age of about 30 (99 for a perfectly regular trace)
		assertEquals(30, r.getVitalityAge(), 5);
		assertEquals("C4BE840EC601", r.getMacAddress());
		// The record's update mark is 0, and the server's day query holds its server id.
		assertEquals(0, r.getUpdate());
		String server = soap("GetECGHRRecordByDate", "StartDate", today("00:00:00"), "EndDate", today("23:59:59"), "strId", "");
		assertTrue(server.contains("\"ECGHRId\":\"" + r.getServer_id() + "\",\"RecordTime\""));
		assertTrue(d.server().operations().contains("ECG/SyncECGHRRecord"));
		// the result is shared as a picture (kept in the app's files: this phone has no external storage)
		s = d.play("tap Share\nscreen");
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "share/ECG_HeartRateResult.png").isFile());
		assertTrue(s, s.contains("txt_name1 TextView \"Gmail\""));
		s = d.play("tap Gmail\nscreen");
		// Tapping the mail entry leaves the app, so the SEND intent for a PNG shows as an outside
		// line naming the mail package.
		assertTrue(s, s.contains("outside #Intent;action=android.intent.action.SEND;type=image/png;") && s.contains("package=com.google.android.gm;"));
		// The dumped intent is URI-encoded, so it is decoded before the share text is looked for.
		assertTrue(s, Uri.decode(s).contains("Shared from Draveria Health — my heart rhythm result"));
	}

	@Test
	public void aFlatTraceGetsThePoorSignalMessageAndNoRecord() {
		// After a 10 s wait on this box setup, the poor-signal text must show and nothing may be
		// stored locally.
		String s = d.play(OPEN + "device ecg bpm=80 seconds=6\ntap iv_ble\nwait 10\nscreen");
		assertTrue(s.contains("Poor signal: press both thumbs firmly on the electrodes and keep still."));
		assertTrue(local().isEmpty());
	}

	@Test
	public void historyDownloadsRecordsOfAnotherPhoneAndTheMemoIsUploaded() throws Exception {
		// A record planted on the server before login is downloaded when history opens and shows
		// its 66.
		otherPhoneRecord("08:00:00", 66);
		String s = d.play(OPEN + "tap ll_history\nscreen");
		assertTrue(s.contains("tv_HR TextView \"66\""));
		// a record made later on the other phone comes down after the version check
		otherPhoneRecord("09:00:00", 77);
		// The driver goes back, reopens history, dumps the screen, confirms and dumps again: the
		// first dump holds the download question, the second the new record.
		s = d.play("back\ntap ll_history\nscreen\ntap OK\nscreen");
		assertTrue(s.contains("1 records can be downloaded (about 1 s). Download them now?"));
		assertTrue(s.contains("tv_HR TextView \"77\""));
		// Both planted records are now in the local table.
		assertEquals(2, local().size());
		// Typing a memo on the 66 record and going back asks whether to save it.
		s = d.play("tap 66\ntype et_memo After a walk\nback\nscreen");
		assertTrue(s.contains("Save the changed memo?"));
		s = d.play("tap OK\nscreen");
		assertTrue(s.contains("toast \"Record uploaded.\""));
		assertTrue(d.server().operations().contains("ECG/UpdateECGHRRecord"));
		// The server's sync answer with an empty Version holds the new memo, so the upload reached
		// the store.
		assertTrue(soap("SyncECGHRRecord", "Version", "").contains("After a walk"));
		s = d.play("tap Cancel\ntap What do the numbers mean?\nscreen");
		// The help page is an asset, and the dump shows the WebView's last loaded url.
		assertTrue(s.contains("url=file:///android_asset/ecg_en/number_mean_w640.html"));
		// the module's menu jumps back into the app
		s = d.play("back\nback\ntap Menu\nscreen");
		assertTrue(s.contains("activity tw.com.lanritro.MyMainPage"));
	}

	@Test
	public void chartDownloadsTheDaysRecordsAndShowsTheirRange() throws Exception {
		otherPhoneRecord("07:00:00", 60);
		otherPhoneRecord("21:00:00", 80);
		// Opening the chart asks to download today's records. 60 and 80 give an average of 70.
		String s = d.play(OPEN + "tap ll_chart\ntap OK\nscreen");
		assertTrue(s.contains("tvAvg TextView \"Average:70\""));
		assertTrue(s.contains("tvMax TextView \"Highest:80\""));
		assertTrue(s.contains("tvMin TextView \"Lowest:60\""));
		// Switching to the monthly view and to heart age shows the planted vitality age of 40 as
		// the average.
		s = d.play("tap btn_monthly\ntap action_btn_right\ntap Heart age\nscreen");
		assertTrue(s.contains("action_title TextView \"Heart age\""));
		assertTrue(s.contains("tvAvg TextView \"Average:40\""));
	}

	@Test
	public void breathingTrainingRunsOnTheBoxsHeartRateAndIsUploaded() throws Exception {
		// Starting training before any box is connected shows the connect message.
		String s = d.play(OPEN + "tap btnTabBreathingTraining\ntap Primary\nscreen");
		assertTrue(s.contains("Connect the ECG box first: tap the Bluetooth icon."));
		// After connecting and waiting 4 s, primary training starts, and 20 s later the box's 90
		// bpm shows.
		s = d.play("tap OK\ndevice ecg bpm=90 battery=60\ntap iv_bt_ble\nwait 4\ntap Primary\ntap Start\nwait 20\nscreen");
		assertTrue(s.contains("textView_heart_rate TextView \"90\""));
		// 10 s of waiting for the signal, then 20 cycles of 2 s in, 1 s hold, 4 s out
		s = d.play("wait 135\nscreen");
		assertTrue(s.contains("textView_training_complete_title TextView \"Primary training complete!\""));
		String server = soap("GetECGBreathRecord", "StartDate", today("00:00:00"), "EndDate", today("23:59:59"), "strId", "");
		assertTrue(server.contains("\"RecordLevel\":\"0\",\"TrainingTime\":\"140\",\"AvgHR\":\"90\",\"MaxHR\":\"90\",\"MinHR\":\"90\""));
		s = d.play("tap Heart rate trend\nscreen");
		assertTrue(s.contains("textView_avg TextView \"Average:90\""));
	}

	@Test
	public void calendarDownloadsTrainingsOfAnotherPhone() throws Exception {
		// A level 2 training planted on the server shows as Advanced on the calendar after the
		// download.
		assertTrue(soap("AddECGBreathRecord", "RecordTime", today("07:30:00"), "RecordLevel", "2", "TrainingTime", "240", "AvgHR", "70",
				"MaxHR", "82", "MinHR", "61", "MacAddress", "C4BE840EC601", "Memo", "").contains("<AddECGBreathRecordResult>0<"));
		String s = d.play(OPEN + "tap btnTabBreathingTraining\ntap ll_calendar\ntap OK\nscreen");
		assertTrue(s.contains("textView_level TextView \"Advanced\""));
		assertTrue(s.contains("textView_hr_value TextView \"Heart rate: Average:70 Highest:82 Lowest:61\""));
	}

	@Test
	public void demoOpensHeartRhythmAndComesBack() {
		// The Demo screen takes a server address, user name and password, then opens heart rhythm
		// directly.
		String s = d.play("start com.meldarix.ecgbox.Demo\ntype textView_url http://www.example.com\ntype textView_name ann\ntype textView_password pw1\n"
				+ "tap btnDemo\nscreen");
		assertTrue(s.contains("activity com.meldarix.ecgbox.ui.HeartRhythmNewActivity"));
		// ECGBox.startup holds the user name the demo passed in.
		assertEquals("ann", ECGBox.startup.username);
		// The left action button returns to Demo.
		s = d.play("tap action_btn_left\nscreen");
		assertTrue(s.contains("activity com.meldarix.ecgbox.Demo"));
	}
}
