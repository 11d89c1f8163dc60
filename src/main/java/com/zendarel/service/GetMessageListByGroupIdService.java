/*
 * Fetches a page of messages for a group from a SOAP web service and broadcasts them.
 * onHandleIntent reads the group id and last-update time from the incoming intent and hands the
 * outgoing intent to getInfo. getInfo fills that intent with the message list and the server's
 * update time, then returns the result code, which is added before the broadcast goes out.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMessageListByGroupIdService extends MainService {
	private static String TAG = "GetMessageListByGroupIdService";
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();

		String GroupIdF = intent.getStringExtra("GroupIdF");
		String LastUpdated = intent.getStringExtra("LastUpdated");

		i.setAction("draveria_GET_URGEMESSAGE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// getInfo runs before sendBroadcast and adds "LastUpdate" and "info" to i only when the
		// service returns "0", so receivers should check "result" first.
		i.putExtra("result", getInfo(i, GroupIdF, LastUpdated));
		sendBroadcast(i);

	}

	/**
	 * Returns the service's result text, or "" on any exception. The list extras are added only
	 * after every array entry has been read. One entry missing a key or holding a non-integer
	 * value throws out of the loop, and the intent then gets neither "info" nor "LastUpdate".
	 */
	public String getInfo(Intent intent, String GroupIdF, String LastUpdated) {
		String result = "";

		ArrayList<UrgeRecentlyMsgInfo> MsgInfo = new ArrayList<UrgeRecentlyMsgInfo>();

		try {

			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetMessageListByGroupId_L10N");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("groupIdF");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(GroupIdF);
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("messId");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			// messId, topN and pageIndex are fixed at -1, 60 and 1 for every call; only groupIdF
			// and LastUpdated come from the caller.
			pi.setValue(-1);
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("topN");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			pi.setValue(60);
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("pageIndex");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			pi.setValue(1);
			request.addProperty(pi);

			// 最後更新時間
			pi = new PropertyInfo();
			pi.setName("LastUpdated");
			pi.setValue(LastUpdated);
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			((SoapSerializationEnvelope) envelope).dotNet = true;
			((SoapSerializationEnvelope) envelope).setOutputSoapObject(request);

			par.getClass();
			HttpTransportGolden ht = new HttpTransportGolden(
					"https://api.fitservice.example/WebService/Cheering.asmx");

			ht.debug = false;

			par.getClass();
			ht.call("http://tempuri.org/GetMessageListByGroupId_L10N",
					envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			par.getClass();
			result = resultsRequestSOAP.getProperty(
					"GetMessageListByGroupId_L10N" + "Result").toString();

			if (result.equals("0")) {

				String lastUpdate = resultsRequestSOAP.getProperty(
						"LastUpdate").toString();

				String s = resultsRequestSOAP.getProperty("MESJSON").toString();
				JSONArray jsonarray = new JSONArray(s);

				for (int i = 0; i < jsonarray.length(); i++) {
					if (jsonarray.getJSONObject(i) != null) {
						UrgeRecentlyMsgInfo userMsgInfo = new UrgeRecentlyMsgInfo();

						userMsgInfo.setMessId(jsonarray.getJSONObject(i).getInt(
								"MessId"));
						userMsgInfo.setHaveDays(jsonarray.getJSONObject(i)
								.getInt("haveDays"));
						userMsgInfo.setMessage(jsonarray.getJSONObject(i).getString(
								"Message"));
						userMsgInfo.setSenderName(jsonarray.getJSONObject(i)
								.getString("SenderName"));
						userMsgInfo.setCreateDate(jsonarray.getJSONObject(i)
								.getString("CreateDate"));
						userMsgInfo.setFlag(jsonarray.getJSONObject(i).getInt(
								"Flag"));
						// Each HaveMark flag becomes true only for the value 1; 0 or any other
						// number reads as false.
						userMsgInfo.setHaveMark1(jsonarray.getJSONObject(i)
								.getInt("HaveMark1") == 1);
						userMsgInfo.setHaveMark2(jsonarray.getJSONObject(i)
								.getInt("HaveMark2") == 1);
						userMsgInfo.setHaveMark3(jsonarray.getJSONObject(i)
								.getInt("HaveMark3") == 1);
						userMsgInfo.setMark1Count(jsonarray.getJSONObject(i)
								.getInt("Mark1Count"));
						userMsgInfo.setMark2Count(jsonarray.getJSONObject(i)
								.getInt("Mark2Count"));
						userMsgInfo.setMark3Count(jsonarray.getJSONObject(i)
								.getInt("Mark3Count"));
						// The count is read from the key "ReplayCount" and stored with
						// setRelayCount.
						userMsgInfo.setRelayCount(jsonarray.getJSONObject(i)
								.getInt("ReplayCount"));
						MsgInfo.add(userMsgInfo);
					}

				}
				intent.putExtra("LastUpdate", lastUpdate);
				intent.putParcelableArrayListExtra("info", MsgInfo);

			}

		} catch (Exception ex) {
			result = "";
		}
		return result;
	}

}
