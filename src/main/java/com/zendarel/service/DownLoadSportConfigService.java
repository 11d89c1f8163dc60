/*
 * Fetches the signed-in user's sport configuration from a SOAP web service, stores it in the local
 * database and broadcasts a status code. onHandleIntent calls downloadData synchronously and puts
 * its string in the "result" extra of a broadcast. downloadData sends the account name and
 * password from userinfo, then reads an integer status and a JSON array string from the response.
 * On status 0, each array element becomes a SportConfig row stamped with the current time.
 * Statuses 1 and 3 are returned as "1" and "3", and any other status or any exception returns an
 * empty string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportConfig;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadSportConfigService  extends MainService {
	public Handler mHandler;

	/**
	 * Raw JSON text of the last response, read only inside downloadData.
	 */
	private String jsonSportConfig;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("draveria_DOWN_LOAD_SPORT_CONFIG_SERVICE");
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// downloadData finishes its network and database work before the broadcast is built, so
		// receivers are only told once the sync has ended.
		broadCastIntent.putExtra("result", downloadData());
		sendBroadcast(broadCastIntent);
	}

	public String downloadData() {
		// Becomes "0" before the JSON is parsed, so a JSON or database error after that point
		// still returns "0".
		String strResult = "";

		DatabaseHelper dh = new DatabaseHelper(this);
		try {
			// 需使用新SoapObject物件
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetSportConfigRecord");

			// 加入使用者帳號
			PropertyInfo userName = new PropertyInfo();
			userName.setName("userAccount");
			userName.setValue(userinfo.getUserName());
			request.addProperty(userName);

			// 加入使用者密碼
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			// 設定Envelope的SOAP版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			// Registers ksoap2's date marshaller so date values in the envelope can be serialized
			// and parsed.
			md.register(envelope);

			// 建立HttpTransportGolden物件
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud.example/WebService/HistoryRecord.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call(
					"http://tempuri.org/GetSportConfigRecord", envelope);

			// 由envelope.bodyIn取得伺服器回應
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// A non-numeric status throws NumberFormatException, which is caught below and leaves
			// the result empty.
			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetSportConfigRecordResult").toString());

			// Reads the payload without throwing when the property is absent, so a missing payload
			// only fails later at the JSON parse.
			jsonSportConfig = resultsRequestSOAP
					.getPrimitivePropertySafelyAsString("jsonSportConfig");
			Log.i("DownLoadSportConfigService", "result =" + result);

			Log.i("DownLoadSportConfigService", "jsonSportConfig="
					+ jsonSportConfig);

			if (result == 0) {
				strResult = "0";
				JSONArray jsonarray = new JSONArray(jsonSportConfig);

				int userid = dh.getUserIdByUserName(userinfo.getUserName());

				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				// Computed once before the loop, so every row written in this call gets the same
				// "yyyy/MM/dd HH:mm" timestamp.
				String configTime = df.format(Calendar.getInstance().getTime());

				for (int i = 0; i < jsonarray.length(); i++) {
					int targetFootSteps = jsonarray.getJSONObject(i).getInt(
							"TargetFootSteps");

					int remindInterval = jsonarray.getJSONObject(i).getInt(
							"RemindInterval");

					String remindStartTime = jsonarray.getJSONObject(i)
							.getString("RemindStartTime");

					String remindEndTime = jsonarray.getJSONObject(i)
							.getString("RemindEndTime");

					String remindLED = jsonarray.getJSONObject(i).getString(
							"RemindLED");

					String remindShock = jsonarray.getJSONObject(i).getString(
							"RemindShock");

					String successiveMeasure = jsonarray.getJSONObject(i)
							.getString("SuccessiveMeasure");

					SportConfig addSptConfig = new SportConfig(userid,
							targetFootSteps, remindInterval, remindStartTime,
							remindEndTime, remindLED, remindShock,
							successiveMeasure, configTime);

					// Each pass clears the user's rows before adding one, so after the loop only
					// the row from the last array element remains for this user.
					dh.deleteSportConfigByUserId(userid);
					dh.addSportConfig(addSptConfig);
				}
			} else if (result == 1) {
				Log.i("DownLoadSportConfigService", "使用者認證失敗");
				strResult = "1";
			} else if (result == 3) {
				strResult = "3";
				Log.i("DownLoadSportConfigService", "伺服器發生例外");
			}

		} catch (Exception ex) {
			Log.i("DownLoadSportConfigService Exception", ex.toString());
		}

		return strResult;
	}

	/**
	 * Shows a short toast with the given text in the service's context; it is a Runnable so a
	 * Handler such as mHandler, created in onCreate, can post it to the thread that owns that
	 * Handler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(DownLoadSportConfigService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
