/*
 * Downloads the user's blood glucose records from the remote history service and stores the ones
 * the device does not have. uploadData collects the server ids of local glucose records into a
 * comma list. It sends the list with the credentials in a GetSugarRecord call. On result 0 it
 * converts each JSON element into a BloodGlucoseData row. The code string it returns is broadcast
 * by onHandleIntent as the "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadBGRecordService extends MainService {
	public Handler mHandler;
	private String jsonBG;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String result = uploadData();
		Intent i = new Intent();
		i.setAction("draveria_DOWN_LOAD_BLOODGLUSCOSE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	/**
	 * Returns "0", "1" or "3" from the server. Any other code, or an exception before the status
	 * check, returns "".
	 */
	public String uploadData() {
		Log.i("BGRecordDownloadService", "enter BGRecordDownloadService");
		DatabaseHelper dh = new DatabaseHelper(this);
		int i;
		String strResult = "";
		String strUpdate = "";
		BloodGlucoseData[] upgluRecord;
		try {
			// A failure while reading local records is only logged. strUpdate keeps whatever was
			// built so far, possibly "", and the request is still sent.
			upgluRecord = dh.getgluRecordArrayByUserName(userinfo.getUserName());
			Log.i("DownLoadBGRecordService", "" + upgluRecord.length);

			for (i = 0; i < upgluRecord.length; i++) {
				strUpdate = strUpdate + upgluRecord[i].getServerId();
				if (i != upgluRecord.length - 1) {
					strUpdate = strUpdate + ",";
				}
			}
			Log.i("DownLoadBGRecordService", strUpdate);
		} catch (Exception e) {
			Log.i("DownLoadBGRecordService", e.toString());
		}

		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetSugarRecord");

			// 设置需调用WebService接口需要传入的参数
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			rpc.addProperty(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			rpc.addProperty(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("strId");
			propertyInfo.setValue(strUpdate);
			rpc.addProperty(propertyInfo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			MarshalDate dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden(
					"https://cloud1.healthsync.example/WebService/HistoryRecord.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/GetSugarRecord", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetSugarRecordResult").toString());
			jsonBG = resultsRequestSOAP.getProperty("jsonSugar").toString();
			Log.i("DownLoadBGRecordService", "result =" + result);
			Log.i("DownLoadBGRecordService", "jsonBG=" + jsonBG);
			if (result == 0) {
				// strResult is set before parsing, so an exception in the loop still returns "0"
				// and leaves the rows added before it in place.
				strResult = "0";
				JSONArray jsonarray = new JSONArray(jsonBG);
				BloodGlucoseData bgData;
				String strDate = "";
				String strMeasurePeriod = "";
				String strglu = "";
				String textRemark = "";
				String strUserName = userinfo.getUserName();
				String[] token;
				int serverId;
				int iUpdateFlag = 0;
				for (int i2 = 0; i2 < jsonarray.length(); i2++) {
					strDate = jsonarray.getJSONObject(i2).getString(
							"RecordTime");
					token = strDate.split(":");
					// "08:30" becomes "08:30:00", which gives every stored time a seconds field.
					if (token.length < 3) {
						strDate = strDate + ":00";
					}
					// 判斷回傳量測時段是否異常
					strMeasurePeriod = jsonarray.getJSONObject(i2).getString(
							"BSType#");// MeasurePeriod
					// A period number above 12 is stored as "0". A non-numeric value throws and
					// ends the loop through the catch.
					if (Integer.valueOf(strMeasurePeriod) > 12) {
						strMeasurePeriod = "0";
					}
					strglu = jsonarray.getJSONObject(i2).getString(
							"Consistency");
					textRemark = jsonarray.getJSONObject(i2).getString("Memo");
					serverId = jsonarray.getJSONObject(i2).getInt(
							"BloodSugarID");// ServerID
					// Rows come from the server, so the update flag is 0 and the last argument is
					// 0.
					bgData = new BloodGlucoseData(strUserName, strDate,
							strMeasurePeriod, strglu, textRemark, serverId,
							iUpdateFlag, 0);
					dh.addBloodGlucose(bgData);
				}
			} else if (result == 1) {
				Log.i("DownLoadBGRecordService", "使用者認證失敗");
				strResult = "1";
			} else if (result == 3) {
				strResult = "3";
				Log.i("DownLoadBGRecordService", "伺服器發生例外");
			}
		} catch (Exception e) {

			Log.i("DownLoadBGRecordService", e.toString());
		}

		return strResult;
	}

	/**
	 * Shows its text as a short Toast when run. Posting it through mHandler runs it on the main
	 * thread, which Toast needs.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(DownLoadBGRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
