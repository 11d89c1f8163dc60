/*
 * One body-measurement record whose eighteen values are held as strings, except an int update
 * flag, and moved between Android components as a Parcelable. writeToParcel writes the fields in
 * one fixed order. The Parcel constructor and readFromParcel read them back in that same order,
 * and CREATOR is the entry point the framework uses to rebuild a record from a parcel. Because
 * Parcel values carry no names, any field added or moved must change all three places the same
 * way.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightRecord  implements Parcelable {
	   String _strUserName;		
	   String _strDate;
	   String _strWeight;
	   String _strBodyFat;
	   String _strWaistLine;
	   String _strButtock;
	   String _strBone;
	   String _strMuscle;
	   String _strWater;
	   /**
	    * Only non-String field; it occupies the tenth parcel slot and goes through
	    * writeInt/readInt rather than writeString/readString.
	    */
	   int _iUpdateFlag;
	   String _strServerID;
	   String _strImpedance;
	   String _strbasalmetabolism;
	   String _strvisceralFatLevel;
	   String _strStatus;
	   String _strAutoMeasure;
	   String _strMacAddress;
	   String _strLastUpdate;
	   
	  /**
	   * Leaves every String field null and the flag 0; values are then filled through the setters.
	   */
	  public WeightRecord(){
		  
	  }
		
	   /**
	    * Arguments follow the field order exactly, with the int flag as the tenth of eighteen, so
	    * two adjacent String arguments can be swapped without any compile error.
	    */
	   public WeightRecord(String strUser, String strDate, String strWeight, String strBodyFat, String strWaistLine,
			   					String strButtock, String strBone, String strMuscle, String strWater, int iUpdateFlag, String strServerID,
			   					String strImpedance,String strbasalmetabolism, String strVisceralFatLevel, String strStatus, String strAutoMeasure, String strMacAddress,  String strLastUpdate
	   						) {
		   _strUserName = strUser;
		   _strDate = strDate;
		   _strWeight = strWeight;
		   _strBodyFat = strBodyFat;
		   _strWaistLine = strWaistLine;
		   _strButtock = strButtock;
		   _strBone = strBone;
		   _strMuscle = strMuscle;
		   _strWater = strWater;
		   _iUpdateFlag = iUpdateFlag;
		   _strServerID = strServerID;
		   _strImpedance = strImpedance;
		   _strbasalmetabolism = strbasalmetabolism;
		   _strvisceralFatLevel = strVisceralFatLevel;
		   _strStatus = strStatus;
		   _strAutoMeasure =strAutoMeasure;
		   _strMacAddress =strMacAddress;
		   _strLastUpdate =strLastUpdate;
	   }
	   /**
	    * Reads in the same sequence writeToParcel writes; if one read were out of place, every
	    * later field would shift, for example reading weight before date would leave the weight
	    * text in _strDate.
	    */
	   public WeightRecord(Parcel in) {
		    	_strUserName = in.readString();
		    	_strDate = in.readString();
		    	_strWeight = in.readString();
		    	_strBodyFat = in.readString();
		    	_strWaistLine = in.readString();
		    	_strButtock = in.readString();
		    	_strBone = in.readString();
		    	_strMuscle = in.readString();
		    	_strWater = in.readString();
		    	// Must stay a readInt at this position to match the writeInt in writeToParcel.
		    	_iUpdateFlag = in.readInt();
		    	_strServerID = in.readString();
		    	_strImpedance = in.readString();
		    	_strbasalmetabolism = in.readString();
		    	_strvisceralFatLevel = in.readString();
		    	_strStatus = in.readString();
		    	_strAutoMeasure = in.readString();
			    _strMacAddress = in.readString();
		    	_strLastUpdate = in.readString();
	   }
	   
	   @Override
	   public int describeContents() {
		  return 0;
	   }
	   @Override
	   public void writeToParcel(Parcel out, int flags) {
		   out.writeString(_strUserName);
		   out.writeString(_strDate);
		   out.writeString(_strWeight);
		   out.writeString(_strBodyFat);
		   out.writeString(_strWaistLine);
		   out.writeString(_strButtock);
		   out.writeString(_strBone);
		   out.writeString(_strMuscle);
		   out.writeString(_strWater);
		   out.writeInt(_iUpdateFlag);
		   out.writeString(_strServerID);
		   out.writeString(_strImpedance);
		   out.writeString(_strbasalmetabolism);
		   out.writeString(_strvisceralFatLevel);
		   out.writeString(_strStatus);
		   out.writeString(_strAutoMeasure);
		   out.writeString(_strMacAddress);
		   out.writeString(_strLastUpdate); 
	  }
	   /**
	    * Same sequence as the Parcel constructor but refills an existing instance, so it must be
	    * kept in step with both other methods.
	    */
	   public void readFromParcel(Parcel in) {
		   _strUserName = in.readString();
		   _strDate = in.readString();
		   _strWeight = in.readString();
		   _strBodyFat = in.readString();
		   _strWaistLine = in.readString();
		   _strButtock = in.readString();
		   _strBone = in.readString();
		   _strMuscle = in.readString();
		   _strWater = in.readString();
		   _iUpdateFlag = in.readInt();
		   _strServerID = in.readString();
		   _strImpedance = in.readString();
		   _strbasalmetabolism = in.readString();
		   _strvisceralFatLevel = in.readString();
		   _strStatus = in.readString();
		   _strAutoMeasure = in.readString();
		   _strMacAddress = in.readString();
		   _strLastUpdate = in.readString();
	  }
	   /**
	    * Android looks up a static field with exactly this name to unparcel the type;
	    * createFromParcel delegates to the Parcel constructor, and newArray returns an array of
	    * size nulls.
	    */
	   public static final Parcelable.Creator<WeightRecord> CREATOR = new Parcelable.Creator<WeightRecord>() 
		{
		   public WeightRecord createFromParcel(Parcel in) {
		   		return new WeightRecord(in); 
		   	}
		   public WeightRecord[] newArray(int size) {
		   		return new WeightRecord[size];
		   	}
		};
		
   	public String getUserName(){
	   		return _strUserName;
   	}
   	public void setUserName(String v){
	   		_strUserName = v;
   	}
	
	public String getDate(){
			return _strDate;
	}
	public void setDate(String v){
			_strDate = v;
	}
	public String getWeight(){
			return _strWeight;
	}
	public void setWeight(String v){
			_strWeight = v;
	}
	
	public String getBodyFat(){
			return _strBodyFat;
	}
	public void setBodyFat(String v){
			_strBodyFat = v;
	}
	
	public String getWaistLine(){
			return _strWaistLine;
	}
	public void setWaistLine(String v){
			_strWaistLine = v;
	}
	
	public String getButtock(){
			return _strButtock;
	}
	public void setButtock(String v){
			_strButtock = v;
	}
	
	public String getBone(){
			return _strBone;
	}
	public void setBone(String v){
			_strBone = v;
	}
	
	public String getMuscle(){
			return _strMuscle;
	}
	public void setMuscle(String v){
			_strMuscle = v;
	}
	
	public String getWater(){
			return _strWater;
	}
	public void setWater(String v){
			_strWater = v;
	}
	
	public int getUpdateFlag(){
			return _iUpdateFlag;
	}
	public void setUpdateFlag(int v){
			_iUpdateFlag= v;
	}
	
	public String getServerID(){
			return _strServerID;
	}
	public void setServerID(String v){
			_strServerID = v;
	}
	
	public String getImpedance(){
			return _strImpedance;
	}
	public void setImpedance(String v){
			_strImpedance= v;
	}

	public String getBasalMetabolism(){
		return _strbasalmetabolism;
	}
	public void setBasalMetabolism(String v){
		_strbasalmetabolism= v;
	}
	
	public String getVisceralFatLevel(){
		return _strvisceralFatLevel;
	}
	public void setVisceralFatLevel(String v){
		_strvisceralFatLevel= v;
	}
	
	public String getAutoMeasure(){
		return _strAutoMeasure;
	}
	public void setAutoMeasure(String v){
		_strAutoMeasure= v;
	}
	
	public String getMacAddress(){
		return _strMacAddress;
	}
	public void setMacAddress(String v){
		_strMacAddress= v;
	}
	
	public String getLastUpdate(){
		return _strLastUpdate;
	}
	public void setLastUpdate(String v){
		_strLastUpdate= v;
	}
	
	/**
	 * Status is the fifteenth parcel slot, between visceral fat level and auto measure, even
	 * though its accessors come last here.
	 */
	public String getStatus(){
		return _strStatus;
	}
	public void setStatus(String v){
		_strStatus= v;
	}
}
