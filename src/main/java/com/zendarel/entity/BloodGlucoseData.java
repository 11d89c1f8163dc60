/*
 * Holds one blood-glucose entry as strings (user name, date, measure-period index, glucose,
 * remark, cholesterol) plus a server id, an update flag and a record id. The entry moves through
 * an Android Parcel. writeToParcel fixes the field order; the Parcel constructor (used by CREATOR)
 * and readFromParcel both read in that order. getMeasurePeriod turns the stored period string into
 * a label by parsing it as an index into NewOrEditBloodglucose.GLU_MeasurePeriod.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.lanritro.NewOrEditBloodglucose;

public class BloodGlucoseData implements Parcelable{
	String _strUserName;
	String _strDate;
	String _strMeasurePeriod;
	String _strglu;
	String _strchol;
	String _textRemark;
	int _serverId;
	int _iUpdateFlag;
	int _recordId;
	
	
	/**
	 * This constructor does not set _strchol; it stays null until setCHOL is called.
	 */
	public BloodGlucoseData(String strUserName,
							String strDate,
							String strMeasurePeriod,
							String strglu,
							String textRemark,
							int serverid,
							int iUpdateFlag,
							int recordId){
		
		_strUserName = strUserName;
		_strDate = strDate;
		_strMeasurePeriod = strMeasurePeriod;
		_strglu = strglu;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
	}
	
	
    /**
     * Field order must match writeToParcel: six strings, then serverId, update flag and recordId.
     */
    public BloodGlucoseData(Parcel in) {
    	_strUserName = in.readString();
    	_strDate = in.readString();
    	_strMeasurePeriod =in.readString();
    	_strglu = in.readString();
    	_textRemark = in.readString();
    	_strchol = in.readString();
    	_serverId = in.readInt();
    	_iUpdateFlag = in.readInt();
    	_recordId = in.readInt();
    }

	public BloodGlucoseData(){
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// _strchol is written sixth, after the remark. A null value is written as null, which
		// covers the case where the field-taking constructor never set it.
		out.writeString(_strUserName);
		out.writeString(_strDate);
		out.writeString(_strMeasurePeriod);
		out.writeString(_strglu);
		out.writeString(_textRemark);
		out.writeString(_strchol);
		out.writeInt(_serverId);
		out.writeInt(_iUpdateFlag);
		out.writeInt(_recordId);

	}
	/**
	 * createFromParcel delegates to the public Parcel constructor, so both paths share one read
	 * order.
	 */
	public static final Parcelable.Creator<BloodGlucoseData> CREATOR = new Parcelable.Creator<BloodGlucoseData>() {
        public BloodGlucoseData createFromParcel(Parcel in) {
            return new BloodGlucoseData(in);
        }
       
        public BloodGlucoseData[] newArray(int size) {
            return new BloodGlucoseData[size];
        }
    };
    
	/**
	 * Refills an existing object in place with the same read order as the Parcel constructor,
	 * overwriting every field.
	 */
	public void readFromParcel(Parcel in) {
		_strUserName = in.readString();
		_strDate = in.readString();
		_strMeasurePeriod =in.readString();
		_strglu = in.readString();
		_textRemark = in.readString();
		_strchol = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
	}

	/**
	 * Returns _strUserName, the same value the first constructor takes as strUserName.
	 */
	public String getUserId(){
		return _strUserName;
	}
	public void setUserId(String strUserName){
		this._strUserName = strUserName;
	}
	
	public String getDate(){
		return _strDate;
	}
	public void setDate(String v){
		this._strDate = v;
	}

	/**
	 * Integer.valueOf parses the stored string and throws NumberFormatException if it is null or
	 * not a whole number. For example, "2" gives 2.
	 */
	public int getMeasurePeriodIndex(){
		return Integer.valueOf(_strMeasurePeriod);
	}
	public String getMeasurePeriodIndexString(){
		return _strMeasurePeriod;
	}
	/**
	 * Uses the parsed index directly: "2" returns GLU_MeasurePeriod[2]. An index outside that
	 * array's bounds throws ArrayIndexOutOfBoundsException.
	 */
	public String getMeasurePeriod(){
		return NewOrEditBloodglucose.GLU_MeasurePeriod[getMeasurePeriodIndex()];
	}
	/**
	 * The value is stored unchecked, so a non-numeric string only fails later, in
	 * getMeasurePeriodIndex or getMeasurePeriod.
	 */
	public void setMeasurePeriod(String measure_period){
		this._strMeasurePeriod = measure_period;
	}

	public String getGLU(){
		return _strglu;
	}
	public void setGLU(String glu){
		this._strglu = glu;
	}

	public String getCHOL(){
		return _strchol;
	}
	public void setCHOL(String chol){
		this._strchol = chol;
	}

	public String getRemark(){
		return _textRemark;
	}
	public void setRemark(String remark){
		this._textRemark = remark;
	}
		
	public int getServerId(){
		return _serverId;
	}
	public void setServerId(int serverid){
		this._serverId = serverid;
	}
		
	public int getUpdateFlag(){
		return _iUpdateFlag;
	}
	public void setUpdateFlag(int v){
		this._iUpdateFlag = v;
	}

	public int getRecordId(){
		return _recordId;
	}
	public void setRecordId(int v){
		this._recordId = v;
	}
	

}
