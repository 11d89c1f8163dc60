/*
 * Plain holder for one user's name and password, each kept in a package-visible field and reached
 * through its own getter and setter.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo  implements Parcelable{
	String _strUserName;		
	String _strUserPwd;
   
    public UserInfo(){
    	
    }
	
	@Override
	public int describeContents() {
		// No file descriptors are carried, so the Parcelable contents mask is 0.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
	}

	public String getUserName(){
		return _strUserName;
	}
	public void setUserName(String v){
		_strUserName = v;
	}
	
	public String getUserPwd(){
		return _strUserPwd;
	}
	public void setUserPwd(String v){
		_strUserPwd = v;
	}
}
