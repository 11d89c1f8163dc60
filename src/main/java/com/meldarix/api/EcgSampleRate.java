/*
 * GshBLEDeviceManager picks one of these from its two boolean settings.
 */
package com.meldarix.api;

/**
 * Sample rate and sample width the ECG box is asked to stream with.
 */
public enum EcgSampleRate {
	ECG_256Hz_8bits,
	ECG_256Hz_16bits,
	ECG_512Hz_8bits,
	ECG_512Hz_16bits
}
