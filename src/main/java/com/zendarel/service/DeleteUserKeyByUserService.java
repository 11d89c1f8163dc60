/*
 * Asks the SP web service to delete a user key for a device and broadcasts the raw reply.
 * onHandleIntent reads the "DeviceId" and "LastUpdated" string extras and passes them to
 * callService. callService sends them with the stored account and password to DeleteUserKeyByUser.
 * It returns the result text unchanged, or an empty string when any step throws.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteUserKeyByUserService extends MainService {
	public Handler mHandler;
	public String strMessgae;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String DeviceId = (String) intent.getStringExtra("DeviceId");
		String LastUpdated = (String) intent.getStringExtra("LastUpdated");
		Intent i = new Intent();
		i.setAction("draveria_DELETE_USERKEY_BY_USER_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The outgoing intent is passed to callService, but only the two extras and the inherited
		// userinfo shape the request.
		i.putExtra("result", callService(i, DeviceId, LastUpdated));
		sendBroadcast(i);
	}

	public String callService(Intent i, String DeviceId, String LastUpdated) {
		String strResult = "";
		try {
			par.getClass();
			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteUserKeyByUser");
			PropertyInfo id = new PropertyInfo();
			id.setName("userAccount");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo deviceid = new PropertyInfo();
			deviceid.setName("DeviceId");
			deviceid.setValue(DeviceId);
			request.addProperty(deviceid);

			PropertyInfo updatetime = new PropertyInfo();
			updatetime.setName("LastUpdated");
			updatetime.setValue(LastUpdated);
			request.addProperty(updatetime);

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
			httpTransport.debug = true;
			par.getClass();
			httpTransport.call("http://tempuri.org/DeleteUserKeyByUser",
					envelope);

			Log.i("test", "ResponseDump: " + httpTransport.responseDump);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// The reply is returned as text without any mapping; the broadcast receiver must
			// interpret it.
			strResult = resultsRequestSOAP.getProperty(
					"DeleteUserKeyByUser" + "Result").toString();
		} catch (Exception ex) {
		}
		return strResult;
	}
}
