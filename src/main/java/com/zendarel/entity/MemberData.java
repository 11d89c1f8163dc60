/*
 * Holds one member's profile, password, notification contacts and Bp/Bs flag settings, and moves
 * it between Android components as a Parcelable. The two public constructors fill a fixed subset
 * of fields. The paired getters and setters set the rest, and none of them validate or copy their
 * input. writeToParcel and the private Parcel constructor must keep the same order, because
 * CREATOR rebuilds an instance by reading values back by position. Two helpers derive values for
 * outside use: a hyphen-separated birthday string and a numeric area ID looked up from the static
 * area table.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberData implements android.os.Parcelable{
	 
	String mAccount;
	String mName;
	String mNickname;
	String mBirDay;
	String mGender;
	String mAggrement;
	String mPhone;
	String mEmail;
	String mArea;
	String mPassword;
	String mProfileImg;
	String mOldPassword; // for member password modify
	String mNoticeEmail1;
	String mNoticeEmail2;
	String mNoticePhone1;
	String mNoticePhone2;
	/**
	 * Neither public constructor sets this; only setSearialNumber does. It is still written to and
	 * read from the parcel, so it stays null until set and then survives parcelling.
	 */
	String mSN;
	/**
	 * writeToParcel does not write these four notice flags or the mBpDay, mBpDayflag, mBsDay and
	 * mBsDayflag fields. An instance rebuilt through CREATOR therefore has them back at null or 0,
	 * whatever they held before.
	 */
	int mNoticeEmailflag1;
	int mNoticeEmailflag2;
	int mNoticePhoneflag1;
	int mNoticePhoneflag2;
	String mBpDay;
	int mBpDayflag;
	int mBpHighFlag;
	int mBpMeassureFlag;
	String mBsDay;
	int mBsDayflag;
	int mBsHighFlag;
	int mBsMeassureFlag;
	/**
	 * An entry's position in this array is the offset getAreaID adds to its base, so reordering or
	 * inserting entries changes the IDs returned for existing area names. getAreaArray hands out
	 * this same array object.
	 */
	static final String[] arrAreaTypeName = new String[] { "台北市" , "新北市" , "台中市", "台南市", "高雄市" , "其他"};
	
	/**
	 * In this short form the notice contacts, every int flag and the serial number keep their
	 * defaults of null and 0.
	 */
	public MemberData(String Account, String Name, String Nickname, String Birday,
					String Gender, String Aggrement, String Phone, String Email, 
					String Area, String Password, String Profileimg, String Oldpassword) 
	{
		mAccount = Account;
		mName = Name;
		mNickname = Nickname;
		mBirDay = Birday;
		mGender = Gender;
		mAggrement = Aggrement;
		mPhone = Phone;
		mEmail = Email;
		mArea = Area;
		mPassword = Password;
		mProfileImg = Profileimg;
		mOldPassword = Oldpassword;		
	}
	
	/**
	 * Adds the four notice contacts and the four High/Meassure flags. The notice flag ints, the
	 * Bp/Bs day fields and mSN still stay at null or 0.
	 */
	public MemberData( String Account, String Name, String Nickname, String Birday,
					String Gender, String Aggrement, String Phone, String Email, 
					String Area, String Password, String Profileimg, String Oldpassword,
					String NoticeMail1, String NoticeMail2, String NoticePhone1, String NoticePhone2,
					int BpHighFlag, int BpMeassureFlag, int BsHighFlag, int BsMeassureFlag) 
	{
		mAccount = Account;
		mName = Name;
		mNickname = Nickname;
		mBirDay = Birday;
		mGender = Gender;
		mAggrement = Aggrement;
		mPhone = Phone;
		mEmail = Email;
		mArea = Area;
		mPassword = Password;
		mProfileImg = Profileimg;
		mOldPassword = Oldpassword;		
		mNoticeEmail1 = NoticeMail1;
		mNoticeEmail2 = NoticeMail2;
		mNoticePhone1 = NoticePhone1;
		mNoticePhone2 = NoticePhone2;
		mBpHighFlag = BpHighFlag;
		mBpMeassureFlag = BpMeassureFlag;
		mBsHighFlag = BsHighFlag;
		mBsMeassureFlag = BsMeassureFlag;
	}

	/**
	 * No file descriptors are written into the parcel, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seventeen strings and then four ints, and the private Parcel constructor reads them
	 * in exactly this order. Adding, removing or moving a write here without the matching read
	 * shifts every later field into the wrong member.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mAccount);
		out.writeString(mName);
		out.writeString(mNickname);
		out.writeString(mBirDay);
		out.writeString(mGender);
		out.writeString(mAggrement);
		out.writeString(mPhone);
		out.writeString(mEmail);
		out.writeString(mArea);
		out.writeString(mPassword);
		out.writeString(mProfileImg);
		out.writeString(mOldPassword);
		out.writeString(mSN);
		out.writeString(mNoticeEmail1);
		out.writeString(mNoticeEmail2);
		out.writeString(mNoticePhone1);
		out.writeString(mNoticePhone2);
		out.writeInt(mBpHighFlag);
		out.writeInt(mBpMeassureFlag);
		out.writeInt(mBsHighFlag);
		out.writeInt(mBsMeassureFlag);
	}
	
	private MemberData(Parcel in)
	{
		mAccount = in.readString();
		mName = in.readString();
		mNickname = in.readString();
		mBirDay = in.readString();
		mGender = in.readString();
		mAggrement = in.readString();
		mPhone = in.readString();
		mEmail = in.readString();
		mArea = in.readString();
		mPassword = in.readString();
		mProfileImg = in.readString();
		mOldPassword = in.readString();
		mSN = in.readString();
		mNoticeEmail1 = in.readString();
		mNoticeEmail2 = in.readString();
		mNoticePhone1 = in.readString();
		mNoticePhone2 = in.readString();
		mBpHighFlag = in.readInt();
		mBpMeassureFlag = in.readInt();
		mBsHighFlag = in.readInt();
		mBsMeassureFlag = in.readInt();
	}

	public String getAccount()
	{
		return mAccount;
	}
	
	public void setAccount(String Account)
	{
		mAccount = Account;
	}	
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String Name)
	{
		mName = Name;
	}	
	
	public String getNickname()
	{
		return mNickname;
	}
	
	public void setNickname(String Nickname)
	{
		mNickname = Nickname;
	}	
	
	public String getBirDay()
	{
		return mBirDay;
	}
	
	/**
	 * Rebuilds the birthday from characters 0-3, 5-6 and 8-9 joined with hyphens, ignoring
	 * whatever sits at positions 4 and 7; for example, 1985/03/07 gives 1985-03-07. mBirDay must
	 * be non-null and at least 10 characters long, or substring throws.
	 */
	public String getBirDayforWS()
	{
		String BirDayWS = "";
		BirDayWS = BirDayWS + mBirDay.substring(0, 4) ;
		BirDayWS = BirDayWS + "-" ;
		BirDayWS = BirDayWS + mBirDay.substring(5, 7) ;
		BirDayWS = BirDayWS + "-" ;
		BirDayWS = BirDayWS + mBirDay.substring(8, 10) ;
			
		return BirDayWS;
	}
	
	public void setBirDay(String BirDay)
	{
		mBirDay = BirDay;
	}	
	
	public String getGender()
	{
		return mGender;
	}
	
	public void setGender(String Gender)
	{
		mGender = Gender;
	}	
	
	public String getAggrement()
	{
		return mAggrement;
	}
	
	public void setAggrement(String Aggrement)
	{
		mAggrement = Aggrement;
	}	
	
	public String getPhone()
	{
		return mPhone;
	}
	
	public void setPhone(String Phone)
	{
		mPhone = Phone;
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String Email)
	{
		mEmail = Email;
	}	
	
	public String getArea()
	{
		return mArea;
	}
	
	public static String[] getAreaArray()
	{
		return arrAreaTypeName;
	}
	
	/**
	 * Compares mArea with each table entry using exact equals and adds the matching index to 1400,
	 * so the third entry (index 2) gives 1402. With no match the base 1400 is returned. A null
	 * mArea throws NullPointerException.
	 */
	public int getAreaID()
	{
		int AreaID = 1400;	// 查區域ID，未找到則為1400
		for(int i = 0; i < arrAreaTypeName.length; i++)
		{
			if(mArea.equals(arrAreaTypeName[i]))
			{
				AreaID = AreaID + i;
				break;
			}
		}
		return AreaID;		
	}
	
	public void setArea(String Area)
	{
		mArea = Area;
	}	
	
	public String getPassword()
	{
		return mPassword;
	}
	
	public void setPassword(String Password)
	{
		mPassword = Password;
	}
	
	public String getProfileImg()
	{
		return mProfileImg;
	}
	
	public void setProfileImg(String Profileimg)
	{
		mProfileImg = Profileimg;
	}
	
	public String getOldPassword()
	{
		return mOldPassword;
	}
	
	public void setOldPassword(String Oldpassword)
	{
		mOldPassword = Oldpassword;
	}
	public String getNoticeMail_1()
	{
		return mNoticeEmail1;
	}
	
	public int getNoticeMailFlag_1()
	{
		return mNoticeEmailflag1;
	}
	
	public void setNoticeMail_1(String email)
	{
		mNoticeEmail1 = email;
	}
	
	public void setNoticeMailFlag_1(int flag)
	{
		mNoticeEmailflag1 = flag;
	}
	
	public String getNoticeMail_2()
	{
		return mNoticeEmail2;
	}
	
	public int getNoticeMailFlag_2()
	{
		return mNoticeEmailflag2;
	}
	
	public void setNoticeMail_2(String email)
	{
		mNoticeEmail2 = email;
	}
	
	public void setNoticeMailFlag_2(int flag)
	{
		mNoticeEmailflag2 = flag;
	}
	
	public String getNoticePhone_1()
	{
		return mNoticePhone1;
	}
	
	public int getNoticePhoneFlag_1()
	{
		return mNoticePhoneflag1;
	}
	
	public void setNoticePhone_1(String phone)
	{
		mNoticePhone1 = phone;
	}
	
	public void setNoticePhoneFlag_1(int flag)
	{
		mNoticePhoneflag1 = flag;
	}
	
	public String getNoticePhone_2()
	{
		return mNoticePhone2;
	}
	
	public int getNoticePhoneFlag_2()
	{
		return mNoticePhoneflag2;
	}
	
	public void setNoticePhone_2(String phone)
	{
		mNoticePhone2 = phone;
	}
	
	public void setNoticePhoneFlag_2(int flag)
	{
		mNoticePhoneflag2 = flag;
	}
	
	public String getBpDay()
	{
		return mBpDay;
	}
	
	public int getBpDayFlag()
	{
		return mBpDayflag;
	}
	
	public void setBpDay(String day)
	{
		mBpDay = day;
	}
	
	public void setBpDayFlag(int flag)
	{
		mBpDayflag = flag;
	}
	
	public int getBpHighFlag()
	{
		return mBpHighFlag;
	}
	
	public int getBpMeassureFlag()
	{
		return mBpMeassureFlag;
	}
	
	public void setBpHighFlag(int flag)
	{
		mBpHighFlag = flag;
	}
	
	public void setBpMeassureFlag(int flag)
	{
		mBpMeassureFlag = flag;
	}
	
	public String getBsDay()
	{
		return mBsDay;
	}
	
	public int getBsDayFlag()
	{
		return mBsDayflag;
	}
	
	public void setBsDay(String day)
	{
		mBsDay = day;
	}
	
	public void setBsDayFlag(int flag)
	{
		mBsDayflag = flag;		
	}
	
	public int getBsHighFlag()
	{
		return mBsHighFlag;
	}
	
	public int getBsMeassureFlag()
	{
		return mBsMeassureFlag;
	}
	
	public void setBsHighFlag(int flag)
	{
		mBsHighFlag = flag;
	}
	
	public void setBsMeassureFlag(int flag)
	{
		mBsMeassureFlag = flag;
	}
	
	public String getSearialNumber()
	{
		return mSN;
	}

	public void setSearialNumber(String sn)
	{
		mSN = sn;
	}
	
	/**
	 * Parcelable requires this static field named CREATOR; createFromParcel delegates to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<MemberData> CREATOR = new Parcelable.Creator<MemberData>() 
	{
        public MemberData createFromParcel(Parcel in) 
        {
        	return new MemberData(in);
        }

        public MemberData[] newArray(int size) 
        {
        	return new MemberData[size];
        }		

	};
}
