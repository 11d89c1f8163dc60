/*
 * Removes this device's stored push registration token from the device-token web service and
 * broadcasts the result. callService first checks that dbHelper holds a non-empty registration id.
 * If none is stored it reports "0" without any network call. Otherwise it sends the logged-in
 * user's name, password and the token to DeleteToken and returns the reply's result text.
 * onHandleIntent broadcasts that text, which is empty if any step threw.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteTokenService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_DELETE_TOKEN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService());
		sendBroadcast(i);
	}

	private String callService() {
		String strResult = "";
		try {
			// A null or empty registration id skips the request entirely; nothing is stored on the
			// server for this device.
			if (dbHelper.GetC2DMRegId() != null
					&& dbHelper.GetC2DMRegId().length() > 0) {
				// These locals shadow the inherited par, dbHelper and userinfo, so the credentials
				// are read fresh from a new DatabaseHelper at call time.
				SoHappyParameter par = new SoHappyParameter();
				DatabaseHelper dbHelper = new DatabaseHelper(this);
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				par.getClass();
				par.getClass();
				SoapObject request = new SoapObject("http://tempuri.org/",
						"DeleteToken");
				PropertyInfo id = new PropertyInfo();
				id.setName("id");
				id.setValue(userinfo.getUserName());
				request.addProperty(id);

				PropertyInfo password = new PropertyInfo();
				password.setName("password");
				password.setValue(userinfo.getUserPwd());
				request.addProperty(password);

				PropertyInfo token = new PropertyInfo();
				token.setName("token");
				token.setValue(dbHelper.GetC2DMRegId());
				request.addProperty(token);

				// Only strings are sent here, so no MarshalDate is registered, unlike the other
				// services.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				par.getClass();
				HttpTransportGolden httpTransport = new HttpTransportGolden(
						"https://webservice-host.example/WebService/AndroidDeviceToken.asmx");
				par.getClass();
				httpTransport.call("http://tempuri.org/DeleteToken", envelope);
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

				par.getClass();
				strResult = resultsRequestSOAP
						.getProperty("DeleteToken" + "Result").toString();
			} else {
				// "0" is reported when there was no token to delete, the same text a successful
				// server delete may return.
				strResult = "0";
			}
		} catch (Exception ex) {
		}
		return strResult;
	}
}
