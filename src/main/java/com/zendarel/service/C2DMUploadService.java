/*
 * Keeps the device's push registration ID in step with the server for the logged-in user. Each
 * handled intent runs one pass: if a registration ID is stored, it is sent with the user's name
 * and password to the UpdateToken SOAP method; otherwise GCMRegistrar checks the device and
 * manifest and requests registration. Any exception becomes a toast posted through mHandler, which
 * is created in onCreate.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;
import com.google.android.gcm.GCMRegistrar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class C2DMUploadService extends MainService{
	
	/**
	 * Created in onCreate; toasts are posted through it.
	 */
	public Handler mHandler;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
		
	@Override
    protected void onHandleIntent(Intent i) {
		UpdateC2DM();
	}
	
	private void UpdateC2DM() {
    	try {
			// This check uses the dbHelper field, while the lines below use a new local
			// DatabaseHelper.
			if (dbHelper.GetC2DMRegId() != null && dbHelper.GetC2DMRegId().length() > 0) {

				SoHappyParameter par = new SoHappyParameter();
		    	DatabaseHelper dbHelper = new DatabaseHelper(this);
		    	UserInfo userinfo = dbHelper.getLoginUserInfo();

				String NAMESPACE = "http://tempuri.org/"; //namespace setting
				String URL = ""; //Web Service URL
				String METHOD_NAME = ""; //Web Service Function
				String SOAP_ACTION = ""; //Namespace & Web Service

				METHOD_NAME = "UpdateToken";
				URL = par.Android_Device_Token_URL;
				SOAP_ACTION = NAMESPACE + METHOD_NAME;

				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME); //Namespace & Web Service Function

				PropertyInfo pi = new PropertyInfo(); //Parameter
				pi.setName("id");
				pi.setValue(userinfo.getUserName());
				rpc.addProperty(pi);

				pi = new PropertyInfo(); //Parameter
				pi.setName("password");
				pi.setValue(userinfo.getUserPwd()); //Parameter Value
				rpc.addProperty(pi);

				pi = new PropertyInfo(); //Parameter
				pi.setName("token");
				pi.setValue(dbHelper.GetC2DMRegId()); //Parameter Value
				rpc.addProperty(pi);
				
				// SOAP 1.1 envelope with .NET-style encoding; the call waits for the service's
				// reply.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

		        HttpTransportGolden ht = new HttpTransportGolden(URL);
				ht. call(SOAP_ACTION, envelope); //Web Service Method
				SoapObject result = (SoapObject) envelope.bodyIn;
			}
			else {
				// No stored ID: confirm device and manifest support, then request a registration.
				GCMRegistrar.checkDevice(this);
			    GCMRegistrar.checkManifest(this);
			    GCMRegistrar.register(this, SENDER_ID);
			}
    	}  
		catch (Exception ex) {
			mHandler.post(new DisplayToast(ex.toString() + " : xxx (C2DMUploadService)"));
		}
	}
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(C2DMUploadService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
