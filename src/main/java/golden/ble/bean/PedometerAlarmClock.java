/*
 * Carries just the device id of the pedometer the alarm setting is for.
 */
package golden.ble.bean;

/**
 * Alarm clock setting for the pedometer with the given device id (empty id = the device being handled).
 */
public class PedometerAlarmClock {
	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
