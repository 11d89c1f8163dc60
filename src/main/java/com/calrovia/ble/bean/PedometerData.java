/*
 * A value object for one record. Numeric fields default to 0 and strings to null until set.
 * getDate and toString build their text from utc on every call rather than caching it.
 */
package com.calrovia.ble.bean;

/**
 * One pedometer record of a band: counts since the previous record at utc (seconds), with battery,
 * sleep status and exercise intensity; getDate gives utc as local "yyyy-MM-dd HH:mm:ss".
 */
public class PedometerData {
    private String broadcastId;
    private String deviceId;
    /**
     * Seconds since the Unix epoch: getDate multiplies by 1000 for java.util.Date, so a value
     * already in milliseconds would show a date far in the future.
     */
    private long utc;
    private int walkSteps;
    private int runSteps;
    private float examount;
    private float calories;
    private int exerciseTime;
    private int distance;
    private int battery;
    private float batteryVoltage;
    private int sleepStatus;
    private int intensityLevel;

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public void setExamount(float examount) {
        this.examount = examount;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public int getIntensityLevel() {
        return intensityLevel;
    }

    public void setIntensityLevel(int intensityLevel) {
        this.intensityLevel = intensityLevel;
    }

    /**
     * Formats in the JVM's default time zone and creates a new SimpleDateFormat on each call, so
     * no formatter instance is shared. Locale.US only fixes the digits and symbols. For example,
     * utc 0 gives "1970-01-01 00:00:00" when the default zone is UTC, and a different local time
     * in any other zone.
     */
    public String getDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(utc * 1000L));
    }

    @Override
    public String toString() {
        // Shows the formatted date in place of raw utc and leaves out the IDs, battery, voltage
        // and examount.
        return "PedometerData [date=" + getDate() + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", calories="
                + calories + ", exerciseTime=" + exerciseTime + ", distance=" + distance + ", sleepStatus=" + sleepStatus
                + ", intensityLevel=" + intensityLevel + "]";
    }
}
