/*
 * Sends a device token from the incoming intent to a SOAP UpdateToken call together with the
 * stored credentials. Intents without a "token" extra are ignored. The service endpoint depends on
 * the default locale, and the reply's result is returned but neither broadcast nor stored.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UpdateTokenService extends MainService {
	public Handler mHandler;

	// 復寫Service底下的onCreate()方法
	public void onCreate() {
		super.onCreate();
		// 建構Handler
		mHandler = new Handler();
	}

	// 復寫IntentService底下的onHandleIntent()方法
	@Override
	protected void onHandleIntent(Intent intent) {
		// Without the extra, nothing is sent. The string uploadData returns is discarded here.
		if(intent.hasExtra("token"))
			uploadData(intent.getStringExtra("token"));
	}

	/**
	 * Returns the UpdateTokenResult text, or "" if any step throws, since the catch is empty.
	 */
	public String uploadData(String token) {
		String strResult = "";

		try {
			// Create request
			SoapObject request = new SoapObject(
					"http://tempuri.org/", "UpdateToken");
			// Property which holds input parameters
			PropertyInfo userName = new PropertyInfo();
			userName.setName("id");
			userName.setValue(userinfo.getUserName());
			request.addProperty(userName);
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
			PropertyInfo mtoken = new PropertyInfo();
			mtoken.setName("token");
			mtoken.setValue(token);
			request.addProperty(mtoken);
			// Create envelope
			int envelopeVersion = SoapSerializationEnvelope.VER11;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					envelopeVersion);
			envelope.bodyOut = request;
			// set output SOAP object
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Create HTTP call object
			HttpTransportGolden androidHttpTransport;
			// Only language "zh" combined with country "CN" picks the first endpoint. For example,
			// zh_TW or en_US fall through to the second.
			if (Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("CN")) {
				androidHttpTransport  = new HttpTransportGolden(
						"https://records.app-backend.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
			} else {
				androidHttpTransport  = new HttpTransportGolden(
						"https://records.app-backend.example/WebService/AndroidDeviceToken.asmx");
			}
			
				// Invoke web service
				androidHttpTransport.call("http://tempuri.org/UpdateToken",
						envelope);
				// Get the response
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				// The cast assumes a normal reply. Anything else throws into the empty catch,
				// leaving the result "".
				strResult = resultsRequestSOAP.getProperty(
						"UpdateTokenResult").toString();
			
		} catch (Exception e) {

		}

		return strResult;
	}
}
