/*
 * Plays the measurement screens with simulated scales and meters put in range by device lines,
 * checking what each screen shows and what reached the server. Before each test one member is
 * staffed and logged in. The height, birthday and gender that body composition needs are then
 * written straight into the local database. stored reads the server's records by reflection, one
 * record's text per line, so their count and order can be matched with regular expressions.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.zendarel.dao.DatabaseHelper;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tw.com.draveria.runner.AppDriver;

/** Readings from scales and meters in range (the runner's stand-in devices), played through the app as the runner plays them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private AppDriver d;

	@Before
	public void launch() {
		d = AppDriver.launch();
		d.play("staff account username=ann password=pw1 email=ann@example.com isMale=true birthday=1980-05-01\n"
				+ "type etUserName ann\ntype etPwd pw1\ntap tvLogin");
		// The profile is written directly into the member's local row: height 170, the birthday,
		// and gender 1.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.updateUserHeight("ann", "170");
		db.updateBirthdayInUserTable("ann", "1980/05/01");
		db.updateGenderInUserTable("ann", "1");
	}

	@After
	public void close() {
		d.close();
	}

	private String play(String... lines) {
		return d.play(String.join("\n", lines));
	}

	/** What the server holds of ann's weights, pressures or sugars, a record a line. */
	private String stored(String list) {
		// accounts maps user names to server accounts, list names one of an account's record
		// lists, and each record prints through its toString.
		Object ann = ((Map<?, ?>) ReflectionHelpers.getField(d.server(), "accounts")).get("ann");
		StringBuilder b = new StringBuilder();
		for (Object r : (List<?>) ReflectionHelpers.getField(ann, list)) b.append(r).append('\n');
		return b.toString();
	}

	@Test
	public void scaleReadingIsComposedShownSavedAndUploaded() throws Exception {
		String s = play("start tw.com.lanritro.wgt_add", "back", "device scale weight=65.2 impedance=500", "tap bt_wgt", "allow", "wait 6", "screen");
		// composition from the frame, the member's height, age and sex (the FATLib stand-in), saved with the weight at once
		assertTrue(s, s.contains("tx_wgtWeight TextView \"65.2\"") && s.contains("tx_wgtBodyFat TextView \"17.4\"")
				&& s.contains("tx_wgtWater TextView \"60.3\"") && s.contains("BMR: 1532kcal"));
		assertTrue(s.contains("The weight record was uploaded."));
		String w = stored("weights");
		// The server keeps body fat as a fraction, 0.1742 for the 17.4 shown, and marks the record
		// as measured automatically.
		assertTrue(w, w.contains("Weight=65.2") && w.contains("BodyFat=0.1742") && w.contains("Impedance=500.0") && w.contains("autoMeasure=Y"));
	}

	@Test
	public void g950ScaleWeighsOnlyWithoutAProfileElseTakesTheMembers() throws Exception {
		// Without an impedance the scale only weighs, so body fat reads 0.
		String s = play("start tw.com.lanritro.wgt_add", "back", "device scale name=G-950 weight=81.3", "tap bt_wgt", "allow", "wait 6", "screen");
		assertTrue(s, s.contains("tx_wgtWeight TextView \"81.3\"") && s.contains("tx_wgtBodyFat TextView \"0\""));
		// a scale holding someone else's profile gets the member's, then measures the composition
		s = play("tap OK", "device scale name=G-950 weight=80.9 impedance=510 user=2,30,160 fat=22.5 water=55.1 muscle=58.2 bone=3.1",
				"tap bt_wgt", "wait 8", "screen");
		// The scale first holds another user's profile; once the member's is sent, the screen
		// shows the scale's own fat value, 22.5.
		assertTrue(s, s.contains("tx_wgtWeight TextView \"80.9\"") && s.contains("tx_wgtBodyFat TextView \"22.5\""));
		String[] w = stored("weights").split("\n");
		// Both weighings are kept in order, the first with zero body fat.
		assertTrue(w[0], w.length == 2 && w[0].contains("Weight=81.3") && w[0].contains("BodyFat=0.0"));
		assertTrue(w[1], w[1].contains("Weight=80.9") && w[1].contains("BodyFat=0.225") && w[1].contains("Impedance=510.0"));
	}

	@Test
	public void bloodPressureReadingIsShownSavedAndUploaded() throws Exception {
		String s = play("start tw.com.lanritro.NewOrEditBloodPressure", "device bp sys=138 dia=88 pulse=71", "tap bt_bp", "wait 6", "screen");
		assertTrue(s, s.contains("wv_sbp WheelView \"138\"") && s.contains("wv_dbp WheelView \"88\"") && s.contains("wv_pulse WheelView \"71\""));
		assertTrue(s.contains("The blood pressure record was uploaded.") && s.contains("Your blood pressure is normal."));
		// The pattern requires exactly one stored pressure line.
		assertTrue(stored("pressures"), stored("pressures").matches("(?s)[^\n]*Systolic=138[^\n]*\n") && stored("pressures").contains("Pulse=71"));
	}

	@Test
	public void irregularPulseFromTheMeterIsShownAndKept() throws Exception {
		String s = play("start tw.com.lanritro.NewOrEditBloodPressure", "device bp name=0802A0 sys=142 dia=91 pulse=66 irregular=yes", "tap bt_bp",
				"wait 6", "screen");
		// The irregular flag adds its sentence to the advice and is kept as flag 1 on the server.
		assertTrue(s, s.contains("Your blood pressure is too high. Irregular pulse detected."));
		assertTrue(stored("pressures"), stored("pressures").contains("irregularPulseDetectionFlag=1"));
	}

	@Test
	public void bleGlucoseReadingIsSavedOnDisconnectAndAStrangeMeterIsDropped() throws Exception {
		String s = play("start tw.com.lanritro.NewOrEditBloodglucose", "device glucose glucose=6.9 unit=mmol", "tap bt_glu", "wait 8", "screen");
		// 6.9 mmol/L is 124 mg/dL
		assertTrue(s, s.contains("wv_two WheelView \"1\"") && s.contains("wv_three WheelView \"2\"") && s.contains("wv_four WheelView \"4\""));
		assertTrue(s.contains("The blood glucose record was uploaded."));
		// device none clears the devices in range; a meter of another maker is ignored, so after
		// 35 seconds nothing new is shown or stored.
		s = play("tap OK", "device none", "device glucose glucose=200 maker=Acme", "tap bt_glu", "wait 35", "screen");
		assertFalse(s, s.contains("wv_two WheelView \"2\"") || s.contains("record was uploaded"));
		assertTrue(stored("sugars"), stored("sugars").matches("(?s)[^\n]*Consistency=124[^\n]*\n"));
		// the screen reopened after the upload reads the next meter once
		play("device none", "device glucose glucose=163", "tap bt_glu", "wait 8");
		// The next reading is stored after the first, giving exactly two lines in that order.
		assertTrue(stored("sugars"), stored("sugars").matches("(?s)[^\n]*Consistency=124[^\n]*\n[^\n]*Consistency=163[^\n]*\n"));
	}

	@Test
	public void taidocMeterServesAPhoneWithoutBle() throws Exception {
		// With BLE off on the phone the classic meter serves the screen, and its 131 fills the
		// wheels as 1, 3 and 1.
		String s = play("device phone ble=no", "device taidoc glucose=131", "start tw.com.lanritro.NewOrEditBloodglucose", "tap bt_glu", "wait 5",
				"screen");
		assertTrue(s, s.contains("wv_two WheelView \"1\"") && s.contains("wv_three WheelView \"3\"") && s.contains("wv_four WheelView \"1\""));
		// On this path the upload follows the save tap on btnTitle.
		assertTrue(play("tap btnTitle", "screen").contains("The blood glucose record was uploaded."));
		assertTrue(stored("sugars"), stored("sugars").contains("Consistency=131"));
	}

	@Test
	public void noMeterAnswersAndBluetoothOffAsksToSwitchItOn() {
		// After 30 seconds the search is still running, and the failure toast comes only after the
		// next 30.
		String s = play("start tw.com.lanritro.NewOrEditBloodPressure", "tap bt_bp", "wait 30", "screen");
		assertTrue(s, s.contains("Searching for the blood pressure meter"));
		assertTrue(play("wait 30", "screen").contains("toast \"No meter answered. Please try again.\""));
		s = play("device phone bluetooth=off", "tap bt_bp", "screen");
		// With Bluetooth off the tap starts the enable-request intent, which the dump lists as
		// outside.
		assertTrue(s, s.contains("outside #Intent;action=android.bluetooth.adapter.action.REQUEST_ENABLE;end"));
	}

	@Test
	public void testBenchShowsTheReadingAndCopiesTheLog() {
		String s = play("start com.example.golden.MainActivity", "device scale weight=70.4 impedance=480", "tap btn_ble", "wait 6", "screen");
		// The bench prints the weight with Kg and the impedance with an ohm sign.
		assertTrue(s, s.contains("tv_name TextView \"0202B 00000000\"") && s.contains("tv_value1 TextView \"70.4Kg\"")
				&& s.contains("tv_value9 TextView \"480.0\u03a9\""));
		assertTrue(play("tap tv_ble_log", "screen").contains("toast \"Copied to clipboard"));
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the log copies it, and the clipboard text holds the weight and resistance pair.
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("Weight=70.4 R=480"));
	}

	@Test
	public void testBenchPlotsTheEcgBoxsSamples() {
		// The ECG box is chosen in the bench's device list before connecting, and the wait lets
		// samples arrive for the plot.
		String s = play("device ecg bpm=72 battery=80", "start com.example.golden.MainActivity", "tap Devices", "tap cb_ecg", "tap OK", "tap btn_ble", "wait 8", "screen");
		assertTrue(s, s.contains("tv_name TextView \"GSH_ECG\"") && s.contains("tv_value1 TextView \"72\"") && s.contains("plot XYPlot"));
	}
}
