/*
 * addScanDeviceType ignores any kind other than TEMPERATURE.
 */
package com.meldarix.temperature.api;

/**
 * The device kinds GshTemperatureBLEDeviceManager scans for.
 */
public enum Type {
	TEMPERATURE
}
