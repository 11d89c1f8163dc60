/*
 * Runs one BLE pedometer session. It connects by address or by BluetoothDevice, picks the A5 or a
 * wechat-style protocol from the discovered services, and enables notifications one characteristic
 * at a time. It then answers the device's login, auth or init requests, receives data packets and
 * replies to each. Progress is a queue of ProtocolMessage steps: getNextWorkingflow advances it
 * and handleProtocolWorkingflow runs each step, driven by the GATT callbacks in
 * bleConnectorCallback and the parser callbacks in onDataPackageHandlerListener. Outgoing bytes go
 * through respondingPacketQueue in 20-byte chunks, and each write-complete callback sends the next
 * chunk. Settings pushed by PushMessageManager become command packets in the same queue, and
 * results reach listeners on a dedicated HandlerThread.
 */
package com.calrovia.ble.protocol.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.DeviceFlashInfo;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerTargetState;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleCommandProfiles;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.commom.PhoneCall;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.connector.BluetoothGattObj;
import com.calrovia.ble.connector.BluetoothObject;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.connector.OnBluetoothGattObjListener;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleStatisticType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.a4.buffer.DataTools;
import com.calrovia.ble.protocol.common.DataPackageHandler;
import com.calrovia.ble.protocol.common.DeviceDataPackage;
import com.calrovia.ble.protocol.common.HandlerWorkingStatus;
import com.calrovia.ble.protocol.common.OnDataPackageHandlerListener;
import com.calrovia.ble.protocol.common.ProtobufProfiles;
import com.calrovia.ble.protocol.common.ResponsePacket;
import com.calrovia.ble.push.OnPushMessageListener;
import com.calrovia.ble.push.PushMessageManager;
import com.calrovia.ble.push.msg.AlarmClocksMessage;
import com.calrovia.ble.push.msg.CallReminderMessage;
import com.calrovia.ble.push.msg.EncourageMessage;
import com.calrovia.ble.push.msg.HRDetectionMessage;
import com.calrovia.ble.push.msg.HRRangeMessage;
import com.calrovia.ble.push.msg.SedentaryMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 计步手环处理类
 * 
 * 
 */
@SuppressLint("DefaultLocale")
public class PedometerHandler {
	
	
	private static final String TAG = PedometerHandler.class.getSimpleName();
	/**
	 * Command version the A5 path treats specially. Data from packets with this version loses its
	 * first 4 hex characters before delivery. Encourage info, heart-rate range, flash queries and
	 * config queries are pushed only when currentCmdVersion equals it, ignoring case.
	 */
	public static final String MOMBO_PLUS_COMMAND_VERSION = "AA01";
	/**
	 * Serial number passed to formatResponsePacket for packets the app sends on its own. Replies
	 * to device packets reuse the serial number of the packet they answer instead.
	 */
	public static final String DEFAULT_PUSH_PACKET_SERILNUMBER = "8000";
	/**
	 * Result codes handed to the auth and normal reply builders. The failed code is sent back when
	 * a received A5 packet fails verification.
	 */
	private static final String RESPONSE_SUCCESS = "01";
	private static final String RESPONSE_FAILED = "00";
	/**
	 * handleDisconnectState retries while reconnectCount is below this value, so counts 0, 1 and 2
	 * give three reconnect attempts. cancelDeviceConnected puts the count back to 0.
	 */
	private static final int ENABLE_RECONNECT_COUNT = 3;
	/**
	 * Version of the latest received A5 packet. It is set by the login, measured-data and analyze
	 * paths and cleared to null on each connect and when notification setup starts. Every
	 * formatResponsePacket call passes it, so a push made before the device's first packet carries
	 * null.
	 */
	private String currentCmdVersion;
	/**
	 * 当前连接设备的状态。
	 */
	private DeviceConnectState currentConnectState;
	/**
	 * 当前已连接设备信息
	 */
	private LsDeviceInfo currentConnectedDevice;
	/**
	 * 当前数据包
	 */
	private DeviceDataPackage currentDataPackage;
	/**
	 * 当前设备信息读取队列
	 */
	private Queue<GattCharacteristic> infoCharacteristicQueue;
	/**
	 * 当前协议处理类型。
	 */
	private ProtocolType currentProtocolType;
	/**
	 * Protocol type stored for the paired device when the session started. It is compared with the
	 * protocol found during discovery, to catch a wechat-paired device that now shows the A5
	 * service.
	 */
	private ProtocolType oldProtocol;
	/**
	 * Head of respondingPacketQueue that is being written. It stays in the queue until the write
	 * callback calls getNextResponsePackage, which removes it and peeks the next one.
	 */
	private ResponsePacket currentResponsePackage;
	/**
	 * FIFO of chunks of at most 40 hex characters (20 bytes) waiting to be written. It is created
	 * fresh on each connect, filled by both putResponsePackageToQueue overloads and drained by
	 * cancelDeviceConnected.
	 */
	private Queue<ResponsePacket> respondingPacketQueue;
	private GattCharacteristic currentInfoCharacterMessage;
	private UUID currentInfoCharacteristic;
	/**
	 * 设备支持的最大用户数
	 */
	private int maxUserNumber;
	/**
	 * 当前设备信息读取队列大小
	 */
	private int infoCharacteristicQueueSize;
	/**
	 * 当前设置通知特征值的队列大小。
	 */
	private int notifyCharacteristicQueueSize;
	/**
	 * 当前需要设置通知特征值队列。
	 */
	private Queue<GattCharacteristic> notifyCharacteristicQueue;
	/**
	 * Notify characteristic currently being enabled. It is removed from notifyCharacteristicQueue
	 * only when getNextNotifyCharacterMessage fetches the one after it.
	 */
	private GattCharacteristic currentNotifyCharacterMessage;
	private UUID currentNotifyCharacteristic;
	/**
	 * 当前需要操作的工作流程状态
	 */
	private ProtocolWorkflow currentWorkingflow;
	/**
	 * 当前需要操作的工作流程
	 */
	private Queue<ProtocolMessage> currentProtocolMessageQueue;
	/**
	 * 当前指令类型
	 */
	private ProtocolMessage currentProtocolMessage;
	/**
	 * Parser for incoming characteristic data. Its results come back through
	 * onDataPackageHandlerListener. It also frames outgoing A5 packets and formats telephony call
	 * messages.
	 */
	private DataPackageHandler mDataDataPackageHandler;
	/**
	 * 是否完成授权请求。
	 */
	private boolean isCompletedOfReceiveAuthRequest;
	/**
	 * 是否完成数据读取。
	 */
	private boolean isFinishedRead;
	/**
	 * 是否完成了数据回复
	 */
	private boolean isFinishedResponse;
	/**
	 * 是否完成了特征通知的设置工作。
	 */
	private boolean isSetNotifyDone;
	/**
	 * 是否正在写命令
	 */
	private boolean isWriting;
	/**
	 * GATT of the current link, taken from the connector callbacks and used for the disconnect and
	 * close calls.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * 当前连接的设备地址
	 */
	private String mDeviceAddress;
	/**
	 * Kept so that a reconnect can call connectBluetoothDevice again with the same device object.
	 */
	private BluetoothDevice targetBluetoothDeivce;
	/**
	 * Records which connect method started the session, so handleDisconnectState repeats the same
	 * one on retry.
	 */
	private boolean isConnectBluetoothDevice;
	/**
	 * Either FREE_STATUS or DATA_UPLOAD_STATUS. Both connect methods refuse to start unless it is
	 * FREE_STATUS.
	 */
	private HandlerWorkingStatus currentWorkingStatus;
	private int reconnectCount;
	/**
	 * May be null. Every call site checks it before use.
	 */
	private OnProtocolHandlerListener mPedometerProtocolListener;
	private Context appContext;
	private BleConnectorsManager mBleConnectorsManager;
	//用户配置信息管理类
	private PushMessageManager mInfoSettingsManager;
	/**
	 * Handler on pedometerHandlerThread. Listener and PushMessageManager results posted to it run
	 * on that thread, in the order they were sent, rather than on the caller's thread.
	 */
	private Handler pedometerHandler;
	private HandlerThread pedometerHandlerThread;
	/**
	 * These codes travel in Message.arg1, not in what, and ResponsePacketHandler switches on arg1.
	 */
	private static final int MSG_CALLBACKS_DATA_PACKET = 1;
	private static final int MSG_RESPONSE_FOR_WRITE_EVENT_SUCCESS=2;
	private static final int MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE = 3;
	private static final int MSG_RESPONSE_FOR_WRITE_ALARM_CLOCK = 4;
	private static final int MSG_RESPONSE_FOR_WRITE_CALL_REMINDER=5;
	/**
	 * Set when wechat type 10003 arrives. It lets onWriteForCharacteristic send the init reply as
	 * soon as the last auth-reply chunk is written.
	 */
	private boolean isSuccessForAuth;
	/**
	 * Becomes true once the descriptor on the ANCS service is written. It gates incoming-call
	 * pushes, and it makes cancelDataUploadingProcess report the caller service as unavailable.
	 */
	private boolean isEnableCallerService;
	/**
	 * GATT services the app allows for this device, read from PushMessageManager at connect.
	 * Discovery may raise it to ALL when a wechat-paired device turns out to be A5.
	 */
	private GattServiceType enableGattService;

	/**
	 * 初始化计步手环处理类
	 * 
	 * @param context
	 *            上下文
	 * @param infoManager 用户配置信息
	 */
	public PedometerHandler(Context context,PushMessageManager infoManager) {
		// With a null context no field is set up, including the connector manager, the parser and
		// the handler thread.
		if (context != null) {
			this.appContext = context;
			mBleConnectorsManager = BleConnectorsManager.getInstance();
			mInfoSettingsManager=infoManager;
			reconnectCount = 0;
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
			currentProtocolMessageQueue = null;
			currentProtocolMessage = null;
			mDataDataPackageHandler = new DataPackageHandler(onDataPackageHandlerListener);
			isConnectBluetoothDevice = false;
			this.setWorkingStatus(false,"new instance");
			// One thread per instance. Messages posted to pedometerHandler are handled here one at
			// a time.
			pedometerHandlerThread = new HandlerThread("PedometerHandler");
			pedometerHandlerThread.start();
			pedometerHandler = new ResponsePacketHandler(pedometerHandlerThread.getLooper());
		}
	}

	/*
	 * 注册监听器
	 */
	public void registerBlePeripheralListener(OnProtocolHandlerListener blePeripheralListener) {
		this.mPedometerProtocolListener = blePeripheralListener;
	}
	/**
	 * 注销监听器
	 */
	public void unregisterBlePeripheralListener() {
		this.mPedometerProtocolListener = null;
	}
	/**
	 * 上传计步设备数据
	 * 
	 * @param pairedDevice
	 *            计步器信息
	 * @param address
	 *            计步器mac地址
	 * @param uploadingMessageQueue
	 *            上传队列
	 */
	public void connectWithDevice(LsDeviceInfo pairedDevice, String address,
			Queue<ProtocolMessage> uploadingMessageQueue) {
		// Refuses while a session is active. handleDisconnectState sets FREE_STATUS just before
		// calling back in to reconnect, so this guard lets the retry through.
		if (address == null || uploadingMessageQueue == null
				|| this.currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + (address == null),
					1);
			return;
		}
		mDataDataPackageHandler.setDeviceMacAddress(address);
		// A new response queue per session, so nothing queued in an earlier session is written on
		// this link.
		this.respondingPacketQueue = new LinkedList<ResponsePacket>();
		this.mInfoSettingsManager.registerUpdatesListener(pairedDevice.getMacAddress(), this.onInfoUpdatesListener);
		enableGattService=this.mInfoSettingsManager.getEnableGattServiceType(address);
		this.currentCmdVersion = null;
		this.currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		this.currentConnectedDevice = pairedDevice;
		// Copies the caller's queue, so taking steps here does not change it, unlike
		// connectBluetoothDevice.
		this.currentProtocolMessageQueue = new LinkedList<ProtocolMessage>(uploadingMessageQueue);
		this.isSetNotifyDone = false;
		this.setWorkingStatus(false,"connect deivce");
		this.mDeviceAddress = address;
		BleDebugLogger.printMessage(this, "upload address :" + address, 1);
		this.isConnectBluetoothDevice = false;
		this.isSuccessForAuth = false;
		oldProtocol = ProtocolType.valueOf(pairedDevice.getProtocolType());
		// 获取要处理的工作流程队列。
		this.currentProtocolMessage = this.currentProtocolMessageQueue.remove();
		this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
		// Must run before the step below, because OPERATING_CONNECT_DEVICE passes gattObj's
		// callback to the connector manager.
		this.initBluetoothObject(address);
		// Runs the first step. With OPERATING_CONNECT_DEVICE this starts the address-based
		// connection, and the session then proceeds from the GATT callbacks.
		this.handleProtocolWorkingflow(this.currentWorkingflow);
	}

	/**
	 * Ends the session on request. cancelDeviceConnected leaves FREE_STATUS and OPERATING_FREE, so
	 * the later disconnect callback is treated as app-initiated.
	 */
	public void disconnectWithDevice() {
		BleDebugLogger.printMessage(this, "app want to disconnect now.... ", 1);
		this.cancelDeviceConnected();
	}

	public DeviceConnectState getConnectState() {
		return this.currentConnectState;
	}

	/**
	 * Returns "unknown" until a session has set currentConnectedDevice.
	 */
	public String getPeripheralBroadcastId() {
		String lsBroadcastId = "unknown";
		if (this.currentConnectedDevice != null) {
			lsBroadcastId = this.currentConnectedDevice.getBroadcastID();
		}
		return lsBroadcastId;
	}

	/**
	 * 通过BluetoothDevice连接蓝牙设备
	 * 
	 * @param address 设备mac地址
	 * @param bluetoothDevice 蓝牙设备
	 * @param pairedDevice 配对后的设备信息
	 * @param uploadingMessageQueue 正在上传数据的队列
	 */
	public void connectBluetoothDevice(String address, BluetoothDevice bluetoothDevice, LsDeviceInfo pairedDevice,
			Queue<ProtocolMessage> uploadingMessageQueue) { 
		// Same guard as connectWithDevice, plus a null check on pairedDevice.
		if (pairedDevice == null || address == null || uploadingMessageQueue == null
				|| this.currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..."
					+ (address == null ),
					1);
			return;
		}
		mDataDataPackageHandler.setDeviceMacAddress(address);
		this.respondingPacketQueue = new LinkedList<ResponsePacket>();
		setWorkingStatus(false,"connect deivce");
		// 清空命令版本
		this.currentCmdVersion = null;
		this.mInfoSettingsManager.registerUpdatesListener(address, this.onInfoUpdatesListener);
		enableGattService=this.mInfoSettingsManager.getEnableGattServiceType(address);
		this.currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		this.currentConnectedDevice = pairedDevice;
		// Uses the caller's queue itself, so the steps this session consumes are removed from that
		// queue.
		this.currentProtocolMessageQueue = uploadingMessageQueue;
		this.isSetNotifyDone = false;
		this.targetBluetoothDeivce = bluetoothDevice;
		this.mDeviceAddress = address;
		oldProtocol = ProtocolType.valueOf(pairedDevice.getProtocolType());
		// 获取要处理的工作流程队列。
		this.currentProtocolMessage = this.currentProtocolMessageQueue.remove();
		this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
		isSuccessForAuth = false;
		this.isConnectBluetoothDevice = true;
		this.initBluetoothObject(address);
		// Connection events reach bleConnectorCallback through the callback of the gattObj
		// prepared just above.
		this.mBleConnectorsManager.connectBluetoothDevice(bluetoothDevice,
				this.gattObj.getBluetoothGattCallback());
	}

	/*
	 * 基于Handler消息处理
	 */
	private class ResponsePacketHandler extends Handler {
		public ResponsePacketHandler(Looper looper){
			super(looper);
		}
		/**
		 * Dispatches on arg1, which every sender sets. A data packet goes to PushMessageManager
		 * when it is a config-info upload, and to the protocol listener otherwise. A write result
		 * goes to PushMessageManager. arg2 carries the failure code, or for alarm clock and call
		 * reminder carries 1 for success and any other value for failure.
		 */
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_CALLBACKS_DATA_PACKET:
				DeviceDataPackage dataPackage = (DeviceDataPackage) msg.obj;
				// The command field is hex text, so "C7" parses to 199 before it is mapped to a
				// PacketProfile.
				int commandValue = Integer.parseInt(dataPackage.getPacketCommand(), 16);

				PacketProfile commandCode = BleToolsCenter.getCommandCode(commandValue);

				String measureData = "";
				// AA01 版本的数据需去掉前 4 个字符
				if (MOMBO_PLUS_COMMAND_VERSION.equalsIgnoreCase(dataPackage.getCommandVersion())) {
					measureData = dataPackage.getData().substring(4);
				} else {
					measureData = dataPackage.getData();
				}
				if (commandCode == PacketProfile.UPLOAD_DEVICE_CONFIG_INFO) {
					DeviceConfigInfoType conInfoType = null;
					// The config type is the second byte of measureData (hex characters 2 to 4).
					// For example, data starting "3A05" gives "05", which maps to
					// A5_PEDOMETER_SEDENTARY. A code outside 00 to 06 leaves conInfoType null, and
					// null is still passed on.
					String type = measureData.substring(2, 4);
					if ("00".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.MOMBO_PLUS_PEDOMETER_FLASH_INFO;
					} else if ("01".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.A5_PEDOMETER_USER_INFO;
					} else if ("02".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK;
					} else if ("03".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE;
					} else if ("04".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.A5_HEART_RATE_DETECTION;
					} else if ("05".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY;
					} else if ("06".equalsIgnoreCase(type)) {
						conInfoType = DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST;
					}
					mInfoSettingsManager.onConfigInfoResults(mDeviceAddress, measureData, conInfoType);

				} else {
					if (mPedometerProtocolListener != null) {
						mPedometerProtocolListener.onReceiveedPedometerData(currentConnectedDevice, measureData,
								commandCode);
					}

				}
				break;
			case MSG_RESPONSE_FOR_WRITE_EVENT_SUCCESS:
				// msg.obj is the byte array that onWriteForCharacteristic reported as written.
				byte[] writeData = (byte[]) msg.obj;
				if (mInfoSettingsManager != null) {
					mInfoSettingsManager.onConfigInfoWriteResponseSuccess(mDeviceAddress, writeData,currentCmdVersion);
				}
				break;
			case MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE:
				BleDebugLogger.printMessage(this,"Error,failed to write message to device...", 1);
				if (mInfoSettingsManager != null) {
				 mInfoSettingsManager.onConfigInfoWriteResponseFailure(mDeviceAddress, (PacketProfile)msg.obj, msg.arg2);
				}
				break;
			case MSG_RESPONSE_FOR_WRITE_ALARM_CLOCK:
			
				if (mInfoSettingsManager != null) {
					// arg2 is 1 only when posted from the 8C branch of
					// hanleDataPacketForWechatCallPedometer. cancelDeviceConnected posts 0.
					if(msg.arg2==1){
						mInfoSettingsManager.onAlarmClockWriteResponseForWechat(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER, true, mDeviceAddress);
					}else{
						mInfoSettingsManager.onAlarmClockWriteResponseForWechat(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER, false, mDeviceAddress);
					}
					
				}
				break;
			case MSG_RESPONSE_FOR_WRITE_CALL_REMINDER:
				if (mInfoSettingsManager != null) {
					if(msg.arg2==1){
						mInfoSettingsManager.onAlarmClockWriteResponseForWechat(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, true, mDeviceAddress);
					}else{
						mInfoSettingsManager.onAlarmClockWriteResponseForWechat(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, false, mDeviceAddress);
					}

				}
				break;
			}

		}

	}

	/**
	 * 设置工作状态
	 * 
	 * @param isWriting
	 *            是否在写命令
	 * @param status
	 *            操作
	 */
	private synchronized void setWorkingStatus(boolean isWriting, String status) {
		
		// Both accessors are synchronized, so isWriting is read and written under the instance
		// lock and a change made on one thread is seen by the others.
		BleDebugLogger.printMessage(this, "is writing command:" + isWriting +" ;status:"+status, 3);
		this.isWriting = isWriting;
	}

	private synchronized boolean getWorkingStatus() {
		return this.isWriting;
	}

	private BluetoothGattObj gattObj;
	/**
	 * If the connector manager already holds a GATT object for this address, its old GATT is
	 * closed and the object is reused with this handler's callback. Otherwise a new object is
	 * created and registered. Either way gattObj ends up routing events to bleConnectorCallback.
	 */
	private void initBluetoothObject(String address) {
		BluetoothObject bluetoothObj  = this.mBleConnectorsManager.getBluetoothObject(address);
		if (bluetoothObj != null &&  bluetoothObj.getGattObj() != null) {
			BleDebugLogger.printMessage(this, "Warning,repeat connection with bluetooth obj:" + bluetoothObj.toString(), 1);
			this.mBleConnectorsManager.closeBluetoothGatt(bluetoothObj.getGattObj().getBluetoothGatt(), address);
			gattObj = bluetoothObj.getGattObj();
			gattObj.setConnectorCallback(this.bleConnectorCallback);
		} else {
			gattObj =new BluetoothGattObj(this.bleConnectorCallback);
						
			BluetoothObject bluetoothObj1 =new BluetoothObject();
			bluetoothObj1.setGattObj(gattObj);
			bluetoothObj1.setMacAddress(address);
			this.mBleConnectorsManager.addBluetoothObject(bluetoothObj1);
		}
	}

	/**
	 * 1-1处理连接或断开状态
	 * 
	 */
	private void handleDisconnectState(BluetoothGatt gatt) {
		// After logging, one of three paths is taken. A drop during the connect or
		// notification-setup step of an upload session is retried. A state of FREE_STATUS with
		// OPERATING_FREE is treated as app-initiated. Any other state is an abnormal disconnect
		// that ends the session.
		BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, BleActionEventType.Abnormal_Disconnect, true,
				this.getCurrentStatus(), null);
		
		// 异常断开
		if (this.currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS
				&& (this.currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS
						|| this.currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)) {
			// The count grows once per attempt. The fourth drop in a row (count 3) goes to the
			// give-up branch.
			if (this.reconnectCount < ENABLE_RECONNECT_COUNT) {
				// FREE_STATUS is set first so that the connect method's guard, called below, lets
				// the retry start.
				this.currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
				gattObj.setReconnectState(true);
				this.mBleConnectorsManager.cancelBluetoothDeviceConnection(
						gattObj.getBluetoothGatt(), mDeviceAddress);
				this.mBleConnectorsManager.closeBluetoothGatt(gattObj.getBluetoothGatt(), mDeviceAddress);
				
				BleDebugLogger.printMessage(this,
						"Try to reconnect device with mac now=" + this.mDeviceAddress + " ;count=" + this.reconnectCount, 3);
				BleReportCentre.getInstance().addStatistic(BleStatisticType.START_RECONNECT_DEVICE,	this.mDeviceAddress);
				this.reconnectCount++;

				// A fresh step queue is built from the device's stored protocol type with
				// DATA_RECEIVE, because the previous queue has already been partly consumed.
				String protocolType = this.currentConnectedDevice.getProtocolType();
				Queue<ProtocolMessage> handleQueue = ProtocolClassifier.initBleMessageQueue(protocolType,
						this.currentConnectedDevice, ManagerStatus.DATA_RECEIVE);
				// Reconnects through the same entry point the session started with.
				if (this.isConnectBluetoothDevice) {
					this.connectBluetoothDevice(this.mDeviceAddress, this.targetBluetoothDeivce,
							this.currentConnectedDevice, handleQueue);
				} else {
					this.connectWithDevice(this.currentConnectedDevice, this.mDeviceAddress, handleQueue);
				}
			} else {
				// Retries are used up, so the disconnect is reported, the session is cancelled and
				// the GATT is closed.
				BleReportCentre.getInstance().addStatisticForAbnormalDisconnect(this.mDeviceAddress,
						this.currentWorkingflow);
				this.currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
				BleDebugLogger.printMessage(this,
						"Warning,failed to reconnect device with mac=" + this.mDeviceAddress + " ;count="
								+ this.reconnectCount, 3);
				if (currentConnectState != DeviceConnectState.DISCONNECTED) {
					updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
				}
				this.mBleConnectorsManager.onConnectBluetoothDevice(mBluetoothGatt);
				this.cancelDeviceConnected();
				this.mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
			}
		} else {
			// This is the state cancelDataUploadingProcess leaves, so the drop is expected. Only
			// the state is updated and the GATT closed, and no failure is reported.
			if (this.currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS
					&& this.currentWorkingflow == ProtocolWorkflow.OPERATING_FREE) {
				BleDebugLogger.printMessage(this, "Warning!cancel connection by app..." + this.getCurrentStatus(),
						2);
				if (currentConnectState != DeviceConnectState.DISCONNECTED) {
					updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
				}
				this.mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
			} else {
				// Any other state counts as an abnormal disconnect. It is logged as an error, and
				// queued packets are reported as failed by cancelDeviceConnected.
				BleReportCentre.getInstance().addStatisticForAbnormalDisconnect(this.mDeviceAddress,
						this.currentWorkingflow);
				BleDebugLogger.printMessage(this, "Error!Abnormal disconnect..." + this.getCurrentStatus(),
						2);
				BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.ABNORMAL_DISCONNECT_ERROR);
				if (currentConnectState != DeviceConnectState.DISCONNECTED) {
					updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
				}
				this.cancelDeviceConnected();
				this.mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
			}
		}
	}

	private void handleProtobufDataPacket(String sourceData){
		// Spaces are removed so that the character offsets below index hex digits directly.
		sourceData=sourceData.replace(" ", "");
		// Fewer than 16 hex characters (8 bytes) cannot hold the header fields read below.
		if(sourceData.length()<16){
			BleDebugLogger.printMessage(this,"Error,failed to parse wechat protocol packet..." + sourceData, 1);
			return;
		}
		// The header is read as hex text: characters 4 to 8 are the length, 8 to 12 the type and
		// 12 to 16 the sequence. The sequence is echoed in every reply built here.
		int type= Integer.valueOf(sourceData.substring(8, 12),16);
		Log.i(PedometerHandler.class.getSimpleName(),"type="+type);
		String seq=sourceData.substring(12, 16);
		//获取数据长度。
		int packetLength = Integer.valueOf(sourceData.substring(4, 8), 16);
		// The length counts the 8-byte header, so the payload is (length − 8) bytes, which is
		// twice as many hex characters. For example, length 0x0014 = 20 gives 12 bytes, so the
		// contents are characters 16 to 40 and the text must be at least 40 long. A length below
		// 8, or one longer than the text, is rejected.
		if(packetLength<8||16+(packetLength-8)*2>sourceData.length()){
			BleDebugLogger.printMessage(this,"Error,failed to parse wechat protocol packet,length=" + packetLength, 1);
			return;
		}
		String contents=sourceData.substring(16, 16+(packetLength-8)*2);
		List<String> sendList = new ArrayList<String>();
		
			// Only types 10001, 10002 and 10003 are handled. Any other type gets no reply.
			switch (type) {
			case 10001:
				// 10001 is answered with ProtobufProfiles.getAuthResp, but the reply is only
				// queued until notification setup finishes. Whichever finishes last, this branch
				// or handleDoneForSetNotifyCharacteristic, starts writing it. An empty reply list
				// cancels the session.
				sendList = ProtobufProfiles.getAuthResp(seq);
				if(sendList!=null&&sendList.size()>0){
					this.putResponseMessageForWechatPedometer(sendList);
					isCompletedOfReceiveAuthRequest = true;
					if (isSetNotifyDone) {
						// 准备处理回复报文信息。
						this.currentWorkingflow = this.getNextWorkingflow();
						// Any next step other than the wechat auth-response step cancels the
						// session.
						if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
							this.currentResponsePackage = this.respondingPacketQueue.peek();
							this.handleResponsePacket(this.currentResponsePackage,false);
						} else {
							this.cancelDeviceConnected();
						}
					}
				}else{
					this.cancelDeviceConnected();
				}
				break;
			case 10002:
				// Data arriving while the init reply step is current means the init exchange is
				// over, so the flow advances, normally to the waiting step checked below.
				if(this.currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT){
					this.currentWorkingflow = this.getNextWorkingflow();
					BleReportCentre.getInstance().addStatistic(BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE,	this.mDeviceAddress);
				}
				// Data is accepted only in the waiting step. In any other step, or with a protocol
				// other than the two wechat kinds, the session is cancelled.
				if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
					if(ProtocolType.WECHAT_PEDOMETER==currentProtocolType){
						//处理计步手环数据包
						this.hanleDataPacketForWechatPedometer(contents,seq);
						
						this.currentResponsePackage = this.respondingPacketQueue.peek();
						this.handleResponsePacket(this.currentResponsePackage,false);
					}else if(ProtocolType.WECHAT_CALL_PEDOMETER==currentProtocolType){
						//处理语音计步器数据包
						this.hanleDataPacketForWechatCallPedometer(contents,seq);
						// A pending alarm setting is sent along with the data reply.
						// updatePedometerAlarmClock queues the alarm packets behind the reply and
						// starts writing, because the flow is in the waiting step. The stored
						// setting is then cleared so it goes out once.
						AlarmClocksMessage alarmSetting = mInfoSettingsManager.getAlarmClockSetting();
						if (alarmSetting != null) {
							List<PedometerAlarmClock> alarmClocks = alarmSetting.getAlarmClocks();
							if (alarmClocks != null) {
								 this.updatePedometerAlarmClock(alarmSetting.isEnable(), alarmClocks);
							}
							this.mInfoSettingsManager.setAlarmClockSetting(null, null, null, null);
						}else{
							this.currentResponsePackage = this.respondingPacketQueue.peek();
							this.handleResponsePacket(this.currentResponsePackage,false);
						}
						
					}else{
						this.cancelDeviceConnected();
						//错误数据格式
					}
					
				} else {
					this.cancelDeviceConnected();
				}
				
				
				break;
			case 10003:
				// The connection is reported as successful when 10003 arrives. The init reply goes
				// out now only if the auth reply has finished and the flow has reached the init
				// step. Otherwise onWriteForCharacteristic sends it after the last auth chunk.
				this.isSuccessForAuth=true;
				this.updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				sendList =ProtobufProfiles.getInitResp(seq);
				if(sendList!=null&&sendList.size()>0){
					this.putResponseMessageForWechatPedometer(sendList);
					if(this.currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT){
						this.handleProtocolWorkingflow(this.currentWorkingflow);
					}

				}
				
				break;
			}

			
		
		
	}
	/*
	 * 处理计步手环数据包
	 */
	private void hanleDataPacketForWechatCallPedometer(String sourceData,String commandSeq){		
		// The payload is decoded with ProtobufProfiles.getNewData, and the first two hex
		// characters of the result are the command id. If decoding yields nothing, commandIdNew
		// stays "" and is still looked up.
		String resultNew="",commandIdNew = "";
		byte[] bytes = DataTools.HexStringToBinary(sourceData);
		if (bytes != null) {
			resultNew=ProtobufProfiles.getNewData(bytes);
			Log.e(TAG, "resultNew=="+resultNew);
			
			if(resultNew != null && resultNew.length() != 0){
				commandIdNew = resultNew.substring(0, 2);
				Log.e(TAG, "commandIdNew=="+commandIdNew);
				
			}
			
		}
		
		List<String> sendList = new ArrayList<String>();
	
		// packetCode is the command value in lower-case hex with no leading zeros. It is used only
		// for statistics.
		PacketProfile command=ProtobufProfiles.getProtobufCommandID(commandIdNew);		
		String packetCode= Integer.toHexString(command.getCommndValue());
		// An 80 packet is answered with content built from the stored weight, height (passed
		// unscaled, unlike the C7 reply) and weekly target. With no stored user info, the reply
		// just echoes the command id.
		if(PacketProfile.PEDOMETER_DATA_80==command){
			
			BleReportCentre.getInstance().addStatisticForDataNormal(mDeviceAddress,
					BleStatisticType.STOP_RECEIVE_DATA, packetCode, resultNew);
			if(this.mInfoSettingsManager.getPedometerUserInfo()!=null){
				float weight=this.mInfoSettingsManager.getPedometerUserInfo().getWeight();
				float height=this.mInfoSettingsManager.getPedometerUserInfo().getHeight();
				int weekTarget=this.mInfoSettingsManager.getPedometerUserInfo().getWeekTargetSteps();
				String sendContent=ProtobufProfiles.getDetailContent("80", weight, height, weekTarget,0);		
				sendList = ProtobufProfiles.getManufactureResp(commandSeq,true, sendContent);
				BleDebugLogger.printMessage(this, "Response for 80 with user info>> "+sendList, 3);

			}else{
				sendList = ProtobufProfiles.getManufactureResp(commandSeq, true, commandIdNew);
				BleDebugLogger.printMessage(this, "Response for 80 without user info>> "+sendList, 3);
			}
			
			this.putResponseMessageForWechatPedometer(sendList);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(currentConnectedDevice, resultNew, command);
			}
		}else if(ProtobufProfiles.isWechatProtocolDataPacket(command)){
			if(PacketProfile.UNKNOWN!=command){
				BleReportCentre.getInstance().addStatisticForDataNormal(mDeviceAddress,
						BleStatisticType.STOP_RECEIVE_DATA, packetCode, resultNew);
			}
			// For 8C, characters 2 to 4 of the result go into sendRespClock and choose which
			// success message is posted. "92", the same first byte updateCallReminderToDevice
			// writes for this protocol, selects the call-reminder message, and anything else
			// selects the alarm clock message. arg2 = 1 marks success.
			if(PacketProfile.PEDOMETER_DATA_8C==command){
				String dataCommand= resultNew.substring(2, 4);
				sendList =ProtobufProfiles.sendRespClock(commandSeq, true, commandIdNew, dataCommand);
				Message msg = pedometerHandler.obtainMessage();
				msg.arg1 = MSG_RESPONSE_FOR_WRITE_ALARM_CLOCK;
				if("92".equalsIgnoreCase(dataCommand)){
					msg.arg1= MSG_RESPONSE_FOR_WRITE_CALL_REMINDER;
				}
				msg.arg2 = 1;
				
				pedometerHandler.sendMessage(msg);
			}else{
				sendList =ProtobufProfiles.getManufactureResp(commandSeq, true, commandIdNew);
			}
			this.putResponseMessageForWechatPedometer(sendList);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(currentConnectedDevice, resultNew, command);
			}
			
		}else{
			BleDebugLogger.printMessage(this,"Error,failed to parse wechat call pedometer data..." + sourceData, 1);
		}
	}
	//处理数据。生成需要回复信息。
	private void hanleDataPacketForWechatPedometer(String sourceData,String commandSeq){
		
		// Same flow as the call-pedometer variant, but it decodes with ProtobufProfiles.getData
		// and handles C7 as the packet that carries user info in its reply.
		String result="",commandId="";
		byte[] bytes = DataTools.HexStringToBinary(sourceData);
		if (bytes != null) {
			result=ProtobufProfiles.getData(bytes);
			Log.e(TAG, "result=="+result);
			if (result != null && !result.equals("")) {
				commandId = result.substring(0, 2);
				Log.e(TAG, "commandId=="+commandId);
			}
		}
		
		List<String> sendList = new ArrayList<String>();
	
		PacketProfile command=ProtobufProfiles.getProtobufCommandID(commandId);
		String packetCode= Integer.toHexString(command.getCommndValue());
		if(PacketProfile.PEDOMETER_DATA_C7==command){
			BleReportCentre.getInstance().addStatisticForDataNormal(mDeviceAddress,
					BleStatisticType.STOP_RECEIVE_DATA, packetCode, result);
			System.err.println("C7 数据="+result);
			if(this.mInfoSettingsManager.getPedometerUserInfo()!=null){
				float weight=this.mInfoSettingsManager.getPedometerUserInfo().getWeight();
				// Height is multiplied by 100 before it is encoded. For example, the default
				// height of 1.75 f becomes 175.0.
				float height=this.mInfoSettingsManager.getPedometerUserInfo().getHeight()*100;
				int weekTarget=this.mInfoSettingsManager.getPedometerUserInfo().getWeekTargetSteps();
				String sendContent=ProtobufProfiles.getDetailContent("C7", weight, height, weekTarget,0);			
				sendList = ProtobufProfiles.getManufactureResp(commandSeq,true, sendContent);
				BleDebugLogger.printMessage(this, "Response for C7 with user info>> "+sendList, 3);

			}else{
				sendList = ProtobufProfiles.getManufactureResp(commandSeq, true, commandId);
				BleDebugLogger.printMessage(this, "Response for C7 without user info>> "+sendList, 3);
			}
			
			this.putResponseMessageForWechatPedometer(sendList);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(currentConnectedDevice, result, command);
			}			
		}else if(ProtobufProfiles.isWechatProtocolDataPacket(command)){
			if(PacketProfile.UNKNOWN!=command){
				BleReportCentre.getInstance().addStatisticForDataNormal(mDeviceAddress,
						BleStatisticType.STOP_RECEIVE_DATA, packetCode, result);
			}
			sendList = ProtobufProfiles.getManufactureResp(commandSeq, true, commandId);
			this.putResponseMessageForWechatPedometer(sendList);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(currentConnectedDevice, result, command);
			}				
		}else{
			BleDebugLogger.printMessage(this,"Error,failed to parse wechat pedometer data..." + sourceData, 1);
		}
	}
	
	/**
	 * 1-1：修改设备的连接状态。
	 */
	private void updatePedometerConnectState(DeviceConnectState state) {
		// The state is stored even without a listener. The listener is told only once a device is
		// known, because the callback needs its broadcast ID and MAC.
		currentConnectState = state;
		if (mPedometerProtocolListener != null && currentConnectedDevice != null) {
			mPedometerProtocolListener.onDeviceConnectStateChange(state, currentConnectedDevice.getBroadcastID(),
					currentConnectedDevice.getMacAddress(), this);
		}
	}
	//推送电话状态信息到设备
	private void sendPhoneStateMessageToDevice(String callerID,PhoneState newState){
		// RINGING queues the formatted caller message on the ANCS characteristic. Any other state
		// sends one fixed 6-byte message, written at once when the link is idle and ready, and
		// otherwise queued.
		if(newState==PhoneState.RINGING){
			List<String> callMessage=this.mDataDataPackageHandler.formatTelephonyCallMessage(callerID);
			if(callMessage!=null){
				for(String oneMessage:callMessage){
					byte[] messageBytes=BleToolsCenter.decodeHex(oneMessage.toCharArray());
					this.putResponsePackageToQueue(messageBytes,
							GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
				}
				// Returns only when the state is not CONNECTED_SUCCESS and the flow is not waiting
				// to receive data. The chunks queued above stay in the queue.
				if (this.currentConnectState != DeviceConnectState.CONNECTED_SUCCESS &&this.currentWorkingflow!=ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA ) {
					BleDebugLogger.printMessage(this,
							"Warning,failed to send telephony call message to device..reason connect state:"+this.currentConnectState, 1);
					return;
				}
				// Writes now only when no write is in flight and notification setup is done.
				// Otherwise the chunks stay queued until a write-complete callback reaches them
				// through getNextResponsePackage.
				if (!this.getWorkingStatus() && this.isSetNotifyDone) {
					// 准备处理回复报文信息。
					this.currentResponsePackage = this.respondingPacketQueue.peek();
					handleResponsePacket(this.currentResponsePackage,true);
				} else {
					BleDebugLogger.printMessage(this, "Warning,can't write call message to device now.....", 3);
					return;
				}
				
			}else{
			
				BleDebugLogger.printMessage(this,
						"Warning,failed to send telephony call message to device..reason call message" +callMessage, 1);
			}
		}else{
			
			// Sent only if nothing is being written, notifications are set and the device is
			// connected. Otherwise it joins the queue behind any pending chunks.
			byte[] removeCallBytes=new byte[6];
			removeCallBytes[0]=0x01;
			removeCallBytes[1]=0x04;
			removeCallBytes[2]=0x01;
			removeCallBytes[3]=0x02;
			removeCallBytes[4]=0x00;
			removeCallBytes[5]=0x03;
			if (!this.getWorkingStatus() && this.isSetNotifyDone &&this.currentConnectState == DeviceConnectState.CONNECTED_SUCCESS) {
				this.writePhoneStateMessageToDevice(removeCallBytes);
			} else {
				this.putResponsePackageToQueue(removeCallBytes,
						GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
				
			}
			
		}
	}
	/**
	 * 
	 *更新来电提醒信息 到设备
	 */
	private void updateCallReminderToDevice(CallReminderMessage callReminder) {

		if (callReminder == null) {
			return;
		}
		// The reminder bytes come from BleCommandProfiles. For WECHAT_CALL_PEDOMETER their first
		// byte is replaced with 0x92 before they are wrapped as protobuf packets. A5 frames them
		// with the default push serial number. Other protocols queue nothing, but the send check
		// below still runs on whatever is already queued.
		byte[] callReminderBytes =BleCommandProfiles.getCallReminderCommand(callReminder.isEnable(), callReminder.getCallReminderInfo());
		if(ProtocolType.WECHAT_CALL_PEDOMETER==currentProtocolType){
			callReminderBytes[0]=(byte)0x92;
			List<String> callReminderPackets=ProtobufProfiles.getCallReminder(callReminderBytes);
			this.putResponseMessageForWechatPedometer(callReminderPackets);
		}else if(ProtocolType.A5==currentProtocolType){
			byte[] callReminderPacket = this.mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, callReminderBytes,currentCmdVersion);
			this.putResponsePackageToQueue(callReminderPacket,
					GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
					PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
		}
		
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA&& !this.getWorkingStatus()) {
			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}

	}
	/**
	 * 更新用户信息到设备
	 */
	private void updatePedometerUserInfo(PedometerUserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		// Unlike the other update methods, nothing is queued outside the waiting step. The update
		// is logged and dropped.
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA ) {
			byte[] userInfoByte = BleCommandProfiles.getPedometerUserInfoForPush(userInfo);
			byte[] userInfoPacket = this.mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, userInfoByte,currentCmdVersion);
			this.putResponsePackageToQueue(userInfoPacket,
					GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
					PacketProfile.PUSH_USER_INFO_TO_PEDOMETER);
			// 准备处理回复报文信息。
			if (!this.getWorkingStatus()) {
				this.currentResponsePackage = this.respondingPacketQueue.peek();
				this.handleResponsePacket(this.currentResponsePackage,false);
			}
		}else{
			BleDebugLogger.printMessage(this,"Warning,failed to push user info to pedometer...reason for state="
					+this.currentWorkingflow, 3);
		}

	}
	/*
	 * 防丢器设置到设备
	 */
	private void updatePedometerAntiLostInfo(PedometerAntiLostInfo pedometerAntiLostInfo){
		if(pedometerAntiLostInfo==null){
			return ;
		}
		// Queued in any step, but writing starts only in the waiting step with no write in flight.
		// Otherwise the packet stays queued.
		byte[] antilostByte = BleCommandProfiles.getAntiLostInfoCommand(pedometerAntiLostInfo);
		byte[] antilostPacket = this.mDataDataPackageHandler.formatResponsePacket(
				DEFAULT_PUSH_PACKET_SERILNUMBER, antilostByte,currentCmdVersion);
		this.putResponsePackageToQueue(antilostPacket,
				GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				PacketProfile.PUSH_ANTI_LOST);
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA&& !this.getWorkingStatus()) {		
			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
	}
	/**
	 *  闹铃设置到设备
	 */
	private void updatePedometerAlarmClock(boolean enable,List<PedometerAlarmClock> alarmList) {

		// WECHAT_CALL_PEDOMETER gets protobuf packets on the wechat characteristic. A5 gets a
		// framed command. Any other protocol only logs, queues nothing and still runs the send
		// check below.
		if(ProtocolType.WECHAT_CALL_PEDOMETER==this.currentProtocolType){
		
				if (enable && alarmList != null && alarmList.size() > 0) {
					// 设置闹铃
					
					List<String> alarmPackets = ProtobufProfiles.getClockData(alarmList);
					this.putResponseMessageForWechatPedometer(alarmPackets);
				} else {
					// 关闭闹铃
					List<String> alarmPackets = ProtobufProfiles.getCloseAlarmClockCommand();
					this.putResponseMessageForWechatPedometer(alarmPackets);					

				}
			
		
		}else if(ProtocolType.A5==this.currentProtocolType){
			byte[] alarmBytesPacket;
			if (enable && alarmList != null && alarmList.size() > 0) {
				// 设置闹铃
				byte[] tempAlarmByte = BleCommandProfiles.getPedometerAlarmClockCommand(alarmList);
				
				 alarmBytesPacket = this.mDataDataPackageHandler.formatResponsePacket(
						DEFAULT_PUSH_PACKET_SERILNUMBER, tempAlarmByte,currentCmdVersion);
				
			} else {
				// 关闭闹铃
				int command =PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
				// The disable command is three bytes: the command value, 0x01, then 0x00.
				byte[] alarmBytes=new byte[3];		
				alarmBytes[0]=(byte) command;
				alarmBytes[1]= 0x01;
				alarmBytes[2]=0x00;
				alarmBytesPacket = this.mDataDataPackageHandler.formatResponsePacket(
						DEFAULT_PUSH_PACKET_SERILNUMBER, alarmBytes,currentCmdVersion);
			}

			this.putResponsePackageToQueue(alarmBytesPacket,
					GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
					PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER);
			
		}else{
			BleDebugLogger.printMessage(this,
					"Error,failed to write alarm clock to device,for protocol="+this.currentProtocolType, 1);
		}
		
		// Unlike the other update methods, this one also starts writing in
		// OPERATING_WAITING_TO_SEND_CALL_MESSAGE.
		if ((this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA || this.currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE )
				&& !this.getWorkingStatus()) {
			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
	}
	/**
	 * 久坐设置到设备
	 */
	private void updatePedometerSedentary(boolean enableReminder, List<PedometerSedentaryInfo> peSedentaryInfos) {

		// The disabled form [command, 0x01, 0x00] is built first. It is replaced only when the
		// reminder is enabled and the list is non-empty, so an empty or null list sends the
		// disabled form.
		int command =PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();
		byte[] sedentaryBytes=new byte[3];		
		sedentaryBytes[0]=(byte) command;
		sedentaryBytes[1]= 0x01;
		sedentaryBytes[2]=0x00;
		byte[] sedentaryBytesPacket =  this.mDataDataPackageHandler.formatResponsePacket(
				DEFAULT_PUSH_PACKET_SERILNUMBER, sedentaryBytes,currentCmdVersion);
		if (enableReminder&& peSedentaryInfos != null && peSedentaryInfos.size() > 0) {
			byte[] tempSedentaryByte = BleCommandProfiles.getSedentaryReminderInfoCommand(peSedentaryInfos);
			sedentaryBytesPacket = this.mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, tempSedentaryByte,currentCmdVersion);
		}
		
		this.putResponsePackageToQueue(sedentaryBytesPacket,
				GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER);
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.getWorkingStatus()) {
			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
	}
	/**
	 *心率检测设置信息写到设备
	 */
	
	private void updateHeartRateDetectionInfo(boolean enable,String startTime,String endTime) {
		// Six bytes: the command, a flag, then start hour, start minute, end hour and end minute.
		// With enable true, the flag is 0x01 and the four time bytes are 0. With enable false, the
		// flag is 0x00 and the times come from startTime and endTime.
		int command =PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue();
		byte[] detectionBytes=new byte[6];	
		detectionBytes[0]=(byte)command;
		if(enable){
			detectionBytes[1]=0x01;
			detectionBytes[2] =0x00;
			detectionBytes[3] =0x00;
			detectionBytes[4] =0x00;
			detectionBytes[5] =0x00;
		}else{
			detectionBytes[1]=0x00;
			detectionBytes[2] =(byte) BleCommandProfiles.getTimeHourValue(startTime);
			detectionBytes[3] =(byte) BleCommandProfiles.getTimeMinuteValue(startTime);
			detectionBytes[4] =(byte) BleCommandProfiles.getTimeHourValue(endTime);
			detectionBytes[5] =(byte) BleCommandProfiles.getTimeMinuteValue(endTime);
		}
		
			
		// 固定大小6 个字节
		byte[] heartRateDetectionPacket = this.mDataDataPackageHandler.formatResponsePacket(
				DEFAULT_PUSH_PACKET_SERILNUMBER, detectionBytes,currentCmdVersion);
		this.putResponsePackageToQueue(heartRateDetectionPacket,
				GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER);
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA&& !this.getWorkingStatus()) {
			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
	}

	//鼓励信息设置到设备
	private void updateEncourageInfo(EncourageMessage encourageInfo) {
		// Disabled sends two bytes, [command, 0x00]. Enabled sends six: [command, 0x01] followed
		// by the target as a 4-byte big-endian int. For example, 10000 = 0x00002710 is sent as 00
		// 00 27 10.
		int command =PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getCommndValue();
		byte[] encouragePacket;
		if(!encourageInfo.isEnable()){
			byte[] encourageBytes=new byte[2];	
			encourageBytes[0]=(byte)command;
			encourageBytes[1]=(byte)0x00;
			
			encouragePacket = this.mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, encourageBytes,this.currentCmdVersion);
				
		}else{
			byte[] encourageBytes=new byte[6];	
			encourageBytes[0]=(byte)command;
			encourageBytes[1]=(byte)0x01;
			int targetSteps=encourageInfo.getTargetSteps();			
			ByteBuffer byteBuffer =ByteBuffer.allocate(4);			
			byteBuffer.order(ByteOrder.BIG_ENDIAN);						
			// asIntBuffer takes the byte order the buffer has when the view is made. Setting
			// BIG_ENDIAN first places the most significant byte at index 0.
			byteBuffer.asIntBuffer().put(targetSteps);
			byte[] targetValueByte=byteBuffer.array();		
			encourageBytes[2]=(byte) targetValueByte[0];
			encourageBytes[3]=(byte) targetValueByte[1];
			encourageBytes[4]=(byte) targetValueByte[2];
			encourageBytes[5]=(byte) targetValueByte[3];
			encouragePacket = this.mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, encourageBytes,this.currentCmdVersion);
		}
		
		this.putResponsePackageToQueue(encouragePacket,
				GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO);
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA&& !this.getWorkingStatus()) {

			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
		
	}
	
	/**
	 * Three bytes: the command, the minimum and the maximum, each cut to one byte.
	 */
	private void updateHeartRateRangeInfo(HRRangeMessage rangeInfo) {
		int command =PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getCommndValue();
		byte[] rangeInfoBytes=new byte[3];	
		rangeInfoBytes[0]=(byte)command;
		// Each value goes through hex text into a byte, so values up to 0xff (255) are sent as
		// one unsigned byte.
		String minValue=Integer.toHexString(rangeInfo.getMinValue());
		String maxValue=Integer.toHexString(rangeInfo.getMaxValue());
		rangeInfoBytes[1]=(byte)Integer.parseInt(minValue, 16);
		rangeInfoBytes[2]=(byte)Integer.parseInt(maxValue, 16);
		byte[] rangeInfoPacket = this.mDataDataPackageHandler.formatResponsePacket(
				DEFAULT_PUSH_PACKET_SERILNUMBER, rangeInfoBytes,this.currentCmdVersion);
		this.putResponsePackageToQueue(rangeInfoPacket,
				GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE);
		if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA&& !this.getWorkingStatus()) {

			// 准备处理回复报文信息。
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
		}
	}
	
	/**
	 * Registered for the device address in both connect methods and unregistered in
	 * cancelDeviceConnected. It turns settings pushed by PushMessageManager into queued device
	 * commands.
	 */
	private OnPushMessageListener onInfoUpdatesListener = new OnPushMessageListener() {
		
		// Routes each pushed setting by type and ignores null. Most types are first checked with
		// BleToolsCenter.checkUpdatePermission against the current protocol and the enabled
		// service type. A refusal posts a failure with code 8 to the handler thread. User info
		// skips the check. The alarm clock is checked against GattServiceType.ALL instead of the
		// device's enabled type.
		@Override
		public void onUpdateMessage(Object updateObject,DeviceConfigInfoType userInfoType) {
			if (updateObject == null) {
				return;
			}
			BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.PUSH_MESSAGE_ERROR);
			BleDebugLogger.printMessage(this, "[PedometerHandler] receive push info update :" + updateObject.toString(),
					3);
			// Read again on each update, because the enabled service type can change after
			// connect.
			GattServiceType tempGattService=mInfoSettingsManager.getEnableGattServiceType(mDeviceAddress);
			if (userInfoType == DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK) {
				
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,GattServiceType.ALL,userInfoType)){
					BleDebugLogger.printMessage(this, "Warning,try to push alarm clock to device....",
							1);
					AlarmClocksMessage alarmClockSetting = (AlarmClocksMessage) updateObject;
					// After queuing, the stored alarm setting is cleared so that the wechat data
					// path does not send it a second time.
					updatePedometerAlarmClock(alarmClockSetting.isEnable(), alarmClockSetting.getAlarmClocks());
					//清空
					mInfoSettingsManager.setAlarmClockSetting(null, null, null, null);
				}else{
					BleDebugLogger.printMessage(this, "Warning,failed to push alarm clock fto device,for permission...",
							1);

					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					// Code 8 is passed through to onConfigInfoWriteResponseFailure for every
					// refused push here. cancelDeviceConnected uses 6 for unsent packets.
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
					pedometerHandler.sendMessage(msg);
					
				}
				
			} else if (userInfoType == DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST) {
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
					PedometerAntiLostInfo antiLost = (PedometerAntiLostInfo) updateObject;
					updatePedometerAntiLostInfo(antiLost);
				}else{
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_ANTI_LOST;
					pedometerHandler.sendMessage(msg);
				}
				
				
			} else if (userInfoType == DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY) {
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
					SedentaryMessage sedentarySetting = (SedentaryMessage) updateObject;
					updatePedometerSedentary(sedentarySetting.isEnable(), sedentarySetting.getSedentaryInfos());
				}else{
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER;
					pedometerHandler.sendMessage(msg);
				}
				

			} else if (userInfoType == DeviceConfigInfoType.A5_PEDOMETER_USER_INFO) {
				PedometerUserInfo userInfo = (PedometerUserInfo) updateObject;
				updatePedometerUserInfo(userInfo);
			}else if(userInfoType==DeviceConfigInfoType.CALL_REMINDER_INFO){
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
					CallReminderMessage callReminder = (CallReminderMessage) updateObject;
					updateCallReminderToDevice(callReminder);
				}else{
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
					pedometerHandler.sendMessage(msg);
				}
			}else if(userInfoType==DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE){
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
					// An incoming call also needs the caller service to be enabled and the service
					// type not to be USER_DEFINED. Failing either is only logged, and no failure
					// message is posted.
					if(isEnableCallerService&&mInfoSettingsManager.getEnableGattServiceType(mDeviceAddress)!=GattServiceType.USER_DEFINED){
						PhoneStateMessage phoneStateMessage=(PhoneStateMessage)updateObject;
						sendPhoneStateMessageToDevice(phoneStateMessage.getCallNumber(),phoneStateMessage.getPhoneState());
	
					}else{
						BleDebugLogger.printMessage(this, "No permission to send call message to device:"+mDeviceAddress+";permission:"
								+isEnableCallerService, 1);
					
					}
				}else{
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_CALL_MESSAGE;
					pedometerHandler.sendMessage(msg);
				}
			} else if (userInfoType == DeviceConfigInfoType.A5_HEART_RATE_DETECTION) {
				if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
					HRDetectionMessage heartRateInfo = (HRDetectionMessage) updateObject;
					updateHeartRateDetectionInfo(heartRateInfo.isEnableSwitch(),heartRateInfo.getStartTime(),heartRateInfo.getEndTime());
				}else{
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER;
					pedometerHandler.sendMessage(msg);
				}

			} else if(userInfoType==DeviceConfigInfoType.MOMBO_PLUS_ENCOURAGE_INFO){
				// Encourage info needs the AA01 command version. Any other version, including null
				// before the device's first packet, is refused with code 8.
				if (!MOMBO_PLUS_COMMAND_VERSION.equalsIgnoreCase(currentCmdVersion)) {

					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
					pedometerHandler.sendMessage(msg);

				} else {
					if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
						EncourageMessage encourageInfo=(EncourageMessage)updateObject;						
						updateEncourageInfo(encourageInfo);
					}else{
						Message msg = pedometerHandler.obtainMessage();
						msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
						msg.arg2 = 8;
						msg.obj = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
						pedometerHandler.sendMessage(msg);
					}					
				}
			}else if(userInfoType==DeviceConfigInfoType.MOMBO_PLUS_HEART_RATE_RANGE){
				if (!MOMBO_PLUS_COMMAND_VERSION.equalsIgnoreCase(currentCmdVersion)) {
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
					msg.arg2 = 8;
					msg.obj = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
					pedometerHandler.sendMessage(msg);

				} else {
					if(BleToolsCenter.checkUpdatePermission(currentProtocolType,tempGattService,userInfoType)){
						HRRangeMessage rangeInfo=(HRRangeMessage)updateObject;
						updateHeartRateRangeInfo(rangeInfo);
					}else{
						Message msg = pedometerHandler.obtainMessage();
						msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
						msg.arg2 = 8;
						msg.obj = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
						pedometerHandler.sendMessage(msg);
					}					
				}
			}

		}

		// Flash queries also need AA01. The query is queued tagged QUERY_DEVICE_CONFIG_INFO and
		// written at once only in the waiting step with no write in flight. A refusal is only
		// logged.
		@Override
		public void onQueryFlashInfoRequest(DeviceFlashInfo flashInfo) {
			if (flashInfo==null|| !MOMBO_PLUS_COMMAND_VERSION.equalsIgnoreCase(currentCmdVersion)) {
				BleDebugLogger.printMessage(this, "Warning , No permission to query flash info...reason for cmd version:"
						+currentCmdVersion, 1);					

			} else {
				BleDebugLogger.printMessage(this, "[PedometerHandler] receive qury flash info request :" + flashInfo.toString(),
						3);
				byte[] flashBytes=BleCommandProfiles.getQueryFlashInfoCommand(flashInfo);
				byte[] queryCommand=mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, flashBytes, currentCmdVersion);				
				// 构造配置信息包到回复队列。
				putResponsePackageToQueue(queryCommand, GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
						PacketProfile.QUERY_DEVICE_CONFIG_INFO);
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA
						&& !getWorkingStatus()){
					currentResponsePackage = respondingPacketQueue.peek();
					handleResponsePacket(currentResponsePackage,false);
				}
			}
			
		}
		// Same as the flash query, but the command comes from the requested config type. A refusal
		// is only logged, and no failure message is posted.
		@Override
		public void onQueryOtherRequest(DeviceConfigInfoType configInfoType) {
			
			if (!MOMBO_PLUS_COMMAND_VERSION.equalsIgnoreCase(currentCmdVersion)) {
				BleDebugLogger.printMessage(this, "Warning , No permission to query config info...reason for cmd version:"
						+currentCmdVersion, 1);					

			} else {
				BleDebugLogger.printMessage(this, "[PedometerHandler] receive qury request :" + configInfoType.toString(),
						3);
				byte[] queryBytes=BleCommandProfiles.getQueryConfigInfoCommand(configInfoType);
				byte[] queryCommand=mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, queryBytes, currentCmdVersion);				
				// 构造配置信息包到回复队列。
				putResponsePackageToQueue(queryCommand, GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
						PacketProfile.QUERY_DEVICE_CONFIG_INFO);
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA
						&& !getWorkingStatus()){
					currentResponsePackage = respondingPacketQueue.peek();
					handleResponsePacket(currentResponsePackage,false);
				}
			
			}
			
		}
	};
	private void initOtherSettingInfo(){
		if(mInfoSettingsManager.getPhoneStateMessage()!=null&&this.mInfoSettingsManager.getEnableGattServiceType(this.mDeviceAddress)!=GattServiceType.USER_DEFINED){
			//处理电话提醒
			PhoneStateMessage phoneStateMessage=mInfoSettingsManager.getPhoneStateMessage();
			List<String> callMessage=this.mDataDataPackageHandler.formatTelephonyCallMessage(phoneStateMessage.getCallNumber());
			if(callMessage!=null&&callMessage.size()>0){
				for(String oneMessage:callMessage){
					byte[] messageBytes=BleToolsCenter.decodeHex(oneMessage.toCharArray());
					this.putResponsePackageToQueue(messageBytes,
							GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
				}
			}		
			
		}
		if (mInfoSettingsManager.getAntiLostInfo() != null) {
			byte[] antilostByte = BleCommandProfiles.getAntiLostInfoCommand(mInfoSettingsManager.getAntiLostInfo());
			byte[] antilostPacket = mDataDataPackageHandler.formatResponsePacket(
					DEFAULT_PUSH_PACKET_SERILNUMBER, antilostByte,currentCmdVersion);
			putResponsePackageToQueue(antilostPacket,
					GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
					PacketProfile.PUSH_ANTI_LOST);
		}
		SedentaryMessage sedentarySetting = mInfoSettingsManager.getSedentarySetting();
		if (sedentarySetting != null) {
			List<PedometerSedentaryInfo> sedentaryInfos = sedentarySetting.getSedentaryInfos();
			if (sedentaryInfos != null) {
				updatePedometerSedentary(sedentarySetting.isEnable(), sedentaryInfos);
			}
		}
		AlarmClocksMessage alarmSetting = mInfoSettingsManager.getAlarmClockSetting();
		if (alarmSetting != null) {
			List<PedometerAlarmClock> alarmClocks = alarmSetting.getAlarmClocks();
			if (alarmClocks != null) {
				updatePedometerAlarmClock(alarmSetting.isEnable(), alarmClocks);
			}
		}		
		HRDetectionMessage heartRateInfo = mInfoSettingsManager.getHeartRateDetectionInfo();
		if (heartRateInfo != null) {
			updateHeartRateDetectionInfo(heartRateInfo.isEnableSwitch(),heartRateInfo.getStartTime(),heartRateInfo.getEndTime());
		}
	}
	/**
	 * 2:发送命令到设备
	 * 
	 * @param responsePacket
	 */
	private void handleResponsePacket(ResponsePacket responsePacket,boolean isSendCallMessage) {

		// A null or empty packet writes nothing, which is how a write chain stops once
		// getNextResponsePackage finds the queue empty. The chunk's hex text is decoded to bytes,
		// and its target characteristic picks the write path.
		if (responsePacket != null && responsePacket.getResponseData().length()>0) {

			byte[] bytes = DataTools.decodeHex(responsePacket.getResponseData()
					.toCharArray());
			UUID uuid=responsePacket.getWriteCharacter();
    		// For the A5 and wechat characteristics, writeCommandToDevice picks the service from
    		// currentProtocolType, not from this UUID.
    		if (GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID.equals(uuid)|| GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(uuid)) {
    			this.writeCommandToDevice(bytes);
			}else if(GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID.equals(uuid)){
				this.writePhoneStateMessageToDevice(bytes);
			}else{
				BleDebugLogger.printMessage(this, "Error,failed to write response..reason uuid=" +uuid, 3);					
				
			}
		}
		if(this.isFinishedResponse){
			BleDebugLogger.printMessage(this, "Clear...no packets need to response.....", 3);
		}
	}
	/**
	 * Each string becomes hex text for the wechat write characteristic. No command code is
	 * attached, so cancelDeviceConnected cannot match these chunks by command.
	 */
	private void putResponseMessageForWechatPedometer(List<String> responseMsg) {
		if (responseMsg!=null&&responseMsg.size() > 0) {
			for (int i = 0; i < responseMsg.size(); i++) {

				// Brackets are removed, so a string like "[FE01]" is queued as "FE01".
				String data=responseMsg.get(i).toString().replace("[", "").replace("]", "");
				// 构造配置信息包到回复队列。
				this.putResponsePackageToQueue(data,
						GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
			}
          
        }
    }
	/*
	 * 发送到回复队列
	 */
	
	private void putResponsePackageToQueue(String responseString,UUID writeCharacter) {
		
		// Splits the hex text into 40-character (20-byte) chunks plus a shorter tail. For example,
		// 92 characters give two full chunks and a 12-character tail, so three packets are added.
		// Each added chunk clears isFinishedResponse.
		if(responseString==null||responseString.length()==0){
			return;
		}
		if(responseString==null||responseString.length()==0){
			return;
		}
		 
		// num counts the full chunks and yuNum the leftover characters. The tail is queued only
		// when yuNum > 0, so an exact multiple of 40 adds no empty packet.
		int num= responseString.length()/40;
		int yuNum=responseString.length()%40;		
		String content;
		ResponsePacket message;
		
		for(int i=0;i<num;i++){
			this.isFinishedResponse=false;
			content=responseString.substring(i*40, i*40+40);
			
			message=new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			this.respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue:" + message.toString(),
					3);
		}
		if(yuNum>0){
			this.isFinishedResponse=false;
			content=responseString.substring(num*40, responseString.length());
			
			message=new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			this.respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue:" + message.toString(),
					3);
		}
	}
	/*
	 * 发送到回复队列
	 */
	private void putResponsePackageToQueue(byte[] responseData,UUID writeCharacter,PacketProfile cmdCode) {
		
		// Same chunking as the string overload, after converting the bytes to hex. For example, a
		// 25-byte packet is 50 hex characters, giving a 20-byte chunk and a 5-byte chunk, both
		// tagged with cmdCode. cancelDeviceConnected uses the tag to report each unsent chunk.
		if(responseData==null||responseData.length==0){
			return;
		}
		String responseString=BleToolsCenter.byte2hexString(responseData);
		if(responseString==null||responseString.length()==0){
			return;
		}
		 
		int num= responseString.length()/40;
		int yuNum=responseString.length()%40;		
		String content;
		ResponsePacket message;
		
		for(int i=0;i<num;i++){
			this.isFinishedResponse=false;
			content=responseString.substring(i*40, i*40+40);
			
			message=new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			message.setCmdCode(cmdCode);
			this.respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue with 20byte:" + message.toString(),
					3);
		}
		if(yuNum>0){
			this.isFinishedResponse=false;
			content=responseString.substring(num*40, responseString.length());
			
			message=new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			message.setCmdCode(cmdCode);
			this.respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue :" + message.toString(),
					3);
		}
	}
	// 获取来电提示状态信息。
	private PhoneStateMessage checkPhoneStateMessage() {

		// Returns null when there is no settings manager. It is read by
		// handleDoneForSetNotifyCharacteristic to see whether a call alert is pending.
		return mInfoSettingsManager != null ? mInfoSettingsManager.getPhoneStateMessage()	: null;

	}

	/**
	 * Called after a write completes. It removes the packet just written (the first element equal
	 * to it), then peeks the next one. An empty queue sets isFinishedResponse and returns null,
	 * which ends the chain in handleResponsePacket.
	 */
	private ResponsePacket getNextResponsePackage() {
		if (this.respondingPacketQueue != null) {
			this.respondingPacketQueue.remove(this.currentResponsePackage);
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			if (this.currentResponsePackage != null) {
				BleDebugLogger.printMessage(this, "next response package is :" + this.currentResponsePackage,
						3);
			} else {
				BleDebugLogger.printMessage(this, "Done,no next response package to write ....",
						1);
				this.isFinishedResponse = true;
			}
		} else {
			return null;
		}

		return this.currentResponsePackage;
	}
	
	
	/**
	 * Fallback used by analyzeDataPacket to answer PEDOMETER_DEVIE_INFO when no user info is
	 * stored.
	 */
	private PedometerUserInfo getDefaultPedometerUserInfo() {
		PedometerUserInfo userInfo = new PedometerUserInfo();

		userInfo.setWeight(70);
		userInfo.setHeight(1.75f);
		userInfo.setTargetState(PedometerTargetState.STEP);
		userInfo.setWeekTargetSteps(100000);
		userInfo.setPreviousDeviceSteps(0);
		userInfo.setClearData(false);
		userInfo.setEnableHeartRateDetect(true);
		userInfo.setDisableDetectStartTime("08:00");
		userInfo.setDisableDetectEndTime("22:00");
		return userInfo;
	}
	

	private ProtocolWorkflow getNextWorkingflow() {

		// The current step stays in the queue until the next call removes it, so each call drops
		// the step peeked last time and peeks the one after. At the end of the queue
		// currentWorkingflow becomes null, and handleProtocolWorkingflow ignores null.
		if (this.currentProtocolMessageQueue != null) {
			this.currentProtocolMessageQueue.remove(this.currentProtocolMessage);
			this.currentProtocolMessage = this.currentProtocolMessageQueue.peek();
			if (this.currentProtocolMessage != null) {
				this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
				BleDebugLogger.printMessage(this, "next step is :" + this.currentWorkingflow,
						3);
			} else {
				BleDebugLogger.printMessage(this,
						"Failed to get next operating directive by " + this.currentProtocolMessage,
						1);
				this.currentWorkingflow = null;
			}
		} else {
			this.currentWorkingflow = null;
			BleDebugLogger.printMessage(this, "Failed to get next operating directive for null...",
					1);
		}
		return this.currentWorkingflow;
	}

	private GattCharacteristic getNextInfoCharacterMessage() {
		// Same remove-then-peek walk as getNextWorkingflow. Reaching the end sets isFinishedRead,
		// which onReadForCharacteristic waits for.
		if (this.infoCharacteristicQueue != null && !this.infoCharacteristicQueue.isEmpty()) {
			this.infoCharacteristicQueue.remove(this.currentInfoCharacterMessage);
			this.currentInfoCharacterMessage = this.infoCharacteristicQueue.peek();
			if (this.currentInfoCharacterMessage != null) {
				this.currentInfoCharacteristic = this.currentInfoCharacterMessage.getCharacterUUID();
				BleDebugLogger.printMessage(this,
						"next device info characteristic is :" +BleToolsCenter.getLogogram(this.currentInfoCharacteristic),
						2);
			} else {
				BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....",
						2);
				this.isFinishedRead = true;
			}
		} else {
			// With a recorded size of 1 the single entry is already consumed, so an empty queue
			// here means reading is done. With any other size, an empty queue returns null without
			// marking done.
			if (this.infoCharacteristicQueueSize == 1) {
				BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....",
						2);
				this.isFinishedRead = true;
			} else {
				BleDebugLogger.printMessage(this, "next device info characteristic is null...",
						1);
			}
			return null;
		}

		return this.currentInfoCharacterMessage;
	}

	/**
	 * 获取下一个特征值通知设置通道对象。
	 * 
	 * @return
	 */
	private GattCharacteristic getNextNotifyCharacterMessage() {
		// The first characteristic was taken out with remove() when setup began. With two
		// characteristics A and B, the first call removes nothing and peeks B, and the next call
		// removes B, peeks null and sets isSetNotifyDone.
		if (this.notifyCharacteristicQueue != null && !this.notifyCharacteristicQueue.isEmpty()) {
			this.notifyCharacteristicQueue.remove(this.currentNotifyCharacterMessage);
			this.currentNotifyCharacterMessage = this.notifyCharacteristicQueue.peek();
			if (this.currentNotifyCharacterMessage != null) {
				this.currentNotifyCharacteristic = this.currentNotifyCharacterMessage.getCharacterUUID();
				BleDebugLogger.printMessage(this, "next set notify characteristic is :" + this.currentNotifyCharacteristic,
						3);
			} else {
				BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....",
						1);
				this.isSetNotifyDone = true;
			}
		} else {
			// With only one characteristic the queue is already empty here, so a recorded size of
			// 1 marks setup done. Any other size returns null and leaves the flag clear.
			if (this.notifyCharacteristicQueueSize == 1) {
				BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....",
						1);
				this.isSetNotifyDone = true;
			} else {
				BleDebugLogger.printMessage(this, "next set notify characteristic is null...",
						1);
			}
			return null;
		}
		return this.currentNotifyCharacterMessage;
	}

	/**
	 * 取消设备连接状态，并初始化参数
	 */
	private void cancelDeviceConnected() {
		// Clears the write flag and stops push updates before draining the queue, so no new packet
		// is queued while failures are reported. The session is then reset and the link dropped by
		// cancelDataUploadingProcess.
		this.setWorkingStatus(false,"cancel device connect");
		mInfoSettingsManager.unregisterUpdatesListener(mDeviceAddress);
		this.isConnectBluetoothDevice = false;
		this.reconnectCount = 0;
		if(respondingPacketQueue!=null&& respondingPacketQueue.size() > 0){
			// The size is taken first because remove() shrinks the queue during the loop.
			int queueSize = respondingPacketQueue.size();
			for(int i=0;i<queueSize;i++){
				ResponsePacket nextResponsePacket = respondingPacketQueue.remove();
				if (nextResponsePacket != null) {
					// For A5, every unsent chunk posts a failure with code 6 and its command code,
					// so a packet split into several chunks reports several failures. For the
					// wechat kinds, only chunks tagged as alarm clock are reported, as an alarm
					// failure.
					if (ProtocolType.A5 == this.currentProtocolType) {
						Message msg = pedometerHandler.obtainMessage();
						msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_FAILLURE;
						msg.arg2 = 6;
						msg.obj = nextResponsePacket.getCmdCode();
						pedometerHandler.sendMessage(msg);
					} else if ((ProtocolType.WECHAT_CALL_PEDOMETER == currentProtocolType || ProtocolType.WECHAT_PEDOMETER == currentProtocolType)
							&& PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER == nextResponsePacket.getCmdCode()) {
						Message msg = pedometerHandler.obtainMessage();
						msg.arg1 = MSG_RESPONSE_FOR_WRITE_ALARM_CLOCK;
						msg.arg2 = 0;
						pedometerHandler.sendMessage(msg);
					}
				}
			}
			
			
		}

		this.cancelDataUploadingProcess();
	}

	/* 取消连接的设备。 */
	private void cancelDataUploadingProcess() {
		BleDebugLogger.printMessage(this, "stop measure data upload - " + this.getCurrentStatus(), 1);
		// Leaves FREE_STATUS with OPERATING_FREE, which handleDisconnectState reads as an
		// app-initiated drop when the disconnect callback arrives.
		this.currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		this.currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		this.currentConnectState=DeviceConnectState.UNKNOWN;
		this.mBleConnectorsManager.cancelBluetoothDeviceConnection(this.mBluetoothGatt, this.mDeviceAddress);
		if (this.isEnableCallerService&&this.mPedometerProtocolListener!=null) {
			this.mPedometerProtocolListener.onCallerServiceState(this.mDeviceAddress, CallerServiceState.UNAVAILABLE);
			
		}
		
	}

	/**
	 * 是否能读取设备信息。
	 * 
	 * @return
	 */
	private boolean isDeviceInfoReadable() {
		if (this.infoCharacteristicQueue != null && this.infoCharacteristicQueue.size() > 0) {
			BleDebugLogger.printMessage(this, "has device info characteristic to read...",
					1);
			return true;
		}
		return false;
	}
	/**
	 * 保存设备信息
	 */
	private void saveDeviceInfo(UUID serviceID, UUID characterID, byte[] data) {
		// Matches the characteristic UUID and stores the decoded ASCII text on the device info.
		// The serial-number characteristic is only logged. The model number is stored only when it
		// is non-empty. Unmatched characteristics are ignored.
		if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID)) {
			this.currentConnectedDevice.setManufactureName(BleToolsCenter.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(this,
					"Device information-ManufactureName-" + BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID)) {
			if (BleToolsCenter.asciiCodeBytes2String(data) != null
					&& BleToolsCenter.asciiCodeBytes2String(data).length() > 0) {
				this.currentConnectedDevice.setModelNumber(BleToolsCenter.asciiCodeBytes2String(data));
				BleDebugLogger.printMessage(this,
						"Device information-ModelNumber-" + BleToolsCenter.asciiCodeBytes2String(data),
						2);
			}
		} else if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID)) {
			BleDebugLogger.printMessage(this, "Device information-DeviceId-" + this.currentConnectedDevice.getDeviceId()
					+ ";DeviceSn-" + this.currentConnectedDevice.getDeviceSn(), 2);
		} else if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID)) {
			this.currentConnectedDevice.setHardwareVersion(BleToolsCenter.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(this,
					"Device information-HardwareVersion-" + BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
			String firmwareVersion=BleToolsCenter.asciiCodeBytes2String(data);			
			this.currentConnectedDevice.setFirmwareVersion(firmwareVersion);
			// The maximum user count comes from the firmware version and device type just stored,
			// so the firmware value must be set before this call.
			maxUserNumber=BleToolsCenter.getMaxUserNumberFromDevice(this.currentConnectedDevice.getFirmwareVersion(),this.currentConnectedDevice.getDeviceType());
			this.currentConnectedDevice.setMaxUserQuantity(maxUserNumber);
			BleDebugLogger.printMessage(this,"Device information-FirmwareVersion-" + BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characterID.equals(GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID)) {
			this.currentConnectedDevice.setSoftwareVersion(BleToolsCenter.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(this,
					"Device information-SoftwareVersion-" + BleToolsCenter.asciiCodeBytes2String(data),
					2);
		}else if(characterID.equals(GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID)){
			System.err.println("unhandle device info==="+BleToolsCenter.byte2hex(data));
		}
	}


	private String getCurrentStatus() {
		String errorFlag = null;
		// Turns the step name into a log label. For example, OPERATING_WAITING_TO_RECEIVE_DATA
		// becomes "operating/waiting/to/receive/data", and "XOR" becomes "default". A null step
		// gives null.
		return this.currentWorkingflow != null ? this.currentWorkingflow.toString().replace('_', '/')
				.replace("XOR", "default").toLowerCase() : errorFlag;
	}

	/**
	 * 写命令提示失败。
	 */
	
	private void handleFailedForWriteCommand() {
		// Any failed or empty write ends the whole session.
		BleDebugLogger.printMessage(this,"Error ! failed to write command  -" + this.getCurrentStatus()+"; protocol="+this.currentProtocolType, 1);
		this.cancelDeviceConnected();
	}

	private void writePhoneStateMessageToDevice(byte[] commandData){
		// Writes to the ANCS characteristic. On success isWriting is set so that other senders
		// queue instead of writing, and on failure or empty input the session is cancelled.
		if (commandData != null && commandData.length > 0) {
			BleDebugLogger.printMessage(this,"Write call message >>>" + BleToolsCenter.byte2hexString(commandData), 3);
			if(!gattObj.writeResponseForCharacteristic(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID,
					GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID,commandData)){
				this.handleFailedForWriteCommand();
	
			}else{
				this.setWorkingStatus(true,"sendCallNotifyToDevice");
			}
		} else {
			this.handleFailedForWriteCommand();
		}
		
	}
	
	private void writeCommandToDevice(byte[] commandData){
		if (commandData != null && commandData.length > 0) {
			boolean isWriteSuccess=false;
			// The service is chosen by protocol: A5 uses the A5 service, and the wechat pedometer,
			// call-pedometer and weight-scale kinds use the wechat service. UNKNOWN or null writes
			// nothing, which counts as a failure and cancels the session.
			if(currentProtocolType==ProtocolType.A5){
				isWriteSuccess=gattObj.writeResponseForCharacteristic(
						GattServiceConstants.PEDOMETER_SERVICE_UUID_A5,GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
						commandData);   		
				
			}else if(currentProtocolType==ProtocolType.WECHAT_PEDOMETER||currentProtocolType==ProtocolType.WECHAT_CALL_PEDOMETER
					||currentProtocolType==ProtocolType.WECHAT_WEIGHT_SCALE){
				isWriteSuccess= gattObj.writeResponseForCharacteristic(
						GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT,GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID,
						commandData);
			}
			
			if (!isWriteSuccess) {
				this.handleFailedForWriteCommand();

			}else{
				this.setWorkingStatus(true,"writeCommandToDevice");
			}

		} else {
			this.handleFailedForWriteCommand();
		}
	}

	/**
	 * Issues one read, whose value arrives in onReadForCharacteristic. A missing service or
	 * characteristic UUID cancels the session.
	 */
	private void handleReadDeviceInfoForCharacteristic(GattCharacteristic infoCharacterMessage) {
		UUID deviceInfoUuid = infoCharacterMessage.getServiceUUID();
		if (deviceInfoUuid != null) {
			UUID infoCharacteristic = infoCharacterMessage.getCharacterUUID();
			if (infoCharacteristic != null) {
				BleDebugLogger.printMessage(this, "read characteristic number-" + BleToolsCenter.getLogogram(infoCharacteristic)
						+ ";from service-" + BleToolsCenter.getLogogram(deviceInfoUuid), 3);

				gattObj.readValueFromCharacteristic(deviceInfoUuid, infoCharacteristic);
			} else {
				BleDebugLogger.printMessage(this, "failed to read device info from characteristics :" + infoCharacteristic,
						2);
				this.cancelDeviceConnected();
			}
		} else {
			BleDebugLogger.printMessage(this, "failed to read device info from characteristics...",
					2);
			this.cancelDeviceConnected();
		}
	}

	/**
	 * 处理完一个特征值的通知设置后，继续下一个或进入后续流程。
	 */
	private void handleDoneForSetNotifyCharacteristic() {
		// Runs after each descriptor write and after each skipped characteristic. It enables the
		// next characteristic, or, once setup is done, moves the flow on.
		this.currentNotifyCharacterMessage = this.getNextNotifyCharacterMessage();
		if (this.currentNotifyCharacterMessage != null) {
			this.handleSetNotifyForCharacteristic(this.currentNotifyCharacterMessage);
		} else {
			// The auth request and the end of notification setup can arrive in either order. When
			// setup finishes first, nothing advances here, and the later auth handler advances the
			// flow because isSetNotifyDone is already true.
			if (this.isSetNotifyDone&&this.isCompletedOfReceiveAuthRequest) {
				// 准备处理回复报文信息。
				this.currentWorkingflow = this.getNextWorkingflow();
				
				if (this.currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE
						||this.currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					
					this.handleProtocolWorkingflow(this.currentWorkingflow);
				}
			}else if(this.isSetNotifyDone&&this.checkPhoneStateMessage()!=null){
				//发送来电提醒
				if(enableGattService==GattServiceType.CALL_SERVICE||enableGattService==GattServiceType.ALL){
					PhoneStateMessage phoneStateMessage=this.mInfoSettingsManager.getPhoneStateMessage();
					List<String> callMessage=this.mDataDataPackageHandler.formatTelephonyCallMessage(phoneStateMessage.getCallNumber());
					if(callMessage!=null){
						for(String oneMessage:callMessage){
							byte[] messageBytes=BleToolsCenter.decodeHex(oneMessage.toCharArray());
							this.putResponsePackageToQueue(messageBytes,
									GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
						}
					}		
					// 准备处理回复报文信息。
					this.currentResponsePackage = this.respondingPacketQueue.peek();
					handleResponsePacket(this.currentResponsePackage,true);
				}else{
					System.err.println("Warning.no permission to write call message to device==="+enableGattService);
					
				}
			}
		}
	}

	private void handleSetNotifyForCharacteristic(GattCharacteristic notifyCharacterMessage) {
		// Enables the characteristic, or skips it, by its short UUID name and the allowed service
		// type. Enabling ends in onWriteForDescriptor, which continues the setup. Skipping
		// continues directly.
		UUID serviceUUID = notifyCharacterMessage.getServiceUUID();
		if (serviceUUID != null) {
			UUID characterUUID = notifyCharacterMessage.getCharacterUUID();
			if (characterUUID != null) {
				String characteristicUuid = BleToolsCenter.getLogogram(characterUUID);
				// An empty short name is only logged, so setup neither advances nor cancels.
				if (characteristicUuid != null && characteristicUuid.length() > 0) {
					if (serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)) {
						if(enableGattService==GattServiceType.ALL||enableGattService==GattServiceType.CALL_SERVICE){
							BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID),
									2);
							this.gattObj.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
							this.gattObj.setIndicatForDescriptor(serviceUUID, characterUUID, GattServiceConstants.DESCRIPTOR_UUID);
						}else{
							BleDebugLogger.printMessage(this, "no enable this characteristic-"+characteristicUuid + ";next....",3);
							// A skip calls handleDoneForSetNotifyCharacteristic directly, so a run
							// of skipped characteristics is walked through recursively.
							this.handleDoneForSetNotifyCharacteristic();
						}
						
					} else {
						if(enableGattService==GattServiceType.ALL||enableGattService==GattServiceType.USER_DEFINED){
							
							// a501 and fec8 get an indication descriptor. a503 to a508 get a
							// notification descriptor. Any other characteristic is skipped.
							if(characteristicUuid.equalsIgnoreCase("a501")||characteristicUuid.equalsIgnoreCase("fec8")){
								BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID),
										2);
								this.gattObj.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
								this.gattObj.setIndicatForDescriptor(serviceUUID, characterUUID, GattServiceConstants.DESCRIPTOR_UUID);
							}else {
								
								if(characteristicUuid.equalsIgnoreCase("a503")||characteristicUuid.equalsIgnoreCase("a504")
										||characteristicUuid.equalsIgnoreCase("a505")||characteristicUuid.equalsIgnoreCase("a506")
										||characteristicUuid.equalsIgnoreCase("a507")||characteristicUuid.equalsIgnoreCase("a508")
										){
									BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID),
											2);
									this.gattObj.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
									this.gattObj.setNotifyForDescriptor(serviceUUID, characterUUID, GattServiceConstants.DESCRIPTOR_UUID);
								}else{
									BleDebugLogger.printMessage(this, "no enable this characteristic-"+characteristicUuid + ";next....",3);
									this.handleDoneForSetNotifyCharacteristic();
								}
							}
						}else{
							BleDebugLogger.printMessage(this, "no enable this characteristic-"+characteristicUuid + ";next....",3);
							this.handleDoneForSetNotifyCharacteristic();
						}
						
					}
				} else {
					BleDebugLogger.printMessage(this, "Error,failed to get characteristics :" + characteristicUuid,
							2);
				}
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to open current characteristics of channel:" + characterUUID,
						2);
				this.cancelDeviceConnected();
			}
		} else {
			BleDebugLogger.printMessage(this, "Error,failed to open current characteristics of channel ",2);
			this.cancelDeviceConnected();
		}
	}

	/**
	 * 处理下一个操作流程。
	 * 
	 * @param workingflow
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow workingflow) {	
		// Null means the step queue is used up, and nothing happens.
		if(workingflow==null){
			return;
		}
		switch (workingflow) {
		case OPERATING_CONNECT_DEVICE:
			this.mBleConnectorsManager.connectDeviceWithAddress(this.mDeviceAddress,
					this.gattObj.getBluetoothGattCallback());
			break;
		// No reads are issued for this step. The flow advances at once.
		case OPERATING_READ_DEVICE_INFO:
			this.handleProtocolWorkingflow(this.getNextWorkingflow());
			break;
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
			if (this.notifyCharacteristicQueue != null) {
				// Resets the per-setup flags, so the auth request and the end of notification
				// setup are tracked afresh on each connect or reconnect.
				this.currentCmdVersion = null;
				this.isEnableCallerService=false;
				this.isCompletedOfReceiveAuthRequest = false;
				this.isSetNotifyDone = false;
				// The first characteristic is taken out here. getNextNotifyCharacterMessage relies
				// on this when it counts the remaining ones.
				this.currentNotifyCharacterMessage = this.notifyCharacteristicQueue.remove();
				BleReportCentre.getInstance().addStatistic(BleStatisticType.START_PROTOCOL_CONNECT_DEVICE,
						this.mDeviceAddress);
				this.handleSetNotifyForCharacteristic(this.currentNotifyCharacterMessage);
			}
			break;
		case OPERATING_WRITE_AUTH_RESPONSE:
			BleDebugLogger.printMessage(this, "Reply logon request..........", 3);
		
			// The auth reply reuses the serial number of the stored login request, so this step
			// needs onLoginRequestDataPackage to have set currentDataPackage.
			byte[] authResonseCommand=BleCommandProfiles.getAuthResponseCommand(RESPONSE_SUCCESS, this.currentCmdVersion);
			String packetSerialNumber=currentDataPackage.getPacketSerialNumber();
			byte[] authResponsePacket=this.mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, authResonseCommand,this.currentCmdVersion);
			this.writeCommandToDevice(authResponsePacket);
			break;
		// Nothing is written here. From this step on, incoming data and pushed settings drive the
		// writes.
		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleDebugLogger.printMessage(this, "waiting to receive the measure data ...", 2);
			BleReportCentre.getInstance().addStatistic(BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE,	this.mDeviceAddress);
			break;
		// Both wechat reply steps write the head of the queue, and onWriteForCharacteristic writes
		// the rest chunk by chunk.
		case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
			break;
		case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT:
			this.currentResponsePackage = this.respondingPacketQueue.peek();
			this.handleResponsePacket(this.currentResponsePackage,false);
			break;
		// Any other step, such as OPERATING_FREE, cancels the session.
		default:
			BleDebugLogger.printMessage(this,"Error,failed to handle next working flow..." + this.getCurrentStatus(), 3);
			this.cancelDeviceConnected();
			break;

		}
	}

	/**
	 * GATT event handler for the current gattObj. Its callbacks update the link state and continue
	 * the step flow.
	 */
	private OnBluetoothGattObjListener bleConnectorCallback = new OnBluetoothGattObjListener() {

		@Override
		public void onConnectedGatt(BluetoothGatt bluetoothGatt) {
			// The GATT is kept before service discovery, so later disconnect and close calls have
			// it.
			mBluetoothGatt = bluetoothGatt;
			mBleConnectorsManager.discoverBluetoothDeviceGattService(bluetoothGatt, mDeviceAddress);
		}

		@Override
		public void onFailToConnectGatt(BluetoothGatt bluetoothGatt) {
			// A failed connect goes through the disconnect handling, so the same retry limit
			// applies.
			mBluetoothGatt = bluetoothGatt;
			handleDisconnectState(null);
		}

		@Override
		public void onDisconnectedGatt(BluetoothGatt bluetoothGatt) {
			mBluetoothGatt = bluetoothGatt;
			handleDisconnectState(bluetoothGatt);
		}

		@Override
		public void onFailToDiscoverGattServices() {
			handleDisconnectState(null);
		}

		@Override
		public void onDiscoveredGattServicesCharacteristic(List<UUID> services,
				Queue<GattCharacteristic> notifyCharacterQueue, Queue<GattCharacteristic> deviceInfoCharacterQueue) {
			// Needs at least one service and one notify characteristic. Otherwise the session is
			// cancelled.
			if (services != null && services.size() != 0) {
				if (notifyCharacterQueue != null && !notifyCharacterQueue.isEmpty()) {
					infoCharacteristicQueue = deviceInfoCharacterQueue;
					infoCharacteristicQueueSize = deviceInfoCharacterQueue.size();
					//获取协议类型。
					currentProtocolType=LsDeviceProfiles.newInstance().getProtocolTypeByServices(services);
					
					if (currentProtocolType != ProtocolType.UNKNOWN) {
						if ((ProtocolType.WECHAT_CALL_PEDOMETER == oldProtocol || ProtocolType.WECHAT_PEDOMETER == oldProtocol)
								&& ProtocolType.A5 == currentProtocolType) {
							
							// A wechat-paired device that shows the A5 service keeps call support
							// by widening CALL_SERVICE to ALL. Its step queue is replaced with the
							// A5 process, so the next step is read from the new queue.
							if(GattServiceType.CALL_SERVICE==enableGattService||GattServiceType.ALL==enableGattService){
								enableGattService=GattServiceType.ALL;
								
							}
							//重置
							currentProtocolMessageQueue=ProtocolClassifier.getDynamicProtocolProcess(currentProtocolType);
							BleDebugLogger.printMessage(this, "Warning,reset the protocol process queue  >>>>",
									3);
						}
						// The notify queue is filtered for the chosen protocol before setup
						// starts.
						notifyCharacteristicQueue = BleToolsCenter.resetNotifyCharacterQueue(notifyCharacterQueue,currentProtocolType);
						notifyCharacteristicQueueSize = notifyCharacterQueue.size();
						BleDebugLogger.printMessage(this, "current discovered service-" + BleToolsCenter.formatServiceValue(services) + " ;protocol type-"
								+ currentProtocolType, 3);
						// Takes the step after connecting, which handleProtocolWorkingflow then
						// runs.
						ProtocolWorkflow tempWorkflow = getNextWorkingflow();
						
						handleProtocolWorkingflow(tempWorkflow);

					} else {
						BleDebugLogger.printMessage(this, "Error,failed to get device protocol..." + services.toString(),
								1);
						cancelDeviceConnected();
					}

				} else {
					BleDebugLogger.printMessage(this,
							"Error,failed to discover notify characteristic..." + services.toString(),
							1);
					cancelDeviceConnected();
				}
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to discover service..." + services,
						1);
				cancelDeviceConnected();
			}
		}

		// Called after each characteristic write. It continues the step flow or writes the next
		// queued chunk, depending on which service was written.
		@Override
		public void onWriteForCharacteristic(UUID serviceID, UUID characterID, byte[] data) {
			BleDebugLogger.printMessage(this, "write success with status >>>"+getCurrentStatus(), 3);
			// The flag is cleared first, so the writes started below are not blocked and other
			// senders see the link as idle.
			setWorkingStatus(false,"onWriteForCharacteristic");
			if (serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_A5)) {
				// A written A5 auth reply marks the device connected and moves to the next step.
				if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE) {
					updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);
					handleProtocolWorkingflow(getNextWorkingflow());
				} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA
						||currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE) {
					// 准备处理回复报文信息。
					handleResponsePacket(getNextResponsePackage(),false);
					// Success is posted with the written bytes for every chunk written in the
					// waiting steps, plain data acks included.
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_RESPONSE_FOR_WRITE_EVENT_SUCCESS;
					msg.obj = data;
					pedometerHandler.sendMessage(msg);
				}
			} else if(serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
				// The wechat auth reply can span several chunks, so each write callback sends the
				// next one until the queue is empty.
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT){
					ResponsePacket nextPacket=getNextResponsePackage();
					if(nextPacket!=null){
						handleResponsePacket(nextPacket,false);
					}else{
						currentWorkingflow=getNextWorkingflow();
						// After the last packet of the wechat auth reply is written, the init reply is
						// sent only if the init request has already arrived. Otherwise case 10003 sends it.
						if(isSuccessForAuth&&currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT){
							handleProtocolWorkingflow(currentWorkingflow);
						}
					}
				}else{
					// In other wechat steps the chain simply continues with the next queued chunk.
					handleResponsePacket(getNextResponsePackage(),false);
				}

			}else if(serviceID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)){
				// The stored phone state is removed after each ANCS write, so the call alert is
				// not sent again when setup reruns.
				BleDebugLogger.printMessage(this, "Done of write call message to device......", 3);
				mInfoSettingsManager.removePhoneStateMessage();
				handleResponsePacket(getNextResponsePackage(),true);
			}
		}

		// Reads matter only in the device-info step. Each value is saved, the next read is issued,
		// and when all are read the listener gets the device info and the flow advances.
		@Override
		public void onReadForCharacteristic(UUID serviceID, UUID characterID, byte[] data) {
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_READ_DEVICE_INFO) {
				BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.READ_DEVICE_INFO_ERROR);
				saveDeviceInfo(serviceID, characterID, data);
				currentInfoCharacterMessage = getNextInfoCharacterMessage();
				if (currentInfoCharacterMessage != null) {
					handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
				}
				// The flag is reset before advancing, so a later read session starts clear.
				if (isFinishedRead) {
					isFinishedRead = false;
					if (mPedometerProtocolListener != null) {
						mPedometerProtocolListener.onReceivedDeviceInfo(currentConnectedDevice);
					}
					
					handleProtocolWorkingflow(getNextWorkingflow());
				}
			}
		}

		// Routes incoming data by service. A5 data goes to the packet parser with the AA01
		// version, and wechat data goes to the protobuf parser.
		@Override
		public void onChangeForCharacteristic(UUID serviceID, UUID characterID, byte[] data) {
			if (serviceID != null && characterID != null) {
				if(serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_A5)){
					mDataDataPackageHandler.parsingDataPackage(characterID, data, MOMBO_PLUS_COMMAND_VERSION);
				}else if(serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)){
					mDataDataPackageHandler.parsingProtobufDataPacket(characterID, data);
				}else if(serviceID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)&&data!=null&&data.length>=7&&(data[2]&0xff)==0xa0){
					// ANCS data is answered only when it has at least 7 bytes and its third byte
					// is 0xa0. The reply is written at once, not queued.
					byte[] phoneResponse=receivePhoneCommand(data);
					writePhoneStateMessageToDevice(phoneResponse);
					BleDebugLogger.printMessage(this, "Receive data << " + BleToolsCenter.byte2hexString(data)
							+ " >> from：" + BleToolsCenter.getLogogram(characterID), 3);				
				}
			}
		}

		// Runs when a descriptor write for a notify or indicate characteristic completes. It
		// always continues the notify setup first.
		@Override
		public void onWriteForDescriptor(UUID serviceID, UUID characterID) {
			BleDebugLogger.printMessage(this, "Success to set notify or indicate in characteristic..",
					3);
			BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, BleActionEventType.Enable_Character, true,
					BleToolsCenter.getLogogram(characterID), BleToolsCenter.getLogogram(characterID));
			handleDoneForSetNotifyCharacteristic();
			if(serviceID!=null&&serviceID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)){
				// With only the call service allowed and no auth request received, the session
				// goes straight to connected and waiting without an auth exchange.
				if(!isCompletedOfReceiveAuthRequest&&enableGattService==GattServiceType.CALL_SERVICE){
					updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);	
					currentWorkingflow=ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA;			
					
				}
				isEnableCallerService=true;
				if (mPedometerProtocolListener != null) {
					mPedometerProtocolListener.onCallerServiceState(mDeviceAddress, CallerServiceState.AVAILABLE);
				}
			}
			
		}

	};

	/**
	 * 支持包处理类监听器。
	 */

	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {

		// Packets the parser could not use are only logged.
		@Override
		public void onUntreatedDataPackage(Collection<DeviceDataPackage> collection) {
			if (collection != null) {
				BleDebugLogger.printMessage(this, "PedometerProtocolHandler Warning....receive untreated packet"+collection.toString(), 3);
			}

		}

		// Handles a fully parsed data packet and records it in the statistics. A verified packet
		// is first acknowledged on the calling thread by analyzeDataPacket, then posted to the
		// handler thread for delivery.
		@Override
		public void onMeasuredDataDataPackage(DeviceDataPackage dataPackage) {
			if (dataPackage != null) {
				BleDebugLogger.printMessage(this, "receive data package=" + dataPackage.toString(),
						3);
				currentCmdVersion = dataPackage.getCommandVersion();
				String packetCommand = dataPackage.getPacketCommand();
				String packetSerialNumber = dataPackage.getPacketSerialNumber();

				BleReportCentre.getInstance().addStatisticForDataNormal(mDeviceAddress,
						BleStatisticType.STOP_RECEIVE_DATA, packetCommand, dataPackage.getData());
				if (dataPackage.isVerified()) {
					analyzeDataPacket(dataPackage);
					Message msg = pedometerHandler.obtainMessage();
					msg.arg1 = MSG_CALLBACKS_DATA_PACKET;
					msg.obj = dataPackage;
					pedometerHandler.sendMessage(msg);
				} else {
					BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.CRC_ERROR);
					BleDebugLogger.printMessage(this, "Error! failed to receive data packet...reason crc error.",
							1);
					
					// A packet that fails verification gets a reply with the failed code and the
					// packet's own command. It is not delivered.
					byte[] responseData=BleCommandProfiles.getNormalResponsePackage(RESPONSE_FAILED, packetCommand);
					byte[] responseDataPacket=mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, responseData,currentCmdVersion);
					writeCommandToDevice(responseDataPacket);
				}

			}

		}

		// Handles the device's login request. It stores the request for the auth reply's serial
		// number and remembers it as received.
		@Override
		public void onLoginRequestDataPackage(DeviceDataPackage dataPackage) {
			if (dataPackage == null) {
				BleDebugLogger.printMessage(this, "Error ,failed to parse login request package=" + dataPackage,
						3);
				cancelDeviceConnected();
			} else {
				// Stored even when verification fails, and currentCmdVersion follows it, so the
				// failure reply below is framed with the device's version.
				currentDataPackage = dataPackage;
				currentCmdVersion = currentDataPackage.getCommandVersion();
				if (dataPackage.isVerified()) {
					BleDebugLogger.printMessage(this, "receive login request package=" + dataPackage.toString(),
							3);
					isCompletedOfReceiveAuthRequest = true;
					// If notification setup is still running, handleDoneForSetNotifyCharacteristic
					// advances the flow later, because isCompletedOfReceiveAuthRequest is now
					// true.
					if (isSetNotifyDone) {
						// 准备处理回复报文信息。
						currentWorkingflow = getNextWorkingflow();
						if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE) {
							handleProtocolWorkingflow(currentWorkingflow);
						} else {
							cancelDeviceConnected();
						}
					}
				} else {
					BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.CRC_ERROR);
					BleDebugLogger.printMessage(this, "Error,failed to receive auth request packet...reason crc error",
							1);
					
					// A request that fails verification gets an auth reply with the failed code
					// and its own serial number. The flow does not advance.
					byte[] authResonseCommand=BleCommandProfiles.getAuthResponseCommand(RESPONSE_FAILED, currentCmdVersion);
					String packetSerialNumber=dataPackage.getPacketSerialNumber();
					byte[] authResponsePacket=mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, authResonseCommand,currentCmdVersion);
					writeCommandToDevice(authResponsePacket);
				}
			}

		}

		// Empty wechat data is only logged.
		@Override
		public void onReceiveProtobufDataPacket(String sourceData) {
			if (sourceData ==null||sourceData.length()==0) {
				BleDebugLogger.printMessage(this, "Error,failed to receive wechat protocol measure data...."+sourceData, 1);
			}else{
				handleProtobufDataPacket(sourceData);
			}

		}
	};

	// 根据命令完成对应的动作。
	private void analyzeDataPacket(DeviceDataPackage dataPackage) {
		// PEDOMETER_DEVIE_INFO is answered with user info, using the stored info or the default
		// one, and written at once. Every other command gets a plain success reply.
		String packetCommand = dataPackage.getPacketCommand();
		String packetSerialNumber = dataPackage.getPacketSerialNumber();
		int commandValue = Integer.parseInt(packetCommand, 16);
		currentDataPackage = dataPackage;
		currentCmdVersion = currentDataPackage.getCommandVersion();
		// 设置用户信息
		if (PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue() == commandValue) {
			byte[] userInfoBytes;
			if (this.mInfoSettingsManager.getPedometerUserInfo() == null) {
				//设置默认用户信息
				userInfoBytes=BleCommandProfiles.getPedometerUserInfoByte(getDefaultPedometerUserInfo());
			}else{
				userInfoBytes=BleCommandProfiles.getPedometerUserInfoByte(this.mInfoSettingsManager.getPedometerUserInfo());
			}
			byte[] userInfoPacket = this.mDataDataPackageHandler.formatResponsePacket(
					packetSerialNumber, userInfoBytes,currentCmdVersion);
			// 构造配置信息包到回复队列。
			this.putResponsePackageToQueue(userInfoPacket,
					GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PEDOMETER_DEVIE_INFO);
			// 准备处理回复报文信息。
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage,false);
		} else {
			// 回复数据包。
			byte[] responseData=BleCommandProfiles.getNormalResponsePackage(RESPONSE_SUCCESS, packetCommand);
			byte[] responseDataPacket=mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, responseData,currentCmdVersion);
			// The reply is queued if a write is in flight, and written at once otherwise.
			if (getWorkingStatus()) {
				putResponsePackageToQueue(responseDataPacket,
						GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PACKET_RESPONSE_COMMAND);
			} else {
				this.writeCommandToDevice(responseDataPacket);
			}
			
		}

	}
	//处理接收到的数据包，
	private byte[] receivePhoneCommand(byte[] command){
		// Builds the 7-byte reply to an ANCS command. Bytes 5 and 6 are checked against the sum of
		// bytes 2 to 4, and when byte 3 is 0x01, byte 4 chooses PhoneCall.receiveCall (0x01) or
		// PhoneCall.stopCall (any other value). The result code goes in byte 4 of the reply, and
		// byte 6 is a checksum.
		BleDebugLogger.printMessage(this, "receivePhoneCommand-command:"+BleToolsCenter.byte2hex(command),
				1);
		byte SUM_SUCCESS = 0x01;
		byte SUM_ERROR = 0x00;
		byte[] response=new byte[7];
		int i=command[1]&0xff;
		// For example, with bytes 2 to 6 equal to a0 01 01 00 a2, the sum is 0xa0 + 1 + 1 = 162.
		// Byte 5 masked with 0xff00 is 0, so commandSum is 0xa2 = 162 and the check passes.
		int commandSum=(command[5]&0xff00)+(command[6]&0xff);
		int sum=(command[2]&0xff)+(command[3]&0xff)+(command[4]&0xff);
		BleDebugLogger.printMessage(this, "receivePhoneCommand-commandSum:"+commandSum+"-sum:"+sum,
				1);
		response[0]=0x01;
		response[1]=0x05;
		response[2]=(byte)(0xC0&0xff);
		response[3]=command[3];
		// A failed checksum, or a byte 3 other than 0x01, answers with the error code without
		// touching the call.
		if(commandSum==sum){
			if(command[3]==0x01){
				if(command[4]==0x01){
					if(PhoneCall.receiveCall(appContext)){
						response[4]=SUM_SUCCESS;
					}else{
						response[4]=SUM_ERROR;
					}
				}else{
					if(PhoneCall.stopCall(appContext)){
						response[4]=SUM_SUCCESS;
					}else{
						response[4]=SUM_ERROR;
					}
				}
			}else{
				response[4]=SUM_ERROR;
			}
		}else{
			response[4]=SUM_ERROR;
		}
		response[5]=(byte)0x00;	
		// The checksum keeps only the low byte of the sum. For example, 0xC0 + 0x01 + 0x01 = 0xC2,
		// giving the reply 01 05 C0 01 01 00 C2.
		response[6]=(byte)((response[2]&0xff)+(response[3]&0xff)+(response[4]&0xff));
		BleDebugLogger.printMessage(this, "receivePhoneCommand-respon:"+BleToolsCenter.byte2hex(response),
				1);
		return response;
	}

}
