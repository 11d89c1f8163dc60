/*
 * Drives a blood pressure monitor over a vendor service whose notify and write constants hold the
 * same UUID, so commands go to the characteristic that notifies. On service discovery it keeps the
 * GATT handle and service list, then enables notifications. Each notification is sorted by its
 * third byte: two values carry a reading, which is decoded, acknowledged with a five-byte frame,
 * logged and passed on as BloodPressureData, while a third value is only acknowledged.
 * startMeasure and stopMeasure write fixed eight-byte frames through the kept handle and list, so
 * discovery must have run first.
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

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BP822BleDevice {
	
	private static String TAG = "BP822BleDevice";
	private static String strName = "GSH-BP822";

	private static final UUID UUID_BLOOD_PRESSURE_BP822_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

	private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Handler mHandler = new Handler();
	/**
	 * Both fields are null until onDiscoverCharacteristicsForService assigns them, and only
	 * startMeasure and stopMeasure read them.
	 */
	private BluetoothGatt gatt;
	private List<BluetoothGattService> bleGattService;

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
			
			bleGattService = gattServices;
			gatt = bleGatt;

			for (BluetoothGattService gattService : gattServices) {
				if (UUID_BLOOD_PRESSURE_BP822_SERVICE
						.equals(gattService.getUuid())) {

					BluetoothGattCharacteristic mDeviceCharacteristic = gattService
							.getCharacteristic(UUID_BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC);
					// The descriptor write is skipped when enabling local delivery returns false.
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
				BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			byte[] bytData;
			
			if (UUID_BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC
					.equals(gattCharacteristic.getUuid())) {

				bytData = gattCharacteristic.getValue();
				// Unlike a null value, an empty value is also ignored here.
				if (bytData != null && bytData.length > 0) {
					Log.d(TAG, "data.length =" + bytData.length
							+ " raw data=");
					for (int j = 0; j < bytData.length; j++) {
						Log.d(TAG, "," + bytData[j]);
					}

					// Only irregularPulseDetection has an initializer and nothing changes it, so
					// every BloodPressureData from this device carries 0 for it. The other three
					// are assigned on the reading path before use.
					int systolic, diastolic, pulserate, irregularPulseDetection = 0;
					int id = gattCharacteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 2);

					if (id == 0x29 || id == 0xc8) {

						// high bits of systolic, diastolic and pulse rate
						int hBit = gattCharacteristic.getIntValue(
								BluetoothGattCharacteristic.FORMAT_UINT8, 3);
						// These bytes hold only the low eight bits of each value.
						systolic = gattCharacteristic.getIntValue(
								BluetoothGattCharacteristic.FORMAT_UINT8, 5);
						diastolic = gattCharacteristic.getIntValue(
								BluetoothGattCharacteristic.FORMAT_UINT8, 6);
						pulserate = gattCharacteristic.getIntValue(
								BluetoothGattCharacteristic.FORMAT_UINT8, 8);

						// The ninth bit of each value comes from hBit. Example: hBit 0x03 with
						// systolic byte 0x04 and diastolic byte 0x10 gives 260 and 272. Bit 0x08
						// does the same for the pulse rate.
						if ((hBit & 0x01) != 0)
							systolic += 256;
						if ((hBit & 0x02) != 0)
							diastolic += 256;
						if ((hBit & 0x08) != 0)
							pulserate += 256;
				
						// The reply echoes the id in byte 3. In both frames the last byte equals
						// 0x03 + 0x03 + id, so 0x29 gives 0x2F and 0xC8 gives 0xCE.
						byte[] bytWriteValue =	new byte[5];	
						if(id == 0x29){
							bytWriteValue[0] = (byte) 0xaa;
							bytWriteValue[1] = 0x03;
							bytWriteValue[2] = 0x03;
							bytWriteValue[3] = 0x29;
							bytWriteValue[4] = 0x2f;  
						} else if (id == 0xc8){
							bytWriteValue[0] = (byte) 0xaa;
							bytWriteValue[1] = 0x03;
							bytWriteValue[2] = 0x03;
							bytWriteValue[3] = (byte) 0xc8;
							bytWriteValue[4] = (byte) 0xce;  
						}
						
						// The acknowledgement is written before either callback runs, so it goes
						// out even if a callback throws.
						writeCommand(bleGatt, bytWriteValue);
						callback.doReceiveLogMessage(systolic + "," + diastolic + "," + pulserate);
						
						BloodPressureData bpData = new BloodPressureData(
								systolic, diastolic, pulserate,
								irregularPulseDetection);
						callback.doReceiveBloodPressureMeasurementData(device,
								bpData);
					} 
					
					// The two ids checked above never equal 0x78, so at most one branch runs per
					// frame. This one only replies, and 0x03 + 0x03 + 0x78 = 0x7E fits the same
					// last-byte pattern.
					if (id == 0x78){
						byte[] bytWriteValue =  {(byte) 0xaa, 0x03, 0x03, 0x78, 0x7e};
						writeCommand(bleGatt, bytWriteValue);
					}
					
					
				}
			}
		}

		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				BluetoothDevice device) {
			// Starts a read of the written characteristic. The result comes back through the GATT
			// read callback.
			gatt.readCharacteristic(characteristic);
		}
	};

	/**
	 * Declared after mBleDeviceCallback so that field is already initialized when passed here.
	 */
	public BleDevice bleDevice = new BleDevice(strName,
			UUID_BLOOD_PRESSURE_BP822_SERVICE.toString(), mBleDeviceCallback);
	
	   /**
	    * Looks up the service on the live GATT rather than the saved list, and writes to the first
	    * match only.
	    */
	   private void writeCommand(BluetoothGatt bleGatt, byte[] bytCmd) {
		      for (final BluetoothGattService gattService : bleGatt.getServices()) {
		            if (UUID_BLOOD_PRESSURE_BP822_SERVICE
		                  .equals(gattService.getUuid()) ) {
		               final BluetoothGattCharacteristic mDeviceCharacteristic = gattService
		                     .getCharacteristic(UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC);
		               mDeviceCharacteristic.setValue(bytCmd);
		               bleGatt.writeCharacteristic(mDeviceCharacteristic);
		               Log.d(TAG, "writeCommand " + bytCmd);
		               break;
		            }
		      }
		   }
	   
	   /**
	    * Call only after service discovery: before it bleGattService is null and the for-each
	    * throws a NullPointerException. Unlike writeCommand, this loop has no break, so every
	    * matching service gets the frame.
	    */
	   public void stopMeasure() {
		   for (BluetoothGattService gattService : bleGattService) {
				if (UUID_BLOOD_PRESSURE_BP822_SERVICE.equals(gattService
						.getUuid())) {
					// This frame differs from the start frame only in byte 3 and the last byte.
					// Its last byte is the sum of bytes 1 to 6: 0x06 + 0x78 + 0x08 = 0x86.
					byte[] bytWriteValue = {(byte) 0xaa, 0x06, 0x78, 0x08, 0x00, 0x00, 0x00, (byte) 0x86};
					BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC);
					 mDeviceCharacteristic.setValue(bytWriteValue);
					 gatt.writeCharacteristic(mDeviceCharacteristic);
				     Log.d(TAG, "writeCommand startMeasure" + bytWriteValue);
				}
			}
	   }

	   /**
	    * Has the same precondition as stopMeasure. Here the last byte is 0x06 + 0x78 = 0x7E.
	    */
	   public void startMeasure() {
			for (BluetoothGattService gattService : bleGattService) {
				if (UUID_BLOOD_PRESSURE_BP822_SERVICE
						.equals(gattService.getUuid())) {
					 byte[] bytWriteValue = {(byte) 0xaa, 0x06, 0x78, 0x00, 0x00, 0x00, 0x00, 0x7e};
					 BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC);
					 mDeviceCharacteristic.setValue(bytWriteValue);
					 gatt.writeCharacteristic(mDeviceCharacteristic);
				     Log.d(TAG, "writeCommand startMeasure" + bytWriteValue);
				}
			}
	    }

}
