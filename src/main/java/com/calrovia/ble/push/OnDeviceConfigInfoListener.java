/*
 * Callback interface with five abstract methods for config write outcomes and config results; four
 * of them take a request code string.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.PacketProfile;

public interface OnDeviceConfigInfoListener {
	// response
	void onConfigInfoWriteResponseSuccess(String requestCode, byte[] value, String macAddress);

	void onConfigInfoWriteResponseFailure(String requestCode, PacketProfile packet, int responseCode);

	void onAlarmClockWriteResponseForWechat(PacketProfile packet, boolean writeToDeviceSuccess, String macAddress) ;

	/**
	 * obj is an untyped Object passed with an infoType value, so a receiver must cast it itself.
	 */
	void onConfigInfoResults(String requestCode, Object obj, DeviceConfigInfoType infoType);

	void onPushMessageWriteFailure(String requestCode, PacketProfile packet);

}
