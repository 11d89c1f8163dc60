/*
 * Registers a new member through the member-registration web service and broadcasts the outcome.
 * onHandleIntent hands the "MemberData" parcel array to createNewUser. createNewUser copies the
 * first member's profile fields into a CreateUserNoVerification request. It stores the server's
 * Message in strMessgae and maps the integer reply to a result string. The broadcast then carries
 * that string and the message. DisplayToast is a helper Runnable for showing text as a toast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CreateNewUserService extends MainService{
	public Handler mHandler;
	/**
	 * Message text from the last reply; it is not cleared when a later call fails, so it can hold
	 * an earlier call's text.
	 */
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
		i.setAction("draveria_CREATE_NEW_USER_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		i.putExtra("result", createNewUser(memberdata));
		i.putExtra("Message", strMessgae);
		sendBroadcast(i);
    }
	
	public String createNewUser(Parcelable[] memberdata) {
		String strResult = "";
		try
        {
		  // The cast comes first, so a null or empty array fails before any request is built and
		  // the method returns "".
		  MemberData me = (com.zendarel.entity.MemberData) memberdata[0];

		  par.getClass();
		  par.getClass();
	      SoapObject request = new SoapObject("http://tempuri.org/", "CreateUserNoVerification"); 
	      PropertyInfo Username = new PropertyInfo();
	      Username.setName("Username");
	      Username.setValue(me.getAccount());
	      request.addProperty(Username);
	      
	      PropertyInfo FirstName = new PropertyInfo();
	      FirstName.setName("FirstName");
	      FirstName.setValue(me.getName());
	      request.addProperty(FirstName);
	      
	      PropertyInfo DisplayName = new PropertyInfo();
	      DisplayName.setName("DisplayName");
	      DisplayName.setValue(me.getNickname());
	      request.addProperty(DisplayName);
	      
	      PropertyInfo isMale = new PropertyInfo();
	      isMale.setName("isMale");
	      // Gender and agreement values go through Boolean.valueOf so the request carries Boolean
	      // properties.
	      isMale.setValue(Boolean.valueOf(me.getGender()));
	      request.addProperty(isMale);
	      
	      PropertyInfo isAgreement = new PropertyInfo();
	      isAgreement.setName("isAgreement");
	      isAgreement.setValue(Boolean.valueOf(me.getAggrement()));
	      request.addProperty(isAgreement);
	      
	      PropertyInfo Cell = new PropertyInfo();
	      Cell.setName("Cell");
	      Cell.setValue(me.getPhone());
	      request.addProperty(Cell);
	      
	      PropertyInfo Mail = new PropertyInfo();
	      Mail.setName("Mail");
	      Mail.setValue(me.getEmail());
	      request.addProperty(Mail);
	      
	      PropertyInfo Password = new PropertyInfo();
	      Password.setName("Password");
	      Password.setValue(me.getPassword());
	      request.addProperty(Password);
	      
	      PropertyInfo TempPhoto = new PropertyInfo();
	      TempPhoto.setName("TempPhoto");
	      TempPhoto.setValue(me.getProfileImg());
	      request.addProperty(TempPhoto);
	      
	      PropertyInfo Birthday = new PropertyInfo();
	      Birthday.setName("Birthday");
	      Birthday.setValue(me.getBirDayforWS());
	      request.addProperty(Birthday);	      
	      
	      PropertyInfo AreaID = new PropertyInfo();
	      // The service parameter is named Add_secCode, but its value comes from getAreaID.
	      AreaID.setName("Add_secCode");
	      AreaID.setValue(me.getAreaID());
	      request.addProperty(AreaID);

	      PropertyInfo code = new PropertyInfo();
	      code.setName("code");
	      code.setValue(me.getSearialNumber());
	      request.addProperty(code);
		  
	      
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
	        httpTransport.call("http://tempuri.org/CreateUserNoVerification", envelope);
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

	        par.getClass();
	        // The result property name is the method name with "Result" appended, the way an
	        // ASP.NET service names a return value.
	        Integer result = Integer.valueOf(resultsRequestSOAP.getProperty("CreateUserNoVerification"+"Result").toString());		    	       

	        strMessgae = resultsRequestSOAP.getProperty("Message").toString();
	        Log.i("test","CreateNewUserService result="+result);
	        // Codes 0, 50, 51, 10, 11 and 60 pass through as their decimal text, and every other
	        // code becomes "1". For example, a reply of 99 yields "1". An empty string therefore
	        // only means the call or the parsing threw.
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
	        }else{
	        	strResult = "1";
	        }
        }
        catch(Exception ex)
        {
            // The exception is only logged; strResult stays "" and strMessgae is not updated.
            Log.i("createNewUser", ex.getMessage()+":::::");
        }
		
		return strResult;
	}

	/**
	 * Runnable that shows its text as a toast; it has to run on a thread with a Looper, such as
	 * one posted through mHandler.
	 */
	private class DisplayToast implements Runnable
    {
        String mText;
        public DisplayToast(String text)
        {
            mText=text;
        }

        @Override
        public void run()
        {
            // The duration argument is passed to Toast.makeText as given.
            Toast.makeText(CreateNewUserService.this,mText ,2000).show();
        }
    }
}
