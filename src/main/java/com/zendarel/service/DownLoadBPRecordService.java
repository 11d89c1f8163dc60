/*
 * Downloads the user's blood pressure records from the remote history service and stores the ones
 * missing locally. downloadData joins the server ids of local blood pressure records into a comma
 * list. It sends the list with the credentials in a GetBloodRecordV2 call. On result 0 it turns
 * each JSON element into a BloodPressureData row, including the irregular pulse flag. The
 * resulting code string is broadcast from onHandleIntent as the "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadBPRecordService extends MainService {
	public Handler mHandler;
	private String jsonBP;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String result = downloadData();
		Intent i = new Intent();
		i.setAction("draveria_DOWN_LOAD_BLOODPRESSURE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	/**
	 * Returns "0", "1" or "3" as reported by the server. An unknown code, or an exception thrown
	 * before the status check, leaves "".
	 */
	public String downloadData() {
		Log.i("BPRecordDownloadService", "enter BPRecordDownloadService");
		DatabaseHelper dh = new DatabaseHelper(this);
		int i;
		BloodPressureData upbpRecord[];
		String strResult = "";
		String strUpdate = "";
		try {
			upbpRecord = dh.getbpRecordArrayByUserName(userinfo.getUserName());
			// A null array skips the id list, so strUpdate stays "" and the request is sent
			// without ids.
			if (null != upbpRecord) {
				Log.i("DownLoadBPRecordService", "" + upbpRecord.length);
				for (i = 0; i < upbpRecord.length; i++) {
					strUpdate = strUpdate + upbpRecord[i].getServerId();
					if (i != upbpRecord.length - 1) {
						strUpdate = strUpdate + ",";
					}
				}
			}
		} catch (Exception e) {
			Log.i("DownLoadBPRecordService", e.toString());
		}

		try {
			Log.i("DownLoadBPRecordService", strUpdate);
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetBloodRecordV2");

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
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			HttpTransportGolden ht = new HttpTransportGolden(
					"https://cloud1.healthsync.example/WebService/HistoryRecord.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/GetBloodRecordV2", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetBloodRecordV2Result").toString());
			jsonBP = resultsRequestSOAP.getProperty("jsonBlood").toString();
			Log.i("DownLoadBPRecordService", "result =" + result);
			Log.i("DownLoadBPRecordService", "jsonBP=" + jsonBP);
			if (result == 0) {
				// Set before parsing, so a failure in the loop still reports "0", and the rows
				// already added are kept.
				strResult = "0";
				JSONArray jsonarray = new JSONArray(jsonBP);

				String strDate;
				String strsbp;
				String strdbp;
				String strpulse;
				String textRemark;
				String strUserName = userinfo.getUserName();
				String[] token;
				int serverId;
				int iRPDFlag;
				int iUpdateFlag = 0;
				BloodPressureData bpData;
				for (int i2 = 0; i2 < jsonarray.length(); i2++) {
					strDate = jsonarray.getJSONObject(i2).getString(
							"RecordTime");
					token = strDate.split(":");
					// Pads a time without seconds: "14:05" becomes "14:05:00".
					if (token.length < 3) {
						strDate = strDate + ":00";
					}
					strsbp = jsonarray.getJSONObject(i2).getString("Systolic");
					strdbp = jsonarray.getJSONObject(i2).getString("Diastolic");
					strpulse = jsonarray.getJSONObject(i2).getString("Pulse");
					textRemark = jsonarray.getJSONObject(i2).getString("Memo");
					serverId = jsonarray.getJSONObject(i2).getInt(
							"BloodPressureID");
					// An empty flag string is stored as 0. Otherwise getInt parses it, and a
					// non-numeric value throws and stops the loop.
					if (!jsonarray.getJSONObject(i2).getString(
							"irregularPulseDetectionFlag").equals("")) {
						iRPDFlag = jsonarray.getJSONObject(i2).getInt(
								"irregularPulseDetectionFlag");
					} else {
						iRPDFlag = 0;
					}
					// The update flag 0 marks the row as server data. The second-to-last argument
					// is always 0, and iRPDFlag goes last.
					bpData = new BloodPressureData(strUserName, strDate, strsbp,
							strdbp, strpulse, textRemark, serverId,
							iUpdateFlag, 0, iRPDFlag);
					dh.addBloodPressure(bpData);
				}
			} else if (result == 1) {
				Log.i("DownLoadBPRecordService", "使用者認證失敗");
				strResult = "1";
			} else if (result == 3) {
				strResult = "3";
				Log.i("DownLoadBPRecordService", "伺服器發生例外");
			}
		} catch (Exception e) {
			Log.i("DownLoadBPRecordService", e.toString());
		}
		return strResult;
	}

	/**
	 * Wraps a message for a short Toast. Running it through mHandler keeps it on the main thread
	 * that created the handler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(DownLoadBPRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
