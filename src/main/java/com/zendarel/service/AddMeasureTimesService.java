/*
 * Sends a user's blood pressure and blood glucose measure-time settings to the web service with
 * one SOAP UPMeasureTimesSET call and, when the server accepts them, saves them as local reminder
 * settings. onHandleIntent stores both extras in fields, which callServices then reads, so the
 * fields must be set before the call. The broadcast "result" is "0" when the server and local
 * saves succeed, "1" when the server returns any other number, and "" when an exception occurs.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddMeasureTimesService extends MainService {

	/**
	 * Shared between onHandleIntent and callServices; both values must parse as ints for the local
	 * save to happen.
	 */
	private String bpMeasureTimes;
	private String bgMeasureTimes;
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();	
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		bpMeasureTimes = workIntent.getStringExtra("bpMeasureTimes");
		bgMeasureTimes = workIntent.getStringExtra("bgMeasureTimes");
		
		Intent i = new Intent();
		i.setAction("draveria_ADD_MEASURE_TIMES_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult = callServices();

		i.putExtra("result", strResult);
		sendBroadcast(i);
	}

	public String callServices(){

		String strResult ="";
		try{		
			SoapObject request = new SoapObject("http://tempuri.org/", "UPMeasureTimesSET");  

			PropertyInfo userID = new PropertyInfo();
			userID.setName("id");
			userID.setValue(userinfo.getUserName());
			request.addProperty(userID);

			PropertyInfo pws = new PropertyInfo();
			pws.setName("password");							
			pws.setValue(userinfo.getUserPwd());
			request.addProperty(pws);

			PropertyInfo bpTimes = new PropertyInfo();
			bpTimes.setName("bpMeasureTimes");							
			bpTimes.setValue(bpMeasureTimes);
			request.addProperty(bpTimes);
			
			PropertyInfo bgTimes = new PropertyInfo();
			bgTimes.setName("bgMeasureTimes");							
			bgTimes.setValue(bgMeasureTimes);
			request.addProperty(bgTimes);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);					
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.health-service.example/WebService/MemberRegister.asmx");
			androidHttpTransport.debug=false;
			androidHttpTransport.call("http://tempuri.org/UPMeasureTimesSET", envelope);			

			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;	
			
			StringBuilder bulider=new StringBuilder();
			bulider.append("UPMeasureTimesSET");
			bulider.append("Result");
			
			// The reply must be numeric text; anything else throws and yields "".
			int result = Integer.valueOf(resultsRequestSOAP.getProperty(bulider.toString()).toString());
			Log.i("AddMeasureTimesService","result ="+result);		
			if(result == 0)
			{
				// Reminder keys "0" and "1" hold the blood pressure and glucose counts, for
				// example "3" is saved as 3 under "0".
				dbHelper.addorUpdateReminderSetting("0", Integer.valueOf(bpMeasureTimes), 0);
				dbHelper.addorUpdateReminderSetting("1", Integer.valueOf(bgMeasureTimes), 0);
				// Set only after both local saves, so an unparsable count after a server success
				// still returns "" even though the server kept the values.
				strResult = "0";
			}
			else
			{
				strResult = "1";
			}		

		} catch (Exception ex) {
			// Logged under another class's tag; strResult stays "".
			Log.i("GetMeasureTimesService","exception ="+ex.toString());
		} 

		return  strResult;
	}

}
