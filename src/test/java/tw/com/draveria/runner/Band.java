/*
 * Emulates an A5 band over GATT. The constructor declares its characteristics and
 * device-information strings. Enabling A501 indications starts a login exchange. Writes on A502
 * are reassembled from 20-byte frames into packets, which packet() dispatches by command.
 * Answering the login schedules sendData, which builds the device info, totals, heart-rate and
 * sleep packets. send wraps each packet in the AA01 header and a CRC32 and splits it into frames
 * indicated on A501. The frame serial and the reassembly buffer belong to each instance, and
 * written settings land in settings for toString.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in A5 smart band (not the app's code), kind {@code band}: {@code mac}, {@code model} (5 characters, "A5HRM"),
 * {@code firmware} ("A883"), the day's {@code steps}, {@code calories} (kcal), {@code distance} (m), {@code minutes}
 * (exercise time), {@code hr} (readings five minutes apart, the last one now, e.g. {@code hr=70,72,75}) and
 * {@code sleep} (raw sleep levels five minutes apart, the last one now, as the band keeps them day and night;
 * {@code 3x12} is twelve threes).
 * It serves A500 (A501 indicate, A502 write), fcc0 (fcc7 indicate, fcc6 write) and 180a, and speaks the frames of
 * the SDK's DataPackageHandler (serial, frame count, frame serial, then version AA01, command, payload, CRC32):
 * once A501 indications are on it sends its login request (0x01); when the app's answer (0x81, 01) comes it sends
 * its device info (0x50), the day's totals (0x51: steps, time, exercise amount, calories, exercise time, distance,
 * status, battery), the heart rates (0x73) and the raw sleep (0x52) as raw.PatternBuilder reads them. It keeps
 * what the app writes to it: the user info (0x02), alarms (0x03), call reminder switch (0x04) and the numbers of
 * incoming calls on fcc6 ({@link #settings}).
 */
public class Band extends Peripheral {
	private static final String A500 = "a500", A501 = "a501", A502 = "a502";
	private static final int SLEEP_PACKET = 120;
	/** What reached the band, by setting: "user", "alarms", "call reminder", "call"; the last one written stands. */
	public final Map<String, String> settings = new LinkedHashMap<>();
	/**
	 * Counts outgoing packets. send keeps its low 15 bits and sets the top bit, so the first
	 * packet carries serial 0x8001.
	 */
	private int serial = 1;
	/**
	 * Body bytes of the app packet being reassembled: frame number 1 clears it, and the last frame
	 * hands its contents to packet().
	 */
	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

	/**
	 * A501 is the only indicate characteristic that send uses, so every packet from the band goes
	 * out there.
	 */
	Band(Map<String, String> keys) {
		super(keys, "GSH_HR", "C1:D2:E3:F4:A5:B6");
		characteristic(A500, A501, PROPERTY_INDICATE);
		characteristic(A500, A502, PROPERTY_WRITE);
		characteristic("fcc0", "fcc7", PROPERTY_INDICATE);
		characteristic("fcc0", "fcc6", PROPERTY_WRITE);
		characteristic("fcc0", "fcc8", PROPERTY_READ);
		text("180a", "2a29", "GSH");
		text("180a", "2a24", model());
		text("180a", "2a26", key("firmware", "A883"));
	}

	/** What reached the band: "mac M: setting value; ...". */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(device.getAddress());
		// A colon-separated MAC is 17 characters long, so the first setting follows ": " and later
		// ones follow "; ", e.g. "C1:D2:E3:F4:A5:B6: user weight 70 kg, ...; call reminder on".
		for (Map.Entry<String, String> e : settings.entrySet()) b.append(b.length() == 17 ? ": " : "; ").append(e.getKey()).append(' ').append(e.getValue());
		return b.toString();
	}

	private String model() {
		// Padding with spaces and then cutting makes the model exactly five characters: "A5"
		// becomes "A5   " and a longer name is truncated.
		return (key("model", "A5HRM") + "     ").substring(0, 5);
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] value) {
		// Any nonzero first byte enables indications. 100 ms later, through later(), the login
		// request sends the MAC's twelve hex digits without colons.
		if (ch.equals(uuid(A501)) && value.length > 0 && value[0] != 0)
			later(100, () -> send(0x01, device.getAddress().replace(":", "").getBytes(StandardCharsets.US_ASCII)));
	}

	@Override
	protected void onWrite(UUID ch, byte[] value) {
		// An fcc6 write with 0xB1 at index 2 carries a phone number from index 3 up to the last
		// two bytes, so 12 bytes give a 7-character number. It never reaches the framed path
		// below.
		if (ch.equals(uuid("fcc6")) && value.length > 5 && (value[2] & 0xFF) == 0xB1) {
			settings.put("call", new String(value, 3, value.length - 5, StandardCharsets.US_ASCII));
			return;
		}
		// Writes on any other characteristic, or shorter than the 4-byte header plus one body
		// byte, are ignored.
		if (!ch.equals(uuid(A502)) || value.length < 5) return;
		// a packet from the app in frames (4 header bytes: serial, count, frame number; up to 16 body bytes), a write
		// each or back to back; the joined body: AA01, command, payload, CRC32
		for (int o = 0; o < value.length; o += 20) {
			// Index 2 holds the frame count and index 3 the 1-based frame number, and the packet
			// is complete when they match. A 28-byte write holding two frames contributes 16 + 4
			// body bytes.
			if (value[o + 3] == 1) incoming.reset();
			incoming.write(value, o + 4, Math.min(20, value.length - o) - 4);
			if (value[o + 3] == value[o + 2]) packet(incoming.toByteArray());
		}
	}

	private void packet(byte[] all) {
		// The packet needs two version bytes, a command and four CRC bytes. The version and CRC
		// are dropped, leaving the command followed by the payload in body.
		if (all.length < 2 + 1 + 4) return;
		byte[] body = new byte[all.length - 2 - 4];
		System.arraycopy(all, 2, body, 0, body.length);
		int cmd = body[0] & 0xFF;
		// The login answer 0x81 with result 1 starts the upload 100 ms later; any other result
		// sends nothing.
		if (cmd == 0x81 && body.length > 1 && body[1] == 1) {
			later(100, this::sendData);
		} else if (cmd == 0x02) {
			// The weight float is at index 1, the height at 5 and the target at 10. Each is an
			// exponent byte plus a 3-byte mantissa, decoded by fraction.
			settings.put("user", "weight " + fraction(body, 1) + " kg, height " + fraction(body, 5) + " m, target " + fraction(body, 10));
		} else if (cmd == 0x03) {
			StringBuilder b = new StringBuilder(body[1] == 0 ? "off" : "");
			// Alarms are 9-byte records from index 3: number, on flag, hour, minute, repeat-day
			// bits, then four unread bytes. A zero at index 1 records just "off".
			for (int i = 3; body[1] != 0 && i + 8 < body.length; i += 9)
				b.append(b.length() > 0 ? "; " : "").append(String.format("%d %s %02d:%02d days %s", body[i], body[i + 1] == 1 ? "on" : "off",
						body[i + 2], body[i + 3], days(body[i + 4])));
			settings.put("alarms", b.toString());
		} else if (cmd == 0x04) {
			settings.put("call reminder", body[1] == 1 ? "on" : "off");
		}
	}

	/** The day's records, one packet each. */
	private void sendData() {
		// One timestamp in seconds serves every packet, so the newest heart-rate and sleep samples
		// all fall on now.
		long now = System.currentTimeMillis() / 1000;
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		// Device info is six MAC bytes, five model characters and four firmware characters padded
		// with spaces, followed by fixed bytes.
		for (String s : device.getAddress().split(":")) info.write(Integer.parseInt(s, 16));
		info.writeBytes(model().getBytes(StandardCharsets.US_ASCII));
		info.writeBytes((key("firmware", "A883") + "    ").substring(0, 4).getBytes(StandardCharsets.US_ASCII));
		info.writeBytes("A5  ".getBytes(StandardCharsets.US_ASCII));
		info.write(0x30);
		info.writeBytes(new byte[] {1, 0, 0, 0, 0});
		send(0x50, info.toByteArray());
		// Totals are sent only when steps is given; missing calories, minutes and distance then go
		// as zero.
		if (keys.containsKey("steps")) {
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			put(d, (long) number("steps", 0), 3);
			put(d, now, 4);
			put(d, 0, 2);
			d.write(0xFE); // calories: exponent -2, then hundredths
			// Calories go as hundredths in three bytes after the exponent byte: 123.45 kcal
			// becomes 12345.
			put(d, Math.round(number("calories", 0) * 100), 3);
			put(d, (long) number("minutes", 0), 2);
			put(d, (long) number("distance", 0), 2);
			d.write(0xA0); // battery 5, awake, intensity 0
			d.write(100);
			send(0x51, d.toByteArray());
		}
		List<Integer> hr = list("hr");
		// The first reading's time is counted back 300 s per reading, so three readings start at
		// now - 600.
		if (!hr.isEmpty()) send(0x73, series(now - (hr.size() - 1) * 300L, hr, 0));
		// For example, 130 samples make two packets: the first starts at now - 129*300 with 1
		// still to come, the second at now - 9*300 with 0.
		List<Integer> sleep = list("sleep");
		// the sleep in packets of at most 120 samples (ten hours), each with its own start and the packets still to come
		for (int from = 0; from < sleep.size(); from += SLEEP_PACKET)
			send(0x52, series(now - (sleep.size() - 1 - from) * 300L, sleep.subList(from, Math.min(sleep.size(), from + SLEEP_PACKET)),
					(sleep.size() - 1 - from) / SLEEP_PACKET));
	}

	/** utc, spacing (in 5 s: 60 is five minutes), packets still to come, count, one byte a value. */
	private static byte[] series(long utc, List<Integer> values, int remaining) {
		ByteArrayOutputStream d = new ByteArrayOutputStream();
		put(d, utc, 4);
		d.write(60);
		put(d, remaining, 2);
		put(d, values.size(), 2);
		// The header is 4 + 1 + 2 + 2 big-endian bytes. Each value is written as one byte, so only
		// its low 8 bits survive.
		for (int v : values) d.write(v);
		return d.toByteArray();
	}

	/** One packet (version AA01, command, payload, CRC32) in frames of 16 body bytes. */
	private void send(int command, byte[] payload) {
		// The body holds 2 version bytes, the command, the payload and 4 CRC bytes, so a 7-byte
		// payload makes 14.
		byte[] body = new byte[2 + 1 + payload.length + 4];
		body[0] = (byte) 0xAA;
		body[1] = 0x01;
		body[2] = (byte) command;
		System.arraycopy(payload, 0, body, 3, payload.length);
		CRC32 crc = new CRC32();
		crc.update(body, 0, body.length - 4);
		// The CRC32 of everything before it is stored big-endian in the last four bytes.
		for (int i = 0; i < 4; i++) body[body.length - 4 + i] = (byte) (crc.getValue() >>> (24 - 8 * i));
		// A 33-byte body becomes three frames of 16, 16 and 1 body bytes. Each frame carries the
		// same serial, the frame count and its own number.
		int s = 0x8000 | serial++ & 0x7FFF, count = (body.length + 15) / 16;
		for (int f = 0; f < count; f++) {
			int n = Math.min(16, body.length - f * 16);
			byte[] frame = new byte[4 + n];
			frame[0] = (byte) (s >> 8);
			frame[1] = (byte) s;
			frame[2] = (byte) count;
			frame[3] = (byte) (f + 1);
			System.arraycopy(body, f * 16, frame, 4, n);
			notify(uuid(A501), frame);
		}
	}

	private List<Integer> list(String k) {
		List<Integer> l = new ArrayList<>();
		for (String v : key(k, "").split(",")) {
			String[] r = v.trim().split("x"); // "3x12": the value 3, twelve times
			// An empty list or item adds nothing, "70,3x2" gives 70, 3, 3, and a non-number throws
			// NumberFormatException.
			for (int i = 0; !v.trim().isEmpty() && i < (r.length > 1 ? Integer.parseInt(r[1]) : 1); i++) l.add(Integer.parseInt(r[0]));
		}
		return l;
	}

	private static void put(ByteArrayOutputStream d, long v, int bytes) {
		// Big-endian, with the most significant of the requested bytes first; bits above them are
		// dropped.
		for (int i = bytes - 1; i >= 0; i--) d.write((int) (v >>> (8 * i)) & 0xFF);
	}

	/** A FLOAT of the user info: exponent byte, 3-byte mantissa. */
	private static String fraction(byte[] b, int at) {
		// The exponent byte is signed, so 0xFF with mantissa 705 gives 70.5.
		int m = (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
		return java.math.BigDecimal.valueOf(m, -b[at]).stripTrailingZeros().toPlainString();
	}

	/** Repeat-day bits as day numbers, Monday 1. */
	private static String days(int bits) {
		StringBuilder b = new StringBuilder();
		// Bit 0 is day 1, so bits 0x41 give "1,7" and no bits give "none".
		for (int d = 0; d < 7; d++) if ((bits & 1 << d) != 0) b.append(b.length() > 0 ? "," : "").append(d + 1);
		return b.length() == 0 ? "none" : b.toString();
	}
}
