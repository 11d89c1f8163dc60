/*
 * Passes a blood pressure reading to the SendEmailToEmergentContactPersonByBP SOAP method and
 * broadcasts the method's reply. onHandleIntent reads and tidies the extras, then hands them to
 * GetResult. GetResult builds a SOAP 1.1 request, calls the endpoint on the service's worker
 * thread and returns the reply text. onHandleIntent then broadcasts that text in the "result"
 * extra under a fixed action.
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

public class SendEmailToEmergentContactPersonByBPService extends IntentService {

	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	public SendEmailToEmergentContactPersonByBPService() {
		super("SendEmailToEmergentContactPersonByBPService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every extra read here must be present, because getStringExtra returns null for a missing
		// key and trim would then throw before any broadcast is sent.
		String userName=intent.getStringExtra("userName").trim();
		// A time written as "yyyy/MM/dd HH:mm" becomes "yyyy-MM-ddTHH:mm" after the two
		// replacements.
		String date=intent.getStringExtra("date").trim().replace("/", "-").replace(" ", "T");
		// Exactly one colon splits into two pieces, meaning hours and minutes only, so seconds are
		// appended; "HH:mm:ss" splits into three and is left as is.
		if(date.split(":").length==2)
			date = date + ":00";
		String language=intent.getStringExtra("language").trim();
		String type=intent.getStringExtra("type").trim();
		String sbp=intent.getStringExtra("sbp").trim();
		String dbp=intent.getStringExtra("dbp").trim();
		String pulse=intent.getStringExtra("pulse").trim();
		
		Intent send = new Intent();
        send.setAction("draveria_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP_SERVICE");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast waits for GetResult to finish, so receivers see either the service's reply
        // or the empty string that any failure leaves.
        send.putExtra("result", GetResult(userName,date,language,type,sbp,dbp,pulse));
        sendBroadcast(send);
	}
	protected String GetResult(String userName,String date,String language,String type,String sbp,String dbp,String pulse)
	{
		String strResult ="";
		try
		{
			SoHappyParameter par= new SoHappyParameter();
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/BloodPreasure.asmx"; 
			final String METHOD_NAME = "SendEmailToEmergentContactPersonByBP"; 
				
			// Each parameter gets its own PropertyInfo, and the request carries them in the order
			// they are added here.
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
			PI.value = type;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="Systolic";
			PI.value = sbp;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="Diastolic";
			PI.value = dbp;
			request.addProperty(PI);
			PI = new PropertyInfo();
			PI.name="Pluse";
			PI.value = pulse;
			request.addProperty(PI);
						
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
            // dotNet makes ksoap2 write the parameters in the method's namespace, the form ASP.NET
            // asmx services read.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportGolden transport = new HttpTransportGolden(URL);
            // The SOAPAction value is the namespace followed directly by the method name.
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The answer is read from the property named after the method plus "Result"; a network
			// error, fault or missing property throws and is caught below, leaving strResult
			// empty.
			strResult=resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
			
			Log.i(METHOD_NAME, "strResult="+strResult);
			
		}catch(Exception e)
		{
			
		}
		return strResult;
	}
}
