/*
 * Holds one user's sport settings: a step target, a reminder interval, a reminder start and end
 * time, LED, shock and successive-measure settings kept as Strings, and the time the configuration
 * was made. Two public constructors differ only in whether the config id is passed; the shorter
 * one leaves it at 0. writeToParcel and the private Parcel constructor, which CREATOR calls,
 * handle the ten fields in one fixed order, so both must change together. Getters and setters read
 * or replace single fields without validation.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SportConfig implements Parcelable {

	/**
	 * Stays 0 when the constructor without an id is used, until setSportConfigId assigns one.
	 */
	int _sportConfigId;
	int _userId;
	int _targetFootSteps;
	/**
	 * Plain int with no unit or range enforced here.
	 */
	int _remindInterval;
	String _remindStartTime;
	String _remindEndTime;
	/**
	 * These three settings are Strings, not booleans; their accepted values are not checked here.
	 */
	String _remindLED;
	String _remindShock;
	String _successiveMeasure;
	String _configTime;
	
	/**
	 * Takes the same values as the full constructor minus the config id.
	 */
	public SportConfig(int userId, int targetSteps, int remindInterval,
			String remindStartTime, String remindEndTime, String remindLED,
			String remindShock, String successiveMeasure, String conftime) {
		this._userId = userId;
		this._targetFootSteps = targetSteps;
		this._remindInterval = remindInterval;
		this._remindStartTime = remindStartTime;
		this._remindEndTime = remindEndTime;
		this._remindLED = remindLED;
		this._remindShock = remindShock;
		this._successiveMeasure = successiveMeasure;
		this._configTime = conftime;
	}
	
	/**
	 * All arguments are positional and six Strings follow one another, so a swapped pair still
	 * compiles and lands in the wrong fields.
	 */
	public SportConfig(int sportConfId, int userId, int targetSteps, int remindInterval,
			String remindStartTime, String remindEndTime, String remindLED,
			String remindShock, String successiveMeasure, String conftime) {
		this._sportConfigId = sportConfId;
		this._userId = userId;
		this._targetFootSteps = targetSteps;
		this._remindInterval = remindInterval;
		this._remindStartTime = remindStartTime;
		this._remindEndTime = remindEndTime;
		this._remindLED = remindLED;
		this._remindShock = remindShock;
		this._successiveMeasure = successiveMeasure;
		this._configTime = conftime;
	}

	@Override	
	public int describeContents() {
		// 0 means no field holds a file descriptor or other special object.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each write here pairs with the read at the same position in the Parcel constructor.
		out.writeInt(_sportConfigId);
		out.writeInt(_userId);
		out.writeInt(_targetFootSteps);
		out.writeInt(_remindInterval);
		// A null String is written as null and read back as null, so unset reminder times survive
		// the round trip.
		out.writeString(_remindStartTime);
		out.writeString(_remindEndTime);
		out.writeString(_remindLED);
		out.writeString(_remindShock);
		out.writeString(_successiveMeasure);
		out.writeString(_configTime);
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild configs from a Parcel.
	 */
	public static final Parcelable.Creator<SportConfig> CREATOR
	= new Parcelable.Creator<SportConfig>() {
		public SportConfig createFromParcel(Parcel in) {
			return new SportConfig(in);
		}

		public SportConfig[] newArray(int size) {
			return new SportConfig[size];
		}
	};

	/**
	 * Reads must follow the write order exactly; four ints first, then six Strings.
	 */
	private SportConfig(Parcel in) {
		_sportConfigId = in.readInt();
		_userId = in.readInt();
		_targetFootSteps = in.readInt();
		_remindInterval = in.readInt();
		_remindStartTime = in.readString();
		_remindEndTime = in.readString();
		_remindLED = in.readString();
		_remindShock = in.readString();
		_successiveMeasure = in.readString();
		_configTime = in.readString();
	}

	public int getSportConfigId() {
		return _sportConfigId;
	}

	public void setSportConfigId(int sportConfigId) {
		this._sportConfigId = sportConfigId;
	}
	
	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userid) {
		this._userId = userid;
	}

	public int getTargetFootSteps() {
		return _targetFootSteps;
	}

	public void setTargetFootSteps(int targetFootSteps) {
		this._targetFootSteps = targetFootSteps;
	}

	public int getRemindInterval() {
		return _remindInterval;
	}

	public void setRemindInterval(int remindInterval) {
		this._remindInterval = remindInterval;
	}

	public String getRemindStartTime() {
		return _remindStartTime;
	}

	public void setRemindStartTime(String remindStartTime) {
		this._remindStartTime = remindStartTime;
	}

	public String getRemindEndTime() {
		return _remindEndTime;
	}

	public void setRemindEndTime(String remindEndTime) {
		this._remindEndTime = remindEndTime;
	}

	public String getRemindLED() {
		return _remindLED;
	}

	/**
	 * The setter is named with a lower-case r, so callers must use this exact spelling.
	 */
	public void setremindLED(String remindLED) {
		this._remindLED = remindLED;
	}
	
	public String getRemindShock() {
		return _remindShock;
	}

	public void setRemindShock(String remindShock) {
		this._remindShock = remindShock;
	}

	public String getSuccessiveMeasure() {
		return _successiveMeasure;
	}

	public void setSuccessiveMeasure(String successiveMeasure) {
		this._successiveMeasure = successiveMeasure;
	}

	public String getConfigTime() {
		return _configTime;
	}
	
	/**
	 * The time is kept as given; no format is parsed or checked.
	 */
	public void setConfigTime(String configTime) {
		this._configTime = configTime;
	}
}
