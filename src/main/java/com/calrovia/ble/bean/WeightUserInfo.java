package com.calrovia.ble.bean;

/**
 * User profile of a scale user (the settings the scale protocol would write).
 */
public class WeightUserInfo {
}
