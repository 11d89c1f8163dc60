/*
 * Asks a SOAP web service to reject the SP identified by an SP id for a customer and broadcasts
 * whether the server accepted the request. onHandleIntent reads both ids from the Intent, calls
 * rejectSPService with a fixed feedback text, and sends the boolean back under "ok".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class RejectSPService extends MainService {
	
	public Handler mHandler;
	
	private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text){
             mText = text;
        }

        public void run() {
             Toast.makeText(RejectSPService.this, mText, Toast.LENGTH_SHORT).show(); 
        }
   }
	
	 public void onCreate() {
		  super.onCreate();
		  
		  mHandler = new Handler();
		 } 

	    @Override
	    protected void onHandleIntent(Intent intent) {
			
			// Bundle.getInt yields 0 for an absent key, so a missing id is sent to the server as
			// 0.
			int SPID = intent.getExtras().getInt("spid");
			int CustomerID = intent.getExtras().getInt("customerid");
			// No user feedback is collected on this path, so a fixed text is sent as the feedback
			// field.
			String FeedBack = "no comment.";
	    	
    	   Intent i = new Intent();
    	   i.setAction("draveria_CANCEL_SP_SERVICE");
	       i.addCategory(Intent.CATEGORY_DEFAULT);
	       i.putExtra("ok", rejectSPService(CustomerID,SPID,FeedBack));
	       sendBroadcast(i);
	    }
	    
	   /**
	    * Returns true only when RejectSPResult parses as 0. Any other code, a non-numeric reply or
	    * any exception during the call returns false.
	    */
	   public boolean rejectSPService(int customerid,int spid,String feedback){
		   int result;
		   boolean ok = false;
		   
	      try {
	         SoapObject rpc= new SoapObject("http://tempuri.org/", "RejectSP");
	            
	        	PropertyInfo pi= new PropertyInfo();
	            pi.setName("id");
	            pi.setValue(userinfo.getUserName());
	            rpc.addProperty(pi);
	            
	            PropertyInfo pi1= new PropertyInfo();
	            pi1.setName("password");
	            pi1.setValue(userinfo.getUserPwd());
	            rpc.addProperty(pi1);
	            
	            PropertyInfo pi2= new PropertyInfo();
	            pi2.setName("CustomerID");
	            pi2.setValue(customerid);
	            rpc.addProperty(pi2);
	            
	            PropertyInfo pi3= new PropertyInfo();
	            pi3.setName("SPID");
	            pi3.setValue(spid);
	            rpc.addProperty(pi3);
	            
	            PropertyInfo pi4= new PropertyInfo();
	            pi4.setName("feedback");
	            pi4.setValue(feedback);
	            rpc.addProperty(pi4);

	         // No date values are sent, so unlike the other uploads no MarshalDate is registered
	         // on this envelope.
	         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	         envelope.bodyOut = rpc;
	         envelope.dotNet = true;
	         envelope.setOutputSoapObject(rpc);
	      
	         HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/SP.asmx");
	         ht.call("http://tempuri.org/RejectSP", envelope);

	         SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
	         
	         result = Integer.valueOf(resultsRequestSOAP.getProperty("RejectSPResult").toString());
	         
	         if(result == 0){
		        	 ok = true;
	         }else{
	        	 ok = false;
	         }
	         
	         
	      } catch (Exception ex) {
	      }
	      
	      return ok;
	   }
	}
