/*
 * Every public method is a thin wrapper that builds SQL and hands it to a few private helpers at
 * the end of the class. list, one, count and join read rows as text and map them; upd, upsert and
 * put write rows; cv packs values by a comma-separated column list. Because cv and the row mappers
 * work by position, each column constant must stay in step with the array that fills it and the
 * indexes that read it back. Band readings first collect in the Temp tables and are merged into
 * the real tables by record time or date. Cheering-group lists are cached per group, joined with
 * member profiles to fill in avatars, and pruned by day once aged.
 */
package com.zendarel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcelable;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.AlarmClockRecord;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.CommentData;
import com.zendarel.entity.FoodCalorie;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.MealCalorieData;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MealRecord;
import com.zendarel.entity.MemberData;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportClass;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportItem;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.StepRank;
import com.zendarel.entity.UrgeGroup;
import com.zendarel.entity.UrgeMessageReplyInfo;
import com.zendarel.entity.UrgePartnerInfo;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.entity.WeightRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import tw.com.lanritro.Pedometer_Object;

/**
 * The app's local store, SoHappyDB.db: the login session, cached settings and pages, and the
 * records of every kind. Record tables follow the entity constructors. A record counts as not
 * uploaded while it has no server id or its update flag is 1; a successful upload stores the
 * server id and sets the flag to 0. Dates are kept as the app writes them ("yyyy/MM/dd ...");
 * day ranges compare the first ten characters with '-' read as '/'.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/** The cheering-group lists whose refresh time is kept by updateUrgeLastUpdated. */
	public enum UrgeDataItem { UrgeMessageList, UrgeFriendList, UrgeStepRank }

	private static final String DB_NAME = "SoHappyDB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs the next time
	 * the database is opened.
	 */
	private static final int DB_VERSION = 17;
	// Cached meals, comments, cheer messages and ranks older than this are "aged"; the download
	// services fetch the same 90-day window again.
	private static final int AGED_DAYS = 90;

	private static final String IMG = "Img1,Img2,Img3,Img4,Img5,Img6,Img7,Img8,Img9";
	/**
	 * Turns the column list into DDL: each comma becomes " BLOB," and a final " BLOB" is appended,
	 * giving "Img1 BLOB,Img2 BLOB,...,Img9 BLOB".
	 */
	private static final String IMG_DDL = IMG.replace(",", " BLOB,") + " BLOB";
	/**
	 * Column order of WeightRecord as cv writes it and weights() reads it back; weight() must list
	 * its values in exactly this order, or values land in the wrong columns.
	 */
	private static final String W = "UserName,Date,Weight,BodyFat,WaistLine,Buttock,Bone,Muscle,Water,UpdateFlag,ServerID,"
			+ "Impedance,BasalMetabolism,VisceralFatLevel,Status,AutoMeasure,MacAddress,LastUpdate";
	/**
	 * The same positional rule holds for this and the following lists: bp(), bg(), meal(),
	 * sport(), the alarm and message writers and the index-based mappers all follow them.
	 */
	private static final String BP = "UserName,Date,SBP,DBP,Pulse,Remark,ServerId,UpdateFlag,IRPDFlag";
	private static final String BG = "UserName,Date,MeasurePeriod,GLU,Remark,ServerId,UpdateFlag";
	private static final String MR = "UserId,MealType,MealDate,MealTime,Memo,ServerId,UpdateFlag,MealUpdateDate,CommentId,Heat,FoodDataBase";
	private static final String SR = "UserId,SportType,SportTypeName,TextRemark,Calorie,RunMinutes,RecordTime,Distance,FootSteps,AutoMeasure,ServerId,UpdateFlag";
	private static final String SL = "UserId,SleepStartTime,SleepEndTime,LightMinutes,DeepMinutes,AwakeMinutes,SleepRawData,ServerId,UpdateFlag";
	private static final String HR = "UserId,HeartRateDate,HeartRateValueArray,ServerId,UploadFlag,LastUpdate";
	private static final String A5 = "UserId,SleepUTC,SleepArray,ServerId,UploadFlag";
	private static final String SC = "UserId,TargetFootSteps,RemindInterval,RemindStartTime,RemindEndTime,RemindLED,RemindShock,SuccessiveMeasure,ConfigTime";
	private static final String AC = "ClockNumber,IsOpen,ShockTime,Weeks,Hour,Minute,Uploaded";
	private static final String CAL = "MealId,Heat,MainFood,ProteinLow,ProteinMid,ProteinHigh,Sugar,Fruits,Vegetables,Oil,MilkLow,MilkFull,MilkSkim,Feedback";
	private static final String MSG = "GroupIdF,MessId,SenderName,HaveDays,Message,ProfileImgUrl,CreateDate,Flag,HaveMark1,HaveMark2,HaveMark3,"
			+ "Mark1Count,Mark2Count,Mark3Count,RelayCount,LastUpdated";
	private static final String PTN = "GroupIdF,UserId,UserName,ProfileImgUrl,HaveDays,FirstWeight,TargetWeight,LastWeight,Reduction,ReachedRate,"
			+ "TodaySteps,TodayStepsReachedRate,WeekSteps,WeekStepsReachedRate,JoinState,BpReachedRate,BgReachedRate,LastUpdated";

	/**
	 * Shared by SportRecord and SportRecordTemp, so one column list and one mapper serve both
	 * tables and rows can be copied between them unchanged.
	 */
	private static final String SPORT_DDL = "SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, SportType TEXT, SportTypeName TEXT, "
			+ "TextRemark TEXT, Calorie REAL, RunMinutes INTEGER, RecordTime TEXT, Distance TEXT, FootSteps INTEGER, AutoMeasure TEXT, "
			+ "ServerId INTEGER DEFAULT 0, UpdateFlag INTEGER, ImgUrl TEXT, " + IMG_DDL;
	/**
	 * Shared by HeartRateRecord and HeartRateRecordTemp, so putHeartRate and heartRates work on
	 * either table.
	 */
	private static final String HR_DDL = "HeartRateRecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, HeartRateDate TEXT, "
			+ "HeartRateValueArray TEXT, ServerId INTEGER, UploadFlag INTEGER, LastUpdate TEXT";
	/**
	 * Each entry is "Name(columns)". onCreate prefixes CREATE TABLE IF NOT EXISTS, and onUpgrade
	 * takes the text before '(' as the table to drop. AlarmClock and CallReminder are not listed;
	 * their own create methods drop and rebuild them.
	 */
	private static final String[] TABLES = {
		"UserInfo(UserId INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT UNIQUE, UserPwd TEXT, IsLogin INTEGER DEFAULT 0, "
			+ "LoginTime INTEGER DEFAULT 0, Height TEXT DEFAULT '0', Weight TEXT DEFAULT '', Birthday TEXT DEFAULT '', Gender TEXT DEFAULT '', "
			+ "HasGroup TEXT DEFAULT 'N', NoticeMail1 TEXT DEFAULT '', NoticeMail2 TEXT DEFAULT '', NoticePhone1 TEXT DEFAULT '', "
			+ "NoticePhone2 TEXT DEFAULT '', BpHighFlag INTEGER DEFAULT 0, BpMeassureFlag INTEGER DEFAULT 0, BsHighFlag INTEGER DEFAULT 0, "
			+ "BsMeassureFlag INTEGER DEFAULT 0)",
		"Setting(Name TEXT PRIMARY KEY, Value TEXT)",
		"HtmlData(UserName TEXT, HtmlKey TEXT, Html TEXT, PRIMARY KEY(UserName, HtmlKey))",
		"Pic(PicName TEXT PRIMARY KEY)",
		"BasicWeight(UserName TEXT, Type TEXT, Weight TEXT, BodyFat TEXT, Waistline TEXT, Buttocks TEXT, PRIMARY KEY(UserName, Type))",
		"ReminderSetting(ReminderType TEXT PRIMARY KEY, MeasureTimes INTEGER, RemindFlag INTEGER)",
		"MealLimit(MealLimitId INTEGER PRIMARY KEY AUTOINCREMENT, MealType TEXT, BeginTime TEXT, EndTime TEXT)",
		"WeightRecord(WeightRecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Date TEXT, Weight TEXT, BodyFat TEXT, WaistLine TEXT, "
			+ "Buttock TEXT, Bone TEXT, Muscle TEXT, Water TEXT, UpdateFlag INTEGER, ServerID TEXT, Impedance TEXT, BasalMetabolism TEXT, "
			+ "VisceralFatLevel TEXT, Status TEXT, AutoMeasure TEXT, MacAddress TEXT, LastUpdate TEXT)",
		"BloodPressure(RecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Date TEXT, SBP TEXT, DBP TEXT, Pulse TEXT, Remark TEXT, "
			+ "ServerId INTEGER, UpdateFlag INTEGER, IRPDFlag INTEGER)",
		"BloodGlucose(RecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Date TEXT, MeasurePeriod TEXT, GLU TEXT, Remark TEXT, "
			+ "ServerId INTEGER, UpdateFlag INTEGER)",
		"MealRecord(MealRecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, MealType TEXT, MealDate TEXT, MealTime TEXT, Memo TEXT, "
			+ "ServerId INTEGER, UpdateFlag INTEGER, MealUpdateDate TEXT, CommentId INTEGER, Heat REAL, FoodDataBase TEXT, " + IMG_DDL + ")",
		"MealCalorie(CalorieId INTEGER PRIMARY KEY AUTOINCREMENT, MealId INTEGER UNIQUE, Heat REAL, MainFood REAL, ProteinLow REAL, "
			+ "ProteinMid REAL, ProteinHigh REAL, Sugar REAL, Fruits REAL, Vegetables REAL, Oil REAL, MilkLow REAL, MilkFull REAL, "
			+ "MilkSkim REAL, Feedback TEXT)",
		"CommentData(CommentId INTEGER PRIMARY KEY AUTOINCREMENT, ServerId INTEGER UNIQUE, CommentDate TEXT, DisplayName TEXT, "
			+ "Comment TEXT, DetailDietIdList TEXT, Content TEXT)",
		"FoodCalorie(FoodCalorieId INTEGER PRIMARY KEY AUTOINCREMENT, FoodTypeId INTEGER, FoodName TEXT, UnitCount REAL, UnitName TEXT, "
			+ "CalorieValue REAL, CalorieUnit TEXT)",
		"SportRecord(" + SPORT_DDL + ")",
		"SportRecordTemp(" + SPORT_DDL + ")",
		"SportClass(ClassId TEXT PRIMARY KEY, ClassName TEXT, ClassOrder INTEGER)",
		"SportItem(ItemId TEXT PRIMARY KEY, ItemName TEXT, ClassId INTEGER, Cofficient REAL, ItemImg TEXT, ItemOrder INTEGER)",
		"SportConfig(SportConfigId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, TargetFootSteps INTEGER, RemindInterval INTEGER, "
			+ "RemindStartTime TEXT, RemindEndTime TEXT, RemindLED TEXT, RemindShock TEXT, SuccessiveMeasure TEXT, ConfigTime TEXT)",
		"SleepRecord(SleepRecordId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, SleepStartTime TEXT, SleepEndTime TEXT, "
			+ "LightMinutes INTEGER, DeepMinutes INTEGER, AwakeMinutes INTEGER, SleepRawData TEXT, ServerId INTEGER, UpdateFlag INTEGER)",
		"SleepRecordTemp(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, Date TEXT, SleepStatus INTEGER, IntensityLevel INTEGER, "
			+ "WalkSteps INTEGER)",
		"HeartRateRecord(" + HR_DDL + ")",
		"HeartRateRecordTemp(" + HR_DDL + ")",
		"A5SleepRecordTemp(SleepId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, SleepUTC TEXT, SleepArray TEXT, ServerId INTEGER, "
			+ "UploadFlag INTEGER)",
		"UrgeGroup(GroupIdF TEXT PRIMARY KEY, GroupName TEXT, Pwd TEXT, CreateDate TEXT, JoinState TEXT, MemberCount INTEGER, LastUpdated TEXT)",
		"UrgeRecentlyMsg(GroupIdF TEXT, MessId INTEGER, SenderName TEXT, HaveDays INTEGER, Message TEXT, ProfileImgUrl TEXT, CreateDate TEXT, "
			+ "Flag INTEGER, HaveMark1 INTEGER, HaveMark2 INTEGER, HaveMark3 INTEGER, Mark1Count INTEGER, Mark2Count INTEGER, "
			+ "Mark3Count INTEGER, RelayCount INTEGER, LastUpdated TEXT, PRIMARY KEY(GroupIdF, MessId))",
		"UrgePartner(GroupIdF TEXT, UserId INTEGER, UserName TEXT, ProfileImgUrl TEXT, HaveDays INTEGER, FirstWeight REAL, TargetWeight REAL, "
			+ "LastWeight REAL, Reduction REAL, ReachedRate REAL, TodaySteps INTEGER, TodayStepsReachedRate REAL, WeekSteps INTEGER, "
			+ "WeekStepsReachedRate REAL, JoinState TEXT, BpReachedRate REAL, BgReachedRate REAL, LastUpdated TEXT, PRIMARY KEY(GroupIdF, UserName))",
		"UrgeFriendProfile(GroupIdF TEXT, UserName TEXT, DisplayName TEXT, ProfileImgUrl TEXT, JoinState TEXT, LastUpdated TEXT, "
			+ "PRIMARY KEY(GroupIdF, UserName))",
		"UrgeMessageReply(MessId TEXT, SenderName TEXT, Message TEXT, ProfileImgUrl TEXT, CreateDate TEXT, LastUpdated TEXT, "
			+ "PRIMARY KEY(MessId, SenderName, CreateDate))",
		"UrgeStepRank(GroupIdF TEXT, StartDate TEXT, EndDate TEXT, UserName TEXT, ProfileImgUrl TEXT, Steps INTEGER, JoinState TEXT, LastUpdated TEXT)",
		"UrgeLastUpdated(GroupIdF TEXT, Item TEXT, StartDate TEXT, EndDate TEXT, LastUpdated TEXT, PRIMARY KEY(GroupIdF, Item, StartDate, EndDate))"
	};

	// Daily exchanges of the six food groups (whole grains in bowls, protein, dairy in cups,
	// vegetables, fruit, oils and nuts) by daily energy need, after Taiwan's daily food guide.
	private static final int[] GUIDE_KCAL = { 1200, 1500, 1800, 2000, 2200, 2500, 2700 };
	/**
	 * Row i belongs to GUIDE_KCAL[i], and its six columns follow the food-group order in the
	 * comment above.
	 */
	private static final String[][] GUIDE = {
		{ "1.5", "3", "1.5", "3", "2", "4" }, { "2.5", "4", "1.5", "3", "2", "4" }, { "3", "5", "1.5", "3", "2", "5" },
		{ "3", "6", "1.5", "4", "3", "6" }, { "3.5", "6", "1.5", "4", "3.5", "6" }, { "4", "7", "1.5", "5", "4", "7" },
		{ "4", "8", "2", "5", "4", "8" } };

	// meal_kal's food calorie table: food group (1 grains, 2 protein foods, 3 dairy, 4 vegetables, 5 fruit, 6 oils and nuts),
	// food, amount, unit, kcal.
	private static final String[] FOOD_CALORIE = { "1,Cooked rice,1, bowl,280", "1,White toast,1, slice,70", "1,Sweet potato,1, small,140",
		"2,Chicken breast,100, g,165", "2,Egg,1, egg,75", "2,Tofu,1, block,75", "3,Whole milk,240, ml,150", "3,Low-fat milk,240, ml,120",
		"3,Cheese,1, slice,70", "4,Broccoli,100, g,25", "4,Cabbage,100, g,25", "4,Carrot,100, g,40", "5,Apple,1, small,60",
		"5,Banana,1, medium,120", "5,Orange,1, medium,60", "6,Vegetable oil,1, teaspoon,45", "6,Peanuts,10, g,45", "6,Butter,1, teaspoon,45" };

	/**
	 * Used only to resolve meal type names from string resources.
	 */
	private final Context mContext;

	public DatabaseHelper(Context context) {
		// SQLiteOpenHelper opens the file lazily: onCreate or onUpgrade runs on the first
		// getWritableDatabase call made through db(), not here.
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run a second time without failing on tables that are already
		// there.
		for (String t : TABLES)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + t);
		// Both helpers drop their table first, so every run of onCreate also resets the three
		// alarms and the call switch.
		createAlarmClockTableV17(db);
		createCallReminderTableV17(db);
		// Seeds the calorie list once, on creation. Appending ", kcal" yields six comma pieces:
		// "2,Egg,1, egg,75, kcal" fills FoodTypeId, FoodName, UnitCount, UnitName, CalorieValue
		// and CalorieUnit in that order. The INTEGER and REAL column affinities turn the numeric
		// text into numbers.
		for (String f : FOOD_CALORIE)
			db.insert("FoodCalorie", null, cv("FoodTypeId,FoodName,UnitCount,UnitName,CalorieValue,CalorieUnit", (Object[]) (f + ", kcal").split(",")));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String t : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + t.substring(0, t.indexOf('(')));
		onCreate(db);
	}

	/** (Re)creates the three band alarm clocks, all off, as after unbinding a band. */
	public void createAlarmClockTableV17(SQLiteDatabase db) {
		// Dropping first lets this run against an existing database and put clocks 1 to 3 back to
		// defaultAlarm's values.
		db.execSQL("DROP TABLE IF EXISTS AlarmClock");
		db.execSQL("CREATE TABLE AlarmClock(ClockNumber INTEGER PRIMARY KEY, IsOpen INTEGER, ShockTime INTEGER, Weeks TEXT, "
				+ "Hour INTEGER, Minute INTEGER, Uploaded INTEGER)");
		for (int i = 1; i <= 3; i++)
			db.insert("AlarmClock", null, alarmValues(defaultAlarm(i)));
	}

	/** (Re)creates the band's incoming-call reminder switch, off. */
	public void createCallReminderTableV17(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS CallReminder");
		db.execSQL("CREATE TABLE CallReminder(Id INTEGER PRIMARY KEY, CallSwitch INTEGER)");
		// Id is always 1: getCallReminderSetting and updateCallReminderSetting address only this
		// single row.
		db.execSQL("INSERT INTO CallReminder(Id, CallSwitch) VALUES (1, 0)");
	}

	// ---------------------------------------------------------------- user and session

	/** The logged-in user; name and password are "" when nobody is logged in. */
	public UserInfo getLoginUserInfo() {
		// insertUser clears IsLogin for everyone before setting it, so at most one row matches;
		// the LoginTime order decides only if several ever did.
		return user("SELECT UserName,UserPwd FROM UserInfo WHERE IsLogin=1 ORDER BY LoginTime DESC LIMIT 1");
	}

	/** The user who logged in last, still known after logging out. */
	public UserInfo getPreLoginUserInfo() {
		// Ignores IsLogin, so the most recent login is still returned after logoutUser; LoginTime
		// holds the millisecond clock that insertUser stores.
		return user("SELECT UserName,UserPwd FROM UserInfo ORDER BY LoginTime DESC LIMIT 1");
	}

	/** Logs the user in, adding the account on its first login. */
	public void insertUser(String name, String pwd, Context context) {
		// Clearing every flag first keeps a single logged-in user.
		db().execSQL("UPDATE UserInfo SET IsLogin=0");
		ContentValues v = cv("UserPwd,IsLogin,LoginTime", pwd, 1, System.currentTimeMillis());
		// UserName is UNIQUE, so a returning user is updated in place. Only when no row has the
		// name is a new row inserted, with the name added to the same values.
		if (upd("UserInfo", v, "UserName=?", name) == 0) {
			v.put("UserName", name);
			db().insert("UserInfo", null, v);
		}
	}

	public void logoutUser() {
		// Rows are kept, so getPreLoginUserInfo still finds the last user.
		db().execSQL("UPDATE UserInfo SET IsLogin=0");
	}

	/** The local id of the user, 0 for an unknown name. */
	public int getUserIdByUserName(String name) {
		// count reads the first column as a number, so the id itself comes back, and 0 when no row
		// matches.
		return count("SELECT UserId FROM UserInfo WHERE UserName=?", nz(name));
	}

	/** "0" when unset. */
	public String getUserHeight(String user) { return userField(user, "Height", "0"); }
	/**
	 * Like every field setter here, this only updates an existing row; for a name missing from
	 * UserInfo nothing is written.
	 */
	public void updateUserHeight(String user, String height) { setUserField(user, "Height", height); }
	public String getUserWeight(String user) { return userField(user, "Weight", ""); }
	public void updateUserWeight(String user, String weight) { setUserField(user, "Weight", weight); }
	/** "yyyy/MM/dd", "" when unset. */
	public String getBirthdayInUserTable(String user) { return userField(user, "Birthday", ""); }
	public void updateBirthdayInUserTable(String user, String birthday) { setUserField(user, "Birthday", birthday); }
	/** "1" for male, "0" for female, "" when unset. */
	public String getGenderInUserTable(String user) { return userField(user, "Gender", ""); }
	/** Takes the plan's gender ("true" for male, as GetMemberPlan sends it) and keeps it as its readers read it. */
	public void updateGenderInUserTable(String user, String gender) { setUserField(user, "Gender", Boolean.parseBoolean(gender) || "1".equals(gender) ? "1" : "0"); }
	/** "Y" when the user belongs to a cheering group, otherwise "N". */
	public String getHasGroup(String user) { return userField(user, "HasGroup", "N"); }
	/**
	 * Stored as given; getHasGroup falls back to "N" only when the value is NULL or empty.
	 */
	public void updateHasGroup(String user, String hasGroup) { setUserField(user, "HasGroup", hasGroup); }

	/** Fills the user's emergency contacts and notice flags into md ("" and 0 when none are kept). */
	public void getConcernList(String user, MemberData md) {
		// x -> x keeps each row as its raw column array.
		List<String[]> r = list(x -> x, "SELECT NoticeMail1,NoticeMail2,NoticePhone1,NoticePhone2,BpHighFlag,BpMeassureFlag,BsHighFlag,"
				+ "BsMeassureFlag FROM UserInfo WHERE UserName=?", nz(user));
		// Without a row, eight nulls stand in: nz turns each mail and phone into "", and n turns
		// each flag into 0 because parsing null throws and is caught.
		String[] c = r.isEmpty() ? new String[8] : r.get(0);
		md.setNoticeMail_1(nz(c[0]));
		md.setNoticeMail_2(nz(c[1]));
		md.setNoticePhone_1(nz(c[2]));
		md.setNoticePhone_2(nz(c[3]));
		md.setBpHighFlag(n(c[4]));
		md.setBpMeassureFlag(n(c[5]));
		md.setBsHighFlag(n(c[6]));
		md.setBsMeassureFlag(n(c[7]));
	}

	// ---------------------------------------------------------------- push, cached pages, pictures

	/** null until a push registration id is stored. */
	public String GetC2DMRegId() { return setting("C2DMRegId", null); }
	/**
	 * Each setting is a single Name/Value row written with put, so storing a name again replaces
	 * its earlier value.
	 */
	public void InsertC2DMRegId(String regId) { setSetting("C2DMRegId", regId); }
	/** "Y" (the default) plays a sound for push messages, "N" does not. */
	public String GetC2DMRingtoneActive() { return setting("C2DMRingtoneActive", "Y"); }
	public void InsertC2DMRingtoneActive(String active) { setSetting("C2DMRingtoneActive", active); }
	/** null until chosen; "" means no sound. */
	public String GetC2DMRingtoneUri() { return setting("C2DMRingtoneUri", null); }
	public void InsertC2DMRingtoneUri(String uri) { setSetting("C2DMRingtoneUri", uri); }
	/**
	 * A missing or non-numeric stored index reads as 0.
	 */
	public int GetC2DMRingtoneSelectedIndex() { return n(setting("C2DMRingtoneSelectedIndex", "0")); }
	public void InsertC2DMRingtoneSelectedIndex(String index) { setSetting("C2DMRingtoneSelectedIndex", index); }

	/** The cached web page stored under key for the user, "" when none. */
	public String GetHtmlData(String user, String key) {
		// Both key parts go through nz, so a null user or key looks up "" instead of failing to
		// bind.
		return one("SELECT Html FROM HtmlData WHERE UserName=? AND HtmlKey=?", "", nz(user), nz(key));
	}

	public void UpdateHtml(String user, String key, String html) {
		// HtmlData is keyed by (UserName, HtmlKey), so put overwrites the page stored earlier
		// under the same pair.
		put("HtmlData", cv("UserName,HtmlKey,Html", user, key, html));
	}

	/** Whether a downloaded picture of this file name has been recorded. */
	public boolean CheckPicExist(String picName) {
		// PicName is the primary key, so the count is only ever 0 or 1.
		return count("SELECT COUNT(*) FROM Pic WHERE PicName=?", nz(picName)) > 0;
	}

	public void InsertPic(String picName) {
		// Recording a name again replaces its row, so duplicates never arise.
		put("Pic", cv("PicName", picName));
	}

	/** Measurements per week the user aims for; type "0" blood pressure, "1" blood glucose. */
	public int getReminderSetting(String type) {
		// 0 when no row exists for the type.
		return count("SELECT MeasureTimes FROM ReminderSetting WHERE ReminderType=?", nz(type));
	}

	public void addorUpdateReminderSetting(String type, int times, int remindFlag) {
		// ReminderType is the key, so this replaces the type's earlier target and flag together.
		put("ReminderSetting", cv("ReminderType,MeasureTimes,RemindFlag", type, times, remindFlag));
	}

	// ---------------------------------------------------------------- plan and meal windows

	/** type "B" = plan start, "T" = target, "N" = now. */
	public void addBasicWeightRecord(String user, String weight, String bodyFat, String waistline, String buttocks, String type) {
		// Keyed by (UserName, Type): a new value for the same type replaces the old row, including
		// all four measurements.
		put("BasicWeight", cv("UserName,Type,Weight,BodyFat,Waistline,Buttocks", user, type, weight, bodyFat, waistline, buttocks));
	}

	/** {weight, body fat, waistline, buttocks}, "0" for what is not kept. */
	public String[] getBasicWwightRecord(String user, String type) {
		// The row is kept as raw text so blanks can be normalised below.
		List<String[]> r = list(x -> x, "SELECT Weight,BodyFat,Waistline,Buttocks FROM BasicWeight WHERE UserName=? AND Type=?", nz(user), nz(type));
		// An empty result uses four nulls, which the loop below turns into "0".
		String[] v = r.isEmpty() ? new String[4] : r.get(0);
		// Blank or whitespace-only values count as missing too, so {"68", null, " ", "90"} becomes
		// {"68", "0", "0", "90"}.
		for (int i = 0; i < 4; i++)
			if (v[i] == null || v[i].trim().length() == 0)
				v[i] = "0";
		return v;
	}

	/**
	 * Both read the "T" row; with no target stored, they return "0".
	 */
	public String getTargetWeight(String user) { return getBasicWwightRecord(user, "T")[0]; }
	public String getTargetBodyFat(String user) { return getBasicWwightRecord(user, "T")[1]; }

	public void resetMealLimit() {
		db().delete("MealLimit", null, null);
	}

	public void updateMealLimit(MealLimit[] limits) {
		// Replaces the whole set. Null entries are skipped, and AUTOINCREMENT gives the new rows
		// rising ids in array order, which is the order getAllMealLimit returns.
		resetMealLimit();
		for (MealLimit m : limits)
			if (m != null)
				db().insert("MealLimit", null, cv("MealType,BeginTime,EndTime", m.getMealType(), m.getBeginTime(), m.getEndTime()));
	}

	public List<MealLimit> getAllMealLimit() {
		return list(r -> {
			// Column 0 is the id, so the type and the two times are columns 1 to 3.
			MealLimit m = new MealLimit(r[1], r[2], r[3]);
			m.setMealLimitId(n(r[0]));
			return m;
		}, "SELECT MealLimitId,MealType,BeginTime,EndTime FROM MealLimit ORDER BY MealLimitId");
	}

	// ---------------------------------------------------------------- weight

	public void addWeightRecord(WeightRecord w) {
		// Adds a row with whatever update flag and server id the record carries; WeightRecordId is
		// generated.
		db().insert("WeightRecord", null, cv(W, weight(w)));
	}

	/** Overwrites the user's record that has this server id. */
	public void updateWeightRecord(WeightRecord w, String serverId) {
		// ServerID is a TEXT column in this table and is matched as text against serverId.
		upd("WeightRecord", cv(W, weight(w)), "UserName=? AND ServerID=?", nz(w.getUserName()), nz(serverId));
	}

	/** Overwrites the user's record taken at orgDate (the record may move to a new date). */
	public void updateWeightRecordByDate(WeightRecord w, String orgDate) {
		// W includes Date, so the row takes w's date, while orgDate is used only to find it.
		upd("WeightRecord", cv(W, weight(w)), "UserName=? AND Date=?", nz(w.getUserName()), nz(orgDate));
	}

	/** Status "D" marks the record deleted; deleted records are left out of lists and uploads. */
	public void updateWeightRecordStatusByDate(String date, String user, String status) {
		// Only Status changes. The row is kept, and getWeightRecordArrayByUserName(user, true)
		// still returns it.
		upd("WeightRecord", cv("Status", status), "UserName=? AND Date=?", nz(user), nz(date));
	}

	/** The latest record; with none, a record whose values are all "". */
	public WeightRecord getWeightRecordNewest(String user) {
		// Deleted records are skipped. Ordering is by the Date text, which sorts by time for the
		// zero-padded "yyyy/MM/dd ..." format.
		List<WeightRecord> r = weights(" AND " + LIVE + " ORDER BY Date DESC LIMIT 1", user);
		// The fallback keeps the user's name and update flag 0, with "" in every other field
		// rather than null.
		return r.isEmpty() ? new WeightRecord(user, "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "") : r.get(0);
	}

	/** The record taken at date; with none, an empty WeightRecord (its weight is null). */
	public WeightRecord getWeightRecordByDate(String date, String user) {
		// There is no LIVE filter here, so a record marked "D" is returned too.
		List<WeightRecord> r = weights(" AND Date=?", user, nz(date));
		return r.isEmpty() ? new WeightRecord() : r.get(0);
	}

	/** Newest first; withDeleted also returns records marked "D". null when there are none. */
	public WeightRecord[] getWeightRecordArrayByUserName(String user, boolean withDeleted) {
		// Returns null rather than an empty array when nothing matches, unlike the interval query
		// below.
		List<WeightRecord> r = weights((withDeleted ? "" : " AND " + LIVE) + " ORDER BY Date DESC", user);
		return r.isEmpty() ? null : r.toArray(new WeightRecord[0]);
	}

	/** Days start..end ("yyyy/MM/dd", both included), oldest first. */
	public WeightRecord[] getWeightRecordInTimeIntervalByUserName(String user, String start, String end) {
		// day("Date") cuts the stored date to ten characters with '-' read as '/', so BETWEEN
		// compares whole days and any time on the end day still matches.
		return weights(" AND " + LIVE + " AND " + day("Date") + " BETWEEN ? AND ? ORDER BY Date", user, nz(start), nz(end))
				.toArray(new WeightRecord[0]);
	}

	/** Records to upload, oldest first; date, when given, limits them to that day. */
	public WeightRecord[] getNotUploadWeightRecordByUserName(String user, String date) {
		// A null or empty date gives the pattern "%", which matches every record that has a Date;
		// a day "yyyy/MM/dd" matches every time on that day.
		return weights(" AND " + LIVE + " AND " + W_NEW + " AND Date LIKE ? ORDER BY Date", user, nz(date) + "%").toArray(new WeightRecord[0]);
	}

	public int getNotUploadWeightRecordCountByUserName(String user) {
		// Uses the same LIVE and W_NEW conditions as the list above, so the count and the list
		// agree.
		return count("SELECT COUNT(*) FROM WeightRecord WHERE UserName=? AND " + LIVE + " AND " + W_NEW, nz(user));
	}

	/** The weight sync version last received from the server, "" before the first sync. */
	public String getMeasureLastServerVersion() { return setting("MeasureServerVersion", ""); }
	public void addorUpdateMeasureServerVersion(String version) { setSetting("MeasureServerVersion", version); }

	// ---------------------------------------------------------------- blood pressure

	public void addBloodPressure(BloodPressureData b) {
		db().insert("BloodPressure", null, cv(BP, bp(b)));
	}

	/** Overwrites the record with this local id (or, without one, the user's record at orgDate). */
	public void updatebpRecord(BloodPressureData b, String orgDate, int recordId) {
		// A positive local id wins; with 0 or less, the row is found by user name and its original
		// date.
		if (recordId > 0)
			upd("BloodPressure", cv(BP, bp(b)), "RecordId=?", recordId);
		else
			upd("BloodPressure", cv(BP, bp(b)), "UserName=? AND Date=?", nz(b.getUserId()), nz(orgDate));
	}

	/** The latest reading, used as the template of a new one; with none, 120/80 mmHg and pulse 70. */
	public BloodPressureData getBPRecordNewest(String user) {
		BloodPressureData[] r = bps(" ORDER BY Date DESC LIMIT 1", user);
		// This table has no Status column, so every stored reading takes part.
		return r.length > 0 ? r[0] : new BloodPressureData(user, "", "120", "80", "70", "", 0, 1, 0, 0);
	}

	/** Newest first. */
	public BloodPressureData[] getbpRecordArrayByUserName(String user) {
		return bps(" ORDER BY Date DESC", user);
	}

	public BloodPressureData[] getBPRecordInTimeIntervalByUserName(String user, String start, String end) {
		// Whole days from start to end, both included, oldest first.
		return bps(" AND " + day("Date") + " BETWEEN ? AND ? ORDER BY Date", user, nz(start), nz(end));
	}

	public BloodPressureData[] getNotUploadBPRecordByUserName(String user, String date) {
		// NEW works on this table's integer ServerId: a server id of 0 or an update flag of 1
		// marks the reading for upload.
		return bps(" AND " + NEW + " AND Date LIKE ? ORDER BY Date", user, nz(date) + "%");
	}

	public int getNotUploadBPRecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM BloodPressure WHERE UserName=? AND " + NEW, nz(user));
	}

	/**
	 * Counts readings on days start..end inclusive, compared as "yyyy/MM/dd" day strings.
	 */
	public int getBpCountByDate(String start, String end, String user) {
		return count("SELECT COUNT(*) FROM BloodPressure WHERE UserName=? AND " + day("Date") + " BETWEEN ? AND ?", nz(user), nz(start), nz(end));
	}

	// ---------------------------------------------------------------- blood glucose

	public void addBloodGlucose(BloodGlucoseData g) {
		db().insert("BloodGlucose", null, cv(BG, bg(g)));
	}

	public void updategluRecord(BloodGlucoseData g, String orgDate, int recordId) {
		if (recordId > 0)
			upd("BloodGlucose", cv(BG, bg(g)), "RecordId=?", recordId);
		else
			upd("BloodGlucose", cv(BG, bg(g)), "UserName=? AND Date=?", nz(g.getUserId()), nz(orgDate));
	}

	/** The latest reading, used as the template of a new one; with none, 100 mg/dL in period 0. */
	public BloodGlucoseData getGLRecordNewest(String user) {
		BloodGlucoseData[] r = bgs(" ORDER BY Date DESC LIMIT 1", user);
		return r.length > 0 ? r[0] : new BloodGlucoseData(user, "", "0", "100", "", 0, 1, 0);
	}

	public BloodGlucoseData[] getgluRecordArrayByUserName(String user) {
		return bgs(" ORDER BY Date DESC", user);
	}

	public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName(String user, String start, String end) {
		return bgs(" AND " + day("Date") + " BETWEEN ? AND ? ORDER BY Date", user, nz(start), nz(end));
	}

	public BloodGlucoseData[] getNotUploadGLURecordByUserName(String user, String date) {
		return bgs(" AND " + NEW + " AND Date LIKE ? ORDER BY Date", user, nz(date) + "%");
	}

	public int getNotUploadGLURecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM BloodGlucose WHERE UserName=? AND " + NEW, nz(user));
	}

	public int getBgCountByDate(String start, String end, String user) {
		return count("SELECT COUNT(*) FROM BloodGlucose WHERE UserName=? AND " + day("Date") + " BETWEEN ? AND ?", nz(user), nz(start), nz(end));
	}

	// ---------------------------------------------------------------- meals, calories, comments

	/** Returns the new local id. */
	public long addMealRecord(MealRecord m) {
		// insert returns the new MealRecordId, or -1 if SQLite rejected the row.
		return db().insert("MealRecord", null, cv(MR + "," + IMG, meal(m)));
	}

	public void updateMealRecord(MealRecord m) {
		// Writes every column, the nine pictures included, so a null picture field clears the
		// stored picture.
		upd("MealRecord", cv(MR + "," + IMG, meal(m)), "MealRecordId=?", m.getMealRecordId());
	}

	public void deleteMealRecord(int mealRecordId) {
		// strs turns the int into the text argument that delete binds.
		db().delete("MealRecord", "MealRecordId=?", strs(mealRecordId));
	}

	/** Drops uploaded meals older than the download window. */
	public void deleteAgedMealRecord() {
		// Drops only rows that were uploaded and not changed since; meals still waiting for upload
		// stay however old they are. agedDay() gives today minus AGED_DAYS as "yyyy/MM/dd".
		db().delete("MealRecord", "ServerId>0 AND UpdateFlag=0 AND " + day("MealDate") + "<?", strs(agedDay()));
	}

	/** The user's meals, newest first, without pictures (see getMealPicturesByMealRecordIdPart1..3). */
	public MealRecord[] getMealRecordByUserName(int userId) {
		// Takes the local user id, not the name; meals() leaves the picture fields null.
		return meals(" ORDER BY MealDate DESC, MealTime DESC", userId);
	}

	public MealRecord[] getNotUploadMealRecordByUserName(String user, String date) {
		// The name is turned into the local id first. An unknown name gives 0, which no
		// AUTOINCREMENT id ever takes, so the result is empty.
		return meals(" AND " + NEW + " AND MealDate LIKE ? ORDER BY MealDate, MealTime", getUserIdByUserName(user), nz(date) + "%");
	}

	public int getNotUploadMealRecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM MealRecord WHERE UserId=? AND " + NEW, getUserIdByUserName(user));
	}

	/** The local id of the meal with this server id, "" when there is none. */
	public String getMealRecordIdByServerId(String serverId) {
		return one("SELECT MealRecordId FROM MealRecord WHERE ServerId=?", "", nz(serverId));
	}

	/**
	 * Each part reads three picture columns: part 1 reads Img1..Img3, part 2 Img4..Img6, part 3
	 * Img7..Img9.
	 */
	public byte[][] getMealPicturesByMealRecordIdPart1(int id) { return pictures("MealRecord", "MealRecordId", id, 1); }
	public byte[][] getMealPicturesByMealRecordIdPart2(int id) { return pictures("MealRecord", "MealRecordId", id, 4); }
	public byte[][] getMealPicturesByMealRecordIdPart3(int id) { return pictures("MealRecord", "MealRecordId", id, 7); }

	/** Stores the calories the server worked out for the meal with server id dietId. */
	public void updateMealCalorie(String dietId, String heat) {
		// d turns a missing or non-numeric heat into 0, which getAllEmptyMealCalorieIds still
		// treats as unknown.
		upd("MealRecord", cv("Heat", d(heat)), "ServerId=?", nz(dietId));
	}

	/** Stores the server's calorie analysis of the meal with server id dietId. */
	public void updateMealCalorieData(String dietId, String heat, String mainFood, String proteinLow, String proteinMid, String proteinHigh,
			String sugar, String fruits, String vegetables, String oil, String milkLow, String milkFull, String milkSkim, String feedback) {
		// MealId is UNIQUE, so put replaces any earlier analysis of the same meal as a whole row,
		// which also gives the row a new CalorieId.
		put("MealCalorie", cv(CAL, n(dietId), d(heat), d(mainFood), d(proteinLow), d(proteinMid), d(proteinHigh), d(sugar), d(fruits),
				d(vegetables), d(oil), d(milkLow), d(milkFull), d(milkSkim), feedback));
		// Copies the total onto the meal itself, which takes the meal out of
		// getAllEmptyMealCalorieIds.
		updateMealCalorie(dietId, heat);
	}

	/** The analysis of the meal with this server id, null before it is downloaded. */
	public MealCalorieData getMealCalorieData(int mealId) {
		// Column 0 is CalorieId and columns 1 to 14 follow CAL. The lookup key is the meal's
		// server id, which is what MealId holds.
		List<MealCalorieData> r = list(c -> new MealCalorieData(n(c[0]), n(c[1]), d(c[2]), d(c[3]), d(c[4]), d(c[5]), d(c[6]), d(c[7]),
				d(c[8]), d(c[9]), d(c[10]), d(c[11]), d(c[12]), d(c[13]), nz(c[14])), "SELECT CalorieId," + CAL + " FROM MealCalorie WHERE MealId=?", mealId);
		return r.isEmpty() ? null : r.get(0);
	}

	/** Server ids of uploaded meals whose calories are not known yet, comma-separated. */
	public String getAllEmptyMealCalorieIds() {
		// Meals with server ids 12 and 15 and no heat give "12,15"; with no such meals the result
		// is "".
		return join("SELECT ServerId FROM MealRecord WHERE ServerId>0 AND (Heat IS NULL OR Heat<=0)");
	}

	/** Adds or refreshes a dietitian comment, keyed by its server id. */
	public void updateCommentData(String commentId, String date, String displayName, String comment, String detailDietIdList) {
		// Update first and insert only when no row has this server id, so the Content set by the
		// other overload survives a refresh of these fields; put's row replacement would erase it.
		upsert("CommentData", cv("ServerId,CommentDate,DisplayName,Comment,DetailDietIdList", n(commentId), date, displayName, comment,
				detailDietIdList), "ServerId=?", n(commentId));
	}

	/** Stores the full text of the comment with this server id. */
	public void updateCommentData(int serverId, String content) {
		// When the comment is not stored yet, this inserts a row holding only the server id and
		// the text.
		upsert("CommentData", cv("ServerId,Content", serverId, content), "ServerId=?", serverId);
	}

	/** Comments by server id (the id meals keep in their comment id). */
	public HashMap<Integer, CommentData> getAllCommentData() {
		HashMap<Integer, CommentData> map = new HashMap<Integer, CommentData>();
		// ServerId is UNIQUE, so no map entry overwrites another.
		for (CommentData c : list(r -> new CommentData(n(r[0]), n(r[1]), nz(r[2]), nz(r[3]), nz(r[4]), nz(r[5]), r[6]),
				"SELECT CommentId,ServerId,CommentDate,DisplayName,Comment,DetailDietIdList,Content FROM CommentData"))
			map.put(c._ServerId, c);
		return map;
	}

	/** Server ids of the comments kept, comma-separated. */
	public String getAllCommentDataIds() {
		// Sorted ascending, for example "3,7,9"; the result is "" when none are kept.
		return join("SELECT ServerId FROM CommentData ORDER BY ServerId");
	}

	/** Links the meal with server id dietId to a comment. */
	public void updateMealCommentID(String dietId, String commentId) {
		// n turns a missing or non-numeric comment id into 0.
		upd("MealRecord", cv("CommentId", n(commentId)), "ServerId=?", nz(dietId));
	}

	public void deleteAgedCommentData() {
		// Age is judged by the comment's own day against today minus AGED_DAYS.
		db().delete("CommentData", day("CommentDate") + "<?", strs(agedDay()));
	}

	/** The localised name of meal type id (1 = breakfast ... 8, as MealRecord.nameR), "" for others. */
	public String getNameByMealTypeId(String mealTypeId) {
		// Ids are 1-based, so id 1 reads MealRecord.nameR[0]; 0, negative, too large or
		// non-numeric ids give "".
		int i = n(mealTypeId);
		return i >= 1 && i <= MealRecord.nameR.length ? mContext.getString(MealRecord.nameR[i - 1]) : "";
	}

	/** The asset icon of an uploaded meal of this type. */
	public String getMealTypeLegalIconByMealTypeId(String mealTypeId) {
		// "3" gives "img/mealtype3.png", and a non-numeric id gives "img/mealtype0.png".
		return "img/mealtype" + n(mealTypeId) + ".png";
	}

	public List<FoodCalorie> getFoodCalorieListByFoodType(int foodType) {
		// Rows come back in seeding order, because FoodCalorieId follows insert order.
		return list(r -> new FoodCalorie(n(r[0]), n(r[1]), r[2], f(r[3]), r[4], f(r[5]), r[6]),
				"SELECT FoodCalorieId,FoodTypeId,FoodName,UnitCount,UnitName,CalorieValue,CalorieUnit FROM FoodCalorie WHERE FoodTypeId=? "
				+ "ORDER BY FoodCalorieId", foodType);
	}

	/**
	 * Daily exchanges of the six food groups (grains, protein, dairy, vegetables, fruit, oils) for
	 * a daily need of kcal, from the highest guide level not above it.
	 */
	public String[] getSixCategoryofFoodNobyHealthNeedKal(String kcal) {
		// Starts at the lowest level and steps up while the next level's kcal is still within k.
		// So 2100 stops at 2000 (index 3), 3000 reaches 2700, and anything under 1500, including 0
		// from an unparsable string, stays at 1200.
		int k = (int) d(kcal), i = 0;
		while (i + 1 < GUIDE_KCAL.length && GUIDE_KCAL[i + 1] <= k)
			i++;
		// Returns a copy, so callers cannot alter the shared table.
		return GUIDE[i].clone();
	}

	// ---------------------------------------------------------------- sport records

	public void addSportRecord(SportRecord s) {
		db().insert("SportRecord", null, cv(SR + "," + IMG, sport(s)));
	}

	public void updateSportRecord(SportRecord s) {
		upd("SportRecord", cv(SR + "," + IMG, sport(s)), "SportRecordId=?", s.getSportRecordId());
	}

	public void deleteSportRecord(SportRecord s) {
		db().delete("SportRecord", "SportRecordId=?", strs(s.getSportRecordId()));
	}

	/**
	 * Moves the record to its (rounded) record time. When another record of the user already has
	 * that time, that one takes the values instead and its id is returned, so the caller drops
	 * this one; otherwise "0".
	 */
	public String addOrUpdateSportRecord(SportRecord s) {
		// Looks for the oldest other record of the same user with the same time and the same
		// AutoMeasure value, excluding this record; "0" is the default when none exists.
		String other = one("SELECT SportRecordId FROM SportRecord WHERE UserId=? AND RecordTime=? AND AutoMeasure=? AND SportRecordId<>? "
				+ "ORDER BY SportRecordId LIMIT 1", "0", s.getUserId(), nz(s.getRecordTime()), nz(s.getautomeasure()), s.getSportRecordId());
		// With no clash, only this record's time changes. On a clash, the other record takes this
		// one's amounts with UpdateFlag 1 and keeps its server id, while this row is left
		// untouched.
		if (other.equals("0"))
			upd("SportRecord", cv("RecordTime", s.getRecordTime()), "SportRecordId=?", s.getSportRecordId());
		else
			upd("SportRecord", sportAmounts(s), "SportRecordId=?", other);
		return other;
	}

	/** Updates the band record of the same minute; its server id is kept so the upload updates it. */
	public void updateAutoSportRecord(SportRecord s) {
		// Matches on the first 16 characters, the minute: "yyyy/MM/dd HH:mm:ss" is cut to
		// "yyyy/MM/dd HH:mm", and a shorter string is used whole. A null time is compared as "".
		upd("SportRecord", sportAmounts(s), "UserId=? AND AutoMeasure='Y' AND substr(RecordTime,1,16)=?", s.getUserId(),
				nz(s.getRecordTime()).length() < 16 ? nz(s.getRecordTime()) : s.getRecordTime().substring(0, 16));
	}

	/** The user's manual records, newest first, without pictures. */
	public SportRecord[] getSportRecordByUserName(int userId) {
		// Band records (AutoMeasure 'Y') are left out; a NULL AutoMeasure counts as manual.
		return sports("SportRecord", " AND " + MANUAL + " ORDER BY RecordTime DESC", userId);
	}

	/** The manual records of the day ("yyyy/MM/dd") followed by the band's latest total of that day. */
	public List<SportRecord> getSportRecordByDate(int userId, String date) {
		List<SportRecord> r = new ArrayList<SportRecord>();
		for (SportRecord s : sports("SportRecord", " AND " + MANUAL + " AND " + day("RecordTime") + "=? ORDER BY RecordTime", userId, nz(date)))
			r.add(s);
		// Adds at most one band record: the latest one of that day.
		for (SportRecord s : sports("SportRecord", " AND AutoMeasure='Y' AND " + day("RecordTime") + "=? ORDER BY RecordTime DESC LIMIT 1",
				userId, nz(date)))
			r.add(s);
		return r;
	}

	/** Records to upload, oldest first; autoMeasure "Y" for band records, "N" for manual ones. */
	public SportRecord[] getNotUploadSportRecordByUserName(String user, String date, String autoMeasure) {
		// IFNULL puts rows with no AutoMeasure among the manual ones, so autoMeasure "N" picks
		// them up as well.
		return sports("SportRecord", " AND " + NEW + " AND IFNULL(AutoMeasure,'N')=? AND RecordTime LIKE ? ORDER BY RecordTime",
				getUserIdByUserName(user), nz(autoMeasure), nz(date) + "%");
	}

	public int getNotUploadSportRecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM SportRecord WHERE UserId=? AND " + NEW, getUserIdByUserName(user));
	}

	public byte[][] getSportPicturesBySportRecordIdPart1(int id) { return pictures("SportRecord", "SportRecordId", id, 1); }
	public byte[][] getSportPicturesBySportRecordIdPart2(int id) { return pictures("SportRecord", "SportRecordId", id, 4); }
	public byte[][] getSportPicturesBySportRecordIdPart3(int id) { return pictures("SportRecord", "SportRecordId", id, 7); }

	/** The highest server id among the sport records, 0 when none is uploaded. */
	public int getLatestSeverId() {
		// MAX over no rows is NULL, which count reads as 0.
		return count("SELECT MAX(ServerId) FROM SportRecord");
	}

	/** Keeps the photo URL the server gave the latest uploaded sport record. */
	public void setImgUrl(String url) {
		// Every row sharing the highest server id gets the URL. With no server ids at all, MAX is
		// NULL and nothing changes.
		upd("SportRecord", cv("ImgUrl", url), "ServerId=(SELECT MAX(ServerId) FROM SportRecord)");
	}

	/** Marks the band record of recordTime as uploaded under serverId. */
	public void updateJsonSportRecord(String recordTime, String serverId, String flag) {
		// Only band records with exactly this time string are matched, and only those of the
		// logged-in user. With nobody logged in, the subquery yields NULL and no row is updated.
		upd("SportRecord", cv("ServerId,UpdateFlag", n(serverId), n(flag)), "RecordTime=? AND AutoMeasure='Y' AND UserId=(SELECT UserId FROM UserInfo "
				+ "WHERE IsLogin=1 ORDER BY LoginTime DESC LIMIT 1)", nz(recordTime));
	}

	/** The band's records of the day, in time order (the last one holds the day's total). */
	public SportRecord[] getAutoSportDataByData(String user, String date) {
		// Start and end are the same day, so the range covers just that day.
		return autoSports(user, date, date);
	}

	public SportRecord[] getAutoSportDataInTimeIntervalByUser(String user, String start, String end) {
		return autoSports(user, start, end);
	}

	public SportRecord[] getSportAutoRecordInTimeIntervalByUserName(String user, String start, String end) {
		return autoSports(user, start, end);
	}

	/** The band's records from today + days (days is negative) to today. */
	public SportRecord[] getSportAutoRecordArrayByUserName(String user, int days) {
		Calendar c = Calendar.getInstance();
		// end is taken before the shift; the Calendar is then moved by days to give the start.
		String end = day(c);
		// With days -7, the range runs over the eight days from a week ago through today, both
		// ends included.
		c.add(Calendar.DATE, days);
		return autoSports(user, day(c), end);
	}

	/** The number of band records of the minute "yyyy/MM/dd HH:mm". */
	public int getSportRecordCountByUserNameAndDate(String user, String minute) {
		// minute must be the first 16 characters of a record time, in the form "yyyy/MM/dd HH:mm".
		return count("SELECT COUNT(*) FROM SportRecord WHERE UserId=? AND AutoMeasure='Y' AND substr(RecordTime,1,16)=?",
				getUserIdByUserName(user), nz(minute));
	}

	/** The user's daily step target, 0 when none is set. */
	public int getTargetFootSteps(String user) {
		// A user can have several configs; the one with the highest SportConfigId wins.
		return count("SELECT TargetFootSteps FROM SportConfig WHERE UserId=? ORDER BY SportConfigId DESC LIMIT 1", getUserIdByUserName(user));
	}

	public void insertSportClass(SportClass c) {
		// ClassId is the key, so a reloaded class replaces the stored one; insertSportItem works
		// the same way by ItemId.
		put("SportClass", cv("ClassId,ClassName,ClassOrder", c.getClassId(), c.getClassName(), c.getClassOrder()));
	}

	public void insertSportItem(SportItem i) {
		put("SportItem", cv("ItemId,ItemName,ClassId,Cofficient,ItemImg,ItemOrder", i.getItemId(), i.getItemName(), i.getClassId(),
				i.getCofficient(), i.getItemImg(), i.getItemOrder()));
	}

	/** The sport classes in catalogue order. */
	public List<SportClass> getAllSportClass() {
		return list(r -> new SportClass(r[0], r[1], n(r[2])), "SELECT ClassId,ClassName,ClassOrder FROM SportClass ORDER BY ClassOrder");
	}

	/** The items of a sport class in catalogue order; with itemId set, just that item of any class. */
	public List<SportItem> getSportItems(String classId, String itemId) {
		// One bind argument serves both forms: classId for the class filter, or itemId whenever it
		// is not null.
		return list(r -> new SportItem(r[0], r[1], n(r[2]), f(r[3]), r[4], n(r[5])), "SELECT ItemId,ItemName,ClassId,Cofficient,ItemImg,ItemOrder "
				+ "FROM SportItem WHERE " + (itemId == null ? "ClassId=?" : "ItemId=?") + " ORDER BY ItemOrder", itemId == null ? classId : itemId);
	}

	/** "" for an unknown name. */
	public String getItemIdByItemName(String name) {
		return one("SELECT ItemId FROM SportItem WHERE ItemName=?", "", nz(name));
	}

	/** The item's asset image path, "" for an unknown item. */
	public String getItemImgByItemId(String itemId) {
		return one("SELECT ItemImg FROM SportItem WHERE ItemId=?", "", nz(itemId));
	}

	public void addSportConfig(SportConfig c) {
		db().insert("SportConfig", null, cv(SC, c.getUserId(), c.getTargetFootSteps(), c.getRemindInterval(), c.getRemindStartTime(),
				c.getRemindEndTime(), c.getRemindLED(), c.getRemindShock(), c.getSuccessiveMeasure(), c.getConfigTime()));
	}

	public void deleteSportConfigByUserId(int userId) {
		// Removes all of the user's configs, not just the latest.
		db().delete("SportConfig", "UserId=?", strs(userId));
	}

	/** The user's band settings, latest first; null when none are kept. */
	public SportConfig[] getAutoSportConfigData(String userId) {
		// Column 0 is SportConfigId, then the SC columns in order. userId is bound as text and
		// compared with the INTEGER column through that column's affinity.
		List<SportConfig> r = list(c -> new SportConfig(n(c[0]), n(c[1]), n(c[2]), n(c[3]), c[4], c[5], c[6], c[7], c[8], c[9]),
				"SELECT SportConfigId," + SC + " FROM SportConfig WHERE UserId=? ORDER BY SportConfigId DESC", nz(userId));
		return r.isEmpty() ? null : r.toArray(new SportConfig[0]);
	}

	// ---------------------------------------------------------------- band data waiting in temporary tables

	public void addSportRecordTemp(SportRecord s) {
		// Adds without checking for a record at the same time; addOrUpdateSportRecordTemp merges
		// instead.
		db().insert("SportRecordTemp", null, cv(SR + "," + IMG, sport(s)));
	}

	/** Keeps one temporary record per record time, the latest values winning. */
	public void addOrUpdateSportRecordTemp(SportRecord s) {
		mergeSport("SportRecordTemp", s);
	}

	public int getSportRecordTempCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM SportRecordTemp WHERE UserId=?", getUserIdByUserName(user));
	}

	/** Moves the band's step records into the sport records, one per record time, to be uploaded. */
	public void copySportRecordTempToSportRecord(String user) {
		// Rows are replayed oldest first, and by id within one time, so for a repeated time the
		// last temp row's amounts end up in SportRecord. Rows already in SportRecord keep their
		// server id and are flagged for upload again.
		for (SportRecord s : sports("SportRecordTemp", " ORDER BY RecordTime, SportRecordId", getUserIdByUserName(user)))
			mergeSport("SportRecord", s);
	}

	/** Deletes the user's temporary step records of date ("" for all). */
	public void deleteSportRecordTemp(String user, String date) {
		// A null or empty date gives the pattern "%", which removes every temp row of the user
		// that has a record time.
		db().delete("SportRecordTemp", "UserId=? AND RecordTime LIKE ?", strs(getUserIdByUserName(user), nz(date) + "%"));
	}

	/** Keeps one temporary day record per date; newer non-zero 5-minute readings replace older ones. */
	public void addOrUpdateHeartRateRecordTemp(HeartRateRecord h) {
		putHeartRate("HeartRateRecordTemp", h, true);
	}

	public int getHeartRateRecordTempCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM HeartRateRecordTemp WHERE UserId=?", getUserIdByUserName(user));
	}

	public void copyHeartRateTempToHeartRateRecord(String user) {
		// Each temp day is merged into the stored day record: non-zero readings overwrite the
		// stored ones, and the stored server id is kept.
		for (HeartRateRecord h : heartRates("HeartRateRecordTemp", " ORDER BY HeartRateDate", getUserIdByUserName(user)))
			putHeartRate("HeartRateRecord", h, true);
	}

	public void deleteHeartRateRecordTemp(String user) {
		db().delete("HeartRateRecordTemp", "UserId=?", strs(getUserIdByUserName(user)));
	}

	public void addSleepRecordTemp(int userId, String date, int sleepStatus, int intensityLevel, int walkSteps) {
		db().insert("SleepRecordTemp", null, cv("UserId,Date,SleepStatus,IntensityLevel,WalkSteps", userId, date, sleepStatus, intensityLevel, walkSteps));
	}

	/** The band's sleep samples waiting to be turned into sleep records. */
	public List<Pedometer_Object> getNotUploadSleepRecordTempByUserName(String user) {
		// Samples come back ordered by the text of their stored dates.
		return list(r -> {
			Pedometer_Object p = new Pedometer_Object();
			p.setDate(r[0]);
			p.setSleepStatus(n(r[1]));
			p.setIntensityLevel(n(r[2]));
			p.setWalksteps(n(r[3]));
			return p;
		}, "SELECT Date,SleepStatus,IntensityLevel,WalkSteps FROM SleepRecordTemp WHERE UserId=? ORDER BY Date", getUserIdByUserName(user));
	}

	public void deleteSleepRecordTemp(String user) {
		db().delete("SleepRecordTemp", "UserId=?", strs(getUserIdByUserName(user)));
	}

	/** Raw sleep blocks; the upload flag is 1 when new, 0 once uploaded, 2 once analysed. */
	public void addA5SleepRecordTemp(A5SleepRecord a) {
		db().insert("A5SleepRecordTemp", null, cv(A5, a.getUserId(), a.getSleepUTC(), a.getSleepArray(), a.getServerId(), a.getUploadFlag()));
	}

	/**
	 * Raw sleep blocks in time order. flag 0: not uploaded yet; 1: not analysed yet; 2: all;
	 * 3: analysed ones the server still holds (to be deleted there).
	 */
	public A5SleepRecord[] getA5SleepRecordTemp(int userId, int flag) {
		// Conditions indexed by flag; the clamp below maps anything under 0 to 0 and anything over
		// 3 to 3.
		String[] where = { "ServerId=0 AND UploadFlag<>2", "UploadFlag<>2", "1=1", "UploadFlag=2 AND ServerId<>0" };
		// SleepUTC is TEXT, so the CAST makes the order numeric: "900" sorts before "1000".
		// SleepId breaks ties.
		return list(r -> new A5SleepRecord(n(r[0]), n(r[1]), r[2], r[3], n(r[4]), n(r[5])), "SELECT SleepId," + A5
				+ " FROM A5SleepRecordTemp WHERE UserId=? AND " + where[Math.max(0, Math.min(3, flag))] + " ORDER BY CAST(SleepUTC AS INTEGER), SleepId",
				userId).toArray(new A5SleepRecord[0]);
	}

	public void updateA5SleepRecordTemp(int userId, int sleepId, String serverId, String flag) {
		upd("A5SleepRecordTemp", cv("ServerId,UploadFlag", n(serverId), n(flag)), "UserId=? AND SleepId=?", userId, sleepId);
	}

	/**
	 * Sets the flag of the listed blocks (comma-separated ids). Blocks the server never received
	 * are deleted instead: once analysed they are no longer needed.
	 */
	public void updateOrDeleteA5SleepRecordTemp(int userId, String sleepIds, String flag) {
		// "3, 5,,7" becomes {"3","5","7"}: entries are trimmed and blanks are dropped.
		String[] ids = ids(sleepIds);
		// Returns early because marks always yields at least one placeholder, which an empty id
		// list could not fill.
		if (ids.length == 0)
			return;
		// One placeholder per id, so three ids give "?,?,?". The user id is bound first, then the
		// ids.
		String in = " AND SleepId IN (" + marks(ids.length) + ")";
		// Never-uploaded rows are deleted first, so the update that follows touches only the
		// listed rows that have a server id.
		db().delete("A5SleepRecordTemp", "UserId=? AND ServerId=0" + in, concat(strs(userId), ids));
		upd("A5SleepRecordTemp", cv("UploadFlag", n(flag)), "UserId=?" + in, (Object[]) concat(strs(userId), ids));
	}

	/** Deletes the blocks with the listed (comma-separated) server ids. */
	public void deleteA5SleepRecordTempByServerId(int userId, String serverIds) {
		String[] ids = ids(serverIds);
		// Same guard as above: with no ids, nothing is deleted.
		if (ids.length > 0)
			db().delete("A5SleepRecordTemp", "UserId=? AND ServerId IN (" + marks(ids.length) + ")", concat(strs(userId), ids));
	}

	// ---------------------------------------------------------------- sleep and heart rate records

	/** A sleep record downloaded from the server. */
	public void addSleepRecord(SleepRecord s) {
		db().insert("SleepRecord", null, cv(SL, s.getUserId(), s.getSleepStartTime(), s.getSleepEndTime(), s.getLightMinutes(),
				s.getDeepMinutes(), s.getAwakeMinutes(), s.getSleepRawData(), s.getServerId(), s.getUpdateFlag()));
	}

	/** A sleep record analysed on the phone, to be uploaded. */
	public void addSleepRecord(int userId, String start, String end, long light, long deep, long awake, String rawData) {
		// ServerId 0 and UpdateFlag 1 make the record appear in the not-uploaded list and count.
		db().insert("SleepRecord", null, cv(SL, userId, start, end, light, deep, awake, rawData, 0, 1));
	}

	/**
	 * With start and end ("yyyy/MM/dd"): the records starting on those days, in time order.
	 * Otherwise the one record just before (left) or after anchor, or, without an anchor, the latest.
	 */
	public SleepRecord[] getSleepDataInTimeIntervalByUserId(String userId, String start, String end, String anchor, boolean left) {
		// Column 0 is SleepRecordId, followed by SL, matching what sleep() reads.
		return span(DatabaseHelper::sleep, "SleepRecord", "SleepRecordId," + SL, "SleepStartTime", "", userId, start, end, anchor, left)
				.toArray(new SleepRecord[0]);
	}

	public SleepRecord[] getSleepDataUploadedInTimeIntervalByUserId(String userId, String start, String end) {
		// Passes an empty anchor, so without a start day this returns the latest uploaded record.
		return span(DatabaseHelper::sleep, "SleepRecord", "SleepRecordId," + SL, "SleepStartTime", " AND ServerId<>0", userId, start, end, "", true)
				.toArray(new SleepRecord[0]);
	}

	public SleepRecord[] getNotUploadSleepRecordByUserName(String user) {
		return list(DatabaseHelper::sleep, "SELECT SleepRecordId," + SL + " FROM SleepRecord WHERE UserId=? AND " + NEW + " ORDER BY SleepStartTime",
				getUserIdByUserName(user)).toArray(new SleepRecord[0]);
	}

	public int getNotUploadSleepRecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM SleepRecord WHERE UserId=? AND " + NEW, getUserIdByUserName(user));
	}

	public void updateJsonSleepRecord(String recordId, String serverId, String flag) {
		// recordId is the local SleepRecordId, as text.
		upd("SleepRecord", cv("ServerId,UpdateFlag", n(serverId), n(flag)), "SleepRecordId=?", nz(recordId));
	}

	/** A day record downloaded from the server replaces the local one of that date. */
	public void addOrUpdateHeartRateRecord(HeartRateRecord h) {
		// Without merging, h's readings and server id overwrite the stored day, though the row
		// keeps its local id.
		putHeartRate("HeartRateRecord", h, false);
	}

	/** Day records ("yyyy/MM/dd" range) in date order; anchor and left work as for sleep records. */
	public HeartRateRecord[] getHeartRateDataInTimeIntervalByUserId(String userId, String start, String end, String anchor, boolean left) {
		return span(DatabaseHelper::heartRate, "HeartRateRecord", "HeartRateRecordId," + HR, "HeartRateDate", "", userId, start, end, anchor, left)
				.toArray(new HeartRateRecord[0]);
	}

	public HeartRateRecord[] getNotUploadHeartRateRecordByUserName(String user) {
		// This table's flag column is UploadFlag, so its condition is written out here instead of
		// using NEW.
		return heartRates("HeartRateRecord", " AND (ServerId=0 OR UploadFlag=1) ORDER BY HeartRateDate", getUserIdByUserName(user));
	}

	public int getNotUploadHeartRateRecordCountByUserName(String user) {
		return count("SELECT COUNT(*) FROM HeartRateRecord WHERE UserId=? AND (ServerId=0 OR UploadFlag=1)", getUserIdByUserName(user));
	}

	public void updateJsonHeartRateRecord(String recordId, String serverId, String flag) {
		upd("HeartRateRecord", cv("ServerId,UploadFlag", n(serverId), n(flag)), "HeartRateRecordId=?", nz(recordId));
	}

	public void updateJsonHeartRateRecordLastUpdate(String recordId, String serverId, String flag, String lastUpdate) {
		upd("HeartRateRecord", cv("ServerId,UploadFlag,LastUpdate", n(serverId), n(flag), lastUpdate), "HeartRateRecordId=?", nz(recordId));
	}

	// ---------------------------------------------------------------- band alarm clocks and call reminder

	/** Alarm clock 1..3 of the band. */
	public AlarmClockRecord getAlarmClockSetting(int clockNumber) {
		// Columns follow AC, so c[0] is the clock number and c[6] the uploaded flag.
		List<AlarmClockRecord> r = list(c -> new AlarmClockRecord(n(c[0]), n(c[1]), n(c[2]), c[3], n(c[4]), n(c[5]), n(c[6])),
				"SELECT " + AC + " FROM AlarmClock WHERE ClockNumber=?", clockNumber);
		// A missing row falls back to the same defaults the table is seeded with.
		return r.isEmpty() ? defaultAlarm(clockNumber) : r.get(0);
	}

	public void updateAlarmClockSetting(AlarmClockRecord a) {
		// ClockNumber is the key, so the clock's row is replaced with all seven values.
		put("AlarmClock", alarmValues(a));
	}

	/** 1 when the band signals incoming calls, else 0. */
	public int getCallReminderSetting() {
		// 0 when the row is missing.
		return count("SELECT CallSwitch FROM CallReminder WHERE Id=1");
	}

	public void updateCallReminderSetting(int callSwitch) {
		// Always writes row 1, the only row the reader looks at.
		put("CallReminder", cv("Id,CallSwitch", 1, callSwitch));
	}

	// ---------------------------------------------------------------- cheering groups

	/** Replaces the groups (the server lists all the user's groups). */
	public void updateUrgeGroupInfo(List<UrgeGroup> groups) {
		// Old groups are removed first, so groups the server no longer lists disappear, and an
		// empty list clears the table.
		db().delete("UrgeGroup", null, null);
		for (UrgeGroup g : groups)
			put("UrgeGroup", cv("GroupIdF,GroupName,Pwd,CreateDate,JoinState,MemberCount,LastUpdated", g.GroupIdF, g.GroupName, g.Pwd,
					g.CreateDate, g.JoinState, g.MemberCount, g.LastUpdated));
	}

	public List<UrgeGroup> getUrgeGroupInfos() {
		return list(r -> new UrgeGroup(r[0], r[1], r[2], r[3], r[4], n(r[5]), r[6]),
				"SELECT GroupIdF,GroupName,Pwd,CreateDate,JoinState,MemberCount,LastUpdated FROM UrgeGroup ORDER BY CreateDate, GroupIdF");
	}

	public String getUrgeGroupLastUpdated() {
		// MAX compares the LastUpdated strings as text; the result is "" when the table is empty.
		return one("SELECT MAX(LastUpdated) FROM UrgeGroup", "");
	}

	public void deleteUrgeGroup(String groupIdF) {
		db().delete("UrgeGroup", "GroupIdF=?", strs(nz(groupIdF)));
	}

	public void updateUrgeRecentlyMsgInfo(String groupIdF, UrgeRecentlyMsgInfo m, String lastUpdate) {
		// Keyed by (GroupIdF, MessId), so a refreshed message replaces its row. The marks are
		// stored as 1 or 0 because cv would write a Boolean as the text "true" or "false".
		put("UrgeRecentlyMsg", cv(MSG, groupIdF, m.getMessId(), m.getSenderName(), m.getHaveDays(), m.getMessage(), m.getProfileImgUrl(),
				m.getCreateDate(), m.getFlag(), m.getHaveMark1() ? 1 : 0, m.getHaveMark2() ? 1 : 0, m.getHaveMark3() ? 1 : 0, m.getMark1Count(),
				m.getMark2Count(), m.getMark3Count(), m.getRelayCount(), lastUpdate));
	}

	/** The group's messages, newest first, with the sender's avatar from the member profiles. */
	public List<Parcelable> getUrgeRecentlyMsgInfos(String groupIdF) {
		// The LEFT JOIN keeps messages whose sender has no profile; avatar("m") then gives the
		// message's own URL, possibly NULL. MessId is INTEGER, so newest first is numeric order.
		return list(r -> {
			UrgeRecentlyMsgInfo m = new UrgeRecentlyMsgInfo();
			m.setMessId(n(r[0]));
			m.setSenderName(r[1]);
			m.setHaveDays(n(r[2]));
			m.setMessage(r[3]);
			m.setProfileImgUrl(r[4]);
			m.setCreateDate(r[5]);
			m.setFlag(n(r[6]));
			// A mark reads back true only for the stored value 1.
			m.setHaveMark1(n(r[7]) == 1);
			m.setHaveMark2(n(r[8]) == 1);
			m.setHaveMark3(n(r[9]) == 1);
			m.setMark1Count(n(r[10]));
			m.setMark2Count(n(r[11]));
			m.setMark3Count(n(r[12]));
			m.setRelayCount(n(r[13]));
			return (Parcelable) m;
		}, "SELECT m.MessId,m.SenderName,m.HaveDays,m.Message," + avatar("m") + ",m.CreateDate,m.Flag,m.HaveMark1,m.HaveMark2,m.HaveMark3,"
				+ "m.Mark1Count,m.Mark2Count,m.Mark3Count,m.RelayCount FROM UrgeRecentlyMsg m LEFT JOIN UrgeFriendProfile f "
				+ "ON f.GroupIdF=m.GroupIdF AND f.UserName=m.SenderName WHERE m.GroupIdF=? ORDER BY m.MessId DESC", nz(groupIdF));
	}

	public String getUrgeRecentlyMsgLastUpdated(String groupIdF) {
		return one("SELECT MAX(LastUpdated) FROM UrgeRecentlyMsg WHERE GroupIdF=?", "", nz(groupIdF));
	}

	public void deleteAgedUrgeRecentlyMsgInfo() {
		db().delete("UrgeRecentlyMsg", day("CreateDate") + "<?", strs(agedDay()));
	}

	public void updateUrgePartnerInfo(String groupIdF, UrgePartnerInfo p, String lastUpdate) {
		put("UrgePartner", cv(PTN, groupIdF, p.getUserId(), p.getUserName(), p.getProfileImgUrl(), p.getHaveDays(), p.getFirstWeight(),
				p.getTargetWeight(), p.getLastWeight(), p.getReduction(), p.getReachedRate(), p.getTodaySteps(), p.getTodayStepsReachedRate(),
				p.getWeekSteps(), p.getWeekStepsReachedRate(), p.getJoinState(), p.getBpReachedRate(), p.getBgReachedRate(), lastUpdate));
	}

	/** The group's members and their progress, with avatars from the member profiles. */
	public List<Parcelable> getUrgePartnerInfos(String groupIdF) {
		// rowid follows insertion, so members come back in the order they were stored.
		return list(r -> {
			UrgePartnerInfo p = new UrgePartnerInfo();
			p.setUserId(n(r[0]));
			p.setUserName(r[1]);
			p.setProfileImgUrl(r[2]);
			p.setHaveDays(n(r[3]));
			p.setFirstWeight(f(r[4]));
			p.setTargetWeight(f(r[5]));
			p.setLastWeight(f(r[6]));
			p.setReduction(f(r[7]));
			p.setReachedRate(f(r[8]));
			p.setTodaySteps(n(r[9]));
			p.setTodayStepsReachedRate(f(r[10]));
			p.setWeekSteps(n(r[11]));
			p.setWeekStepsReachedRate(f(r[12]));
			p.setJoinState(r[13]);
			p.setBpReachedRate(f(r[14]));
			p.setBgReachedRate(f(r[15]));
			return (Parcelable) p;
		}, "SELECT m.UserId,m.UserName," + avatar("m") + ",m.HaveDays,m.FirstWeight,m.TargetWeight,m.LastWeight,m.Reduction,m.ReachedRate,"
				+ "m.TodaySteps,m.TodayStepsReachedRate,m.WeekSteps,m.WeekStepsReachedRate,m.JoinState,m.BpReachedRate,m.BgReachedRate "
				+ "FROM UrgePartner m LEFT JOIN UrgeFriendProfile f ON f.GroupIdF=m.GroupIdF AND f.UserName=m.UserName WHERE m.GroupIdF=? "
				+ "ORDER BY m.rowid", nz(groupIdF));
	}

	public String getUrgePartnerLastUpdated(String groupIdF) {
		return one("SELECT MAX(LastUpdated) FROM UrgePartner WHERE GroupIdF=?", "", nz(groupIdF));
	}

	public void updateUrgeFriendProfile(String groupIdF, String user, String displayName, String imgUrl, String joinState, String lastUpdate) {
		// This row supplies the fallback avatar for messages, members, replies and ranks joined on
		// the same group and user name.
		put("UrgeFriendProfile", cv("GroupIdF,UserName,DisplayName,ProfileImgUrl,JoinState,LastUpdated", groupIdF, user, displayName, imgUrl,
				joinState, lastUpdate));
	}

	public String getUrgeFriendProfileLastUpdated(String groupIdF) {
		return one("SELECT MAX(LastUpdated) FROM UrgeFriendProfile WHERE GroupIdF=?", "", nz(groupIdF));
	}

	public void updateUrgeMessageReplyInfo(String messId, UrgeMessageReplyInfo r, String lastUpdate) {
		// SenderName and CreateDate are part of the key. nz keeps a null in either from becoming a
		// NULL key part, which would never clash with an earlier row, so put would add a duplicate
		// instead of replacing.
		put("UrgeMessageReply", cv("MessId,SenderName,Message,ProfileImgUrl,CreateDate,LastUpdated", messId, nz(r.getSenderName()), r.getMessage(),
				r.getProfileImgUrl(), nz(r.getCreateDate()), lastUpdate));
	}

	/** The replies to the message, oldest first, with avatars from the group's member profiles. */
	public List<UrgeMessageReplyInfo> getUrgeMessageReplyInfos(String messId, String groupIdF) {
		// Replies carry no group, so the profile join takes groupIdF as its own argument. The
		// arguments follow the placeholders in order: the ON clause's group first, then the WHERE
		// clause's message id.
		return list(r -> {
			UrgeMessageReplyInfo i = new UrgeMessageReplyInfo();
			i.setSenderName(r[0]);
			i.setMessage(r[1]);
			i.setProfileImgUrl(r[2]);
			i.setCreateDate(r[3]);
			return i;
		}, "SELECT m.SenderName,m.Message," + avatar("m") + ",m.CreateDate FROM UrgeMessageReply m LEFT JOIN UrgeFriendProfile f "
				+ "ON f.GroupIdF=? AND f.UserName=m.SenderName WHERE m.MessId=? ORDER BY m.CreateDate", nz(groupIdF), nz(messId));
	}

	public String getUrgeMessageReplyLastUpdated(String messId) {
		return one("SELECT MAX(LastUpdated) FROM UrgeMessageReply WHERE MessId=?", "", nz(messId));
	}

	public void deleteAgedUrgeMessageReplyInfo() {
		db().delete("UrgeMessageReply", day("CreateDate") + "<?", strs(agedDay()));
	}

	/** Replaces the group's step ranking of the period start..end. */
	public void updateUrgeStepRanks(String groupIdF, String start, String end, ArrayList<StepRank> ranks, String lastUpdate) {
		// The table has no key, so the period's old rows must be deleted before inserting, or each
		// refresh would add duplicates.
		db().delete("UrgeStepRank", "GroupIdF=? AND StartDate=? AND EndDate=?", strs(nz(groupIdF), nz(start), nz(end)));
		for (StepRank r : ranks)
			db().insert("UrgeStepRank", null, cv("GroupIdF,StartDate,EndDate,UserName,ProfileImgUrl,Steps,JoinState,LastUpdated", groupIdF,
					start, end, r._UserName, r._ProfileImgUrl, r._Steps, r._JoinState, lastUpdate));
	}

	/** The group's step ranking of the period start..end, most steps first, with avatars from the member profiles. */
	public ArrayList<StepRank> getUrgeStepRanks(String groupIdF, String start, String end) {
		// Members with equal steps keep their insertion order through rowid.
		return new ArrayList<StepRank>(list(r -> new StepRank(r[0], r[1], n(r[2]), r[3]), "SELECT m.UserName," + avatar("m")
				+ ",m.Steps,m.JoinState FROM UrgeStepRank m LEFT JOIN UrgeFriendProfile f ON f.GroupIdF=m.GroupIdF AND f.UserName=m.UserName "
				+ "WHERE m.GroupIdF=? AND m.StartDate=? AND m.EndDate=? ORDER BY m.Steps DESC, m.rowid", nz(groupIdF), nz(start), nz(end)));
	}

	public void deleteAgedStepRank() {
		// A ranking is aged once its period's end day is older than the window.
		db().delete("UrgeStepRank", day("EndDate") + "<?", strs(agedDay()));
	}

	/** Records when a group list (of period start..end, "" when none) was last refreshed. */
	public void updateUrgeLastUpdated(String groupIdF, UrgeDataItem item, String start, String end, String lastUpdated) {
		// Null groups and periods are stored as "": a NULL key part would never equal a later
		// lookup or be replaced by a later put.
		put("UrgeLastUpdated", cv("GroupIdF,Item,StartDate,EndDate,LastUpdated", nz(groupIdF), item.name(), nz(start), nz(end), lastUpdated));
	}

	/** "" when the list has not been refreshed yet. */
	public String getUrgeLastUpdated(String groupIdF, UrgeDataItem item, String start, String end) {
		return one("SELECT LastUpdated FROM UrgeLastUpdated WHERE GroupIdF=? AND Item=? AND StartDate=? AND EndDate=?", "", nz(groupIdF),
				item.name(), nz(start), nz(end));
	}

	// ---------------------------------------------------------------- helpers

	private static final String NEW = "(ServerId=0 OR UpdateFlag=1)";
	/**
	 * Weight rows keep ServerID as TEXT, so "not uploaded" means an empty or NULL ServerID rather
	 * than 0.
	 */
	private static final String W_NEW = "(IFNULL(ServerID,'')='' OR UpdateFlag=1)";
	/**
	 * A NULL status counts as live; only "D" hides a weight record.
	 */
	private static final String LIVE = "IFNULL(Status,'')<>'D'";
	/**
	 * A NULL AutoMeasure counts as manual.
	 */
	private static final String MANUAL = "IFNULL(AutoMeasure,'N')<>'Y'";

	private SQLiteDatabase db() {
		// SQLiteOpenHelper keeps the database it opened, so repeated calls reuse it instead of
		// reopening it.
		return getWritableDatabase();
	}

	/** Rows of sql, each column read as text (null for NULL), mapped by m. */
	private <T> List<T> list(Function<String[], T> m, String sql, Object... args) {
		List<T> out = new ArrayList<T>();
		// try-with-resources closes the cursor even when a mapper throws; every argument goes
		// through strs, so all of them bind as text.
		try (Cursor c = db().rawQuery(sql, strs(args))) {
			while (c.moveToNext()) {
				// getString returns null for NULL and text for numbers, so the mappers parse
				// values with n, d and f.
				String[] r = new String[c.getColumnCount()];
				for (int i = 0; i < r.length; i++)
					r[i] = c.getString(i);
				out.add(m.apply(r));
			}
		}
		return out;
	}

	private String one(String sql, String def, Object... args) {
		List<String[]> r = list(x -> x, sql, args);
		// def covers both no row at all and a NULL first column, such as MAX over no rows.
		return r.isEmpty() || r.get(0)[0] == null ? def : r.get(0)[0];
	}

	private int count(String sql, Object... args) {
		// A missing or non-numeric value gives 0, and a real such as "3.7" gives 3 because n
		// truncates.
		return n(one(sql, "0", args));
	}

	private String join(String sql, Object... args) {
		StringBuilder sb = new StringBuilder();
		// Takes only the first column and joins the values with commas, no spaces.
		for (String[] r : list(x -> x, sql, args))
			sb.append(sb.length() > 0 ? "," : "").append(r[0]);
		return sb.toString();
	}

	private int upd(String table, ContentValues v, String where, Object... args) {
		// Returns the number of rows changed; upsert and insertUser use it to decide whether to
		// insert.
		return db().update(table, v, where, strs(args));
	}

	private void upsert(String table, ContentValues v, String where, Object... args) {
		// Updating before inserting keeps the columns not named in v, which put would reset.
		if (upd(table, v, where, args) == 0)
			db().insert(table, null, v);
	}

	private void put(String table, ContentValues v) {
		// REPLACE deletes any row that clashes on the primary key or a UNIQUE column and then
		// inserts v, so columns missing from v go back to their defaults or NULL.
		db().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Values for the comma-separated columns, in order. */
	private static ContentValues cv(String cols, Object... v) {
		ContentValues cv = new ContentValues();
		// There must be at least as many values as columns: extra values are ignored, and too few
		// throw ArrayIndexOutOfBoundsException.
		String[] k = cols.split(",");
		for (int i = 0; i < k.length; i++) {
			Object o = v[i];
			// Integer and Long are stored as long, other numbers as double, byte arrays as blobs,
			// and anything else as its toString text, so a Boolean arrives as "true" or "false".
			if (o == null)
				cv.putNull(k[i]);
			else if (o instanceof byte[])
				cv.put(k[i], (byte[]) o);
			else if (o instanceof Integer || o instanceof Long)
				cv.put(k[i], ((Number) o).longValue());
			else if (o instanceof Number)
				cv.put(k[i], ((Number) o).doubleValue());
			else
				cv.put(k[i], o.toString());
		}
		return cv;
	}

	private static String[] strs(Object... a) {
		// Null becomes "", because Android rejects null bind arguments; everything else becomes
		// its String.valueOf text.
		String[] s = new String[a.length];
		for (int i = 0; i < a.length; i++)
			s[i] = a[i] == null ? "" : String.valueOf(a[i]);
		return s;
	}

	private static String[] concat(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static String[] ids(String list) {
		List<String> r = new ArrayList<String>();
		for (String s : nz(list).split(","))
			if (s.trim().length() > 0)
				r.add(s.trim());
		return r.toArray(new String[0]);
	}

	private static String marks(int count) {
		// Always produces at least one placeholder, which is why callers check for an empty id
		// list first.
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < count; i++)
			sb.append(",?");
		return sb.toString();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static int n(String s) {
		try {
			// Parses as a double, then truncates, so "7.9" gives 7 and "-1.5" gives -1. Null,
			// blank or non-numeric input throws inside and returns 0.
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double d(String s) {
		try {
			// Same fallback as n: null or unparsable input gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static float f(String s) {
		return (float) d(s);
	}

	/** The day part of a date column as "yyyy/MM/dd". */
	private static String day(String col) {
		// A column value "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd". Because both sides are
		// zero-padded, text comparison with the app's day strings matches date order.
		return "replace(substr(" + col + ",1,10),'-','/')";
	}

	private static String agedDay() {
		Calendar c = Calendar.getInstance();
		// Today minus AGED_DAYS, as a day string for the delete methods to compare against
		// day(col).
		c.add(Calendar.DATE, -AGED_DAYS);
		return day(c);
	}

	private static String day(Calendar c) {
		// Locale.US keeps ASCII digits whatever the device locale.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
	}

	/** A row's own avatar URL, else the one in the group's member profiles (alias f). */
	private static String avatar(String alias) {
		// NULLIF turns an empty own URL into NULL so IFNULL falls back to the profile's; when both
		// are missing, the result is NULL.
		return "IFNULL(NULLIF(" + alias + ".ProfileImgUrl,''),f.ProfileImgUrl)";
	}

	private UserInfo user(String sql) {
		List<String[]> r = list(x -> x, sql);
		UserInfo u = new UserInfo();
		// With no matching row, both fields are "", never null.
		u.setUserName(r.isEmpty() ? "" : nz(r.get(0)[0]));
		u.setUserPwd(r.isEmpty() ? "" : nz(r.get(0)[1]));
		return u;
	}

	private String userField(String user, String col, String def) {
		String v = one("SELECT " + col + " FROM UserInfo WHERE UserName=?", def, nz(user));
		// Both a missing row (def from one) and a stored "" give def.
		return v.length() == 0 ? def : v;
	}

	private void setUserField(String user, String col, String value) {
		upd("UserInfo", cv(col, value), "UserName=?", nz(user));
	}

	private String setting(String name, String def) {
		// A stored NULL value also gives def.
		return one("SELECT Value FROM Setting WHERE Name=?", def, name);
	}

	private void setSetting(String name, String value) {
		put("Setting", cv("Name,Value", name, value));
	}

	private static Object[] weight(WeightRecord w) {
		// The order must match W, since cv pairs values with its columns by position.
		return new Object[] { w.getUserName(), w.getDate(), w.getWeight(), w.getBodyFat(), w.getWaistLine(), w.getButtock(), w.getBone(),
				w.getMuscle(), w.getWater(), w.getUpdateFlag(), w.getServerID(), w.getImpedance(), w.getBasalMetabolism(),
				w.getVisceralFatLevel(), w.getStatus(), w.getAutoMeasure(), w.getMacAddress(), w.getLastUpdate() };
	}

	private List<WeightRecord> weights(String where, Object... args) {
		// Indexes follow W: r[9] is UpdateFlag and r[10] is ServerID, read as "" when NULL.
		return list(r -> new WeightRecord(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], n(r[9]), nz(r[10]), r[11], r[12], r[13],
				r[14], r[15], r[16], r[17]), "SELECT " + W + " FROM WeightRecord WHERE UserName=?" + where, args);
	}

	private static Object[] bp(BloodPressureData b) {
		return new Object[] { b.getUserId(), b.getDate(), b.getSBP(), b.getDBP(), b.getPulse(), b.getRemark(), b.getServerId(),
				b.getUpdateFlag(), b.getIRPDFlag() };
	}

	private BloodPressureData[] bps(String where, Object... args) {
		// r[0]..r[8] follow BP and r[9] is the appended RecordId; the constructor receives r[9]
		// before r[8].
		return list(r -> new BloodPressureData(r[0], r[1], r[2], r[3], r[4], r[5], n(r[6]), n(r[7]), n(r[9]), n(r[8])),
				"SELECT " + BP + ",RecordId FROM BloodPressure WHERE UserName=?" + where, args).toArray(new BloodPressureData[0]);
	}

	private static Object[] bg(BloodGlucoseData g) {
		return new Object[] { g.getUserId(), g.getDate(), g.getMeasurePeriodIndexString(), g.getGLU(), g.getRemark(), g.getServerId(),
				g.getUpdateFlag() };
	}

	private BloodGlucoseData[] bgs(String where, Object... args) {
		// r[0]..r[6] follow BG and r[7] is the appended RecordId.
		return list(r -> new BloodGlucoseData(r[0], r[1], r[2], r[3], r[4], n(r[5]), n(r[6]), n(r[7])),
				"SELECT " + BG + ",RecordId FROM BloodGlucose WHERE UserName=?" + where, args).toArray(new BloodGlucoseData[0]);
	}

	private static Object[] meal(MealRecord m) {
		return new Object[] { m.getUserId(), m.getMealType(), m.getMealDate(), m.getMealTime(), m.getMemo(), m.getServerId(),
				m.getUpdateFlag(), m.getMealUpdateDate(), m.getCommentID(), m.getHeat(), m.get_foodDataBase(), m.getBtImg1(), m.getBtImg2(),
				m.getBtImg3(), m.getBtImg4(), m.getBtImg5(), m.getBtImg6(), m.getBtImg7(), m.getBtImg8(), m.getBtImg9() };
	}

	private MealRecord[] meals(String where, Object... args) {
		return list(r -> {
			// r[0] is MealRecordId, so the MR columns start at r[1]: r[8] is MealUpdateDate, r[10]
			// Heat and r[11] FoodDataBase. The nine picture slots stay null.
			MealRecord m = new MealRecord(n(r[1]), r[2], r[3], r[4], null, null, null, null, null, null, null, null, null, r[5], n(r[6]),
					n(r[7]), r[8], n(r[9]), d(r[10]));
			m.setMealRecordId(n(r[0]));
			m.setMealUpdateDate(r[8]);
			m.set_foodDataBase(nz(r[11]));
			return m;
		}, "SELECT MealRecordId," + MR + " FROM MealRecord WHERE UserId=?" + where, args).toArray(new MealRecord[0]);
	}

	/** Three pictures (first..first+2) of a record; nulls for missing ones. */
	private byte[][] pictures(String table, String idCol, int id, int first) {
		// Three slots, left null when the row is missing or a picture is NULL.
		byte[][] p = new byte[3][];
		// first picks the window, so 4 reads Img4, Img5 and Img6. Only table and column names are
		// concatenated; the id itself is bound.
		try (Cursor c = db().rawQuery("SELECT Img" + first + ",Img" + (first + 1) + ",Img" + (first + 2) + " FROM " + table + " WHERE " + idCol
				+ "=?", strs(id))) {
			if (c.moveToFirst())
				for (int i = 0; i < 3; i++)
					p[i] = c.isNull(i) ? null : c.getBlob(i);
		}
		return p;
	}

	private static Object[] sport(SportRecord s) {
		return new Object[] { s.getUserId(), s.getSportType(), s.getSportTypeName(), s.getTextRemark(), s.getCalorie(), s.getRunMinutes(),
				s.getRecordTime(), s.getdistance(), s.getfootsteps(), s.getautomeasure(), s.getServerId(), s.getUpdateFlag(), s.getBtImg1(),
				s.getBtImg2(), s.getBtImg3(), s.getBtImg4(), s.getBtImg5(), s.getBtImg6(), s.getBtImg7(), s.getBtImg8(), s.getBtImg9() };
	}

	/** The amounts a newer band reading brings, marked for upload. */
	private static ContentValues sportAmounts(SportRecord s) {
		// Leaves ServerId and RecordTime out, so a merged row keeps its server identity and time;
		// UpdateFlag 1 sends the change up again.
		return cv("Calorie,RunMinutes,Distance,FootSteps,UpdateFlag", s.getCalorie(), s.getRunMinutes(), s.getdistance(), s.getfootsteps(), 1);
	}

	private SportRecord[] sports(String table, String where, Object... args) {
		// r[0] is SportRecordId and r[1..12] follow SR; the picture slots stay null.
		return list(r -> new SportRecord(n(r[0]), n(r[1]), r[2], r[3], r[4], f(r[5]), n(r[6]), r[7], r[8], n(r[9]), r[10], null, null, null,
				null, null, null, null, null, null, n(r[11]), n(r[12])), "SELECT SportRecordId," + SR + " FROM " + table + " WHERE UserId=?" + where,
				args).toArray(new SportRecord[0]);
	}

	private SportRecord[] autoSports(String user, String start, String end) {
		// Band records only, by whole days from start to end, oldest first.
		return sports("SportRecord", " AND AutoMeasure='Y' AND " + day("RecordTime") + " BETWEEN ? AND ? ORDER BY RecordTime",
				getUserIdByUserName(user), nz(start), nz(end));
	}

	/** Updates the record of the same time (keeping its server id), or adds it. */
	private void mergeSport(String table, SportRecord s) {
		// Matches on user, exact time string and AutoMeasure, with NULL read as "N". Only when no
		// row changes is the full record inserted.
		if (upd(table, sportAmounts(s), "UserId=? AND RecordTime=? AND IFNULL(AutoMeasure,'N')=?", s.getUserId(), nz(s.getRecordTime()),
				nz(s.getautomeasure())) == 0)
			db().insert(table, null, cv(SR + "," + IMG, sport(s)));
	}

	private static SleepRecord sleep(String[] r) {
		// r[0] is SleepRecordId, then the SL columns in order.
		return new SleepRecord(n(r[0]), n(r[1]), r[2], r[3], n(r[4]), n(r[5]), n(r[6]), r[7], n(r[8]), n(r[9]));
	}

	private static HeartRateRecord heartRate(String[] r) {
		// r[0] is HeartRateRecordId, then the HR columns in order.
		return new HeartRateRecord(n(r[0]), n(r[1]), r[2], r[3], n(r[4]), n(r[5]), r[6]);
	}

	private HeartRateRecord[] heartRates(String table, String where, Object... args) {
		return list(DatabaseHelper::heartRate, "SELECT HeartRateRecordId," + HR + " FROM " + table + " WHERE UserId=?" + where, args)
				.toArray(new HeartRateRecord[0]);
	}

	/**
	 * Stores the day record of h's date. merge keeps the stored server id and fills only the
	 * 5-minute slots h has a reading for; otherwise h replaces the stored record.
	 */
	private void putHeartRate(String table, HeartRateRecord h, boolean merge) {
		// Only the first stored row of the date is used.
		HeartRateRecord[] old = heartRates(table, " AND HeartRateDate=?", h.getUserId(), nz(h.getHeartRateDate()));
		String values = h.getHeartRateValueArray();
		int serverId = h.getServerId();
		if (merge && old.length > 0) {
			// Slots are comma-separated. Stored "70,0,72" and new "0,75" merge to "70,75,72": a
			// non-zero new reading wins, otherwise the stored one is kept, and blank slots become
			// "0".
			String[] o = nz(old[0].getHeartRateValueArray()).split(","), v = nz(values).split(",");
			StringBuilder sb = new StringBuilder();
			// The merged array is as long as the longer of the two.
			for (int i = 0; i < Math.max(o.length, v.length); i++) {
				String x = i < v.length && n(v[i]) != 0 ? v[i] : i < o.length ? o[i] : "0";
				sb.append(i > 0 ? "," : "").append(x.trim().length() == 0 ? "0" : x);
			}
			values = sb.toString();
			// Merging keeps the stored server id, so an uploaded day is updated on the server
			// rather than added again.
			serverId = old[0].getServerId();
		}
		// UploadFlag and LastUpdate always come from h, whether merged or not.
		ContentValues v = cv(HR, h.getUserId(), h.getHeartRateDate(), values, serverId, h.getUploadFlag(), h.getLastUpdate());
		// An existing day keeps its local id; only a new date is inserted.
		if (old.length > 0)
			upd(table, v, "HeartRateRecordId=?", old[0].getHeartRateRecordId());
		else
			db().insert(table, null, v);
	}

	/** Records in a day range, or the one next to anchor, or the latest (see the sleep query). */
	private <T> List<T> span(Function<String[], T> m, String table, String cols, String dateCol, String extra, String userId, String start,
			String end, String anchor, boolean left) {
		String sql = "SELECT " + cols + " FROM " + table + " WHERE UserId=?" + extra;
		// A start day takes precedence over anchor; the range is whole days, oldest first.
		if (nz(start).length() > 0)
			return list(m, sql + " AND " + day(dateCol) + " BETWEEN ? AND ? ORDER BY " + dateCol, nz(userId), start, nz(end));
		// anchor is compared with the full date text: left takes the nearest earlier record,
		// otherwise the nearest later one.
		if (nz(anchor).length() > 0)
			return list(m, sql + " AND " + dateCol + (left ? "<? ORDER BY " + dateCol + " DESC" : ">? ORDER BY " + dateCol) + " LIMIT 1",
					nz(userId), anchor);
		// With neither a start day nor an anchor, returns the single latest record.
		return list(m, sql + " ORDER BY " + dateCol + " DESC LIMIT 1", nz(userId));
	}

	private static AlarmClockRecord defaultAlarm(int clockNumber) {
		// Values in AC order: IsOpen 0, ShockTime 10, Weeks "0", Hour 7, Minute 0, Uploaded 0.
		return new AlarmClockRecord(clockNumber, 0, 10, "0", 7, 0, 0);
	}

	private static ContentValues alarmValues(AlarmClockRecord a) {
		// Getter order follows AC, which getAlarmClockSetting reads back by index.
		return cv(AC, a.getClockNumber(), a.getClockIsOpen(), a.getClockShockTime(), a.getClockWeeks(), a.getClockHour(), a.getClockMinute(),
				a.getClockUploaded());
	}

}
