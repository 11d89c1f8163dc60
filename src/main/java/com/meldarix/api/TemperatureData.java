/*
 * Holds one thermometer reading set once in the constructor. The temperature module's
 * TemperatureData subclass copies these three values and adds the sender's name and address.
 */
package com.meldarix.api;

/**
 * Thermometer reading: the temperature, the measuring location code and the device's reading
 * count (used to drop repeats).
 */
public class TemperatureData {
	private double mTemperature;
	private int mLocation;
	private int mCount;

	public TemperatureData(double temperature, int location, int count) {
		mTemperature = temperature;
		mLocation = location;
		mCount = count;
	}

	public double getTemperature() {
		return mTemperature;
	}

	public int getLocation() {
		return mLocation;
	}

	public int getCount() {
		return mCount;
	}
}
