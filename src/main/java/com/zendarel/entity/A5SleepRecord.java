/*
 * Holds one sleep record (a sleep id, a user id, a UTC string, an array string, a server id and an
 * upload flag) and carries it through an Android Parcel. writeToParcel writes the four ints first
 * and then the two strings. The private Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Changing the order on one side without the other would shift every
 * field.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class A5SleepRecord implements Parcelable {
	int _sleepId;
	int _userId;
	String _sleepUTC;
	String _sleepArray;
	int _serverId;
	int _uploadFlag;


	public A5SleepRecord() {}

	public A5SleepRecord(int sleepId, int userId, String sleepUTC, 
			String sleepArray, int serverId, int uploadFlag) {
		this._sleepId = sleepId;
		this._userId = userId;
		this._sleepUTC = sleepUTC;
		this._sleepArray = sleepArray;
		this._serverId = serverId;
		this._uploadFlag  = uploadFlag;
	}
	
	/**
	 * Leaves _sleepId at its default of 0, so a record built here has no sleep id until setSleepId
	 * is called.
	 */
	public A5SleepRecord(int userId, String sleepUTC, 
			String sleepArray, int serverId, int uploadFlag) {
		this._userId = userId;
		this._sleepUTC = sleepUTC;
		this._sleepArray = sleepArray;
		this._serverId = serverId;
		this._uploadFlag  = uploadFlag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Ints go out before strings, not in declaration order: _sleepId, _userId, _serverId,
		// _uploadFlag, then _sleepUTC and _sleepArray.
		out.writeInt(_sleepId);
		out.writeInt(_userId);
		out.writeInt(_serverId);
		out.writeInt(_uploadFlag);	

		out.writeString(_sleepUTC);
		out.writeString(_sleepArray);


	}

	/**
	 * Android calls createFromParcel to rebuild a record and newArray to size a typed array, whose
	 * slots start as null.
	 */
	public static final Parcelable.Creator<A5SleepRecord> CREATOR = new Parcelable.Creator<A5SleepRecord>() {
		public A5SleepRecord createFromParcel(Parcel in) {
			return new A5SleepRecord(in);
		}

		public A5SleepRecord[] newArray(int size) {
			return new A5SleepRecord[size];
		}
	};

	/**
	 * Only CREATOR calls this private constructor, and its reads must mirror writeToParcel
	 * exactly: four ints, then two strings.
	 */
	private A5SleepRecord(Parcel in) {

		this._sleepId = in.readInt();
		this._userId = in.readInt();
		this._serverId = in.readInt();
		this._uploadFlag  = in.readInt();

		this._sleepUTC = in.readString();
		this._sleepArray = in.readString();


	}

	public int getSleepId() {
		return _sleepId;
	}

	public void setSleepId(int _sleepId) {
		this._sleepId = _sleepId;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int _userId) {
		this._userId = _userId;
	}

	public int getServerId() {
		return _serverId;
	}

	public void setServerId(int _serverId) {
		this._serverId = _serverId;
	}

	public int getUploadFlag() {
		return _uploadFlag;
	}

	public void setUploadFlag(int _uploadFlag) {
		this._uploadFlag = _uploadFlag;
	}


	public String getSleepUTC() {
		return _sleepUTC;
	}

	public void setSleepUTC(String _sleepUTC) {
		this._sleepUTC = _sleepUTC;
	}


	public String getSleepArray() {
		return _sleepArray;
	}

	public void setSleepArray(String _sleepArray) {
		this._sleepArray = _sleepArray;
	}

}
