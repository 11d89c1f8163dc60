/*
 * Fetches the signed-in user's home-page data from the Home web service and broadcasts the
 * outcome. onHandleIntent checks the stored credentials, builds the reply intent and hands it to
 * getMeMainInfo. That method makes the SOAP call, saves any returned HTML through dbHelper and
 * fills the intent's "result" extra before the broadcast goes out. Both methods read userinfo and
 * dbHelper from MainService.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeMainService extends MainService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			// Name and password must both be non-null and non-empty. Otherwise no request is made
			// and no broadcast is sent, so receivers hear nothing at all.
			if (userinfo.getUserName() != null && userinfo.getUserPwd() != null
					&& userinfo.getUserName().length() > 0 && userinfo.getUserPwd().length()>0)

			{
				Intent i = new Intent();
				i.setAction("draveria_GET_MEMAIN_INFO");
				i.addCategory(Intent.CATEGORY_DEFAULT);

				getMeMainInfo(i,intent.getStringExtra("ORIENTATION"));
				// If getMeMainInfo failed partway, the broadcast still goes out, but without a
				// "result" extra.
				sendBroadcast(i);
			}

		} catch (Exception ex) {

		}
	}

	// 呼叫 server WebService 取得首頁資訊
	public void getMeMainInfo(Intent i, String ori) {
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", "GetNewHomeInfo_v3");
			                             
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("language");

			// Maps the device locale to the service's language code: zh-TW gives "zh-tw", zh-CN
			// gives "zh-cn" and any English locale gives "en-us". Any other locale leaves the
			// value unset, yet the property is still added to the request.
			if (Locale.getDefault().getLanguage().equals("zh")&&
					Locale.getDefault().getCountry().equals("TW")) {
				pi2.setValue("zh-tw");
			} else if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("CN")) {
				pi2.setValue("zh-cn");
			} else if (Locale.getDefault().getLanguage().equals("en")) {
				pi2.setValue("en-us");
			}

			request.addProperty(pi2);
			
			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("version");
			pi3.setValue("DS00");
			request.addProperty(pi3);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Home.asmx");
			ht.call("http://tempuri.org/GetNewHomeInfo_v3", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			String strInfoHtml = resultsRequestSOAP.getProperty("infoHtml").toString();
			
			// ksoap2 prints an empty element as "anyType{}", so that text counts as no HTML and
			// the stored copy is left unchanged.
			if (strInfoHtml != null && strInfoHtml.length() > 0 && !strInfoHtml.equals("anyType{}"))
			{
				dbHelper.UpdateHtml(userinfo.getUserName(),
						"ol_MeHtml", strInfoHtml);		
			}
			
			// The service's own result code is passed on as text for the receiver to interpret.
			i.putExtra("result", resultsRequestSOAP
					.getProperty("GetNewHomeInfo_v3Result").toString());

		} catch (Exception ex) {
		}
	}

}
