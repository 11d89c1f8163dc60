/*
 * Fetches the user's award information from the Home web service and broadcasts it as eight string
 * extras. onHandleIntent creates the reply intent and setServiceInfo fills it. setServiceInfo
 * performs the SOAP call with the credentials from MainService's userinfo and copies the reply
 * fields "n1" to "n8" into the intent. The broadcast is then sent whatever happened in the call.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeTrophyService extends MainService {
	// ---for use of handler---//
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_GET_NEWAWARD_INFO");
		i.addCategory(Intent.CATEGORY_DEFAULT);

		// Any exception inside setServiceInfo is swallowed, so the broadcast below is still sent,
		// carrying some or none of the extras.
		setServiceInfo(i);

		sendBroadcast(i);
	}

	public void setServiceInfo(Intent i) {
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", "GetAwardInfo");
			
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);
			
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Home.asmx");
			// The SOAP action must be the namespace plus the operation name given to the request
			// object above.
			ht.call("http://tempuri.org/GetAwardInfo", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		
			// Each field is copied in turn, and an empty element, which ksoap2 prints as
			// "anyType{}", becomes "". If a field is missing, getProperty throws and the remaining
			// fields are skipped. Only fields already copied reach the receiver: a reply lacking
			// "n5" yields n1 to n4 only.
			if(resultsRequestSOAP.getProperty("n1").toString().equals("anyType{}"))
				i.putExtra("n1", "");
			else
				i.putExtra("n1", resultsRequestSOAP.getProperty("n1").toString());
			
			if(resultsRequestSOAP.getProperty("n2").toString().equals("anyType{}"))
				i.putExtra("n2","");
			else
				i.putExtra("n2", resultsRequestSOAP.getProperty("n2").toString());
		
			if(resultsRequestSOAP.getProperty("n3").toString().equals("anyType{}"))
				i.putExtra("n3","");
			else
				i.putExtra("n3", resultsRequestSOAP.getProperty("n3").toString());
		
			if(resultsRequestSOAP.getProperty("n4").toString().equals("anyType{}"))
				i.putExtra("n4","");
			else
				i.putExtra("n4", resultsRequestSOAP.getProperty("n4").toString());

			if(resultsRequestSOAP.getProperty("n5").toString().equals("anyType{}"))
				i.putExtra("n5","");
			else
				i.putExtra("n5", resultsRequestSOAP.getProperty("n5").toString());

			if(resultsRequestSOAP.getProperty("n6").toString().equals("anyType{}"))
				i.putExtra("n6","");
			else
				i.putExtra("n6", resultsRequestSOAP.getProperty("n6").toString());

			if(resultsRequestSOAP.getProperty("n7").toString().equals("anyType{}"))
				i.putExtra("n7","");
			else
				i.putExtra("n7", resultsRequestSOAP.getProperty("n7").toString());

			if(resultsRequestSOAP.getProperty("n8").toString().equals("anyType{}"))
				i.putExtra("n8","");
			else
				i.putExtra("n8", resultsRequestSOAP.getProperty("n8").toString());
				
		} catch (Exception e) {}
	}


}
