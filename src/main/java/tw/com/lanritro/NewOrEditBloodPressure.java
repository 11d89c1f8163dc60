/*
 * Screen for entering a new blood-pressure reading, or editing one passed in, chosen by the
 * boolean "NewOrEdit" extra. A reading reaches the three-wheel picker in one of two ways: the user
 * sets it by hand, or a Bluetooth LE meter reports it through bleCallback, which hands it to
 * BThandler and from there to InsertBloodPressureData. Each save writes to the local database
 * first; when online it then starts an upload or update service, whose broadcast result comes back
 * to a receiver that calls Back. The BLE session is a small state machine built on bleStatus,
 * preBleStatus and blnBtOn plus several delayed runnables that retry scans, time out connections
 * and retry disconnects, with initialBleStatus as the common reset. The screen also shows the
 * weekly achievement rate, the count of records not yet uploaded, and a high/low/normal warning.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.MemberData;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddBloodPressureRecordService;
import com.zendarel.service.DownLoadBPRecordService;
import com.zendarel.service.UpdateBloodPressureRecordService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodpressure.BP822BleDevice;
import com.meldarix.bloodpressure.BPLS802BleDevice;
import com.meldarix.bloodpressure.BPTruly2BleDevice;
import com.meldarix.bloodpressure.BPTrulyBleDevice;
import com.landaNix.picker.DateTimePicker;
import com.landaNix.picker.ThreeItemPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.draveria.R;

/**
 * dbHelper, userinfo, commonfun and orient are used throughout but not declared here, so they come
 * from MainActivity.
 */
public class NewOrEditBloodPressure extends MainActivity implements Runnable {
	public static final String TAG = "NewOrEditBloodPressure";
	/**
	 * Shared by the goToTab methods; because the same Intent and Bundle are reused, extras put by
	 * one call remain on them for later calls.
	 */
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	/**
	 * true adds a new record, false edits the record passed as the "date" extra; it selects the
	 * database call, the service, the title, which views are hidden and where navigation goes.
	 */
	private boolean NewOrEdit=true;
	/**
	 * Record received in edit mode; its values fill the picker and its date fills the time fields.
	 */
	private BloodPressureData strReceiveDate=null;
	/**
	 * Measurement time as shown and saved, without seconds; the time fields are parsed from it by
	 * fixed positions (year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15), and seconds are
	 * appended only when saving.
	 */
	private String strDate;
	/**
	 * Full original date string of the edited record, seconds included, passed to updatebpRecord
	 * together with recordId to find the row to change.
	 */
	private String strOrgDate;
	ProgressDialog progressDialog;
	private TextView tvBPRemark;
	/**
	 * Copied from the loaded record and written back into every BloodPressureData built on save,
	 * so an edit keeps its server and local identity.
	 */
	private int ServerId = 0;
	private int recordId = 0;
	private GetDateTimeUtil getdatetime = new GetDateTimeUtil();
	ImageButton mybtBtn;
	/**
	 * Set only after the local write in SaveInLocal succeeds; they decide whether an upload/update
	 * service or the offline Back message follows.
	 */
	private boolean ok_add = false;
	private boolean ok_update = false;
	private AlertDialog alertDialog;
	private TextView tvUnuploadCount;
	public TextView tx_bpbtstatus,tx_bpWarningMessage;
	/**
	 * Wheel indices are offsets from the first entry of the threepicker_sbp/dbp/pulse arrays;
	 * conversion in both directions uses those first entries.
	 */
	private ThreeItemPicker BpView;
	private TextView bpReachedRateTv;
	private Calendar resultCalendar;
	private ProgressDialog BTprogressDialog;
	/**
	 * Number of rnbReScan runs in the current scan session; reset to 0 when a scan starts and
	 * compared against 4 to decide when to give up.
	 */
	private int intScanRepeaterCount;
	/**
	 * Set when the meter reports a reading and consumed by BThandler to auto-save that reading
	 * once; cleared on each new connection; on BLE_ERROR after a connection it tells a normal end
	 * (data received) from a failed one.
	 */
	private boolean BLEGetNewData;
	private ProgressDialog waitProgressDialog;
	/**
	 * ARGB colours for the warning text: red for high or low, blue for normal.
	 */
	public final int BLUE=0xFF0000FF;
	public final int RED=0xFFFF0000;
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;	
	/**
	 * Receives the meter's latest values in the reading callback; InformRelatedParty also
	 * overwrites it with the newest stored record.
	 */
	public BloodPressureData BD = new BloodPressureData();
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Irregular-pulse result of the last meter reading, saved as 1 or 0 in
	 * InsertBloodPressureData.
	 */
	private boolean irFlag = false;
	private BLEManager mBLEManager;
	/**
	 * Used only for rnbReScan timers, so onDiscoverDevice and initialBleStatus can cancel all of
	 * them at once without touching other posted work.
	 */
	private Handler scanHandler = new Handler();
	public static final String AddBloodPressureRecordService = "draveria_ADD_BLOODPRESSURE_RECORD_SERVICE";
	public static final String UpdateBloodPressureRecordService = "draveria_UPDATE_BLOODPRESSURE_RECORD_SERVICE";
	public static final String DownLoadBPRecordService = "draveria_DOWN_LOAD_BLOODPRESSURE_SERVICE";
	public static final String SendEmailToEmergentContactPersonByBPService = "draveria_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP_SERVICE";
	/**
	 * True while a scan/connect session is active; onUpdateStatus ignores transitions and the
	 * delayed scan starts do nothing while it is false.
	 */
	private boolean blnBtOn = false;
	/**
	 * Becomes true once Bluetooth is found available or enabled; the lifecycle methods only cancel
	 * BLE work when it is set.
	 */
	private boolean LeSupport = false;
	private Handler mHandler = new Handler();
	/**
	 * True while the download service started in onCreate is running; onCallBTbp refuses to start
	 * a scan until the download receiver clears it.
	 */
	private boolean BP_record_downloading = false;
	/**
	 * Set by cancelBle when it must wait for the meter to settle; if a connection completes while
	 * it is set, onUpdateStatus closes it immediately instead of receiving data.
	 */
	private boolean waitCancelFlag = false;
	private Handler waitCancelHandler = new Handler();
	private Handler waitConnectedHandler = new Handler();	
	/**
	 * preBleStatus is updated at the end of each handled status change, so the branches in
	 * onUpdateStatus compare the new status with the one before it.
	 */
	private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private Handler waitDisconnectHandler = new Handler();
	/**
	 * Counts rnbWaitDisconnect runs; at 10 the manager is force-closed.
	 */
	private int intDisconnectCount = 0;	
	
	/**
	 * Builds the screen in order: custom title (requested before setContentView, as Android
	 * requires), mode-dependent title bar, date header, picker, receivers, then initial data and
	 * BLE setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bp_add);
		if(getIntent()!=null) {
			// Without the extra the screen opens in new-record mode.
			NewOrEdit=getIntent().getBooleanExtra("NewOrEdit",true);
			strReceiveDate = (BloodPressureData)getIntent().getParcelableExtra("date");
		}
		View tabview = (View) findViewById(R.id.fragment_tab);
        CommonFunction.setFragmentTab(tabview, 4);
		if ( customTitleSupported ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		}
		RelativeLayout shareLayout = (RelativeLayout)findViewById(R.id.rl_btnshare);
		if(shareLayout != null) {
			shareLayout.setVisibility(View.VISIBLE);
		}
		RelativeLayout setLayout = (RelativeLayout)findViewById(R.id.rl_btnSet);
		if(setLayout != null) {
			setLayout.setVisibility(View.GONE);
		}
		RelativeLayout TitleBar = (RelativeLayout)findViewById(R.id.rlTitleBarNew);
		if(TitleBar != null) {
			// In edit mode the list and chart buttons are removed from the title bar, and in
			// landscape the menu button as well.
			if(!NewOrEdit) {
				TitleBar.removeView(findViewById(R.id.rl_btnlist));
				TitleBar.removeView(findViewById(R.id.rl_btnchart));
				if(orient == Configuration.ORIENTATION_LANDSCAPE) {
					TitleBar.removeView(findViewById(R.id.rl_btnMenu));
				}
			}
		}
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
        if (myTitleText != null) {
        	if(NewOrEdit) {
        		myTitleText.setText(R.string.strNewBPRecord); 
        	}
        	else {
        		myTitleText.setText(R.string.strEditBPRecord); 
        	}	            
        }
		tx_bpbtstatus = (TextView)findViewById(R.id.tx_bpbtstatus);
		tx_bpWarningMessage = (TextView)findViewById(R.id.tx_bpWarningMessage);
		
		setNotUploadCount();		
		
		// Temporary value; loadeditBPdata below overwrites strDate with the loaded record's date.
		strDate = getdatetime.getDateTime();			
		SetDateText(strDate);
		BpView = (ThreeItemPicker)findViewById(R.id.DatePicker_bp);
		tvBPRemark = (TextView)findViewById(R.id.BPremark);		
		tvBPRemark.setOnClickListener(new View.OnClickListener() {
			// Both strings are captured once when the listener is created, so the comparison uses
			// the remark text as it was in onCreate, before loadeditBPdata fills it.
			String name = tvBPRemark.getText().toString();
			String origVal = getResources().getText(R.string.strHint).toString();
			@Override
			public void onClick(View v) {
				if(name.equals(origVal)){
					tvBPRemark.setText("");
				}
			}
		});
		
		
		LinearLayout noteLinearLayout = (LinearLayout)findViewById(R.id.linearLayout_note);
		noteLinearLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(NewOrEditBloodPressure.this, BPInfoActivity.class);
				startActivity(intent);
			}
		});
		
		// Lets another screen hand over a result message to show on arrival; Back sends the same
		// "upload_msg" extra to BP_list.
		if(getIntent().getStringExtra("upload_msg")!=null){
			alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}		
		setBpReachedRate();
		
		// The four service-result receivers registered here are unregistered in onDestroy; each
		// filter matches one broadcast action plus the default category.
		IntentFilter ifAddBloodPressureRecordService = new IntentFilter(AddBloodPressureRecordService);
		IntentFilter ifUpdateBloodPressureRecordService = new IntentFilter(UpdateBloodPressureRecordService);
		ifAddBloodPressureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		ifUpdateBloodPressureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onAddBloodPressureRecordService, ifAddBloodPressureRecordService);
        registerAppReceiver(onUpdateBloodPressureRecordService, ifUpdateBloodPressureRecordService);
        IntentFilter ifDownLoadBPRecordService = new IntentFilter(DownLoadBPRecordService);
		ifDownLoadBPRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onDownLoadBPRecordService, ifDownLoadBPRecordService);
        IntentFilter ifSendEmailToEmergentContactPersonByBPService = new IntentFilter(SendEmailToEmergentContactPersonByBPService);
        ifSendEmailToEmergentContactPersonByBPService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onSendEmailToEmergentContactPersonByBPService, ifSendEmailToEmergentContactPersonByBPService);

		mybtBtn = (ImageButton)findViewById(R.id.bt_bp);					

		if(NewOrEdit){
			//新增資料時，下載最新的血壓紀錄。
			if(commonfun.haveInternet(this, false)) {
				BP_record_downloading = true;
				Intent i = new Intent();
				i.setClass(NewOrEditBloodPressure.this, DownLoadBPRecordService.class);
				startService(i);
			}
			
			// The picker is pre-filled with the newest stored reading, but its date is replaced by
			// the current time so a save creates a new timestamp.
			BloodPressureData latestBPRecord = dbHelper.getBPRecordNewest(userinfo
					.getUserName());
            strDate = getdatetime.getDateTime();
            latestBPRecord.setDate(strDate);
			loadeditBPdata(latestBPRecord);
			// Time fields are cut from fixed positions, so strDate must have the zero-padded
			// layout produced by getDateTime.
			mYear=Integer.valueOf(strDate.substring(0,4));
			mMonth=Integer.valueOf(strDate.substring(5,7));
			mDay=Integer.valueOf(strDate.substring(8,10));
			mHour=Integer.valueOf(strDate.substring(11,13));
			mMinute=Integer.valueOf(strDate.substring(14,16));
			mybtBtn.setVisibility(View.VISIBLE);
			tabview.setVisibility(View.VISIBLE);
		}else{
			loadeditBPdata(strReceiveDate);
			mYear=Integer.valueOf(strReceiveDate.getDate().substring(0,4));
			mMonth=Integer.valueOf(strReceiveDate.getDate().substring(5,7));
			mDay=Integer.valueOf(strReceiveDate.getDate().substring(8,10));
			mHour=Integer.valueOf(strReceiveDate.getDate().substring(11,13));
			mMinute=Integer.valueOf(strReceiveDate.getDate().substring(14,16));
			mybtBtn.setVisibility(View.INVISIBLE);
			tabview.setVisibility(View.GONE);
		}		
		initialBle();
	}
	
	/**
	 * On API 33 and above the receiver is registered as not exported, so only broadcasts from
	 * inside the app reach it; older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Keeps the screen on and shows it over the lock screen while waiting for the meter;
	 * initialBleStatus undoes this through releaseScreenOn.
	 */
	private void setScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	private void releaseScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	/**
	 * Clears any registered device profiles and registers four blood-pressure meter types, so the
	 * next scan can match any of them; onCallBTbp calls it before every scan.
	 */
	private void setupBleDevice() {
		Log.d(TAG, "setupBleDevice()");
		if(mBLEManager != null) {
			mBLEManager.clearAllDevice();
			// BP822BleDevice
			BP822BleDevice bp822BleDevice = new BP822BleDevice();
			mBLEManager.addDevice(bp822BleDevice.bleDevice);
			// BPTrulyBleDevice
			BPTrulyBleDevice bpTrulyBleDevice = new BPTrulyBleDevice();
			mBLEManager.addDevice(bpTrulyBleDevice.bleDevice);
			// BPTruly2BleDevice
			BPTruly2BleDevice bpTruly2BleDevice = new BPTruly2BleDevice();
			mBLEManager.addDevice(bpTruly2BleDevice.bleDevice);
			// BPLS802BleDevice
			BPLS802BleDevice bpLs802BleDevice = new BPLS802BleDevice();
			mBLEManager.addDevice(bpLs802BleDevice.bleDevice);
		}
	}
	
	/**
	 * Gets the BLE manager singleton and attaches bleCallback with the application context; if no
	 * manager is returned the Bluetooth button is disabled. onDestroy calls uninitial on it.
	 */
	private void initialBle() {
		Log.d(TAG, "initialBle()");
		mBLEManager = BLEManager.getInstance();
		if(mBLEManager != null) {
			mBLEManager.Initial(this.getApplicationContext(), bleCallback);
			// 初始化狀態
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		}
		else {
			mybtBtn.setEnabled(false);
		}
	}
	
	/**
	 * Starts a scan session if Bluetooth is supported and on; if it is off, it asks the user to
	 * enable it and onActivityResult calls this method again after a positive answer.
	 */
	private void initialBleScan() {
		Log.d(TAG, "initialBleScan()");
		if(mBLEManager != null) {
			// 初始化狀態
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			if(mBLEManager.isSupportBluetooth()) {
				if ( mBLEManager.isBluetoothAvailable() ) {
					mybtBtn.setEnabled(true);
					LeSupport = true;
					// BLE Scan
 					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(blnBtOn) {
								if(Build.VERSION.SDK_INT < 21) {
									mBLEManager.scanLeDevice(true);
								}
								else {
									mBLEManager.scanLeDevice21(true);
								}
							}
						}
					}, 1000);
 					
 					bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
 					blnBtOn = true;
					mybtBtn.setBackgroundResource(R.drawable.bt_button);
                    //若螢幕鎖住，則開啟螢幕
					setScreenOn();
                    //開始啟動血壓計搜尋中
                    if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
                        BTprogressDialog.dismiss();
                    }
                    if (BTprogressDialog == null) {
                        BTprogressDialog = new ProgressDialog(this);                       
                    }
                    BTprogressDialog.setTitle(getResources().getString(R.string.search_BT_meter));
                    BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                    BTprogressDialog.setCancelable(false);
                    BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	cancelBle();
                        }
                    });
                    BTprogressDialog.show();
					
					// Four rnbReScan runs are queued at 15, 30, 45 and 60 seconds; the first three
					// restart the scan and the fourth gives up. onDiscoverDevice removes all
					// pending ones once a meter is seen.
					intScanRepeaterCount = 0;
		            // 每15秒將掃描重置一次，最大持續時間60秒
					scanHandler.postDelayed(rnbReScan, 15000);
					scanHandler.postDelayed(rnbReScan, 30000);
					scanHandler.postDelayed(rnbReScan, 45000);
					scanHandler.postDelayed(rnbReScan, 60000);
				}
				else {
					// 設定藍芽為開啟狀態
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
			else {
				mybtBtn.setEnabled(false);
			}
		}
		else {
			mybtBtn.setEnabled(false);
		}
	}
	
	/**
	 * Common reset of the BLE session: cancels the rescan, cancel-wait, connect-timeout and
	 * disconnect-retry timers, clears the flags, dismisses both dialogs and releases the screen.
	 * It neither stops a scan nor closes the manager; callers do that first. Runnables posted on
	 * mHandler stay queued but check blnBtOn or bleStatus, which are now false and idle.
	 */
	private void initialBleStatus() {
		Log.d(TAG, "initialBleStatus()");
		mybtBtn.setEnabled(true);
		intDisconnectCount = 0;
		waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
		scanHandler.removeCallbacks(rnbReScan);
		waitCancelHandler.removeCallbacks(rnbWaitCancel);
		waitConnectedHandler.removeCallbacks(rnbWaitConnected);
		bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		blnBtOn = false;
		waitCancelFlag = false;
		//解除等待進度
		if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
			waitProgressDialog.dismiss();
		}
        if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
            BTprogressDialog.dismiss();
        }
        mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
		//取消螢幕常亮設定
		releaseScreenOn();
	}
	
	/**
	 * Ends the session according to bleStatus. While scanning it stops the scan and waits 3 s;
	 * while connecting or disconnecting it waits 5 s; when connected, in error or disconnected it
	 * closes at once. waitCancelFlag is set after initialBleStatus because the reset clears it.
	 */
	private void cancelBle() {
		Log.d(TAG, "cancelBle() bleStatus=" + bleStatus);
    	if(bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
			// 停止搜尋
			if(mBLEManager != null) {
				if(Build.VERSION.SDK_INT < 21) {
					mBLEManager.scanLeDevice(false);
				}
				else {
					mBLEManager.scanLeDevice21(false);
				}
			}
			// 初始化狀態
			initialBleStatus();
			// 設定等待3秒
			waitCancelFlag = true;
			showCancelWaitDialog(3000);
		}
		else if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED
				|| bleStatus == BluetoothStatus.BLE_ERROR
				|| bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
			// 強制關閉
			if(mBLEManager != null) {
				mBLEManager.close();
			}
			// 初始化狀態
			initialBleStatus();
		}
		else if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING
				|| bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING) {
			// 初始化狀態
			initialBleStatus();
			// 設定等待5秒
			waitCancelFlag = true;
			showCancelWaitDialog(5000);
		}
	    else {
			// 初始化狀態
			initialBleStatus();
	    }
	}
	
	/**
	 * Ending the session here keeps the meter from running while the screen is not visible; a
	 * still-open upload dialog is cancelled too.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop", "onStop");
		if(LeSupport) {
    		if(blnBtOn) {
    			cancelBle();
    		}
		}
        if ( progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.cancel();
        }
	}

	/**
	 * Cancels BLE whenever Bluetooth was set up, even without an active session, then unregisters
	 * all four receivers from onCreate and releases the manager.
	 */
	public void onDestroy()
    {
        super.onDestroy();
		Log.i(TAG, "onDestroy()");
		if(LeSupport) {
    		cancelBle();
		}
        unregisterReceiver(onAddBloodPressureRecordService);
        unregisterReceiver(onUpdateBloodPressureRecordService);
        unregisterReceiver(onDownLoadBPRecordService);
        unregisterReceiver(onSendEmailToEmergentContactPersonByBPService);
		if(mBLEManager != null) {
			mBLEManager.uninitial();
		}
    }
    
    /**
     * Only clears blnBtOn, so scan runnables still queued from before the pause will not start a
     * scan.
     */
    @Override
    public void onResume() {
    	Log.i("onResume", "onResume");
        super.onResume();
		if(LeSupport) {
    		if(blnBtOn) {
    			blnBtOn = false;
    		}
		}
    }
    
    /**
     * Cancels an active session when the screen loses focus.
     */
    @Override
    public void onPause() {
    	Log.i("onPause", "onPause");
        super.onPause();
		if(LeSupport) {
    		if(blnBtOn) {
    			cancelBle();
    		}
		}
    }
    
	//設定週達成率
	private void setBpReachedRate() {
		// The week runs from midnight on the locale's first day of the week to six days later,
		// both dates as yyyy/MM/dd. The rate is count*100/target, clamped to 100, and 0 when the
		// target is not positive. Example: 3 readings against a target of 7 give 42.857, shown as
		// "42.9%"; 9 against 7 give 128.6, shown as "100.0%".
		bpReachedRateTv = (TextView)this.findViewById(R.id.textView_reachedRate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		//週達成率的日期
		resultCalendar = Calendar.getInstance();
		resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
		resultCalendar.clear(Calendar.MINUTE); 
		resultCalendar.clear(Calendar.SECOND); 
		resultCalendar.clear(Calendar.MILLISECOND);
		// Setting DAY_OF_WEEK to the first day of the week moves the date back to the start of the
		// current week; the time fields cleared above make it midnight.
		resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
		
		String strStartDate = dateFormat.format(resultCalendar.getTime());
		resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
		resultCalendar.add(Calendar.DAY_OF_YEAR, -1);		
		String strEndDate = dateFormat.format(resultCalendar.getTime());
		Log.d("setBpReachedRate", "strStartDate=" + strStartDate + " strEndDate=" + strEndDate);

		
		int count = dbHelper.getBpCountByDate(strStartDate, strEndDate, userinfo.getUserName());
		Log.d("setBpReachedRate", "setBpReachedRate count=" + count);
		// The value from getReminderSetting("0") is the denominator of the rate.
		int measureTimes = dbHelper.getReminderSetting("0");
		float bpReachedRate;
		if(measureTimes > 0) {			
			bpReachedRate = count*100.0F/measureTimes;
		}
		else {
			bpReachedRate = 0;
		}
		Log.d("setBpReachedRate", "bpReachedRateTv=" + bpReachedRate);
		String str = getResources().getString(R.string.week_achieved);
		if(bpReachedRate > 100){
			bpReachedRate = 100;
		}
		bpReachedRateTv.setText(str + String.format("%.1f", bpReachedRate)  + "%");
	}
    
	//設定未上傳的血壓紀錄數
	public void setNotUploadCount(){
		// Header text is a prefix, the number of this user's records not yet uploaded, and a
		// suffix; it is refreshed by Back after each save.
		int count = dbHelper.getNotUploadBPRecordCountByUserName(userinfo.getUserName());
		tvUnuploadCount = (TextView)findViewById(R.id.tvHeader); 
		tvUnuploadCount.setText(getResources().getString(R.string.BPRecord_)+String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
	}
	
	/**
	 * Loads one record into the screen: date header without seconds, picker positions, remark,
	 * identifiers and warning text. Values must be numeric strings, since Integer.valueOf throws
	 * otherwise.
	 */
	private void loadeditBPdata(BloodPressureData BPDate)  {
		strDate=BPDate.getDate();
		// Drops seconds: a time with three colon parts keeps only the first two, so "HH:mm:ss"
		// becomes "HH:mm".
		if(strDate.split(":").length>2){
			strDate = strDate.split(":")[0]+ ":" + strDate.split(":")[1];
		}		
		SetDateText(strDate);
		recordId=BPDate.getRecordId();
		strOrgDate=BPDate.getDate();
		// Index = value minus the array's first entry; if threepicker_sbp started at 60, an SBP of
		// 120 would select index 60.
		int edit_strsbp_index = Integer.valueOf(BPDate.getSBP())-Integer.valueOf(getResources().getStringArray(R.array.threepicker_sbp)[0]);
		int edit_strdbp_index = Integer.valueOf(BPDate.getDBP())-Integer.valueOf(getResources().getStringArray(R.array.threepicker_dbp)[0]);
		int edit_strpulse_index = Integer.valueOf(BPDate.getPulse())-Integer.valueOf(getResources().getStringArray(R.array.threepicker_pulse)[0]);
		BpView.setItem(edit_strsbp_index, edit_strdbp_index, edit_strpulse_index);
		tvBPRemark.setText(BPDate.getRemark());
		ServerId=BPDate.getServerId();
		// The same three-way warning block appears in InsertBloodPressureData and BThandler, with
		// the irregular-pulse note appended when the flag is 1.
		int bphigh=BpOverHighorLow(BPDate);
		if(bphigh==1){
			tx_bpWarningMessage.setTextColor(RED);
			tx_bpWarningMessage.setText(R.string.BP_too_high);
		}else if(bphigh==-1){
			tx_bpWarningMessage.setTextColor(RED);
			tx_bpWarningMessage.setText(R.string.BP_too_low);
		}else {
			tx_bpWarningMessage.setTextColor(BLUE);					            	
			tx_bpWarningMessage.setText(R.string.BP_normal);
		}
		if(BPDate.getIRPDFlag() == 1) {
			String message = tx_bpWarningMessage.getText().toString() + " " + getResources().getString(R.string.irregular_pulse); 
			tx_bpWarningMessage.setText(message);
		}
	}

	/**
	 * Layout click handler for the time header.
	 */
	public void CheckTime(View v){
        showDateTimeDialogWithWheel();
    }
	

	/**
	 * The positive button parses the picker's result at the same fixed positions as onCreate, so
	 * the picker must return that zero-padded layout. strDate stores it without seconds, and
	 * seconds are added when saving.
	 */
	protected void showDateTimeDialogWithWheel() {
        final DateTimePicker dt = new DateTimePicker(this,365,5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.measure_time);
        dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour +":" + mMinute );
        builder.setView(dt);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String setDate = dt.getDateTime();
            	mYear=Integer.valueOf(setDate.substring(0,4));
    			mMonth=Integer.valueOf(setDate.substring(5,7));
    			mDay=Integer.valueOf(setDate.substring(8,10));
    			mHour=Integer.valueOf(setDate.substring(11,13));
    			mMinute=Integer.valueOf(setDate.substring(14,16));
            	strDate = setDate;
            	SetDateText(setDate);
            }
        });
        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
	
	
    /**
     * Renders the label in black and the time in blue through HTML font tags.
     */
    protected void SetDateText(String strTarget){ 
		String strMsg = "<font color='#000000'>" + getResources().getString(R.string.measure_time) + ": </font><font color='#385487'>"+strTarget+"</font>";   
        ((TextView)findViewById(R.id.tv_bpAddHeader)).setText(Html.fromHtml(strMsg), TextView.BufferType.SPANNABLE);       
	}
	/**
	 * Save button in the title bar.
	 */
	public void onClickTitleBarButton(View v) {
		InsertBloodPressureData();		
	}
	/**
	 * Reverses the picker mapping (first array entry plus index), builds the record with strDate
	 * plus the current second, and writes it locally. Online, a new record triggers upload of
	 * every record of this user not yet uploaded, and an edit sends only this one. Offline, Back
	 * reports no internet. The warning text is then recomputed from the saved values.
	 */
	private void InsertBloodPressureData() {
		String new_strsbp = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_sbp)[0]) +BpView.getSBPIdx());
		String new_strdbp = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_dbp)[0]) +BpView.getDBPIdx());
		String new_strpulse = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_pulse)[0]) +BpView.getPulseIdx());
		String memo = tvBPRemark.getText().toString();
		BloodPressureData bp;
		if(commonfun.haveInternet(this,false)){
					bp = new BloodPressureData(userinfo.getUserName(),strDate+":"+getdatetime.getSecond(),new_strsbp,new_strdbp,new_strpulse,memo,ServerId,1,recordId,irFlag?1:0);
					SaveInLocal(bp);
					if(NewOrEdit && ok_add){
						Log.i("xxx", "(NewOrEdit && ok_add), " + NewOrEdit + ", " + ok_add);
						BloodPressureData[] bpList = dbHelper.getNotUploadBPRecordByUserName(userinfo.getUserName(),null);
						UploadBysService(bpList);
					}else if(!NewOrEdit && ok_update){
						UpdateBysService(bp);
					}
		}else{
					bp = new BloodPressureData(userinfo.getUserName(),strDate+":"+getdatetime.getSecond(),new_strsbp,new_strdbp,new_strpulse,memo,ServerId,1,recordId,irFlag?1:0);
					SaveInLocal(bp);
					if((NewOrEdit && ok_add) || (!NewOrEdit && ok_update)){
						Back(getResources().getString(R.string.no_internet_now));
					}
		}
		int bphigh=BpOverHighorLow(bp);
		if(bphigh==1){
			tx_bpWarningMessage.setTextColor(RED);
			tx_bpWarningMessage.setText(R.string.BP_too_high);
		}else if(bphigh==-1){
			tx_bpWarningMessage.setTextColor(RED);							            	
			tx_bpWarningMessage.setText(R.string.BP_too_low);
		}else {
			tx_bpWarningMessage.setTextColor(BLUE);							            	
			tx_bpWarningMessage.setText(R.string.BP_normal);
		}
		if(bp.getIRPDFlag() == 1) {
			String message = tx_bpWarningMessage.getText().toString() + " " + getResources().getString(R.string.irregular_pulse); 
			tx_bpWarningMessage.setText(message);
		}
	}
	
	/**
	 * New records are inserted; edits update the row found by strOrgDate and recordId. Any
	 * exception is shown as a toast and leaves the ok flag unchanged, so no service starts.
	 */
	private void SaveInLocal(BloodPressureData BP){
		try {
			if (NewOrEdit) {
				dbHelper.addBloodPressure(BP);
				ok_add = true;
				Log.i(TAG, "儲存成功");
			}else {
				dbHelper.updatebpRecord(BP,strOrgDate,recordId);
				ok_update = true;
			}
		}catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shows a modal progress dialog that the add receiver or onStop dismisses; the records travel
	 * as the "BPDatas" array extra.
	 */
	private void UploadBysService(BloodPressureData[] bp){
		progressDialog =ProgressDialog.show(this,"",getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, AddBloodPressureRecordService.class);
		intent.putExtra("BPDatas", bp);
		startService(intent);
	}
	/**
	 * Sends the single edited record wrapped in a one-element array, the same extra shape the add
	 * service receives, plus this class's name as "FromActivity".
	 */
	private void UpdateBysService(BloodPressureData bp){
		progressDialog =ProgressDialog.show(this,"",getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, UpdateBloodPressureRecordService.class);
		intent.putExtra("FromActivity", NewOrEditBloodPressure.class.toString());
		intent.putExtra("BPDatas", new BloodPressureData[]{bp});
		startService(intent);
	}
	
	
	/**
	 * Upload result codes: "0" reports success through Back and, for a new record, notifies
	 * related contacts; "2" logs the user out and forces the login screen through a non-cancelable
	 * dialog; anything else reports failure through Back.
	 */
	BroadcastReceiver onAddBloodPressureRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //判斷取得上傳服務結果
    		if ( progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.cancel();
    		}
            String result = intent.getExtras().getString("result").trim();
	        if(result.equals("0")){
	        	Back(getResources().getString(R.string.BPRecord_upload));
	        	if(NewOrEdit){
	        		InformRelatedParty();
	        	}
	        }	
	        else if(result.equals("2")){
	            // The login user is read before logoutUser so the user name can still be passed to
	            // the login screen.
	            UserInfo userinfo = dbHelper.getLoginUserInfo();
	        	dbHelper.logoutUser();	            	
	            Intent it = new Intent();
	            it.putExtra("name", userinfo.getUserName());
	            it.setClass(NewOrEditBloodPressure.this, login.class);
	            AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditBloodPressure.this);
	            View msgView = LayoutInflater.from(NewOrEditBloodPressure.this).inflate(R.layout.center_text_dialog,null);
	            TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
	            tvMessage.setText(getString(R.string.cert_error));
	            builder.setView(msgView);
	            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
		            	startActivity(it);
		            	finish();
	                }
	            });
				AlertDialog dialog = builder.create();
		    	dialog.setCanceledOnTouchOutside(false); 
		    	dialog.setCancelable(false);
				dialog.show();
	        }
	        else{
		        Back(getResources().getString(R.string.BPRecord_upload_failed));
	        }
        }
    };
    
    /**
     * Same result handling as the add receiver, except that a successful update does not notify
     * contacts.
     */
    BroadcastReceiver onUpdateBloodPressureRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    		if ( progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.cancel();
    		}
            String result = intent.getExtras().getString("result").trim();
	        if(result.equals("0")){
	        	Back(getResources().getString(R.string.BPRecord_upload));
	        }
	        else if(result.equals("2")){
	            UserInfo userinfo = dbHelper.getLoginUserInfo();
	        	dbHelper.logoutUser();	            	
	            Intent it = new Intent();
	            it.putExtra("name", userinfo.getUserName());
	            it.setClass(NewOrEditBloodPressure.this, login.class);
	            AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditBloodPressure.this);
	            View msgView = LayoutInflater.from(NewOrEditBloodPressure.this).inflate(R.layout.center_text_dialog,null);
	            TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
	            tvMessage.setText(getString(R.string.cert_error));
	            builder.setView(msgView);
	            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
		            	startActivity(it);
		            	finish();
	                }
	            });
				AlertDialog dialog = builder.create();
		    	dialog.setCanceledOnTouchOutside(false); 
		    	dialog.setCancelable(false);
				dialog.show();
	        }
	        else{
		        Back(getResources().getString(R.string.BPRecord_upload_failed));
	        }
        }
    };
    
    private void SendEmailToEmergentContactPerson(String userName,String date,String language,String type,String sbp,String dbp,String pulse){
    }
    
    
    
    BroadcastReceiver onSendEmailToEmergentContactPersonByBPService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String result = intent.getStringExtra("result");
        	if(result != null){
        		if(result.equals("0")){
        		}
        	}
        }
    };
    
    /**
     * Clears the download flag so scanning is allowed again. On "0" it reloads the newest record
     * with the current time and recomputes the weekly rate; otherwise it shows a toast.
     */
    BroadcastReceiver onDownLoadBPRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	BP_record_downloading = false;
        	if(intent.getStringExtra("result").equals("0")){
        		Log.i("onDownLoadBloodPressureRecordService", "DownLoad Success");
        		BloodPressureData latestBPRecord = dbHelper.getBPRecordNewest(userinfo.getUserName());
        		strDate = getdatetime.getDateTime();
        		latestBPRecord.setDate(strDate);
        		loadeditBPdata(latestBPRecord);
        		setBpReachedRate();
        	}else{
        		Log.i("onDownLoadBloodPressureRecordService", "DownLoad Fail");
        		Toast.makeText(NewOrEditBloodPressure.this, R.string.cannot_connect_to_internet, 2000).show();
        	}
        }
    };
    
    
    
    /**
     * Sends msg by mail to strEmail with the latest-measurement subject; a null address sends
     * nothing, and exceptions are only logged.
     */
    private void SendMailToRelatedParty(String strEmail, String msg) { 
    	if(strEmail!=null){
	    	try { 
	            GmailSender sender = new GmailSender("sender@mail.example", "PASSWORD_PLACEHOLDER"); 
	            sender.sendMail(getResources().getString(R.string.latest_measure_BP), 
	            				msg,
	            				"sender@mail.example",
	            				strEmail
	            				); 
	        } catch (Exception e) { 
	            Log.e("SendMail", e.getMessage(), e); 
	        } 
    	}
    }
    
    
    /**
     * Sends msg as one text message; a null number sends nothing, and failures are logged and
     * shown as a toast.
     */
    private void SendSMSToRelatedParty(String strPhone, String msg) {
    	if(strPhone!=null){
	    	try{
		        SmsManager smsManager = SmsManager.getDefault();  
		        smsManager.sendTextMessage(strPhone, null, msg, null, null); 
	    	} catch (Exception e) { 
	            Log.e("SendSMS", e.getMessage(), e); 
	            Toast.makeText(getApplicationContext(),
	                    R.string.failed_sending_message,
	                    Toast.LENGTH_SHORT).show();
	        } 
    	}
    }
    
    /**
     * Returns +1 if SBP >= 140 or DBP >= 90, and -1 if SBP < 90 or DBP < 60; the low test runs
     * second and wins. Examples: 150/95 gives +1, 150/55 gives -1, 139/89 and 90/60 give 0.
     */
    private int BpOverHighorLow(BloodPressureData bp){
    	int spb=Integer.valueOf(bp.getSBP());
    	int dpb=Integer.valueOf(bp.getDBP());
    	int result=0;
    	if(spb>=140 || dpb>=90){
    		result=+1;
    	}
    	if(spb<90 || dpb<60){
    		result=-1;
    	}
    	return result;
    	
    }
    /**
     * Takes the first record returned for the user and the contact settings that getConcernList
     * fills into md, builds a message whose wording follows the high/low/normal result, and picks
     * a language code from the locale. Whether contacts are notified depends only on md's flags;
     * BpHighFlag is checked first, and BpMeassureFlag is consulted only when it is not 1.
     */
    private void InformRelatedParty(){
    	    		 
    	BloodPressureData[] bpList = dbHelper.getbpRecordArrayByUserName(userinfo.getUserName());
    	MemberData md = new MemberData("","","","","","","","","","","","");
    	dbHelper.getConcernList(userinfo.getUserName(), md);
                       
        BD = bpList[0];
        int bphigh=BpOverHighorLow(BD);
	    if (BD != null) {
	    	String header = getResources().getString(R.string.hello_comma);
	    	String user = BD.getUserId();
	    	String normal = getResources().getString(R.string.BP_normal);
	    	String overHigh = getResources().getString(R.string.BP_too_high);
	    	String overLow = getResources().getString(R.string.BP_too_low);
	    	String time = getResources().getString(R.string.at) + BD.getDate();
	    	String sbp = getResources().getString(R.string.systolic_BP) + ":" + BD.getSBP();
	    	String dbp = getResources().getString(R.string.diastolic_BP) + ":" + BD.getDBP();
	    	String pulse = getResources().getString(R.string.heart_beat) + ":" + BD.getPulse();
	    	String tail = getResources().getString(R.string.mail_tail) + getResources().getText(R.string.company_name) + 
	    				  getResources().getText(R.string.regards);
	    	
	    	String s = header + user + time + getResources().getString(R.string.user_latest_measurement) + "\n" + sbp + "\n" + dbp + "\n" + pulse + "\n" + tail;
	    	String s1 = header + user + time + overHigh +getResources().getString(R.string.user_latest_measurement) + "\n" + sbp + "\n" + dbp + "\n" + pulse + "\n" + tail;
	    				
	        String msg = null;
	        if(bphigh==1){
	        	msg = header + user + time + getResources().getString(R.string.user_latest_measurement) + overHigh + "\n" + sbp + "\n" + dbp + "\n" + pulse + "\n" + tail;
	        }else if(bphigh==-1){
	        	msg = header + user + time + getResources().getString(R.string.user_latest_measurement) + overLow + "\n" + sbp + "\n" + dbp + "\n" + pulse + "\n" + tail;
	        }else{
	        	msg = header + user + time + getResources().getString(R.string.user_latest_measurement) + normal + "\n" + sbp + "\n" + dbp + "\n" + pulse + "\n" + tail;
	        }
            if(msg!=null){
            	String language;
            	// Locale mapping: zh_TW gives "zh-tw", zh_CN gives "zh-cn", and every other locale
            	// gives "en-us".
            	if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
            		language="zh-tw";
            	}else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
            		language="zh-cn";
            	}else{
            		language="en-us";
            	}
            	if(md.getBpHighFlag()==1){
            		SendEmailToEmergentContactPerson(userinfo.getUserName(),BD.getDate(),language,"2",BD.getSBP(),BD.getDBP(),BD.getPulse());
	            	// Each of the two notice numbers receives the text only when it is non-empty.
	            	if(md.getNoticePhone_1().length() > 0) {
	            		SendSMSToRelatedParty(md.getNoticePhone_1(),msg);
	            	}
	            	if(md.getNoticePhone_2().length() > 0) {
	            		SendSMSToRelatedParty(md.getNoticePhone_2(),msg);
	            	} 
            	}else if(md.getBpMeassureFlag()==1){
            		SendEmailToEmergentContactPerson(userinfo.getUserName(),BD.getDate(),language,"1",BD.getSBP(),BD.getDBP(),BD.getPulse());
	            	if(md.getNoticePhone_1().length() > 0) {
	            		SendSMSToRelatedParty(md.getNoticePhone_1(),msg);
	            	}
	            	if(md.getNoticePhone_2().length() > 0) {
	            		SendSMSToRelatedParty(md.getNoticePhone_2(),msg);
	            	} 
            	}
            }
        }
	    else{
	    	Log.i("BPdatas", "BD gets nothing");
	    }
    }
    
    /**
     * Captures the whole window through the drawing cache, copying the bitmap before the cache is
     * disabled. It saves the copy to external storage, or, if that returns null, to internal
     * storage shared through a FileProvider content URI. If the provider rejects the file, fileUri
     * stays null when passed to shareCheckResult.
     */
    public void goToShare(View v){
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        String filename = "BPResult.png";
        
    	File shareFile = null;
        shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
        Uri fileUri = null;
        if(shareFile == null) { // 無法存到外部儲存空間時，改存到內部儲存空間並透過FileProvider分享
        	shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);
        	try {
        		fileUri = FileProvider.getUriForFile(this, "tw.com.draveria.fileprovider", shareFile);
	        } catch (IllegalArgumentException e) {
	            Log.d("TAG", "The file can't be shared");
	            e.printStackTrace();
	        }
        } else {
        	fileUri = Uri.fromFile(shareFile);
        }
        
        String strText = getString(R.string.from) + getString(R.string.app_name) + getString(R.string.str_share_bp_from) + "\n\n";
        String strLink = getString(R.string.str_share_link);
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
    }
    
    /**
     * Opens the history list and finishes this screen.
     */
    public void goToHistoryList(View v) {
    	Intent intent = new Intent();
        intent.setClass(this, BP_list.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Opens the chart screen and finishes this screen.
     */
    public void goToChartActivity(View v){
    	Intent intent = new Intent();
        intent.setClass(this, BP_chart.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back returns an edit to the history list in edit mode, and a new entry to the main page;
     * this screen finishes in both cases.
     */
    @Override
    public void onBackPressed(){
        if(!NewOrEdit){
            Intent intent = new Intent();
            intent.setClass(this, BP_list.class);
            intent.putExtra("NewOrEdit",false);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent();
            intent.setClass(this, MyMainPage.class);
            startActivity(intent);
            finish();
            
        }
    }
	
	/**
	 * After a save or service result: a new entry refreshes the rate, the unuploaded count and the
	 * picker (newest record, current time), and shows msg unless it is empty. An edit returns to
	 * the list, which shows msg through its "upload_msg" extra.
	 */
	public void Back(String msg){
		if (NewOrEdit) {
			setBpReachedRate();
			setNotUploadCount();
            BloodPressureData latestBPRecord = dbHelper.getBPRecordNewest(userinfo
                    .getUserName());
            strDate = getdatetime.getDateTime();
            latestBPRecord.setDate(strDate);
            loadeditBPdata(latestBPRecord);	
			if(msg.length()>0){
				alertDialog = getAlertMessageDialog("", msg);
				alertDialog.show();
			}
		}else {
			Intent intent = new Intent();
			intent.setClass(NewOrEditBloodPressure.this, BP_list.class);
			intent.putExtra("NewOrEdit", false);
			intent.putExtra("upload_msg", msg);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Builds a centred message dialog whose only button closes it; the title argument does not
	 * reach the dialog.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditBloodPressure.this);
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return builder.create();
	}

	@Override
	public void run() { 
	} 	
    
    /**
     * First posted 2 s after a reading arrives. Each run increments the counter and, below 10,
     * asks the manager to disconnect and reposts itself 1 s later on a fresh handler stored in the
     * field, so initialBleStatus can remove it. The tenth run, about 11 s after the reading,
     * force-closes and resets.
     */
    final Runnable rnbWaitDisconnect =new  Runnable() { 
        public void run() { 
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
					Log.d(TAG, "rnbWaitDisconnect intDisconnectCount=" + intDisconnectCount);
					intDisconnectCount++;
					if(intDisconnectCount < 10) {
						if(mBLEManager != null) {
							mBLEManager.disconnectDevice();
						}
						waitDisconnectHandler = new Handler();
						waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);							
					}
					else {
						// 斷線重試次數用完時強制關閉
						if(mBLEManager != null) {
							mBLEManager.close();
						}
						initialBleStatus();
					}
                }
            }); 
        } 
    };
    
	/**
	 * Fires 3 or 5 s after cancelBle, as set in showCancelWaitDialog, then closes the manager and
	 * resets, which also dismisses the wait dialog.
	 */
	final Runnable rnbWaitCancel = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	if(mBLEManager != null) {
			    		mBLEManager.close();
			    	}
					// 初始化狀態
					initialBleStatus();
				}
			});
		}
	};
    
	/**
	 * Connection timeout posted 5 s after CONNECTING; if the status is still CONNECTING, it
	 * closes, resets and starts a fresh scan 500 ms later.
	 */
	final Runnable rnbWaitConnected = new Runnable() {
		public void run() {
			if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				    	if(mBLEManager != null) {
				    		mBLEManager.close();
				    	}
				    	// 初始化狀態
						initialBleStatus();
				    	// 重新啟動掃描
 						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								initialBleScan();
							}
						}, 500);
					}
				});
			}
		}
	};

    /**
     * Acts only during an active session. Runs 1 to 3 stop the scan and restart it after count*2
     * s, provided the status is still SCANNING (2, 4 and 6 s). Run 4 stops the scan, resets and
     * asks the user to try again.
     */
    Runnable rnbReScan = new Runnable() { 
        public void run() { 
        	if(blnBtOn) {
    			intScanRepeaterCount++;
                if (intScanRepeaterCount < 4) {
                	if(Build.VERSION.SDK_INT < 21) {
                		mBLEManager.scanLeDevice(false);
                	}
                	else {
                		mBLEManager.scanLeDevice21(false);
                	}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
								if(Build.VERSION.SDK_INT < 21) {
									mBLEManager.scanLeDevice(true);
								}
								else {
									mBLEManager.scanLeDevice21(true);
								}
							}
						}
					}, intScanRepeaterCount*1000*2);
                    Log.i(TAG, "rnbReScan " + intScanRepeaterCount);
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mBLEManager != null) {
	    		            	if(Build.VERSION.SDK_INT < 21) {
	    		            		mBLEManager.scanLeDevice(false);
	    		            	}
	    		            	else {
	    		            		mBLEManager.scanLeDevice21(false);
	    		            	}
                            }
                            // 初始化狀態
                            initialBleStatus();
                            Toast.makeText(NewOrEditBloodPressure.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
        	}
        }
    };
	
	//接收藍芽資料後更新UI元件
	Handler BThandler = new Handler(){
		// UI updates for meter events. Code 2 is sent by the reading callback with BD already
		// filled: it shows the values, sets the time to now, moves the picker, updates the warning
		// and, if a new reading is pending, saves it once. Codes 1 and 3 to 5 show toasts.
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					Toast.makeText(NewOrEditBloodPressure.this, R.string.connecting_bt, 2000).show();
					tx_bpbtstatus.setText(R.string.connecting_bt);
					break;
				case 2:
					String strSBP=BD.getSBP();
					String strDBP=BD.getDBP();
					String strPulse=BD.getPulse();
					// The picker is moved unless all three values are empty strings.
					if(!(strSBP.equals("") &&
						strDBP.equals("") &&
						strPulse.equals("")) ){
						Toast.makeText(NewOrEditBloodPressure.this, 
								getResources().getString(R.string.systolic_BP) + strSBP + " mmHg, \n"
								+ getResources().getString(R.string.diastolic_BP) + strDBP + " mmHg, \n"
								+ getResources().getString(R.string.heart_beat) + strPulse + " bpm, \nirregular Pulse Detection=" + irFlag, 2000).show();
										
						
						strDate = getdatetime.getDateTime();
						SetDateText(strDate);
						int strSBP_index = Integer.valueOf(strSBP)-Integer.valueOf(getResources().getStringArray(R.array.threepicker_sbp)[0]);
						int strDBP_index = Integer.valueOf(strDBP)-Integer.valueOf(getResources().getStringArray(R.array.threepicker_dbp)[0]);
						int strPulse_index = Integer.valueOf(strPulse)-Integer.valueOf(getResources().getStringArray(R.array.threepicker_pulse)[0]);
						BpView.setItem(strSBP_index, strDBP_index, strPulse_index);
					}
					int bphigh=BpOverHighorLow(BD);
					if(bphigh==1){
						tx_bpWarningMessage.setTextColor(RED);
						tx_bpWarningMessage.setText(R.string.BP_too_high);
					}else if(bphigh==-1){
						tx_bpWarningMessage.setTextColor(RED);							            	
						tx_bpWarningMessage.setText(R.string.BP_too_low);
					}else {
						tx_bpWarningMessage.setTextColor(BLUE);							            	
						tx_bpWarningMessage.setText(R.string.BP_normal);

					}
					if(BD.getIRPDFlag() == 1) {
						String message = tx_bpWarningMessage.getText().toString() + " " + getResources().getString(R.string.irregular_pulse); 
						tx_bpWarningMessage.setText(message);
					}
					tx_bpbtstatus.setText("");
					// Clearing the flag after the save keeps a repeated message from storing the
					// same reading twice.
					if(BLEGetNewData){
						InsertBloodPressureData();
						BLEGetNewData=false;
					}
					break;
				case 3:
					Toast.makeText(NewOrEditBloodPressure.this, R.string.please_connect_BPmeter_first, 10000).show();
					tx_bpbtstatus.setText("");
					break;
				case 4:
					Toast.makeText(NewOrEditBloodPressure.this, R.string.please_connect_BPmeter_first, 2000).show();
					tx_bpbtstatus.setText("");
					break;
				case 5:
					Toast.makeText(NewOrEditBloodPressure.this, R.string.no_bt_devices, 2000).show();
					tx_bpbtstatus.setText("");
					break;
				default:
					break;
			}
		  super.handleMessage(msg);
		}
		
	};
	
	/**
	 * After the user agrees to enable Bluetooth, the scan starts again 500 ms later through
	 * initialBleScan; a refusal does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_ENABLE_BT) {
            if( resultCode == RESULT_OK) {	// BLUETOOTH Intent result OK
            	Log.d(TAG, "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
            	LeSupport = true;
            	mybtBtn.setClickable(true);
            	// BLE Scan
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mybtBtn.setEnabled(true);
						initialBleScan();
					}
				}, 500);
            }
        }
    }

	/**
	 * Toggles the session: a running one is cancelled, and a new one starts only while no record
	 * download is in progress, otherwise the tap is ignored.
	 */
	public void onCallBTbp(View view) {
		if(blnBtOn) {
			// 關閉搜尋
			cancelBle();
		}
		else {
			if(!BP_record_downloading){
				// 開始搜尋
				setupBleDevice();
				initialBleScan();
			}
		}
	}


    /**
     * Opens the Bluetooth meter guide without finishing this screen.
     */
    public void onClicBpBtUserGuide(View v){
        Intent intent = new Intent();
        intent.setClass(this, bpBtUserGuide.class);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable wait dialog and schedules rnbWaitCancel on a fresh handler held in
     * the field, so initialBleStatus can remove it. cancelBle has already run the reset, so this
     * dialog is closed only by the later reset in rnbWaitCancel.
     */
    private void showCancelWaitDialog(int time) {
		Log.d(TAG, "showCancelWaitDialog");
		runOnUiThread(new Runnable() {
			public void run() {
				waitProgressDialog = new ProgressDialog(NewOrEditBloodPressure.this);
				waitProgressDialog.setTitle(getResources().getString(R.string.processing));
				waitProgressDialog.setCancelable(false);
				waitProgressDialog.show();
		    }
		});
		waitCancelHandler = new Handler();
		waitCancelHandler.postDelayed(rnbWaitCancel, time);
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////                BLE Meter Part      /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {

        // Seeing any matching device cancels the pending rescans, so the 60-second give-up no
        // longer applies to this session.
        @Override
        public void onDiscoverDevice(BluetoothDevice bleDevice, int rssi, byte[] packet) {
            Log.d(TAG, "onDiscoverDevice " + bleDevice.getName() + " " + bleDevice.getAddress() + " " + rssi);
            // 當找到裝置的時候，把重置的倒數計時器取消
            scanHandler.removeCallbacks(rnbReScan);
        }

        @Override
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice bleDevice, com.meldarix.api.WeightScaleData weightScaleData) {

        }

		// Marks a reading as pending, then after 1 s copies it into BD and irFlag on the main
		// thread, sends code 2 to BThandler and asks the manager to disconnect. Meanwhile the
		// button is disabled and the disconnect retry loop starts after 2 s; initialBleStatus
		// re-enables the button when the session ends.
		@Override
		public void onReceiveBloodPressureMeasurementData(BluetoothDevice bleDevice, com.meldarix.api.BloodPressureData bloodPressureData) {
            final com.meldarix.api.BloodPressureData data = bloodPressureData;
            Log.d(TAG, "onReceiveBloodPressureMeasurementData SBP=" + data.getSbp() + " DBP=" + data.getDbp() + " Pulse=" + data.getPulse() + " IRR=" + data.getIrregularPulseDetection());
            BLEGetNewData = true;
            mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
		            Message msg=new Message();
		            BD.setSBP(String.valueOf(data.getSbp()));
		            BD.setDBP(String.valueOf(data.getDbp()));
		            BD.setPulse(String.valueOf(data.getPulse()));
		            BD.setIRPDFlag(data.getIrregularPulseDetection());
		            irFlag = data.getIrregularPulseDetection() == 1;
		            msg.what = 2;
		            BThandler.sendMessage(msg);
		            if(mBLEManager != null) {
		            	mBLEManager.disconnectDevice();
		            }
				}
			}, 1000);
            
            
            //當第一次取得血壓值，立即開始倒數計時，兩秒後關閉藍芽
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
                		BTprogressDialog.dismiss();
                	}
                	mybtBtn.setEnabled(false);
    				waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
    				waitDisconnectHandler = new Handler();
    				waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
			
		}

        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice bleDevice, TemperatureData temperatureData) {

        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice bleDevice, BloodGlucoseData BloodGlucoseData) {

        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice bleDevice, int sensor, byte[] data) {

        }

        @Override
        public void onReceiveLogMessage(String message) {

        }

        // All handling runs on the main thread. bleStatus is updated for every status, but
        // transitions are acted on only while a session is active. CONNECTING starts a 5 s timeout
        // and CONNECTED cancels it. DISCONNECTED after CONNECTED ends the session; otherwise it
        // closes and rescans. BLE_ERROR while scanning or connecting stops and rescans; after
        // CONNECTED without data it reports the error code and closes.
        @Override
        public void onUpdateStatus(BluetoothDevice bleDevice, final BluetoothStatus status, int result) {
            Log.d(TAG, "onUpdateStatus status=" + status +" errorCode=" + result);
            // 切換到主執行緒
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
        			//設定藍芽狀態
                	bleStatus = status;
                	if(blnBtOn) {
                		if(status == BluetoothStatus.BLE_STATUS_CONNECTING) {
		                	// BLE Connecting 5秒後無反應，重作一次
		    				waitConnectedHandler = new Handler();
		    				waitConnectedHandler.postDelayed(rnbWaitConnected, 5000);
                		}
                		else if(status == BluetoothStatus.BLE_STATUS_CONNECTED) {
		                	// BLE Connecting取消倒數
		                	waitConnectedHandler.removeCallbacks(rnbWaitConnected);
		                	if(waitCancelFlag) {
		                		// 強制關閉
		                		if(mBLEManager != null) {
		                			mBLEManager.close();
		                		}
		            			//初始化藍芽狀態
		                		initialBleStatus();
		                		return;
		                	}
		                	
    	                	// A fresh connection has no reading yet, so an error before data
    	                	// arrives is treated as a failed session.
    	                	BLEGetNewData = false;
    	                	
    	                	// 顯示接收資料
                            if (BTprogressDialog == null) {
                            	BTprogressDialog = new ProgressDialog(NewOrEditBloodPressure.this);                       
                            }
                            BTprogressDialog.setTitle(getResources().getString(R.string.receive_bp_data));
                            BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                            BTprogressDialog.setCancelable(false);
                            // The receiving dialog's cancel button force-closes without waiting,
                            // unlike the scan dialog, whose button goes through cancelBle.
                            BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                	// 強制關閉
                                	if(mBLEManager != null) {
                                		mBLEManager.close();
                                	}
                        			//初始化藍芽狀態
                                	initialBleStatus();
                                }
                            });
                            BTprogressDialog.show();
		                
	                	}
	                	else if(status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
	                		if(preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
    	                		// 強制關閉
	                			if(mBLEManager != null) {
	                				mBLEManager.close();
	                			}
    	            			//初始化藍芽狀態
	                			initialBleStatus();
	                		}
	                		else {
    	                		// 強制關閉
	                			if(mBLEManager != null) {
	                				mBLEManager.close();
	                			}
		            			//初始化藍芽狀態
	                			initialBleStatus();
		            			// 重新啟動掃描
		                    	mHandler.postDelayed(new Runnable() {
		        					@Override
		        					public void run() {
		        						initialBleScan();
		        					}
		        				}, 500);
	                		}	                		
	                	}
	                	else if(status == BluetoothStatus.BLE_ERROR) {
	                		if(preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING
	                				|| preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
    	                		// 強制關閉
	                			if(mBLEManager != null) {
	                				// A failed connection is closed, while a failed scan only has
	                				// its scan stopped, before the common reset and rescan.
	                				if(preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING){
	                					mBLEManager.close();
	                				}
	                				else {
			                			if(Build.VERSION.SDK_INT < 21) {
			                				mBLEManager.scanLeDevice(false);
			                			}
			                			else {
			                				mBLEManager.scanLeDevice21(false);
			                			}
	                				}
	                			}
    	            			//初始化藍芽狀態
	                			initialBleStatus();
		            			// 重新啟動掃描
		                    	mHandler.postDelayed(new Runnable() {
		        					@Override
		        					public void run() {
		        						initialBleScan();
		        					}
		        				}, 500);
	                		}
	                		else if(preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
		                		// 非正常斷線
	                			if(!BLEGetNewData) {
	                				String strMessage = getResources().getString(R.string.ble_please_try_again);
	    	                		Toast.makeText(NewOrEditBloodPressure.this, strMessage + " (error:" + result + ")", Toast.LENGTH_SHORT).show();
	    	                		// 強制關閉
		                			if(mBLEManager != null) {
		                				mBLEManager.close();
		                			}
		            	            // 初始化藍芽狀態
		            	            initialBleStatus();
	                			}
	                		}
	                	}
	                	// Runs after any reset in the branches above, so preBleStatus ends up
	                	// holding this status rather than idle.
	                	preBleStatus = status;
                	}
                }
            });
        }
    };
    
    ///////////////////////////////////////////////////////////////////////////////////////
    ////////////                Bottom Button Part      /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    public void goToTabMe(View view) {
    	// Tab navigation: each method reuses this.intent, opens its screen and finishes this one.
    	this.intent.setClass(this, me_main.class);
    	startActivity(this.intent);
    	finish();
    }
    
    public void goToTabMeasure(View view) {
    	// The measure, sport and meal tabs open their screens in new-record mode through the
    	// shared Bundle.
    	bData.putBoolean("NewOrEdit", true);
    	this.intent.putExtras(bData);
    	this.intent.setClass(this, wgt_add.class);
    	startActivity(this.intent);
    	finish();
    }
    
    public void goToTabSport(View view) {
    	bData.putBoolean("NewOrEdit", true);
    	this.intent.putExtras(bData);
    	this.intent.setClass(this, NewOrEditSportRecord.class);
    	startActivity(this.intent);
    	finish();
    }
    
    public void goToTabMeal(View view) {
    	bData.putBoolean("NewOrEdit", true);
    	this.intent.putExtras(bData);
    	this.intent.setClass(this, NewOrEditMealRecord.class);
    	startActivity(this.intent);
    	finish();
    }
    
    public void goToTabMenu(View view) {
    	this.intent.setClass(this, MyMainPage.class);
    	startActivity(this.intent);
    	finish();
    }
    
}
