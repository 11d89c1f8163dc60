/*
 * Simulates a classic-Bluetooth glucose meter that answers a fixed request-reply protocol over an
 * RFCOMM stream. The base class hands serve the connection's streams. serve then loops: it reads
 * one whole 8-byte command and writes back a pair of checksummed frames, reading glucose and code
 * afresh each time so that a changed key applies to the next command.
 */
package tw.com.draveria.runner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Stand-in classic-Bluetooth glucose meter (not the app's code), kind {@code taidoc}: {@code glucose} (mg/dL),
 * {@code code} (the meter's status byte the app wants between 1 and 9; default 1), {@code name} (default
 * "Taidoc-Device"), {@code bonded=yes|no} (paired with the phone, default yes). Found by the phone's discovery and
 * reached over RFCOMM: to each 8-byte command {@code 51 CMD d0 d1 d2 d3 A3 sum} it answers two 8-byte frames
 * {@code 51 54 00 00 00 00 A5 sum} and, for command 26 (read the last reading),
 * {@code 51 26 GLU_lo GLU_hi 00 CODE A5 sum}.
 */
class TaidocMeter extends Peripheral {
	TaidocMeter(Map<String, String> keys) {
		super(keys, "Taidoc-Device", "00:12:A1:00:26:01");
		// Only glucose is passed to required; name has a default in the super call, and code falls
		// back to 1 where it is read.
		required("glucose");
	}

	@Override
	protected boolean classic() {
		return true;
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException {
		byte[] cmd = new byte[8];
		for (;;) {
			// Gathers exactly eight bytes, since one read may return fewer; an end of stream, even
			// partway through a command, ends serve.
			for (int n = 0; n < cmd.length; ) {
				int r = in.read(cmd, n, cmd.length - n);
				if (r < 0) return;
				n += r;
			}
			int glu = (int) number("glucose", 0);
			// Both frames start with a zero checksum slot, and the second echoes the command byte
			// at index 9; the command's data bytes and checksum are never checked.
			byte[] reply = {0x51, 0x54, 0, 0, 0, 0, (byte) 0xA5, 0, 0x51, cmd[1], 0, 0, 0, 0, (byte) 0xA5, 0};
			if (cmd[1] == 0x26) {
				// Glucose goes low byte first, so 131 gives 0x83 then 0x00; values above 65535
				// lose their high bits in the casts.
				reply[10] = (byte) glu;
				reply[11] = (byte) (glu >> 8);
				reply[13] = (byte) number("code", 1);
			}
			// Each frame's last byte is the low byte of the unsigned sum of its first seven, so
			// 0x51+0x54+0xA5 = 330 makes the fixed first frame end in 0x4A; this runs after the
			// reading is filled in so the sum covers it.
			for (int f = 0; f < 16; f += 8) {
				int sum = 0;
				for (int i = f; i < f + 7; i++) sum += reply[i] & 0xFF;
				reply[f + 7] = (byte) sum;
			}
			out.write(reply);
			out.flush();
		}
	}
}
