/*
 * Describes a time window for one meal type, with begin and end times kept as strings, so neither
 * their format nor begin-before-end order is checked.
 */
package com.zendarel.entity;

public class MealLimit {
	
	int _mealLimitId;
	String _mealType;		
	String _beginTime;		
	String _endTime;	
	
	/**
	 * The id stays 0 until setMealLimitId is called.
	 */
	public MealLimit(String mealtype, String begintime, String endtime) {
		_mealType = mealtype;
		_beginTime = begintime;
		_endTime = endtime;
	}

	public int getMealLimitId() {
		return _mealLimitId;
	}
	
	public void setMealLimitId(int meallimitid) {
		_mealLimitId = meallimitid; 
	}
	
	public String getMealType() {
		return _mealType;
	}

	public void setMealType(String mealtype) {
		_mealType = mealtype;
	}

	public String getBeginTime() {
		return _beginTime;
	}

	public void setBeginTime(String begintime) {
		_beginTime = begintime;
	}

	public String getEndTime() {
		return _endTime;
	}

	public void setEndTime(String endtime) {
		_endTime = endtime;
	}
}
