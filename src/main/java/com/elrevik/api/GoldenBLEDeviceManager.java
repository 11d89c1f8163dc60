/*
 * Manages one Bluetooth LE health-device session at a time. It scans for advertised names that
 * match the chosen device type, binds BluetoothLeService to connect, then drives a setup state
 * machine from the service's broadcasts until measurements arrive and go to the registered
 * callback. Control flows from the scan callback into ConnectDevice, then from the bound service
 * into connect, and from then on through mGattUpdateReceiver, which branches on the broadcast
 * action and on device_rd_sm. The receiver, the setup writers and delayed Handler tasks share the
 * chosen GATT service, the state counter, the user profile values and the reused result objects.
 * Initial must run first, then addScanDeviceType and optionally setUserData, then
 * scanLeDevice(true).
 */
package com.elrevik.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elrevik.bluetooth.le.BluetoothLeService;
import com.elrevik.bluetooth.le.SampleGattAttributes;

import golden.ble.commom.BleDeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class GoldenBLEDeviceManager {

	private static String TAG = "GoldenBLEDeviceManager";
	/**
	 * Static, so the value persists across Initial calls. setUserData sets it, and each device
	 * path maps it to its own code: the calculation library gets 0 for male, the G950 writers get
	 * 1 or 2, and the VScale write sends the raw value.
	 */
	private static int UserIsMale = 0;  // 0:woman 1:man
	/**
	 * Static default of 18 until setUserData runs. It is used in the body-composition formulas and
	 * written into the VScale and G950 user records.
	 */
	private static int UserAge = 18;
	/**
	 * Service and characteristic UUIDs are parsed once at class load from SampleGattAttributes
	 * strings. The receiver compares mDeviceService's UUID against the service constants to pick
	 * both the setup sequence and the parser for incoming data.
	 */
	public final static UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString(SampleGattAttributes.DEVICE_INFORMATION_SERVICE);
	public final static UUID UUID_BLOOD_PRESSURE_SERVICE = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_SERVICE);
	public final static UUID UUID_WEIGHT_SERVICE = UUID.fromString(SampleGattAttributes.WEIGHT_SERVICE);
	public final static UUID UUID_BLOOD_GLUCOSE_SERVICE = UUID.fromString(SampleGattAttributes.BLOOD_GLUCOSE_SERVICE);
	public final static UUID UUID_MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString(SampleGattAttributes.MANUFACTURER_NAME_CHARACTERISTIC);
	public final static UUID UUID_WEIGHT_VSCALE_SERVICE = UUID.fromString(SampleGattAttributes.WEIGHT_VSCALE_SERVICE);
	public final static UUID UUID_BLOOD_PRESSURE_MEASUREMENT = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_MEASUREMENT);
	public final static UUID UUID_BLOOD_PRESSURE_CUFFPRESSURE = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_CUFFPRESSURE);
	public final static UUID UUID_BLOOD_GLUCOSE_MEASUREMENT = UUID.fromString(SampleGattAttributes.BLOOD_GLUCOSE_MEASUREMENT);
	public final static UUID UUID_WEIGHT_MEASUREMENT = UUID.fromString(SampleGattAttributes.WEIGHT_MEASUREMENT);
	public final static UUID UUID_WEIGHT_PASSWORD = UUID.fromString(SampleGattAttributes.WEIGHT_PASSWORD);
	public final static UUID UUID_WEIGHT_VSCALE_MEASUREMENT = UUID.fromString(SampleGattAttributes.WEIGHT_VSCALE_MEASUREMENT);
	public final static UUID UUID_WEIGHT_VSCALE_SETUSERINFO = UUID.fromString(SampleGattAttributes.WEIGHT_VSCALE_SETUSERINFO);

	/**
	 * Used only by the G950 path. The download characteristic takes every write (user record,
	 * clock, single-byte command), while the upload, measure and append characteristics are
	 * subscribed to in that order with staggered delays.
	 */
	public final static UUID UUID_WEIGHT_G950_SERVICE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_SERVICE);
	public final static UUID UUID_WEIGHT_G950_DOWNLOAD_INF = UUID.fromString(SampleGattAttributes.WEIGHT_G950_DOWNLOAD_INF_CHARACTERISTIC);
	public final static UUID UUID_WEIGHT_G950_UPLOAD_INF_NOTIFY = UUID.fromString(SampleGattAttributes.WEIGHT_G950_UPLOAD_INF_NOTIFY_CHARACTERISTIC);
	public final static UUID UUID_WEIGHT_G950_MEASURE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_MEASURE_CHARACTERISTIC);
	public final static UUID UUID_WEIGHT_G950_APPEND_MEASURE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_APPEND_MEASURE_CHARACTERISTIC);
	public final static UUID UUID_WEIGHT_G950_FEATURE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_FEATURE_CHARACTERISTIC);

	/**
	 * On the BP822 service, notifications come from the notify characteristic. The write
	 * characteristic receives the five-byte reply built in the receiver after each reading from
	 * devices that do not match the BP3/BP4 names.
	 */
	public final static UUID UUID_BLOOD_PRESSURE_BP822_SERVICE = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_BP822_SERVICE);
	public final static UUID UUID_BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC);
	public final static UUID UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC);
	
	/**
	 * Target of the one-byte write that writeBPValue sends five seconds after subscribing, when
	 * the device name matched findDeviceNameBP3 or findDeviceNameBP4.
	 */
	public final static UUID UUID_GSH_BP_WRITE_VALUE = UUID.fromString(SampleGattAttributes.GSH_BP_WRITE_VALUE_CHARACTERISTIC);


	/**
	 * Created lazily by getInstance on API 18 and later. All state below therefore survives across
	 * scans and connections until Initial resets part of it.
	 */
	private static GoldenBLEDeviceManager mInstance = null;
	private Context mcontext;
	private boolean mbindServiceOn =false;
	/**
	 * Height in centimetres. It is divided by 100 for BMI and multiplied by 10 for the G950 user
	 * record, so 170 gives 1.7 m and 1700 respectively.
	 */
	private double UserHeight = 170f;
	/**
	 * True only when the connected device's name matched findDeviceNameW1. GetWeightData then
	 * reports weight and BMI but zeroes every body-composition value and sets impedance to -1.
	 */
	private boolean scale0102B = false;
	/**
	 * Set when the G950 reports an all-zero user record. From then on, each normal weight record
	 * is reported at once with BMI only, instead of waiting for an append record. It is cleared on
	 * every connect and disconnect.
	 */
	private boolean Wegiht_only = false;
	private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceAddress;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private BluetoothLeService mBluetoothLeService;
    /**
     * Picked by GetDeviceService after discovery. Every setup step and every data branch keys on
     * its UUID, so it must be set before the first ACTION_DATA_AVAILABLE is handled.
     */
    private BluetoothGattService mDeviceService;
    /**
     * Scratch reference overwritten by each setup or write step; it holds only the characteristic
     * of the latest operation.
     */
    private BluetoothGattCharacteristic mDeviceCharacteristic;
    /**
     * Both flags are sampled once in Initial and never refreshed, so isOpenBluetooth reflects the
     * adapter state at that moment.
     */
    private boolean BLE_OPEN= false;
    private boolean BLE_SUPPORT= false;
    /**
     * Holds the enum name of the last type passed to addScanDeviceType, or NONE after Initial.
     * ConnectDevice and several receiver branches compare it case-insensitively.
     */
    public String mDeviceType = "NONE";
    /**
     * Advertised names to match, filled by addScanDeviceType. A null entry never matches, because
     * equalsIgnoreCase returns false for a null argument.
     */
    private String findDeviceNameW1 = null;
    private String findDeviceNameW2 = null;
    private String findDeviceNameBP  = null;
    private String findDeviceNameBP2  = null;
    public String findDeviceNameBP3  = null;
    public String findDeviceNameBP4  = null;
    private String findDeviceNameBG  = null;
    private String findDeviceNameBG1  = null;
    private String findDeviceNameW3 = null;
    private String findDeviceNameW4 = null;
    private String findDeviceNameW5 = null;
    /**
     * Name of the matched device. The BP path compares it with findDeviceNameBP3/BP4 to choose
     * between the timed-write flow and the acknowledge flow.
     */
    private String strDeviceName;
	/**
	 * Beyond the listed values, the code also uses 31 after the VScale user record is written, and
	 * 6 once the G950 clock write has been sent. Each receiver branch fires only at its own value,
	 * so a setup step that does not assign the next state leaves the sequence waiting.
	 */
	private int device_rd_sm; // 0:no device,1:connected,2:already check manufacturer and service,3:already set notification,4:already set data,5:receive data
	/**
	 * Created in Initial on the calling thread's looper. It runs the staged G950 setup and the
	 * two-second delayed disconnect.
	 */
	private Handler mHandler;
	/**
	 * Replaced in Initial with a fresh wrapper around the caller's receiver; every result and
	 * status change goes out through it.
	 */
	DeviceManagerCallback myDeviceManagerCallback;
	// App Info. Weight 
	private int BTWeightUserInfoID;
	/**
	 * Latest user record reported by the G950. BTWeightUserInfoHeight feeds the BMI of the append
	 * branch, and BTWeightUserInfoID is echoed back by SetG950User.
	 */
	private int BTWeightUserInfoSex;
	private int BTWeightUserInfoAge;
	private double BTWeightUserInfoHeight;
	private int BTWeightUserInfoAAL;
    private int BTWeightUserInfoUnit;
    private double BTWeightUserInfoGoalWeight;
	private String BTWeightUserInfoRaw;
	/**
	 * Fields from the G950 normal record. They are kept until the matching append record arrives,
	 * which combines them with the body-composition values.
	 */
	private double BTWeight;
	private int BTWeightUTC;
	private double BTWeightDiff;
	private double BTWeightImpedance;
	private int BTWeightUserId;
	private int BTWeightStatus;
	private String BTWeightFeature;
	private String BTWeightRaw;
	private int BTWeightAppendUserId;
	private int BTWeightAppendUTC;
	private int BTWeightAppendBasalMetabolism;
	private double BTWeightAppendBodyFatRatio;
	private double BTWeightAppendBodyWaterRatio;
	private double BTWeightAppendVF;
	private double BTWeightAppendMuscleMassRatio;
	private double BTWeightAppendBone;
	/**
	 * Reset to 0xFF on every connect and overwritten only by a G950 append record, so
	 * GetBatteryLevel returns 0xFF until one arrives.
	 */
	private int BTWeightAppendBattery;
	private String BTWeightAppendRaw;
	/**
	 * Last blood-pressure and glucose values parsed from broadcast extras, before they are copied
	 * into BD or GLU.
	 */
	private int BTstrSBP   ;
	private int BTstrDBP   ;
	private int BTstrPulse ;
	private boolean BTstrIRPDFlag ;
	private int BTstrUNIT  ;
	private int BTstrGLU   ;
	private int BTstrCHOL  ;
	
	/**
	 * Called for each scan result and tries to connect straight away. The first device whose name
	 * matches the active type wins, and ConnectDevice stops the scan.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
		new BluetoothAdapter.LeScanCallback() {
		
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		       	Log.i(TAG,"BLE scan device : "+device.getName()+", "+device.getAddress()+", "+ device.getClass()+", "+device.getUuids());
		       	// Results without a name are only logged here, so ConnectDevice's null-name branch
		       	// is reached only from outside callers.
		       	if(device.getName()!=null){
			       	boolean connect_result=ConnectDevice(device);   		
		        	if(connect_result){
		        		Log.i(TAG,"BLE Connect Device OK : "+ device.getAddress()+", "+device.getName());				
		        	}else{
		        		Log.i(TAG,"BLE Connect Device Fail : "+device.getAddress()+", "+device.getName());
		        	}
		       	}
		       	else{
		       		Log.i(TAG,"device.getName() == null");
		       	}

			}
	};
		
	/**
	 * Bound by ConnectDevice. Once bound, it initialises the service and connects to
	 * mDeviceAddress, which is why that field is assigned before bindService is called.
	 */
	public final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.i(TAG,"onServiceConnected");
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.i(TAG,"Unable to initialize Bluetooth");
			}
			// Automatically connects to the device upon successful start-up initialization.
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG,"connect mDeviceAddress : "+ mDeviceAddress);

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the reference is dropped here; the receiver's disconnect branch does the
			// unbinding and state reset.
			mBluetoothLeService = null;
			Log.i(TAG,"Disconnect mDeviceAddress ");
		}
	};
  	/**
  	 * A single instance is reused for every G950 user record, so the callback receives the same
  	 * object each time with updated fields.
  	 */
  	public User_Data UserData = new User_Data();
	/**
	 * Drives the session from BluetoothLeService broadcasts. A connect resets per-connection
	 * state, discovery picks the service, and each data broadcast either advances the device_rd_sm
	 * setup state or is consumed as a reading.
	 */
	public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("com.icare.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
					// State 1 marks a live link waiting for service discovery. Battery and the
					// weight-only flag are reset so values from a previous device never carry into
					// this one.
					device_rd_sm = 1;
					BTWeightAppendBattery= 0xFF;
					Wegiht_only = false;
					Log.i(TAG,"on Receive : ACTION_GATT_CONNECTED");
				} else if ("com.icare.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
					Log.i(TAG,"on Receive : ACTION_GATT_DISCONNECTED device_rd_sm="+device_rd_sm);
					// Teardown order: tell the app, unbind once, stop scanning if a measurement
					// state was reached, then reset state and close the GATT. mbindServiceOn
					// prevents a second unbind, which would throw IllegalArgumentException.
					myDeviceManagerCallback.doConnectStatusChange(false);
					
					if(mbindServiceOn ==true){
						mbindServiceOn = false;
						context.unbindService(mServiceConnection);
					}
				
					// States 4 and above mean setup finished, so the scan is stopped explicitly;
					// earlier states leave scanning untouched.
					if(device_rd_sm>=4){
						Log.d(TAG,"device_rd_sm >= 4");
						scanLeDevice(false);
					}
					
					Wegiht_only = false;
		        	device_rd_sm=0;
		        	// close disconnects and closes through the service only while
		        	// mBluetoothLeService is still set.
		        	close();
				} else if ("com.icare.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					// There are two gates. The device-information service must exist, which also
					// starts the manufacturer-name read, and one of the known measurement services
					// must be found. Failing either disconnects, which leads to the teardown
					// branch above.
					if(!CheckMANUFACTURER(mBluetoothLeService.getSupportedGattServices())){
						mBluetoothLeService.disconnect();
					}else{
						mDeviceService = GetDeviceService(mBluetoothLeService.getSupportedGattServices());
						if(mDeviceService == null){
							mBluetoothLeService.disconnect();
						}else{
							Log.i(TAG,"on Receive : ACTION_GATT_SERVICES_DISCOVERED");
						}
					}
					
				} else if ("com.icare.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
					// In state 2, the first data broadcast is the manufacturer-name read started
					// by CheckMANUFACTURER. Its text must start with one of three accepted
					// prefixes for setup to continue.
					if((device_rd_sm==2)&&((intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("GSH")||
						(intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("Bough Tech")||
						(intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("VTrump"))){
						Log.i(TAG,"on Receive : Device check manufacturer ok");		
						//It's OK
						myDeviceManagerCallback.doConnectStatusChange(true);
						
						// set Device Type
						mBluetoothLeService.setDeviceType(mDeviceType);	
						
						// set Device Name
						mBluetoothLeService.setDeviceName(strDeviceName);
						
						// Each service starts its own chain. Weight writes the password, VScale
						// subscribes first, BP subscribes to cuff pressure, and glucose and BP822
						// subscribe directly. BP822 and glucose are used only when the scanned
						// type agrees.
						if (UUID_WEIGHT_SERVICE.equals(mDeviceService.getUuid())) {
							SetWeightPWD(mDeviceService);
						} else if (UUID_WEIGHT_VSCALE_SERVICE.equals(mDeviceService.getUuid())) {
							SetWeightNotification(mDeviceService);
						} else if (UUID_BLOOD_PRESSURE_BP822_SERVICE.equals(mDeviceService.getUuid()) && mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_PRESSURE.toString())) {
							SetBP822Notification(mDeviceService);
						} else if (UUID_BLOOD_PRESSURE_SERVICE.equals(mDeviceService.getUuid())) {
							SetBPCuffPressure(mDeviceService);
						} else if (UUID_BLOOD_GLUCOSE_SERVICE.equals(mDeviceService.getUuid()) && mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_GLUCOSE.toString())) {
							SetBGNotification(mDeviceService);
						} else if (UUID_WEIGHT_G950_SERVICE.equals(mDeviceService.getUuid())) {
							// The four G950 requests are issued 200 ms apart rather than back to
							// back, and the state moves through 3, 4, 5 and finally 6 as they run.
							// G950 broadcasts arriving before the last step match no branch and
							// are ignored.
							SetG950UserInfoNotification(mDeviceService);
							mHandler.postDelayed(new Runnable(){
						           public void run() {
						       			SetG950WeightNotification(mDeviceService);
						           }
							}, 200);
							mHandler.postDelayed(new Runnable(){
						           public void run() {
						       			SetG950WeightAppendNotification(mDeviceService);
						           }
							}, 400);
							mHandler.postDelayed(new Runnable(){
						           public void run() {
						           		SetG950UTC(mDeviceService);
						           }
							}, 600);
								
						}
					}else if((device_rd_sm==2)&& !((intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("GSH")||
						(intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("Bough Tech")||
						(intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA")).startsWith("VTrump"))){
						// Any other manufacturer name is rejected: the app is told the link is
						// down, and the disconnect triggers the normal teardown.
						myDeviceManagerCallback.doConnectStatusChange(false);
						mBluetoothLeService.disconnect();
					}else if(device_rd_sm==3){
						// State 3 means the first setup write was sent, so the next data
						// broadcast, whatever its content, triggers the second step. Weight
						// subscribes after the password write, BP subscribes to measurements after
						// cuff pressure, and VScale writes the user record.
						if (UUID_WEIGHT_SERVICE.equals(mDeviceService.getUuid())) { 
							SetWeightNotification(mDeviceService);
		        		}else if (UUID_BLOOD_PRESSURE_SERVICE.equals(mDeviceService.getUuid())){
		        			SetBPNotification(mDeviceService);
		        		}else if (UUID_BLOOD_GLUCOSE_SERVICE.equals(mDeviceService.getUuid())){
		        			SetBGNotification(mDeviceService);	
		        		}else if (UUID_WEIGHT_VSCALE_SERVICE.equals(mDeviceService.getUuid())){
							SetUserInfo(mDeviceService);	        			
	        			}
					}else if(device_rd_sm==31){
						// The broadcast that follows the VScale user-record write only moves the
						// state to 4; its content is not parsed.
						device_rd_sm=4;
		        	}else if(device_rd_sm==4){
		        		// State 4 consumes measurements. Each branch reports once and schedules a
		        		// disconnect two seconds later.
		        		Log.i(TAG,"on Receive : Get Device Measurement Data");
		        		if (UUID_BLOOD_PRESSURE_BP822_SERVICE.equals(mDeviceService.getUuid()) && mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_PRESSURE.toString())){
		        			// For BP3/BP4 names, a reading cancels the pending writeBPValue. A
		        			// zero systolic, diastolic or pulse value is ignored, so the state
		        			// stays at 4 until a full reading arrives.
		        			if(strDeviceName.equalsIgnoreCase(findDeviceNameBP3) || strDeviceName.equalsIgnoreCase(findDeviceNameBP4)) {
								// BP822 Data transmission
								if (mBPWriteHandler != null)
									mBPWriteHandler.removeCallbacks(writeBPValue);	
								
								BTstrSBP = Integer.valueOf(intent.getStringExtra("systolic"));
	        					BTstrDBP = Integer.valueOf(intent.getStringExtra("diastolic"));
	        					BTstrPulse = Integer.valueOf(intent.getStringExtra("pulseRate"));
	        					BTstrIRPDFlag = false; 
								if(BTstrSBP==0||BTstrDBP==0||BTstrPulse==0)
									;// don't do anything
								else{
	        						GetBPData(BTstrSBP, BTstrDBP, BTstrPulse , BTstrIRPDFlag);
		        					Log.i(TAG,"Blood Pressure Data = "+"Systolic -- "+BTstrSBP+", Diastolic -- "+BTstrDBP+", Pulse Rate -- "+BTstrPulse);    
									disconnectDelay2s();
								}

		        			}else{
								BTstrSBP = Integer.valueOf(intent.getStringExtra("systolic"));
		        				BTstrDBP = Integer.valueOf(intent.getStringExtra("diastolic"));
		        				BTstrPulse = Integer.valueOf(intent.getStringExtra("pulseRate"));
		        				BTstrIRPDFlag = Boolean.valueOf(intent.getStringExtra("irregularPulseDetectionFlag"));
		        				// Other BP822 names must be acknowledged. The reply is one of two
		        				// fixed five-byte values, chosen by whether ackCmd equals 0x29,
		        				// and it is written before the reading is reported. Readings with
		        				// a non-positive systolic or diastolic value get no reply and no
		        				// report.
		        				int ack_cmd = Integer.valueOf(intent.getStringExtra("ackCmd"));
		        				// BP822 Data transmission
								if(BTstrSBP>0&&BTstrDBP>0){
									byte[] writeValue = new byte[5];
									if(ack_cmd==0x29){
										writeValue[0] = (byte)0xAA;
										writeValue[1] = (byte)3;writeValue[2] = (byte)3;writeValue[3] = (byte)0x29;writeValue[4] = (byte)0x2F;
									}else{
										writeValue[0] = (byte)0xAA;
										writeValue[1] = (byte)3;writeValue[2] = (byte)3;writeValue[3] = (byte)0xC8;writeValue[4] = (byte)0xCE;
									}
									SetBP822Ack(mDeviceService , writeValue);

									GetBPData(BTstrSBP, BTstrDBP, BTstrPulse , BTstrIRPDFlag);
									Log.i(TAG,"UUID_BLOOD_PRESSURE_BP822_SERVICE Systolic -- "+BTstrSBP+", Diastolic -- "+BTstrDBP+", Pulse Rate -- "+BTstrPulse);

									disconnectDelay2s();
		        				}else{
		        					Log.i(TAG,"UUID_BLOOD_PRESSURE_BP822_SERVICE No Data");
		        				}
		        			}
		        		}else if (UUID_BLOOD_PRESSURE_SERVICE.equals(mDeviceService.getUuid())) { 
		        			// Standard BP readings are reported whatever their values. The
		        			// irregular-pulse flag is true only when its string extra equals
		        			// "true", ignoring case.
		        			BTstrSBP = Integer.valueOf(intent.getStringExtra("systolic"));
		        			BTstrDBP = Integer.valueOf(intent.getStringExtra("diastolic"));
		        			BTstrPulse = Integer.valueOf(intent.getStringExtra("pulseRate"));
		        			BTstrIRPDFlag = Boolean.valueOf(intent.getStringExtra("irregularPulseDetectionFlag"));
							
							GetBPData(BTstrSBP, BTstrDBP, BTstrPulse , BTstrIRPDFlag); 
							Log.i(TAG,"Blood Pressure Data = "+"Systolic -- "+BTstrSBP+", Diastolic -- "+BTstrDBP+", Pulse Rate -- "+BTstrPulse);    
							disconnectDelay2s();
		        		}else if (UUID_WEIGHT_SERVICE.equals(mDeviceService.getUuid())) { 
		        			// Weight and VScale readings arrive in EXTRA_DATA as a space-separated
		        			// hex byte string and are decoded by their own parsers.
		        			String strData = intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA");
							GetWeightData(strData);
							disconnectDelay2s();
						}else if (UUID_WEIGHT_VSCALE_SERVICE.equals(mDeviceService.getUuid())) { 
		        			String strData = intent.getStringExtra("com.icare.bluetooth.le.EXTRA_DATA");
							GetWeightVScaleData(strData);
							disconnectDelay2s();
						}else if (UUID_BLOOD_GLUCOSE_SERVICE.equals(mDeviceService.getUuid()) && mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_GLUCOSE.toString())){
		        			// All three extras are parsed as integers; GetBGData copies glucose
		        			// and cholesterol into GLU.
		        			BTstrUNIT = Integer.valueOf(intent.getStringExtra("unit"));
		        			BTstrGLU = Integer.valueOf(intent.getStringExtra("glucose"));
		        			BTstrCHOL = Integer.valueOf(intent.getStringExtra("cholesterol"));
		        			GetBGData(BTstrUNIT, BTstrGLU, BTstrCHOL);
							disconnectDelay2s();
		        		}
					}
					else if(device_rd_sm==6)    //GBF 950
					{
						Log.d(TAG,"device_rd_sm == 6 for GBF950");
						// G950 data is handled only in state 6, which SetG950UTC sets. Each
						// broadcast carries a mode and a data kind, and the data kind selects the
						// record type below.
						if (UUID_WEIGHT_G950_SERVICE.equals(mDeviceService.getUuid())){
							Log.i(TAG,"xxxxxxxxxxxxxxxxxxxxxxxx 4:"+intent.getStringExtra("mode")+", "+intent.getStringExtra("data")+", "+intent.getStringExtra("Raw"));
							if(intent.getStringExtra("mode").equals("G950")){
								if(intent.getStringExtra("data").equalsIgnoreCase("Update User")){
									Log.i(TAG,"xxxxxxxxxxxxxxxxxxxxxxxx 5:"+intent.getStringExtra("mode")+", "+intent.getStringExtra("data")+", "+intent.getStringExtra("Raw"));
								}else if(intent.getStringExtra("data").equals("normal")){
									// A normal record stores weight, clock, difference, impedance,
									// user and status. Body composition waits for the append
									// record unless the device had no user profile.
									BTWeight = Float.valueOf(intent.getStringExtra("weight"));
									BTWeightUTC = Integer.valueOf(intent.getStringExtra("utc"));
									BTWeightDiff = Float.valueOf(intent.getStringExtra("weight_diff"));
									BTWeightImpedance = Float.valueOf(intent.getStringExtra("impedance"));
									BTWeightUserId = Integer.valueOf(intent.getStringExtra("user_id"));
									BTWeightStatus = Integer.valueOf(intent.getStringExtra("status"));
															
									if(Wegiht_only){
										double weight = BTWeight;
										// Example: 70 kg at a UserHeight of 175 gives 70 / (1.75 ×
										// 1.75) = 22.86 BMI, and the other body values are sent as
										// 0.
										double userHeight = (double) UserHeight / 100.0;
										double BMI = weight / (userHeight * userHeight);
										
										WD.setImpedance(BTWeightImpedance);
										WD.setWeight(weight);
										WD.setBMI(BMI);
										WD.setPBF(0);
										WD.setBasalMetabolism(0);
										WD.setBodyWaterRatio(0);
										WD.setBoneDensity(0);
										WD.setMuscleMassRatio(0);
										myDeviceManagerCallback.doReceiveWeightMeasurementData(WD);
									}
											
									// Raw-record codes passed to doReceiveRawData are 1 for
									// feature, 2 for user info, 3 for normal and 4 for append.
									BTWeightRaw=intent.getStringExtra("Raw"); 
									myDeviceManagerCallback.doReceiveRawData(3, BTWeightRaw);
								}else if(intent.getStringExtra("data").equals("append")){
									// The append record is combined with the weight and impedance
									// stored from the preceding normal record, so that record has
									// to arrive first for the weight to belong to this
									// measurement.
									BTWeightAppendUserId = Integer.valueOf(intent.getStringExtra("user_id"));
									BTWeightAppendUTC = Integer.valueOf(intent.getStringExtra("utc"));
									BTWeightAppendBasalMetabolism = Integer.valueOf(intent.getStringExtra("BasalMetabolism"));
									BTWeightAppendBodyFatRatio = Float.valueOf(intent.getStringExtra("BodyFatRatio"));
									BTWeightAppendBodyWaterRatio = Float.valueOf(intent.getStringExtra("BodyWaterRatio"));
									BTWeightAppendVF = Float.valueOf(intent.getStringExtra("VF"));
									BTWeightAppendMuscleMassRatio= Float.valueOf(intent.getStringExtra("MuscleMassRatio"));
									BTWeightAppendBone = Float.valueOf(intent.getStringExtra("Bone"));
									BTWeightAppendBattery = Integer.valueOf(intent.getStringExtra("Battery"));

									double weight = BTWeight;
									// BMI here uses the height the device reported in its user
									// record, not UserHeight.
									double userHeight = (double) BTWeightUserInfoHeight / 100.0;
									double BMI = weight / (userHeight * userHeight);
									// Fat and water ratios outside 0 to 100 are sent as 0, and
									// negative bone and muscle values are also sent as 0.
									if(!(BTWeightAppendBodyFatRatio >100)&&!(BTWeightAppendBodyFatRatio<0)){
										WD.setPBF(BTWeightAppendBodyFatRatio);
									}else{
										WD.setPBF(0);
									}
									
									WD.setImpedance(BTWeightImpedance);
									WD.setWeight(weight);
									WD.setBMI(BMI);
									
									// A zero or negative basal metabolism from the device is
									// replaced by the library estimate from the stored weight,
									// UserAge and muscle ratio. A non-positive estimate is sent as
									// 0.
									if(BTWeightAppendBasalMetabolism<=0){
										int g950_sex = 0;
										if(UserIsMale==1) 
											g950_sex = 0;	
										else
											g950_sex = 1;
										double g950_BasalMetabolism=  BleDeviceManager.getInstance().getBasalMetabolism(BTWeight, UserAge, BTWeightAppendMuscleMassRatio, g950_sex);
										
										if(!(g950_BasalMetabolism<=0)){
											WD.setBasalMetabolism(g950_BasalMetabolism);
										}else
											WD.setBasalMetabolism(0);
										
									}else{
										WD.setBasalMetabolism((float)BTWeightAppendBasalMetabolism);
									}
									
									if(!(BTWeightAppendBodyWaterRatio >100)&&!(BTWeightAppendBodyWaterRatio <0)){
										WD.setBodyWaterRatio((float)BTWeightAppendBodyWaterRatio);
									}else{
										WD.setBodyWaterRatio(0);
									}

									if(BTWeightAppendBone<0)
										WD.setBoneDensity(0);
									else
										WD.setBoneDensity((float)BTWeightAppendBone);
									
									if(BTWeightAppendMuscleMassRatio<0)
										WD.setMuscleMassRatio(0);
									else
										WD.setMuscleMassRatio((float)BTWeightAppendMuscleMassRatio);
									
									myDeviceManagerCallback.doReceiveWeightMeasurementData(WD);
									BTWeightAppendRaw=intent.getStringExtra("Raw"); 
									myDeviceManagerCallback.doReceiveRawData(4, BTWeightAppendRaw);
								}else if(intent.getStringExtra("data").equalsIgnoreCase("user_info")){
									// The user record is stored, mirrored into UserData, reported
									// as a profile and as raw code 2, then compared with the
									// values from setUserData.
									BTWeightUserInfoID = Integer.valueOf(intent.getStringExtra("user_id"));
									BTWeightUserInfoSex =  Integer.valueOf(intent.getStringExtra("Sex"));
									BTWeightUserInfoAge = Integer.valueOf(intent.getStringExtra("Age"));
									BTWeightUserInfoHeight = Float.valueOf(intent.getStringExtra("Height"));
									BTWeightUserInfoAAL = Integer.valueOf(intent.getStringExtra("Athlete_Activity_level"));
									BTWeightUserInfoUnit = Integer.valueOf(intent.getStringExtra("Unit"));
									BTWeightUserInfoGoalWeight = Float.valueOf(intent.getStringExtra("GoalWeight"));
									UserData.setUserInfoID(BTWeightUserInfoID);
									UserData.setSex(BTWeightUserInfoSex);
									UserData.setAge(BTWeightUserInfoAge);
									UserData.setHeight(BTWeightUserInfoHeight);
									UserData.setUnit(BTWeightUserInfoUnit);
									UserData.setAAL(BTWeightUserInfoAAL);
									UserData.setGoalWeight(BTWeightUserInfoGoalWeight);
									myDeviceManagerCallback.doReceiveUserProfile(UserData);
									BTWeightUserInfoRaw=intent.getStringExtra("Raw"); 
									myDeviceManagerCallback.doReceiveRawData(2, BTWeightUserInfoRaw);
									// The G950 sex code is 1 for male and 2 otherwise, unlike the
									// 0/1 of UserIsMale.
									int toSet_Sex ;
									if(UserIsMale==1) 
										toSet_Sex = 1;
									else
										toSet_Sex = 2;
									//check user info to disconnect or set user info

									if(BTWeightUserInfoAge==0&&BTWeightUserInfoHeight==0&&BTWeightUserInfoSex==0){
										//set disconnection CMD
										Wegiht_only = true;
										// An all-zero profile means the device has no user, so
										// weight-only mode is enabled and the single-byte command
										// is written to the download characteristic.
										SetG950DisCMD(mDeviceService);

									}else if((BTWeightUserInfoAge!=UserAge)||(BTWeightUserInfoHeight!=UserHeight)||(BTWeightUserInfoSex!=toSet_Sex)){
										// When age, height or sex differ, nothing is written here;
										// height is compared exactly as a double. updateUserData
										// can then send the app's values through SetG950User.
										Log.i(TAG,"xxxxxxxxxxxxxxxxxxxxxxxx 6:"+BTWeightUserInfoAge+", "+BTWeightUserInfoHeight+", "+BTWeightUserInfoSex);
										Log.i(TAG,"xxxxxxxxxxxxxxxxxxxxxxxx 6:"+UserAge+", "+UserHeight+", "+toSet_Sex);
									
									}else{
										// A matching profile gets the same single-byte command as
										// the all-zero case, but Wegiht_only stays false, so
										// weight waits for the append record.
										SetG950DisCMD(mDeviceService);
									}
								}else if(intent.getStringExtra("data").equalsIgnoreCase("feature")){
									BTWeightFeature=intent.getStringExtra("Raw"); 
									myDeviceManagerCallback.doReceiveRawData(1, BTWeightFeature);
								}
							}
						}						
		    		}                


				}else{
					// Reached only for an action outside the four registered in
					// makeGattUpdateIntentFilter.
					Log.i(TAG,"Unknow Receive");				
				}
			}
	};
    
	/**
	 * Result objects are reused: every callback receives the same instance with its fields
	 * overwritten. A receiver that keeps one must copy it before the next measurement.
	 */
	public Weight_Data WD = new Weight_Data();
  	public BloodPressure_Data BD = new BloodPressure_Data();
  	public BloodGlucose_Data GLU = new BloodGlucose_Data();

  	/**
  	 * Created only for BP3/BP4 names in SetBP822Notification; the receiver checks it for null
  	 * before cancelling.
  	 */
  	private Handler mBPWriteHandler;
  	/**
  	 * Posted five seconds after the BP822 subscription for BP3/BP4 names and removed once a
  	 * reading arrives. It writes a one-byte value to UUID_GSH_BP_WRITE_VALUE on the current
  	 * service.
  	 */
  	private Runnable writeBPValue = new Runnable(){
        public void run() {
        	Log.i(TAG,"GSH BP writeBPValue");
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = mDeviceService.getCharacteristic(UUID_GSH_BP_WRITE_VALUE);
			byte [] writeValue = new byte[1];
			writeValue[0] = (byte)0xA0;
			mDeviceCharacteristic.setValue(writeValue);
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic);
    
        }
     };

	/**
	 * Returns null below API level 18, where the platform's LE APIs do not exist. Otherwise it
	 * creates the shared instance on the first call and returns it.
	 */
	public static GoldenBLEDeviceManager getInstance() {
		if(android.os.Build.VERSION.SDK_INT < 18)
		{
			mInstance = null;
		}
		else
		{
			if (mInstance == null)
				mInstance = new GoldenBLEDeviceManager();
			return mInstance;
		}
				return null;
	}

	/**
	 * Must run before any scan. It registers the receiver, creates mHandler and the callback
	 * wrapper, clears the matched name, type and name filters, and samples the adapter state.
	 */
	public void Initial(Context context,DeviceManagerCallback.deviceManagerCallback receiver){
		// Registration changes only when the context changes. The old registration is removed,
		// ignoring the exception if none existed, and the receiver is registered on the new
		// context, so repeated calls with the same context never register twice.
		if (context != mcontext) {
			if (mcontext != null) {
				try {
					mcontext.unregisterReceiver(mGattUpdateReceiver);
				} catch (IllegalArgumentException e) {
					Log.i(TAG,"receiver was not registered on previous context");
				}
			}
			// On Android 13 and later, the registration is marked not exported, so only broadcasts
			// from this app reach the receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			}
		}
 		mHandler = new Handler();
		mcontext = context;
 		strDeviceName=null;
 		mDeviceType="NONE";
 		findDeviceNameW1 = null;
 		findDeviceNameW2 = null;
 		findDeviceNameBP  = null;
 		findDeviceNameBP2  = null;
 		findDeviceNameBP3  = null;
 		findDeviceNameBP4  = null;
 		findDeviceNameBG  = null;
 		findDeviceNameBG1  = null;
 		findDeviceNameW3 = null;
 		findDeviceNameW4 = null;
 		myDeviceManagerCallback = new DeviceManagerCallback();
 		myDeviceManagerCallback.registerDeviceManagerCallback(receiver);

 		
     	// The adapter is kept for scanLeDevice. Its enabled state and the LE feature flag are
     	// copied into BLE_OPEN and BLE_SUPPORT here only.
     	final BluetoothManager bluetoothManager =(BluetoothManager) mcontext.getSystemService(Context.BLUETOOTH_SERVICE);
     	mBluetoothAdapter = bluetoothManager.getAdapter();
     	if (mBluetoothAdapter.isEnabled()) {
     		BLE_OPEN = true;
     	}else{
     		BLE_OPEN = false;
     	}
     	if (mcontext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){     		
     		BLE_SUPPORT = true;
     	}else{
     		BLE_SUPPORT = false;
     	}

	}   
	
	public boolean isOpenBluetooth(){
		return BLE_OPEN;
	}
	
	public boolean isSupportBluetooth(){
		return BLE_SUPPORT;
	}

	/**
	 * Sets the active type and fills that type's name filters. Filters from a type set earlier
	 * stay filled until Initial clears them, but ConnectDevice consults only the filters of
	 * mDeviceType.
	 */
	public void addScanDeviceType(DeviceType.deviceType deviceType){
		mDeviceType = deviceType.toString();
		if (deviceType.toString().equalsIgnoreCase("WEIGHT_SCALE")){
			findDeviceNameW1 = "0102B 00000000";
			findDeviceNameW2 = "0202B 00000000";
			findDeviceNameW3 = "VScale";
			findDeviceNameW4 = "0202B-0001";
			findDeviceNameW5 = "G-950";
		}
		if (deviceType.toString().equalsIgnoreCase("BLOOD_PRESSURE")){
			findDeviceNameBP  = "0802A0";
			findDeviceNameBP2  = "GSH-BP822";
			findDeviceNameBP3  = "GSH-BP";
			findDeviceNameBP4  = "GSH BP";
		}
		if (deviceType.toString().equalsIgnoreCase("BLOOD_GLUCOSE")){
			findDeviceNameBG  = "GSH GL";
			findDeviceNameBG1  = "GSH-GL";
		}
			
	}

	/**
	 * New values take effect on the next parse or setup write. Sex uses 1 for male and any other
	 * value for female across all device paths.
	 */
	public void setUserData(double height,int age,int sex){
		UserHeight = height;
		UserIsMale = sex;
		UserAge = age;
	}
	
	/**
	 * Uses the adapter-level LE scan with the single shared callback, so stopping with that same
	 * callback ends the scan started here.
	 */
	public void scanLeDevice(final boolean enable) {
		Log.d(TAG,"scanLeDevice enable="+enable);
        if (enable) {
        	mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
        	mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
	}		
    
    
    /**
     * Returns true when the device was accepted. The bind result is only logged, so true does not
     * mean the service was bound.
     */
    public boolean ConnectDevice(BluetoothDevice device){
       	final Intent gattServiceIntent = new Intent(mcontext, BluetoothLeService.class);
       	Log.i(TAG,"ConnectDevice mDeviceType="+mDeviceType+" device.getName()="+device.getName());
       	// Unnamed devices are accepted for any type other than NONE without a name check, and
       	// strDeviceName is left unchanged.
       	if(device.getName()==null&&(!mDeviceType.equalsIgnoreCase("NONE"))){   		
           	mDeviceAddress = device.getAddress();
           	Log.i(TAG,"(device.getName() == null");
        	if(mcontext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)){
    	       	scanLeDevice(false);
    			mbindServiceOn =true;
        		myDeviceManagerCallback.doDiscoverDevice(device);
        		Log.i(TAG,"mDeviceAddress5 :  "+mDeviceAddress);
        	}else{
        		Log.i(TAG,"bindService Fail");
        	}       	
        	return true;
       	}else{
       		Log.i(TAG,"device.getName() != null");
    		// Named devices are accepted only on an exact, case-insensitive match with one of the
    		// current type's filters. No match returns false and changes nothing else.
    		boolean rerutnCode = false;
    		if(mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_GLUCOSE.toString())){
	    		if(device.getName().equalsIgnoreCase(findDeviceNameBG)||device.getName().equalsIgnoreCase(findDeviceNameBG1)){
	    			rerutnCode = true;
	    			strDeviceName = device.getName();
	    		}
    		}else if(mDeviceType.equalsIgnoreCase(DeviceType.deviceType.BLOOD_PRESSURE.toString())){
	    		if(device.getName().equalsIgnoreCase(findDeviceNameBP)||device.getName().equalsIgnoreCase(findDeviceNameBP2)||device.getName().equalsIgnoreCase(findDeviceNameBP3)||device.getName().equalsIgnoreCase(findDeviceNameBP4)){
	    			rerutnCode = true;
	    			strDeviceName = device.getName();
	    		}
    		}else if(mDeviceType.equalsIgnoreCase(DeviceType.deviceType.WEIGHT_SCALE.toString())){
	    		if(device.getName().equalsIgnoreCase(findDeviceNameW1)||device.getName().equalsIgnoreCase(findDeviceNameW2)||device.getName().equalsIgnoreCase(findDeviceNameW3)||	device.getName().equalsIgnoreCase(findDeviceNameW4)||device.getName().equalsIgnoreCase(findDeviceNameW5)){
	    			rerutnCode = true;
	    			strDeviceName = device.getName();


					// scale0102B is recomputed on every weight-scale match, so it is cleared again
					// when a different weight scale is accepted.
					if(device.getName().equalsIgnoreCase(findDeviceNameW1))
						scale0102B = true;
					else
						scale0102B = false;
				}
    		}
           	// The address is stored before bindService because onServiceConnected connects to it.
           	// Scanning stops and doDiscoverDevice fires only when the bind request succeeds.
           	if(rerutnCode ==true){
           		mDeviceAddress = device.getAddress();
           		if(mcontext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)){
           			scanLeDevice(false);
           			mbindServiceOn =true;
           			myDeviceManagerCallback.doDiscoverDevice(device);
           			Log.i(TAG,"mDeviceAddress5 :  "+mDeviceAddress);
           		}else{
           			Log.i(TAG,"bindService Fail");
           		}
           	}

           	return rerutnCode;
        }

    }


	/**
	 * Lists exactly the four actions mGattUpdateReceiver handles; an action added to the receiver
	 * must also be added here.
	 */
	public final IntentFilter makeGattUpdateIntentFilter() {      
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.icare.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.icare.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.icare.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.icare.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
    /**
     * Waits two seconds after a reading before telling the app the link is down and disconnecting.
     * The resulting broadcast runs the receiver's teardown.
     */
    private void disconnectDelay2s(){
		mHandler.postDelayed(new Runnable(){
	           public void run() {
				myDeviceManagerCallback.doConnectStatusChange(false);
				mBluetoothLeService.disconnect();
	           }
		}, 2000);
    }
    
    /**
     * Both methods do nothing while the service is unbound; close also releases the GATT through
     * the service.
     */
    public void disconnect(){
    	if(mBluetoothLeService!=null)
    		mBluetoothLeService.disconnect();
    }
	public void close(){
    	if(mBluetoothLeService!=null){
    		mBluetoothLeService.disconnect();
    		mBluetoothLeService.close();
    	}
    }
	
	// Cuff pressure notification.
	private void SetBPCuffPressure(BluetoothGattService gattService){
		// First BP step: subscribes to cuff pressure and sets state 3, so the next data broadcast
		// subscribes to the measurement characteristic.
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_CUFFPRESSURE);
			Log.i(TAG,"BLOOD PRESSURE CUFFPRESSURE Set Notification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
			device_rd_sm = 3;
		}
		
	}
	
	/**
	 * Second BP step: subscribes to measurements and sets state 4, where readings are parsed.
	 */
	private void SetBPNotification(BluetoothGattService gattService){
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_MEASUREMENT);
			Log.i(TAG,"BLOODP RESSURE SERVICE Set Notification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
			device_rd_sm = 4;
		}
	}
	
	/**
	 * Subscribes to BP822 notifications and moves straight to state 4.
	 */
	private void SetBP822Notification(BluetoothGattService gattService){
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC);
			Log.i(TAG,"SetBP822Notification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
			device_rd_sm = 4;
			// For BP3/BP4 names, a fresh Handler schedules writeBPValue five seconds later; a
			// reading that arrives sooner cancels it.
			if(strDeviceName.equalsIgnoreCase(findDeviceNameBP3) || strDeviceName.equalsIgnoreCase(findDeviceNameBP4)) {
				mBPWriteHandler = new Handler();
				mBPWriteHandler.postDelayed(writeBPValue, 5000);
			}
		}
	}
	/**
	 * Writes the acknowledge bytes built by the receiver to the BP822 write characteristic without
	 * changing the state.
	 */
	private void SetBP822Ack(BluetoothGattService gattService, byte[] writeValue){
		if(gattService !=null){
			Log.d(TAG,"SetBP822Ack");
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_PRESSURE_BP822_WRITE_CHARACTERISTIC);
			mDeviceCharacteristic.setValue(writeValue);
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic);
		}
	}
	
	/**
	 * Glucose needs a single subscription, so it goes straight to state 4.
	 */
	private void SetBGNotification(BluetoothGattService gattService){
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BLOOD_GLUCOSE_MEASUREMENT);
			Log.i(TAG,"BLOOD GLUCOSE SERVICE Set Notification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
			device_rd_sm = 4;
		}
	}
	
	/**
	 * First weight-service step: writes one unsigned byte to the password characteristic and sets
	 * state 3. The next data broadcast then subscribes to weight measurements.
	 */
	private void SetWeightPWD(BluetoothGattService gattService){
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_PASSWORD);
			byte[] writeValue = new byte[1];
			writeValue[0]=(byte) 0x02;	
			mDeviceCharacteristic.setValue(writeValue[0], BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic); 
			device_rd_sm = 3;
		}	
	}

	/**
	 * VScale step reached from state 3: writes the five-byte user record and sets state 31, so one
	 * more broadcast is needed before readings are parsed.
	 */
	private void SetUserInfo(BluetoothGattService gattService){  // for VScale
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_VSCALE_SETUSERINFO);
			byte[] writeValue = new byte[5];
			//User Data
		      writeValue[0]=(byte) 16;   	
			  writeValue[1]=(byte) 0x0;

			  writeValue[2]=(byte) UserIsMale;
			  writeValue[3]=(byte) UserAge;
			  // Sex and age are written as raw bytes, and the double height is narrowed to a byte,
			  // so 170 becomes the bit pattern 0xAA.
			  writeValue[4]=(byte) UserHeight;
			
			mDeviceCharacteristic.setValue(writeValue);
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic); 
			device_rd_sm = 31;
			Log.i(TAG,"set User Info");
		}	
	}
	
	/**
	 * Serves two chains. For VScale it sets state 3 so the user record is written next; for the
	 * weight service it sets state 4, ready for readings.
	 */
	private void SetWeightNotification(BluetoothGattService gattService){
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

			if(UUID_WEIGHT_VSCALE_SERVICE.equals(gattService.getUuid())){
				mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_VSCALE_MEASUREMENT);
				device_rd_sm = 3;
		    }else {
				mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_MEASUREMENT);	
				device_rd_sm = 4;
		    }
			Log.i(TAG,"VSCALE WEIGHT_SERVICE Set Notification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
		}	
	}
	
	/**
	 * Returns true if the device-information service exists, after setting state 2 and starting an
	 * asynchronous read of its manufacturer-name characteristic. The read result comes back later
	 * as ACTION_DATA_AVAILABLE.
	 */
	private boolean CheckMANUFACTURER(List<BluetoothGattService> gattServices){
		boolean checkFalg = false;
		
		if (gattServices == null) return checkFalg;
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		for (BluetoothGattService gattService : gattServices) {
			if (UUID_DEVICE_INFORMATION_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;													
				mDeviceCharacteristic = gattService.getCharacteristic(UUID_MANUFACTURER_NAME_CHARACTERISTIC);
				mBluetoothLeService.readCharacteristic(mDeviceCharacteristic);
				checkFalg = true;
				break;
			}
		}
		return checkFalg;
	}
	
	/**
	 * Returns the first service, in discovery order, whose UUID is one of the five known
	 * measurement services. It sets state 2 and leaves mDeviceCharacteristic at that service's
	 * last characteristic. A null list or no match returns null.
	 */
	private BluetoothGattService GetDeviceService(List<BluetoothGattService> gattServices){
		if (gattServices == null)  return null;
		
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		// Loops through available GATT Services.
		
		for (BluetoothGattService gattService : gattServices) {						
			if (UUID_WEIGHT_SERVICE.equals(gattService.getUuid())
					||UUID_WEIGHT_VSCALE_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;	
				List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
				int gattCharacteristicsSIZE=gattCharacteristics.size();
				for(int i=0;i<gattCharacteristicsSIZE;i++)
					mDeviceCharacteristic = gattCharacteristics.get(i);
				return gattService;
			} 
			else if (UUID_BLOOD_PRESSURE_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;
				List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
				int gattCharacteristicsSIZE=gattCharacteristics.size();
				for(int i=0;i<gattCharacteristicsSIZE;i++)
					mDeviceCharacteristic = gattCharacteristics.get(i);
				return gattService;
			} 
			else if (UUID_BLOOD_GLUCOSE_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;
				List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
				int gattCharacteristicsSIZE=gattCharacteristics.size();
				for(int i=0;i<gattCharacteristicsSIZE;i++)
					mDeviceCharacteristic = gattCharacteristics.get(i);
				return gattService;
			} 
			else if (UUID_WEIGHT_G950_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;
				List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
				int gattCharacteristicsSIZE=gattCharacteristics.size();
				for(int i=0;i<gattCharacteristicsSIZE;i++)
					mDeviceCharacteristic = gattCharacteristics.get(i);
				return gattService;
			} 
			else if (UUID_BLOOD_PRESSURE_BP822_SERVICE.equals(gattService.getUuid())) {
				device_rd_sm = 2;
				List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();
				int gattCharacteristicsSIZE=gattCharacteristics.size();
				for(int i=0;i<gattCharacteristicsSIZE;i++)
					mDeviceCharacteristic = gattCharacteristics.get(i);
				return gattService;

			}
		}
		return null;
	}

	/**
	 * Parses a weight-service reading, derives body composition through BleDeviceManager and the
	 * visceral-fat formula, stores everything in WD and reports it. A null string reports nothing
	 * and leaves the state unchanged.
	 */
	private void GetWeightData(String strData){
		BleDeviceManager bleDeviceManager = BleDeviceManager.getInstance();
		if (strData != null){
           device_rd_sm = 5;
           String[] data = strData.split(" ");
           // Weight is a 24-bit little-endian mantissa in bytes 1 to 3, with a signed power-of-ten
           // exponent in byte 4.
           int g_mantissa = Integer.valueOf(data[1], 16)+(Integer.valueOf(data[2], 16))*256;
           int g_mantissa2 = Integer.valueOf(data[3], 16);// *(2^16);
           int g_exponent = Integer.valueOf(data[4], 16);
           // The exponent byte is sign-extended and then negated so that the division below
           // applies it; 0xFF becomes 1.
           g_exponent = -(byte) g_exponent;
           // Example: bytes B8 1B 00 FF give mantissa 184 + 27 × 256 = 7096 and exponent 1, so the
           // weight is 709.6.
           double g_weight = (g_mantissa + (g_mantissa2 * Math.pow(2, 16))) / Math.pow(10, g_exponent);
        
           // Impedance uses the same layout in bytes 13 to 16 and is truncated to an int.
           int i_mantissa = Integer.valueOf(data[13], 16)+(Integer.valueOf(data[14], 16))*256;
           int i_mantissa2 = Integer.valueOf(data[15], 16);// *(2^16);
           int i_exponent = Integer.valueOf(data[16], 16);		
           i_exponent = -(byte) i_exponent;
           int impedance = (int) ((i_mantissa + i_mantissa2 * Math.pow(2, 16)) / Math.pow(10, i_exponent));

           double heightM=(double)UserHeight/100;
           // the calculation library uses 0 for male, 1 for female
           int userSex;
           if(UserIsMale==1)
               userSex = 0;
           else
               userSex = 1;
           double tmpPBF;
           // Zero impedance skips the library fat estimate and reports 0, and a negative estimate
           // is clamped to 0.
           if(impedance == 0){
               tmpPBF = 0;
           }else{
               tmpPBF=bleDeviceManager.getFAT(g_weight, impedance, heightM, UserAge, userSex);
           }
           if(tmpPBF<0){
          	 tmpPBF=0;
           }
           // BMI uses UserHeight in metres. Muscle is then derived from the fat value, and basal
           // metabolism and bone from muscle, so the fat value feeds all three.
           double bmiData=g_weight/(heightM*heightM);
           double MuscleMassRatio = bleDeviceManager.getMuscle(g_weight, tmpPBF, userSex);
           double BasalMetabolism = bleDeviceManager.getBasalMetabolism(g_weight, UserAge, MuscleMassRatio, userSex);
           double BoneDensity = bleDeviceManager.getBone(MuscleMassRatio, userSex);
           double BodyWaterRatio = bleDeviceManager.getBodyWater(g_weight, impedance, heightM, userSex);
           double VisceralFatLevel = 0;
  		   // Visceral fat uses separate linear formulas for male and for any other value, and both
  		   // divide by impedance.
  		   if(UserIsMale==1) //Male
  			 VisceralFatLevel = (0.758)*(bmiData) - (105.877)*(bmiData)/(impedance) +(0.15)*(UserAge) - 9.486;
  		   else
  			   VisceralFatLevel = (0.533)*(bmiData) - (50.883)*(bmiData)/(impedance) +(0.05)*(UserAge) - 6.819;
  		   
           // The result is rounded down to a half step with a floor of 1. For example, 7.3 gives
           // floor(14.6) / 2 = 7.0, while anything below 2, such as 1.7, becomes 1.0.
           if(VisceralFatLevel < 0.5)
               VisceralFatLevel = 0.5;
           else
               VisceralFatLevel = Math.floor(VisceralFatLevel*2)/2;

           if(VisceralFatLevel < 2)
               VisceralFatLevel = 1.0;
           
		   // For scale0102B, the body values computed above are discarded: impedance becomes -1
		   // and the rest become 0, leaving weight and BMI.
		   if(scale0102B == true){
		   		impedance = -1;
		   		
				tmpPBF = 0;           
		   		BasalMetabolism = 0;
		   		BodyWaterRatio  = 0;
		   		BoneDensity = 0;
		   		MuscleMassRatio  = 0;
		   		VisceralFatLevel  = 0;
		   }
		   
           WD.setPBF(tmpPBF);
           WD.setWeight(g_weight);
           WD.setBMI(bmiData);
           WD.setBasalMetabolism((float)BasalMetabolism);
           WD.setBodyWaterRatio((float)BodyWaterRatio);
           WD.setBoneDensity((float)BoneDensity);
           WD.setMuscleMassRatio((float)MuscleMassRatio);
           WD.setImpedance(impedance);
           WD.setVisceralFatLevel((float)VisceralFatLevel);
           
           Log.i(TAG,"PBF:"+tmpPBF+", userSex:"+userSex+", weight:"+g_weight+", BMI:"+bmiData+", resistance:"+impedance+", userHeight:"+heightM+", age:"+UserAge);
           Log.i(TAG,"Muscle:"+MuscleMassRatio+", BasalMetabolism:"+BasalMetabolism+", Bone:"+BoneDensity+", BodyWater:"+BodyWaterRatio+",VisceralFatLevel:"+VisceralFatLevel);
		   myDeviceManagerCallback.doReceiveWeightMeasurementData(WD);           
		}		
	}

	/**
	 * Parses a VScale reading. Strings longer than 8 characters carry weight and fat ratio, and
	 * shorter ones carry an unscaled weight. Both forms report BMI from UserHeight and set state
	 * 5.
	 */
	private void GetWeightVScaleData(String strData){
		if(strData.length()>8 && strData != null){
           device_rd_sm = 5;
           Log.i(TAG,"Get Weight Data :"+strData);
           String[] data = strData.split(" ");
           
           // The long form uses big-endian pairs in tenths, so bytes 02 BC at positions 4 and 5
           // give (188 + 2 × 256) / 10 = 70.0. The fat ratio uses positions 6 and 7 the same way.
           double Weight = (Integer.valueOf(data[5], 16)+Integer.valueOf(data[4], 16)*256) / 10.0;
           double PBF=(Integer.valueOf(data[7], 16)+Integer.valueOf(data[6], 16)*256) / 10.0;
           double heightM=(double)UserHeight/100;
           double bmiData=Weight/(heightM*heightM);
           
           WD.setPBF(PBF);
           WD.setWeight(Weight);
           WD.setBMI(bmiData);
           
		}else{
           device_rd_sm = 5;   		
 	       String[] data = strData.split(" ");
	       // The short form uses a little-endian pair at positions 6 and 7, with no scaling and a
	       // fat ratio of 0.
	       int Weight = Integer.valueOf(data[6], 16)+Integer.valueOf(data[7], 16)*256; 	       
           double heightM=(double)UserHeight/100;
           double bmiData=Weight/(heightM*heightM);
           
           WD.setPBF(0);
           WD.setWeight(Weight);
           WD.setBMI(bmiData);
		}
		myDeviceManagerCallback.doReceiveWeightMeasurementData(WD);
	}
	
	
	/**
	 * Moves to state 5 and reports through the reused BD object.
	 */
	private void GetBPData(int strSBP, int strDBP, int strPulse , boolean strIRPDFlag){
		device_rd_sm = 5;
		BD.setSBP(strSBP);
		BD.setDBP(strDBP);
		BD.setPulse(strPulse);
		BD.setIRPDFlag(strIRPDFlag);
		myDeviceManagerCallback.doReceiveBloodPressureMeasurementData(BD);
	}	
	
	/**
	 * Moves to state 5 and reports through the reused GLU object.
	 */
	private void GetBGData(int strUNIT, int strGLU, int strCHOL){
		device_rd_sm = 5;
		GLU.setCHOL(strCHOL);
		GLU.setGLU(strGLU);
		myDeviceManagerCallback.doReceiveBloodGlucoseMeasurementData(GLU);
	}	

	/**
	 * Sends the app's user values to the G950 over the current service; does nothing while
	 * mDeviceService is null.
	 */
	public void updateUserData() {
		SetG950User(mDeviceService);


	}
	/**
	 * Builds a seven-byte user record from the stored device user id, the 1/2 sex code, UserAge
	 * and the height in tenths of a centimetre. It writes the record without changing the state.
	 */
	private void SetG950User(BluetoothGattService gattService){  // for GBF950
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_DOWNLOAD_INF);
			double G950_height = UserHeight*10;
			
			// Height is converted to big-endian bytes through its hex string. For example, 1700 is
			// "6a4", an odd length, so the first digit fills its own byte and bbb becomes {0x06,
			// 0xA4}.
			char[] Height_char_height = Integer.toHexString((int)G950_height).toCharArray();
			byte[] bbb = {0,0};
			// z right-aligns the digits in bbb: a 3- or 4-digit hex value starts at index 0 and a
			// 1- or 2-digit value at index 1. The value must fit in 16 bits for z to stay at 0 or
			// above.
			int z=2-(Height_char_height.length+1)/2;
			
			// Each pass consumes two hex digits, except a lone first digit when the length is odd.
			// k is advanced inside the body as well as by the loop.
			for(int k = 0  ; k < Height_char_height.length ; k++){
        		String swap = "";
        		if(Height_char_height.length %2 == 1 && k ==0){
       				swap = ""+Height_char_height[k];
        		}
        		else{
        			swap = ""+Height_char_height[k] + Height_char_height[k+1];
        			k++;

        		}
        		int intbyte = Integer.parseInt(swap, 16) & 0xFF ;
        		bbb[z] = new Integer(intbyte).byteValue() ;
        		
        		z++;
        			 
        		}	
			
			int g_Sex=2;
			if(UserIsMale==1) 
				g_Sex = 1;
			else
				g_Sex = 2;
			
			// Height is sent low byte first, then the high byte OR'd with 0xD0; for 1700 that is
			// 0xA4 then 0xD6.
			byte[] writeValue = {(byte) 0x51,(byte) 0x07,(byte) BTWeightUserInfoID, (byte) g_Sex, (byte) UserAge, (byte) bbb[1], (byte)(bbb[0]|(byte) 0xD0)};
			
			mDeviceCharacteristic.setValue(writeValue);
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic); 
		}	

	}
	
	/**
	 * First of the four staged G950 steps; sets state 3.
	 */
	private void SetG950UserInfoNotification(BluetoothGattService gattService){  // for GBF950
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_UPLOAD_INF_NOTIFY);
			device_rd_sm = 3;
			Log.i(TAG,"SetG950UserInfoNotification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
		}	
	}
	
	/**
	 * Second staged step, run 200 ms after the first; sets state 4.
	 */
	private void SetG950WeightNotification(BluetoothGattService gattService){  // for GBF950
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_MEASURE);
			device_rd_sm = 4;
			Log.i(TAG,"WSetG950WeightNotification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
		}	
	}
	
	/**
	 * Third staged step, run 400 ms after the first; sets state 5.
	 */
	private void SetG950WeightAppendNotification(BluetoothGattService gattService){  // for GBF950
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_APPEND_MEASURE);
			
			device_rd_sm = 5;
			Log.i(TAG,"SetG950WeightAppendNotification"+mDeviceCharacteristic.getUuid());
			mBluetoothLeService.setCharacteristicNotification(mDeviceCharacteristic, true);   
		}	
	}
	
	
	/**
	 * Last staged step: writes the current time in seconds and sets state 6, which enables G950
	 * record handling in the receiver.
	 */
	private void SetG950UTC(BluetoothGattService gattService){  // for GBF950
		Log.i(TAG,"SetG950UTC");
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_DOWNLOAD_INF);
			long utc = System.currentTimeMillis()/1000;		//time stamp
			// Seconds are cast to int before hex formatting, and the loop below fills bbb
			// big-endian in the same way as SetG950User.
			char[] char_utc = Integer.toHexString((int)utc).toCharArray();
			
			byte[] bbb = {0,0,0,0};
			// Example: 0x12345678 has 8 digits, so z starts at 0, bbb becomes {12, 34, 56, 78},
			// and the write is 02 78 56 34 12.
			int z=4-(char_utc.length+1)/2;
			for(int k = 0  ; k < char_utc.length ; k++){
        		String swap = "";
        		if(char_utc.length %2 == 1 && k ==0){
       				swap = ""+char_utc[k];
        		}
        		else{
        			swap = ""+char_utc[k] + char_utc[k+1];
        			k++;

        		}
        		int intbyte = Integer.parseInt(swap, 16) & 0xFF ;
        		bbb[z] = new Integer(intbyte).byteValue() ;
        		
        		z++;
        			 
        		}

			// timestamp in seconds, little-endian
			byte[] writeValue = {0x02, bbb[3], bbb[2], bbb[1], bbb[0]};
			
			mDeviceCharacteristic.setValue(writeValue);
			
			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic); 
			device_rd_sm=6;
		}	
	}


	/**
	 * Single-byte command written from the user-record branch, both when the device has no profile
	 * and when it matches the app's; it does not change the state.
	 */
	private void SetG950DisCMD(BluetoothGattService gattService){  // for GBF950
		Log.d(TAG, "SetG950DisCMD()");
		if(gattService !=null){
			mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_G950_DOWNLOAD_INF);
			byte[] writeValue = {0x22};
			
			mDeviceCharacteristic.setValue(writeValue);

			mBluetoothLeService.writeCharacteristic(mDeviceCharacteristic); 
			
		}	
	}

	/**
	 * Only G950 append records update this value.
	 */
	public int GetBatteryLevel(){
		return BTWeightAppendBattery;	
	}

}
