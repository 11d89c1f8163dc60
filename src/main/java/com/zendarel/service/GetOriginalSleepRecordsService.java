/*
 * Downloads the user's original sleep records from the sleep web service, stores them in the local
 * temporary sleep table, then broadcasts the outcome. onHandleIntent runs callService
 * synchronously and puts its returned server code into the "result" extra. callService first joins
 * the server ids of the rows that the temp-table query returns for this user and sends them with
 * the login. It then inserts each returned JSON record with sync flag 0.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetOriginalSleepRecordsService extends MainService {
	
	public String strMessgae;
	private static String TAG = "GetOriginalSleepRecordsService";
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
    	i.setAction("draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE");
     	i.addCategory(Intent.CATEGORY_DEFAULT);
     	// callService finishes before the broadcast is built; its string is the server code, "0"
     	// on success, or empty string if any step threw.
     	i.putExtra("result", callService());
     	sendBroadcast(i);
	}
	
	
	/**
	 * Returns the raw result code, and records are stored only when it equals "0". An exception
	 * partway through the insert loop returns "", but rows inserted before the failure stay in the
	 * table.
	 */
	public String callService(){
		String strId="";
		String strResult="";
		try{
			//Step1:取得暫存A5SleepRecord表格得到strId
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			A5SleepRecord sleepRec[] = dbHelper.getA5SleepRecordTemp(userid, 2);
			// Joins server ids with commas and no spaces, e.g. ids 5, 7 and 9 give "5,7,9". An
			// empty array leaves strId empty, and it is still sent.
			for(int i=0; i < sleepRec.length; i++){
				if(strId.length()==0){
					strId += sleepRec[i].getServerId();
				}
				else{
					strId += "," + sleepRec[i].getServerId();
				}
			}

			Log.d(TAG, "strId="+strId);

			//Step2:連接Web Service
			SoapObject request = new SoapObject("http://tempuri.org/", "GetOriginalSleepRecords");
	        
			PropertyInfo paraID = new PropertyInfo();
		    paraID.setName("id");
		    paraID.setValue(userinfo.getUserName());
		    request.addProperty(paraID);
		    
		    PropertyInfo paraPassword = new PropertyInfo();
		    paraPassword.setName("password");
		    paraPassword.setValue(userinfo.getUserPwd());
		    request.addProperty(paraPassword);
		    
		    PropertyInfo paraNickName = new PropertyInfo();
		    paraNickName.setName("strId");
		    paraNickName.setValue(strId);
		    request.addProperty(paraNickName);
		    
	        // 110 is ksoap2's SOAP 1.1 version value; dotNet mode makes ksoap2 encode parameters
	        // the way ASP.NET services expect.
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
			// Registers date marshalling so that xsd:dateTime values in the envelope map to and
			// from Date.
			new MarshalDate().register(envelope);
	        
			HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Sleep.asmx");
	        ht.debug=false;		 

			ht.call("http://tempuri.org/" + "GetOriginalSleepRecords", envelope);
	        
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        // A missing property, or a body that is not a SoapObject, throws here and ends in the
	        // catch with an empty result.
	        strResult = resultsRequestSOAP.getProperty("GetOriginalSleepRecords" + "Result").toString();
			
			//Step3:[0] success
	        if(strResult.equals("0")){
	        	
	        	//Step4:取得json original sleep record
	        	String jsonOriSleep = resultsRequestSOAP.getProperty("jsonOriginalSleep").toString();
	        	// jsonOriginalSleep holds a JSON array of objects, each with ServerId, Utc and
	        	// OriginalSleepRecord strings.
	        	JSONArray jsonarray = new JSONArray(jsonOriSleep);

	            //Step5:一筆一筆寫入資料庫
	            for(int i = 0; i < jsonarray.length(); i++){
					// ServerId must parse as an int and Utc as a long; a bad value throws and
					// stops the loop.
					String strServerId = jsonarray.getJSONObject(i).getString("ServerId");
					String strUTC = jsonarray.getJSONObject(i).getString("Utc");

					//時區問題
					Calendar cal = Calendar.getInstance(); 
                    TimeZone tz = cal.getTimeZone();

                    /* date formatter in local timezone */
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    // This formatter uses the device's default time zone and only feeds the log
                    // line below; the stored value stays the raw Utc string.
                    sdf.setTimeZone(tz);
					
					String strOriginalSleepRecord = jsonarray.getJSONObject(i).getString("OriginalSleepRecord");
					A5SleepRecord sleepRecord = new A5SleepRecord(userid,
								strUTC, //sleep_utc
								strOriginalSleepRecord, //sleep_array
								Integer.valueOf(strServerId), //serverId
								0 //Sync
								);
					// Utc is epoch seconds, so it is multiplied by 1000 for Date. For example, Utc
					// 86400 becomes 86400000 ms, one day after the epoch.
					Log.d(TAG, "OriginalSleepRecord serverId="+strServerId +
							" UTC="+sleepRecord.getSleepUTC() +
							"("+sdf.format(new Date(Long.parseLong(sleepRecord.getSleepUTC()) *1000)) +") "+
							",SleepArray="+sleepRecord.getSleepArray());
					
	                //Step6:localDB add to SleepTemp
					dbHelper.addA5SleepRecordTemp(sleepRecord);
					
	            }
	        }
        }catch (Exception e) {
			strResult = "";
      	}
		return strResult;
	}
	
}
