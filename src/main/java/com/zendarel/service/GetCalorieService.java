/*
 * Fetches calorie values for a set of diet records and writes them into the local database.
 * onHandleIntent reads the "strId" extra and skips the network entirely when it is empty.
 * Otherwise callService sends it with the inherited userinfo credentials and applies each returned
 * DietId and Heat pair through the inherited dbHelper. The result code is broadcast under the
 * "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetCalorieService extends MainService {
	public Handler mHandler;
	public String strMessgae;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String strId = intent.getStringExtra("strId");
		Intent i = new Intent();
		i.setAction("draveria_GET_CALORIE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		// An empty strId broadcasts "0", the success code, without calling the server. A missing
		// extra is null and makes equals() throw.
		if (strId.equals("")){
			i.putExtra("result", "0");
		}
		else{
			String result = callService(strId);
			i.putExtra("result",result);
		}
		
		sendBroadcast(i);
	}
	/**
	 * Returns the server's GetCalorieResult text, or "" on any exception.
	 */
	public String callService(String strId){
		String strResult = "";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetCalorie");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			request.addProperty(propertyInfo);
	
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("strId");
			propertyInfo.setValue(strId);
			request.addProperty(propertyInfo);	
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden tranport= new HttpTransportGolden("https://api.fitness-cloud.example/WebService/HistoryRecord.asmx");
			tranport.debug = false;
		
			tranport.call("http://tempuri.org/GetCalorie", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetCalorieResult").toString();
			
			// jsonCalorie is read before the code is checked, so a response without it throws and
			// yields "" even for a non-zero code.
			String jsoncalorie = resultsRequestSOAP.getProperty("jsonCalorie").toString();
			if (strResult.equals("0")) {
				JSONArray jsonarray = null;
				jsonarray = new JSONArray(jsoncalorie);
				String DietId = "";
				String Heat = "";
				// Rows are updated one at a time, so if a later element lacks a key, the earlier
				// updates stay in the database while "" is returned.
				for (int i = 0; i < jsonarray.length(); i++)
				{
					DietId = jsonarray.getJSONObject(i).getString("DietId");
					Heat = jsonarray.getJSONObject(i).getString("Heat");
					
					//更新sqlite
					dbHelper.updateMealCalorie(DietId, Heat);
				}
			}	
		} catch (Exception ex) {
			strResult = "";
		}
		return strResult;
	}
}
