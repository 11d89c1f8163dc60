/*
 * Asks the heart-rate SOAP service at pars.ECG_HR_URL how many records fall between two dates and
 * what they cost, then broadcasts the answer. onHandleIntent reads the request extras, hands them
 * to uploadData, and sends the filled Result as a broadcast with action
 * GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE. A server code of "0" means success. Any other code, or
 * any exception, leaves count 0 and cost 0 in the broadcast.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetECGHRRecordCountByDateService extends ECGService{
	private static final String TAG = "GetCountByDateService";
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {

		// A start or end date that ECGHRRecordDataEntity.FORMAT cannot parse makes uploadData
		// return result "1".
		String id = requestIntent.getStringExtra("id");
		String password = requestIntent.getStringExtra("password");
		String StartDate = requestIntent.getStringExtra("startDate");
		String EndDate = requestIntent.getStringExtra("endDate");
		String strId  = requestIntent.getStringExtra("strId");	

		Intent intent = new Intent();
		intent.setAction("GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// uploadData catches every Exception, so this broadcast goes out even when the network
		// call or the parsing fails.
		Result result = uploadData(id, password, StartDate, EndDate, strId);

		intent.putExtra("jsonECGHRCount", result.jsonECGHRCount);
		intent.putExtra("jsonECGHRCost", result.jsonECGHRCost);
		intent.putExtra("result", result.result);

		sendBroadcast(intent);
	}

	/**
	 * These defaults describe a failed call, and they stay in place unless the server answers with
	 * code "0".
	 */
	public class Result {        
		public int jsonECGHRCount = 0;
		public double jsonECGHRCost = 0;
		public String result = "1";	
	}
	
	public Result uploadData(String id, String password, String StartDate, String EndDate, String strId){
		Result result = new Result();
		try {    	
			String NAMESPACE = "http://tempuri.org/";
			String METHOD_NAME = "GetECGHRRecordCountByDate";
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
			
			PropertyInfo prop_StartDate = new PropertyInfo();
			prop_StartDate.setName("StartDate");
			// Each date is parsed with the local record format and reformatted with FORMAT_ISO8601
			// before it is sent.
			String strStartDate = FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(StartDate));			
			prop_StartDate.setValue(strStartDate);
			request.addProperty(prop_StartDate);
			
			PropertyInfo prop_EndDate = new PropertyInfo();
			prop_EndDate.setName("EndDate");
			String strEndDate = FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(EndDate));			
			prop_EndDate.setValue(strEndDate);
			request.addProperty(prop_EndDate);
			
			PropertyInfo prop_strId = new PropertyInfo();
			prop_strId.setName("strId");
			prop_strId.setValue(strId);
			request.addProperty(prop_strId);
			
			// The request carries the password, so only the method name is logged
			Log.i(TAG, METHOD_NAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 encode the parameters the way a .NET web service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Registers Date marshalling on the envelope, although every parameter here is a
			// string, including the reformatted dates.
			Marshal md = new MarshalDate();
			md.register(envelope); 

			String URLMain = pars.ECG_HR_URL;

			ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(URLMain);
			androidHttpTransport.debug = false;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			
			// Count and cost are read only when the code is "0". A reply of "0", "12", "3.5"
			// yields count 12, cost 3.5, result "0", while a reply code of "2" yields 0, 0, "2".
			String strResult = resultsRequestSOAP.getProperty("GetECGHRRecordCountByDateResult").toString();				
			if (strResult.equals("0")){
				String jsonECGHRCount = resultsRequestSOAP.getProperty("jsonECGHRCount").toString();
				String jsonECGHRCost = resultsRequestSOAP.getProperty("jsonECGHRCost").toString();
				
				result.jsonECGHRCount = Integer.parseInt(jsonECGHRCount);
				result.jsonECGHRCost = Double.parseDouble(jsonECGHRCost);
			}      
  			
			result.result = strResult;

		} catch (Exception e) {
			// A missing property, a non-numeric count or cost, or a network failure all end here
			// with result "1". A count parsed before a failing cost stays set in the Result.
			Log.i(TAG, e.toString());
			result.result = "1";
		}
		return result;
	}	
	
}
