/*
 * Plain value enum with no fields or behavior; compare constants directly.
 */
package com.calrovia.ble;

/**
 * Progress of a firmware upgrade as the DFU handlers report it.
 */
public enum DeviceUpgradeStatus {
    UNKNOWN,
    ENTER_UPGRADE_MODE,
    UPGRADE_SUCCESS,
    UPGRAGE_FAILURE
}
