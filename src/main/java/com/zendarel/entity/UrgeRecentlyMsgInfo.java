/*
 * Carries one recent message entry as a mutable object Android can pass through a Parcel. It holds
 * id, sender, day count, text, image URL, creation time, source flag, three mark states with their
 * counts and a reply count. writeToParcel and the Parcel constructor share one fixed order of
 * fourteen values, and CREATOR rebuilds objects from it. Each boolean travels as an int.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgeRecentlyMsgInfo implements Parcelable {
	
	private int _iMessId;	// 訊息ID
	private String _strSenderName;	// 當事人名稱
	private int _iHaveDays;	// 開始幾天
	private String _strMessage;	// 留言訊息
	private String _strProfileImgUrl;	// 大頭照url
	private String _strCreateDate;	// 建立時間
	private int _iFlag;	// 留言來源
	private boolean _blHaveMark1;	// 是否按下拍拍
	private boolean _blHaveMark2;	// 是否按下致敬
	private boolean _blHaveMark3;	// 是否按下讚哦
	private int _iMark1Count; // 拍拍多少人數
	private int _iMark2Count; // 致敬多少人數
	private int _iMark3Count; // 讚哦多少人數
	private int _iRelayCount; // 回應訊息量
	
	// 預設建構子
	public UrgeRecentlyMsgInfo() {	}
	
	// 從 Parcel 讀取的建構子（布林值以 0 表示 true）
	public UrgeRecentlyMsgInfo(Parcel in) {
		
		// Reads fourteen values in the same order writeToParcel writes them, so both sides must
		// change together.
		_iMessId = in.readInt();
		_strSenderName = in.readString();
		_iHaveDays = in.readInt();
		_strMessage = in.readString();
		_strProfileImgUrl = in.readString();
		_strCreateDate = in.readString();
		_iFlag = in.readInt();
		// For example a mark saved as true arrives as 0 and turns back into true here; any other
		// int, such as 1, becomes false.
		_blHaveMark1 = in.readInt() == 0 ? true : false;
		_blHaveMark2 = in.readInt() == 0 ? true : false;
		_blHaveMark3 = in.readInt() == 0 ? true : false;
		_iMark1Count = in.readInt();
		_iMark2Count = in.readInt();
		_iMark3Count = in.readInt();
		_iRelayCount = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeInt(_iMessId);
		out.writeString(_strSenderName);
		out.writeInt(_iHaveDays);
		out.writeString(_strMessage);
		out.writeString(_strProfileImgUrl);
		out.writeString(_strCreateDate);
		out.writeInt(_iFlag);
		// Writes 0 for true and 1 for false to match the reads in the Parcel constructor. Changing
		// only one side flips every mark after a round trip, and any other reader of these ints
		// must also treat 0 as true.
		out.writeInt(_blHaveMark1 ? 0 : 1);
		out.writeInt(_blHaveMark2 ? 0 : 1);
		out.writeInt(_blHaveMark3 ? 0 : 1);
		out.writeInt(_iMark1Count);
		out.writeInt(_iMark2Count);
		out.writeInt(_iMark3Count);
		out.writeInt(_iRelayCount);
	}

	/**
	 * Android looks this field up by name when rebuilding objects from a Parcel; newArray returns
	 * an array of nulls.
	 */
	public static final Creator<UrgeRecentlyMsgInfo> CREATOR = new Creator<UrgeRecentlyMsgInfo>() {
		public UrgeRecentlyMsgInfo createFromParcel(Parcel in) {
			return new UrgeRecentlyMsgInfo(in);
		}

		public UrgeRecentlyMsgInfo[] newArray(int size) {
			return new UrgeRecentlyMsgInfo[size];
		}
	};
	
	// setter & getter
	// 訊息ID
	public int getMessId() {
		return _iMessId;
	}
	public void setMessId(int v) {
		_iMessId = v;
	}
	// NickName
	public String getSenderName() {
		return _strSenderName;
	}
	public void setSenderName(String v) {
		_strSenderName = v;
	}
	// 開始幾天
	public int getHaveDays() {
		return _iHaveDays;
	}
	public void setHaveDays(int v) {
		_iHaveDays = v;
	}
	// 留言訊息
	public String getMessage() {
		return _strMessage;
	}
	public void setMessage(String v) {
		_strMessage = v;
	}
	// 大頭照url
	public String getProfileImgUrl() {
		return _strProfileImgUrl;
	}
	public void setProfileImgUrl(String v) {
		_strProfileImgUrl = v;
	}
	// 建立的時間
	public String getCreateDate() {
		return _strCreateDate;
	}
	public void setCreateDate(String v) {
		_strCreateDate = v;
	}
	// 留言來源
	public int getFlag() {
		return _iFlag;
	}
	public void setFlag(int v) {
		_iFlag = v;
	}
	// 是否按下拍拍
	public boolean getHaveMark1() {
		// A default-constructed object reports false for each mark until a setter or a Parcel read
		// sets it.
		return _blHaveMark1;
	}
	public void setHaveMark1(boolean v) {
		_blHaveMark1 = v;
	}
	// 是否按下致敬
	public boolean getHaveMark2() {
		return _blHaveMark2;
	}
	public void setHaveMark2(boolean v) {
		_blHaveMark2 = v;
	}
	// 是否按下讚哦
	public boolean getHaveMark3() {
		return _blHaveMark3;
	}
	public void setHaveMark3(boolean v) {
		_blHaveMark3 = v;
	}
	// 拍拍人數
	public int getMark1Count() {
		return _iMark1Count;
	}
	public void setMark1Count(int v) {
		_iMark1Count = v;
	}
	// 致敬人數
	public int getMark2Count() {
		return _iMark2Count;
	}
	public void setMark2Count(int v) {
		_iMark2Count = v;
	}
	// 讚哦人數
	public int getMark3Count() {
		return _iMark3Count;
	}
	public void setMark3Count(int v) {
		_iMark3Count = v;
	}
	// 回應訊息量
	public int getRelayCount() {
		// _iRelayCount is the last value in the Parcel, so a new field must be appended after it
		// in both writeToParcel and the Parcel constructor.
		return _iRelayCount;
	}
	public void setRelayCount(int v) {
		_iRelayCount = v;
	}
}
