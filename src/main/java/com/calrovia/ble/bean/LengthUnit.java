/*
 * Two distance units; PedometerUserInfo keeps one as its lengthUnit setting.
 */
package com.calrovia.ble.bean;

/**
 * Distance unit of a band's display.
 */
public enum LengthUnit {
    KILOMETER,
    MILE
}
