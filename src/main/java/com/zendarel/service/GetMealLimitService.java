/*
 * Fetches the user's meal time limits from the Diet SOAP service, parses the returned XML into a
 * type, begin time and end time for each meal, and stores them through dbHelper when exactly five
 * meals come back. onHandleIntent runs the fetch, passes the raw XML to updateMealLimit, and then
 * sends the draveria_GET_MEALLIMIT_SERVICE broadcast whatever the outcome. A failed call or a
 * non-zero status yields an empty string, which updateMealLimit treats as nothing to store. Parse
 * and storage errors are shown as a toast posted through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.MealLimit;
import com.zendarel.utility.MainService;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealLimitService extends MainService {
	/**
	 * These three arrays run in parallel and are filled by updateMealLimit from comma-split
	 * strings, so index k of each holds the type, begin time and end time of the same meal.
	 */
	private String[] arr_meal_limit_type;
	private String[] arr_meal_limit_begintime;
	private String[] arr_meal_limit_endtime;
	// ---for use of handler---//
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is created in onCreate so it exists before updateMealLimit's error path
		// posts a toast to it.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The broadcast below is sent after this update whether or not anything was stored, so
		// receivers learn only that the attempt finished.
		updateMealLimit(getMealLimitInfo());

		Intent i = new Intent();
		i.setAction("draveria_GET_MEALLIMIT_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	/**
	 * Returns the mealLimits XML only when GetMealLimitResult parses to 0; any other status, or
	 * any exception during the call, leaves the empty string.
	 */
	public String getMealLimitInfo() {
		String strResult = "";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/","GetMealLimit");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());

			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// MarshalDate is registered so the envelope can serialize and deserialize
			// java.util.Date values.
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			// 以平台信任的憑證檢查伺服器,開啟網路連線
			TrustManagerManipulator.allowAllSSL();

			HttpTransportGolden ht = new HttpTransportGolden("https://ws.app-cloud.example/WebService/Diet.asmx");
			ht.debug = false;

			ht.call("http://tempuri.org/GetMealLimit", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// Integer.valueOf throws NumberFormatException on a non-numeric status; the catch
			// below swallows it, and the method returns the empty string.
			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetMealLimitResult").toString());

			if (result == 0) {
				strResult = resultsRequestSOAP.getProperty("mealLimits")
						.toString();
			}
		} catch (Exception e) {
		}

		return (strResult);
	}

	public void updateMealLimit(String xmlinfo) {
		try {
			// An empty string means the fetch produced nothing, so parsing is skipped and the
			// stored limits stay unchanged.
			if (!xmlinfo.equals("")) {
				Document doc = DocumentHelper
						.parseText(xmlinfo);
				Element elm;
				Element rootElement = doc.getRootElement(); /*
																	 * 取得根節點
																	 */

				List nodes = rootElement.elements("GetMealLimit");

				String strMealType = "";
				String strBeginTime = "";
				String strEndTime = "";

				int i = 0;// 判斷如果是第一筆不要存逗號
				for (Iterator it = nodes.iterator(); it.hasNext();) {
					elm = (Element) it.next();

					if (i > 0) {
						strMealType += ",";
						strBeginTime += ",";
						strEndTime += ",";
					}

					// dom4j's element returns null when a child is absent, so a GetMealLimit node
					// without Column1, Column2 or Column3 throws here and ends in the toast.
					strMealType += elm.element("Column1").getText();
					strBeginTime += elm.element("Column2").getText();
					strEndTime += elm.element("Column3").getText();
					i++;
				}
				// For example, two nodes with Column1 "B" and "L" build "B,L", which splits into
				// {"B","L"}. A value that itself contains a comma would split into extra entries
				// and fail the length check below.
				if (!strMealType.equals("")) {
					arr_meal_limit_type = strMealType.split(",");
					arr_meal_limit_begintime = strBeginTime.split(",");
					arr_meal_limit_endtime = strEndTime.split(",");
				}

				// 如果抓回來5餐有變更,請記得程式中的5改掉
				if (arr_meal_limit_type.length == 5
						&& arr_meal_limit_begintime.length == 5
						&& arr_meal_limit_endtime.length == 5) {
					// Only a complete set of five is written. Any other count leaves the database
					// untouched.
					MealLimit[] limits = new MealLimit[5];
					// Ids 1 to 5 follow the order of the nodes in the response, so the k-th
					// returned row always gets id k.
					for (int j = 1; j <= 5; j++) {
						strMealType = arr_meal_limit_type[j - 1];
						strBeginTime = arr_meal_limit_begintime[j - 1];
						strEndTime = arr_meal_limit_endtime[j - 1];
						MealLimit mll = new MealLimit(strMealType, strBeginTime,
								strEndTime);

						mll.setMealLimitId(j);
						limits[j - 1] = mll;
					}
					dbHelper.updateMealLimit(limits);
				}
			}
		} catch (Exception ex) {
			// The exception text is shown to the user through the handler rather than being
			// rethrown.
			mHandler.post(new DisplayToast(ex.toString()));
		}
	}

	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(GetMealLimitService.this, mText, 2000)
					.show();
		}
	}

}
