/*
 * Loads the replies to one message from the web service and hands them to the UI by broadcast.
 * onHandleIntent calls getListData only when the incoming intent has a msid extra. getListData
 * fills the same outgoing intent with the server's LastUpdate and a parcelable list of
 * UrgeMessageReplyInfo when the result code is "0". It returns that code, which is stored as
 * "result". Without msid the broadcast goes out with no extras at all.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgeMessageReplyInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUrgeMsgReplyService extends MainService{
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("draveria_GET_URGEMESSAGEREPLY_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		if(intent.getStringExtra("msid")!=null){
		String LastUpdated = intent.getStringExtra("LastUpdated");
		
		// getListData writes LastUpdate and info straight into i, so those extras are already in
		// place when sendBroadcast runs.
		String result = getListData(i,intent.getStringExtra("msid"),LastUpdated);
            i.putExtra("result", result);
		}
		sendBroadcast(i);
	}
	public String getListData(Intent intent,String msid,String LastUpdated) {
		String result = "";
		ArrayList<UrgeMessageReplyInfo> ReplyInfo = new ArrayList<UrgeMessageReplyInfo>();
		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetMESReplay_L10N");
			PropertyInfo info = new PropertyInfo();
			info.setName("id");
			info.setValue(userinfo.getUserName());
			rpc.addProperty(info);
			
			info = new PropertyInfo();
			info.setName("password");
			info.setValue(userinfo.getUserPwd());
			rpc.addProperty(info);
			
			info = new PropertyInfo();
			info.setName("messId");
			info.setValue(msid);
			rpc.addProperty(info);
			
			info = new PropertyInfo();
			info.setName("LastUpdated");
			info.setValue(LastUpdated);
			rpc.addProperty(info);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud1.service.example/WebService/Cheering.asmx");
			// With debug set, the transport keeps the raw response text so responseDump can be
			// logged below.
			androidHttpTransport.debug = true;
			androidHttpTransport.call("http://tempuri.org/GetMESReplay_L10N", envelope);
			
			
					Log.i("test", "responseDump: "
					+ androidHttpTransport.responseDump);
			
			
		    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			result = resultsRequestSOAP.getProperty("GetMESReplay_L10N" + "Result").toString();
			 // Only "0" leads to parsing; any other code is returned as is, with neither
			 // LastUpdate nor info on the intent.
			 if(result.equals("0")){
				 
			 String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
			 intent.putExtra("LastUpdate", LastUpdate);
			 String resultstring = resultsRequestSOAP.getProperty("MESJSON").toString();
			 JSONArray jsonarray = new JSONArray(resultstring);
			 
				for(int j=0;j<jsonarray.length();j++)
				{  
                   //jsonarray.getJSONObject(j) 存在的時候才做新增到enTemp
					if(jsonarray.getJSONObject(j)!=null)
					{
					UrgeMessageReplyInfo enTemp = new UrgeMessageReplyInfo();
					enTemp.setSenderName(jsonarray.getJSONObject(j).getString("SenderName")); 
					// The reply's type id and text are wrapped into a one-element JSON array
					// string; for example, MESTYPEID 1 and Message hi give
					// [{"MESTYPEID":1,"MES":"hi"}].
					enTemp.setMessage("[{\"MESTYPEID\":"+jsonarray.getJSONObject(j).getString("MESTYPEID")+",\"MES\":\""+jsonarray.getJSONObject(j).getString("Message")+"\"}]");
					enTemp.setCreateDate(jsonarray.getJSONObject(j).getString("CreateDate"));
					ReplyInfo.add(enTemp);
					}
				}
				
				
				// Attached only after the whole array has been read. An exception inside the loop
				// leaves info off the intent but keeps the "0" already assigned to result, so
				// receivers can see "0" without a list.
				intent.putParcelableArrayListExtra("info", ReplyInfo);	
				
			 }
			
	        
		} catch(Exception e) {
			
		}
		return result;
	}
	
}
