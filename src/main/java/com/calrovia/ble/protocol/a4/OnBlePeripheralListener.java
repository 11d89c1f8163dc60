/*
 * Callback contract for BLE peripheral events: received device info, a connection-state change for
 * a MAC address, and measured data tagged with broadcast ID, service UUID and characteristic UUID.
 */
package com.calrovia.ble.protocol.a4;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.UUID;

public interface OnBlePeripheralListener
{
  void onReceivedDeviceInfo(LsDeviceInfo device);

  void onDeviceConnectStateChange(DeviceConnectState state, String macAddress);
  
  void onReceiveedMeasuredDataFromDeviceA4(LsDeviceInfo lsdeviceInfo, String broadcastID,
  		UUID serviceUUID, String characteristicUUID);
}
