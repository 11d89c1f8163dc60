/*
 * Drives a blood-pressure cuff over BLE through the callback object that the BleDevice field at
 * the end of the class registers. After service discovery, notifications are switched on for the
 * fff4 characteristic and a one-byte 0xA0 command is scheduled on fff3 five seconds later. A
 * non-null value from either characteristic cancels that pending write. A 10, 12 or 14 byte value
 * is then parsed into systolic, diastolic and pulse figures, answered with a 0xC0 write and handed
 * to the manager callback. Each write callback is followed by a delayed read-back while the write
 * flag is false.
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
public class BPTrulyBleDevice {
	private static String TAG = "BPTrulyBleDevice";
	
	private static String strName = "GSH-BP";
    /**
     * Service that both setNotify and writeCommand search for among the discovered services.
     */
    public static final UUID UUID_BLOOD_PRESSURE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	
	private static final UUID UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"); 
	private static final UUID UUID_BLOOD_PRESSURE_WRITE_CHARACTERISTIC = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing the enable value to it
	 * makes the peripheral send notifications.
	 */
	private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Static, so it holds the gatt from the latest service discovery across all instances; only
	 * the A0 runnable reads it, since the update handler's parameter of the same name shadows it.
	 */
	private static BluetoothGatt bleGatt;

	/**
	 * The update handler removes rnbBPValue from this same handler, so the post and the removal
	 * must keep using this handler and this runnable instance.
	 */
	private Handler hdrBPWrite = new Handler();
	
	/**
	 * Only onUpdateValueForCharacteristic assigns this, so it stays null until the first update
	 * arrives and the A0 runnable skips its log message until then.
	 */
	private BleManagerCallback bmcCallback = null;
	private Handler hdrRead = new Handler();
	
	/**
	 * While false, onReceiveCharacteristicWrite schedules a read-back after each write; the A0
	 * runnable resets it to false.
	 */
	private boolean blnWriteC0Flg = false;
	private Runnable rnbBPValue = new Runnable() {		
	    @Override
	    public void run() {
	        if (bmcCallback != null){
	        	bmcCallback.doReceiveLogMessage("writeA0Command");
	        }
	        blnWriteC0Flg = false;
	        byte[] writeValue= {(byte)0xA0};
	        writeCommand(bleGatt, writeValue);
	    }
	};
	
	public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice "+device.getName() +" RSSI="+rssi);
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
        public void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt, BluetoothDevice device, List<BluetoothGattService> gattServices) {
            Log.d(TAG, "onDiscoverCharacteristicsForService ");
            // Stored here because the runnable takes no parameters and can reach the gatt only
            // through this static field.
            BPTrulyBleDevice.bleGatt = bleGatt;

            setNotify(bleGatt, UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC);
            hdrBPWrite.postDelayed(rnbBPValue, 5000);
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt, BluetoothDevice device, BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
        	bmcCallback = callback;
        	Log.d(TAG, "onUpdateValueForCharacteristic " +gattCharacteristic.getUuid());
        	// The write characteristic is accepted too, so a read-back of a written command also
        	// lands here and is parsed if its length matches.
        	if (UUID_BLOOD_PRESSURE_NOTIFY_CHARACTERISTIC.equals(gattCharacteristic.getUuid()) ||  UUID_BLOOD_PRESSURE_WRITE_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
	        {
            	byte[] bytData = gattCharacteristic.getValue();
            	// A null value does nothing, so a pending A0 write still goes out.
            	if (bytData != null)
	            {
            		Log.d(TAG, "data.length ="+bytData.length +" raw data=");
            		for (int j = 0; j < bytData.length; j++)
        			{
            			Log.d(TAG, ","+bytData[j]);
        			}
	        		
            		// Any non-null value cancels the pending A0 write, even one whose length is
            		// rejected below.
            		if (hdrBPWrite != null)
            		{
            			hdrBPWrite.removeCallbacks(rnbBPValue);
            		}
            		
            		// Every byte read lies within the first nine, so the shortest accepted length
            		// covers them; any other length returns without a reply or a report.
            		if (bytData.length == 10 || bytData.length == 12 || bytData.length == 14 ){
            			int intIrregularPulseDetection = 0;
            			
            			// Bytes are read as unsigned, so 0x80 gives 128 rather than -128, and each
            			// pair is big-endian: bytes 1 and 2 of 0x00 and 0x78 give systolic
            			// 0*256+120 = 120.
            			int intSystolicMsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
	           			int intSystolicLsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
	           			int intDiastolicMsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
	           			int intDiastolicLsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
	           			
	           			// Bytes 7 and 8 are combined the same way and reported as the pulse rate;
	           			// bytes 0, 5, 6 and any after 8 are not read.
	           			int intMeanArterialPressureMsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
	           			int intMeanArterialPressureLsb = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
	           			
	           			int intSystolic = intSystolicMsb * 256 + intSystolicLsb;
	           			int intDiastolic = intDiastolicMsb * 256 + intDiastolicLsb;
	           			int intPulseRate = intMeanArterialPressureMsb * 256 + intMeanArterialPressureLsb;
	           			
	           			// Every parsed packet is answered with 0xC0 through the gatt passed to
	           			// this call, before the result is reported.
	           			byte writeValue[] = {(byte)0xC0};
	        			writeCommand(bleGatt, writeValue);
	           			
	           			Log.d(TAG, "value = " +String.valueOf(intSystolic) + ", " + String.valueOf(intDiastolic) + ", " + String.valueOf(intPulseRate));
	           			
	           			callback.doReceiveLogMessage("value = " +String.valueOf(intSystolic) + ", " + String.valueOf(intDiastolic) + ", " + String.valueOf(intPulseRate));
	           			// Irregular pulse detection is always reported as 0.
	           			BloodPressureData bpData = new BloodPressureData(intSystolic, intDiastolic, intPulseRate, intIrregularPulseDetection);
	           			callback.doReceiveBloodPressureMeasurementData(device, bpData);
	
	            	}else{
	            		return;
	            	}
	            }
	        }

        }

        @Override
        public void onReceiveCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
        	if (blnWriteC0Flg == false){
        		// Reads back, after 500 ms, the characteristic that was just written.
        		hdrRead.postDelayed(new Runnable() {
        			@Override
                    public void run() {
        				gatt.readCharacteristic(characteristic);
        			}
        		}, 500);
        	}
        }
	};
	
	
	/**
	 * Enables notifications locally and, only if that succeeds, writes the enable value to the
	 * configuration descriptor; it stops at the first matching service either way and does nothing
	 * if none matches.
	 */
	private void setNotify(BluetoothGatt bleGatt, UUID uuid) {

        for (final BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_BLOOD_PRESSURE_SERVICE.equals(gattService.getUuid())) {
               
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(uuid);
                if (bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true)){
                	Log.d(TAG, "setCharacteristicNotification "+uuid.toString());
                	final BluetoothGattDescriptor configDescriptor = mDeviceCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                	configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                	bleGatt.writeDescriptor(configDescriptor);
                }
                break;
            }
        }
    }

    /**
     * Field initialisers run in source order, so this comes after mBleDeviceCallback; moved above
     * it, the BleDevice would receive null.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_BLOOD_PRESSURE_SERVICE.toString(), mBleDeviceCallback);
    
    /**
     * Looks up the write characteristic under the blood-pressure service on each call; nothing is
     * sent if that service is absent.
     */
    private void writeCommand(BluetoothGatt bleGatt, byte[] bytCmd) {
    	Log.d(TAG, "writeCommand");
        for (final BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_BLOOD_PRESSURE_SERVICE.equals(gattService.getUuid())) {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_WRITE_CHARACTERISTIC);
                mDeviceCharacteristic.setValue(bytCmd);
                bleGatt.writeCharacteristic(mDeviceCharacteristic);
                Log.d(TAG, "write BP Value ");
                break;
            }
        }
    }
}
