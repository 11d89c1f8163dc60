/*
 * A lazily created singleton that owns a private BLEManager and inherits, from
 * DeviceManagerCallback, the registration and the do methods it uses to reach the
 * TemperatureDeviceCallback given to Initial. Call Initial first, since it empties the device
 * list, then addScanDeviceType for each kind, then scanLeDevice; a kind added before Initial is
 * lost. Every BLE event is re-posted to the main thread. Values the screen needs, such as the
 * rescan flag and the wrapped reading, are fixed before posting, so later changes do not alter
 * what is delivered.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BleManagerCallbackAdapter;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.temperature.TPTrulyBleDevice;

/**
 * Device manager of the temperature module: runs its own BLEManager with the driver of each kind
 * added (TEMPERATURE: TPTrulyBleDevice, "GSH BH", health thermometer service 1809, indications
 * on 2a1c) and reports discovery, the link and each reading (with the thermometer's name and
 * address) to the registered TemperatureDeviceCallback, on the main thread.
 */
public class GshTemperatureBLEDeviceManager extends DeviceManagerCallback {
	private static GshTemperatureBLEDeviceManager mInstance;
	private final BLEManager mBleManager = new BLEManager();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True from CONNECTED until the next disconnect or device error; it decides whether a plain
	 * disconnect is reported.
	 */
	private boolean mConnected = false;
	/** What disconnectLeDevice was asked, handed on with the disconnect */
	private boolean mReScan = false;

	/**
	 * Null below API 18, where there is no BLE.
	 */
	public static GshTemperatureBLEDeviceManager getInstance() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return null;
		}
		if (mInstance == null) {
			mInstance = new GshTemperatureBLEDeviceManager();
		}
		return mInstance;
	}

	public void Initial(Context context, TemperatureDeviceCallback callback) {
		registerDeviceManagerCallback(callback);
		mBleManager.Initial(context.getApplicationContext(), mCallback);
		// Because the list is cleared here, drivers must be added after Initial, and calling
		// Initial again drops them.
		mBleManager.clearAllDevice();
	}

	public void unInitial(Context context) {
		mBleManager.uninitial();
		mConnected = false;
	}

	public void addScanDeviceType(Type type) {
		if (type == Type.TEMPERATURE) {
			// Each call adds a new driver, and kinds other than TEMPERATURE are ignored.
			mBleManager.addDevice(new TPTrulyBleDevice().bleDevice);
		}
	}

	public boolean isSupportBluetooth() {
		return mBleManager.isSupportBluetooth();
	}

	public boolean isOpenBluetooth() {
		return mBleManager.isBluetoothAvailable();
	}

	public void scanLeDevice(boolean enable) {
		// Starting and stopping take the same branch, so a stop reaches the scan API that the
		// start used on this device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBleManager.scanLeDevice21(enable);
		} else {
			mBleManager.scanLeDevice(enable);
		}
	}

	/**
	 * Drops the link; reScan is handed on with the status change that follows.
	 */
	public void disconnectLeDevice(boolean reScan) {
		// Stored before disconnecting so the value is in place when the resulting status arrives.
		mReScan = reScan;
		mBleManager.disconnectDevice();
	}

	private void toMain(Runnable r) {
		mMainHandler.post(r);
	}

	private final BleManagerCallback.bleManagerCallback mCallback = new BleManagerCallbackAdapter() {
		@Override
		public void onDiscoverDevice(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			toMain(new Runnable() {
				public void run() {
					doDiscoverDevice(device);
				}
			});
		}

		@Override
		public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
			if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
				mConnected = true;
				// Cleared on connect so a rescan request from an earlier disconnect does not carry
				// over to the next one.
				mReScan = false;
				toMain(new Runnable() {
					public void run() {
						doConnectStatusChange(true, false);
					}
				});
			} else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED || (status == BluetoothStatus.BLE_ERROR && device != null)) {
				boolean wasConnected = mConnected;
				mConnected = false;
				// mBleManager.close() runs on every disconnect or device error, before the screen
				// hears of it.
				mBleManager.close();
				// A connect that never reached CONNECTED is reported only through BLE_ERROR; a
				// plain DISCONNECTED after it stays silent.
				if (wasConnected || status == BluetoothStatus.BLE_ERROR) {
					// Copied on the BLE thread so the runnable reports the flag as it was at
					// disconnect time.
					final boolean reScan = mReScan;
					toMain(new Runnable() {
						public void run() {
							doConnectStatusChange(false, reScan);
						}
					});
				}
			}
		}

		@Override
		public void onReceiveTemperatureMeasurementData(BluetoothDevice device, com.meldarix.api.TemperatureData data) {
			// The wrapper is built before posting. getName can be null for a device whose name the
			// system does not know.
			final TemperatureData tData = new TemperatureData(data, device.getName(), device.getAddress());
			toMain(new Runnable() {
				public void run() {
					doReceiveTemperatureMeasurementData(tData);
				}
			});
		}
	};
}
