/*
 * Plays two scales chosen by the advertised name. The WS0202B layout answers the password write
 * with one frame. The G-950 layout runs a short exchange: onWrite reacts to the time write, then
 * to the app's profile answer, and calls measure. user is the only state; it starts from the user
 * key, a 51 answer replaces it, and it decides whether measure sends just the weight or also
 * impedance and the composition frame. All numbers go out through float32 or as 12-bit tenths,
 * taken from the keys.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in weight scale (not the app's code), kind {@code scale}: {@code weight} (kg), {@code impedance} (ohm, 0 =
 * none), {@code name} (default "0202B 00000000"; "0202B-0001", "GSH103-0001"... speak the same). The WS0202B family
 * (service 78a2): after the app writes its password 02 to 8a81, it indicates one 17-byte frame on 8a21 (weight and
 * impedance, each a 24-bit little-endian mantissa and a power-of-ten exponent byte, at bytes 1..4 and 13..16).
 * Named {@code G-950} (service 78f2): after the app's time write (02 + UTC) it indicates the user profile it holds on
 * 8a82 ({@code user=empty}, the default, or {@code user=GENDER,AGE,HEIGHT} with the scale's gender code 1 or 2);
 * the app answers 22 (profile fine) or 51 (its member's profile, which the scale then holds); then it indicates the
 * measurement on 8a24 (weight; with a profile also impedance) and, with a profile, the composition it was given on
 * 8a22 ({@code fat}, {@code water}, {@code muscle}, {@code bone} in the units the app shows, optional {@code bmr},
 * {@code vf}).
 */
class Scale extends Peripheral {
	private static final UUID PASSWORD = uuid("8a81"), FRAME = uuid("8a21"), PROFILE = uuid("8a82"), MEASURE = uuid("8a24"),
			APPEND = uuid("8a22");
	private final boolean g950;
	private int[] user;

	Scale(Map<String, String> keys) {
		super(keys, "0202B 00000000", "D0:39:72:00:02:0B");
		// The name key can select the G-950 layout, compared without regard to case.
		g950 = name.equalsIgnoreCase("G-950");
		if (g950) {
			characteristic("78f2", "8a81", PROPERTY_WRITE | PROPERTY_READ);
			characteristic("78f2", "8a82", PROPERTY_INDICATE);
			characteristic("78f2", "8a24", PROPERTY_INDICATE);
			characteristic("78f2", "8a22", PROPERTY_INDICATE);
			characteristic("78f2", "8a20", PROPERTY_READ);
			String u = key("user", "empty");
			if (!u.equals("empty")) {
				String[] p = u.split(",");
				// Kept as gender, age and height times ten: user=1,30,170 holds 1, 30, 1700.
				user = new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]) * 10};
			}
		} else {
			characteristic("78a2", "8a21", PROPERTY_INDICATE);
			characteristic("78a2", "8a81", PROPERTY_WRITE | PROPERTY_READ);
		}
		required("weight");
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (!ch.equals(PASSWORD) || v.length == 0) return;
		// Frame: byte 0 is zero, weight at 1..4, eight zero bytes at 5..12, impedance at 13..16;
		// weight=72.35 puts 43 1C 00 FE at bytes 1..4.
		if (!g950 && v[0] == 0x02) {
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			f.write(0);
			float32(f, number("weight", 0), 2);
			for (int i = 5; i < 13; i++) f.write(0);
			float32(f, number("impedance", 0), 1);
			notify(FRAME, f.toByteArray());
		} else if (g950 && v[0] == 0x02 && v.length == 5) {
			int[] u = user == null ? new int[3] : user;
			// The height goes out as its low byte, then its next four bits, so 1700 gives A4 06.
			notify(PROFILE, new byte[] {(byte) 0xC0, 0x07, 1, (byte) u[0], (byte) u[1], (byte) u[2], (byte) (u[2] >> 8 & 0x0F)});
		} else if (g950 && v[0] == 0x51 && v.length >= 7) {
			// The app's profile sits at bytes 3..6, with the height word read back the same way it
			// is sent.
			user = new int[] {v[3], v[4], (v[5] & 0xFF) | (v[6] & 0x0F) << 8};
			measure();
		} else if (g950 && v[0] == 0x22) {
			// 22 keeps whatever profile is held, which may be none.
			measure();
		}
	}

	/** G-950: the weight (with a profile, impedance and the composition too). */
	private void measure() {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		// The first byte is 04 with a profile and 0 without; the weight is followed by a zero
		// field of the same form.
		m.write(user == null ? 0 : 0x04);
		float32(m, number("weight", 0), 2);
		float32(m, 0, 2);
		if (user != null) {
			float32(m, number("impedance", 0), 1);
			m.write(1);
			m.write(0);
		}
		notify(MEASURE, m.toByteArray());
		if (user == null) return;
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		// Bits 01, 04, 08, 20 and 40 are always set, 02 only with a bmr key and 10 only with a vf
		// key, and each optional field is written only when its bit is.
		int mask = 0x01 | 0x04 | 0x08 | 0x20 | 0x40 | (keys.containsKey("bmr") ? 0x02 : 0) | (keys.containsKey("vf") ? 0x10 : 0);
		a.write(mask);
		// Seconds since the epoch, little-endian in four bytes.
		long utc = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 4; i++) a.write((int) (utc >> (8 * i)) & 0xFF);
		a.write(1);
		if ((mask & 0x02) != 0) {
			int bmr = (int) number("bmr", 0);
			a.write(bmr & 0xFF);
			a.write(bmr >> 8 & 0xFF);
		}
		for (String k : new String[] {"fat", "water", "vf", "muscle", "bone"}) {
			if (k.equals("vf") && (mask & 0x10) == 0) continue;
			// Tenths in 12 bits, with the high four bits of the second byte set: fat=23.4 gives
			// 234, sent as EA F0; only values up to 409.5 fit.
			int t = (int) Math.round(number(k, 0) * 10);
			a.write(t & 0xFF);
			a.write(0xF0 | (t >> 8 & 0x0F));
		}
		notify(APPEND, a.toByteArray());
	}

	/** A 24-bit little-endian mantissa and an exponent byte (power of ten, two's complement), with the given decimals. */
	private static void float32(ByteArrayOutputStream b, double v, int decimals) {
		// Rounded to the given decimals, so weight 72.349 with 2 decimals sends 7235.
		long m = Math.round(v * Math.pow(10, decimals));
		b.write((int) m & 0xFF);
		b.write((int) (m >> 8) & 0xFF);
		b.write((int) (m >> 16) & 0xFF);
		// The exponent is -decimals as a signed byte: 2 decimals give FE, 1 gives FF.
		b.write(-decimals & 0xFF);
	}
}
