/*
 * LsBleManager's protocol listener receives it together with a band's MAC and takes no action.
 */
package com.calrovia.ble;

/**
 * Whether a band's incoming-call service can be used.
 */
public enum CallerServiceState {
    AVAILABLE,
    UNAVAILABLE
}
