/*
 * Plays the A2 band's pairing, sync and unbind flows with a simulated band in range, set up by the
 * BAND device line. Each test starts on the smart band screen of a member who has a plan. Results
 * are checked in four places: the screen, the bt_device.db DEVICE_LIST table read directly, the
 * server's operation log, and the profile the band received, fetched by reflection from the
 * runner's device registry.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportRecord;

import golden.ble.commom.BleDataUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tw.com.draveria.runner.AppDriver;

/** The A2 band's jobs (search and pair, sync, unbind), played through the app with the band-a2 stand-in in range. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandA2JobsTest {
	/** Bind, "connect directly", and match the band the search offers. */
	private static final String PAIR = "tap bt_delete\ntap RelativeLayout01\nwait 2\ntap Pair\nwait 3\n";
	/**
	 * The id and MAC here fix the expected DEVICE_LIST row; tests append the manufacturer and
	 * reading keys after them.
	 */
	private static final String BAND = "device band-a2 id=1A2B3C4D mac=D0:39:72:A2:00:01";
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		d.play(PlanSettingsJobsTest.WITH_PLAN + "tap Smart band");
	}

	@After
	public void close() {
		d.close();
	}

	/** DEVICE_ID and DEVICE_BROADCASTID of the bands in bt_device.db. */
	private static String devices() {
		// Opens the app's database file by path on each call; rows come out as id/broadcast id
		// followed by a semicolon, and the result is empty when no band is bound.
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("bt_device.db"), null);
				Cursor c = db.rawQuery("SELECT DEVICE_ID, DEVICE_BROADCASTID FROM DEVICE_LIST", null)) {
			StringBuilder b = new StringBuilder();
			while (c.moveToNext()) b.append(c.getString(0)).append('/').append(c.getString(1)).append(';');
			return b.toString();
		}
	}

	@Test
	public void searchAndPairWritesTheMembersProfileAndBindsTheBand() throws Exception {
		String s = d.play(BAND + "\n" + PAIR + "screen");
		assertTrue(s, s.contains("Your new band is bound.") && s.contains("bt_delete Button \"Unbind\""));
		// DEVICE_ID is the MAC with its six bytes reversed and the colons dropped, so
		// D0:39:72:A2:00:01 gives 0100A27239D0.
		assertEquals("0100A27239D0/1A2B3C4D;", devices());
		assertTrue(d.server().operations().contains("SP/AddUserKeyByUser"));
		// the band holds 1.7 m, 0.85 m, 65 kg, kg, km, 24-hour clock
		Object band = ReflectionHelpers.callStaticMethod(Class.forName("tw.com.draveria.runner.Devices", true, getClass().getClassLoader()), "at",
				ClassParameter.from(String.class, "D0:39:72:A2:00:01"));
		// Devices is loaded by name through the test class loader and looked up by MAC; each
		// profile value below is a two-byte SFLOAT read back with the app's own parser.
		byte[] info = ReflectionHelpers.getField(band, "userInfo");
		assertEquals(1.7f, BleDataUtils.parseSfloat(Arrays.copyOfRange(info, 0, 2)), 1e-4);
		assertEquals(0.85f, BleDataUtils.parseSfloat(Arrays.copyOfRange(info, 2, 4)), 1e-4);
		assertEquals(65f, BleDataUtils.parseSfloat(Arrays.copyOfRange(info, 4, 6)), 1e-4);
		assertArrayEquals(new byte[] {0, 0, 0}, Arrays.copyOfRange(info, 6, 9));
	}

	@Test
	public void aBandOfAnotherMakerIsRefusedAndCancellingStopsTheSearch() {
		// This is the same band with another manufacturer value and a shorter wait; pairing must
		// fail, with nothing stored locally or on the server.
		String s = d.play(BAND + " manufacturer=ACME\n" + PAIR.replace("wait 3", "wait 1") + "screen");
		assertTrue(s, s.contains("toast \"Pairing failed.\"") && s.contains("bt_delete Button \"Bind\""));
		assertEquals("", devices());
		assertFalse(d.server().operations().contains("SP/AddUserKeyByUser"));
		// Cancelling a new search must leave no LE scan callback registered, so no band turns up
		// during the wait.
		s = d.play("tap bt_delete\ntap RelativeLayout01\ntap Cancel\nwait 3\nscreen");
		assertFalse(s, s.contains("Band found"));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void syncStoresTheBandsStepsAndSleep() throws Exception {
		// Four samples, one for each at time, each giving steps, calories, distance, minutes,
		// sleep and intensity.
		d.play(BAND + " steps=1200,4600,4600,4600 calories=45.5,165.8,165.8,165.8 distance=900,3500,3500,3500 minutes=12,42,42,42 "
				+ "sleep=0,0,1,3 intensity=0,0,2,4 at=08:00,09:00,22:00,23:00\n"
				+ PAIR + "tap tvOk\ntap bt_link\nwait 5");
		String s = d.play("screen");
		assertTrue(s, s.contains("Band records uploaded.") && s.contains("textView_sport_today_steps TextView \"4600\""));
		assertTrue(d.server().operations().containsAll(Arrays.asList("Sport/AddRingRecords", "Sleep/AddSleepRecordsV2")));
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Records are keyed by the phone's current date, so the sync and this check must fall on
		// the same day.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		SportRecord[] r = db.getAutoSportDataByData("ann", today);
		assertEquals(4, r.length);
		// The 08:00 sample is stored at the end of its hour, 08:59:59.
		assertEquals(today + " 08:59:59", r[0].getRecordTime());
		assertEquals(1200, r[0].getfootsteps());
		assertEquals(45.5f, r[0].getCalorie(), 1e-3);
		assertEquals(12, r[0].getRunMinutes());
		assertEquals(4600, r[1].getfootsteps());
		// The sleep and intensity samples make exactly one sleep record for today.
		assertEquals(1, db.getSleepDataInTimeIntervalByUserId(String.valueOf(db.getUserIdByUserName("ann")), today, today, "", true).length);
		// a second sync, with nothing new on the band, ends as the first did
		s = d.play("tap OK\ntap bt_link\nwait 5\nscreen");
		// The repeat sync must not ask to wake the band and must keep the dashboard's step count.
		assertTrue(s, !s.contains("wake it") && s.contains("textView_sport_today_steps TextView \"4600\""));
	}

	@Test
	public void unbindForgetsTheBandAndItPairsAgain() {
		d.play(BAND + "\n" + PAIR + "tap tvOk\ntap bt_delete\ntap OK");
		String s = d.play("screen");
		assertTrue(s, s.contains("bt_delete Button \"Bind\""));
		assertEquals("", devices());
		assertTrue(d.server().operations().contains("SP/DeleteUserKeyByUser"));
		s = d.play(BAND + "\n" + PAIR + "screen");
		assertTrue(s, s.contains("bt_delete Button \"Unbind\""));
		// Rebinding adds the user key again, so the log holds two additions.
		assertEquals(2, Collections.frequency(d.server().operations(), "SP/AddUserKeyByUser"));
	}
}
