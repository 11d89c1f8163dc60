/*
 * Connects a Bluetooth LE Health Thermometer (service 0x1809) to the shared BleDevice framework.
 * The constructor registers the name and service UUID together with the callback below. When
 * services are discovered, the callback subscribes to Temperature Measurement (0x2A1C) indications
 * by writing its Client Characteristic Configuration descriptor (0x2902). Each later update of
 * that characteristic is decoded into a TemperatureData and handed to the manager callback passed
 * with the event. A finished characteristic write triggers a read of the same characteristic.
 */
package com.meldarix.temperature;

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
import com.meldarix.api.TemperatureData;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class TPTrulyBleDevice {
	
	private static String strName = "GSH BH";
    private static final UUID UUID_TEMPERATURE_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG =UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");	
    
	private static String TAG = "TPTrulyBleDevice";
	
	public BleDevice bleDevice;
	
	/**
	 * Every event from the framework for this device arrives here; apart from logging, only
	 * discovery, value updates and writes do any work.
	 */
	public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        	Log.d(TAG,"onDiscoverDevice "+device.getName()+" RSSI="+rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
        	Log.d(TAG,"onConnectDevice ");
        }

        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
        	Log.d(TAG,"onDisconnectDevice ");
        }

        @Override
		public void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt,
				BluetoothDevice device,
				List<BluetoothGattService> gattServices) {
	    	Log.d(TAG,"onDiscoverCharacteristicsForService ");	
			for (BluetoothGattService gattService : gattServices) {
	    		if(UUID_TEMPERATURE_SERVICE.equals(gattService.getUuid())){
                    BluetoothGattCharacteristic mDeviceCharacteristic;

                    mDeviceCharacteristic = gattService.getCharacteristic(UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC);
                    // This call only enables local delivery of changes. The descriptor write below
                    // is what asks the thermometer to start sending indications.
                    if(bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true)){
                    	Log.d(TAG,"setCharacteristicNotification ");
                    	BluetoothGattDescriptor descriptor = mDeviceCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    	descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        bleGatt.writeDescriptor(descriptor);
                    }
                    // Only the first matching service is used; any later duplicates are ignored.
                    break;				
	    		}
	    	}
		}

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt,BluetoothDevice device, 
        		BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
        	Log.d(TAG,"onUpdateValueForCharacteristic ");
			if (UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
				final byte[] bytData = gattCharacteristic.getValue();
				if (bytData != null ) {
					TemperatureData tpData;
					
					Log.d(TAG,"data.length ="+bytData.length+" raw data=");		           		
					// Each byte is logged as its own line, which gives a signed value for each.
					for (int j = 0; j < bytData.length; j++) {
						Log.d(TAG,","+bytData[j]);
					}
					// Byte 0 (flags) is skipped. Bytes 1 to 3 form a little-endian 24-bit mantissa
					// and byte 4 is the exponent, all read unsigned.
					int intMantissaLsb = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					int intMantissaMsb = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 2);
					int intMantissa2 = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 3);
					int intExponent = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 4);
					
					// Count is read from offset 11 and location from offset 12; a shorter packet
					// makes getIntValue return null: a missing location then defaults to 0, and a
					// missing count to -1, which the screen takes as a new reading each time.
					Integer objLocation = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 12);
					Integer objCount = gattCharacteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 11);
					int intLocation = objLocation != null ? objLocation : 0;
					int intCount = objCount != null ? objCount : -1;

					// exponent byte is a signed negative power of ten
					intExponent = (256-intExponent);
					// These are the low two mantissa bytes; for example, LSB 0x71 (113) and MSB
					// 0x01 give 1*256+113 = 369.
					int intMantissa = intMantissaMsb*256+intMantissaLsb;

					// This adds the third mantissa byte times 65536 and scales down. For example,
					// mantissa 369 with exponent byte 255 gives 256-255 = 1, so the value is
					// 369/10 = 36.9.
					double fltValue = (intMantissa + (intMantissa2 * Math.pow(2,16))) / Math.pow(10, intExponent);					
					
					Log.d(TAG,"Received temperautre:"+fltValue+" location:"+intLocation+" count:"+intCount);
					tpData = new TemperatureData(fltValue,intLocation,intCount);
					
					// The result goes to the callback supplied with this event, not to any field
					// of this class.
					callback.doReceiveTemperatureMeasurementData(device,tpData);
				}
			}
        }

				
		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				BluetoothDevice device) {
			// This reads the written characteristic back, so its current value is requested after
			// every completed write.
			gatt.readCharacteristic(characteristic);				
		};
    };

	public TPTrulyBleDevice() {
		// The name and the service UUID string are what BleDevice is given to identify this
		// thermometer, together with the callback above.
		bleDevice = new BleDevice(strName,UUID_TEMPERATURE_SERVICE.toString(),mBleDeviceCallback);
	}

}
