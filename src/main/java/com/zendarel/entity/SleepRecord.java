/*
 * Carries one sleep record (ids, start and end time strings, light, deep and awake minute counts,
 * a raw data string, a server id and an update flag) and lets it cross process or component
 * boundaries as an Android Parcel. writeToParcel writes the ten fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in exactly that order. A
 * Parcel carries no field names, so any change to one list must be made to the other or every
 * later value shifts. The no-argument constructor leaves ints at 0 and Strings null for setters to
 * fill.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepRecord implements Parcelable {

	/**
	 * Fields are package-private, so other classes in this package can change them directly
	 * without going through the setters.
	 */
	int _sleepRecordId;
	int _userId;
	String _sleepStartTime;
	String _sleepEndTime;
	int _lightMinutes;
	int _deepMinutes;
	int _awakeMinutes;
	String _sleepRawData;
	int _serverId;
	int _updateFlag;
	
	public SleepRecord() {
	}
	
	/**
	 * Whatever its name, the first argument is stored as the sleep record id.
	 */
	public SleepRecord(int sportRecordId, int userId, String sleepStartTime, 
			String sleepEndTime, int lightMinutes, int deepMinutes, 
			int awakeMinutes, String sleepRawData, int serverId, int updateFlag) {
		this._sleepRecordId = sportRecordId;
		this._userId = userId;
		this._sleepStartTime = sleepStartTime;
		this._sleepEndTime = sleepEndTime;
		this._lightMinutes = lightMinutes;
		this._deepMinutes = deepMinutes;
		this._awakeMinutes = awakeMinutes;
		this._sleepRawData = sleepRawData;
		this._serverId = serverId;
		this._updateFlag = updateFlag;
	}

	@Override	
	public int describeContents() {
		// 0 means no field holds a file descriptor or other special object.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order must match the read order in the Parcel constructor field for field.
		out.writeInt(_sleepRecordId);
		out.writeInt(_userId);
		// writeString accepts null and readString returns null for it, so unset time or raw-data
		// strings survive the round trip.
		out.writeString(_sleepStartTime);
		out.writeString(_sleepEndTime);
		out.writeInt(_lightMinutes);
		out.writeInt(_deepMinutes);
		out.writeInt(_awakeMinutes);
		out.writeString(_sleepRawData);
		out.writeInt(_serverId);
		out.writeInt(_updateFlag);
	}

	/**
	 * Android finds this public static CREATOR field by name to rebuild records; newArray only
	 * allocates an array of the requested size with every slot null.
	 */
	public static final Parcelable.Creator<SleepRecord> CREATOR
	= new Parcelable.Creator<SleepRecord>() {
		public SleepRecord createFromParcel(Parcel in) {
			return new SleepRecord(in);
		}

		public SleepRecord[] newArray(int size) {
			return new SleepRecord[size];
		}
	};

	/**
	 * Reads happen in the same sequence as writeToParcel; reading an int where a String was
	 * written would misalign all following fields.
	 */
	private SleepRecord(Parcel in) {
		_sleepRecordId = in.readInt();
		_userId = in.readInt();
		_sleepStartTime = in.readString();
		_sleepEndTime = in.readString();
		_lightMinutes = in.readInt();
		_deepMinutes = in.readInt();
		_awakeMinutes = in.readInt();
		_sleepRawData = in.readString();
		_serverId = in.readInt();
		_updateFlag = in.readInt();
	}

	public int getSleepRecordId() {
		return _sleepRecordId;
	}

	public void setSleepRecordId(int sleepRecordId) {
		this._sleepRecordId = sleepRecordId;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userId) {
		this._userId = userId;
	}

	public String getSleepStartTime() {
		return _sleepStartTime;
	}

	public void setSleepStartTime(String sleepStartTime) {
		this._sleepStartTime = sleepStartTime;
	}

	public String getSleepEndTime() {
		return _sleepEndTime;
	}

	public void setSleepEndTime(String sleepEndTime) {
		this._sleepEndTime = sleepEndTime;
	}

	public int getLightMinutes() {
		return _lightMinutes;
	}

	public void setLightMinutes(int lightMinutes) {
		this._lightMinutes = lightMinutes;
	}

	public int getDeepMinutes() {
		return _deepMinutes;
	}

	public void setDeepMinutes(int deepMinutes) {
		this._deepMinutes = deepMinutes;
	}

	public int getAwakeMinutes() {
		return _awakeMinutes;
	}

	public void setAwakeMinutes(int awakeMinutes) {
		this._awakeMinutes = awakeMinutes;
	}	
	
	public String getSleepRawData() {
		return _sleepRawData;
	}

	public void setSleepRawData(String sleepRawData) {
		this._sleepRawData = sleepRawData;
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
}
