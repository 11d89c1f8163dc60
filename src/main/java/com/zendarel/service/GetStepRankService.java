/*
 * Fetches one group's step ranking for a date range from the SOAP web service and caches it
 * locally. onHandleIntent copies the group id and dates from the incoming intent into fields,
 * calls callService, and broadcasts the returned code under GetStepRank_Service. callService sends
 * the stored credentials with the range and the caller's last-update mark. Only a result of "0"
 * carries a JSON ranking, which becomes StepRank objects written through dbHelper with the
 * server's LastUpdate. Any call that completes without an exception also stamps the local fetch
 * time for that group and range, whatever the result code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.StepRank;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetStepRankService extends MainService{
	public Handler mHandler;
	public String strMessgae;
	/**
	 * Action of the result broadcast; receivers match on this string together with the default
	 * category.
	 */
	public static final String GetStepRank_Service = "draveria_GETSTEPRANK_SERVICE";
	/**
	 * Set by onHandleIntent before callService runs, because the database writes in callService
	 * read these fields rather than its parameters.
	 */
	String mGroupIdF,mStartDate,mEndDate;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		mGroupIdF = intent.getStringExtra("groupIdF");
		mStartDate = intent.getStringExtra("startDate");
		mEndDate = intent.getStringExtra("endDate");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		
		Intent i = new Intent();
		i.setAction(GetStepRank_Service);
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		// callService returns "" on any failure, so receivers always get a "result" extra, empty
		// when the call failed.
		String result = callService(i,mGroupIdF,mStartDate,mEndDate,LastUpdated);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
	public String callService(Intent i,String groupIdF,String startDate,String endDate,String LastUpdated){
		String strResult = "";
		try {
		
		SoapObject rpc = new SoapObject("http://tempuri.org/",
				"GetStepRank");
		PropertyInfo info = new PropertyInfo();
		info.setName("id");
		info.setValue(userinfo.getUserName());
		rpc.addProperty(info);
		
		info = new PropertyInfo();
		info.setName("password");
		info.setValue(userinfo.getUserPwd());
		rpc.addProperty(info);
		
		info = new PropertyInfo();
		info.setName("groupIdF");
		info.setValue(groupIdF);
		rpc.addProperty(info);
		
		info = new PropertyInfo();
		info.setName("startDate");
		info.setValue(startDate);
		rpc.addProperty(info);
		
		info = new PropertyInfo();
		info.setName("endDate");
		info.setValue(endDate);
		rpc.addProperty(info);
		
		info = new PropertyInfo();
		info.setName("LastUpdated");
		info.setValue(LastUpdated);
		rpc.addProperty(info);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet makes ksoap2 encode the parameters the way a .NET ASMX service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		MarshalDate md=new MarshalDate();
		md.register(envelope);
		
		HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
				"https://cloud1.service.example/WebService/Cheering.asmx");
		androidHttpTransport.debug = false;
		androidHttpTransport.call("http://tempuri.org/GetStepRank",
				envelope);
		
	    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		
		strResult = resultsRequestSOAP.getProperty("GetStepRank" + "Result").toString();
		
		// Only "0" carries ranking data; any other code skips the parse and the cache write but
		// still reaches the timestamp update below.
		if(strResult.equals("0")){
		ArrayList<StepRank> steprank = new ArrayList<StepRank>();
		 String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
		 String JsonRank = resultsRequestSOAP.getProperty("jsonRank").toString();
		 JSONArray jsonarray = new JSONArray(JsonRank);
		 for(int j=0;j<jsonarray.length();j++)
		 {
			 String strUsername =jsonarray.getJSONObject(j).getString("Username");
			 // Steps arrives as text and is parsed here. For example,
			 // {"Username":"u1","Steps":"1200","JoinState":"1"} becomes StepRank("u1", "", 1200,
			 // "1"), while a non-numeric Steps throws and the whole call returns "".
			 int strSteps = Integer.parseInt(jsonarray.getJSONObject(j).getString("Steps"));
			 String JoinState = jsonarray.getJSONObject(j).getString("JoinState");
			 
			 steprank.add(new StepRank(strUsername, "",strSteps, JoinState));
		 }
		 
		 dbHelper.updateUrgeStepRanks(mGroupIdF, mStartDate, mEndDate, steprank, LastUpdate);
		}
		
		// Local time at minute precision, so two fetches within the same minute record the same
		// stamp.
		SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String strnow = s.format(new Date());
        DatabaseHelper.UrgeDataItem ud= DatabaseHelper.UrgeDataItem.UrgeStepRank;
        dbHelper.updateUrgeLastUpdated(mGroupIdF, ud, mStartDate, mEndDate, strnow);
		
		} catch(Exception e) {
			// Any exception, including a parse failure after the server answered "0", makes the
			// returned code "".
			strResult = "";
			}
		return strResult;
	}
}
