/*
 * Callback interface whose four methods are all abstract, so any implementer must define each; the
 * callbacks carry a protocol ID string, a MAC address, or both.
 */
package com.calrovia.ble.protocol.handler;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * notify handle state
 * 
 */
public interface OnProtocolHandlerListener {

	void onReceivedDeviceInfo(LsDeviceInfo info);

	void onReceiveedPedometerData(LsDeviceInfo info, String macAddress, PacketProfile profile);

	void onCallerServiceState(String protocalID, CallerServiceState serviceState);

	/**
	 * obj is an untyped Object, so a receiver must cast it itself.
	 */
	void onDeviceConnectStateChange(DeviceConnectState state, String protocalId, String macAddress, Object obj);

}
