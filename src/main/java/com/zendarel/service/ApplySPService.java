/*
 * Asks a SOAP web service, as the logged-in user, to add a customer under an SP, and broadcasts
 * whether it succeeded. onHandleIntent reads the int extras "spid" and "customerid", calls
 * applySPService and sends a broadcast with the boolean under "ok". applySPService returns true
 * only when the service's result string parses to 0.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

//申請Sp帳號服務
public class ApplySPService extends MainService
{
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A missing key reads as 0 from getInt, and that 0 is sent to the server as the id.
		int SPID = intent.getExtras().getInt("spid");
		int CustomerID = intent.getExtras().getInt("customerid");
		Intent i = new Intent();
		i.setAction("draveria_Apply_SP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
	
		// Arguments go in customer-then-SP order, matching applySPService's parameters rather than
		// the order the extras were read.
		boolean ok = applySPService(CustomerID,SPID);

		i.putExtra("ok", ok);
		sendBroadcast(i);
		
		
	}
	
	public boolean  applySPService(int customerid ,int spid)
	{
		boolean ok = false;
		try
		{
		    final String SOAP_ACTION="http://tempuri.org/AddSPCustomer";
		    final String METHOD_NAME="AddSPCustomer";

		    SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
		   
		    PropertyInfo  id =new PropertyInfo();
		    id.setName("id");
		    id.setValue(userinfo.getUserName());
		    request.addProperty(id);
		    PropertyInfo  pass =new PropertyInfo();
		    pass.setName("password");
		    pass.setValue(userinfo.getUserPwd());
		    request.addProperty(pass);
		    PropertyInfo  cid =new PropertyInfo();
		    cid.setName("CustomerID");
		    cid.setValue(customerid);
		    request.addProperty(cid);
		    PropertyInfo  sid =new PropertyInfo();
		    sid.setName("SPID");
		    sid.setValue(spid);
		    request.addProperty(sid);
		    
		    SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		    soapEnvelope.bodyOut = request;        //這行很重要 他會把request set到SOAP封包中
		    soapEnvelope.dotNet = true;//這行很重要 當WS為.net開發時，需設定為true
			soapEnvelope.setOutputSoapObject(request);//這行必加
			
			HttpTransportGolden httpTransport = new HttpTransportGolden("https://ws.vendor-portal.example/WebService/SP.asmx");
			httpTransport.call(SOAP_ACTION, soapEnvelope);
		    SoapObject result=(SoapObject)soapEnvelope.bodyIn;//把結果轉為物件

			String strResult="";

		    //解析回傳值
		    strResult =  result.getProperty(METHOD_NAME+"Result").toString();
		  
	        
			// The Integer is unboxed for the comparison, so "0" gives true and "3" gives false. A
			// non-numeric string throws NumberFormatException, which the catch absorbs, leaving ok
			// false.
			if (Integer.valueOf(strResult)==0)
			{
				ok = true;
			}
			else
			{
				ok = false;
			}
			
		}
		 catch (Exception e) 
         { 
         }  
		
		// Every failure, from the network call to a missing or unparsable result, reaches here
		// with ok still false.
		return ok;
	}
	
	private class DisplayToast implements Runnable 
	{ 
	         String mText; 
	         public DisplayToast(String text) { mText = text; } 
	         public void run() { 
	        	 Toast.makeText(ApplySPService.this, mText, Toast.LENGTH_SHORT).show();
	         } 
	}
}
