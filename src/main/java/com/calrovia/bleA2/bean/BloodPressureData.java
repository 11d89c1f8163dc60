package com.calrovia.bleA2.bean;

/**
 * A blood pressure reading of an A2 meter.
 */
public class BloodPressureData {
}
