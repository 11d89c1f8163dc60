/*
 * A plain bean read by BleCommandProfiles.getPedometerAlarmClockCommand, which turns each alarm
 * into nine bytes. Those bytes are the enable flag, hour and minute parsed from time, a repeat-day
 * bit mask, the vibration mode value, and the three vibration numbers, each cut to one byte.
 */
package com.calrovia.ble.bean;

/**
 * One alarm of a band: on/off, time "HH:mm", repeat days and vibration pattern.
 */
public class PedometerAlarmClock {
    private String deviceId;
    private boolean enableSwitch;
    /**
     * Must hold a colon, as in "7:30" or "07:30": the command builder parses the text before and
     * after it as integers and throws on null or on text without a colon.
     */
    private String time;
    /**
     * Null or empty means no repeat days (mask 0), and null entries are skipped.
     */
    private java.util.List<WeekDay> repeatDay;
    private ReminderVibrationMode vibrationMode;
    /**
     * Sent as one byte, like both intensities, so values above 255 wrap.
     */
    private int vibrationDuration;
    private int vibrationIntensity1;
    private int vibrationIntensity2;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnableSwitch() {
        return enableSwitch;
    }

    public void setEnableSwitch(boolean enableSwitch) {
        this.enableSwitch = enableSwitch;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public java.util.List<WeekDay> getRepeatDay() {
        return repeatDay;
    }

    public void setRepeatDay(java.util.List<WeekDay> repeatDay) {
        this.repeatDay = repeatDay;
    }

    public ReminderVibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(ReminderVibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getVibrationDuration() {
        return vibrationDuration;
    }

    public void setVibrationDuration(int vibrationDuration) {
        this.vibrationDuration = vibrationDuration;
    }

    public int getVibrationIntensity1() {
        return vibrationIntensity1;
    }

    public void setVibrationIntensity1(int vibrationIntensity1) {
        this.vibrationIntensity1 = vibrationIntensity1;
    }

    public int getVibrationIntensity2() {
        return vibrationIntensity2;
    }

    public void setVibrationIntensity2(int vibrationIntensity2) {
        this.vibrationIntensity2 = vibrationIntensity2;
    }
}
