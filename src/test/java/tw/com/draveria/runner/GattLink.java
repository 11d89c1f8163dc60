/*
 * Takes over BluetoothGatt for a device in range. connect, disconnect and close move the up and
 * closed flags. Every request the app makes is checked at once, returning false or GATT_FAILURE,
 * and is then handed through later to the main looper, where the app's callback runs and the
 * device's hook is called. later checks the flags both when posting and when running, so a request
 * in flight is dropped if the link goes down first. closed is never cleared, and discovered gates
 * getServices, so services appear only after the discovery callback.
 */
package tw.com.draveria.runner;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The app's GATT link to a stand-in {@link Peripheral} (registered in robolectric.properties). Robolectric's own
 * shadow answers inside the call (writeCharacteristic calls onCharacteristicWrite before it returns), which no phone
 * does; here each request is handed to the device and its callback reaches the app later on the main looper.
 * A link to no device in range never connects.
 */
@Implements(BluetoothGatt.class)
public class GattLink extends ShadowBluetoothGatt {
	@RealObject private BluetoothGatt real;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Set by Peripheral.attach before connect; it stays set after a drop, so connect can be called
	 * again.
	 */
	Peripheral peripheral;
	boolean closed;
	private boolean up, discovered;

	static GattLink of(BluetoothGatt g) {
		return Shadow.extract(g);
	}

	BluetoothGattCallback callback() {
		return getGattCallback();
	}

	/** The device accepted the connection. */
	void connected() {
		up = true;
		callback().onConnectionStateChange(real, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	/** The link is gone (either side): the app hears of it unless it closed the link first. */
	void dropped() {
		// Stops a second report when both sides drop the link.
		if (!up) return;
		up = false;
		discovered = false;
		// Frees the device for its next connection, which connect's peripheral.gatt check needs.
		if (peripheral != null) peripheral.detached(real);
		// After close the app gets no disconnect callback.
		if (!closed) callback().onConnectionStateChange(real, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** Runs r on the main looper later, if the link is still up then. */
	private boolean later(Runnable r) {
		if (!up || closed) return false;
		main.post(() -> {
			// Checked again when run, so a request posted before a drop or close never reaches the
			// app.
			if (up && !closed) r.run();
		});
		return true;
	}

	@Override
	@Implementation
	protected boolean connect() {
		// Fails at once when the link is closed, already up, or never attached to a device.
		if (closed || peripheral == null || up) return false;
		// The link comes up 100 ms later, and only if the device has no other link; otherwise
		// connect has returned true but no callback ever comes.
		main.postDelayed(() -> {
			if (!closed && !up && peripheral.gatt == null) {
				peripheral.gatt = real;
				// Notifications switched on during an earlier connection are forgotten.
				peripheral.enabled.clear();
				// The app hears of the connection before the device's onConnect runs.
				connected();
				peripheral.onConnect();
			}
		}, 100);
		return true;
	}

	@Override
	@Implementation
	protected void disconnect() {
		// Posted, so the disconnect callback arrives after the call returns; dropped does nothing
		// if the link is already down.
		main.post(this::dropped);
	}

	@Override
	@Implementation
	protected void close() {
		closed = true;
		// Close takes the link down silently: the device is detached but the app's callback is not
		// called.
		if (up) {
			up = false;
			if (peripheral != null) peripheral.detached(real);
		}
	}

	@Override
	public boolean isConnected() {
		return up;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	@Implementation
	protected boolean discoverServices() {
		return later(() -> {
			discovered = true;
			callback().onServicesDiscovered(real, BluetoothGatt.GATT_SUCCESS);
		});
	}

	@Override
	@Implementation
	protected List<BluetoothGattService> getServices() {
		// A fresh list, so the app cannot change the device's list; the service objects themselves
		// are shared by both sides.
		return discovered ? new ArrayList<>(peripheral.services) : new ArrayList<>();
	}

	@Override
	@Implementation
	protected BluetoothGattService getService(UUID uuid) {
		for (BluetoothGattService s : getServices()) if (s.getUuid().equals(uuid)) return s;
		return null;
	}

	@Override
	@Implementation
	protected boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
		// Only checks that the characteristic belongs to the connected device and can notify or
		// indicate; values flow only after the CCCD write.
		return up && ch != null && ch == peripheral.find(ch.getUuid())
				&& (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
	}

	@Override
	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
		return write(ch, ch.getValue());
	}

	@Override
	@Implementation
	protected int writeCharacteristic(BluetoothGattCharacteristic ch, byte[] value, int writeType) {
		return write(ch, value) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
	}

	private boolean write(BluetoothGattCharacteristic ch, byte[] value) {
		// Rejected at once without a value, a service or a write property; the bytes are copied,
		// so changes the app makes after the call do not reach the device.
		if (value == null || ch.getService() == null
				|| (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
			return false;
		}
		byte[] v = value.clone();
		return later(() -> {
			// The app hears that the write succeeded before the device acts, so an answer the
			// device notifies in onWrite follows the write callback.
			callback().onCharacteristicWrite(real, ch, BluetoothGatt.GATT_SUCCESS);
			peripheral.onWrite(ch.getUuid(), v);
		});
	}

	@Override
	@Implementation
	protected boolean readCharacteristic(BluetoothGattCharacteristic ch) {
		if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || ch.getService() == null) return false;
		return later(() -> {
			// The device's value is taken when the read is delivered, not when it is requested.
			byte[] v = peripheral.onRead(ch.getUuid());
			ch.setValue(v);
			callback().onCharacteristicRead(real, ch, v.clone(), BluetoothGatt.GATT_SUCCESS);
		});
	}

	@Override
	@Implementation
	protected boolean writeDescriptor(BluetoothGattDescriptor d) {
		return writeDescriptor(d, d.getValue()) == BluetoothGatt.GATT_SUCCESS;
	}

	@Override
	@Implementation
	protected int writeDescriptor(BluetoothGattDescriptor d, byte[] value) {
		if (value == null || d.getCharacteristic() == null || d.getCharacteristic().getService() == null) return BluetoothGatt.GATT_FAILURE;
		byte[] v = value.clone();
		UUID ch = d.getCharacteristic().getUuid();
		return later(() -> {
			d.setValue(v);
			// A non-zero first byte (01 notifications, 02 indications) puts the characteristic in
			// enabled, while 00 or an empty value removes it, before either the app or the device
			// hears of the write.
			if (d.getUuid().equals(Peripheral.CCCD)) {
				if (v.length > 0 && v[0] != 0) peripheral.enabled.add(ch);
				else peripheral.enabled.remove(ch);
			}
			callback().onDescriptorWrite(real, d, BluetoothGatt.GATT_SUCCESS);
			peripheral.onDescriptorWrite(ch, v);
		}) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
	}

	@Override
	@Implementation
	protected boolean readDescriptor(BluetoothGattDescriptor d) {
		return later(() -> {
			// A descriptor never written reads as empty.
			byte[] v = d.getValue() == null ? new byte[0] : d.getValue();
			callback().onDescriptorRead(real, d, BluetoothGatt.GATT_SUCCESS, v);
		});
	}

	@Override
	@Implementation
	protected boolean requestMtu(int mtu) {
		// Grants any MTU the app asks for.
		return later(() -> callback().onMtuChanged(real, mtu, BluetoothGatt.GATT_SUCCESS));
	}

	@Override
	@Implementation
	protected boolean readRemoteRssi() {
		return later(() -> callback().onReadRemoteRssi(real, peripheral.rssi, BluetoothGatt.GATT_SUCCESS));
	}
}
