/*
 * Extends BaseDeviceInfo with a DeviceType that stays null until setDeviceType is called.
 */
package golden.ble.bean;

import golden.ble.commom.DeviceType;

public class GlucoseDeviceInfo extends BaseDeviceInfo {
	private DeviceType deviceType;
	public DeviceType getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
}
