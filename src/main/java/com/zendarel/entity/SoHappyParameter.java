/*
 * Holds the fixed server addresses and operation names the app uses to reach its remote web
 * services, plus three editable account fields. Two static constants fix the server base and app
 * name. Most service URLs are built from that base, the WebService folder name and an .asmx file
 * name. Most action strings are NAMESPACE followed by an operation name, which a sibling _METHOD
 * field repeats without the namespace. All other members are instance fields, so callers need an
 * instance to read them. Several services reuse one operation name, so an action is only fully
 * identified together with the URL it goes to.
 */
package com.zendarel.entity;

/**
 * SoHappy common parameter
 */
public class SoHappyParameter {
    /**
     * Static, so other code can read it without an instance, and the instance initializers below
     * can use it. Most URL fields concatenate it at the front, so changing it moves all of them at
     * once. As a static final String constant, it is inlined into other classes that read it, and
     * those classes must be recompiled to see a new value.
     */
    public static final String WSServerURL = "https://cloud1.fitservice.example";    //API URL
    /**
     * Apart from WSServerURL, this is the only static member, so it is the only other field
     * readable without creating an instance.
     */
    public static final String appName = "draveria";    //APP名稱
    public final String appUrl = "";    //APP URL
    /**
     * Instance copy of the static base, with no WebService folder or .asmx file appended. Code
     * that only holds an instance can pass the bare server root on through this field.
     */
    public final String url = WSServerURL;    //base URL handed to the ECG and temperature modules
    /**
     * Built independently of WSServerURL, so moving the web service base leaves this address
     * unchanged.
     */
    public final String PLAY_STORE_ADDRESS = "https://play.google.com/store/apps/details?id=tw.com.draveria";    //store page read for the newest version
    /**
     * Unlike the other instance fields, these three are not final, so any holder of an instance
     * may overwrite them. Each new instance starts from the initial values written here, and a
     * change made on one instance is not seen by another. CustomerId is stored as a String, not a
     * number.
     */
    public String CustomerId = "229"; //使用者資料
    public String LoginID = "demo_user";
    public String LoginPwd = "YOUR_PASSWORD";


	/*
     * SoHappy API URL
	 */

    public final String WSServername = "WebService";    //WS服務區
    /**
     * Shared prefix for the action strings below, except the shop login. Later initializers refer
     * to it, and to WSServername, by simple name. Both must therefore stay declared above their
     * users, or Java rejects the forward reference. Changing it changes every action built from
     * it, while the bare _METHOD names stay the same.
     */
    public final String NAMESPACE = "http://tempuri.org/";    //namespace
    /**
     * URL pattern: the base, a slash, WSServername, a slash, then the service file. For example,
     * this field resolves to the base followed by /WebService/Measurement.asmx. The other service
     * URLs repeat the pattern by hand rather than through a helper, so a change to the folder
     * layout must be made in each one.
     */
    public final String MEASUREMENT_URL = WSServerURL + "/" + WSServername + "/" + "Measurement.asmx";    //量測紀錄
    /**
     * Action fields come in pairs: this one holds NAMESPACE plus the operation name, and the next
     * field holds the same name alone. The name is typed twice, so renaming an operation means
     * editing both fields. No separator is added in the concatenation because NAMESPACE already
     * ends in a slash; the result is the namespace followed directly by GetBeginingData.
     */
    public final String MEASUREMENT_GETBEGINDATA = NAMESPACE + "GetBeginingData";    //取得量測開始資料
    public final String MEASUREMENT_GETBEGINDATA_METHOD = "GetBeginingData";
    public final String MEASUREMENT_GETMEASUREINFO = NAMESPACE + "GetMeasureInfo";    //取得目前量測資訊
    public final String MEASUREMENT_GETMEASUREINFO_METHOD = "GetMeasureInfo";    //取得目前量測資訊
    public final String MEASUREMENT_GETTARGETDATA = NAMESPACE + "GetTargetData";    //取得目標資料
    public final String MEASUREMENT_GETTARGETDATA_METHOD = "GetTargetData";
    /**
     * Pairs with MEASUREMENT_UPLOADMEASURE_METHOD even though the two field names are spelled
     * differently; both carry UploadMeasure.
     */
    public final String MEASUREMENT_UPLASDMEASURE = NAMESPACE + "UploadMeasure";    //上傳量測紀錄
    public final String MEASUREMENT_UPLOADMEASURE_METHOD = "UploadMeasure";

    /**
     * Operation names on this service carry their version inside the string, such as _v2 and _v3.
     * A newer server operation is therefore reached through a different action string, not through
     * a different URL.
     */
    public final String ME_URL = WSServerURL + "/" + WSServername + "/" + "Home.asmx"; //首頁
    public final String ME_GETAWARDINFO = NAMESPACE + "GetAwardInfo"; //取得目前獎項資訊
    public final String ME_GETAWARDINFO_METHOD = "GetAwardInfo";
    /**
     * This field and ME_GETAWARDINFO carry the same trailing comment, yet they name different
     * operations: GetAwardInfo and GetNewAwardInfo_v2.
     */
    public final String ME_GETNEWAWARDINFO = NAMESPACE + "GetNewAwardInfo_v2"; //取得目前獎項資訊
    public final String ME_GETNEWAWARDINFO_METHOD = "GetNewAwardInfo_v2";
    public final String ME_GETHOMEINFO = NAMESPACE + "GetNewHomeInfo_v3"; //取得首頁數據
    public final String ME_GETHOMEINFO_METHOD = "GetNewHomeInfo_v3";
    public final String ME_GETNEWSLIST = NAMESPACE + "GetNewsList"; //取得最新消息
    public final String ME_GETNEWSLIST_METHOD = "GetNewsList";

    /**
     * DIET_UPLOADMEAL and DIET_UPLOADMEALRECORD name two separate operations, UploadMeal and
     * UploadMealV4. Both remain declared side by side.
     */
    public final String DIET_URL = WSServerURL + "/" + WSServername + "/" + "Diet.asmx"; //飲食紀錄
    public final String DIET_GETMEALINFO = NAMESPACE + "GetMealInfo"; //取得目前飲食資訊
    public final String DIET_GETMEALINFO_METHOD = "GetMealInfo";
    public final String DIET_GETMEALLIMIT = NAMESPACE + "GetMealLimit"; //取得卡路里攝取限制
    public final String DIET_GETMEALLIMIT_METHOD = "GetMealLimit";
    public final String DIET_GETMEALTYPE = NAMESPACE + "GetMealType"; //取得餐點類型
    public final String DIET_GETMEALTYPE_METHOD = "GetMealType";
    public final String DIET_UPLOADMEAL = NAMESPACE + "UploadMeal"; //上傳飲食紀錄
    public final String DIET_UPLOADMEAL_METHOD = "UploadMeal";
    public final String DIET_UPLOADMEALRECORD = NAMESPACE + "UploadMealV4"; //上傳飲食紀錄(新)
    public final String DIET_UPLOADMEALRECORD_METHOD = "UploadMealV4";

    public final String SPORT_URL = WSServerURL + "/" + WSServername + "/" + "Sport.asmx"; //運動服務區
    public final String SPORT_GETSPORTINFO = NAMESPACE + "GetSportInfo"; //取得目前運動資訊
    public final String SPORT_GETSPORTINFO_METHOD = "GetSportInfo";
    public final String SPORT_UPLOADSPORTV2 = NAMESPACE + "UploadSportV2"; //上傳運動紀錄(新)
    public final String SPORT_UPLOADSPORTV2_METHOD = "UploadSportV2";
    /**
     * The field name says SPORTCONFIG, but the operation it carries is
     * UploadAutoSportConfigRecord. Search by the string value when matching it to a call.
     */
    public final String SPORT_UPLOADSPORTCONFIG = NAMESPACE + "UploadAutoSportConfigRecord"; //上傳運動設定
    public final String SPORT_UPLOADSPORTCONFIG_METHOD = "UploadAutoSportConfigRecord";
    public final String SPORT_GETSPORTTYPES = NAMESPACE + "GetSportTypes"; //取得運動種類的主分類
    public final String SPORT_GETSPORTTYPES_METHOD = "GetSportTypes";
    public final String SPORT_GETSPORTITEMS = NAMESPACE + "GetSportItems"; //取得運動清單
    public final String SPORT_GETSPORTITEMS_METHOD = "GetSportItems";
    public final String SPORT_GETSPORTPHOTOURL = NAMESPACE + "GetSportPhotoUrl"; //取得運動種類圖片路徑
    public final String SPORT_GETSPORTPHOTOURL_METHOD = "GetSportPhotoUrl";

    /**
     * Login and LoginV2 are separate operations at this one URL. AUTHENTICATE_LOGIN_METHOD_V2
     * places the version after METHOD, unlike most pair names, so look pairs up by their value.
     */
    public final String AUTHENTICATE_URL = WSServerURL + "/" + WSServername + "/" + "Authenticate.asmx"; //登入驗證
    public final String AUTHENTICATE_LOGIN = NAMESPACE + "Login"; //一般登入
    public final String AUTHENTICATE_LOGIN_METHOD = "Login";
    public final String AUTHENTICATE_LOGIN_V2 = NAMESPACE + "LoginV2"; //一般登入
    public final String AUTHENTICATE_LOGIN_METHOD_V2 = "LoginV2";
    public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL = NAMESPACE + "GetAccountAndPasswordByEmail"; //取回登入帳號密碼
    public final String AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL_METHOD = "GetAccountAndPasswordByEmail";

    /**
     * Many cheering operations have versioned names, such as CreateGroupV2 and
     * GetFriendListByGroupIdV3, while their field names carry no version. The field name alone
     * does not tell which server version is called.
     */
    public final String CHEERING_URL = WSServerURL + "/" + WSServername + "/" + "Cheering.asmx"; //健康圈服務
    public final String CHEERING_CREATEGROUP = NAMESPACE + "CreateGroupV2"; //建立群組
    public final String CHEERING_CREATEGROUP_METHOD = "CreateGroupV2";
    public final String CHEERING_GETCURRENTGROUP = NAMESPACE + "GetCurrentGroup"; //取得目前加入的群組
    public final String CHEERING_GETCURRENTGROUP_METHOD = "GetCurrentGroup";
    public final String CHEERING_GETFRIENDS = NAMESPACE + "GetFriends"; //取得好友
    public final String CHEERING_GETFRIENDS_METHOD = "GetFriends";
    public final String CHEERING_GETMARKTYPE = NAMESPACE + "GetMarkType"; //取得評價種類
    public final String CHEERING_GETMARKTYPE_METHOD = "GetMarkType";
    public final String CHEERING_GETMESSAGE = NAMESPACE + "GetMessage"; //取得所有評價
    public final String CHEERING_GETMESSAGE_METHOD = "GetMessage";
    /**
     * The operation string is spelled GetMessageReplayV2, with Replay. Keep it exactly as written,
     * because the action must match the name the service expects.
     */
    public final String CHEERING_GETMESSAGEREPLAY = NAMESPACE + "GetMessageReplayV2"; //取得留言回應
    public final String CHEERING_GETMESSAGEREPLAY_METHOD = "GetMessageReplayV2";
    public final String CHEERING_JOINGROUP = NAMESPACE + "JoinGroupV2"; //加入群組
    public final String CHEERING_JOINGROUP_METHOD = "JoinGroupV2";
    public final String CHEERING_QUITGROUP = NAMESPACE + "QuitGroup"; //離開已加入的群組
    public final String CHEERING_QUITGROUP_METHOD = "QuitGroup";
    public final String CHEERING_UPLOADCOMMAND = NAMESPACE + "UploadCommand"; //送出評價
    public final String CHEERING_UPLOADCOMMAND_METHOD = "UploadCommand";
    public final String CHEERING_UPLOADMESSAGEREPLAY = NAMESPACE + "UploadMessageReplay"; //上傳留言回應
    public final String CHEERING_UPLOADMESSAGEREPLAY_METHOD = "UploadMessageReplay";
    public final String CHEERING_UPLOADMYMESSAGE = NAMESPACE + "UploadMyMessage"; //上傳個人留言
    public final String CHEERING_UPLOADMYMESSAGE_METHOD = "UploadMyMessage";
    public final String CHEERING_GETGROUPLIST = NAMESPACE + "GetGroupListV2"; //取得所有群組清單
    public final String CHEERING_GETGROUPLIST_METHOD = "GetGroupListV2";
    public final String CHEERING_GETFRIENDLISTBYGROUPID = NAMESPACE + "GetFriendListByGroupIdV3"; //取得群組好友成員清單(新)
    public final String CHEERING_GETFRIENDLISTBYGROUPID_METHOD = "GetFriendListByGroupIdV3";
    public final String CHEERING_GETMESSAGELISTBYGROUPID = NAMESPACE + "GetMessageListByGroupIdV2"; //取得群組留言清單(新)
    public final String CHEERING_GETMESSAGELISTBYGROUPID_METHOD = "GetMessageListByGroupIdV2";
    public final String CHEERING_QUITGROUPBYGROUPID = NAMESPACE + "QuitGroupByGroupIdV2"; //離開已加入的群組(新)
    public final String CHEERING_QUITGROUPBYGROUPID_METHOD = "QuitGroupByGroupIdV2";
    public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST = NAMESPACE + "UploadMessageByGroupIdList"; //群組上傳留言(新)
    public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_METHOD = "UploadMessageByGroupIdList";
    public final String CHEERING_GETSTEPRANK = NAMESPACE + "GetStepRank"; //取得步數排行
    public final String CHEERING_GETSTEPRANK_METHOD = "GetStepRank";
    public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID = NAMESPACE + "GetFriendProfileListByGroupId"; //取得群組好友資料清單
    public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID_METHOD = "GetFriendProfileListByGroupId";

    /**
     * The class keeps URLs and actions in separate fields and links them only by placement and
     * prefix. GRATIFICATION_SEND sits among the SP_ fields without the SP_ prefix.
     */
    public final String SP_URL = WSServerURL + "/" + WSServername + "/" + "SP.asmx";
    public final String SP_GETSERVICEPROVIDERS = NAMESPACE + "GetServiceProviders_v2";
    public final String SP_GETSERVICEPROVIDERS_METHOD = "GetServiceProviders_v2";
    public final String SP_ADDSPCUSTOMER = NAMESPACE + "AddSPCustomer";
    public final String SP_ADDSPCUSTOMER_METHOD = "AddSPCustomer";
    public final String SP_REJECTSP = NAMESPACE + "RejectSP";
    public final String SP_REJECTSP_METHOD = "RejectSP";
    public final String SP_GETWEEKCOMMENTS = NAMESPACE + "GetWeekComments";
    public final String SP_GETWEEKCOMMENTS_METHOD = "GetWeekComments";
    public final String GRATIFICATION_SEND = NAMESPACE + "SendGratification";
    public final String GRATIFICATION_SEND_METHOD = "SendGratification";
    public final String SP_ADDUSERKEYBYUSER = NAMESPACE + "AddUserKeyByUser";
    public final String SP_ADDUSERKEYBYUSER_METHOD = "AddUserKeyByUser";
    public final String SP_DELETEUSERKEYBYUSER = NAMESPACE + "DeleteUserKeyByUser";
    public final String SP_DELETEUSERKEYBYUSER_METHOD = "DeleteUserKeyByUser";

    /**
     * The file name in this URL has no word in common with the QUESTION prefix, so find it by
     * value, not by name.
     */
    public final String QUESTION_URL = WSServerURL + "/" + WSServername + "/" + "NurseService.asmx";
    public final String QUESTION_SEND = NAMESPACE + "SendQuestion";
    public final String QUESTION_SEND_METHOD = "SendQuestion";

    /**
     * TOKEN_URL and Android_Device_Token_URL are built from identical parts and hold equal
     * strings. They are still separate fields, so editing one leaves the other unchanged.
     */
    public final String TOKEN_URL = WSServerURL + "/" + WSServername + "/" + "AndroidDeviceToken.asmx";
    public final String Android_Device_Token_URL = WSServerURL + "/" + WSServername + "/" + "AndroidDeviceToken.asmx";    //GCM token upload (C2DMUploadService)
    /**
     * Its file name differs from TOKEN_URL only in letter case, so the two strings are not equal.
     * Keep the casing exactly as written.
     */
    public final String PN_TOKEN_URL = WSServerURL + "/" + WSServername + "/" + "aNDROIDpndEVICEtOKEN.asmx";
    public final String TOKEN_UPDATETOKEN = NAMESPACE + "UpdateToken";
    public final String TOKEN_UPDATETOKEN_METHOD = "UpdateToken";
    public final String TOKEN_DELETE_TOKEN = NAMESPACE + "DeleteToken";
    public final String TOKEN_DELETE_TOKEN_METHOD = "DeleteToken";

    /**
     * Field and operation names differ here: MR_CHECKUSEREXIT carries CheckUserExist, and
     * MR_CREATENEWUSER carries CreateUserNoVerification.
     */
    public final String MR_URL = WSServerURL + "/" + WSServername + "/" + "MemberRegister.asmx";
    public final String MR_CHECKUSEREXIT = NAMESPACE + "CheckUserExist";
    public final String MR_CHECKUSEREXIT_METHOD = "CheckUserExist";
    public final String MR_CREATENEWUSER = NAMESPACE + "CreateUserNoVerification";
    public final String MR_CREATENEWUSER_METHOD = "CreateUserNoVerification";
    public final String MR_UPDATEUSER = NAMESPACE + "UpdateUser";
    public final String MR_UPDATEUSER_METHOD = "UpdateUser";
    public final String MR_UPLOADPROFILEIMAGETOTEMP = NAMESPACE + "UploadProfileImageToTemp";
    public final String MR_UPLOADPROFILEIMAGETOTEMP_METHOD = "UploadProfileImageToTemp";
    public final String MR_DELETETEMPPROFILEIMAGE = NAMESPACE + "DeleteTempProfileImage";
    public final String MR_DELETETEMPPROFILEIMAGE_METHOD = "DeleteTempProfileImage";
    public final String MR_DELETEPROFILEIMAGE = NAMESPACE + "DeleteProfileImage";
    public final String MR_DELETEPROFILEIMAGE_METHOD = "DeleteProfileImage";
    public final String MR_GETUSERINFO = NAMESPACE + "GetUserInfo";
    public final String MR_GETUSERINFO_METHOD = "GetUserInfo";
    public final String MR_GETUSERINFOBY101GROUPMEMBER = NAMESPACE + "GetUserInfoBy101GroupMember";
    public final String MR_GETUSERINFOBY101GROUPMEMBER_METHOD = "GetUserInfoBy101GroupMember";
    /**
     * The version lives only in the value, SendVerificationEmailV2; the field names carry none.
     */
    public final String MR_SENDVERIFICATIONEMAIL = NAMESPACE + "SendVerificationEmailV2";
    public final String MR_SENDVERIFICATIONEMAIL_METHOD = "SendVerificationEmailV2";

    public final String PLAN_URL = WSServerURL + "/" + WSServername + "/" + "Plan.asmx";
    public final String PLAN_UPDATEMEMBERPLAN = NAMESPACE + "UpdateMemberPlan";
    public final String PLAN_UPDATEMEMBERPLAN_METHOD = "UpdateMemberPlan";
    public final String PLAN_GETMEMBERPLAN = NAMESPACE + "GetMemberPlan";
    public final String PLAN_GETMEMBERPLAN_METHOD = "GetMemberPlan";
    public final String PLAN_GETGENDER = NAMESPACE + "GetGender";
    public final String PLAN_GETGENDER_METHOD = "GetGender";

    /**
     * Split across two lines, but still one concatenated constant. Keep the file name exactly as
     * written, since changing its spelling changes the address requested.
     */
    public final String BP_URL = WSServerURL + "/" + WSServername + "/"
            + "BloodPreasure.asmx";
    /**
     * Only the V2 add operation has a field here, while update and delete use unversioned names.
     */
    public final String BP_ADDRECORD_V2 = NAMESPACE + "AddRecordV2";
    public final String BP_ADDRECORD_V2_METHOD = "AddRecordV2";
    public final String BP_UPDATERECORD = NAMESPACE + "UpdateRecord";
    public final String BP_UPDATERECORD_METHOD = "UpdateRecord";
    public final String BP_DELETERECORD = NAMESPACE + "DeleteRecord";
    public final String BP_DELETERECORD_METHOD = "DeleteRecord";
    public final String BP_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP = NAMESPACE + "SendEmailToEmergentContactPersonByBP";
    public final String BP_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP_METHOD = "SendEmailToEmergentContactPersonByBP";

    public final String GLU_URL = WSServerURL + "/" + WSServername + "/"
            + "BloodSugar.asmx";
    /**
     * These three hold exactly the same strings as the measurement, sport and diet AddRecord or
     * UpdateRecord fields, and as BP_UPDATERECORD and BP_DELETERECORD. The service is chosen only
     * by the URL sent with them, so comparing action strings alone cannot tell these services
     * apart.
     */
    public final String GLU_ADDRECORD = NAMESPACE + "AddRecord";
    public final String GLU_ADDRECORD_METHOD = "AddRecord";
    public final String GLU_UPDATERECORD = NAMESPACE + "UpdateRecord";
    public final String GLU_UPDATERECORD_METHOD = "UpdateRecord";
    public final String GLU_DELETERECORD = NAMESPACE + "DeleteRecord";
    public final String GLU_DELETERECORD_METHOD = "DeleteRecord";
    public final String GLU_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS = NAMESPACE + "SendEmailToEmergentContactPersonByBS";
    public final String GLU_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_METHOD = "SendEmailToEmergentContactPersonByBS";

    /**
     * History operations include several generations of the weight query. The unversioned one is
     * here, V3 and V5 follow the SPP fields, V4 sits among the newer fields, and V6 near the end.
     * Each is a separate constant, and none replaces another.
     */
    public final String HIS_URL = WSServerURL + "/" + WSServername + "/" + "HistoryRecord.asmx";
    public final String HIS_GETBLOODRECORD_V2 = NAMESPACE + "GetBloodRecordV2";
    public final String HIS_GETBLOODRECORD_V2_METHOD = "GetBloodRecordV2";
    public final String HIS_GETSUGARRECORD = NAMESPACE + "GetSugarRecord";
    public final String HIS_GETSUGARRECORD_METHOD = "GetSugarRecord";
    public final String HIS_GETWEIGHTRECORD = NAMESPACE + "GetWeightRecord";
    public final String HIS_GETWEIGHTRECORD_METHOD = "GetWeightRecord";
    public final String HIS_GETSPORTRECORD = NAMESPACE + "GetSportRecord";
    public final String HIS_GETSPORTRECORD_METHOD = "GetSportRecord";
    public final String HIS_GETDIETRECORD = NAMESPACE + "GetDietRecord";
    public final String HIS_GETDIETRECORD_METHOD = "GetDietRecord";
    /**
     * Pairs with HIS_GETIAMGEDIETRECORD_METHOD despite the different spelling; both carry
     * GetDietImageRecordV2. The sport image pair below follows the same spelling pattern.
     */
    public final String HIS_GETIMAGEDIETRECORD = NAMESPACE + "GetDietImageRecordV2";
    public final String HIS_GETIAMGEDIETRECORD_METHOD = "GetDietImageRecordV2";
    public final String HIS_GETDIETRECORDCOUNT = NAMESPACE + "GetDietRecordCount";
    public final String HIS_GETDIETRECORDCOUNT_METHOD = "GetDietRecordCount";
    public final String HIS_GETIMAGESPORTRECORD = NAMESPACE + "GetSportImageRecordV2";
    public final String HIS_GETIAMGESPORTRECORD_METHOD = "GetSportImageRecordV2";
    public final String HIS_GETSPORTRECORDCOUNT = NAMESPACE + "GetSportRecordCount";
    public final String HIS_GETSPORTRECORDCOUNT_METHOD = "GetSportRecordCount";
    public final String HIS_GETSPORTCONFIG = NAMESPACE + "GetSportConfigRecord";
    public final String HIS_GETSPORTCONFIG_METHOD = "GetSportConfigRecord";
    public final String HIS_GETCALORIE = NAMESPACE + "GetCalorie";
    public final String HIS_GETCALORIE_METHOD = "GetCalorie";
    public final String HIS_GETDIETCOMMENT = NAMESPACE + "GetDietComment";
    public final String HIS_GETDIETCOMMENT_METHOD = "GetDietComment";
    public final String HIS_GETCOMMENT = NAMESPACE + "GetComments";
    public final String HIS_GETCOMMENT_METHOD = "GetComments";
    public final String HIS_GETDIETCALORIEDETAIL = NAMESPACE + "GetDietCalorieDetail";
    public final String HIS_GETDIETCALORIEDETAIL_METHOD = "GetDietCalorieDetail";
    /**
     * The version V2 appears only in the value, not in either field name.
     */
    public final String HIS_GET_NEW_USER_KEY_BY_USER = NAMESPACE + "GetNewUserKeyByUserV2";
    public final String HIS_GET_NEW_USER_KEY_BY_USER_METHOD = "GetNewUserKeyByUserV2";


    /**
     * No URL field in this class shares the SPP prefix. These two operation names begin with a
     * lower-case letter, unlike the rest, so keep their casing as written.
     */
    public final String SPP_CHECKSPPERMISSION = NAMESPACE + "checkSPPermission";
    public final String SPP_CHECKSPPERMISSION_METHOD = "checkSPPermission";
    public final String SPP_SETSPSERIALNUMBER = NAMESPACE + "setSPSerialNumber";
    public final String SPP_SETSPSERIALNUMBER_METHOD = "setSPSerialNumber";


    /**
     * The _METHOD partners of these weight fields put the version after METHOD, as in
     * HIS_GETWEIGHTRECORD_METHOD_V3, so the pair names do not line up letter for letter.
     */
    public final String HIS_GETWEIGHTRECORD_V3 = NAMESPACE
            + "GetWeightRecordV3";
    public final String HIS_GETWEIGHTRECORD_METHOD_V3 = "GetWeightRecordV3";
    public final String HIS_GETWEIGHTRECORD_V5 = NAMESPACE
            + "GetWeightRecordV5";
    public final String HIS_GETWEIGHTRECORD_METHOD_V5 = "GetWeightRecordV5";

	/*
     * New API URL
	 */

    public final String MEASUREMENT_UPLASDMEASURE_V3 = NAMESPACE + "UploadMeasureV3";    //上傳量測紀錄
    /**
     * Pairs with MEASUREMENT_UPLASDMEASURE_V3 on the line above; both carry UploadMeasureV3.
     */
    public final String MEASUREMENT_UPLOADMEASURE_V3_METHOD = "UploadMeasureV3";

    /**
     * The measurement, sport and diet blocks below reuse the plain AddRecord and UpdateRecord
     * strings. The three groups differ only by field name, not by value.
     */
    public final String MEASUREMENT_ADDRECORD = NAMESPACE + "AddRecord";    //量測紀錄新增
    public final String MEASUREMENT_ADDRECORD_METHOD = "AddRecord";
    public final String MEASUREMENT_UPDATERECORD = NAMESPACE + "UpdateRecord";    //量測紀錄更新
    public final String MEASUREMENT_UPDATERECORD_METHOD = "UpdateRecord";

    public final String SPORT_ADDRECORD = NAMESPACE + "AddRecord";    //運動紀錄新增
    public final String SPORT_ADDRECORD_METHOD = "AddRecord";
    public final String SPORT_UPDATERECORD = NAMESPACE + "UpdateRecord";    //運動紀錄更新
    public final String SPORT_UPDATERECORD_METHOD = "UpdateRecord";

    public final String DIET_ADDRECORD = NAMESPACE + "AddRecord";    //飲食紀錄新增
    public final String DIET_ADDRECORD_METHOD = "AddRecord";
    public final String DIET_UPDATERECORD = NAMESPACE + "UpdateRecord";    //飲食紀錄更新
    public final String DIET_UPDATERECORD_METHOD = "UpdateRecord";

    /**
     * The field says ADDRECORD_JSON, but the operation it carries is AddRingRecords. The JSON
     * format appears only in the trailing comment, not in the string.
     */
    public final String SPORT_ADDRECORD_JSON = NAMESPACE + "AddRingRecords";    //JSON格式運動上傳
    public final String SPORT_ADDRECORD_JSON_METHOD = "AddRingRecords";

    /**
     * The sleep fields that follow use the plain NAMESPACE prefix, like the rest. Only the URL
     * sets them apart from other services.
     */
    public final String SLEEP_URL = WSServerURL + "/" + WSServername + "/"
            + "Sleep.asmx";

    /**
     * Only a V2 add is declared for sleep records, alongside a count and a V2 fetch.
     */
    public final String SLEEP_ADDRECORD_JSON_V2 = NAMESPACE + "AddSleepRecordsV2";    //睡眠紀錄新增 v2
    public final String SLEEP_ADDRECORD_JSON_METHOD_V2 = "AddSleepRecordsV2";

    public final String SLEEP_GET_SLEEP_RECORD_COUNT = NAMESPACE + "GetSleepRecordCount";    //取睡眠紀錄筆數
    public final String SLEEP_GET_SLEEP_RECORD_COUNT_METHOD = "GetSleepRecordCount";

    public final String SLEEP_GET_SLEEP_RECORDS_V2 = NAMESPACE + "GetSleepRecordsV2";    //取睡眠紀錄 v2
    public final String SLEEP_GET_SLEEP_RECORDS_METHOD_V2 = "GetSleepRecordsV2";

    public final String HIS_GET_RING_RECORD_COUNT = NAMESPACE + "GetRingRecordCount";    //取得運動筆數
    public final String HIS_GET_RING_RECORD_COUNT_METHOD = "GetRingRecordCount";

    public final String HIS_GET_SPORT_IMAGE_RECORD_V3 = NAMESPACE + "GetSportImageRecordV3";    //取得運動圖片紀錄
    public final String HIS_GET_SPORT_IMAGE_RECORD_V3_METHOD = "GetSportImageRecordV3";

    /**
     * Measurement adding now has several separate constants: AddRecord, this V2, V3, V4 and an
     * L10N form further down. The caller picks the version by choosing the field.
     */
    public final String MEASUREMENT_ADDRECORD_V2 = NAMESPACE + "AddRecordV2";    //量測紀錄各項新增
    public final String MEASUREMENT_ADDRECORD_V2_METHOD = "AddRecordV2";
    public final String HIS_GETWEIGHTRECORD_V4 = NAMESPACE
            + "GetWeightRecordV4"; //抓取量測體重紀錄
    public final String HIS_GETWEIGHTRECORD_METHOD_V4 = "GetWeightRecordV4";

    /**
     * Wristband operations are split across prefixes. The fetch uses HIS_, add and update use SP_
     * with V2 names, and delete uses an unversioned name.
     */
    public final String HIS_GET_WRIST_BAND_INFO = NAMESPACE + "GetWristbandInfoV2";    //取得手環資訊
    public final String HIS_GET_WRIST_BAND_INFO_METHOD = "GetWristbandInfoV2";

    public final String SP_ADD_WRIST_BAND_INFO = NAMESPACE + "AddWristbandInfoV2"; //新增手環資訊
    public final String SP_ADD_WRIST_BAND_INFO_METHOD = "AddWristbandInfoV2";

    public final String SP_UPDATE_WRIST_BAND_INFO = NAMESPACE + "UpdateWristbandInfoV2"; //更新手環資訊
    public final String SP_UPDATE_WRIST_BAND_INFO_METHOD = "UpdateWristbandInfoV2";

    public final String SP_DELETE_WRIST_BAND_INFO = NAMESPACE + "DeleteWristbandInfo"; //刪除手環資訊
    public final String SP_DELETE_WRIST_BAND_INFO_METHOD = "DeleteWristbandInfo";

    /**
     * The heart rate fields that follow mark their format only in comments. The later V3 add and
     * download fields carry no service prefix at all.
     */
    public final String HEART_RATE_URL = WSServerURL + "/" + WSServername + "/"
            + "HeartRate.asmx";

    public final String HEART_RATE_ADD_RECORD_JSON = NAMESPACE + "AddHeartRateRecord";    //JSON格式上傳心率
    public final String HEART_RATE_ADD_RECORD_JSON_METHOD = "AddHeartRateRecord";

    public final String HEART_RATE_UPDATE_RECORD_JSON = NAMESPACE + "UpdateHeartRateRecord";    //JSON格式更新心率
    public final String HEART_RATE_UPDATE_RECORD_JSON_METHOD = "UpdateHeartRateRecord";

    public final String HEART_RATE_RECORD_COUNT_JSON = NAMESPACE + "HeartRateRecordCount";    //JSON格式抓取心率筆數
    public final String HEART_RATE_RECORD_COUNT_JSON_METHOD = "HeartRateRecordCount";

    public final String HEART_RATE_DOWNLOAD_RECORD_JSON = NAMESPACE + "DownloadHeartRateRecord";    //JSON格式抓取心率內容
    public final String HEART_RATE_DOWNLOAD_RECORD_JSON_METHOD = "DownloadHeartRateRecord";

    /**
     * These three work on raw sleep records: get, add and delete. They are distinct from the V2
     * sleep record operations above.
     */
    public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS = NAMESPACE + "GetOriginalSleepRecords";    //取得原始睡眠記錄
    public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS_METHOD = "GetOriginalSleepRecords";

    public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS = NAMESPACE + "AddOriginalSleepRecords";    //上傳原始睡眠紀錄
    public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS_METHOD = "AddOriginalSleepRecords";

    public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS = NAMESPACE + "DeleteOriginalSleepRecords";    //刪除原始睡眠紀錄
    public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS_METHOD = "DeleteOriginalSleepRecords";

    /**
     * Together with MEASUREMENT_UPDATERECORD_V2 below and the V3 update later, the measurement
     * update also exists in several generations. The names differ only by suffix, so a typo
     * silently selects another version.
     */
    public final String MEASUREMENT_ADDRECORD_V3 = NAMESPACE + "AddRecordV3";    //量測紀錄各項新增
    public final String MEASUREMENT_ADDRECORD_V3_METHOD = "AddRecordV3";

    public final String MEASUREMENT_UPDATERECORD_V2 = NAMESPACE + "UpdateRecordV2";    //量測紀錄各項更新
    public final String MEASUREMENT_UPDATERECORD_METHOD_V2 = "UpdateRecordV2";

    /**
     * The shop address operation lives on the main server under the usual URL pattern and
     * NAMESPACE, unlike the shop login below.
     */
    public final String SHOP_URL = WSServerURL + "/" + WSServername + "/" + "Shop.asmx";  //商城後台
    public final String SHOP_GETSHOPURL = NAMESPACE + "GetShopUrl"; //取得商城後台網址
    public final String SHOP_GETSHOPURL_METHOD = "GetShopUrl"; //取得商城後台網址

    /**
     * Unlike the other URL fields, this is a relative path with no server part. It does not use
     * WSServerURL, so changing the base leaves it untouched.
     */
    public final String SHOP_LOGIN_URL = "ws/auth.asmx";
    /**
     * A separate namespace used only by SHOP_LOGIN. As a result, SHOP_LOGIN_METHOD and
     * AUTHENTICATE_LOGIN_METHOD both equal Login, while their namespace-qualified fields differ.
     */
    public final String SHOP_NAMESPACE = "http://www.shopservice.example/";
    public final String SHOP_LOGIN = SHOP_NAMESPACE + "Login"; //商城登入
    public final String SHOP_LOGIN_METHOD = "Login";

    public final String ADD_HEART_RATE_RECORD_V3 = NAMESPACE + "AddHeartRateRecordV3";    //上傳心率紀錄
    public final String ADD_HEART_RATE_RECORD_V3_METHOD = "AddHeartRateRecordV3";

    public final String DOWNLOAD_HEART_RATE_RECORD_V3 = NAMESPACE + "DownloadHeartRateRecordV3";    //下載心率紀錄
    public final String DOWNLOAD_HEART_RATE_RECORD_V3_METHOD = "DownloadHeartRateRecordV3";

    /**
     * These operation names mix upper-case UP and SET parts. Keep them exactly as written rather
     * than normalising their case.
     */
    public final String MR_GET_MEASURE_TIMES = NAMESPACE + "GetMeasureTimesSET";    //取得量測次數設定
    public final String MR_GET_MEASURE_TIMES_METHOD = "GetMeasureTimesSET";

    public final String MR_ADD_MEASURE_TIMES = NAMESPACE + "UPMeasureTimesSET";    //上傳量測次數設定
    public final String MR_ADD_MEASURE_TIMES_METHOD = "UPMeasureTimesSET";

    public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2 = NAMESPACE + "SendEmailToResetPasswordV2";    //忘記密碼
    public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2_METHOD = "SendEmailToResetPasswordV2";

    /**
     * Localised variants do not always append _L10N to the plain name. GetMESReplay_L10N and
     * UploadMESByGroupIdList_L10N are shortened forms, so the plain name cannot be derived by
     * dropping the suffix.
     */
    public final String GET_MESSAGE_LIST_BY_GROUPID_L10N = NAMESPACE + "GetMessageListByGroupId_L10N";    //獲取歷史戰訊(支援多國語言)
    public final String GET_MESSAGE_LIST_BY_GROUPID_L10N_METHOD = "GetMessageListByGroupId_L10N";

    /**
     * This field and SPORT_ADDRECORD_L10N below hold the same string, AddRecord_L10N. As with the
     * plain AddRecord fields, only the URL distinguishes them.
     */
    public final String MEASUREMENT_ADDRECORD_L10N = NAMESPACE + "AddRecord_L10N";    //量測紀錄新增(支援多國語言)
    public final String MEASUREMENT_ADDRECORD_L10N_METHOD = "AddRecord_L10N";

    public final String SPORT_ADDRECORD_L10N = NAMESPACE + "AddRecord_L10N";    //運動紀錄新增(支援多國語言)
    public final String SPORT_ADDRECORD_L10N_METHOD = "AddRecord_L10N";

    public final String CHEERING_UPLOADCOMMAND_L10N = NAMESPACE + "UploadCommand_L10N";    //送出評價(支援多國語言)
    public final String CHEERING_UPLOADCOMMAND_L10N_METHOD = "UploadCommand_L10N";

    public final String CHEERING_GETMESSAGEREPLAY_L10N = NAMESPACE + "GetMESReplay_L10N";    //取得留言回應(支援多國語系)
    public final String CHEERING_GETMESSAGEREPLAY_L10N_METHOD = "GetMESReplay_L10N";

    public final String CHEERING_UPLOADMESSAGEREPLAY_L10N = NAMESPACE + "UploadMessageReplay_L10N";    //上傳留言回應(支援多國語系)
    public final String CHEERING_UPLOADMESSAGEREPLAY_L10N_METHOD = "UploadMessageReplay_L10N";

    public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_L10N = NAMESPACE + "UploadMESByGroupIdList_L10N";    //群組上傳留言(新)(支援多國語系)
    public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_L10N_METHOD = "UploadMESByGroupIdList_L10N";

    public final String MEASUREMENT_ADDRECORD_V4 = NAMESPACE + "AddRecordV4";    //量測紀錄新增
    public final String MEASUREMENT_ADDRECORD_V4_METHOD = "AddRecordV4";

    public final String MEASUREMENT_UPDATERECORD_V3 = NAMESPACE + "UpdateRecordV3"; //量測紀錄各項更新
    public final String MEASUREMENT_UPDATERECORD_METHOD_V3 = "UpdateRecordV3";

    /**
     * Field names and operation names differ in this group. GETVERSION carries GetMRecordVersion,
     * GETRECORDCOUNT carries GetMRecordCountByVersion, and GETSYNCRECORD carries SyncMRecord.
     */
    public final String MEASUREMENT_GETVERSION = NAMESPACE + "GetMRecordVersion"; //取得量測紀錄版本
    public final String MEASUREMENT_GETVERSION_METHOD = "GetMRecordVersion";

    public final String HIS_GETWEIGHTRECORD_V6 = NAMESPACE
            + "GetWeightRecordV6"; //抓取量測體重紀錄
    public final String HIS_GETWEIGHTRECORD_METHOD_V6 = "GetWeightRecordV6";

    public final String MEASUREMENT_GETRECORDCOUNT = NAMESPACE + "GetMRecordCountByVersion"; //取得量測紀錄筆數
    public final String MEASUREMENT_GETRECORDCOUNT_METHOD = "GetMRecordCountByVersion";

    public final String MEASUREMENT_GETSYNCRECORD = NAMESPACE + "SyncMRecord"; //取得量測紀錄資料
    public final String MEASUREMENT_GETSYNCRECORD_METHOD = "SyncMRecord";

    /**
     * This is the only delete operation with a MEASUREMENT_ prefix, and it exists only in its V2
     * form.
     */
    public final String MEASUREMENT_DELETERECORD_V2 = NAMESPACE + "DeleteRecordV2";    //量測紀錄刪除
    public final String MEASUREMENT_DELETERECORD_METHOD_V2 = "DeleteRecordV2";


    /**
     * A third login operation on the authentication URL, beside Login and LoginV2. Its _METHOD
     * partner again places the version after METHOD.
     */
    public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_V3 = NAMESPACE + "LoginByCustomerV3"; //指定客戶登入V3
    public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V3 = "LoginByCustomerV3";
}
