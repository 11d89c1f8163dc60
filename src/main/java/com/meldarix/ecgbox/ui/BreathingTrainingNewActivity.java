/*
 * Runs a timed breathing-training session that paces the user through inhale, hold and exhale
 * phases while sampling heart rate from the ECG device. The start button begins a ten-second
 * countdown. At zero, a chain of one-second Timer tasks passes control from inhale to hold to
 * exhale and back, while two parallel timers watch for missing ECG data and log the displayed
 * heart rate. Timer threads and the UI thread share the countdown, cycle and heart-rate fields,
 * and all view updates go through runOnUiThread. A finished session with any heart rate is stored,
 * then an upload service is started and its result is shown as a toast.
 */
package com.meldarix.ecgbox.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxData;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.service.AddECGBreathRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mContext, progressDialog, findViewByName, getStringId and the title setup are not declared here;
 * they come from the superclass chain.
 */
public class BreathingTrainingNewActivity extends BaseActivity {

	private static final String TAG = "BreathingTrainingNewActivity";
	
    /**
     * Static handle to the first instance created; onCreate assigns it only while it is still
     * null.
     */
    public static BreathingTrainingNewActivity instant = null;
    
    /**
     * Seconds left in the pre-session countdown; waitingSignalTask decrements it, and
     * initTimerValue resets it to 10.
     */
    private int signalWaitTime = 10;
    /**
     * Grace ticks before the heart-rate display falls back to "--" when no ECG packet arrives;
     * noSignalTask counts it down from 2.
     */
    private int noSignalTime;
    /**
     * Remaining seconds of the current inhale, hold and exhale phases. Each phase task counts down
     * its own value, and clearTimer restores all three from the level.
     */
    private int inhaleTime;
    private int holdTime;
    private int aspirateTime;
    /**
     * Consecutive noSignalTask ticks without an ECG packet; ten in a row ends the session as
     * failed.
     */
    private int noSignalStopCount = 0;
    /**
     * Cycles still to run. initView sets it to 20, and it drops once when the countdown ends and
     * once after each exhale. The session ends when it goes below zero, so the shown values 19
     * down to 0 give 20 full cycles.
     */
    private int cyclesCount;
    /**
     * Comma-joined per-second heart-rate samples built by checkHrTask, saved as the record's
     * detail.
     */
    private String hrString = "";
    private String macAddress = "";
	private AnimationDrawable animationDrawable;
    private ECGBoxData ecgData = null;
    /**
     * The ECG receive listener sets this and noSignalTask clears it, so it tells whether a packet
     * arrived since the previous tick.
     */
    private boolean ecgDataFlag = false;
    /**
     * Becomes true once any real heart rate is sampled; it decides between saving and showing the
     * complete screen or showing the fail screen.
     */
    private boolean hrFlag = false;
    /**
     * True after the last cycle; the ECG listener ignores packets while it is set.
     */
    private boolean finishFlag = false;
    /**
     * Training level from the launching intent: 0, 1 and 2 select the three timing presets; any
     * other value leaves the views and phase times unset.
     */
    private int level = 0;
    /**
     * Last positive battery reading, or -1 until one is known.
     */
    private int batteryValue = -1;
    
    private Timer waitSignalReadyTimer;
	private Timer inhaleTimer;
	private Timer holdTimer;
	private Timer aspirateTimer;
	private Timer noSignalTimer;
	private Timer checkHrTimer;
	private TextView action_title;
	private TextView textView_inhale;
	private TextView textView_hold;
	private TextView textView_aspirate;
	private TextView textView_cycle;
	private TextView textView_cycle_min;
	private TextView textView_cycle_sec;
	private TextView textView_wait_count;
	private RelativeLayout rl_wait;
	private RelativeLayout rl_connect_fail;
	private RelativeLayout rl_training_fail;
	private RelativeLayout rl_training_ready;
	private RelativeLayout rl_training_start;
	private ImageView iv_anim_circle;
	private TextView textView_breath;
	private TextView textView_breath_second;
	private TextView textView_total_cycle;
	private TextView textView_remaining_cycle;
	private TextView textView_heart_rate;
	private TextView textView_training_complete_title;
	private RelativeLayout rl_training_complete;
	private ImageView iv_training_complete;
	
	// 訓練完成參數
	private int trainingTime = 0;
	/**
	 * Integer mean of the positive heart-rate samples, recomputed after each sample by
	 * checkHrTask.
	 */
	private int avgHr = 0;
	private int maxHr = 0;
	private int minHr = 300;
	private int hrCount = 0;
	private int hrSum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        if (instant == null) {
        	instant = this;
        }
		
		mContext = this.getApplicationContext();
		
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.NEW);
		setupNormalTitleNoAction(this, HeartRhythmNewActivity.class, Helper.R.getStringId(mContext, ECG_RES.STRING.BT_PRIMARY_TITLE));
		
		// The receiver below handles broadcasts with this action, and onDestroy unregisters it, so
		// the two calls stay paired.
		IntentFilter if_AddECGBreathRecordService = new IntentFilter("AddECGBreathRecordServiceFromBreathNew");
        if_AddECGBreathRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        // API 33 added the overload that takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onAddECGBreathRecordService, if_AddECGBreathRecordService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onAddECGBreathRecordService, if_AddECGBreathRecordService);
        }
		
    	Intent intent = getIntent();
    	// Missing extras fall back to level 0 and battery -1; macAddress is null when its extra is
    	// absent.
    	level = intent.getIntExtra("training_level", 0);
    	batteryValue = intent.getIntExtra("battery_value", -1);
    	macAddress = intent.getStringExtra("mac_address");
    	Log.d(TAG, "onCreate() batteryValue=" + batteryValue);
		
		// Order matters: views must be found before initView fills them, and the phase times must
		// be set before the ECG listeners can drive a session.
		findView();
		initView();
		initTimerValue();
		setupECG();
	}
	
	private void findView() {
		action_title = (TextView)findViewByName("action_title");
		textView_inhale = (TextView)findViewByName("textView_inhale");
		textView_hold = (TextView)findViewByName("textView_hold");
		textView_aspirate = (TextView)findViewByName("textView_aspirate");
		textView_cycle = (TextView)findViewByName("textView_cycle");
		textView_cycle_min = (TextView)findViewByName("textView_cycle_min");
		textView_cycle_sec = (TextView)findViewByName("textView_cycle_sec");
		textView_wait_count = (TextView)findViewByName("textView_wait_count");
		rl_wait = (RelativeLayout)findViewByName("rl_wait");
		rl_connect_fail = (RelativeLayout)findViewByName("rl_connect_fail");
		rl_training_fail = (RelativeLayout)findViewByName("rl_training_fail");
		rl_training_ready = (RelativeLayout)findViewByName("rl_training_ready");
		rl_training_start = (RelativeLayout)findViewByName("rl_training_start");
		iv_anim_circle = (ImageView)findViewByName("iv_anim_circle");
		textView_breath = (TextView)findViewByName("textView_breath");
		textView_breath_second = (TextView)findViewByName("textView_breath_second");
		textView_total_cycle = (TextView)findViewByName("textView_total_cycle");
		textView_remaining_cycle = (TextView)findViewByName("textView_remaining_cycle");
		textView_heart_rate = (TextView)findViewByName("textView_heart_rate");
		textView_training_complete_title = (TextView)findViewByName("textView_training_complete_title");
		rl_training_complete = (RelativeLayout)findViewByName("rl_training_complete");
		iv_training_complete = (ImageView)findViewByName("iv_training_complete");
	}
	
	/**
	 * The total time is one cycle's seconds times 20 cycles: level 0 is (2 + 1 + 4) × 20 = 140 s,
	 * level 1 is (3 + 2 + 5) × 20 = 200 s, and level 2 is (4 + 2 + 6) × 20 = 240 s. This also runs
	 * at the end of every session, which resets cyclesCount and the screen for another run.
	 */
	private void initView() {
		clearView();
		rl_training_ready.setVisibility(View.VISIBLE);
		
		if (level == 0) {
			action_title.setText(Helper.R.getStringId(mContext, ECG_RES.STRING.BT_PRIMARY_TITLE));
			textView_inhale.setText(String.valueOf(2));
			textView_hold.setText(String.valueOf(1));
			textView_aspirate.setText(String.valueOf(4));
			textView_cycle.setText(String.valueOf(20));
			// For 140 seconds this shows 2 minutes and "20" seconds. The seconds are always
			// zero-padded to two digits.
			textView_cycle_min.setText(String.valueOf(getMinutes(140)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(140)));
			// Clearing the image drops any animation frame left over from a previous run.
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 140;
			textView_total_cycle.setText(String.valueOf(cyclesCount));
			textView_training_complete_title.setText(getResources().getString(getStringId("ecg_training_complet_primary")));
			iv_training_complete.setImageResource(Helper.R.getDrawableId(mContext, "ecg_complete1_pic"));
		} else if (level == 1) {
			action_title.setText(Helper.R.getStringId(mContext, ECG_RES.STRING.BT_INTERMEDIATE_TITLE));
			textView_inhale.setText(String.valueOf(3));
			textView_hold.setText(String.valueOf(2));
			textView_aspirate.setText(String.valueOf(5));
			textView_cycle.setText(String.valueOf(20));
			textView_cycle_min.setText(String.valueOf(getMinutes(200)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(200)));
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 200;
			textView_total_cycle.setText(String.valueOf(cyclesCount));
			textView_training_complete_title.setText(getResources().getString(getStringId("ecg_training_complet_intermediate")));
			iv_training_complete.setImageResource(Helper.R.getDrawableId(mContext, "ecg_complete2_pic"));
		} else if (level == 2) {
			action_title.setText(Helper.R.getStringId(mContext, ECG_RES.STRING.BT_ADVANCED_TITLE));
			textView_inhale.setText(String.valueOf(4));
			textView_hold.setText(String.valueOf(2));
			textView_aspirate.setText(String.valueOf(6));
			textView_cycle.setText(String.valueOf(20));
			textView_cycle_min.setText(String.valueOf(getMinutes(240)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(240)));
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 240;
			textView_total_cycle.setText(String.valueOf(cyclesCount));
			textView_training_complete_title.setText(getResources().getString(getStringId("ecg_training_complet_advanced")));
			iv_training_complete.setImageResource(Helper.R.getDrawableId(mContext, "ecg_complete3_pic"));
		}
	}
	
	/**
	 * These lengths must match the digits initView shows. clearTimer calls this after every phase,
	 * so each new phase starts from its full preset, not from the zero its task counted down to.
	 */
	private void initTimerValue() {
		signalWaitTime = 10;
		if (level == 0) {
			inhaleTime = 2;
			holdTime = 1;
			aspirateTime = 4;
		} else if (level == 1) {
			inhaleTime = 3;
			holdTime = 2;
			aspirateTime = 5;
		} else if (level == 2) {
			inhaleTime = 4;
			holdTime = 2;
			aspirateTime = 6;
		}
	}
	
	/**
	 * Hides every screen layer so the caller can then show exactly the one it needs.
	 */
	private void clearView() {
		rl_training_ready.setVisibility(View.GONE);
		rl_training_start.setVisibility(View.GONE);
		rl_wait.setVisibility(View.GONE);
		rl_connect_fail.setVisibility(View.GONE);
		rl_training_fail.setVisibility(View.GONE);
		rl_training_complete.setVisibility(View.GONE);
	}
	
	/**
	 * Cancels only the countdown and phase timers; noSignalTimer and checkHrTimer keep running and
	 * are stopped separately. Phase tasks call this from their own run, which Timer allows: the
	 * running task finishes but is not scheduled again. The reset through initTimerValue is what
	 * rearms the next phase and the ten-second countdown.
	 */
	private void clearTimer() {
		if (waitSignalReadyTimer != null) {
			waitSignalReadyTimer.cancel();
			waitSignalReadyTimer = null;
		}
		if (inhaleTimer != null) {
			inhaleTimer.cancel();
			inhaleTimer = null;
		}
		if (holdTimer != null) {
			holdTimer.cancel();
			holdTimer = null;
		}
		if (aspirateTimer != null) {
			aspirateTimer.cancel();
			aspirateTimer = null;
		}
		initTimerValue();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textView_wait_count.setText(String.valueOf(signalWaitTime));
			}
		});
	}
	
	/**
	 * Hands the caller a disconnect result with goToHrTrend "0"; the method below differs only by
	 * sending "1".
	 */
	private void backAndDisconnect() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("onBleStatusChange", "onDisconnect");
		resultIntent.putExtra("goToHrTrend", "0");
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void backAndDisconnectAndGoToHrTrend() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("onBleStatusChange", "onDisconnect");
		resultIntent.putExtra("goToHrTrend", "1");
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	/**
	 * Builds one record from the session's level, total time, sample string and statistics, with
	 * update flag 1 and the entity's default server id. A new data source is opened for each save.
	 */
	private void saveTrainingDB() {
		com.meldarix.ecgbox.database.ECGBreathRecordDataSource ds = new com.meldarix.ecgbox.database.ECGBreathRecordDataSource(getApplicationContext());
		com.meldarix.ecgbox.database.ECGBreathRecordDataEntity breathData = new com.meldarix.ecgbox.database.ECGBreathRecordDataEntity();
		breathData.setLevel(level);
		breathData.setTrainingTime(trainingTime);
		breathData.setHrDetail(hrString);
		breathData.setAvgHr(avgHr);
		breathData.setMaxHr(maxHr);
		breathData.setMinHr(minHr);
		breathData.setMacAddress(macAddress);
		breathData.setMemo("");
		breathData.setRecordTime(getNowSystemTimeZone());
		breathData.setServerId(com.meldarix.ecgbox.database.ECGBreathRecordDataEntity.DEFAULT_SERVER_ID);
		breathData.setUpdate(1);
		ds.insertECGBreathRecord(breathData);
	}
	
	private void saveBatteryValue() {
		Log.d(TAG, "saveBatteryValue batteryValue=" + batteryValue);
		// Skips non-positive values, so the unknown marker -1 never overwrites the stored level.
		if (batteryValue > 0) {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	sp.edit().putInt("PREF_ECG_BATTERY_LEVEL", batteryValue).apply();
		}
	}
	
	/**
	 * Starts the service only when the device has a connection and at least one record is still
	 * unsent; the outcome comes back through onAddECGBreathRecordService. The optional dialog is
	 * created on the UI thread because callers can run on a Timer thread.
	 */
	private void uploadToServer(boolean isShowDialog) {
		Log.d(TAG, "uploadToServer()");
		if (Helper.network.haveInternet(BreathingTrainingNewActivity.this, false)) {
            com.meldarix.ecgbox.database.ECGBreathRecordDataSource ds = new com.meldarix.ecgbox.database.ECGBreathRecordDataSource(getApplicationContext());
            ArrayList<com.meldarix.ecgbox.database.ECGBreathRecordDataEntity> items = ds.getNotUploadECGBreathRecord();
    		if (items.size() > 0) {
    			if (isShowDialog) {
                    runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						progressDialog = ProgressDialog.show(BreathingTrainingNewActivity.this, "", 
    								getResources().getString(getStringId("ecg_processing")), true); 
    					}
    				});
    			}
    			Intent intent = new Intent();
    			intent.setClass(BreathingTrainingNewActivity.this, AddECGBreathRecordService.class);
    			intent.putExtra("fromActivity", "BreathingTrainingNewActivity");
    			startService(intent);
    		}
        } else {
    		Log.i(TAG, "network was not working right now");
        }
	}
	
	/**
	 * Uses the window keep-screen-on flag rather than a system wake lock. It is cleared on cancel,
	 * on trend navigation and in onDestroy.
	 */
	private void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void startWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Closes without setting a result, unlike the cancel and trend buttons.
	 */
	public void onClickLeftBtn(View v) {
        finish();
   }
	
    /**
     * 開始訓練
     * @param v
     */
    public void onClickStartBtn(View v) {
		startWakeLock();
    	// Chinese locales for Taiwan and China get a larger phase label than all others.
    	if (Locale.getDefault().getLanguage().equals("zh") && (Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("CN"))) {
    		textView_breath.setTextSize(90);
    	} else {
    		textView_breath.setTextSize(50);
    	}
    	textView_wait_count.setText(String.valueOf(signalWaitTime));
    	rl_wait.setVisibility(View.VISIBLE);
    	textView_heart_rate.setText("--");
    	waitSignalReadyTimer = new Timer();
    	// The first tick comes after one second and then every second, so a countdown shown as 10
    	// reaches zero and starts training after ten seconds.
    	waitSignalReadyTimer.schedule(new waitingSignalTask(), 1000, 1000);
	}
    
    /**
     * 取消訓練
     * @param v
     */
    public void onClickBtnCancel(View v) {
		releaseWakeLock();
		backAndDisconnect();
	}
    
    /**
     * 查看心率趨勢
     * @param v
     */
    public void onClickBtnHrTrend(View v) {
		releaseWakeLock();
		backAndDisconnectAndGoToHrTrend();
	}
	
	private void playCircleAnim() {
		Log.d(TAG, "playCircleAnim()");
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		if (level == 0) {
            		iv_anim_circle.setImageResource(Helper.R.getAnimId(mContext, "ecg_anim_primary_training"));
            	} else if (level == 1) {
            		iv_anim_circle.setImageResource(Helper.R.getAnimId(mContext, "ecg_anim_intermediate_training"));
            	} else if (level == 2) {
            		iv_anim_circle.setImageResource(Helper.R.getAnimId(mContext, "ecg_anim_advanced_training"));
            	}
    			animationDrawable = (AnimationDrawable)iv_anim_circle.getDrawable();
    	        if (!animationDrawable.isRunning()){
    	        	animationDrawable.start();
    	        }
            }
        });
	}
	
	private void stopCircleAnim() {
		Log.d(TAG, "stopCircleAnim()");
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	iv_anim_circle.setImageResource(0);
            	if (animationDrawable != null && animationDrawable.isRunning()) {
            		animationDrawable.stop();
            		animationDrawable.selectDrawable(0);
            		animationDrawable = null;
    	        }
            }
        });
	}
	
	/**
	 * Runs each second on the countdown Timer thread. At zero it switches to the training screen,
	 * cancels its own timer through clearTimer, and starts the inhale timer, the no-signal watcher
	 * and the heart-rate sampler. It also clears the previous session's samples and statistics.
	 */
	public class waitingSignalTask extends TimerTask {
		@Override
		public void run() {
			signalWaitTime = signalWaitTime - 1;
			Log.d(TAG, "signalWaitTime=" + signalWaitTime + " ");
			if (signalWaitTime <= 0) {
				// This first decrement makes the remaining count show 19 during the first cycle.
				cyclesCount = cyclesCount - 1;
				finishFlag = false;
                runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					clearView();
    					textView_remaining_cycle.setText(String.valueOf(cyclesCount));
		    			textView_breath_second.setText(String.valueOf(inhaleTime));
		    			textView_breath.setText(getResources().getString(getStringId("ecg_inhale_only")));
		    			rl_training_start.setVisibility(View.VISIBLE);
		    			// Both helpers post further runnables, which the main thread runs after
		    			// this one in order: stop first, then play.
		    			stopCircleAnim();
		    			playCircleAnim();
    				}
    			});
                // The posted update reads inhaleTime later, but clearTimer sets it to the same
                // preset, so the shown value stays correct.
                clearTimer();
                inhaleTimer = new Timer();
    			inhaleTimer.schedule(new inhaleTask(), 1000, 1000);
    			noSignalStopCount = 0;
    			ecgDataFlag = false;
    			noSignalTime = 2;
    			noSignalTimer = new Timer();
    			// Zero delay: the first check runs at once with ecgDataFlag just cleared, so it
    			// counts as one miss.
    			noSignalTimer.schedule(new noSignalTask(), 0, 1000);
    			hrString = "";
    			avgHr = 0;
    	    	maxHr = 0;
    	    	minHr = 300;
    	    	hrCount = 0;
    	    	hrSum = 0;
    	    	hrFlag = false;
    	    	checkHrTimer = new Timer();
    	    	checkHrTimer.schedule(new checkHrTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_wait_count.setText(String.valueOf(signalWaitTime));
					}
				});
			}
		}
	}
	
	/**
	 * Counts the inhale phase down once per second. For level 0 it starts at 2, shows 1 after one
	 * second and hands over to hold after two. On handover, clearTimer cancels this timer and
	 * rearms every phase length before the hold timer starts.
	 */
	public class inhaleTask extends TimerTask {
		@Override
		public void run() {
			inhaleTime = inhaleTime - 1;
			Log.d(TAG, "inhaleTime=" + inhaleTime + " ");
			if (inhaleTime <= 0) {
				clearTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(holdTime));
		    			textView_breath.setText(getResources().getString(getStringId("ecg_hold_only")));
					}
				});
    			holdTimer = new Timer();
    			holdTimer.schedule(new holdTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(inhaleTime));
					}
				});
			}
		}
	}
	
	/**
	 * Same pattern for the hold phase, which hands over to exhale; the exhale value it shows is
	 * already the full preset restored by clearTimer.
	 */
	public class holdTask extends TimerTask {
		@Override
		public void run() {
			holdTime = holdTime - 1;
			Log.d(TAG, "holdTime=" + holdTime + " ");
			if (holdTime <= 0) {
				clearTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(aspirateTime));
		    			textView_breath.setText(getResources().getString(getStringId("ecg_aspirate_only")));
					}
				});
				aspirateTimer = new Timer();
				aspirateTimer.schedule(new aspirateTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(holdTime));
					}
				});
			}
		}
	}
	
	/**
	 * Ends each cycle. When no cycles remain, it finishes the session: it stops the watcher timers
	 * and the animation, saves if a real heart rate was seen, and shows the result. Otherwise the
	 * next inhale starts with the full time that clearTimer restored.
	 */
	public class aspirateTask extends TimerTask {
		@Override
		public void run() {
			aspirateTime = aspirateTime - 1;
			Log.d(TAG, "aspirateTime=" + aspirateTime + " ");
			if (aspirateTime <= 0) {
				clearTimer();
				cyclesCount = cyclesCount - 1;
				Log.d(TAG, "cyclesCount=" + cyclesCount + " ");
				// Trace: the last cycle runs with 0 remaining, its decrement gives -1, and
				// execution lands here.
				if (cyclesCount < 0) {
					finishFlag = true;
					// 把第1個去掉
					if (hrString != null && hrString.length() > 0) {
						// For example, ",0,72,75" becomes "0,72,75".
						hrString = hrString.substring(1, hrString.length());
					}
					Log.d(TAG, "hrString=" + hrString + " avgHr=" + avgHr + " maxHr=" + maxHr + " minHr=" + minHr);
					if (noSignalTimer != null) {
						noSignalTimer.cancel();
						noSignalTimer = null;
					}
					if (checkHrTimer != null) {
						checkHrTimer.cancel();
						checkHrTimer = null;
					}
					stopCircleAnim();
					// Only a session with at least one real sample is saved; the latest battery
					// reading is stored with it.
					if (hrFlag) {
						saveBatteryValue();
						saveTrainingDB();
					}
					
					// Called even when nothing was saved, so earlier unsent records can still
					// upload.
					uploadToServer(false);
					
					runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					// initView brings back the ready screen and counters, and the result
	    					// layer is then shown on top of it.
	    					initView();
	    					if (hrFlag) {
	    						rl_training_complete.setVisibility(View.VISIBLE);
	    					} else {
	    						rl_training_fail.setVisibility(View.VISIBLE);
	    					}
	    				}
	    			});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textView_remaining_cycle.setText(String.valueOf(cyclesCount));
			    			textView_breath_second.setText(String.valueOf(inhaleTime));
			    			textView_breath.setText(getResources().getString(getStringId("ecg_inhale_only")));
						}
					});
					inhaleTimer = new Timer();
	    			inhaleTimer.schedule(new inhaleTask(), 1000, 1000);
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(aspirateTime));
					}
				});
			}
		}
	}
	
	/**
	 * Each tick either takes the packet flag or counts a miss. Trace from a reset: two empty ticks
	 * bring noSignalTime to 0, the third sets the heart rate to "--", and the tenth miss in a row
	 * stops every timer and shows the fail screen. A single received packet resets both counters.
	 */
	public class noSignalTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "noSignalTask timer=" + noSignalTime + " ecgDataFlag=" + ecgDataFlag + " noSignalStopCount=" + noSignalStopCount);
			if (ecgDataFlag) {
				ecgDataFlag = false;
				noSignalStopCount = 0;
				noSignalTime = 2;
			} else {
				noSignalStopCount++;
				if (noSignalStopCount >= 10) {
					if (noSignalTimer != null) {
						noSignalTimer.cancel();
						noSignalTimer = null;
					}
					if (checkHrTimer != null) {
						checkHrTimer.cancel();
						checkHrTimer = null;
					}
					clearTimer();
					stopCircleAnim();
					runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					initView();
	    					rl_training_fail.setVisibility(View.VISIBLE);
	    				}
	    			});
				} else if (noSignalTime <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if (textView_heart_rate != null) {
                        		// Only the display changes; the timers keep running until the
                        		// tenth consecutive miss.
                        		textView_heart_rate.setText("--");
                        	}
                        }
                    });
				} else {
					noSignalTime--;
				}
			}
		}
	}
	
	/**
	 * Reads whatever the heart-rate view shows, once per second on the UI thread, so the stored
	 * string has one entry for each second of training. The placeholder checks match what the
	 * receive listener writes for a zero rate.
	 */
	public class checkHrTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String hrValue = textView_heart_rate.getText().toString();
					if (hrValue.equals("--") || hrValue.equals("") || hrValue.equals("0")) {
						// 沒有心跳值時存成0
						hrString += ",0";
					} else {
						// Set before the positivity check, so any text that is not a placeholder
						// counts as a real reading.
						hrFlag = true;
						hrString += "," + hrValue;
						// 只統計 > 0 的心跳值
						if (Integer.valueOf(hrValue) > 0) {
							// For example, samples 72 and 75 give hrSum 147, hrCount 2 and avgHr
							// 73.
							hrCount++;
							if (Integer.valueOf(hrValue) > maxHr) {
								maxHr = Integer.valueOf(hrValue);
							}
							if (Integer.valueOf(hrValue) < minHr) {
								minHr = Integer.valueOf(hrValue);
							}
							// The mean is computed from the running sum, so only the final
							// division truncates. minHr starts at 300 so that the first real
							// value replaces it.
							hrSum += Integer.valueOf(hrValue);
							avgHr = hrSum / hrCount;
						}
					}
				}
			});
		}
	}

	/**
	 * Opens a new data source on the application context on each call.
	 */
	public ECGBreathRecordDataSource getBreathDBHelper() {
		return new com.meldarix.ecgbox.database.ECGBreathRecordDataSource(mContext);
	}
	
	/**
	 * Registers this activity's packet and link listeners on the shared ECGBox instance, so
	 * incoming data drives the timers' flags and the display.
	 */
	private void setupECG() {
        ECGBox.instant.setOnECGBoxReceiveListener(onReceiveECGBox);
        ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
    }
	
	/**
	 * Flags each packet for noSignalTask and shows its heart rate. After the session finishes,
	 * packets are ignored, so nothing more is flagged or displayed.
	 */
	ECGBox.onECGBoxReceiveListener	onReceiveECGBox	= new ECGBox.onECGBoxReceiveListener() {

        @Override
        public void onReceive(final ECGBoxData data) {
        	Log.i(TAG, "onReceiveECGBox " + data.toString() + " ecgDataFlag=" + ecgDataFlag + " noSignalTime=" + noSignalTime);
        	if (!finishFlag) {
				if (!ecgDataFlag) {
					ecgDataFlag = true;
				}
				ecgData = data;
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	if (textView_heart_rate != null) {
	            			// A zero rate is shown as "--", which checkHrTask then records as 0.
	            			textView_heart_rate.setText(ecgData.getHeartRate() == 0 ? "--" : "" + ecgData.getHeartRate());
	                	}
	                }
	            });
        	}
        }
    };

    ECGBox.onBleStatusChangeListener onBleStatusChange = new ECGBox.onBleStatusChangeListener() {

        @Override
        public void onConnect(String mac_address, BluetoothDevice device) {
        }

        @Override
        public void onDisconnect() {
        	// clearTimer also rearms the countdown to 10 before the connection-failure screen
        	// appears.
        	clearTimer();
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	clearView();
                	rl_connect_fail.setVisibility(View.VISIBLE);
                }
            });
        }

		@Override
		public void onVersion(String value) {
		}

		@Override
		public void onBattery(int value) {
			Log.d(TAG, "onBleStatusChange onBattery() " + value);
			// Non-positive readings are ignored, so the last good value is kept.
			if (value > 0) {
				batteryValue = value;
			}
		}
        
    };
	
	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		// 等待、完成或失敗畫面時，回傳斷線結果後離開
		if (rl_wait.getVisibility() == View.VISIBLE ||
				rl_training_complete.getVisibility() == View.VISIBLE ||
				rl_training_fail.getVisibility() == View.VISIBLE) {
			// Other screens, such as the ready screen or a running session, close below without a
			// result.
			backAndDisconnect();
		} else {
			finish();
		}
	}
	
	@Override
    protected void onDestroy() {
		// Stops all six timers so no task keeps running after destruction, removes the receiver
		// registered in onCreate, and clears keep-screen-on.
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		unregisterReceiver(onAddECGBreathRecordService);
		clearTimer();
		if (noSignalTimer != null) {
			noSignalTimer.cancel();
			noSignalTimer = null;
		}
		if (checkHrTimer != null) {
			checkHrTimer.cancel();
			checkHrTimer = null;
		}
		// 取消螢幕常亮
		releaseWakeLock();
    }
	
	// ---------------------------
	//
	// 以下Service相關
    //
	// ---------------------------
	
    BroadcastReceiver onAddECGBreathRecordService = new BroadcastReceiver() {
        // Closes the upload dialog if it is showing, then treats result "0" as success and any
        // other value as failure. The intent must carry a "result" string extra.
        public void onReceive(Context context, Intent intent) {
        	if (progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.cancel();
        	}
        	Bundle bundle = intent.getExtras();
        	String result = bundle.getString("result");
        	if (result.equals("0")) {
        		Toast.makeText(BreathingTrainingNewActivity.this, getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT).show();
        	} else {
        		Toast.makeText(BreathingTrainingNewActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
        	}
        }
    };
	
}
