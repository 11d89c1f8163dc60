/*
 * Receives one data session: LsBleManagerA2 calls onReceivePedometerData for each record, then
 * onReceiveDataComplete, all on the main thread, and then listens again.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;

/**
 * Receives the data session of an A2 measure device.
 */
public interface ReceiveDataCallbackA2 {
    public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId);

    public void onReceivePedometerData(PedometerData pedometerData);

    public void onReceiveDataComplete(OnProtocolHandleListener.UploadResultsStatus status);
}
