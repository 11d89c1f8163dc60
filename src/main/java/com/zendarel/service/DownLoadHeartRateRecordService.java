/*
 * Syncs heart-rate records with a SOAP web service. It reports the server ids and last-updated
 * stamps of the user's records from the past 90 days, then stores every record the service returns
 * in the local database. onHandleIntent calls downloadData and broadcasts its status string under
 * a fixed action. The status comes from the service reply, or stays "1" if the call fails before a
 * reply is read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadHeartRateRecordService extends MainService {


    private static final String TAG = "DownLoadHeartRateRecordService";

    /**
     * Raw JSON array text from the most recent reply with status "0"; it is written and read only
     * inside downloadData.
     */
    private String jsonHRdata;

    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        Intent lIntent = new Intent();
        lIntent.setAction("draveria_DOWN_LOAD_JSON_HEART_RATE_RECORD_SERVICE");
        lIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // downloadData finishes its network call and database writes before the broadcast is
        // built, so receivers see the final status.
        lIntent.putExtra("result", downloadData());
        sendBroadcast(lIntent);
    }

    public String downloadData() {

        // Stays "1" when anything throws before the reply's status is read, such as a network
        // failure.
        String result = "1";
        DatabaseHelper dh = new DatabaseHelper(this);

        /**
         * 抓取當日日期與前 90 天的日期
         */
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String end = dateFormat.format(cal.getTime());
        // Calendar.add rolls months and years as needed, so the start date can fall in an earlier
        // year; both ends are formatted as yyyy/MM/dd.
        cal.add(Calendar.DATE, -90);
        String start = dateFormat.format(cal.getTime());
        // The user id comes from the inherited dbHelper, while queries and writes use the local
        // dh; the same id is stamped on every downloaded record.
        int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
        HeartRateRecord[] uploadHr = dh.getHeartRateDataInTimeIntervalByUserId(String.valueOf(userid), start, end, "", true);

        /**
         *  計算前 90 天 ServerId 不為 0 的資料 jasonArray
         */
        JSONArray jsonArray = new JSONArray();
        if (uploadHr.length != 0) {
            for (int i = 0; i < uploadHr.length; i++) {
                // Records with ServerId 0 are left out, so the request lists only rows the server
                // already knows. Each entry becomes an object with HRId and LastUpdated, with the
                // slashes in LastUpdated replaced by dashes.
                if (uploadHr[i].getServerId() != 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("HRId", String.valueOf(uploadHr[i].getServerId()));
                        jsonObject.put("LastUpdated", uploadHr[i].getLastUpdate().replace("/", "-"));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d(TAG, "jsonArray=" + jsonArray.toString());

        //soap
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "DownloadHeartRateRecord");
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserAccount");
            pi.setValue(userinfo.getUserName());
            rpc.addProperty(pi);


            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Password");
            pi1.setValue(userinfo.getUserPwd());
            rpc.addProperty(pi1);

            // An empty JSONArray serialises as "[]", which has length 2, so when no record
            // qualifies the parameter is sent as an empty string instead.
            if (jsonArray.toString().length() > 2) {
                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("jsonHRandLastUpdated");
                pi2.setValue(jsonArray.toString());
                rpc.addProperty(pi2);
            } else {
                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("jsonHRandLastUpdated");
                pi2.setValue("");
                rpc.addProperty(pi2);
            }
            //soap request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // dotNet makes ksoap2 namespace-qualify the parameters in the way ASP.NET ASMX
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);


      /* serializing the Calender date before sending data as request to the server */
            Marshal dateMarshal = new MarshalDate();
            dateMarshal.register(envelope);
            HttpTransportGolden ht = new HttpTransportGolden(
                    "https://api.sync-portal.example/WebService/HeartRate.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/DownloadHeartRateRecord", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // Only "0" leads to parsing jsonHRdata; any other status is returned as it is.
            result = resultsRequestSOAP.getProperty("DownloadHeartRateRecordResult").toString();
            Log.i(TAG, "result = " + result);

            if (result.equals("0")) {
                jsonHRdata = resultsRequestSOAP.getProperty("jsonHRdata").toString();
                Log.i(TAG, "jsonHRdata = " + jsonHRdata);

                String jsonHRdata2 = jsonHRdata;
                JSONArray jsonarray = new JSONArray(jsonHRdata2);

                String dateString = "";
                int feelflag = 0;
                // The loop walks the array from last to first: with 3 elements it reads indexes 2,
                // 1, 0.
                int firstlength = jsonarray.length() - 1;
                for (int i = 0; i < jsonarray.length(); i++) {
                    if (jsonarray.getJSONObject(firstlength - i) != null) {
                        int serverId = jsonarray.getJSONObject(firstlength - i).getInt("ServerId");
                        // The date part of RecordTime is taken before a space or a "T" after
                        // dashes become slashes, so "yyyy-MM-ddTHH:mm:ss" yields "yyyy/MM/dd".
                        if (jsonarray.getJSONObject(firstlength - i).getString("RecordTime").replace("-", "/").split(" ").length > 1) {
                            dateString = jsonarray.getJSONObject(firstlength - i).getString("RecordTime").replace("-", "/").split(" ")[0];
                        }
                        if (jsonarray.getJSONObject(firstlength - i).getString("RecordTime").replace("-", "/").split("T").length > 1) {
                            dateString = jsonarray.getJSONObject(firstlength - i).getString("RecordTime").replace("-", "/").split("T")[0];
                        }
                        String valueArray = jsonarray.getJSONObject(firstlength - i).getString("HR");

                        String lastupdate = "";
                        // Without LastUpdated, the record's date at midnight is used, e.g.
                        // "yyyy/MM/dd 00:00:00".
                        if (jsonarray.getJSONObject(firstlength - i).has("LastUpdated")) {
                            lastupdate = jsonarray.getJSONObject(firstlength - i).getString("LastUpdated").replace("-", "/");
                        } else {
                            lastupdate = dateString + " 00:00:00";
                        }
                        HeartRateRecord hr = new HeartRateRecord(userid, dateString, valueArray, serverId, feelflag, lastupdate);
                        dh.addOrUpdateHeartRateRecord(hr);
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure is logged with its stack trace, and result keeps the value it had when
            // the exception was thrown.
            Log.i("pauldev", ex.toString());

            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.i("pauldev", errors.toString());
        }
        return result;
    }


}
