package golden.ble.bean;

/**
 * A discovered A2-protocol device: address and name (from BaseDeviceInfo), type, device id and protocol.
 */
public class LSDeviceInfo extends BaseDeviceInfo {
	private golden.ble.commom.DeviceType deviceType;
	private String deviceId;
	private String protocolType;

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
}
