/*
 * Callback for a device connection that receives blood pressure readings, connection state
 * changes, and a pulse string while it waits for measuring to start.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.BloodPressureData;

public interface OnConnectListener {

    public void onReceiveBloodPressureData(BloodPressureData data);

    public void onConnectStateChange(DeviceConnectState state);

    public void onWaitingForStartMeasuring(String pulse);
}
