/*
 * Holds one meter reading as a mutable bean: a data-type label, a concentration plus separate
 * cholesterol, uric acid, HDL, triglyceride and lipid values, a BaseTime timestamp with an offset,
 * and the sample type and location both as text and as a raw byte. It also keeps a sequence
 * number, a raw status short and twelve boolean status flags. Every member is a plain getter or
 * setter with no checks or conversions, so whoever fills an instance must keep related fields
 * consistent. toString renders only a subset of the fields as labelled lines.
 */
package golden.ble.bean;

/**
 * No constructor is declared, so numeric fields start at zero, booleans at false, unit at the
 * empty string, baseTime at a fresh BaseTime and the other references at null.
 */
public class GlucoseData {
	
	/**
	 * sampleLocationValueNotAvailable
	 * 样本位置不能用
	 */
	public static final String SAMPLE_LOCATION_VALUE_NOT_AVAILABLE = "Sample Location value not available";
	/**
	 * Control solution
	 * 控制解决方案
	 */
	public static final String SAMPLE_LOCATION_CONTROL_SOLUTION = "Control solution";
	/**
	 * Finger
	 * 手指
	 */
	public static final String SAMPLE_LOCATION_FINGER = "Finger";
	/**
	 * Alternate Site Test
	 * 可选替换位置
	 */
	public static final String SAMPLE_LOCATION_ALTERNATE_SITE_TEST = "Alternate Site Test";
	/**
	 * Earlobe
	 * 耳垂
	 */
	public static final String SAMPLE_LOCATION_EARLOBE = "Earlobe";
	/**
	 * Sample-type labels; setType accepts any String, so nothing here ties the type field to these
	 * values or to typeByte.
	 */
	public static final String TYPE_CAPILLARY_WHOLE_BLOOD = "Capillary Whole Blood";
	public static final String TYPE_CAPILLARY_PLASMA = "Capillary Plasma";
	public static final String TYPE_VENOUS_WHOLE_BLOOD = "Venous Whole blood";
	public static final String TYPE_VENOUS_PLASMA = "Venous Plasma";
	public static final String TYPE_ARTERIAL_WHOLE_BLOOD = "Arterial Whole blood";
	public static final String TYPE_ARTERIAL_PLASMA = "Arterial Plasma";
	public static final String TYPE_UNDETERMINED_WHOLE_BLOOD = "Undetermined Whole blood";
	public static final String TYPE_UNDETERMINED_PLASMA = "Undetermined Plasma";
	public static final String TYPE_INTERSTITIAL_FLUID = "Interstitial Fluid";
	public static final String TYPE_CONTROL_SOLUTION = "Control Solution";
	
	/**
	 * Unit labels; the unit field starts as the empty string, not either of these, until setUnit
	 * is called.
	 */
	public static final String UNIT_KILOGRAM_PER_LITRE = "kg/L";
	public static final String UNIT_MOLE_PER_LITRE = "mol/L";
	
	/**
	 * Candidate labels for dataType; nothing in the class compares dataType with them or checks
	 * that the matching value field was filled.
	 */
	public static final String DATA_TYPE_CHOLESTEROL = "总胆固醇";
	public static final String DATA_TYPE_URICACID = "尿酸";
	public static final String DATA_TYPE_HIGH_DENSITY_LIPOPROTEIN ="高密度蛋白";
	public static final String DATA_TYPE_TRIGLYCERIDE = "甘油三酯";
	public static final String DATA_TYPE_LIPID = "血脂";
	public static final String DATA_TYPE_GLUCOSE = "血糖";

	
	/**
	 * Printed first by toString; it stays null, and prints as "null", until setDataType is called.
	 */
	private String dataType;
	
	/**
	 * 单位
	 */
	private String unit="";
	
	/**
	 * Created eagerly so toString can call baseTime.toString() on a new instance; because the
	 * field is public and not final, assigning null to it makes toString throw
	 * NullPointerException.
	 */
	public BaseTime baseTime=new BaseTime();
	
	/**
	 * 时间偏移
	 */
	private short timeOffset;
	/**
	 * 血糖浓度
	 */
	private float concentration;
	/**
	 * 数据采集点的类型
	 */
	private String type;
	/**
	 * Raw byte form of the sample type, set independently of the type string, so a caller that
	 * changes one must update the other itself.
	 */
	private byte typeByte;
	/**
	 * 样本位置
	 */
	private String sampleLocation;
	/**
	 * Raw byte form of the sample location, set independently of the sampleLocation string in the
	 * same way.
	 */
	private byte sampleLocationByte;
	/**
	 * 传感器测试状态/时间状态
	 */
	private short sensorStatusAnnunciation;
	/**
	 * 数据包是否有个context information
	 */
	private boolean contextInformationFollows;
	/**
	 * 序列号码
	 */
	private int sequenceNumber;
	
	/**
	 * Public and never initialised here, so it is null until a caller assigns it;
	 * contextInformationFollows is a separate flag that nothing here links to this field.
	 */
	public GlucoseMeasurementContext context;
	
	/**
	 * 总胆固醇
	 */
	private float cholesterol;
	/**
	 * 尿酸
	 */
	private float uricAcid;
	/**
	 * 高密度蛋白类
	 */
	private float highDensityLipoprotein;
	/**
	 * 甘油三酯
	 */
	private float Triglyceride;
	/**
	 * 血脂
	 */
	private float lipid;
	
	
	/**
	 * 传感器结果低于测试器的最小量程
	 */
	private boolean SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS;
	/**
	 * 传感器结果高于测试器的最大量程
	 */
	private boolean SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS;
	/**
	 * 传感器测试或者记录时温度太高（超出量程）
	 */
	private boolean SENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	/**
	 * 传感器测试或者记录时温度太低（超出量程）
	 */
	private boolean SENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	/**
	 * 传感器测试或者记录时出现错误或者故障
	 */
	private boolean SENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT;
	/**
	 * 传感器读取时中断，因为试剂条拔出过早
	 */
	private boolean SENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT;
	/**
	 * 血液或者控制液样本过小
	 */
	private boolean SAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT;
	/**
	 * 传感器已经在内部故障
	 */
	private boolean GENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR;
	/**
	 * 时间故障已经在内部出现连同时间可能不准确
	 */
	private boolean TIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE;
	/**
	 * 测量时设备电量低
	 */
	private boolean DEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT;
	/**
	 * 试剂条类型与设备不符
	 */
	private boolean STRIP_TYPE_INCORRECT_FOR_DEVICE;
	/**
	 * 测试仪发现了一个试剂条插入失败了
	 */
	private boolean STRIP_INSERTION_ERROR;
	
	/**
	 * Getters return stored values unchanged; each float value reads 0 until its setter runs,
	 * since no defaults are assigned.
	 */
	public float getCholesterol() {
		return cholesterol;
	}
	public float getConcentration() {
		return concentration;
	}
	public String getDataType() {
		return dataType;
	}
	public float getHighDensityLipoprotein() {
		return highDensityLipoprotein;
	}
	public float getLipid() {
		return lipid;
	}
	public String getSampleLocation() {
		return sampleLocation;
	}
	public byte getSampleLocationByte() {
		return sampleLocationByte;
	}
	public short getSensorStatusAnnunciation() {
		return sensorStatusAnnunciation;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public short getTimeOffset() {
		return timeOffset;
	}
	public float getTriglyceride() {
		return Triglyceride;
	}
	public String getType() {
		return type;
	}
	public byte getTypeByte() {
		return typeByte;
	}
	public String getUnit() {
		return unit;
	}
	public float getUricAcid() {
		return uricAcid;
	}
	public boolean isContextInformationFollows() {
		return contextInformationFollows;
	}
	/**
	 * Each status-flag getter returns false until its setter runs; no flag is derived from
	 * sensorStatusAnnunciation anywhere in this class.
	 */
	public boolean isDEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT() {
		return DEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isGENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR() {
		return GENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR;
	}
	public boolean isSAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT() {
		return SAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isSENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT() {
		return SENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isSENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT() {
		return SENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isSENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS() {
		return SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS;
	}
	public boolean isSENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS() {
		return SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS;
	}
	public boolean isSENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT() {
		return SENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isSENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT() {
		return SENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	}
	public boolean isSTRIP_INSERTION_ERROR() {
		return STRIP_INSERTION_ERROR;
	}
	public boolean isSTRIP_TYPE_INCORRECT_FOR_DEVICE() {
		return STRIP_TYPE_INCORRECT_FOR_DEVICE;
	}
	public boolean isTIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE() {
		return TIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE;
	}
	public void setCholesterol(float cholesterol) {
		this.cholesterol = cholesterol;
	}
	public void setConcentration(float concentration) {
		this.concentration = concentration;
	}
	public void setContextInformationFollows(boolean contextInformationFollows) {
		this.contextInformationFollows = contextInformationFollows;
	}
	/**
	 * Flag setters name the parameter with a lower-cased first letter, so the bare field name on
	 * the left refers to the field and no this prefix is needed; renaming the parameter to match
	 * the field exactly would turn the line into a self-assignment.
	 */
	public void setDEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT(
			boolean dEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT) {
		DEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT = dEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setGENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR(
			boolean gENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR) {
		GENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR = gENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR;
	}
	public void setHighDensityLipoprotein(float highDensityLipoprotein) {
		this.highDensityLipoprotein = highDensityLipoprotein;
	}
	public void setLipid(float lipid) {
		this.lipid = lipid;
	}
	public void setSAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT(
			boolean sAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT) {
		SAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT = sAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT;
	}
	public void setSENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT(
			boolean sENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT) {
		SENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT = sENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT;
	}
	public void setSENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT(
			boolean sENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT) {
		SENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT = sENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT;
	}
	public void setSENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS(
			boolean sENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS) {
		SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS = sENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS;
	}
	public void setSENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS(
			boolean sENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS) {
		SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS = sENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS;
	}
	public void setSENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(
			boolean sENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT) {
		SENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT = sENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	}
	public void setSENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(
			boolean sENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT) {
		SENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT = sENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT;
	}
	public void setSTRIP_INSERTION_ERROR(boolean sTRIP_INSERTION_ERROR) {
		STRIP_INSERTION_ERROR = sTRIP_INSERTION_ERROR;
	}
	public void setSTRIP_TYPE_INCORRECT_FOR_DEVICE(
			boolean sTRIP_TYPE_INCORRECT_FOR_DEVICE) {
		STRIP_TYPE_INCORRECT_FOR_DEVICE = sTRIP_TYPE_INCORRECT_FOR_DEVICE;
	}
	public void setSampleLocation(String sampleLocation) {
		this.sampleLocation = sampleLocation;
	}
	public void setSampleLocationByte(byte sampleLocationByte) {
		this.sampleLocationByte = sampleLocationByte;
	}
	/**
	 * Stores the raw status short only; it does not update any of the twelve boolean flags, which
	 * must be set one by one.
	 */
	public void setSensorStatusAnnunciation(short sensorStatusAnnunciation) {
		this.sensorStatusAnnunciation = sensorStatusAnnunciation;
	}
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public void setTIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE(
			boolean tIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE) {
		TIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE = tIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE;
	}
	/**
	 * The offset is a short, so it is limited to -32768 through 32767, and nothing in this class
	 * applies it to baseTime.
	 */
	public void setTimeOffset(short timeOffset) {
		this.timeOffset = timeOffset;
	}
	/**
	 * Same pattern as the flag setters: the field is Triglyceride with a capital T, so the
	 * lower-case parameter does not shadow it.
	 */
	public void setTriglyceride(float triglyceride) {
		Triglyceride = triglyceride;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTypeByte(byte typeByte) {
		this.typeByte = typeByte;
	}
	/**
	 * Replaces the empty-string default; passing null makes toString print "null" for the unit.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setUricAcid(float uricAcid) {
		this.uricAcid = uricAcid;
	}
	
	/**
	 * Builds one line per field with a bilingual label, ending in a newline; it leaves out
	 * sequenceNumber, context, contextInformationFollows, the cholesterol, uric acid, HDL,
	 * triglyceride and lipid values, both raw bytes and all twelve flags.
	 */
	@Override
	public String toString() {
		// Example: a fresh instance with only concentration set to 5.5 prints dataType as null,
		// unit as an empty string, the zeroed BaseTime, offset 0, concentration 5.5, type and
		// sample location as null, and status 0.
		return "数据类型（dataType）:" + dataType + "\n单位（Unit）:" + unit
				+ "\n额定时间（baseTime）:" + baseTime.toString()
				+ "\n时间偏移（timeOffset）:" + timeOffset + "\n浓度（Concentration）:"
				+ concentration + "\n类型（Type）:" + type + "\n样本位置（sampleLocation）:"
				+ sampleLocation
				+ "\n传感器的状态信号（sensorStatusAnnunciation）:"
				+ sensorStatusAnnunciation + "\n";
	}
}
