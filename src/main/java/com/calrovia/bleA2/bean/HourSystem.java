/*
 * Two-value choice between a 24-hour and a 12-hour clock.
 */
package com.calrovia.bleA2.bean;

public enum HourSystem {
    /**
     * 24小时制
     */
    HOUR_24,
    /**12小时制
     *
     */
    HOUR_12
}
