/*
 * Downloads the signed-in user's sport records, each with up to nine images, from a SOAP web
 * service, adds them to the local database and broadcasts a status code. downloadData first builds
 * a comma-separated list of server ids for records already stored locally. It sends that list with
 * the account name and password, then reads an integer status and a JSON array string from the
 * response. On status 0, each array element becomes a SportRecord inserted with update flag 0,
 * walking the array from last to first. Statuses 1 and 3 are returned as "1" and "3", and any
 * other status or any exception returns an empty string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportRecord;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadSportRecordService extends MainService {
	public Handler mHandler;

	/**
	 * Raw JSON text of the last response, read only inside downloadData.
	 */
	private String jsonSportImage;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("draveria_DOWN_LOAD_SPORT_RECORD_SERVICE");
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast is sent only after downloadData has finished the whole download and all
		// inserts.
		broadCastIntent.putExtra("result", downloadData());
		sendBroadcast(broadCastIntent);
	}

	public String downloadData() {
		String strResult = "";

		DatabaseHelper dh = new DatabaseHelper(this);
		// Stays empty when there are no local records or when the lookup below fails; the download
		// still goes ahead with an empty list.
		String id = "";
		try {
			// 組合本機已有運動紀錄的伺服器Id清單
			int userid = dh.getUserIdByUserName(userinfo.getUserName());

			SportRecord[] data = null;
			data = dh.getSportRecordByUserName(userid);

			if (data != null) {
				Log.i("syncdebug",
						"DownLoadSportRecordService data.length="
								+ data.length);
				// Joins the server ids with commas and no trailing comma; ids 5, 9 and 12 produce
				// "5,9,12".
				for (int i = 0; i < data.length; i++) {
					id += "" + data[i].getServerId();
					if (i != data.length - 1) {
						id += ",";
					}
				}
			}

			Log.i("syncdebug", "DownLoadSportRecordService id=" + id);
		} catch (Exception ex) {
			Log.i("syncdebug", ex.toString());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			Log.i("syncdebug", "DownLoadSportRecordService error" + errors.toString());
		}

		try {
			// 需使用新SoapObject物件
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetSportImageRecordV2");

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

			// 加入本機已有運動資料的伺服器Id清單
			PropertyInfo strId = new PropertyInfo();
			strId.setName("strId");
			strId.setValue(id);

			// The id list is sent as a plain string, empty or comma-separated.
			request.addProperty(strId);

			// 設定Envelope的SOAP版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			// 建立HttpTransportGolden物件
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud.example/WebService/HistoryRecord.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call(
					"http://tempuri.org/GetSportImageRecordV2", envelope);

			// 由envelope.bodyIn取得伺服器回應
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetSportImageRecordV2Result").toString());

			// Unlike the safe getter, a missing property here throws, which is caught below and
			// leaves the result empty.
			jsonSportImage = resultsRequestSOAP.getProperty("jsonSportImage")
					.toString();

			Log.i("syncdebug", "DownLoadSportRecordService result =" + result);

			if (result == 0) {
				// Becomes "0" before parsing, so a parse or insert error part way through still
				// returns "0", and records already inserted stay in the database.
				strResult = "0";
				JSONArray jsonarray = new JSONArray(jsonSportImage);

				int userid = dh.getUserIdByUserName(userinfo.getUserName());

				// Never changes, so every downloaded record is stored with update flag 0.
				int iUpdateFlag = 0;
				// Index of the last element; with three elements, i = 0, 1, 2 reads indexes 2, 1,
				// 0, so records are inserted in reverse array order.
				int icount = jsonarray.length() - 1;
				for (int i = 0; i < jsonarray.length(); i++) {

					Log.i("xxxx", "xxxx =" + (icount - i));
					byte[] img1 = null, img2 = null, img3 = null, img4 = null, img5 = null, img6 = null, img7 = null, img8 = null, img9 = null;

					if (jsonarray.getJSONObject(icount - i) != null) {

						String sportType = jsonarray.getJSONObject(icount - i)
								.getString("Type");

						String sportTypeName = jsonarray
								.getJSONObject(icount - i)
								.getString("TypeName");

						String textremark = jsonarray
								.getJSONObject(icount - i).getString("Remark");

						// Calorie is read as a string and parsed; a non-numeric value throws and
						// ends the loop for the remaining elements.
						float calorie = Float.parseFloat(jsonarray
								.getJSONObject(icount - i).getString("Calorie"));

						int runMinutes = jsonarray.getJSONObject(icount - i)
								.getInt("RunMinutes");

						String recordTime = jsonarray
								.getJSONObject(icount - i)
								.getString("RecordTime");

						// 時間沒有秒數時補上秒數
						String[] timesplit = recordTime.split(":");
						if (timesplit.length < 3) {
							recordTime = recordTime + ":00";
						}

						int serverId = jsonarray.getJSONObject(icount - i)
								.getInt("ServerId");

						String distance = jsonarray.getJSONObject(icount - i)
								.getString("Distance");

						int footSteps = jsonarray.getJSONObject(icount - i)
								.getInt("FootSteps");

						String autoMeasure = jsonarray
								.getJSONObject(icount - i).getString(
										"AutoMeasure");

						Log.i("syncdebug",
								"jsonarray.getJSONObject(i) =" + (icount - i));
						Log.i("syncdebug", "userid=" + userid);
						Log.i("syncdebug", "sportType=" + sportType);
						Log.i("syncdebug", "sportTypeName=" + sportTypeName);
						Log.i("syncdebug", "textremark=" + textremark);
						Log.i("syncdebug", "calorie=" + calorie);
						Log.i("syncdebug", "distance=" + distance);
						Log.i("syncdebug", "footSteps=" + footSteps);
						Log.i("syncdebug", "autoMeasure=" + autoMeasure);
						Log.i("syncdebug", "serverId=" + serverId);
						Log.i("syncdebug", "iUpdateFlag=" + iUpdateFlag);

						// Each of Img1 to Img9 is Base64-decoded only when non-empty, otherwise
						// the image stays null; a missing key makes getString throw JSONException,
						// and malformed Base64 makes decode throw, either of which ends the loop.
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img1") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img1").length() > 0)
								img1 = Base64.decode(
										jsonarray.getJSONObject(icount - i)
												.getString("Img1"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img2") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img2").length() > 0)
								img2 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img2"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img3") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img3").length() > 0)
								img3 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img3"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img4") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img4").length() > 0)
								img4 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img4"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img5") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img5").length() > 0)
								img5 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img5"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img6") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img6").length() > 0)
								img6 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img6"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img7") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img7").length() > 0)
								img7 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img7"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img8") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img8").length() > 0)
								img8 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img8"),
										Base64.DEFAULT);
						if (jsonarray.getJSONObject(icount - i).getString(
								"Img9") != null)
							if (jsonarray.getJSONObject(icount - i).getString(
									"Img9").length() > 0)
								img9 = Base64.decode(jsonarray.getJSONObject(
										icount - i).getString("Img9"),
										Base64.DEFAULT);

						// Arguments follow the SportRecord constructor order: user, type fields,
						// measurements, time, step data, nine images, server id and update flag.
						SportRecord sportData = new SportRecord(userid,
								sportType, sportTypeName, textremark, calorie,
								runMinutes, recordTime, distance, footSteps,
								autoMeasure, img1, img2, img3, img4, img5, img6,
								img7, img8, img9, serverId, iUpdateFlag);
						// Records are only added here; nothing is deleted first, unlike the
						// configuration download.
						dh.addSportRecord(sportData);

					}
				}
			} else if (result == 1) {
				Log.i("syncdebug", "DownLoadSportRecordService 使用者認證失敗");
				strResult = "1";
			} else if (result == 3) {
				strResult = "3";
				Log.i("syncdebug", "DownLoadSportRecordService 伺服器發生例外");
			}

		} catch (Exception ex) {
			Log.i("syncdebug", ex.toString());
			// Writes the full stack trace into a string so it can go to the log under the same
			// tag.
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			Log.i("syncdebug", errors.toString());
		}

		return strResult;
	}

	/**
	 * Shows a short toast with the given text in the service's context; it is a Runnable so a
	 * Handler such as mHandler can post it to the thread that owns that Handler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(DownLoadSportRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
