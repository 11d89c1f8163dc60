package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.BleStartDataReceiveService;
import com.zendarel.service.DeleteUserKeyByUserService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.google.android.zbar.CameraTestActivity;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = NewSmartBandRecord.class.getSimpleName();
	
	public static final String GetHRMSmartWristbandService = "draveria_GET_HRM_SMART_WRISTBAND_SERVICE";
    public static final String BleStartDataReceiveService = "draveria_BLE_START_DATA_RECEIVE_SERVICE";
	ImageButton btnBTlink;
	Button btnBTdel;
	private Intent intent = new Intent();
	public UserInfo userinfo;
	private TextView Display_bt_device;
	private TextView bleStatusTv;
	private boolean isScanning;
	private boolean have_ring_pared;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private SQLiteDatabase db;
	private LsDeviceInfo device_out; 
	private String mLastUpdated;
	private Handler bleSyncCountHandler;
	Runnable bleSyncCountRunnable;
	

	public void onCallBTLink(View v)
	{
		Log.d(TAG,"onCallBTLink()");
		// Without a bound device there is nothing to connect to, so only a hint is shown.
		if (mLeDeviceListAdapter.getCount()==0)
		{
			Toast.makeText(NewSmartBandRecord.this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
		}
		else
		{
	    	btLink();
		}
	}
	public void onCalldeleteBT(View v)
	{
		Log.d(TAG,"onCalldeleteBT()");
		// Without a bound device this button binds instead: connect directly, or scan a QR code
		// through the two camera options.
		if(mLeDeviceListAdapter.getCount()==0)
		{
		    View IPdialog_view = LayoutInflater.from(this).inflate(R.layout.single_select_with_image_item, null); 		       
		    
		       
		    final AlertDialog selectAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.strSelect).setView(IPdialog_view)
		      .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() { //加入取消按鈕事件
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					})
		      .setCancelable(false)
		      .show();
			
			RelativeLayout rl01, rl02, rl03;
			rl01 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout01);
			rl02 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout02);
			rl03 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout03);

			rl01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					btLink();
				}
			});
			
			rl02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					intent.setClass(NewSmartBandRecord.this, CameraTestActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			
			rl03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					intent.setClass(NewSmartBandRecord.this, CameraTestActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		    
		}
		else if(device_out!=null)
		{
			if(device_out.getHardwareVersion()!=null)
			{
				// Hardware version "A5" is unbound through the QR dialog; other versions ask for
				// confirmation and then remove the key on the server.
				if(device_out.getHardwareVersion().equals("A5"))
				{
					showQrDialog();
				}
				else
				{
					 new AlertDialog.Builder(this)
				     .setTitle(R.string.delete_bt_devices)
				     .setIcon(R.drawable.bt_icon)
				     .setMessage(R.string.if_delete_bt_devices)
				     .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() { //加入確定按鈕事件
				      public void onClick(DialogInterface dialoginterface, int i) {
				      
				       mLsBleManager.stopSearch();
						isScanning = false;
						
						   // The server delete needs a network connection; offline the binding is
						   // left unchanged and only a toast is shown.
						   if (commonfun.haveInternet(NewSmartBandRecord.this,false)) { //判斷net是有連線嗎
							     SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );    
							     Date   now   =   new   Date(); 
							     String   strnow   =   sdf.format(now);     
							     Intent it = new Intent();
							     it.setClass(NewSmartBandRecord.this, DeleteUserKeyByUserService.class);
							     it.putExtra("DeviceId", mLeDeviceListAdapter.getDevice(0).getDeviceId());
							     it.putExtra("LastUpdated", strnow);
							     startService(it);     
						   } else {
						    Toast.makeText(NewSmartBandRecord.this, NewSmartBandRecord.this.getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
						    
						   }

				      }
				     })
				     .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() { //加入取消按鈕事件
				      public void onClick(DialogInterface dialoginterface, int i) {

				       Log.i(TAG, "Cancel Delete ");
				       mLsBleManager.stopSearch();
							isScanning = false;

				      }
				     })
				     .setCancelable(false)
				     .show();
				}
			}
		}
		
	

	}
	
	

	
	private void getUserDeviceInfo()
	{
		if(commonfun.haveInternet(this,false))
		{
			Log.i(TAG, "getUserDeviceInfo");
	        
	        try
	        {
	            // Set up the request object
	        	 SoapObject rpc = new SoapObject("http://tempuri.org/", "GetNewUserKeyByUserV2");
	        	 
	        	 PropertyInfo pi = new PropertyInfo();
	             // 姓名
	             pi.setName("userAccount");
	             pi.setValue(userinfo.getUserName());
	             rpc.addProperty(pi);


		         PropertyInfo pi1 = new PropertyInfo();
		         // 密碼
		         pi1.setName("password");
		         pi1.setValue(userinfo.getUserPwd());
		         rpc.addProperty(pi1);
	            // Create the SOAP envelope 
	             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                     SoapEnvelope.VER11);	             	   	             
	             envelope.bodyOut = rpc;
	             envelope.dotNet = true;
	             envelope.setOutputSoapObject(rpc);
	             MarshalDate md = new MarshalDate();
	             md.register(envelope);
	             // Set up the transport object
	             HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service-host.example/WebService/HistoryRecord.asmx");
	             ht.debug = false;
	             ht.call("http://tempuri.org/"+"GetNewUserKeyByUserV2", envelope);
	             SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	             // The response property is the method name plus "Result"; a non-numeric value
	             // throws and ends in the catch block.
	             int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetNewUserKeyByUserV2"+"Result").toString());
	             if(result==0)
	             {
	            	 String jsonCloudKeyData = resultsRequestSOAP.getProperty("jsonCloudKeyData").toString();
	            	    JSONTokener jsonParser = new JSONTokener(jsonCloudKeyData);
	            	    JSONArray jsonArray = (JSONArray)jsonParser.nextValue();
	            	    for(int i = 0 ; i < jsonArray.length() ; i++)
	            	    {
	            	    	// The device table is wiped on every element, so after the loop only
	            	    	// the last array entry that reaches the insert remains stored.
	            	    	deleteDeviceDB();
	            	    	 // create a JSONObject for fetching single user data
	            	         JSONObject json = jsonArray.getJSONObject(i);
	            	      LsDeviceInfo deviceInfo = new LsDeviceInfo();

	            	      String strDeviceId = json.getString("DeviceId").toUpperCase();
	            	      if(strDeviceId.length()>0)
	            	      {
	            	    	  // A PasswordForApp of "0" or empty marks a wristband entry: it is
	            	    	  // saved through saveHRMSmartWristband and the pedometer insert below
	            	    	  // is skipped.
	            	    	  if(json.getString("PasswordForApp").equals("0")||json.getString("PasswordForApp").length()==0)
	            	    	  {
	            	    		  
	            	    		  String type = "";
	            	    		  String firmwareVersion = "";
	            	    		  if(!json.isNull("FirmwareVersion"))
	                    		  {
	                    			  firmwareVersion = json.getString("FirmwareVersion");
	                    		  }
	            	    		  if(!json.isNull("Type"))
	                    		  {
	            	    			  type = json.getString("Type");
	                    		  }
	            	    		  
	            	    		  
	            	    		  saveHRMSmartWristband(strDeviceId.toUpperCase(),firmwareVersion,type,json.getString("newLastUpdated"),false);
	            	    		  continue;
	            	    	  }
	            	    	  deviceInfo.setDeviceId(strDeviceId);
		            	      deviceInfo.setDeviceSn(json.getString("DeviceSN").toUpperCase());   
		            	      deviceInfo.setDeviceName("0405A-PEDOMETER");	
		            	      deviceInfo.setMacAddress(deviceIdToMacAddress(json.getString("DeviceId")).toUpperCase());
		            	      Log.i(TAG, "getLong passwordStr:" + Long.toHexString(json.getLong("PasswordForApp")));			            	      
		            	      // Masking to the low 32 bits makes a negative value from the server
		            	      // read as unsigned, so Long.toHexString yields at most 8 digits
		            	      // instead of 16.
		            	      long unsignedValue=json.getLong("PasswordForApp")&0xFFFFFFFFL;
		            	      Log.i(TAG, "unsignedValue passwordStr:" + Long.toHexString(unsignedValue));			            	      
		            	      // passwordLittleEndian only reorders exactly 8 hex digits; a value
		            	      // with leading zero bytes gives fewer digits from toHexString and
		            	      // comes back as an empty string.
		            	      deviceInfo.setPassword(passwordLittleEndian(Long.toHexString(unsignedValue).toUpperCase()));
		            	      if(strDeviceId.length()>4)
		            	      {
		            	    	  // When the device id is longer than 4 characters this replaces
		            	    	  // the password derived from PasswordForApp, so the stored
		            	    	  // password is the id from the fifth character on, e.g.
		            	    	  // "AABBCCDDEEFF" gives "CCDDEEFF".
		            	    	  deviceInfo.setPassword(strDeviceId.substring(4,deviceInfo.getDeviceId().length()).toUpperCase());
		            	      }
		            	      
		            	      String strdate = json.getString("newLastUpdated");
		          			  mLastUpdated = strdate;
		            	      json.getString("FirmwareVersion");
	
		            	      deviceInfo.setDeviceType("04");
		            	      deviceInfo.setBroadcastID(json.getString("UserKey").toUpperCase());
		            	      deviceInfo.setModelNumber("LS405");
		            	      deviceInfo.setSoftwareVersion("B0");
		            	      deviceInfo.setHardwareVersion("A3");
		            	      deviceInfo.setFirmwareVersion("2.1");
		            	      deviceInfo.setManufactureName("GSH");
		            	      deviceInfo.setSystemId(null);
	
					         db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
						 
					         // every value is bound as a parameter
					         String insertdb = "INSERT INTO DEVICE_LIST (DEVICE_ID,DEVICE_SN,DEVICE_ADDRESS,DEVICE_TYPE,DEVICE_MODELNUM,DEVICE_NAME,DEVICE_PASSWD,DEVICE_BROADCASTID,DEVICE_SWVER,DEVICE_HWVER,DEVICE_MANUFNAME,DEVICE_FWVER,DEVICE_SYSID,DEVICE_RANDOMNUM,LastUpdated) "
					         		+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
					         SQLiteStatement insertStmt = db.compileStatement(insertdb); 
					         insertStmt.clearBindings(); 
					         insertStmt.bindString(1, deviceInfo.getDeviceId());
					         insertStmt.bindString(2, deviceInfo.getDeviceSn());
					         insertStmt.bindString(3, deviceInfo.getMacAddress());
					         insertStmt.bindString(4, deviceInfo.getDeviceType());
					         // Column 5 gets the text "null" when there is no model number,
					         // otherwise the model number as raw bytes rather than text.
					         if(deviceInfo.getModelNumber()==null)
					         {
					        	 insertStmt.bindString(5, "null");	 
					         }
					         else
					         {
					        	 insertStmt.bindBlob(5, deviceInfo.getModelNumber().getBytes());
					         }
					         insertStmt.bindString(6, deviceInfo.getDeviceName());
					         // hexStringToByteArray drops a trailing odd digit, so an odd-length
					         // password loses its last character.
					         insertStmt.bindBlob(7, hexStringToByteArray(deviceInfo.getPassword()));					    	   
					         insertStmt.bindString(8, deviceInfo.getBroadcastID());
					         insertStmt.bindString(9, deviceInfo.getSoftwareVersion());
					         insertStmt.bindString(10, deviceInfo.getHardwareVersion());
					         // This checks the model number, not the manufacturer name, to decide
					         // how column 11 is bound.
					         if(deviceInfo.getModelNumber()==null)
					         {
					        	 insertStmt.bindString(11, "null");    
					         }
					         else
					         {
					        	 insertStmt.bindBlob(11, deviceInfo.getManufactureName().getBytes());	 
					         }	         
					         insertStmt.bindString(12, deviceInfo.getFirmwareVersion());
					         // String.valueOf turns the null system id into the four-character
					         // text "null".
					         insertStmt.bindString(13, String.valueOf(deviceInfo.getSystemId()));
					         // The random-number column is filled with the device serial number.
					         insertStmt.bindString(14, deviceInfo.getDeviceSn());
					         insertStmt.bindString(15, strdate);
					         insertStmt.executeInsert();
					         db.close();
			            	  
							 mLeDeviceListAdapter.clear();	   
							 mLeDeviceListAdapter.addDevice(deviceInfo,true);
							 mLeDeviceListAdapter.notifyDataSetChanged();
							 device_out=deviceInfo;	
							 have_ring_pared=true;
							 Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
							 btnBTdel.setText(R.string.unbind);	
							 btnBTlink.setVisibility(Button.VISIBLE);	
							 btnBTlink.setClickable(true);
	            	      }
	            	      else
	            	      {
	            	    	  // An entry with an empty DeviceId resets the stored device and the
	            	    	  // screen to the unbound state.
	            	    	  clearDeviceDB();
	            	      }

	            	  }

	        }
	        else
	        {
	        	 // Result 5 clears the local device before falling back to the wristband service;
	        	 // any other nonzero result keeps the current device.
	        	 if(result==5)
	        	 {
	        		 clearDeviceDB();
	        	 }
	        	 getHRMSmartWristbandService();
	        }
		 }
		 catch (Exception ex) 
		 { 
				 Log.i(TAG, ex.toString());
				 StringWriter errors = new StringWriter();
				 ex.printStackTrace(new PrintWriter(errors));
				 Log.i(TAG, errors.toString());
				 // Any failure in the SOAP call or in JSON parsing falls back to the device stored
				 // locally.
				 connectPedoFromLocalDB();
		 }
		}
	}
	
	private void getHRMSmartWristbandService()
	{
		Intent it = new Intent();
        it.setClass(NewSmartBandRecord.this, GetHRMSmartWristbandService.class);
        // Turns "yyyy/MM/dd HH:mm:ss" style text into "yyyy-MM-ddTHH:mm:ss", e.g. "2009-01-01
        // 00:00:00" becomes "2009-01-01T00:00:00". mLastUpdated must not be null here.
        it.putExtra("LastUpdated", mLastUpdated.replace(" ", "T").replace("/", "-"));
        startService(it);
	}
	
	/**
	 * Reads the bytes from last to first, so {0x01, 0xAB} gives "ab01"; digits are lower case.
	 */
	public static String byteArrayToHexString(byte[] byt) {
	    final char[] HEX_CHARS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	    StringBuilder sb = new StringBuilder();
	    for(int i=byt.length-1;i>=0;--i){
	        int b = byt[i]&0xff;
	        sb.append( new char[]{HEX_CHARS[b>>4],HEX_CHARS[b&0xf]});
	    }
	    return sb.toString();
	}
	
	/**
	 * Reverses the id two characters at a time and joins the pairs with colons, e.g.
	 * "112233445566" gives "66:55:44:33:22:11". An odd length starts the loop at an odd index, so
	 * the first character is dropped.
	 */
	public String deviceIdToMacAddress(String deviceId)
	{
		String data = "";
		if(deviceId.length()>0)
		{ 
			for(int i=deviceId.length()-2;i>=0;i=i-2)
			{ 
				if(data.length()==0)
				{ 
					data = deviceId.substring(i, i+2);
				}
				else
				{
					data = data + ":" + deviceId.substring(i, i+2);	
				}
			} 
			Log.d(TAG,"deviceIdToMacAddress=" + deviceId + "=>" + data);
		} 
		return data;
	}
	
	/**
	 * Reverses the byte order of an 8-digit hex string, e.g. "11223344" gives "44332211"; any
	 * other length returns "".
	 */
	public String passwordLittleEndian(String data)
	{
		String output = "";
		String temp = "";
		Log.d(TAG,"input password=" + data);
		if(data.length()==8)
		{
			for(int i=6;i>=0;i=i-2)
			{
				temp = data.substring(i, i+2);
				output = output + temp;
			}
		}
		Log.d(TAG,"output password=" + output);
		return output;
	}
	/**
	 * Each pair of hex digits becomes one byte, e.g. "0AFF" gives {0x0A, 0xFF}. Non-hex characters
	 * make Character.digit return -1, which corrupts the byte instead of throwing.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len;
	    if(s.length()%2==0)
	    {
	    	 len = s.length();
	    }
	    else
	    {
	    	 len = s.length()-1;	
	    }
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	/**
	 * Splits a colon-free id into pairs in order, e.g. "AABBCC" gives "AA:BB:CC"; input that
	 * already has a colon is returned as it is.
	 */
	public String macAddressInsertColon(String deviceId)
	{
		String data = "";
		if(!deviceId.contains(":"))
		{
			if(deviceId.length()>0)
			{ 
				for(int i=0;i<=deviceId.length()-2;i=i+2)
				{ 
					if(data.length()==0)
					{ 
						data = deviceId.substring(i, i+2);
					}
					else
					{
						data = data + ":" + deviceId.substring(i, i+2);	
					}
					
				} 
				Log.d(TAG,"macAddressInsertColon=" + deviceId + "=>" + data);
			} 	
		}
		else
		{
			 data = deviceId;
		}

		return data;
	}
	
	/**
	 * Each value keeps only its low byte and becomes two upper-case hex digits, e.g. [1, 255, 256]
	 * gives "01FF00".
	 */
	public String listToHex(List<Integer> data)
	{
		String result = "";
		for(int i=0;i<data.size();i++)
		{
			result = result + String.format("%02X", Integer.valueOf(data.get(i)) & 0xff);
		}
		return result;
	}
	
	
	public void startBleDataReceiveService(String macAddress, String firmwareVersion, String type)
	{
		Log.d(TAG, "startBleDataReceiveService()");
		
		// Nothing happens on a phone without Bluetooth Low Energy; when Bluetooth is off, the user
		// is asked to turn it on and the service is not started.
		if(mLsBleManager.isSupportLowEnergy())	
		{
			//檢查手機是否有開啟藍芽
			if(mLsBleManager.isOpenBluetooth())
			{
				Log.d(TAG, "bluetooth power on");
				bleStatusTv.setText(R.string.ble_searching);
				btnBTlink.setVisibility(View.VISIBLE);
				btnBTlink.setBackgroundResource(R.drawable.bt_button);
				CommonFunction.startFlick(btnBTlink, 1000);
				
	            Intent intent = new Intent(NewSmartBandRecord.this, BleStartDataReceiveService.class);
	            intent.putExtra("MacAddress",macAddress);
	            intent.putExtra("FirmwareVersion", firmwareVersion);
	            intent.putExtra("Type", type);
				startService(intent);
			}
			else
			{
				Log.d(TAG, "bluetooth power off");
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableBtIntent, 0);		    
			}
		}
		
	}
	
	public void stopBleDataReceiveService()
	{
		Log.d(TAG, "stopBleDataReceiveService()");
		
		// Stops the pending sync-count callback first, so it cannot write to the status text after
		// it has been cleared.
		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		bleStatusTv.setText("");
		mLsBleManager = LsBleManager.getInstance();
		if(mLsBleManager!=null)
		{
			mLsBleManager.setMeasureDevice(null);
			mLsBleManager.stopDataReceiveService();
		}
		Intent intent = new Intent(NewSmartBandRecord.this, BleStartDataReceiveService.class);
		stopService(intent);
	}
	
	public void clearDeviceDB(){
		RelativeLayout btnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		btnTitle.setVisibility(View.GONE);
		
		CommonFunction.stopFlick(btnBTlink);
		btnBTlink.setVisibility(View.VISIBLE);
		btnBTlink.setClickable(true);
		bleStatusTv.setText("");
		btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
		
		deleteDeviceDB();
		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
		have_ring_pared=false;
		Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
		btnBTdel.setText(R.string.bind);
		device_out = null;
		// Resets the last-update timestamp to a fixed early date, so the next wristband service
		// request starts from it.
		mLastUpdated = "2009-01-01 00:00:00";
	}
	
	
	private void checkBleStatus() {
		if(device_out!=null)
		{
			if(device_out.getMacAddress()!=null)
			{
				mLsBleManager = LsBleManager.getInstance();
				if(mLsBleManager!=null)
				{
					Log.d(TAG,"checkBleStatus " + mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()));
					if(mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS))
					{

					}
				}
			}
		}
	}
	private void callReminderControl(Boolean status) {
		mLsBleManager = LsBleManager.getInstance();
		if(mLsBleManager!=null)
		{
			if(status){
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()), GattServiceType.ALL);
			}
			else {
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()), GattServiceType.USER_DEFINED);
			} 
		}
	}
	
	
}
