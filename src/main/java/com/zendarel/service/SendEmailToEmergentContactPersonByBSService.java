/*
 * Passes a blood sugar reading to the SendEmailToEmergentContactPersonByBS SOAP method and
 * broadcasts its reply. onHandleIntent reads the user name, time, language, item type, type and
 * consistency extras and normalises the time. It then calls GetResult, which sends them as SOAP
 * 1.1 parameters and returns the reply text. The text is broadcast in the "result" extra, and it
 * is empty if the call failed.
 */
package com.zendarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class SendEmailToEmergentContactPersonByBSService extends IntentService {

	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	public SendEmailToEmergentContactPersonByBSService() {
		super("SendEmailToEmergentContactPersonByBSService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields null and trim throws here, so the caller must supply every key
		// read below.
		String userName=intent.getStringExtra("userName").trim();
		// Slashes become dashes and the space becomes "T", so "yyyy/MM/dd HH:mm" turns into
		// "yyyy-MM-ddTHH:mm".
		String date=intent.getStringExtra("date").trim().replace("/", "-").replace(" ", "T");
		// Two pieces mean one colon and no seconds, so ":00" is added; times with seconds or with
		// no colon pass unchanged.
		if(date.split(":").length==2)
			date = date + ":00";
		String language=intent.getStringExtra("language").trim();
		String itemType=intent.getStringExtra("itemType").trim();
		String type=intent.getStringExtra("type").trim();
		String consistency=intent.getStringExtra("consistency").trim();
		
		Intent send = new Intent();
        send.setAction("draveria_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_SERVICE");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // itemType and type are separate extras and are sent as two separate parameters,
        // "itemType" and "Type".
        send.putExtra("result", GetResult(userName,date,language,itemType,type,consistency));
        sendBroadcast(send);
	}
	protected String GetResult(String userName,String date,String language,String itemType,String type,String consistency)
	{
		String strResult ="";
		try
		{
			SoHappyParameter par= new SoHappyParameter();
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/BloodSugar.asmx"; 
			final String METHOD_NAME = "SendEmailToEmergentContactPersonByBS"; 
				
			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
			PropertyInfo PI = new PropertyInfo();
			PI.name="Username";
			PI.value = userName;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="RecordTime";
			PI.value = date;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="language";
			PI.value = language;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="itemType";
			PI.value = itemType;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="Type";
			PI.value = type;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="Consistency";
			PI.value = consistency;
			request.addProperty(PI);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
            // The dotNet flag puts the parameters in the method's namespace, as ASP.NET web
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportGolden transport = new HttpTransportGolden(URL);
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The reply property is the method name plus "Result"; every exception in this block
			// is swallowed, so the method returns "" on any failure.
			strResult=resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
			
			Log.i(METHOD_NAME, "strResult="+strResult);
			
		}catch(Exception e)
		{
			
		}
		return strResult;
	}
}
