package com.calrovia.ble.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * Contract for the connection manager, plus the message codes that its handler uses in
 * Message.arg1.
 */
public interface BleConnectorsManagerible
{
    /**
     * The codes must stay distinct because the handler tests arg1 against each in turn.
     */
    int MSG_CONNECT_WITH_BLUETOOTH_DEVICE = 1;
    int MSG_RECONNECT_WITH_BLUETOOTH_DEVICE = 2;
    int MSG_DISCOVER_SERVICES = 3;
    int MSG_DISCONNECT = 4;
    int MSG_CLOSE_GATT = 5;
    int MAX_RECONNECT_COUNT = 3;
    
    /**
     * Initialize with the application context
     *
     * @param context Application Context Object
     * @return
     */
    boolean initWithContext(Context context);
    
    /**
     * Disable bluetooth function
     * <p/>
     * android.permission.BLUETOOTH_ADMIN is need in the AndroidManifest.xml.
     * <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"></uses-
     * permission>;
     */
    void closeBluetooth();
    
    /**
     * Enable bluetooth function
     *
     * @return
     */
    boolean enableBluetooth();
    
    /**
     * Judge if support low energy bluetooth function
     *
     * @return
     */
    boolean isLowEnergySupported();
    
    /**
     * Judge if bluetooth function is enable.
     *
     * @return
     */
    boolean isBluetoothEnabled();
    
    /**
     * If you are currently scanning
     *
     * @return
     */
    boolean isScanning();
    
    /**
     * Start LeScan procedure,each scan result is passed to the listener.
     * <p/>
     * android.permission.BLUETOOTH_ADMIN is need in the AndroidManifest.xml.
     * <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"></uses-
     * permission>;
     *
     * @param scanResultsCallback
     * @return
     */
    boolean startScanning(OnScanResultsListener scanResultsCallback);
    
    /**
     * Starts a scan limited to devices that advertise the given service uuids.
     */
    boolean statrScanningWithServices(OnScanResultsListener scanResultsCallback, UUID[] enableScanServices);
    
    /**
     * stop start bluetooth device,inside will call
     * mBluetoothAdapter.stopLeScan(bcLeScanCallback)
     *
     * @return
     */
    boolean stopScanning();
    
    /**
     * cancel reScan procedure in time
     */
    void cancelReScanning();
    
    /**
     * Connect device,queued if another connection is pending
     *
     * @param device          LeDevice
     * @param gattCallBackObj call back object
     * @return
     */
    boolean connectBluetoothDevice(BluetoothDevice device, BluetoothGattCallback gattCallBackObj);
    
    /**
     * Connect device with bluetooth mac
     *
     * @param deviceMacAddress mac address
     * @param gattCallBackObj  call back object
     * @return
     */
    boolean connectDeviceWithAddress(String deviceMacAddress, BluetoothGattCallback gattCallBackObj);
    
    /**
     * Get connected bluetooth devices，just for the api version morre than 18
     *
     * @return
     */
    List<BluetoothDevice> getConnectedBleDevices();
    
    /**
     * Cancel disconncet bluetooth device
     *
     * @param gatt       bluetooth gatt obj.
     * @param deviceMac: mac address for the device
     * @return exe result
     */
    boolean cancelBluetoothDeviceConnection(BluetoothGatt gatt, String deviceMac);
    
    /**
     * Discover bluetooth gatt service
     *
     * @param gatt       gatt object
     * @param deviceMac: mac address of device
     */
    void discoverBluetoothDeviceGattService(BluetoothGatt gatt, String deviceMac);
    
    /**
     * Close bluetooth gatt
     *
     * @param gatt       gatt object
     * @param deviceMac: mac address of device
     */
    void closeBluetoothGatt(BluetoothGatt gatt, String deviceMac);
    
    /**
     * get bluetooth object
     *
     * @param deviceMacAddress mac address
     * @return
     */
    BluetoothObject getBluetoothObject(String deviceMacAddress);
    
    /**
     * add bluetooth object to map
     *
     * @param bluetoothObj bluetooth object
     */
    void addBluetoothObject(BluetoothObject bluetoothObj);
    
    /**
     * Clears the queue of devices waiting to connect.
     */
    void removeAllConnectObj();
    
}
