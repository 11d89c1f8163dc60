/*
 * Declares native body-composition routines implemented in the FATLib library, which the static
 * block loads when the class is initialized. Weight and height come first in the first group,
 * while the FDA group takes sex first and adds a jpflag. Some inputs are outputs of other
 * routines: PBF takes a BMI, BodyWater takes a PBF, and MuscleWeight takes a body-water value. So
 * a caller computes BMI, then PBF, then BodyWater, then MuscleWeight.
 */
package com.meldarix.fat;

public class FatManager {
	//JNI API

	//四合一體脂算法
	public native double  BasalMetabolism(double weight , double height, int age, int sex);
	// int sex - 0 for male; 1 for female
	public native double  BodyWater(double weight , double height , double PBF, int age, int sex);
	public native String  Version();
	public native double  Bone(double weight , double height, int sex);// height cm  
	public native double  PBF(double weight , double height , double bmi, int age, int sex);
	public native int     Fitness(double weight , double height ,int age);
	public native double  MuscleWeight(double weight, double height , double bodyWater , int sex);
	// bmi
	public native double  BMI(double weight, double height);
	public native double  VF(double weight , double height ,double waist,double hip,int age, int sex);

	public native int     FitnessFDA(double weight , double height ,int age);
	public native double  VFOmron(double weight , double height ,double waist,double hip,int age, int sex);

	//八合一體脂算法
	static {
		// This runs once, at class initialization and before any native call can resolve. If the
		// library is absent, it throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("FATLib");
	} 

	public native double BasalMetabolismFDA(int sex , double height, int age, double weight, int jpflag);
	// int sex - 0 for male; 1 for female
	public native double BodyWaterFDA(int sex , double height, int age, double weight, int jpflag);
	public native double BoneFDA(int sex , double height, int age, double weight, int jpflag);
	public native double PBFFDA(int sex , double height, int age, double weight, int jpflag);
	public native double MuscleFDA(int sex , double height, int age, double weight, int jpflag);

}
