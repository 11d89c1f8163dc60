/*
 * Drives a BLE firmware upgrade as a chain of ProtocolWorkflow steps taken from a ProtocolMessage
 * queue, where each step is started by handleProtocolWorkingflow and advanced by a GATT callback.
 * autoConnectWithDevice hands the image to UpgradeFileProcessor and starts scanning. Scan results
 * either connect normally to send the enter-upgrade-mode response packets, or connect to the
 * device advertising in upgrade mode with a fresh upgrade queue. After discovery, notify
 * characteristics are enabled one per descriptor-write confirmation. Write confirmations and
 * control-point notifications then step through start, init, image size, firmware frames, validate
 * and activate. The GATT callbacks, dfuHandlerThread and the rescan Timer all share the workflow
 * fields, and outcomes are reported through OnDfuHandlerListener.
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
import com.calrovia.ble.bean.GattServiceConstants;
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

@SuppressLint("InlinedApi")
public class DfuHandler {
	private static final String TAG = DfuHandler.class.getSimpleName();
	/**
	 * handleDisconnectState retries while reconnectCount is below this, so a disconnect during the
	 * connect or notify-setup steps is retried up to three times before the upgrade is abandoned.
	 */
	private final static int ENABLE_RECONNECT_COUNT = 3;
	/**
	 * Sent to the device in the init command as the packet receipt interval.
	 * handleWriteResponseForNormalUpgrade also pauses after every 10th frame until a
	 * DFU_OP_CODE_PACKET_RECEIPT_NOTIFY arrives.
	 */
	private final static int MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL = 10;

	/**
	 * Control-point op codes go in byte 0 of each command. A DFU_OP_CODE_RESPONSE_CODE
	 * notification carries the answered op code in byte 1, and onChangeForCharacteristic
	 * dispatches on that byte.
	 */
	protected final static int DFU_OP_CODE_START_DFU = 0x01;

	protected final static int DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE = 0x03;

	protected final static int DFU_OP_CODE_VALIDATE = 0x04;

	protected final static int DFU_OP_CODE_ACTIVATE_AND_RESET = 0x05;

	protected final static int DFU_OP_CODE_PACKET_RECEIPT_NOTIFY_REQ = 0x08;

	protected final static int DFU_OP_CODE_RESPONSE_CODE = 0x10;

	protected final static int DFU_OP_CODE_PACKET_RECEIPT_NOTIFY = 0x11;

	/**
	 * The caller's updateModel is sent unchanged as the second byte of the start DFU command.
	 */
	protected final static int UPDATE_MODEL_BOOTLOADER = 0x01;
	protected final static int UPDATE_MODEL_SOFT_DEVICE = 0x02;
	protected final static int UPDATE_MODEL_APPLICATION = 0x04;

	/**
	 * Message kinds for WriteFileDataHandler are carried in msg.arg1, not msg.what.
	 */
	private static final int MSG_WRITE_FILE_DATA = 4;

	private static final int MSG_START_SCAN = 5;

	private static final int MSG_NORMAL_MODE_CONNECT = 1;
	private static final int MSG_NORMAL_UPGRADE_MODE_CONNECT = 2;

	private OnDfuHandlerListener mDfuHandlerListener;
	/**
	 * Head of respondingPacketQueue that is currently being written. getNextResponsePackage
	 * removes it by identity before peeking the next packet.
	 */
	private ResponsePacket currentResponsePackage;
	private BleConnectorsManager mBleConnectorsManager;
	private DeviceConnectState currentConnectState;
	private String mDeviceAddress;
	/**
	 * current working status
	 */
	private HandlerWorkingStatus currentWorkingStatus;
	/**
	 * current working flow
	 */
	private ProtocolWorkflow currentWorkingflow;
	/**
	 * current type of profiles/protocol
	 */
	private ProtocolType currentProtocolType;
	/**
	 * A thread for writing data to pedometer
	 */
	private HandlerThread dfuHandlerThread;

	/**
	 * Runs on dfuHandlerThread; scan starts, upgrade-mode connects and every image frame write are
	 * posted here instead of running on the caller's or callback's thread.
	 */
	private Handler dfuHandler;
	/**
	 * One-shot timer that posts MSG_START_SCAN again if no usable advertisement arrives within 10
	 * s; it is replaced on every scan start.
	 */
	private Timer reScanTimer;
	/**
	 * notify characteristics waiting to be enabled
	 */
	private Queue<GattCharacteristic> notifyCharacteristicQueue;
	/**
	 * Hex-string packets of at most 40 characters (20 bytes) for the write characteristic.
	 * putResponsePackageToQueue fills it, and one packet is written per write confirmation.
	 */
	private Queue<ResponsePacket> respondingPacketQueue;
	/**
	 * Stays at the head of notifyCharacteristicQueue until its descriptor write is confirmed, then
	 * is removed by getNextNotifyCharacterMessage.
	 */
	private GattCharacteristic currentNotifyCharacterMessage;
	private UpgradeFileProcessor fileProcessor;
	private DataPackageHandler mDataDataPackageHandler;
	/**
	 * Counts retries in handleDisconnectState; connectWithDevice resets it to 0, which is why the
	 * retry path restores it after reconnecting.
	 */
	private int reconnectCount;
	/**
	 * Becomes true when no notify characteristic is left to enable. Upgrade-mode and start-DFU
	 * commands are sent only after that.
	 */
	private boolean isSetNotifyDone;
	private boolean isFinishedResponse;
	/**
	 * Set by a receipt notification and cleared each time a frame is scheduled; after every 10th
	 * frame write, the next frame goes out only if it is true.
	 */
	private boolean isResponseForNext;
	/**
	 * Set after a write is accepted and cleared on the write confirmation. It is only touched
	 * through the synchronized accessors, because GATT callbacks and the handler thread both reach
	 * it.
	 */
	private boolean isWriting;
	/**
	 * Size recorded at discovery. getNextNotifyCharacterMessage uses it to tell a single-entry
	 * queue that has already been drained from an empty one.
	 */
	private int notifyCharacteristicQueueSize;
	/**
	 * Set once the type 10001 request has been answered. Both this and isSetNotifyDone must hold
	 * before the upgrade-mode command is written, whichever finishes last.
	 */
	private boolean isCompletedOfReceiveAuthRequest;
	/**
	 * Image frames from UpgradeFileProcessor; each write takes index 0, so its size is the number
	 * of frames still to send.
	 */
	private List<byte[]> mFileDataList;
	private int upgradeFileSize;
	private int mPacketCount;
	private File mImageFile;
	/**
	 * Set when the device acknowledges the receive-firmware-image op code. The validate command is
	 * sent only once this ack and the last frame write have both happened, in either order.
	 */
	private boolean isReceiveVallData;
	/**
	 * Frames written since the last receipt notification, which resets it to 0.
	 */
	private int maxFrameIndex;
	/**
	 * Set by the first advertisement that passes the scan listener's checks; the rescan timer
	 * restarts scanning only while it is false.
	 */
	private boolean isScannedResponse;
	private BluetoothGatt mBluetoothGatt;
	private UUID currentNotifyCharacteristic;
	/**
	 * Set by isUpgradeMode when the device keeps the target address and advertises a name starting
	 * with "LsDfu". In that mode disconnects cycle the Bluetooth adapter instead of rescanning.
	 */
	private boolean isOldUpgradeMode;
	private DeviceUpgradeStatus currentUpgradeStatus;
	private int mUpdateModel;
	private String mCheckModel;
	/**
	 * next step queue for each protocol request
	 */
	private Queue<ProtocolMessage> currentProtocolMessageQueue;
	/**
	 * current protocol request
	 */
	private ProtocolMessage currentProtocolMessage;
	/**
	 * Source object of bluetooth GATT module
	 */
	private BluetoothGattObj gattObj;

	/**
	 * Parsing and the start DFU confirmation can finish in either order. If the flow already
	 * stopped at the image size step waiting for the file, this listener resumes it.
	 */
	private OnUpgradeFileProcessorListener mFileProcessorListener = new OnUpgradeFileProcessorListener() {

		@Override
		public void onFileProcessorResults(int fileSize, List<byte[]> filePacket, int packetCount, byte[] crcValue) {
			if (filePacket != null && filePacket.size() != 0) {
				BleDebugLogger.printMessage(this, "Upgrade Process >> Success to parse the hex file,size=" + fileSize + "; packetCount=" + packetCount, 3);

				mFileDataList = filePacket;
				upgradeFileSize = fileSize;
				mPacketCount = packetCount;
				if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_IMAGE_SIZE_COMMAND) {
					handleProtocolWorkingflow(currentWorkingflow);
				}
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to parse the hex file...", 3);
				// Error code 2 reports that the image could not be parsed into any packets.
				updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 2);
			}
		}

	};

	private OnScanResultsListener onScanResultsListener = new OnScanResultsListener() {

		@Override
		public void onScanResults(String name, String address, byte[] scanRecord, int rssi) {
			if (address == null || address.length() <= 0) {
				return;
			}
			if (scanRecord == null || scanRecord.length <= 0) {
				return;
			}
			// Set for any advertisement that passes the two checks above, not only the target's,
			// and the rescan timer is cancelled with it.
			isScannedResponse = true;

			if (reScanTimer != null) {
				reScanTimer.cancel();
			}
			String broadcastName = BleToolsCenter.parseCompleteLocalName(scanRecord);

			// The upgrade-mode check runs first, because an upgrade-mode device may advertise
			// under the target address itself.
			if (isUpgradeMode(mDeviceAddress, address, broadcastName)) {
				BleDebugLogger.printMessage(this, "Success to find the device broadacast with upgrade mode...." + address, 3);
				// connectWithDevice refuses to run unless the status is FREE_STATUS, so the status
				// is reset before the connect is queued.
				currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
				Message msg = dfuHandler.obtainMessage();
				/** connect device with mac */
				msg.arg1 = MSG_NORMAL_UPGRADE_MODE_CONNECT;
				msg.obj = address;
				dfuHandler.sendMessage(msg);
			} else {
				// Same address with a normal name means the device has not entered upgrade mode
				// yet, so the head of the caller's queue is run directly.
				if (address.equalsIgnoreCase(mDeviceAddress)) {
					BleDebugLogger.printMessage(this, "Success to find the device broadacast with normal mode...." + address, 3);

					currentUpgradeStatus = DeviceUpgradeStatus.UNKNOWN;
					/** connect device with mac */
					Message msg = dfuHandler.obtainMessage();
					msg.arg1 = MSG_NORMAL_MODE_CONNECT;
					msg.obj = address;
					dfuHandler.sendMessage(msg);
				}
			}

		}
	};

	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {

		@Override
		public void onReceiveProtobufDataPacket(String sourceData) {
			if (sourceData == null || sourceData.length() == 0) {
				BleDebugLogger.printMessage(this, "Error,failed to receive wechat protocol measure data...." + sourceData, 1);
				return;
			}
			handleProtobufDataPacket(sourceData);
		}

	};

	/**
	 * Callback listener of the bluetooth gatt object
	 */
	private OnBluetoothGattObjListener bleConnectorCallback = new OnBluetoothGattObjListener() {

		/**
		 * Connect state callback
		 */
		public void onConnectedGatt(BluetoothGatt bluetoothGatt) {
			// Service discovery follows every successful connection; its result comes back in
			// onDiscoveredGattServicesCharacteristic.
			mBluetoothGatt = bluetoothGatt;
			mBleConnectorsManager.discoverBluetoothDeviceGattService(bluetoothGatt, mDeviceAddress);
		}

		/**
		 * Connect state callback
		 */
		public void onFailToConnectGatt(BluetoothGatt bluetoothGatt) {
			mBluetoothGatt = bluetoothGatt;
			// Passing null keeps the app-cancel branch of handleDisconnectState from closing a
			// gatt for a connection that never came up.
			handleDisconnectState(null);
		}

		/**
		 * Connect state callback
		 */
		public void onDisconnectedGatt(BluetoothGatt bluetoothGatt) {
			mBluetoothGatt = bluetoothGatt;
			handleDisconnectState(bluetoothGatt);
		}

		/**
		 * Discover service callback
		 */
		public void onFailToDiscoverGattServices() {
			handleDisconnectState(null);
		}

		/**
		 * Change value callback for Characteristic
		 */
		public void onChangeForCharacteristic(UUID serviceID, UUID characterID, byte[] data) {
			if (serviceID == null || characterID == null) {
				return;
			}
			// Notifications on the protobuf service are reassembled by DataPackageHandler, which
			// calls handleProtobufDataPacket once a full packet is ready.
			if (serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
				/**
				 * Wechat protocol
				 */
				mDataDataPackageHandler.parsingProtobufDataPacket(characterID, data);
			} else {
				if (serviceID.equals(GattServiceConstants.DEVICE_DFU_SERVICE_UUID)) {
					BleDebugLogger.printMessage(this, "Receive Dfu command Data:" + BleToolsCenter.byte2hexString(data), 1);
					// Byte 1 of a response names the acknowledged op code. Start DFU and validate
					// acks advance the flow. A receive-image ack only records the fact, and sends
					// validate if the last frame was already written and the flow is waiting at
					// the validate step.
					if (data[0] == DFU_OP_CODE_RESPONSE_CODE) {
						if (data[1] == DFU_OP_CODE_START_DFU) {
							handleProtocolWorkingflow(getNextWorkingflow());
						} else if (data[1] == DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE) {
							isReceiveVallData = true;
							if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND) {
								handleProtocolWorkingflow(currentWorkingflow);
							}
						} else if (data[1] == DFU_OP_CODE_VALIDATE) {
							handleProtocolWorkingflow(getNextWorkingflow());
						}

					} else if (data[0] == DFU_OP_CODE_PACKET_RECEIPT_NOTIFY) {
						// A receipt notification resets the frame counter and resumes a write
						// paused at a 10-frame boundary, as long as frames remain.
						isResponseForNext = true;
						maxFrameIndex = 0;
						if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE && mFileDataList.size() > 0) {
							handleProtocolWorkingflow(currentWorkingflow);
						}

					}
				}
			}
		}

		/**
		 * write value callback for Characteristic
		 */
		public void onWriteForCharacteristic(UUID serviceID, UUID characterID, byte[] data) {
			BleDebugLogger.printMessage(this, "write success with status—" + getCurrentStatus(), 3);
			// Clearing the in-flight flag comes first; then the next packet or DFU step is chosen
			// by which service the confirmed write belonged to.
			setWorkingStatus(false, "onWriteForCharacteristic fee7...");
			if (serviceID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
				handleResponsePacket(getNextResponsePackage(), false);
			} else if (serviceID.equals(GattServiceConstants.DEVICE_DFU_SERVICE_UUID)) {
				handleWriteResponseForNormalUpgrade();
			}

		}

		public void onWriteForDescriptor(UUID serviceID, UUID characterID) {
			// Each confirmed descriptor write moves on to the next notify characteristic, so
			// characteristics are enabled strictly one at a time.
			handleDoneForSetNotifyCharacteristic();
		}

		/**
		 * The callback for discover service,start set notify
		 */
		public void onDiscoveredGattServicesCharacteristic(List<UUID> services, Queue<GattCharacteristic> notifyCharacterQueue, Queue<GattCharacteristic> deviceInfoCharacterQueue) {
			if (services == null || services.size() == 0) {
				BleDebugLogger.printMessage(this, "Error,failed to discover service..." + services, 1);
				cancelDeviceConnected();
				return;
			}
			if (notifyCharacterQueue == null || notifyCharacterQueue.isEmpty()) {
				BleDebugLogger.printMessage(this, "Error,failed to discover notify characteristic..." + services.toString(), 1);
				cancelDeviceConnected();
				return;
			}
			for (GattCharacteristic msg : notifyCharacterQueue) {
				BleDebugLogger.printMessage(this, "source notify characteristic :" + msg.toString(), 3);
			}
			/**
			 * get current protocol type
			 */
			currentProtocolType = LsDeviceProfiles.newInstance().getProtocolTypeByServices(services);
			/**
			 * Set target pedometer for on-line status
			 */
			if (currentProtocolType != ProtocolType.UNKNOWN) {
				// The discovered queue is kept by reference and drained as each characteristic is
				// enabled.
				notifyCharacteristicQueue = notifyCharacterQueue;
				notifyCharacteristicQueueSize = notifyCharacterQueue.size();
				updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);

				BleDebugLogger.printMessage(this, "current discovered service-" + services.toString() + " ;protocol type-" + currentProtocolType, 3);
				// Leaves the connect step; the next queued step is run, normally the notify setup.
				handleProtocolWorkingflow(getNextWorkingflow());
			} else {
				cancelDeviceConnected();
			}
		}
	};

	/**
	 * The handler thread is started here, so dfuHandler exists before autoConnectWithDevice posts
	 * its first message.
	 */
	public DfuHandler(Context appContext, OnDfuHandlerListener dfuHandlerListener) {
		mDfuHandlerListener = dfuHandlerListener;
		mBleConnectorsManager = BleConnectorsManager.getInstance();
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentProtocolMessageQueue = null;
		currentProtocolMessage = null;
		mDataDataPackageHandler = new DataPackageHandler(onDataPackageHandlerListener);
		dfuHandlerThread = new HandlerThread("PedometerHandler");
		dfuHandlerThread.start();
		dfuHandler = new WriteFileDataHandler(dfuHandlerThread.getLooper());

		fileProcessor = new UpgradeFileProcessor(mFileProcessorListener);
		setWorkingStatus(false, "new instance");
	}

	/**
	 * Starts an upgrade: it is ignored unless the handler is in FREE_STATUS. It prepares the gatt
	 * object, sends the file to the parser (result via mFileProcessorListener), stores the
	 * caller's queue and posts a scan; connecting happens later from the scan listener.
	 */
	public void autoConnectWithDevice(String address, Queue<ProtocolMessage> uploadingMessageQueue, File upgradeFile, int updateModel, String checkModel) {
		if (address == null || uploadingMessageQueue == null || currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + ((address == null) ? true : false), 1);
			return;
		}
		// Attaches this handler's callback to the gatt object for the address before any scan
		// result can trigger a connect.
		initBluetoothObject(address);
		respondingPacketQueue = new LinkedList<ResponsePacket>();
		mFileDataList = null;
		mImageFile = upgradeFile;
		// The upper-cased name is only used in the log line below.
		String fileName = upgradeFile.getName().toUpperCase();

		mUpdateModel = updateModel;
		mCheckModel = checkModel;
		BleDebugLogger.printMessage(this, "Upgrade Process >> hex file name=" + fileName + ";update model=" + mUpdateModel + ";check model=" + checkModel, 3);
		fileProcessor.handleHexFile(mImageFile);
		// Setting DATA_UPLOAD_STATUS here means a second call is rejected until
		// cancelDataUploadingProcess frees the handler.
		currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		currentProtocolMessageQueue = uploadingMessageQueue;
		isSetNotifyDone = false;
		setWorkingStatus(false, "search device broadcast");
		mDeviceAddress = address;
		BleDebugLogger.printMessage(this, "search deivce broadacast--target[" + address + "]", 1);
		reconnectCount = 0;
		Message msg = dfuHandler.obtainMessage();
		/** start scan device */
		msg.arg1 = MSG_START_SCAN;
		dfuHandler.sendMessage(msg);

	}

	/**
	 * Reaching the waiting-to-receive step counts as success (code 0); disconnecting at any
	 * earlier step reports failure with code 6.
	 */
	public void disconnectWithDevice() {
		if (currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS, 0);
		} else {
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 6);
		}
		cancelDeviceConnected();
	}

	public DeviceConnectState getConnectState() {
		return currentConnectState;
	}

	/**
	 * Synchronized because the flag is written from GATT callbacks and read and written from the
	 * handler thread.
	 */
	private synchronized void setWorkingStatus(boolean newStatus, String msg) {
		BleDebugLogger.printMessage(this, "set status is working...." + msg, 3);
		isWriting = newStatus;
	}

	private synchronized boolean getWorkingStatus() {
		return isWriting;
	}

	/**
	 * Dispatches on msg.arg1; every case runs on dfuHandlerThread.
	 */
	private class WriteFileDataHandler extends Handler {

		public WriteFileDataHandler(Looper myLooper) {
			super(myLooper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case MSG_NORMAL_MODE_CONNECT:
				/** Connect device with mac */
				mBleConnectorsManager.stopScanning();
				// The caller's queue head becomes the current step and is executed directly; later
				// steps advance through getNextWorkingflow.
				currentProtocolMessage = currentProtocolMessageQueue.remove();
				currentWorkingflow = currentProtocolMessage.getOperatingDirective();
				handleProtocolWorkingflow(currentWorkingflow);
				break;
			case MSG_NORMAL_UPGRADE_MODE_CONNECT:
				/** Connect device in upgrade mode */
				mBleConnectorsManager.stopScanning();
				String targetAddress = (String) msg.obj;
				// The caller's queue is replaced with a fresh upgrade queue from
				// ProtocolClassifier, and connectWithDevice runs its first step.
				connectWithDevice(targetAddress, ProtocolClassifier.initUpgradeProcessMessagesQueueForNormalDevice());
				break;
			case MSG_START_SCAN:
				/** start scan device */
				isScannedResponse = false;
				mBleConnectorsManager.stopScanning();
				mBleConnectorsManager.startScanning(onScanResultsListener);
				// A delay of 0 gives a 10000 ms wait before the rescan check.
				initReScanTimer(0);
				break;
			case MSG_WRITE_FILE_DATA:
				/** Start write file data to pedometer follow protocol */
				if (currentProtocolType == ProtocolType.UPGRADE) {
					writeCommandToDevice(mFileDataList.remove(0), GattServiceConstants.DEVICE_DFU_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				} else if (currentProtocolType == ProtocolType.APOLLO_UPGRADE) {
					writeCommandToDevice(mFileDataList.remove(0), GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}

				break;
			}
		}

	}

	/**
	 * Keeps one BluetoothGattObj per address. An existing one has its gatt closed and is reused
	 * with this handler's callback; otherwise a new object is built and registered with the
	 * manager.
	 */
	private void initBluetoothObject(String address) {
		BluetoothObject bluetoothObj = mBleConnectorsManager.getBluetoothObject(address);
		if (bluetoothObj != null && bluetoothObj.getGattObj() != null) {
			BleDebugLogger.printMessage(this, "Warning,repeat connection with bluetooth obj:" + bluetoothObj.toString(), 1);
			mBleConnectorsManager.closeBluetoothGatt(bluetoothObj.getGattObj().getBluetoothGatt(), address);
			gattObj = bluetoothObj.getGattObj();
			gattObj.setConnectorCallback(bleConnectorCallback);
		} else {
			gattObj = new BluetoothGattObj(bleConnectorCallback);
			BluetoothObject newBluetoothObj = new BluetoothObject();
			newBluetoothObj.setGattObj(gattObj);
			newBluetoothObj.setMacAddress(address);
			mBleConnectorsManager.addBluetoothObject(newBluetoothObj);
		}
	}

	/**
	 * Connect with pedometer specified by mac address
	 */
	private void connectWithDevice(String address, Queue<ProtocolMessage> uploadingMessageQueue) {
		if (address == null || uploadingMessageQueue == null || currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + ((address == null) ? true : false), 1);
			return;
		}
		currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
		respondingPacketQueue = new LinkedList<ResponsePacket>();

		currentProtocolMessageQueue = uploadingMessageQueue;
		isSetNotifyDone = false;
		setWorkingStatus(false, "connect deivce");
		mDeviceAddress = address;
		BleDebugLogger.printMessage(this, "connect target address - " + address, 1);
		reconnectCount = 0;
		/** Set current working step */
		currentProtocolMessage = currentProtocolMessageQueue.remove();
		currentWorkingflow = currentProtocolMessage.getOperatingDirective();
		handleProtocolWorkingflow(currentWorkingflow);

	}

	private void updatePedometerConnectState(DeviceConnectState state) {
		currentConnectState = state;
	}

	/**
	 * Handle disconnect state
	 */
	private void handleDisconnectState(BluetoothGatt gatt) {

		// Every disconnect is logged as an abnormal-disconnect event, including expected ones.
		BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, BleActionEventType.Abnormal_Disconnect, true, getCurrentStatus(), null);
		if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS && (currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)) {
			BleDebugLogger.printMessage(this, "try to reconnect upload device......", 3);
			// Must be FREE_STATUS before connectWithDevice, whose guard would otherwise reject the
			// retry.
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			if (reconnectCount < ENABLE_RECONNECT_COUNT) {
				mBleConnectorsManager.cancelBluetoothDeviceConnection(gattObj.getBluetoothGatt(), mDeviceAddress);
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
				BleDebugLogger.printMessage(this, "try to reconnect device with mac now=" + mDeviceAddress + " ;count=" + reconnectCount, 3);
				// connectWithDevice resets reconnectCount to 0, so the incremented value is saved
				// first. For example, count 1 becomes 2 and is restored after the reconnect; when
				// count reaches 3 the else branch gives up.
				int nextReconnectCount = reconnectCount + 1;
				// Every retry restarts with the enter-upgrade-mode queue, whichever queue was
				// running when the link dropped.
				Queue<ProtocolMessage> dfuMessageQueue = ProtocolClassifier.initEnterUpgradeModeMessagesQueue();
				connectWithDevice(mDeviceAddress, dfuMessageQueue);
				reconnectCount = nextReconnectCount;
			} else {
				BleDebugLogger.printMessage(this, "Warning,failed to reconnect device with mac=" + mDeviceAddress + " ;count=" + reconnectCount, 3);
				mBleConnectorsManager.onConnectBluetoothDevice(mBluetoothGatt);
				cancelDeviceConnected();
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
			}

		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
			BleDebugLogger.printMessage(this, "Success to enter the upgrade mode....", 3);
			// Recorded so that, in the old mode, the disconnect caused by the adapter restart is
			// ignored by the last branch.
			currentUpgradeStatus = DeviceUpgradeStatus.ENTER_UPGRADE_MODE;
			if (mDfuHandlerListener != null) {
				mDfuHandlerListener.onUpgradeState(mDeviceAddress, DeviceUpgradeStatus.ENTER_UPGRADE_MODE, 0);
			}
			cancelDeviceConnected();
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);

			// Old mode cycles the adapter; otherwise a new scan looks for the upgrade-mode
			// advertisement, which the scan listener routes to MSG_NORMAL_UPGRADE_MODE_CONNECT.
			if (isOldUpgradeMode) {
				mBleConnectorsManager.closeBluetooth();
			} else {
				/** start scan device */
				Message msg = dfuHandler.obtainMessage();
				msg.arg1 = MSG_START_SCAN;
				dfuHandler.sendMessage(msg);
			}

		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
			// The link drop after activate-and-reset is taken as the device restarting into its
			// new firmware.
			updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS, 0);
			cancelDeviceConnected();
			if (isOldUpgradeMode) {
				mBleConnectorsManager.closeBluetooth();
				mBleConnectorsManager.enableBluetooth();
			}
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
		} else {
			/**
			 * user cancelled the connection
			 */
			if (currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS && currentWorkingflow == ProtocolWorkflow.OPERATING_FREE) {
				BleDebugLogger.printMessage(this, "Warning!cancel connection by app..." + getCurrentStatus(), 2);
				if (currentConnectState != DeviceConnectState.DISCONNECTED) {
					updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
				}
				if (gatt != null) {
					mBleConnectorsManager.closeBluetoothGatt(gatt, mDeviceAddress);
				}
			} else {
				// In old mode the adapter restart after entering upgrade mode drops the link on
				// purpose, so nothing is reported.
				if (isOldUpgradeMode && currentUpgradeStatus == DeviceUpgradeStatus.ENTER_UPGRADE_MODE) {
					/** do nothing */
				} else {
					BleDebugLogger.openPrintMessage();
					// Error code 6 matches the failure code used by disconnectWithDevice.
					updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE, 6);
					BleDebugLogger.printMessage(this, "Error!Abnormal disconnect..." + getCurrentStatus(), 2);
					BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.ABNORMAL_DISCONNECT_ERROR);
					cancelDeviceConnected();
					if (currentConnectState != DeviceConnectState.DISCONNECTED) {
						updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
					}
					mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
				}
			}

		}
	}

	/**
	 * Strips colons and compares the two addresses as hex numbers. A scanned key exactly 2 above
	 * the target (target ending ...10, scanned ...12, rest equal) means upgrade mode. An equal key
	 * means upgrade mode only with a name starting "LsDfu", which also sets isOldUpgradeMode. Any
	 * other difference means not upgrade mode.
	 */
	private boolean isUpgradeMode(String oldAddress, String newAddress, String broadcastName) {
		if (newAddress == null || newAddress.length() == 0) {
			return false;
		}
		if (oldAddress == null || oldAddress.length() == 0) {
			return false;
		}
		String oldKey = oldAddress.replace(":", "");
		String newKey = newAddress.replace(":", "");
		// Reset on each evaluated advertisement, so the last matching result decides which mode is
		// used.
		isOldUpgradeMode = false;

		int value = (int) (Long.parseLong(newKey, 16) - Long.parseLong(oldKey, 16));
		if (value == 2) {
			return true;
		} else if (value == 0) {
			/** same address, old upgrade mode is told by the broadcast name */
			if (broadcastName != null && broadcastName.startsWith("LsDfu")) {
				isOldUpgradeMode = true;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	private void updateDeviceUpgradeStatus(DeviceUpgradeStatus upgradeStatus, int errorCode) {
		if (mDfuHandlerListener != null) {
			mDfuHandlerListener.onUpgradeState(mDeviceAddress, upgradeStatus, errorCode);
		}
	}

	/**
	 * handle source data packet of wechat protocol
	 * 
	 * @param sourceData
	 */
	private void handleProtobufDataPacket(String sourceData) {
		String compactData = sourceData.replace(" ", "");
		String typeStr = compactData.substring(8, 12);
		int type = Integer.valueOf(typeStr, 16);
		String seq = compactData.substring(12, 16);
		List<String> list = new ArrayList<String>();
		switch (type) {

		case 10001:
			list = ProtobufProfiles.getUpdateModeResp(seq);
			if (list != null && list.size() > 0) {
				putResponseMessageForWechatPedometer(list);
				isCompletedOfReceiveAuthRequest = true;
				// If notify setup already finished, the upgrade-mode step starts here. Otherwise
				// handleDoneForSetNotifyCharacteristic starts it once the last characteristic is
				// enabled.
				if (isSetNotifyDone) {
					currentWorkingflow = getNextWorkingflow();
					if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
						currentResponsePackage = respondingPacketQueue.peek();
						handleResponsePacket(currentResponsePackage, false);
					} else {
						cancelDeviceConnected();
					}
				}
			} else {
				cancelDeviceConnected();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * update current connect state of pedometer
	 */
	private void updateConnectState(DeviceConnectState state) {
		currentConnectState = state;
	}

	/**
	 * Converts the packet's hex text to bytes and writes it only when its target is the write
	 * characteristic. The next packet is sent from onWriteForCharacteristic after this write is
	 * confirmed.
	 */
	private void handleResponsePacket(ResponsePacket nextResponsePacket, boolean isSendCallMessage) {
		/**
		 * response auth packet
		 */
		if (nextResponsePacket != null && nextResponsePacket.getResponseData().length() > 0) {
			byte[] packetBytes = DataTools.decodeHex(nextResponsePacket.getResponseData().toCharArray());
			UUID uuid = nextResponsePacket.getWriteCharacter();

			if (GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(uuid)) {
				writeCommandToDevice(packetBytes, GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to write response..reason uuid=" + uuid, 3);
			}
		}
		if (isFinishedResponse) {
			BleDebugLogger.printMessage(this, "Clear...no packets need to response.....", 3);

		}

	}

	private void putResponseMessageForWechatPedometer(List<String> responseMsg) {
		if (responseMsg == null || responseMsg.size() <= 0) {
			return;
		}
		for (int i = 0; i < responseMsg.size(); i++) {
			// Square brackets are stripped from each entry so that only hex digits are split into
			// packets.
			String data = responseMsg.get(i).toString().replace("[", "").replace("]", "");
			putResponsePackageToQueue(data, GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
		}

	}

	private void putResponsePackageToQueue(String responseString, UUID writeCharacter) {

		if (responseString == null || responseString.length() <= 0) {
			return;
		}
		if (responseString == null || responseString.length() <= 0) {
			return;
		}
		// Each packet holds 20 bytes, that is 40 hex characters. For example, a 100-character
		// string gives 2 full packets (80 characters) and a 20-character remainder, so 3 packets
		// of 20, 20 and 10 bytes.
		int PACKET_SIZE = 20;
		int fullPacketCount = responseString.length() / (PACKET_SIZE * 2);
		int remainder = responseString.length() % (PACKET_SIZE * 2);

		for (int i = 0; i < fullPacketCount; i++) {
			isFinishedResponse = false;
			String content = responseString.substring(i * (PACKET_SIZE * 2), i * (PACKET_SIZE * 2) + (PACKET_SIZE * 2));
			ResponsePacket message = new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue:" + message.toString(), 3);
		}
		if (remainder > 0) {
			isFinishedResponse = false;
			String content = responseString.substring(fullPacketCount * (PACKET_SIZE * 2), responseString.length());
			ResponsePacket message = new ResponsePacket();
			message.setResponseData(content);
			message.setWriteCharacter(writeCharacter);
			respondingPacketQueue.add(message);
			BleDebugLogger.printMessage(this, "put response packet to queue:" + message.toString(), 3);
		}

	}

	/**
	 * get next response packet from queue
	 */
	private ResponsePacket getNextResponsePackage() {
		ResponsePacket responseMessage = null;
		if (respondingPacketQueue != null) {
			respondingPacketQueue.remove(this.currentResponsePackage);
			currentResponsePackage = respondingPacketQueue.peek();

			if (currentResponsePackage != null) {
				BleDebugLogger.printMessage(this, "next response package is :" + currentResponsePackage, 3);
				responseMessage = currentResponsePackage;
			} else {
				BleDebugLogger.printMessage(this, "Done,no next response package to write ....", 1);
				responseMessage = null;
				isFinishedResponse = true;
			}
		}
		return responseMessage;
	}

	/**
	 * get next operating step from protocol message queue
	 */
	private ProtocolWorkflow getNextWorkingflow() {
		ProtocolWorkflow workingflow = null;
		if (currentProtocolMessageQueue != null && !currentProtocolMessageQueue.isEmpty()) {
			currentProtocolMessageQueue.remove(currentProtocolMessage);
			currentProtocolMessage = currentProtocolMessageQueue.peek();

			if (currentProtocolMessage != null) {
				currentWorkingflow = currentProtocolMessage.getOperatingDirective();
				BleDebugLogger.printMessage(this, "next step is :" + currentWorkingflow, 3);
				workingflow = currentWorkingflow;
			} else {
				BleDebugLogger.printMessage(this, "Failed to get next operating directive by " + currentProtocolMessage, 1);
				workingflow = null;
			}
		} else {
			BleDebugLogger.printMessage(this, "Failed to get next operating directive for null...", 1);
			workingflow = null;
		}

		return workingflow;
	}

	/**
	 * get next characteristic for setting notify
	 */
	private GattCharacteristic getNextNotifyCharacterMessage() {
		GattCharacteristic message = null;
		if (notifyCharacteristicQueue != null && !notifyCharacteristicQueue.isEmpty()) {
			notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
			currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
			if (currentNotifyCharacterMessage != null) {
				currentNotifyCharacteristic = currentNotifyCharacterMessage.getCharacterUUID();
				BleDebugLogger.printMessage(this, "next set notify characteristic is :" + currentNotifyCharacteristic, 3);
				message = currentNotifyCharacterMessage;
			} else {
				BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
				message = null;
				isSetNotifyDone = true;
			}
		} else {
			message = null;
			if (notifyCharacteristicQueueSize == 1) {
				BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
				isSetNotifyDone = true;
			} else {
				BleDebugLogger.printMessage(this, "next set notify characteristic is null...", 1);
			}
		}
		return message;
	}

	/**
	 * cancel device connected and clear data uploading status
	 */
	private void cancelDeviceConnected() {
		updateConnectState(DeviceConnectState.DISCONNECTED);
		reconnectCount = 0;
		cancelDataUploadingProcess();

	}

	/**
	 * cancel current data uploading process and set the status to free
	 * operating
	 */
	private void cancelDataUploadingProcess() {
		BleDebugLogger.printMessage(this, "cancel device upgrade processing... " + getCurrentStatus(), 1);
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentConnectState = DeviceConnectState.DISCONNECTED;
		mBleConnectorsManager.cancelBluetoothDeviceConnection(mBluetoothGatt, mDeviceAddress);
	}

	private String getCurrentStatus() {
		String statusStr = null;
		if (currentWorkingflow != null) {
			// For example, OPERATING_WRITE_FILE_DATA_TO_DEVICE becomes
			// "operating/write/file/data/to/device".
			statusStr = currentWorkingflow.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
		}
		return statusStr;
	}

	private void handleFailedForWriteCommand() {
		BleDebugLogger.printMessage(this, "Error ! failed to write command -" + getCurrentStatus(), 1);
		cancelDeviceConnected();
	}

	/**
	 * Runs after each confirmed write on the DFU service and picks the next step from the step
	 * whose command was just written.
	 */
	private void handleWriteResponseForNormalUpgrade() {

		if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND) {
			/** write image size after writting start dfu command */
			currentWorkingflow = getNextWorkingflow();
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_IMAGE_SIZE_COMMAND) {
				// If the file is not parsed yet, the flow stays at the image size step and
				// mFileProcessorListener sends the command once parsing ends.
				if (mFileDataList == null || mFileDataList.size() <= 0 || upgradeFileSize <= 0) {
					BleDebugLogger.printMessage(this, "Waiting for hex file processor.....,", 3);
				} else {
					handleProtocolWorkingflow(currentWorkingflow);
				}
			} else {
				cancelDeviceConnected();
			}

		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_INIT_DFU_COMMAND) {
			/** go on to the next step after writting init dfu command */
			isReceiveVallData = false;
			handleProtocolWorkingflow(getNextWorkingflow());
		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND) {
			/** request for file data after writing receive firmware command */
			handleProtocolWorkingflow(getNextWorkingflow());
		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE) {
			if (mFileDataList.size() > 0) {
				/*
				 * Waiting for receipt from device
				 */
				maxFrameIndex = maxFrameIndex + 1;
				// Frames 1-9 are sent back to back; after the 10th, 20th and so on, the next frame
				// waits for a receipt notification. It is sent at once only if that notification
				// already arrived.
				if (maxFrameIndex > 0 && maxFrameIndex % MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL == 0) {
					if (isResponseForNext) {
						handleProtocolWorkingflow(currentWorkingflow);
					}
				} else {
					handleProtocolWorkingflow(currentWorkingflow);
				}
			} else {
				// Log output muted during frame writing is turned back on here.
				BleDebugLogger.openPrintMessage();
				currentWorkingflow = getNextWorkingflow();
				// The flow moves to the validate step. If the receive-image ack has not arrived
				// yet, onChangeForCharacteristic sends validate when it does.
				if (isReceiveVallData) {
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		} else if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND) {
			/** go to the steps of waiting to receive data from device */
			currentWorkingflow = getNextWorkingflow();
		}
	}

	/**
	 * write data to pedometer via current GATT service
	 * 
	 * @param commandData
	 *            data which need to be write to pedometer
	 * @param writeUUID
	 *            characteristic UUID of write
	 * @param writeType
	 *            the write-type of Gatt
	 */
	private void writeCommandToDevice(byte[] commandData, UUID writeUUID, int writeType) {
		if (commandData == null || commandData.length <= 0) {
			handleFailedForWriteCommand();
			return;
		}
		boolean isWriteSuccess = false;
		/**
		 * Handle writing command to pedometer follow different protocols
		 */
		if (currentProtocolType == ProtocolType.WECHAT_PEDOMETER || currentProtocolType == ProtocolType.A5 || currentProtocolType == ProtocolType.WECHAT_CALL_PEDOMETER) {
			isWriteSuccess = gattObj.writeResponseForCharacteristic(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT, writeUUID, commandData);
		} else if (currentProtocolType == ProtocolType.UPGRADE) {
			/**
			 * write dfu packet
			 */
			if (BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE == writeType) {
				isWriteSuccess = gattObj.writeNoResponseForCharacteristic(GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
			} else {
				isWriteSuccess = gattObj.writeResponseForCharacteristic(GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, commandData);
			}
		}

		if (!isWriteSuccess) {
			handleFailedForWriteCommand();
		} else {
			// Marks a write as in flight; onWriteForCharacteristic clears the flag when the device
			// confirms it.
			setWorkingStatus(true, "writeCommandToDevice");
		}
	}

	/**
	 * Enables the next notify characteristic if one remains. Otherwise upgrade protocols go on to
	 * the start DFU step, and other protocols go to the upgrade-mode step only after the auth
	 * request has also been answered.
	 */
	private void handleDoneForSetNotifyCharacteristic() {
		currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
		if (currentNotifyCharacterMessage != null) {
			handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			return;
		}
		if (currentProtocolType == ProtocolType.UPGRADE || currentProtocolType == ProtocolType.APOLLO_UPGRADE) {
			if (isSetNotifyDone) {
				/** go on to write start dfu command */
				currentWorkingflow = getNextWorkingflow();
				if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND || currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO) {
					handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		} else if (isSetNotifyDone && isCompletedOfReceiveAuthRequest) {
			/** go on to write upgrade mode command */
			currentWorkingflow = getNextWorkingflow();
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE) {
				handleProtocolWorkingflow(currentWorkingflow);
			}
		}
	}

	/**
	 * The short UUID form selects the setup: fec8 and A701 get notifications plus an indicate
	 * descriptor, and 1531 gets notifications plus a notify descriptor. Any other characteristic
	 * is skipped by moving on to the next. An empty short form returns without moving on.
	 */
	private void handleSetNotifyForCharacteristic(GattCharacteristic notifyCharacterMessage) {
		UUID serviceUUID = notifyCharacterMessage.getServiceUUID();
		if (serviceUUID == null) {
			BleDebugLogger.printMessage(this, "failed to open current characteristics of channel ", 2);
			cancelDeviceConnected();
			return;
		}
		UUID characterUUID = notifyCharacterMessage.getCharacterUUID();
		if (characterUUID == null) {
			BleDebugLogger.printMessage(this, "failed to open current characteristics of channel:" + characterUUID, 2);
			cancelDeviceConnected();
			return;
		}

		String characteristicUuid = BleToolsCenter.getLogogram(characterUUID);
		if (characteristicUuid == null || characteristicUuid.length() <= 0) {
			BleDebugLogger.printMessage(this, "failed to get characteristics :" + characteristicUuid, 2);
			return;
		}
		if (characteristicUuid.equalsIgnoreCase("fec8") || characteristicUuid.equalsIgnoreCase("A701")) {
			/** open for pedometer wechat/A5 */
			BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID), 2);
			gattObj.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
			gattObj.setIndicatForDescriptor(serviceUUID, characterUUID, GattServiceConstants.DESCRIPTOR_UUID);

		} else if (characteristicUuid.equalsIgnoreCase("1531")) {
			/** open for upgrade dfu */
			BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID), 2);
			gattObj.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
			gattObj.setNotifyForDescriptor(serviceUUID, characterUUID, GattServiceConstants.DESCRIPTOR_UUID);
		} else {
			BleDebugLogger.printMessage(this, "no enable this characteristic-" + characteristicUuid + ";next....", 3);
			/*** next step */
			handleDoneForSetNotifyCharacteristic();
		}
	}

	/**
	 * follow the correct step of device operating process<br>
	 * such as connecting->setting notification->writing dfu commands
	 * 
	 * @param workingflow
	 *            work_flow protocol of pedometer to upload data
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow workingflow) {

		String message = null;

		// A null step means the message queue ran out, so the upgrade is cancelled.
		if (workingflow == null) {
			cancelDeviceConnected();
			return;
		}
		switch (workingflow) {
		case OPERATING_CONNECT_DEVICE:
			mBleConnectorsManager.connectDeviceWithAddress(mDeviceAddress, gattObj.getBluetoothGattCallback());
			break;
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
			if (notifyCharacteristicQueue != null) {
				isCompletedOfReceiveAuthRequest = false;
				isSetNotifyDone = false;
				// remove() rather than peek(), which is why getNextNotifyCharacterMessage needs
				// the size check for a single-entry queue.
				currentNotifyCharacterMessage = notifyCharacteristicQueue.remove();
				handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			}
			break;
		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleDebugLogger.printMessage(this, "waiting to receive the measure data ...", 2);
			break;
		case OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE:
			isCompletedOfReceiveAuthRequest = false;
			// Only the first queued packet is written here; the rest follow one per write
			// confirmation.
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage, false);
			break;
		case OPERATING_WRITE_START_DFU_COMMAND:
			// Two bytes: the start op code, then the caller's update model truncated to a byte.
			byte[] startDfuBytes = new byte[] { DFU_OP_CODE_START_DFU, (byte) mUpdateModel };
			writeCommandToDevice(startDfuBytes, GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_INIT_DFU_COMMAND:
			BleDebugLogger.printMessage(this, "write init data to device.....", 3);
			// The interval 10 is written little-endian into 4 bytes (0A 00 00 00), and its first
			// two bytes follow the op code, giving the command 08 0A 00.
			byte[] initDataBytes = new byte[3];
			initDataBytes[0] = DFU_OP_CODE_PACKET_RECEIPT_NOTIFY_REQ;
			ByteBuffer byteBuffer = ByteBuffer.allocate(4);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.asIntBuffer().put(MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL);
			System.arraycopy(byteBuffer.array(), 0, initDataBytes, 1, 2);
			writeCommandToDevice(initDataBytes, GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_IMAGE_SIZE_COMMAND:
			BleDebugLogger.printMessage(this, "Upgrade Process >> write image size and check model to device.....", 3);

			// Eight bytes in total: bytes 0-3 hold the image size little-endian, for example
			// 102400 becomes 00 90 01 00, and bytes 4-7 hold the first four bytes of the check
			// model. The command goes to the packet characteristic, not the control point.
			byte[] checkModel = mCheckModel.getBytes();
			byte[] commands = new byte[4 + 4];
			System.arraycopy(checkModel, 0, commands, 4, 4);
			ByteBuffer imageSizeBytes = ByteBuffer.allocate(4);
			imageSizeBytes.order(ByteOrder.LITTLE_ENDIAN);
			imageSizeBytes.asIntBuffer().put(upgradeFileSize);
			System.arraycopy(imageSizeBytes.array(), 0, commands, 0, 4);
			writeCommandToDevice(commands, GattServiceConstants.DEVICE_DFU_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
			byte[] firmwareBytes = new byte[] { DFU_OP_CODE_RECEIVE_FIRMWARE_IMAGE };
			writeCommandToDevice(firmwareBytes, GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND:
			byte[] valiDateBytes = new byte[] { DFU_OP_CODE_VALIDATE };
			writeCommandToDevice(valiDateBytes, GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND:
			byte[] resetStartByte = new byte[] { DFU_OP_CODE_ACTIVATE_AND_RESET };
			writeCommandToDevice(resetStartByte, GattServiceConstants.DEVICE_DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			break;
		case OPERATING_WRITE_FILE_DATA_TO_DEVICE:
			// Logging is muted for the bulk frame writes and reopened after the last frame or on
			// an abnormal disconnect.
			BleDebugLogger.cancelPrintMessage();
			isResponseForNext = false;
			// Frames already sent: for example, 500 frames with 480 left gives frame number 20,
			// which is also reported as progress.
			int frameNumber = mPacketCount - mFileDataList.size();
			message = "hex file frame count:" + mPacketCount + "; current frame number:" + frameNumber;
			BleDebugLogger.printMessage(this, message, 3);

			// The frame itself is written on dfuHandlerThread by the MSG_WRITE_FILE_DATA case.
			Message msg = dfuHandler.obtainMessage();
			msg.arg1 = MSG_WRITE_FILE_DATA;
			dfuHandler.sendMessage(msg);
			if (mDfuHandlerListener != null) {
				mDfuHandlerListener.onUpgradeProcess(upgradeFileSize, mPacketCount, frameNumber);
			}
			break;

		// The free step, the OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO step and any step without
		// its own case all end the connection.
		case OPERATING_FREE:
		case OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO:
		default:
			cancelDeviceConnected();
			break;

		}
	}

	/**
	 * Schedules a single check 10 s after the given delay, for example 10000 ms for a delay of 0.
	 * If no advertisement was seen, it posts MSG_START_SCAN, which re-arms this timer, so scanning
	 * repeats every 10 s until one arrives.
	 */
	private void initReScanTimer(int delayTime) {
		final int reScanTime = delayTime + 10000;

		if (reScanTimer != null) {
			reScanTimer.cancel();
		}
		reScanTimer = new Timer();
		reScanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isScannedResponse) {
					/** scan again */
					Message msg = dfuHandler.obtainMessage();
					msg.arg1 = MSG_START_SCAN;
					dfuHandler.sendMessage(msg);
				}

			}
		}, reScanTime);

	}

}
