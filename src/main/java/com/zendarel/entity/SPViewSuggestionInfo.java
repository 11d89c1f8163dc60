/*
 * Plain holder for one displayed entry: an avatar bitmap and its image URL, a name, two date
 * strings, comment and abstract text, a phone string, an integer comment id and three flag values
 * kept as strings. The constructor fills every field at once, and each getter or setter reads or
 * replaces a single field with no checks or conversion.
 */
package com.zendarel.entity;

import android.graphics.Bitmap;

public class SPViewSuggestionInfo {

	/**
	 * The bitmap and the URL are stored separately and nothing here derives one from the other, so
	 * a caller may hold a URL while the avatar is still null.
	 */
	private Bitmap mAvatar;
	private String mProfileImgUrl;
	private String mSPName;
	private String mTxDate;
	private String mCommentDate;
	private String mComment;
	private String mAbstract;
	private String mPhone;
	private int mCommentId;
	/**
	 * These three flags are Strings, not booleans, so callers compare their text; no allowed
	 * values are enforced here.
	 */
	private String mIsNews;
	private String mIsQA;
	private String mNeedFeed;
	
	/**
	 * All twelve arguments are positional and many are Strings in a row, so swapping two of them
	 * still compiles and silently stores values in the wrong fields.
	 */
	public SPViewSuggestionInfo(Bitmap avatar, String profileimgurl, String spname, String txdate, String commentdate, String comment, String abs, String phone, int commentid, String isnews, String isQA, String NeedFeed) {
		this.mAvatar = avatar;
		this.mProfileImgUrl = profileimgurl;
		this.mSPName = spname;
		this.mTxDate = txdate;
		this.mCommentDate = commentdate;
		this.mComment = comment;
		this.mAbstract = abs;
		this.mPhone = phone;
		this.mCommentId = commentid;
		this.mIsNews = isnews;
		this.mIsQA = isQA;
		this.mNeedFeed = NeedFeed;
	}

	public void setAvatar(Bitmap avatar) {
		mAvatar = avatar;
	}
	
	public Bitmap getAvatar() {
		return mAvatar;
	}
	
	public void setProfileImgUrl(String profileimgurl) {
		mProfileImgUrl = profileimgurl;
	}
	
	public String getProfileImgUrl() {
		return mProfileImgUrl;
	}
	
	public void setSPName(String spname) {
		mSPName = spname;
	}
	
	public String getSPName() {
		return mSPName;
	}
	
	public void setTxDate(String txdate) {
		mTxDate = txdate;
	}
	
	public String getTxDate() {
		return mTxDate;
	}
	
	public void setCommentDate(String commentdate) {
		mCommentDate = commentdate;
	}
	
	public String getCommentDate() {
		return mCommentDate;
	}
	
	public void setComment(String comment) {
		mComment = comment;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public void setAbstract(String abs) {
		mAbstract = abs;
	}
	
	public String getAbstract() {
		return mAbstract;
	}
	
	public void setPhone(String phone) {
		mPhone = phone;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public void setCommentId(int commentid) {
		mCommentId = commentid;
	}
	
	public int getCommentId() {
		return mCommentId;
	}
	
	public void setIsNews(String isnews) {
		mIsNews = isnews;
	}
	
	public String getIsNews() {
		return mIsNews;
	}
	
	public void setIsQA(String isQA) {
		mIsQA = isQA;
	}
	
	public String getIsQA() {
		return mIsQA;
	}
	
	public void setNeedFeed(String NeedFeed) {
		mNeedFeed = NeedFeed;
	}
	
	public String getNeedFeed() {
		return mNeedFeed;
	}
	
}
