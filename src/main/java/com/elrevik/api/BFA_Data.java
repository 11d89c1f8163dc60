/*
 * Holds one set of body-composition results as doubles: PBF, weight, BMI, muscle weight, bone,
 * body-water ratio and basal metabolism. GoldenBFA.GetBFA builds an empty instance and fills it
 * through the setters. The seven-argument constructor sets all fields at once, and the empty
 * constructor leaves each field at 0.0 until its setter is called.
 */
package com.elrevik.api;

public class BFA_Data {
	double	_strpbf;
	double	_strweight;
	double	_strbmi;
	double	_strmuscle;
	double	_strbone;
	double	_strbodywater;
	double	_strbasalmetabolism;
	
	public BFA_Data()
	{}
	
	/**
	 * Arguments map to the fields in order; muscle is read back through getMuscleWeight and
	 * bodywater through getBodyWaterRatio.
	 */
	public BFA_Data(double strpbf, double strweight, double strbmi, double muscle, double bone, double bodywater, double basalmetabolism)
	{
		_strpbf = strpbf;
		_strweight = strweight;
		_strbmi = strbmi;
		_strmuscle = muscle;
		_strbone = bone;
		_strbodywater = bodywater;
		_strbasalmetabolism = basalmetabolism;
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
	
	public double getMuscleWeight() {
		return _strmuscle;
	}
	public void setMuscleWeight(double muscle) {
		_strmuscle = muscle;
	}
	
	public double getBone() {
		return _strbone;
	}
	public void setBone(double bone) {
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
		
}
