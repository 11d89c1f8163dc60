/*
 * Asks the SOAP web service for a record count and cost tied to a version string, and broadcasts
 * the outcome with both figures. onHandleIntent passes the id, password and VERSION extra to
 * uploadData. uploadData calls GetTRecordCountByVersion and, on a "0" reply, stores jsonTCount and
 * jsonTCost in the count and cost fields. The broadcast then carries the result, cost and count
 * under the caller's action; any exception yields "1".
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
public class GetTemperatureRecordCountByVersionService extends TemperatureService {

	private static final String TAG = "GetTemperatureRecordCountByVersionService";
	/** handle */
	public Handler mHandler;
	/**
	 * Set only on a "0" reply; otherwise both keep their previous values, 0 on a new instance.
	 */
	private int count = 0;
	private double cost = 0;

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
		// VERSION is the same key under which GetTemperatureRecordVersionService broadcasts the
		// version it fetched.
		String version = intent.getStringExtra(BaseActivity.VERSION);
		Intent broadcast = new Intent();
		broadcast.setAction(fromActivity);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("result", uploadData(Id, Password, version));
		// Read after uploadData returns, because the result extra's argument is evaluated first.
		broadcast.putExtra(BaseActivity.COST, cost);
		broadcast.putExtra(BaseActivity.COUNT, count);
		sendBroadcast(broadcast);
	}

	public String uploadData(String userid, String userpassword, String version) {
		String result = "";
		SoapObject resultsRequestSOAP;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetTRecordCountByVersion");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userid);
			request.addProperty(pi);

			PropertyInfo ppwd = new PropertyInfo();
			ppwd.setName("password");
			ppwd.setValue(userpassword);
			request.addProperty(ppwd);

			PropertyInfo pVersion = new PropertyInfo();
			pVersion.setName("version");
			// Sent as given with no check; an intent without the extra sends null.
			pVersion.setValue(version);
			request.addProperty(pVersion);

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
			androidHttpTransport.call("http://tempuri.org/GetTRecordCountByVersion", envelope);

			resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			Log.i(TAG, resultsRequestSOAP.toString());
			result = resultsRequestSOAP.getProperty("GetTRecordCountByVersionResult").toString();

			if (result.equals("0")) {

				// jsonTCount must parse as an int and jsonTCost as a double; either failing sends
				// the method to the catch with "1".
				count = Integer.parseInt(resultsRequestSOAP.getProperty(
						"jsonTCount").toString());
				cost = Double.parseDouble(resultsRequestSOAP.getProperty(
						"jsonTCost").toString());

			}

		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result = "1";
		}

		return result;
	}

}
