/*
 * Holds one partner's progress figures as a mutable object Android can pass between components in
 * a Parcel. These cover user id, name, profile image URL, day count, first, target and last
 * weight, reduction, several reached rates and today and week step counts. All sixteen fields are
 * private and reached only through paired getters and setters. writeToParcel and the public Parcel
 * constructor move them in one shared order, and CREATOR calls that constructor when Android
 * rebuilds the object.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgePartnerInfo implements Parcelable {
		
	private int _iUserId;
	private String _strUserName;
	private String _strProfileImgUrl;
	private int _iHaveDays;
	private float _fFirstWeight;
	private float _fTargetWeight;
	private float _fLastWeight;
	private float _fReduction;
	private float _fReachedRate;
	private int _iTodaySteps;
	private float _fTodayStepsReachedRate;
	private int _iWeekSteps;
	private float _fWeekStepsReachedRate;
	private String _strJoinState;
	private float _fBpReachedRate;
	private float _fBgReachedRate;
	
	// 預設建構子
	public UrgePartnerInfo() {	}
	
	// 從 Parcel 讀取的建構子
	public UrgePartnerInfo(Parcel in) {
		
		// Public, so other code can call it directly, but only with a Parcel positioned at the
		// start of this object's data. The sixteen reads mirror writeToParcel in type and order,
		// for example the fifth value is the float read into _fFirstWeight.
		_iUserId = in.readInt();
		_strUserName = in.readString();
		_strProfileImgUrl = in.readString();
		_iHaveDays = in.readInt();
		_fFirstWeight = in.readFloat();
		_fTargetWeight = in.readFloat();
		_fLastWeight = in.readFloat();
		_fReduction = in.readFloat();
		_fReachedRate = in.readFloat();
		_iTodaySteps = in.readInt();
		_fTodayStepsReachedRate = in.readFloat();
		_iWeekSteps = in.readInt();
		_fWeekStepsReachedRate = in.readFloat();
		_strJoinState = in.readString();
		_fBpReachedRate = in.readFloat();
		_fBgReachedRate = in.readFloat();
	}
	
	@Override
	public int describeContents() {
		// 0 means the flattened data holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Writes all sixteen fields in the same order the Parcel constructor reads them. Moving
		// one write without its read hands each later value to the wrong field, for example a
		// weight ending up as a reached rate.
		out.writeInt(_iUserId);
		out.writeString(_strUserName);
		out.writeString(_strProfileImgUrl);
		out.writeInt(_iHaveDays);
		out.writeFloat(_fFirstWeight);
		out.writeFloat(_fTargetWeight);
		out.writeFloat(_fLastWeight);
		out.writeFloat(_fReduction);
		out.writeFloat(_fReachedRate);
		out.writeInt(_iTodaySteps);
		out.writeFloat(_fTodayStepsReachedRate);
		out.writeInt(_iWeekSteps);
		out.writeFloat(_fWeekStepsReachedRate);
		out.writeString(_strJoinState);
		out.writeFloat(_fBpReachedRate);
		out.writeFloat(_fBgReachedRate);
	}

	/**
	 * Android looks this field up by name when rebuilding objects from a Parcel; newArray returns
	 * an array of nulls.
	 */
	public static final Creator<UrgePartnerInfo> CREATOR = new Creator<UrgePartnerInfo>() {
		public UrgePartnerInfo createFromParcel(Parcel in) {
			return new UrgePartnerInfo(in);
		}

		public UrgePartnerInfo[] newArray(int size) {
			return new UrgePartnerInfo[size];
		}
	};
	
	// setter & getter
	// UserId
	public int getUserId() {
		return _iUserId;
	}
	public void setUserId(int v) {
		_iUserId = v;
	}
	// UserName
	public String getUserName() {
		return _strUserName;
	}
	public void setUserName(String v) {
		_strUserName = v;
	}
	// ProfileImgUrl
	public String getProfileImgUrl() {
		return _strProfileImgUrl;
	}
	public void setProfileImgUrl(String v) {
		_strProfileImgUrl = v;
	}
	// HaveDays
	public int getHaveDays() {
		return _iHaveDays;
	}
	public void setHaveDays(int v) {
		_iHaveDays = v;
	}
	// FirstWeight
	public float getFirstWeight() {
		return _fFirstWeight;
	}
	public void setFirstWeight(float v) {
		_fFirstWeight = v;
	}
	// TargetWeight
	public float getTargetWeight() {
		return _fTargetWeight;
	}
	public void setTargetWeight(float v) {
		_fTargetWeight = v;
	}
	// LastWeight
	public float getLastWeight() {
		return _fLastWeight;
	}
	public void setLastWeight(float v) {
		_fLastWeight = v;
	}
	// Reduction
	public float getReduction() {
		return _fReduction;
	}
	public void setReduction(float v) {
		_fReduction = v;
	}
	// Reached Rate
	public float getReachedRate() {
		return _fReachedRate;
	}
	public void setReachedRate(float v) {
		_fReachedRate = v;
	}
	// Today Steps
	public int getTodaySteps() {
		return _iTodaySteps;
	}
	public void setTodaySteps(int v) {
		_iTodaySteps = v;
	}
	// Today Steps Reached Rate
	public float getTodayStepsReachedRate() {
		return _fTodayStepsReachedRate;
	}
	public void setTodayStepsReachedRate(float v) {
		_fTodayStepsReachedRate = v;
	}
	// Week Steps
	public int getWeekSteps() {
		return _iWeekSteps;
	}
	public void setWeekSteps(int v) {
		_iWeekSteps = v;
	}
	// Week Steps Reached Rate
	public float getWeekStepsReachedRate() {
		return _fWeekStepsReachedRate;
	}
	public void setWeekStepsReachedRate(float v) {
		_fWeekStepsReachedRate = v;
	}
	// JoinState
    public String getJoinState() {
        return _strJoinState;
    }
    public void setJoinState(String v) {
    	_strJoinState = v;
    }
    // BpReached Rate
    public float getBpReachedRate() {
        // The Bp and Bg rates are the last two values in the Parcel, so a new field must be
        // appended after them in both writeToParcel and the Parcel constructor.
        return _fBpReachedRate;
    }
    public void setBpReachedRate(float v) {
    	_fBpReachedRate = v;
    }
	// BgReached Rate
    public float getBgReachedRate() {
        // Returns 0 when the object came from the default constructor and was never set, like
        // every numeric getter here.
        return _fBgReachedRate;
    }
    public void setBgReachedRate(float v) {
    	_fBgReachedRate = v;
    }
}
