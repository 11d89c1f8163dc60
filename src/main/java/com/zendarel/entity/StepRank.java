/*
 * One ranking row: user name, profile image URL, step count and join state, all public and set by
 * the constructor.
 */
package com.zendarel.entity;

public class StepRank {

	public String _UserName;
	public String _ProfileImgUrl;
	public int _Steps;
	public String _JoinState;

	public StepRank(String UserName, String ProfileImgUrl, int Steps,
			String JoinState) {
		this._UserName = UserName;
		this._ProfileImgUrl = ProfileImgUrl;
		this._Steps = Steps;
		this._JoinState = JoinState;
	}
}
