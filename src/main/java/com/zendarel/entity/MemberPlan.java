/*
 * Holds one member's plan: age, gender and height, plan ID and date range, paired Ft/Tg body
 * measurements, exercise and calorie numbers, and the ST/ET strings for breakfast, lunch, dinner
 * and two forbidden periods. As an Android Parcelable it can be flattened by writeToParcel and
 * rebuilt by CREATOR through the private Parcel constructor, which must read values in the order
 * they were written. Every field is carried across the parcel. The getters and setters only read
 * or assign, with no range or format checks.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberPlan implements android.os.Parcelable{
	
	/**
	 * The fields have package access, so other classes in this package can read or change them
	 * without going through the accessors.
	 */
	int mAge; 
	String mGender; 
	/**
	 * Height is kept as a String while the body measurements are floats, so callers must parse it
	 * themselves before doing arithmetic.
	 */
	String mHeight; 
	int mMemberPlanId; 
	/**
	 * The dates and the ST/ET strings below are plain strings, and nothing in this class parses or
	 * checks their format.
	 */
	String mStartDate; 
	String mEndDate; 
	/**
	 * The Ft and Tg values come in pairs for weight, body fat, waistline and buttocks. Only weight
	 * has a third value, mCurWeight, which has no partner field.
	 */
	float mFtWeight;
	float mTgWeight;
	float mCurWeight;
	float mFtBodyFat;
	float mTgBodyFat;
	float mFtWaistline;
	float mTgWaistline;
	float mFtButtocks;
	float mTgButtocks;
	int mSportCount;
	int mSportOneMin;
	int mActivity;
	int mReducingCalorie;
	String mBreakfastST; 
	String mBreakfastET; 
	String mLunchST;
	String mLunchET;
	String mDinnerST; 
	String mDinnerET; 
	String mForbiddenST1; 
	String mForbiddenET1; 
	String mForbiddenST2; 
	String mForbiddenET2; 
	
	/**
	 * All 29 fields are set by position. Many neighbouring parameters share a type (nine floats in
	 * a row, four ints, ten strings), so swapping two arguments compiles without complaint and
	 * stores values in the wrong fields.
	 */
	public MemberPlan(int Age, String Gender, String Height, int MemberPlanId, 
					String StartDate, String EndDate, float FtWeight, float TgWeight,
					float CurWeight, float FtBodyFat, float TgBodyFat, float FtWaistline,
					float TgWaistline, float FtButtocks, float TgButtocks, int SportCount,
					int SportOneMin, int Activity, int ReducingCalorie, String BreakfastST, String BreakfastET,
					String LunchST, String LunchET, String DinnerST, String DinnerET,
					String ForbiddenST1, String ForbiddenET1, String ForbiddenST2, String ForbiddenET2 )
	{
		mAge = Age; 
		mGender = Gender; 
		mHeight = Height; 
		mMemberPlanId = MemberPlanId; 
		mStartDate = StartDate; 
		mEndDate = EndDate;
		mFtWeight = FtWeight;
		mTgWeight = TgWeight;
		mCurWeight = CurWeight;
		mFtBodyFat = FtBodyFat;
		mTgBodyFat = TgBodyFat;
		mFtWaistline = FtWaistline;
		mTgWaistline = TgWaistline;
		mFtButtocks = FtButtocks;
		mTgButtocks = TgButtocks;
		mSportCount = SportCount;
		mSportOneMin = SportOneMin;
		mActivity = Activity;
		mReducingCalorie = ReducingCalorie;
		mBreakfastST = BreakfastST; 
		mBreakfastET = BreakfastET; 
		mLunchST = LunchST;
		mLunchET = LunchET;
		mDinnerST = DinnerST; 
		mDinnerET = DinnerET; 
		mForbiddenST1 = ForbiddenST1; 
		mForbiddenET1 = ForbiddenET1; 
		mForbiddenST2 = ForbiddenST2; 
		mForbiddenET2 = ForbiddenET2; 
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is one int, two strings, one int, two strings, nine floats, four ints and
	 * ten strings. The Parcel constructor mirrors this, so any change here must be made at the
	 * same place there, or every later field is read into the wrong member.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mAge);
		out.writeString(mGender);
		out.writeString(mHeight);
		out.writeInt(mMemberPlanId);
		out.writeString(mStartDate);
		out.writeString(mEndDate);
		out.writeFloat(mFtWeight);
		out.writeFloat(mTgWeight);
		out.writeFloat(mCurWeight);
		out.writeFloat(mFtBodyFat);
		out.writeFloat(mTgBodyFat);
		out.writeFloat(mFtWaistline);
		out.writeFloat(mTgWaistline);
		out.writeFloat(mFtButtocks);
		out.writeFloat(mTgButtocks);
		out.writeInt(mSportCount);
		out.writeInt(mSportOneMin);
		out.writeInt(mActivity);
		out.writeInt(mReducingCalorie);
		out.writeString(mBreakfastST);
		out.writeString(mBreakfastET);
		out.writeString(mLunchST);
		out.writeString(mLunchET);
		out.writeString(mDinnerST);
		out.writeString(mDinnerET);
		out.writeString(mForbiddenST1);
		out.writeString(mForbiddenET1);
		out.writeString(mForbiddenST2);
		out.writeString(mForbiddenET2);
	}
	
	/**
	 * This constructor is private, so instances are only rebuilt from a parcel through CREATOR.
	 * Each read consumes the next value, so the sequence must match writeToParcel field for field.
	 */
	private MemberPlan(Parcel in)
	{
		mAge = in.readInt();
		mGender = in.readString();
		mHeight = in.readString();
		mMemberPlanId = in.readInt();
		mStartDate = in.readString();
		mEndDate = in.readString();
		mFtWeight = in.readFloat();
		mTgWeight = in.readFloat();
		mCurWeight = in.readFloat();
		mFtBodyFat = in.readFloat();
		mTgBodyFat = in.readFloat();
		mFtWaistline = in.readFloat();
		mTgWaistline = in.readFloat();
		mFtButtocks = in.readFloat();
		mTgButtocks = in.readFloat();
		mSportCount = in.readInt();
		mSportOneMin = in.readInt();
		mActivity = in.readInt();
		mReducingCalorie = in.readInt();
		mBreakfastST = in.readString();
		mBreakfastET = in.readString();
		mLunchST = in.readString();
		mLunchET = in.readString();
		mDinnerST = in.readString();
		mDinnerET = in.readString();
		mForbiddenST1 = in.readString();
		mForbiddenET1 = in.readString();
		mForbiddenST2 = in.readString();
		mForbiddenET2 = in.readString();
	}
	
	/**
	 * Parcelable requires this public static field named CREATOR; newArray only allocates an array
	 * of nulls of the given size.
	 */
	public static final Parcelable.Creator<MemberPlan> CREATOR = new Parcelable.Creator<MemberPlan>() {
        public MemberPlan createFromParcel(Parcel in) {
        	return new MemberPlan(in);
        }

        public MemberPlan[] newArray(int size) {
        	return new MemberPlan[size];
        }		
	};
	
	/**
	 * The accessors from here to the end of the class each read or assign a single field with no
	 * validation or copying. Values are taken as they are, including null strings and negative
	 * numbers.
	 */
	public int getAge()
	{
		return mAge;
	}
	
	public void setAge(int Age)
	{
		mAge = Age;
	}
	
	public String getGender()
	{
		return mGender;
	}
	
	public void setGender(String Gender)
	{
		mGender = Gender;
	}
	
	public String getHeight()
	{
		return mHeight;
	}
	
	public void setHeight(String Height)
	{
		mHeight = Height;
	}
	
	public int getMemberPlanId()
	{
		return mMemberPlanId;
	}
	
	public void setMemberPlanId(int MemberPlanId)
	{
		mMemberPlanId = MemberPlanId;
	}
	
	public String getStartDate()
	{
		return mStartDate;
	}
	
	public void setStartDate(String StartDate)
	{
		mStartDate = StartDate;
	}

	public String getEndDate()
	{
		return mEndDate;
	}
	
	public void setEndDate(String EndDate)
	{
		mEndDate = EndDate;
	}
	
	public float getFtWeight()
	{
		return mFtWeight;
	}
	
	public void setFtWeight(float FtWeight)
	{
		mFtWeight = FtWeight;
	}
	
	public float getTgWeight()
	{
		return mTgWeight;
	}
	
	public void setTgWeight(float TgWeight)
	{
		mTgWeight = TgWeight;
	}
	
	public float getCurWeight()
	{
		return mCurWeight;
	}
	
	public void setCurWeight(float CurWeight)
	{
		mCurWeight = CurWeight;
	}
	
	public float getFtBodyFat()
	{
		return mFtBodyFat;
	}
	
	public void setFtBodyFat(float FtBodyFat)
	{
		mFtBodyFat = FtBodyFat;
	}
	
	public float getTgBodyFat()
	{
		return mTgBodyFat;
	}
	
	public void setTgBodyFat(float TgBodyFat)
	{
		mTgBodyFat = TgBodyFat;
	}
	
	public float getFtWaistline()
	{
		return mFtWaistline;
	}
	
	public void setFtWaistline(float FtWaistline)
	{
		mFtWaistline = FtWaistline;
	}
	
	public float getTgWaistline()
	{
		return mTgWaistline;
	}
	
	public void setTgWaistline(float TgWaistline)
	{
		mTgWaistline = TgWaistline;
	}
	
	public float getFtButtocks()
	{
		return mFtButtocks;
	}
	
	public void setFtButtocks(float FtButtocks)
	{
		mFtButtocks = FtButtocks;
	}
	
	public float getTgButtocks()
	{
		return mTgButtocks;
	}
	
	public void setTgButtocks(float TgButtocks)
	{
		mTgButtocks = TgButtocks;
	}

	public int getSportCount()
	{
		return mSportCount;
	}
	
	public void setSportCount(int SportCount)
	{
		mSportCount = SportCount;
	}
	
	public int getSportOneMin()
	{
		return mSportOneMin;
	}
	
	public void setSportOneMin(int SportOneMin)
	{
		mSportOneMin = SportOneMin;
	}
	
	public int getActivity()
	{
		return mActivity;
	}
	
	public void setActivity(int Dayactivity)
	{
		mActivity = Dayactivity;
	}
	
	public int getReducingCalorie()
	{
		return mReducingCalorie;
	}
	
	public void setReducingCalorie(int reducingkal)
	{
		mReducingCalorie = reducingkal;
	}
	
	/**
	 * Each ST and ET string has its own getter and setter, so changing one of a pair leaves the
	 * other untouched.
	 */
	public String getBreakfastST()
	{
		return mBreakfastST;
	}
	
	public void setBreakfastST(String BreakfastST)
	{
		mBreakfastST = BreakfastST;
	}
	
	public String getBreakfastET()
	{
		return mBreakfastET;
	}
	
	public void setBreakfastET(String BreakfastET)
	{
		mBreakfastET = BreakfastET;
	}
	
	public String getLunchST()
	{
		return mLunchST;
	}
	
	public void setLunchST(String LunchST)
	{
		mLunchST = LunchST;
	}
	
	public String getLunchET()
	{
		return mLunchET;
	}
	
	public void setLunchET(String LunchET)
	{
		mLunchET = LunchET;
	}
	
	public String getDinnerST()
	{
		return mDinnerST;
	}
	
	public void setDinnerST(String DinnerST)
	{
		mDinnerST = DinnerST;
	}
	
	public String getDinnerET()
	{
		return mDinnerET;
	}
	
	public void setDinnerET(String DinnerET)
	{
		mDinnerET = DinnerET;
	}
	
	public String getForbiddenST1()
	{
		return mForbiddenST1;
	}
	
	public void setForbiddenST1(String ForbiddenST1)
	{
		mForbiddenST1 = ForbiddenST1;
	}
	
	public String getForbiddenET1()
	{
		return mForbiddenET1;
	}
	
	public void setForbiddenET1(String ForbiddenET1)
	{
		mForbiddenET1 = ForbiddenET1;
	}
	
	public String getForbiddenST2()
	{
		return mForbiddenST2;
	}
	
	public void setForbiddenST2(String ForbiddenST2)
	{
		mForbiddenST2 = ForbiddenST2;
	}
	
	public String getForbiddenET2()
	{
		return mForbiddenET2;
	}
	
	public void setForbiddenET2(String ForbiddenET2)
	{
		mForbiddenET2 = ForbiddenET2;
	}
	
}
