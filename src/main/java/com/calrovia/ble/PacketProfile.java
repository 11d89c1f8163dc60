/*
 * Gives every packet kind a fixed command number. The command builders cast that number into the
 * first byte of a packet body, and the number never changes at run time.
 */
package com.calrovia.ble;

/**
 * A5 protocol packet kinds with their command code. The hex-named packets carry the code in their
 * name; 0x73 (heart rate) is the code DataWrapper reads. The other codes are nowhere in the code:
 * the band's own packets take free codes from 0x50 on, the app's pushes 0x02 on in the order of
 * BleCommandProfiles, the packet response 0x00 (see BleCommandProfiles). Kinds still -1 are never
 * sent; no received packet matches them.
 */
public enum PacketProfile {
    /**
     * Carries -1, the same marker as the kinds that have no wire code.
     */
    UNKNOWN(-1),
    PEDOMETER_DEVIE_INFO(0x50),
    DAILY_MEASUREMENT_DATA(0x51),
    PER_HOUR_MEASUREMENT_DATA(0x57),
    SLEEP_DATA(0x52),
    HEART_RATE_DATA(0x73),
    PAIRING_CONFIRMATION(-1),
    USER_INFO_CONFIRMATION(-1),
    SWIMMING_LAPS(-1),
    PEDOMETER_DATA_C7(0xC7),
    PEDOMETER_DATA_CA(0xCA),
    PEDOMETER_DATA_C9(0xC9),
    PEDOMETER_DATA_CE(0xCE),
    PEDOMETER_DATA_80(0x80),
    PEDOMETER_DATA_82(0x82),
    PEDOMETER_DATA_8B(0x8B),
    PEDOMETER_DATA_83(0x83),
    PEDOMETER_DATA_8C(0x8C),
    WEIGHT_DATA_CC(0xCC),
    WEIGHT_DATA_C3(0xC3),
    BLOOD_OXYGEN_DATA(-1),
    RUNNING_STATUS_DATA(-1),
    RUNNING_HEART_RATE_DATA(-1),
    UPLOAD_DEVICE_CONFIG_INFO(0x5A),
    /**
     * Same value as BleCommandProfiles.QUERY_CONFIG, which the query builders write at index 0.
     */
    QUERY_DEVICE_CONFIG_INFO(0x0A),
    PUSH_ALARM_CLOCK_TO_PEDOMETER(0x03),
    PUSH_ANTI_LOST(0x06),
    PUSH_CALLS_TO_REMIND_TO_PEDOMETER(0x04),
    PUSH_HEART_RATE_DETECTION_PEDOMETER(0x07),
    PUSH_MOMBO_PLUS_ENCOURAGE_INFO(0x08),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE(0x09),
    PUSH_SEDENTARY_TO_PEDOMETER(0x05),
    PUSH_USER_INFO_TO_PEDOMETER(0x02),
    PUSH_CALL_MESSAGE(-1),
    /**
     * Written first in every acknowledgement that getNormalResponsePackage builds.
     */
    PACKET_RESPONSE_COMMAND(0x00);

    /**
     * Set once by the constructor. -1 lies outside the unsigned byte range 0x00..0xFF, so it can't
     * equal a command read as an unsigned byte.
     */
    private final int commandValue;

    PacketProfile(int commandValue) {
        this.commandValue = commandValue;
    }

    /**
     * Callers cast the result to byte when framing, so 0xC7 becomes the byte 0xC7 (-57 as a Java
     * byte); a kind holding -1 would cast to 0xFF.
     */
    public int getCommndValue() {
        return commandValue;
    }
}
