/*
 * Names the device categories in the nested deviceType enum, where ALL and NONE sit beside the
 * three measurement kinds.
 */
package com.elrevik.api;

public class DeviceType {
	
	/**
	 * The device enumeration 
	 */
	public enum deviceType {
		WEIGHT_SCALE,
		BLOOD_PRESSURE,
		BLOOD_GLUCOSE,
		ALL, 
		NONE
	}

	public static void main(String[] args) {
	}

}
