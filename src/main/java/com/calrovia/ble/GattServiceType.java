/*
 * LsBleManager.setEnableGattServiceType passes one of these, per band MAC, to the push manager.
 */
package com.calrovia.ble;

/**
 * Which GATT services of a band the app uses: ALL (incoming-call service included),
 * CALL_SERVICE only, or USER_DEFINED (the data services only).
 */
public enum GattServiceType {
    ALL,
    CALL_SERVICE,
    USER_DEFINED
}
