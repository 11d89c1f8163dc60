/*
 * Holds one device's keys, GATT table and radio state, and joins them to the Bluetooth shadows.
 * The constructor registers the device and hooks connectGatt to attach, which binds a GattLink;
 * the link then sets gatt, fills enabled from CCCD writes and calls the on-hooks the kinds
 * override. The kinds talk back only through notify, later and disconnect, which all post to the
 * main looper and so run after the current callback. advertise is called once a round from
 * outside: it feeds the app's LE scans with scanRecord's bytes or sends a classic device's
 * discovery broadcast once. Classic devices are reached through the Rfcomm shadow and open, which
 * runs serve on its own thread.
 */
package tw.com.draveria.runner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stand-in device (not the app's code): one small plain peripheral, put in range by the runner's action
 * {@code device KIND key=value ...}. It lives under Robolectric's Bluetooth shadows: a {@link ShadowBluetoothDevice}
 * with the name and MAC it was given, advertised to the app's scans (legacy {@code startLeScan} callbacks and
 * {@code BluetoothLeScanner} ScanCallbacks, scan record with its name and service UUIDs) or, for a classic device,
 * found by discovery, bonded, and answering RFCOMM sockets. A {@code connectGatt} to it connects; its GATT table is
 * discovered; the app's writes, reads and CCCD writes reach the hooks below; {@link #notify} sends a value. Every
 * callback reaches the app's {@code BluetoothGattCallback} on the main looper, later, as on a phone ({@link GattLink}).
 *
 * <p>Adding a kind: write {@code class FooDevice extends Peripheral} in this package, whose constructor takes the
 * action's keys ({@code super(keys, "DefaultName", "AA:BB:CC:00:00:01")}; the keys {@code name}, {@code mac} and
 * {@code rssi} are read here; {@link #required} fails the action without a key), declares its GATT table with
 * {@link #characteristic} (and {@link #text} for a readable name such as 180a/2a29), and overrides what the device
 * does: {@link #onConnect}, {@link #onWrite}, {@link #onRead}, {@link #onDescriptorWrite} (notifications or
 * indications switched on: {@code enabled} holds those characteristics), sending the values it was given with
 * {@link #notify} (delivered only while enabled; later steps with {@link #later}; {@link #disconnect} drops the
 * link). A classic device returns true from {@link #classic} and talks over {@link #serve} instead. See
 * {@code Scale} and {@code BloodPressureMeter} for examples. Then add one line to {@link Devices}:
 * {@code KINDS.put("foo", FooDevice::new);}. The device sends only the values given in its keys, in the bytes the
 * app's parsers read; it computes nothing the app should compute.
 */
public abstract class Peripheral {
	/** The 16-bit Bluetooth base UUID, for short UUIDs such as "fff0". */
	public static UUID uuid(String s) {
		// Any other string must be a full UUID; fromString throws on text it cannot parse.
		return UUID.fromString(s.length() == 4 ? "0000" + s + "-0000-1000-8000-00805f9b34fb" : s);
	}

	/**
	 * The Client Characteristic Configuration descriptor; its low 64 bits equal the base UUID's,
	 * which scanRecord relies on to spot 16-bit services.
	 */
	public static final UUID CCCD = uuid("2902");

	protected final Map<String, String> keys;
	public final BluetoothDevice device;
	String name;
	final int rssi;
	final List<BluetoothGattService> services = new ArrayList<>();
	/**
	 * Characteristics the app switched on through their CCCD; GattLink fills and empties it and
	 * clears it on each new connection.
	 */
	final Set<UUID> enabled = new LinkedHashSet<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The app's link to this device while connected, else null. */
	BluetoothGatt gatt;
	private boolean found;

	protected Peripheral(Map<String, String> keys, String name, String mac) {
		this.keys = keys;
		this.name = key("name", name);
		this.rssi = (int) number("rssi", -55);
		// getRemoteDevice accepts only upper-case hex, so a mac key written in lower case is
		// upper-cased first.
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(key("mac", mac).toUpperCase(Locale.US));
		ShadowBluetoothDevice s = shadowOf(device);
		s.setName(this.name);
		// classic() runs here, before the subclass constructor body, so an override must not
		// depend on the subclass's fields.
		s.setType(classic() ? BluetoothDevice.DEVICE_TYPE_CLASSIC : BluetoothDevice.DEVICE_TYPE_LE);
		// From now on the app's connectGatt to this device goes through attach.
		s.setGattConnectionInterceptor(this::attach);
	}

	// ---- for the kinds

	/** The key's value, or def when the action did not give it. */
	protected String key(String k, String def) {
		String v = keys.get(k);
		return v == null ? def : v;
	}

	protected double number(String k, double def) {
		// The default goes through its text form, so a missing key parses back to def; a key that
		// is not a number throws NumberFormatException and fails the action.
		return Double.parseDouble(key(k, String.valueOf(def)));
	}

	/** The device advertises under another name from now on (a band once paired, for instance). */
	protected final void rename(String n) {
		name = n;
		shadowOf(device).setName(n);
	}

	/** Fails the action when the key is missing: the device sends only what it is given. */
	protected void required(String... ks) {
		for (String k : ks) if (!keys.containsKey(k)) throw new IllegalArgumentException("device needs " + k + "=...");
	}

	/** A characteristic of the device's GATT table (its service is added as needed); notify/indicate ones get a CCCD. */
	protected BluetoothGattCharacteristic characteristic(String service, String uuid, int properties) {
		BluetoothGattService s = null;
		// A characteristic of an already declared service UUID joins that service instead of
		// creating a second one.
		for (BluetoothGattService x : services) if (x.getUuid().equals(uuid(service))) s = x;
		if (s == null) services.add(s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
			// Only notify or indicate characteristics get a CCCD, so only they can ever enter
			// enabled.
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		s.addCharacteristic(c);
		return c;
	}

	/** A readable characteristic holding a fixed text (e.g. the 2a29 manufacturer name of service 180a). */
	protected BluetoothGattCharacteristic text(String service, String uuid, String value) {
		BluetoothGattCharacteristic c = characteristic(service, uuid, BluetoothGattCharacteristic.PROPERTY_READ);
		c.setValue(value.getBytes(StandardCharsets.UTF_8));
		return c;
	}

	/** The link came up (the app's connectGatt reached the device). */
	protected void onConnect() {}

	/** The app wrote value to characteristic ch. */
	protected void onWrite(UUID ch, byte[] value) {}

	/** The app reads characteristic ch; by default the value it holds. */
	protected byte[] onRead(UUID ch) {
		BluetoothGattCharacteristic c = find(ch);
		// A missing characteristic or one without a value reads as empty.
		return c == null || c.getValue() == null ? new byte[0] : c.getValue();
	}

	/** The app wrote a descriptor of ch; for the CCCD, value[0] != 0 means notifications or indications are on. */
	protected void onDescriptorWrite(UUID ch, byte[] value) {}

	/** A classic (RFCOMM) device talks here, on its own thread, over a socket the app connected. */
	protected void serve(InputStream fromApp, OutputStream toApp) throws IOException {}

	/** True for a classic Bluetooth device (found by discovery and bonded, reached by RFCOMM) instead of BLE. */
	protected boolean classic() {
		return false;
	}

	/** Sends value on ch as a notification or indication, when the app has switched them on and is connected. */
	protected final void notify(UUID ch, byte[] value) {
		// Posted, so a notify from inside a hook reaches the app after the hook's own callback;
		// gatt and enabled are checked when it runs, so a value sent after a drop or a switch-off
		// is lost.
		main.post(() -> {
			BluetoothGattCharacteristic c = find(ch);
			if (gatt == null || c == null || !enabled.contains(ch)) return;
			// The characteristic keeps the last value sent, which the default onRead then returns.
			c.setValue(value);
			GattLink.of(gatt).callback().onCharacteristicChanged(gatt, c, value.clone());
		});
	}

	protected final void later(long ms, Runnable r) {
		// Runs whether or not the app is still connected, so a repeating step must check gatt
		// itself, as EcgBox.stream does.
		main.postDelayed(r, ms);
	}

	/** The device drops the link. */
	protected final void disconnect() {
		main.post(() -> {
			// Posted, and does nothing when the app is no longer connected.
			if (gatt != null) GattLink.of(gatt).dropped();
		});
	}

	// ---- the radio

	BluetoothGattCharacteristic find(UUID ch) {
		for (BluetoothGattService s : services) {
			// The first service holding the UUID wins.
			BluetoothGattCharacteristic c = s.getCharacteristic(ch);
			if (c != null) return c;
		}
		return null;
	}

	/** The app called connectGatt on this device: it connects shortly. */
	private void attach(BluetoothGatt g) {
		// The link must know its device before connect, which refuses a link without one.
		GattLink.of(g).peripheral = this;
		GattLink.of(g).connect();
	}

	/** Called by the link when it is gone. */
	void detached(BluetoothGatt g) {
		// Only the app's current link clears gatt, so an older link's drop cannot cut a newer one.
		if (gatt == g) gatt = null;
	}

	/** One advertising round: to the app's running LE scans while not connected; to a running discovery once. */
	void advertise() {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		if (!a.isEnabled()) return;
		if (classic()) {
			// found resets whenever discovery is not running, so each new discovery gets exactly
			// one ACTION_FOUND.
			if (!a.isDiscovering()) found = false;
			else if (!found) {
				found = true;
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
			}
			return;
		}
		// A connected LE device does not advertise.
		if (gatt != null) return;
		byte[] record = scanRecord();
		// Iterates over copies of the callback lists, so a callback that stops a scan does not
		// break the loop.
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(a).getLeScanCallbacks())) cb.onLeScan(device, rssi, record);
		BluetoothLeScanner scanner = a.getBluetoothLeScanner();
		if (scanner == null) return;
		ScanResult r = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner s = Shadow.extract(scanner);
		for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(s.getActiveScans())) {
			ScanCallback cb = p.scanCallback();
			// Skips scans stopped by an earlier callback in this round.
			if (cb == null || !s.getActiveScans().contains(p)) continue;
			// No filters, or an empty list, match everything; otherwise any one matching filter is
			// enough.
			boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
			if (!match) for (ScanFilter f : p.scanFilters()) match |= f.matches(r);
			if (match) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
		}
	}

	/** Flags, the complete local name and the services (16-bit list, 128-bit list), as an advertisement carries them. */
	byte[] scanRecord() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Each AD structure is a length byte counting the type byte and data, then the type, then
		// the data: here flags (type 01) with value 06.
		b.write(2);
		b.write(0x01);
		b.write(0x06);
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		if (n.length > 0) {
			// Complete local name, type 09; left out when the name is empty.
			b.write(n.length + 1);
			b.write(0x09);
			b.write(n, 0, n.length);
		}
		ByteArrayOutputStream s16 = new ByteArrayOutputStream(), s128 = new ByteArrayOutputStream();
		List<ParcelUuid> all = new ArrayList<>();
		for (BluetoothGattService s : services) {
			UUID u = s.getUuid();
			all.add(new ParcelUuid(u));
			// A UUID counts as 16-bit when it is the base UUID with only bits 16..31 of the first
			// group set: fff0 has high half 0x0000fff000001000, which gives v = 0xfff0, written as
			// F0 FF.
			if (u.getLeastSignificantBits() == CCCD.getLeastSignificantBits() && (u.getMostSignificantBits() & 0xFFFF0000FFFFFFFFL) == 0x1000L) {
				int v = (int) (u.getMostSignificantBits() >>> 32) & 0xFFFF;
				s16.write(v & 0xFF);
				s16.write(v >> 8);
			} else {
				// 128-bit UUIDs go little-endian: the low half's bytes from least significant up,
				// then the high half's.
				for (long half : new long[] {u.getLeastSignificantBits(), u.getMostSignificantBits()}) {
					for (int i = 0; i < 8; i++) s128.write((int) (half >>> (8 * i)) & 0xFF);
				}
			}
		}
		// The device's UUID list also names every service, for code that asks the device rather
		// than the record.
		shadowOf(device).setUuids(all.toArray(new ParcelUuid[0]));
		for (ByteArrayOutputStream list : new ByteArrayOutputStream[] {s16, s128}) {
			if (list.size() == 0) continue;
			b.write(list.size() + 1);
			// Types 03 and 07, complete lists of 16-bit and 128-bit services, each written only if
			// it is non-empty.
			b.write(list == s16 ? 0x03 : 0x07);
			b.write(list.toByteArray(), 0, list.size());
		}
		return b.toByteArray();
	}

	/** The app opened an RFCOMM socket to this device: it is served on a device thread once connected. */
	void open(BluetoothSocket socket) {
		ShadowBluetoothSocket s = Shadow.extract(socket);
		PipedInputStream fromApp = new PipedInputStream();
		try {
			// what the app writes reaches the device at once, as over the air (a pipe would hold it until flushed)
			s.setOutputStream(new PipedOutputStream(fromApp) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					super.write(b, off, len);
					flush();
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Thread t = new Thread(() -> {
			try {
				// serve ends by returning or by an IOException when the app's side goes; either
				// way the thread finishes.
				serve(fromApp, s.getInputStreamFeeder());
			} catch (IOException e) {
				// the app closed the socket
			}
		}, "device " + name);
		// A daemon, so a device still blocked on a read does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** RFCOMM sockets of the hidden channel methods the app calls by reflection, answered by the device in range. */
	@Implements(BluetoothDevice.class)
	public static class Rfcomm extends ShadowBluetoothDevice {
		@RealObject private BluetoothDevice real;

		@Implementation
		protected BluetoothSocket createRfcommSocket(int channel) {
			// The channel and UUID arguments are ignored; every way of opening an RFCOMM socket
			// leads to the same device.
			return socket(real);
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocket(int channel) {
			return socket(real);
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
			return socket(real);
		}

		@Override
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			return socket(real);
		}

		private static BluetoothSocket socket(BluetoothDevice d) {
			BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
			ReflectionHelpers.setField(s, "mDevice", d);
			Peripheral p = Devices.at(d.getAddress());
			// Only a classic device that Devices.at finds for this address is served; otherwise
			// the socket is returned unserved.
			if (p != null && p.classic()) p.open(s);
			return s;
		}
	}
}
