/*
 * Plain holder for a device's address and name; both are null until set, and subclasses add more
 * detail.
 */
package golden.ble.bean;

/**
 * Address and advertised name of a discovered device.
 */
public class BaseDeviceInfo {
	private String deviceAddress;
	private String deviceName;

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
