/*
 * Holds one scale reading as nine doubles set once in the constructor, with no validation or unit
 * conversion. All nine parameters are doubles, so the compiler cannot catch swapped arguments: a
 * driver that passes weight first gets it back from getPbf. Each getter returns the field filled
 * by the constructor parameter of the same name.
 */
package com.meldarix.api;

/**
 * Scale reading. Argument order is body fat, weight, BMI, muscle, bone, water, basal metabolism,
 * impedance, visceral fat level (the order of com.elrevik.api.Weight_Data).
 */
public class WeightScaleData {
	private double mPbf;
	private double mWeight;
	private double mBmi;
	private double mMuscle;
	private double mBone;
	private double mBodywater;
	private double mBasalmetabolism;
	private double mImpedance;
	private double mVisceralFatLevel;

	public WeightScaleData(double pbf, double weight, double bmi, double muscle, double bone, double bodywater, double basalmetabolism, double impedance, double visceralFatLevel) {
		mPbf = pbf;
		mWeight = weight;
		mBmi = bmi;
		mMuscle = muscle;
		mBone = bone;
		mBodywater = bodywater;
		mBasalmetabolism = basalmetabolism;
		mImpedance = impedance;
		mVisceralFatLevel = visceralFatLevel;
	}

	public double getPbf() {
		return mPbf;
	}

	public double getWeight() {
		return mWeight;
	}

	public double getBmi() {
		return mBmi;
	}

	public double getMuscle() {
		return mMuscle;
	}

	public double getBone() {
		return mBone;
	}

	public double getBodywater() {
		return mBodywater;
	}

	public double getBasalmetabolism() {
		return mBasalmetabolism;
	}

	public double getImpedance() {
		return mImpedance;
	}

	public double getVisceralFatLevel() {
		return mVisceralFatLevel;
	}
}
