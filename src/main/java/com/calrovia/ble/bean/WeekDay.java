/*
 * Names the seven days of the week as constants, starting with Monday.
 */
package com.calrovia.ble.bean;

/**
 * Declaration order sets each ordinal, so MONDAY is 0 and SUNDAY is 6.
 */
public enum WeekDay
{
    /**
     * Monday(Mon.)
     */
    MONDAY,
    /**
     * Tuesday(Tues.)
     */
    TUESDAY,
    /**
     * Wednesday(Wed.)
     */
    WEDNESDAY,
    /**
     * Thursday(Thur.)
     */
    THURSDAY,
    /**
     * Friday(Fri.)
     */
    FRIDAY,
    /**
     * Saturday(Sat.)
     */
    SATURDAY,
    /**
     * Sunday(Sun.)
     */
    SUNDAY;
}
