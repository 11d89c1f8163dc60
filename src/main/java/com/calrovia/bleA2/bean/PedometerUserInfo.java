package com.calrovia.bleA2.bean;

/**
 * User profile written to an A2 band: height and stride (m), weight, units and clock.
 */
public class PedometerUserInfo {
    private float height;
    private float stride;
    private float weight;
    private String weightUnit;
    private LengthUnit lengthUnit;
    private HourSystem hourSystem;

    public void setHeight(float height) {
        this.height = height;
    }

    public void setStride(float stride) {
        this.stride = stride;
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
}
