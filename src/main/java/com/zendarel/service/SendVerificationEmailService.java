/*
 * Asks the SendVerificationEmailV2 SOAP method to send a verification email for the given account,
 * in the device's language. onHandleIntent passes the "userAccount" extra to callService and
 * broadcasts the returned text in the "result" extra. The text is empty if the call failed.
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

public class SendVerificationEmailService extends MainService {
	
	public Handler mHandler;

	public String strMessgae;
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A missing extra is passed on as null; nothing here checks it before the request.
		String userAccount = intent.getStringExtra("userAccount");

		Intent send = new Intent();
        send.setAction("draveria_SEND_VERIFICATION_EMAIL_SERVICE");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.putExtra("result", callService(userAccount));
        sendBroadcast(send);
	}

	
	public String callService(String userAccount) {
		String strResult="";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/MemberRegister.asmx";
			final String METHOD_NAME = "SendVerificationEmailV2";

			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);

			PropertyInfo PI = new PropertyInfo();
			PI.name="userAccount";
			PI.value = userAccount;
			request.addProperty(PI);

			// language
			String strlang="en-us";
			// The language follows the locale's country: "TW" selects zh-tw, "CN" selects zh-cn,
			// and every other country, including an empty one, falls back to en-us.
			if (getResources().getConfiguration().locale.getCountry().equals("TW"))
				strlang="zh-tw";
			else if(getResources().getConfiguration().locale.getCountry().equals("CN"))
				strlang="zh-cn";

			PI = new PropertyInfo();
			PI.name = "language";
			PI.value = strlang;
			request.addProperty(PI);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Registering MarshalDate lets the envelope read and write xsd dateTime values as
			// java.util.Date.
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			HttpTransportGolden transport = new HttpTransportGolden(URL);
			// With debug off, the transport does not keep copies of the request and response XML.
			transport.debug = false;
			transport.call(NAMESPACE+METHOD_NAME, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The reply is taken as text from "SendVerificationEmailV2Result"; any exception
			// leaves the empty string.
			strResult=resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();

		}catch(Exception e){
		}
		return strResult;
	}

}
