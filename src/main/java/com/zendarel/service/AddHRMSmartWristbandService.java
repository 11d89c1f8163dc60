/*
 * Registers a wristband with the web service by one SOAP AddWristbandInfoV2 call and broadcasts
 * the reply. onHandleIntent reads the MAC address, creation date, firmware version and type from
 * the work intent and passes them to callService along with the inherited userinfo credentials.
 * The broadcast echoes all four inputs beside "result", so a receiver can tell which device the
 * reply belongs to. The raw result string is returned without interpretation, and any exception
 * leaves it empty.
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

public class AddHRMSmartWristbandService extends MainService {
	public Handler mHandler;
	public String strMessgae;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent workIntent)  {
		// All four extras may be null when absent; they are sent and echoed as they are.
		String MacAddress = workIntent.getStringExtra("MacAddress");
		String CreateDate = workIntent.getStringExtra("CreateDate");
		String FirmwareVersion = workIntent.getStringExtra("FirmwareVersion");
		String Type = workIntent.getStringExtra("Type");

		Intent i = new Intent();
		i.setAction("draveria_ADD_HRM_SMART_WRISTBAND_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The intent is built before the call and filled only afterwards, so extras reflect the
		// finished call.
		String strResult = callService(i,MacAddress,CreateDate,FirmwareVersion,Type);

		i.putExtra("result", strResult);
		i.putExtra("MacAddress", MacAddress);
		i.putExtra("CreateDate", CreateDate);
		i.putExtra("FirmwareVersion", FirmwareVersion);
		i.putExtra("Type", Type);
		sendBroadcast(i);
	}

	public String callService(Intent i,String MacAddress,String CreateDate,String FirmwareVersion,String Type){
		String strResult = "";

		try {	
			SoapObject rpc = new SoapObject("http://tempuri.org/", "AddWristbandInfoV2");

			PropertyInfo username = new PropertyInfo();
			username.setName("UserAccount");
			username.setValue(userinfo.getUserName());
			rpc.addProperty(username);

			PropertyInfo pws = new PropertyInfo();
			pws.setName("Password");							
			pws.setValue(userinfo.getUserPwd());
			rpc.addProperty(pws);

			PropertyInfo Date = new PropertyInfo();
			Date.setName("CreateDate");
			Date.setValue(CreateDate);
			rpc.addProperty(Date);

			PropertyInfo MAC = new PropertyInfo();
			MAC.setName("MacAddress");
			MAC.setValue(MacAddress);
			rpc.addProperty(MAC);

			PropertyInfo DeviceID = new PropertyInfo();
			DeviceID.setName("DeviceID");
			// The MAC address is sent twice, as MacAddress and as DeviceID.
			DeviceID.setValue(MacAddress);
			rpc.addProperty(DeviceID);

			PropertyInfo TYPE = new PropertyInfo();
			TYPE.setName("Type");
			TYPE.setValue(Type);
			rpc.addProperty(TYPE);

			PropertyInfo Version = new PropertyInfo();
			Version.setName("FirmwareVersion");
			Version.setValue(FirmwareVersion);
			rpc.addProperty(Version);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// .NET style serialization, which namespaces each parameter element.
			envelope.dotNet = true; 
			envelope.setOutputSoapObject(rpc);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.health-service.example/WebService/SP.asmx");
			// With debug on, ksoap2 keeps the request and response dumps on the transport object.
			androidHttpTransport.debug=true;
			androidHttpTransport.call("http://tempuri.org/AddWristbandInfoV2", envelope);			

			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
			StringBuilder bulider=new StringBuilder();
			bulider.append("AddWristbandInfoV2");
			bulider.append("Result");
			// Reads the "AddWristbandInfoV2Result" element and returns it unchanged.
			strResult = resultsRequestSOAP.getProperty(bulider.toString()).toString();

		} catch (Exception ex) {
		}

		// Empty when the call failed, since the exception above is swallowed without logging.
		return strResult;

	}

}
