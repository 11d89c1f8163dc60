/*
 * Plays an ECG box over the GATT table built in the constructor. onWrite checks the MAC-sum
 * command and takes the chosen sample rate and width, echoing each known command on fff5. The CCCD
 * write on fff3 starts stream, which then reschedules itself every 20 ms. stream works out how
 * many samples are due from the uptime since streaming began and packs them through sample, which
 * computes each value from its index alone, so frames keep pace with the clock however late a run
 * fires. onConnect clears the MAC check and the streaming flag, so each connection must pass the
 * command again.
 */
package tw.com.draveria.runner;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import android.os.SystemClock;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in ECG box (not the app's code), kind {@code ecg}: {@code bpm} (the heart rate it plays), {@code battery}
 * (%), {@code seconds} (how long it plays the heartbeat before its trace goes flat; default: as long as it is on,
 * 0: flat from the start), {@code hrv} (the beat-to-beat variation in ms: each R-R interval differs by it from the one
 * before, longer and shorter in turn; default 0, a perfectly regular trace). "GSH_ECG" with device information 180a
 * (2a29 "GSH ECG"), battery 180f/2a19 and service
 * fff0: the app writes commands on fff4, which the box echoes on fff5 as its answer (the code reads no answer, so
 * this is the plainest); after the MAC-sum command (CC and the sum of its address octets, big-endian) is right and
 * data notifications on fff3 are on, it streams 20-byte frames there at the sample rate the app chose (FC FF 10 512 Hz
 * 16-bit, the default; FA FF 08 512 Hz 8-bit; F3 80 10 / F1 80 08 at 256 Hz): a header byte with bit 7 set (and a
 * 7-bit frame counter), byte 1 unused, then 9 big-endian 16-bit samples or 18 8-bit ones (the sample's high byte).
 * The trace is a plain synthetic one: a flat line with one R peak (and a small T wave) a beat.
 */
class EcgBox extends Peripheral {
	private static final UUID COMMAND = uuid("fff4"), ANSWER = uuid("fff5"), DATA = uuid("fff3"), BATTERY = uuid("2a19");
	private int rate = 512;
	private boolean bits16 = true, macOk, streaming;
	/**
	 * start is the uptime when streaming began and sent the number of samples already framed;
	 * frame feeds the 7-bit counter and is not reset when streaming restarts.
	 */
	private long start, sent;
	private int frame;

	EcgBox(Map<String, String> keys) {
		super(keys, "GSH_ECG", "C4:BE:84:0E:C6:01");
		required("bpm");
		text("180a", "2a29", "GSH ECG");
		characteristic("fff0", "fff4", PROPERTY_WRITE | PROPERTY_READ);
		characteristic("fff0", "fff5", PROPERTY_NOTIFY);
		characteristic("fff0", "fff3", PROPERTY_NOTIFY);
		characteristic("180f", "2a19", PROPERTY_READ).setValue(new byte[] {(byte) number("battery", 100)});
	}

	@Override
	protected void onConnect() {
		macOk = false;
		streaming = false;
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		// Commands are always three bytes; any other length, or a write on another characteristic,
		// is ignored without an echo.
		if (!ch.equals(COMMAND) || v.length != 3) return;
		int cmd = v[0] & 0xFF;
		if (cmd == 0xCC) {
			int sum = 0;
			// The octets are summed as hex, e.g. 01:02:03:04:05:06 gives 21, so CC 00 15 passes;
			// any other byte pair clears macOk.
			for (String octet : device.getAddress().split(":")) sum += Integer.parseInt(octet, 16);
			macOk = ((v[1] & 0xFF) << 8 | (v[2] & 0xFF)) == sum;
		} else if (cmd == 0xFC || cmd == 0xFA || cmd == 0xF3 || cmd == 0xF1) {
			// Only byte 1 picks the rate (FF is 512 Hz, anything else 256) and only byte 2 the
			// width (10 is 16-bit), so the command byte only has to be one of the four.
			rate = (v[1] & 0xFF) == 0xFF ? 512 : 256;
			bits16 = v[2] == 0x10;
		} else {
			return;
		}
		// Reached only for a handled command, after its state is set.
		notify(ANSWER, v);
	}

	@Override
	protected void onDescriptorWrite(UUID ch, byte[] v) {
		// streaming keeps a second CCCD write from starting a second loop; a write that switches
		// DATA off is noticed later by stream itself.
		if (ch.equals(DATA) && enabled.contains(DATA) && macOk && !streaming) {
			streaming = true;
			start = SystemClock.uptimeMillis();
			sent = 0;
			later(20, this::stream);
		}
	}

	/** Sends the frames whose samples are due by now, then comes back in 20 ms while data notifications are on. */
	private void stream() {
		if (gatt == null || !enabled.contains(DATA)) {
			streaming = false;
			return;
		}
		int per = bits16 ? 9 : 18;
		// Samples due since start: 100 ms at 512 Hz gives 51, which at 9 per 16-bit frame sends 5
		// frames and leaves sent at 45.
		long due = (SystemClock.uptimeMillis() - start) * rate / 1000;
		while (sent + per <= due) {
			byte[] f = new byte[20];
			// & binds tighter than |, so the counter wraps every 128 frames and bit 7 is always
			// set.
			f[0] = (byte) (0x80 | frame++ & 0x7F);
			for (int i = 0; i < per; i++) {
				int s = sample(sent++);
				if (bits16) {
					f[2 + 2 * i] = (byte) (s >> 8);
					f[3 + 2 * i] = (byte) s;
				} else {
					// 8-bit frames carry only the high byte, so the R peak of 2000 arrives as 7.
					f[2 + i] = (byte) (s >> 8);
				}
			}
			notify(DATA, f);
		}
		later(20, this::stream);
	}

	/**
	 * Sample n of the trace: an R peak of 2000 at the start of each beat and a T wave of 300 after it; 0 once the seconds
	 * are up. The R-R intervals are in turn hrv/2 ms longer and shorter than the beat, so each differs by hrv from the last.
	 */
	private int sample(long n) {
		double t = (double) n / rate;
		// With seconds=0 every sample is 0; without the key the trace never goes flat.
		if (keys.containsKey("seconds") && t >= number("seconds", 0)) return 0;
		// The trace repeats every two beats; longer is the first beat of the pair in seconds (hrv
		// ms halved, then divided by 1000). With bpm=60 and hrv=100 the beats last 1.05 s and 0.95
		// s.
		double beat = 60.0 / number("bpm", 0), longer = beat + number("hrv", 0) / 2000, in = t % (2 * beat);
		// Moves the second beat of the pair back to its own start, so its R peak also lands at in
		// = 0.02 s.
		if (in >= longer) in -= longer;
		// Gaussian bumps measured from the beat's start: R centred at 20 ms with width 6 ms, T at
		// 250 ms with width 50 ms.
		double r = 2000 * Math.exp(-Math.pow((in - 0.02) / 0.006, 2)), tWave = 300 * Math.exp(-Math.pow((in - 0.25) / 0.05, 2));
		return (int) Math.round(r + tWave);
	}
}
