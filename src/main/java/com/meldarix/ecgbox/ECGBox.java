/*
 * Bridges a BLE ECG device manager and the NskAlgoSdk analysis library for the app. The
 * constructor records the caller in a static ECGBoxStartup. start stores the user's profile and
 * launches HeartRhythmNewActivity. setup, guarded by ready, builds the BluetoothLeService,
 * initialises the algorithm with startup's profile, initialises the device manager and registers
 * the algorithm listeners. The BLE side calls OnBleReturnToMain with flag/value pairs: raw samples
 * are streamed into the algorithm, and its results reach the four optional listener interfaces.
 * stop releases the algorithm, service and manager and clears ready, so setup can run again.
 */
package com.meldarix.ecgbox;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.meldarix.api.GshBLEDeviceManager;
import com.meldarix.bluetooth.le.BluetoothLeService;
import com.meldarix.ecgbox.database.IHealthSQLiteHelper;
import com.meldarix.ecgbox.service.ECGServiceParamete;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.neurosky.AlgoSdk.NskAlgoSdk;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;
import com.neurosky.AlgoSdk.NskAlgoState;

import java.util.Arrays;

public class ECGBox implements BluetoothLeService.returnToMain {
	private static final String TAG = "ECGBox";
	/**
	 * Set only by the first constructor call; later instances never replace it.
	 */
	public static ECGBox instant=null;
	/**
	 * Shared by every instance, so a new ECGBox keeps the previous user profile and return class
	 * and only swaps the return activity.
	 */
	public static ECGBoxStartup startup;
	/**
	 * Set by the constructor and overwritten by setup; it is used for file paths, preferences and
	 * toasts.
	 */
	private static Context mContext = null;
	private onECGBoxReceiveListener mOnECGBoxReceiveListener;
	private onSignalQualityReceiveListener mOnSignalQualityReceiveListener;
	private onOverallSignalQualityReceiveListener mOnOverallSignalQualityReceiveListener;
	private onBleStatusChangeListener mOnBleStatusChangeListener;
	private static BluetoothLeService mBluetoothLeService=null;
	private static Toast toast;
	private GshBLEDeviceManager iBle;
	/**
	 * Becomes true at the end of setup or in resetECG and is cleared by stop; while it is true,
	 * setup does nothing.
	 */
	private boolean ready = false;
	private static NskAlgoSdk nskAlgoSdk;
	private final static int TYPE_BLE = 0x01;
	private final static int TYPE_INFORMATION_FW_VER = 0x02;
	private final static int TYPE_INFORMATION_BATTERY = 0x03;
	private final static int TYPE_BLE_DATA_LOST = 0x04;
	private final static int TYPE_ECG_RAW_DATA = 0x05;
	private final static int TYPE_ECG_RAW_DATA_PQ = 0x06;
	private final static int TYPE_SAVE_DATA = 0x07;
	private final static int TYPE_SAVE_DATA_LINE_WRAP = 0x08;
	private final static int STATUS_BLE_CONNECT = 0x01;
	private final static int STATUS_BLE_DISCONNECT = 0x02;
	private static final int REQUEST_ENABLE_BT = 1;
	private short[] raw_data = new short[1];
	/**
	 * Counts streamed samples from 0 to 199 to place the periodic quality value; the algorithm's
	 * stopped state resets it to 0.
	 */
	private int raw_data_index = 0;
	/**
	 * Driven by BLE connect and disconnect events; scan does nothing while it is true.
	 */
	private boolean connected = false;
	private boolean bWaitQ = false;
	private boolean bSendQ = false;
	private boolean bSendECGThread = false;
	private boolean bSampleRate512Hz = false;
	private boolean bSampleRate16Bit = false;
	private boolean bSaveFile = false;
	private boolean bEcg_connect = false;
	private boolean bInitFirst = false;
	private boolean bBle_open = false;
	private boolean bInited = false;
	private boolean bRunning = false;

	
	public interface onECGBoxReceiveListener {
		public void onReceive(ECGBoxData result);
	}
	
	public interface onSignalQualityReceiveListener {
		public void onReceive(NskAlgoSignalQuality quality);
	}
	public interface onOverallSignalQualityReceiveListener {
		public void onReceive(int value);
	}
	
	public interface onBleStatusChangeListener {
		public void onConnect(String bleName, BluetoothDevice Address);
		public void onDisconnect();
		public void onVersion(String version);
		public void onBattery(int value);
	}

	public ECGBox(Context returnActivity)  {
		super();
		
		if(instant == null) instant = this;
		if(startup == null) startup = new ECGBoxStartup();

		startup.mReturnActivity = returnActivity;
		
		mContext = returnActivity;
	}
	
	public void setReturnClass(String clsName) {
		try {
			startup.returnClass = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setReturnClass(Class<?> cls) {
		startup.returnClass = cls;
	}
	
	public Class<?> getReturnClass() {
		return startup.returnClass;
	}
	
	public Context getReturnActivity() {
		return startup.mReturnActivity;
	}
	
	public void setReturnActivity(Context returnActivity) {
		startup.mReturnActivity = returnActivity;
	}

	/**
	 * Built from the package name and the simple class name, so package com.meldarix.ecgbox and
	 * class Demo give com.meldarix.ecgbox.Demo. It matches the real class only when that class
	 * sits directly in the app's root package.
	 */
	public String getReturnClassName() {
		return startup.mReturnActivity.getPackageName() + "." + startup.mReturnActivity.getClass().getSimpleName();
	}

	public boolean getConnected() {
		return connected;
	}
	
	public onECGBoxReceiveListener getOnECGBoxReceiveListener() {
		return mOnECGBoxReceiveListener;
	}

	public void setOnECGBoxReceiveListener(onECGBoxReceiveListener mOnECGBoxReceiveListener) {
		this.mOnECGBoxReceiveListener = mOnECGBoxReceiveListener;
	}

	public onOverallSignalQualityReceiveListener getOnOverallSignalQualityReceiveListener() {
		return mOnOverallSignalQualityReceiveListener;
	}

	public void setOnOverallSignalQualityReceiveListener(onOverallSignalQualityReceiveListener mOnOverallSignalQualityReceiveListener) {
		this.mOnOverallSignalQualityReceiveListener = mOnOverallSignalQualityReceiveListener;
	}

	public onSignalQualityReceiveListener getOnSignalQualityReceiveListener() {
		return mOnSignalQualityReceiveListener;
	}

	public void setOnSignalQualityReceiveListener(onSignalQualityReceiveListener mOnSignalQualityReceiveListener) {
		this.mOnSignalQualityReceiveListener = mOnSignalQualityReceiveListener;
	}

	public onBleStatusChangeListener getOnBleStatusChangeListener() {
		return mOnBleStatusChangeListener;
	}

	public void setOnBleStatusChangeListener(onBleStatusChangeListener mOnBleStatusChangeListener) {
		this.mOnBleStatusChangeListener = mOnBleStatusChangeListener;
	}

	
	/**
	 * This and the next Bluetooth checks use iBle directly, so they need setup to have run first.
	 */
	public boolean isSupportBluetooth() {
		return iBle.isSupportBluetooth();
	}
	
	public boolean isOpenBluetooth() {
		return iBle.isOpenBluetooth();
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public boolean isBleReady() {
		return (iBle.isSupportBluetooth() && iBle.isOpenBluetooth());
	}

	public void start(String username, String password, String url, int height, String age, int weight, String db_path,boolean gender) {
		startup.username = username;
		startup.password = password;
		startup.url = url;
		startup.Height = height;
		startup.Age = age;
		startup.Weight = weight;
		startup.db_path = db_path;
		startup.gender = gender;
		
 
		// These statics are set before the launch so the started activity and its database helper
		// see the new URL and file name.
		ECGServiceParamete.WSServerURL = startup.url;
		IHealthSQLiteHelper.DB_NAME = startup.db_path;
		
		Intent intent = new Intent();
		intent.setClass(startup.mReturnActivity, HeartRhythmNewActivity.class);	
		// startup.mReturnActivity is held as a Context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		startup.mReturnActivity.startActivity(intent);
	}
	
	/**
	 * Creates a fresh algorithm instance from the current startup values and clears the device
	 * buffer. Because the new instance has no listeners, it registers them again, and it does all
	 * this only while the BLE service exists.
	 */
	public void resetECG(){
		Log.d(TAG, "resetECG()");
		String path = mContext.getFilesDir().getAbsolutePath();
		if (mBluetoothLeService != null) {	
			iBle.clearECGDataBuffer();
			nskAlgoSdk = BluetoothLeService.InitialECG_JAR(mContext, path, startup.Age, startup.username, startup.Height, startup.Weight,startup.gender) ;
			setECGListener();
			ready = true;
			NskAlgoSdk.NskAlgoStart(false);
		}
	}
	
	/**
	 * Any exception is logged and ready stays false, so a later call retries the whole setup.
	 */
	public void setup(Context context) {
		try{
			Log.i(TAG, "setup ECG SDK .... ready="+ready);

			if (!ready) {
				mContext = context;
			    mBluetoothLeService = BluetoothLeService.buildECGdataTrigger();
				if (mBluetoothLeService != null) {
					// Passes this returnToMain implementation to the service, which is how BLE
					// events reach OnBleReturnToMain.
					mBluetoothLeService.getMainContent(this);
					Log.i(TAG, "mBluetoothLeService build : ");
					String path = mContext.getFilesDir().getAbsolutePath();
					Log.i(TAG, "path ="+path);
					Log.i(TAG, startup.toString()); 
					nskAlgoSdk = BluetoothLeService.InitialECG_JAR(mContext, path, startup.Age, startup.username, startup.Height, startup.Weight, startup.gender);

					if ( nskAlgoSdk != null ) {
						Log.i(TAG, "ECG SDK initial success ");
			
					} else {
						Log.i(TAG, "Failed to initialize the ECG SDK.");
					}
				}	
				iBle = GshBLEDeviceManager.getInstance();
				if(iBle != null) {
					iBle.Initial(mContext);
					iBle.clearECGDataBuffer();
					if(iBle.isSupportBluetooth() && iBle.isOpenBluetooth()) {
						Log.i(TAG, "BLE support and open");
					}else {
						Log.i(TAG, "BLE not support or open : "+iBle.isSupportBluetooth()+", " + iBle.isOpenBluetooth());
					}
					
					iBle.SetSampleRate(true,true);
				}	
				// Listeners are registered even if the algorithm failed to initialise, because
				// setECGListener checks for null itself.
				setECGListener();
				Log.i(TAG, "setup ECG SDK [DONE]");
				ready = true;
			}			
     	}catch (Exception e ) {
    		Log.e(TAG, e.toString());
    		e.printStackTrace();
    	}	
	}

	public void connectToDevice(BluetoothDevice MacAddress) {
		if(iBle != null) {
			iBle.ConnectToDevice(MacAddress);
		}if(nskAlgoSdk != null) {
			NskAlgoSdk.NskAlgoStart(false);
		}
	}
	
	public void scan() {
		// Both the manager and the algorithm must exist. A scan result of -1 starts the algorithm,
		// while any other result is reported to the status listener as a disconnect.
		if(iBle != null && nskAlgoSdk != null) {
			if(!connected) {
				//Scan device
				if(iBle.scanLeDevice(true) == -1 ) {
					NskAlgoSdk.NskAlgoStart(false);
				}else {
					if(mOnBleStatusChangeListener != null) {
						mOnBleStatusChangeListener.onDisconnect();
					}
				}
			}
		}
	}
		
	/**
	 * Registers the algorithm SDK listeners (signal quality, state, HRV and ECG indexes).
	 */
	private void setECGListener() {
		// Has to run again after every new algorithm instance, since the listeners belong to that
		// instance.
		if ( nskAlgoSdk != null ) {
			// Set up a listener to handle module events
			nskAlgoSdk.setOnSignalQualityListener(new NskAlgoSdk.OnSignalQualityListener() {
				@Override
				public void onSignalQuality(int level) {
					final NskAlgoSignalQuality fLevel = new NskAlgoSignalQuality(level);
					Log.i(TAG, "onSignalQuality=" + fLevel.toString());
					
					if(mOnSignalQualityReceiveListener != null)
						mOnSignalQualityReceiveListener.onReceive(fLevel);
				}
				@Override
				public void onOverallSignalQuality(int value) {
					Log.i(TAG, "onOverallSignalQuality="+value); 
					if(mOnOverallSignalQualityReceiveListener != null) {
						mOnOverallSignalQualityReceiveListener.onReceive(value);
						Log.i(TAG,"onOverallSignalQuality onReceive"); 
					}
				}
			});

			// Set up a listener to handle module's state
		    nskAlgoSdk.setOnStateChangeListener(new NskAlgoSdk.OnStateChangeListener() {
		    	@Override
		        public void onStateChange(int state, int reason){
		            NskAlgoState s = new NskAlgoState(state);
		            String stateStr = s.toString();
		            NskAlgoState r = new NskAlgoState(reason);
		            String reasonStr = r.toString();
		            
		            Log.i(TAG, "NskAlgoSdkStateChangeListener: state: " + stateStr + ", reason: " + reasonStr);
					
					// Only 512 and 768 set bRunning to true. 1024 also drops raw_data and resets
					// the sample counter, so the next quality value comes after another 200
					// samples.
					switch (state) {
					case 512:
					case 768:
						bRunning = true;
						break;

					case 1024:
						bRunning = false;
						raw_data = null;
						raw_data_index = 0;
						break;

					case 1280:
						bRunning = false;
						break;

					case 256:
					case 1536:
						bRunning = false;
						break;

					default:
						break;
					}
		        }
		    });
		    
		    nskAlgoSdk.setOnECGHRVFDAlgoIndexListener(new  NskAlgoSdk.OnECGHRVFDAlgoIndexListener(){
				@Override
				public void onECGHRVFDAlgoIndexListener(float hf, float lf, float lfhf_ratio, float hflf_ratio) {
				}
		    });
		    
		    nskAlgoSdk.setOnECGHRVTDAlgoIndexListener(new NskAlgoSdk.OnECGHRVTDAlgoIndexListener(){
				@Override
				public void onECGHRVTDAlgoIndexListener(float nn50, float sdnn, float pnn50, float rrtranratio, float rmssd) {
				}
			});
			
			nskAlgoSdk.setOnECGAlgoIndexListener(new NskAlgoSdk.OnECGAlgoIndexListener() {
				@Override  
				public void onECGAlgoIndex(int type, int value) {
					// One ECGBoxData is reused for every index: each call updates a single field,
					// and the listener always receives that same object. Type 9 suppresses the
					// callback, and unknown types still trigger it with the data unchanged.
					boolean bStatus = true;
					
					if (mData == null)
					mData = new ECGBoxData();

					if (type == 9) {
						bStatus = false;
					}else if (type == 7) {
						mData.setAfib(value);
					}else if (type == 6) {
						mData.setHeartage(value);
					}else if (type == 1) {
						mData.setHeartRate(value);
					}else if (type == 5) {
						mData.setHrv(value);
					}else if (type == 3) {
						mData.setMood(value);
					}else if (type == 4) {
						mData.setR2r(value);
					}else if( type == 8 ){
						mData.setRdetected(value);
					}else if( type == 2 ){
						mData.setRobustHeartRate(value);
					}else if( type == 12 ){
						mData.setResp(value);
					}else if( type == 10 ){
						mData.setStress(value);
					}else if( type == 11){
						mData.setHeartbeat(value);
					}else if( type == 13) {
						// Baseline ready: store it per user in the shared preferences
						activeProfile = BluetoothLeService.activeProfile;
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor e = settings.edit();
						// Arrays.toString returns the text null for a null array, which is what
						// the following check tests. In that case the edit is staged but never
						// committed. The key is the username plus _baseline, so user demo gives
						// demo_baseline.
						byte[] b = NskAlgoSdk.NskAlgoProfileGetBaseline(activeProfile, 65536);
						String s = Arrays.toString(b);
						e.putString(startup.username + "_baseline", s);
						Log.i(TAG, "saving baseline="+s);
						if (!s.equals("null")){
							if (!e.commit()) {
							    Log.i(TAG, "error in saving baseline");
							}
						}else{
							Log.i(TAG, "s == null");
						}
					}
					
					if(bStatus && mOnECGBoxReceiveListener != null) {
						mOnECGBoxReceiveListener.onReceive(mData);
					}
				}	
			});
		}
	}
	
	/**
	 * Close Main SDK and stop use SDK 
	 */
	public void stop() {
		// Any exception is logged and not rethrown. Clearing the listeners first means events
		// arriving during teardown reach no caller.
		Log.d(TAG, "stop()");
		try {
			connected = false;
			ready = false;
			if( mOnECGBoxReceiveListener != null) mOnECGBoxReceiveListener = null;
			if( mOnBleStatusChangeListener != null) mOnBleStatusChangeListener = null;
			if( mOnSignalQualityReceiveListener != null) mOnSignalQualityReceiveListener = null;
			if( mOnOverallSignalQualityReceiveListener != null) mOnOverallSignalQualityReceiveListener = null;
			
			if(nskAlgoSdk != null) {
				NskAlgoSdk.NskAlgoStop();
				nskAlgoSdk = null;
			}
			
			if(mBluetoothLeService!= null) {
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
			
			if(iBle != null) {
				iBle.scanLeDevice(false);
				if(iBle.isConnected()) {
					Log.i(TAG, "iBle status is connected");
					// unInitial runs only when the device is still connected; either way iBle is
					// dropped, so the next setup fetches and initialises it again.
					iBle.disconnect();
					iBle.unInitial();
				}else {
					Log.i(TAG, "iBle not connected");
				}
				iBle = null;
			}
			Log.i(TAG, "shutdown all data");
		}catch(Exception e) {
			Log.e(TAG, "Error ="+e.toString());
		}
	}
	
	public void showToast(String msg, int timeStyle) { 
        // A single static toast is reused, so a new message replaces the text of the current one
        // instead of queueing behind it.
        if(toast == null) {
			toast = Toast.makeText(mContext.getApplicationContext(), msg, timeStyle);
		}else {
	        toast.setText(msg); 
	        toast.setDuration(timeStyle);
		}
        toast.show();
    }
	
    public static final String PREF_ECG_HISTORY_ROW_VERSION_FLAG = "PREF_ECG_HISTORY_ROW_VERSION_FLAG";
    public static final String  PREF_ECG_BATTERY_LEVEL = "PREF_ECG_BATTERY_LEVEL";
    private static int pos=0;
    private ECGBoxData mData = null;
    private int activeProfile =-1;
 
    @Override
	public void OnBleReturnToMain(int type_flag, int type_data) {
		String string_data = String.valueOf(type_data);

		if( type_flag == TYPE_BLE ) {
			if (type_data == STATUS_BLE_CONNECT) {
				bEcg_connect = true;
				// The listener's bleName argument receives the MAC address string, and its Address
				// argument receives the BluetoothDevice.
				Log.i( TAG, "CONNECTED " + iBle.getMacAddress() );
				connected = true;
				if(mOnBleStatusChangeListener != null) {
					mOnBleStatusChangeListener.onConnect(iBle.getMacAddress(), iBle.getDevice());
				}
			}else if (type_data == STATUS_BLE_DISCONNECT) {
				Log.i(TAG, "BLE set disconnect ");
				bEcg_connect = false;
				connected = false;
				if(mOnBleStatusChangeListener != null) {
					mOnBleStatusChangeListener.onDisconnect();
				}
			}
		}else if( type_flag == TYPE_INFORMATION_FW_VER ) {
			Log.i(TAG, "FW  ver: " + string_data);
			if(mOnBleStatusChangeListener != null) {
				mOnBleStatusChangeListener.onVersion(string_data);
			}
		}else if( type_flag == TYPE_INFORMATION_BATTERY ) {
			Log.i(TAG, "Battery: " + string_data + "%");
			if(mOnBleStatusChangeListener != null) {
				mOnBleStatusChangeListener.onBattery(type_data);
			}  
		}else if( type_flag == TYPE_BLE_DATA_LOST ) {
		}else if( type_flag == TYPE_ECG_RAW_DATA ) {
	        String S1 = Integer.toString(type_data);
			// The value passes through its decimal text into a short. Short.parseShort throws
			// NumberFormatException for anything outside -32768 to 32767, for example 40000.
			short[] ecg_real_data = {Short.parseShort(S1)};
			startECGDfillData_parse(ecg_real_data);
		} else if (type_flag == TYPE_ECG_RAW_DATA_PQ) {
			short[] poorSignal = {200};
			// Sends the fixed value 200 on stream 7 at once, outside the 200-sample cycle used for
			// raw data.
			NskAlgoSdk.NskAlgoDataStream(7, poorSignal, 1);
		}
	}
	
	// Streams one ECG sample (type 6); every 200 samples a PQ value (type 7) is sent first,
	// and the overall quality is queried just before the counter wraps.
	private void startECGDfillData_parse(short[] data)
	{
		// The counter is incremented before it is tested. Calls 1 to 198 stream the sample only.
		// Call 199 queries the overall quality first. Call 200 wraps the counter to 0 and sends
		// the value 200 on stream 7 before the sample.
		raw_data_index++;
		if(raw_data_index == 200) raw_data_index = 0;
		if( raw_data_index  == 0)
		{
			short[] poorSignal = {200};
			NskAlgoSdk.NskAlgoDataStream(7, poorSignal, 1);
			NskAlgoSdk.NskAlgoDataStream(6, data, 1);
	
		}else if(raw_data_index == 199){
			 NskAlgoSdk.NskAlgoQueryOverallQuality(6);
			NskAlgoSdk.NskAlgoDataStream(6, data, 1);

			
		}else{
			 NskAlgoSdk.NskAlgoDataStream(6, data, 1);
		}
	}

}
