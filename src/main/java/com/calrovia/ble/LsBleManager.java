/*
 * Coordinates many band links from one singleton. The call order is getInstance, then initialize
 * with a Context, then the device list and profile, then startDataReceiveService. mHandlers holds
 * one PedometerHandler per connected measure device, keyed by key(MAC), and is the only record of
 * which bands are live; checkDeviceConnectState, the phone-state receiver and deleteMeasureDevice
 * all look it up there. Public methods lock the instance, while the handlers' listener reads
 * mReceiveDataCallback without the lock and the receiver takes it itself. Every handler gets the
 * same PushMessageManager, and settings are pushed through it by MAC.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.HandlerMessage;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.handler.OnProtocolHandlerListener;
import com.calrovia.ble.protocol.handler.PedometerHandler;
import com.calrovia.ble.push.PushMessageManager;
import com.calrovia.ble.push.PushMessageType;
import com.calrovia.ble.push.msg.AlarmClocksMessage;
import com.calrovia.ble.push.msg.CallReminderMessage;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the band SDK: keeps the measure devices, the user profile and per-band service
 * types, and runs the data-receive service over the link layer. Each measure device gets a
 * PedometerHandler that connects to it through BleConnectorsManager (Android's GATT), logs in and
 * answers its packets; what a band sends is decoded by BleToolsCenter.parseInObject and handed to
 * the ReceiveDataCallback. Settings go to the bands through the PushMessageManager the handlers
 * listen to, and an incoming call (the phone's ringing state) is passed on to bands whose call
 * service is on.
 */
public class LsBleManager {
    private static final String TAG = "LsBleManager";
    /**
     * Created lazily under the class lock by getInstance, and never reset.
     */
    private static LsBleManager mInstance;

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private boolean mInitialized = false;
    /**
     * Gates startDataReceiveService, which refuses unless the status is FREE or already
     * DATA_RECEIVE.
     */
    private ManagerStatus mStatus = ManagerStatus.FREE;
    private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<LsDeviceInfo>();
    /**
     * Kept for new links; startDataReceiveService pushes it as NEW before each connect.
     */
    private PedometerUserInfo mPedometerUserInfo;
    /**
     * Cleared by stopDataReceiveService. Listener callbacks copy it into a local, so a concurrent
     * stop cannot null it halfway through a delivery.
     */
    private ReceiveDataCallback mReceiveDataCallback;
    private final PushMessageManager mPushManager = new PushMessageManager();
    /** The link of each measure device while the data-receive service runs, by key(MAC). */
    private final Map<String, PedometerHandler> mHandlers = new HashMap<String, PedometerHandler>();

    public static synchronized LsBleManager getInstance() {
        if (mInstance == null) {
            mInstance = new LsBleManager();
        }
        return mInstance;
    }

    public synchronized void initialize(Context context) {
        // Can be called repeatedly: context and adapter are refreshed each time, and the
        // application context is preferred so the singleton does not hold an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service the adapter stays null, so isOpenBluetooth and
        // startDataReceiveService fail.
        mAdapter = manager == null ? null : manager.getAdapter();
        if (!mInitialized) {
            BleDebugLogger.initHandlerThread(mContext);
            BleReportCentre.getInstance().initStatisticCentre(mContext, false, null);
            mContext.registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // once: initWithContext starts the connector afresh, dropping its links
            BleConnectorsManager.getInstance().initWithContext(mContext);
        }
        mInitialized = true;
    }

    public boolean hasInitialized() {
        return mInitialized;
    }

    public synchronized ManagerStatus getLsBleManagerStatus() {
        return mStatus;
    }

    public boolean isSupportLowEnergy() {
        // Also false before initialize; mContext is touched only after both earlier checks pass.
        return mInitialized && mAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isOpenBluetooth() {
        return mInitialized && mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * MACs are compared without colons and case, as callers pass both forms.
     */
    private static String key(String macAddress) {
        // Example: aa:bb:cc:dd:ee:ff and AABBCCDDEEFF both give AABBCCDDEEFF.
        return macAddress == null ? "" : macAddress.replace(":", "").toUpperCase(Locale.US);
    }

    /** The link's state for a measure device; DISCONNECTED while it has none, UNKNOWN for other MACs. */
    public synchronized DeviceConnectState checkDeviceConnectState(String macAddress) {
        // A live handler's own state wins; a handler that reports null falls through to the device
        // list.
        PedometerHandler handler = mHandlers.get(key(macAddress));
        if (handler != null && handler.getConnectState() != null) {
            return handler.getConnectState();
        }
        return device(macAddress) != null ? DeviceConnectState.DISCONNECTED : DeviceConnectState.UNKNOWN;
    }

    /**
     * Linear search by normalized MAC; returns the first match, or null.
     */
    private LsDeviceInfo device(String macAddress) {
        for (LsDeviceInfo device : mMeasureDevices) {
            if (key(device.getMacAddress()).equals(key(macAddress))) {
                return device;
            }
        }
        return null;
    }

    /**
     * Replaces the measure devices; null clears them.
     */
    public synchronized void setMeasureDevice(List<LsDeviceInfo> devices) {
        // Links already running for devices dropped here keep running until
        // stopDataReceiveService.
        mMeasureDevices.clear();
        if (devices != null) {
            mMeasureDevices.addAll(devices);
        }
    }

    /**
     * Removes the measure device with this MAC or broadcast ID, and its link.
     */
    public synchronized void deleteMeasureDevice(String macOrBroadcastId) {
        String k = key(macOrBroadcastId);
        // Walks backwards so removing index i does not skip the next element; every device
        // matching either key is removed.
        for (int i = mMeasureDevices.size() - 1; i >= 0; i--) {
            LsDeviceInfo device = mMeasureDevices.get(i);
            if (key(device.getMacAddress()).equals(k) || key(device.getBroadcastID()).equals(k)) {
                mMeasureDevices.remove(i);
                // The link is looked up by the removed device's MAC, even when the match was on
                // its broadcast ID.
                disconnect(key(device.getMacAddress()));
            }
        }
    }

    /**
     * Connects to each measure device and keeps receiving from it; false when not initialized,
     * Bluetooth is off, there is no measure device or the manager is busy with something else.
     */
    public synchronized boolean startDataReceiveService(ReceiveDataCallback callback) {
        // Also false for a null callback. Calling it again while receiving replaces the callback
        // and connects only the devices added since.
        if (!isOpenBluetooth() || mMeasureDevices.isEmpty() || callback == null
                || (mStatus != ManagerStatus.FREE && mStatus != ManagerStatus.DATA_RECEIVE)) {
            return false;
        }
        mReceiveDataCallback = callback;
        mStatus = ManagerStatus.DATA_RECEIVE;
        for (LsDeviceInfo device : mMeasureDevices) {
            // Devices that already have a link are skipped, so repeated starts never open a second
            // link to the same band.
            if (mHandlers.containsKey(key(device.getMacAddress()))) {
                continue;
            }
            // A profile without a MAC is bound to the first device connected in this call, and the
            // caller's object is changed in place.
            if (mPedometerUserInfo != null && mPedometerUserInfo.getMacAddress() == null) {
                mPedometerUserInfo.setMacAddress(device.getMacAddress());
            }
            // Pushed as NEW before the handler connects, so it is ready when the band asks for it
            // on connecting.
            mPushManager.setPedometerUserInfo(mPedometerUserInfo, PushMessageType.NEW, null);
            // The map entry is made before connectWithDevice, so state queries during connecting
            // already find the handler.
            PedometerHandler handler = new PedometerHandler(mContext, mPushManager);
            handler.registerBlePeripheralListener(mProtocolListener);
            mHandlers.put(key(device.getMacAddress()), handler);
            Log.d(TAG, "connect " + device.getMacAddress() + " (" + device.getProtocolType() + ")");
            // The steps come from ProtocolClassifier, for the device's own protocol type with
            // DATA_RECEIVE.
            handler.connectWithDevice(device, device.getMacAddress(),
                    ProtocolClassifier.initBleMessageQueue(device.getProtocolType(), device, ManagerStatus.DATA_RECEIVE));
        }
        return true;
    }

    public synchronized void stopDataReceiveService() {
        mReceiveDataCallback = null;
        // Iterates a copy of the keys, because disconnect removes entries from mHandlers.
        for (String k : new ArrayList<String>(mHandlers.keySet())) {
            disconnect(k);
        }
        // Any other status, such as a search, is left as it is.
        if (mStatus == ManagerStatus.DATA_RECEIVE) {
            mStatus = ManagerStatus.FREE;
        }
    }

    private void disconnect(String k) {
        // Removing the entry first means checkDeviceConnectState stops consulting this handler at
        // once.
        PedometerHandler handler = mHandlers.remove(k);
        if (handler != null) {
            handler.unregisterBlePeripheralListener();
            handler.disconnectWithDevice();
        }
    }

    public synchronized void stopSearch() {
        if (mStatus == ManagerStatus.DEVICE_SEARCH) {
            mStatus = ManagerStatus.FREE;
        }
    }

    /**
     * Profile written to a band when it asks for it on connecting.
     */
    public synchronized void setPedometerUserInfo(PedometerUserInfo userInfo) {
        // Replaced without pushing; bands get it only when startDataReceiveService opens a new
        // link to them.
        mPedometerUserInfo = userInfo;
    }

    /**
     * Pushes the profile to the connected band with this MAC; onFailure(1) when it is not connected.
     */
    public synchronized void setPedometerUserInfo(String macAddress, PedometerUserInfo userInfo, OnSettingListener listener) {
        LsDeviceInfo device = device(macAddress);
        // userInfo must not be null. Its MAC is rewritten to the device list's spelling when the
        // device is known, and unknown MACs pass through as given.
        userInfo.setMacAddress(device != null ? device.getMacAddress() : macAddress);
        // Also becomes the profile used for later connects.
        mPedometerUserInfo = userInfo;
        mPushManager.setPedometerUserInfo(userInfo, PushMessageType.UPDATE, listener);
    }

    /** Sends the alarm clocks to the connected band with this MAC; onFailure(1) when it is not connected. */
    public synchronized void updatePedometerAlarmClock(String macAddress, boolean enable, List<PedometerAlarmClock> alarms, OnSettingListener listener) {
        AlarmClocksMessage message = new AlarmClocksMessage();
        message.setEnable(enable);
        message.setAlarmClocks(alarms);
        // Unknown MACs are passed through as given.
        LsDeviceInfo device = device(macAddress);
        mPushManager.setAlarmClockSetting(device != null ? device.getMacAddress() : macAddress, message, PushMessageType.UPDATE, listener);
    }

    /** Sends the incoming-call reminder switch to the connected band with this MAC; onFailure(1) when it is not connected. */
    public synchronized void updatePedometerCallReminder(String macAddress, boolean enable, OnSettingListener listener) {
        CallReminderMessage message = new CallReminderMessage();
        message.setEnable(enable);
        LsDeviceInfo device = device(macAddress);
        mPushManager.setCallReminderListener(device != null ? device.getMacAddress() : macAddress, message, PushMessageType.UPDATE, listener);
    }

    public synchronized void setEnableGattServiceType(String macAddress, GattServiceType serviceType) {
        // The MAC is passed as given, not normalized or matched against the measure devices.
        mPushManager.setDeviceEanableService(macAddress, serviceType);
    }

    /** The phone rings: the caller's number goes to the bands; when it stops, they are told. */
    private final BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, outside the lock while the message is built. Any state
            // other than ringing or off-hook, a missing one included, is sent as IDLE.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            PhoneStateMessage message = new PhoneStateMessage();
            message.setCallNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            message.setPhoneState(TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? PhoneState.RINGING
                    : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? PhoneState.OFFHOOK : PhoneState.IDLE);
            // The lock guards mMeasureDevices and mHandlers against the synchronized methods.
            synchronized (LsBleManager.this) {
                for (LsDeviceInfo device : mMeasureDevices) {
                    // Only bands with a running link are told.
                    if (mHandlers.containsKey(key(device.getMacAddress()))) {
                        mPushManager.setPhoneStateMessage(device.getMacAddress(), message, PushMessageType.UPDATE);
                    }
                }
            }
        }
    };

    private final OnProtocolHandlerListener mProtocolListener = new OnProtocolHandlerListener() {
        // Device info and caller-service state are ignored here.
        @Override
        public void onReceivedDeviceInfo(LsDeviceInfo info) {
        }

        @Override
        public void onReceiveedPedometerData(LsDeviceInfo device, String data, PacketProfile profile) {
            // The raw data string and the device's MAC reach parseInObject inside a
            // HandlerMessage.
            HandlerMessage message = new HandlerMessage();
            message.setLsDevice(device);
            message.setMacAddress(device.getMacAddress());
            message.setData(data);
            Object decoded = BleToolsCenter.parseInObject(profile, message);
            ReceiveDataCallback callback = mReceiveDataCallback;
            // Nothing is delivered after receiving has stopped, or when the packet did not decode.
            if (callback == null || decoded == null) {
                return;
            }
            // Example: a decoded list of three PedometerData gives one measure-data call with the
            // whole list, then three onReceivePedometerData calls in list order.
            callback.onReceivePedometerMeasureData(decoded, profile, device.getMacAddress());
            if (decoded instanceof List) {
                for (Object o : (List<?>) decoded) {
                    if (o instanceof PedometerData) {
                        callback.onReceivePedometerData((PedometerData) o);
                    }
                }
            }
        }

        @Override
        public void onCallerServiceState(String macAddress, CallerServiceState serviceState) {
        }

        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, String protocol, String macAddress, Object obj) {
            // Link changes are forwarded only while the service runs; checkDeviceConnectState
            // reads the handler's state directly.
            ReceiveDataCallback callback = mReceiveDataCallback;
            if (callback != null) {
                callback.onDeviceConnectStateChange(state, macAddress);
            }
        }
    };
}
