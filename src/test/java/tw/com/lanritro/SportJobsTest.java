/*
 * Plays the app's sport screens as scripted user steps through a driver under Robolectric, then
 * checks the screen text, the operations the driver's server received and the rows in the local
 * database. Each test starts from a fresh launch logged in as ann and closes the driver
 * afterwards. Photos come from files written into a per-test temporary folder, and tests switch
 * the network off and on through the connectivity shadow.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendarel.dao.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.draveria.runner.AppDriver;

/** The manual sport jobs, played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.WebLog.class)
public class SportJobsTest {
	/** A walk at midnight (the editor takes no time later than now, whatever the hour the tests run) with a camera photo, saved and uploaded. */
	static final String WALK = "start NewOrEditSportRecord\ntap tvSportItem\ntap Outdoor sports\ntap Brisk walk\ntype etSportTime 00:00\n"
			+ "type etMinutes 40\ntype etDistance 3.5\ntype etSteps 5000\ntype etCalorie 200\ntype etMemo Park\ntap btnAddPhoto\n"
			+ "tap Take a photo\nphoto %s\ntap btnSave";
	/**
	 * Holds the photo files that MealJobsTest.picture writes for a test; JUnit deletes the folder
	 * after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Created in launch and closed in close, so no test sees another's screens.
	 */
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		// Sets up ann's staff account first, then types her credentials on the login screen, so
		// every test body starts logged in.
		d.play("staff account username=ann password=secret1 email=ann@example.com\ntype etUserName ann\ntype etPwd secret1\ntap tvLogin");
	}

	@After
	public void close() {
		d.close();
	}

	/**
	 * Builds a new helper over the Robolectric application on each call, so assertions read the
	 * same database the app writes.
	 */
	private static DatabaseHelper db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void sportRecordWithPhotoIsUploadedAndShownOnItsCalendarDay() throws Exception {
		String photo = MealJobsTest.picture(tmp);
		d.play(String.format(WALK, photo));
		String day = d.screenText();
		assertEquals(SportCalendar.class, d.activity().getClass());
		assertTrue(day, day.contains("tvSportItem TextView \"Brisk walk\"") && day.contains("\"40 min\"") && day.contains("\"(burned 200 kcal)\""));
		assertTrue(d.server().operations().containsAll(java.util.Arrays.asList("Sport/AddRecord_L10N", "Sport/GetSportPhotoUrl")));
		// A zero count shows the saved walk was marked as uploaded after both server calls.
		assertEquals(0, db().getNotUploadSportRecordCountByUserName("ann"));
		// a record kept from this month a year ago marks no day of this month
		java.util.Calendar ago = java.util.Calendar.getInstance();
		ago.add(java.util.Calendar.YEAR, -1);
		// Uses day 1 unless today is the 1st, then day 2, so the old record's day never matches
		// today's. If the calendar ignored the year, a second day would be marked.
		ago.set(java.util.Calendar.DAY_OF_MONTH, ago.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// Takes the first record the helper returns, the walk just saved, and re-adds it with the
		// year-old time.
		com.zendarel.entity.SportRecord old = db().getSportRecordByUserName(1)[0];
		old.setRecordTime(new java.text.SimpleDateFormat("yyyy/MM/dd").format(ago.getTime()) + " 00:00");
		db().addSportRecord(old);
		String month = d.play("back\ntap btnHistory\nscreen");
		// Splitting with limit -1 keeps trailing empties, so pieces minus one counts the icons;
		// exactly one means only today's walk marks a day.
		assertEquals(month, 1, month.split("date_icon ImageView", -1).length - 1);
	}

	@Test
	public void catalogueArrivesAtLoginAndCaloriesFollowTheSportAndWeight() {
		assertEquals(8, db().getAllSportClass().size());
		assertEquals("Jogging", db().getSportItems(null, "412").get(0).getRealItemName(RuntimeEnvironment.getApplication()));
		// Set before the editor opens, so the calorie field is worked out from 60 kg.
		db().updateUserWeight("ann", "60");
		String form = d.play("start NewOrEditSportRecord\ntap tvSportItem\ntap Outdoor sports\ntap Jogging\ntype etMinutes 30\nscreen");
		// 8.2 kcal per kg and hour, 60 kg, half an hour
		assertTrue(form, form.contains("etCalorie EditText \"246\""));
	}

	@Test
	public void calendarDownloadsRecordsKeptOnTheServerAndEditsThem() throws Exception {
		d.play(String.format(WALK, MealJobsTest.picture(tmp)));
		// a new phone: nothing kept locally
		db().getWritableDatabase().delete("SportRecord", null, null);
		// With the local table emptied, the server's one record is offered for download when the
		// calendar opens.
		String ask = d.play("back\ntap btnHistory\nscreen");
		assertTrue(ask, ask.contains("Download 1 records"));
		String got = d.play("tap Download 1 records\nscreen");
		assertTrue(got, got.contains("\"Brisk walk\"") && got.contains("\"Park\""));
		int id = db().getSportRecordByUserName(1)[0].getSportRecordId();
		// A non-null first picture shows the record's photo came down along with the record.
		assertNotNull(db().getSportPicturesBySportRecordIdPart1(id)[0]);
		String edited = d.play("tap tvSportItem\ntype etMinutes 50\ntap btnSave\nscreen");
		assertTrue(edited, edited.contains("\"50 min\""));
		assertTrue(d.server().operations().contains("Sport/UpdateRecord"));
	}

	@Test
	public void recordSavedOfflineGoesUpFromTheSportList() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The original network info is kept in online so it can be restored; a null active network
		// makes the app save without uploading.
		shadowOf(cm).setActiveNetworkInfo(null);
		String saved = d.play(String.format(WALK, MealJobsTest.picture(tmp)) + "\nscreen");
		assertTrue(saved, saved.contains("The record is saved on the phone."));
		assertEquals(1, db().getNotUploadSportRecordCountByUserName("ann"));
		// Connectivity is restored before the sport list opens, so the list finds the pending
		// record and offers to upload it.
		shadowOf(cm).setActiveNetworkInfo(online);
		String ask = d.play("start ViewSportRecord\nscreen");
		assertTrue(ask, ask.contains("Upload the records not uploaded yet?"));
		d.play("tap OK");
		assertTrue(d.server().operations().contains("Sport/AddRecord_L10N"));
		assertEquals(0, db().getNotUploadSportRecordCountByUserName("ann"));
	}

	@Test
	public void sportEditorTellsWhatIsMissingOrOutOfRange() {
		assertTrue(d.play("start NewOrEditSportRecord\ntap btnSave\nscreen").contains("Please choose the sport."));
		// Each pair is one step that breaks a single field and the message fragment it should
		// cause; a type step with no value leaves the field empty.
		String[][] cases = { { "type etMinutes", "Please enter the minutes." }, { "type etMinutes 2000", "from 1 to 1440" },
				{ "type etDistance abc", "The distance must be" }, { "type etSteps -5", "The steps must be" },
				{ "type etCalorie", "Please enter the calories burned." }, { "type etSportDate 2026/02/30", "The date must look like" } };
		for (String[] c : cases) {
			// The base steps fill a valid tennis record, so only the case's step can make the save
			// fail; tap OK closes the message before the next case.
			String out = d.play("start NewOrEditSportRecord\ntap tvSportItem\ntap Ball games\ntap Tennis\ntype etSportTime 00:00\n"
					+ "type etMinutes 30\ntype etCalorie 100\n" + c[0] + "\ntap btnSave\nscreen\ntap OK");
			assertTrue(c[0] + "\n" + out, out.contains(c[1]));
		}
		// None of the invalid saves may reach the server.
		assertFalse(d.server().operations().contains("Sport/AddRecord_L10N"));
	}

	@Test
	public void stepChartDrawsTheDaysStepsAndSportSummaryNeedsAPlan() {
		String chart = d.play("start NewOrEditSportRecord\ntap sportAutoBtn\nscreen");
		assertTrue(chart, chart.contains("url=file:///android_asset/Chart0_en_us.html") && chart.contains("js javascript:DrawChart("));
		// Without a member plan, opening the sport summary still asks the server for sport info
		// and then lands on the plan editor.
		d.play("back\ntap btnTabMenu\nstart SportMainPage");
		assertTrue(d.server().operations().contains("Sport/GetSportInfo"));
		assertEquals(NewOrEditMemberPlan.class, d.activity().getClass());
	}

	@Test
	public void reminderStartKeepsItsMinuteWhenTheWheelReachesTheLastHour() {
		// Moves the hour wheel to 22, sets the minutes to 11, then moves the hour to the last
		// value, 23, before confirming.
		String s = d.play("start SportSet\ntap sportremindstartset\nitem hour 22\nitem mins 11\nitem hour 23\ntap OK\nscreen");
		assertTrue(s, s.contains("sportremindstartset TextView \"23 h 55 min\""));
	}
}
