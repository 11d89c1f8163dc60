/*
 * Holds one calorie entry for a meal: ids, a heat value, portion amounts across food groups and a
 * feedback string, all in public fields read and written directly.
 */
package com.zendarel.entity;

public class MealCalorieData {
	public int _CalorieId;
	public int _MealId;		
	public double _Heat;		
	public double _MainFood;	
	public double _ProteinLow;	
	public double _ProteinMid;	
	public double _ProteinHigh;
	public double _Sugar;
	public double _Fruits;	
	public double _Vegetables;	
	public double _Oil;
	public double _MilkLow;	
	public double _MilkFull;	
	public double _MilkSkim;	
	public String _Feedback;
	/**
	 * Copies the arguments in declaration order without checks, so zero, negative or null feedback
	 * values are stored as given.
	 */
	public MealCalorieData(int CalorieId,int MealId,double Heat,double MainFood, 
			double ProteinLow,double ProteinMid,double ProteinHigh,double Sugar,double Fruits,double Vegetables,double Oil,
			double MilkLow,double MilkFull,double MilkSkim,String Feedback)
	{
		_CalorieId=CalorieId;
		_MealId=MealId;
		_Heat=Heat;
		_MainFood=MainFood;
		_ProteinLow=ProteinLow;
		_ProteinMid=ProteinMid;
		_ProteinHigh=ProteinHigh;
		_Sugar=Sugar;
		_Fruits=Fruits;
		_Vegetables=Vegetables;
		_Oil=Oil;
		_MilkLow=MilkLow;
		_MilkFull=MilkFull;
		_MilkSkim=MilkSkim;
		_Feedback=Feedback;
	}
}
