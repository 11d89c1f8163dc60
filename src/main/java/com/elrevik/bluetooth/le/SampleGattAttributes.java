/*
 * Holds the UUID strings that BluetoothLeService turns into UUIDs to route characteristics, all in
 * the 16-bit Bluetooth base form 0000xxxx-0000-1000-8000-00805f9b34fb. Several names share one
 * value, so matching by UUID alone cannot tell those roles apart.
 */
package com.elrevik.bluetooth.le;

/**
 * GATT service and characteristic UUIDs of the devices GoldenBLEDeviceManager handles (the same
 * values the com.meldarix drivers use).
 */
public class SampleGattAttributes {
	/**
	 * The standard Client Characteristic Configuration descriptor, written to switch notification
	 * or indication on and off.
	 */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static final String DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
	public static final String MANUFACTURER_NAME_CHARACTERISTIC = "00002a29-0000-1000-8000-00805f9b34fb";
	// Bluetooth SIG Blood Pressure profile (0802A0)
	public static final String BLOOD_PRESSURE_SERVICE = "00001810-0000-1000-8000-00805f9b34fb";
	public static final String BLOOD_PRESSURE_MEASUREMENT = "00002a35-0000-1000-8000-00805f9b34fb";
	public static final String BLOOD_PRESSURE_CUFFPRESSURE = "00002a36-0000-1000-8000-00805f9b34fb";
	// GSH-BP822 notifies and takes writes on fff4; GSH-BP / GSH BP take writes on fff3
	public static final String BLOOD_PRESSURE_BP822_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * Same value as BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC and BLOOD_GLUCOSE_MEASUREMENT, which
	 * is why the service picks its blood pressure or glucose decoder from the device type.
	 */
	public static final String BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static final String BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static final String GSH_BP_WRITE_VALUE_CHARACTERISTIC = "0000fff3-0000-1000-8000-00805f9b34fb";
	/**
	 * Same value as BLOOD_PRESSURE_BP822_SERVICE.
	 */
	public static final String BLOOD_GLUCOSE_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String BLOOD_GLUCOSE_MEASUREMENT = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_SERVICE = "000078a2-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_MEASUREMENT = "00008a21-0000-1000-8000-00805f9b34fb";
	/**
	 * Same value as WEIGHT_G950_DOWNLOAD_INF_CHARACTERISTIC.
	 */
	public static final String WEIGHT_PASSWORD = "00008a81-0000-1000-8000-00805f9b34fb";
	// VScale: the tree names no values; these are the Bluetooth SIG Weight Scale service, Weight
	// Measurement and User Control Point.
	public static final String WEIGHT_VSCALE_SERVICE = "0000181d-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_VSCALE_MEASUREMENT = "00002a9d-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_VSCALE_SETUSERINFO = "00002a9f-0000-1000-8000-00805f9b34fb";
	/**
	 * BluetoothLeService treats every characteristic under this service as a G-950 frame.
	 */
	public static final String WEIGHT_G950_SERVICE = "000078f2-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_G950_DOWNLOAD_INF_CHARACTERISTIC = "00008a81-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_G950_UPLOAD_INF_NOTIFY_CHARACTERISTIC = "00008a82-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_G950_MEASURE_CHARACTERISTIC = "00008a24-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_G950_APPEND_MEASURE_CHARACTERISTIC = "00008a22-0000-1000-8000-00805f9b34fb";
	public static final String WEIGHT_G950_FEATURE_CHARACTERISTIC = "00008a20-0000-1000-8000-00805f9b34fb";
}
