package golden.ble.bean;

/**
 * Measurement record with no validation; the status ints are meant to hold the constants below,
 * but nothing enforces that.
 */
public class BloodPressureData {
	//bloodPressureMeasurementStatus
	/**测量位置是正确的，如果良好的测量位置提供的标志集*/
	public static final int PROPER_MEASUREMENT_POSITION=0;
	/**不适当的测量位置生成后报告，如果设置位被内容的数据报告不清楚*/
	public static final int IMPROPER_MEASUREMENT_POSITION=1;
	/**检测到肢体运动，时或之前的测量存在*/
	public static final int BODY_MOVEMENT_DETECTION_BODY_MOVEMENT_DURING_MEASUREMENT=1;
	/**没有胴体运动在测量时的位量*/
	public static final int  BODY_MOVEMENT_DETECTION_NO_BODY_MOVEMENT=0;
	/**袖口被检测到是正确的安装，如果位设置数据包含量测到正确的安装*/
	public static final int CUFF_FITS_PROPERLY=0;
	/**套管太松时测量时的现有或先前的集数据包含所有的测量*/
	public static final int CUFF_TOO_LOOSE=1;
	/**在量测时存在或前面的测量值等位设为数据包含所有量测时检测到*/
	public static final int NO_IRREGULAR_PULSE_DETECTED=0;
	/**在量测时存在或前面的测量值等检测到脉冲不规则性则位设为定价数据包括所有测量*/
	public static final int IRREGULAR_PULSE_DETECTED=1;
	/**不正常的脉冲率在或之前测量在测量范围内的测量值*/
	public static final int PULSE_RATE_IS_WITHIN_THE_RANGE=0;
	/**当存在脉冲率超过上限测量时的位上/或前一测量数据包含所有测量*/
	public static final int PULSE_RATE_EXCEEDS_UPPER_LIMIT=1;
	/**当存在脉率设定低于限值测量时，位/或之前量测发生数据包括所有的测量*/
	public static final int PULSE_RATE_IS_LESS_THAN_LOWER_LIMIT=2;
	
	/**
	 * The BODY_MOVEMENT_DETECTION constants apply here, with 1 meaning movement was detected and 0
	 * meaning none.
	 */
	public int bodyMovementDetection;
	/**
	 * The CUFF_FITS_PROPERLY and CUFF_TOO_LOOSE constants apply here.
	 */
	public int cuffFitDetection;
	/**
	 * The pulse constants apply here; this field is separate from isIrregularPulse, and the class
	 * never syncs the two.
	 */
	public int irregularPulseDetection;
	/**
	 * This is a three-way code with 0 for within range, 1 for above the upper limit and 2 for
	 * below the lower limit, so it should not be treated as a boolean.
	 */
	public int pulseRateRangeDetection;
	/**
	 * The measurement position constants apply here; PROPER_MEASUREMENT_POSITION is 0, which is
	 * also the default for an unset field.
	 */
	public int measurementPosition;
	private String deviceId;
	private int userNo;
	/**
	 * The date string and the utc value are stored separately, and nothing keeps them consistent.
	 */
	private String date;
	private long utc;
	private double systolic;
	private double diastolic;
	private double meanArterialPressure;
	private double pluseRate;
	private String deviceSelectedUnit;
	private int battery;
	
	private boolean isIrregularPulse;//是否有不规则脉率
	
	/**
	 * @return the battery
	 */
	public int getBattery() {
		return battery;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * @return the deviceSelectedUnit
	 */
	public String getDeviceSelectedUnit() {
		return deviceSelectedUnit;
	}
	/**
	 * @return the diastolic
	 */
	public double getDiastolic() {
		return diastolic;
	}
	/**
	 * @return the meanArterialPressure
	 */
	public double getMeanArterialPressure() {
		return meanArterialPressure;
	}
	/**
	 * @return the pluseRate
	 */
	public double getPluseRate() {
		return pluseRate;
	}
	/**
	 * @return the systolic
	 */
	public double getSystolic() {
		return systolic;
	}
	/**
	 * @return the userNo
	 */
	public int getUserNo() {
		return userNo;
	}
	/**
	 * @return the utc
	 */
	public long getUtc() {
		return utc;
	}
	/**
	 * @return the isIrregularPulse
	 */
	public boolean isIrregularPulse() {
		return isIrregularPulse;
	}
	/**
	 * @param battery the battery to set
	 */
	public void setBattery(int battery) {
		this.battery = battery;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * @param deviceSelectedUnit the deviceSelectedUnit to set
	 */
	public void setDeviceSelectedUnit(String deviceSelectedUnit) {
		this.deviceSelectedUnit = deviceSelectedUnit;
	}
	/**
	 * @param diastolic the diastolic to set
	 */
	public void setDiastolic(double diastolic) {
		this.diastolic = diastolic;
	}
	/**
	 * @param isIrregularPulse the isIrregularPulse to set
	 */
	public void setIrregularPulse(boolean isIrregularPulse) {
		this.isIrregularPulse = isIrregularPulse;
	}
	/**
	 * @param meanArterialPressure the meanArterialPressure to set
	 */
	public void setMeanArterialPressure(double meanArterialPressure) {
		this.meanArterialPressure = meanArterialPressure;
	}
	/**
	 * @param pluseRate the pluseRate to set
	 */
	public void setPluseRate(double pluseRate) {
		this.pluseRate = pluseRate;
	}
	/**
	 * @param systolic the systolic to set
	 */
	public void setSystolic(double systolic) {
		this.systolic = systolic;
	}
	/**
	 * @param userNo the userNo to set
	 */
	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}
	/**
	 * @param utc the utc to set
	 */
	public void setUtc(long utc) {
		this.utc = utc;
	}
}
