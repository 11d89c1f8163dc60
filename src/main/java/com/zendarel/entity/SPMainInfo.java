/*
 * Holds one record's ID, name, content, URL, phone, customer ID, status, avatar bitmap and OpenReg
 * flag. The constructor fills every field, and setters change them by plain assignment without
 * checks.
 */
package com.zendarel.entity;

import android.graphics.Bitmap;

public class SPMainInfo {
	private int mSPID;
    private String mSPName;
    private String mContent;
    private String mUrl;
    private String mPhone;
    private int mCustomerID;
    private int mStatus;
    /**
     * The Bitmap is stored by reference, so the caller's bitmap object is shared, and recycling it
     * elsewhere affects what getAvatar returns.
     */
    private Bitmap mAvatar;
    private boolean mOpenReg;
    
	/**
	 * Name is stored in mSPName and read back by getSPName. Arguments are assigned in order with
	 * no null checks.
	 */
	public SPMainInfo(int SPID, String Name, String Content, String Url, String Phone, int CustomerID, int Status, Bitmap Avatar, boolean OpenReg) {
		mSPID = SPID;
		mSPName = Name;
		mContent = Content;
		mUrl = Url;
		mPhone = Phone;
		mCustomerID = CustomerID;
		mStatus = Status;
		mAvatar = Avatar;
		mOpenReg = OpenReg;		
	}
	
	public void setSPID(int SPID) {
		this.mSPID = SPID;
	}

	public int getSPID() {
		return this.mSPID;
	}	
	
    public void setSPName(String Name) {
		this.mSPName = Name;
	}

	public String getSPName() {
		return this.mSPName;
	}
	
    public void setContent(String Content) {
		this.mContent = Content;
	}

	public String getContent() {
		return this.mContent;
	}
	
    public void setUrl(String Url) {
		this.mUrl = Url;
	}

	public String getUrl() {
		return this.mUrl;
	}
	
    public void setPhone(String Phone) {
		this.mPhone = Phone;
	}

	public String getPhone() {
		return this.mPhone;
	}
	
    public void setCustomerID(int CustomerID) {
    	this.mCustomerID = CustomerID;
	}

	public int getCustomerID() {
		return this.mCustomerID;
	}
	
    public void setStatus(int Status) {
		this.mStatus = Status;
	}

	public int getStatus() {
		return this.mStatus;
	}	
	
    public void setAvatar(Bitmap Avatar) {
		this.mAvatar = Avatar;
	}

	public Bitmap getAvatar() {
		return this.mAvatar;
	}	
	
    public void setOpenReg(boolean OpenReg) {
		this.mOpenReg = OpenReg;
	}

	public boolean getOpenReg() {
		return this.mOpenReg;
	}	
	
}
