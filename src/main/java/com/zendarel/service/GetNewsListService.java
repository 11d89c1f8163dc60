/*
 * Fetches the news list from a SOAP web service and broadcasts it. callService sends the account
 * and a language code and puts the raw "jsonNews" text on the outgoing intent. It returns the
 * service's result, which onHandleIntent adds as "result" before the broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetNewsListService extends MainService {
	public Handler mHandler;
	public String strMessgae;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_GETNEWSLISTSERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService(i));
		sendBroadcast(i);
	}

	public String callService(Intent intent) {
		String strResult = "";
		try {
			
			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/", "GetNewsList");
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);
			
			// The language depends on the configuration's country alone: TW gives "zh-tw", CN
			// gives "zh-cn", and every other country, including none, keeps "en-us".
			String strlang="en-us";
			if(getResources().getConfiguration().locale.getCountry().equals("TW"))
			{
				strlang="zh-tw";

			}
			else if(getResources().getConfiguration().locale.getCountry().equals("CN"))
			{
				strlang="zh-cn";
			}
						
			
			pi = new PropertyInfo();
			pi.setName("language");	
			pi.setValue(strlang);			
			request.addProperty(pi);
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			((SoapSerializationEnvelope) envelope).dotNet = true;
			((SoapSerializationEnvelope) envelope).setOutputSoapObject(request);
			Marshal md = new MarshalDate();
			md.register(envelope);

			par.getClass();
			HttpTransportGolden httpTransport=new HttpTransportGolden("https://api.fitservice.example/WebService/Home.asmx");
			httpTransport.debug = false;
			par.getClass();
			httpTransport.call("http://tempuri.org/GetNewsList", envelope); // Call

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The result is stored before jsonNews is read, so "jsonNews" is added whatever the
			// result value. A failure reading it still returns the result code, just without the
			// extra; any earlier failure returns "".
			strResult = resultsRequestSOAP.getProperty("GetNewsListResult").toString();			
			String jsonData=	resultsRequestSOAP.getProperty("jsonNews").toString();
			intent.putExtra("jsonNews",jsonData );

		} catch (Exception e) {
			// Ignore error
		}
		return strResult;
	}
}
