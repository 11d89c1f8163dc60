/*
 * Holds a user profile of ID, sex, age, height, AAL, unit and goal weight, as delivered to
 * onReceiveUserProfile. Sex, age, AAL and unit are stored as ints, but their getters return
 * double. A value read from one of these getters must be cast back to int before it can be passed
 * to the matching setter.
 */
package com.elrevik.api;

public class User_Data {
	int _strUserInfoID;
	int _strSex;
	int _strAge;
	double _strHeight;
	int _strAAL;
	int _strUnit;
	double _strGoalWeight;

	public User_Data() {
	}

	public User_Data(int strUserInfoID, int strSex, int strAge, double strHeight, int strAAL, int strUnit, double strGoalWeight) {
		_strUserInfoID = strUserInfoID;
		_strSex = strSex;
		_strAge = strAge;
		_strHeight = strHeight;
		_strAAL = strAAL;
		_strUnit = strUnit;
		_strGoalWeight = strGoalWeight;
	}

	public int getUserInfoID() {
		return _strUserInfoID;
	}

	public void setUserInfoID(int UserInfoID) {
		_strUserInfoID = UserInfoID;
	}

	/**
	 * Widens the int field to double, so a stored sex of 1 comes back as 1.0.
	 */
	public double getSex() {
		return _strSex;
	}
	
	public void setSex(int Sex) {
		_strSex = Sex;
	}

	public double getAge() {
		return _strAge;
	}

	public void setAge(int Age) {
		_strAge = Age;
	}

	public double getHeight() {
		return _strHeight;
	}

	public void setHeight(double Height) {
		_strHeight = Height;
	}

	public double getAAL() {
		return _strAAL;
	}

	public void setAAL(int AAL) {
		_strAAL = AAL;
	}

	public double getUnit() {
		return _strUnit;
	}

	public void setUnit(int Unit) {
		_strUnit = Unit;
	}

	public double getGoalWeight() {
		return _strGoalWeight;
	}

	public void setGoalWeight(double GoalWeight) {
		_strGoalWeight = GoalWeight;
	}
}
