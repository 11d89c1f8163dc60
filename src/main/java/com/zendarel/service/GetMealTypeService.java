/*
 * Calls the Diet service's GetMealType operation for the user, sending the current client time as
 * clientDataDate. The returned mealTypes text goes out in the "infoxml" extra of the
 * draveria_GET_MEALTYPE_SERVICE broadcast. No status code is checked, so whatever mealTypes holds
 * is passed on. Any failure yields an empty string, which is still broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealTypeService extends MainService {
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
		i.setAction("draveria_GET_MEALTYPE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("infoxml", getMealTypeInfo());

		sendBroadcast(i);
	}

	public String getMealTypeInfo() {
		String strResult ="";
		try {

			SoapObject request = new SoapObject("http://tempuri.org/", "GetMealType");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);

			// If the text returned by getDateTime does not match this pattern, parsing fails, the
			// stack trace is printed, and nowTime stays null but is still sent as clientDataDate.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			GetDateTimeUtil dt = new GetDateTimeUtil();

			Date nowTime = null;
			try {
				nowTime = df.parse(dt.getDateTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("clientDataDate");
			pi2.setValue(nowTime);
			request.addProperty(pi2);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			// MarshalDate lets ksoap2 serialize the java.util.Date held in clientDataDate.
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			// 以平台信任的憑證檢查伺服器,開啟網路連線
			TrustManagerManipulator.allowAllSSL();

			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Diet.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/GetMealType", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// Only mealTypes is read, with no status check. A missing property throws, and the
			// method then returns the empty string.
			strResult = resultsRequestSOAP.getProperty("mealTypes").toString();
		} catch (Exception ex) {

		}
		return(strResult);
	}

}
