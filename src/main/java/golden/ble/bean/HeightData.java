/*
 * Holds one height reading with its unit, date, user number and battery, filled through setters.
 */
package golden.ble.bean;

/**
 * Height ruler reading; heightStatus holds the device's status flags.
 */
public class HeightData {
	/**
	 * Public, unlike the other fields, so it is read and written directly without accessors.
	 */
	public int heightStatus;
	/**
	 * The unit is a free string kept beside the float height.
	 */
	private String unit;
	private float height;
	private String date;
	private int userNo;
	private int battery;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
}
