package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the band SDK: keeps the measure devices, the user profile and per-band service
 * types, and runs the data-receive service. The A5 link layer (packet framing, login handshake and
 * command tables) is not part of this build, so this is a stand-in link: a measure device never
 * connects, its state stays DISCONNECTED, no data arrives, and settings pushed to a band fail with
 * code 1 (no connected device).
 */
public class LsBleManager {
    private static final String TAG = "LsBleManager";
    private static LsBleManager mInstance;

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private boolean mInitialized = false;
    private ManagerStatus mStatus = ManagerStatus.FREE;
    private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<LsDeviceInfo>();
    private final Map<String, GattServiceType> mServiceTypes = new HashMap<String, GattServiceType>();
    private PedometerUserInfo mPedometerUserInfo;
    private ReceiveDataCallback mReceiveDataCallback;

    public static synchronized LsBleManager getInstance() {
        if (mInstance == null) {
            mInstance = new LsBleManager();
        }
        return mInstance;
    }

    public synchronized void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        mInitialized = true;
    }

    public boolean hasInitialized() {
        return mInitialized;
    }

    public synchronized ManagerStatus getLsBleManagerStatus() {
        return mStatus;
    }

    public boolean isSupportLowEnergy() {
        return mInitialized && mAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isOpenBluetooth() {
        return mInitialized && mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * MACs are compared without colons and case, as callers pass both forms.
     */
    private static String key(String macAddress) {
        return macAddress == null ? "" : macAddress.replace(":", "").toUpperCase(Locale.US);
    }

    public synchronized DeviceConnectState checkDeviceConnectState(String macAddress) {
        for (LsDeviceInfo device : mMeasureDevices) {
            if (key(device.getMacAddress()).equals(key(macAddress))) {
                return DeviceConnectState.DISCONNECTED;
            }
        }
        return DeviceConnectState.UNKNOWN;
    }

    /**
     * Replaces the measure devices; null clears them.
     */
    public synchronized void setMeasureDevice(List<LsDeviceInfo> devices) {
        mMeasureDevices.clear();
        if (devices != null) {
            mMeasureDevices.addAll(devices);
        }
    }

    /**
     * Removes the measure device with this MAC or broadcast ID.
     */
    public synchronized void deleteMeasureDevice(String macOrBroadcastId) {
        String k = key(macOrBroadcastId);
        for (int i = mMeasureDevices.size() - 1; i >= 0; i--) {
            LsDeviceInfo device = mMeasureDevices.get(i);
            if (key(device.getMacAddress()).equals(k) || key(device.getBroadcastID()).equals(k)) {
                mMeasureDevices.remove(i);
            }
        }
    }

    /**
     * Starts waiting for the measure devices; false when not initialized, Bluetooth is off, there
     * is no measure device or the manager is busy with something else.
     */
    public synchronized boolean startDataReceiveService(ReceiveDataCallback callback) {
        if (!isOpenBluetooth() || mMeasureDevices.isEmpty() || callback == null
                || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DATA_RECEIVE)) {
            return false;
        }
        mReceiveDataCallback = callback;
        mStatus = ManagerStatus.DATA_RECEIVE;
        Log.d(TAG, "data receive for " + mMeasureDevices.size() + " device(s); no A5 link in this build");
        return true;
    }

    public synchronized void stopDataReceiveService() {
        mReceiveDataCallback = null;
        if (mStatus == ManagerStatus.DATA_RECEIVE) {
            mStatus = ManagerStatus.FREE;
        }
    }

    public synchronized void stopSearch() {
        if (mStatus == ManagerStatus.DEVICE_SEARCH) {
            mStatus = ManagerStatus.FREE;
        }
    }

    /**
     * Profile written to a band when it connects.
     */
    public synchronized void setPedometerUserInfo(PedometerUserInfo userInfo) {
        mPedometerUserInfo = userInfo;
    }

    /**
     * Pushes the profile to the connected band with this MAC; as no band connects, this fails
     * with code 1.
     */
    public void setPedometerUserInfo(String macAddress, PedometerUserInfo userInfo, OnSettingListener listener) {
        Log.d(TAG, "setPedometerUserInfo " + macAddress + ": " + checkDeviceConnectState(macAddress));
        if (listener != null) {
            listener.onFailure(1);
        }
    }

    public synchronized void setEnableGattServiceType(String macAddress, GattServiceType serviceType) {
        mServiceTypes.put(key(macAddress), serviceType);
    }
}
