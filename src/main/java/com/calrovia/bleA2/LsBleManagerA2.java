package com.calrovia.bleA2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import com.calrovia.bleA2.connector.BleConnectors;
import com.calrovia.bleA2.connector.OnScanResultsListener;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of A2 devices. A search scans advertisements whose local name is a broadcast tag ('1'
 * pairing, '0' normal), a five-character model whose first digit is the type code ("405A0" =
 * pedometer "04") and the broadcast ID, and reports each matching device once. The A2 protocol
 * (pairing exchange, data upload) is not part of this build, so this is a stand-in link: pairing
 * ends with PAIR_FAILED and a data-receive session never connects.
 */
public class LsBleManagerA2 {
    private static final String TAG = "LsBleManagerA2";
    private static LsBleManagerA2 mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BleConnectors mConnectors = new BleConnectors();
    private ManagerStatus mStatus = ManagerStatus.FREE;
    private SearchCallbackA2 mSearchCallback;
    private List<String> mSearchCodes = new ArrayList<String>();
    private BroadcastType mBroadcastType;
    private final List<String> mFound = new ArrayList<String>();
    private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<LsDeviceInfo>();
    private PedometerUserInfo mPedometerUserInfo;
    private ReceiveDataCallbackA2 mReceiveDataCallback;
    private Runnable mPairResult;

    public static synchronized LsBleManagerA2 newInstance() {
        if (mInstance == null) {
            mInstance = new LsBleManagerA2();
        }
        return mInstance;
    }

    public void initialize(Context context) {
        mConnectors.initWithContext(context);
    }

    public synchronized boolean searchLsDevice(SearchCallbackA2 callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        if (!mConnectors.isBluetoothEnabled() || callback == null || deviceTypes == null
                || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DEVICE_SEARCH)) {
            return false;
        }
        mSearchCallback = callback;
        mBroadcastType = broadcastType;
        mSearchCodes = new ArrayList<String>();
        for (DeviceType type : deviceTypes) {
            mSearchCodes.add(type.getCode());
        }
        mFound.clear();
        mStatus = ManagerStatus.DEVICE_SEARCH;
        return mConnectors.startScanning(mScanListener);
    }

    public synchronized void stopSearch() {
        mConnectors.stopScanning();
        mSearchCallback = null;
        if (mStatus == ManagerStatus.DEVICE_SEARCH) {
            mStatus = ManagerStatus.FREE;
        }
    }

    private final OnScanResultsListener mScanListener = new OnScanResultsListener() {
        @Override
        public void onScanResults(String deviceName, String deviceAddress, byte[] scanRecord, int rssi) {
            onFoundDevice(deviceName, deviceAddress);
        }
    };

    private void onFoundDevice(String name, String address) {
        final SearchCallbackA2 callback;
        final LsDeviceInfo info;
        synchronized (this) {
            callback = mSearchCallback;
            if (callback == null || name == null || name.length() < 6 || mFound.contains(address)) {
                return;
            }
            char tag = name.charAt(0);
            String code = "0" + name.charAt(1);
            if ((tag != '0' && tag != '1') || (mBroadcastType == BroadcastType.PAIR && tag != '1')
                    || (mBroadcastType == BroadcastType.NORMAL && tag != '0') || !mSearchCodes.contains(code)) {
                return;
            }
            mFound.add(address);
            info = new LsDeviceInfo();
            info.setMacAddress(address);
            info.setDeviceName(name);
            info.setModelNumber(name.substring(1, 6));
            info.setBroadcastID(name.substring(6));
            info.setDeviceType(code);
            info.setProtocolType("A2");
            info.setPairStatus(tag == '1' ? 1 : 0);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResults(info);
            }
        });
    }

    /**
     * Reports PAIR_FAILED: the pairing exchange is not part of this build.
     */
    public synchronized void pairingWithDevice(final LsDeviceInfo deviceInfo, final PairCallbackA2 callback) {
        stopSearch();
        Log.d(TAG, "pairingWithDevice " + (deviceInfo == null ? null : deviceInfo.getMacAddress()) + ": no A2 protocol in this build");
        if (callback != null) {
            mPairResult = new Runnable() {
                @Override
                public void run() {
                    callback.onPairResults(deviceInfo, OnProtocolHandleListener.PairedResultsStatus.PAIR_FAILED.ordinal());
                }
            };
            mHandler.post(mPairResult);
        }
    }

    /**
     * Drops a pairing result not yet delivered.
     */
    public synchronized void cancelPairingProcess() {
        if (mPairResult != null) {
            mHandler.removeCallbacks(mPairResult);
            mPairResult = null;
        }
    }

    public synchronized void setPedometerUserInfo(PedometerUserInfo userInfo) {
        mPedometerUserInfo = userInfo;
    }

    public synchronized void addMeasureDevice(LsDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            deleteMeasureDevice(deviceInfo.getMacAddress());
            mMeasureDevices.add(deviceInfo);
        }
    }

    /**
     * Removes the measure device with this MAC or broadcast ID.
     */
    public synchronized void deleteMeasureDevice(String macOrBroadcastId) {
        for (int i = mMeasureDevices.size() - 1; i >= 0; i--) {
            LsDeviceInfo d = mMeasureDevices.get(i);
            if ((d.getMacAddress() != null && d.getMacAddress().equalsIgnoreCase(macOrBroadcastId))
                    || (d.getBroadcastID() != null && d.getBroadcastID().equalsIgnoreCase(macOrBroadcastId))) {
                mMeasureDevices.remove(i);
            }
        }
    }

    /**
     * Starts waiting for the measure devices; false when Bluetooth is off, there is no measure
     * device or a search or pairing is running.
     */
    public synchronized boolean startDataReceiveService(ReceiveDataCallbackA2 callback) {
        if (!mConnectors.isBluetoothEnabled() || mMeasureDevices.isEmpty() || callback == null
                || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DATA_RECEIVE)) {
            return false;
        }
        mReceiveDataCallback = callback;
        mStatus = ManagerStatus.DATA_RECEIVE;
        return true;
    }

    public synchronized void stopDataReceiveService() {
        mReceiveDataCallback = null;
        if (mStatus == ManagerStatus.DATA_RECEIVE) {
            mStatus = ManagerStatus.FREE;
        }
    }

    /**
     * Ends the manager's use of the adapter: any search stops.
     */
    public void unregisterBleStateChangeReceiver() {
        stopSearch();
    }
}
