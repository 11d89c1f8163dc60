/*
 * Carries one reply message as four strings that Android can pass between components through a
 * Parcel: sender name, text, profile image URL and creation time. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR rebuilds objects from that data.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgeMessageReplyInfo implements Parcelable {
	
	private String _strSenderName;	// 當事人名稱
	private String _strMessage;	// 留言訊息
	private String _strProfileImgUrl;	// 大頭照url
	private String _strCreateDate;	// 建立時間
	
	// 預設建構子
	public UrgeMessageReplyInfo() {	}
	
	// 從 Parcel 讀取的建構子
	public UrgeMessageReplyInfo(Parcel in) {
		
		// Reads in the same order writeToParcel writes, so swapping two reads would silently swap
		// those strings; a null written comes back as null.
		_strSenderName = in.readString();
		_strMessage = in.readString();
		_strProfileImgUrl = in.readString();
		_strCreateDate = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(_strSenderName);
		out.writeString(_strMessage);
		out.writeString(_strProfileImgUrl);
		out.writeString(_strCreateDate);
	}

	/**
	 * Android looks this field up by name when rebuilding objects from a Parcel.
	 */
	public static final Creator<UrgeMessageReplyInfo> CREATOR = new Creator<UrgeMessageReplyInfo>() {
		public UrgeMessageReplyInfo createFromParcel(Parcel in) {
			return new UrgeMessageReplyInfo(in);
		}

		public UrgeMessageReplyInfo[] newArray(int size) {
			return new UrgeMessageReplyInfo[size];
		}
	};
	
	// setter & getter
	// NickName
	public void setSenderName(String v) {
		_strSenderName = v;
	}
	public String getSenderName() {
		return _strSenderName;
	}
	// 留言訊息
	public void setMessage(String v) {
		_strMessage = v;
	}
	public String getMessage() {
		return _strMessage;
	}
	// 大頭照url
	public void setProfileImgUrl(String v) {
		_strProfileImgUrl = v;
	}
	public String getProfileImgUrl() {
		return _strProfileImgUrl;
	}
	// 建立的時間
	public void setCreateDate(String v) {
		_strCreateDate = v;
	}
	public String getCreateDate() {
		return _strCreateDate;
	}
}
