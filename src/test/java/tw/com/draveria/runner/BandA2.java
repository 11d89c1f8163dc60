/*
 * Emulates an A2 band whose state moves from unpaired to verified to paired through command writes
 * on 8a81. A matching broadcast ID draws a random challenge, and a correct XOR answer sets
 * verified. A user number is then stored, and the disconnect command marks the band paired and
 * changes its advertised name. Events go out on 8a82 as an event byte plus arguments. Records go
 * out on 8a11 as little-endian fields, only once per instance. toString reports the user number
 * and the decoded user info.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in A2 band (not the app's code), kind {@code band-a2}: {@code id} (its broadcast ID, 8 hex digits),
 * {@code manufacturer} (default "GSH"), {@code password} (8 hex digits, default 5A5A1234), {@code firmware} (A201),
 * {@code sn} (serial number, default the id), {@code mac}; and the pedometer records it holds, one value a record in
 * comma-separated lists: {@code steps}, {@code calories} (kcal), {@code distance} (m), {@code minutes} (exercise time),
 * {@code sleep} (sleep status 0-3), {@code intensity} (0-7), {@code at} (today's HH:mm of each record; default 08:00,
 * 09:00, ...). It speaks the A2 frames app.device.state.ProtocolCenter describes, on service 7801 (commands to it on
 * 8a81, events from it on 8a82, records on 8a11) and device information on 180a. Put in range unpaired, it advertises
 * "1405A0" + id; it sends its password when indications on 8a82 are switched on, answers the broadcast ID with a random
 * number, checks the XOR answer, keeps the user number and user info written to it, and once told to disconnect
 * advertises "0405A0" + id. Paired, after the time is written it sends its records (once; a later sync gets none) and
 * then "upload complete".
 */
class BandA2 extends Peripheral {
	private static final UUID COMMAND = uuid("8a81"), EVENT = uuid("8a82"), RECORD = uuid("8a11");
	private final String id;
	private final byte[] password;
	/**
	 * Holds the latest challenge. It stays null until a broadcast ID matches, and the XOR check
	 * fails while it is null.
	 */
	private byte[] random;
	/**
	 * sent is never cleared, so after the first sync only the completion event goes out.
	 */
	private boolean verified, paired, sent;
	private int user;
	/** The last user info written to it (height, stride, weight SFLOATs and the unit bytes). */
	byte[] userInfo;

	BandA2(Map<String, String> keys) {
		super(keys, "1405A0" + keys.get("id"), "D0:39:72:A2:00:01");
		required("id");
		id = key("id", "").toUpperCase();
		// hex reads pairs of digits, so an odd trailing digit is dropped; the XOR check reads the
		// first four password bytes.
		password = hex(key("password", "5A5A1234"));
		characteristic("7801", "8a81", PROPERTY_WRITE);
		characteristic("7801", "8a82", PROPERTY_INDICATE);
		characteristic("7801", "8a11", PROPERTY_INDICATE);
		text("180a", "2a29", key("manufacturer", "GSH"));
		text("180a", "2a24", key("model", "LS405"));
		text("180a", "2a25", key("sn", id));
		text("180a", "2a26", key("firmware", "A201"));
		text("180a", "2a27", key("hardware", "A2"));
		text("180a", "2a28", key("software", "B0"));
	}

	/** What it holds: "mac: user number N; user height H m, stride S m, weight W kg|lb, km|mile, 24-hour|12-hour clock". */
	@Override
	public String toString() {
		// Without a user number the user info follows the MAC after ": "; with one it follows the
		// number after "; ".
		String s = device.getAddress() + (user > 0 ? ": user number " + user : "");
		if (userInfo == null) return s;
		return s + (user > 0 ? "; " : ": ") + "user height " + sfloat(0) + " m, stride " + sfloat(2) + " m, weight " + sfloat(4)
				+ (userInfo[6] == 1 ? " lb, " : " kg, ") + (userInfo[7] == 1 ? "mile" : "km") + ", " + (userInfo[8] == 1 ? "12" : "24") + "-hour clock";
	}

	/** The user info's SFLOAT at this offset: little-endian, a 4-bit exponent over a 12-bit mantissa. */
	private String sfloat(int at) {
		int v = userInfo[at] & 0xFF | userInfo[at + 1] << 8;
		// v << 20 >> 20 sign-extends the low 12 bits into the mantissa, and v >> 12 is the
		// exponent, negated into the scale. For example, bytes AF F0 give mantissa 175 and
		// exponent -1, read as 17.5.
		return java.math.BigDecimal.valueOf(v << 20 >> 20, -(v >> 12)).stripTrailingZeros().toPlainString();
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] v) {
		// Switching on 8a82 indications sends event A0 carrying the password bytes.
		if (ch.equals(EVENT) && v.length > 0 && v[0] != 0) notify(EVENT, frame(0xA0, password));
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (!ch.equals(COMMAND) || v.length == 0) return;
		// The first byte is the command and the rest are its arguments.
		byte[] args = Arrays.copyOfRange(v, 1, v.length);
		switch (v[0]) {
		case 0x21: // broadcast ID: the pairing challenge
			// A band that is already paired, or any ID other than its own, disconnects without a
			// challenge.
			if (paired || !Arrays.equals(args, hex(id))) {
				disconnect();
				return;
			}
			random = new byte[4];
			new Random().nextBytes(random);
			notify(EVENT, frame(0xA1, random));
			break;
		case 0x20: // random number XOR password
			byte[] expected = new byte[4];
			// The expected answer is each challenge byte XOR the matching password byte; any
			// mismatch disconnects.
			for (int i = 0; random != null && i < 4; i++) expected[i] = (byte) (random[i] ^ password[i]);
			verified = random != null && Arrays.equals(args, expected);
			if (!verified) disconnect();
			break;
		case 0x51:
			// The user number is kept only after verification and is stored from a signed byte.
			if (verified && args.length > 0) user = args[0];
			break;
		case 0x04:
			userInfo = args;
			break;
		case 0x02:
			// Only a paired band answers the time write with its records.
			if (paired) send();
			break;
		case 0x22:
			// Pairing needs both verification and a user number. The band disconnects either way,
			// and on success renames itself for later adverts.
			if (verified && user > 0) {
				paired = true;
				rename("0405A0" + id);
			}
			disconnect();
			break;
		default:
			break;
		}
	}

	/** Its records, one indication each (the first time only), then "upload complete". */
	private void send() {
		String[] steps = list("steps");
		// The day is formatted in the default zone, while times are parsed in Asia/Shanghai and
		// counted in seconds from 2010-01-01 00:00 in that zone.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		clock.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// Records stop at the first empty steps item, so steps=100,,200 sends one record.
		for (int i = 0; !sent && i < steps.length && !steps[i].isEmpty(); i++) {
			String at = item("at", i, String.format("%02d:00", 8 + i));
			long seconds;
			try {
				seconds = (clock.parse(day + " " + at).getTime() - clock.parse("2010-01-01 00:00").getTime()) / 1000;
			} catch (ParseException e) {
				throw new IllegalArgumentException("at: HH:mm");
			}
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			r.write(0x7A); // walk steps, time, calories, exercise time, distance, status
			le(r, Long.parseLong(steps[i].trim()), 3);
			le(r, seconds, 4);
			// Calories go as tenths in three bytes: 12.3 kcal becomes 123.
			le(r, Math.round(Double.parseDouble(item("calories", i, "0")) * 10), 3);
			r.write(-1 & 0xFF);
			le(r, Long.parseLong(item("minutes", i, "0")), 2);
			le(r, Long.parseLong(item("distance", i, "0")), 2);
			// The status byte holds sleep in bits 3-4 and intensity in bits 5-7, so sleep 2 with
			// intensity 3 gives 0x70.
			r.write((Integer.parseInt(item("sleep", i, "0")) & 3) << 3 | (Integer.parseInt(item("intensity", i, "0")) & 7) << 5);
			notify(RECORD, r.toByteArray());
		}
		// This is set even when no record went out, so only the first sync can ever carry records.
		sent = true;
		notify(EVENT, new byte[] {(byte) 0xA2});
	}

	private String[] list(String k) {
		return key(k, "").split(",");
	}

	private String item(String k, int i, String def) {
		String[] l = list(k);
		// A missing or blank item falls back to def, so a short list leaves later records at their
		// defaults.
		return i < l.length && !l[i].trim().isEmpty() ? l[i].trim() : def;
	}

	private static void le(ByteArrayOutputStream b, long v, int n) {
		// Little-endian, lowest byte first.
		for (int i = 0; i < n; i++) b.write((int) (v >> (8 * i)) & 0xFF);
	}

	private static byte[] frame(int event, byte[] args) {
		byte[] f = new byte[args.length + 1];
		f[0] = (byte) event;
		System.arraycopy(args, 0, f, 1, args.length);
		return f;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
