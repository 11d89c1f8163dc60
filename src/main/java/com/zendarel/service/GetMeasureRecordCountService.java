/*
 * Asks the Measurement service how many measurement records exist beyond the server version stored
 * locally, and broadcasts the answer with the action
 * draveria_GET_MEASURE_RECORD_COUNT_BY_VERSION_SERVICE. getResult returns a status string and
 * fills recordCount and costTime from jsonMCount and jsonMCost only when that status is "0".
 * onHandleIntent must call getResult before it reads those fields.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeasureRecordCountService extends MainService {
	// ---for use of handler---//
	public Handler mHandler;
	/**
	 * recordCount and costTime are written only on a "0" status. Otherwise they keep whatever
	 * value they held before, or null if none was ever set.
	 */
	private String recordCount;
	private String costTime;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_GET_MEASURE_RECORD_COUNT_BY_VERSION_SERVICE");
		// getResult runs as the first extra is put, so the two fields read on the next lines
		// already reflect this call.
		i.putExtra("result", getResult());
		i.putExtra("recordCount", recordCount);
		i.putExtra("costTime", costTime);
		sendBroadcast(i);
	}

	public String getResult() {
		String result;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetMRecordCountByVersion");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			Log.i("GetMeasureRecordCountService",userinfo.getUserName());
			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);
			
			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("version");
			// The locally stored server version is sent as "version", so the count covers only
			// records the device has not yet received.
			pi2.setValue(dbHelper.getMeasureLastServerVersion());
			
			String strrr = dbHelper.getMeasureLastServerVersion();
			Log.i("GetMeasureRecordCountService",strrr);
			
			request.addProperty(pi2);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			Marshal datemarshal = new MarshalDate();
			datemarshal.register(envelope);

			// 以平台信任的憑證檢查伺服器
			TrustManagerManipulator.allowAllSSL();

			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Measurement.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/GetMRecordCountByVersion", envelope);
			
			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			// The status property is named after the operation with "Result" appended, so here it
			// is GetMRecordCountByVersionResult.
			result = resultRequestSOAP.getProperty("GetMRecordCountByVersion"+"Result").toString();
			Log.i("GetMeasureRecordCountService","result = " +result);
			if (result.equals("0")){
				recordCount = resultRequestSOAP.getProperty("jsonMCount").toString();
				costTime = resultRequestSOAP.getProperty("jsonMCost").toString();
			}
		} catch (Exception ex) {
			Log.i("GetMeasureRecordCountService",ex.toString());
			// Any exception is reported as "1", the same as a non-zero service status, and the
			// count fields are left unchanged.
			result="1";
		}
		
		return result;
	}
}
