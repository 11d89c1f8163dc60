package app.device.state;

import golden.ble.bean.LSDeviceInfo;

/**
 * Outcome of a protocol job run by ProtocolCenter; status 0 = success, anything else = failure
 * at that OperatingState's ordinal.
 */
public interface ProtocolCallback {
    void onPairedResults(LSDeviceInfo deviceInfo, int status);

    void onDataReceiveFinish(LSDeviceInfo deviceInfo, int status);
}
