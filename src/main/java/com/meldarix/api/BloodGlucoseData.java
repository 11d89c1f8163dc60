/*
 * Holds a glucose value and a cholesterol value exactly as given, with no unit conversion or range
 * check.
 */
package com.meldarix.api;

/**
 * Blood glucose reading with the cholesterol value the meter sends alongside it.
 */
public class BloodGlucoseData {
	private int mGlu;
	private int mChol;

	public BloodGlucoseData(int glu, int chol) {
		mGlu = glu;
		mChol = chol;
	}

	public int getGlu() {
		return mGlu;
	}

	public int getChol() {
		return mChol;
	}
}
