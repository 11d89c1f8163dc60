/*
 * Describes one glucose meter to the shared BLE layer: a BleDevice pairs a name and a service UUID
 * with a callback object that the layer drives. After service discovery the callback turns on
 * notifications for one characteristic of that service. Each notification is decoded from its
 * first five bytes into glucose and cholesterol integers and passed to the manager callback as
 * BloodGlucoseData. The other callbacks only log, except the write callback, which reads back the
 * characteristic it was given.
 */
package com.meldarix.bloodglucose;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BG5228BleDevice {
	private static String TAG = "BG5228BleDevice";
	private static String strName = "GSH-GL";

	private static final UUID UUID_BLOOD_GLUCOSE_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(TAG, "onDiscoverDevice " + device.getName() + " RSSI=" + rssi);
		}

		@Override
		public void onConnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onConnectDevice ");
		}

		@Override
		public void onDisconnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onDisconnectDevice ");
		}

		@Override
		public void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt,
				BluetoothDevice device, List<BluetoothGattService> gattServices) {
			Log.d(TAG, "onDiscoverCharacteristicsForService ");

			// Only the first service with the matching UUID is handled; the break stops the loop
			// there.
			for (BluetoothGattService gattService : gattServices) {
				if (UUID_BLOOD_GLUCOSE_SERVICE.equals(gattService.getUuid())) {

					BluetoothGattCharacteristic mDeviceCharacteristic = gattService
							.getCharacteristic(UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC);
					// setCharacteristicNotification only enables local delivery, and the
					// descriptor write below is what asks the device to send notifications. If the
					// local call returns false, the descriptor is left untouched.
					if (bleGatt.setCharacteristicNotification(
							mDeviceCharacteristic, true)) {
						Log.d(TAG, "setCharacteristicNotification ");
						BluetoothGattDescriptor descriptor = mDeviceCharacteristic
								.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						bleGatt.writeDescriptor(descriptor);
					}
					break;
				}
			}

		}

		@Override
		public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt,
				BluetoothDevice device,
				BluetoothGattCharacteristic gattCharacteristic,
				BleManagerCallback callback) {
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			if (UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC
					.equals(gattCharacteristic.getUuid())) {

				byte[] bytData = gattCharacteristic.getValue();
				// A null value reports nothing to the callback.
				if (bytData != null) {
					Log.d(TAG, "data.length =" + bytData.length
							+ " raw data=");
					for (int j = 0; j < bytData.length; j++) {
						Log.d(TAG, "," + bytData[j]);
					}
					// Five unsigned bytes are read at fixed offsets, each 0..255, so every
					// MSB*256+LSB pair is a big-endian value from 0 to 65535.
					int intUnit = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					int intGlucoseMsb = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					int intGlucoseLsb = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 2);
					int intCholesterolMsb = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 3);
					int intCholesterolLsb = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 4);
					int intGlucose;
					int intCholesterol;

					// A unit byte of 0 keeps both values as read. Any other value scales both by
					// 18/10 with integer division. Example: bytes 0x01, 0x2C give 300, then
					// 300*18/10 = 540.
					if (intUnit == 0) {
						intGlucose = intGlucoseMsb * 256 + intGlucoseLsb;
						intCholesterol = intCholesterolMsb * 256
								+ intCholesterolLsb;
					} else {
						intGlucose = (intGlucoseMsb * 256 + intGlucoseLsb) * 18 / 10;
						intCholesterol = (intCholesterolMsb * 256 + intCholesterolLsb) * 18 / 10;
					}

					Log.d(TAG, String.format("Received Blood Gluose: %d, %d",
							intGlucose, intCholesterol));
					BloodGlucoseData bgData = new BloodGlucoseData(intGlucose,
							intCholesterol);
					callback.doReceiveBloodGlucoseMeasurementData(device,
							bgData);
				}
			}
		}

		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				BluetoothDevice device) {
			// Starts a read of the characteristic just written. The value arrives later through
			// the GATT read callback, not as a return value here.
			gatt.readCharacteristic(characteristic);
		}

	};

	/**
	 * Field initializers run in textual order, so mBleDeviceCallback is already set when it is
	 * passed here.
	 */
	public BleDevice bleDevice = new BleDevice(strName,
			UUID_BLOOD_GLUCOSE_SERVICE.toString(), mBleDeviceCallback);

}
