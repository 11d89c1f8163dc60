/*
 * Pairs a Drawable with a meal type name for display; both are stored by reference and can be
 * replaced through the setters, with no null checks.
 */
package com.zendarel.entity;

import android.graphics.drawable.Drawable;

public class MealTypeInfo {
	
	private Drawable mMealTypeImg;
	private String mMealTypeName;
	
	public MealTypeInfo(Drawable mealtypeimg, String mealtypename) {
		mMealTypeImg = mealtypeimg;
		mMealTypeName = mealtypename;
	}
	
	public void setMealTypeImg(Drawable mealtypeimg) {
		mMealTypeImg = mealtypeimg;
	}
	
	public Drawable getMealTypeImg() {
		return mMealTypeImg;
	}
	
	public void setMealTypeName(String mealtypename) {
		mMealTypeName = mealtypename;
	}
	
	public String getMealTypeName() {
		return mMealTypeName;
	}
}
