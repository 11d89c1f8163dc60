/*
 * Two-character string codes for device kinds, "00" through "09", held as static constants.
 */
package com.calrovia.bleA2.bean;

public class DeviceTypeConstants {

    public static final String UNKNOW = "00";


    /**
     * 体重秤
     */
    public static final String WEIGHT_SCALE = "01";

    /**
     * 脂肪秤
     */
    public static final String FAT_SCALE = "02";

    /**
     * 身高
     */
    public static final String HEIGHT_RULER = "03";

    /**
     * 计步
     */
    public static final String PEDOMETER = "04";

    /**
     * 腰围
     */
    public static final String WAIST_RULER = "05";

    /**
     * 血糖
     */
    public static final String GLUCOSE_METER = "06";

    /**
     * 耳温
     */
    public static final String THERMOMETER = "07";

    /**
     * 血压
     */
    public static final String SPHYGMOMAN_METER = "08";

    /**
     * 厨房秤
     */
    public static final String KITCHEN_SCALE = "09";
    /**
     * Private so no instance can be made. The codes are Strings with a leading zero, so "1" is not
     * equal to WEIGHT_SCALE ("01").
     */
    private DeviceTypeConstants() {
    }
}
