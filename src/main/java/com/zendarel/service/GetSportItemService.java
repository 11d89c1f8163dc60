/*
 * Downloads the sport item list as XML, stores each item with its group, factor and shortened
 * image path in the local database, and broadcasts XML. getSportItemInfo does the SOAP call and
 * returns itemXML on code 0, or an empty string otherwise. setSportItemInfo parses it with dom4j
 * and inserts one SportItem per SportItems element, in document order.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.SportItem;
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

public class GetSportItemService extends MainService 
{	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The store step finishes before the broadcast, so receivers can read the new rows.
		setSportItemInfo(getSportItemInfo());	
     	//通知所有Activity
		Intent i = new Intent();
     	i.setAction("draveria_GET_SPROTITEM_SERVICE");
     	i.addCategory(Intent.CATEGORY_DEFAULT);
     	// This calls getSportItemInfo again and sends a second request. The infoxml extra holds
     	// that second reply, or an empty string if it fails, not the text stored above.
     	i.putExtra("infoxml", getSportItemInfo());
     	sendBroadcast(i);    
	}
	
	public String getSportItemInfo()
	{
		String strResult = "";
		String infoXml = "";

		try
		{
	        SoapObject request = new SoapObject("http://tempuri.org/", "GetSportItems");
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

	    	ht.call("http://tempuri.org/" + "GetSportItems", envelope);
	        
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        
	        // A non-numeric code throws into the empty catch, and the method returns an empty
	        // string, the same as for a non-zero code.
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportItemsResult").toString()).intValue();
	        
	        if (result == 0)
	        {
	        	infoXml = resultsRequestSOAP.getProperty("itemXML").toString();
	        	strResult = infoXml;
	        }	    
	    }	    
	    catch (Exception e) 
	    {
	    	
	    }    
		    
		return strResult;
	}
	
	public void setSportItemInfo(String infoxml)
	{
		try
		{	  
			int itemOrder = 0;
			String itemCode = "";
			String itemName = "";
			int classCode = 0;
			float cofficient = 0.0f;
			String img = "";
			String itemImg = "";
			
			// Empty input skips parsing, so a failed fetch inserts nothing.
			if(!infoxml.equals(""))
			{
				Document doc =DocumentHelper.parseText(infoxml); 
			    Element ele = doc.getRootElement();
	            List<Element> nodes = ele.elements("SportItems");
	            for(Iterator<Element> it = nodes.iterator(); it.hasNext();)
	            {
	                Element elm = (Element) it.next();
	                itemCode = elm.element("Code").getText();
	                itemName = elm.element("Name").getText();
	                // SportGroupID must parse as an int and Factor as a float. A missing child or
	                // a bad number throws and ends the loop.
	                classCode = Integer.valueOf(elm.element("SportGroupID").getText()).intValue();
	                cofficient = Float.valueOf(elm.element("Factor").getText()).floatValue();
	                img = elm.element("ImgUrl").getText();
	                
	                // keep the last path segment plus the three characters before its slash
	                int lastCharDiff = img.lastIndexOf("/");
	            	int imgSize = img.length();
	            	// For example, img "a/bcd/run.png" has its last slash at 5, so substring(2)
	            	// gives "bcd/run.png". A slash before index 3, or no slash at all, gives a
	            	// negative start, which throws and is shown as a toast.
	            	itemImg = img.substring(lastCharDiff-3,imgSize);
	                SportItem mSportItem = new SportItem(itemCode, itemName, classCode, cofficient, itemImg, itemOrder);
	                dbHelper.insertSportItem(mSportItem);
	                // itemOrder counts inserted items, so it matches each item's position among
	                // the SportItems elements.
	                itemOrder++;         
	            }	  
	        }
	    }	    
	    catch (Exception e) 
	    {
		    // Items inserted before the failure stay in the database. The toast runs through the
		    // Handler created in onCreate.
		    mHandler.post(new DisplayToast(e.toString()));
	    } 
	}

	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(GetSportItemService.this, mText, 2000).show();
		}
	}	

}
