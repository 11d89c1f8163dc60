/*
 * Holds one batch record as primitive fields that default to 0 until set. Values are stored as
 * given, with no range or unit checks.
 */
package com.calrovia.ble.bean;

/**
 * One per-minute batch record of a band (steps, exercise, battery, sleep, intensity).
 */
public class PedometerBatching {
    /**
     * A long like PedometerData.utc, so copying between the two needs no narrowing.
     */
    private long utc;
    private int sendingPeriod;
    private int step;
    /**
     * Spelled examout here but examount in PedometerData, and each setter follows its own field's
     * spelling.
     */
    private float examout;
    private float calories;
    private int exerciseTime;
    private int distance;
    private int batteryLevel;
    private float batteryVoltage;
    private int sleepStatus;
    private int exerciseIntensityLevel;

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setSendingPeriod(int sendingPeriod) {
        this.sendingPeriod = sendingPeriod;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setExamout(float examout) {
        this.examout = examout;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public void setExerciseIntensityLevel(int exerciseIntensityLevel) {
        this.exerciseIntensityLevel = exerciseIntensityLevel;
    }
}
