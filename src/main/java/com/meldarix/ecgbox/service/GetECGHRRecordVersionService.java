/*
 * Fetches the current heart-rate record version for an account from the SOAP service at
 * pars.ECG_HR_URL and broadcasts it with action GET_ECG_HR_RECORD_VERSION_SERVICE. onHandleIntent
 * sends the id and password to uploadData, which returns the version and the server's status code
 * in a Result. A version of "0" is broadcast whenever the code is not "0" or the call fails.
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
public class GetECGHRRecordVersionService extends ECGService{
	private static final String TAG = "GetVersionService";
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override 
	protected void onHandleIntent (Intent requestIntent) {
		String id = requestIntent.getStringExtra("id");
		String password = requestIntent.getStringExtra("password");

		Intent intent = new Intent();
		intent.setAction("GET_ECG_HR_RECORD_VERSION_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Result r = uploadData(id, password);

		intent.putExtra("version", r.version);
		intent.putExtra("result", r.result);

		sendBroadcast(intent);
	}

	/**
	 * version defaults to "0" and result defaults to "1", which are the values broadcast when
	 * uploadData fails early.
	 */
	public class Result {        
		public String version = "0";
		public String result = "1";	
	}	
	
	public Result uploadData(String id, String password){
		Result result = new Result();
		try {    	
			String NAMESPACE = "http://tempuri.org/";
			String METHOD_NAME = "GetECGHRRecordVersion";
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

			String strResult = resultsRequestSOAP.getProperty("GetECGHRRecordVersionResult").toString();
  			// Version is read before the status is checked. A reply without a Version property
  			// therefore throws and reports code "1", even when the server sent a different error
  			// code.
  			String strVersion = resultsRequestSOAP.getProperty("Version").toString();
  			if (strResult.equals("0")){
  				result.version = strVersion;
  			}
  			else{
  				// A non-zero code such as "3" is kept in result, but any version the server sent
  				// is replaced with "0".
  				result.version = "0";
  			}
  			
			result.result = strResult;		
		} catch (Exception e) { 
			// A network failure, a body that is not a SoapObject, or a missing property ends here
			// with code "1" and version still "0".
			Log.i(TAG, e.toString());
			result.result = "1";			
		}
		return result;
	}
}
