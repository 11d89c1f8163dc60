/*
 * One value at a time: idle, searching for devices, or receiving data.
 */
package com.calrovia.ble;

/**
 * What LsBleManager is busy with; FREE when idle.
 */
public enum ManagerStatus {
    FREE,
    DEVICE_SEARCH,
    DATA_RECEIVE
}
