/*
 * Fetches award information as HTML from a SOAP web service, caches it in the local database and
 * broadcasts it. onHandleIntent runs only for an account with a non-empty name and password.
 * getNewAwardInfo then sends the account, a language code taken from the default locale and a
 * version chosen by the ORIENTATION extra. It puts "result" and "infohtml" on the intent before
 * that intent is broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetNewAwardInfoService extends MainService{
public Handler mHandler;
	
	
	@Override
	public void onCreate(){
		super.onCreate();
		mHandler=new Handler();
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

	String ORIENTATION=null; 
		try {
			// With a missing or empty user name or password, nothing is sent and no broadcast
			// happens.
			if((userinfo.getUserName() != null) && (userinfo.getUserPwd() != null) && (userinfo.getUserName().length() > 0) && (userinfo.getUserPwd().length() > 0)){			
					Intent i = new Intent();
					
					ORIENTATION=intent.getStringExtra("ORIENTATION");
					
					//--InfoHtml
					i.setAction("draveria_GET_NEWAWARD_INFO");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					getNewAwardInfo(i,ORIENTATION);
					sendBroadcast(i);
				
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
		
	}
	
	public void getNewAwardInfo(Intent i,String ORIENTATION){
		try{
			
			SoHappyParameter par = new SoHappyParameter();
			par.getClass();
			SoapObject  request = new SoapObject("http://tempuri.org/", "GetNewAwardInfo_v2");
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);			
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("language");

			// zh-TW gives "zh-tw", zh-CN gives "zh-cn" and any English locale gives "en-us"; for
			// other locales the language property is added with no value set on it.
			if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
			{
				pi.setValue("zh-tw");
			}
			else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
			{
				pi.setValue("zh-cn");
			}
			else if(Locale.getDefault().getLanguage().equals("en"))
			{
				pi.setValue("en-us");
			}
			request.addProperty(pi);

			pi = new PropertyInfo();
			// "PORTRAIT" selects "DS00" and any other text selects "smarttv". A null ORIENTATION
			// throws here, the catch below swallows it, and the caller still broadcasts an intent
			// without extras.
			if(ORIENTATION.equals("PORTRAIT"))
			{
				pi.setName("version");
				pi.setValue("DS00");
				request.addProperty(pi);
			}
			else{
				pi.setName("version");
				pi.setValue("smarttv");
				request.addProperty(pi);
			}
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut = request;
	        ((SoapSerializationEnvelope) envelope).dotNet = true;
	        ((SoapSerializationEnvelope) envelope).setOutputSoapObject(request); 
	        
	        par.getClass();
	        HttpTransportGolden httpTransport=new HttpTransportGolden("https://api.fitservice.example/WebService/Home.asmx");
	        par.getClass();
	        httpTransport.call("http://tempuri.org/GetNewAwardInfo_v2", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			String infohtml="";
			String result=resultsRequestSOAP.getProperty("GetNewAwardInfo_v2Result").toString();
			Log.i("GetNewAwardInfoService", "result ="+result);
			if(result.equals("0")){
				infohtml=resultsRequestSOAP.getProperty("infoHtml").toString();
				// The HTML is cached only for result "0" and a non-empty value other than
				// "anyType{}". The "infohtml" extra below is sent as received, though, so it can
				// be "anyType{}"; for other results it is "".
				if(infohtml!=null && !infohtml.equals("anyType{}") && infohtml.length()>0){
					dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MeAwardHtml", infohtml);
				}	
				
			}
			i.putExtra("infohtml", infohtml);			
			i.putExtra("result", result);	
			
		} catch (Exception ex) {
			
		}
	}

}
