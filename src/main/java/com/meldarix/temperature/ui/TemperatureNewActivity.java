/*
 * Lets the user record a body temperature, either by hand on a four-wheel picker or automatically
 * from a Bluetooth LE thermometer. Each reading is saved to the local database, and pending
 * records are then pushed to a server by starting AddTemperatureRecordService. The service's
 * result comes back to a receiver registered in onCreate. The BLE flow moves bleStatus from 0 to 1
 * (startBleScan) and then to 2 (a connect callback), and cancelBle always returns it to 0.
 * nowString is the shared record time: the date dialog, the manual save and the BLE save all read
 * or rewrite it.
 */
package com.meldarix.temperature.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.api.TemperatureData;
import com.meldarix.temperature.api.TemperatureDeviceCallback;
import com.meldarix.temperature.api.Type;
import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.temperature.service.AddTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.meldarix.temperature.landaNix.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;
import com.meldarix.temperature.landaNix.util.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TemperatureNewActivity extends BaseActivity{

	private static final String TAG = "TemperatureNewActivity";

	/**
	 * Local record store, read for the last record and the pending list and written by both save
	 * paths.
	 */
	private TemperatureRecordDataSource tempDs;
	
	private ImageView imageView_ble;
	/**
	 * textView_record_time always shows nowString cut down to hour and minute.
	 */
	private TextView textView_unupload_record,textView_record_time;
	private EditText editText_memo;
	private TemperatureItemPicker tempPick;
	/**
	 * Recomputed from the database on each refresh, and 0 when the pending list is null.
	 */
	private int mNotUploadCount = 0;
	/**
	 * The date dialog writes this as zero-padded year/month/day hour:minute:second, and every
	 * split on '/', ' ' and ':' in this class expects that shape.
	 */
	private String nowString; 
	/**
	 * These fields hold the parts of nowString only while the date dialog is open; on submit,
	 * seconds come from the current clock instead.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;
	
	private GshTemperatureBLEDeviceManager mBLEDeviceManage;
	/**
	 * Request code that onActivityResult matches after the system Bluetooth-enable prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 0;
	/**
	 * Only one BLE progress dialog is kept at a time; a successful connection replaces the
	 * scanning dialog with a receiving one.
	 */
	private ProgressDialog bTprogressDialog;
	private int bleStatus = 0; // 0:can_scan 1:is_scanning 2:ble is connect.
	
	/**
	 * -1 until the first reading is accepted; after that it holds that reading's device count, so
	 * a packet repeating the same count is ignored.
	 */
	private int bleValueCount = -1;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// requestWindowFeature must be called before setContentView, or the window feature cannot
		// be applied.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_new_layout");
		
		// This action string is also passed as the FROM_ACTIVITY extra when the upload service
		// starts, so both must change together.
		IntentFilter ifAddTemperatureRecordService = new IntentFilter("AddTemperaturehRecordServiceFromNew");
		ifAddTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED stops other apps
		// from delivering this action.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onAddTemperatureRecordService, ifAddTemperatureRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onAddTemperatureRecordService, ifAddTemperatureRecordService);
		}

		tempDs = new TemperatureRecordDataSource(getApplicationContext());

		// Views must be bound before updateLastRecord, which writes into the picker and the time
		// label.
		findView();
		updateLastRecord();
		callServiceAddTemperatureRecord();		
	}
	
	private void findView() {
		imageView_ble = (ImageView) findViewByName("imageView_ble");
		textView_unupload_record = (TextView) findViewByName("textView_unupload_record");		
		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");	
		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
		// The listener clamps any wheel combination outside MIN_VALUE..MAX_VALUE back to the
		// nearest bound.
		tempPick.addScrollFinishListener(onScrollFinish);
	}
		
	private void initialView() {				
		nowString = getNow();	
		// Joining the first two ':' parts drops the seconds, e.g. "... 08:30:15" is shown as "...
		// 08:30".
		textView_record_time.setText(nowString.split(":")[0] +":"+ nowString.split(":")[1]);
		// The second wheel's index is offset by 3 when read back, so indices (0, 7, 0) mean 37.0
		// at location item 0.
		tempPick.setItem(0,0,7,0);
	}
	
	private void initialBle() {
		Log.d(TAG, "initialBle()");
		mBLEDeviceManage = GshTemperatureBLEDeviceManager.getInstance();
		if(mBLEDeviceManage!=null){
			// Called on every onResume and again after Bluetooth is enabled, each time passing
			// this activity and the shared callback.
			mBLEDeviceManage.Initial(this, mdeviceManagerCallback);
			mBLEDeviceManage.addScanDeviceType(Type.TEMPERATURE);
		}
	}
		
	private void updateUnuploadCount() {
		
		ArrayList<TemperatureRecordDataEntity> list = tempDs.getNotUploadTemperatureRecord();
		if(list == null)
			mNotUploadCount = 0;
		else
			mNotUploadCount = list.size();
		
		textView_unupload_record.setText(getResources().getString(getStringId("tempsdk_record_unupload_count"), mNotUploadCount));
	}
	
	private void updateLastRecord() {
		// last record
		TemperatureRecordDataEntity entity = tempDs.getLastTemperatureRecordByDate();
		if (entity != null) {
			Log.d(TAG, "showLastRecord time="+entity.getRecordTime()+" value="+entity.getValue());			
			nowString = getNow();         		
			textView_record_time.setText(nowString.split(":")[0] +":"+ nowString.split(":")[1]);
			int wheelItem0 = entity.getLocation();
			
			int xPart, yPart, zPart;
			float value = entity.getValue();
			// The split needs exactly two integer digits so the point sits at index 2; e.g. 36.5
			// becomes "36.5", giving 3, 6 and 5, and setItem(loc, 0, 6, 5).
			DecimalFormat df = new DecimalFormat("00.0");      
			String p = df.format(value);     
			xPart = Integer.valueOf((String)p.subSequence(0, 1));	
			yPart = Integer.valueOf((String)p.subSequence(1, 2));
			zPart = Integer.valueOf((String)p.subSequence(3, 4));
			tempPick.setItem(wheelItem0, xPart-3, yPart, zPart);
		} else {
			initialView();//init if no last data
			Log.d(TAG, "showLastRecord null");
		}
	}
	
	private void callServiceAddTemperatureRecord() {
		// With no network, only a toast is shown and records stay pending until a later save or
		// onCreate.
		if(Helper.network.haveInternet(this, false)) {
			
			TemperatureRecordDataSource dbcDS = new TemperatureRecordDataSource(getApplicationContext());
			ArrayList<TemperatureRecordDataEntity> notUploadRecords = dbcDS.getNotUploadTemperatureRecord();
			// The service is started only when something is pending; the progressDialog shown here
			// is closed by onAddTemperatureRecordService.
			if (notUploadRecords.size() > 0) {			
				progressDialog= ProgressDialog.show(this, "",getResources().getString(getStringId("tempsdk_processing")), true);			
				Intent intent = new Intent();
				intent.setClass(this, AddTemperatureRecordService.class);
				intent.putExtra(FROM_ACTIVITY,"AddTemperaturehRecordServiceFromNew");
				// Credentials come from TemperatureStartup's static fields, so they must be set
				// before this screen opens.
				intent.putExtra(ID, TemperatureStartup.username);
				intent.putExtra(PASSWORD, TemperatureStartup.password);
				startService(intent);
			}
		}
		else {
			Toast.makeText(this, RHelper.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * @param tData
	 * @param wheelItem0  LOCATION_LEFT_LABEL = 9, LOCATION_RIGHT_LABEL = 2;  default or other LAYOUT_LEFT_LABEL = 0, LAYOUT_RIGHT_LABEL = 1
	 * @param value
	 * @param nowString
	 */
	private void saveToDB(TemperatureData tData , int wheelItem0, String value, String nowString) {
		// Builds an automatic record; the fields mirror goToSave except for the auto flag, device
		// name, MAC and an empty memo.
		TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
        entity.setAuto("Y");
        entity.setDeviceType(tData.getName());
        entity.setLocation(wheelItem0);
        // The MAC is stored with its colons removed.
        entity.setMacAddress(tData.getMacAddress().replace(":", ""));
        entity.setMemo("");
        entity.setRecordTime(nowString);
        entity.setServerId(-1);
        entity.setUnit(0);
        entity.setUpdate(1);     	
    	// value was formatted with Locale.US, so its decimal point is '.' and Float.valueOf can
    	// parse it.
    	entity.setValue(Float.valueOf(value));  
        tempDs.insertTemperatureRecord(entity);
	}
	
	private void releaseWakeLock(){
		// The screen is kept awake with a window flag, not a wake lock object, and only between
		// startBleScan and cancelBle.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	private void startWakeLock(){
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
		
	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		Intent intent = new Intent();
		// The target screen comes from the startup configuration, and finish() removes this one
		// from the back stack.
		intent.setClass(this, mTemperatureStartup.getReturnClass());
		startActivity(intent);
		finish();
	}	   
	
	private void cancelBle() {
		// Resets icon, scan and screen flag but does not disconnect; callers that may be connected
		// call disconnectLeDevice first.
		bleStatus = 0;
		imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_off_bluetooth_icon"));
		mBLEDeviceManage.scanLeDevice(false);
		releaseWakeLock();
	}
	
	protected void showDateTimeDialogWithWheel() {
		Log.d(TAG, "showDateTimeDialogWithWheel() nowString="+nowString);
		final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RHelper.getStringId(this, "tempsdk_measure_time"));		
		// Each part comes from a different split; e.g. for "... 08:05:30", splitting on ':' and
		// then on ' ' yields hour "08".
		mYear =Integer.valueOf(nowString.split("/")[0]);
		mMonth =Integer.valueOf(nowString.split("/")[1]);
		mDay =Integer.valueOf(nowString.split("/")[2].split(" ")[0]);
		mHour =Integer.valueOf(nowString.split(":")[0].split(" ")[1]);
		mMinute =Integer.valueOf(nowString.split(":")[1]);
		mSecond =Integer.valueOf(nowString.split(":")[2]);
		// The parts are not zero-padded here, so hour 8 and minute 5 are passed as "8:5".
		dt.setDateTime(mYear+"/"+ mMonth +"/"+ mDay+" "+mHour+":"+mMinute);		
		builder.setView(dt);
		builder.setPositiveButton(RHelper.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time= getNow();
				mSecond = Integer.valueOf(time.split(":")[2]);
				String setDate = dt.getDateTime();
				// getDateTime is read at fixed offsets, so it must return a zero-padded
				// "yyyy/MM/dd HH:mm" layout.
				mYear = Integer.valueOf(setDate.substring(0, 4));
				mMonth = Integer.valueOf(setDate.substring(5, 7));
				mDay = Integer.valueOf(setDate.substring(8, 10));
				mHour = Integer.valueOf(setDate.substring(11, 13));
				mMinute = Integer.valueOf(setDate.substring(14, 16));
				// Rebuilds nowString fully zero-padded, e.g. 8 and 5 become "08:05", keeping the
				// shape the other splits rely on.
				nowString = String.format("%04d",mYear)+"/"+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+" "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond);
				textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);				
				Log.d(TAG, "set nowString="+nowString);
			}
		});
		// Cancelling leaves nowString unchanged even though the m* fields were already
		// overwritten.
		builder.setNegativeButton(RHelper.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel
			}
		});
		builder.show();
    }
    
	private void startBleScan() {
		startWakeLock();
		// The status is set before the dialog, so a tap on the icon during scanning goes to
		// cancelBle.
		bleStatus = 1;
		imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_on_bluetooth_icon"));
		mBLEDeviceManage.scanLeDevice(true);
		// The last argument makes the dialog cancelable; cancelling it stops the scan through
		// cancelBle.
		bTprogressDialog = ProgressDialog.show(this, getResources().getString(getStringId("tempsdk_search_ble_device")), getResources().getString(getStringId("tempsdk_processing")), true, true);//cancelable
		bTprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {					
				cancelBle();
			}
		});
	}
	
	public void goToBle(View View) {
		// The icon works as a toggle: any status other than 0, scanning or connected, cancels.
		if(bleStatus==0){
			if (mBLEDeviceManage.isSupportBluetooth() && mBLEDeviceManage.isOpenBluetooth()) {//setting have opened
				startBleScan();
			} else {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The scan continues in onActivityResult only if the user agrees to enable
				// Bluetooth.
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);//setting no open ,go to bluetooth settings
			}	
		}else{
			cancelBle();
		}
	}

	public void onClickTime(View view) {
		showDateTimeDialogWithWheel();		
	}

	public void onClickNumberMean(View view) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureNumberMeansActivity.class);
		startActivity(intent);
	}
	
	public void goToHistory(View View) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureListActivity.class);
		startActivity(intent);		
	}
	
	public void goToChart(View View) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureChartActivity.class);
		startActivity(intent);		
	}
	
	public void goToShare(View View) {

		// The capture falls back to the window's root view when the named layout is not found.
		View view = getWindow().getDecorView().findViewById(RHelper.getId(this, "relativeLayout_main"));
		if(view==null) view=getWindow().getDecorView().getRootView();		
			// The drawing cache is turned on only long enough for createBitmap to copy it.
			view.setDrawingCacheEnabled(true);
        Bitmap  bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
        String filename = "TemperatureResult.png";     	         
    	// External storage is tried first and shared by file URI; otherwise the image is saved
    	// internally and shared through a FileProvider content URI.
    	File outputFile = Helper.bmp.saveBmpToExternal(bitmap,filename);
        Uri uri=null;
		if(outputFile!=null){
			uri = Uri.fromFile(outputFile);
		}
		else{
			outputFile =Helper.bmp.saveBmpToInternal(this,bitmap,filename);
			try{
				uri = FileProvider.getUriForFile(this, "tw.com.gsh.temperatur.fileprovider", outputFile);
			}catch(IllegalArgumentException e){
				Log.d("TAG", "The file can't be shared");
				e.printStackTrace();
			}
		}		
        String strText	= getString(getStringId("tempsdk_share_from"))+getString(getStringId("tempsdk_app_name"))+getString(getStringId("tempsdk_add_record_title"))+"\n\n";
	    String	strLink	= getString(getStringId("tempsdk_str_share_link"));
	    Helper.network.shareCheckResult(this, strText,strLink,uri);

	}
	
	public void goToSave(View View) {
		// save to DB
		Log.d(TAG, "nowString="+nowString);
		
		// Manual entries are marked "N" and carry no device name or MAC, only the memo typed by
		// the user.
		TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
		entity.setRecordTime(nowString);
		entity.setMemo(editText_memo.getText().toString());
		entity.setAuto("N");
		entity.setDeviceType("");
		entity.setMacAddress("");
		entity.setServerId(-1);
		entity.setUpdate(1);
		entity.setUnit(0);
		
		int wheelItem0 = tempPick.getONEIdx(); 
		entity.setLocation(wheelItem0);
		
		// The tens digit is the second wheel's index plus 3, e.g. indices (0, 6, 8) give "36.8".
		String value = "" + (String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "." + String.valueOf(tempPick.getFOURIdx()));
		entity.setValue(Float.parseFloat(value));
        tempDs.insertTemperatureRecord(entity);
        
        // updateLastRecord reloads the picker from the newest record and resets the shown time to
        // now, so the next save starts from the current clock.
        updateUnuploadCount();
        updateLastRecord();
      	callServiceAddTemperatureRecord();		
	}
	
	public void goToTabMe(View view) {
		try {
			Intent intent = new Intent();
			// The target is resolved by class name at runtime; if it is absent, only a stack trace
			// is printed and this screen stays open.
			intent.setClass(TemperatureNewActivity.this, Class.forName("tw.com.lanritro.me_main"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
        	e.printStackTrace();
		}	
	}
	
	public void goToTabMeasure(View view) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			// The same "NewOrEdit" flag is set for each tab target that receives a bundle.
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(TemperatureNewActivity.this, Class.forName("tw.com.lanritro.wgt_add"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
        	e.printStackTrace();
		}	
	}
	
	public void goToTabSport(View view) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(TemperatureNewActivity.this, Class.forName("tw.com.lanritro.NewOrEditSportRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
        	e.printStackTrace();
		}	
	}
	
	public void goToTabMeal(View view) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(TemperatureNewActivity.this, Class.forName("tw.com.lanritro.NewOrEditMealRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
        	e.printStackTrace();
		}	
	}
	
	public void goToTabMenu(View view) {
		try {
			Intent intent = new Intent();
			intent.setClass(TemperatureNewActivity.this, Class.forName("tw.com.lanritro.MyMainPage"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
        	e.printStackTrace();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "get requestCode = "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only a granted enable request continues, and the manager is initialised again before
		// scanning.
		if (resultCode == Activity.RESULT_OK) { 
			if (requestCode == REQUEST_ENABLE_BT) {
				//setting have opened
				initialBle();
				startBleScan();
			}
		}
	}
			
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		updateUnuploadCount(); 
		updateLastRecord();	
		// Initial runs on every resume, while unInitial runs once in onDestroy.
		initialBle();
	}

	@Override
	protected void onStop() {
		super.onStop();		
		Log.i(TAG, "onStop");
		if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
			bTprogressDialog.dismiss();
		}		
		// A live connection is dropped before cancelBle, so leaving the screen always ends both
		// scan and connection.
		if(bleStatus==2) mBLEDeviceManage.disconnectLeDevice(false);
		cancelBle();
		releaseWakeLock();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		Log.i(TAG, "onDestroy");
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onAddTemperatureRecordService);
		if(mBLEDeviceManage !=null)mBLEDeviceManage.unInitial(this);
		releaseWakeLock();
	}
	
    private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
		
		@Override
		public void onScrollingFinished(float value) {
			Log.d(TAG, "onScrollingFinished value="+value );
			// The location wheel keeps its current index while the number wheels are clamped.
			int type = tempPick.getONEIdx();
			
			DecimalFormat df = new DecimalFormat("00.0");      
			// Uses the same two-digit split as updateLastRecord, e.g. a bound of 42.0 becomes
			// setItem(type, 1, 2, 0).
			if(value > MAX_VALUE){
				String maxStringValue = df.format(MAX_VALUE);     
				int xPart1 = Integer.valueOf((String)maxStringValue.subSequence(0, 1));	
				int yPart1 = Integer.valueOf((String)maxStringValue.subSequence(1, 2));
				int zPart1 = Integer.valueOf((String)maxStringValue.subSequence(3, 4));
				tempPick.setItem(type, xPart1-3, yPart1, zPart1);
				
			}else if(value < MIN_VALUE){
				String minStringValue = df.format(MIN_VALUE);     
				int xPart2 = Integer.valueOf((String)minStringValue.subSequence(0, 1));	
				int yPart2 = Integer.valueOf((String)minStringValue.subSequence(1, 2));
				int zPart2 = Integer.valueOf((String)minStringValue.subSequence(3, 4));
				tempPick.setItem(type, xPart2-3, yPart2, zPart2);

			}
		}	
	};
    
	private TemperatureDeviceCallback mdeviceManagerCallback = new TemperatureDeviceCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice device) {
			// Discovery is only logged; connecting is left to the device manager.
			Log.d(TAG, "onDiscoverDevice device Name="+device.getName() + " Address="+device.getAddress());
		}
		
		@Override
		public void onConnectStatusChange(boolean result, boolean reScan) {
			Log.d(TAG, "onConnectStatusChange result="+result);
			// Status 2 marks a connection. UI work goes through runOnUiThread because dialogs must
			// be touched on the main thread.
			if (result) {
				bleStatus = 2;
				runOnUiThread(new Runnable() {
					public void run() {
						if (bTprogressDialog != null && bTprogressDialog.isShowing()){
							bTprogressDialog.dismiss();
						}						
						bTprogressDialog = ProgressDialog.show(TemperatureNewActivity.this, getResources().getString(getStringId("tempsdk_receive_ble_data")), getResources().getString(getStringId("tempsdk_processing")), true, true);//cancelable
						bTprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling while waiting for data drops the connection as well
								// as resetting the scan state.
								mBLEDeviceManage.disconnectLeDevice(false);
								cancelBle();								
							}
						});
					}
				});
			} else {
				// A failed or lost connection closes whichever dialog is open and returns to
				// status 0.
				runOnUiThread(new Runnable() {
					public void run() {
						if (bTprogressDialog != null && bTprogressDialog.isShowing()){
							bTprogressDialog.dismiss();
						}
						cancelBle();
					}
				});
			}
		}
		
		@Override
		public void onReceiveTemperatureMeasurementData(final TemperatureData tData) {
			Log.d(TAG, "value="+tData.getTemperature() + " location="+tData.getLocation() + " count="+tData.getCount()+" name="+tData.getName()+" macAddress="+tData.getMacAddress()+" bleValueCount="+bleValueCount);
			// A reading is accepted when none has been taken yet or when its count differs from
			// the last accepted one.
			if(bleValueCount==-1 || (bleValueCount!=-1 && bleValueCount!=tData.getCount())){
				runOnUiThread(new Runnable() {
					public void run() {
						bleValueCount = tData.getCount();
						
						if (bTprogressDialog != null && bTprogressDialog.isShowing()){
							bTprogressDialog.dismiss();
						}
						// After one reading the device is disconnected and scanning stops; the
						// user starts a new scan for the next reading.
						mBLEDeviceManage.disconnectLeDevice(false);
						cancelBle();
						
						// The record time is the moment the reading arrived.
						nowString = getNow();
						textView_record_time.setText(nowString.split(":")[0] +":"+ nowString.split(":")[1]);
						// device location 9 (left) / 2 (right) maps to wheel item 0 / 1
						int wheelItem0 = tempPick.getONEIdx();
						if(tData.getLocation()== 9)
							wheelItem0 = 0;							
						else if(tData.getLocation()==2)
							wheelItem0 = 1;
						
						// Locale.US keeps '.' as the decimal separator whatever the device locale
						// is.
						DecimalFormat df = new DecimalFormat("00.0", new DecimalFormatSymbols(Locale.US));      
						String value = df.format(tData.getTemperature());
						
						// An out-of-range reading is only reported, not saved, but bleValueCount
						// has already taken its count.
						if(tData.getTemperature() > MAX_VALUE || tData.getTemperature() < MIN_VALUE){
							Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_value_incorrect"), Toast.LENGTH_SHORT).show();
						}else{
						    // save to DB
							saveToDB(tData, wheelItem0, value,nowString);							
							updateUnuploadCount();
							updateLastRecord();
							callServiceAddTemperatureRecord();
						}
					}
				});
			}
		}
				
	};
	
    BroadcastReceiver onAddTemperatureRecordService=new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{	
            // Closes the dialog that callServiceAddTemperatureRecord opened.
            if(progressDialog!=null&&progressDialog.isShowing())
            	progressDialog.cancel();
            Bundle bData = intent.getExtras();  //get add temperature Result
    	    String result = bData.getString("result");
			// Only "0" is treated as success; any other result shows the failure toast.
			if(result.equals("0")){
				Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();				
			}
			// The count is refreshed either way, since the service may have uploaded some records
			// before finishing.
			updateUnuploadCount();			
		}
    	
    };	
    
}
