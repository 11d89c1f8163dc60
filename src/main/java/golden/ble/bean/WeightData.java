/*
 * Mutable holder of one scale reading: weight, date and user number, two resistance values, status
 * and flag ints, body composition values and battery. Two fields are public and used directly; the
 * rest go through setters that store values as given.
 */
package golden.ble.bean;

/**
 * Scale reading; UTCbytes keeps the raw 4-byte time stamp and hasAppendMeasurement marks that composition values follow.
 */
public class WeightData {
	/**
	 * Each object gets its own 4-byte array; code can fill it in place or assign another array,
	 * which may have a different length.
	 */
	public byte[] UTCbytes = new byte[4];
	/**
	 * False by default, so a reading reports no appended values until this is set.
	 */
	public boolean hasAppendMeasurement;
	private float weight;
	private String date;
	/**
	 * Two resistance values side by side, stored as floats with no unit given here.
	 */
	private float resistance_1;
	private float resistance_2;
	private int userNo;
	/**
	 * weightStatus, impedanceStatus and flag are raw ints kept as given, with no meaning decoded
	 * here.
	 */
	private int weightStatus;
	private int impedanceStatus;
	private int flag;
	/**
	 * The composition values stay 0 unless set.
	 */
	private float basalMetabolism;
	private float bodyFatRatio;
	private float bodyWaterRatio;
	private float visceralFatLevel;
	private float muscleMassRatio;
	private float boneDensity;
	/**
	 * battery sits with the reading, as in HeightData and PedometerData.
	 */
	private int battery;

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public float getResistance_1() {
		return resistance_1;
	}

	public void setResistance_1(float resistance_1) {
		this.resistance_1 = resistance_1;
	}

	public float getResistance_2() {
		return resistance_2;
	}

	public void setResistance_2(float resistance_2) {
		this.resistance_2 = resistance_2;
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	public int getWeightStatus() {
		return weightStatus;
	}

	public void setWeightStatus(int weightStatus) {
		this.weightStatus = weightStatus;
	}

	public int getImpedanceStatus() {
		return impedanceStatus;
	}

	public void setImpedanceStatus(int impedanceStatus) {
		this.impedanceStatus = impedanceStatus;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public float getBasalMetabolism() {
		return basalMetabolism;
	}

	public void setBasalMetabolism(float basalMetabolism) {
		this.basalMetabolism = basalMetabolism;
	}

	public float getBodyFatRatio() {
		return bodyFatRatio;
	}

	public void setBodyFatRatio(float bodyFatRatio) {
		this.bodyFatRatio = bodyFatRatio;
	}

	public float getBodyWaterRatio() {
		return bodyWaterRatio;
	}

	public void setBodyWaterRatio(float bodyWaterRatio) {
		this.bodyWaterRatio = bodyWaterRatio;
	}

	public float getVisceralFatLevel() {
		return visceralFatLevel;
	}

	public void setVisceralFatLevel(float visceralFatLevel) {
		this.visceralFatLevel = visceralFatLevel;
	}

	public float getMuscleMassRatio() {
		return muscleMassRatio;
	}

	public void setMuscleMassRatio(float muscleMassRatio) {
		this.muscleMassRatio = muscleMassRatio;
	}

	public float getBoneDensity() {
		return boneDensity;
	}

	public void setBoneDensity(float boneDensity) {
		this.boneDensity = boneDensity;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
}
