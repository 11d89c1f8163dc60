/*
 * Mutable profile holder whose setters store values as given, with no range or unit check.
 */
package golden.ble.bean;

import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;

/**
 * User profile for the pedometer with the given device id (empty id = the device being handled):
 * height and stride (m), weight, weight unit ("Kg", "lb"), length unit and clock.
 */
public class PedometerUserInfo {
	private String deviceId;
	private float height;
	/**
	 * Height and stride are floats in metres, e.g. 1.75 and 0.7.
	 */
	private float stride;
	/**
	 * weight is read together with weightUnit, e.g. 70 with "Kg".
	 */
	private float weight;
	/**
	 * The weight unit is a plain string, while length unit and clock use the bleA2 library's
	 * enums.
	 */
	private String weightUnit;
	private LengthUnit lengthUnit;
	/**
	 * Null until set, like lengthUnit and weightUnit.
	 */
	private HourSystem hourSystem;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getStride() {
		return stride;
	}

	public void setStride(float stride) {
		this.stride = stride;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public LengthUnit getLengthUnit() {
		return lengthUnit;
	}

	public void setLengthUnit(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public HourSystem getHourSystem() {
		return hourSystem;
	}

	public void setHourSystem(HourSystem hourSystem) {
		this.hourSystem = hourSystem;
	}
}
