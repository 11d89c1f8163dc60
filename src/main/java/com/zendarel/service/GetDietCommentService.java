/*
 * Fetches diet comments for one record from a SOAP web service, stores them locally, then
 * broadcasts the service's result code. onHandleIntent takes the strId extra. callService sends it
 * with the stored account name and password. On code "0", each returned comment is written through
 * dbHelper and linked to every meal id it lists.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetDietCommentService extends MainService {
	public String strMessgae;
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String strId = intent.getStringExtra("strId");
		Intent i=new Intent();
		i.setAction("draveria_GET_DIET_COMMENT_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// callService finishes all its database writes before the broadcast is sent, so a receiver
		// can read the updated rows as soon as it gets the result.
		i.putExtra("result", callService(strId));
		sendBroadcast(i);
	}
	
	public String callService(String strId)
	{
		// Ends up "" whenever the call, the parsing or a database update throws, so receivers
		// get "" rather than a code.
		String strResult="";
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "GetDietComment");
			PropertyInfo aPI = new PropertyInfo();
	    	aPI.setName("userAccount");
	    	aPI.setValue(userinfo.getUserName());
	    	request.addProperty(aPI);
	    	aPI = new PropertyInfo();
	    	aPI.setName("password");
	    	aPI.setValue(userinfo.getUserPwd());
	    	request.addProperty(aPI);
	    	aPI = new PropertyInfo();
	    	aPI.setName("strId");
	    	aPI.setValue(strId);
	    	request.addProperty(aPI);
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		    envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        Marshal dateMarshal = new MarshalDate();
	        dateMarshal.register(envelope);
	        HttpTransportGolden aTranport = new HttpTransportGolden("https://api.service.example/WebService/HistoryRecord.asmx");
	        aTranport.debug = false;
	        aTranport.call("http://tempuri.org/" + "GetDietComment", envelope);
	        SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
	        strResult = resultsRequestSOAP.getProperty("GetDietComment" + "Result").toString();
		    // This is read before the code is checked, so if this lookup throws, even a non-zero
		    // code is replaced by "" in the catch.
		    String jsonData = resultsRequestSOAP.getProperty("jsonDietComment").toString();
		    
		    // Only code "0" touches the database; any other code is returned with no writes.
		    if (strResult.equals("0")) {

				JSONArray jsonarray = new JSONArray(jsonData);
				for (int i = 0; i < jsonarray.length(); i++) {
					String CommentId=jsonarray.getJSONObject(i).getString("CommentId");
					String CommentDate=jsonarray.getJSONObject(i).getString("CommentDate");
					String DisplayName=jsonarray.getJSONObject(i).getString("DisplayName");
					String Comment=jsonarray.getJSONObject(i).getString("Comment");
					String DetailDietIdList=jsonarray.getJSONObject(i).getString("DetailDietIdList");
					// Rows are written one comment at a time, so if a later element fails to
					// parse, earlier comments stay stored even though the result becomes "".
					dbHelper.updateCommentData(CommentId, CommentDate, DisplayName, Comment, DetailDietIdList);
					// DetailDietIdList is a comma-separated id list: "12,15" yields two calls
					// linking meals "12" and "15" to this CommentId, and an empty list splits to
					// one empty id.
					String id[]=DetailDietIdList.split(",");
					for(int j=0;j<id.length;j++)
						dbHelper.updateMealCommentID(id[j], CommentId);
				}

		    }
		}
		catch(Exception ex)
		{
			strResult="";
		}
		
		return strResult;
	}
}
