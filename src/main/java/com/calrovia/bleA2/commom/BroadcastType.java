/*
 * LsBleManagerA2 maps PAIR to the manager's PAIR type and everything else to NORMAL.
 */
package com.calrovia.bleA2.commom;

/**
 * Which advertisements a search accepts: NORMAL (name tag '0', a paired device with data) or PAIR
 * (name tag '1', a device waiting to be paired).
 */
public enum BroadcastType {
    NORMAL,
    PAIR
}
