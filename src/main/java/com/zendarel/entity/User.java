/*
 * Holds a user's name and password as given to the constructor; the id is not a constructor
 * argument and stays 0 until setUserId sets it.
 */
package com.zendarel.entity;

public class User {

	int _userId;
	String _userName;
	String _userPwd;

	public User(String username, String userpwd) {
		this._userName = username;
		this._userPwd = userpwd;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userid) {
		this._userId = userid;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String username) {
		this._userName = username;
	}

	public String getUserPwd() {
		return _userPwd;
	}

	public void setUserPwd(String userpwd) {
		this._userPwd = userpwd;
	}

}
