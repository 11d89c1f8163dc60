/*
 * Simulates a BLE ear thermometer that sends one temperature indication when the app switches on
 * indications for its measurement characteristic, then drops the link. The constructor registers
 * the service and characteristic. onDescriptorWrite builds the 13-byte record from the temp,
 * location and count keys at the moment of that write.
 */
package tw.com.draveria.runner;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;
import java.util.UUID;

/**
 * A stand-in device (not the app's code): the ear thermometer "GSH BH" of the temperature module, put in range by
 * {@code device thermometer temp=37.8 [location=ear|forehead|CODE] [count=N] [name=...] [mac=...]}. It has the health
 * thermometer service 1809 and, once the app switches its indications on, indicates its one reading on 2a1c in the
 * layout TPTrulyBleDevice reads: flags (Celsius, time stamp and type present), the temperature as a 24-bit mantissa
 * with exponent -1, a time stamp whose seconds byte carries the reading's count (year, month, day, hour and minute
 * unset), and the temperature type (9 ear, 2 forehead); a second later it drops the link.
 */
final class ThermometerDevice extends Peripheral {
	private static final UUID MEASUREMENT = uuid("2a1c");

	ThermometerDevice(Map<String, String> keys) {
		super(keys, "GSH BH", "AA:BB:CC:00:18:09");
		characteristic("1809", "2a1c", BluetoothGattCharacteristic.PROPERTY_INDICATE);
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] value) {
		// Writes for other characteristics, empty values and values whose first byte is zero
		// (indications off) send nothing.
		if (!ch.equals(MEASUREMENT) || value.length == 0 || value[0] == 0) return;
		// 37.8 becomes mantissa 378, stored little-endian in bytes 1 to 3 as 0x7A 0x01 0x00.
		int mantissa = (int) Math.round(number("temp", 36.5) * 10);
		String at = key("location", "ear");
		// A location other than ear or forehead must be an integer or parseInt throws; the cast
		// below keeps only its low byte.
		int type = at.equals("ear") ? 9 : at.equals("forehead") ? 2 : Integer.parseInt(at);
		// Bytes 5 to 10, the unset parts of the time stamp, stay zero.
		byte[] m = new byte[13];
		m[0] = 0x06;
		m[1] = (byte) mantissa;
		m[2] = (byte) (mantissa >> 8);
		m[3] = (byte) (mantissa >> 16);
		m[4] = (byte) 0xFF;
		m[11] = (byte) number("count", 1);
		m[12] = (byte) type;
		notify(MEASUREMENT, m);
		// its reading sent, the thermometer ends the link
		later(1000, this::disconnect);
	}
}
