/*
 * Checks with the member-registration web service whether the member in an intent already exists,
 * and broadcasts the outcome. onHandleIntent hands the "MemberData" parcel array to getUserExist.
 * getUserExist sends the first member's account, name, birthday and serial code. It stores the
 * server's Message text in strMessgae and returns the result code as a string. The broadcast
 * carries both values, so the message field is read only after getUserExist has returned.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CheckUserExistService extends MainService{
	public Handler mHandler;
	public String strMessgae;
	
    @Override
    public void onCreate()
    {
    	super.onCreate();
        mHandler = new Handler();
    }

	@Override
    protected void onHandleIntent(Intent intent)
    {    	
		
		Parcelable[] memberdata = intent.getParcelableArrayExtra("MemberData");
		Intent i = new Intent();
		i.setAction("draveria_CHECK_USER_EXIT_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		i.putExtra("result", getUserExist(memberdata));
		i.putExtra("Message", strMessgae);
		Log.i("CheckUserExistService", " onHandleIntent");
		sendBroadcast(i);
    }
	
	public String getUserExist(Parcelable[] memberdata) 
	{
		String strResult = "";
		try
        {
			par.getClass();
			par.getClass();
	        SoapObject request = new SoapObject("http://tempuri.org/", "CheckUserExist"); 	        
	        // Only element 0 is used; a null or empty array throws here and ends in the catch,
	        // which returns an empty string.
	        MemberData me = (com.zendarel.entity.MemberData) memberdata[0];

	        PropertyInfo Username = new PropertyInfo();
	        Username.setName("Username");
	        Username.setValue(me.getAccount());
	        request.addProperty(Username);

	        PropertyInfo FirstName = new PropertyInfo();
	        FirstName.setName("FirstName");
	        FirstName.setValue(me.getName());
	        request.addProperty(FirstName);

	        PropertyInfo Birthday = new PropertyInfo();
	        Birthday.setName("Birthday");
	        // getBirDayforWS supplies the birthday in the form the web service accepts;
	        // MarshalDate below handles any Date value.
	        Birthday.setValue(me.getBirDayforWS());
	        request.addProperty(Birthday);

	        PropertyInfo code = new PropertyInfo();
	        code.setName("code");
	        code.setValue(me.getSearialNumber());
	        request.addProperty(code);
	        Log.i("getUserExist","序號:"+me.getSearialNumber());
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
	        MarshalDate md = new MarshalDate() ;
	        md.register(envelope);
	        
	        par.getClass();
	        HttpTransportGolden httpTransport = new HttpTransportGolden("https://webservice-host.example/WebService/MemberRegister.asmx");
	        httpTransport.debug = false;
			par.getClass();
	        httpTransport.call("http://tempuri.org/CheckUserExist", envelope);
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        
	        // Both the code and the Message property are read; if Message is missing, the
	        // exception after parsing still turns the whole result into "".
	        Integer result = Integer.valueOf(resultsRequestSOAP.getProperty("CheckUserExistResult").toString());			    	       
	        strMessgae = resultsRequestSOAP.getProperty("Message").toString();
	        Log.i("getUserExist","bDay:"+me.getBirDayforWS());
	        Log.i("getUserExist", "result ="+result+":"+strMessgae);
	        // Only the codes 0, 50, 51, 10, 11 and 60 pass through, each as its decimal text. Any
	        // other code, e.g. 7, leaves strResult as "", the same value that a failure returns.
	        if (result == 0){
	        	strResult = "0";
	        }else if (result == 50){
	        	strResult = "50";
	        }else if(result == 51){
	        	strResult = "51";
	        }else if(result == 10){
	        	strResult = "10";
	        }else if(result == 11){
	        	strResult = "11";
	        }else if(result == 60){
	        	strResult = "60";
	        }
            
        }
        catch(Exception ex)
        {
            // Failures are only logged; the caller sees an empty result string.
            Log.i("getUserExist",ex.getMessage() + "    :" + ex.toString());
        }
        
        return strResult;
	}
}
