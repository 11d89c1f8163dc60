/*
 * Keeps the emulated devices in range in static lists and drives a main-looper Handler. Every 500
 * ms of app time, the Handler does discovery bookkeeping and calls each device's advertise. put
 * handles the device action and starts that loop on first use. at looks a device up by MAC. reset
 * stops the loop and empties the lists so the next app launch starts with nothing in range.
 */
package tw.com.draveria.runner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner's action {@code device KIND key=value ...}: puts a stand-in device of that kind in range (see
 * {@link Peripheral} for how a kind is added; one with the same MAC goes out of range), takes all out of range
 * ({@code device none}), or with kind {@code phone} sets up the phone itself: {@code ble=no} (a phone without
 * Bluetooth LE), {@code bluetooth=off|on}. Devices in range advertise every half second of app time.
 */
public final class Devices {
	/**
	 * Maps each kind name to its constructor in insertion order, so the unknown-kind error lists
	 * kinds in registration order.
	 */
	static final Map<String, Function<Map<String, String>, Peripheral>> KINDS = new LinkedHashMap<>();
	static {
		// one line a kind: KINDS.put("name", SomeDevice::new);
		KINDS.put("scale", Scale::new);
		KINDS.put("bp", BloodPressureMeter::new);
		KINDS.put("glucose", GlucoseMeter::new);
		KINDS.put("taidoc", TaidocMeter::new);
		KINDS.put("thermometer", ThermometerDevice::new);
		KINDS.put("ecg", EcgBox::new);
		KINDS.put("band", Band::new);
		KINDS.put("band-a2", BandA2::new);
	}

	/**
	 * Devices in range in the order they were put; adding one drops any earlier device with an
	 * equal BluetoothDevice.
	 */
	private static final List<Peripheral> inRange = new ArrayList<>();
	/**
	 * Holds each device's kind name, keyed by identity, for the query form of put.
	 */
	private static final Map<Peripheral, String> kinds = new java.util.IdentityHashMap<>();
	private static final long ADVERTISING_MS = 500, DISCOVERY_MS = 12000;
	/**
	 * The uptime when discovery was first seen running, or -1 while it is not running.
	 */
	private static long discovering = -1;
	private static Handler radio;

	private Devices() {}

	/** Plays {@code device KIND keys}; with no keys, a kind in range answers what it holds (e.g. the settings a band got), else null. */
	static String put(String kind, Map<String, String> keys) {
		// A known kind with no keys is a query answered with one line per matching device. With
		// none in range it falls through and puts a new device with default keys.
		if (keys.isEmpty() && KINDS.containsKey(kind)) {
			StringBuilder b = new StringBuilder();
			for (Peripheral p : inRange) if (kind.equals(kinds.get(p))) b.append("device ").append(kind).append(' ').append(p).append('\n');
			if (b.length() > 0) return b.toString().trim();
		}
		if (kind.equals("phone")) {
			phone(keys);
		} else if (kind.equals("none")) {
			inRange.clear();
		} else {
			inRange(kind, keys);
		}
		// The loop starts once, on the first device action of any kind, and reschedules itself
		// until reset.
		if (radio == null) {
			radio = new Handler(Looper.getMainLooper());
			radio.postDelayed(Devices::advertise, ADVERTISING_MS);
		}
		return null;
	}

	private static void inRange(String kind, Map<String, String> keys) {
		Function<Map<String, String>, Peripheral> k = KINDS.get(kind);
		if (k == null) throw new IllegalArgumentException("no device kind " + kind + "; kinds: " + KINDS.keySet());
		Peripheral p = k.apply(keys);
		inRange.removeIf(x -> x.device.equals(p.device));
		inRange.add(p);
		kinds.put(p, kind);
		// Classic devices take their bond state from bonded (default yes) and, when bonded, are
		// added to the adapter's bonded set.
		if (p.classic()) {
			shadowOf(p.device).setBondState(p.key("bonded", "yes").equals("no") ? BluetoothDevice.BOND_NONE : BluetoothDevice.BOND_BONDED);
			Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
			if (p.device.getBondState() == BluetoothDevice.BOND_BONDED) bonded.add(p.device);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		}
	}

	/** One round of the radio: the phone's discovery (it runs 12 s, as on a phone) and the devices' adverts. */
	private static void advertise() {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		long now = SystemClock.uptimeMillis();
		// Discovery is noticed on the first tick after it starts, so the started broadcast lags by
		// up to 500 ms; after 12 s the adapter's discovery is cancelled.
		if (a.isDiscovering() && discovering < 0) {
			discovering = now;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		} else if (a.isDiscovering() && now - discovering >= DISCOVERY_MS) {
			a.cancelDiscovery();
		}
		// Finished is broadcast once, whether discovery was cancelled here or stopped elsewhere,
		// and discovering goes back to -1.
		if (!a.isDiscovering() && discovering >= 0) {
			discovering = -1;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		// Iterating over a copy means a device that changes the list while advertising does not
		// disturb the loop.
		for (Peripheral p : new ArrayList<>(inRange)) p.advertise();
		// reset nulls radio, so a tick already running does not schedule another.
		if (radio != null) radio.postDelayed(Devices::advertise, ADVERTISING_MS);
	}

	/** The device in range with this MAC address, or null. */
	static Peripheral at(String mac) {
		// The comparison ignores case, so lowercase MACs match.
		for (Peripheral p : inRange) if (p.device.getAddress().equalsIgnoreCase(mac)) return p;
		return null;
	}

	private static void phone(Map<String, String> keys) {
		for (Map.Entry<String, String> e : keys.entrySet()) {
			// Only yes, on or true count as on; any other value means off.
			boolean on = e.getValue().matches("yes|on|true");
			if (e.getKey().equals("ble")) {
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, on);
			} else if (e.getKey().equals("bluetooth")) {
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
			} else if (e.getKey().equals("call")) {
				// a call rings (call=NUMBER) or ends (call=end), as the phone broadcasts it
				boolean end = e.getValue().equals("end");
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
						.putExtra(TelephonyManager.EXTRA_STATE, end ? TelephonyManager.EXTRA_STATE_IDLE : TelephonyManager.EXTRA_STATE_RINGING)
						.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, end ? "" : e.getValue()));
			} else {
				throw new IllegalArgumentException("phone keys: ble=yes|no bluetooth=on|off call=NUMBER|end");
			}
		}
	}

	/** Takes all devices out of range (the runner's app is closed). */
	static void reset() {
		// the band SDK's manager lives as long as the app's process: it ends with the runner's app
		com.calrovia.ble.LsBleManager.getInstance().stopDataReceiveService();
		// The service is stopped first, while the instance is still reachable, and only then is
		// the static field cleared.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.calrovia.ble.LsBleManager.class, "mInstance", null);
		inRange.clear();
		kinds.clear();
		// Pending ticks are dropped and the discovery state is forgotten, so the next put starts a
		// fresh loop.
		if (radio != null) radio.removeCallbacksAndMessages(null);
		radio = null;
		discovering = -1;
	}
}
