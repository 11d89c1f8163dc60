/*
 * Carries one body measurement (date and time, user profile values, weight in two units, BMI, BMR
 * and body-composition figures) and lets Android pass it between components as a Parcelable.
 * writeToParcel writes every field in declaration order, and the private Parcel constructor,
 * reached only through CREATOR, reads them back in the same order with the same int or float type.
 * The two lists must stay in step. Ints and floats both take four bytes, so a swapped pair such as
 * mKWeight and mLWeight reads back as reinterpreted bits instead of failing. The remaining members
 * are plain accessors over package-private fields.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IHealthData implements Parcelable {
	
	/**
	 * Date parts are separate ints with no range check, so a value such as month 13 is kept and
	 * parcelled unchanged.
	 */
	int mYear; //Measurement time(Year)
	int mMonth; //Measurement time(Month)
	int mDay; //Measurement time(Day)
	int mHour; //Measurement time(Hour)
	int mMinute; //Measurement time(Minute)
	int mCode; //User code
	int mGender; //Gender
	int mCHeight; //Height(cm)
	int mIHeight; //Height(inch)
	int mAge; //Age
	int mCal; //Unit of weight and BMI data
	float mKWeight; //Weight in Kg
	/**
	 * Pounds are an int while kilograms are a float, so a weight such as 150.6 lb must be rounded
	 * or truncated by the caller; nothing here derives one unit from the other.
	 */
	int mLWeight; //Weight in Pound
	float mBMI; //Body Mass Index
	int mBMR; //Basal Metabolism Rate(BMR)
	float mBf; //Body Fat Percentage
	float mBm; //Body Muscle Rate
	float mBn;
	float mBw; //Body Water Percentage
	int mStatus; //Measurement method
	float mWater;
	float mMuscle; //Muscle Mass
	float mBone;
	float mImpedance; //Impedance
	float mVisceralFatLevel;	//Visceral Fat Level
	
	/**
	 * Stores each argument as given, with no validation or unit conversion, so callers must keep
	 * the kilogram and pound weights, and the centimetre and inch heights, consistent themselves.
	 */
	public IHealthData(int year, int month, int day,
			int hour, int minute, int code, int gender,
			int cheight, int iheight, int age, int cal,
			float kweight, int lweight, float bmi, int bmr,
			float bf, float bm, float bn, float bw,
			int status, float water, float muscle, float bone,
			float impedance, float visceralfatlevel) {
		
		super();
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mHour = hour;
		this.mMinute = minute;
		this.mCode = code;
		this.mGender = gender;
		this.mCHeight = cheight;
		this.mIHeight = iheight;
		this.mAge = age;
		this.mCal = cal;
		this.mKWeight = kweight;
		this.mLWeight = lweight;
		this.mBMI = bmi;
		this.mBMR = bmr;
		this.mBf = bf;
		this.mBm = bm;
		this.mBn = bn;
		this.mBw = bw;
		this.mStatus = status;
		this.mWater = water;
		this.mMuscle = muscle;
		this.mBone = bone;
		this.mImpedance = impedance;
		this.mVisceralFatLevel = visceralfatlevel;
	}
	 
	@Override
	public int describeContents() {
		// Zero tells Android the parcelled data holds no file descriptors; only ints and floats
		// are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		
		// This order is the wire format: 25 four-byte values, 100 bytes of payload, read back by
		// the Parcel constructor in exactly this sequence; flags are ignored.
		dest.writeInt(this.mYear);
		dest.writeInt(this.mMonth);
		dest.writeInt(this.mDay);
		dest.writeInt(this.mHour);
		dest.writeInt(this.mMinute);
		dest.writeInt(this.mCode);
		dest.writeInt(this.mGender);
		dest.writeInt(this.mCHeight);
		dest.writeInt(this.mIHeight);
		dest.writeInt(this.mAge);
		dest.writeInt(this.mCal);
		dest.writeFloat(this.mKWeight);
		dest.writeInt(this.mLWeight);
		dest.writeFloat(this.mBMI);
		dest.writeInt(this.mBMR);
		dest.writeFloat(this.mBf);
		dest.writeFloat(this.mBm);
		dest.writeFloat(this.mBn);
		dest.writeFloat(this.mBw);
		dest.writeInt(this.mStatus);
		dest.writeFloat(this.mWater);
		dest.writeFloat(this.mMuscle);
		dest.writeFloat(this.mBone);
		dest.writeFloat(this.mImpedance);
		dest.writeFloat(this.mVisceralFatLevel);
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
	 * it stops IHealthData from being read back; newArray supplies typed arrays for parcelled
	 * lists.
	 */
	public static final Parcelable.Creator<IHealthData> CREATOR
		        = new Parcelable.Creator<IHealthData>() {
		        public IHealthData createFromParcel(Parcel in) {
		            return new IHealthData(in);
		        }
		
		        public IHealthData[] newArray(int size) {
		            return new IHealthData[size];
		        }
		    };

	/**
	 * Each read must match the type and position of the corresponding write; adding a field means
	 * inserting a write and a read at the same position in both methods.
	 */
	private IHealthData(Parcel in) {
		this.mYear = in.readInt(); 
		this.mMonth = in.readInt(); 
		this.mDay = in.readInt(); 
		this.mHour = in.readInt(); 
		this.mMinute = in.readInt(); 
		this.mCode = in.readInt(); 
		this.mGender = in.readInt(); 
		this.mCHeight = in.readInt(); 
		this.mIHeight = in.readInt(); 
		this.mAge = in.readInt(); 
		this.mCal = in.readInt(); 
		this.mKWeight = in.readFloat(); 
		this.mLWeight = in.readInt(); 
		this.mBMI = in.readFloat(); 
		this.mBMR = in.readInt(); 
		this.mBf = in.readFloat(); 
		this.mBm = in.readFloat(); 
		this.mBn = in.readFloat(); 
		this.mBw = in.readFloat(); 
		this.mStatus = in.readInt(); 
		this.mWater = in.readFloat(); 
		this.mMuscle = in.readFloat(); 
		this.mBone= in.readFloat(); 
		this.mImpedance = in.readFloat(); 
		this.mVisceralFatLevel = in.readFloat();
	}
	
	/**
	 * Setters change the object in place without checks; values already written to a Parcel are
	 * copies, so later setter calls do not affect them.
	 */
	public int getYear() {
		return mYear;
	}

	public void setYear(int mYear) {
		this.mYear = mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int mDay) {
		this.mDay = mDay;
	}

	public int getHour() {
		return mHour;
	}

	public void setHour(int mHour) {
		this.mHour = mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int mMinute) {
		this.mMinute = mMinute;
	}

	public int getCode() {
		return mCode;
	}

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int mGender) {
		this.mGender = mGender;
	}

	public int getCHeight() {
		return mCHeight;
	}

	public void setCHeight(int mCHeight) {
		this.mCHeight = mCHeight;
	}

	public int getIHeight() {
		return mIHeight;
	}

	public void setIHeight(int mIHeight) {
		this.mIHeight = mIHeight;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int mAge) {
		this.mAge = mAge;
	}
	
	public int getCal() {
		return mCal;
	}

	public void setCal(int mCal) {
		this.mCal = mCal;
	}

	public float getKWeight() {
		return mKWeight;
	}

	public void setKWeight(float mKWeight) {
		this.mKWeight = mKWeight;
	}

	public int getLWeight() {
		return mLWeight;
	}

	public void setLWeight(int mLWeight) {
		this.mLWeight = mLWeight;
	}

	public float getBMI() {
		return mBMI;
	}

	public void setBMI(float mBMI) {
		this.mBMI = mBMI;
	}

	public int getBMR() {
		return mBMR;
	}

	public void setBMR(int mBMR) {
		this.mBMR = mBMR;
	}

	public float getBf() {
		return mBf;
	}

	public void setBf(float mBf) {
		this.mBf = mBf;
	}

	public float getBm() {
		return mBm;
	}

	public void setBm(float mBm) {
		this.mBm = mBm;
	}

	public float getBn() {
		return mBn;
	}

	public void setBn(float mBn) {
		this.mBn = mBn;
	}

	public float getBw() {
		return mBw;
	}

	public void setBw(float mBw) {
		this.mBw = mBw;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	public float getWater() {
		return mWater;
	}

	public void setWater(float mWater) {
		this.mWater = mWater;
	}

	public float getMuscle() {
		return mMuscle;
	}

	public void setMuscle(float mMuscle) {
		this.mMuscle = mMuscle;
	}

	public float getBone() {
		return mBone;
	}

	public void setBone(float mBone) {
		this.mBone = mBone;
	}

	public float getImpedance() {
		return mImpedance;
	}

	public void setImpedance(float mImpedance) {
		this.mImpedance = mImpedance;
	}
	
	public float getVisceralFatLevel() {
		return mVisceralFatLevel;
	}

	public void setVisceralFatLevel(float mVisceralFatLevel) {
		this.mVisceralFatLevel = mVisceralFatLevel;
	}
}
