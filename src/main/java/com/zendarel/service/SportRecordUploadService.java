/*
 * Uploads locally stored sport records to a SOAP web service and reports the outcome by broadcast.
 * onHandleIntent reads the record array from the request intent, passes it to uploadData and
 * broadcasts the boolean result as the "result" extra. For each record, uploadData loads up to
 * nine pictures through the inherited dbHelper. It then makes an add call or an update call,
 * depending on whether the record already has a server id, and on success saves the server id and
 * a cleared update flag back through dbHelper. When the batch counts as a success,
 * getSportPhotoUrl asks the service for a photo URL for the newest server id and stores it through
 * dbHelper.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.SportRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.lanritro.SportCalendar;
import tw.com.lanritro.ViewSportRecord;

public class SportRecordUploadService extends MainService {
    /**
     * Created in onCreate, so it is bound to the thread that runs onCreate and can post
     * DisplayToast instances there.
     */
    public Handler mHandler;
    @Override
    public void onCreate(){
        super.onCreate();

        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent requestIntent) {

        // Compared against Class.toString() values, which have the form "class " plus the fully
        // qualified name, so the sender must put the same form in this extra.
        String strFromActivity = requestIntent.getStringExtra("FromActivity");
        Parcelable[] sptdatas = requestIntent.getParcelableArrayExtra("SptDatas");

        Intent intent = new Intent();

        // Activity : NewOrEditSportRecord
        if ( strFromActivity.equals(NewOrEditSportRecord.class.toString()) ) {

            intent.setAction("draveria_UPLOAD_SPORT_RECORD_SERVICE");
        }
        // Activity : SportCalendar, ViewSportRecord
        else if ( strFromActivity.equals(SportCalendar.class.toString()) || strFromActivity.equals(ViewSportRecord.class.toString()) ) {

            intent.setAction("draveria_UPLOAD_SPORT_RECORD_SERVICE");
        }


        // uploadData runs synchronously before the broadcast, so the broadcast goes out only after
        // every record has been tried.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("result", uploadData(sptdatas));
        sendBroadcast(intent);
    }

    /**
     * Returns true only if the last record whose call answered 0 or 1 answered 0, and the photo
     * URL step then completed. For example, statuses 0 then 1 give false, 1 then 0 give true, and
     * 0 then 2 give true, because a status other than 0 or 1 leaves the flag unchanged. Any
     * exception ends the batch, is logged and yields false; this includes a null array or an
     * element that is not a SportRecord.
     */
    public boolean uploadData(Parcelable[] spt){

        boolean seccess =false;
        boolean result = false;

        try{
            for(int i=0;spt.length>i;i++){

                SportRecord mySpt = (SportRecord)spt[i];

                byte[] img;
                byte[][] imgs;

                // Each Part query is indexed 0 to 2, so it must return at least three slots. The
                // three queries fill img1 to img9, and a null slot is simply not sent.
                imgs = dbHelper.getSportPicturesBySportRecordIdPart1(mySpt.getSportRecordId());
                img = imgs[0];
                mySpt.setBtImg1(img);
                img = imgs[1];
                mySpt.setBtImg2(img);
                img = imgs[2];
                mySpt.setBtImg3(img);

                imgs = dbHelper.getSportPicturesBySportRecordIdPart2(mySpt.getSportRecordId());
                img = imgs[0];
                mySpt.setBtImg4(img);
                img = imgs[1];
                mySpt.setBtImg5(img);
                img = imgs[2];
                mySpt.setBtImg6(img);

                imgs = dbHelper.getSportPicturesBySportRecordIdPart3(mySpt.getSportRecordId());
                img = imgs[0];
                mySpt.setBtImg7(img);
                img = imgs[1];
                mySpt.setBtImg8(img);
                img = imgs[2];
                mySpt.setBtImg9(img);

                int sportType = Integer.valueOf(mySpt.getSportType());
                int sportMinutes =mySpt.getRunMinutes();
                String recordTime = mySpt.getRecordTime().replace("/", "-");
                // time must be sent with seconds, format : 2012-10-30T17:33:28
                String[] split_time_str = recordTime.split(":");
                int length = split_time_str.length;
                String regEx2 = ":";
                // Example: "2012/10/30 17:33" becomes "2012-10-30 17:33" and splits into two parts
                // on ":". The current seconds from GetDateTimeUtil are therefore appended, giving
                // "2012-10-30T17:33:SS". A value that already has seconds only has its space
                // turned into "T".
                if(length < 3){
                    GetDateTimeUtil getdatetime = new GetDateTimeUtil();
                    String current_time = getdatetime.getSecond();
                    recordTime = recordTime.replace(" ", "T");
                    recordTime += regEx2 + current_time;
                }
                else{
                    recordTime = recordTime.replace(" ", "T");
                }

                String distance = mySpt.getdistance();
                int footSteps = mySpt.getfootsteps();
                int calorie = (int)mySpt.getCalorie();
                String autoMeasure = mySpt.getautomeasure();
                String memo = mySpt.getTextRemark();
                int sportId = mySpt.getServerId();

                SoapObject rpc;
                // A server id of 0 marks a record the server has not stored yet, so it is added.
                // Any other id updates that server record and is also sent as sportId below.
                if(sportId==0){rpc = new SoapObject("http://tempuri.org/", "AddRecord_L10N");}
                else{rpc = new SoapObject("http://tempuri.org/", "UpdateRecord");}

                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("id");
                pi2.setValue(userinfo.getUserName());
                rpc.addProperty(pi2);

                PropertyInfo pi3 = new PropertyInfo();
                pi3.setName("password");
                pi3.setValue(userinfo.getUserPwd());
                rpc.addProperty(pi3);

                PropertyInfo pi4 = new PropertyInfo();
                pi4.setName("sportType");
                pi4.setValue(sportType);
                rpc.addProperty(pi4);

                PropertyInfo pi5 = new PropertyInfo();
                pi5.setName("sportMinutes");
                pi5.setValue(sportMinutes);
                rpc.addProperty(pi5);

                PropertyInfo pi6 = new PropertyInfo();
                pi6.setName("recordTime");
                pi6.setValue(recordTime);
                rpc.addProperty(pi6);

                PropertyInfo pi7 = new PropertyInfo();
                pi7.setName("distance");
                // A missing distance is sent as "0" instead of being left out.
                if(null == distance){
                    distance = "0";
                }
                pi7.setValue(distance);
                rpc.addProperty(pi7);

                PropertyInfo pi8 = new PropertyInfo();
                pi8.setName("footSteps");
                pi8.setValue(footSteps);
                rpc.addProperty(pi8);

                PropertyInfo pi9 = new PropertyInfo();
                pi9.setName("calorie");
                pi9.setValue(calorie);
                rpc.addProperty(pi9);

                PropertyInfo pi10 = new PropertyInfo();
                pi10.setName("autoMeasure");
                pi10.setValue(autoMeasure);
                rpc.addProperty(pi10);

                PropertyInfo pi11 = new PropertyInfo();
                pi11.setName("memo");
                pi11.setValue(memo);
                rpc.addProperty(pi11);

                if(sportId!=0){
                    PropertyInfo pi12 = new PropertyInfo();
                    pi12.setName("sportId");
                    pi12.setValue(sportId);
                    rpc.addProperty(pi12);
                }

                // Each stored image is Base64-encoded and sent as imgN; an absent image adds no
                // property at all.
                if(mySpt.getBtImg1()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg1()));
                    rpc.addProperty("img1",sb.toString());
                }

                if(mySpt.getBtImg2()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg2()));
                    rpc.addProperty("img2",sb.toString());
                }

                if(mySpt.getBtImg3()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg3()));
                    rpc.addProperty("img3",sb.toString());
                }

                if(mySpt.getBtImg4()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg4()));
                    rpc.addProperty("img4",sb.toString());
                }

                if(mySpt.getBtImg5()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg5()));
                    rpc.addProperty("img5",sb.toString());
                }

                if(mySpt.getBtImg6()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg6()));
                    rpc.addProperty("img6",sb.toString());
                }

                if(mySpt.getBtImg7()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg7()));
                    rpc.addProperty("img7",sb.toString());
                }

                if(mySpt.getBtImg8()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg8()));
                    rpc.addProperty("img8",sb.toString());
                }

                if(mySpt.getBtImg9()!=null){
                    StringBuffer sb = new StringBuffer(Base64.encode(mySpt.getBtImg9()));
                    rpc.addProperty("img9",sb.toString());
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//使用SOAP版本
                envelope.bodyOut = rpc;
                // Makes ksoap2 namespace-qualify the parameters in the form ASP.NET services
                // expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(rpc);
                // Registers the ksoap2 marshaller for java.util.Date values on this envelope.
                MarshalDate md = new MarshalDate();
                md.register(envelope);

                HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Sport.asmx");

                ht.debug = false;
                // The SOAP action is paired with the method name chosen for rpc above, so both
                // must change together.
                if(sportId==0){ht.call("http://tempuri.org/AddRecord_L10N", envelope);}
                else{ht.call("http://tempuri.org/UpdateRecord", envelope);}

                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                // The result property is the method name plus "Result", and its text must parse as
                // an integer; otherwise the exception ends the batch.
                int status = -1;
                if(sportId==0){
                    status = Integer.valueOf(resultsRequestSOAP.getProperty("AddRecord_L10NResult").toString());
                }
                else{
                    status = Integer.valueOf(resultsRequestSOAP.getProperty("UpdateRecordResult").toString());
                }

                Log.i("SportRecordUploadService", String.valueOf(status));

                // On status 0, a new record takes the serverId the service returned, and the
                // record is saved with its update flag cleared. Status 1 sets the flag to failure.
                if(status==0){
                    if(sportId==0){
                        int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
                        mySpt.setServerId(serverid);
                    }

                    mySpt.setUpdateFlag(0);
                    dbHelper.updateSportRecord(mySpt);
                    seccess =true;

                } else if (status == 1) {
                    seccess =false;
                }

            }

            // The photo URL is fetched once per batch, for dbHelper.getLatestSeverId(), not for
            // each uploaded record.
            if(seccess==true)
            {
                getSportPhotoUrl(dbHelper.getLatestSeverId());
                result =true;
            }
            else
            {
                result =false;
            }

        }catch(Exception e){
            Log.e("SportRecordUploadService", "uploadData error: " + e.toString(), e);
        }

        return result;
    }

    /* 取得運動紀錄的暫存目錄
     *
     */

    public void getSportPhotoUrl(int serverID)
    {

        // Sends the user's credentials and the server record id as a decimal string. When
        // GetSportPhotoUrlResult is 0, it stores the returned "url" property through
        // dbHelper.setImgUrl; any other status leaves the stored URL unchanged.
        SoapObject rpc = new SoapObject("http://tempuri.org/", "GetSportPhotoUrl");

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("id");
        pi1.setValue(userinfo.getUserName());
        rpc.addProperty(pi1);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("password");
        pi2.setValue(userinfo.getUserPwd());
        rpc.addProperty(pi2);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("sportRecordId");
        pi3.setValue(Integer.valueOf(serverID).toString());
        rpc.addProperty(pi3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//使用SOAP版本
        envelope.bodyOut = rpc;
        envelope.dotNet = true;


        envelope.setOutputSoapObject(rpc);
        MarshalDate md = new MarshalDate(); //給envelope
        md.register(envelope);

        HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Sport.asmx"); // 建立傳輸方法ht


        try {
            ht.debug = false;
            ht.call("http://tempuri.org/GetSportPhotoUrl", envelope);

        } catch(IOException exception) {
            Log.i("SPORT_GETSPORTPHOTOURL IOException", "error msg is " + exception.toString());
            exception.printStackTrace();
        } catch (XmlPullParserException exception) {
            Log.i("SPORT_GETSPORTPHOTOURL XmlPullParserException", "error msg is " + exception.toString());
            exception.printStackTrace();
        }

        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

        int status = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportPhotoUrlResult").toString());

        if(status == 0){
            String photoUrl;
            photoUrl = resultsRequestSOAP.getProperty("url").toString();
            Log.i("GetSportPhotoUrl", "photoUrl is " + photoUrl);
            dbHelper.setImgUrl(photoUrl);

        }
    }

    /**
     * Shows a short toast using the service as context. Toast needs a thread with a looper, so
     * this runnable is meant to run through a Handler such as mHandler.
     */
    private class DisplayToast implements Runnable{
        String mText;

        public DisplayToast(String text){
            mText = text;
        }

        @Override
        public void run(){
            Toast.makeText(SportRecordUploadService.this, mText, Toast.LENGTH_SHORT).show();
        }

    }
}
