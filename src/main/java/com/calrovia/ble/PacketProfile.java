package com.calrovia.ble;

/**
 * A5 protocol packet kinds with their command code. The hex-named packets carry the code in their
 * name; the codes of the others are not known in this build and are -1, which no received packet
 * matches (such packets are reported as UNKNOWN).
 */
public enum PacketProfile {
    UNKNOWN(-1),
    PEDOMETER_DEVIE_INFO(-1),
    DAILY_MEASUREMENT_DATA(-1),
    PER_HOUR_MEASUREMENT_DATA(-1),
    SLEEP_DATA(-1),
    HEART_RATE_DATA(-1),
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
    UPLOAD_DEVICE_CONFIG_INFO(-1),
    QUERY_DEVICE_CONFIG_INFO(-1),
    PUSH_ALARM_CLOCK_TO_PEDOMETER(-1),
    PUSH_ANTI_LOST(-1),
    PUSH_CALLS_TO_REMIND_TO_PEDOMETER(-1),
    PUSH_HEART_RATE_DETECTION_PEDOMETER(-1),
    PUSH_MOMBO_PLUS_ENCOURAGE_INFO(-1),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE(-1),
    PUSH_SEDENTARY_TO_PEDOMETER(-1),
    PUSH_USER_INFO_TO_PEDOMETER(-1),
    PUSH_CALL_MESSAGE(-1),
    PACKET_RESPONSE_COMMAND(-1);

    private final int commandValue;

    PacketProfile(int commandValue) {
        this.commandValue = commandValue;
    }

    public int getCommndValue() {
        return commandValue;
    }
}
