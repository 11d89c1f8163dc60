/*
 * Holds one exercise record as a mutable data object that Android can pass between components as a
 * Parcel. The record covers type, remark, calories, minutes, distance, steps, nine image byte
 * arrays and several counters. Constructors fill different subsets of the fields, and setters fill
 * the rest. writeToParcel and the private Parcel constructor copy all 30 fields in one shared
 * order, and CREATOR calls that constructor to rebuild a record. getRealSportTypeName finds the
 * stored type code in SportItem.itemID and reads the matching entry of SportItem.nameR from the
 * app resources.
 */
package com.zendarel.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class SportRecord implements Parcelable {
	/**
	 * Set only by the first full constructor, the setter or a Parcel read; the other constructors
	 * leave it at 0.
	 */
	int _sportRecordId;
	int _userId;
	String _sportType;
	String _sportTypeName;
	String _textRemark;
	float _calorie;
	int _runMinutes;
	String _recordTime;
	String _distance;
	int _footsteps;
	String _automeasure;
	/**
	 * Nine image slots, each flattened as its own byte-array entry in order 1 to 9. A null slot is
	 * written as a null array and comes back as null, not as an empty array.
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
	int _serverId;
	int _updateFlag;
	/**
	 * No constructor sets _walktime through _idleTime. They hold 0 or null until a setter runs or
	 * a Parcel is read, yet they are still parceled.
	 */
	int _walktime;
	int _runtime;
	int _sleeptime;
	String _lastdata;
	int _time_year;
	int _time_month;
	int _time_day;
	int _idleTime;

	/**
	 * Leaves every field at its Java default: 0 for numbers, null for strings and arrays.
	 */
	public SportRecord() {
	}

	/**
	 * Keeps the caller's arrays by reference, so later changes to them show up in this record.
	 */
	public SportRecord(int sportRecordId, int userid, String sporttype,
			String sporttypename, String textremark, float calorie,
			int runminutes, String recordtime, String distance, int footsteps,
			String automeasure, byte[] btImg1, byte[] btImg2, byte[] btImg3,
			byte[] btImg4, byte[] btImg5, byte[] btImg6, byte[] btImg7,
			byte[] btImg8, byte[] btImg9, int serverid, int updateflag) {
		this._sportRecordId = sportRecordId;
		this._userId = userid;
		this._sportType = sporttype;
		this._sportTypeName = sporttypename;
		this._textRemark = textremark;
		this._calorie = calorie;
		this._runMinutes = runminutes;
		this._recordTime = recordtime;
		this._distance = distance;
		this._footsteps = footsteps;
		this._automeasure = automeasure;
		this._btImg1 = btImg1;
		this._btImg2 = btImg2;
		this._btImg3 = btImg3;
		this._btImg4 = btImg4;
		this._btImg5 = btImg5;
		this._btImg6 = btImg6;
		this._btImg7 = btImg7;
		this._btImg8 = btImg8;
		this._btImg9 = btImg9;
		this._serverId = serverid;
		this._updateFlag = updateflag;
	}

	/**
	 * Identical to the constructor above except that no record id is taken, so _sportRecordId
	 * stays 0.
	 */
	public SportRecord(int userid, String sporttype, String sporttypename,
			String textremark, float calorie, int runminutes,
			String recordtime, String distance, int footsteps,
			String automeasure, byte[] btImg1, byte[] btImg2, byte[] btImg3,
			byte[] btImg4, byte[] btImg5, byte[] btImg6, byte[] btImg7,
			byte[] btImg8, byte[] btImg9, int serverid, int updateflag) {
		this._userId = userid;
		this._sportType = sporttype;
		this._sportTypeName = sporttypename;
		this._textRemark = textremark;
		this._calorie = calorie;
		this._runMinutes = runminutes;
		this._recordTime = recordtime;
		this._distance = distance;
		this._footsteps = footsteps;
		this._automeasure = automeasure;
		this._btImg1 = btImg1;
		this._btImg2 = btImg2;
		this._btImg3 = btImg3;
		this._btImg4 = btImg4;
		this._btImg5 = btImg5;
		this._btImg6 = btImg6;
		this._btImg7 = btImg7;
		this._btImg8 = btImg8;
		this._btImg9 = btImg9;
		this._serverId = serverid;
		this._updateFlag = updateflag;
	}

	/**
	 * Fills only type, remark and automeasure; calorie, counts and ids are 0, and every other
	 * string and array is null.
	 */
	public SportRecord(String sporttype, String textremark, String automeasure) {
		this._sportType = sporttype;
		this._textRemark = textremark;
		this._automeasure = automeasure;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_sportRecordId);
		out.writeInt(_userId);
		out.writeString(_sportType);
		out.writeString(_sportTypeName);
		out.writeString(_textRemark);
		out.writeFloat(_calorie);
		out.writeInt(_runMinutes);
		out.writeString(_recordTime);
		out.writeString(_distance);
		out.writeInt(_footsteps);
		out.writeString(_automeasure);
		out.writeByteArray(_btImg1);
		out.writeByteArray(_btImg2);
		out.writeByteArray(_btImg3);
		out.writeByteArray(_btImg4);
		out.writeByteArray(_btImg5);
		out.writeByteArray(_btImg6);
		out.writeByteArray(_btImg7);
		out.writeByteArray(_btImg8);
		out.writeByteArray(_btImg9);
		out.writeInt(_serverId);
		out.writeInt(_updateFlag);
		out.writeInt(_walktime);
		out.writeInt(_runtime);
		out.writeInt(_sleeptime);
		out.writeString(_lastdata);
		out.writeInt(_time_year);
		out.writeInt(_time_month);
		out.writeInt(_time_day);
		out.writeInt(_idleTime);
	}

	/**
	 * Private, so records are rebuilt from a Parcel only through CREATOR. Each read must match the
	 * type and position of its write, for example the float in sixth place goes back into
	 * _calorie.
	 */
	private SportRecord(Parcel in) {
		_sportRecordId = in.readInt();
		_userId = in.readInt();
		_sportType = in.readString();
		_sportTypeName = in.readString();
		_textRemark = in.readString();
		_calorie = in.readFloat();
		_runMinutes = in.readInt();
		_recordTime = in.readString();
		_distance = in.readString();
		_footsteps = in.readInt();
		_automeasure = in.readString();
		_btImg1 = in.createByteArray();
		_btImg2 = in.createByteArray();
		_btImg3 = in.createByteArray();
		_btImg4 = in.createByteArray();
		_btImg5 = in.createByteArray();
		_btImg6 = in.createByteArray();
		_btImg7 = in.createByteArray();
		_btImg8 = in.createByteArray();
		_btImg9 = in.createByteArray();
		_serverId = in.readInt();
		_updateFlag = in.readInt();
		_walktime = in.readInt();
		_runtime = in.readInt();
		_sleeptime = in.readInt();
		_lastdata = in.readString();
		_time_year = in.readInt();
		_time_month = in.readInt();
		_time_day = in.readInt();
		_idleTime = in.readInt();

	}

	/**
	 * Android finds this public static field by name when unparceling, so it must keep the name
	 * CREATOR; newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<SportRecord> CREATOR = new Parcelable.Creator<SportRecord>() {
		public SportRecord createFromParcel(Parcel in) {
			return new SportRecord(in);
		}

		public SportRecord[] newArray(int size) {
			return new SportRecord[size];
		}
	};

	public int getSportRecordId() {
		return _sportRecordId;
	}

	public void setSportRecordId(int sportrecordid) {
		this._sportRecordId = sportrecordid;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userid) {
		this._userId = userid;
	}

	public String getSportType() {
		return _sportType;
	}

	public void setSportType(String sporttype) {
		this._sportType = sporttype;
	}

	public String getSportTypeName() {
		return _sportTypeName;
	}

	public void setSportTypeName(String sporttypename) {
		this._sportTypeName = sporttypename;
	}

	public String getTextRemark() {
		return _textRemark;
	}

	public void setTextRemark(String textremark) {
		this._textRemark = textremark;
	}

	public float getCalorie() {
		return _calorie;
	}

	public void setCalorie(float calorie) {
		this._calorie = calorie;
	}

	public int getRunMinutes() {
		return _runMinutes;
	}

	public void setRunMinutes(int runminutes) {
		this._runMinutes = runminutes;
	}

	public String getRecordTime() {
		return _recordTime;
	}

	public void setRecordTime(String recordtime) {
		this._recordTime = recordtime;
	}

	public String getdistance() {
		return _distance;
	}

	public void setdistance(String distance) {
		this._distance = distance;
	}

	public int getfootsteps() {
		return _footsteps;
	}

	public void setfootsteps(int footsteps) {
		this._footsteps = footsteps;
	}

	public String getautomeasure() {
		return _automeasure;
	}

	public void setautomeasure(String automeasure) {
		this._automeasure = automeasure;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes into it change this record; the other
	 * image getters and setters work the same way.
	 */
	public byte[] getBtImg1() {
		return _btImg1;
	}

	public void setBtImg1(byte[] btimg1) {
		this._btImg1 = btimg1;
	}

	public byte[] getBtImg2() {
		return _btImg2;
	}

	public void setBtImg2(byte[] btimg2) {
		this._btImg2 = btimg2;
	}

	public byte[] getBtImg3() {
		return _btImg3;
	}

	public void setBtImg3(byte[] btimg3) {
		this._btImg3 = btimg3;
	}

	public byte[] getBtImg4() {
		return _btImg4;
	}

	public void setBtImg4(byte[] btimg4) {
		this._btImg4 = btimg4;
	}

	public byte[] getBtImg5() {
		return _btImg5;
	}

	public void setBtImg5(byte[] btimg5) {
		this._btImg5 = btimg5;
	}

	public byte[] getBtImg6() {
		return _btImg6;
	}

	public void setBtImg6(byte[] btimg6) {
		this._btImg6 = btimg6;
	}

	public byte[] getBtImg7() {
		return _btImg7;
	}

	public void setBtImg7(byte[] btimg7) {
		this._btImg7 = btimg7;
	}

	public byte[] getBtImg8() {
		return _btImg8;
	}

	public void setBtImg8(byte[] btimg8) {
		this._btImg8 = btimg8;
	}

	public byte[] getBtImg9() {
		return _btImg9;
	}

	public void setBtImg9(byte[] btimg9) {
		this._btImg9 = btimg9;
	}

	public int getServerId() {
		return _serverId;
	}

	public void setServerId(int serverid) {
		this._serverId = serverid;
	}

	public int getUpdateFlag() {
		return _updateFlag;
	}

	public void setUpdateFlag(int updateflag) {
		this._updateFlag = updateflag;
	}

	public int getWalktime() {
		return _walktime;
	}

	public void setWalktime(int walktime) {
		this._walktime = walktime;
	}

	public int getRuntime() {
		return _runtime;
	}

	public void setRuntime(int runtime) {
		this._runtime = runtime;
	}

	public int getSleeptime() {
		return _sleeptime;
	}

	public void setSleeptime(int sleeptime) {
		this._sleeptime = sleeptime;
	}

	public String getSportLastdata() {
		return _lastdata;
	}

	public void setSportLastdata(String lastdata) {
		this._lastdata = lastdata;
	}

	public int getTimeyear() {
		return _time_year;
	}

	public void setTimeyear(int time_year) {
		this._time_year = time_year;
	}

	public int getTimemonth() {
		return _time_month;
	}

	public void setTimemonth(int time_month) {
		this._time_month = time_month;
	}

	public int getTimeday() {
		return _time_day;
	}

	public void setTimeday(int time_day) {
		this._time_day = time_day;
	}

	public int getIdletime() {
		return _idleTime;
	}

	public void setIdletime(int idleTime) {
		this._idleTime = idleTime;
	}

	/**
	 * Compares the stored type code with each entry of SportItem.itemID by string equality and
	 * returns the resource string at the same index of SportItem.nameR, so the two arrays must
	 * line up entry for entry.
	 */
	public String getRealSportTypeName(Context ctx) {
		// Index used when no code matches; SportItem.nameR needs more than 51 entries for this
		// fallback to resolve.
		int tmp = 51;
		for (int i = 0; i < SportItem.itemID.length; i++) {
			// Appending "" turns a null _sportType into the text "null", so a missing type is
			// compared instead of throwing. The loop stops at the first match, so duplicate codes
			// resolve to the earliest index.
			if ((_sportType + "").equals(SportItem.itemID[i])) {
				tmp = i;
				break;
			}
		}
		// Resolves the string through the given Context's resources, so the result follows that
		// Context's configuration.
		return ctx.getResources().getString(SportItem.nameR[tmp]);
	}
}
