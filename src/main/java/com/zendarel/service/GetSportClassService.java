/*
 * Downloads the sport type list as XML, saves each type to the local database in server order,
 * then sends a broadcast with no data. getSportClassInfo does the SOAP call and returns the
 * typeXml text, or an empty string on a non-zero code or any failure. setSportClassInfo parses
 * that text with dom4j and inserts one SportClass per SportTypes element. Receivers get no extras,
 * so they must read the inserted rows from the database.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.SportClass;
import com.zendarel.utility.MainService;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetSportClassService extends MainService 
{
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Fetch and store both complete before the broadcast is sent, so listeners can read the
		// inserted rows.
		setSportClassInfo(getSportClassInfo());
		
		Intent i = new Intent();
    	i.setAction("draveria_GET_SPORTCLASS_SERVICE");
     	i.addCategory(Intent.CATEGORY_DEFAULT);
     	sendBroadcast(i);
	}
	
	public String getSportClassInfo()
	{
		String strResult = "";
		String infoXml = "";

		try
		{
			//Step1:連接Web Service 
	        SoapObject request = new SoapObject("http://tempuri.org/", "GetSportTypes");
	        PropertyInfo paraID = new PropertyInfo();
	        paraID.setName("id");
	        paraID.setValue(userinfo.getUserName());
	        request.addProperty(paraID);

	        PropertyInfo paraPassword = new PropertyInfo();
	        paraPassword.setName("password");
	        paraPassword.setValue(userinfo.getUserPwd());
	        request.addProperty(paraPassword);

	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        Marshal marshalDate = new MarshalDate(); // to get dates correct
	        marshalDate.register(envelope);
	        
	    	HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Sport.asmx");
	        ht.debug=false;

	    	ht.call("http://tempuri.org/" + "GetSportTypes", envelope);
	        
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        
	        // A non-numeric code throws into the empty catch, so a network failure and a non-zero
	        // code both return an empty string.
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportTypesResult").toString()).intValue();
	        if (result == 0)
	        {
	        	infoXml = resultsRequestSOAP.getProperty("typeXml").toString();
	        	strResult = infoXml;
	        }	    
	    }	    
	    catch (Exception e) 
	    {
	    	
	    }   
	    
		return strResult;
	}

	public void setSportClassInfo(String infoxml)
	{
		try
		{	  
			int classOrder = 0;
			String classCode = "";
			String className = "";

			// Empty input, as returned on any fetch failure, skips parsing and inserts nothing.
			if(!infoxml.equals(""))
			{
				Document doc =DocumentHelper.parseText(infoxml);
			    Element ele = doc.getRootElement();
	            // Only direct children of the root named SportTypes are read. Each needs Code and
	            // Name children, or element() yields null and getText throws.
	            List<Element> nodes = ele.elements("SportTypes");
	            for(Iterator<Element> it = nodes.iterator(); it.hasNext();)
	            {
	                Element elm = (Element) it.next();
	                classCode = elm.element("Code").getText();
	                className = elm.element("Name").getText();
	                // classOrder records document position, so the first type gets 0, the second
	                // 1, and so on.
	                SportClass mSportClass = new SportClass(classCode, className, classOrder);
	                dbHelper.insertSportClass(mSportClass);
	                classOrder++;
	            }	  
	        }
	    }	    
	    catch (Exception e) 
	    {
		    // A parse or insert error stops the loop but keeps rows already inserted. It shows the
		    // exception text as a toast through the Handler made in onCreate.
		    mHandler.post(new DisplayToast(e.toString()));
	    } 
	    
	}

	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(GetSportClassService.this, mText, 2000).show();
		}
	}	
}
