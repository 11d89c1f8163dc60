package app.device.state;

import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerAlarmClock;
import golden.ble.bean.PedometerUserInfo;
import golden.ble.bean.WeightUserInfo;
import golden.ble.commom.BleConnector;

import java.util.Queue;

/**
 * Runs device jobs and keeps the settings to write during the next one. The A2 byte exchanges
 * behind the steps are not part of this build, so this is a stand-in device link: a job ends at
 * its first step (OPERATING_CONNECT_DEVICE) and is reported as failed with that step's ordinal.
 */
public class ProtocolCenter {
    private BleConnector mConnector;
    private ProtocolCallback mCallback;
    private Queue<OperatingState> mQueue;
    private WeightUserInfo mWeightUserInfo;
    private PedometerUserInfo mPedometerUserInfo;
    private PedometerAlarmClock mAlarmClock;

    public void init(BleConnector connector, ProtocolCallback callback) {
        mConnector = connector;
        mCallback = callback;
    }

    public void setAlarmClock(PedometerAlarmClock alarmClock) {
        mAlarmClock = alarmClock;
    }

    public void setPedometerUserInfo(PedometerUserInfo userInfo) {
        mPedometerUserInfo = userInfo;
    }

    public void setWeightUserInfo(WeightUserInfo userInfo) {
        mWeightUserInfo = userInfo;
    }

    public ProtocolTypes getWeightProtocol() {
        return ProtocolTypes.A2;
    }

    public ProtocolTypes getPedometerProtocol() {
        return ProtocolTypes.A2;
    }

    public ProtocolTypes getGlucoseProtocol() {
        return ProtocolTypes.GLUCOSE_METER_PROTOCOL;
    }

    public void startMeasurement(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue) {
        int status = run(deviceInfo, deviceAddress, queue);
        if (mCallback != null) mCallback.onDataReceiveFinish(deviceInfo, status);
    }

    public void pairDevice(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue) {
        int status = run(deviceInfo, deviceAddress, queue);
        if (mCallback != null) mCallback.onPairedResults(deviceInfo, status);
    }

    public void cancelCurrentTask() {
        if (mQueue != null) mQueue.clear();
        mQueue = null;
    }

    private int run(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue) {
        mQueue = queue;
        OperatingState step = queue == null ? null : queue.poll();
        Logger.log(this, "job for " + deviceAddress + " stops at " + step + ": no device link", 2);
        cancelCurrentTask();
        return step == null ? OperatingState.OPERATING_FREE.ordinal() : step.ordinal();
    }
}
