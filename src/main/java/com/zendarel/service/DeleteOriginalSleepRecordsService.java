/*
 * Deletes the user's locally cached sleep records from the sleep web service, then removes the
 * matching local rows. callService reads the temporary records from dbHelper and collects their
 * nonzero server ids into a comma-separated list. It sends that list with the stored credentials
 * and deletes the local rows only when the server answers "0". onHandleIntent broadcasts the reply
 * text, which is empty when any step threw.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteOriginalSleepRecordsService extends MainService {

	public Handler mHandler;
	public String strMessgae;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent i = new Intent();
		i.setAction("draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService());
		sendBroadcast(i);
	}

	public String callService() {
		String strResult = "";
		try {
			// 收集此使用者暫存睡眠紀錄中非0的serverid
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			String strId = "";
			A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,
					3);
			// Records with server id 0 are skipped and no leading comma is written: ids 12, 0, 15
			// give "12,15".
			for (int i = 0; i < sleepRecord.length; i++) {
				if (sleepRecord[i].getServerId() != 0) {
					if (strId.length() == 0)
						strId += sleepRecord[i].getServerId();
					else
						strId += "," + sleepRecord[i].getServerId();
				}
			}

			Log.d("DeleteOriginalSleepRecordsService", "strId=" + strId);
			
			par.getClass();
			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteOriginalSleepRecords");
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo serverId = new PropertyInfo();
			serverId.setName("serverId");
			serverId.setValue(strId);
			// When no record has a server id, the list is empty and the request is still sent with
			// "".
			request.addProperty(serverId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			par.getClass();
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://webservice-host.example/WebService/Sleep.asmx");
			httpTransport.debug = false;
			par.getClass();
			httpTransport.call("http://tempuri.org/DeleteOriginalSleepRecords",
					envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			par.getClass();
			strResult = resultsRequestSOAP.getProperty(
					"DeleteOriginalSleepRecords" + "Result").toString();
			// Local rows are removed only after the server confirms with "0", using the same id
			// list that was sent, so a failed or non-zero reply keeps the cache for a later
			// attempt.
			if (strResult.equals("0")) {
				// 若server資料刪除成功將本機資料刪除
				dbHelper.deleteA5SleepRecordTempByServerId(userid, strId);
			}
		} catch (Exception ex) {
		}
		return strResult;
	}
}
