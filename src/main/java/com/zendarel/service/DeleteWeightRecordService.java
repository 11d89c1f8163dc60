/*
 * Deletes one weight record on the remote measurement SOAP service and reports the outcome by
 * broadcast. onHandleIntent takes the record from the "wgt" extra and calls getResult. getResult
 * sends the user name, password and the record's server id in a DeleteRecordV2 call. On a "0"
 * reply it marks the local copy with status "D". The returned code string goes out as the "result"
 * extra. The userinfo credentials and dbHelper come from MainService.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteWeightRecordService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is created here because onCreate runs on the main thread, so it is bound to
		// the main looper.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// If the "wgt" extra is absent, wgt is null, and getResult fails inside its try block and
		// returns "1".
		WeightRecord wgt = (WeightRecord) intent.getParcelableExtra("wgt");
		Intent i = new Intent();
		String result = getResult(wgt);
		i.setAction("draveria_DELETE_WEIGHT_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	/**
	 * Returns the server's DeleteRecordV2Result as text. Any exception, such as a network error, a
	 * failed cast of bodyIn or a missing property, is logged and turned into "1", so a caller
	 * cannot tell a local failure from a server reply of "1".
	 */
	public String getResult(WeightRecord wgt) {
		String strResult;
		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"DeleteRecordV2");

			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("id");
			propertyInfo.setValue(userinfo.getUserName());
			rpc.addProperty(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			rpc.addProperty(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("MServerId");
			propertyInfo.setValue(wgt.getServerID());
			rpc.addProperty(propertyInfo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden(
					"https://cloud1.healthsync.example/WebService/Measurement.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/DeleteRecordV2", envelope);

			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultRequestSOAP.getProperty(
					"DeleteRecordV2Result").toString();
			Log.i("DeleteWeightRecordService", "result = " + strResult);
			// Only a "0" reply touches the database. The local row is found by the record's date
			// and user name, not by the server id that was sent, and is flagged "D" rather than
			// removed.
			if (strResult.equals("0")) {
				dbHelper.updateWeightRecordStatusByDate(wgt.getDate(),
						wgt.getUserName(), "D");
			}
		} catch (Exception e) {
			Log.d("DeleteWeightRecordService", e.toString());
			strResult = "1";
		}
		return strResult;
	}
}
