/*
 * A callback base class whose three hooks are all empty, so a subclass overrides only the events
 * it handles and ignores the rest.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.PedometerData;

/**
 * Receives what LsBleManager gets from the measure devices; override the events needed.
 */
public abstract class ReceiveDataCallback {
    /**
     * A device connected or disconnected (macAddress as given in its LsDeviceInfo).
     */
    public void onDeviceConnectStateChange(DeviceConnectState connectState, String macAddress) {
    }

    /**
     * One decoded packet: a List of PedometerData, a PedometerSleepData, PedometerHeartRateData,
     * PedometerInfo ... according to packetType.
     */
    public void onReceivePedometerMeasureData(Object data, PacketProfile packetType, String macAddress) {
    }

    /**
     * Delivers a single PedometerData record, as opposed to the list form passed through
     * onReceivePedometerMeasureData.
     */
    public void onReceivePedometerData(PedometerData pedometerData) {
    }
}
