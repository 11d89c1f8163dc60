/*
 * Represents one logged meal for a user: meal type, date and time, up to nine photos as byte
 * arrays, a memo, server sync fields and a heat value, passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must list the fields in the same order with
 * the same types, because Parcel stores no field names. Unlike the value constructor, the Parcel
 * path restores _mealRecordId and _foodDataBase, so a record keeps its id across parcelling. nameR
 * gives the string resource ids for meal names in a fixed order.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.draveria.R;

public class MealRecord implements Parcelable {
	
	/**
	 * Eight entries, indexed 0 to 7 in the order listed; an index of 8 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] nameR={R.string.breakfast,
        R.string.lunch,R.string.dinner,
        R.string.beverage,R.string.dessert,
        R.string.day_supplement,R.string.night_supplement,
        R.string.light_beverage};
	
	int _mealRecordId;
	int _userId;
	int _serverId;
	int _updateFlag;
	int _commentID;
	double _heat;
	String _mealType;		
	String _mealDate;		
	String _mealUpdateDate;	
	String _mealTime;
	/**
	 * The field initializer supplies the default that the value constructor leaves in place; the
	 * Parcel constructor overwrites it with whatever was written, null included.
	 */
	String _foodDataBase = "";
	String _memo;
	/**
	 * Images are held by reference: the constructor, getters and setters pass the same array, so a
	 * caller who changes the bytes changes this record.
	 */
	byte[] _btImg1;
	byte[] _btImg2;
	byte[] _btImg3;
	byte[] _btImg4;
	byte[] _btImg5;
	byte[] _btImg6;
	byte[] _btImg7;
	byte[] _btImg8;
	byte[] _btImg9;
	
	/**
	 * This constructor never sets _mealRecordId or _foodDataBase, so _mealRecordId stays 0.
	 */
	public MealRecord(int userid,String mealtype
			,String mealdate,String mealtime, byte[] btImg1
			,byte[] btImg2, byte[] btImg3, byte[] btImg4
			, byte[] btImg5, byte[] btImg6, byte[] btImg7
			,byte[] btImg8, byte[] btImg9, String memo
			,int serverid,int updateflag,String mealUpdateDate,
			int commentID, double heat) {
		_userId = userid;
		_mealType = mealtype;
		_mealDate = mealdate;
		_mealTime = mealtime;
		_btImg1 = btImg1;
		_btImg2 = btImg2;
		_btImg3 = btImg3;
		_btImg4 = btImg4;
		_btImg5 = btImg5;
		_btImg6 = btImg6;
		_btImg7 = btImg7;
		_btImg8 = btImg8;
		_btImg9 = btImg9;
		_memo = memo;
		_serverId = serverid;
		_updateFlag = updateflag;
		_mealUpdateDate = mealUpdateDate;
		_commentID = commentID;
		_heat = heat;
    }
	/**
     * construct MealRecord with a Parcel object
     * @param in a Parcel object
     */
    public MealRecord(Parcel in) {
        // read data from Parcel object
		_mealRecordId = in.readInt();
		// Reads follow writeToParcel exactly; readString and createByteArray return null where
		// null was written, so absent images survive the round trip as null.
		_userId = in.readInt();
		_mealType = in.readString();
		_mealDate = in.readString();
		_mealTime = in.readString();
		_foodDataBase = in.readString();
		_btImg1 = in.createByteArray();
		_btImg2 = in.createByteArray();
		_btImg3 = in.createByteArray();
		_btImg4 = in.createByteArray();
		_btImg5 = in.createByteArray();
		_btImg6 = in.createByteArray();
		_btImg7 = in.createByteArray();
		_btImg8 = in.createByteArray();
		_btImg9 = in.createByteArray();
		_memo = in.readString();
		_serverId = in.readInt();
		_updateFlag = in.readInt();
		_mealUpdateDate = in.readString();
		_commentID = in.readInt();
		_heat = in.readDouble();
    }
	 @Override
	public int describeContents() {
		// Zero means no file descriptors are parcelled; only ints, strings, byte arrays and a
		// double are written.
		return 0;
	}
	 
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each image array is copied whole into the Parcel, so its size grows with all nine images
		// together, and Binder transactions have a size limit that large photos count against.
		out.writeInt(_mealRecordId);
		out.writeInt(_userId);
		out.writeString(_mealType);
		out.writeString(_mealDate);
		out.writeString(_mealTime);
		out.writeString(_foodDataBase);
		out.writeByteArray(_btImg1);
		out.writeByteArray(_btImg2);
		out.writeByteArray(_btImg3);
		out.writeByteArray(_btImg4);
		out.writeByteArray(_btImg5);
		out.writeByteArray(_btImg6);
		out.writeByteArray(_btImg7);
		out.writeByteArray(_btImg8);
		out.writeByteArray(_btImg9);
		out.writeString(_memo);
		out.writeInt(_serverId);
		out.writeInt(_updateFlag);
		out.writeString(_mealUpdateDate);
		out.writeInt(_commentID);
		// Written last and read last; a field added after it must go at the end of both methods.
		out.writeDouble(_heat);
	}

	/**
	 * Android finds this field by the name CREATOR when unparcelling; it delegates to the public
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<MealRecord> CREATOR
    	= new Parcelable.Creator<MealRecord>() {
    	public MealRecord createFromParcel(Parcel in) {
    	    return new MealRecord(in);
    	}
    	public MealRecord[] newArray(int size) {
    	    return new MealRecord[size];
    	}
	};
	
	
	public int getMealRecordId() {
		return _mealRecordId;
	}
	
	public void setMealRecordId(int mealRecordId) {
		_mealRecordId = mealRecordId; 
	}
	
	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userid) {
		_userId = userid;
	}

	public String getMealType() {
		return _mealType;
	}

	public void setMealType(String mealtype) {
		_mealType = mealtype;
	}

	public String getMealDate() {
		return _mealDate;
	}

	public void setMealDate(String mealdate) {
		_mealDate = mealdate;
	}
	
	public String getMealUpdateDate() {
		return _mealUpdateDate;
	}

	public void setMealUpdateDate(String mealUpdateDate) {
		_mealUpdateDate = mealUpdateDate;
	}

	public String getMealTime() {
		return _mealTime;
	}

	public void setMealTime(String mealtime) {
		_mealTime = mealtime;
	}

	public String get_foodDataBase() {
		return _foodDataBase;
	}

	/**
	 * The this prefix is needed because the parameter shares the field's name.
	 */
	public void set_foodDataBase(String _foodDataBase) {
		this._foodDataBase = _foodDataBase;
	}

	public byte[] getBtImg1() {
		return _btImg1;
	}

	public void setBtImg1(byte[] btimg1) {
		_btImg1 = btimg1;
	}

	public byte[] getBtImg2() {
		return _btImg2;
	}

	public void setBtImg2(byte[] btimg2) {
		_btImg2 = btimg2;
	}

	public byte[] getBtImg3() {
		return _btImg3;
	}

	public void setBtImg3(byte[] btimg3) {
		_btImg3 = btimg3;
	}

	public byte[] getBtImg4() {
		return _btImg4;
	}

	public void setBtImg4(byte[] btimg4) {
		_btImg4 = btimg4;
	}

	public byte[] getBtImg5() {
		return _btImg5;
	}

	public void setBtImg5(byte[] btimg5) {
		_btImg5 = btimg5;
	}

	public byte[] getBtImg6() {
		return _btImg6;
	}

	public void setBtImg6(byte[] btimg6) {
		_btImg6 = btimg6;
	}

	public byte[] getBtImg7() {
		return _btImg7;
	}

	public void setBtImg7(byte[] btimg7) {
		_btImg7 = btimg7;
	}

	public byte[] getBtImg8() {
		return _btImg8;
	}

	public void setBtImg8(byte[] btimg8) {
		_btImg8 = btimg8;
	}

	public byte[] getBtImg9() {
		return _btImg9;
	}

	public void setBtImg9(byte[] btimg9) {
		_btImg9 = btimg9;
	}

	public String getMemo() {
		return _memo;
	}

	public void setMemo(String memo) {
		_memo = memo;
	}

	public int getServerId() {
		return _serverId;
	}

	public void setServerId(int serverid) {
		_serverId = serverid;
	}

	public int getUpdateFlag() {
		return _updateFlag;
	}

	public void setUpdateFlag(int updateflag) {
		_updateFlag = updateflag;
	}

	public int getCommentID() {
		return _commentID;
	}

	public void setCommentID(int id) {
		_commentID = id;
	}

	public double getHeat() {
		return _heat;
	}

	public void setHeat(double heat) {
		_heat = heat;
	}
	
}
