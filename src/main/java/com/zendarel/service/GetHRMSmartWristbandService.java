/*
 * Fetches the user's wristband record from a SOAP service and broadcasts its fields. callService
 * stores the parsed values in instance fields. onHandleIntent copies those fields into the
 * broadcast only after callService returns, so the two must run in that order on the same
 * instance.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetHRMSmartWristbandService extends MainService {
	public String strMessgae;
	public Handler mHandler;
	/**
	 * These five fields are the only link between callService and the broadcast. They stay null
	 * until a reply with code "0" and at least one entry is parsed, and otherwise keep whatever
	 * they held before.
	 */
	public String strMacAddress;
	public String strType;
	public String strDeviceID;
	public String strLastUpdated;
	public String strFirmwareVersion;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String LastUpdated = intent.getStringExtra("LastUpdated");
		Intent i=new Intent();
		i.setAction("draveria_GET_HRM_SMART_WRISTBAND_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService(i,LastUpdated));
		i.putExtra("MacAddress", strMacAddress);
		i.putExtra("DeviceID", strDeviceID);
		i.putExtra("Type", strType);
		i.putExtra("LastUpdated", strLastUpdated);
		i.putExtra("FirmwareVersion", strFirmwareVersion);
		sendBroadcast(i);
	}
	
	public String callService(Intent i,String LastUpdated)
	{
		String strResult="";
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "GetWristbandInfoV2");
			PropertyInfo aPI = new PropertyInfo();
	    	aPI.setName("UserAccount");
	    	aPI.setValue(userinfo.getUserName());
	    	request.addProperty(aPI);
	    	aPI = new PropertyInfo();
	    	aPI.setName("Password");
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
		    HttpTransportGolden aTranport = new HttpTransportGolden("https://api.service.example/WebService/HistoryRecord.asmx");
			aTranport.debug = true;
			aTranport.call("http://tempuri.org/" + "GetWristbandInfoV2", envelope);
			SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetWristbandInfoV2" + "Result").toString();
			if(strResult.equals("0"))
			{
				String jsonCloudKeyData = resultsRequestSOAP.getProperty("jsonWristbandInfo").toString();
				// The reply must be a JSON array. Any other JSON value fails the cast and, with
				// the empty catch, leaves the code "0" with no fields updated by this call.
				JSONArray jsonarray = (JSONArray) new JSONTokener(jsonCloudKeyData).nextValue();
				JSONObject json;
				// Each entry overwrites the fields, so only the last entry is broadcast: with two
				// wristbands, only the second one's values reach receivers.
				for (int j = 0; j < jsonarray.length(); j++) {
					json = jsonarray.getJSONObject(j);
					// MacAddress, DeviceID and Type are upper-cased, so a Type of "hrm" is
					// broadcast as "HRM". LastUpdated and FirmwareVersion pass through unchanged.
					strMacAddress=json.getString("MacAddress").toUpperCase();
					strDeviceID=json.getString("DeviceID").toUpperCase();
					strType=json.getString("Type").toUpperCase();
					strLastUpdated=json.getString("LastUpdated");
					strFirmwareVersion=json.getString("FirmwareVersion");
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return strResult;
	}
}
