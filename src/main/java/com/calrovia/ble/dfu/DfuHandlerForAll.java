/*
 * Drives a firmware upgrade of one BLE device as a step machine over a queue of ProtocolWorkflow
 * steps, using either the normal DFU service or the Apollo DFU service. autoConnectWithDevice
 * starts parsing the image file and posts a scan to a background HandlerThread. The scan result
 * picks the path: a normal-mode device is connected, subscribed and sent the enter-upgrade-mode
 * packets, while an upgrade-mode advertiser is reconnected with an upgrade step queue.
 * handleProtocolWorkingflow starts each step, and the GATT callbacks (write done, descriptor
 * written, characteristic changed, disconnect) move currentWorkingflow forward by popping the
 * queue. Image frames are consumed from mFileDataList, and after each batch of ten frames the code
 * waits for a device acknowledgement before sending more. Progress and final results reach the app
 * through OnDfuHandlerListener.
 */
package com.calrovia.ble.dfu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.DeviceUpgradeStatus;
import com.calrovia.ble.UpgradeType;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.commom.BleCommandProfiles;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.connector.BluetoothGattObj;
import com.calrovia.ble.connector.BluetoothObject;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.connector.OnBluetoothGattObjListener;
import com.calrovia.ble.connector.OnScanResultsListener;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.a4.buffer.DataTools;
import com.calrovia.ble.protocol.common.DataPackageHandler;
import com.calrovia.ble.protocol.common.DatatypeFormater;
import com.calrovia.ble.protocol.common.HandlerWorkingStatus;
import com.calrovia.ble.protocol.common.OnDataPackageHandlerListener;
import com.calrovia.ble.protocol.common.ProtobufProfiles;
import com.calrovia.ble.protocol.common.ResponsePacket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 普通升级及Apollo升级都归为此类处理
 */
@SuppressLint("InlinedApi")
public class DfuHandlerForAll {

	private static final String TAG = DfuHandlerForAll.class.getSimpleName();
	//设备状态
	private DeviceConnectState currentConnectState;
	//终端连接的设备的协议类型
	private ProtocolType currentProtocolType;
	//当前蓝牙连接对象
	private BluetoothGattObj gattObj;
	//扫描重连次数
	private int reconnectCount;
	//当前传输信息的蓝牙缓存队列
	private Queue<ProtocolMessage> currentProtocolMessageQueue,bleMessageQueueCopy;
	//当前传输信息
	private ProtocolMessage currentProtocolMessage;
	//当前正在处理的操作步骤
	private ProtocolWorkflow currentWorkingflow;
	//当前响应结果缓存队列
	private Queue<ResponsePacket> respondingPacketQueue;
	//当前响应的数据包信息
	private ResponsePacket currentResponsePackage;
	//是否完成目标设备数据响应
	private boolean isFinishedResponse;
	//当前操作的蓝牙ble通道的缓存队列
	private Queue<GattCharacteristic> notifyCharacteristicQueue;
	/**
	 * Size of the notify queue captured at service discovery. The subscribe step has already
	 * removed the first entry, so when getNextNotifyCharacterMessage finds the queue empty it
	 * treats subscription as finished only if this was 1.
	 */
	private int notifyCharacteristicQueueSize;
	//当前可操作的蓝牙ble通道信息
	private GattCharacteristic currentNotifyCharacterMessage;
	//是否订阅和请求授权完成
	private boolean isCompletedOfReceiveAuthRequest;
	//是否开启通道订阅返回
	private boolean isSetNotifyDone;
	//当前蓝牙gatt连接
	private BluetoothGatt mBluetoothGatt;
	//需要更新的回调实例
	private OnDfuHandlerListener mDfuHandlerListener;
	//当前操作和工作状态
	private HandlerWorkingStatus currentWorkingStatus;
	//是否处于旧的升级模式
	private boolean isOldUpgradeMode;
	//蓝牙管理实例
	private	BleConnectorsManager mBleConnectorsManager;
	//目标设备的mac地址
	private String mDeviceAddress;
	//当前需要升级的hex文件
	private File mImageFile;
	/**
	 * Rescan watchdog. initReScanTimer replaces it each time a scan starts, and the first usable
	 * advertisement cancels it.
	 */
	private Timer reScanTimer;
	/**
	 * Frames of the parsed image, null until the file processor reports. Each file-data write
	 * removes index 0, so size() is the number of frames still to send, and zero means the whole
	 * image has been written.
	 */
	private List<byte[]> mFileDataList;
	/**
	 * Image size in bytes as reported by the processor. It is sent little-endian in the image-size
	 * command and passed to the Apollo notify command.
	 */
	private int upgradeFileSize;
	/**
	 * Total frame count. Subtracting mFileDataList.size() from it gives the number of frames
	 * already sent, which is reported as progress.
	 */
	private int mPacketCount;
	/**
	 * CRC handed to the Apollo upgrade-notify command builder. It is set together with
	 * mFileDataList.
	 */
	private byte[] mCrc16Value;
	/** 最大重连次数 */
	private static final int ENABLE_RECONNECT_COUNT = 3;
	//是否正在写操作
	private boolean isWriting;
	/**
	 * Only the low byte of this value is sent, as the second byte of the start-DFU command.
	 */
	private int mUpdateModel;
	/**
	 * Its first four bytes from getBytes() fill bytes 4..7 of the image-size command, so it must
	 * encode to at least four bytes or the arraycopy throws IndexOutOfBoundsException. It is also
	 * passed to the Apollo notify builder.
	 */
	private String mCheckModel;
	/**
	 * Op codes written as the first byte to the normal DFU control point.
	 * DFU_OP_CODE_RESPONSE_CODE and DFU_OP_CODE_PACKET_RECEIPT_NOTIFY are matched against the
	 * first byte of incoming notifications, and a response's second byte is compared with the
	 * request op code it answers.
	 */
	protected static final int DFU_OP_CODE_START_DFU = 1;
	protected static final int DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE = 3;
	protected static final int DFU_OP_CODE_VALIDATE = 4;
	protected static final int DFU_OP_CODE_ACTIVATE_AND_RESET = 5;
	protected static final int DFU_OP_CODE_PACKET_RECEIPT_NOTIFY_REQ = 8;
	protected static final int DFU_OP_CODE_RESPONSE_CODE = 0x10;
	protected static final int DFU_OP_CODE_PACKET_RECEIPT_NOTIFY = 0x11;
	protected static final int UPDATE_MODEL_BOOTLOADER = 0x01;
	protected static final int UPDATE_MODEL_SOFT_DEVICE = 0x02;
	protected static final int UPDATE_MODEL_APPLICATION = 0x04;
	
	/**
	 * Apollo command codes. RECEIVE_CONFIRM and START_VERIFY are the first byte of commands
	 * written here. All three are matched against the second byte of an Apollo notification whose
	 * first byte is DFU_OP_CODE_RESPONSE_CODE.
	 */
	private final static int APOLLO_CODE_UPGRADE_NOTIFY=0x01;
	private final static int APOLLO_CODE_RECEIVE_CONFIRM=0x02;
	private final static int APOLLO_CODE_START_VERIFY=0x03;
	/**
	 * Cleared when a frame step or an Apollo confirm starts. Set when the device acknowledges a
	 * batch, either by a packet-receipt notification or by an Apollo receive-confirm with status
	 * 1. The write-done handlers test it to decide whether they may resume sending after a batch
	 * boundary or wait for the notification to do it.
	 */
	private boolean isResponseForNext;
	/**
	 * Apollo frames completed since the upgrade notify, incremented once per finished file-data
	 * write. It becomes the end index of the next confirm command.
	 */
	private int currentFrameIndex;
	/**
	 * Start index of the next Apollo confirm range. It begins at 1, and each confirm moves it to
	 * currentFrameIndex+1, so after confirming frames 1..10 the next range starts at 11.
	 */
	private int previousFrameIndex;
	/**
	 * Set when the device answers the Apollo upgrade notify. Until then the Apollo write-done
	 * handler parks at the file-data step instead of sending frames.
	 */
	private boolean isConfirmUpgrade;
	
	/**
	 * Parse results arrive through mFileProcessorListener. The flow copes with them arriving
	 * either before or after it reaches the step that needs them.
	 */
	private UpgradeFileProcessor fileProcessor;
	/**
	 * Batch size: an acknowledgement is awaited after this many frames. The same value is sent to
	 * Apollo devices in the notify command.
	 */
	private static final int MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL=10;
    /**
     * Frames written in the current batch. Acknowledgement notifications reset it to 0, and when
     * it reaches a multiple of 10 the batch is closed.
     */
    private int maxFrameIndex;
    /**
     * Set by the device's response to the receive-firmware-image op code and cleared after the
     * init command is written. Validation is sent once both this is set and the last frame has
     * been written, whichever happens second.
     */
    private boolean isReceiveVallData;
	
    
    /**
     * Reassembles notifications from the pedometer service into protobuf packets, which it
     * delivers to onDataPackageHandlerListener.
     */
    private DataPackageHandler mDataDataPackageHandler;
    /**
     * Every scan start, connect request and frame write is posted to this thread's looper, so
     * those actions run one at a time off the GATT callback thread.
     */
    private HandlerThread dfuHandlerThread;
	private Handler dfuHandler;
	
	/**
	 * Cleared at each scan start and set by any advertisement that carries data. The rescan timer
	 * restarts scanning only while it is still false.
	 */
	private boolean isScannedResponse;
	//在你确认设备广播地址是升级模式之后，尝试执行连接操作；只有在当前为升级模式的情况下，才需要连接设备
    private static final int MSG_NORMAL_UPGRADE_MODE_CONNECT = 2;
    /**
     * Codes carried in Message.arg1 for WriteFileDataHandler. For the three connect codes,
     * Message.obj holds the MAC address to connect to.
     */
    private static final int MSG_APOLLO_UPGRADE_MODE_CONNECT = 3;
    private final static int MSG_WRITE_FILE_DATA=4;
    private static final int MSG_NORMAL_MODE_CONNECT = 1;
    private static final int MSG_START_SCAN = 5;
	
	
	/**
	 * 	
	 * @param appContext  applcation Context
	 * @param dfuHandlerListener  DFU operating result callback;
	 */
	public DfuHandlerForAll(Context appContext,OnDfuHandlerListener dfuHandlerListener) {
		// The two listener fields used below are instance initializers, which Java runs before
		// this constructor body, so they are already non-null here.
		this.mDfuHandlerListener = dfuHandlerListener;
		this.mBleConnectorsManager = BleConnectorsManager.getInstance();
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentProtocolMessageQueue =null;
		bleMessageQueueCopy = null;;
		currentProtocolMessage = null;
		mDataDataPackageHandler = new DataPackageHandler(onDataPackageHandlerListener);
		dfuHandlerThread = new HandlerThread("PedometerHandler");
		// The thread must be started before getLooper(). That call waits until the looper exists
		// and returns null for a thread that is not alive.
		dfuHandlerThread.start();
		dfuHandler = new WriteFileDataHandler(dfuHandlerThread.getLooper());
		fileProcessor = new UpgradeFileProcessor(mFileProcessorListener);
		
		// No write is in flight on a fresh instance.
		setWorkingStatus(false,"new instance");
	}
	
	/**
	 * After get hex file,call this function to connect the ble device. 
	 * 
	 * @param macaddress  target device mac address;
	 * @param messageQueue bluetooth operation queue;
	 * @param hexFile  hex file to upgrade;
	 * @param updateModel   upgrade model;
	 * @param checkModel checkModel for current upgrade versions
	 * 
	 * 
	 */
	public void autoConnectWithDevice(String macaddress,Queue<ProtocolMessage> messageQueue,File hexFile,int updateModel,String checkModel){
		// Rejects the call while an earlier upgrade is still in progress, because any state other
		// than FREE_STATUS means a run has not been cancelled or finished.
		if(macaddress==null || messageQueue==null || currentWorkingStatus!=HandlerWorkingStatus.FREE_STATUS){
			BleDebugLogger.printMessage(this,"Error,Failed to read measure data,for null..."+(macaddress==null?true:false),1);
			return;
		}
		// Registers bleConnectorCallback on the GATT object before scanning, so every later
		// connect routes its events here.
		initBluetoothObject(macaddress);
		respondingPacketQueue = new LinkedList<ResponsePacket>();
		// Cleared so that the image-size and Apollo file steps wait for this file's parse results
		// and not a previous file's frames.
		mFileDataList = null;
		mImageFile = hexFile;
		String mHexFileName = mImageFile.getName().toUpperCase();
		mUpdateModel = updateModel;
		mCheckModel = checkModel;
		BleDebugLogger.printMessage(this,"Upgrade Process >> hex file name="+mHexFileName+";update model="+mUpdateModel+";check model="+checkModel,3);
		// The listener stores whatever the processor reports. It re-runs a step only if the flow
		// is already parked at the image-size write.
		fileProcessor.handleHexFile(mImageFile);
		//初始化当前工作状态
		currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		//更新需要操作的内容
		currentProtocolMessageQueue = messageQueue;
		bleMessageQueueCopy = new LinkedList<ProtocolMessage>(messageQueue);
		isSetNotifyDone = false;
		//开始连接之前，必须要保证写的指令是已经写完的；否则会出现蓝牙写入失败情况
		setWorkingStatus(false,"search device broadcast");
		this.mDeviceAddress = macaddress;
		BleDebugLogger.printMessage(this,"search deivce broadacast--target["+mDeviceAddress+"]",1);
		//初始化重连次数
		reconnectCount=0;
		//开始扫描设备广播
		Message msg = dfuHandler.obtainMessage();
		// Scanning starts on the handler thread. MSG_START_SCAN also arms the 40 s rescan timer.
		msg.arg1 = MSG_START_SCAN;
		dfuHandler.sendMessage(msg);
	}
	
	
	/**
	 * App manual disconnect with current device
	 * 
	 */
	public void disconnectWithDevice(){
		// Reaching the waiting step counts as a finished upgrade (code 0). Any other step is
		// reported as failure with code 6, the same code used for write failures and abnormal
		// disconnects.
		if(currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA){
			//成功结束了升级操作
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
		}
		else{
			//默认为升级失败
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,6);
		}
		//Cancel Device connection
		cancelDeviceConnected();
	}
	
	
	/**
	 * 用于在其他层读取当前设备连接状态
	 * 
	 * @return
	 */
	public DeviceConnectState getConnectState(){
		// Null until the first connect or cancel updates it. It is written from GATT callbacks and
		// cancel paths.
		return currentConnectState;
	}
	
	/**
	 * Set Working Status Update of current operating
	 * 
	 * @param isworking
	 */
	private synchronized void setWorkingStatus(boolean isworking,String msg){
		// isWriting is set true once a write has been handed to the GATT layer and false when its
		// write callback arrives.
		BleDebugLogger.printMessage(this,"set status is working...."+msg,3);
		isWriting = isworking;
	}
	/***
	 * Get Working Status Update of current operating
	 * @return
	 */
	private synchronized boolean  getWorkingStatus(){
		return isWriting;
	}
	/**
	 * initialize Bluetooth Object,these operating are same to pedometer handler...
	 * @param macaddress  target mac address
	 */
	private void initBluetoothObject(String macaddress) {
		//get BluetoothObject of macaddress;if has cached in 
		BluetoothObject mBluetoothObject  = mBleConnectorsManager.getBluetoothObject(macaddress);
		// When a cached object for this MAC already has a GATT object, the old GATT is closed and
		// the object is reused. Its callback is switched to this handler's listener so that events
		// reach this instance.
		if(mBluetoothObject!=null && mBluetoothObject.getGattObj()!=null){
			BleDebugLogger.printMessage(this,"Warning,repeat connection with bluetooth obj:"+mBluetoothObject.toString(),1);
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothObject.getGattObj().getBluetoothGatt(), macaddress);
			gattObj = mBluetoothObject.getGattObj();
			gattObj.setConnectorCallback(bleConnectorCallback);
		}else{
			//Initialize Bluetooth Gatt operating Object
			gattObj = new BluetoothGattObj(bleConnectorCallback);
			//add Gatt to current BluetoothObject
			BluetoothObject newBluetoothObj = new BluetoothObject();
			newBluetoothObj.setGattObj(gattObj);
			newBluetoothObj.setMacAddress(macaddress);
			//setBluetoothObject to bleTools...
			mBleConnectorsManager.addBluetoothObject(newBluetoothObj);
		}
	}
	
	/**
	 * With your operating directive;Initialize the connect for you target device.
	 * @param macaddress target device mac address
	 * @param messageQueue bluetooth operating directive
	 * 
	 */
	private void connectWithDevice(String macaddress,Queue<ProtocolMessage> messageQueue){
		// Same guard as autoConnectWithDevice. Callers that reconnect set currentWorkingStatus to
		// FREE_STATUS before calling so that it passes.
		if(macaddress==null || messageQueue==null || currentWorkingStatus!=HandlerWorkingStatus.FREE_STATUS){
			BleDebugLogger.printMessage(this,"Error,Failed to read measure data,for null..."+(macaddress==null?true:false),1);
			return;
		}
		respondingPacketQueue = new LinkedList<ResponsePacket>();
		//初始化当前工作状态
		currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		//更新需要操作的内容
		currentProtocolMessageQueue = messageQueue;
		bleMessageQueueCopy = new LinkedList<ProtocolMessage>(messageQueue);
		isSetNotifyDone = false;
		//开始连接之前，必须要保证写的指令是已经写完的；否则会出现蓝牙写入失败情况
		setWorkingStatus(false,"connect deivce");
		this.mDeviceAddress = macaddress;
		BleDebugLogger.printMessage(this,"connect target address - "+mDeviceAddress,1);
		//初始化重连次数
		reconnectCount=0;
		//连接设备
		currentProtocolMessage = currentProtocolMessageQueue.remove();
		currentWorkingflow = currentProtocolMessage.getOperatingDirective();
		handleProtocolWorkingflow(currentWorkingflow);
		
	}
	
	/**
	 * 更新当前的设备连接状态
	 * @param currentState   当前设备连接状态
	 */
	private void updatePedometerConnectState(DeviceConnectState currentState){
		currentConnectState = currentState;
	}
	
	/**
	 * Process the case for current device is disconnect.
	 */
	private void handleDisconnectState(BluetoothGatt bluetoothGatt){
	
		// Every disconnect or connect failure is logged before the branches below decide between
		// retrying, advancing, succeeding or failing.
		BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, BleActionEventType.Abnormal_Disconnect,true,getCurrentStatus(),null);
		
		// Retries are allowed only while the connection or the subscriptions are still being set
		// up during an upload.
		if(currentWorkingStatus==HandlerWorkingStatus.DATA_UPLOAD_STATUS && 
				( currentWorkingflow==ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || currentWorkingflow==ProtocolWorkflow.OPERATING_CONNECT_DEVICE)){
			//重新开始上传数据
			BleDebugLogger.printMessage(this,"try to reconnect upload device......",3);
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			if(reconnectCount<ENABLE_RECONNECT_COUNT){
				//关闭连接
				mBleConnectorsManager.cancelBluetoothDeviceConnection(gattObj.getBluetoothGatt(), mDeviceAddress);
				//关闭gatt
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
				//重新连接上传设备
				BleDebugLogger.printMessage(this,"try to reconnect device with mac now="+mDeviceAddress+" ;count="+reconnectCount,3);
				// connectWithDevice resets reconnectCount to 0, so the incremented value is
				// computed first and assigned afterwards. Attempts therefore count 0→1→2→3, and
				// the fourth failed disconnect takes the give-up branch.
				int nextReconnectCount = reconnectCount + 1;
				// A retry restarts from the enter-upgrade-mode step queue built by
				// ProtocolClassifier.
				Queue<ProtocolMessage> messageQueue = ProtocolClassifier.initEnterUpgradeModeMessagesQueue();
				connectWithDevice(this.mDeviceAddress,messageQueue);
				reconnectCount = nextReconnectCount;
			}else{
				BleDebugLogger.printMessage(this,"Warning,failed to reconnect device with mac="+mDeviceAddress+" ;count="+reconnectCount,3);
				//取消设备连接；此时更新设备连接状态，不更新升级状态
				cancelDeviceConnected();
				mBleConnectorsManager.onConnectBluetoothDevice(mBluetoothGatt);
				//关闭gatt
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt,mDeviceAddress);
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE){
			//设备已进入升级模式
			BleDebugLogger.printMessage(this,"Success to enter the upgrade mode....",3);
			// A disconnect while the enter-upgrade-mode write was the current step is treated as
			// the device having left normal mode, not as a failure.
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.ENTER_UPGRADE_MODE,0);
			//取消当前设备连接
			cancelDeviceConnected();
			//关闭当前ble连接
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
			
			// isOldUpgradeMode holds what the most recent isUpgradeMode call decided. In the other
			// mode the code rescans for the upgrade-mode advertiser.
			if(isOldUpgradeMode){
				//关闭蓝牙
				mBleConnectorsManager.closeBluetooth();
			}
			else{
				//当前为新升级模型；不必关闭蓝牙，重新扫描升级模式广播
				Message msg = dfuHandler.obtainMessage();
				msg.arg1 = MSG_START_SCAN;
				dfuHandler.sendMessage(msg);
				
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA){
			//成功结束了升级操作
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
			//取消当前设备连接
			cancelDeviceConnected();
			// A disconnect at the waiting step is the successful end of the upgrade. In old
			// upgrade mode the Bluetooth adapter is also turned off and on again before the GATT
			// is closed.
			if(isOldUpgradeMode){
				//关闭蓝牙，并重新开启；
				mBleConnectorsManager.closeBluetooth();
				mBleConnectorsManager.enableBluetooth();
			}
			//disconnect the current gatt 
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
		}else if(currentWorkingStatus==HandlerWorkingStatus.FREE_STATUS && 
				 currentWorkingflow==ProtocolWorkflow.OPERATING_FREE){
			// cancelDataUploadingProcess leaves FREE_STATUS and OPERATING_FREE, so the disconnect
			// caused by an app cancel lands here and only closes the GATT passed in, which is null
			// after a discovery failure.
			BleDebugLogger.printMessage(this,"Warning!cancel connection by app..."+getCurrentStatus(),2);
			if(currentConnectState!=DeviceConnectState.DISCONNECTED){
				updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
			}
			if(bluetoothGatt!=null){
				mBleConnectorsManager.closeBluetoothGatt(bluetoothGatt, mDeviceAddress); 
			}
		}else if(isOldUpgradeMode && currentUpgradeStatus==DeviceUpgradeStatus.ENTER_UPGRADE_MODE){
			//旧升级模式下已进入升级模式，忽略此次断开
		}else{
			// Any other disconnect is abnormal: it is reported as failure code 6, logged as an
			// error and torn down.
			BleDebugLogger.openPrintMessage();
			//异常断开，更新升级失败状态
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,6);
			BleDebugLogger.printMessage(this,"Error!Abnormal disconnect..."+getCurrentStatus(),2);
			BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress,BleErrorType.ABNORMAL_DISCONNECT_ERROR);
			//此种情况为目标设备异常断开
			cancelDeviceConnected();
			if(currentConnectState!=DeviceConnectState.DISCONNECTED){
				updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
			}
			//disconnect the current gatt 
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
		
		}
	}
	
	/**
	 * Check current broadcast device is upgrade Mode or not;
	 * The upgrade mode broadcast is the old mac address add with 2;
	 * Or,the same mac address with a broadcast name starting with "LsD"
	 * 
	 * @param oldAddress  The old mac address of current ble device .
	 * @param newAddress  The broadcast mac address of searching .
	 * @param oldBroadcastName 	The broadcast name of searching.
	 * @return  boolean  True for upgrade mode;otherwise ,normal mode .
	 */
	private boolean isUpgradeMode(String oldAddress,String newAddress,String oldBroadcastName){
		// Example: old "AA:BB:CC:DD:EE:10" and new "AA:BB:CC:DD:EE:12" lose their colons, parse as
		// hex longs that differ by 2, and give true (new mode). An equal address gives true only
		// when the advertised name starts with "LsD", which also sets isOldUpgradeMode. Any other
		// difference, including a negative one, gives false.
		boolean status = true;
		if(newAddress==null || newAddress.length()==0){
			status = false;
		}
		else if((oldAddress==null || oldAddress.length()==0)){
			status = false;
		}else{
			oldAddress = oldAddress.replace(":", "");
			newAddress = newAddress.replace(":", "");
			// Reset on every comparison where both addresses are present, and left untouched when
			// either is empty.
			isOldUpgradeMode = false;
			// Long.parseLong throws NumberFormatException if an address contains anything other
			// than hex digits and colons.
			int space = (int) (Long.parseLong(newAddress, 16) - Long.parseLong(oldAddress, 16));
			if(space==2){
				status = true;
			}else if(space==0){
				if(oldBroadcastName!=null && 
						(oldBroadcastName.startsWith("LsDfu") || oldBroadcastName.startsWith("LsD"))) {
					status = true;
					isOldUpgradeMode = true;
				}else{
					status = false;
				}
			}else{
				status = false;
			}
		}
		return status;
	}
	
	
	
	private DeviceUpgradeStatus currentUpgradeStatus;
	/**
	 * 更新当前的升级结果，并通知给顶层APP；
	 * @param updateStatus   当前升级结果；
	 * @param  errorCode：错误码
	 */
	private void updateDeviceUpgradeStatus(DeviceUpgradeStatus updateStatus,int  errorCode){
		// Also stored here because handleDisconnectState reads it to ignore a disconnect in old
		// upgrade mode after ENTER_UPGRADE_MODE.
		currentUpgradeStatus = updateStatus;
		if(mDfuHandlerListener!=null){
			mDfuHandlerListener.onUpgradeState(mDeviceAddress, updateStatus,errorCode);
		}
	}
	
	private OnUpgradeFileProcessorListener mFileProcessorListener = new OnUpgradeFileProcessorListener() {
		
		@Override
		public void onFileProcessorResults(int fileSize, List<byte[]> fileData,int packetCount, byte[] crc16Value) {
			// An empty parse is reported as failure code 2. mFileDataList stays null, so the steps
			// that wait for the file never start.
			if(fileData==null || fileData.size()==0){
				BleDebugLogger.printMessage(this,"Error,failed to parse the hex file...",3);
				updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,2);
				return;
			}
			BleDebugLogger.printMessage(this,"Upgrade Process >> Success to parse the hex file,size="+fileSize+"; packetCount="+packetCount,3);
			mFileDataList = fileData;
			upgradeFileSize = fileSize;
			mPacketCount = packetCount;
			mCrc16Value = crc16Value;
			
			// Resumes the image-size write if the start-DFU write finished before parsing did and
			// the flow parked there.
			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_IMAGE_SIZE_COMMAND){
				handleProtocolWorkingflow(currentWorkingflow);
			}
		}
		
	};
	
	private OnScanResultsListener onScanResultsListener = new OnScanResultsListener() {
		
		@Override
		public void onScanResults(String deviceName, String mac, byte[] broadcastData,int rssi) {
			
			// Advertisements without a MAC or without data are ignored and do not stop the rescan
			// timer.
			if(mac==null || mac.length()<=0 || broadcastData==null || broadcastData.length<=0){
				return;
			}
			
			// Any advertisement with data, from any device, counts as a scan response and cancels
			// the watchdog.
			isScannedResponse = true;
			//取消扫描异常重连机制
			if(reScanTimer!=null){
				reScanTimer.cancel();
			}
			//去验证当前的广播是否为升级模式广播
			String completeLocalName = BleToolsCenter.parseCompleteLocalName(broadcastData);
			//如果是升级模式，则连接升级模式的设备
			if(isUpgradeMode(mDeviceAddress, mac, completeLocalName)){
				
				// Setting FREE_STATUS below lets connectWithDevice's guard pass when the handler
				// thread processes the connect message.
				BleDebugLogger.printMessage(this,"Success to find the device broadacast with upgrade mode...."+mac,3);
				//将当前状态调整为自由状态，以便连接设备
				currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
				//兼容所有蓝牙模组的MCU升级
				List<UUID> uuidList = BleToolsCenter.parseGattServicesUUID(broadcastData);
				// The protocol type is derived from the advertised service UUIDs. Apollo gets its
				// own step queue, and any other result, including null, uses the normal DFU queue.
				// ProtocolType.valueOf throws IllegalArgumentException if the string is not a
				// constant name.
				String currentProtocolType = BleToolsCenter.parseBleProtocolType(uuidList);
				if(currentProtocolType!=null && ProtocolType.APOLLO_UPGRADE==ProtocolType.valueOf(currentProtocolType))
				{
					Message msg = dfuHandler.obtainMessage();
					msg.arg1 = MSG_APOLLO_UPGRADE_MODE_CONNECT;
					msg.obj = mac;
					dfuHandler.sendMessage(msg);
				}
				//兼容BlE50，BlE51所有蓝牙模组MCU升级
				else{
					Message msg = dfuHandler.obtainMessage();
					msg.arg1 = MSG_NORMAL_UPGRADE_MODE_CONNECT;
					msg.obj = mac;
					dfuHandler.sendMessage(msg);
				}
			}else if(mac.equalsIgnoreCase(mDeviceAddress)){
				//连接设备
				BleDebugLogger.printMessage(this,"Success to find the device broadacast with normal mode...."+mac,3);
				// Resetting the status to UNKNOWN keeps handleDisconnectState's old-mode ignore
				// branch from matching during this normal-mode session.
				currentUpgradeStatus = DeviceUpgradeStatus.UNKNOWN;
				Message msg = dfuHandler.obtainMessage();
				msg.arg1 = MSG_NORMAL_MODE_CONNECT;
				msg.obj = mac;
				dfuHandler.sendMessage(msg);
			}
		}
	};
	
	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {

		@Override
		public void onReceiveProtobufDataPacket(String dataPacket) {
			// Empty packets are logged and dropped.
			if(dataPacket==null || dataPacket.length()==0){
				BleDebugLogger.printMessage(this,"Error,failed to receive wechat protocol measure data...." +
						""+dataPacket,1);
				return;
			}
			handleProtobufDataPacket(dataPacket);
		}
		
	};
	
	private void handleProtobufDataPacket(String data){
		// Spaces are stripped first. Hex characters 8..11 are parsed as the command code and
		// 12..15 are kept as the request code, so the string must have at least 16 characters or
		// substring throws. Case 10001 matches the hex text "2711".
		data = data.replace(" ","");
		String start_string = data.substring(8,12);
		int errorCode = Integer.valueOf(start_string,16);
		String requestCodeStr = data.substring(12,16);
		List<String> responseList = new ArrayList<String>();
		switch (errorCode) {
		case 10001:
			// An empty response list ends the connection without reporting an upgrade status.
			responseList = ProtobufProfiles.getUpdateModeResp(requestCodeStr);
			if(responseList!=null && responseList.size()>0){
				putResponseMessageForWechatPedometer(responseList);
			}else{
				cancelDeviceConnected();
				break;
			}
			// Entering upgrade mode needs both this auth response and the end of the
			// subscriptions. Whichever arrives second starts the upgrade-mode write: here, or in
			// handleDoneForSetNotifyCharacteristic.
			isCompletedOfReceiveAuthRequest =true;
			if(isSetNotifyDone){
				currentWorkingflow = getNextWorkingflow();
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE){
					// peek leaves the packet at the head. It is removed only after its write
					// callback, in getNextResponsePackage.
					currentResponsePackage = respondingPacketQueue.peek();
					handleResponsePacket(currentResponsePackage,false);
				}else{
					cancelDeviceConnected();
				}
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * update current connect state.
	 */
	private void updateConnectState(DeviceConnectState state){
		currentConnectState = state;
	}
	/**
	 * handle current response package;
	 * @param sendHeartRateCommand  
	 */
	private void handleResponsePacket(ResponsePacket currentPacket,boolean sendHeartRateCommand){
		
		// Writes a single queued packet (at most 40 hex characters, i.e. 20 bytes). Only the
		// pedometer write characteristic is accepted, and the remaining packets are written one
		// per write callback.
		if(currentPacket!=null && currentPacket.getResponseData().length()>0){
			
			String responseData = currentPacket.getResponseData();
			byte[] responseCommand = DataTools.decodeHex(responseData.toCharArray());
	    	UUID writeCharacter = currentPacket.getWriteCharacter();
	    	
	    	//微信协议通道写入响应数据
			if(GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(writeCharacter)){
				writeCommandToDevice(responseCommand, GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			}else{
				BleDebugLogger.printMessage(this,"Error,failed to write response..reason uuid="+writeCharacter,3);
			}
		}
		
		// isFinishedResponse was set by getNextResponsePackage when the queue drained.
		if(isFinishedResponse){
			BleDebugLogger.printMessage(this,"Clear...no packets need to response.....",3);
		}
	}
	
	

	
	/**
	 * 将微信协议计步设备的响应包含的响应信息，存入到队列中取
	 * @param responseMessageList   微信协议计步设备的响应包含的响应信息
	 */
	private void putResponseMessageForWechatPedometer(List<String> responseMessageList){
		// Empty lists are ignored.
		if(responseMessageList==null || responseMessageList.size()<=0){
			return;
		}
		//取得用户的信息响应包
		for (int i = 0; i < responseMessageList.size(); i++) {
	    	// Square brackets are removed from each element's string form before it is split into
	    	// packets.
	    	String responseMessage = responseMessageList.get(i).toString().replace("[", "").replace("]", "");
	    	putResponsePackageToQueue(responseMessage,GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
		}
	}
	
	
	/**
	 * Initialize Response operation for each response packet;
	 * It is need to split response packet,because some device only could write 20Bytes,if more,may cause failed.
	 * @param responsePackage   current response package of target device;
	 * 
	 */
	private void putResponsePackageToQueue(String responsePackage,UUID writeCharacteristic){
		// Null or empty packets add nothing to the queue.
		if(responsePackage==null || responsePackage.length()<=0){
			return;
		}
		if((responsePackage==null) || (responsePackage.length()<=0)){
			//此情况相对于空指令
			return;
		}
		
		//指令分包，每40个字符为一组，最后一组不够40个，有几个放几个
		int groupCount = responsePackage.length()/40; 
		// Splits the hex text into 40-character packets (20 bytes each) plus a shorter tail. For
		// example, 90 characters gives two 40-character packets and one of 10, three queue entries
		// in order.
		int remainderCount = responsePackage.length()%40;
		for (int i = 0; i < groupCount; i++) {
			// Any newly queued packet means responding is not finished.
			isFinishedResponse = false;
			String groupPackage = responsePackage.substring(i*40,i*40+40);
			ResponsePacket responsePacket = new ResponsePacket();
			responsePacket.setResponseData(groupPackage);;
			responsePacket.setWriteCharacter(writeCharacteristic);
			respondingPacketQueue.add(responsePacket);
			BleDebugLogger.printMessage(this,"put response packet to queue:"+responsePacket.toString(),3);
		}
		if(remainderCount>0){
			isFinishedResponse = false;
			String remainderPackage = responsePackage.substring(groupCount*40,responsePackage.length());
			ResponsePacket responsePacket = new ResponsePacket();
			responsePacket.setResponseData(remainderPackage);
			responsePacket.setWriteCharacter(writeCharacteristic);
			respondingPacketQueue.add(responsePacket);
			BleDebugLogger.printMessage(this,"put response packet to queue:"+responsePacket.toString(),3);
		}
	}
	
	
	/**
	 * gattCharacteristics for current respond packet;
	 * or else, there is no next here;
	 * 
	 */
	private ResponsePacket getNextResponsePackage(){
		// Removes the packet whose write just completed, compared with equals, then peeks the next
		// one. A null result marks responding finished.
		ResponsePacket nextPackage = null;
		if(respondingPacketQueue!=null){
			respondingPacketQueue.remove(currentResponsePackage);
			currentResponsePackage = respondingPacketQueue.peek();
			if(currentResponsePackage!=null){
				BleDebugLogger.printMessage(this,"next response package is :"  +currentResponsePackage,3);
				nextPackage =currentResponsePackage;
			}else{
				BleDebugLogger.printMessage(this,"Done,no next response package to write ....",1);
				isFinishedResponse = true;
			}
		}
		return nextPackage;
	}
	
	/**
	 * Get current operating directive for current user;
	 * 
	 */
	private ProtocolWorkflow getNextWorkingflow(){
		// Returns null when the queue is empty or exhausted. handleProtocolWorkingflow treats null
		// as the end and cancels, and callers that assign the result set currentWorkingflow to
		// null.
		ProtocolWorkflow nextWorkflow = null;
		if(currentProtocolMessageQueue==null || currentProtocolMessageQueue.isEmpty()){
			BleDebugLogger.printMessage(this,"Failed to get next operating directive for null..." ,1);
		}
		else{
			// The step just finished is removed and the following one only peeked, so it stays in
			// the queue as currentProtocolMessage until the next call.
			currentProtocolMessageQueue.remove(currentProtocolMessage);
			currentProtocolMessage = currentProtocolMessageQueue.peek();
			if(currentProtocolMessage!=null){
				currentWorkingflow = currentProtocolMessage.getOperatingDirective();
				BleDebugLogger.printMessage(this,"next step is :"+currentWorkingflow,3);
				nextWorkflow = currentWorkingflow;
			}else{
				BleDebugLogger.printMessage(this,"Failed to get next operating directive by " +currentProtocolMessage ,1);
			}
		}
		return nextWorkflow;
	}
	
	private UUID currentNotifyCharacteristic;
	
	private GattCharacteristic getNextNotifyCharacterMessage(){
		// Mirrors getNextResponsePackage for subscriptions. It drops the characteristic just
		// subscribed and returns the next one, or marks isSetNotifyDone when none is left.
		GattCharacteristic nextMessage = null;
		if(this.notifyCharacteristicQueue!=null && !this.notifyCharacteristicQueue.isEmpty()){
			notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
			currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
			if(currentNotifyCharacterMessage!=null){
				currentNotifyCharacteristic = currentNotifyCharacterMessage.getCharacterUUID();
				BleDebugLogger.printMessage(this,"next set notify characteristic is :"  +currentNotifyCharacteristic,3);
				nextMessage =currentNotifyCharacterMessage;
			}else{
				BleDebugLogger.printMessage(this,"Done,no next characteristic to set notify ....",1);
				isSetNotifyDone = true;
			}
		}else {
			// Reached when the subscribe step's remove() has already emptied a queue of one entry.
			if(notifyCharacteristicQueueSize==1){
				BleDebugLogger.printMessage(this,"Done,no next characteristic to set notify ....",1);
				isSetNotifyDone = true;
			}else {
				BleDebugLogger.printMessage(this,"next set notify characteristic is null...",1);
			}
		}
		
		return nextMessage;
	}
	
	
	/**
	 * call this when current operating is success;free the resource;or else,you will get an error when you clean the ble resource;
	 */
	private void cancelDeviceConnected(){
		// reconnectCount is reset here as well. cancelDataUploadingProcess then overwrites this
		// DISCONNECTED with UNKNOWN, so getConnectState returns UNKNOWN after a cancel.
		updateConnectState(DeviceConnectState.DISCONNECTED);
		reconnectCount=0;
		cancelDataUploadingProcess();
	}
	
	/**
	 * 取消当前终端正在的数据上传过程
	 */
	private void cancelDataUploadingProcess(){
		//Cancel this Connect
		BleDebugLogger.printMessage(this,"cancel device upgrade processing... "+getCurrentStatus(),1);
		// These are the values that the guards in autoConnectWithDevice and connectWithDevice, and
		// the app-cancel branch of handleDisconnectState, test for.
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentConnectState = DeviceConnectState.UNKNOWN;
		mBleConnectorsManager.cancelBluetoothDeviceConnection(mBluetoothGatt, mDeviceAddress);
	}
	
	
	/**
	 * get current status of the process;
	 * @return
	 */
	private String getCurrentStatus(){
		// Example: OPERATING_WRITE_FILE_DATA_TO_DEVICE becomes
		// "operating/write/file/data/to/device", and any "XOR" in a name becomes "default".
		return  currentWorkingflow==null?null:currentWorkingflow.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
	}
	/**
	 * handle failed for write send with all data ; 
	 */
	private void handleFailedForWriteCommand(){
		// Reported as failure code 6, the same code as an abnormal disconnect.
		BleDebugLogger.printMessage(this,"Error ! failed to write command -"+getCurrentStatus(),1);
		updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,6);
		cancelDeviceConnected();
	}
	/***
	 * Apollo升级模式时写入完成的响应处理
	 */
	private void handlerWriteResponseForApolloUpgrade(byte[] data){
		
		// After the notify write completes, the flow moves to file data. Sending waits for both
		// the device's upgrade-notify answer (isConfirmUpgrade) and the parsed file. If the answer
		// arrives later, onChangeForCharacteristic starts the sending.
		if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO){
			//发送通知完成；进行对mcu数据的升级通知确认
			currentWorkingflow = getNextWorkingflow();
			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
				if(isConfirmUpgrade){
					//文件数据需已解析完成，否则等待文件处理结果
					if(mFileDataList!=null && mFileDataList.size()>0 && upgradeFileSize>0){
						handleProtocolWorkingflow(currentWorkingflow);
					}else {
						BleDebugLogger.printMessage(this,"Waiting for hex file processor.....,",3);
					}
				}
			}else{
				cancelDeviceConnected();
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
			//响应数据完成，没有完成之前无法进行下一条数据写入
			currentFrameIndex++;
			// Example with 23 frames: after the 10th write maxFrameIndex is 10, so a confirm for
			// frames 1..10 is sent. Frames 11..20 follow after the acknowledgement. After the 23rd
			// write the list is empty, and a confirm for 21..23 is sent.
			if(mFileDataList.size()>0){
			   maxFrameIndex++;
			   //每发送指定个数的数据帧之后，发送确认指令
			   if(maxFrameIndex>0 && maxFrameIndex%MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL==0){
						currentWorkingflow = ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;
						handleProtocolWorkingflow(currentWorkingflow);
					
			   }else{
					handleProtocolWorkingflow(currentWorkingflow);
			   }	
			}else{
				BleDebugLogger.openPrintMessage();
				//发送确认信息
				currentWorkingflow = ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;
				handleProtocolWorkingflow(currentWorkingflow);
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO){
			// Once the confirm write finishes, sending resumes here if the acknowledgement came
			// first. Otherwise the receive-confirm notification resumes it. After the last
			// confirm, the flow advances, and verification starts here or from the notification,
			// whichever comes second.
			if(mFileDataList.size()>0){
				//需要检测通知是否回复
				currentWorkingflow = ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
				if(isResponseForNext){
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}else{
				//需要检测通知是否回复
				currentWorkingflow = getNextWorkingflow();
				if(isResponseForNext &&  currentWorkingflow ==ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO){
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		}
	}
	
	
	/**
	 * 普通升级模式时才走这个响应判断
	 */
	private void handleWriteResponseForNormalUpgrade(){
		// Runs after each write callback on the normal DFU service. It advances or re-runs the
		// current step, and waits on device notifications at batch boundaries and at the end of
		// the image. After the activate-and-reset write, the next step is made current without
		// being run, so a later event such as the disconnect decides the outcome.
		if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND){
			currentWorkingflow = getNextWorkingflow();
			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_IMAGE_SIZE_COMMAND){
				// The image-size write needs the parsed file. If parsing is not done,
				// mFileProcessorListener restarts this step.
				if(mFileDataList!=null && mFileDataList.size()>0 && upgradeFileSize>0){
					handleProtocolWorkingflow(currentWorkingflow);
				}else {
					BleDebugLogger.printMessage(this,"Waiting for hex file processor.....,",3);
				}
			}else{
				cancelDeviceConnected();
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_INIT_DFU_COMMAND){
			//发送初始化数据完成
			isReceiveVallData = false;
			// Runs the step after the init command.
			handleProtocolWorkingflow(getNextWorkingflow());
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND){
			//发送接收通知完成；
			handleProtocolWorkingflow(getNextWorkingflow());
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
			//响应数据完成，自行断包上传，
			if(mFileDataList.size()>0){
				//判断当前步骤是否已经收到通知；如果没有收到通知
				maxFrameIndex++;
				// Each frame step clears isResponseForNext, so at a batch boundary it is true only
				// if the packet-receipt notification arrived after the 10th frame was queued.
				// Otherwise that notification's handler resumes sending.
				if(maxFrameIndex>0 && maxFrameIndex%MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL==0){
						if(isResponseForNext){
							handleProtocolWorkingflow(currentWorkingflow);
						}	
				}else{
					handleProtocolWorkingflow(currentWorkingflow);
				}	
			}else{
				// The last frame has been written. Validation runs here if the device already
				// reported receiving the image; otherwise the RECEIVE_FIRMWARE_IMAGE response runs
				// it.
				BleDebugLogger.openPrintMessage();
				//开始验证升级包
				currentWorkingflow = getNextWorkingflow();
				if(isReceiveVallData){
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND){
			//发送重启命令完成
			currentWorkingflow = getNextWorkingflow();
		}
		
	}
	
	

	/**
	 * 
	 * Call this function to write packet message to device;
	 * 
	 * @param commandData  The response data of current device;
	 * @param writeUUID	   BleProfile writeUUID
	 */
	private void writeCommandToDevice(byte[] commandData, UUID writeUUID,int wriType){
		// Empty data is treated like a failed write.
		if(commandData==null || commandData.length<=0){
			handleFailedForWriteCommand();
		}else{
			boolean writeSuccess=false;
			// The pedometer protocols use acknowledged writes on the pedometer service. Protocol
			// types not listed leave writeSuccess false and fall into handleFailedForWriteCommand.
			if(currentProtocolType==ProtocolType.WECHAT_PEDOMETER ||  currentProtocolType==ProtocolType.A5 || currentProtocolType==ProtocolType.WECHAT_CALL_PEDOMETER){
				writeSuccess =gattObj.writeResponseForCharacteristic(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT, writeUUID, commandData);
			}
			//对于升级服务，根据写入类型选择是否需要反馈
			else if(currentProtocolType==ProtocolType.UPGRADE){
				// The upgrade services use the write type chosen by the caller: no-response for
				// file frames and acknowledged writes for commands.
				if(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE==wriType){
					writeSuccess = gattObj.writeNoResponseForCharacteristic(GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
				}else{
					writeSuccess =gattObj.writeResponseForCharacteristic(GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
				}
			}
			//对于apollo升级，包分为二种，一种需要反馈，一种不需要反馈
			else if(currentProtocolType==ProtocolType.APOLLO_UPGRADE){
				if(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE==wriType){
					writeSuccess = gattObj.writeNoResponseForCharacteristic(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
				}else{
					writeSuccess =gattObj.writeResponseForCharacteristic(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
				}
			}
			
			
			//如果指令写入蓝牙失败，则直接中断连接，并上抛出错误状态
			if(!writeSuccess){
				handleFailedForWriteCommand();
			}else{
				// Marks a write in flight until onWriteForCharacteristic clears it.
				setWorkingStatus(true,"writeCommandToDevice");
			}
		}
	}
	
	private void handleDoneForSetNotifyCharacteristic(){
		// Called after each descriptor write and whenever a characteristic is skipped. It
		// subscribes the next characteristic, and when none is left it starts the first
		// post-subscription step that fits the protocol.
		currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
		if(currentNotifyCharacterMessage!=null){
			handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			return;
		}
		
		//如果当前为非升级类协议，设置通道通知完成,且已接到请求授权响应;则写入进入升级模式指令
		if(currentProtocolType!=ProtocolType.UPGRADE && currentProtocolType!=ProtocolType.APOLLO_UPGRADE){
			// Pedometer protocols also need the auth response handled in handleProtobufDataPacket
			// before the enter-upgrade-mode write is sent.
			if(isSetNotifyDone && isCompletedOfReceiveAuthRequest){
				currentWorkingflow = getNextWorkingflow();
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE){
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}	
		}else if(currentProtocolType==ProtocolType.UPGRADE || currentProtocolType==ProtocolType.APOLLO_UPGRADE){
			//如果当前为升级类模式，则通知写完之后直接写升级指令-普通升级及APOLLO升级二种方式
			if(isSetNotifyDone){
				// Upgrade protocols go straight to the start-DFU command (normal) or the upgrade
				// notify (Apollo). Any other next step leaves the flow where it is.
				currentWorkingflow = getNextWorkingflow();
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND || currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO){
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		}
	}
	
	/**
	 * set Notify For Characteristic for current ble profiles;
	 * 
	 * For some  有些协议特征还包括了其他的协议特征，比如FEC8\FEC7 OTA协议，
	 * 因此还需要对这些OTA做FEC8\FEC7通道通知订阅
	 */
	private void handleSetNotifyForCharacteristic(GattCharacteristic notifyCharacterMessage){
		// A missing service or characteristic UUID ends the connection.
		UUID uuidService = notifyCharacterMessage.getServiceUUID();
		if(uuidService==null){
			BleDebugLogger.printMessage(this,"failed to open current characteristics of channel ",2);
			cancelDeviceConnected();
		}else{
			UUID ccc = notifyCharacterMessage.getCharacterUUID();
			if(ccc==null){
				BleDebugLogger.printMessage(this,"failed to open current characteristics of channel:"+ccc,2);
				cancelDeviceConnected();
			}else{
				// The characteristic's short form decides the descriptor write: "fec8" and "A701"
				// get an indication descriptor, "1531" a notification descriptor. Others are
				// skipped by recursing into handleDoneForSetNotifyCharacteristic, which is bounded
				// by the queue length. When the short form is empty, nothing is called after the
				// log.
				String currentLogo = BleToolsCenter.getLogogram(ccc);
				if(currentLogo!=null && currentLogo.length()>0){
					//不同蓝牙模组上的fec8通道特征值需要做通知订阅
					if(currentLogo.equalsIgnoreCase("fec8")
							|| currentLogo.equalsIgnoreCase("A701")){
						BleDebugLogger.printMessage(this,"enable service's characteristic-"+BleToolsCenter.getLogogram(ccc),2);
						gattObj.setNotifyForCharacteristic(uuidService, ccc, true);
						gattObj.setIndicatForDescriptor(uuidService, ccc, GattServiceConstants.DESCRIPTOR_UUID);
					}
					//普通升级的1531通道特征值需要做通知订阅
					else if(currentLogo.equalsIgnoreCase("1531")){
						BleDebugLogger.printMessage(this,"enable service's characteristic-"+BleToolsCenter.getLogogram(ccc),2);
						gattObj.setNotifyForCharacteristic(uuidService, ccc, true);
						gattObj.setNotifyForDescriptor(uuidService, ccc, GattServiceConstants.DESCRIPTOR_UUID);
					}
					else{
						BleDebugLogger.printMessage(this,"no enable this characteristic-"+currentLogo+";next....",3);
						handleDoneForSetNotifyCharacteristic();
					}
				}else{
					BleDebugLogger.printMessage(this,"failed to get characteristics :"+currentLogo,2);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Handle Current ProtocolWorkflow step for target device;
	 *  
	 * @param protocolWoriflow
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow protocolWoriflow){
		
		// Null comes from getNextWorkingflow when the step queue is exhausted and ends the
		// connection.
		if(protocolWoriflow==null){
			cancelDeviceConnected();
			return;
		}
		switch (protocolWoriflow) {
		
		// Connection progress continues in bleConnectorCallback.onConnectedGatt.
		case OPERATING_CONNECT_DEVICE:
			//连接设备操作
			mBleConnectorsManager.connectDeviceWithAddress(mDeviceAddress, gattObj.getBluetoothGattCallback());
			break;
		//订阅蓝牙服务通知	
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
			 //Set Notify Characteristics for current notify characterIterator;
			 if(notifyCharacteristicQueue!=null){
				isConfirmUpgrade = false;
				//每一次重连之后，都需要重新接收授权请求
				isCompletedOfReceiveAuthRequest = false;
				isSetNotifyDone = false;
			    // remove() takes the first entry. getNextNotifyCharacterMessage relies on this
			    // entry already being gone from the queue.
			    currentNotifyCharacterMessage = notifyCharacteristicQueue.remove();
			    handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			 }
			break;	
		//等待接收数据
		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleDebugLogger.printMessage(this,"waiting to receive the measure data ...",2);
			break;
		//写入进入升级模式
		case OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE:
			// Only the head packet is written here. The rest follow one per write callback via
			// getNextResponsePackage.
			isCompletedOfReceiveAuthRequest = false;
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage,false);
			break;
		//发送开始升级的命令
		case OPERATING_WRITE_START_DFU_COMMAND:
			// Two bytes: op code 1 and the low byte of mUpdateModel. For example, 4 gives {0x01,
			// 0x04}.
			byte[] startUpgradeData = new byte[2];
			startUpgradeData[0] = DFU_OP_CODE_START_DFU;
			startUpgradeData[1] = (byte) mUpdateModel;
			//发送初始化指令
			writeCommandToDevice(startUpgradeData,GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//发送数据包接收通知请求
		case OPERATING_WRITE_INIT_DFU_COMMAND:
			BleDebugLogger.printMessage(this,"write init data to device.....",3);
			// Builds {op code 8, low two bytes of packetSize}. The buffer is set to little-endian
			// before asIntBuffer(), so the view keeps that order and 10 becomes {0x0A,0,0,0}. The
			// copy takes the first two bytes, giving {0x08, 0x0A, 0x00}. The value 10 matches the
			// batch size used when counting frames.
			byte[] data = new byte[3];
			//operating code
			byte[] op_code = new byte[1];
			op_code[0] = DFU_OP_CODE_PACKET_RECEIPT_NOTIFY_REQ;
			//byte packet
			int packetSize=10;
			//get byte packet
			byte[] dataPacket = new byte[4];
			ByteBuffer byteBufferPacket = ByteBuffer.allocate(4);
			byteBufferPacket.order(ByteOrder.LITTLE_ENDIAN);
			byteBufferPacket.asIntBuffer().put(packetSize);
			dataPacket = byteBufferPacket.array();
			//copy data
			System.arraycopy(op_code, 0, data, 0, 1);
			System.arraycopy(dataPacket, 0, data, 1, 2);
			//发送初始化指令
			writeCommandToDevice(data,GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//写入信息大小和机器码；需要和硬件沟通并协商好
		case OPERATING_WRITE_IMAGE_SIZE_COMMAND:
			BleDebugLogger.printMessage(this,"Upgrade Process >> write image size and check model to device.....",3);
			// Eight bytes written to the packet characteristic: bytes 0..3 are the file size
			// little-endian (0x00012345 → 45 23 01 00) and bytes 4..7 are the first four bytes of
			// mCheckModel in the default charset.
			byte[] checkModel = mCheckModel.getBytes();
			byte[] preData = new byte[8];
			System.arraycopy(checkModel, 0, preData, 4, 4);
			//get byte size
			byte[] fileSize = new byte[4];
			ByteBuffer byteBuffer5 = ByteBuffer.allocate(4);
			byteBuffer5.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer5.asIntBuffer().put(upgradeFileSize);
			fileSize = byteBuffer5.array();
			System.arraycopy(fileSize, 0, preData, 0, 4);
			writeCommandToDevice(preData, GattServiceConstants.DEVICE_DFU_PACKET_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//写入开始接收数据包命令
		case OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
			// Op code 3 tells the device that image frames follow. The device's response with the
			// same op code sets isReceiveVallData.
			byte[] receiveImageData = new byte[1];
			receiveImageData[0] = DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE;
			//发送接收数据指令
			writeCommandToDevice(receiveImageData,GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//写入校验指令
		case OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND:
			// Validation is started after the last frame and the device's receive-image response.
			// Its response runs the next step.
			byte[] validateImageData = new byte[1];
			validateImageData[0] = DFU_OP_CODE_VALIDATE;
			writeCommandToDevice(validateImageData,GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//写入激活并复位指令
		case OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND:
			byte[] resetImageData = new byte[1];
			resetImageData[0] = DFU_OP_CODE_ACTIVATE_AND_RESET;
			writeCommandToDevice(resetImageData,GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		//写入文件数据到设备
		case OPERATING_WRITE_FILE_DATA_TO_DEVICE:
			 //关闭调试
			BleDebugLogger.cancelPrintMessage();
			// Clears the acknowledgement for this batch. frameIndex counts frames already sent:
			// with 100 frames and 97 left it is 3. The frame itself is written on the handler
			// thread, and progress is reported before that write.
			isResponseForNext = false;
			int frameIndex = mPacketCount-mFileDataList.size();
			String frameCountLog = "hex file frame count:"+mPacketCount+"; current frame number:"+frameIndex;
			BleDebugLogger.printMessage(this,frameCountLog,3);
			//发送写文件数据到指定通道
			Message msg = dfuHandler.obtainMessage();
			msg.arg1 = MSG_WRITE_FILE_DATA;
			dfuHandler.sendMessage(msg);
			//更新进度给应用层
			if(mDfuHandlerListener!=null){
				mDfuHandlerListener.onUpgradeProcess(upgradeFileSize, mPacketCount,frameIndex);
			}
			break;
		//apollo的升级通知指令
		case OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO:
			//开启调试
			BleDebugLogger.writeMessageToFiles(true);
			// Resets the Apollo frame counters so that the first confirm range starts at frame 1.
			// Frames are sent only after the device answers this notify (isConfirmUpgrade).
			currentFrameIndex = 0;
			previousFrameIndex = 1;
			//在监听到通知之后，才置为true才去上传文件数据
			isConfirmUpgrade = false;
			byte[] nofityData = BleCommandProfiles.getUpgradeNotfiyCommandForApollo(UpgradeType.APOLLO_MCU,upgradeFileSize,MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL,mCheckModel,mCrc16Value);
			writeCommandToDevice(nofityData,GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO:
			BleDebugLogger.writeMessageToFiles(true);
			isResponseForNext = false;
			// Five bytes: code 2, the 16-bit start index, then the 16-bit end index, as laid out
			// by DatatypeFormater. With previousFrameIndex 1 and currentFrameIndex 10 the range is
			// 1..10, and previousFrameIndex then becomes 11.
			byte[] fileDataLen = new byte[2+2+1];
			fileDataLen[0] = APOLLO_CODE_RECEIVE_CONFIRM;
			byte[] startIndex = DatatypeFormater.formatValueWithUint16(previousFrameIndex);
			fileDataLen[1] = startIndex[0];
			fileDataLen[2] = startIndex[1];
			byte[] endIndex = DatatypeFormater.formatValueWithUint16(currentFrameIndex);
			fileDataLen[3] = endIndex[0];
			fileDataLen[4] = endIndex[1];
			//记录最后一次遍历的位置，下一次从这个位置继续
			previousFrameIndex = currentFrameIndex+1;
			writeCommandToDevice(fileDataLen,GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		// The device's START_VERIFY response advances the flow.
		case OPERATING_WRITE_START_VERIFY_FOR_APOLLO:
			BleDebugLogger.writeMessageToFiles(true);
			byte[] startVeeryData = new byte[1];
			startVeeryData[0] = APOLLO_CODE_START_VERIFY;
			writeCommandToDevice(startVeeryData,GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		// Any step without a case here ends the connection.
		default:
			cancelDeviceConnected();
			break;
		}
	}
	
	/**
	 * Routes GATT events back into the step machine: connect, discovery, descriptor writes,
	 * characteristic writes and notifications, and disconnects.
	 */
	private OnBluetoothGattObjListener bleConnectorCallback = new OnBluetoothGattObjListener(){
		
		// The GATT is saved for later closes and cancels. Discovery results continue in
		// onDiscoveredGattServicesCharacteristic.
		@Override
		public void onConnectedGatt(BluetoothGatt bluetoothGatt) {
			//save current Ble Connector
			mBluetoothGatt = bluetoothGatt;
			//Discover Services
			mBleConnectorsManager.discoverBluetoothDeviceGattService(bluetoothGatt,mDeviceAddress);
		}
		
		
		// handleDisconnectState decides between retrying, advancing, succeeding and failing, based
		// on the current step.
		@Override
		public void onDisconnectedGatt(BluetoothGatt bluetoothGatt) {
			//save current Ble Connector
			mBluetoothGatt = bluetoothGatt;
			//Handle the disconnect reason
			handleDisconnectState(bluetoothGatt);
		}

		// A failed connect is handled like a disconnect, so it also counts towards the three
		// retries.
		@Override
		public void onFailToConnectGatt(BluetoothGatt bluetoothGatt) {
			//save current Ble Connector
			mBluetoothGatt = bluetoothGatt;
			//Handle the disconnect reason
			handleDisconnectState(bluetoothGatt);
		}

		@Override
		public void onFailToDiscoverGattServices() {
			// No GATT is passed, so the app-cancel branch has nothing to close, while the other
			// branches use the saved mBluetoothGatt.
			handleDisconnectState(null);
		}
		
		@Override
		public void onChangeForCharacteristic(UUID serviceUUID,UUID characterUUID, byte[] data) {
			
			// Null service or characteristic UUIDs are ignored.
			if(serviceUUID==null || characterUUID==null){
				return;
			}
			//微信商家接口友好对接；
			if(serviceUUID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)){
				//解析微信协议数据包
				mDataDataPackageHandler.parsingProtobufDataPacket(characterUUID, data);
			}else if(serviceUUID.equals(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID)){
				if(data==null || data.length==0){
					return;
				}
				BleDebugLogger.printMessage(this,"Receive Apollo Mcu command Data:"+BleToolsCenter.byte2hexString(data),1);
				// data[0] is a signed byte. The compared codes 0x10 and 0x11 are positive, so the
				// int comparison works directly.
				int code = data[0];
				//Response Code
				if(code==DFU_OP_CODE_RESPONSE_CODE && data.length>1){
					if(data[1]==APOLLO_CODE_UPGRADE_NOTIFY){
						BleDebugLogger.printMessage(this,"Done of send upgrade nofity,can upgrade............",1);
						// If the notify write callback already moved the flow to file data,
						// sending starts here; otherwise handlerWriteResponseForApolloUpgrade
						// starts it.
						isConfirmUpgrade = true;
						if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
							System.err.println("写文件内容。。。。。。。。。");		
							handleProtocolWorkingflow(currentWorkingflow);
						}
					}else if(data[1]==APOLLO_CODE_RECEIVE_CONFIRM){
						 // Status byte 1 acknowledges the confirmed range. Any other value ends
						 // the connection through cancelDeviceConnected, which reports no upgrade
						 // status.
						 if(data.length>2 && data[2]==0x01){
							isResponseForNext = true;
							maxFrameIndex = 0;
							//收到确认后，若文件数据未发送完则继续发送文件数据包
							if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
								if(mFileDataList.size()>0){
									handleProtocolWorkingflow(currentWorkingflow);
								}
							}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO){
								handleProtocolWorkingflow(currentWorkingflow);
							}
						 }else{
							BleDebugLogger.printMessage(this,"Error,Failed to send file data.....request resend...",1);
							cancelDeviceConnected();
						 }
					}else if(data[1]==APOLLO_CODE_START_VERIFY){
						BleDebugLogger.printMessage(this,"Done!,success to check verify.....",1);
						// Verification finished. The next step is made current without being run.
						currentWorkingflow = getNextWorkingflow();
					}
				}
				
			}else if(serviceUUID.equals(GattServiceConstants.DEVICE_DFU_SERVICE_UUID)){
				if(data==null || data.length==0){
					return;
				}
				BleDebugLogger.printMessage(this,"Receive Dfu command Data:"+BleToolsCenter.byte2hexString(data),1);
				// Normal DFU notifications: [0x10, request op code, …] for responses and 0x11 for
				// packet receipts.
				int code = data[0];
				
				if(code==DFU_OP_CODE_RESPONSE_CODE){
					// A response without a request op code is ignored.
					if(data.length<2){
						return;
					}
					//开始升级命令通知
					if(data[1]==DFU_OP_CODE_START_DFU){
						// Also advances the flow, alongside the write-done path in
						// handleWriteResponseForNormalUpgrade.
						handleProtocolWorkingflow(getNextWorkingflow());
					}
					//接收固件数据完成
					else if(data[1]==DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE){
						// Runs validation now only if the last frame's write callback already
						// moved the flow to the validate step.
						isReceiveVallData = true;
						if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND){
							handleProtocolWorkingflow(currentWorkingflow);
						}
					}
					//校验完成
					else if(data[1]==DFU_OP_CODE_VALIDATE){
						handleProtocolWorkingflow(getNextWorkingflow());
					}
				}
				//如果是针对于包字节通知的响应
				else if(data[0]==DFU_OP_CODE_PACKET_RECEIPT_NOTIFY){
					// The device acknowledged a batch. The counter is reset and sending resumes if
					// frames remain and the flow is at the file-data step.
					isResponseForNext = true;
					 maxFrameIndex = 0;
					//写通知成功；开始写入数据到该通道
					if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
						   if(mFileDataList.size()>0){
							    handleProtocolWorkingflow(currentWorkingflow);
						   }
					}
					
				}
			}
			
		}


		@Override
		public void onReadForCharacteristic(UUID serviceUUID,
				UUID characterUUID, byte[] data) {

		}

		@Override
		public void onWriteForCharacteristic(UUID serviceUUID,
				UUID characteristicUUID, byte[] data) {
			// The in-flight flag is cleared before dispatching, because the handlers below may
			// start the next write at once.
			BleDebugLogger.printMessage(this,"write success with status—"+getCurrentStatus(),3);
			setWorkingStatus(false,"onWriteForCharacteristic fee7...");
			//微信商家接口友好对接；
			if(serviceUUID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)){
				// On the pedometer service, each completed write sends the next queued response
				// packet.
				handleResponsePacket(getNextResponsePackage(),false);
			}else if(serviceUUID.equals(GattServiceConstants.DEVICE_DFU_SERVICE_UUID)){
				handleWriteResponseForNormalUpgrade();
			}
			//兼容APOLLO的升级协议
			else if(serviceUUID.equals(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID)){
				handlerWriteResponseForApolloUpgrade(data);
			}
		}

		@Override
		public void onWriteForDescriptor(UUID serviceUUID,
				UUID characteristicUUID) {
			// Each completed descriptor write moves the subscription chain to its next
			// characteristic.
			handleDoneForSetNotifyCharacteristic();
		}


		

		@Override
		public void onDiscoveredGattServicesCharacteristic(
				List<UUID> servicesUUIDs,
				Queue<GattCharacteristic> notifyCharacteristics,
				Queue<GattCharacteristic> indicateCharacteristics) {
			
			
			//根据发现服务列表订阅服务profile的通知特征值
			if(servicesUUIDs==null || servicesUUIDs.size()==0){
				// Without services or notify characteristics no subscription can happen, so the
				// connection is cancelled.
				BleDebugLogger.printMessage(this,"Error,failed to discover service..."+servicesUUIDs,1);
				cancelDeviceConnected();
				return;
			}else if(notifyCharacteristics==null || notifyCharacteristics.isEmpty()){
				BleDebugLogger.printMessage(this,"Error,failed to discover notify characteristic..."+servicesUUIDs.toString(),1);
				cancelDeviceConnected();
				return;
			}
			for (GattCharacteristic msg : notifyCharacteristics) {
				BleDebugLogger.printMessage(this,"source notify characteristic :"  +msg.toString(),3);
			}
			//update gatt services to the protocolHnadler
			currentProtocolType = LsDeviceProfiles.newInstance().getProtocolTypeByServices(servicesUUIDs);
			if(currentProtocolType==ProtocolType.UNKNOWN){
				cancelDeviceConnected();
				return;
			}
			notifyCharacteristicQueue = notifyCharacteristics;
			// The queue is kept by reference and consumed as subscriptions complete. Its starting
			// size is saved for getNextNotifyCharacterMessage.
			notifyCharacteristicQueueSize = notifyCharacteristics.size();
			//update device connected state
			updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			BleDebugLogger.printMessage(this,"current discovered service-"+servicesUUIDs.toString() + " ;protocol type-"+currentProtocolType,3);
			//执行下一步操作
			handleProtocolWorkingflow(getNextWorkingflow());
		}
		
	};
	
	
	
     
	
	
	/**
	 * Runs on dfuHandlerThread, so scans, connects and frame writes posted here run one after
	 * another.
	 */
	private class WriteFileDataHandler extends Handler{

		public WriteFileDataHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_WRITE_FILE_DATA:
				// remove(0) takes the next frame, which shrinks mFileDataList. Frames use
				// no-response writes, and other protocol types consume no frame.
				if(currentProtocolType==ProtocolType.UPGRADE){
					writeCommandToDevice(mFileDataList.remove(0),GattServiceConstants.DEVICE_DFU_PACKET_UUID,BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}else if(currentProtocolType==ProtocolType.APOLLO_UPGRADE){
					writeCommandToDevice(mFileDataList.remove(0),GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID,BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}
				break;
			// autoConnectWithDevice left DATA_UPLOAD_STATUS, which connectWithDevice's guard would
			// reject. That is why this case pops and runs the caller's first step directly.
			case MSG_NORMAL_MODE_CONNECT:
				//连接设备
				mBleConnectorsManager.stopScanning();
				currentProtocolMessage = currentProtocolMessageQueue.remove();
				currentWorkingflow = currentProtocolMessage.getOperatingDirective();
				handleProtocolWorkingflow(currentWorkingflow);
				break;
			case MSG_NORMAL_UPGRADE_MODE_CONNECT:
				mBleConnectorsManager.stopScanning();
				// connectWithDevice also stores this MAC as mDeviceAddress, so the address seen in
				// upgrade mode becomes the one used afterwards.
				String normalDeviceAddress = (String) msg.obj;
				connectWithDevice(normalDeviceAddress, ProtocolClassifier.initUpgradeProcessMessagesQueueForNormalDevice());
				break;
			case MSG_APOLLO_UPGRADE_MODE_CONNECT:
				mBleConnectorsManager.stopScanning();
				String apolloDeviceAddress = (String) msg.obj;
				// Same as the normal upgrade-mode connect, but with the Apollo step queue.
				connectWithDevice(apolloDeviceAddress, ProtocolClassifier.initUpgradeProcessMessagesQueueForApollo());
				break;
			case MSG_START_SCAN:
				// Scanning is stopped and restarted so that a running scan is replaced with one
				// that reports to onScanResultsListener.
				isScannedResponse = false;
				mBleConnectorsManager.stopScanning();
				mBleConnectorsManager.startScanning(onScanResultsListener);
				//延时配置时间
				initReScanTimer(0);
				break;
			default:
				break;
			}
		}
		
		
	}
	
	private void initReScanTimer(int delay){
		// With delay 0 the timeout is 5*8*1000 = 40000 ms.
		int delayTime = 5*8*1000+delay;
		if(reScanTimer!=null){
			reScanTimer.cancel();
		}
		reScanTimer = new Timer();
		// The task runs on the Timer's own thread and posts back to the handler. If no
		// advertisement arrived, it restarts the scan, which arms a new timer, so scanning repeats
		// every 40 s until a result arrives.
		reScanTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!isScannedResponse){
					Message msg = dfuHandler.obtainMessage();
					msg.arg1 = MSG_START_SCAN;
					dfuHandler.sendMessage(msg);
				}
			}
		}, delayTime);
	}
	
	
}
