/*
 * Reads blood pressure from a device whose service carries a measurement characteristic and a cuff
 * pressure characteristic. After discovery it turns on cuff pressure notifications at once. One
 * second later, through a Handler, it turns on measurement indications, which spaces the two
 * descriptor writes apart. Only measurement values are decoded. Each is parsed at fixed offsets
 * into systolic, diastolic, pulse rate and an irregular-pulse bit, logged through the manager
 * callback and reported as BloodPressureData, with the floats truncated to int.
 */
package com.meldarix.bloodpressure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodPressureData;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BPLS802BleDevice {
	
	private static String TAG = "BPLS802BleDevice";
	private static String strName = "0802A0";

	private static final UUID UUID_BLOOD_PRESSURE_SERVICE = UUID
			.fromString("00001810-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC = UUID
			.fromString("00002a35-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_BLOOD_PRESSURE_CUFFPRESSURE_CHARACTERISTIC = UUID
			.fromString("00002a36-0000-1000-8000-00805f9b34fb");
	
	private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
		
	/**
	 * new Handler() binds to the Looper of the thread that builds this object. That thread must
	 * have a Looper, and the delayed task runs on it.
	 */
	private Handler mHandler = new Handler();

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
		public void onDiscoverCharacteristicsForService(
				final BluetoothGatt bleGatt, BluetoothDevice device, final List<BluetoothGattService> gattServices) {
			Log.d(TAG, "onDiscoverCharacteristicsForService ");

			// Only the cuff pressure characteristic is subscribed here, and only in the first
			// matching service.
			for (BluetoothGattService gattService : gattServices) {
				if (UUID_BLOOD_PRESSURE_SERVICE.equals(gattService.getUuid())) {

					BluetoothGattCharacteristic mDeviceCharacteristicCuff = gattService
							.getCharacteristic(UUID_BLOOD_PRESSURE_CUFFPRESSURE_CHARACTERISTIC);
					if (bleGatt.setCharacteristicNotification(
							mDeviceCharacteristicCuff, true)) {
						Log.d(TAG, "set Notification UUID_BLOOD_PRESSURE_CUFFPRESSURE_CHARACTERISTIC ");
						BluetoothGattDescriptor descriptor = mDeviceCharacteristicCuff
								.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						bleGatt.writeDescriptor(descriptor);
					}
					break;
				}
			}
			
			// enable measurement indications after the cuff pressure descriptor write
			mHandler.postDelayed(new Runnable() { 
				@Override
				public void run() {
					 // The task uses the gatt handle and service list captured when discovery ran,
					 // which is why those parameters are final.
					 for (BluetoothGattService gattService : gattServices) { 
		                  if (UUID_BLOOD_PRESSURE_SERVICE.equals(gattService .getUuid())) { 
		                     BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC);
		                     if (bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true)) {
		                        Log.d(TAG, "set Notification UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC");
		                        BluetoothGattDescriptor descriptor = mDeviceCharacteristic .getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
		                        // Indications are enabled here, while the cuff characteristic
		                        // above gets notifications.
		                        descriptor .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE); 
		                        bleGatt.writeDescriptor(descriptor);
		                     }
		                     break;
		                  }
		               }
				}

			}, 1000);
		}

		@Override
		public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt,
				BluetoothDevice device,
				BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			int intOffset = 0;
			// Cuff pressure updates also reach this method, but they fall through without being
			// reported.
			if (UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC
					.equals(gattCharacteristic.getUuid())) {

				byte[] data = gattCharacteristic.getValue();
				
				Log.d(TAG, "data.length =" + data.length
				+ " raw data=");
		for (int j = 0; j < data.length; j++) {
			Log.d(TAG, "," + data[j]);
					
		      }
				
				if (data != null) {
					// The offsets are fixed and do not depend on this flag byte: flag at 0,
					// systolic 1-2, diastolic 3-4, mean 5-6, year 7-8, month 9, day 10, hour 11,
					// minute 12, second 13, pulse 14-15 and status byte 18. The frame must be at
					// least 19 bytes long. The post-increment reads offset 0 and leaves intOffset
					// at 1.
					int flag = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8,
							intOffset++);
					boolean isFahrenheitTemp = (flag & 0x01) > 0;
					// SFLOAT is a 16-bit little-endian value with a 12-bit signed mantissa and a
					// 4-bit signed exponent. For example, bytes 0x78 0x00 decode to 120.0.
					float fltSystolic = gattCharacteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT,
							intOffset);
					float fltDiastolic = gattCharacteristic
							.getFloatValue(
									BluetoothGattCharacteristic.FORMAT_SFLOAT,
									intOffset + 2);
					float fltAverage = gattCharacteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT,
							intOffset + 4);
					intOffset += 6;

					Calendar calendar = Calendar.getInstance();
					// The year is a little-endian UINT16 at offsets 7-8.
					calendar.set(
							Calendar.YEAR,
							gattCharacteristic
									.getIntValue(
											BluetoothGattCharacteristic.FORMAT_UINT16,
											intOffset));
					calendar.set(
							Calendar.MONTH,
							gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intOffset + 2));
					calendar.set(
							Calendar.DAY_OF_MONTH,
							gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intOffset + 3));
					calendar.set(
							Calendar.HOUR_OF_DAY,
							gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intOffset + 4));
					calendar.set(
							Calendar.MINUTE,
							gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intOffset + 5));
					calendar.set(
							Calendar.SECOND,
							gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intOffset + 6));
					intOffset = intOffset + 7;
					
					float fltPulseRate = gattCharacteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT,
							intOffset);
					// Skips the pulse value and two more bytes, moving from 14 to 18.
					intOffset = intOffset + 2 + 2;
					int flags = gattCharacteristic
							.getIntValue(
									BluetoothGattCharacteristic.FORMAT_UINT8,
									intOffset);
					
					// Bit 0x04 of the byte at offset 18 gives 1, otherwise 0. For example, 0x06
					// gives 1 and 0x03 gives 0.
					int irregularPulseDetection = (flags & 0x04) > 0 ? 1 : 0;  
					intOffset = intOffset + 2;
					
					Log.d(TAG, "value = " + String.valueOf(fltSystolic) + ", " + String.valueOf(fltDiastolic) + ", " + String.valueOf(fltPulseRate));
					callback.doReceiveLogMessage("value = " + String.valueOf(fltSystolic) + ", " + String.valueOf(fltDiastolic) + ", " + String.valueOf(fltPulseRate));
					
					// The int casts truncate toward zero, so 119.9 becomes 119.
					BloodPressureData bpData = new BloodPressureData((int)fltSystolic, (int)fltDiastolic, (int)fltPulseRate, irregularPulseDetection);
					callback.doReceiveBloodPressureMeasurementData(device, bpData);
				}
			}
		}

		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				BluetoothDevice device) {
			// Starts a read of the written characteristic, and the value arrives through the GATT
			// read callback.
			gatt.readCharacteristic(characteristic);
		}
		
	};

	/**
	 * Field initializers run in order, so mBleDeviceCallback is set before this BleDevice is
	 * built.
	 */
	public BleDevice bleDevice = new BleDevice(strName,
			UUID_BLOOD_PRESSURE_SERVICE.toString(), mBleDeviceCallback);

}
