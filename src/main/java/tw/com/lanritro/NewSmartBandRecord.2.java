package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.TabSwitcher;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.com.draveria.R;

/**
 * Activity for binding a smart band, syncing its step, sleep and heart-rate data over BLE, and
 * uploading it. It talks to the band through both the A2 manager and mLsBleManager. Status is
 * shown with progress dialogs driven by three one-second tick runnables.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = "NewSmartBandRecord";
	private Intent intent = new Intent();
	private ViewPager mViewPager;
	private int new_point = 0;
	public final int fcous_color = 0xFF000000;
	public final int nonfcous_color = 0xFF93845F;
	private TextView Display_bt_device;
	Button btnBTdel;
	ImageButton btnBTlink;
	/***************************************藍芽用*************************************/
	private BroadcastType mBroadcastType;
	
	private LsBleManagerA2 mLsBleManagerA2;
	private ReceiveDataCallbackA2 mReceiveDataCallbackA2;
	private ReceiveDataCallback mReceiveDataCallback;
	private SearchCallbackA2 mSearchCallback;
	private PairCallbackA2 mPairCallback;
	
	private String mDeviceType;
	private String mDeviceAddress;
	private String mDeviceName;
	private String mDeviceBroadcastID;
	private String mDeviceModelnum;
	private boolean isScanning;
	private boolean discover_device = false;
	private boolean bt_on = false;
	private boolean have_ring_pared = false;
	private boolean LeSupport = true;	//判定設備(手機、平板)是否支援BLE藍芽
	private ProgressDialog BTprogressDialog;
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	private LsDeviceInfo device_out= new LsDeviceInfo();	//配對到的物件
	private Pedometer_Object PedometerData;
	/**
	 * Incremented by bt_runnable. The search is abandoned once it reaches 4.
	 */
	private int bt_repeater = 0;		//搜尋重試次數，達到上限時取消藍芽連線
	public UserInfo userinfo;
	private SQLiteDatabase db = null;
	/**
	 * Overwritten with the current time when pairing succeeds.
	 */
	private String mLastUpdated = "2009-01-01 00:00:00";
	private Handler bt_handler = new Handler();
	private Handler countHandler = new Handler();
	private Handler pairCountHandler = new Handler();
	private boolean sleepStatus = false;
	private boolean isLearned = false;
	private Handler powerHandler = new Handler();
	private int autoTargetSteps = 0;
	private String message = "";
	private boolean inAnalyzeFlag = false;
	private ProgressDialog progressDialog;
	/**
	 * Seconds waited without new data. It is reset to 0 on each packet, on connect, and when
	 * switching protocol.
	 */
	private int measurementDataWaitCount;
	/**
	 * Packets received in this sync. It is set to 1 on connect, and 0 means nothing has arrived
	 * yet.
	 */
	private int measurement_data_cnt;
	private TextView bleStatusTv;
	private boolean isPairingProcess;
	private Handler bleSyncCountHandler = new Handler();
	/**
	 * Shown next to the synchronizing text. It counts both pedometer broadcasts and idle seconds.
	 */
	private int bleSyncCount = 0;
	BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String result = intent.getStringExtra("result");
        	// getUserDeviceInfo below runs whether the download succeeded or not.
        	if(result.equals("0")) {
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
    			sp.edit().putBoolean("sport_target_downloaded", true).apply();
        		setView(false);
    		} else {
				Toast.makeText(NewSmartBandRecord.this, getResources().getString(R.string.cannot_connect_to_internet), 2000).show();
			}
    		// Runs even after a failed download, so the device lookup does not depend on the sport
    		// target.
    		getUserDeviceInfo();
        }
	};

  
	BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				// Each successful upload step calls uploadData again to send the next batch.
				uploadResult = 0;
				uploadData();
			} else if(result.equals("2")) {
				// Result 2 logs the user out locally and forces a return to login. The dialog
				// cannot be dismissed any other way.
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};

	/**
	 * Outcome of the last upload step: 0 success, 2 forced logout, 6 logout, -1 failure.
	 */
	private int uploadResult = -1;
		  
	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
        	Log.d(TAG, "onUploadJsonSportRecordService result="+result);
        	// An empty result counts as success, unlike the other upload receivers.
        	if(result.equals("0") || result.length()==0) {	//空白結果也視為成功
        		uploadResult = 0;
				uploadData();
        	} else if(result.equals("2")) {
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};
	BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.GSH_smart_band)));
				btnBTdel.setText(R.string.unbind);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.smart_band_match_ok_dialog, null);
				builder.setView(msgView);
				final AlertDialog dialog = builder.create();
				View vBtn = msgView.findViewById(R.id.tvOk);
				vBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// If the key could not be added on the server, the local binding is rolled back so
				// the UI and DB stay in step.
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
        }
	};
	BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewSmartBandRecord.this, "Delete BT Device", 1000).show();
			}
        }
	};

	BroadcastReceiver onGetOriginalSleepRecordsService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onGetOriginalSleepRecordsService receiver");
			userinfo = dbHelper.getLoginUserInfo();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
			}
        }
	};	

	BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onAddOriginalSleepRecordsService receiver "+result);
			if(result.equals("0")) {
				uploadData();
			}
        }
	};
	
	BroadcastReceiver onDeleteOriginalSleepRecordsService = new BroadcastReceiver() { 
    @Override
    public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				uploadData();
			}
    }
};
	BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	userinfo = dbHelper.getLoginUserInfo();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.equals("0")) {
				uploadResult = 0;
				uploadData();
			} else if(result.equals("5")) {
				uploadResult = 0;
				uploadData();
			} else if(result.equals("2")) {
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else if(result.equals("6")) {	//結果為06時登出
				uploadResult = 6;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				commonfun.Logout(NewSmartBandRecord.this, false);
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};
	BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	// An empty result is ignored, so the binding is kept.
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	if(device_out!=null && device_out.getFirmwareVersion()!=null){
            			// Only these two firmware versions have a running background receive
            			// service to stop.
            			if(device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856")) {
            				stopBleDataReceiveService();
            			}
            		}
	            	//解除綁定後重建提醒與鬧鈴資料表
	            	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    			dbHelper.createCallReminderTableV17(db);
	    			dbHelper.createAlarmClockTableV17(db);
	    			clearDeviceDB();
	            	noHeartRateView();
	            }
        	}
        }
	};	
	
	//綁定GSH手環的結果
	BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	//綁定成功狀態
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(), intent.getExtras().getString("FirmwareVersion"), 
						intent.getExtras().getString("Type"), intent.getExtras().getString("CreateDate"), true);
	            } else {
	            	//綁定失敗時改用更新服務
	            	progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
	            	// Format with a literal T between date and time, e.g. 2020-05-01T13:47:00.
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date now = new Date();
					String strnow = sdf.format(now);
	            	Intent it = new Intent();
	    	    	it.setClass(NewSmartBandRecord.this, UpdateHRMSmartWristbandService.class);	
	    	    	it.putExtra("MacAddress", intent.getExtras().getString("MacAddress").toUpperCase());
	    	    	it.putExtra("FirmwareVersion", intent.getExtras().getString("FirmwareVersion"));
	    	    	it.putExtra("Type", intent.getExtras().getString("Type"));
	    	    	it.putExtra("CreateDate", strnow);
	    	    	startService(it);
	            }
        	}
        }
	};
	
	BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(), intent.getExtras().getString("FirmwareVersion"), 
							intent.getExtras().getString("Type"), intent.getExtras().getString("CreateDate"), true);
	            } else {
	            	Toast.makeText(NewSmartBandRecord.this, intent.getExtras().getString("Message").trim(), Toast.LENGTH_LONG).show();
	            }
        	} else {
	            Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
        	}
        }
	};

	//抓取使用者已綁定GSH手環的狀態
	BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	//綁定狀態
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress"), intent.getExtras().getString("FirmwareVersion"), 
							intent.getExtras().getString("Type"), intent.getExtras().getString("LastUpdated"), false);
	            } else {
	            	//未綁定狀態
	            	result = "-1";
	            }
        	} else {
				result = "-1";
        	}
        	// Both an empty result and a non-zero result fall back to the locally stored device.
        	if(result.equals("-1")) {
        		connectPedoFromLocalDB();
			}
        }
	};

	BroadcastReceiver onBleStartDataReceiveService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	Log.d(TAG, "onBleStartDataReceiveService onReceive()");
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
			// Temp display values are cleared at the start of each sync so the values shown come
			// only from this session.
			sp.edit().putString("Steps_temp", "").apply();
			sp.edit().putString("ExerciseTime_temp", "").apply();
			sp.edit().putString("Calories_temp", "").apply();
			sp.edit().putString("Distance_temp", "").apply();
			sp.edit().putString("HeartRate_temp", "").apply();
			sp.edit().putString("HeartRateTime_temp", "").apply();
			bleSyncCount = 0;
			// The idle counter stops while the service starts. onBleDataReceiving restarts it.
			bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(R.string.ble_connected);
					CommonFunction.stopFlick(btnBTlink);
					btnBTlink.setVisibility(View.VISIBLE);
					btnBTlink.setClickable(false);
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
				}
			});
			
			uploadData();
        }
	};

	BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent){
			Log.d(TAG, "onBleDeviceConnectStateChange");
			if(device_out!=null && device_out.getMacAddress()!=null){
				// Connection state is read back from the manager rather than taken from the
				// broadcast.
				if(mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleSyncCount = 0;
							bleStatusTv.setText(R.string.ble_connected);
							CommonFunction.stopFlick(btnBTlink);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setClickable(false);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
						}
					});
					// Reminders and alarms are pushed to the band on every successful connect.
					CommonFunction.setCallReminderAndAlarmClock(NewSmartBandRecord.this, mLsBleManager);
				} else {
					bleSyncCount = 0;
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleStatusTv.setText(R.string.ble_searching);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
							CommonFunction.startFlick(btnBTlink, 1000);
						}
					});
				}
			}
        }
    };

	BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDataReceiving bleSyncCount=" +  bleSyncCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Remove then re-post, so repeated broadcasts keep a single one-second ticker
					// instead of stacking several.
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);			
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
					btnBTlink.setVisibility(View.VISIBLE);	
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
					CommonFunction.startFlick(btnBTlink, 300);
				}
			});
        }
    };

	BroadcastReceiver onBlePedoDataReceived = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent){
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bleSyncCount++;
						bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
						String stpes, exerciseTime, calories, distance;
						if(intent.hasExtra("Steps")) {
							stpes = intent.getExtras().getString("Steps").trim();
							// Empty or "0" step counts are skipped, so the last non-zero temp
							// values stay on screen.
							if(!stpes.equals("") && !stpes.equals("0")) {
								sp.edit().putString("Steps_temp", stpes).apply();
								if(intent.hasExtra("ExerciseTime")) {
									exerciseTime = intent.getExtras().getString("ExerciseTime").trim();
									if(!exerciseTime.equals("")) {
										sp.edit().putString("ExerciseTime_temp", exerciseTime).apply();
									}
								}
								if(intent.hasExtra("Calories")) {
									calories = intent.getExtras().getString("Calories").trim();
									if(!calories.equals("")) {
										sp.edit().putString("Calories_temp", calories).apply();
									}
								}
								if(intent.hasExtra("Distance")) {
									distance = intent.getExtras().getString("Distance").trim();
									if(!distance.equals("")) {
										sp.edit().putString("Distance_temp", distance).apply();
									}
								}
								Log.d(TAG, "onBlePedoDataReceiving steps="+stpes);
								setView(false);
							}
						}
						// Heart rate is handled independently of steps. A broadcast may carry
						// either or both.
						if(intent.hasExtra("HeartRate")) {
							String heartRate = intent.getExtras().getString("HeartRate").trim();
							if(!heartRate.equals("") && !heartRate.equals("0")) {
								sp.edit().putString("HeartRate_temp", heartRate).apply();
								if(intent.hasExtra("HeartRateTime")) {
									String heartRateTime = intent.getExtras().getString("HeartRateTime").trim();
									if(!heartRateTime.equals("")) {
										sp.edit().putString("HeartRateTime_temp", heartRateTime).apply();
									}
								}
								Log.d(TAG, "onBlePedoDataReceiving HR="+heartRate);
								setView(false);
							}
						}
					}
				});	
        }
	};

	/**
	 * Posts itself again every second until removed, adding one to bleSyncCount on each tick.
	 */
	Runnable bleSyncCountRunnable = new Runnable() {
        @Override
		public void run() {
			bleSyncCount++;
			bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
			Log.d(TAG, "bleSyncCountRunnable bleSyncCount=" + bleSyncCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
				}
			});
        }
    };

	TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View view, int position) {
			// Tab position maps one-to-one to the pager page. Other positions are ignored.
			switch(position) {
				case 0:
					new_point = 0;
					mViewPager.setCurrentItem(0);
					break;
				case 1:
					new_point = 1;
					mViewPager.setCurrentItem(1);
					break;
				case 2:
					new_point = 2;
					mViewPager.setCurrentItem(2);
					break;
			}
		}
	};

	private ReceiveDataCallbackA2 mReceiveDataCallbackA2Init = null;

	{
		mReceiveDataCallbackA2 = new ReceiveDataCallbackA2() {
			@Override
			public void onReceiveDataComplete(OnProtocolHandleListener.UploadResultsStatus status) {
				System.out.println("onReceiveDataComplete " + status);
				// Both tickers are stopped before the UI is reset, so no further timeout handling
				// fires.
				countHandler.removeCallbacks(countRunnable);
				pairCountHandler.removeCallbacks(pairCountRunnable);
				if(device_out!=null && device_out.getBroadcastID()!=null) {
					// The device is removed from the measure list after every transfer, whether it
					// succeeded or failed.
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
				if(status.equals(OnProtocolHandleListener.UploadResultsStatus.UPLOAD_SUCCESSFULLY)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancelBTLink();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BTprogressDialog.cancel();
							cancelBTLink();
							Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onDeviceConnectStateChange(com.calrovia.bleA2.DeviceConnectState connectState, String broadcastId) {
				System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
				// The A2 state is compared against the com.calrovia.ble DeviceConnectState
				// constants.
				if(connectState.equals(DeviceConnectState.DISCONNECTED)) {
					countHandler.removeCallbacks(countRunnable);
				} else if(connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					measurementDataWaitCount = 0;
				}
			}

			@Override
			public void onReceivePedometerData(PedometerData pData) {
				if(pData != null) {
					measurementDataWaitCount = 0;
					System.err.println("receive pedometer data:" + pData.toString());
					String pData_date = pData.getDate();
					measurement_data_cnt++;
					int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date ChgDate = null;
					try {
						ChgDate = sdf.parse(pData_date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					// ChgDate stays null if the date cannot be parsed in the yyyy-MM-dd HH:mm:ss
					// form.
					String pData_DatenewFormat = formatter.format(ChgDate);
					System.err.println("receive ChgDate:" + pData_DatenewFormat);
					// A non-zero sleep status also stores a sleep row, using walk steps as its
					// movement value. The sport row is written either way.
					if(pData.getSleepStatus() == 0) {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
					} else {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
						dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat,
								pData.getSleepStatus(), pData.getIntensityLevel(), pData.getWalkSteps());
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.processing) + measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				} else {
					Log.i(TAG, "Pedometer Measurement Data Null");
				}
			}
		};
	}

	{
		mReceiveDataCallback = new ReceiveDataCallback() {
			@Override
			public void onReceivePedometerMeasureData(Object dataObject, PacketProfile packetType, String paramString) {
				// Every packet, of any type, counts toward the total and resets the idle wait.
				measurement_data_cnt++;
				measurementDataWaitCount = 0;
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				Calendar cal = Calendar.getInstance();
				TimeZone tz = cal.getTimeZone();
				Log.d("Time zone: ", tz.getDisplayName());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				sdf.setTimeZone(tz);
				// Restart the one-second timeout ticker on each packet.
				countHandler.removeCallbacks(countRunnable);
				countHandler.postDelayed(countRunnable, 1000);
				if(packetType == PacketProfile.PEDOMETER_DEVIE_INFO && dataObject instanceof PedometerInfo) {
					PedometerInfo pedometerInfo = (PedometerInfo) dataObject;
					System.out.println("MacAddress=" + pedometerInfo.getMacAddress());
					System.out.println("ModelNumber=" + pedometerInfo.getModelNumber());
					System.out.println("SoftwareVersion=" + pedometerInfo.getSoftwareVersion());
				} else if(packetType != PacketProfile.DAILY_MEASUREMENT_DATA
						&& packetType != PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
					if(packetType == PacketProfile.HEART_RATE_DATA && dataObject instanceof PedometerHeartRateData) {
						PedometerHeartRateData heartRateData = (PedometerHeartRateData) dataObject;
						System.out.println("heartRateData=" + heartRateData);
						message = getResources().getString(R.string.heart_rate_data);
						long timestamp = heartRateData.getUtc();
						if(timestamp != 0L) {
							// The band's UTC is in seconds and Date expects milliseconds.
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);
							//每5分鐘一筆，一天288筆
							String[] tempArray = localTime.split(" ")[1].split(":");
							// Slot of the first reading in a 288-slot day, at 5 minutes per slot.
							// For example 13:47 gives 13*12 + 47/5 = 156 + 9 = 165.
							int arrayIndex = Integer.valueOf(tempArray[0]) * 12 + Integer.valueOf(tempArray[1]) / 5;
							List<Integer> heartRateDataList = heartRateData.getHeartRates();
							String heartRateValueArray = "";
							int hrListIndex = 0;
							int listLength = heartRateDataList.size();
							Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
							int i2;
							// Slots before arrayIndex are padded with 0. Later slots take readings
							// in order, and once the list runs out they are padded with 0.
							for(i2 = 0; i2 < 288; i2++) {
								if(i2 < arrayIndex) {
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = "0";
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
								} else {
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
									} else if(hrListIndex < listLength) {
										heartRateValueArray = heartRateValueArray + ","
												+ String.valueOf(heartRateDataList.get(hrListIndex));
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
									// After the loop, hrListIndex equals 288 - arrayIndex, the
									// number of readings that fit in the first day.
									hrListIndex++;
								}
							}
							Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);
							// lastUpdate is the time of the callback, not the time of the reading.
							String lastUpdate = sdf.format(cal.getTime());
							HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0],
									heartRateValueArray, 0, 1, lastUpdate);
							// An existing row for the same date is added to or updated, not
							// duplicated.
							dbHelper.addOrUpdateHeartRateRecordTemp(addHR);
							//剩餘的資料屬於隔天
							if(hrListIndex < listLength) {
								// This advances 5 minutes per reading already used. With
								// arrayIndex 165, 123 readings use 36900 s (10 h 15 min), so 13:47
								// becomes 00:02 the next day.
								long nextDayTimestamp = timestamp + hrListIndex * 300;
								String nextLocalTime = sdf.format(new Date(1000L * nextDayTimestamp));
								Log.d(TAG, "Next HR UTC:" + nextDayTimestamp + " to Local Time:" + nextLocalTime);
								heartRateValueArray = "";
								// The next day starts at slot 0 with no leading padding.
								for(i2 = 0; i2 < 288; i2++) {
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
									} else if(hrListIndex < listLength) {
										heartRateValueArray = heartRateValueArray + ","
												+ String.valueOf(heartRateDataList.get(hrListIndex));
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
									hrListIndex++;
								}
								Log.d(TAG, "Next heartRateValueArray=" + heartRateValueArray);
								lastUpdate = sdf.format(cal.getTime());
								HeartRateRecord addHR1 = new HeartRateRecord(userid, nextLocalTime.split(" ")[0],
										heartRateValueArray, 0, 1, lastUpdate);
								dbHelper.addOrUpdateHeartRateRecordTemp(addHR1);
							}
						} else {
							Log.d(TAG, "HR UTC = 0");
						}
					} else if(packetType == PacketProfile.SLEEP_DATA && dataObject instanceof PedometerSleepData) {
						PedometerSleepData sleepInfo = (PedometerSleepData) dataObject;
						System.out.println("sleepInfo=" + sleepInfo);
						long timestamp = sleepInfo.getUtc();
						if(timestamp != 0L) {
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "SLEEP UTC:" + timestamp + " to Local Time:" + localTime);
						} else {
							Log.d(TAG, "SLEEP UTC = 0");
						}
						message = getResources().getString(R.string.sleep_data);
						// Sleep samples are stored as a hex string keyed by the raw UTC seconds,
						// even when the UTC is 0.
						String sleepHex = listToHex(sleepInfo.getSleeps());
						A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepHex, 0, 1);
						dbHelper.addA5SleepRecordTemp(sleepRecord);
					}
				} else {
					// Daily and hourly packets arrive as a list of pedometer entries.
					List<com.calrovia.ble.bean.PedometerData> pedometerDataList = (List) dataObject;
					System.out.println("pedometerDataList=" + pedometerDataList);
					message = getResources().getString(R.string.pedo_data);
					for(com.calrovia.ble.bean.PedometerData pedoData : pedometerDataList) {
						long timestamp = pedoData.getUtc();
						// Entries with UTC 0 are skipped and only logged.
						if(timestamp != 0L) {
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "STEP UTC:" + timestamp + " to Local Time:" + localTime);
							SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
									(float) pedoData.getCalories(), pedoData.getExerciseTime(), localTime,
									String.valueOf(pedoData.getDistance()),
									pedoData.getWalkSteps() + pedoData.getRunSteps(), "Y", null, null, null, null, null,
									null, null, null, null, 0, 1);
							dbHelper.addSportRecordTemp(addSpt);
							// The continue skips the zero-UTC log line for valid entries.
							continue;
						}
						Log.d(TAG, "STEP UTC = 0");
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
								+ measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ message + " " + measurement_data_cnt,
								getResources().getString(R.string.strCancel));
					}
				});
			}

			@Override
			public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
				System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
				if(connectState.equals(DeviceConnectState.DISCONNECTED)) {
					message = "";
				} else if(connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					measurementDataWaitCount = 0;
					// Starts at 1, so countRunnable uses the shorter 8-second timeout once
					// connected.
					measurement_data_cnt = 1;
					message = "";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.pedo_connected) + "..."
									+ measurementDataWaitCount + "\n"
									+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.receive_data) + " "
									+ measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				}
			}

			@Override
			public void onReceivePedometerData(com.calrovia.ble.bean.PedometerData pData) {
				if(pData != null) {
					measurementDataWaitCount = 0;
					System.err.println("receive pedometer data:" + pData.toString());
					String pData_date = pData.getDate();
					measurement_data_cnt++;
					int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date ChgDate = null;
					try {
						ChgDate = sdf.parse(pData_date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String pData_DatenewFormat = formatter.format(ChgDate);
					System.err.println("receive ChgDate:" + pData_DatenewFormat);
					if(pData.getSleepStatus() == 0) {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
					} else {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
						dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat,
								pData.getSleepStatus(), pData.getIntensityLevel(), pData.getWalkSteps());
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.processing) + measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				} else {
					Log.i(TAG, "Pedometer Measurement Data Null");
				}
			}
		};
	}

	{
		// Handles the result of pairingWithDevice from the search dialog.
		mPairCallback = new PairCallbackA2() {
			@Override
			public void onPairResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice, int status) {
				// The pairing tick stops as soon as a result arrives, whatever the outcome.
				pairCountHandler.removeCallbacks(pairCountRunnable);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "PairCallback onPairResults");
						// Success requires a non-null device, status 0, and a manufacturer name
						// starting with GSH.
						if(lsDevice != null && status == 0 && lsDevice.getManufactureName().startsWith("GSH")) {
							Log.i(TAG, "PairCallback Pairing success");
							if(lsDevice.getPairStatus() == 1) {
								lsDevice.setDeviceName("0405A-PEDOMETER");
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date now = new Date();
							String strnow = sdf.format(now);
							mLastUpdated = strnow;
							LsDeviceInfo device_outA5 = new LsDeviceInfo();
							device_outA5.setBroadcastID(lsDevice.getBroadcastID());
							device_outA5.setDeviceId(lsDevice.getDeviceId());
							device_outA5.setDeviceName(lsDevice.getDeviceName());
							device_outA5.setDeviceSn(lsDevice.getDeviceSn());
							device_outA5.setDeviceType(lsDevice.getDeviceType());
							device_outA5.setFirmwareVersion(lsDevice.getFirmwareVersion());
							// The hardware version holds the firmware version. The "A5" checks in
							// countRunnable read this field.
							device_outA5.setHardwareVersion(lsDevice.getFirmwareVersion());
							device_outA5.setMacAddress(lsDevice.getMacAddress());
							device_outA5.setManufactureName(lsDevice.getManufactureName());
							device_outA5.setModelNumber(lsDevice.getModelNumber());
							device_outA5.setPassword(lsDevice.getPassword());
							device_outA5.setProtocolType(lsDevice.getProtocolType());
							device_outA5.setSoftwareVersion(lsDevice.getSoftwareVersion());
							device_outA5.setSystemId(lsDevice.getSystemId());
							mLeDeviceListAdapter.addDevice(device_outA5, false);
							mLeDeviceListAdapter.notifyDataSetChanged();
							have_ring_pared = true;
							device_out = device_outA5;
							// After a successful pairing, later searches use NORMAL broadcasts.
							// After a failure they stay in PAIR mode.
							mBroadcastType = BroadcastType.NORMAL;
						} else {
							Log.i(TAG, "PairCallback Pairing failed, please try again");
							Toast.makeText(NewSmartBandRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
							have_ring_pared = false;
							mBroadcastType = BroadcastType.PAIR;
						}
						btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
						bt_on = false;
						Log.d(TAG, "mPairCallback bt_on = false;");
						// Runs on both success and failure, so the dialog always closes and bt_on
						// is cleared.
						BTprogressDialog.cancel();
					}
				});
			}
		};
	}

	{
		// Handles devices found while scanning. The first non-null result stops the scan and the
		// retry timers.
		mSearchCallback = new SearchCallbackA2() {
			@Override
			public void onSearchResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice) {
				if(lsDevice != null) {
					mLsBleManagerA2.stopSearch();
					bt_handler.removeCallbacks(bt_runnable);
					mDeviceType = lsDevice.getDeviceType();
					mDeviceAddress = lsDevice.getMacAddress();
					mDeviceName = lsDevice.getDeviceName();
					mDeviceBroadcastID = lsDevice.getBroadcastID();
					mDeviceModelnum = lsDevice.getModelNumber();
					Log.i(TAG, "Discover Device : " + mDeviceType + ", " + mDeviceAddress + ", " + mDeviceName + ", "
							+ mDeviceBroadcastID + ", " + mDeviceModelnum);
					// Only type "04" devices go through pairing. Any other type restarts the scan.
					if("04".equals(lsDevice.getDeviceType())) {
						// Pair status 1 means the device is ready to pair. Only that status shows
						// the match dialog.
						if(lsDevice.getPairStatus() == 1) {
							lsDevice.setDeviceName("1405A-PEDOMETER");
						}
						if(lsDevice.getPairStatus() == 0) {
							lsDevice.setDeviceName("0405A-PEDOMETER");
						}
						String tmpDeviceName = mDeviceModelnum;
						if(lsDevice.getPairStatus() == 1) {
							pairCountHandler.removeCallbacks(pairCountRunnable);
							discover_device = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BTprogressDialog.cancel();
								}
							});
							new AlertDialog.Builder(NewSmartBandRecord.this)
									.setTitle(getResources().getString(R.string.discover_bt_devices)).setIcon(R.drawable.bt_icon)
									.setMessage(tmpDeviceName + "(" + lsDevice.getMacAddress() + ")\n"
											+ getResources().getString(R.string.if_connect_press_connectbtn))
									.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									isPairingProcess = true;
									String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
									String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
									PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
									// Height is stored in cm and sent in metres, with the stride
									// taken as half the height. For example 170 gives 1.7 and
									// 0.85.
									pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100.0F);
									pedometerUserInfo.setStride(Float.valueOf(pedo_height) / 100.0F * 0.5F);
									pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
									pedometerUserInfo.setWeightUnit("Kg");
									pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
									pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
									mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);
									Log.i(TAG, "setPedometerUserInfo before pairingWithDevice");
									// The user info must be set before pairing.
									mLsBleManagerA2.pairingWithDevice(lsDevice, mPairCallback);
									Log.i(TAG, "Paring : " + lsDevice.getDeviceType() + ", " + mDeviceAddress);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
													+ getResources().getString(R.string.processing),
													getResources().getString(R.string.strCancel));
											measurementDataWaitCount = 0;
											pairCountHandler.postDelayed(pairCountRunnable, 1000);
										}
									});
								}
							}).setNegativeButton(R.string.no_match, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									Log.i(TAG, "Cancel Paring : " + lsDevice.getDeviceType() + ", " + mDeviceAddress);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
											bt_on = false;
											Log.d(TAG, "Cancel Paring bt_on = false;");
											BTprogressDialog.cancel();
										}
									});
								}
							}).setCancelable(false).show();
						}
					} else {
						//非計步器裝置，重新搜尋
						bt_repeater = 0;
						isPairingProcess = false;
						isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
						// The delays are roughly 8 seconds apart and a millisecond apart from each
						// other, so the four posts stay distinct.
						bt_handler.postDelayed(bt_runnable, 8000);
						bt_handler.postDelayed(bt_runnable, 16001);
						bt_handler.postDelayed(bt_runnable, 24002);
						bt_handler.postDelayed(bt_runnable, 32003);
					}
				} else {
					// A null result only restarts the scan. No retry timers are added.
					isPairingProcess = false;
					isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
				}
			}
		};
	}

	/**
	 * Ticks every second during search and pairing until removed by a result or a cancel.
	 */
	Runnable pairCountRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if(isPairingProcess) {
						showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
								+ getResources().getString(R.string.processing) + "..." + measurementDataWaitCount,
								getResources().getString(R.string.strCancel));
					} else {
						showBTProgressDialog(getResources().getString(R.string.search) + "..."
								+ measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.press_10_seconds),
								getResources().getString(R.string.strCancel));
					}
					pairCountHandler.postDelayed(pairCountRunnable, 1000);
				}
			});
		}
	};

	/**
	 * Ticks every second while receiving data. It decides on timeout and refreshes the status
	 * dialog.
	 */
	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					//等待逾時
					if(measurementDataWaitCount > 8 && measurement_data_cnt > 0
							|| measurement_data_cnt == 0 && measurementDataWaitCount > 15) {
						if(measurement_data_cnt == 0) {
							if(device_out!=null && device_out.getHardwareVersion()!=null) {
								// An A5 device just keeps waiting. Other devices fall back to the
								// A2 protocol.
								if(device_out.getHardwareVersion().equals("A5")) {
									measurementDataWaitCount = 0;
								} else {
									//改用A2協定接收資料
									mLsBleManagerA2.stopSearch();
									// The device is removed from the old manager before being
									// added to the A2 one.
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
									// The A2 name is "0405A0" followed by the broadcast ID.
									device_out.setDeviceName("0405A0" + device_out.getBroadcastID());
									device_out.setProtocolType("A2");
									com.calrovia.bleA2.bean.LsDeviceInfo device_outA2 = new com.calrovia.bleA2.bean.LsDeviceInfo();
									device_outA2.setBroadcastID(device_out.getBroadcastID());
									device_outA2.setDeviceId(device_out.getDeviceId());
									device_outA2.setDeviceName(device_out.getDeviceName());
									device_outA2.setDeviceSn(device_out.getDeviceSn());
									device_outA2.setDeviceType(device_out.getDeviceType());
									device_outA2.setFirmwareVersion(device_out.getFirmwareVersion());
									device_outA2.setHardwareVersion(device_out.getFirmwareVersion());
									device_outA2.setMacAddress(device_out.getMacAddress());
									device_outA2.setManufactureName(device_out.getManufactureName());
									device_outA2.setModelNumber(device_out.getModelNumber());
									device_outA2.setPassword(device_out.getPassword());
									device_outA2.setProtocolType(device_out.getProtocolType());
									device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
									device_outA2.setSystemId(device_out.getSystemId());
									mLsBleManagerA2.addMeasureDevice(device_outA2);
									boolean result = mLsBleManagerA2.startDataReceiveService(mReceiveDataCallbackA2);
									measurementDataWaitCount = 0;
									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button),
											getResources().getString(R.string.strCancel));
									Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
								}
								// The ticker continues after the fallback, or while an A5 device
								// keeps waiting. It stops only when the hardware version is
								// unknown.
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							// The timeout expired after data had arrived, so the transfer is
							// treated as finished.
							cancelBTLink();
						}
					} else {
						if(device_out!=null && device_out.getHardwareVersion()!=null) {
							if(device_out.getHardwareVersion().equals("A5")) {
								if(measurement_data_cnt == 0) {
									showBTProgressDialog(getResources().getString(R.string.pedo_connecting) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.pedo_closing),
											getResources().getString(R.string.strCancel));
								} else if(message.length() == 0) {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ getResources().getString(R.string.pedo_record_empty),
											getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ message + " " + measurement_data_cnt,
											getResources().getString(R.string.strCancel));
								}
							} else if(measurement_data_cnt == 0) {
								showBTProgressDialog(getResources().getString(R.string.search) + "..."
										+ measurementDataWaitCount + "\n"
										+ getResources().getString(R.string.click_pedometer_button),
										getResources().getString(R.string.strCancel));
							} else {
								showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + " "
										+ measurementDataWaitCount + "\n"
										+ getResources().getString(R.string.processing) + measurement_data_cnt,
										getResources().getString(R.string.strCancel));
							}
						}
						// Re-arm the ticker until the timeout branch ends it.
						countHandler.postDelayed(countRunnable, 1000);
					}
				}
			});
		}
	};

	Runnable bt_runnable = new Runnable() {
		@Override
		public void run() {
			// Retries happen only while still searching and before any device has been found.
			if(!discover_device && bt_on) {
				bt_repeater++;
				if(bt_repeater < 4) {
					mLsBleManagerA2.stopSearch();
					isPairingProcess = false;
					Handler handler = new Handler();
					// The new scan starts 1 second after stopping the previous one.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
							Log.i(TAG, "bt_runnable " + bt_repeater);
						}
					}, 1000);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "bt_runnable stop" + bt_repeater);
							cancelBTLink();
							if(BTprogressDialog!=null && BTprogressDialog.isShowing()) {
								BTprogressDialog.cancel();
							}
							Toast.makeText(NewSmartBandRecord.this,
									getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

    /**
     * Broadcast action name for the update-wristband service result.
     */
    public static final String UpdateHRMSmartWristbandService = "draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE";  	
}
