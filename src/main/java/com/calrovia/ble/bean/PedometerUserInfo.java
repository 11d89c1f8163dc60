/*
 * Carries user settings for a band. BleCommandProfiles.getPedometerUserInfoByte reads only weight,
 * height, targetState and weekTargetSteps, and the other fields are not part of that command.
 * Fields are set independently, and nothing checks that they agree with each other, such as weight
 * against weightUnit.
 */
package com.calrovia.ble.bean;

/**
 * User profile pushed to a band: body (height m, stride m, weight), units, clock, heart-rate
 * detection and its quiet hours, the weekly target, steps carried over from a previous band and
 * whether the band should clear its data.
 */
public class PedometerUserInfo {
    private String macAddress;
    private float height;
    private float stride;
    private float weight;
    private String weightUnit;
    private LengthUnit lengthUnit;
    private HourSystem hourSystem;
    private boolean enableHeartRateDetect;
    private String disableDetectStartTime;
    private String disableDetectEndTime;
    private PedometerTargetState targetState;
    private int weekTargetSteps;
    private float weekTargetCalories;
    private float weekTargetDistance;
    private float weekTargetExerciseAmount;
    private int previousDeviceSteps;
    private boolean clearData;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Encoded in hundredths after the exponent byte: 1.75 becomes 175, bytes FE 00 00 AF.
     */
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setStride(float stride) {
        this.stride = stride;
    }

    /**
     * Sent in hundredths with exponent -2 whatever weightUnit says: 70.5 goes out as 7050, bytes
     * FE 00 1B 8A.
     */
    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setLengthUnit(LengthUnit lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public void setHourSystem(HourSystem hourSystem) {
        this.hourSystem = hourSystem;
    }

    public void setEnableHeartRateDetect(boolean enableHeartRateDetect) {
        this.enableHeartRateDetect = enableHeartRateDetect;
    }

    public void setDisableDetectStartTime(String disableDetectStartTime) {
        this.disableDetectStartTime = disableDetectStartTime;
    }

    public void setDisableDetectEndTime(String disableDetectEndTime) {
        this.disableDetectEndTime = disableDetectEndTime;
    }

    public void setTargetState(PedometerTargetState targetState) {
        this.targetState = targetState;
    }

    /**
     * An int sent through the float encoder: 10000 steps becomes 1,000,000 hundredths, bytes FE 0F
     * 42 40.
     */
    public int getWeekTargetSteps() {
        return weekTargetSteps;
    }

    public void setWeekTargetSteps(int weekTargetSteps) {
        this.weekTargetSteps = weekTargetSteps;
    }

    public void setWeekTargetCalories(float weekTargetCalories) {
        this.weekTargetCalories = weekTargetCalories;
    }

    public void setWeekTargetDistance(float weekTargetDistance) {
        this.weekTargetDistance = weekTargetDistance;
    }

    public void setWeekTargetExerciseAmount(float weekTargetExerciseAmount) {
        this.weekTargetExerciseAmount = weekTargetExerciseAmount;
    }

    public void setPreviousDeviceSteps(int previousDeviceSteps) {
        this.previousDeviceSteps = previousDeviceSteps;
    }

    public void setClearData(boolean clearData) {
        this.clearData = clearData;
    }

    /**
     * May be null; the user-info command then sends 0 in its place.
     */
    public PedometerTargetState getTargetState() {
        return targetState;
    }
}
