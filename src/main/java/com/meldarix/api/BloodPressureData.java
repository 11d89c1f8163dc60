/*
 * Holds one blood pressure reading as four ints set once in the constructor. Nothing is validated,
 * so a reading with systolic below diastolic, or with negative values, comes back unchanged.
 */
package com.meldarix.api;

/**
 * Blood pressure reading: systolic, diastolic, pulse and the irregular-pulse flag (0 = none).
 */
public class BloodPressureData {
	private int mSbp;
	private int mDbp;
	private int mPulse;
	private int mIrregularPulseDetection;

	public BloodPressureData(int sbp, int dbp, int pulse, int irregularPulseDetection) {
		mSbp = sbp;
		mDbp = dbp;
		mPulse = pulse;
		mIrregularPulseDetection = irregularPulseDetection;
	}

	public int getSbp() {
		return mSbp;
	}

	public int getDbp() {
		return mDbp;
	}

	public int getPulse() {
		return mPulse;
	}

	public int getIrregularPulseDetection() {
		return mIrregularPulseDetection;
	}
}
