package tw.com.draveria.runner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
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
 * {@link Peripheral} for how a kind is added), or with kind {@code phone} sets up the phone itself:
 * {@code ble=no} (a phone without Bluetooth LE), {@code bluetooth=off|on}. Devices in range advertise every half
 * second of app time.
 */
public final class Devices {
	static final Map<String, Function<Map<String, String>, Peripheral>> KINDS = new LinkedHashMap<>();
	static {
		// one line a kind: KINDS.put("name", SomeDevice::new);
		KINDS.put("scale", Scale::new);
		KINDS.put("band-a2", BandA2::new);
	}

	private static final List<Peripheral> inRange = new ArrayList<>();
	private static final long ADVERTISING_MS = 500;
	private static Handler radio;

	private Devices() {}

	/** Plays {@code device KIND keys}. */
	static void put(String kind, Map<String, String> keys) {
		if (kind.equals("phone")) {
			phone(keys);
			return;
		}
		Function<Map<String, String>, Peripheral> k = KINDS.get(kind);
		if (k == null) throw new IllegalArgumentException("no device kind " + kind + "; kinds: " + KINDS.keySet());
		Peripheral p = k.apply(keys);
		inRange.removeIf(x -> x.device.equals(p.device));
		inRange.add(p);
		if (p.classic()) {
			shadowOf(p.device).setBondState(p.key("bonded", "yes").equals("no") ? BluetoothDevice.BOND_NONE : BluetoothDevice.BOND_BONDED);
			Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
			if (p.device.getBondState() == BluetoothDevice.BOND_BONDED) bonded.add(p.device);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		}
		if (radio == null) {
			radio = new Handler(Looper.getMainLooper());
			radio.postDelayed(Devices::advertise, ADVERTISING_MS);
		}
	}

	private static void advertise() {
		for (Peripheral p : new ArrayList<>(inRange)) p.advertise();
		if (radio != null) radio.postDelayed(Devices::advertise, ADVERTISING_MS);
	}

	/** The device in range with this MAC address, or null. */
	static Peripheral at(String mac) {
		for (Peripheral p : inRange) if (p.device.getAddress().equalsIgnoreCase(mac)) return p;
		return null;
	}

	private static void phone(Map<String, String> keys) {
		for (Map.Entry<String, String> e : keys.entrySet()) {
			boolean on = e.getValue().matches("yes|on|true");
			if (e.getKey().equals("ble")) {
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, on);
			} else if (e.getKey().equals("bluetooth")) {
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
			} else {
				throw new IllegalArgumentException("phone keys: ble=yes|no bluetooth=on|off");
			}
		}
	}

	/** Takes all devices out of range (the runner's app is closed). */
	static void reset() {
		inRange.clear();
		if (radio != null) radio.removeCallbacksAndMessages(null);
		radio = null;
	}
}
