package com.calrovia.bleA2.bean;

/**
 * Distance unit for display, kilometres or miles.
 */
public enum LengthUnit {
    KILOMETER,//公里
    MILE//英里
}
