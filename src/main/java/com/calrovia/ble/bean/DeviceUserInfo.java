package com.calrovia.ble.bean;

/**
 * A user slot reported by a multi-user device.
 */
public class DeviceUserInfo {
}
