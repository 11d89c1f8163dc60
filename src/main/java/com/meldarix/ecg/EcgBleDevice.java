/*
 * Sets up and reads an ECG recorder over BLE through the callback object that the BleDevice field
 * at the end of the class registers. After service discovery the manufacturer name is read at
 * once. Timed steps 500 ms apart then enable response notifications, send a command built from the
 * device address, send the chosen sample-rate command, read the battery level and finally enable
 * ECG data notifications. Update callbacks drop the link if the manufacturer name lacks the
 * expected prefix, store the battery level, and forward each ECG packet with that level to the
 * manager callback. setSampleRate picks the command sent in the third timed step.
 */
package com.meldarix.ecg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.EcgSampleRate;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class EcgBleDevice {

    private static String TAG = "EcgBleDevice";

    private static String strName = "GSH_ECG";
    /**
     * This shares the fff0 service UUID with the blood-pressure class, but here fff4 is written to
     * and fff3 carries data notifications.
     */
    private static final UUID UUID_ECG_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_WRITE_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_RESPONSE_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    
    /**
     * Standard Battery Service and Battery Level characteristic; the level is read once, two
     * seconds after discovery.
     */
    private static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BATTERY_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    
    /**
     * Standard Device Information service and Manufacturer Name characteristic, used to check the
     * peripheral before it streams.
     */
    private static final UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Three-byte sample-rate commands; setSampleRate chooses one and the 1.5 s step writes it
     * unchanged.
     */
    private byte[] sampleRate512Hz16BitCmd = {(byte)0xfc, (byte)0xff, (byte)0x10};
    private byte[] sampleRate512Hz8BitCmd = {(byte)0xfa, (byte)0xff, (byte)0x08};

    private byte[] sampleRate256Hz16BitCmd = {(byte)0xf3, (byte)0x80, (byte)0x10};
    private byte[] sampleRate256Hz8BitCmd = {(byte)0xf1, (byte)0x80, (byte)0x08};

    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and
     * every timed step runs on that thread.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Last battery level read, kept within 0..100; it stays 0 until the battery read completes, so
     * packets before then carry 0.
     */
    private int intBatteryValue = 0;

    /**
     * Defaults to the 512 Hz 16-bit command, which is sent unless setSampleRate is called before
     * the 1.5 s step runs.
     */
    private byte[] sampleRate = sampleRate512Hz16BitCmd;

    /**
     * Null or any unlisted value falls back to the 512 Hz 16-bit command. The field is read only
     * when the timed write fires, so a call after that has no effect on the current connection.
     */
    public void setSampleRate(EcgSampleRate value) {
        if (value == EcgSampleRate.ECG_256Hz_8bits) {
            sampleRate = sampleRate256Hz8BitCmd;
        } else if (value == EcgSampleRate.ECG_256Hz_16bits) {
            sampleRate = sampleRate256Hz16BitCmd;
        } else if (value == EcgSampleRate.ECG_512Hz_8bits) {
            sampleRate = sampleRate512Hz8BitCmd;
        } else if (value == EcgSampleRate.ECG_512Hz_16bits) {
            sampleRate = sampleRate512Hz16BitCmd;
        } else {
            sampleRate = sampleRate512Hz16BitCmd;
        }
    }

    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		    Log.i(TAG, "onDiscoverDevice "+device.getName() +" RSSI="+rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
		    Log.i(TAG, "onConnectDevice ");
        }
		
        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
		    Log.i(TAG, "onDisconnectDevice ");
        }
		
        @Override
        public void onDiscoverCharacteristicsForService(final BluetoothGatt bleGatt, final BluetoothDevice device, final List<BluetoothGattService> gattServices) {
            Log.i(TAG, "onDiscoverCharacteristicsForService "); 

                // Priority is requested only on API 21 and above, where the call exists; a failure
                // is only logged and setup continues.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (bleGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)) {
                        Log.i(TAG, "BLE speed up success.");
                    } else {
                        Log.i(TAG, "BLE speed up fail.");
                    }
                }
            // The name read goes out immediately; its result can disconnect the link while later
            // steps are still scheduled.
            readManufacturerName(bleGatt);
            // The Android GATT client serves one request at a time and rejects a request made
            // while another is outstanding, so the steps are spaced 500 ms apart; shortening the
            // gaps can silently drop a step.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt, UUID_ECG_RESPONSE_NOTIFY_CHARACTERISTIC);
                }
            }, 500);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sums the six address octets read as hex; the sum is at most 6*255 = 1530, so
                    // it fits the two bytes sent. Octets adding up to 500 (0x01F4) give 0xCC,
                    // 0x01, 0xF4.
                    String[] strMacAddressArray = device.getAddress().split(":");
                    int macSummary = 0;
                    for (int i = 0; i < 6; i++) {
                        macSummary = macSummary + Integer.parseInt(strMacAddressArray[i], 16);
                    }
                    byte[] bytWriteValue = {(byte) 0xCC, (byte) ((macSummary & 0xFF00) >> 8), (byte) (macSummary & 0xFF)};
                    writeCommand(bleGatt, bytWriteValue);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeCommand(bleGatt, sampleRate);
                }
            }, 1500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Searches the list passed at discovery; if no battery service is present
                    // nothing is read and the level stays 0.
                    for (final BluetoothGattService gattService : gattServices) {
                        if (UUID_BATTERY_SERVICE.equals(gattService.getUuid())) {
                            BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_BATTERY_CHARACTERISTIC);
                            bleGatt.readCharacteristic(mDeviceCharacteristic);
                            break;
                        }
                    }
                }
            }, 2000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ECG data notifications are enabled last, after the sample-rate command has
                    // been written.
                    setNotify(bleGatt, UUID_ECG_NOTIFY_CHARACTERISTIC);
                }
            }, 2500);
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt, BluetoothDevice device, BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
            Log.i(TAG, "onUpdateValueForCharacteristic ");
            // Packets pass through raw with no length check, and they are dropped when the manager
            // callback is null.
            if (UUID_ECG_NOTIFY_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
                byte[] bytData = gattCharacteristic.getValue();
                if (bytData != null)
	            {
                    Log.i(TAG, "ECG_NOTIFY data.length ="+bytData.length);
                    if (callback != null){
                    	callback.doReceiveEcgMeasurementData(device, intBatteryValue, bytData);
                    }
	            }
            } else if (UUID_BATTERY_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
                byte[] bytData = gattCharacteristic.getValue();
                if (bytData != null)
	            {
                    // The first byte is read as unsigned, so it is never negative; anything above
                    // 100 is stored as 0.
                    intBatteryValue = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.i(TAG, "BATTERY data="+intBatteryValue);
                    if (intBatteryValue < 0 || intBatteryValue > 100){
                        intBatteryValue = 0;
                    }
	            }
            } else if (UUID_MANUFACTURER_NAME_CHARACTERISTIC.equals(gattCharacteristic.getUuid())){
                //Manufacturer Name Characteristic
                byte[] bytData = gattCharacteristic.getValue();
                // Decoded with the platform default charset; a missing or empty value leaves the
                // link up, and any other name not starting with the prefix disconnects it.
                if (bytData != null && bytData.length > 0)
                {
                    Log.i(TAG, "MANUFACTURER_NAME_CHARACTERISTIC:"+new String(bytData));
                    if (!(new String(bytData)).startsWith("GSH")) {
                        bleGatt.disconnect();
                    }
                }
            }
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt bleGatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            // Every write callback triggers an immediate read-back of the written characteristic,
            // with no delay and no flag.
            bleGatt.readCharacteristic(characteristic);
        }
    };

    /**
     * Registers the Device Information service UUID rather than the ECG service; it comes after
     * mBleDeviceCallback so that its initialiser passes a non-null callback.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_DEVICE_INFORMATION_SERVICE.toString(), mBleDeviceCallback);

    /**
     * Finds the write characteristic under the ECG service on each call; nothing is sent if that
     * service is not found.
     */
    private void writeCommand(BluetoothGatt bleGatt, byte[] bytCmd) {

        for (final BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_ECG_SERVICE.equals(gattService.getUuid())) {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_ECG_WRITE_CHARACTERISTIC);
                mDeviceCharacteristic.setValue(bytCmd);
                bleGatt.writeCharacteristic(mDeviceCharacteristic);
                Log.i(TAG, "writeCommand "+bytCmd);
                break;
            }
        }
    }

    /**
     * Enables notifications locally and, only if that succeeds, writes the enable value to the
     * configuration descriptor; it stops at the first ECG service match.
     */
    private void setNotify(BluetoothGatt bleGatt, UUID uuid) {
        for (final BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_ECG_SERVICE.equals(gattService.getUuid())) {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(uuid);
                if (bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true)){
                    Log.i(TAG, "setCharacteristicNotification ");
                    final BluetoothGattDescriptor configDescriptor = mDeviceCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bleGatt.writeDescriptor(configDescriptor);
                }
                break;
            }
        }
    }

    /**
     * Reads the name only if the Device Information service is present; without it no check
     * happens and the link stays up.
     */
    private void readManufacturerName(BluetoothGatt bleGatt){
        for (final BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_DEVICE_INFORMATION_SERVICE.equals(gattService.getUuid())) {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_MANUFACTURER_NAME_CHARACTERISTIC);
                bleGatt.readCharacteristic(mDeviceCharacteristic);
                break;
            }
        }
    }
}
