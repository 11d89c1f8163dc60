/*
 * Extends the driver-level reading with the sender's name and address, copying the temperature,
 * location and count from the given reading. A null reading makes the constructor throw
 * NullPointerException.
 */
package com.meldarix.temperature.api;

/**
 * A thermometer reading as the temperature module gets it: the driver's reading (temperature,
 * location code, count) with the name and address of the thermometer that sent it.
 */
public class TemperatureData extends com.meldarix.api.TemperatureData {
	private final String mName;
	private final String mMacAddress;

	public TemperatureData(com.meldarix.api.TemperatureData data, String name, String macAddress) {
		super(data.getTemperature(), data.getLocation(), data.getCount());
		mName = name;
		mMacAddress = macAddress;
	}

	public String getName() {
		return mName;
	}

	public String getMacAddress() {
		return mMacAddress;
	}
}
