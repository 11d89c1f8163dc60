/*
 * Emulates a blood-pressure meter as one of three models, chosen once from the advertised name.
 * The constructor lays out that model's characteristics. onDescriptorWrite pushes the reading when
 * the app enables notifications or indications. onWrite answers the request that the TRULY model
 * waits for. Every frame is built from sys, dia and pulse read as integers, so fractional values
 * are truncated.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in blood-pressure meter (not the app's code), kind {@code bp}: {@code sys}, {@code dia}, {@code pulse}
 * (mmHg, beats a minute), {@code irregular=yes|no}, {@code name} choosing the model:
 * "GSH-BP822" (default; service fff0, fff4 notify and write): once notifications are on it sends its result frame
 * {@code AA 08 29 high-bits 00 SYS DIA 00 PULSE 00} (values above 255 carry bit 0/1/3 of byte 3) and stops when the
 * app acknowledges it ({@code AA 03 03 29 2F});
 * "GSH-BP" or "GSH BP" (fff0: fff4 notify, fff3 write): answers the app's {@code A0} with a 10-byte frame, SYS, DIA
 * and pulse big-endian at bytes 1, 3 and 7; the app's {@code C0} acknowledges it;
 * "0802A0" (Blood Pressure service 1810): once 2a35 indications are on, one 19-byte measurement: SFLOAT SYS, DIA,
 * MAP ({@code map}, default 0) at byte 1, a time stamp at 7, SFLOAT pulse at 14, status at 18 (bit 2: irregular).
 * The BP822 and GSH-BP parsers read no irregular flag.
 */
class BloodPressureMeter extends Peripheral {
	private enum Model { BP822, TRULY, LS802 }

	private final Model model;

	BloodPressureMeter(Map<String, String> keys) {
		super(keys, "GSH-BP822", "C4:BE:84:00:08:22");
		// The comparison ignores case, and any name other than 0802A0 or GSH-BP822 selects TRULY.
		model = name.equalsIgnoreCase("0802A0") ? Model.LS802 : name.equalsIgnoreCase("GSH-BP822") ? Model.BP822 : Model.TRULY;
		required("sys", "dia", "pulse");
		if (model == Model.BP822) {
			characteristic("fff0", "fff4", PROPERTY_NOTIFY | PROPERTY_WRITE);
		} else if (model == Model.TRULY) {
			characteristic("fff0", "fff4", PROPERTY_NOTIFY);
			characteristic("fff0", "fff3", PROPERTY_WRITE | PROPERTY_READ);
		} else {
			characteristic("1810", "2a35", PROPERTY_INDICATE);
			characteristic("1810", "2a36", PROPERTY_NOTIFY);
		}
	}

	private int value(String k) {
		return (int) number(k, 0);
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] v) {
		// Nothing is sent unless the characteristic is in the enabled set.
		if (!enabled.contains(ch)) return;
		if (model == Model.BP822) {
			int sys = value("sys"), dia = value("dia"), pulse = value("pulse");
			// Bits 0, 1 and 3 carry bit 8 of sys, dia and pulse, while the value bytes keep the
			// low 8 bits: sys 300 sends high 1 and 44.
			int high = (sys > 255 ? 1 : 0) | (dia > 255 ? 2 : 0) | (pulse > 255 ? 8 : 0);
			notify(ch, new byte[] {(byte) 0xAA, 0x08, 0x29, (byte) high, 0, (byte) sys, (byte) dia, 0, (byte) pulse, 0});
		} else if (model == Model.LS802 && ch.equals(uuid("2a35"))) {
			byte[] f = new byte[19];
			f[0] = 0x1E;
			sfloat(f, 1, value("sys"));
			sfloat(f, 3, value("dia"));
			sfloat(f, 5, value("map"));
			Calendar c = Calendar.getInstance();
			// The year goes little-endian in bytes 7-8, and Calendar months start at 0, hence the
			// + 1 below.
			f[7] = (byte) c.get(Calendar.YEAR);
			f[8] = (byte) (c.get(Calendar.YEAR) >> 8);
			f[9] = (byte) (c.get(Calendar.MONTH) + 1);
			f[10] = (byte) c.get(Calendar.DAY_OF_MONTH);
			f[11] = (byte) c.get(Calendar.HOUR_OF_DAY);
			f[12] = (byte) c.get(Calendar.MINUTE);
			f[13] = (byte) c.get(Calendar.SECOND);
			sfloat(f, 14, value("pulse"));
			f[16] = 1;
			f[18] = (byte) (key("irregular", "no").equals("yes") ? 0x04 : 0);
			notify(ch, f);
		}
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		// Only a single-byte A0 write is answered; the reply goes out on fff4 with each value
		// big-endian.
		if (model == Model.TRULY && v.length == 1 && (v[0] & 0xFF) == 0xA0) {
			int sys = value("sys"), dia = value("dia"), pulse = value("pulse");
			notify(uuid("fff4"), new byte[] {0, (byte) (sys >> 8), (byte) sys, (byte) (dia >> 8), (byte) dia, 0, 0, (byte) (pulse >> 8), (byte) pulse, 0});
		}
	}

	/** IEEE-11073 16-bit float with exponent 0: a 12-bit mantissa, least significant byte first. */
	private static void sfloat(byte[] f, int at, int v) {
		// The exponent nibble stays 0, so only values up to 4095 fit; larger ones lose their upper
		// bits.
		f[at] = (byte) v;
		f[at + 1] = (byte) (v >> 8 & 0x0F);
	}
}
