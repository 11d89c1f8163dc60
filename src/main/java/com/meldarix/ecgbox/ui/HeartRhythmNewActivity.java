/*
 * Runs the ECG box screen, which has a heart-rhythm tab (nowViewId 0) that takes one-minute
 * measurements and a breathing-training tab (nowViewId 1) that launches training sessions once the
 * box is connected. A measurement moves through four steps: goToBle starts a BLE scan with a
 * connect timeout, onConnect starts a signal-wait countdown, the overall-signal listener calls
 * gotoMeasuring after three good readings, and TrackingTimerTask ends in saveEcgResult. ECGBox
 * callbacks and java.util.Timer tasks run off the UI thread and share the mode, counter and timer
 * fields with it, so they post every view change through runOnUiThread. Saved records are uploaded
 * as a chain of services linked by broadcast receivers: heart-rate records, then a version sync,
 * then breathing records.
 */
package com.meldarix.ecgbox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxData;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRVersionDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.AddECGBreathRecordService;
import com.meldarix.ecgbox.service.AddECGHRRecordService;
import com.meldarix.ecgbox.service.SyncECGHRRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;
import com.meldarix.ecgbox.utility.BatteryResource;
import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every Timer in this activity fires each 1000 ms, so the countdown fields below count seconds,
 * and resetTimer is the one place that cancels timers and restores those counters.
 */
public class HeartRhythmNewActivity extends BaseActivity {
	private ImageView iv_bt_power_rate;
	private TextView tv_bt_power_rate;

	/**
	 * Seconds allowed between starting the scan and onConnect before WaitingTimerTask shows the
	 * connection-failure panel.
	 */
	static final int ECG_BLE_WAIT_TIME = 10;
	/**
	 * Seconds allowed after connecting for the signal counter to reach 3; WaitingSignalTask counts
	 * this down on screen.
	 */
	static final int ECG_SIGNAL_WAIT_TIME = 15;
	/**
	 * Number of back-to-back one-second ticks with no ECG packet that WaitingNoSignalTask allows
	 * while measuring before it switches to the poor-signal panel.
	 */
	static final int ECG_NO_SIGNAL_WAIT_TIME = 2;
	/**
	 * Length of a measurement in seconds, and also the maximum of the countdown progress bar.
	 */
	static final int ECG_MEASURE_TIME = 60;
	private RelativeLayout rl_bt_no_connection = null;
	private BatteryResource battery = null;
	private BatteryResource battery_big = null;
	ImageView iv_ble = null;
	ImageView iv_bt_ble = null;
	// 儀表板
	TextView tv_HR = null;
	TextView tv_vitality_age = null;
	TextView tv_ecg_vitality_age_unit = null;
	TextView tv_stress = null;
	TextView tv_mood = null;
	ImageView iv_stress_unit = null;
	ImageView iv_mood_unit = null;
	// 測量挖
	TextView tv_record_time = null;
	TextView tv_bt_record_time = null;
	TextView tv_power_rate = null;
	ImageView iv_power_rate = null;
	// TabBar
	TextView tvUploadCount = null;

	/**
	 * Heart-rate records not yet uploaded, as counted by updateNotUploadCount; uploadToServer
	 * starts the heart-rate upload only when this is above zero.
	 */
	int mNotUploadCount = 0;
	/**
	 * Breathing records not yet uploaded; a nonzero value makes the upload chain go on to
	 * AddECGBreathRecordService and holds back the first success toast.
	 */
	int mNotUploadBreathCount = 0;

	// 測量結果
	TextView tv_HR_measuring = null;
	// 連線挖
	RelativeLayout rl_connected = null;
	TextView tv_power_rate_big = null;
	ImageView iv_power_rate_big = null;
	// 量測挖
	RelativeLayout rl_measuring = null;
	// 連接失敗挖
	RelativeLayout rl_connection_failure = null;
	// 訊號不穩定的挖
	RelativeLayout rl_signal_unstable_warning = null;
	// 訊號不良
	RelativeLayout rl_measuring_poor = null;
	/**
	 * Running score kept between 0 and 3: a rising or level signal adds one, a falling signal
	 * takes one away, 3 starts measuring and 0 shows the poor-signal panel.
	 */
	int signalCount = 0;
	/**
	 * Last overall signal level received, including 0, used to judge whether the next level is
	 * rising or falling.
	 */
	int preOverallSignalValue = 0;
	/**
	 * Set by every ECG packet and cleared on each WaitingNoSignalTask tick, so the task can tell
	 * whether data arrived during the last second.
	 */
	boolean ecgDataFlag = false;
	ImageView iv_beat = null;

	/**
	 * Last battery percentage reported by the box, or -1 when unknown; only positive reports are
	 * stored, and saveEcgResult saves it to preferences.
	 */
	int batteryValue = -1;
	ECGBoxData ecgData = null;
	/**
	 * Heartbeat count at the moment measuring began; TrackingTimerTask ends the measurement once
	 * the count is 60 higher.
	 */
	int preBeatCount = 0;

	BluetoothDevice bleDevice = null;

	/**
	 * Session state: goToBle moves READY to CONNECTION, onConnect moves to CONNECTED,
	 * gotoMeasuring moves to TRACKING_COUNT_DOWN, and userCancel returns to READY.
	 */
	eMode currentMode = eMode.READY;

	TextView measuringTitleTv;
	TextView signalWaitCountTv;
	Timer timer_tracking;
	Timer timer_wait_connected;
	Timer timer_wait_signal_ready;
	/**
	 * Countdown counters for the three timers; resetTimer restores the first three, while
	 * noSignalTimes is restored by gotoMeasuring and by every ECG packet.
	 */
	int trackingTimes = ECG_MEASURE_TIME;
	int waittingTimes = ECG_BLE_WAIT_TIME;
	int signalTimes = ECG_SIGNAL_WAIT_TIME;
	int noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;

	ProgressBar pb_timeout;
	TextView tv_timeout;

	private static final String TAG = "HR_NewActivity";
	/**
	 * Static handle to the activity, assigned in onCreate only while it is still null, so a later
	 * instance does not replace the first one.
	 */
	public static HeartRhythmNewActivity instant = null;
	/**
	 * MAC address of the connected box with its colons removed; it is stored on saved records and
	 * passed to breathing training.
	 */
	String ecgMacAddress = "";
	/**
	 * Set once a measurement has been started from the signal listener, so further good readings
	 * do not start it again; cleared by gotoMeasuringPoor and userCancel.
	 */
	boolean measuringFlag = false;

	// Api
	BroadcastReceiver onAddECGHRRecordService = new BroadcastReceiver() {
		// Gets the AddECGHRRecordService result; "0" means success, and on success the chain goes
		// on to a version sync when the network is up.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			// Counts are reloaded before the toast decision, so mNotUploadBreathCount shows
			// whether a breathing upload will follow. Sync starts with ds.getLastVersions(), which
			// is the stored version or an empty string when none has been saved.
			updateNotUploadCount();
			// for UI show
			if (result.equals("0")) {
				// 顯示上傳成功
				if (mNotUploadBreathCount == 0) {
					// The success toast is shown here only when no breathing upload will follow;
					// otherwise onAddECGBreathRecordService shows the final toast.
					Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT)
							.show();
				}
				// 沒有網路就不次性再呼叫 API
				if (Helper.network.haveInternet(HeartRhythmNewActivity.this, false)) {
					// 用最後版本去 sync
					CallService_SyncECGHRRecordService(ds
							.getLastVersions());
				}

			} else {
				Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}
		}
	};

	ECGHRVersionDataSource ds;

	BroadcastReceiver onSyncECGHRRecordService = new BroadcastReceiver() {
		// Gets the SyncECGHRRecordService result, passes it to onApiResponse, and on success
		// stores maxVersion as the sync version for the next sync.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			onApiResponse(result);
			// 如果叫 API 成功，就把 maxVersion 當成同步版本
			if (result.equals("0")) {
				// An empty maxVersion leaves the stored version unchanged; the first stored
				// version is inserted, and later ones update the existing row.
				String rowVersion = data.getString("maxVersion");
				if (!rowVersion.equals("")) {
					if (ds.getLastVersions().equals("")) {
						Log.d(TAG, "onSyncECGHRRecordService ds.insert rowVersion" + rowVersion);
						ds.insert(rowVersion);
					} else {
						Log.d(TAG, "onSyncECGHRRecordService ds.update rowVersion" + rowVersion);
						ds.update(rowVersion);
					}
				}
			}

			// 沒有網路就不次性再呼叫 API
			if (Helper.network.haveInternet(HeartRhythmNewActivity.this, false) && mNotUploadBreathCount > 0) {
				// The breathing upload follows the sync whether or not the sync succeeded, as long
				// as the network is up and breathing records are pending.
				CallService_AddECGBreathRecord();
			}
		}
	};

	BroadcastReceiver onAddECGBreathRecordService = new BroadcastReceiver() {
		// Last link of the upload chain, which only cancels the progress dialog and toasts the
		// breathing upload result.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Per-channel signal quality is only logged; measurement decisions use the overall level
	 * listener below.
	 */
	ECGBox.onSignalQualityReceiveListener onSignalQualityReceive = new ECGBox.onSignalQualityReceiveListener() {

		@Override
		public void onReceive(NskAlgoSignalQuality sc) {
			Log.i(TAG, "onSignalQualityReceive=" + sc.toString());
		}
	};

	/**
	 * Overall signal level listener, which runs on the ECGBox callback thread and posts its panel
	 * changes to the UI thread.
	 */
	ECGBox.onOverallSignalQualityReceiveListener onOverallSignalQualityReceiveListener = new ECGBox.onOverallSignalQualityReceiveListener() {

		@Override
		public void onReceive(int Level) {
			// Levels are ignored on the breathing tab, so a breathing session never triggers
			// heart-rate measuring.
			if (nowViewId == 0) {
				Log.i(TAG, "onOverallSignalQualityReceive=" + Level + " preOverallSignalValue=" + preOverallSignalValue);

				// Level 0 leaves signalCount unchanged. Example from a reset state: levels 40, 40,
				// 55 give signalCount 1, 2, 3 and start measuring, while a drop to 30 from 55
				// brings it back to 2.
				if (Level != 0) {
					if (Level >= preOverallSignalValue) {
						if (signalCount < 3)
							signalCount++;
					} else {
						if (signalCount > 0)
							signalCount--;
					}
					Log.i(TAG, "signalCount=" + signalCount + " measuringFlag=" + measuringFlag);
					// Reaching 3 starts measuring at most once per session because of
					// measuringFlag.
					if (signalCount >= 3) {
						// ecgData is null from goToBle until the first packet of this session, so
						// measuring waits for real data that can supply the baseline heartbeat
						// count.
						if (!measuringFlag && ecgData != null) {// 確保接收是量測的資料
							measuringFlag = true;// 確保接收是量測的資料
							// Baseline taken on the callback thread before the posted
							// gotoMeasuring runs, so the 60-beat target counts from this moment.
							preBeatCount = ecgData.getHeartbeat();
							runOnUiThread(new Runnable() {
								public void run() {
									gotoMeasuring();
								}
							});
						}
					} else {
						// Every non-zero level that leaves the score at 0, including a falling
						// level when it is already 0, posts gotoMeasuringPoor again.
						if (signalCount <= 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									gotoMeasuringPoor();
								}
							});
						}
					}
				}
				// Stored even when it is 0, so the next non-zero level is compared against 0 and
				// counts as rising.
				preOverallSignalValue = Level;
			}
		}
	};

	/**
	 * Connection callbacks from ECGBox; both onConnect branches post their work to the UI thread
	 * because views and timers are touched.
	 */
	ECGBox.onBleStatusChangeListener onBleStatusChange = new ECGBox.onBleStatusChangeListener() {

		@Override
		public void onConnect(final String macAddress, final BluetoothDevice device) {
			Log.d(TAG, "onBleStatusChange onConnect()");
			// On the heart-rhythm tab a connection starts the signal-wait phase; on the breathing
			// tab it only marks the box connected and stops the blinking icons.
			if (nowViewId == 0) {

				runOnUiThread(new Runnable() {
					public void run() {
						bleDevice = device;
						ecgMacAddress = macAddress.replace(":", "");
						Log.d(TAG, "macAddress=" + ecgMacAddress);
						// The mode check makes repeated connect callbacks harmless, so the
						// signal-wait timer is not started twice.
						if (currentMode != eMode.CONNECTED) {
							Log.d(TAG, "eMode.CONNECTED");
							currentMode = eMode.CONNECTED;
							// Cancels the connect-timeout WaitingTimerTask before it can reach
							// zero and call userCancel; this also restores signalTimes to 15
							// before it is shown.
							resetTimer();
							signalWaitCountTv.setText(String.valueOf(signalTimes));
							hideBatteryLevelInMeasuring();
							rl_connected.setVisibility(View.VISIBLE);
							// First tick one second after connecting, so the 15 shown just above
							// stays on screen for that second.
							timer_wait_signal_ready = new Timer();
							timer_wait_signal_ready.schedule(new WaitingSignalTask(), 1000, 1000);
						}
					}
				});
			} else {
				// Breathing tab: the CONNECTED mode set here is what onClickPrimary and the other
				// level buttons require.
				runOnUiThread(new Runnable() {
					public void run() {
						bleDevice = device;
						ecgMacAddress = macAddress.replace(":", "");
						if (currentMode != eMode.CONNECTED) {
							currentMode = eMode.CONNECTED;
							resetTimer();
							stopFlick(iv_ble);
							stopFlick(iv_bt_ble);
							iv_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_bluetooth_icon"));
							iv_bt_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_bluetooth_icon"));
						}
					}
				});
			}
		}

		@Override
		public void onDisconnect() {
			Log.d(TAG, "onBleStatusChange onDisconnect()");
			runOnUiThread(new Runnable() {

				public void run() {
					// If any measurement panel is visible the session is cancelled and the
					// unstable-signal warning is shown; otherwise the session is only cancelled.
					if (rl_connection_failure.getVisibility() == View.VISIBLE || rl_connected.getVisibility() == View.VISIBLE
							|| rl_signal_unstable_warning.getVisibility() == View.VISIBLE || rl_measuring.getVisibility() == View.VISIBLE
							|| rl_measuring_poor.getVisibility() == View.VISIBLE) {
						Log.d(TAG, "onDisconnect() View.VISIBLE");
						userCancel();
						bleDevice = null;
						// Set after userCancel because userCancel hides every panel, including
						// this one.
						rl_signal_unstable_warning.setVisibility(View.VISIBLE);
					} else {
						Log.d(TAG, "onDisconnect() no View.VISIBLE");
						runOnUiThread(new Runnable() {

							public void run() {
								userCancel();
							}
						});
					}
				}
			});
		}

		@Override
		public void onVersion(String v) {
		}

		@Override
		public void onBattery(final int b) {
			Log.d(TAG, "onBleStatusChange onBattery() " + b);
			// Zero and negative battery reports are dropped, so batteryValue keeps its last
			// positive value or stays -1.
			if (b > 0) {
				batteryValue = b;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBatteryLevelInMeasuring(batteryValue);
					}
				});
			}
		}
	};

	ECGBox.onECGBoxReceiveListener onReceive = new ECGBox.onECGBoxReceiveListener() {

		@Override
		public void onReceive(ECGBoxData d) {
			// Packets are used only on the heart-rhythm tab; each one replaces ecgData, which the
			// signal listener and the timer tasks then read.
			if (nowViewId == 0) {
				ecgDataFlag = true;
				// Restarts the no-data count, so WaitingNoSignalTask fires only after
				// ECG_NO_SIGNAL_WAIT_TIME ticks in a row without packets.
				noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;
				ecgData = d;
				Log.i(TAG, ecgData.toString());
				runOnUiThread(new Runnable() {

					public void run() {
						if (tv_HR_measuring != null) {
							// A heart rate of 0 is shown as "--".
							tv_HR_measuring.setText(ecgData.getHeartRate() == 0 ? "--" : "" + ecgData.getHeartRate());
						}
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate();");
		if (instant == null) {
			instant = this;
		}
		mContext = getApplicationContext();
		// 隱藏標題
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NEW);

		// Created before the receivers are registered because two of them read it.
		ds = new ECGHRVersionDataSource(mContext);

		IntentFilter if_AddECGHRRecordService = new IntentFilter("ADD_ECG_HR_RECORD_SERVICE_FROM_NEW");
		if_AddECGHRRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// The flag overload of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching these receivers.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(onAddECGHRRecordService, if_AddECGHRRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(onAddECGHRRecordService, if_AddECGHRRecordService);
		}

		IntentFilter if_SyncECGHRRecordService = new IntentFilter("SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW");
		if_SyncECGHRRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(onSyncECGHRRecordService, if_SyncECGHRRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(onSyncECGHRRecordService, if_SyncECGHRRecordService);
		}

		IntentFilter if_AddECGBreathRecordService = new IntentFilter("AddECGBreathRecordServiceFromHeartNew");
		if_AddECGBreathRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(onAddECGBreathRecordService, if_AddECGBreathRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(onAddECGBreathRecordService, if_AddECGBreathRecordService);
		}

		// Battery is unknown until the box reports it, and nowViewId must be 0 before
		// updateNotUploadCount picks the heart-rate label.
		batteryValue = -1;
		nowViewId = 0;
		// findView must run first because setHeartRhythmView and updateNotUploadCount write to the
		// views it looks up.
		findView();
		setHeartRhythmView();
		updateNotUploadCount();
		// Reads the counts that updateNotUploadCount has just loaded.
		uploadToServer();
	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		// Back steps down one layer at a time: an open measurement panel is cancelled first, then
		// the no-connection notice is closed, and only then does the activity leave.
		if (rl_connection_failure.getVisibility() == View.VISIBLE || rl_connected.getVisibility() == View.VISIBLE
				|| rl_signal_unstable_warning.getVisibility() == View.VISIBLE || rl_measuring.getVisibility() == View.VISIBLE
				|| rl_measuring_poor.getVisibility() == View.VISIBLE) {
			userCancel();
		} else if (rl_bt_no_connection.getVisibility() == View.VISIBLE) {
			rl_bt_no_connection.setVisibility(View.GONE);
		} else {
			// Leaves for the class ECGBox reports as the return target and finishes this activity.
			Intent intent = new Intent();
			intent.setClass(this, ECGBox.instant.getReturnClass());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Points the shared ECGBox callbacks back at this activity on every resume and refreshes the
	 * dashboard, because the records may have changed while another screen was open.
	 */
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		setupECG();
		updateNotUploadCount();
		refreshLastHrRecord();
	}

	/**
	 * Unregisters the same three receivers that onCreate registered and turns off keep-screen-on.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		this.unregisterReceiver(onAddECGHRRecordService);
		this.unregisterReceiver(onSyncECGHRRecordService);
		this.unregisterReceiver(onAddECGBreathRecordService);
		releaseWakeLock();
	}

	/**
	 * Measurements keep the screen on: goToBle sets the flag, and userCancel and onDestroy clear
	 * it.
	 */
	private void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void startWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Sets all four ECGBox listeners before setup, so callbacks from setup already reach this
	 * activity.
	 */
	private void setupECG() {
		ECGBox.instant.setOnECGBoxReceiveListener(onReceive);
		ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
		ECGBox.instant.setOnSignalQualityReceiveListener(onSignalQualityReceive);
		ECGBox.instant.setOnOverallSignalQualityReceiveListener(onOverallSignalQualityReceiveListener);
		ECGBox.instant.setup(this);
	}

	/**
	 * Like setupECG but sets only the data and connection listeners, leaving the two
	 * signal-quality listeners as they were.
	 */
	private void restartECG() {
		ECGBox.instant.setOnECGBoxReceiveListener(onReceive);
		ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
		ECGBox.instant.setup(this);
	}

	/**
	 * Each getter returns a newly made data source bound to the application context.
	 */
	public ECGBreathRecordDataSource getBreathDBHelper() {
		return new ECGBreathRecordDataSource(mContext);
	}

	public ECGHRRecordDataSource getDBHelper() {
		return new ECGHRRecordDataSource(mContext);
	}

	public ECGHRVersionDataSource getVerDBHelper() {
		return new ECGHRVersionDataSource(mContext);
	}

	// 取得上傳的資料筆數
	private void updateNotUploadCount() {
		// update count for not upload record
		ECGHRRecordDataSource ds = new ECGHRRecordDataSource(getApplicationContext());
		// A null list from the data source counts as zero pending records.
		ArrayList<ECGHRRecordDataEntity> list = ds.getNotUploadECGHRRecord();
		if (list == null) {
			mNotUploadCount = 0;
		} else {
			mNotUploadCount = list.size();
		}

		ECGBreathRecordDataSource bds = new ECGBreathRecordDataSource(getApplicationContext());
		ArrayList<ECGBreathRecordDataEntity> blist = bds.getNotUploadECGBreathRecord();
		if (blist == null) {
			mNotUploadBreathCount = 0;
		} else {
			mNotUploadBreathCount = blist.size();
		}

		// The upload label shows the heart-rate count on tab 0 and the breathing count on tab 1,
		// each put into a format string.
		if (nowViewId == 0) {
			tvUploadCount.setText(getResources().getString(getStringId("ecg_hr_upload_count"), mNotUploadCount));
		} else {
			tvUploadCount.setText(getResources().getString(getStringId("ecg_bt_upload_count"), mNotUploadBreathCount));
		}
	}

	/**
	 * Battery in the connected panel: a negative level hides it, any other level shows it and sets
	 * the large battery icon.
	 */
	private void showBatteryLevelInMeasuring(int batteryLevel) {
		Log.d(TAG, "showBatteryLevelInMeasuring level=" + batteryLevel);
		if (batteryLevel < 0) {
			tv_power_rate_big.setVisibility(View.INVISIBLE);
			iv_power_rate_big.setVisibility(View.INVISIBLE);
		} else {
			tv_power_rate_big.setVisibility(View.VISIBLE);
			tv_power_rate_big.setText(batteryLevel + "%");
			iv_power_rate_big.setVisibility(View.VISIBLE);
			battery_big.setPercent(batteryLevel);
		}
	}

	private void hideBatteryLevelInMeasuring() {
		tv_power_rate_big.setVisibility(View.INVISIBLE);
		iv_power_rate_big.setVisibility(View.INVISIBLE);
	}

	private void showBatteryLevel() {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// get 上次測量時的電量
		int batteryLevel = mPreferences.getInt("PREF_ECG_BATTERY_LEVEL", -1);
		// Battery on the dashboards comes from the value saved by the last successful measurement;
		// the default -1 means none saved and hides it.
		Log.d(TAG, "showBatteryLevel level=" + batteryLevel);
		if (batteryLevel < 0) {
			tv_power_rate.setVisibility(View.INVISIBLE);
			iv_power_rate.setVisibility(View.INVISIBLE);

			tv_bt_power_rate.setVisibility(View.INVISIBLE);
			iv_bt_power_rate.setVisibility(View.INVISIBLE);
		} else {
			tv_power_rate.setVisibility(View.VISIBLE);
			tv_power_rate.setText(batteryLevel + "%");
			iv_power_rate.setVisibility(View.VISIBLE);
			// iv_power_rate and iv_bt_power_rate share one LayerDrawable, so this single
			// setPercent updates the icons on both tabs.
			battery.setPercent(batteryLevel);

			tv_bt_power_rate.setVisibility(View.VISIBLE);
			tv_bt_power_rate.setText(batteryLevel + "%");
			iv_bt_power_rate.setVisibility(View.VISIBLE);
		}

	}

	private void uploadToServer() {
		// Without a network nothing is sent; the pending records stay in the database for the next
		// call.
		if (!Helper.network.haveInternet(this, false)) {
			Log.i(TAG, "network was not working right now");
		} else {
			// Starts only one service: heart-rate records first, whose receiver chain goes on to
			// sync and then to breathing records; breathing alone only when no heart-rate records
			// are pending.
			if (mNotUploadCount > 0)
				CallService_AddECGHRRecord();
			else if (mNotUploadBreathCount > 0)
				CallService_AddECGBreathRecord();
		}
	}

	/**
	 * Dialog id 0 makes no dialog, id 2 shows the username/password error, and any other id shows
	 * the network error; the single button only closes the dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case 0:
				return null;
			case 2:
				builder.setMessage(getResources().getString(getStringId("ecg_api_resp_username_passwrod_error")));
				break;
			default:
				builder.setMessage(getResources().getString(getStringId("ecg_api_resp_network_error")));
				break;
		}
		builder.setPositiveButton(getResources().getString(getStringId("ecg_confirm")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setCancelable(true);
		return builder.create();
	}

	private void CallService_AddECGHRRecord() {
		// The progress dialog is stored in progressDialog so the result receivers can cancel it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	private void CallService_SyncECGHRRecordService(String version) {
		// The sync runs without a progress dialog, passing the login from ECGBox.startup and the
		// last synced version.
		Intent intent = new Intent();
		intent.setClass(this, SyncECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		intent.putExtra("version", version);
		startService(intent);
	}

	private void CallService_AddECGBreathRecord() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGBreathRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	public void goToHistory(View v) {
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmHistoryActivity.class);
		startActivity(intent);
	}

	public void goToChart(View v) {
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmChartActivity.class);
		startActivity(intent);
	}

	public void goToUserCancel(View v) {
		userCancel();
	}

	/**
	 * The Bluetooth button toggles: while connecting or connected it cancels the session,
	 * otherwise it starts a scan with a 10-second connect timeout.
	 */
	public void goToBle(View v) {
		startWakeLock();
		// Sets ECGBox up lazily in case it is not ready yet, and shows the connection-failure
		// panel when BLE is unavailable.
		if (!ECGBox.instant.isReady()) {
			setupECG();
		}
		if (!ECGBox.instant.isBleReady()) {
			rl_connection_failure.setVisibility(View.VISIBLE);
		} else {
			resetTimer();
			// Clears the signal score, the baseline level and the measuring guard, so readings
			// from an earlier session cannot start this one.
			signalCount = 0;
			preOverallSignalValue = 0;
			measuringFlag = false;// 確保接收是量測的資料
			if (currentMode == eMode.CONNECTION || currentMode == eMode.CONNECTED) {
				userCancel();
			} else {
				currentMode = eMode.CONNECTION;
				// Clearing ecgData makes the signal listener wait for a packet from this session
				// before it starts measuring.
				ecgData = null;
				setupBluetooth(true);
				iv_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_bluetooth_icon"));
				iv_bt_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_bluetooth_icon"));
				// 500 ms per fade gives a blinking icon until onConnect or userCancel stops it.
				startFlick(iv_ble, 500);
				startFlick(iv_bt_ble, 500);
				// The first tick comes after one second; onConnect cancels this timer through
				// resetTimer.
				timer_wait_connected = new Timer();
				timer_wait_connected.schedule(new WaitingTimerTask(), 1000, 1000);
			}
		}
	}

	/**
	 * Shares a screenshot of the main layout, or of the whole window if that view is not found,
	 * along with a text and a link.
	 */
	public void goToShare(View v) {
		// 取得relativeLayout_main的畫面截圖
		View vv = getWindow().getDecorView().findViewById(RHelper.getId(this, "relativeLayout_main"));
		if (vv == null) {
			vv = getWindow().getDecorView().getRootView();
		}
		// The bitmap is copied before the cache is disabled, because disabling the drawing cache
		// discards the cached bitmap.
		vv.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(vv.getDrawingCache());
		vv.setDrawingCacheEnabled(false);

		String f_name = "ECG_HeartRateResult.png";
		// External storage is tried first and gives a file Uri; when that returns null the image
		// is saved internally and shared through the FileProvider authority.
		File f = Helper.bmp.saveBmpToExternal(b, f_name); // save to external storage

		Uri fileUri = null;
		if (f != null) {
			fileUri = Uri.fromFile(f);
		} else {
			f = Helper.bmp.saveBmpToInternal(this, b, f_name); // save to internal storage
			try {
				fileUri = FileProvider.getUriForFile(this, "com.meldarix.ecgbox.fileprovider", f);
			} catch (IllegalArgumentException e) {
				Log.d("TAG", "The file can't be shared");
				e.printStackTrace();
			}
		}

		// 呼叫NetworkHelper.shareCheckResult
		String strText = getString(getStringId("ecg_share_from")) + getString(getStringId("app_name")) +
				getString(getStringId("ecg_heart_rhythm_title")) + "\n\n";
		String strLink = getString(getStringId("ecg_str_share_link"));

		// Passes the share text, link and Uri to the helper.
		Helper.network.shareCheckResult(this, strText, strLink, fileUri);
	}

	/**
	 * Starts the 60-second measurement: shows the measuring panel, starts the heartbeat animation,
	 * and starts the countdown and no-data watchdog timers.
	 */
	private void gotoMeasuring() {
		Log.d(TAG, "gotoMeasuring()");
		playBeatAnim();
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.GONE);
		rl_measuring.setVisibility(View.VISIBLE);
		currentMode = eMode.TRACKING_COUNT_DOWN;
		// Cancels the signal-wait timer and restores trackingTimes to 60 before it sets the
		// progress bar.
		resetTimer();

		measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_title")));
		// Shown before the first tick; later ticks format the remaining seconds as "00:ss".
		tv_timeout.setText("01:00");
		pb_timeout.setProgress(trackingTimes);

		timer_tracking = new Timer();
		timer_tracking.schedule(new TrackingTimerTask(), 1000, 1000);
		// 開始量測心率後，開始起算等待未達收到心跳
		noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;
		// The watchdog reuses the timer_wait_signal_ready field, so resetTimer also stops it, and
		// it ticks at once and then every second.
		timer_wait_signal_ready = new Timer();
		timer_wait_signal_ready.schedule(new WaitingNoSignalTask(), 0, 1000);
	}

	/**
	 * Stops all timers and shows only the poor-signal panel, leaving currentMode as it is.
	 */
	private void gotoMeasuringPoor() {
		Log.d(TAG, "gotoMeasuringPoor()");
		// Clearing the guard lets a later rise of signalCount to 3 start a new measurement.
		measuringFlag = false;// 未達收到心跳，重設判斷收到訊號數
		resetTimer();
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.VISIBLE);
		rl_measuring.setVisibility(View.GONE);
	}

	/**
	 * Looks up all views once; an exception from an init method without its own catch stops the
	 * rest of the list, and only the message is logged.
	 */
	private void findView() {
		try {
			initDashboard();
			initToolbar();
			initConnectedPanel();
			initConnectionFailurePanel();
			initSignalUnstablePanel();
			initMeasuringSignalPoorPanel();
			initMeasuringPanel();
			initDateAndBatteryBar();
			initNoConnectPanel();

		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Any failure here is ignored, which leaves the remaining dashboard fields null.
	 */
	private void initDashboard() {
		try {
			tv_HR = (TextView) findViewByName("tv_HR");
			tvUploadCount = (TextView) findViewByName("tvUploadCount");
			tv_vitality_age = (TextView) findViewByName("tv_vitality_age");
			tv_ecg_vitality_age_unit = (TextView) findViewByName("tv_ecg_vitality_age_unit");
			tv_stress = (TextView) findViewByName("tv_stress");
			tv_mood = (TextView) findViewByName("tv_mood");
			iv_stress_unit = (ImageView) findViewByName("iv_stress_unit");
			iv_mood_unit = (ImageView) findViewByName("iv_mood_unit");
			tv_HR_measuring = (TextView) findViewByName("tv_HR_measuring");
		} catch (final Exception e) {
		}
	}

	/**
	 * Record-time labels start hidden; refreshLastHrRecord and refreshLastBreathRecord show them
	 * when a record exists.
	 */
	private void initDateAndBatteryBar() {
		tv_record_time = (TextView) findViewByName("tv_record_time");
		tv_record_time.setVisibility(View.GONE);

		tv_power_rate = (TextView) findViewByName("tv_power_rate");
		iv_power_rate = (ImageView) findViewByName("iv_power_rate");

		LayerDrawable layerDrawable;
		layerDrawable = (LayerDrawable) getResources().getDrawable(Helper.R.getDrawableId(mContext, "ecg_battery"));
		iv_power_rate.setImageDrawable(layerDrawable);
		battery = new BatteryResource(mContext, layerDrawable, BatteryResource.MODE.NORMAL);

		tv_bt_record_time = (TextView) findViewByName("tv_bt_record_time");
		tv_bt_record_time.setVisibility(View.GONE);

		iv_bt_power_rate = (ImageView) findViewByName("iv_bt_power_rate");
		tv_bt_power_rate = (TextView) findViewByName("tv_bt_power_rate");

		// Uses the same LayerDrawable instance as iv_power_rate, so both icons always show the
		// same level.
		iv_bt_power_rate.setImageDrawable(layerDrawable);
	}

	private void initToolbar() {
		iv_ble = (ImageView) findViewByName("iv_ble");
		iv_bt_ble = (ImageView) findViewByName("iv_bt_ble");
	}

	/**
	 * The large battery stays hidden until onBattery reports a positive level.
	 */
	private void initConnectedPanel() {
		try {
			rl_connected = (RelativeLayout) findViewByName("rl_connected");
			tv_power_rate_big = (TextView) findViewByName("tv_power_rate_big");
			iv_power_rate_big = (ImageView) findViewByName("iv_power_rate_big");
			LayerDrawable layerDrawable;
			layerDrawable = (LayerDrawable) getResources().getDrawable(Helper.R.getDrawableId(mContext, "ecg_battery_big"));
			iv_power_rate_big.setImageDrawable(layerDrawable);
			battery_big = new BatteryResource(mContext, layerDrawable, BatteryResource.MODE.LARGER);
			// Hidden again here so the panel shows no battery value before the first report.
			tv_power_rate_big.setVisibility(View.INVISIBLE);
			iv_power_rate_big.setVisibility(View.INVISIBLE);
			signalWaitCountTv = (TextView) findViewByName("textView_connect_count");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initConnectionFailurePanel() {
		try {
			rl_connection_failure = (RelativeLayout) findViewByName("rl_connection_failure");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initSignalUnstablePanel() {
		try {
			rl_signal_unstable_warning = (RelativeLayout) findViewByName("rl_signal_unstable_warning");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initMeasuringPanel() {
		try {
			rl_measuring = (RelativeLayout) findViewByName("rl_measuring");
			tv_timeout = (TextView) findViewByName("tv_timeout");
			pb_timeout = (ProgressBar) findViewByName("pb_timeout");
			// The progress bar counts down from full, one step per second.
			pb_timeout.setMax(ECG_MEASURE_TIME);
			pb_timeout.setProgress(ECG_MEASURE_TIME);
			measuringTitleTv = (TextView) findViewByName("tv_measuring_label");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initMeasuringSignalPoorPanel() {
		try {
			rl_measuring_poor = (RelativeLayout) findViewByName("rl_measuring_poor");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initNoConnectPanel() {
		try {
			rl_bt_no_connection = (RelativeLayout) findViewByName("rl_bt_no_connection");
		} catch (final Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Posted to the UI thread because the timer and listener paths may call it; the iv_beat
	 * drawable must be an AnimationDrawable.
	 */
	private void playBeatAnim() {
		Log.d(TAG, "playBeatAnim()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iv_beat = (ImageView) findViewByName("iv_beat");
				AnimationDrawable animationDrawable = (AnimationDrawable) iv_beat.getDrawable();
				animationDrawable.start();
			}
		});
	}

	/**
	 * Called from TrackingTimerTask on the timer thread, so all of its work is posted to the UI
	 * thread.
	 */
	private void saveEcgResult() {
		Log.d(TAG, "saveEcgResult");
		runOnUiThread(new Runnable() {
			public void run() {
				// userCancel runs first to stop the timers and the scan and hide every panel, then
				// the outcome panel is shown.
				userCancel();
				// With no data, or with any of heart age, heartbeat, mood or stress at zero or
				// below, nothing is saved and the unstable warning is shown instead.
				if (ecgData == null) {
					rl_signal_unstable_warning.setVisibility(View.VISIBLE);
				} else if (ecgData.getHeartage() > 0 && ecgData.getHeartbeat() > 0 && ecgData.getMood() > 0 && ecgData.getStress() > 0) {
					rl_measuring.setVisibility(View.VISIBLE);
					measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_complete")));
					ecgData.setMacAddress(ecgMacAddress);
					ECGHRRecordDataSource ds = new ECGHRRecordDataSource(getApplicationContext());
					ds.insertECGHRRecord(ecgData);

					// save battery level
					if (batteryValue > 0) {
						// Saves the battery level only when a positive reading arrived, so
						// showBatteryLevel keeps the older value otherwise.
						SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(HeartRhythmNewActivity.this);
						mPreferences.edit().putInt("PREF_ECG_BATTERY_LEVEL", batteryValue).apply();
					}

					updateNotUploadCount();
					showBatteryLevel();
					//測量完，自動傳送上傳
					uploadToServer();
					// Leaves the "complete" panel on screen for 2000 ms and then hides it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rl_measuring.setVisibility(View.INVISIBLE);
						}
					}, 2000);
				} else {
					rl_signal_unstable_warning.setVisibility(View.VISIBLE);
				}
				// Runs on every outcome, so the dashboard always shows the newest stored record.
				refreshLastHrRecord();
			}
		});
	}

	/**
	 * Fills the heart-rhythm dashboard from the newest stored record, or with placeholders when
	 * there is none.
	 */
	private void refreshLastHrRecord() {
		// refresh last HR record
		ECGHRRecordDataSource ds = new ECGHRRecordDataSource(getApplicationContext());
		ArrayList<ECGHRRecordDataEntity> list = ds.getLastECGHRRecord();
		if (list != null && list.size() > 0) {
			tv_HR.setText(new StringBuilder().append(list.get(0).getHeartbeat()).toString());
			tv_vitality_age.setText(new StringBuilder().append(list.get(0).getVitalityAge()).toString());
			tv_ecg_vitality_age_unit.setTextColor(getColorByName("ecg_blue_title"));
			tv_stress.setText(new StringBuilder().append(list.get(0).getPressure()).toString());
			// Mood index goes into five bands: 0–20 gives 1, 21–40 gives 2, 41–60 gives 3, 61–80
			// gives 4, above 80 gives 5; for example 45 gives "3", and a negative index leaves the
			// text unchanged.
			int moodValue = list.get(0).getEmoIndex();
			if (moodValue >= 0 && moodValue <= 20) {
				tv_mood.setText("1");
			}
			if (moodValue > 20 && moodValue <= 40) {
				tv_mood.setText("2");
			}
			if (moodValue > 40 && moodValue <= 60) {
				tv_mood.setText("3");
			}
			if (moodValue > 60 && moodValue <= 80) {
				tv_mood.setText("4");
			}
			if (moodValue > 80) {
				tv_mood.setText("5");
			}
			// The mood and stress icons are chosen by Helper.R from the raw index and pressure
			// values.
			iv_mood_unit.setImageResource(Helper.R.getMoodId(mContext, list.get(0).getEmoIndex()));
			iv_stress_unit.setImageResource(Helper.R.getStressId(mContext, list.get(0).getPressure()));

			tv_record_time.setVisibility(View.VISIBLE);
			tv_record_time.setText(list.get(0).getRecordTimeForLast());

		} else {
			// With no record the fields show "--" and -1 is passed to the icon lookups.
			tv_record_time.setText("");
			tv_vitality_age.setText("--");
			tv_stress.setText("--");
			tv_mood.setText("--");
			tv_ecg_vitality_age_unit.setTextColor(getColorByName("ecg_trend_text_gray"));
			iv_stress_unit.setImageResource(Helper.R.getStressId(mContext, -1));
			iv_mood_unit.setImageResource(Helper.R.getMoodId(mContext, -1));
		}
	}

	/**
	 * Cancels every timer that exists and restores the three countdowns; a task that is already
	 * running still finishes its current run.
	 */
	private void resetTimer() {
		Log.d(TAG, "resetTimer()");
		if (timer_wait_signal_ready != null) {
			timer_wait_signal_ready.cancel();
			timer_wait_signal_ready = null;
		}
		// Each counter is restored even when its timer was null, so the next timer always starts
		// from full.
		signalTimes = ECG_SIGNAL_WAIT_TIME;


		if (timer_tracking != null) {
			timer_tracking.cancel();
			timer_tracking = null;
		}
		trackingTimes = ECG_MEASURE_TIME;

		if (timer_wait_connected != null) {
			timer_wait_connected.cancel();
			timer_wait_connected = null;
		}
		waittingTimes = ECG_BLE_WAIT_TIME;

	}

	/**
	 * Ends any session and returns to READY: icons off, timers stopped, counters and the measuring
	 * guard cleared, every panel hidden, scan stopped, counts and battery refreshed, and
	 * keep-screen-on cleared.
	 */
	private void userCancel() {
		Log.d(TAG, "userCancel()");
		stopFlick(iv_ble);
		stopFlick(iv_bt_ble);
		iv_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
		iv_bt_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
		measuringFlag = false;
		resetTimer();
		preBeatCount = 0;
		signalCount = 0;
		preOverallSignalValue = 0;
		rl_measuring.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.GONE);
		rl_bt_no_connection.setVisibility(View.GONE);
		// Callers that need a panel after a cancel, such as the warning or failure panels, must
		// show it after this call, since all panels are hidden here.
		currentMode = eMode.READY;
		setupBluetooth(false);
		updateNotUploadCount();
		showBatteryLevel();
		releaseWakeLock();
	}

	/**
	 * True starts an ECGBox scan; false sets the icons to off and stops ECGBox.
	 */
	private void setupBluetooth(Boolean enabled) {
		if (enabled) {
			ECGBox.instant.scan();
		} else {
			iv_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			iv_bt_ble.setImageResource(Helper.R.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			ECGBox.instant.stop();
		}
	}

	/**
	 * Builds a profile with fixed values; returns null if construction throws.
	 */
	private NskAlgoProfile getProfileFromView() {
		NskAlgoProfile profile = null;
		try {
			profile = new NskAlgoProfile();
			profile.name = "aaa";
			profile.height = 170;
			profile.weight = 100;
			// get age
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// A parse failure is only printed, leaving dob unset while the profile is still
			// returned.
			try {
				profile.dob = sdf.parse("1987-07-02");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			profile.gender = true;
		} catch (final Exception e) {
			e.printStackTrace();
			profile = null;
		}
		return profile;
	}

	/**
	 * Blinks a view by fading alpha from 1 to 0 over the given time and back, with no end; with
	 * 500 ms one full blink takes 1 second. A null view does nothing.
	 */
	private static void startFlick(View view, int time) {
		if (null == view) {
			return;
		}

		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(time);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * Ends the blinking that startFlick began; a null view does nothing.
	 */
	private static void stopFlick(View view) {
		if (null != view) {
			view.clearAnimation();
		}
	}

	/**
	 * The tab targets are loaded by class name at run time; if a class is not found only the stack
	 * trace is printed and this activity stays open.
	 */
	public void goToTabMe(View v) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, Class.forName("tw.com.lanritro.me_main"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMeasure(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			// The NewOrEdit flag set to true goes to the target screen as a bundle extra.
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this, Class.forName("tw.com.lanritro.wgt_add"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabSport(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this, Class.forName("tw.com.lanritro.NewOrEditSportRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMeal(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this, Class.forName("tw.com.lanritro.NewOrEditMealRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMenu(View v) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, Class.forName("tw.com.lanritro.MyMainPage"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToNumberMean(View v) {
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmNumberMeansActivity.class);
		startActivity(intent);
	}

	// 按下行事曆
	public void onClickCalendar(View view) {
		// Opens the breathing calendar without finishing this activity.
		Intent intent = new Intent();
		intent.setClass(this, BreathTrainingCalendarActivity.class);
		startActivity(intent);
	}

	// 心率
	public void onClickHeartRhythm(View view) {
		// Switching tabs cancels any session first, so timers and signal listeners from one tab
		// cannot act on the other.
		userCancel();
		setHeartRhythmView();
	}

	// 呼吸訓練
	public void onClickBreathingTraining(View view) {
		// Cancel comes before the view switch, which also stops the scan and hides the measurement
		// panels.
		userCancel();
		setBreathingTrainingView();
	}

	/**
	 * READY is idle, CONNECTION is scanning, CONNECTED is linked and waiting for signal, and
	 * TRACKING_COUNT_DOWN is measuring.
	 */
	enum eMode {
		READY, CONNECTION, CONNECTED, TRACKING, TRACKING_COUNT_DOWN
	}

	/**
	 * 0 for the heart-rhythm tab and 1 for breathing training; the ECGBox listeners and
	 * updateNotUploadCount check it.
	 */
	private int nowViewId;

	/**
	 * Selects the heart-rhythm tab: sets nowViewId, styles the tab buttons, shows the history,
	 * chart and upload items, hides the calendar and the breathing widgets, then refreshes counts,
	 * record and battery.
	 */
	private void setHeartRhythmView() {
		Log.d(TAG, "setHeartRhythmView()");
		nowViewId = 0;
		Button btnHeartRhythm = (Button) findViewByName("btnTabHeartRhythm");
		btnHeartRhythm.setBackgroundResource(Helper.R.getIdByName(mContext, "drawable", "ecg_s_button1_selected"));
		btnHeartRhythm.setTextColor(getColorByName("ecg_btn_selected_text"));

		Button btnBreathingTraining = (Button) findViewByName("btnTabBreathingTraining");
		btnBreathingTraining.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnBreathingTraining.setTextColor(getColorByName("ecg_btn_unselect_text"));

		// The title's back target is the class ECGBox gives as the return target.
		setupNormalTitle(this, ECGBox.instant.getReturnClass(), getStringId(ECG_RES.STRING.HR_NEW_TITLE));

		LinearLayout ll_calendar = (LinearLayout) findViewByName("ll_calendar");
		ll_calendar.setVisibility(View.INVISIBLE);
		ll_calendar.setClickable(false);

		LinearLayout ll_history = (LinearLayout) findViewByName("ll_history");
		ll_history.setVisibility(View.VISIBLE);
		ll_history.setClickable(true);
		LinearLayout ll_chart = (LinearLayout) findViewByName("ll_chart");
		ll_chart.setVisibility(View.VISIBLE);
		ll_chart.setClickable(true);
		LinearLayout ll_upload = (LinearLayout) findViewByName("ll_upload");
		ll_upload.setVisibility(View.VISIBLE);
		ll_upload.setClickable(true);

		((LinearLayout) findViewByName("ll_ecg_box_region_head")).setVisibility(View.VISIBLE);
		((LinearLayout) findViewByName("ll_ecg_box_region")).setVisibility(View.VISIBLE);
		((ScrollView) findViewByName("scrollView_hr_main")).setVisibility(View.VISIBLE);
		((ScrollView) findViewByName("scrollView_bt_main")).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewByName("linearLayout_bt_level_select")).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewByName("linearLayout_bt_level_select_head")).setVisibility(View.INVISIBLE);

		// Runs after nowViewId is set, so the heart-rate upload label is chosen.
		updateNotUploadCount();
		refreshLastHrRecord();
		showBatteryLevel();
	}

	/**
	 * Mirrors setHeartRhythmView for the breathing tab: nowViewId 1, calendar and level selection
	 * shown, heart-rate items hidden.
	 */
	private void setBreathingTrainingView() {
		Log.d(TAG, "setBreathingTrainingView()");
		nowViewId = 1;
		Button btnHeartRhythm = (Button) findViewByName("btnTabHeartRhythm");
		btnHeartRhythm.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnHeartRhythm.setTextColor(getColorByName("ecg_btn_unselect_text"));

		Button btnBreathingTraining = (Button) findViewByName("btnTabBreathingTraining");
		btnBreathingTraining.setBackgroundResource(Helper.R.getIdByName(mContext, "drawable", "ecg_s_button2_selected"));
		btnBreathingTraining.setTextColor(getColorByName("ecg_btn_selected_text"));

		setupNormalTitle(this, ECGBox.instant.getReturnClass(), getStringId(ECG_RES.STRING.BT_NEW_TITLE));

		LinearLayout ll_calendar = (LinearLayout) findViewByName("ll_calendar");
		ll_calendar.setVisibility(View.VISIBLE);
		ll_calendar.setClickable(true);
		LinearLayout ll_history = (LinearLayout) findViewByName("ll_history");
		ll_history.setVisibility(View.INVISIBLE);
		ll_history.setClickable(false);
		LinearLayout ll_chart = (LinearLayout) findViewByName("ll_chart");
		ll_chart.setVisibility(View.INVISIBLE);
		ll_chart.setClickable(false);
		LinearLayout ll_upload = (LinearLayout) findViewByName("ll_upload");
		ll_upload.setVisibility(View.INVISIBLE);
		ll_upload.setClickable(false);

		((LinearLayout) findViewByName("ll_ecg_box_region_head")).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewByName("ll_ecg_box_region")).setVisibility(View.INVISIBLE);
		((ScrollView) findViewByName("scrollView_hr_main")).setVisibility(View.INVISIBLE);
		((ScrollView) findViewByName("scrollView_bt_main")).setVisibility(View.VISIBLE);
		((LinearLayout) findViewByName("linearLayout_bt_level_select")).setVisibility(View.VISIBLE);
		((LinearLayout) findViewByName("linearLayout_bt_level_select_head")).setVisibility(View.VISIBLE);

		updateNotUploadCount();
		refreshLastBreathRecord();
		showBatteryLevel();
	}

	/**
	 * Shows when the newest breathing record was made; a null record time means there is none and
	 * hides the label.
	 */
	private void refreshLastBreathRecord() {
		// refresh last Breath record
		ECGBreathRecordDataSource ds = new ECGBreathRecordDataSource(getApplicationContext());
		// The data source is expected to return an entity even when no record exists.
		ECGBreathRecordDataEntity data = ds.getLastECGBreathRecordByDate();

		if (data.getRecordTime() != null) {
			tv_bt_record_time.setVisibility(View.VISIBLE);
			tv_bt_record_time.setText(data.getRecordTimeForLast());
		} else {
			tv_bt_record_time.setVisibility(View.INVISIBLE);
		}
	}

	// 初階
	public void onClickPrimary(View view) {
		// All three level buttons need a CONNECTED box; otherwise the no-connection notice is
		// shown, and back closes it.
		if (currentMode != eMode.CONNECTED) {
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BreathingTrainingNewActivity.class);
			// Level 0 here, 1 for intermediate and 2 for advanced; the battery value and MAC
			// address go along for the training screen.
			intent.putExtra("training_level", 0);
			intent.putExtra("battery_value", batteryValue);
			intent.putExtra("mac_address", ecgMacAddress);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);
		}
	}

	// 中階
	public void onClickIntermediate(View view) {
		// Same as onClickPrimary with training level 1.
		if (currentMode != eMode.CONNECTED) {
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BreathingTrainingNewActivity.class);
			intent.putExtra("training_level", 1);
			intent.putExtra("battery_value", batteryValue);
			intent.putExtra("mac_address", ecgMacAddress);
			startActivityForResult(intent, 1);
		}
	}

	// 高階
	public void onClickAdvanced(View view) {
		// Same as onClickPrimary with training level 2.
		if (currentMode != eMode.CONNECTED) {
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BreathingTrainingNewActivity.class);
			intent.putExtra("training_level", 2);
			intent.putExtra("battery_value", batteryValue);
			intent.putExtra("mac_address", ecgMacAddress);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Handles the end of a breathing session: refreshes the battery and the last breathing record,
	 * and cancels here if the session reported a disconnect.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case (1): {
				if (resultCode == Activity.RESULT_OK) {
					showBatteryLevel();
					refreshLastBreathRecord();
					// The result Intent must carry onBleStatusChange, and goToHrTrend as well when
					// the value is onDisconnect.
					if (data.getStringExtra("onBleStatusChange").equals("onDisconnect")) {
						userCancel();
						// "1" opens the trend screen with recordId -1 and finishes this activity.
						if (data.getStringExtra("goToHrTrend").equals("1")) {
							Intent intent = new Intent();
							intent.setClass(this, BreathHeartRateTrendActivity.class);
							intent.putExtra("fromActivity", "HeartRhythmNewActivity");
							intent.putExtra("recordId", -1);
							startActivity(intent);
							finish();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Measurement countdown on the Timer thread: each tick updates the clock and bar and checks
	 * whether the measurement can end.
	 */
	public class TrackingTimerTask extends TimerTask {
		@Override
		public void run() {
			// Starts at 60, so the first tick shows "00:59".
			trackingTimes--;
			Log.d(TAG, "TrackingTimerTask trackingTimes=" + trackingTimes);
			if (ecgData != null) {
				Log.d(TAG, "ecgData.getHeartbeat()=" + ecgData.getHeartbeat() + " preBeatCount=" + preBeatCount);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					tv_timeout.setText("00:" + String.format("%02d", trackingTimes));
					pb_timeout.setProgress(trackingTimes);
				}
			});

			if (ecgData != null) {
				// Ends early once 60 beats have been counted since the start; with a baseline of
				// 12, the tick that sees 72 or more saves the result.
				if (ecgData.getHeartbeat() >= preBeatCount + 60) {
					saveEcgResult();
				} else {
					// Otherwise ends when the count falls below 0, on the 61st tick.
					if (trackingTimes < 0) {
						saveEcgResult();
					}
				}
			}
		}
	}

	/**
	 * No-data watchdog: a tick that finds a packet flag only clears it, and a tick without one
	 * takes one from noSignalTimes.
	 */
	public class WaitingNoSignalTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "WaitingNoSignalTask timer=" + noSignalTimes + " ecgDataFlag=" + ecgDataFlag);
			// Because onReceive also restores noSignalTimes to 2, only two empty ticks in a row, 2
			// then 1 then 0, lead to the poor-signal panel.
			if (ecgDataFlag) {
				ecgDataFlag = false;
			} else {
				// Once the count reaches 0, each later empty tick posts the switch again until
				// resetTimer cancels this timer.
				noSignalTimes--;
				if (noSignalTimes <= 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							resetTimer();
							gotoMeasuringPoor();
						}
					});
				}
			}
		}
	}

	/**
	 * Signal-wait countdown after connecting: shows the remaining seconds and then counts down.
	 */
	public class WaitingSignalTask extends TimerTask {
		@Override
		public void run() {
			// The value is read when the posted runnable runs, which may be after the decrement
			// below.
			runOnUiThread(new Runnable() {
				public void run() {
					signalWaitCountTv.setText(String.valueOf(signalTimes));
				}
			});
			// After 15 ticks the count reaches 0 and the session is cancelled with the
			// unstable-signal warning shown.
			signalTimes--;
			Log.d(TAG, "signalTimesConfig=" + signalTimes + " ");
			if (signalTimes <= 0) {
				signalTimes = ECG_SIGNAL_WAIT_TIME;
				runOnUiThread(new Runnable() {
					public void run() {
						userCancel();
						rl_signal_unstable_warning.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Connect-timeout countdown: the decrement runs on the Timer thread and the check runs on the
	 * UI thread.
	 */
	public class WaitingTimerTask extends TimerTask {
		@Override
		public void run() {
			waittingTimes--;
			runOnUiThread(new Runnable() {
				public void run() {
					// After 10 ticks without onConnect the session is cancelled and the
					// connection-failure panel is shown.
					if (waittingTimes <= 0) {
						userCancel();
						rl_connection_failure.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
