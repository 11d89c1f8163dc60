/*
 * Extends the address and name from BaseDeviceInfo with type, id and protocol, plus a device
 * record that is created on first read.
 */
package golden.ble.bean;

/**
 * A discovered A2-protocol device: address and name (from BaseDeviceInfo), type, device id and
 * protocol, and the device record a pairing fills with what it reads from the device.
 */
public class LSDeviceInfo extends BaseDeviceInfo {
	private golden.ble.commom.DeviceType deviceType;
	private String deviceId;
	private String protocolType;
	/**
	 * Null until read or set; getDeviceDetails fills it so callers never see null.
	 */
	private com.calrovia.ble.bean.LsDeviceInfo deviceDetails;

	public golden.ble.commom.DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(golden.ble.commom.DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	/**
	 * Device information (manufacturer, model, serial number, revisions, system id) and password
	 * (hex) as a pairing reads them; an empty record until one is set.
	 */
	public com.calrovia.ble.bean.LsDeviceInfo getDeviceDetails() {
		// The same instance is returned on each call, so a pairing can fill it in place.
		if (deviceDetails == null) {
			deviceDetails = new com.calrovia.ble.bean.LsDeviceInfo();
		}
		return deviceDetails;
	}

	/**
	 * Setting null makes the next read create a new empty record.
	 */
	public void setDeviceDetails(com.calrovia.ble.bean.LsDeviceInfo deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
}
