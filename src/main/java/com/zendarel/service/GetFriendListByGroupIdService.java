/*
 * Downloads progress figures for the friends in one group from a SOAP service and hands them back
 * in a broadcast. onHandleIntent creates the reply intent first and passes it to getPartnerInfo,
 * which fills in the LastUpdate and info extras as it parses. The result code is added only after
 * that call returns. On code "0", the XML friend list is parsed into UrgePartnerInfo objects, one
 * per Friends element.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.UrgePartnerInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetFriendListByGroupIdService extends MainService {
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent intentResult=new Intent();
		String GroupIdF = intent.getStringExtra("GroupIdF");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		
		intentResult.setAction("draveria_GET_URGEFRIEDN_SERVICE");
		intentResult.addCategory(Intent.CATEGORY_DEFAULT);
		// The reply intent must exist before this call because getPartnerInfo writes its extras
		// straight into it.
		String strResult=getPartnerInfo(intentResult, GroupIdF, LastUpdated);
		intentResult.putExtra("result", strResult);				
		sendBroadcast(intentResult);									
	}
	
	/**
	 * Returns the service's result code, or "" if the call throws before the code is read. The
	 * empty catch leaves strResult as last set, so a failure while parsing still returns "0",
	 * possibly with LastUpdate set and no info list.
	 */
	public String getPartnerInfo(Intent intent,String GroupIdF,String LastUpdated)
	{
		String strResult="";
		ArrayList<UrgePartnerInfo> PartnerInfo=new ArrayList<UrgePartnerInfo>();
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "GetFriendListByGroupIdV3");
			PropertyInfo aPI = new PropertyInfo();
		    aPI.setName("id");
		    aPI.setType(String.class);
		    aPI.setValue(userinfo.getUserName());
		    request.addProperty(aPI);
		    aPI = new PropertyInfo();
		    aPI.setName("password");
		    aPI.setType(String.class);
		    aPI.setValue(userinfo.getUserPwd());
		    request.addProperty(aPI);
		    aPI = new PropertyInfo();
		    aPI.setName("groupIdF");
		    aPI.setType(String.class);
		    aPI.setValue(GroupIdF);
		    request.addProperty(aPI);
		    aPI = new PropertyInfo();
	    	aPI.setName("LastUpdated");
	    	aPI.setValue(LastUpdated);
	    	request.addProperty(aPI);
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		    envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
		    HttpTransportGolden aTranport = new HttpTransportGolden("https://api.service.example/WebService/Cheering.asmx");
			aTranport.debug = false;
			aTranport.call("http://tempuri.org/GetFriendListByGroupIdV3", envelope);

			SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetFriendListByGroupIdV3" + "Result").toString();
			if(strResult.equals("0"))
			{
				String LastUpdate=resultsRequestSOAP.getProperty("LastUpdate").toString();
				// This is set before parsing, so it is broadcast even when the friend list below
				// fails to parse.
				intent.putExtra("LastUpdate", LastUpdate);
				String portalNewsTemp = resultsRequestSOAP.getProperty("friendList").toString();
				Document document = DocumentHelper.parseText(portalNewsTemp);
				Element e = document.getRootElement();
				// A child from Username through BGReachedRate that is missing, or a numeric one
				// that does not parse, throws and ends the whole loop, not just this friend.
				for (Iterator n = e.elements("Friends").iterator(); n.hasNext();) 
				{
					Element elm = (Element) n.next();
					UrgePartnerInfo enTemp=new UrgePartnerInfo();
					
					enTemp.setUserName(elm.element("Username").getText());
					// Integer.valueOf rejects decimals, so a value such as "12.0" throws here.
					enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
					enTemp.setFirstWeight(Float.valueOf(elm.element("FirstWeight").getText()));
					enTemp.setTargetWeight(Float.valueOf(elm.element("TargetWeight").getText()));
					enTemp.setLastWeight(Float.valueOf(elm.element("LastWeight").getText()));
					enTemp.setReduction(Float.valueOf(elm.element("Reduction").getText()));
					enTemp.setReachedRate(Float.valueOf(elm.element("ReachedRate").getText()));
					enTemp.setJoinState(elm.element("JoinState").getText());
					// The rate becomes 0 for "-1", an empty value or text that is not a float;
					// otherwise it is parsed, so "85.5" gives 85.5.
					if(elm.element("BPReachedRate").getText().equals("-1")||elm.element("BPReachedRate").getText().equals(""))
						enTemp.setBpReachedRate(0);
					else
					{
						try
						{
							float value=Float.valueOf(elm.element("BPReachedRate").getText());
							enTemp.setBpReachedRate(value);
						}
						catch (NumberFormatException e1) {
							enTemp.setBpReachedRate(0);
						}
					}
					if(elm.element("BGReachedRate").getText().equals("-1")||elm.element("BGReachedRate").getText().equals(""))
						enTemp.setBgReachedRate(0);
					else
					{
						try
						{
							float value=Float.valueOf(elm.element("BGReachedRate").getText());
							enTemp.setBgReachedRate(value);
						}
						catch (NumberFormatException e1) {
							enTemp.setBgReachedRate(0);
						}
					}
					// The four step fields are optional. An absent element gives 0, but one that
					// is present and not a number still throws and abandons the list.
					if(elm.element("todaySteps")!=null)
						enTemp.setTodaySteps(Integer.valueOf(elm.element("todaySteps").getText()));
					else
						enTemp.setTodaySteps(0);
					if(elm.element("todayStepsReachedRate")!=null)
						enTemp.setTodayStepsReachedRate(Float.valueOf(elm.element("todayStepsReachedRate").getText()));
					else
						enTemp.setTodayStepsReachedRate(0);
					if(elm.element("weekSteps")!=null)
						enTemp.setWeekSteps(Integer.valueOf(elm.element("weekSteps").getText()));
					else
						enTemp.setWeekSteps(0);
					if(elm.element("weekStepsReachedRate")!=null)
						enTemp.setWeekStepsReachedRate(Float.valueOf(elm.element("weekStepsReachedRate").getText()));
					else
						enTemp.setWeekStepsReachedRate(0);
					PartnerInfo.add(enTemp);
				}
				// The list is attached only after every friend parses, so any failure leaves no
				// info extra at all. It can be sent as a parcelable list extra because
				// UrgePartnerInfo is Parcelable.
				intent.putParcelableArrayListExtra("info", PartnerInfo);
			}
		}
		catch(Exception ex)
		{
		}
		
		return strResult;
	}
}
