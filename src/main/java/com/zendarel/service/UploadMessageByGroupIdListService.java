/*
 * Fetches the diet comments for one id from the GetDietComment SOAP operation, writes them into
 * the local database, then broadcasts the operation's result code. callService signs the request
 * with the account name and password from userinfo. When the result is "0", it parses the returned
 * JSON array, saves each comment and links it to every meal id that comment lists. The broadcast's
 * "result" extra holds the raw result string, or "" if the call failed before a result was read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UploadMessageByGroupIdListService extends MainService {

	public Handler mHandler;
	public String strMessgae;
	
	@Override
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String strId = intent.getStringExtra("strId");
					
    	//  呼叫broadcast receivers
    	Intent i = new Intent();
    	i.setAction("draveria_GET_DIET_COMMENT_SERVICE");
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	// callService runs to completion, database writes included, before the broadcast is sent.
    	i.putExtra("result",callService(strId));
    	sendBroadcast(i);
	}

	public String callService(String strId){
		String strResult = "";
		try {
			String invokeMethod = "GetDietComment";
			
			
			SoapObject request = new SoapObject("http://tempuri.org/",invokeMethod);

			PropertyInfo uid = new PropertyInfo();
				uid.setName("userAccount");
				uid.setValue(userinfo.getUserName());
			request.addProperty(uid);
			
			PropertyInfo pwd = new PropertyInfo();
				pwd.setName("password");
				pwd.setValue(userinfo.getUserPwd());
			request.addProperty(pwd);	
			
			PropertyInfo id = new PropertyInfo();
				id.setName("strId");
				id.setValue(strId);
				
			request.addProperty(id);	
		 

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
	 
			
			MarshalDate md = new MarshalDate(); // 處理日期資料型別
			md.register(envelope);
			
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.fitcloud.example/WebService/HistoryRecord.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/"+invokeMethod, envelope);
			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
			
			// strResult is set before the JSON is parsed, so an error while parsing or storing
			// still returns this value, with earlier items already written.
			strResult = resultsRequestSOAP.getProperty("GetDietCommentResult").toString();
			String jsonData = resultsRequestSOAP.getProperty("jsonDietComment").toString();
			
			if(strResult.equals("0")){
				JSONArray jsonarray = new JSONArray(jsonData);
				
				for(int i = 0;i < jsonarray.length() ; i++){
					String CommentId = jsonarray.getJSONObject(i).getString("CommentId");
					String CommentDate = jsonarray.getJSONObject(i).getString("CommentDate");
					String DisplayName = jsonarray.getJSONObject(i).getString("DisplayName");
					String Comment = jsonarray.getJSONObject(i).getString("Comment");
					String DetailDietIdList = jsonarray.getJSONObject(i).getString("DetailDietIdList");
					
					// Each array element must carry all five keys; getString throws on a missing
					// key, which stops the loop.
					dbHelper.updateCommentData(CommentId,CommentDate,DisplayName,Comment,DetailDietIdList);
					
					// DetailDietIdList is comma-separated; for "12,15" the inner loop links meals
					// "12" and "15" to this CommentId.
					String[] strIds = DetailDietIdList.split(",");
					
					for(int j = 0 ; j < strIds.length; j++){						
						dbHelper.updateMealCommentID(strIds[j],CommentId);
					}
					
				}			
				
			
			}				
		} catch (Exception e) {

		}	
		return strResult;		
	}
}
