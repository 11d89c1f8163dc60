package com.calrovia.ble.bean;

/**
 * Anti-lost alarm setting of a band.
 */
public class PedometerAntiLostInfo {
}
