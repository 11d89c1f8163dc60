/*
 * Wraps a private BLEManager for the ECG box in a lazily created singleton. Every event is posted
 * to the main thread and handed to whatever trigger BluetoothLeService.getECGdataTrigger returns
 * when the post runs; with no trigger, the event is dropped. The call order is Initial, then
 * scanLeDevice or ConnectToDevice, each of which builds a fresh driver from the current
 * sample-rate settings, then disconnect and finally unInitial. The link state, the last battery
 * value and the rate the active driver was built with are kept in fields that the BLE callback
 * updates.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meldarix.bluetooth.le.BluetoothLeService;
import com.meldarix.ecg.EcgBleDevice;

/**
 * Device manager of the ECG box ("GSH_ECG"): runs its own BLEManager with the EcgBleDevice driver
 * and passes link events, battery level and raw frames to the ECG data trigger
 * (BluetoothLeService), on the main thread.
 */
public class GshBLEDeviceManager {
	private static GshBLEDeviceManager mInstance;
	private final BLEManager mBleManager = new BLEManager();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private EcgBleDevice mEcgBleDevice;
	private BluetoothDevice mDevice;
	private boolean mConnected = false;
	/**
	 * Settings for the next driver built; SetSampleRate changes only these two fields.
	 */
	private boolean b512Hz = true;
	private boolean b16Bit = true;
	/**
	 * The settings the current driver was built with, copied in by newDriver. Frames are decoded
	 * with the rate the box was actually asked for, even if SetSampleRate is called during a
	 * session.
	 */
	private boolean mDriver512Hz = true;
	private boolean mDriver16Bit = true;
	/**
	 * Last battery level sent. Starting at -1 means the first positive reading after a connect is
	 * always sent.
	 */
	private int mBattery = -1;

	/**
	 * Null below API 18, where there is no BLE.
	 */
	public static GshBLEDeviceManager getInstance() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return null;
		}
		if (mInstance == null) {
			mInstance = new GshBLEDeviceManager();
		}
		return mInstance;
	}

	public void Initial(Context context) {
		// The long-lived singleton hands BLEManager the application context rather than the
		// caller's context.
		mBleManager.Initial(context.getApplicationContext(), mCallback);
	}

	public void unInitial() {
		mBleManager.uninitial();
		mConnected = false;
	}

	public boolean isSupportBluetooth() {
		return mBleManager.isSupportBluetooth();
	}

	public boolean isOpenBluetooth() {
		return mBleManager.isBluetoothAvailable();
	}

	/**
	 * Chooses 512 or 256 Hz and 16- or 8-bit samples for the next connection.
	 */
	public void SetSampleRate(boolean sampleRate512Hz, boolean sampleRate16Bit) {
		b512Hz = sampleRate512Hz;
		b16Bit = sampleRate16Bit;
	}

	public void clearECGDataBuffer() {
		BluetoothLeService trigger = BluetoothLeService.getECGdataTrigger();
		if (trigger != null) {
			trigger.clearECGDataBuffer();
		}
	}

	/**
	 * Replaces the driver and the device list with a single EcgBleDevice set to the current rate;
	 * for example, b512Hz false with b16Bit true gives ECG_256Hz_16bits. The settings are copied
	 * into the driver fields in the same step, and the frame decoding relies on that copy.
	 */
	private EcgBleDevice newDriver() {
		mEcgBleDevice = new EcgBleDevice();
		mDriver512Hz = b512Hz;
		mDriver16Bit = b16Bit;
		mEcgBleDevice.setSampleRate(b512Hz ? (b16Bit ? EcgSampleRate.ECG_512Hz_16bits : EcgSampleRate.ECG_512Hz_8bits)
				: (b16Bit ? EcgSampleRate.ECG_256Hz_16bits : EcgSampleRate.ECG_256Hz_8bits));
		// Clearing first leaves only this one driver registered, so repeated scans or connects do
		// not pile up drivers.
		mBleManager.clearAllDevice();
		mBleManager.addDevice(mEcgBleDevice.bleDevice);
		return mEcgBleDevice;
	}

	/**
	 * Starts (true) or stops a scan for the box. Returns -1 when a scan was started, 0 when
	 * Bluetooth is missing or off, or when stopping.
	 */
	public int scanLeDevice(boolean enable) {
		if (!enable) {
			mBleManager.scanLeDevice(false);
			// On API 21 and above, both the legacy scan and the API 21 scan are stopped, so
			// whichever one is running ends.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBleManager.scanLeDevice21(false);
			}
			return 0;
		}
		// When Bluetooth is missing or off, no driver is built and nothing is started.
		if (!isSupportBluetooth() || !isOpenBluetooth()) {
			return 0;
		}
		// A fresh driver for each scan means a rate chosen with SetSampleRate takes effect from
		// the next scan.
		newDriver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBleManager.scanLeDevice21(true);
		} else {
			mBleManager.scanLeDevice(true);
		}
		return -1;
	}

	public void ConnectToDevice(BluetoothDevice device) {
		mDevice = device;
		// connect receives the newly built driver, which also replaces any driver that an earlier
		// scan registered.
		mBleManager.connect(device, newDriver().bleDevice);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mBleManager.disconnectDevice();
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public String getMacAddress() {
		// Returns the empty string, not null, before any device is known.
		return mDevice == null ? "" : mDevice.getAddress();
	}

	/**
	 * Posts a type and value pair to the main thread. The trigger is looked up only when the
	 * runnable runs, so a trigger built or closed in between is respected.
	 */
	private void toMain(final int typeFlag, final int typeData) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothLeService trigger = BluetoothLeService.getECGdataTrigger();
				if (trigger != null) {
					trigger.sendToMain(typeFlag, typeData);
				}
			}
		});
	}

	private final BleManagerCallback.bleManagerCallback mCallback = new BleManagerCallbackAdapter() {
		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Keeps the last device discovered, so getDevice and getMacAddress report it even
			// before ConnectToDevice is called.
			mDevice = device;
		}

		@Override
		public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
			if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
				mConnected = true;
				// Reset so that the first positive battery value of this link is always reported.
				mBattery = -1;
				toMain(BluetoothLeService.TYPE_BLE, BluetoothLeService.STATUS_BLE_CONNECT);
			} else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED || (status == BluetoothStatus.BLE_ERROR && device != null)) {
				boolean wasConnected = mConnected;
				mConnected = false;
				// mBleManager.close() runs on every disconnect or device error, before the
				// receiver is told.
				mBleManager.close();
				// A disconnect that never reached CONNECTED stays silent, while an error is always
				// reported, so the receiver gets STATUS_BLE_DISCONNECT even for a failed connect.
				if (wasConnected || status == BluetoothStatus.BLE_ERROR) {
					toMain(BluetoothLeService.TYPE_BLE, BluetoothLeService.STATUS_BLE_DISCONNECT);
				}
			}
		}

		@Override
		public void onReceiveEcgMeasurementData(BluetoothDevice device, int batteryValue, final byte[] data) {
			// Zero and negative values are skipped and only changes are sent; for example,
			// readings 0, 80, 80, 79 send 80 and then 79.
			if (batteryValue != mBattery && batteryValue > 0) {
				mBattery = batteryValue;
				toMain(BluetoothLeService.TYPE_INFORMATION_BATTERY, batteryValue);
			}
			// The rate is captured now, on the BLE thread, so a later newDriver cannot change how
			// this frame is decoded.
			final boolean rate512 = mDriver512Hz, bits16 = mDriver16Bit;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothLeService trigger = BluetoothLeService.getECGdataTrigger();
					if (trigger != null) {
						trigger.parseEcgFrame(data, rate512, bits16);
					}
				}
			});
		}
	};
}
