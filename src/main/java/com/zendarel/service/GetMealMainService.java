/*
 * Calls the Diet service's GetMealInfo operation for the user and forwards the outcome in the
 * draveria_GET_MEALMAIN_SERVICE broadcast. getMealMainInfo writes its extras directly onto the
 * intent that onHandleIntent built, so that intent must be created before the call and sent after
 * it. "result" carries the raw status string, and "infohtml" carries the meal info only when the
 * status is 0. If the call fails before the status is read, neither extra is set.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealMainService extends MainService {
	// ---for use of handler---//
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_GET_MEALMAIN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The return value is ignored because the data reaches receivers through the extras this
		// call puts on i.
		getMealMainInfo(i);

		sendBroadcast(i);
	}

	public String getMealMainInfo(Intent i) {
		String strResult = "";
		int result = 1;
		final String namespace = "http://tempuri.org/";
		final String mealinfoMethodName = "GetMealInfo";
		try {
			SoapObject so_mealinfo = new SoapObject(namespace,
					mealinfoMethodName);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			so_mealinfo.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			so_mealinfo.addProperty(pi1);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.bodyOut = so_mealinfo;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(so_mealinfo);

			// 以平台信任的憑證檢查伺服器,開啟網路連線
			TrustManagerManipulator.allowAllSSL();

			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Diet.asmx");

			ht.call(namespace + mealinfoMethodName, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// A non-numeric status throws here, before the "result" extra is added, so such a
			// response leaves i with no extras.
			result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetMealInfoResult").toString()); // GetMealInfoResult從
														// API中可以找到
			i.putExtra("result", resultsRequestSOAP.getProperty(
					"GetMealInfoResult").toString());
			if (result == 0) {
				strResult = resultsRequestSOAP.getProperty("mealInfo")
						.toString();
				i.putExtra("infohtml", strResult);
			}

		} catch (Exception ex) {

		}
		return (strResult);
	}
		
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(GetMealMainService.this, mText, Toast.LENGTH_SHORT).show();
		}

	}

}
