package com.calrovia.bleA2.bean;

/**
 * A sleep period found in A2 pedometer data: the band SDK's sleep record.
 */
public class SleepData extends com.calrovia.ble.bean.SleepData {
}
