/*
 * Activity screen for the user's exercise target, movement-reminder times, reminder checkboxes and
 * a sleep-hour window, all saved when the user presses back. onBackPressed first checks and stores
 * the sleep hours in shared preferences, then uploadSportSet builds a SportConfig and, when
 * online, hands it to SportConfigUploadService. The service reports back through the
 * UploadConfigRecordService broadcast, whose receiver replaces the user's local config row and
 * either finishes with a toast or, when useAlarm is set, goes on to syncSettingToDevice. That sync
 * pushes call-reminder and alarm settings to the paired Bluetooth device, waiting for the
 * connect-state broadcast if the device is not yet connected. The message field carries the upload
 * outcome text into whichever Back call finally closes the screen.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportConfig;
import com.zendarel.service.SportConfigUploadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.LsBleManager;
import com.landaNix.picker.TimePicker;
import com.landaNix.picker.TimePicker2;

import tw.com.draveria.R;

public class SportSet extends MainActivity
{
	/**
	 * Action of the upload-result broadcast; onCreate registers a receiver for it, not exported on
	 * API 33 and later.
	 */
	public static final String UploadConfigRecordService = "draveria_UPLOAD_CONFIG_RECORD_SERVICE";
	/**
	 * Action of the Bluetooth connect-state broadcast, which re-runs the device sync once back has
	 * been pressed.
	 */
	public static final String BleDeviceConnectStateChange = "BLE_DEVICE_CONNECT_STATE_CHANGE";
	/**
	 * Reminder interval in minutes from the first wheel dialog; being static, it is shared by
	 * every instance of this activity in the process and stays 0 until a time is picked.
	 */
	private static int db_sportRemindInterval;
	/**
	 * Start and end times as "hour:minute" strings from the second wheel dialog; null until
	 * picked, and uploadSportSet then sends "0".
	 */
	private static String db_sportRemindstart;
	private static String db_sportRemindend;
	private static String TAG = "SportSet";
	/**
	 * Scratch hour and minute for showTimeDialogWithWheel, reset to "0" each time it opens.
	 */
	private static String[] times = new String[2];
	private RelativeLayout rl_btnlist;
	private TextView sportRemindText;
	private TextView sportRemindstartText;
	private TextView sportRemindendText;
	private EditText targetStepText;
	private CheckBox remindShockCB;

	private CheckBox remindLEDCB;
	private CheckBox continuousmeasureCB;
	private int userId;
	private SportConfig addSpt;
	/**
	 * Set to false when the local insert throws in saveSportConfig.
	 */
	private boolean ok_add = true;
	private boolean ok_deletedate = true;
	/**
	 * Combined with the internet check in onCreate and uploadSportSet; while false, both take
	 * their offline paths.
	 */
	private boolean upload = true;
	private String source = "";
	private AlertDialog alertDialog;
	/**
	 * Set by the onSportRemind* handlers just before a dialog opens; the title also decides which
	 * field the second dialog fills.
	 */
	public int timeWheelnum;
	public int timeWheelperiod;
	public String timeWheeltitle;
	private ProgressDialog progressDialog;
	private EditText sleepStartET;
	private EditText sleepEndET;
	private RelativeLayout searchLayout;
	private RelativeLayout callLayout;
	private RelativeLayout alarmLayout;
	private int myHour;
	private int myMinute;
	/**
	 * Upload outcome text kept for the device sync, which prefixes it to its own result in the
	 * final toast.
	 */
	private String message = "";
	/**
	 * True only for the two firmware versions checked in onCreate; it routes every save outcome
	 * through syncSettingToDevice instead of finishing straight away.
	 */
	private boolean useAlarm = false;
	/**
	 * Indexed by m_intCallSwitch, so 0 shows the off image and 1 the on image.
	 */
	private int[] m_intResId = { R.drawable.switch_off, R.drawable.switch_on };
	private int m_intCallSwitch = 1;
	private ImageView switchIv;
	/**
	 * Set in onBackPressed; connect-state broadcasts before that do nothing.
	 */
	private boolean backFlag = false;
	/**
	 * Handles the upload service's reply: closes the progress dialog, stores the config locally on
	 * success and chooses between finishing now and syncing to the device.
	 */
	BroadcastReceiver onUploadSportConfigService = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			boolean result = intent.getExtras().getBoolean("result");
			if (result)
			{
				// Delete runs before insert so the user keeps a single config row; the reverse
				// order would delete the row just written.
				deleteSportConfig(userId);
				saveSportConfig(addSpt);
				// With useAlarm the text is only stored here and the sync at the end closes the
				// screen; otherwise Back shows it and finishes.
				if (useAlarm)
					message = getResources().getString(R.string.exercise_target_upload);
				else
					Back(getResources().getString(R.string.exercise_target_upload));
			}
			else
			{
				if (useAlarm)
					message = getResources().getString(R.string.exercise_target_upload_failed);
				else
					Back(getResources().getString(R.string.exercise_target_upload_failed));
			}
			if (useAlarm)
				syncSettingToDevice();

		}
	};

	BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context ctxt, Intent intent)
		{
			Log.d(TAG, "onBleDeviceConnectStateChange");
			// Typically fired after syncSettingToDevice started the receive service, so the sync
			// is retried against the freshly connected device.
			if (backFlag)
				syncSettingToDevice();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, and setFeatureInt only after
		// it.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sport_settings);

		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null)
		{
			myTitleBtn.setText(R.string.strSave);
			// The save button is hidden; saving happens through the back button instead.
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
		if (rl_btnlist != null)
		{
			rl_btnlist.setVisibility(View.VISIBLE);
			rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
			((Button)findViewById(R.id.btn_list)).setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
		
		if (rl_btnchart != null)
		{
			rl_btnchart.setVisibility(View.INVISIBLE);
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null)
		{
			myTitleText.setText(R.string.strsportset);
		}

		targetStepText = (EditText) findViewById(R.id.setStepinput);
		sportRemindText = (TextView) findViewById(R.id.sportremindset);
		sportRemindstartText = (TextView) findViewById(R.id.sportremindstartset);
		sportRemindendText = (TextView) findViewById(R.id.sportremindendset);

		remindShockCB = (CheckBox) findViewById(R.id.cbremindshock);

		remindLEDCB = (CheckBox) findViewById(R.id.cbremindLED);
		continuousmeasureCB = (CheckBox) findViewById(R.id.cbcontinuousmeasure);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_searching_short);
		callLayout = (RelativeLayout) findViewById(R.id.relativeLayout_call);
		alarmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_alarm);
		switchIv = (ImageView) findViewById(R.id.imageView_switch);

		initSleepTimeSetting();

		// Only a warning; the save path checks connectivity again and falls back to the offline
		// branch.
		if (!commonfun.haveInternet(this, false) && upload)
		{
			Toast.makeText(this, getResources().getString(R.string.cannot_connect_to_internet), 2000).show();
		}
		// Both receivers are registered here and unregistered in onDestroy.
		IntentFilter ifUploadConfigRecordService = new IntentFilter(UploadConfigRecordService);
		ifUploadConfigRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadSportConfigService, ifUploadConfigRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadSportConfigService, ifUploadConfigRecordService);
		}

		IntentFilter ifBleDeviceConnectStateChange = new IntentFilter(BleDeviceConnectStateChange);
		ifBleDeviceConnectStateChange.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onBleDeviceConnectStateChange, ifBleDeviceConnectStateChange, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onBleDeviceConnectStateChange, ifBleDeviceConnectStateChange);
		}

		targetStepText.setOnClickListener(new View.OnClickListener()
		{

			// Read once when the listener is built, so the tap compares the field's initial text
			// with the hint string and clears the field only if it started as the hint.
			String name = targetStepText.getText().toString();
			String origVal = getResources().getText(R.string.strSportTargetHint).toString();

			@Override
			public void onClick(View v)
			{
				if (name.equals(origVal))
				{
					targetStepText.setText("");
				}
			}
		});

		// dbHelper and userinfo are inherited fields; the first stored config row for this user
		// pre-fills the target steps.
		userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
		String useridstr = String.valueOf(userId);

		SportConfig[] getAutoSptSet = dbHelper.getAutoSportConfigData(useridstr);

		if (getAutoSptSet != null)
		{
			int count = getAutoSptSet.length;
			if (count != 0)
				targetStepText.setText(String.valueOf(getAutoSptSet[0].getTargetFootSteps()));
		}

		// A message passed in by the caller is shown in a dialog when the screen opens.
		if (getIntent().getStringExtra("upload_msg") != null)
		{
			alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}

		if (getIntent().getStringExtra("SOURCE") != null)
		{
			source = getIntent().getStringExtra("SOURCE");
		}
		readSettingFromDB();
		String firmwareVersion = CommonFunction.getFirmwareVersion(this);
		// Only these firmware versions show the call-reminder and alarm rows and use the device
		// sync path.
		if (firmwareVersion.equals("A883") || firmwareVersion.equals("A856"))
		{
			useAlarm = true;
			callLayout.setVisibility(View.VISIBLE);
			alarmLayout.setVisibility(View.VISIBLE);
		}

		callLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Toggles between 0 and 1 and writes the value to the database at once,
				// independent of the save on back.
				if (m_intCallSwitch == 0)
					m_intCallSwitch = 1;
				else
					m_intCallSwitch = 0;
				switchIv.setImageResource(m_intResId[m_intCallSwitch]);

				dbHelper.updateCallReminderSetting(m_intCallSwitch);
			}
		});

		alarmLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent();
				i.setClass(SportSet.this, SmartWristbandAlarmSettingsActivity.class);
				startActivity(i);
			}
		});
	}

	public void onSportRemind(View v)
	{
		// These fields are passed to the TimePicker constructor in showTimeDialogWithWheel.
		timeWheelnum = 24;
		timeWheelperiod = 10;
		timeWheeltitle = getResources().getString(R.string.remind_time);
		showTimeDialogWithWheel();
	}

	public void onSportRemindStart(View v)
	{
		// Start and end share one dialog; the title string set here is what tells its submit
		// handler which field to fill.
		timeWheelnum = 23;
		timeWheelperiod = 5;
		timeWheeltitle = getResources().getString(R.string.exercise_remind_start_time);
		showTimeDialogWithWheel1();

	}

	public void onSportRemindEnd(View v)
	{
		timeWheelnum = 23;
		timeWheelperiod = 5;
		timeWheeltitle = getResources().getString(R.string.exercise_remind_stop_time);
		showTimeDialogWithWheel1();
	}

	protected void showTimeDialogWithWheel()
	{
		// The wheel always opens at 0 hours 0 minutes, because times is reset just before setTime.
		final TimePicker dt = new TimePicker(this, timeWheelnum, timeWheelperiod);
		times[0] = String.valueOf(0);
		times[1] = String.valueOf(0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(timeWheeltitle);
		dt.setTime(Integer.valueOf(times[0]), Integer.valueOf(times[1]));
		builder.setView(dt);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				myHour = dt.getHour();
				myMinute = dt.getMin();
				times[0] = String.valueOf(myHour);
				times[1] = String.valueOf(myMinute);
				// Converts the pick to minutes, e.g. 1 hour 30 minutes gives 90.
				db_sportRemindInterval = myHour * 60 + myMinute;
				sportRemindText.setText(myHour + getResources().getString(R.string.hour) + myMinute + getResources().getString(R.string.minute));
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	protected void showTimeDialogWithWheel1()
	{
		// Wheel limited to "00:00" through "23:55" in 5-minute steps, opening at "00:00".
		final TimePicker2 dt = new TimePicker2(this, "00:00", "23:55", "00:00", 5);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(timeWheeltitle);
		builder.setView(dt);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				String aa = dt.getTime();
				// Splits the "hour:minute" result at the colon, e.g. "07:45" gives "07" and "45",
				// stored again as "07:45".
				String myHour = aa.split(":")[0];
				myHour.substring(myHour.length() - 2);
				String myMinute = aa.split(":")[1];
				myMinute.substring(myMinute.length() - 2);

				// Chosen by comparing the title with the two resource strings, so those strings
				// must differ or the end time would never be filled.
				if (timeWheeltitle.equals(getResources().getString(R.string.exercise_remind_start_time)))
				{
					sportRemindstartText.setText(myHour + getResources().getString(R.string.hour2) + myMinute + getResources().getString(R.string.minute2));
					db_sportRemindstart = myHour + ":" + myMinute;
				}
				else if (timeWheeltitle.equals(getResources().getString(R.string.exercise_remind_stop_time)))
				{
					sportRemindendText.setText(myHour + getResources().getString(R.string.hour2) + myMinute + getResources().getString(R.string.minute2));
					db_sportRemindend = myHour + ":" + myMinute;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	public void goToHistoryList(View v)
	{
		onBackPressed();
	}

	public void onClickTitleBarButton(View v)
	{
	}

	/**
	 * Builds the SportConfig from the screen and picks the upload, warning or offline path; called
	 * only from onBackPressed after the sleep hours are saved.
	 */
	private void uploadSportSet()
	{
		String remindLEDStatus = String.valueOf(remindLEDCB.isChecked());
		String remindShockStatus = String.valueOf(remindShockCB.isChecked());
		String continuousmeasureStatus = String.valueOf(continuousmeasureCB.isChecked());
		int targetFootSteps;

		// An empty step field is sent as a target of 0.
		if (targetStepText.getText().toString().equals(""))
			targetFootSteps = 0;
		else
			targetFootSteps = Integer.valueOf(targetStepText.getText().toString());

		// The interval, start and end times and the LED, shock and continuous-measure statuses are
		// sent as picked in the dialogs and checkboxes; unpicked times fall back to "0".
		String configTime = "0";

		// configTime is always "0" here, and the time fields fall back to "0" when nothing was
		// picked.
		int remindInterval = db_sportRemindInterval;
		String remindStartTime = db_sportRemindstart != null ? db_sportRemindstart : "0";
		String remindEndTime = db_sportRemindend != null ? db_sportRemindend : "0";

		addSpt = new SportConfig(userId, targetFootSteps, remindInterval, remindStartTime, remindEndTime, remindLEDStatus, remindShockStatus, continuousmeasureStatus,
				configTime);

		if (commonfun.haveInternet(this, false)&&upload)
		{
			// 120000 steps still uploads; e.g. 150000 only shows the warning and the screen stays
			// open.
			if (targetFootSteps <= 120000)
			{
				uploadService();
			}
			else
			{
				new AlertDialog.Builder(SportSet.this).setTitle(R.string.remind).setMessage(getResources().getText(R.string.target_step_warning))
						.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
			}
		}
		else
		{
			// Offline: with useAlarm the device is still synced and the offline text is shown with
			// its result; otherwise the screen closes with that text.
			if (useAlarm)
			{
				message = getResources().getString(R.string.cannot_connect_to_internet);
				syncSettingToDevice();
			}
			else
				Back(getResources().getString(R.string.cannot_connect_to_internet));
		}
	}

	/**
	 * Insert failures are reported as a toast and in ok_add; they do not stop the receiver from
	 * finishing the screen.
	 */
	public void saveSportConfig(SportConfig sptc)
	{
		try
		{
			dbHelper.addSportConfig(sptc);
		}
		catch (Exception ex)
		{
			ok_add = false;
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteSportConfig(int userId)
	{
		try
		{
			dbHelper.deleteSportConfigByUserId(userId);
		}
		catch (Exception ex)
		{
			ok_deletedate = false;
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the current user's id again and returns all of that user's stored config rows, or
	 * whatever dbHelper returns when there are none.
	 */
	public SportConfig[] getConfigData()
	{
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		String useridstr = String.valueOf(userid);

		SportConfig[] uploadSptc = dbHelper.getAutoSportConfigData(useridstr);
		Log.i("xxx", "get userid = " + userinfo.getUserName());

		return uploadSptc;
	}

	/**
	 * The result comes back asynchronously through the UploadConfigRecordService broadcast; the
	 * progress dialog cannot be cancelled by the user and is closed by that receiver or by onStop.
	 */
	public void uploadService()
	{
		Intent intent = new Intent();
		intent.setClass(this, SportConfigUploadService.class);
		intent.putExtra("FromActivity", SportSet.class.toString());
		intent.putExtra("SptcDatas", addSpt);
		startService(intent);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
	}

	/**
	 * Every exit from this screen in the shown code goes through here: toast, then finish.
	 */
	public void Back(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Builds, without showing, a dialog whose centred text comes from a custom layout; the title
	 * argument is not applied.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);

		tvMessage.setText(message);

		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		return builder.create();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pairs with the registrations in onCreate.
		unregisterReceiver(onUploadSportConfigService);
		unregisterReceiver(onBleDeviceConnectStateChange);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Keeps the progress dialog from outliving the visible activity.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	/**
	 * super is not called, so back never closes the screen directly; it closes only through Back
	 * after saving, or stays open with a toast when the sleep hours are invalid.
	 */
	@Override
	public void onBackPressed()
	{
		backFlag = true;
		String result = saveSleepSetting();
		Log.d(TAG, "result=" + result);
		if (result.equals(""))
			uploadSportSet();
		else
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Defaults are 21 and 9 when no hours were saved yet.
	 */
	private void initSleepTimeSetting()
	{
		sleepStartET = (EditText) findViewById(R.id.editText_sleep_start);
		sleepEndET = (EditText) findViewById(R.id.editText_sleep_end);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sleepStartET.setText(String.valueOf(sp.getInt("PREF_SLEEP_START", 21)));
		sleepEndET.setText(String.valueOf(sp.getInt("PREF_SLEEP_END", 9)));
	}

	/**
	 * Returns "" after saving valid hours, otherwise the error text, e.g. 22 to 6 spans 24 - 22 +
	 * 6 = 8 hours and is saved, while 1 to 20 spans 19 and is rejected; empty or non-numeric
	 * fields keep the default error.
	 */
	private String saveSleepSetting()
	{
		String sleepMessage = getResources().getString(R.string.please_enter_the_correct_time);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String start = sleepStartET.getText().toString();
		String end = sleepEndET.getText().toString();
		if (!sleepStartET.getText().toString().equals("") && !sleepEndET.getText().toString().equals(""))
		{
			try
			{
				int startInt = Integer.valueOf(start);
				int endInt = Integer.valueOf(end);
				if (startInt <= 24 && endInt <= 24)
				{
					if (start.equals(end))
						sleepMessage = getResources().getString(R.string.please_enter_the_different_time);
					else if (endInt > startInt && (endInt - startInt) > 18)
						sleepMessage = getResources().getString(R.string.the_maximum_range_is_18_hour);
					else if (endInt < startInt && (24 - startInt + endInt) > 18)
						sleepMessage = getResources().getString(R.string.the_maximum_range_is_18_hour);
					else
					{
						// Both hours are written only after every check passes, so a rejected pair
						// leaves the stored values unchanged.
						sp.edit().putInt("PREF_SLEEP_START", startInt).apply();
						sp.edit().putInt("PREF_SLEEP_END", endInt).apply();
						sleepMessage = "";
					}
				}
				else
					sleepMessage = getResources().getString(R.string.please_enter_the_correct_time);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return sleepMessage;
	}

	/**
	 * Shows the searching overlay and hides the back arrow while the device sync runs; cancelLabel
	 * or a successful sync reverses it.
	 */
	private void showProcessingDialog()
	{
		Log.d(TAG, "showProcessingDialog() ");
		searchLayout.setVisibility(View.VISIBLE);
		rl_btnlist.setVisibility(View.GONE);
	}

	private void readSettingFromDB()
	{
		// The stored value indexes m_intResId, so it is expected to be 0 or 1.
		m_intCallSwitch = dbHelper.getCallReminderSetting();
		switchIv.setImageResource(m_intResId[m_intCallSwitch]);
	}

	/**
	 * Pushes the call-reminder and alarm settings to the paired device; with no stored MAC address
	 * it finishes with a failure message.
	 */
	private void syncSettingToDevice()
	{
		Log.d(TAG, "syncSetting() ");
		String macAddress = CommonFunction.getMacAddress(this);
		if (!macAddress.equals(""))
		{
			showProcessingDialog();
			// mLsBleManager is an inherited field; the manager is initialised here only if it has
			// not been yet.
			mLsBleManager = LsBleManager.getInstance();
			if (mLsBleManager != null)
			{
				Log.d(TAG, "syncSetting status1=" + mLsBleManager.getLsBleManagerStatus());
				if (!mLsBleManager.hasInitialized())
				{
					mLsBleManager.initialize(getApplicationContext());
				}
				Log.d(TAG, "syncSetting status2=" + mLsBleManager.getLsBleManagerStatus());
				DeviceConnectState result = mLsBleManager.checkDeviceConnectState(macAddress);
				Log.d(TAG, "DeviceConnectState =" + result);
				if (result.equals(DeviceConnectState.CONNECTED_SUCCESS))
				{
					// Connected: send the settings, restore the title bar and finish with the
					// upload text plus a success line.
					CommonFunction.setCallReminderAndAlarmClock(this, mLsBleManager);
					searchLayout.setVisibility(View.GONE);
					rl_btnlist.setVisibility(View.VISIBLE);
					Back(message + "\n" + getResources().getString(R.string.strWBsettingSuccess));
				}
				else
				{
					// Bluetooth on but not connected: the overlay stays up and
					// onBleDeviceConnectStateChange calls this method again when the state
					// changes.
					if (mLsBleManager.isOpenBluetooth())
					{
						// not connected yet: start the receive service and wait for the connect-state broadcast
						commonfun.startBleDataReceiveService(this);
					}
					else
					{
						Back(message + "\n" + getResources().getString(R.string.strBluetoothPowerOff));
					}
				}
			}
		}
		else
			Back(message + "\n" + getResources().getString(R.string.operate_failed_try_again_later));
	}

	/**
	 * Lets the user abandon the device sync from the overlay and close the screen with a failure
	 * message.
	 */
	public void cancelLabel(View v)
	{
		searchLayout.setVisibility(View.GONE);
		rl_btnlist.setVisibility(View.VISIBLE);
		Back(message + "\n" + getResources().getString(R.string.operate_failed_try_again_later));
	}
}
