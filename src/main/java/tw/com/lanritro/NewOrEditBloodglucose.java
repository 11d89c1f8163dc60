/*
 * Screen for entering a new blood glucose reading or editing a stored one; the "NewOrEdit" extra
 * picks the mode and the "date" extra carries the record to edit. onCreate fills the period/digit
 * picker, either from the newest stored record or from the passed record, and registers receivers
 * for the add, update, download and contact-notice services. A save goes through
 * InsertBloodGlucoseData: SaveInLocal writes the row and sets ok_add or ok_update, an upload
 * service may then start, and the service result comes back to a receiver that calls Back to
 * relaunch the right screen with a message. Meter readings arrive either through the BLE device
 * manager callback or, when LeSupport is false, through classic discovery plus run() on a worker
 * thread. Both paths put the value in GLU and post message 2 to BThandler, which loads it into the
 * picker; a BLE disconnect after a reading also saves it.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.MemberData;
import com.zendarel.service.AddBloodGlucoseRecordService;
import com.zendarel.service.DownLoadBGRecordService;
import com.zendarel.service.UpdateBloodGlucoseRecordService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.elrevik.api.BloodGlucose_Data;
import com.elrevik.api.BloodPressure_Data;
import com.elrevik.api.DeviceManagerCallback;
import com.elrevik.api.DeviceType;
import com.elrevik.api.GoldenBLEDeviceManager;
import com.elrevik.api.User_Data;
import com.elrevik.api.Weight_Data;
import com.landaNix.picker.DateTimePicker;
import com.landaNix.picker.FourItemPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.selvotor.utility.bluetooth.BluetoothChannelFactory;

import tw.com.draveria.R;

public class NewOrEditBloodglucose extends MainActivity implements Runnable {
	/**
	 * Set to true when a BLE reading arrives and consumed on disconnect, where it triggers an
	 * automatic InsertBloodGlucoseData; a new connection resets it to false.
	 */
	private boolean BLEGetNewData;
	private ProgressDialog BTprogressDialog;
	private AlertDialog alertDialog;
	private String TAG = "NewOrEditBloodglucose";
	ProgressDialog progressDialog;
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private TextView tvUnuploadCount;
	private TextView tvGLURemark;
	private FourItemPicker GLUView;
	public TextView tx_gluWarningMessage;
	public TextView tx_glubtstatus;
	private String strDate;
	private String strOrgDate;
	/**
	 * true means a new record is being created; false means the record passed in the "date" extra
	 * is being edited, which also hides the tabs, the list/chart buttons and the Bluetooth button.
	 */
	private boolean NewOrEdit = true;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mYear;
	private int mMonth;
	/**
	 * Record being edited; onCreate reads it only when NewOrEdit is false.
	 */
	private BloodGlucoseData strReceiveDate = null;
	private Thread thread;
	private static final int REQUEST_ENABLE_BT = 1;
	public final int BLUE = Color.BLUE;
	public final int RED = Color.RED;
	/**
	 * Latest meter reading: the BLE callback and run() write it, and BThandler case 2 and
	 * BpOverHighorLow read it.
	 */
	public BloodGlucoseData GLU = new BloodGlucoseData();
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothDevice device ;
	boolean isbtdevice;
	final String btDeviceName = "Taidoc-Device";
	final String btPasswd = "111111";
	private TextView bgReachedRateTv;
	private Calendar resultCalendar;
	ImageButton mybtBtn;
	/**
	 * Counts bt_runnable firings in one scan session; it is reset to 0 when a scan starts, and the
	 * fourth firing ends the session.
	 */
	private int bt_repeater;
	private boolean BT4 = false;
	private Handler bt_handler = new Handler();
	/**
	 * true while a Bluetooth scan session is running; onCallBTglu toggles on it.
	 */
	private boolean bt_on = false;
	/**
	 * Picks the path: true uses the BLE device manager, false falls back to classic discovery
	 * through foundBTReceiver.
	 */
	private boolean LeSupport = false;
	private GoldenBLEDeviceManager iBloodGlucose;
	/**
	 * true while DownLoadBGRecordService runs; onCallBTglu refuses to start a scan until
	 * onDownLoadBGRecordService clears it.
	 */
	private boolean BG_record_downloading = false;
	private boolean mScanning;
	private PowerManager.WakeLock wakeLock;
	private Handler powerHandler = new Handler();
	public static final String AddBloodglucoseRecordService = "draveria_ADD_BLOODGLUCODE_RECORD_SERVICE";
	public static final String UpdateBloodglucoseRecordService = "draveria_UPDATE_BLOODGLUCODE_RECORD_SERVICE";
	public static final String SendEmailToEmergentContactPersonByBSService = "draveria_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_SERVICE";
	public static final String DownLoadBGRecordService = "draveria_DOWN_LOAD_BLOODGLUSCOSE_SERVICE";
	/**
	 * Static array of localized period names, filled in onCreate in the same order as
	 * GLU_MeasurePeriodR, so index i is measure period i.
	 */
	public static String[] GLU_MeasurePeriod = new String[13];
	/**
	 * Order matters: BpOverHighorLow treats indexes 0, 1, 3, 5 and 12 as fasting-type periods and
	 * 2, 4, 6 as after-meal periods.
	 */
	private int[] GLU_MeasurePeriodR = { R.string.morning_time,
			R.string.before_breakfast, R.string.after_breakfast,
			R.string.before_lunch, R.string.after_lunch,
			R.string.before_dinner, R.string.after_dinner,
			R.string.before_snack, R.string.after_snack,
			R.string.before_exercise, R.string.during_exercise,
			R.string.after_exercise, R.string.before_sleep };
	private GetDateTimeUtil getdatetime = new GetDateTimeUtil();
	/**
	 * Copied from the loaded record by loadeditGLUdata and passed into every saved
	 * BloodGlucoseData, so an edit or upload refers to the same server and local rows.
	 */
	private int ServerId = 0;
	private int recordId = 0;

	/**
	 * Set only when SaveInLocal's database call returns without an exception;
	 * InsertBloodGlucoseData reads them to decide whether to upload or go back.
	 */
	private boolean ok_add = false;
	private boolean ok_update = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, otherwise Android throws; the result decides
		// whether the custom title layout is applied below.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.glu_add);
		for (int i = 0; i < 13; i++)
			GLU_MeasurePeriod[i] = getResources().getString(GLU_MeasurePeriodR[i]);
		if (this.getIntent() != null) {
			// A missing extra defaults to new-record mode.
			this.NewOrEdit = this.getIntent().getBooleanExtra("NewOrEdit", true);
			this.strReceiveDate = this.getIntent().getParcelableExtra("date");
		}

		View tabview = (View) findViewById(R.id.fragment_tab);
		CommonFunction.setFragmentTab(tabview, 4);

		if (this.NewOrEdit) {
			tabview.setVisibility(View.VISIBLE);
		} else {
			tabview.setVisibility(View.GONE);
		}
					
		/* title string is set by xml */
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_new);
		}
		
		RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.rl_btnshare);
		if(shareLayout != null){
			shareLayout.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if(setLayout != null){
			setLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout TitleBar = (RelativeLayout) findViewById(R.id.rlTitleBarNew);
		if(TitleBar != null){
			if(!NewOrEdit){
				TitleBar.removeView(findViewById(R.id.rl_btnlist));
				TitleBar.removeView(findViewById(R.id.rl_btnchart));
				// orient comes from MainActivity; in landscape the edit screen also drops the menu
				// button.
				if(orient == Configuration.ORIENTATION_LANDSCAPE){
					TitleBar.removeView(findViewById(R.id.rl_btnMenu));
				}
			}
		}
		
		/* Set title string based on mode */
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			if (this.NewOrEdit) {
				myTitleText.setText(R.string.strNewGLURecord);
			} else {
				myTitleText.setText(R.string.strEditGLURecord);
			}
		}
		// Init UI Element
		this.tx_glubtstatus = (TextView) findViewById(R.id.tx_glubtstatus);
		this.tx_gluWarningMessage = (TextView) findViewById(R.id.tx_gluWarningMessage);
		setNotUploadCount();

		// Init PickerView
		this.strDate = getdatetime.getDateTime();
		SetDateText(strDate);

		this.GLUView = (FourItemPicker) findViewById(R.id.DatePicker_glu);
		this.tvGLURemark = (TextView) findViewById(R.id.GLUremark);
		// name is captured when the listener is built, before loadeditGLUdata sets the remark, so
		// the field is cleared on click only if it showed the hint text at that moment.
		tvGLURemark.setOnClickListener(new View.OnClickListener() {
			String name = tvGLURemark.getText().toString();
			String origVal = getResources().getText(R.string.strHint)
					.toString();

			@Override
			public void onClick(View v) {
				if (name.equals(origVal)) {
					tvGLURemark.setText("");
				}
			}
		});
		LinearLayout noteLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_note);
		noteLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(NewOrEditBloodglucose.this, GLUInfoActivity.class);
				startActivity(intent);
			}
		});
		// Init UI visibility and Value
		if (NewOrEdit) {
			// New mode pre-fills the picker with the newest stored record but swaps its date for
			// now. loadeditGLUdata also copies that record's recordId and ServerId.
			BloodGlucoseData latestGLRecord = this.dbHelper.getGLRecordNewest(this.userinfo.getUserName());
			strDate = getdatetime.getDateTime();
			latestGLRecord.setDate(strDate);
			loadeditGLUdata(latestGLRecord);
			// Date fields are cut at fixed positions (year 0–3, month 5–6, day 8–9, hour 11–12,
			// minute 14–15), so the string must use zero-padded fields with single-character
			// separators.
			this.mYear = Integer.valueOf(this.strDate.substring(0, 4));
			this.mMonth = Integer.valueOf(this.strDate.substring(5, 7));
			this.mDay = Integer.valueOf(this.strDate.substring(8, 10));
			this.mHour = Integer.valueOf(this.strDate.substring(11, 13));
			this.mMinute = Integer.valueOf(this.strDate.substring(14, 16));
		}
		else {
			loadeditGLUdata(this.strReceiveDate);
			this.mYear = Integer.valueOf(this.strReceiveDate.getDate().substring(0, 4));
			this.mMonth = Integer.valueOf(this.strReceiveDate.getDate().substring(5, 7));
			this.mDay = Integer.valueOf(this.strReceiveDate.getDate().substring(8, 10));
			this.mHour = Integer.valueOf(this.strReceiveDate.getDate().substring(11, 13));
			this.mMinute = Integer.valueOf(this.strReceiveDate.getDate().substring(14, 16));
		}

		// Present when Back relaunched this screen; it shows the outcome of the previous save.
		if (getIntent().getStringExtra("upload_msg") != null) {
			alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}

		// Syncs records only in new mode with a connection; until the download receiver fires, the
		// flag blocks BLE scanning.
		if (NewOrEdit && commonfun.haveInternet(NewOrEditBloodglucose.this, false)) {
			BG_record_downloading = true;
			Intent intent = new Intent();
			intent.setClass(this, DownLoadBGRecordService.class);
			startService(intent);
		}

		// Computed from local data now and again after a successful download.
		this.setBgReachedRate();

		IntentFilter ifAddBloodglucoseRecordService = new IntentFilter(
				AddBloodglucoseRecordService);
		IntentFilter ifUpdateBloodglucoseRecordService = new IntentFilter(
				UpdateBloodglucoseRecordService);
		ifAddBloodglucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		ifUpdateBloodglucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so only broadcasts
		// from inside the app reach them; all four are unregistered in onDestroy.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onAddBloodglucoseRecordService,
					ifAddBloodglucoseRecordService, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(onUpdateBloodglucoseRecordService,
					ifUpdateBloodglucoseRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onAddBloodglucoseRecordService,
					ifAddBloodglucoseRecordService);
			registerReceiver(onUpdateBloodglucoseRecordService,
					ifUpdateBloodglucoseRecordService);
		}
		IntentFilter ifDownLoadBGRecordService = new IntentFilter(
				DownLoadBGRecordService);
		ifDownLoadBGRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadBGRecordService, ifDownLoadBGRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadBGRecordService, ifDownLoadBGRecordService);
		}

		IntentFilter ifSendEmailToEmergentContactPersonByBSService = new IntentFilter(
				SendEmailToEmergentContactPersonByBSService);
		ifSendEmailToEmergentContactPersonByBSService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onSendEmailToEmergentContactPersonByBSService, ifSendEmailToEmergentContactPersonByBSService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onSendEmailToEmergentContactPersonByBSService, ifSendEmailToEmergentContactPersonByBSService);
		}

		mybtBtn = (ImageButton) findViewById(R.id.bt_glu);
		if (NewOrEdit) {
			mybtBtn.setVisibility(View.VISIBLE);
		} else {
			mybtBtn.setVisibility(View.INVISIBLE);
		}
		// The manager is a singleton shared with other screens; its callbacks wrap UI work in
		// runOnUiThread.
		iBloodGlucose = GoldenBLEDeviceManager.getInstance();
		if (iBloodGlucose != null) {
			iBloodGlucose.Initial(getApplicationContext(), new DeviceManagerCallback.deviceManagerCallback() {
				@Override
				public void onDiscoverDevice(BluetoothDevice bluetoothdevice) {
					Log.i("Golden-Debug", "onDiscoverDevice : " + bluetoothdevice.getName() + ", "+ bluetoothdevice.getAddress());
				}

				@Override
				public void onConnectStatusChange(boolean bool) {
					Log.i("Golden-Debug", "onConnectStatus : " + bool);
					// A connection means a meter answered, so pending retry scans are cancelled
					// and the search dialog is replaced by a receiving dialog that cannot be
					// cancelled.
					if (bool) {
						BLEGetNewData = false;
						bt_handler.removeCallbacks(bt_runnable);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (BTprogressDialog != null
										&& BTprogressDialog.isShowing()) {
									BTprogressDialog.dismiss();
								}
								BTprogressDialog = ProgressDialog
										.show(NewOrEditBloodglucose.this,
												getResources()
														.getString(
																R.string.receive_gl_data),
												getResources().getString(
														R.string.processing),
												true, false);
							}
						});
					} else {
						// On disconnect the scan state is reset, and a reading received during the
						// connection is saved at once through the same path as the save button.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								releaseWakeLock();
								mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
								bt_on = false;

								if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
									BTprogressDialog.dismiss();
								}

								Log.d(TAG, "BLEGetNewData=" + BLEGetNewData);
								if (BLEGetNewData) {
									BLEGetNewData = false;
									InsertBloodGlucoseData();
								}
							}
						});
					}
				}

				@Override
				public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bleBloodPressure_Data) {
					Log.i("Golden-Debug", "onReceiveBloodPressureMeasurementData : " + bleBloodPressure_Data.getDBP()+ ", " + bleBloodPressure_Data.getSBP() + ", " + bleBloodPressure_Data.getPulse());
				}

				@Override
				public void onReceiveWeightMeasurementData(Weight_Data bleWeight_Data) {
					Log.i("Golden-Debug", "onReceiveBloodPressureMeasurementData : " + bleWeight_Data.getPBF() + ", " + bleWeight_Data.getWeight() + ", " + bleWeight_Data.getBMI() );
				}

				@Override
				public void onReceiveUserProfile(User_Data bleUser_Data) {
				}

				@Override
				public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data bleBloodGlucose_Data) {
					Log.i("Golden-Debug", "onReceiveBloodGlucoseMeasurementData : "+ bleBloodGlucose_Data.getGLU() + ", "+ bleBloodGlucose_Data.getCHOL());
					// The value is stored in GLU first, so BThandler case 2 finds it when it loads
					// the digits into the picker.
					Message m = new Message();
					NewOrEditBloodglucose.this.GLU.setCHOL(Integer.toString(bleBloodGlucose_Data.getCHOL()));
					NewOrEditBloodglucose.this.GLU.setGLU(Integer.toString(bleBloodGlucose_Data.getGLU()));
					m.what = 2;
					BThandler.sendMessage(m);
					BLEGetNewData = true;
				}
				
				@Override
				public void onReceiveRawData(int deviceType, String hexString) {
				}
				
			});

			if ( iBloodGlucose.isSupportBluetooth()) {
				Log.i("Golden-Debug", "BLE supported");
				LeSupport = true;
			} else {
				Log.i("Golden-Debug", "BLE Not supported");
				LeSupport = false;
			}
			// If Bluetooth is off the user is asked to enable it; onActivityResult handles a
			// RESULT_OK for REQUEST_ENABLE_BT.
			if ( iBloodGlucose.isOpenBluetooth()) {
				Log.i("Golden-Debug", "BLE open");
			} else {
				Log.i("Golden-Debug", "BLE not open ");
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			iBloodGlucose.addScanDeviceType(DeviceType.deviceType.BLOOD_GLUCOSE);
			Log.i("Golden-Debug", "GoldenAPI_BloodGlucose Initial Finish");
		} else {
			// Without a manager the button is made unclickable, so onCallBTglu cannot be reached
			// from it.
			LeSupport = false;
			mybtBtn.setClickable(false);
		}
	}


	/**
	 * Stops any running scan and releases the wake lock when the screen is hidden; the open
	 * dialogs are closed so they do not outlive the window.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop", "onStop");

		if(LeSupport && bt_on != false){
			bt_on = false;
		}

		// stop BLE scan when pause
		if(LeSupport && mScanning){
			releaseWakeLock();
			mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
			mScanning = false;
			iBloodGlucose.scanLeDevice(false);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
			BTprogressDialog.dismiss();
		}


	}

	/**
	 * Unregisters the four receivers registered in onCreate; foundBTReceiver is handled separately
	 * and unregisters itself when discovery finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");

		releaseWakeLock();
		// stop BLE scan when pause
		if(LeSupport && mScanning){
			mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
			mScanning = false;
			iBloodGlucose.scanLeDevice(false);
		}

		// Each of these must have been registered in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(onAddBloodglucoseRecordService);
		unregisterReceiver(onUpdateBloodglucoseRecordService);
		unregisterReceiver(onDownLoadBGRecordService);
		unregisterReceiver(onSendEmailToEmergentContactPersonByBSService);

		if(LeSupport && bt_on != false){
			bt_on = false;
		}

	}

	@Override
	public void onResume() {
		Log.i("onResume", "onResume");
		super.onResume();

		if(LeSupport && bt_on != false){
			bt_on = false;
		}

	}

	/**
	 * Pausing ends the scan session just like onStop, so returning to the screen needs a fresh
	 * button press.
	 */
	@Override
	public void onPause() {
		Log.i("onPause", "onPause");
		super.onPause();

		if(LeSupport && bt_on != false){
			bt_on = false;
		}

		// stop BLE scan when pause
		if(LeSupport && mScanning){
			releaseWakeLock();
			mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
			mScanning = false;
			iBloodGlucose.scanLeDevice(false);
		}

	}

	/**
	 * Shows this week's achievement: the number of records from the first to the last day of the
	 * current week divided by the reminder count from getReminderSetting("1"), as a percentage
	 * capped at 100. Example: 5 records against 14 gives "35.7%"; 20 against 14 is capped to
	 * "100.0%"; a count setting of 0 or less shows "0.0%".
	 */
	private void setBgReachedRate() {
		bgReachedRateTv = (TextView) this.findViewById(R.id.textView_reachedRate);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		resultCalendar = Calendar.getInstance();
		// Reset the time to zero (midnight).
		resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
		resultCalendar.clear(Calendar.MINUTE);
		resultCalendar.clear(Calendar.SECOND);
		resultCalendar.clear(Calendar.MILLISECOND);

		// Move the current week backward to the first day of the week.
		resultCalendar.set(Calendar.DAY_OF_WEEK,
				resultCalendar.getFirstDayOfWeek());

		// Format the first day.
		String strStartDate = dateFormat.format(resultCalendar.getTime());
		// Add one week to move the date to the next week.
		resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
		// One week forward then one day back gives the last day of the same week; a week starting
		// on Sunday ends on Saturday, and the first day follows the locale.
		resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
		// Format the last day of the week.
		String strEndDate = dateFormat.format(resultCalendar.getTime());
		Log.d("setBgReachedRate", "strStartDate=" + strStartDate+ " strEndDate=" + strEndDate);

		int count = this.dbHelper.getBgCountByDate(strStartDate, strEndDate,this.userinfo.getUserName());
		Log.d("setBgReachedRate", "setBgReachedRate count=" + count);

		int measureTimes = dbHelper.getReminderSetting("1");
		Log.d("setBgReachedRate", "setBgReachedRate="
				+ String.format("%.1f", (float) count / measureTimes));

		String str=getResources().getString(R.string.week_achieved);
		float bgReachedRate=(count * 100.0F / measureTimes);
		if(bgReachedRate > 100)bgReachedRate=100;
		if(measureTimes > 0){
			bgReachedRateTv.setText(str+ String.format("%.1f",bgReachedRate)+"%");
		}else{
			bgReachedRateTv.setText(str+ "0.0%");
		}
	}

	/**
	 * Header text telling how many of this user's glucose records are still not uploaded.
	 */
	public void setNotUploadCount() {
		int count = this.dbHelper.getNotUploadGLURecordCountByUserName(this.userinfo.getUserName());
		this.tvUnuploadCount = (TextView) this.findViewById(R.id.tvHeader);
		this.tvUnuploadCount.setText(getResources().getString(R.string.GLURecord_) + String.valueOf(count) + getResources().getString(R.string.how_many_not_uploaded));
	}

	/**
	 * Loads a record into the screen: the date label, the period and digit wheels, the remark, the
	 * stored ids and the high/normal warning.
	 */
	private void loadeditGLUdata(BloodGlucoseData GLUDate) {
		int edit_strglu_ONEindex = 0; // 排序由後往前算
		int edit_strglu_TWOindex = 0;
		int edit_strglu_THREEindex = 0;

		strDate = GLUDate.getDate();
		// Drops seconds: a date with two colons is cut back to its hour:minute part, while
		// strOrgDate keeps the full value for updategluRecord to find the original row.
		if (strDate.split(":").length > 2)
			strDate = (strDate.split(":")[0] + ":" + strDate.split(":")[1]);
		SetDateText(strDate);

		recordId = GLUDate.getRecordId();
		strOrgDate = GLUDate.getDate();

		int edit_strMeasurePeriod_index = GLUDate.getMeasurePeriodIndex();
		String strglu_vlaue = GLUDate.getGLU();
		// Digits are right-aligned into three wheels: "120" gives 1,2,0, "85" gives 0,8,5 and "7"
		// gives 0,0,7. Any other length leaves all wheels at 0 and logs a warning.
		if (strglu_vlaue.length() == 3) {
			edit_strglu_ONEindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(0)));
			edit_strglu_TWOindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(1)));
			edit_strglu_THREEindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(2)));
		} else if (strglu_vlaue.length() == 2) {
			edit_strglu_TWOindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(0)));
			edit_strglu_THREEindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(1)));
		} else if (strglu_vlaue.length() == 1) {
			edit_strglu_THREEindex = Integer.valueOf(String
					.valueOf(strglu_vlaue.charAt(0)));
		} else {
			Log.w(TAG, "Bloodglucose 格式不正確");
		}
		this.GLUView.setItem(edit_strMeasurePeriod_index,
				edit_strglu_ONEindex, edit_strglu_TWOindex,
				edit_strglu_THREEindex);

		this.tvGLURemark.setText(GLUDate.getRemark());
		this.ServerId = GLUDate.getServerId();

		int gluHigh = BpOverHighorLow(GLUDate);
		if (gluHigh == 1) {// Over
			tx_gluWarningMessage.setTextColor(Color.RED);
			tx_gluWarningMessage.setText(R.string.GLU_too_high);
		} else {// normal
			tx_gluWarningMessage.setTextColor(Color.BLUE);
			tx_gluWarningMessage.setText(R.string.GLU_normal);
		}
	}

	public void CheckTime(View v) {
		showDateTimeDialogWithWheel();
	}

	
	protected void showDateTimeDialogWithWheel() {
		// The picker is seeded from the mYear…mMinute fields; on submit its text is cut at the
		// same fixed positions as in onCreate, so getDateTime must return zero-padded fields.
		final DateTimePicker dt = new DateTimePicker(this, 365, 5);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_time);
		dt.setDateTime(this.mYear + "/" + this.mMonth + "/" + this.mDay + " "
				+ this.mHour + ":" + this.mMinute);
		builder.setView(dt);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {

						String setDate = dt.getDateTime();
						NewOrEditBloodglucose.this.mYear = Integer.valueOf(setDate.substring(0, 4));
						NewOrEditBloodglucose.this.mMonth = Integer.valueOf(setDate.substring(5, 7));
						NewOrEditBloodglucose.this.mDay = Integer.valueOf(setDate.substring(8, 10));
						NewOrEditBloodglucose.this.mHour = Integer.valueOf(setDate.substring(11, 13));
						NewOrEditBloodglucose.this.mMinute = Integer.valueOf(setDate.substring(14, 16));
						// strDate is what InsertBloodGlucoseData saves; cancelling leaves both it
						// and the fields unchanged.
						NewOrEditBloodglucose.this.strDate = setDate;

						NewOrEditBloodglucose.this.SetDateText(setDate);
					}
				});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
	
					}
				});
		builder.show();

	}

	/**
	 * Builds the measure-time label as HTML: a black caption and the time in blue.
	 */
	protected void SetDateText(String strTarget) {
		String strMsg = "<font color='#000000'>"
				+ getResources().getString(R.string.measure_time)
				+ ": </font><font color='#385487'>" + strTarget + "</font>";
		((TextView) findViewById(R.id.tv_bpAddHeader)).setText(Html.fromHtml(strMsg), TextView.BufferType.SPANNABLE);
	}

	public void onClickTitleBarButton(View v) {
		InsertBloodGlucoseData();
	}

	/**
	 * Builds a record from the picker, saves it locally, then either uploads it or returns, and
	 * refreshes the warning text.
	 */
	private void InsertBloodGlucoseData() {
		Log.d(TAG, "InsertBloodGlucoseData()");
		String new_strMeasurePeriod = String.valueOf(GLUView.getONEIdx());
		// Joins the three digit wheels and strips leading zeros but keeps the last digit: wheels
		// 0,8,5 give "85" and 0,0,0 give "0".
		String new_strGLU = (String.valueOf(GLUView.getTWOIdx())
				+ String.valueOf(GLUView.getTHREEIdx()) + String
					.valueOf(GLUView.getFOURIdx())).replaceFirst("^0+(?!$)","");
		String memo = tvGLURemark.getText().toString();

		BloodGlucoseData glu;
		if (commonfun.haveInternet(NewOrEditBloodglucose.this, false)) {
			// 有網路
			glu = new BloodGlucoseData(this.userinfo.getUserName(), strDate+ ":" + getdatetime.getSecond(), new_strMeasurePeriod, new_strGLU, memo, this.ServerId, 1,this.recordId);
			SaveInLocal(glu);
			if (NewOrEdit && ok_add)// save OK
			{
				ok_add = false;
				// New mode uploads every not-uploaded record for the user, so records saved
				// earlier while offline go out together with this one.
				BloodGlucoseData[] gluList = this.dbHelper.getNotUploadGLURecordByUserName(this.userinfo.getUserName(),null);
				Log.d(TAG, "gluList size=" + gluList.length);
				UploadBysService(gluList);
			} else if (!NewOrEdit && ok_update) {
				ok_add = false;
				// Edit mode uploads only the edited record; the dialog opened by UpdateBysService
				// stays until onUpdateBloodglucoseRecordService cancels it.
				UpdateBysService(glu);
			}
		} else {
			// 無網路
			glu = new BloodGlucoseData(this.userinfo.getUserName(), strDate+ ":" + getdatetime.getSecond(), new_strMeasurePeriod, new_strGLU, memo, this.ServerId, 1,this.recordId);
			// Offline the record is kept locally; the not-uploaded count lets a later online save
			// carry it.
			SaveInLocal(glu);// 先存下來
			if ((NewOrEdit && ok_add) || (!NewOrEdit && ok_update)) {
				Back(this.getResources().getString(R.string.no_internet_now));
			}
		}
		int gluHigh = BpOverHighorLow(glu);
		if (gluHigh == 1) {// Over
			tx_gluWarningMessage.setTextColor(Color.RED);
			tx_gluWarningMessage.setText(R.string.GLU_too_high);
		} else {// normal
			tx_gluWarningMessage.setTextColor(Color.BLUE);
			tx_gluWarningMessage.setText(R.string.GLU_normal);
		}
	}

	/**
	 * A database exception is shown as a toast and leaves ok_add and ok_update as they were, so
	 * the caller skips the upload.
	 */
	private void SaveInLocal(BloodGlucoseData GLU) {
		try {
			try {
				if (NewOrEdit) {
					this.dbHelper.addBloodGlucose(GLU);
					this.ok_add = true;
					Log.i(TAG, "儲存成功");
				} else {
					this.dbHelper.updategluRecord(GLU, this.strOrgDate,this.recordId);
					this.ok_update = true;
				}
			} catch (Exception ex) {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} finally {
		}
	}

	/**
	 * The progress dialog stays until onAddBloodglucoseRecordService cancels it; the records
	 * travel as a parcelable array under "GLUDatas".
	 */
	private void UploadBysService(BloodGlucoseData[] glu) {
		Log.d(TAG, "UploadBysService");
		progressDialog = ProgressDialog.show(NewOrEditBloodglucose.this, "", getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, AddBloodGlucoseRecordService.class);
		intent.putExtra("GLUDatas", glu);
		startService(intent);
	}

	private void UpdateBysService(BloodGlucoseData glu) {
		progressDialog = ProgressDialog.show(NewOrEditBloodglucose.this, "",getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, UpdateBloodGlucoseRecordService.class);
		intent.putExtra("FromActivity",(NewOrEditBloodglucose.class).toString());

		// Wrapped in a one-element array so the update service gets the same "GLUDatas" shape as
		// the add service.
		BloodGlucoseData[] GLUs = new BloodGlucoseData[1];
		GLUs[0] = glu;
		intent.putExtra("GLUDatas", GLUs);
		startService(intent);
	}

	/**
	 * Shares a screenshot of the whole window together with share text and a link.
	 */
	public void goToShare(View v){
		/* share current view */
		View v1 = getWindow().getDecorView().getRootView();
		v1.setDrawingCacheEnabled(true);
		// The bitmap is copied before the drawing cache is disabled, because disabling it drops
		// the cached bitmap.
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		
		String filename = "BGResult.png";
		Uri fileUri = null;
		
		File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
		// External storage gives a file Uri; the internal fallback needs a FileProvider content
		// Uri. If the provider rejects the file, fileUri stays null and the text is shared without
		// an image.
		if (shareFile == null) {
			/* can't write to external storage, write to internal */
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

		String strText = getString(R.string.from)+getString(R.string.app_name)+getString(R.string.str_share_glucose_from)+"\n\n";
		String strLink = getString(R.string.str_share_link);
		CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
	}
	
	public void goToHistoryList(View v) {
		Intent intent = new Intent();
		intent.setClass(NewOrEditBloodglucose.this, GLU_list.class);
		startActivity(intent);
		finish();
	}

	public void goToChartActivity(View v) {
		Intent intent = new Intent();
		intent.setClass(NewOrEditBloodglucose.this, GLU_chart.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Edit mode returns to the record list, and new mode to the main page; either way this screen
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if(NewOrEdit==false){
			Intent intent = new Intent();
			intent.setClass(NewOrEditBloodglucose.this, GLU_list.class);
			intent.putExtra("NewOrEdit", false);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(NewOrEditBloodglucose.this, MyMainPage.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * New mode relaunches this screen fresh with msg in "upload_msg", and onCreate shows it in a
	 * dialog; edit mode hands msg to the list screen instead.
	 */
	public void Back(String msg) {
		if (NewOrEdit) {
			Intent intent = new Intent();
			intent.setClass(NewOrEditBloodglucose.this, NewOrEditBloodglucose.class);
			intent.putExtra("NewOrEdit", true);
			intent.putExtra("upload_msg", msg);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(NewOrEditBloodglucose.this, GLU_list.class);
			intent.putExtra("NewOrEdit", false);
			intent.putExtra("upload_msg", msg);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Message dialog built from the centered-text layout; its OK button only closes it.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	
	/**
	 * Nulls the field after release, so repeated calls are no-ops.
	 */
	private void releaseWakeLock(){
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Toggles the meter search: pressing during a session stops it, and pressing otherwise starts
	 * a BLE scan or, without BLE, classic discovery.
	 */
	public void onCallBTglu(View view) {

		if (LeSupport) {
			if (bt_on == true) {
				bt_handler.removeCallbacks(bt_runnable);
				iBloodGlucose.scanLeDevice(false);
				mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
				bt_on = false;
				mScanning = false;
				releaseWakeLock();
			} else {
				// No scan while records are downloading; the press is ignored silently.
				if(BG_record_downloading) return;
				// The wake lock keeps the screen dimly on during the search; any earlier lock is
				// released before a new one is taken.
				powerHandler.post(new Runnable(){
					@Override
					public void run() {
						if(wakeLock != null){
							wakeLock.release();
						}
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "AccelOn");
						wakeLock.acquire();
					}
				});
				bt_repeater = 0;
				mScanning = true;
				iBloodGlucose.addScanDeviceType(DeviceType.deviceType.BLOOD_GLUCOSE);
				iBloodGlucose.scanLeDevice(true);
				bt_on = true;
				mybtBtn.setBackgroundResource(R.drawable.bt_button);

				BTprogressDialog = ProgressDialog.show(
						NewOrEditBloodglucose.this,
						getResources().getString(R.string.search_GLU_meter),
						getResources().getString(R.string.processing), true,
						true);
				// Cancelling the search dialog stops the scan, the retries and the wake lock
				// together, so the session state stays consistent.
				BTprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						bt_handler.removeCallbacks(bt_runnable);
						bt_on = false;
						mScanning = false;
						mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
						iBloodGlucose.scanLeDevice(false);
						releaseWakeLock();
					}
				});
				// 重複掃描 4 次
				bt_handler.postDelayed(bt_runnable, 7500);
				// Four retries 7.5 s apart. At 7.5, 15 and 22.5 s bt_runnable restarts the scan
				// (bt_repeater 1–3); at 30 s (bt_repeater 4) it ends the session.
				bt_handler.postDelayed(bt_runnable, 15000);
				bt_handler.postDelayed(bt_runnable, 22500);
				bt_handler.postDelayed(bt_runnable, 30000);

			}
		} else {
			Toast.makeText(this, R.string.connect_bt, 1000).show();
			this.tx_glubtstatus.setText(R.string.connecting_bt);
			// 尚未接收資料時
			tx_gluWarningMessage.setText("");
			if (adapter != null) {
				if (!adapter.isEnabled()) {
					tx_glubtstatus.setText("");
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(intent);
				} else {
					// foundBTReceiver watches discovery start, finish and device-found events, and
					// unregisters itself when discovery finishes.
					IntentFilter btFilter = new IntentFilter();
					btFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
					btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
					btFilter.addAction(BluetoothDevice.ACTION_FOUND);
					btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
					registerReceiver(foundBTReceiver, btFilter);
					adapter.startDiscovery();
				}
			} else {
				Toast.makeText(this, R.string.no_bt_devices, 2000)
						.show();
				tx_glubtstatus.setText("");
			}

		}
	}

	/**
	 * Classic Bluetooth read on a worker thread, started by foundBTReceiver: it opens a channel by
	 * device name and pass code, fetches the last reading into GLU and reports to BThandler with 2
	 * on success or 3 on failure.
	 */
	@Override
	public void run() {
		Message m = new Message();

		BluetoothChannelFactory btChannelFactory = new BluetoothChannelFactory();
		btChannelFactory.getChannel(this.btDeviceName,
				this.btPasswd);

		ImageButton mybtBtn = (ImageButton) findViewById(R.id.bt_glu);
		mybtBtn.setClickable(false);
		this.GLU = btChannelFactory.getLastData(this.GLU);
		Log.i("jora", "get last data done");

		if (this.GLU != null) {
			m.what = 2;
			BThandler.sendMessage(m);
		} else {
			m.what = 3;
			BThandler.sendMessage(m);
			// GLU is reset to an empty record after a failure so later reads of GLU.getGLU() find
			// an object.
			this.GLU = new BloodGlucoseData();
		}

		mybtBtn.setClickable(true);
	}

	// 發送 mail
	private void SendMailToRelatedParty(String strEmail, String msg) {
		try {
			if (strEmail != null) {
				GmailSender sender = new GmailSender(
						"mailer@healthapp.example", "PASSWORD_PLACEHOLDER");
				sender.sendMail(
						getResources().getString(R.string.latest_measure_GLU),
						msg, "mailer@healthapp.example", strEmail);
			}
		} catch (Exception e) {
			Log.e("SendMail", e.getMessage(), e);
		}
	}

	// 發送SMS
	private void SendSMSToRelatedParty(String strPhone, String msg) {
		try {
			if (strPhone != null) {
				SmsManager smsManager = SmsManager.getDefault();
				// No sent or delivery intents are passed, so success is not confirmed; only an
				// exception triggers the failure toast.
				smsManager.sendTextMessage(strPhone, null, msg, null, null);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),R.string.failed_sending_message, Toast.LENGTH_SHORT).show();
		}
	}

	// 是否超標高或低
	private int BpOverHighorLow(BloodGlucoseData glu) {
		int result = 0;// 預設正常
		// Parses the stored text; BThandler checks for an empty value before calling here.
		int gluValue = Integer.valueOf(glu.getGLU());
		int peroid = glu.getMeasurePeriodIndex();
		// 晨起 (0)、餐前 (1, 3, 5)、睡前 (12)
		if (peroid == 0 || peroid == 1 || peroid == 3 || peroid == 5
				|| peroid == 12) {
			if (gluValue >= 100) {
				result = 1;
			}
		}
		// 餐後 (2, 4, 6)
		else if (peroid == 2 || peroid == 4 || peroid == 6) {
			if (gluValue >= 140) {
				result = 1;
			}
		}
		return result;
	}

	// 通知相關人員 (via SMS,Mail)
	private void InformRelatedParty() {
		BloodGlucoseData[] bsList = this.dbHelper.getgluRecordArrayByUserName(this.userinfo.getUserName());
		MemberData md = new MemberData("", "", "", "", "", "", "", "", "", "","", "");
		this.dbHelper.getConcernList(this.userinfo.getUserName(), md);
		BloodGlucoseData glu = bsList[0];
		int gluHigh = BpOverHighorLow(glu); // 0: normal 1: high
		String msg = null;
		if (glu != null) {		
			String header=getResources().getString(R.string.hello_comma);
			String user=glu.getUserId();
			String normal=getResources().getString(R.string.GLU_normal);
			String high=getResources().getString(R.string.GLUhigh);
			String low=getResources().getString(R.string.GLUlow);
			String time=getResources().getString(R.string.at)+glu.getDate();
			String period=getResources().getString(R.string.period)+":"+ glu.getMeasurePeriod();
			String gluValue=getResources().getString(R.string.strGLUname)+":"+ glu.getGLU();
			String tail=getResources().getString(R.string.mail_tail) + getResources().getText(R.string.company_name) + getResources().getText(R.string.regards);

			if (gluHigh == 0)
				msg = header+user+time+getResources().getString(R.string.user_latest_measurement)+normal + "\n"+period+"\n"+gluValue+"\n\n" +tail;
			else if (gluHigh == 1)
				msg = header+user+time+getResources().getString(R.string.user_latest_measurement)+high + "\n"+period+"\n"+gluValue+"\n\n" +tail;
			else
				msg = header+user+time+getResources().getString(R.string.user_latest_measurement)+low + "\n"+period+"\n"+gluValue+"\n\n" +tail;

			if (msg != null) {
				String language;
				// Maps the locale to the language code sent with the notice: zh/TW gives "zh-tw",
				// zh/CN gives "zh-cn" and anything else "en-us".
				String country = Locale.getDefault().getLanguage();
				if((country.equals("zh"))&&(Locale.getDefault().getCountry().equals("TW"))){
					language = "zh-tw";
				}else if((country.equals("zh")) && (Locale.getDefault().getCountry().equals("CN"))){
					language = "zh-cn";
				}else{//other language set en-us
					language = "en-us";
				}
				// The high flag is checked first and sends type "2" whatever gluHigh is; only when
				// it is off does the measure flag send type "1". Each non-empty phone number also
				// gets the SMS.
				if (md.getBsHighFlag() == 1) {
					SendEmailToEmergentContactPerson(userinfo.getUserName(), glu.getDate(), language, "2", glu.getMeasurePeriod(), glu.getGLU());
					if (md.getNoticePhone_1().length() > 0) {
						SendSMSToRelatedParty(md.getNoticePhone_1(), msg);
					}
					if (md.getNoticePhone_2().length() > 0) {
						SendSMSToRelatedParty(md.getNoticePhone_2(), msg);
					}					
				} else if (md.getBsMeassureFlag() == 1) {
					SendEmailToEmergentContactPerson(userinfo.getUserName(), glu.getDate(), language, "1", glu.getMeasurePeriod(), glu.getGLU());
					if (md.getNoticePhone_1().length() > 0) {
						SendSMSToRelatedParty(md.getNoticePhone_1(), msg);
					}
					if (md.getNoticePhone_2().length() > 0) {
						SendSMSToRelatedParty(md.getNoticePhone_2(), msg);
					}
				}
			}
		} else
			Log.i("BGdatas", "BD gets nothing");
	}

	private void SendEmailToEmergentContactPerson(String userName, String date, String language, String type, String peroid, String gluValue) {
	}
	
	
	/**
	 * Upload result: "0" means success. finish() inside Back only schedules the close, so
	 * InformRelatedParty still runs afterwards in new mode.
	 */
	BroadcastReceiver onAddBloodglucoseRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onAddBloodglucoseRecordService");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (intent.getExtras().getString("result").equals("0")) {
				Back(getResources().getString(R.string.GLURecord_upload));
			} else {
				Back(getResources().getString(R.string.GLURecord_upload_failed));
			}
			if (NewOrEdit)
				InformRelatedParty();
		}
	};

	/**
	 * Same handling as the add result, without notifying contacts.
	 */
	BroadcastReceiver onUpdateBloodglucoseRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (intent.getExtras().getString("result").equals("0")) {
				Back(getResources().getString(R.string.GLURecord_upload));
			} else {
				Back(getResources().getString(R.string.GLURecord_upload_failed));
			}
		}
	};

	// BroadcastReceiver for handling ACTION_FOUND.
	BroadcastReceiver foundBTReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			ImageButton mybtBtn = (ImageButton) findViewById(R.id.bt_glu);
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				mybtBtn.setEnabled(false);
			}
			// When discovery finishes without a match, the status text is cleared with a
			// not-responding toast; either way the button is re-enabled and this receiver
			// unregisters itself.
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if (isbtdevice == false) {
					Toast.makeText(
							NewOrEditBloodglucose.this,
							"(ACTION_DISCOVERY_FINISHED)血糖計尚未回應,請確認血糖計已ready",
							2000).show();
					NewOrEditBloodglucose.this.tx_glubtstatus.setText("");
				}
				mybtBtn.setEnabled(true);
				unregisterReceiver(foundBTReceiver);
			}

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice deviceFound = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (deviceFound.getName() != null
						&& deviceFound.getName().equalsIgnoreCase(btDeviceName)) {
					// try conn bt is we found the bt device for TaiDoc Meter
					if (deviceFound.getBondState() == BluetoothDevice.BOND_NONE) {
						try {
							Intent btSettingsIntent = new Intent(
									android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivityForResult(btSettingsIntent, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					adapter.cancelDiscovery();
					device = deviceFound;
					isbtdevice = true;
					thread = new Thread(NewOrEditBloodglucose.this);
					thread.start();
				}
			}
		}
	};

	/**
	 * Fired by the four delayed posts from onCallBTglu. The bt_on check makes a post that outlives
	 * its session do nothing, and restarting the scan gives the meter a fresh chance to be found.
	 */
	Runnable bt_runnable = new Runnable() {

		@Override
		public void run() {

			if (bt_on == true) {
				bt_repeater++;
				if (bt_repeater < 4) {
					iBloodGlucose.scanLeDevice(false);
					iBloodGlucose.scanLeDevice(true);
					Log.i("PJ-Transtek-debug","debug " + bt_repeater);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							releaseWakeLock();
							iBloodGlucose.scanLeDevice(false);
							mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
							mScanning = false;
							bt_on = false;
							if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
								BTprogressDialog.dismiss();
							}
						}
					});
				}
			}
		}
	};

	// handler for receiving BT service
	Handler BThandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Toast.makeText(NewOrEditBloodglucose.this, R.string.connecting_bt, 2000).show();
				tx_glubtstatus.setText(R.string.connecting_bt);
				break;
			// Loads the reading in GLU into the digit wheels the same way as loadeditGLUdata, but
			// keeps the period the user already chose and writes it back into GLU so the warning
			// uses that period.
			case 2:
				if (GLU.getGLU().equals("")== false)
				{
					String strGLU = GLU.getGLU();
					Toast.makeText(NewOrEditBloodglucose.this, getResources().getString(R.string.strGLUname) + strGLU+ " (mg/dL)", 2000).show();
					int edit_strglu_ONEindex = 0; // 排序由後往前算
					int edit_strglu_TWOindex = 0;
					int edit_strglu_THREEindex = 0;

					if (strGLU.length() == 3) {
						edit_strglu_ONEindex = Integer.valueOf(String.valueOf(strGLU.charAt(0)));
						edit_strglu_TWOindex = Integer.valueOf(String.valueOf(strGLU.charAt(1)));
						edit_strglu_THREEindex = Integer.valueOf(String
								.valueOf(strGLU.charAt(2)));
					} else if (strGLU.length() == 2) {
						edit_strglu_TWOindex = Integer.valueOf(String
								.valueOf(strGLU.charAt(0)));
						edit_strglu_THREEindex = Integer.valueOf(String
								.valueOf(strGLU.charAt(1)));
					} else if (strGLU.length() == 1) {
						edit_strglu_THREEindex = Integer.valueOf(String
								.valueOf(strGLU.charAt(0)));
					} else {
						Log.w(TAG, "Bloodglucose 格式不正確");
					}
					Log.w(TAG, "edit_strglu_ONEindex is " + edit_strglu_ONEindex+ ",edit_strglu_TWOindex is " + edit_strglu_TWOindex+ ",edit_strglu_THREEindex is "+ edit_strglu_THREEindex);
					// 取出當前時段，重新設定
					String new_strMeasurePeriod = String.valueOf(GLUView.getONEIdx());
					GLU.setMeasurePeriod(new_strMeasurePeriod);
					Log.w(TAG, "new_strMeasurePeriod=" + new_strMeasurePeriod);
					
					GLUView.setItem(Integer.valueOf(new_strMeasurePeriod),edit_strglu_ONEindex, edit_strglu_TWOindex,edit_strglu_THREEindex);
				}

				// An empty reading skips parsing and counts as normal.
				int gluHigh = GLU.getGLU().equals("") ? 0 : BpOverHighorLow(GLU);
				if (gluHigh == 1) {// Over High
					tx_gluWarningMessage.setTextColor(Color.RED);
					tx_gluWarningMessage.setText(R.string.GLU_too_high);
				} else {// normal
					tx_gluWarningMessage.setTextColor(Color.BLUE);
					tx_gluWarningMessage.setText(R.string.normal);
				}
				tx_glubtstatus.setText("");
				break;
			case 3:
				Toast.makeText(NewOrEditBloodglucose.this, R.string.please_connect_GLUmeter_first, 10000).show();
				tx_glubtstatus.setText("");
				break;
			case 4:
				Toast.makeText(NewOrEditBloodglucose.this, R.string.please_connect_GLUmeter_first, 2000).show();
				tx_glubtstatus.setText("");
				break;
			case 5:
				// 當開啟藍芽卻找不到藍芽裝置時
				Toast.makeText(NewOrEditBloodglucose.this, R.string.no_bt_devices, 2000).show();
				tx_glubtstatus.setText("");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Receives the contact-notice result; apart from the result check it takes no action.
	 */
	BroadcastReceiver onSendEmailToEmergentContactPersonByBSService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if (result != null && result.equals("0")) {				
			}
		}
	};
	/**
	 * Clears the download flag in both cases so scanning is allowed again; only success recomputes
	 * the weekly rate.
	 */
	BroadcastReceiver onDownLoadBGRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BG_record_downloading = false;
			if (intent.getStringExtra("result").equals("0")) {
				Log.i("onDownLoadBloodGlucoseRecordService", "DownLoad Success");
				setBgReachedRate();
			} else {
				Log.i("onDownLoadBloodGlucoseRecordService", "DownLoad Fail");
				Toast.makeText(NewOrEditBloodglucose.this,R.string.cannot_connect_to_internet, 2000).show();
			}
		}
	};
	
	public void onClickGluBtUserGuide(View v) {
		Intent intent = new Intent();
		intent.setClass(this, gluBtUserGuide.class);
		startActivity(intent);
	}

	/**
	 * Handles the enable request sent from onCreate: once Bluetooth is on, the BLE path is used
	 * and the button becomes clickable.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
				LeSupport = true;
				mybtBtn.setClickable(true);
			}
		}

	}

	/**
	 * Tab buttons reuse the shared intent and bData fields, put in any extras, and finish this
	 * screen after switching.
	 */
	public void goToTabMe(android.view.View view) {
		intent.setClass(this, me_main.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMeasure(android.view.View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, wgt_add.class);
		startActivity(intent);
		finish();
	}

	public void goToTabSport(android.view.View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(NewOrEditBloodglucose.this, NewOrEditSportRecord.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMeal(android.view.View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(NewOrEditBloodglucose.this, NewOrEditMealRecord.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMenu(android.view.View view) {
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Loads every link inside the same WebView and returns true so no outside browser is opened.
	 */
	private class customerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}	
}
