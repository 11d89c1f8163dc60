/*
 * Carries a glucose and a cholesterol reading as ints, plus a separate unit code. The two-argument
 * constructor leaves the unit at 0, so callers that need a unit must call setUNIT afterwards.
 */
package com.elrevik.api;

public class BloodGlucose_Data {
	int _strglu;
	int _strchol;
	int _unit;
	
	public BloodGlucose_Data()
	{
	}

	public BloodGlucose_Data(int strglu, int strchol)
	{
		_strglu = strglu;
		_strchol = strchol;
	}

	/**
	 * Measurement unit code, held apart from the glucose value.
	 */
	public int getUNIT() {
		return _unit;
	}
	public void setUNIT(int UNIT) {
		_unit = UNIT;
	}
	
	public int getGLU() {
		return _strglu;
	}
	public void setGLU(int GLU) {
		_strglu = GLU;
	}
	
	public int getCHOL() {
		return _strchol;
	}
	public void setCHOL(int chol) {
		_strchol = chol;
	}
		
}
