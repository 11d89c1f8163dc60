/*
 * Asks the heart-rate SOAP service at pars.ECG_HR_URL how many records it holds for a given
 * version and what they cost, then broadcasts the answer with action
 * GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE. onHandleIntent passes the id, password and version
 * extras to uploadData, which builds the request, makes the call and fills a Result. Only a server
 * code of "0" fills count and cost. Other codes pass through with zeros, and any exception gives
 * code "1".
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetECGHRRecordCountByVersionService extends ECGService{
	private static final String TAG = "GetCountService";
  	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent requestIntent) {

		String id = requestIntent.getStringExtra("id");
		String password = requestIntent.getStringExtra("password");
		String Version  = requestIntent.getStringExtra("version");	

		Intent intent = new Intent();
		intent.setAction("GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The version extra is sent unchanged as the Version parameter. uploadData catches every
		// Exception, so the broadcast below is always reached.
		Result result = uploadData(id, password, Version);

		intent.putExtra("jsonECGHRCount", result.jsonECGHRCount);
		intent.putExtra("jsonECGHRCost", result.jsonECGHRCost);
		intent.putExtra("result", result.result);

		sendBroadcast(intent);
	}

	/**
	 * Count 0, cost 0 and code "1" are what receivers see whenever uploadData fails before filling
	 * them.
	 */
	public class Result {        
		public int jsonECGHRCount = 0;
		public double jsonECGHRCost = 0;
		public String result = "1";	
	}	
	
	public Result uploadData(String id, String password, String Version){
		Result result = new Result();
		try {    	
			String NAMESPACE = "http://tempuri.org/";
			String METHOD_NAME = "GetECGHRRecordCountByVersion";
			String SOAP_ACTION = NAMESPACE+METHOD_NAME;

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo prop_id = new PropertyInfo();
			prop_id.setName("id");
			prop_id.setValue(id);
			request.addProperty(prop_id);

			PropertyInfo prop_password = new PropertyInfo();
			prop_password.setName("password");
			prop_password.setValue(password);
			request.addProperty(prop_password);
			
			PropertyInfo prop_Version = new PropertyInfo();
			prop_Version.setName("Version");
			prop_Version.setValue(Version);
			request.addProperty(prop_Version);

			// The request carries the password, so only the method name is logged
			Log.i(TAG, METHOD_NAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			Marshal md = new MarshalDate();
			md.register(envelope); 

			String URLMain = pars.ECG_HR_URL;

			ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(URLMain);
			androidHttpTransport.debug = false;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			
			// The method-specific result property carries the status code. Count and cost arrive
			// as strings and are parsed only on "0", so a reply of "0", "4", "1.2" gives count 4
			// and cost 1.2.
			String strResult = resultsRequestSOAP.getProperty("GetECGHRRecordCountByVersionResult").toString();				
			if (strResult.equals("0")){
				String jsonECGHRCount = resultsRequestSOAP.getProperty("jsonECGHRCount").toString();
				String jsonECGHRCost = resultsRequestSOAP.getProperty("jsonECGHRCost").toString();
				
				result.jsonECGHRCount = Integer.parseInt(jsonECGHRCount);
				result.jsonECGHRCost = Double.parseDouble(jsonECGHRCost);
			}
  			
			result.result = strResult;
		} catch (Exception e) {
			// Network errors, a body that is not a SoapObject, missing properties and non-numeric
			// values all land here and are reported as code "1".
			Log.i(TAG, e.toString());
			result.result = "1";
		}
		return result;
	}
}
