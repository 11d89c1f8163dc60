/*
 * LsBleManager forwards a handler's changes of this state, with the band's MAC, to
 * ReceiveDataCallback.
 */
package com.calrovia.ble;

/**
 * Link state of a measure device as LsBleManager reports it; UNKNOWN for a MAC it does not handle.
 */
public enum DeviceConnectState {
    UNKNOWN,
    CONNECTED_SUCCESS,
    DISCONNECTED
}
