/*
 * Reports a wristband's address, firmware version, type and date to a SOAP service, then
 * broadcasts the outcome together with the original inputs. onHandleIntent reads the four extras
 * and calls callService synchronously. callService stores the reply's result and writes its
 * message into the shared strMessgae field. onHandleIntent then copies that field into the
 * broadcast, so the call must finish before the field is read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UpdateHRMSmartWristbandService extends MainService {
	/**
	 * Written by callService and read by onHandleIntent right after it. On failure it is not
	 * reassigned, keeping whatever an earlier intent left, or null.
	 */
	public String strMessgae;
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
		String MacAddress = intent.getStringExtra("MacAddress");
		String CreateDate = intent.getStringExtra("CreateDate");
		String FirmwareVersion = intent.getStringExtra("FirmwareVersion");
		String Type = intent.getStringExtra("Type");
		Intent myIntent = new Intent();
		myIntent.setAction("draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE");
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// callService runs first, so "Message" below sees the value it just set.
		myIntent.putExtra("result", callService(myIntent, MacAddress,
				CreateDate, FirmwareVersion, Type));
		myIntent.putExtra("Message", strMessgae);
		myIntent.putExtra("MacAddress", MacAddress);
		myIntent.putExtra("CreateDate", CreateDate);
		myIntent.putExtra("FirmwareVersion", FirmwareVersion);
		myIntent.putExtra("Type", Type);
		sendBroadcast(myIntent);
	}

	/**
	 * Returns the UpdateWristbandInfoV2Result text, or "" if any step throws, because the empty
	 * catch leaves the initial value. The myIntent argument is not read in the body.
	 */
	public String callService(Intent myIntent, String MacAddress,
			String CreateDate, String FirmwareVersion, String Type) {
		String strResult = "";

		try {
			// Create request
			SoapObject request = new SoapObject("http://tempuri.org/",
					"UpdateWristbandInfoV2");
			// Property which holds input parameters
			PropertyInfo UserAccount = new PropertyInfo();
			UserAccount.setName("UserAccount");
			UserAccount.setValue(userinfo.getUserName());
			request.addProperty(UserAccount);
			PropertyInfo Password = new PropertyInfo();
			Password.setName("Password");
			Password.setValue(userinfo.getUserPwd());
			request.addProperty(Password);
			PropertyInfo LastUpdated = new PropertyInfo();
			LastUpdated.setName("LastUpdated");
			LastUpdated.setValue(CreateDate);
			request.addProperty(LastUpdated);
			PropertyInfo mMacAddress = new PropertyInfo();
			mMacAddress.setName("MacAddress");
			mMacAddress.setValue(MacAddress);
			request.addProperty(mMacAddress);
			PropertyInfo DeviceID = new PropertyInfo();
			DeviceID.setName("DeviceID");
			// DeviceID is sent with the same value as MacAddress.
			DeviceID.setValue(MacAddress);
			request.addProperty(DeviceID);
			PropertyInfo mType = new PropertyInfo();
			mType.setName("Type");
			mType.setValue(Type);
			request.addProperty(mType);
			PropertyInfo mFirmwareVersion = new PropertyInfo();
			mFirmwareVersion.setName("FirmwareVersion");
			mFirmwareVersion.setValue(FirmwareVersion);
			request.addProperty(mFirmwareVersion);

			// Create envelope
			int envelopeVersion = SoapSerializationEnvelope.VER11;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					envelopeVersion);
			envelope.bodyOut = request;
			// set output SOAP object
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope); // serialization

			// Create HTTP call object
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://records.app-backend.example/WebService/SP.asmx");
			// With debug on, ksoap2 keeps the raw request and response dumps on the transport
			// object.
			androidHttpTransport.debug = true;

			// Invoke web service
			androidHttpTransport.call("http://tempuri.org/UpdateWristbandInfoV2",
					envelope);
			// Get the response
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty(
					"UpdateWristbandInfoV2" + "Result").toString();
			// getPropertySafelyAsString returns an empty string instead of throwing when the reply
			// has no Message property.
			strMessgae = resultsRequestSOAP.getPropertySafelyAsString("Message");
		} catch (Exception e) {
			
		}

		return strResult;
	}
}
