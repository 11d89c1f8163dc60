/*
 * Looks up a member's gender and area through a SOAP web method, keyed on the first name and
 * birthday of a MemberData passed in the intent, and broadcasts the outcome. onHandleIntent resets
 * the shared mdfrom101 field to a blank record, and GetUserInfo fills it as a side effect while
 * computing the result code. The "result" extra is evaluated before the "data" extra is attached,
 * so the broadcast carries the filled record. The broadcast is always sent, with "0" on success
 * and an empty string otherwise.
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

public class GetUserInfoBy101GroupMemberService extends MainService{
    public Handler mHandler;
    public MemberData mdfrom101;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
		Log.i("GetUserInfoBy101GroupMemberService","enter onHandleIntent");
		// Each intent starts from a blank record, so fields from an earlier request never reach
		// this broadcast.
		mdfrom101 = new MemberData("","","","","","","","","","","","");
		// Only the first element is read; a missing extra or an empty array makes GetUserInfo
		// throw inside its try and return an empty string.
		Parcelable[] p= intent.getParcelableArrayExtra("MemberData");
		
		
        Intent i = new Intent();
        i.setAction("draveria_GET_USER_INFO_BY101GROUPMEMBER_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("result",  GetUserInfo(p));
        i.putExtra("data",mdfrom101);
        sendBroadcast(i); 
	}    
	
	public String GetUserInfo(Parcelable[] parcelArray) {
		Log.i("GetUserInfoBy101GroupMemberService","enter GetUserInfo");
        String strResult = "";
		try {
			MemberData md = (MemberData) parcelArray[0];
			
			// Create request
			SoapObject request = new SoapObject("http://tempuri.org/","GetUserInfoBy101GroupMember");
			PropertyInfo pi = new PropertyInfo();
            pi.setName("CheckCode");
            pi.setValue("CHECK_CODE_PLACEHOLDER");
            request.addProperty(pi);
            
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("FirstName");
            pi1.setValue(md.getName());
            request.addProperty(pi1);
            
            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Birthday");
            pi2.setValue(md.getBirDayforWS());
            request.addProperty(pi2);
            
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
            // dotNet makes the envelope serialize the way an ASP.NET service expects; the next two
            // lines both set the outgoing body to the same request.
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
            // Registers ksoap2's date marshaller on this envelope so date values can be written
            // and read.
            MarshalDate md1 = new MarshalDate();
            md1.register(envelope);
            
            // Make the soap call.
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/MemberRegister.asmx");
            
        	androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/GetUserInfoBy101GroupMember",envelope);
            
            // Parse result            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            
            // An absent or non-numeric status property throws here, and the method returns an
            // empty string.
            int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetUserInfoBy101GroupMemberResult").toString());
			Log.i("GetUserInfo","result ="+result);
			// Only status 0 counts as success; any other status returns an empty string and leaves
			// mdfrom101 blank.
			if (result == 0) {
				strResult="0";
				// get isMale and area information
				mdfrom101.setGender(resultsRequestSOAP.getProperty("isMale").toString());
				Log.i("GetUserInfo","Gender ="+resultsRequestSOAP.getProperty("isMale").toString());
				// The section code minus 1400 indexes md's area array, so a code of 1403 selects
				// index 3. A code below 1400, or one past the array's end, throws and is caught
				// below. strResult is already "0" by then, so the broadcast reports "0" with the
				// gender set and the area blank.
				mdfrom101.setArea(md.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("Add_secCode").toString())-1400]);
				Log.i("GetUserInfo","Area ="+md.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("Add_secCode").toString())-1400]);

			} 
		} catch (Exception e) {
		}
        
        return strResult;
	}	
}
