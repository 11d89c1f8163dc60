/*
 * Lists connection outcomes for a device: connected, failed to connect, or disconnected.
 */
package com.calrovia.bleA2;

public enum DeviceConnectState {

    CONNECTED_SUCCESS,CONNECTED_FAILED,DISCONNECTED;

}
