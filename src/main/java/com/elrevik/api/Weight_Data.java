/*
 * Holds one scale reading as doubles: PBF, weight, BMI, muscle, bone, body water, basal
 * metabolism, impedance and visceral fat level. It is what onReceiveWeightMeasurementData
 * delivers. It mirrors BFA_Data's seven fields and adds impedance and visceral fat level. Some
 * accessors are named differently from BFA_Data: muscle is read through getMuscleMassRatio instead
 * of getMuscleWeight, and bone through getBoneDensity instead of getBone.
 */
package com.elrevik.api;

public class Weight_Data {
	double	_strpbf;
	double	_strweight;
	double	_strbmi;
	double	_strmuscle;
	double	_strbone;
	double	_strbodywater;
	double	_strbasalmetabolism;	
	double	_strImpedance;
	double	_strvisceralFatLevel;

	public Weight_Data()
	{
	}
	
	/**
	 * Impedance comes eighth and visceral fat level last, after the seven values shared with
	 * BFA_Data.
	 */
	public Weight_Data(double strpbf, double strweight, double strbmi, double muscle, double bone, double bodywater, double basalmetabolism, double impedance, double visceralFatLevel)
	{
		_strpbf = strpbf;
		_strweight = strweight;
		_strbmi = strbmi;
		_strmuscle = muscle;
		_strbone = bone;
		_strbodywater = bodywater;
		_strbasalmetabolism = basalmetabolism;
		_strImpedance = impedance;
		_strvisceralFatLevel = visceralFatLevel;
	}

	public double getPBF() {
		return _strpbf;
	}
	public void setPBF(double PBF) {
		_strpbf = PBF;
	}
	
	public double getWeight() {
		return _strweight;
	}
	public void setWeight(double weight) {
		_strweight = weight;
	}
	
	public double getBMI() {
		return _strbmi;
	}
	public void setBMI(double bmi) {
		_strbmi = bmi;
	}
	
	public double getMuscleMassRatio() {
		return _strmuscle;
	}
	public void setMuscleMassRatio(double muscle) {
		_strmuscle = muscle;
	}
	
	public double getBoneDensity() {
		return _strbone;
	}
	public void setBoneDensity(double bone) {
		_strbone = bone;
	}
	
	public double getBodyWaterRatio() {
		return _strbodywater;
	}
	public void setBodyWaterRatio(double bodywater) {
		_strbodywater = bodywater;
	}
	
	public double getBasalMetabolism() {
		return _strbasalmetabolism;
	}
	public void setBasalMetabolism(double basalmetabolism) {
		_strbasalmetabolism = basalmetabolism;
	}
	
	public double getVisceralFatLevel() {
		return _strvisceralFatLevel;
	}
	public void setVisceralFatLevel(double visceralFatLevel) {
		_strvisceralFatLevel = visceralFatLevel;
	}
	
	/**
	 * Impedance is a single double here, whereas GoldenBFA.GetBFA takes an int array of
	 * impedances.
	 */
	public double getImpedance() {
		return _strImpedance;
	}
	public void setImpedance(double impedance) {
		_strImpedance = impedance;
	}
	
}
