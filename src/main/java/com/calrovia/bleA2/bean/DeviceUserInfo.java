package com.calrovia.bleA2.bean;

/**
 * A user slot reported by a multi-user A2 device.
 */
public class DeviceUserInfo {
}
