/*
 * Downloads detailed nutrition data for one diet record and writes it into the local meal table.
 * onHandleIntent reads the "dietId" extra and calls callService, which sends it to
 * GetDietCalorieDetail with the inherited userinfo credentials. When the code is "0", each JSON
 * element's fields are passed to dbHelper.updateMealCalorieData. The code, or "" on an exception,
 * is broadcast as "result".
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

public class GetDietCalorieDetailService extends MainService {
	public Handler mHandler;
	public String strMessgae;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra gives -1, which is sent to the server unchanged.
		int dietId = intent.getIntExtra("dietId", -1);
		Intent i = new Intent();
		i.setAction("draveria_GET_DIET_CALORIE_DETAILSERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String result = callService(dietId);
		i.putExtra("result",result);
		sendBroadcast(i);
	}
	/**
	 * Blocking call; it returns the server's result code text, with "0" meaning the detail JSON
	 * was parsed and stored.
	 */
	public String callService(int dietId){
		String strResult = "";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetDietCalorieDetail");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			request.addProperty(propertyInfo);
	
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("dietId");
			propertyInfo.setValue(dietId);
			request.addProperty(propertyInfo);	
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden tranport= new HttpTransportGolden("https://api.fitness-cloud.example/WebService/HistoryRecord.asmx");
			tranport.debug = false;
		
			tranport.call("http://tempuri.org/GetDietCalorieDetail", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetDietCalorieDetailResult").toString();
	
			// Read before the code is checked, so if this property is missing the lookup throws
			// and "" is returned.
			String jsonDiteCaloriedetail = resultsRequestSOAP.getProperty("jsonDietCalorieDetail").toString();
			if (strResult.equals("0")) {
					JSONArray jsonarray = null;
					 jsonarray = new JSONArray(jsonDiteCaloriedetail);
					String DietId = "";
					String UserId = "";
					String Heat = "";
					String Food = "";
					String ProteinLow = "";
					String ProteinMid = "";
					String ProteinHigh = "";
					String Sugar = "";
					String Fruits = "";
					String Vegetables = "";
					String Oil = "";
					String MilkLow = "";
					String MilkFull = "";
					String MilkSkim = "";
					String Feedback = "";
					// getString throws JSONException when any of the 15 keys is missing, which
					// stops the loop. Rows stored before that stay written, while "" is returned.
					for (int i = 0; i < jsonarray.length(); i++)
					{
						DietId = jsonarray.getJSONObject(i).getString("DietId");
						UserId = jsonarray.getJSONObject(i).getString("UserId");
						Heat = jsonarray.getJSONObject(i).getString("Heat");
						Food = jsonarray.getJSONObject(i).getString("Food");						
						ProteinLow = jsonarray.getJSONObject(i).getString("ProteinLow");
						ProteinMid = jsonarray.getJSONObject(i).getString("ProteinMid");
						ProteinHigh = jsonarray.getJSONObject(i).getString("ProteinHigh");
						Sugar = jsonarray.getJSONObject(i).getString("Sugar");
						Fruits = jsonarray.getJSONObject(i).getString("Fruits");
						Vegetables = jsonarray.getJSONObject(i).getString("Vegetables");
						Oil = jsonarray.getJSONObject(i).getString("Oil");
						MilkLow = jsonarray.getJSONObject(i).getString("MilkLow");
						MilkFull = jsonarray.getJSONObject(i).getString("MilkFull");
						MilkSkim = jsonarray.getJSONObject(i).getString("MilkSkim");
						Feedback = jsonarray.getJSONObject(i).getString("Feedback");												
						//更新sqlite
						dbHelper.updateMealCalorieData(DietId, Heat, Food, ProteinLow, ProteinMid, 
								ProteinHigh, Sugar, Fruits, Vegetables, Oil, MilkLow, MilkFull,MilkSkim,Feedback);
					}
			}			
		} catch (Exception ex) {
			// Resetting to "" makes any failure, including one after partial updates, look the
			// same as a missing code to the receiver.
			strResult = "";
		}
		return strResult;
	}
}
