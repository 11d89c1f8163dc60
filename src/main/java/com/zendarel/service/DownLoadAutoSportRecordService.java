/*
 * Fetches automatically measured sport records from the remote history service and stores the ones
 * the device lacks. downloadData reads the user's local auto-sport records from the last 90 days
 * and joins their server ids into a comma list. It sends that list with the credentials and
 * AutoMeasure "Y" in a GetSportImageRecordV3 call. On status 0 it parses the returned JSON array
 * and inserts each element as a new SportRecord. The boolean outcome is broadcast from
 * onHandleIntent as the "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportRecord;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadAutoSportRecordService extends MainService {
	public Handler mHandler;
	private static final String TAG = "DownLoadAutoSportRecordService";
	/**
	 * Holds the raw JSON text of the latest reply; only downloadData writes and reads it.
	 */
	private String jsonSportImage;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		boolean result = downloadData();
		Intent i = new Intent();
		i.setAction("draveria_DOWN_LOAD_AUTO_SPORT_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	/**
	 * Returns true once the server reports status 0, even if parsing later throws partway. In that
	 * case the records inserted before the failure stay in the database. Status 1, status 3, any
	 * other code, or an exception before the status check all return false.
	 */
	public boolean downloadData() {
		boolean result = false;
		DatabaseHelper dh = new DatabaseHelper(this);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd");
		String endTime = formatDate.format(cal.getTime());
		String startTime;
		// The window runs from 90 days before now to now, both ends formatted as yyyy/MM/dd with
		// the same formatter.
		cal.add(Calendar.DATE, -90);
		startTime = formatDate.format(cal.getTime());

		SportRecord[] upSport = dh
				.getAutoSportDataInTimeIntervalByUser(userinfo.getUserName(),
						startTime, endTime);
		// Comma-separated server ids of the records already stored locally
		String strUpdate = "";
		// For stored server ids 5, 9 and 12 the loop builds "5,9,12". With no local records the
		// list stays "" and is still sent.
		if (upSport.length != 0) {
			for (int i = 0; i < upSport.length; i++) {
				strUpdate = strUpdate + upSport[i].getServerId();
				if (i != upSport.length - 1) {
					strUpdate = strUpdate + ",";
				}
			}
		}
		Log.i(TAG, "length=" + upSport.length + " id=" + strUpdate);
		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetSportImageRecordV3");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("password");
			pi1.setValue(userinfo.getUserPwd());
			request.addProperty(pi1);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("strId");
			pi3.setValue(strUpdate);
			request.addProperty(pi3);

			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("AutoMeasure");
			pi4.setValue("Y");
			request.addProperty(pi4);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			HttpTransportGolden ht = new HttpTransportGolden(
					"https://cloud1.healthsync.example/WebService/HistoryRecord.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/GetSportImageRecordV3",
					envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// A status that is not a number throws NumberFormatException, which the catch logs,
			// and the method returns false.
			int status = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportImageRecordV3Result").toString());
			jsonSportImage = resultsRequestSOAP.getProperty("jsonSportImage").toString();
			Log.i(TAG, "result =" + status + " " + jsonSportImage);
			String sportType = "", sportTypeName = "", textremark = "", distance = "", autoMeasure = "";
			String recordTime;
			int serverId = 0, runMinutes, footSteps, iUpdateFlag = 0;
			float calorie;
			JSONArray jsonarray = null;
			SportRecord sportData;
			if (status == 0) {
				result = true;
				jsonarray = new JSONArray(jsonSportImage);
				iUpdateFlag = 0;
				int userid = dh.getUserIdByUserName(userinfo.getUserName());
				int k = jsonarray.length() - 1;
				// Walk the array from its last element to its first
				for (int i = 0; i < jsonarray.length(); i++) {
					// getJSONObject throws a JSONException instead of returning null for an
					// element that is not an object, so such an element ends the whole loop
					// through the catch.
					if (jsonarray.getJSONObject(k - i) != null) {
						sportType = jsonarray.getJSONObject(k - i).getString("Type");
						sportTypeName = jsonarray.getJSONObject(k - i).getString("TypeName");
						textremark = jsonarray.getJSONObject(k - i).getString("Remark");
						calorie = Float.parseFloat(jsonarray.getJSONObject(k - i).getString("Calorie"));
						runMinutes = jsonarray.getJSONObject(k - i).getInt("RunMinutes");
						recordTime = jsonarray.getJSONObject(k - i).getString("RecordTime");
						// A time with only hours and minutes, such as "08:30", splits into 2
						// tokens and becomes "08:30:00". "08:30:15" is left as is.
						String[] token = recordTime.split(":");
						if (token.length < 3) {
							recordTime = recordTime + ":00";
						}
						serverId = jsonarray.getJSONObject(k - i).getInt("ServerId");
						distance = jsonarray.getJSONObject(k - i).getString("Distance");
						footSteps = jsonarray.getJSONObject(k - i).getInt("FootSteps");
						autoMeasure = jsonarray.getJSONObject(k - i).getString("AutoMeasure");
						// Only the fields read above are filled. Nine optional fields are null,
						// and iUpdateFlag 0 marks the row as coming from the server.
						sportData = new SportRecord(userid, sportType, sportTypeName, textremark, calorie, runMinutes, recordTime, distance, footSteps, autoMeasure, null, null, null, null, null, null,
								null, null, null, serverId, iUpdateFlag);
						dh.addSportRecord(sportData);
					}
				}

			} else if (status == 1) {
				result = false;
			} else if (status == 3) {
				result = false;
			}

		} catch (Exception ex) {
			// Both the exception text and its full stack trace are logged under "syncdebug".
			// result keeps whatever value it had when the exception was thrown.
			Log.i("syncdebug", ex.toString());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Log.i("syncdebug", sw.toString());
		}
		return result;
	}
}
