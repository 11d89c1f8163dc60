/*
 * Downloads the signed-in user's sleep records from a SOAP web service and stores them in the
 * local database, then broadcasts whether the call succeeded. The download first lists the server
 * ids of local records from the past year and sends that list with the user's credentials. It then
 * inserts each returned JSON record, newest first. The user name, password and the `dbHelper` used
 * for inserts are inherited from `MainService`, while the local lookup uses a fresh
 * `DatabaseHelper`.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SleepRecord;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class SleepRecordDownloadService extends MainService
{
	private static final String TAG = "SleepRecordDownloadService";
	public Handler mHandler;
	
	public void onCreate()
    {
        super.onCreate();
        mHandler = new Handler();
    }
	
	protected void onHandleIntent(Intent intent) {
		
    	Intent newIntent = new Intent();
    	
    	newIntent.setAction("draveria_DOWNLOAD_JSON_SLEEP_RECORD_SERVICE"); 
    	newIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// `downloadData` runs to completion before the broadcast is built, so receivers of this
    	// action always get a finished boolean in the "result" extra.
    	newIntent.putExtra("result", downloadData());
    	sendBroadcast(newIntent);
    	
	}
	
	/**
	 * Returns true only when the server replies with code 0. Network, SOAP or parsing exceptions
	 * are logged and swallowed. Because `result` is set before the JSON is parsed, an exception
	 * while storing records still returns true, with only the records before the failure inserted.
	 */
	public boolean downloadData()
	{
		boolean result = false;
		DatabaseHelper dh = new DatabaseHelper(this);
		
		Calendar cal = Calendar.getInstance();
		// The window runs from today back exactly one calendar year, both ends formatted with
		// slashes to match the date strings the database query receives.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");  
		String date_end = sdf.format(cal.getTime());
		cal.add(Calendar.YEAR, -1);
		String date_begin = sdf.format(cal.getTime());
		// Looks up the user id by user name, then fetches that user's local records in the window;
		// the empty string and true are passed through to the query as they stand.
		SleepRecord slp[] = dh.getSleepDataInTimeIntervalByUserId(String.valueOf(dh.getUserIdByUserName(userinfo.getUserName())), date_begin, date_end, "", true);
		
		String strId = "";
		
		// Joins the records' server ids with commas and no trailing comma, e.g. ids 5, 9 and 12
		// give "5,9,12"; with no records `strId` stays "" and that empty string is still sent.
		if(slp.length != 0){
			for(int i=0 ; i< slp.length ; i++)
			{
				strId = strId + slp[i].getServerId();
				if(i != (slp.length - 1)){
					strId = strId + ",";
				}
			}

		}
		
		Log.i(TAG, "length="+slp.length+" id="+strId);
		
	      try {  
	            // Create SoapObject object  
	              par.getClass();
	            final String namespace = "http://tempuri.org/";  
	              par.getClass();
	            final String method_name = "GetSleepRecordsV2"; 
	            SoapObject soap= new SoapObject(namespace, method_name);    
	          
	            // Post parameters  
	            PropertyInfo pi1=new PropertyInfo();    
	            pi1.setName("id");  
	            pi1.setValue(userinfo.getUserName());    
	            soap.addProperty(pi1);    
	            
	            PropertyInfo pi2=new PropertyInfo();    
	            pi2.setName("password");  
	            pi2.setValue(userinfo.getUserPwd());    
	            soap.addProperty(pi2);    
	            
	            PropertyInfo pi3=new PropertyInfo();    
	            pi3.setName("strId");  
	            pi3.setValue(strId);
	            soap.addProperty(pi3);    
	          
	            // Create SoapSerializationEnvelope object  
	            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11); 
	            envelope.bodyOut = soap; 
	            // Tells ksoap2 to serialize parameters in the .NET style the .asmx service
	            // expects, with the child elements placed in the method's namespace.
	            envelope.dotNet = true;  
	            envelope.setOutputSoapObject(soap); 
	          
	            // Registers ksoap2's date marshaller on the envelope so any `java.util.Date`
	            // values in it serialize as xsd:dateTime.
	            MarshalDate md = new MarshalDate();
	            md.register(envelope);

	              par.getClass();
	            String url = "https://cloud.vendor.example/WebService/Sleep.asmx";
	            HttpTransportGolden httpt = new HttpTransportGolden(url);
	            
	            httpt.debug = false;
	            // Web method call  
	              par.getClass();
	            httpt.call("http://tempuri.org/GetSleepRecordsV2", envelope);   
	            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	            
	              par.getClass();
	            // The status code is read from the "<method>Result" property and parsed as an
	            // integer; a non-numeric value throws and ends up in the catch block with `result`
	            // still false.
	            int ret = Integer.valueOf(resultsRequestSOAP.getProperty("GetSleepRecordsV2"+"Result").toString());
	            // The records themselves arrive as one JSON array string in the separate
	            // "jsonSleep" property.
	            String strResult = resultsRequestSOAP.getProperty("jsonSleep").toString();
	           
	            Log.i(TAG, "result = "+ret+" "+strResult);
	            
	            if(ret == 0){
	            	result = true;
	            	JSONArray jsonarray = new JSONArray(strResult);
		               
	                int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
	                int deepMinutes = 0;
	                int lightMinutes = 0;
	                int awakeMinutes = 0;
	                int i, index;
	                //JSON 是舊到新的方式 所以從新到舊下載到資料庫
	                i = jsonarray.length() - 1;
	                // `index` counts up while `i - index` counts down, e.g. with 3 elements the
	                // objects read are 2, 1, 0.
	                for (index = 0; index < jsonarray.length(); index++)
	                {
	                	  if ( jsonarray.getJSONObject(i - index) != null )
	                	  {
	                		    int serverid = jsonarray.getJSONObject(i - index).getInt("serverid");
	                			// Server timestamps use dashes; converting to slashes keeps them
	                			// in the same format as the dates used for local queries.
	                			String startTime = jsonarray.getJSONObject(i - index).getString("startTime").replace("-", "/");	                
	                			String endTime = jsonarray.getJSONObject(i - index).getString("endTime").replace("-","/");   
	                			// An empty minutes field is stored as 0 for this record.
	                			deepMinutes = 0;
	                			lightMinutes = 0;
	                			awakeMinutes = 0;
	                			if(!jsonarray.getJSONObject(i - index).getString("deepMinutes").equals("")){
	                				deepMinutes = jsonarray.getJSONObject(i - index).getInt("deepMinutes");
	                			}
	                			
	                			if(!jsonarray.getJSONObject(i - index).getString("lightMinutes").equals("")){
	                				lightMinutes = jsonarray.getJSONObject(i - index).getInt("lightMinutes");
	                			}
	                			if(!jsonarray.getJSONObject(i - index).getString("awakeMinutes").equals("")){
	                				awakeMinutes = jsonarray.getJSONObject(i - index).getInt("awakeMinutes");
	                			}
	                          
	                			String sleepRawData = jsonarray.getJSONObject(i - index).getString("sleepRawData").replace("-", "/");                			            
	                			// The local id is passed as 0 and the server id is kept, so a
	                			// later call to `downloadData` sends this record's server id in
	                			// `strId`.
	                			SleepRecord record = new SleepRecord(0,userid,startTime,endTime,lightMinutes,deepMinutes,awakeMinutes,sleepRawData,serverid,0);
	                			dbHelper.addSleepRecord(record);
	                			
	                	  }
	                	
	                } 
	            }
	        }
	        catch(Exception e) {  
	        	  
	        	  Log.i(TAG, e.toString());
	        	  
	        	  // Captures the full stack trace as a string so it can go to the log at info
	        	  // level together with the short message above.
	        	  StringWriter errors = new StringWriter();
	        	  e.printStackTrace(new PrintWriter(errors));
	        	  
	        	  Log.i(TAG, errors.toString());
	            
	        }  
		
		return result;
	}
	

}
