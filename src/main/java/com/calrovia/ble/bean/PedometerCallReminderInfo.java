/*
 * A bean read by BleCommandProfiles.getCallReminderCommand, which takes the delay, remind type,
 * vibration time and both intensities from it, one byte each. The on/off byte of that command
 * comes from the command's separate enable argument.
 */
package com.calrovia.ble.bean;

/**
 * Incoming-call reminder of a band: on/off, reminder type and vibration pattern.
 */
public class PedometerCallReminderInfo {
    private boolean enableRemind;
    /**
     * Sent unchanged as the byte right after the delay.
     */
    private int remindType;
    private ReminderVibrationMode vibrationMode;
    /**
     * Byte-sized in the command: the cast keeps only the low 8 bits, so 300 would go out as 44,
     * and the same holds for delay and both intensities.
     */
    private int vibrationTime;
    private int vibrationDelay;
    private int vibrationIntensity1;
    private int vibrationIntensity2;

    public void setEnableRemind(boolean enableRemind) {
        this.enableRemind = enableRemind;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setVibrationMode(ReminderVibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public void setVibrationDelay(int vibrationDelay) {
        this.vibrationDelay = vibrationDelay;
    }

    public void setVibrationIntensity1(int vibrationIntensity1) {
        this.vibrationIntensity1 = vibrationIntensity1;
    }

    public void setVibrationIntensity2(int vibrationIntensity2) {
        this.vibrationIntensity2 = vibrationIntensity2;
    }

    public int getRemindType() {
        return remindType;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public int getVibrationDelay() {
        return vibrationDelay;
    }

    public int getVibrationIntensity1() {
        return vibrationIntensity1;
    }

    public int getVibrationIntensity2() {
        return vibrationIntensity2;
    }
}
