/*
 * Kinds of push message; only UPDATE makes setters forward to device listeners.
 */
package com.calrovia.ble.push;

public enum PushMessageType {
	UNKNOWN, NEW, UPDATE,INCOMMING_CALL
}
