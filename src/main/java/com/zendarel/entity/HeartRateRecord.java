/*
 * Holds one heart-rate record (a record id, a user id, a date string, a value-array string, a
 * server id, an upload flag and a last-update string) and carries it through an Android Parcel.
 * writeToParcel writes the fields in declaration order, ints and strings interleaved. The private
 * Parcel constructor, reached only through CREATOR, reads them back in that same sequence. Any
 * added field has to be placed identically on both sides.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRateRecord implements Parcelable {

	int _heartRateRecordId;
	int _userId;
	String _heartRateDate;
	String _heartRateValueArray;
	int _serverId;
	int _uploadFlag;
	String _lastUpdate;

	/**
	 * Leaves ints at 0 and strings null until the setters fill them.
	 */
	public HeartRateRecord() {}

	public HeartRateRecord(int heartRateRecordId, int userId, String heartRateDate, 
			String heartRateValueArray, int serverId, int uploadFlag, String lastUpdate) {
		this._heartRateRecordId = heartRateRecordId;
		this._userId = userId;
		this._heartRateDate = heartRateDate;
		this._heartRateValueArray = heartRateValueArray;
		this._serverId = serverId;
		this._uploadFlag  = uploadFlag;
		this._lastUpdate  = lastUpdate;
	}

	/**
	 * Leaves _heartRateRecordId at 0, so records built here carry no record id until
	 * setHeartRateRecordId is called.
	 */
	public HeartRateRecord(int userId, String heartRateDate, 
			String heartRateValueArray, int serverId, int uploadFlag, String lastUpdate) {
		this._userId = userId;
		this._heartRateDate = heartRateDate;
		this._heartRateValueArray = heartRateValueArray;
		this._serverId = serverId;
		this._uploadFlag  = uploadFlag;
		this._lastUpdate  = lastUpdate;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order is int, int, string, string, int, int, string. Unlike A5SleepRecord, the ints
		// are not grouped first.
		out.writeInt(_heartRateRecordId);
		out.writeInt(_userId);		
		out.writeString(_heartRateDate);
		out.writeString(_heartRateValueArray);
		out.writeInt(_serverId);
		out.writeInt(_uploadFlag);
		out.writeString(_lastUpdate);

	}

	public static final Parcelable.Creator<HeartRateRecord> CREATOR = new Parcelable.Creator<HeartRateRecord>() {
		public HeartRateRecord createFromParcel(Parcel in) {
			return new HeartRateRecord(in);
		}

		public HeartRateRecord[] newArray(int size) {
			return new HeartRateRecord[size];
		}
	};

	/**
	 * Must read exactly what writeToParcel wrote and in the same order, or later fields receive
	 * the wrong values.
	 */
	private HeartRateRecord(Parcel in) {
		this._heartRateRecordId = in.readInt();
		this._userId = in.readInt();
		this._heartRateDate = in.readString();
		this._heartRateValueArray = in.readString();
		this._serverId = in.readInt();
		this._uploadFlag  = in.readInt();
		this._lastUpdate = in.readString();
	}

	public int getHeartRateRecordId() {
		return _heartRateRecordId;
	}

	public void setHeartRateRecordId(int _heartRateRecordId) {
		this._heartRateRecordId = _heartRateRecordId;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int _userId) {
		this._userId = _userId;
	}

	public String getHeartRateDate() {
		return _heartRateDate;
	}

	public void setHeartRateDate(String _heartRateDate) {
		this._heartRateDate = _heartRateDate;
	}

	public String getHeartRateValueArray() {
		return _heartRateValueArray;
	}

	public void setHeartRateValueArray(String _heartRateValueArray) {
		this._heartRateValueArray = _heartRateValueArray;
	}

	public int getServerId() {
		return _serverId;
	}

	/**
	 * Assigns the server id unchecked; 0 or negative values are stored as given.
	 */
	public void setServerId(int serverid ) {
		this._serverId = serverid ;
	}

	public int getUploadFlag() {
		return _uploadFlag;
	}

	public void setUploadFlag(int _uploadFlag) {
		this._uploadFlag = _uploadFlag;
	}

	public String getLastUpdate() {
		return _lastUpdate;
	}

	public void setLastUpdate(String _lastUpdate) {
		this._lastUpdate = _lastUpdate;
	}





}
