/*
 * Manages a single shared Bluetooth LE helper that scans for devices and connects them one at a
 * time. Scan results go straight to the listener; a one-shot timer restarts the scan after 10
 * seconds if nothing was heard. Connect requests record the device and its callback in maps keyed
 * by the formatted MAC, then join a FIFO queue where only the head is connecting. The connect,
 * failure and cancel callbacks advance that queue through getNextConnectBluetoothDevice. Every
 * GATT call is posted as a message to GattProcessHandler, keyed by arg1, so initWithContext must
 * run before any connect, discover or close call.
 */
package com.calrovia.ble.connector;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleStatisticType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Manages BLE scanning and a queue of pending GATT connections.
 */
@SuppressLint("NewApi")
public class BleConnectorsManager implements BleConnectorsManagerible, OnGattConnectStateListener
{
    private static final String TAG = BleConnectorsManager.class.getSimpleName();
    /**
     * Bluetooth Management
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * The device whose connect request was sent last, which is the head of the queue while it
     * connects.
     */
    private BluetoothDevice currentConnectBluetoothDevice;
    /**
     * The gatt from the latest connect, failure or reconnect callback. A reconnect disconnects and
     * closes the gatt it was asked for before it opens a new connection.
     */
    private BluetoothGatt currentConnectBluetoothGatt;
    /**
     * Bluetooth collection
     */
    private Map<String, BluetoothDevice> mBluetoothDeviceMap;
    /**
     * Holds the devices waiting to connect, with the one connecting at the head. A device asked
     * for again while it waits is appended a second time, and remove takes out only its first
     * match.
     */
    private Queue<BluetoothDevice> mBluetoothDeviceQueue;
    /**
     * Callbacks keyed by formatted MAC. The handler reads this map when a message runs, not when
     * it is posted, so replacing an entry before then changes which callback connectGatt receives.
     */
    private Map<String, BluetoothGattCallback> mGattCallbackMap;
    /**
     * Filled only by addBluetoothObject and read only by getBluetoothObject; the connect queue
     * does not use it.
     */
    private Map<String, BluetoothObject> mBluetoothObjectMap;
    /**
     * Other params
     */
    private static BleConnectorsManager mAdapterManager;
    /**
     * Kept from the last successful start so the watchdog's rescan can reuse it.
     */
    private OnScanResultsListener mOnScanResultsListener;
    private Context mAppContext;
    /**
     * One-shot watchdog for startScanning; it is replaced each time initReScanTimer runs.
     */
    private Timer reScanTimer;
    /**
     * False from the start of a scan until the first result or cancelReScanning. The watchdog
     * rescans only while it is still false.
     */
    private boolean isScannedResponse;
    /**
     * Set by the start methods and cleared by stopScanning or by a start that fails its adapter
     * checks.
     */
    private boolean isScanningFlags;
    
    /**
     * Started in initWithContext, but the handler below is built on the main looper rather than on
     * this thread's looper.
     */
    private HandlerThread gattHandlerThread;
    private GattProcessHandler gattProcessHandler;
    /**
     * Scan result Callback
     */
    private BluetoothAdapter.LeScanCallback bcLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // Any result, even one dropped below, marks the scan as answered and cancels the
            // watchdog, so a scan that hears anything is not restarted.
            isScannedResponse = true;
            if (reScanTimer != null)
            {
                reScanTimer.cancel();
            }
            // Results with no device or no scan record never reach the listener. The name is
            // passed through as the device reports it and may be null.
            if (mOnScanResultsListener != null && device != null && scanRecord != null)
            {
                mOnScanResultsListener.onScanResults(device.getName(), device.getAddress(), scanRecord, rssi);
            }
        }
    };
    
    /**
     * Called when a connection is established; starts connecting the next queued device, if any.
     *
     * @param bluetoothGatt
     */
    @Override
    public void onConnectBluetoothDevice(BluetoothGatt bluetoothGatt)
    {
        // Stored even when the gatt belongs to a device other than the head.
        currentConnectBluetoothGatt = bluetoothGatt;
        // A callback for a device that is not the head, such as a reconnect, leaves the queue as
        // it is.
        if (bluetoothGatt != null && currentConnectBluetoothDevice != null && !currentConnectBluetoothDevice.equals(bluetoothGatt.getDevice()))
        {
            return;
        }
        // getNextConnectBluetoothDevice drops the head and peeks the next device. For a queue of A
        // then B with A connecting, this leaves B as head and posts its connect. A null gatt skips
        // the guard above and also advances.
        if (getNextConnectBluetoothDevice() != null)
        {
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = currentConnectBluetoothDevice;
            msg.arg1 = MSG_CONNECT_WITH_BLUETOOTH_DEVICE;
            gattProcessHandler.sendMessage(msg);
        }
    }
    
    /**
     * Called when the device of the given gatt should be reconnected.
     *
     * @param bluetoothGatt
     */
    @Override
    public void onReConnectBluetoothDevice(BluetoothGatt bluetoothGatt)
    {
        // Requests with no gatt or no device are ignored, and the stored gatt is left unchanged.
        if (bluetoothGatt != null && bluetoothGatt.getDevice() != null)
        {
            currentConnectBluetoothGatt = bluetoothGatt;
            String macAddress = bluetoothGatt.getDevice().getAddress();
            BleDebugLogger.printMessage(this, "Request,try to reconnect bluetooth device with mac:" + macAddress, 1);
            // Posts the gatt just stored. The handler closes it and opens a new connection with
            // the device's current callback.
            reconnectBluetoothDevice();
        }
    }
    
    /**
     * Called when connecting failed; removes the device from the connect queue.
     *
     * @param bluetoothGatt
     */
    @Override
    public void onFailedConnectBluetoothDevice(BluetoothGatt bluetoothGatt)
    {
        // The failed device is removed. If it was the head, the next queued device is started.
        currentConnectBluetoothGatt = bluetoothGatt;
        // When the queue is empty or missing, nothing is removed or started.
        if (mBluetoothDeviceQueue != null && !mBluetoothDeviceQueue.isEmpty())
        {
            BleDebugLogger.printMessage(this, "Warning,fariled to connect,remove bluetooth gatt obj from queue..:" + bluetoothGatt, 1);
            if (bluetoothGatt != null)
            {
                // Removes the failed device wherever it sits in the queue, not only at the head.
                mBluetoothDeviceQueue.remove(bluetoothGatt.getDevice());
                // Only a failed head starts the next device. For example, with a queue of A, B, C
                // and A connecting, a failure of A posts a connect for B. A failure of B only
                // leaves A and C queued, with A still connecting.
                if (bluetoothGatt.getDevice() != null && bluetoothGatt.getDevice().equals(currentConnectBluetoothDevice)
                        && getNextConnectBluetoothDevice() != null)
                {
                    Message msg = gattProcessHandler.obtainMessage();
                    msg.obj = currentConnectBluetoothDevice;
                    msg.arg1 = MSG_CONNECT_WITH_BLUETOOTH_DEVICE;
                    gattProcessHandler.sendMessage(msg);
                }
            }
        }
    }
    
    /**
     * Get the instance of BleConnectorsManager
     *
     * @return
     */
    public synchronized static BleConnectorsManager getInstance()
    {
        
        // Below API 18 this returns null, so callers must check the result. The instance is built
        // once and shared afterwards.
        if (BleToolsCenter.getSdkVersion() >= 18)
        {
            if (mAdapterManager == null)
            {
                mAdapterManager = new BleConnectorsManager();
            }
            return mAdapterManager;
        }
        // Support the android api version must be 18 here.
        return null;
    }
    
    /**
     * use context to init Bleadapter
     *
     * @param context
     * @return
     */
    @Override
    public boolean initWithContext(Context context)
    {
        // A null context leaves the maps, queue and handler unset, so later connect calls would
        // throw.
        if (context == null)
        {
            return false;
        }
        // The context is used later for system services and for every connectGatt call.
        this.mAppContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null when the device has no Bluetooth; the scanning methods check
        // for that.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Calling this again replaces every map and the queue, dropping any pending requests and
        // callbacks.
        mGattCallbackMap = new HashMap<String, BluetoothGattCallback>();
        mBluetoothDeviceMap = new HashMap<String, BluetoothDevice>();
        mBluetoothDeviceQueue = new LinkedList<BluetoothDevice>();
        mBluetoothObjectMap = new HashMap<String, BluetoothObject>();
        gattHandlerThread = new HandlerThread("GattHandlerThread");
        gattHandlerThread.start();
        // Messages run on the context's main looper, one at a time and in the order they were
        // posted.
        gattProcessHandler = new GattProcessHandler(context.getMainLooper());
        return true;
    }
    
    /**
     * Disable bluetooth function
     * <p/>
     * android.permission.BLUETOOTH_ADMIN is need in the AndroidManifest.xml.
     * <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"></uses-
     * permission>;
     */
    @Override
    public void closeBluetooth()
    {
        if (mBluetoothAdapter != null)
        {
            BleDebugLogger.printMessage(this, "Close Bluetooth......", 1);
            // Needs the BLUETOOTH_ADMIN permission; the boolean result of disable is not used.
            mBluetoothAdapter.disable();
        }
    }
    
    /**
     * Enable bluetooth function
     *
     * @return
     */
    @Override
    public boolean enableBluetooth()
    {
        if (mAppContext != null)
        {
            // Uses the default adapter instead of the stored one. The context is checked only to
            // require that initialization has run.
            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bleAdapter != null)
            {
                BleDebugLogger.printMessage(this, "Enable Bluetooth......", 1);
                return bleAdapter.enable();
            }
        }
        return false;
    }
    
    /**
     * Judge if support low energy bluetooth function
     *
     * @return
     */
    @Override
    public boolean isLowEnergySupported()
    {
        // Reports false as well when no context has been set.
        if (mAppContext != null && mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            BleDebugLogger.printMessage(this, "Supported Bluetooth Low Energy...", 2);
            return true;
        }
        else
        {
            BleDebugLogger.printMessage(this, "Error ! Unsupported Bluetooth Low Energy...", 2);
            return false;
        }
        
    }
    
    /**
     * Judge if bluetooth function is enable.
     *
     * @return
     */
    @Override
    public boolean isBluetoothEnabled()
    {
        // A missing adapter counts as disabled. This is also called from the watchdog on the
        // timer's thread.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            BleDebugLogger.printMessage(this, "Bluetooth funcation is open...", 2);
            return true;
        }
        else
        {
            BleDebugLogger.printMessage(this, "Bluetooth funcation is closed...", 2);
            return false;
        }
    }
    
    /**
     * If you are currently scanning
     *
     * @return
     */
    @Override
    public boolean isScanning()
    {
        return this.isScanningFlags;
    }
    
    /**
     * Start LeScan procedure,each scan result is passed to the listener.
     * A rescan is started if no result arrives in time.
     * <p/>
     * android.permission.BLUETOOTH_ADMIN is need in the AndroidManifest.xml.
     * <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"></uses-
     * permission>;
     *
     * @param scanResultsCallback
     * @return
     */
    @Override
    public boolean startScanning(OnScanResultsListener scanResultsCallback)
    {
        if (scanResultsCallback == null)
        {
            BleDebugLogger.printMessage(this, "Error,failed to start scanning,for null...", 1);
            return false;
        }
        // The adapter checks come first, so a missing adapter skips the feature test.
        if (mBluetoothAdapter == null || !isBluetoothEnabled() || !isLowEnergySupported())
        {
            BleDebugLogger.printMessage(this, "Failed to start scanning,for bleadapter...", 2);
            this.isScanningFlags = false;
            return false;
        }
        // Resets the response flag so the watchdog measures silence from this start.
        this.isScannedResponse = false;
        this.isScanningFlags = true;
        mOnScanResultsListener = scanResultsCallback;
        // Stops this callback's scan first, so a repeated start, including the watchdog's rescan,
        // begins from a stopped scan.
        mBluetoothAdapter.stopLeScan(bcLeScanCallback);
        // Arms the watchdog for 0 + 10000 ms before starting. If startLeScan then fails, the
        // scanning flag stays true and the timer retries after 10 seconds.
        initReScanTimer(0);
        boolean result = mBluetoothAdapter.startLeScan(bcLeScanCallback);
        // Records each start attempt together with whether the adapter accepted it.
        BleReportCentre.getInstance().addActionEventLog(null, BleActionEventType.Start_Scan, result, null, null);
        if(result){
            BleDebugLogger.printMessage(this, "success to start scanning,api 18...", 2);
        }else
        {
            BleDebugLogger.printMessage(this, "Error,failed to start scan...",2);
            BleReportCentre.getInstance().addBleErrorLog(null, BleErrorType.SCAN_ERROR);
            BleReportCentre.getInstance().addStatistic(BleStatisticType.SCAN_FAILED,null);
        }
        return result;
    }
    
    /**
     * try to scan device is compatible with some service uuids
     *
     * @param scanResultsCallback
     * @param enableScanServices
     * @return
     */
    @Override
    public boolean statrScanningWithServices(OnScanResultsListener scanResultsCallback, UUID[] enableScanServices)
    {
        // Returns false for a null or empty UUID array, a null listener, or an unusable adapter.
        boolean result = false;
        if (enableScanServices != null && enableScanServices.length > 0 && scanResultsCallback != null)
        {
            // Unlike startScanning, this path arms no watchdog and does not reset
            // isScannedResponse.
            if (mBluetoothAdapter == null || !isBluetoothEnabled() || !isLowEnergySupported())
            {
                this.isScanningFlags = false;
            }
            else
            {
                BleDebugLogger.printMessage(this, "success to start scanning...", 2);
                this.isScanningFlags = true;
                mOnScanResultsListener = scanResultsCallback;
                for (UUID uuid : enableScanServices)
                {
                    // Writes each filter UUID to standard output.
                    System.out.println(" paired service uuid :" + uuid.toString());
                }
                // The adapter reports only devices that advertise the given services, and each
                // result goes to the shared callback.
                result = mBluetoothAdapter.startLeScan(enableScanServices, bcLeScanCallback);
            }
        }
        return result;
    }
    
    /**
     * stop start bluetooth device,inside will call
     * mBluetoothAdapter.stopLeScan(bcLeScanCallback)
     *
     * @return
     */
    @Override
    public boolean stopScanning()
    {
        if (mBluetoothAdapter != null)
        {
            BleDebugLogger.printMessage(this, "stop scanning...", 2);
            if (reScanTimer != null)
            {
                // The watchdog is cancelled before the scan stops, so a pending timer cannot
                // restart a scan that was just stopped.
                reScanTimer.cancel();
            }
            mBluetoothAdapter.stopLeScan(bcLeScanCallback);
            BleReportCentre.getInstance().addActionEventLog(null, BleActionEventType.Stop_Scan, true, null, null);
            this.isScanningFlags = false;
            return true;
        }
        else
        {
            // Without an adapter there is nothing to stop, but the flag is still cleared.
            this.isScanningFlags = false;
            return false;
        }
        
    }
    
    /**
     * cancel reScan procedure in time
     */
    @Override
    public void cancelReScanning()
    {
        BleDebugLogger.printMessage(this, "Warning,cancel rescanning............", 3);
        // Also marking the scan as answered makes a timer that is already running its task skip
        // the rescan.
        this.isScannedResponse = true;
        if (reScanTimer != null)
        {
            reScanTimer.cancel();
        }
    }
    
    /**
     * Connect bluetooth with BluetoothDevice,add device to queue,if queue is not empty wait for processing.
     * if queue is empty,connect with bluetooth device and add it to queue.
     *
     * @param device          scan result on LeDevice
     * @param gattCallBackObj call back object
     * @return connect result
     */
    @Override
    public boolean connectBluetoothDevice(BluetoothDevice device, BluetoothGattCallback gattCallBackObj)
    {
        if (device == null || gattCallBackObj == null)
        {
            return false;
        }
        String mac = device.getAddress();
        // A null key rejects the request before any map or queue is touched.
        String mapKey = BleToolsCenter.formatMapKey(mac);
        if (mapKey == null)
        {
            return false;
        }
        // Keeps only the latest device object for this key.
        if (mBluetoothDeviceMap.containsKey(mapKey))
        {
            mBluetoothDeviceMap.remove(mapKey);
        }
        mBluetoothDeviceMap.put(mapKey, device);
        // replace the callback if the key repeats
        if (mGattCallbackMap.containsKey(mapKey))
        {
            // Both branches below return true. The result means the request was queued, not that
            // the device connected.
            mGattCallbackMap.remove(mapKey);
        }
        mGattCallbackMap.put(mapKey, gattCallBackObj);
        
        // When another device is ahead, this one waits. It is posted only when an earlier head
        // connects, fails or is cancelled.
        if (!mBluetoothDeviceQueue.isEmpty() && mBluetoothDeviceQueue.size() != 0)
        {
            mBluetoothDeviceQueue.add(device);
            BleDebugLogger.printMessage(this, "Warning,add device in queue waiting for connect....size=" + mBluetoothDeviceQueue.size(), 3);
        }
        else
        {
            
            BleDebugLogger.printMessage(this, "Warning,no device in queue,try to connect with bluetooth device ...", 1);
            // With an empty queue this device becomes both the head and the current device, and
            // its connect is posted at once.
            mBluetoothDeviceQueue.add(device);
            currentConnectBluetoothDevice = device;
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = currentConnectBluetoothDevice;
            msg.arg1 = MSG_CONNECT_WITH_BLUETOOTH_DEVICE;
            gattProcessHandler.sendMessage(msg);
        }
        
        return true;
    }
    
    /**
     * Connect device with bluetooth mac
     *
     * @param deviceMacAddress mac address
     * @param gattCallBackObj  call back object
     * @return connect result
     */
    @Override
    public boolean connectDeviceWithAddress(String deviceMacAddress, BluetoothGattCallback gattCallBackObj)
    {
        // Stays true for every path past the argument and key checks.
        boolean requestResult = true;
        if (deviceMacAddress == null || gattCallBackObj == null)
        {
            return false;
        }
        String mapKey = BleToolsCenter.formatMapKey(deviceMacAddress);
        if (mapKey == null)
        {
            return false;
        }
        BluetoothDevice device = null;
        // A device cached by an earlier connect is reused instead of being built from the address.
        if (mBluetoothDeviceMap.containsKey(mapKey))
        {
            BleDebugLogger.printMessage(this, "success to get BluetoothDevice from map with key:" + mapKey, 3);
            device = mBluetoothDeviceMap.get(mapKey);
        }
        // replace the callback if the key repeats
        if (mGattCallbackMap.containsKey(mapKey))
        {
            mGattCallbackMap.remove(mapKey);
        }
        mGattCallbackMap.put(mapKey, gattCallBackObj);
        
        if (device == null)
        {
            // getRemoteDevice builds a device object for any valid address, whether or not it was
            // scanned, and throws IllegalArgumentException for a malformed one.
            device = mBluetoothAdapter.getRemoteDevice(deviceMacAddress);
        }
        // Caches the device so later requests for this address reuse it.
        mBluetoothDeviceMap.put(mapKey, device);
        
        // Same queueing rule as connectBluetoothDevice: wait behind the head, or become the head
        // and connect now.
        if (!mBluetoothDeviceQueue.isEmpty() && mBluetoothDeviceQueue.size() != 0)
        {
            mBluetoothDeviceQueue.add(device);
            BleDebugLogger.printMessage(this, "Warning,add device with mac in queue waiting for connect,size=" + mBluetoothDeviceQueue.size(), 3);
        }
        else
        {
            BleDebugLogger.printMessage(this, "No device in queue,try to connect with address:" + deviceMacAddress, 1);
            mBluetoothDeviceQueue.add(device);
            currentConnectBluetoothDevice = device;
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = currentConnectBluetoothDevice;
            msg.arg1 = MSG_CONNECT_WITH_BLUETOOTH_DEVICE;
            gattProcessHandler.sendMessage(msg);
        }
        return requestResult;
    }
    
    /**
     * Cancel disconncet bluetooth device
     *
     * @param gatt       bluetooth gatt object.
     * @param deviceMac: mac address for the device
     * @return exe result
     */
    @Override
    public boolean cancelBluetoothDeviceConnection(BluetoothGatt gatt, String deviceMac)
    {
        boolean result = true;
        String mapKey = BleToolsCenter.formatMapKey(deviceMac);
        // A null gatt or MAC only returns false and changes nothing.
        if (gatt != null && deviceMac != null)
        {
            
            // Prints the whole callback map to standard error.
            System.err.println("gatt call back map" + mGattCallbackMap.toString());
            if (mGattCallbackMap != null && mGattCallbackMap.containsKey(mapKey))
            {
                BleDebugLogger.printMessage(this, "cancel connection,delete gatt call back from map with mac:" + deviceMac, 1);
                // A connect message still pending for this device will find no callback and log an
                // error instead of connecting.
                mGattCallbackMap.remove(mapKey);
            }
            if (mBluetoothDeviceQueue != null)
            {
                // Removes the device from anywhere in the queue.
                mBluetoothDeviceQueue.remove(gatt.getDevice());
            }
            // The disconnect is posted before any connect below, so the handler runs it first.
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = gatt;
            msg.arg1 = MSG_DISCONNECT;
            gattProcessHandler.sendMessage(msg);
            // A cancelled head no longer holds the queue: the next device starts connecting.
            if (gatt.getDevice() != null && gatt.getDevice().equals(currentConnectBluetoothDevice)
                    && getNextConnectBluetoothDevice() != null)
            {
                msg = gattProcessHandler.obtainMessage();
                msg.obj = currentConnectBluetoothDevice;
                msg.arg1 = MSG_CONNECT_WITH_BLUETOOTH_DEVICE;
                gattProcessHandler.sendMessage(msg);
            }
        }
        else
        {
            // Reached only when the gatt or the MAC is null.
            result = false;
        }
        return result;
    }
    
    /**
     * Get connected bluetooth devices，just for the api version morre than 18
     *
     * @return list of connected bluetooth device
     */
    @Override
    public synchronized List<BluetoothDevice> getConnectedBleDevices()
    {
        // The manager is looked up again here. This throws if initWithContext has not set a
        // context.
        BluetoothManager mBluetoothManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Lists devices with a GATT connection to any app on the phone, not only those from this
        // queue.
        return mBluetoothManager != null ? mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT) : null;
        
    }
    
    /**
     * Discover bluetooth gatt service
     *
     * @param gatt       gatt object
     * @param deviceMac: mac address of device
     */
    @Override
    public void discoverBluetoothDeviceGattService(BluetoothGatt gatt, String deviceMac)
    {
        // The MAC only acts as a null guard; the request uses the gatt itself.
        if (gatt != null && deviceMac != null)
        {
            // Discovery starts later on the handler, and its result arrives through the gatt's own
            // callback.
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = gatt;
            msg.arg1 = MSG_DISCOVER_SERVICES;
            gattProcessHandler.sendMessage(msg);
        }
    }
    
    /**
     * Close bluetooth gatt
     *
     * @param gatt       gatt object
     * @param deviceMac: mac address of device
     */
    @Override
    public void closeBluetoothGatt(BluetoothGatt gatt, String deviceMac)
    {
        // The MAC only acts as a null guard and appears in the log.
        if (gatt != null && deviceMac != null)
        {
            BleDebugLogger.printMessage(this, "Close bluetooth gatt with mac=" + deviceMac, 1);
            // Closing is separate from disconnecting; cancelBluetoothDeviceConnection only
            // disconnects.
            Message msg = gattProcessHandler.obtainMessage();
            msg.obj = gatt;
            msg.arg1 = MSG_CLOSE_GATT;
            gattProcessHandler.sendMessage(msg);
        }
    }
    
    /**
     * get bluetooth object
     *
     * @param deviceMacAddress mac address
     * @return
     */
    @Override
    public BluetoothObject getBluetoothObject(String deviceMacAddress)
    {
        String mapKey = BleToolsCenter.formatMapKey(deviceMacAddress);
        // Returns null for an unusable key, an empty map, or an unknown address.
        return (mapKey != null && mBluetoothObjectMap != null && mBluetoothObjectMap.size() > 0) ? mBluetoothObjectMap.get(mapKey) : null;
    }
    
    /**
     * add bluetooth object to map
     *
     * @param bluetoothObj bluetooth object
     */
    @Override
    public void addBluetoothObject(BluetoothObject bluetoothObj)
    {
        if (bluetoothObj != null)
        {
            // Keyed like the connect maps, so a new object for the same address replaces the old
            // one.
            String mapKey = BleToolsCenter.formatMapKey(bluetoothObj.getMacAddress());
            if (mBluetoothObjectMap.containsKey(mapKey))
            {
                mBluetoothObjectMap.remove(mapKey);
            }
            BleDebugLogger.printMessage(this, "add bluetooth obj to map :" + bluetoothObj.toString(), 1);
            mBluetoothObjectMap.put(mapKey, bluetoothObj);
        }
        else
        {
            // Only a null object reaches this branch.
            BleDebugLogger.printMessage(this, "Error,failed to add bluetooth object to map:" + bluetoothObj, 3);
        }
    }
    
    /**
     * init rescan params
     *
     * @param delayTime delay time
     */
    private void initReScanTimer(int delayTime)
    {
        // The wait is delayTime plus 10000 ms; startScanning passes 0, which gives 10 seconds.
        int reScanTime = delayTime;
        reScanTime += 10000;
        if (reScanTimer != null)
        {
            // Cancelling the previous timer keeps at most one watchdog pending.
            reScanTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so a new one is created each time.
        reScanTimer = new Timer();
        TimerTask ir = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer's thread. It rescans only if no result came, scanning was not
                // stopped, and Bluetooth LE is still available.
                if (!isScannedResponse && isScanningFlags && isBluetoothEnabled() && isLowEnergySupported())
                {
                    BleReportCentre.getInstance().addBleErrorLog(null, BleErrorType.SCAN_ERROR);
                    BleDebugLogger.printMessage(this, "Warning,no scan results try to rescanning.....", 3);
                    // The restart arms a new timer, so a silent scan restarts every 10 seconds
                    // until a result arrives or scanning is stopped or cancelled.
                    stopScanning();
                    startScanning(mOnScanResultsListener);
                }
            }
        };
        // Runs once; repeats come only from the restart above.
        reScanTimer.schedule(ir, reScanTime);
    }
    
    /**
     * get the next bluetooth device
     *
     * @return
     */
    private BluetoothDevice getNextConnectBluetoothDevice()
    {
        // An empty queue also clears the current device, so the next connect request starts at
        // once.
        if (mBluetoothDeviceQueue == null || mBluetoothDeviceQueue.isEmpty())
        {
            currentConnectBluetoothDevice = null;
            BleDebugLogger.printMessage(this, "Done,no next connect bluetooth device,is empty...", 1);
            return null;
        }
        // Removes the first match of the finished head; with no current device there is nothing to
        // remove.
        mBluetoothDeviceQueue.remove(currentConnectBluetoothDevice);
        // peek leaves the new head in the queue, where it stays while it connects.
        currentConnectBluetoothDevice = mBluetoothDeviceQueue.peek();
        if (currentConnectBluetoothDevice != null)
        {
            String mac = currentConnectBluetoothDevice.getAddress();
            BleDebugLogger.printMessage(this, "Warning,next connect bluetooh device is :" + mac, 3);
            return currentConnectBluetoothDevice;
        }
        else
        {
            // Reached when the head was the only entry. For a queue holding only A, A is removed,
            // peek finds nothing, and null is returned.
            currentConnectBluetoothDevice = null;
            BleDebugLogger.printMessage(this, "Warning,failed to get next bluetooth device is null... ", 1);
            return null;
        }
    }
    
    /**
     * reconnect now,if connect failed.
     */
    private void reconnectBluetoothDevice()
    {
        // The message holds its own copy of the gatt reference, so a later callback that changes
        // the field does not change this request.
        Message msg = gattProcessHandler.obtainMessage();
        // Carries the gatt of the device to reconnect. The handler reads this message's obj, not
        // the field, when it runs.
        msg.obj = currentConnectBluetoothGatt;
        msg.arg1 = MSG_RECONNECT_WITH_BLUETOOTH_DEVICE;
        gattProcessHandler.sendMessage(msg);
    }
    
    /**
     * clear up all connect object in queue;
     */
    @Override
    public void removeAllConnectObj()
    {
        if (mBluetoothDeviceQueue != null)
        {
            BleDebugLogger.printMessage(this, "Warning,clear up connect queue,now...", 1);
            // currentConnectBluetoothDevice keeps its value, and messages already posted still
            // run.
            mBluetoothDeviceQueue.clear();
            mBluetoothDeviceQueue = new LinkedList<BluetoothDevice>();
        }
    }
    
    /**
     * Handles connect, reconnect, discover, disconnect and close requests
     */
    private class GattProcessHandler extends Handler
    {
        
        public GattProcessHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Every branch casts and dereferences msg.obj. Any exception is caught and printed, so
            // one bad message does not stop later ones.
            try
            {
                if (msg.arg1 == MSG_CONNECT_WITH_BLUETOOTH_DEVICE)
                {
                    // Connect messages carry a BluetoothDevice; every other kind carries a
                    // BluetoothGatt.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                    String mac = bluetoothDevice.getAddress();
                    String mapKey = BleToolsCenter.formatMapKey(mac);
                    // Looked up now, so the callback registered most recently for this key is the
                    // one used.
                    BluetoothGattCallback mBleGattCallback = mGattCallbackMap.get(mapKey);
                    if (mBleGattCallback != null)
                    {
                        BleDebugLogger.printMessage(this, "Try to connect bluetooth device now , device=" + bluetoothDevice + "; gattCallback=" + mBleGattCallback, 1);
                        BleReportCentre.getInstance().addActionEventLog(bluetoothDevice.getAddress(), BleActionEventType.Connect_Device, true, null, null);
                        BleReportCentre.getInstance().addStatistic(BleStatisticType.START_SYSTEM_CONNECT_DEVICE,mapKey);
                        // autoConnect false asks for a direct connection. The gatt returned here
                        // is not kept; it reaches the manager only through its callback.
                        bluetoothDevice.connectGatt(mAppContext, false, mBleGattCallback);
                    }
                    else
                    {
                        BleDebugLogger.printMessage(this, "Error,failed to connect bluetooth device,is null..." + mapKey, 1);
                    }
                    
                }
                else if (msg.arg1 == MSG_RECONNECT_WITH_BLUETOOTH_DEVICE)
                {
                    BluetoothGatt staleGatt = (BluetoothGatt) msg.obj;
                    BluetoothDevice reconnectDevice = staleGatt.getDevice();
                    // The old gatt is disconnected and closed before a new one is opened for the
                    // same device.
                    staleGatt.disconnect();
                    staleGatt.close();
                    String mapKey = BleToolsCenter.formatMapKey(reconnectDevice.getAddress());
                    BluetoothGattCallback mBleGattCallback = mGattCallbackMap.get(mapKey);
                    if (mBleGattCallback != null)
                    {
                        // Reconnecting uses the device's current callback and does not touch the
                        // queue.
                        reconnectDevice.connectGatt(mAppContext, false, mBleGattCallback);
                    }
                    else
                    {
                        BleDebugLogger.printMessage(this, "Error,failed to reconnect bluetooth device,is null..." + mapKey, 1);
                    }
                    
                }
                else if (msg.arg1 == MSG_DISCOVER_SERVICES)
                {
                    BluetoothGatt bluetoothGatt = (BluetoothGatt) msg.obj;
                    BleDebugLogger.printMessage(this, "Try to discover bluetooth device service with mac=" + bluetoothGatt.getDevice().getAddress(), 1);
                    BleReportCentre.getInstance().addStatistic(BleStatisticType.START_DISCOVER_SERVICE,bluetoothGatt.getDevice().getAddress());
                    // Discovery runs on the gatt the caller passed in; its result is reported
                    // through that gatt's callback.
                    bluetoothGatt.discoverServices();
                }
                else if (msg.arg1 == MSG_DISCONNECT)
                {
                    BleDebugLogger.printMessage(this, "Cancel bluetooth device connection.....", 1);
                    BluetoothGatt bluetoothGatt = (BluetoothGatt) msg.obj;
                    if (bluetoothGatt.getDevice() != null)
                    {
                        BleReportCentre.getInstance().addActionEventLog(bluetoothGatt.getDevice().getAddress(), BleActionEventType.Cancel_Connection, true, null, null);
                    }
                    // Only disconnects; the gatt stays open until a close message arrives for it.
                    bluetoothGatt.disconnect();
                }
                else if (msg.arg1 == MSG_CLOSE_GATT)
                {
                    BluetoothGatt bluetoothGatt = (BluetoothGatt) msg.obj;
                    if (bluetoothGatt.getDevice() != null)
                    {
                        BleReportCentre.getInstance().addActionEventLog(bluetoothGatt.getDevice().getAddress(), BleActionEventType.Close_Gatt, true, null, null);
                    }
                    // After close this gatt cannot be reused; a new connection needs a new
                    // connectGatt call.
                    bluetoothGatt.close();
                }
                
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
