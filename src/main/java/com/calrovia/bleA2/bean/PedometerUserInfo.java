package com.calrovia.bleA2.bean;

/**
 * User profile written to an A2 band: the device manager's pedometer user profile (height and
 * stride in m, weight, units and clock).
 */
public class PedometerUserInfo extends golden.ble.bean.PedometerUserInfo {
}
