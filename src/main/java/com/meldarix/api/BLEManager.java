/*
 * Keeps one Bluetooth LE connection at a time. Once Initial has registered the app listener,
 * either scan path feeds onFoundDevice, which stops scanning and calls connect. The GATT callbacks
 * then drive the matched driver from connection through service discovery to reads, writes and
 * notifications. mGatt and mConnectDevice are the shared state: scan results are ignored while
 * mGatt is set, and every GATT callback finds its driver through mConnectDevice. uninitial stops
 * both scans, closes the link and unregisters the listener.
 */
package com.meldarix.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Owns the GATT link for the com.meldarix drivers. A scan looks for the registered BleDevices
 * (advertised name, or service UUID for a driver registered with an empty name), connects the
 * first match above the RSSI floor and hands discovery, notifications, reads and writes to that
 * driver. Status changes and readings reach the app through BleManagerCallback.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BLEManager {
	private static final String TAG = "BLEManager";
	private static BLEManager mInstance;

	// Drivers are kept in registration order. findDevice returns the first match, so the order
	// decides between two drivers that fit one device.
	private final List<BleDevice> mDevices = new ArrayList<BleDevice>();
	private final BleManagerCallback mCallback = new BleManagerCallback();
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BluetoothGatt mGatt;
	private BleDevice mConnectDevice;
	private boolean mInitial = false;
	// -127 admits every reading. Each scan start overwrites it, and both scan paths read it.
	private int mRssiMin = -127;

	/**
	 * Null below API 18, where there is no BLE.
	 */
	public static BLEManager getInstance() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return null;
		}
		if (mInstance == null) {
			mInstance = new BLEManager();
		}
		return mInstance;
	}

	public BLEManager() {
	}

	public void Initial(Context context, BleManagerCallback.bleManagerCallback callback) {
		mContext = context;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Without a BluetoothManager the adapter stays null. The scan methods then return at once,
		// and both support checks report false.
		mAdapter = manager == null ? null : manager.getAdapter();
		mCallback.registerBleManagerCallback(callback);
		mInitial = true;
	}

	public void uninitial() {
		scanLeDevice(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scanLeDevice21(false);
		}
		close();
		mCallback.registerBleManagerCallback(null);
		mInitial = false;
	}

	public boolean isInitial() {
		return mInitial;
	}

	public void addDevice(BleDevice device) {
		mDevices.add(device);
	}

	public void clearAllDevice() {
		mDevices.clear();
	}

	public boolean isSupportBluetooth() {
		return mAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothAvailable() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public void scanLeDevice(boolean enable) {
		scanLeDevice(enable, -127);
	}

	/**
	 * Legacy scan (below API 21). Devices weaker than rssiMin are ignored.
	 */
	public void scanLeDevice(boolean enable, int rssiMin) {
		if (mAdapter == null) {
			return;
		}
		if (enable) {
			mRssiMin = rssiMin;
			// startLeScan reports whether it started, so a refused start becomes BLE_ERROR with
			// code 0.
			if (mAdapter.startLeScan(mLeScanCallback)) {
				mCallback.doUpdateStatus(null, BluetoothStatus.BLE_STATUS_SCANNING, 0);
			} else {
				mCallback.doUpdateStatus(null, BluetoothStatus.BLE_ERROR, 0);
			}
		} else {
			mAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void scanLeDevice21(boolean enable) {
		scanLeDevice21(enable, -127);
	}

	/**
	 * BluetoothLeScanner scan (API 21 and later); the scanner is null while Bluetooth is off.
	 */
	public void scanLeDevice21(boolean enable, int rssiMin) {
		BluetoothLeScanner scanner = mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
		if (scanner == null) {
			return;
		}
		if (enable) {
			mRssiMin = rssiMin;
			// startScan returns no result, so scanning is reported at once and failures arrive
			// later through onScanFailed with their error code.
			scanner.startScan(mScanCallback);
			mCallback.doUpdateStatus(null, BluetoothStatus.BLE_STATUS_SCANNING, 0);
		} else {
			scanner.stopScan(mScanCallback);
		}
	}

	public void disconnectDevice() {
		if (mGatt != null) {
			// This only requests the disconnect. The GATT object is closed when STATE_DISCONNECTED
			// arrives in the callback.
			mGatt.disconnect();
		}
	}

	/**
	 * Drops the link without waiting for a disconnect event; no status is reported.
	 */
	public void close() {
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		mConnectDevice = null;
	}

	private synchronized void closeGatt(BluetoothGatt gatt) {
		gatt.close();
		// Only the current link is cleared, so a late callback from a GATT that connect has
		// already replaced does not drop the newer link.
		if (mGatt == gatt) {
			mGatt = null;
			mConnectDevice = null;
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onFoundDevice(device, rssi, scanRecord);
		}
	};

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			onFoundDevice(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
		}

		@Override
		public void onScanFailed(int errorCode) {
			mCallback.doUpdateStatus(null, BluetoothStatus.BLE_ERROR, errorCode);
		}
	};

	private synchronized void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Every result is ignored while a link exists or is being made. A signal below the floor
		// is ignored too, for example -90 against a floor of -80.
		if (mGatt != null || rssi < mRssiMin) {
			return;
		}
		BleDevice match = findDevice(device.getName() != null ? device.getName() : parseLocalName(scanRecord), scanRecord);
		if (match == null) {
			return;
		}
		Log.d(TAG, "onFoundDevice " + device.getAddress() + " as " + match.getName() + " rssi=" + rssi);
		// Scanning stops before connecting so no further match can replace this one. The app
		// listener and then the driver hear of the find before connectGatt is called.
		scanLeDevice(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scanLeDevice21(false);
		}
		mCallback.doDiscoverDevice(device, rssi, scanRecord);
		match.getCallback().onDiscoverDevice(device, rssi, scanRecord);
		connect(device, match);
	}

	/**
	 * Connects the device to the given driver directly, without scanning.
	 */
	synchronized void connect(BluetoothDevice device, BleDevice driver) {
		// Any earlier link is closed first. mConnectDevice is set before connectGatt so the first
		// GATT callback already finds its driver, and autoConnect false asks for a direct
		// connection.
		close();
		mConnectDevice = driver;
		mCallback.doUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTING, 0);
		mGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	/**
	 * A registered name wins; a driver registered with an empty name takes a device that lists
	 * its service UUID in the advertisement.
	 */
	private BleDevice findDevice(String name, byte[] scanRecord) {
		if (name != null) {
			for (BleDevice d : mDevices) {
				// The advertised name is trimmed and compared without regard to case. Drivers with
				// empty names are left to the UUID pass.
				if (d.getName().length() > 0 && d.getName().equalsIgnoreCase(name.trim())) {
					return d;
				}
			}
		}
		List<String> uuids = parseServiceUuids(scanRecord);
		for (BleDevice d : mDevices) {
			if (d.getName().length() == 0 && d.getServiceUuid() != null && uuids.contains(d.getServiceUuid().toLowerCase(Locale.US))) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Service UUIDs (16- and 128-bit lists) of an advertisement, as lower-case full UUID strings.
	 */
	private static List<String> parseServiceUuids(byte[] scanRecord) {
		List<String> uuids = new ArrayList<String>();
		// An advertisement is a run of length, type and data structures, where the length counts
		// the type byte and the data. The loop ends at a zero length, used as padding, or at the
		// end of the array; end is capped at the array length.
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += (scanRecord[i] & 0xFF) + 1) {
			int len = scanRecord[i] & 0xFF, type = scanRecord[i + 1] & 0xFF, end = Math.min(i + 1 + len, scanRecord.length);
			// Types 0x02 and 0x03 are partial and complete 16-bit UUID lists. Each little-endian
			// pair is placed into the Bluetooth base UUID, so the bytes 0x0d 0x18 give
			// 0000180d-0000-1000-8000-00805f9b34fb.
			if (type == 0x02 || type == 0x03) {
				for (int p = i + 2; p + 1 < end; p += 2) {
					uuids.add(String.format(Locale.US, "0000%02x%02x-0000-1000-8000-00805f9b34fb", scanRecord[p + 1] & 0xFF, scanRecord[p] & 0xFF));
				}
			} else if (type == 0x06 || type == 0x07) {
				for (int p = i + 2; p + 15 < end; p += 16) {
					StringBuilder sb = new StringBuilder();
					for (int k = 15; k >= 0; k--) {
						sb.append(String.format(Locale.US, "%02x", scanRecord[p + k] & 0xFF));
						if (k == 12 || k == 10 || k == 8 || k == 6) sb.append('-');
					}
					uuids.add(sb.toString());
				}
			}
		}
		return uuids;
	}

	private static String parseLocalName(byte[] scanRecord) {
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += (scanRecord[i] & 0xFF) + 1) {
			int type = scanRecord[i + 1] & 0xFF;
			// Types 0x08 and 0x09 are the shortened and the complete local name. The length check
			// keeps the name inside the array. The name bytes follow the type byte and are decoded
			// with the platform default charset.
			if ((type == 0x08 || type == 0x09) && i + 1 + (scanRecord[i] & 0xFF) <= scanRecord.length) {
				return new String(scanRecord, i + 2, (scanRecord[i] & 0xFF) - 1);
			}
		}
		return null;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Each callback reads mConnectDevice only once, because it runs on a Bluetooth binder
			// thread while connect or close may change the field.
			BleDevice driver = mConnectDevice;
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
			// Any failed status reports BLE_ERROR with the GATT status as its code and closes the
			// link, whatever the new state is.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallback.doUpdateStatus(device, BluetoothStatus.BLE_ERROR, status);
				closeGatt(gatt);
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				mCallback.doUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTED, 0);
				if (driver != null) {
					driver.getCallback().onConnectDevice(device);
				}
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
				mCallback.doUpdateStatus(device, BluetoothStatus.BLE_STATUS_DISCONNECTING, 0);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The driver hears of the disconnect before the app status is sent and before the
				// GATT is closed.
				if (driver != null) {
					driver.getCallback().onDisconnectDevice(device);
				}
				mCallback.doUpdateStatus(device, BluetoothStatus.BLE_STATUS_DISCONNECTED, 0);
				closeGatt(gatt);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BleDevice driver = mConnectDevice;
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallback.doUpdateStatus(gatt.getDevice(), BluetoothStatus.BLE_ERROR, status);
			} else if (driver != null) {
				// The driver receives every discovered service and picks its own characteristics
				// from them.
				driver.getCallback().onDiscoverCharacteristicsForService(gatt, gatt.getDevice(), gatt.getServices());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			BleDevice driver = mConnectDevice;
			if (driver != null) {
				// Notifications and successful reads take the same driver path. mCallback is
				// passed along so the driver can report readings to the app.
				driver.getCallback().onUpdateValueForCharacteristic(gatt, gatt.getDevice(), characteristic, mCallback);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BleDevice driver = mConnectDevice;
			if (status == BluetoothGatt.GATT_SUCCESS && driver != null) {
				driver.getCallback().onUpdateValueForCharacteristic(gatt, gatt.getDevice(), characteristic, mCallback);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BleDevice driver = mConnectDevice;
			if (driver != null) {
				// Writes are forwarded whatever their status, and the status itself is not passed
				// on.
				driver.getCallback().onReceiveCharacteristicWrite(gatt, characteristic, gatt.getDevice());
			}
		}
	};
}
