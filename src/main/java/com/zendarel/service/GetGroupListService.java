/*
 * Fetches the user's group list from a SOAP service and forwards it unparsed in a broadcast.
 * callService writes the groupList and LastUpdate extras into the same intent that onHandleIntent
 * then tags with the result code and sends.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetGroupListService extends MainService {
	/**
	 * This is public, so receivers can register for the broadcast by this action name.
	 */
	public static final String GetGroupList_Service="draveria_GETGROUPLIST_SERVICE";
	public String strMessgae;
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String LastUpdated = intent.getStringExtra("LastUpdated");
		Intent i=new Intent();
		i.setAction(GetGroupList_Service);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService(i,LastUpdated));

		sendBroadcast(i);
	}
	
	/**
	 * Returns the result code, or "" if the call throws first. groupList and LastUpdate are read
	 * whatever the code is. The empty catch keeps a code already read, so a reply without
	 * groupList still reports its code but carries neither extra.
	 */
	public String callService(Intent intent,String LastUpdated)
	{
		String strResult="";
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "GetGroupListV2");
			PropertyInfo aPI = new PropertyInfo();
	    	aPI.setName("id");
	    	aPI.setValue(userinfo.getUserName());
	    	request.addProperty(aPI);
	    	aPI = new PropertyInfo();
	    	aPI.setName("password");
	    	aPI.setValue(userinfo.getUserPwd());
	    	request.addProperty(aPI);
	    	aPI = new PropertyInfo();
	    	aPI.setName("LastUpdated");
	    	aPI.setValue(LastUpdated);
	    	request.addProperty(aPI);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        Marshal dateMarshal = new MarshalDate();
	        dateMarshal.register(envelope);
	        HttpTransportGolden aTranport = new HttpTransportGolden("https://api.service.example/WebService/Cheering.asmx");
	        aTranport.debug = false;
	        aTranport.call("http://tempuri.org/" + "GetGroupListV2", envelope);
	        SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
	        strResult = resultsRequestSOAP.getProperty("GetGroupListV2" + "Result").toString();
	        String groupList = resultsRequestSOAP.getProperty("groupList").toString();
	        // This is passed on as the raw string from the reply, and parsing is left to the
	        // receiver.
	        intent.putExtra("groupList", groupList);
	        String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
	        intent.putExtra("LastUpdate", LastUpdate);
		}
		catch(Exception ex)
		{			
		}
		
		return strResult;
	}
}
