/*
 * Holds one blood-pressure entry as strings (user name, date, systolic, diastolic, pulse, remark)
 * plus four ints: server id, update flag, record id and _iRPDFlag. The entry moves through an
 * Android Parcel. writeToParcel fixes the order as six strings then four ints. The Parcel
 * constructor, used by CREATOR, and readFromParcel both read in that same order. Readings stay
 * strings, and nothing here parses or checks them.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodPressureData implements Parcelable{
	String _strUserName;
	String _strDate;
	String _strsbp;
	String _strdbp;
	String _strpulse;
	String _textRemark;
	int _serverId;
	int _iUpdateFlag;
	int _recordId;
	int _iRPDFlag;
	
	public BloodPressureData(String strUserName,
							String strDate,
							String strsbp,
							String strdbp,
							String strpulse,
							String textRemark,
							int serverid,
							int iUpdateFlag,
							int recordId,
							int iRPDFlag){
		
		_strUserName = strUserName;
		_strDate = strDate;
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
		_iRPDFlag = iRPDFlag;
	}
	
	
    /**
     * Reads must mirror writeToParcel: the six strings first, then _serverId, _iUpdateFlag,
     * _recordId and _iRPDFlag.
     */
    public BloodPressureData(Parcel in) {
    	_strUserName = in.readString();
    	_strDate = in.readString();
    	_strsbp =in.readString();
    	_strdbp = in.readString();
    	_strpulse = in.readString();
    	_textRemark = in.readString();
    	_serverId = in.readInt();
    	_iUpdateFlag = in.readInt();
    	_recordId = in.readInt();
    	_iRPDFlag = in.readInt();
    }

	/**
	 * Leaves every string null and every int 0.
	 */
	public BloodPressureData(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Appending a new field means adding it at the same position here, in the Parcel
		// constructor and in readFromParcel.
		out.writeString(_strUserName);
		out.writeString(_strDate);
		out.writeString(_strsbp);
		out.writeString(_strdbp);
		out.writeString(_strpulse);
		out.writeString(_textRemark);
		out.writeInt(_serverId);
		out.writeInt(_iUpdateFlag);
		out.writeInt(_recordId);
		out.writeInt(_iRPDFlag);

	}
	public static final Parcelable.Creator<BloodPressureData> CREATOR = new Parcelable.Creator<BloodPressureData>() {
        public BloodPressureData createFromParcel(Parcel in) {
            return new BloodPressureData(in);
        }
       
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };
    
	/**
	 * Refills an existing object in place, using the same read order as the Parcel constructor and
	 * overwriting all ten fields.
	 */
	public void readFromParcel(Parcel in) {
		_strUserName = in.readString();
		_strDate = in.readString();
		_strsbp =in.readString();
		_strdbp = in.readString();
		_strpulse = in.readString();
		_textRemark = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
		_iRPDFlag = in.readInt();
	}

	/**
	 * Returns _strUserName, the value the first constructor takes as strUserName.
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
		_strDate = v;
	}

	public String getSBP(){
		return _strsbp;
	}
	public void setSBP(String sbp){
		this._strsbp = sbp;
	}

	public String getDBP(){
		return _strdbp;
	}
	public void setDBP(String dbp){
		this._strdbp = dbp;
	}

	public String getPulse(){
		return _strpulse;
	}
	public void setPulse(String pulse){
		this._strpulse = pulse;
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

	public int getIRPDFlag(){
		return _iRPDFlag;
	}
	public void setIRPDFlag(int iRPDFlag){
		this._iRPDFlag = iRPDFlag;
	}
	
}
