/*
 * Holds one blood-pressure reading as int SBP, DBP and pulse values plus an irregular-pulse
 * detection flag. DeviceManagerCallback passes it unchanged to
 * onReceiveBloodPressureMeasurementData.
 */
package com.elrevik.api;

public class BloodPressure_Data {
	int 	_strsbp;
	int 	_strdbp;
	int 	_strpulse;	
	boolean _irregularPulseDetectionFlag;
	
	public BloodPressure_Data()
	{
	}

	/**
	 * Leaves the flag false; a reading that reports it needs the four-argument form or a later
	 * setIRPDFlag call.
	 */
	public BloodPressure_Data(int strsbp, int strdbp, int strpulse)
	{
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
	}
	
	public BloodPressure_Data(int strsbp, int strdbp, int strpulse, boolean irregularPulseDetectionFlag)
	{
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
		_irregularPulseDetectionFlag = irregularPulseDetectionFlag;
	}

	public boolean getIRPDFlag() {
		return _irregularPulseDetectionFlag;
	}
	public void setIRPDFlag(boolean irpdFlag) {
		_irregularPulseDetectionFlag = irpdFlag;
	}
	
	public int getSBP() {
		return _strsbp;
	}
	public void setSBP(int sbp) {
		_strsbp = sbp;
	}
	
	public int getDBP() {
		return _strdbp;
	}
	public void setDBP(int dbp) {
		_strdbp = dbp;
	}
	
	public int getPulse() {
		return _strpulse;
	}
	public void setPulse(int pulse) {
		_strpulse = pulse;
	}
	
}
