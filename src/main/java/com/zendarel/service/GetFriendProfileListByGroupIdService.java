/*
 * Downloads profile details for the friends in one group from a SOAP service and stores them
 * locally rather than returning them. onHandleIntent passes the GroupIdF and LastUpdated extras to
 * getInfo. On code "0", getInfo parses the XML profile list and writes one row per FriendsProfile
 * element through dbHelper. The broadcast carries only the result code.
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

public class GetFriendProfileListByGroupIdService extends MainService {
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
		
		intentResult.setAction("draveria_GET_URGEFRIEDN_PROFILE_SERVICE");
		intentResult.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult=getInfo(intentResult, GroupIdF, LastUpdated);
		intentResult.putExtra("result", strResult);				
		sendBroadcast(intentResult);									
	}
	
	/**
	 * Returns the result code, or "" if the call throws before it is read. Because the catch is
	 * empty, a parse or database failure after that still returns "0".
	 */
	public String getInfo(Intent intent,String GroupIdF,String LastUpdated)
	{
		String strResult="";
		ArrayList<UrgePartnerInfo> PartnerInfo=new ArrayList<UrgePartnerInfo>();
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "GetFriendProfileListByGroupId");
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
			aTranport.call("http://tempuri.org/GetFriendProfileListByGroupId", envelope);

			SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetFriendProfileListByGroupId" + "Result").toString();
			if(strResult.equals("0"))
			{
				// One LastUpdate from the response is stored with every profile row of this reply.
				String LastUpdate=resultsRequestSOAP.getProperty("LastUpdate").toString();
				String portalNewsTemp = resultsRequestSOAP.getProperty("friendProfileList").toString();
				Document document = DocumentHelper.parseText(portalNewsTemp);
				Element e = document.getRootElement();
				// A missing Username, DisplayName, ProfileImgUrl or JoinState child makes
				// element() return null and getText throw, which ends the loop.
				for (Iterator n = e.elements("FriendsProfile").iterator(); n.hasNext();) 
				{
					Element elm = (Element) n.next();
					
					String Username=elm.element("Username").getText();
					String DisplayName=elm.element("DisplayName").getText();
					String ProfileImgUrl=elm.element("ProfileImgUrl").getText();
					String JoinState=elm.element("JoinState").getText();
					// Each profile is written as soon as it is read and keyed with the requested
					// GroupIdF, so if a later element throws, earlier rows remain stored.
					dbHelper.updateUrgeFriendProfile(GroupIdF, Username, DisplayName, ProfileImgUrl, JoinState, LastUpdate);
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return strResult;
	}
}
