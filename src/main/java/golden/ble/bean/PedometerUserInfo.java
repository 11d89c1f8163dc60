package golden.ble.bean;

/**
 * User profile for the pedometer with the given device id (empty id = the device being handled).
 */
public class PedometerUserInfo {
	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
