/*
 * Asks the SP web service to delete a wristband entry for the logged-in user and broadcasts the
 * raw reply. onHandleIntent reads the "MacAddress" and "LastUpdated" string extras and passes them
 * to callService. callService sends them with the stored account and password to
 * DeleteWristbandInfo. It returns the reply's result text unchanged, and an empty string on any
 * exception.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteHRMSmartWristbandService extends MainService {
	public Handler mHandler;
	public String strMessgae;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String MacAddress = (String) intent.getStringExtra("MacAddress");
		String LastUpdated = (String) intent.getStringExtra("LastUpdated");
		Intent i = new Intent();
		i.setAction("draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The server call runs while the extra is built, so the broadcast is sent only after the
		// request finishes or fails.
		i.putExtra("result", callService(i, MacAddress, LastUpdated));
		sendBroadcast(i);
	}

	/**
	 * The outgoing intent is passed in, but only the two strings and the inherited userinfo shape
	 * the request.
	 */
	public String callService(Intent i, String MacAddress, String LastUpdated) {
		String strResult = "";
		try {
			par.getClass();
			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteWristbandInfo");
			PropertyInfo id = new PropertyInfo();
			id.setName("UserAccount");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("Password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo updatetime = new PropertyInfo();
			updatetime.setName("LastUpdated");
			updatetime.setValue(LastUpdated);
			request.addProperty(updatetime);

			PropertyInfo mac = new PropertyInfo();
			mac.setName("MacAddress");
			mac.setValue(MacAddress);
			request.addProperty(mac);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			par.getClass();
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://webservice-host.example/WebService/SP.asmx");
			// With debug on, ksoap2 keeps the raw request and response text on the transport
			// object.
			httpTransport.debug = true;
			par.getClass();
			httpTransport.call("http://tempuri.org/DeleteWristbandInfo",
					envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			par.getClass();
			// The reply text is returned as is, with no mapping to codes, and the receiver
			// interprets it.
			strResult = resultsRequestSOAP
					.getProperty("DeleteWristbandInfo" + "Result").toString();
		} catch (Exception ex) {
		}
		return strResult;
	}
}
