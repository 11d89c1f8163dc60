/*
 * Callback that CallerServiceManager registers on each worker; onConnectStateChange carries the
 * worker so the manager can map it by address.
 */
package com.calrovia.ble.protocol.caller;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * 来电工作器返回结果监听
 * 
 *
 */
public interface OnCallerWorkerListener 
{
	public void onConnectStateChange(DeviceConnectState mConnectState, String macAddress, CallerServiceWorker callerWorker);
	
	public void onReceivedDeviceInfo(LsDeviceInfo lsDeviceInfo);
}
