/*
 * Wraps the Android Bluetooth adapter and one GATT client for the A2 SDK. initWithContext must
 * come first; without an adapter, every other call returns false or does nothing. Scans use the
 * adapter's LE scan with one listener, replaced at each start. A connect stops scanning and closes
 * any earlier link, so there is only one BluetoothGatt at a time. Reads, writes and descriptor
 * writes look up the characteristic on that link, and their results come back through
 * mGattCallback to the connector listener, as do connection loss and service discovery.
 */
package com.calrovia.bleA2.connector;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calrovia.bleA2.commom.PhoneBrand;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * BLE scanner and GATT link of the A2 SDK. Scan results go to the scan listener as (advertised
 * name, address, scan record, RSSI); link events go to the connector listener, with one
 * onDiscoveredGattServicesCharacteristic call per service (its characteristics, and those that
 * carry a client configuration descriptor).
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BleConnectors implements BleConnectorsible {
	// The standard Bluetooth client characteristic configuration descriptor; only characteristics
	// that carry it are added to the descriptor queue.
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private Context mContext;
	private BluetoothAdapter mAdapter;
	// The single link; null when there is none, which makes every lookup in find fail.
	private BluetoothGatt mGatt;
	private OnBleConnectorListener mConnectorListener;
	private OnScanResultsListener mScanListener;
	// Reflects the last startLeScan result and is cleared by stopScanning; it is not read back
	// from the adapter.
	private boolean mScanning = false;
	private PhoneBrand mPhoneBrand = PhoneBrand.UNKNOWN;

	@Override
	public boolean initWithContext(Context context) {
		mContext = context;
		// With no BluetoothManager the adapter stays null and the method returns false.
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		return mAdapter != null;
	}

	@Override
	public void setPhoneBrand(PhoneBrand phoneBrand) {
		mPhoneBrand = phoneBrand;
	}

	@Override
	public boolean isBluetoothEnabled() {
		// False before initWithContext and whenever Bluetooth is off.
		return mAdapter != null && mAdapter.isEnabled();
	}

	@Override
	public boolean isLowEnergySupported() {
		// The adapter check comes first, so the context's package manager is not consulted when
		// initialisation found no adapter.
		return mAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	@Override
	public boolean isScanning() {
		return mScanning;
	}

	@Override
	public void setBleConnectorCallback(OnBleConnectorListener bleConnectorListener) {
		mConnectorListener = bleConnectorListener;
	}

	@Override
	public boolean startScanning(OnScanResultsListener scanListener) {
		// Passing null services reports every device.
		return statrScanningWithServices(scanListener, null);
	}

	/**
	 * Only devices advertising all of the given services are reported (null = all devices).
	 */
	@Override
	public boolean statrScanningWithServices(OnScanResultsListener scanListener, UUID[] serviceUuids) {
		if (!isBluetoothEnabled() || scanListener == null) {
			return false;
		}
		// Any earlier scan is stopped before the listener is replaced, so the scan callback is not
		// registered twice.
		stopScanning();
		mScanListener = scanListener;
		// A failed start leaves the new listener set but isScanning false.
		mScanning = mAdapter.startLeScan(serviceUuids, mLeScanCallback);
		return mScanning;
	}

	@Override
	public boolean stopScanning() {
		if (mAdapter == null) {
			return false;
		}
		// Returns true whenever there is an adapter, whether or not a scan was running.
		mAdapter.stopLeScan(mLeScanCallback);
		mScanning = false;
		return true;
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The listener is read once into a local, so a change between the check and the call
			// cannot make it null.
			OnScanResultsListener listener = mScanListener;
			if (listener != null) {
				// The name can be null for devices that do not advertise one; LsBleManagerA2
				// ignores those.
				listener.onScanResults(device.getName(), device.getAddress(), scanRecord, rssi);
			}
		}
	};

	@Override
	public boolean connectDeviceWithAddress(String address) {
		// checkBluetoothAddress accepts only the "00:11:22:AA:BB:CC" form with upper-case hex
		// digits.
		if (!isBluetoothEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// Scanning stops and any previous link closes before the new connection, keeping one GATT
		// client.
		stopScanning();
		cancelPairingConnect();
		// autoConnect is false, so this is a direct connection attempt.
		mGatt = mAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
		return mGatt != null;
	}

	@Override
	public boolean disconnectedDevice() {
		if (mGatt == null) {
			return false;
		}
		// disconnect keeps the BluetoothGatt; it is closed later, when onConnectionStateChange
		// reports the loss.
		mGatt.disconnect();
		return true;
	}

	@Override
	public void cancelPairingConnect() {
		if (mGatt != null) {
			// Closing releases the client, and clearing the field makes later reads and writes
			// return false.
			mGatt.close();
			mGatt = null;
		}
	}

	// Null when there is no link, the service was not discovered or the characteristic is absent.
	private BluetoothGattCharacteristic find(UUID serviceUUID, UUID characteristicUUID) {
		BluetoothGattService service = mGatt == null ? null : mGatt.getService(serviceUUID);
		return service == null ? null : service.getCharacteristic(characteristicUUID);
	}

	@Override
	public boolean readValueFromCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
		BluetoothGattCharacteristic ch = find(serviceUUID, characteristicUUID);
		// True only means the read was started; the value arrives in onCharacteristicRead.
		// Android's GATT client takes one pending operation at a time.
		return ch != null && mGatt.readCharacteristic(ch);
	}

	@Override
	public boolean setNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, boolean enabled) {
		BluetoothGattCharacteristic ch = find(serviceUUID, characteristicUUID);
		// Changes only local routing of notifications; the device must also be told through a
		// descriptor write.
		return ch != null && mGatt.setCharacteristicNotification(ch, enabled);
	}

	private boolean writeDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] value) {
		BluetoothGattCharacteristic ch = find(serviceUUID, characteristicUUID);
		BluetoothGattDescriptor descriptor = ch == null ? null : ch.getDescriptor(descriptorUUID);
		// Local routing is switched on before the descriptor is written, since notifications reach
		// onCharacteristicChanged only when both are done.
		if (descriptor == null || !mGatt.setCharacteristicNotification(ch, true)) {
			return false;
		}
		descriptor.setValue(value);
		return mGatt.writeDescriptor(descriptor);
	}

	@Override
	public boolean setNotifyForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
		return writeDescriptor(serviceUUID, characteristicUUID, descriptorUUID, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	@Override
	public boolean setIndicatForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
		return writeDescriptor(serviceUUID, characteristicUUID, descriptorUUID, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	@Override
	public boolean writeValueForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value) {
		BluetoothGattCharacteristic ch = find(serviceUUID, characteristicUUID);
		// The value is stored on the characteristic first, and that stored value is what
		// writeCharacteristic sends.
		return ch != null && ch.setValue(value) && mGatt.writeCharacteristic(ch);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Service discovery starts only after a successful connect.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
				// A late event from a link already replaced by a new connect does not close the
				// new one, but the listener is still told.
				if (gatt == mGatt) {
					cancelPairingConnect();
				}
				if (mConnectorListener != null) {
					mConnectorListener.onDisconnectedGatt();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			OnBleConnectorListener listener = mConnectorListener;
			if (listener == null) {
				return;
			}
			// An empty service list counts as a discovery failure.
			if (status != BluetoothGatt.GATT_SUCCESS || gatt.getServices().isEmpty()) {
				listener.onFailToDiscoverGattServices();
				return;
			}
			for (BluetoothGattService service : gatt.getServices()) {
				// Fresh queues for each service, so the listener gets one call per service, with
				// empty queues for a service that has no characteristics.
				Queue<CharacteristicMessage> characteristics = new LinkedList<CharacteristicMessage>();
				Queue<CharacteristicMessage> descriptors = new LinkedList<CharacteristicMessage>();
				for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
					CharacteristicMessage message = new CharacteristicMessage();
					message.setServiceUUID(service.getUuid());
					message.setCharacterUUID(ch.getUuid());
					characteristics.add(message);
					if (ch.getDescriptor(CCCD) != null) {
						CharacteristicMessage d = new CharacteristicMessage();
						d.setServiceUUID(service.getUuid());
						d.setCharacterUUID(ch.getUuid());
						d.setDescriptorUUID(CCCD);
						descriptors.add(d);
					}
				}
				listener.onDiscoveredGattServicesCharacteristic(service.getUuid(), characteristics, descriptors);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			// Failed reads, and failed writes below, are not reported at all.
			if (status == BluetoothGatt.GATT_SUCCESS && mConnectorListener != null) {
				mConnectorListener.onReadForCharacteristic(ch.getService().getUuid(), ch.getUuid(), ch.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && mConnectorListener != null) {
				// The value reported is the one stored on the characteristic when the write was
				// made.
				mConnectorListener.onWriteForCharacteristic(ch.getService().getUuid(), ch.getUuid(), ch.getValue());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && mConnectorListener != null) {
				// Only the service UUID and the descriptor UUID are passed on, not the
				// characteristic's.
				mConnectorListener.onWriteForDescriptor(descriptor.getCharacteristic().getService().getUuid(), descriptor.getUuid());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			if (mConnectorListener != null) {
				// Notifications and indications are passed on with the characteristic's current
				// value, whenever a listener is set.
				mConnectorListener.onChangeForCharacteristic(ch.getService().getUuid(), ch.getUuid(), ch.getValue());
			}
		}
	};
}
