/*
 * Drives A2 devices through BleDeviceManager, one mode at a time, held in mStatus: FREE,
 * DEVICE_SEARCH, DEVICE_PAIR or DATA_RECEIVE. Search, pairing and data listening each check
 * mStatus before starting and then set it. The manager's results are posted to the main thread and
 * routed by mStatus, so a result for a mode that has already ended is dropped. While receiving, a
 * matching broadcast stops the scan and starts a data job; when that job finishes, the scan
 * restarts. initialize must run before any other call, since it hands the manager its context and
 * callback.
 */
package com.calrovia.bleA2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;

import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.LsDeviceDataManager;
import golden.ble.commom.BleDeviceManager;
import golden.ble.commom.BroadCastType;
import golden.ble.commom.DeviceManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manager of A2 devices, over the device manager (golden.ble.commom.BleDeviceManager and its
 * ProtocolCenter). A search scans advertisements whose local name is a broadcast tag ('1'
 * pairing, '0' normal), a five-character model whose first digit is the type code ("405A0" =
 * pedometer "04") and the broadcast ID, and reports each matching device once. Pairing runs the
 * manager's pairing job and reports the device as read from it (device information, password;
 * device id = its MAC's bytes in reverse order, as hex). The data-receive service listens for the
 * measure devices' normal broadcasts and runs a data job with each one seen, handing on its
 * pedometer records. Callbacks arrive on the main thread.
 */
public class LsBleManagerA2 {
    /**
     * Made lazily by the synchronized newInstance; the constructor is implicit.
     */
    private static LsBleManagerA2 mInstance;

    /**
     * Every manager callback is posted here, so the routing below runs on the main thread in
     * arrival order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BleDeviceManager mManager = BleDeviceManager.getInstance();
    /**
     * The single current mode; it decides which manager results are acted on and which operations
     * may start.
     */
    private ManagerStatus mStatus = ManagerStatus.FREE;
    private SearchCallbackA2 mSearchCallback;
    /**
     * MAC addresses already reported in the current search; cleared when each search starts.
     */
    private final List<String> mFound = new ArrayList<String>();
    /**
     * Devices whose normal broadcasts start a data job; addMeasureDevice keeps at most one entry
     * per MAC.
     */
    private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<LsDeviceInfo>();
    private PedometerUserInfo mPedometerUserInfo;
    private ReceiveDataCallbackA2 mReceiveDataCallback;
    /**
     * The caller's record for the pairing under way; onPaired fills in its device id on success
     * and returns it.
     */
    private LsDeviceInfo mPairingDevice;
    private PairCallbackA2 mPairCallback;

    public static synchronized LsBleManagerA2 newInstance() {
        if (mInstance == null) {
            mInstance = new LsBleManagerA2();
        }
        return mInstance;
    }

    /**
     * Resets the mode to FREE and gives the manager the application context together with the
     * shared callback.
     */
    public void initialize(Context context) {
        mStatus = ManagerStatus.FREE;
        mManager.initialize(context.getApplicationContext(), mManagerCallback);
    }

    public boolean searchLsDevice(SearchCallbackA2 callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        // A search may replace a running search, but it cannot interrupt a pairing or a data
        // session.
        if (callback == null || deviceTypes == null || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DEVICE_SEARCH)) {
            return false;
        }
        // The previous scan is stopped before the found list is cleared, so the new search starts
        // from an empty list.
        mManager.stopScanning();
        mSearchCallback = callback;
        mFound.clear();
        // PAIR maps to the manager's PAIR; anything else, null included, maps to NORMAL.
        if (!scan(deviceTypes, broadcastType == BroadcastType.PAIR ? BroadCastType.PAIR : BroadCastType.NORMAL)) {
            mStatus = ManagerStatus.FREE;
            return false;
        }
        mStatus = ManagerStatus.DEVICE_SEARCH;
        return true;
    }

    private boolean scan(List<DeviceType> deviceTypes, BroadCastType broadcastType) {
        // Shared by search and listening. It sets the broadcast type, clears every scan type, then
        // adds the requested ones mapped through getDeviceTypeByModel.
        mManager.setScanBroadCastType(broadcastType);
        mManager.addAllScanDeviceType(false);
        for (DeviceType type : deviceTypes) {
            mManager.addScanDeviceType(LsDeviceDataManager.getInstance().getDeviceTypeByModel(type.getCode()));
        }
        return mManager.startScanning();
    }

    public void stopSearch() {
        // The callback is cleared even when no search runs, so any result still queued on the
        // handler is dropped in onFound.
        mSearchCallback = null;
        if (mStatus == ManagerStatus.DEVICE_SEARCH) {
            mManager.stopScanning();
            mStatus = ManagerStatus.FREE;
        }
    }

    public void pairingWithDevice(LsDeviceInfo deviceInfo, PairCallbackA2 callback) {
        // Pairing first ends any search, then runs only from FREE, so during a data session the
        // call returns without doing anything.
        stopSearch();
        if (deviceInfo == null || mStatus != ManagerStatus.FREE) {
            return;
        }
        mPairingDevice = deviceInfo;
        mPairCallback = callback;
        mStatus = ManagerStatus.DEVICE_PAIR;
        if (mPedometerUserInfo != null) {
            mManager.setPedometerUerInfo(mPedometerUserInfo);
        }
        LSDeviceInfo device = new LSDeviceInfo();
        device.setDeviceAddress(deviceInfo.getMacAddress());
        device.setDeviceName(deviceInfo.getDeviceName());
        device.setDeviceType(LsDeviceDataManager.getInstance().getDeviceTypeByModel(deviceInfo.getDeviceType()));
        // The manager's device id is the model number followed by the broadcast ID, for example
        // "405A0" plus the ID.
        device.setDeviceId(deviceInfo.getModelNumber() + deviceInfo.getBroadcastID());
        device.setProtocolType(deviceInfo.getProtocolType());
        device.setDeviceDetails(deviceInfo);
        // A pairing that fails to start goes through the normal result path with status -1, which
        // reports PAIR_FAILED on the main thread and frees the mode.
        if (!mManager.toPairDevice(device)) {
            mManagerCallback.onPairedResults(device, -1);
        }
    }

    /**
     * Stops a pairing under way; its result is not reported.
     */
    public void cancelPairingProcess() {
        // The mode is freed and the callback cleared here, so onPaired finds no callback and
        // reports nothing when the interrupted task's result arrives.
        if (mStatus == ManagerStatus.DEVICE_PAIR) {
            mManager.interruptCurrentTask();
            mStatus = ManagerStatus.FREE;
        }
        mPairCallback = null;
    }

    /**
     * The profile written to the device by the next pairing or data job.
     */
    public void setPedometerUserInfo(PedometerUserInfo userInfo) {
        mPedometerUserInfo = userInfo;
        // A null profile is only forgotten here; the manager keeps the one it was last given.
        if (userInfo != null) {
            mManager.setPedometerUerInfo(userInfo);
        }
    }

    public void addMeasureDevice(LsDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // An earlier entry with the same MAC, or whose broadcast ID equals this MAC, is
            // removed first, so re-adding replaces it.
            deleteMeasureDevice(deviceInfo.getMacAddress());
            mMeasureDevices.add(deviceInfo);
        }
    }

    /**
     * Removes the measure device with this MAC or broadcast ID.
     */
    public void deleteMeasureDevice(String macOrBroadcastId) {
        // The loop runs backwards so removing an entry does not skip the next one; every match is
        // removed.
        for (int i = mMeasureDevices.size() - 1; i >= 0; i--) {
            if (matches(mMeasureDevices.get(i), macOrBroadcastId)) {
                mMeasureDevices.remove(i);
            }
        }
    }

    private static boolean matches(LsDeviceInfo d, String macOrBroadcastId) {
        // Case-insensitive match on either the MAC or the broadcast ID; a null field never
        // matches.
        return (d.getMacAddress() != null && d.getMacAddress().equalsIgnoreCase(macOrBroadcastId))
                || (d.getBroadcastID() != null && d.getBroadcastID().equalsIgnoreCase(macOrBroadcastId));
    }

    /**
     * Starts listening for the measure devices; false when Bluetooth is off, there is no measure
     * device or a search or pairing is running.
     */
    public boolean startDataReceiveService(ReceiveDataCallbackA2 callback) {
        // Allowed from FREE or DATA_RECEIVE. A second call while receiving only swaps the callback
        // and returns true without scanning again.
        if (mMeasureDevices.isEmpty() || callback == null || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DATA_RECEIVE)) {
            return false;
        }
        mReceiveDataCallback = callback;
        if (mStatus == ManagerStatus.DATA_RECEIVE) {
            return true;
        }
        // The mode is set before scanning; if the scan fails to start, both the mode and the
        // callback are reverted.
        mStatus = ManagerStatus.DATA_RECEIVE;
        if (!listen()) {
            mStatus = ManagerStatus.FREE;
            mReceiveDataCallback = null;
            return false;
        }
        return true;
    }

    private boolean listen() {
        List<DeviceType> types = new ArrayList<DeviceType>();
        // Listening always scans for pedometers with normal broadcasts, whatever types the measure
        // devices have.
        types.add(DeviceType.PEDOMETER);
        return scan(types, BroadCastType.NORMAL);
    }

    public void stopDataReceiveService() {
        mReceiveDataCallback = null;
        if (mStatus == ManagerStatus.DATA_RECEIVE) {
            mManager.interruptCurrentTask();
            mStatus = ManagerStatus.FREE;
        }
    }

    /**
     * Ends the manager's use of the adapter: any search stops.
     */
    public void unregisterBleStateChangeReceiver() {
        // Only a running search is stopped; a pairing or a data session continues.
        stopSearch();
    }

    /**
     * The search record of an advertised A2 device.
     */
    private static LsDeviceInfo searchRecord(LSDeviceInfo found) {
        String name = found.getDeviceName();
        LsDeviceInfo info = new LsDeviceInfo();
        info.setMacAddress(found.getDeviceAddress());
        info.setDeviceName(name);
        // The name holds a tag at char 0, the model at chars 1–5 and the broadcast ID after that;
        // onFound has already checked that the name has at least 6 characters.
        info.setModelNumber(name.substring(1, 6));
        info.setBroadcastID(name.substring(6));
        info.setDeviceType(LsDeviceDataManager.getInstance().getProductCodeByType(found.getDeviceType()));
        info.setProtocolType("A2");
        // Only tag '1' gives pairStatus 1; every other tag gives 0.
        info.setPairStatus(name.charAt(0) == '1' ? 1 : 0);
        return info;
    }

    private void onFound(LSDeviceInfo found) {
        String name = found.getDeviceName();
        // Names shorter than 6 characters cannot hold a tag and a model, so those advertisements,
        // and any without an address, are ignored.
        if (name == null || name.length() < 6 || found.getDeviceAddress() == null) {
            return;
        }
        // Each MAC is reported once per search.
        if (mStatus == ManagerStatus.DEVICE_SEARCH && mSearchCallback != null && !mFound.contains(found.getDeviceAddress())) {
            mFound.add(found.getDeviceAddress());
            mSearchCallback.onSearchResults(searchRecord(found));
        } else if (mStatus == ManagerStatus.DATA_RECEIVE) {
            for (LsDeviceInfo d : mMeasureDevices) {
                // A measure device matches by MAC or by the broadcast ID cut from the name; for
                // example, "0405A0" plus an ID leaves that ID.
                if (matches(d, found.getDeviceAddress()) || matches(d, name.substring(6))) {
                    // Scanning stops before the data job, and listening resumes only in
                    // onDataFinish.
                    mManager.stopScanning();
                    mManager.getDeviceMeasurementData(found);
                    return;
                }
            }
        }
    }

    private void onPaired(LSDeviceInfo device, int status) {
        // Both values are copied and the callback cleared before reporting, so a second result for
        // the same pairing reports nothing.
        LsDeviceInfo info = mPairingDevice;
        PairCallbackA2 callback = mPairCallback;
        mPairCallback = null;
        // Any pairing result frees the mode, even when there is no callback left to report it to.
        mStatus = ManagerStatus.FREE;
        if (info == null || callback == null) {
            return;
        }
        if (status == 0) {
            // The device id is the MAC's bytes in reverse order: "AA:BB:CC:DD:EE:FF" gives
            // "FFEEDDCCBBAA". Locale.US keeps the case mapping independent of the device's locale.
            StringBuilder id = new StringBuilder();
            String[] mac = info.getMacAddress().split(":");
            for (int i = mac.length - 1; i >= 0; i--) {
                id.append(mac[i]);
            }
            info.setDeviceId(id.toString().toUpperCase(Locale.US));
        }
        callback.onPairResults(info, status == 0 ? OnProtocolHandleListener.PairedResultsStatus.PAIR_SUCCESSFULLY.ordinal()
                : OnProtocolHandleListener.PairedResultsStatus.PAIR_FAILED.ordinal());
    }

    private void onDataFinish(int status) {
        ReceiveDataCallbackA2 callback = mReceiveDataCallback;
        // A session end that arrives after stopDataReceiveService is dropped.
        if (mStatus != ManagerStatus.DATA_RECEIVE || callback == null) {
            return;
        }
        callback.onReceiveDataComplete(status == 0 ? OnProtocolHandleListener.UploadResultsStatus.UPLOAD_SUCCESSFULLY
                : OnProtocolHandleListener.UploadResultsStatus.UPLOAD_FAILED);
        // still receiving: listen for the next session
        if (mStatus == ManagerStatus.DATA_RECEIVE && !mMeasureDevices.isEmpty()) {
            listen();
        }
    }

    /**
     * The device manager's results, handed on the main thread.
     */
    private final DeviceManagerCallback mManagerCallback = new DeviceManagerCallback() {
        @Override
        public void onDiscoverDevice(final LSDeviceInfo device) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(device);
                }
            });
        }

        @Override
        public void onPairedResults(final LSDeviceInfo device, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPaired(device, status);
                }
            });
        }

        @Override
        public void onReceivePedometerMeasurementData(final golden.ble.bean.PedometerData data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Records are handed on only while a session is running with a callback,
                    // converted into the SDK's PedometerData copy.
                    if (mStatus == ManagerStatus.DATA_RECEIVE && mReceiveDataCallback != null) {
                        mReceiveDataCallback.onReceivePedometerData(new PedometerData(data));
                    }
                }
            });
        }

        @Override
        public void onReceiveDataFinish(final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDataFinish(status);
                }
            });
        }
    };
}
