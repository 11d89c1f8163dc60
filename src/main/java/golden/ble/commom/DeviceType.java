package golden.ble.commom;

/**
 * Description：设备类型
 */
public enum DeviceType {
	 /**
     * 未知设备
     */
    UNKNOWN,
	/**
     * 体重秤
     */
    WEIGHT_SCALE ,
    /**
     * 计步器
     */
    PEDOMETER,
    /**
     * 血压计
     */
    BLOOD_PRESSURE,
    /**
     * 厨房秤
     */
    KITCHEN_SCALE,
    /**
     * 身高秤
     */
    HEIGHT_SCALE,
    /**
     * 体脂秤：Body Fat Scale
     */
    BODY_FAT_SCALE,
    /**
     * 血糖仪：Glucose Meter
     */
    GLUCOSE_METER
}
