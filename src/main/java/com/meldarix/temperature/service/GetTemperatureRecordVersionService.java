/*
 * Fetches the current record version string from the SOAP web service and broadcasts it with an
 * outcome string. onHandleIntent passes the id and password to uploadData, which calls
 * GetTRecordVersion and keeps the Version property in the version field when the result is "0".
 * The broadcast then carries the result, and that field under VERSION, to the caller's action; any
 * exception yields "1".
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetTemperatureRecordVersionService extends TemperatureService {

	private static final String TAG = "GetTemperatureRecordVersionService";
	/** handle */
	public Handler mHandler;
	/**
	 * Starts empty and is overwritten only on a "0" reply, so a failed call broadcasts the
	 * previous value, or "" on a new instance.
	 */
	private String version = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String Id = intent.getStringExtra(BaseActivity.ID);
		String Password = intent.getStringExtra(BaseActivity.PASSWORD);
		Intent broadcast = new Intent();
		broadcast.setAction(fromActivity);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("result", uploadData(Id, Password));
		// Read after uploadData returns, because the result extra's argument is evaluated first.
		broadcast.putExtra(BaseActivity.VERSION, version);
		sendBroadcast(broadcast);
	}

	public String uploadData(String userid, String userpassword) {
		String result = "";
		SoapObject resultsRequestSOAP;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetTRecordVersion");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userid);
			request.addProperty(pi);

			PropertyInfo ppwd = new PropertyInfo();
			ppwd.setName("password");
			ppwd.setValue(userpassword);
			request.addProperty(ppwd);

			// create an instance of envelope based on the version of the
			// SOAP
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Depending on WebService envelope.dotNet = true
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			// prepare call for the Web Service.
			String urlFinal = pars.TEMPERATURE_URL;
			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
					urlFinal);
			androidHttpTransport.debug = false;

			// call the Web Service.
			androidHttpTransport.call("http://tempuri.org/GetTRecordVersion", envelope);

			resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			Log.i(TAG, resultsRequestSOAP.toString());
			// "0" means success; any other string from the service is passed through unchanged.
			result = resultsRequestSOAP.getProperty("GetTRecordVersionResult").toString();

			if (result.equals("0")) {
				// A "0" reply without a Version property makes getProperty throw, which turns the
				// result into "1".
				version = resultsRequestSOAP.getProperty("Version").toString();
			}

		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result = "1";
		}

		return result;
	}

}
