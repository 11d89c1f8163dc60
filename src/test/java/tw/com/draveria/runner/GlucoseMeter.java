/*
 * Plays a glucose meter that answers the CCCD write on fff4 with a single five-byte reading built
 * from its keys. It keeps no state, so each time the app switches notifications on it gets the
 * same reading again.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in BLE blood-glucose meter (not the app's code), kind {@code glucose}: {@code glucose} in the meter's unit,
 * {@code unit=mg} (mg/dL, default) or {@code unit=mmol} (mmol/L), {@code cholesterol} (same unit, default 0),
 * {@code name} ("GSH-GL" default, or "GSH GL"), {@code maker} (its manufacturer name, read from 180a/2a29; default
 * "GSH"; the app drops a meter whose name starts otherwise). Service fff0: once notifications on fff4 are on it sends
 * {@code unit GLU_hi GLU_lo CHOL_hi CHOL_lo}, unit 0 with mg/dL, 1 with tenths of mmol/L.
 */
class GlucoseMeter extends Peripheral {
	GlucoseMeter(Map<String, String> keys) {
		super(keys, "GSH-GL", "C4:BE:84:00:06:1E");
		required("glucose");
		text("180a", "2a29", key("maker", "GSH"));
		characteristic("fff0", "fff4", PROPERTY_NOTIFY);
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] v) {
		// A write that switches notifications off is ignored.
		if (!enabled.contains(ch)) return;
		boolean mmol = key("unit", "mg").equals("mmol");
		// mmol values go in tenths: glucose=5.6 sends 56 as 00 38 after unit byte 01, while mg
		// values go as given, 110 sending 00 6E after 00.
		int glu = (int) Math.round(number("glucose", 0) * (mmol ? 10 : 1)), chol = (int) Math.round(number("cholesterol", 0) * (mmol ? 10 : 1));
		notify(ch, new byte[] {(byte) (mmol ? 1 : 0), (byte) (glu >> 8), (byte) glu, (byte) (chol >> 8), (byte) chol});
	}
}
