/*
 * Plain holder for a group's id, name, password, dates, join state and member count, with public
 * mutable fields.
 */
package com.zendarel.entity;

public class UrgeGroup {

	public String GroupIdF;
	public String GroupName;
	public String Pwd;
	public String CreateDate;
	public String JoinState;
	public int MemberCount;
	public String LastUpdated;

	/**
	 * Starts every String as "" rather than null, so reading a field of a default group never
	 * yields null.
	 */
	public UrgeGroup() {
		GroupIdF = "";
		GroupName = "";
		Pwd = "";
		CreateDate = "";
		JoinState = "";
		MemberCount = 0;
		LastUpdated = "";
	}

	public UrgeGroup(String GroupIdF, String GroupName, String Pwd,
			String CreateDate, String JoinState, int MemberCount,
			String LastUpdated) {
		this.GroupIdF = GroupIdF;
		this.GroupName = GroupName;
		this.Pwd = Pwd;
		this.CreateDate = CreateDate;
		this.JoinState = JoinState;
		this.MemberCount = MemberCount;
		this.LastUpdated = LastUpdated;
	}
}
