package com.calrovia.ble.push;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.bean.DeviceFlashInfo;

/**
 * Every callback has an empty default body, so subclasses override only the requests they answer
 * and ignore the rest.
 */
public abstract class OnPushMessageListener {

	/**
	 * update user info
	 * 
	 * @param obj
	 * @param userInfoType
	 */
	public void onUpdateMessage(Object obj, DeviceConfigInfoType userInfoType) {
	}

	/**
	 * push user's request or other message
	 * 
	 * @param configInfoType
	 */
	public void onQueryOtherRequest(DeviceConfigInfoType configInfoType) {
	}

	/**
	 * query the device flash info
	 * 
	 * @param deviceFlashInfo
	 */

	public void onQueryFlashInfoRequest(DeviceFlashInfo deviceFlashInfo) {

	}

}
