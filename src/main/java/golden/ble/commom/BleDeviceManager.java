/*
 * Coordinates BLE scanning, scan filtering, pairing and measurement download for weight, pedometer
 * and glucose devices through one lazily created singleton. initialize wires up a BleConnector, a
 * ProtocolCenter and a ResultsHandler on its own HandlerThread, and the public operations that do
 * real work check initFlags first. One managerStatus, read and written under the instance lock,
 * gates work: scan, pair and measurement calls start only from FREE and move it to SEARCH_DEVICE,
 * PAIR_DEVICE or DATA_RECEIVE, while stopScanning and interruptCurrentTask set it back to FREE.
 * Scan filters match advertised service UUIDs against enableScanServiceUuids and a broadcast tag
 * in the device name. Per-device user info and alarm clocks, kept in maps keyed by device id, go
 * to the ProtocolCenter before a measurement queue is built, and a separate test mode reports
 * terminal Bluetooth state to a listener and runs a timed trial scan.
 */
package golden.ble.commom;

import app.device.state.ManagerStatus;
import app.device.state.ProtocolCallback;
import app.device.state.ProtocolCenter;
import app.device.state.ProtocolQueueBuilder;
import app.device.state.ProtocolTypes;
import app.device.state.ScanResultsCallback;
import app.device.state.Logger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.LsDeviceDataManager;
import golden.ble.bean.PedometerAlarmClock;
import golden.ble.bean.PedometerUserInfo;
import golden.ble.bean.SleepInfoDetail;
import golden.ble.bean.WeightData;
import golden.ble.bean.WeightUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

public class BleDeviceManager {

    /**
     * -1 and 3 are the same codes that setBluetoothState passes to onScanFunction for an unusual
     * scan.
     */
    private static final int NO_DISCOVER_PAIR_DEVICE = -1;
    private static final int DISCOVER_PAIR_DEVICE = 0;
    private static final int SCAN_FUNCATION_ABNORMAL = 3;
    /**
     * Holds the Context given to initialize, shared by every use of the singleton.
     */
    private static Context mAppContext;
    private static BleDeviceManager deviceManager;
    /**
     * Created in initialize on the looper of resultHandlerThread, so messages from
     * sendHandlerMessage are handled on that background thread, not on the caller's thread.
     */
    Handler myResultsHandler;
    private HandlerThread resultHandlerThread;
    /**
     * True only while checkTerminalBluetoothState drives the test flow; scan, pair and measurement
     * calls reset it to false.
     */
    boolean isTestOperatingMode;
    /**
     * Starts as true for each test run and is cleared by the first failed check in
     * checkTerminalBluetoothState.
     */
    private boolean isBleAvailable;
    /**
     * Set by calroviaDeviceFilters from characters 1 to 5 of the advertised name.
     */
    String tmepModelNumber;
    /**
     * tempDeviceType and tempProtocolType are set by findDeviceByServiceUuid from the first
     * advertised UUID that belongs to the A2 protocol, even when that UUID then fails the scan
     * conditions.
     */
    DeviceType tempDeviceType;
    String tempProtocolType;
    /**
     * The three maps below are keyed by device id and hold one entry per device; they are null
     * until initialize runs.
     */
    private Map pedometerAlarmClockMap;
    private Map weightUserInfoMap;
    private Map pedometerUserInfoMap;
    private BroadCastType defaultBroadcastType;
    private DeviceType defaultDeviceType;
    private ManagerStatus managerStatus;
    /**
     * While true with an UNKNOWN default device type, the first device that passes the broadcast
     * filter reloads the enabled UUID list with every supported UUID.
     */
    private boolean isScanAllDevice;
    private boolean initFlags;
    private boolean isScanning;
    /**
     * bleStateList collects states from the latest test run; enableScanServiceUuids holds UUID
     * strings that checkScanConditions accepts, and while it is empty no device passes.
     */
    private List bleStateList, enableScanServiceUuids;
    String currentTestDeviceAddress;
    boolean isScanFunctionNormal;
    boolean isAllowConnectOtherDevice;
    WeightData tempWeightData_A2;
    boolean hasTestScanResults;
    BluetoothStateListener bleStateListener;
    LsDeviceDataManager lsDeviceData;
    BleConnector bleConnectors;
    /**
     * Both callbacks are built at field initialisation with a reference to this manager, so they
     * exist before initialize runs.
     */
    private ScanResultsCallback scanResultsCallback = new ScanResultsCallbackImpl(this);
    private ProtocolCallback protocolCallback = new ProtocolCallbackImpl(this);
    private ProtocolCenter protocolCenter;
    DeviceManagerCallback deviceManagerCallback;

    private BleDeviceManager() {
    }

    /**
     * Ignores a state already recorded, so the list holds each state at most once; does nothing
     * before checkTerminalBluetoothState creates the list.
     */
    final void addBluetoothState(BluetoothState state) {
        if (bleStateList != null && !bleStateList.contains(state)) {
            bleStateList.add(state);
        }
    }

    /**
     * ALL passes any tag; NORMAL passes only '0' and PAIR only '1', so with PAIR a name starting
     * with '0' is dropped.
     */
    private boolean broadcastFilters(BroadCastType broadType, char broadcastTag) {
        return broadType == BroadCastType.ALL || (broadType == BroadCastType.NORMAL && broadcastTag == '0')
                || (broadType == BroadCastType.PAIR && broadcastTag == '1');

    }

    /**
     * Builds a fresh three-entry snapshot without calling the listener or touching bleStateList;
     * before initialize both Bluetooth checks read false, so it would report no BLE support and
     * the adapter off.
     */
    private List checkCurrentBluetoothState() {

        List list = new ArrayList();
        if (getSdkVersion() < 18) {
            list.add(BluetoothState.OS_SDK_VERSION_LESS_THAN_18);

        } else {
            list.add(BluetoothState.OS_SDK_VERSION_GREATER_THAN_18);

        }
        if (!isSupportBluetooth()) {

            list.add(BluetoothState.NOT_SUPPORT_BLUETOOTH_LOW_ENERGY);

        } else {
            list.add(BluetoothState.SUPPORT_BLUETOOTH_LOW_ENERGY);

        }
        if (!isOpenBluetooth()) {
            list.add(BluetoothState.BLUETOOTH_TURN_OFF);

        } else {
            list.add(BluetoothState.BLUETOOTH_TURN_ON);

        }
        return list;
    }

    /**
     * Exact, case-sensitive string match against the enabled list; a null or empty list rejects
     * every UUID.
     */
    private boolean checkScanConditions(String uuid) {
        if (enableScanServiceUuids != null && !enableScanServiceUuids.isEmpty()) {
            Iterator uu = enableScanServiceUuids.iterator();

            String string;
            do {
                if (!uu.hasNext()) {
                    return false;
                }

                string = (String) uu.next();
            } while (!string.equals(uuid));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order (OS version, BLE support, adapter on) and stop at the first
     * failure, which is reported to the listener directly; passed checks go through the results
     * handler instead. The trial scan starts only when all three pass.
     */
    private void checkTerminalBluetoothState() {
        isBleAvailable = true;
        bleStateList = new ArrayList();
        if (getSdkVersion() < 18) {

            addBluetoothState(BluetoothState.OS_SDK_VERSION_LESS_THAN_18);

            isBleAvailable = false;
            bleStateListener.onOsVersion(BluetoothState.OS_SDK_VERSION_LESS_THAN_18, getSdkVersion());
        } else {
            addBluetoothState(BluetoothState.OS_SDK_VERSION_GREATER_THAN_18);

            // operationType here is the SDK level, which is at least 18 on this path, so
            // sendHandlerMessage takes its BluetoothState branch; for SDK 30 the message has arg1
            // 15 and arg2 30.
            sendHandlerMessage(BluetoothState.OS_SDK_VERSION_GREATER_THAN_18, getSdkVersion());
            if (!isSupportBluetooth()) {

                addBluetoothState(BluetoothState.NOT_SUPPORT_BLUETOOTH_LOW_ENERGY);

                isBleAvailable = false;
                bleStateListener.onLowEnergyFunction(BluetoothState.NOT_SUPPORT_BLUETOOTH_LOW_ENERGY);
            } else {
                addBluetoothState(BluetoothState.SUPPORT_BLUETOOTH_LOW_ENERGY);

                // 2 selects neither the LSDeviceInfo nor the GlucoseDeviceInfo branch, so the
                // message is sent as a BluetoothState with arg1 15.
                sendHandlerMessage(BluetoothState.SUPPORT_BLUETOOTH_LOW_ENERGY, 2);
                if (!isOpenBluetooth()) {
                    addBluetoothState(BluetoothState.BLUETOOTH_TURN_OFF);

                    isBleAvailable = false;
                    bleStateListener.onBluetoothEnabled(BluetoothState.BLUETOOTH_TURN_OFF);

                } else {
                    addBluetoothState(BluetoothState.BLUETOOTH_TURN_ON);

                    sendHandlerMessage(BluetoothState.BLUETOOTH_TURN_ON, 2);
                    if (isBleAvailable) {
                        testScanAndConnect(new TestScanConnectCallback(this));
                    }
                }
            }
        }
    }

    /**
     * Stops at the first advertised UUID found in the A2 UUID list; any later matching UUIDs are
     * not tried. Returns false when none match or the list is null or empty.
     */
    private boolean findDeviceByServiceUuid(List serviceUuids) {
        if (serviceUuids != null && serviceUuids.size() > 0) {
            Iterator uuid = serviceUuids.iterator();

            UUID uu;
            do {
                if (!uuid.hasNext()) {
                    return false;
                }

                uu = (UUID) uuid.next();
            } while (!lsDeviceData.getUuidsByProtocol(ProtocolTypes.A2).contains(uu.toString()));

            String modelNumber = lsDeviceData.getModelByUuid(uu.toString());
            tempDeviceType = lsDeviceData.getDeviceTypeByModel(modelNumber);
            tempProtocolType = "A2";

            // The device type recorded above stays set even if this check rejects the UUID.
            return checkScanConditions(uu.toString());
        } else {
            return false;
        }
    }

    /**
     * Lazily creates the single instance under the class lock; the instance is unusable until
     * initialize succeeds.
     */
    public static BleDeviceManager getInstance() {
        synchronized (BleDeviceManager.class) {
            if (deviceManager == null) {
                deviceManager = new BleDeviceManager();
            }
            return deviceManager;
        }
    }

    /**
     * Reads under the same lock that setLsBleManagerStatus writes with, so callers on other
     * threads see the latest status.
     */
    private ManagerStatus getLsBleManagerStatus() {
        synchronized (this) {
            return managerStatus;
        }
    }

    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Looks only at the first advertised UUID. Characters 4 to 8 of its 36-character string form
     * are the 16-bit short UUID inside the Bluetooth base UUID, so
     * 00001808-0000-1000-8000-00805f9b34fb yields 1808 and then must also be in the enabled list.
     */
    final boolean glucoseDeviceFilter(String deviceName, List serviceUuids) {
        boolean isAvailable = false;
        if (serviceUuids != null && serviceUuids.size() > 0) {
            Iterator i$ = serviceUuids.iterator();
            if (i$.hasNext()) {
                UUID uuid = (UUID) i$.next();
                if (uuid.toString().length() >= 8) {
                    String uidStr = uuid.toString().substring(4, 8);
                    if (uidStr.equals("1808")) {
                        isAvailable = checkScanConditions(uuid.toString());
                    }
                }
            }
        }

        return isAvailable;
    }

    /**
     * True when any of the three maps holds at least one entry, which makes the LSDeviceInfo
     * measurement call look up info for that device.
     */
    private boolean hasUserInfoToWrite() {
        return pedometerUserInfoMap != null && pedometerUserInfoMap.size() > 0 || weightUserInfoMap != null && weightUserInfoMap.size() > 0 || pedometerAlarmClockMap != null && pedometerAlarmClockMap.size() > 0;
    }

    /**
     * Each call creates a new Timer, whose thread is not cancelled here, and runs
     * AllowConnectOtherDeviceTask once after 10 seconds.
     */
    private void initAllowConnectOtherDeviceTimer() {
        Timer timer = new Timer();
        timer.schedule(new AllowConnectOtherDeviceTask(this), 10000L);
    }

    /**
     * Runs ReturnScanResultsTask once, 30 seconds after the trial scan starts, on a new Timer.
     */
    private void initReturnScanResultsTimer() {
        Timer timer = new Timer();
        timer.schedule(new ReturnScanResultsTask(this), 30000L);
    }

    /**
     * The name must have at least 6 characters: character 0 is the broadcast tag and characters 1
     * to 5 are looked up as a model. For a name starting with '1', the tag passes under ALL or
     * PAIR but not NORMAL.
     */
    final boolean calroviaDeviceFilters(String deviceName, List serviceUUID) {
        boolean isAvailable = false;
        if (deviceName != null && deviceName.length() >= 6) {
            tmepModelNumber = lsDeviceData.getModelNumber(deviceName.substring(1, 6));
            char broadcastTag = deviceName.charAt(0);
            if (broadcastFilters(defaultBroadcastType, broadcastTag)) {
                // With no device type chosen and scan-all still set, the enabled list is filled
                // once with every A2 and glucose UUID; clearing isScanAllDevice keeps later
                // devices from reloading it.
                if (defaultDeviceType == DeviceType.UNKNOWN && isScanAllDevice) {
                    addAllScanDeviceType(true);
                    isScanAllDevice = false;
                }
                isAvailable = findDeviceByServiceUuid(serviceUUID);
            }
        }
        return isAvailable;
    }

    /**
     * Same first-match search as findDeviceByServiceUuid but without side effects: returns "A2"
     * when an advertised UUID is in the A2 list and null otherwise.
     */
    private String parseBleProtocolType(List serviceUuids) {
        if (serviceUuids != null && serviceUuids.size() > 0) {
            Iterator uuid = serviceUuids.iterator();

            UUID uu;
            do {
                if (!uuid.hasNext()) {
                    return null;
                }

                uu = (UUID) uuid.next();
            } while (!lsDeviceData.getUuidsByProtocol(ProtocolTypes.A2).contains(uu.toString()));

            return "A2";
        } else {
            return null;
        }
    }

    /**
     * Codes "01" and "02" select the weight map, "04" selects both pedometer maps, and any other
     * code removes nothing. The maps must already exist, that is initialize must have run.
     */
    final void removeProductUserInfo(String productCode, String deviceId) {
        if (productCode != null && productCode.length() > 0 && deviceId != null && deviceId.length() > 0) {
            if (!productCode.equals("02") && !productCode.equals("01")) {
                if (productCode.equals("04")) {
                    if (!pedometerUserInfoMap.isEmpty() && pedometerUserInfoMap.containsKey(deviceId)) {
                        pedometerUserInfoMap.remove(deviceId);
                    }

                    if (!pedometerAlarmClockMap.isEmpty() && pedometerAlarmClockMap.containsKey(deviceId)) {
                        pedometerAlarmClockMap.remove(deviceId);
                    }
                }
            } else if (!weightUserInfoMap.isEmpty() && weightUserInfoMap.containsKey(deviceId)) {
                weightUserInfoMap.remove(deviceId);
            }
        }

    }

    /**
     * Only the four positive states are forwarded; any other state, and any call while no listener
     * is set, is ignored. The scan-normal case always reports code 0.
     */
    final void sendBluetoothState(BluetoothState state, int sdkVersion) {
        if (bleStateListener != null) {
            switch (state) {
                case BLUETOOTH_TURN_ON:
                    bleStateListener.onBluetoothEnabled(state);
                    break;
                case OS_SDK_VERSION_GREATER_THAN_18:
                    bleStateListener.onOsVersion(state, sdkVersion);
                    break;
                case SUPPORT_BLUETOOTH_LOW_ENERGY:
                    bleStateListener.onLowEnergyFunction(state);
                    break;
                case BLUETOOTH_SCAN_NORMAL:
                    bleStateListener.onScanFunction(state, 0);
                default:
                    break;
            }
        }

    }

    /**
     * operationType 0 sends an LSDeviceInfo and 1 a GlucoseDeviceInfo, both with arg1 2; any other
     * value sends only when extra is a BluetoothState, with arg1 15, and otherwise sends nothing.
     * A wrong extra type for 0 or 1 fails the cast with ClassCastException.
     */
    final void sendHandlerMessage(Object extra, int operationType) {
        Message message;
        if (operationType == 0) {
            message = myResultsHandler.obtainMessage();
            message.obj = (LSDeviceInfo) extra;
            message.arg1 = 2;
            message.arg2 = operationType;
            myResultsHandler.sendMessage(message);
        } else if (operationType == 1) {
            message = myResultsHandler.obtainMessage();
            message.obj = (GlucoseDeviceInfo) extra;
            message.arg1 = 2;
            message.arg2 = operationType;
            myResultsHandler.sendMessage(message);
        } else if (extra instanceof BluetoothState) {
            message = myResultsHandler.obtainMessage();
            message.obj = (BluetoothState) extra;
            message.arg1 = 15;
            message.arg2 = operationType;
            myResultsHandler.sendMessage(message);
        }

    }

    /**
     * The state is recorded first, then acted on.
     */
    final void setBluetoothState(BluetoothState state, String receivedValue) {
        addBluetoothState(state);

        // An unusual scan stops scanning at once; the code reported is 3 while the scan function
        // has not yet been marked normal and -1 once it has.
        if (state == BluetoothState.BLUETOOTH_SCAN_UNUSUAL) {
            bleConnectors.stopScan();
            if (!isScanFunctionNormal) {
                bleStateListener.onScanFunction(BluetoothState.BLUETOOTH_SCAN_UNUSUAL, 3);
            } else {
                bleStateListener.onScanFunction(state, -1);
            }
        }

        // A normal scan is forwarded through the handler only when a received value comes with it.
        if (state == BluetoothState.BLUETOOTH_SCAN_NORMAL && receivedValue != null) {

            sendHandlerMessage(BluetoothState.BLUETOOTH_SCAN_NORMAL, 2);
        }

    }

    final void setLsBleManagerStatus(ManagerStatus managerStatus, String value) {
        synchronized (this) {
            this.managerStatus = managerStatus;
        }
    }

    /**
     * Clears the three trial flags before scanning starts so results from an earlier run cannot
     * count; the two timers start right after the scan. Does nothing without a callback or a
     * connector.
     */
    private void testScanAndConnect(ConnectScanCallback connectScanCallback) {
        if (connectScanCallback != null && bleConnectors != null) {
            bleConnectors.setConnectScanCallback(connectScanCallback);
            hasTestScanResults = false;
            isScanFunctionNormal = false;
            isAllowConnectOtherDevice = false;

            bleConnectors.startScan(scanResultsCallback);

            initReturnScanResultsTimer();

            initAllowConnectOtherDeviceTimer();
        }

    }

    /**
     * true replaces the enabled list with every A2 and glucose UUID and returns true; false
     * empties it and returns false, after which no device passes until a type is added again.
     */
    public boolean addAllScanDeviceType(boolean isAddAll) {
        if (initFlags && lsDeviceData != null) {
            boolean flag = true;
            if (isAddAll) {
                enableScanServiceUuids.clear();
                enableScanServiceUuids.addAll(lsDeviceData.getUuidsByProtocol(ProtocolTypes.A2));
                enableScanServiceUuids.addAll(lsDeviceData.getUuidsByProtocol(ProtocolTypes.GLUCOSE_METER_PROTOCOL));

                isScanAllDevice = true;
            } else {
                isScanAllDevice = false;
                enableScanServiceUuids.clear();
                flag = false;
            }
            return flag;
        } else {
            Logger.log(this, "Failed to add all scan device type,error of initialize...", 1);
            return false;
        }
    }

    /**
     * Clears scan-all so calroviaDeviceFilters will not overwrite the explicit selection. The
     * type's UUIDs are added only when at least one is missing from the list.
     */
    public boolean addScanDeviceType(DeviceType deviceType) {
        // UNKNOWN and null types are rejected along with calls made before initialize.
        if (initFlags && enableScanServiceUuids != null && deviceType != null && deviceType != DeviceType.UNKNOWN) {
            isScanAllDevice = false;
            String productCode = lsDeviceData.getProductCodeByType(deviceType);
            List uuids = lsDeviceData.getUuidsByProductCode(productCode);
            if (uuids != null) {
                if (!enableScanServiceUuids.containsAll(uuids)) {
                    enableScanServiceUuids.addAll(uuids);
                }

                return true;
            } else {
                Logger.log(this, "Failed to add scan device type,error of device type(" + deviceType + ")...", 1);
                return false;
            }
        } else {
            Logger.log(this, "Failed to add scan device type,error of flag 1...", 1);
            return false;
        }
    }

    /**
     * Enters test mode and keeps the listener for the whole test flow; does nothing before
     * initialize or without a listener.
     */
    public void checkTerminalBluetoothState(BluetoothStateListener bluetoothStateListener) {
        if (initFlags && bluetoothStateListener != null) {
            isTestOperatingMode = true;
            bleStateListener = bluetoothStateListener;
            checkTerminalBluetoothState();

        }
    }

    /**
     * Each of the type's UUIDs found in the enabled list is removed once; returns true if at least
     * one was removed and false if none was present or the list was already empty.
     */
    public boolean deleteScanDeviceType(DeviceType deviceType) {
        if (initFlags && enableScanServiceUuids != null && !enableScanServiceUuids.isEmpty() && deviceType != null) {
            String productCode = lsDeviceData.getProductCodeByType(deviceType);
            List uuids = lsDeviceData.getUuidsByProductCode(productCode);
            if (uuids == null || uuids.size() <= 0) {
                Logger.log(this, "Failed to delete scan device type,error of null...(" + deviceType + ")", 1);
                return false;
            } else {
                boolean isRemoved = false;
                Iterator uuid = uuids.iterator();

                while (uuid.hasNext()) {
                    String string = (String) uuid.next();
                    if (enableScanServiceUuids.contains(string)) {
                        enableScanServiceUuids.remove(string);
                        isRemoved = true;
                    }
                }

                return isRemoved;
            }
        } else {
            Logger.log(this, "Failed to delete scan device type,error of empty...(" + deviceType + ")", 1);
            return false;
        }
    }

    /**
     * Pass-through to BleDataUtils.calcBodyWeightIndex with the same arguments.
     */
    public double getBasalMetabolism(double weight, int age, double height, int sex) {
        return BleDataUtils.calcBodyWeightIndex(weight, age, height, sex);
    }

    /**
     * Returns null before initialize instead of an empty list.
     */
    public List getBluetoothStateDetails() {
        return initFlags ? checkCurrentBluetoothState() : null;
    }

    public double getBodyFatRateValue(double weight, double height, double waist, int age, int sex, double fat, int step) {
        return BleDataUtils.calcBodyFatRatio(weight, height, waist, age, sex, fat, step);
    }

    /**
     * Pass-through to BleDataUtils.calcBasalMetabolism with the same arguments.
     */
    public double getBodyWater(double weight, int age, double height, int sex) {
        return BleDataUtils.calcBasalMetabolism(weight, age, height, sex);
    }

    /**
     * Pass-through to BleDataUtils.calcFatCoefficient.
     */
    public double getBone(double weight, int sex) {
        return BleDataUtils.calcFatCoefficient(weight, sex);
    }

    /**
     * A null or empty list yields null without calling BleDataUtils.
     */
    public SleepInfoDetail getDetailByInfoList(List pedoMeterInfoList) {
        return pedoMeterInfoList != null && pedoMeterInfoList.size() > 0 ? BleDataUtils.buildSleepInfoDetail(pedoMeterInfoList) : null;
    }

    /**
     * Starts only from FREE. Leaving test mode drops the state listener and the trial scan's
     * connect callback so they receive nothing from this run.
     */
    public boolean getDeviceMeasurementData(GlucoseDeviceInfo deviceInfo) {
        boolean isStarted = false;
        if (initFlags && getLsBleManagerStatus() == ManagerStatus.FREE) {
            isTestOperatingMode = false;
            bleStateListener = null;
            bleConnectors.setConnectScanCallback((ConnectScanCallback) null);
            // With no device or no address the status stays FREE and false is returned.
            if (deviceInfo != null && deviceInfo.getDeviceAddress() != null) {
                // Status becomes DATA_RECEIVE before the queue is built; this method does not set
                // it back, interruptCurrentTask does.
                setLsBleManagerStatus(ManagerStatus.DATA_RECEIVE, "getDeviceMeasurementData-Glucose");
                String deviceAddress = deviceInfo.getDeviceAddress();
                Queue runnableQueue = ProtocolQueueBuilder.buildQueue("GLUCOSE_METER_PROTOCOL", deviceInfo, ManagerStatus.DATA_RECEIVE);
                // ProtocolCenter.startMeasurement takes an LSDeviceInfo, so the glucose device's
                // name, type and address are copied into a new one.
                LSDeviceInfo lsDeviceInfo = new LSDeviceInfo();
                lsDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                lsDeviceInfo.setDeviceType(deviceInfo.getDeviceType());
                lsDeviceInfo.setDeviceAddress(deviceAddress);
                protocolCenter.startMeasurement(lsDeviceInfo, deviceAddress, runnableQueue);
                isStarted = true;
            }
        }
        return isStarted;
    }

    /**
     * Same gating and test-mode teardown as the glucose overload, but builds an A2 queue that can
     * use the weight, pedometer and glucose protocols.
     */
    public boolean getDeviceMeasurementData(LSDeviceInfo deviceInfo) {

        boolean isStarted = false;
        String productCode;
        if (initFlags && getLsBleManagerStatus() == ManagerStatus.FREE) {
            isTestOperatingMode = false;
            bleStateListener = null;
            bleConnectors.setConnectScanCallback((ConnectScanCallback) null);
            if (deviceInfo != null && deviceInfo.getDeviceAddress() != null) {
                setLsBleManagerStatus(ManagerStatus.DATA_RECEIVE, "getDeviceMeasurementData-Calrovia");
                // Stored info is handed over only when some map is non-empty; lookups use the
                // device id, so a device with no entry passes null to the ProtocolCenter.
                if (hasUserInfoToWrite()) {
                    productCode = lsDeviceData.getProductCodeByType(deviceInfo.getDeviceType());
                    if (productCode != null && productCode.length() > 0) {
                        // Product code "04" takes the pedometer user info and alarm clock, "01"
                        // the weight user info; any other code hands over nothing.
                        if (productCode.equals("04")) {
                            PedometerUserInfo info = (PedometerUserInfo) pedometerUserInfoMap.get(deviceInfo.getDeviceId());
                            PedometerAlarmClock alarmClock = (PedometerAlarmClock) pedometerAlarmClockMap.get(deviceInfo.getDeviceId());
                            protocolCenter.setAlarmClock(alarmClock);
                            protocolCenter.setPedometerUserInfo(info);

                        } else if (productCode.equals("01")) {
                            WeightUserInfo info = (WeightUserInfo) weightUserInfoMap.get(deviceInfo.getDeviceId());
                            protocolCenter.setWeightUserInfo(info);

                        }
                    }
                }

                String deviceAddress = deviceInfo.getDeviceAddress();
                Queue runnableQueue = ProtocolQueueBuilder.buildQueue("A2", deviceInfo, protocolCenter.getWeightProtocol(), protocolCenter.getPedometerProtocol(), protocolCenter.getGlucoseProtocol(), ManagerStatus.DATA_RECEIVE);
                protocolCenter.startMeasurement(deviceInfo, deviceAddress, runnableQueue);
                isStarted = true;
            }
        }

        return isStarted;
    }

    /**
     * Pass-through to BleDataUtils.calcBodyWaterPercent with the same arguments.
     */
    public double getFAT(double weight, int age, double height, int sex, int fat) {
        return BleDataUtils.calcBodyWaterPercent(weight, age, height, sex, fat);
    }

    public double getMuscle(double weight, double height, int sex) {
        return BleDataUtils.calcMuscleMass(weight, height, sex);
    }

    /**
     * Returns null for a null or empty list; otherwise BleDataUtils selects the records between
     * beginTime and endTime.
     */
    public List getSleepAndExerciseInfo(long beginTime, long endTime, List pedoMeterInfoList) {
        return pedoMeterInfoList != null && pedoMeterInfoList.size() > 0 ? BleDataUtils.buildSleepInfoInRange(beginTime, endTime, pedoMeterInfoList) : null;
    }

    public List getSleepAndExerciseInfo(List pedoMeterInfoList, int weekCount) {
        return pedoMeterInfoList != null && pedoMeterInfoList.size() > 0 ? BleDataUtils.buildSleepInfoListByType(pedoMeterInfoList, weekCount) : null;
    }

    /**
     * Pass-through to BleDataUtils.buildSleepInfoList; a null or empty list yields null.
     */
    public List getStepInfo(List pedoMeterInfoList, int weekCount) {
        return pedoMeterInfoList != null && pedoMeterInfoList.size() > 0 ? BleDataUtils.buildSleepInfoList(pedoMeterInfoList, weekCount) : null;
    }

    /**
     * Requires a non-null context and callback and SDK 18 or later; otherwise initFlags is cleared
     * and later calls are refused.
     */
    public boolean initialize(Context activity, DeviceManagerCallback callback) {
        if (activity != null && callback != null && getSdkVersion() >= 18) {
            setLsBleManagerStatus(ManagerStatus.FREE, "initialize...");
            mAppContext = activity;
            deviceManagerCallback = callback;
            // Defaults are ALL broadcast tags, no chosen device type and scan-all on, so the first
            // tagged device fills the enabled UUID list.
            defaultBroadcastType = BroadCastType.ALL;
            defaultDeviceType = DeviceType.UNKNOWN;
            isScanAllDevice = true;
            isScanning = false;
            isTestOperatingMode = false;
            lsDeviceData = LsDeviceDataManager.getInstance();
            enableScanServiceUuids = new ArrayList();
            pedometerAlarmClockMap = new HashMap();
            weightUserInfoMap = new HashMap();
            pedometerUserInfoMap = new HashMap();
            // The connector is initialised before the ProtocolCenter because the center is given
            // it.
            bleConnectors = new BleConnector();
            bleConnectors.init(mAppContext);

            protocolCenter = new ProtocolCenter();
            protocolCenter.init(bleConnectors, protocolCallback);
            resultHandlerThread = new HandlerThread("ResultsHandler");
            // The thread is started before getLooper is called, since the looper exists only once
            // the thread runs.
            resultHandlerThread.start();
            myResultsHandler = new ResultsHandler(this, resultHandlerThread.getLooper());
            // Set last, so initFlags is true only once every field above is in place.
            initFlags = true;
            return true;
        } else {
            Logger.log(this, "Failed to initialize BleDeviceManager,sdk version-" + getSdkVersion(), 1);
            initFlags = false;
            return false;
        }
    }

    /**
     * Sets FREE first, stops a running scan, then cancels whatever the ProtocolCenter is doing;
     * returns false only before initialize.
     */
    public boolean interruptCurrentTask() {
        if (initFlags && protocolCenter != null) {
            setLsBleManagerStatus(ManagerStatus.FREE, "interruptCurrentTask...");
            if (isScanning) {
                stopScanning();
            }

            protocolCenter.cancelCurrentTask();
            return true;
        } else {
            return false;
        }
    }

    /**
     * False before initialize, as is isSupportBluetooth.
     */
    public boolean isOpenBluetooth() {
        return initFlags && bleConnectors != null && bleConnectors.isBluetoothOpen();
    }

    public boolean isSupportBluetooth() {
        return initFlags && bleConnectors != null && bleConnectors.isBluetoothSupported();
    }

    public boolean setCallback(DeviceManagerCallback callback) {
        if (callback != null) {
            deviceManagerCallback = callback;
            return true;
        } else {
            return false;
        }
    }

    /**
     * A non-empty device id stores the clock for that device, replacing any earlier one; storing
     * an equal clock again changes nothing. With a null or empty id the clock goes straight to the
     * ProtocolCenter.
     */
    public boolean setPedometerAlarmClock(PedometerAlarmClock alarmClock) {
        if (alarmClock != null && pedometerAlarmClockMap != null && initFlags) {
            String deviceId = alarmClock.getDeviceId();
            if (deviceId != null && deviceId.length() > 0) {
                if (!pedometerAlarmClockMap.containsValue(alarmClock)) {
                    if (pedometerAlarmClockMap.containsKey(deviceId)) {
                        pedometerAlarmClockMap.remove(deviceId);
                    }

                    pedometerAlarmClockMap.put(deviceId, alarmClock);
                }
            } else {
                if (protocolCenter != null) {
                    protocolCenter.setAlarmClock(alarmClock);
                } else {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same storage rule as setPedometerAlarmClock, keyed by the user info's device id.
     */
    public boolean setPedometerUerInfo(PedometerUserInfo userInfo) {
        if (userInfo != null && pedometerUserInfoMap != null && initFlags) {
            String deviceId = userInfo.getDeviceId();
            if (deviceId != null && deviceId.length() != 0) {
                if (!pedometerUserInfoMap.containsValue(userInfo)) {
                    if (pedometerUserInfoMap.containsKey(deviceId)) {
                        pedometerUserInfoMap.remove(deviceId);
                    }

                    pedometerUserInfoMap.put(deviceId, userInfo);
                }
            } else {
                if (protocolCenter != null) {
                    protocolCenter.setPedometerUserInfo(userInfo);
                } else {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs no initialize, but initialize resets the type to ALL.
     */
    public boolean setScanBroadCastType(BroadCastType broadcastType) {
        if (broadcastType != null) {
            defaultBroadcastType = broadcastType;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same storage rule as the pedometer setters, using the weight map.
     */
    public boolean setWeightUserInfo(WeightUserInfo userInfo) {
        if (initFlags && userInfo != null && weightUserInfoMap != null) {
            String deviceId = userInfo.getDeviceId();
            if (deviceId != null && deviceId.length() != 0) {
                if (!weightUserInfoMap.containsValue(userInfo)) {
                    if (weightUserInfoMap.containsKey(deviceId)) {
                        weightUserInfoMap.remove(deviceId);
                    }

                    weightUserInfoMap.put(deviceId, userInfo);
                }
            } else {
                if (protocolCenter != null) {
                    protocolCenter.setWeightUserInfo(userInfo);
                } else {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts only from FREE and with Bluetooth both supported and on; leaves test mode and returns
     * what the connector's startScan returns.
     */
    public boolean startScanning() {
        if (initFlags && getLsBleManagerStatus() == ManagerStatus.FREE) {
            if (isOpenBluetooth() && isSupportBluetooth()) {
                setLsBleManagerStatus(ManagerStatus.SEARCH_DEVICE, "startScanning...");
                Logger.log(this, "successfully to start scan...", 3);
                isScanning = true;
                isTestOperatingMode = false;
                bleStateListener = null;
                return bleConnectors.startScan(scanResultsCallback);
            } else {
                return false;
            }
        } else {
            Logger.log(this, "Failed to start scan...", 3);
            isScanning = false;
            return false;
        }
    }

    /**
     * Acts only on a scan started by startScanning; the trial scan from testScanAndConnect does
     * not set isScanning, so this returns false for it.
     */
    public boolean stopScanning() {
        if (initFlags && isScanning) {
            setLsBleManagerStatus(ManagerStatus.FREE, "stopScanning");
            Logger.log(this, "successfully to stop scan...", 3);
            isScanning = false;
            return bleConnectors.stopScan();
        } else {
            isScanning = false;
            return false;
        }
    }

    /**
     * Same FREE gating and test-mode teardown as the measurement calls; status moves to
     * PAIR_DEVICE and the A2 queue is built for pairing. No stored user info is handed over here.
     */
    public boolean toPairDevice(LSDeviceInfo deviceInfo) {

        if (initFlags && getLsBleManagerStatus() == ManagerStatus.FREE) {
            isTestOperatingMode = false;
            bleStateListener = null;
            bleConnectors.setConnectScanCallback((ConnectScanCallback) null);
            if (deviceInfo != null && deviceInfo.getDeviceAddress() != null) {
                setLsBleManagerStatus(ManagerStatus.PAIR_DEVICE, "toPairDevice");
                String deviceAddress = deviceInfo.getDeviceAddress();
                Queue runnableQueue = ProtocolQueueBuilder.buildQueue("A2", deviceInfo, protocolCenter.getWeightProtocol(), protocolCenter.getPedometerProtocol(), protocolCenter.getGlucoseProtocol(), ManagerStatus.PAIR_DEVICE);
                protocolCenter.pairDevice(deviceInfo, deviceAddress, runnableQueue);
                return true;
            } else {

                return false;
            }
        }
        return false;

    }
}
