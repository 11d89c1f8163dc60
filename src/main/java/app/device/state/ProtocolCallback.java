/*
 * ProtocolCenter reports through these: each pedometer record as it arrives, then at most one end
 * call, onPairedResults for pairDevice jobs or onDataReceiveFinish for startMeasurement jobs.
 */
package app.device.state;

import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerData;

/**
 * Outcome of a protocol job run by ProtocolCenter; status 0 = success, anything else = failure
 * at that OperatingState's ordinal. Records a device uploads arrive one by one before the end.
 */
public interface ProtocolCallback {
    void onPairedResults(LSDeviceInfo deviceInfo, int status);

    void onDataReceiveFinish(LSDeviceInfo deviceInfo, int status);

    void onReceivePedometerData(LSDeviceInfo deviceInfo, PedometerData data);
}
