/*
 * Fetches the user's measurement info from the GetMeasureInfo SOAP method and saves a weight taken
 * from it to the local database. setServiceInfo returns the reply's "measureInfo" text, or "" on
 * failure. onHandleIntent cuts the weight out of that HTML text by splitting on fixed markers. It
 * passes the weight to the inherited dbHelper under the inherited userinfo's name. Parsing errors
 * are shown as a toast through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class SetUserWeightService extends MainService{

	public Handler mHandler;
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {

		try{
			String tmp = setServiceInfo();
			// An empty or blank reply, or the literal "anyType{}", leaves the stored weight
			// untouched.
			if(tmp!=null&&tmp.trim().length()>0) 
				if(!tmp.equals("anyType{}"))
				{
					// the weight is the last text in the tenth cell of the returned HTML
					String [] temp = tmp.split("<td");

					// Piece 0 is the text before the first "<td", so index 9 is the ninth cell;
					// fewer than nine cells throws and ends in the toast below.
					temp = temp[9].split("</span>");

					// For a piece "><span class=w>72.5</span>", temp[0] is "><span class=w>72.5"
					// and the text after its last ">" is "72.5".
					String userweight=temp[0].substring(temp[0].lastIndexOf(">")+1);
					// The weight is stored as the raw text cut out above; no number check happens
					// here.
					dbHelper.updateUserWeight(userinfo.getUserName(),userweight );	
				}


		}catch(Exception e){
			// The toast is posted through mHandler, which onCreate tied to the main thread,
			// because Toast must run on a looper thread.
			mHandler.post(new DisplayToast(e.toString()+"SetUserWeightService"));//傳遞訊息

		}
	}

	public String setServiceInfo() {
		String strResult="";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/Measurement.asmx";
			final String METHOD_NAME = "GetMeasureInfo";

			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
			PropertyInfo PI = new PropertyInfo();
			PI.name="id";
			PI.value = userinfo.getUserName();
			request.addProperty(PI);

			PI = new PropertyInfo();
			PI.name="password";
			PI.value = userinfo.getUserPwd();
			request.addProperty(PI);

			// This request uses the SOAP 1.0 envelope version, unlike the sibling services, which
			// use 1.1.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden transport = new HttpTransportGolden(URL);
			transport.call(NAMESPACE+METHOD_NAME, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The reply is read from a property named "measureInfo", not from the method name plus
			// "Result".
			strResult=resultsRequestSOAP.getProperty("measureInfo").toString();


		}catch(Exception e){
		}
		return strResult;
	}
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(SetUserWeightService.this, mText, 2000).show();
		}
	}


}
