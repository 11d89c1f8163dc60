/*
 * Two clock formats; PedometerUserInfo stores one as its hourSystem setting.
 */
package com.calrovia.ble.bean;

/**
 * Clock display format of a band.
 */
public enum HourSystem {
    HOUR_24,
    HOUR_12
}
