/*
 * Runs one BLE session with a weight scale. It connects by address or to a given BluetoothDevice,
 * discovers services and enables notifications on the found characteristics one at a time. It then
 * exchanges protobuf-framed packets, answering each request with responses that are split into
 * 40-hex-character writes, and reports connect state, device info and received data to the
 * registered OnProtocolHandlerListener. Progress follows a queue of ProtocolMessage directives:
 * getNextWorkingflow consumes them and handleProtocolWorkingflow dispatches them, while the GATT
 * callbacks in bleConnectorCallback decide when each step has finished. A connect call is accepted
 * only in FREE_STATUS. Cancelling returns the handler to FREE_STATUS, and a disconnect during
 * connect or notify setup triggers up to three reconnects, each with a fresh directive queue.
 */
package com.calrovia.ble.protocol.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.connector.BluetoothGattObj;
import com.calrovia.ble.connector.BluetoothObject;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.connector.OnBluetoothGattObjListener;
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
import com.calrovia.ble.protocol.common.DeviceDataPackage;
import com.calrovia.ble.protocol.common.HandlerWorkingStatus;
import com.calrovia.ble.protocol.common.OnDataPackageHandlerListener;
import com.calrovia.ble.protocol.common.ProtobufProfiles;
import com.calrovia.ble.protocol.common.ResponsePacket;
import com.calrovia.ble.push.OnPushMessageListener;
import com.calrovia.ble.push.PushMessageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class WeightScaleHandler {
	private static final String TAG = WeightScaleHandler.class.getSimpleName();
	/**
	 * reconnectCount is compared with "<" before it is incremented, so counts 0, 1 and 2 each
	 * allow a retry. That gives three reconnects, and the fourth qualifying disconnect gives up.
	 * cancelDeviceConnected resets the count to zero.
	 */
	private static final int ENABLE_RECONNECT_COUNT = 3; 
	private static final String RESPONSE_SUCCESS = "01";
	private static final String RESPONSE_FAILED = "00";
	/**
	 * True from the moment a characteristic write is accepted until its write callback arrives. It
	 * is read and written only through the synchronized setWorkingStatus and getWorkingStatus.
	 */
	private boolean isWriting;
	private boolean isEnableCallerService;
	/**
	 * Cleared whenever a response chunk is enqueued, and set when getNextResponsePackage finds the
	 * response queue drained.
	 */
	private boolean isFinishedResponse;
	/**
	 * True only for sessions started by connectBluetoothDevice. handleDisconnectState reads it to
	 * choose which connect method a retry uses.
	 */
	private boolean isConnectBluetoothDevice;
	/**
	 * Together with isCompletedOfReceiveAuthRequest, this gates the auth response write. Whichever
	 * comes second, the end of the notify chain or the 10001 request, triggers the write.
	 */
	private boolean isSetNotifyDone;
	private boolean isCompletedOfReceiveAuthRequest;
	/**
	 * Set when a 10003 packet yields an init response. It lets the completion of the auth writes
	 * go straight on to the init response step.
	 */
	private boolean isSuccessForAuth;
	/**
	 * Registered with mInfoSettingsManager under the device address on each connect, and
	 * unregistered in cancelDeviceConnected.
	 */
	private OnPushMessageListener onInfoUpdatesListener = new OnPushMessageListener() {

		public void onUpdateMessage(Object obj, DeviceConfigInfoType type) {
			// nothing to do
		}
	};
	private PushMessageManager mInfoSettingsManager;
	private OnProtocolHandlerListener mPedometerProtocolListener;
	private HandlerWorkingStatus currentWorkingStatus;
	private ProtocolWorkflow currentWorkingflow;

	private int reconnectCount;
	private GattServiceType enableGattService;
	private BleConnectorsManager mBleConnectorsManager;
	private ProtocolMessage currentProtocolMessage;
	private BluetoothDevice targetBluetoothDeivce;
	private DeviceConnectState currentConnectState;
	private UUID currentNotifyCharacteristic;
	private UUID currentInfoCharacteristic;
	/**
	 * Directives for the current session. The message being executed is removed lazily, by
	 * getNextWorkingflow, before the next head is peeked.
	 */
	private Queue<ProtocolMessage> currentProtocolMessageQueue;
	/**
	 * Replaced with a fresh list on every connect so no chunk from a previous session is written.
	 * Its head is the chunk being written and is removed only after that chunk's write callback.
	 */
	private Queue<ResponsePacket> respondingPacketQueue;
	private LsDeviceInfo currentConnectedDevice;
	private DeviceDataPackage currentDataPackage;
	private GattCharacteristic currentNotifyCharacterMessage;
	private GattCharacteristic currentInfoCharacterMessage;
	private ResponsePacket currentResponsePackage;
	private DataPackageHandler mDataDataPackageHandler;

	private BluetoothGattObj gattObj;
	private BluetoothGatt mBluetoothGatt;
	private String mDeviceAddress;
	private boolean isFinishedRead;
	private ProtocolType currentProtocolType;
	/**
	 * The sizes recorded at discovery let the getNext helpers tell a one-entry queue, already
	 * emptied by the first remove(), apart from an unexpectedly empty one.
	 */
	private Queue<GattCharacteristic> notifyCharacteristicQueue;
	private Queue<GattCharacteristic> infoCharacteristicQueue;
	private int notifyCharacteristicQueueSize;
	private int infoCharacteristicQueueSize;
	private int maxUserNumber;

	/**
	 * Nothing is initialised unless context is non-null, and the context itself is not stored. A
	 * new handler starts in FREE_STATUS with workflow OPERATING_FREE, ready for a connect call.
	 */
	public WeightScaleHandler(Context context,
			PushMessageManager mInfoSettingsManager) {
		if (context != null) {
			this.mInfoSettingsManager = mInfoSettingsManager;
			mBleConnectorsManager = BleConnectorsManager.getInstance();
			reconnectCount = 0;
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
			currentProtocolMessageQueue = null;
			currentProtocolMessage = null;
			mDataDataPackageHandler = new DataPackageHandler(
					onDataPackageHandlerListener);
			isConnectBluetoothDevice = false;
			setWorkingStatus(false, "new instance");
		}
	}

	public void registerBlePeripheralListener(
			OnProtocolHandlerListener blePeripheralListener) {
		this.mPedometerProtocolListener = blePeripheralListener;
	}

	public void unregisterBlePeripheralListener() {
		this.mPedometerProtocolListener = null;
	}

	/**
	 * Starts a session by address. It proceeds only in FREE_STATUS with a non-null id and queue.
	 * The queue must hold at least one message, because Queue.remove() throws on an empty queue.
	 * The first message is removed and its directive is dispatched at once;
	 * OPERATING_CONNECT_DEVICE there connects through connectDeviceWithAddress.
	 */
	public void connectWithDevice(LsDeviceInfo pedometerDeviceInfo,
			String dataSendingPeripheralId,
			Queue<ProtocolMessage> uploadingMessageQueue) {
		if (dataSendingPeripheralId != null && uploadingMessageQueue != null
				&& currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS) {
			initBluetoothObject(dataSendingPeripheralId);
			mDataDataPackageHandler
					.setDeviceMacAddress(dataSendingPeripheralId);
			// A new response queue per session keeps chunks from an earlier session from being
			// written to this device.
			respondingPacketQueue = new LinkedList<ResponsePacket>();
			mInfoSettingsManager.registerUpdatesListener(
					pedometerDeviceInfo.getMacAddress(), onInfoUpdatesListener);
			enableGattService = mInfoSettingsManager
					.getEnableGattServiceType(dataSendingPeripheralId);
			// Leaving FREE_STATUS here makes any further connect call be rejected until
			// cancellation or the reconnect path frees the handler again.
			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
			currentConnectedDevice = pedometerDeviceInfo;
			currentProtocolMessageQueue = uploadingMessageQueue;
			isSetNotifyDone = false;
			setWorkingStatus(false, "connect deivce");
			mDeviceAddress = dataSendingPeripheralId;
			BleDebugLogger.printMessage(this, "upload address - "
					+ dataSendingPeripheralId, 1);
			isConnectBluetoothDevice = false;
			isSuccessForAuth = false;
			// This message is already out of the queue. The first later getNextWorkingflow call
			// therefore removes nothing and peeks the new head, so the second directive runs next.
			currentProtocolMessage = currentProtocolMessageQueue.remove();
			currentWorkingflow = currentProtocolMessage
					.getOperatingDirective();
			handleProtocolWorkingflow(currentWorkingflow);
		} else {
			BleDebugLogger
					.printMessage(
							this,
							"Error,Failed to read measure data,for null..."+(dataSendingPeripheralId==null),
							1);
		}
	}

	public void disconnectWithDevice() {
		cancelDeviceConnected();
	}

	public DeviceConnectState getConnectState() {
		return currentConnectState;
	}

	public String getPeripheralBroadcastId() {
		return currentConnectedDevice != null ? currentConnectedDevice
				.getBroadcastID() : "unknown";
	}

	/**
	 * Same setup as connectWithDevice, but it connects straight to targetDevice instead of
	 * dispatching the first directive. That directive is only recorded in currentWorkingflow,
	 * where handleDisconnectState can see it. Marking isConnectBluetoothDevice makes reconnects
	 * take this path too.
	 */
	public void connectBluetoothDevice(String address,
			BluetoothDevice targetDevice, LsDeviceInfo dev,
			Queue<ProtocolMessage> messageQueue) {
		if (address != null && messageQueue != null
				&& currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS) {
			initBluetoothObject(address);
			mDataDataPackageHandler.setDeviceMacAddress(address);
			respondingPacketQueue = new LinkedList<ResponsePacket>();
			setWorkingStatus(false, "connect deivce");
			mInfoSettingsManager.registerUpdatesListener(address,
					onInfoUpdatesListener);
			enableGattService = mInfoSettingsManager
					.getEnableGattServiceType(address);
			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
			currentConnectedDevice = dev;
			currentProtocolMessageQueue = messageQueue;
			isSetNotifyDone = false;
			targetBluetoothDeivce = targetDevice;
			mDeviceAddress = address;
			isSuccessForAuth = false;
			currentProtocolMessage = currentProtocolMessageQueue.remove();
			currentWorkingflow = currentProtocolMessage
					.getOperatingDirective();
			isConnectBluetoothDevice = false;
			isConnectBluetoothDevice = true;
			// The connection's callbacks reach gattObj, which forwards them to
			// bleConnectorCallback. onConnectedGatt then starts service discovery.
			mBleConnectorsManager.connectBluetoothDevice(targetDevice,
					gattObj.getBluetoothGattCallback());
		} else {
			BleDebugLogger
					.printMessage(
							this,
							"Error,Failed to read measure data,for null..."+(address==null),
							1);
		}

	}

	/**
	 * Chooses one of three outcomes from the working status and the current directive: retry the
	 * connection, finish a disconnect this handler asked for, or report an abnormal disconnect and
	 * tear down.
	 */
	private void handleDisconnectState(BluetoothGatt mGatt) {
		BleReportCentre.getInstance().addActionEventLog(mDeviceAddress,
				BleActionEventType.Abnormal_Disconnect, true,
				getCurrentStatus(), null);
		// Retries only while uploading and still in the connect or notify-setup step. A drop after
		// setup completes falls to the abnormal branch.
		if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS
				&& (currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)) {
			// The status must be FREE_STATUS before calling connectWithDevice or
			// connectBluetoothDevice below, because both refuse to start otherwise.
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			if (reconnectCount < ENABLE_RECONNECT_COUNT) {
				mBleConnectorsManager.cancelBluetoothDeviceConnection(
						gattObj.getBluetoothGatt(), mDeviceAddress);
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt,
						mDeviceAddress);
				BleDebugLogger.printMessage(this,
						"try to reconnect device with mac now=" + mDeviceAddress
								+ " ;count=" + reconnectCount,
						3);
				reconnectCount++;
				// A fresh queue from ProtocolClassifier (stored protocol type, DATA_RECEIVE) lets
				// the retry start again from the first directive instead of the partly consumed
				// queue.
				String protocolType = currentConnectedDevice.getProtocolType();
				Queue<ProtocolMessage> handleQueue = ProtocolClassifier
						.initBleMessageQueue(protocolType,
								currentConnectedDevice,
								ManagerStatus.DATA_RECEIVE);
				if (isConnectBluetoothDevice) {
					connectBluetoothDevice(mDeviceAddress,
							targetBluetoothDeivce, currentConnectedDevice,
							handleQueue);
				} else {
					connectWithDevice(currentConnectedDevice, mDeviceAddress,
							handleQueue);
				}
			} else {
				// Retry limit reached. DISCONNECTED is reported at most once, then the session is
				// cancelled and the GATT is closed.
				BleDebugLogger.printMessage(this,
						"Warning,failed to reconnect device with mac="
								+ mDeviceAddress + " ;count=" + reconnectCount,
						3);
				if (currentConnectState != DeviceConnectState.DISCONNECTED) {
					updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
				}
				mBleConnectorsManager.onConnectBluetoothDevice(mBluetoothGatt);
				cancelDeviceConnected();
				mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt,
						mDeviceAddress);
			}
		} else if (currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS
				&& currentWorkingflow == ProtocolWorkflow.OPERATING_FREE) {
			// Reached after cancelDataUploadingProcess has set FREE_STATUS and OPERATING_FREE, so
			// the disconnect was requested by this side. The GATT is closed only when the callback
			// supplied one; onFailToConnectGatt and onFailToDiscoverGattServices pass null.
			BleDebugLogger.printMessage(this,
					"Warning!cancel connection by app..." + getCurrentStatus(),
					2);
			if (currentConnectState != DeviceConnectState.DISCONNECTED) {
				updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
			}
			if (mGatt != null) {
				mBleConnectorsManager.closeBluetoothGatt(mGatt, mDeviceAddress);
			}
		} else {
			// Any other state, for example a drop while waiting for data, is logged as an error
			// and ends the session.
			BleDebugLogger.printMessage(this,
					"Error!Abnormal disconnect..." + getCurrentStatus(),
					2);
			BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress,
					BleErrorType.ABNORMAL_DISCONNECT_ERROR);
			if (currentConnectState != DeviceConnectState.DISCONNECTED) {
				updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
			}
			cancelDeviceConnected();
			mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt,
					mDeviceAddress);
		}
	}

	/**
	 * The length field counts bytes including the 8-byte header, while the offsets count hex
	 * characters. For example, a field of "0014" gives 20, so the body is (20-8)*2 = 24 hex
	 * characters taken from [16,40), and data needs at least 40 characters. Lengths below 8, or
	 * bodies running past the data, are dropped with only a log entry.
	 */
	private void handleProtobufDataPacket(String data) {
		// Spaces are stripped first because the offsets below count hex digits only.
		data = data.replace(" ", "");
		// hex layout: [4..8) packet length, [8..12) command type, [12..16) sequence, then body
		if (data.length() < 16) {
			BleDebugLogger.printMessage(this,
					"Error,wechat protocol packet too short..." + data, 1);
			return;
		}
		int length = Integer.valueOf(data.substring(4, 8), 16);
		if (length < 8 || 16 + (length - 8) * 2 > data.length()) {
			BleDebugLogger.printMessage(this,
					"Error,wechat protocol packet length mismatch..." + length,
					1);
			return;
		}
		int type = Integer.valueOf(data.substring(8, 12), 16);
		Log.i(TAG, "type=" + type);
		// This field is passed to every ProtobufProfiles response builder so each reply carries
		// the sequence of the request it answers.
		String handler = data.substring(12, 16);
		String contents = data.substring(16, 16 + (length - 8) * 2);
		List<String> responsedata = new ArrayList<String>();
		switch (type) {
		// The auth response is queued at once but written here only if the notify chain has
		// already finished. Otherwise handleDoneForSetNotifyCharacteristic writes it when the
		// chain ends.
		case 10001:
			responsedata = ProtobufProfiles.getAuthResp(handler);
			if (responsedata != null && responsedata.size() > 0) {
				putResponseMessageForWechatPedometer(responsedata);
				isCompletedOfReceiveAuthRequest = true;
				if (isSetNotifyDone) {
					// The directive after this request must be
					// OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT; any other directive, or null, ends
					// the session.
					currentWorkingflow = getNextWorkingflow();
					if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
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
		case 10002:
			// If data arrives while still at the init-response step, the workflow is advanced
			// first. It must then be OPERATING_WAITING_TO_RECEIVE_DATA with the protocol type set
			// at discovery, or the session ends.
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
				currentWorkingflow = getNextWorkingflow();
			}
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
				if (ProtocolType.WECHAT_WEIGHT_SCALE == currentProtocolType) {
					hanleDataPacketForWechatPedometer(contents, handler);
					// Writes the head of the response queue. Each write callback then pulls the
					// next chunk through getNextResponsePackage.
					currentResponsePackage = respondingPacketQueue.peek();
					handleResponsePacket(currentResponsePackage, false);
				} else {
					cancelDeviceConnected();
				}
			} else {
				cancelDeviceConnected();
			}
			break;
		case 10003:
			// CONNECTED_SUCCESS is reported before the response is built, so the listener hears it
			// even if the session is cancelled right after. The init response is written now only
			// if the workflow already sits at that step. Otherwise onWriteForCharacteristic starts
			// it once the auth chunks drain, using isSuccessForAuth.
			updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			responsedata = ProtobufProfiles.getInitResp(handler);
			if (responsedata != null && responsedata.size() > 0) {
				isSuccessForAuth = true;
				putResponseMessageForWechatPedometer(responsedata);
				if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT)
					handleProtocolWorkingflow(currentWorkingflow);
			} else {
				cancelDeviceConnected();
			}
			break;
		}
	}

	/**
	 * The body is decoded from hex and handed to ProtobufProfiles.getData. The first two
	 * characters of the result are looked up as the command id. A null or empty result leaves the
	 * id as "", which is still passed to getProtobufCommandID.
	 */
	private void hanleDataPacketForWechatPedometer(String contents, String seq) {
		byte[] content = DataTools.HexStringToBinary(contents);
		String result = "";
		String peripherals_status_hex = "";
		if (content != null) {
			result = ProtobufProfiles.getData(content);
			Log.e(TAG, "result==" + result);
			if (result != null && !result.equals("")) {
				peripherals_status_hex = result.substring(0, 2);
				Log.e(TAG, "commandId==" + peripherals_status_hex);
			}
		}
		List<String> responsedata = new ArrayList<String>();
		PacketProfile packetProfile = ProtobufProfiles
				.getProtobufCommandID(peripherals_status_hex);
		// With user info available, the reply content is built from weight, height*100 (1.75
		// becomes 175.0), weekly target steps and 0. Without user info the reply carries just the
		// command id, as for other packets. Either way the listener receives the raw result
		// string.
		if (PacketProfile.PEDOMETER_DATA_C7 == packetProfile) {
			System.err.println("C7 数据=" + result);
			String content2="";
			if(mInfoSettingsManager.getPedometerUserInfo()!=null){
			float weight = mInfoSettingsManager.getPedometerUserInfo()
					.getWeight();
			float height = mInfoSettingsManager.getPedometerUserInfo()
					.getHeight();
			int weekstep = mInfoSettingsManager.getPedometerUserInfo()
					.getWeekTargetSteps();
			content2 = ProtobufProfiles.getDetailContent("C7", weight,
					height * 100, weekstep, 0);
			responsedata=ProtobufProfiles.getManufactureResp(seq, true, content2);
			}else{
				responsedata = ProtobufProfiles.getManufactureResp(seq, true,
						peripherals_status_hex);
			}
			putResponseMessageForWechatPedometer(responsedata);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(
						currentConnectedDevice, result, packetProfile);
			}
		} else if (ProtobufProfiles
				.isWechatProtocolDataPacket(packetProfile)) {
			// 设备回复应答包；
			responsedata = ProtobufProfiles.getManufactureResp(seq, true,
					peripherals_status_hex);
			putResponseMessageForWechatPedometer(responsedata);
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onReceiveedPedometerData(
						currentConnectedDevice, result, packetProfile);
			}
		} else {
			BleDebugLogger.printMessage(
					this,
					"Error,failed to parse wechat pedometer data..."
							+ contents,
					1);
		}
	}

	/**
	 * The field is always updated. The listener is called only when both the listener and the
	 * connected device are set, and it receives this handler as the last argument.
	 */
	private void updatePedometerConnectState(DeviceConnectState connectState) {
		currentConnectState = connectState;
		if (mPedometerProtocolListener != null && currentConnectedDevice != null)
			mPedometerProtocolListener.onDeviceConnectStateChange(connectState,
					currentConnectedDevice.getBroadcastID(),
					currentConnectedDevice.getMacAddress(), this);
	}

	private void handleResponsePacket(ResponsePacket message,
			boolean isSendCallMessage) {
		// The hex string is decoded and written only when the packet targets the write
		// characteristic named here. A null or empty packet writes nothing, so no write callback
		// follows to continue the chain.
		if (message != null && message.getResponseData().length() > 0) {
			byte[] writeValue = DataTools.decodeHex(message.getResponseData()
					.toCharArray());
			UUID characteristic = message.getWriteCharacter();
			if (GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID
					.equals(characteristic)) {
				writeCommandToDevice(writeValue);
			} else {
				BleDebugLogger
						.printMessage(
								this,
								"Error,failed to write response..reason uuid="
										+ characteristic,
								3);
			}
		}
		if (isFinishedResponse) {
			BleDebugLogger.printMessage(this,
					"Clear...no packets need to response.....",
					3);
		}
	}

	private void putResponseMessageForWechatPedometer(List<String> messageBuffer) {
		// Each entry is turned into a string with any "[" and "]" removed before it is split into
		// chunks. A null or empty list adds nothing.
		if (messageBuffer != null && messageBuffer.size() > 0) {
			String data;
			for (int i = 0; i < messageBuffer.size(); i++) {
				data = messageBuffer.get(i).toString().replace("[", "")
						.replace("]", "");
				putResponsePackageToQueue(
						data,
						GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
			}
		} else {
			return;
		}
	}

	private void putResponsePackageToQueue(String value,
			UUID writeCharacterUUID) {
		// A 100-character value gives groupCount 2 and residueCount 20, so three chunks of 40, 40
		// and 20 hex characters (20, 20 and 10 bytes) are queued in order.
		if (value != null && value.length() > 0) {
			if (value != null && value.length() > 0) {
				// split the hex string into packets of 40 hex chars (20 bytes)
				int SPLIT_LENGTH = 40;
				int groupCount = value.length() / SPLIT_LENGTH;
				int residueCount = value.length() % SPLIT_LENGTH;

				for (int i = 0; i < groupCount; i++) {
					isFinishedResponse = false;
					String target = value.substring(i * SPLIT_LENGTH, i
							* SPLIT_LENGTH + SPLIT_LENGTH);
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(target);
					message.setWriteCharacter(writeCharacterUUID);
					respondingPacketQueue.add(message);
					BleDebugLogger.printMessage(this,
							"put response packet to queue:" + message,
							3);
				}
				if (residueCount > 0) {
					isFinishedResponse = false;
					String target = value.substring(groupCount * SPLIT_LENGTH,
							value.length());
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(target);
					message.setWriteCharacter(writeCharacterUUID);
					respondingPacketQueue.add(message);
					BleDebugLogger.printMessage(this,
							"put response packet to queue:" + message,
							3);
				}
			}
		} else {
			return;
		}
	}

	private PhoneStateMessage checkPhoneStateMessage() {
		// Returns null when no settings manager was supplied.
		return mInfoSettingsManager != null ? mInfoSettingsManager
				.getPhoneStateMessage() : null;
	}

	private void putResponsePackageToQueue(byte[] data, UUID writeCharacterUUID) {
		// Converts the bytes to hex with byte2hexString and then splits them like the string
		// overload. For example, 25 bytes become 50 hex characters: one 40-character chunk and one
		// 10-character chunk.
		if (data != null && data.length > 0) {
			String value = BleToolsCenter.byte2hexString(data);
			if (value != null && value.length() > 0) {
				// split the hex string into packets of 40 hex chars (20 bytes)
				int SPLIT_LENGTH = 40;
				int groupCount = value.length() / SPLIT_LENGTH;
				int residueCount = value.length() % SPLIT_LENGTH;

				for (int i = 0; i < groupCount; i++) {
					isFinishedResponse = false;
					String target = value.substring(i * SPLIT_LENGTH, i
							* SPLIT_LENGTH + SPLIT_LENGTH);
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(target);
					message.setWriteCharacter(writeCharacterUUID);
					respondingPacketQueue.add(message);
					BleDebugLogger.printMessage(this,
							"put response packet to queue:" + message,
							3);
				}
				if (residueCount > 0) {
					isFinishedResponse = false;
					String target = value.substring(groupCount * SPLIT_LENGTH,
							value.length());
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(target);
					message.setWriteCharacter(writeCharacterUUID);
					respondingPacketQueue.add(message);
					BleDebugLogger.printMessage(this,
							"put response packet to queue:" + message,
							3);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Removes the chunk just written and peeks the next without removing it, so the in-flight
	 * chunk stays at the head until its own callback. Returns null and sets isFinishedResponse
	 * when the queue is drained. A null queue also returns null but leaves the flag as it is.
	 */
	private ResponsePacket getNextResponsePackage() {
		ResponsePacket nextResponsePackage = null;
		if (respondingPacketQueue != null) {
			respondingPacketQueue.remove(currentResponsePackage);
			currentResponsePackage = respondingPacketQueue.peek();
			if (currentResponsePackage != null) {
				BleDebugLogger.printMessage(this,
						"next response package is :" + currentResponsePackage,
						3);
				nextResponsePackage = currentResponsePackage;
			} else {
				BleDebugLogger
						.printMessage(
								this,
								"Done,no next response package to write ....",
								1);
				isFinishedResponse = true;
			}
		}
		return nextResponsePackage;
	}

	/**
	 * Uses the same remove-then-peek scheme on the directive queue and also stores the result in
	 * currentWorkingflow. It returns null when the queue is null, empty or drained, and callers
	 * that assign the result then hold a null workflow.
	 */
	private ProtocolWorkflow getNextWorkingflow() {
		ProtocolWorkflow nextWorkingflow = null;
		if (currentProtocolMessageQueue != null
				&& !currentProtocolMessageQueue.isEmpty()) {
			currentProtocolMessageQueue.remove(currentProtocolMessage);
			currentProtocolMessage = currentProtocolMessageQueue.peek();
			if (currentProtocolMessage != null) {
				currentWorkingflow = currentProtocolMessage
						.getOperatingDirective();
				BleDebugLogger.printMessage(this, "next step is :"
						+ currentWorkingflow, 3);
				nextWorkingflow = currentWorkingflow;
			} else {
				BleDebugLogger.printMessage(
						this,
						"Failed to get next operating directive by "
								+ currentProtocolMessage,
						1);
			}
		} else {
			BleDebugLogger.printMessage(this,
					"Failed to get next operating directive for null...",
					1);
		}

		return nextWorkingflow;
	}

	/**
	 * For a single-entry info queue, the queue is already empty here after the first remove, so
	 * the recorded size of 1 marks reading as finished. A larger recorded size with an empty queue
	 * only logs.
	 */
	private GattCharacteristic getNextInfoCharacterMessage() {
		GattCharacteristic nextInfoCharacterMessage = null;
		if (infoCharacteristicQueue != null
				&& !infoCharacteristicQueue.isEmpty()) {
			infoCharacteristicQueue.remove(currentInfoCharacterMessage);
			currentInfoCharacterMessage = infoCharacteristicQueue.peek();
			if (currentInfoCharacterMessage != null) {
				currentInfoCharacteristic = currentInfoCharacterMessage
						.getCharacterUUID();
				BleDebugLogger.printMessage(
						this,
						"next device info characteristic is :"
								+ BleToolsCenter
										.getLogogram(currentInfoCharacteristic),
						2);
				nextInfoCharacterMessage = currentInfoCharacterMessage;
			} else {
				BleDebugLogger.printMessage(this,
						"Done,no next device info characteristic to read ....",
						2);
				isFinishedRead = true;
			}
		} else {
			if (infoCharacteristicQueueSize == 1) {
				BleDebugLogger.printMessage(this,
						"Done,no next device info characteristic to read ....",
						2);
				isFinishedRead = true;
			} else {
				BleDebugLogger
						.printMessage(this,
								"next device info characteristic is null...",
								1);
			}
		}
		return nextInfoCharacterMessage;
	}

	/**
	 * With entries A, B and C, remove() has already taken A. After A's descriptor write, remove(A)
	 * changes nothing and B is peeked. After B, B is removed and C is peeked. After C, the peek is
	 * null and isSetNotifyDone is set. A one-entry queue is empty on the first call, so a recorded
	 * size of 1 marks it done.
	 */
	private GattCharacteristic getNextNotifyCharacterMessage() {
		GattCharacteristic nextIndicateCharacterMessage = null;
		if (notifyCharacteristicQueue != null
				&& !notifyCharacteristicQueue.isEmpty()) {
			notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
			currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
			if (currentNotifyCharacterMessage != null) {
				currentNotifyCharacteristic = currentNotifyCharacterMessage
						.getCharacterUUID();
				BleDebugLogger.printMessage(this,
						"next set notify characteristic is :"
								+ currentNotifyCharacteristic,
						3);
				nextIndicateCharacterMessage = currentNotifyCharacterMessage;
			} else {
				BleDebugLogger.printMessage(this,
						"Done,no next characteristic to set notify ....",
						1);
				isSetNotifyDone = true;
			}
		} else {
			if (notifyCharacteristicQueueSize == 1) {
				BleDebugLogger.printMessage(this,
						"Done,no next characteristic to set notify ....",
						1);
				isSetNotifyDone = true;
			} else {
				BleDebugLogger.printMessage(this,
						"next set notify characteristic is null...",
						1);
			}
		}
		return nextIndicateCharacterMessage;
	}

	/**
	 * Clears the reconnect state before resetting, so the next session starts with a full retry
	 * allowance and the direct-connect flag cleared.
	 */
	private void cancelDeviceConnected() {
		mInfoSettingsManager.unregisterUpdatesListener(mDeviceAddress);
		isConnectBluetoothDevice = false;
		reconnectCount = 0;
		cancelDataUploadingProcess();
	}

	private void cancelDataUploadingProcess() {
		BleDebugLogger.printMessage(this, "stop measure data upload - "
				+ getCurrentStatus(), 1);
		// FREE_STATUS and OPERATING_FREE are set before the connection is cancelled, so a
		// following disconnect callback lands in the app-cancel branch of handleDisconnectState.
		// The state is set to UNKNOWN without notifying the listener, and that branch later
		// reports DISCONNECTED because the state differs.
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentConnectState = DeviceConnectState.UNKNOWN;
		mBleConnectorsManager.cancelBluetoothDeviceConnection(mBluetoothGatt,
				mDeviceAddress);
		if (isEnableCallerService) {
			if (mPedometerProtocolListener != null) {
				mPedometerProtocolListener.onCallerServiceState(mDeviceAddress,
						CallerServiceState.UNAVAILABLE);
			}
		}
	}

	/**
	 * True exactly when the info queue is non-null and holds at least one entry.
	 */
	private boolean isDeviceInfoReadable() {
		if (infoCharacteristicQueue != null
				&& infoCharacteristicQueue.size() > 0) {
			BleDebugLogger.printMessage(this,
					"has device info characteristic to read...",
					1);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Matches on the characteristic UUID alone; serviceId is not consulted. It requires
	 * currentConnectedDevice to be non-null, and unmatched UUIDs are ignored.
	 */
	private void saveDeviceInfo(UUID serviceId, UUID characteristicId,
			byte[] data) {
		if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setManufactureName(BleToolsCenter
					.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(
					this,
					"Device information-ManufactureName-"
							+ BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID)) {
			// Stores the model only when the decoded text is non-empty, so an empty read keeps any
			// earlier model number.
			if (BleToolsCenter.asciiCodeBytes2String(data) != null
					&& BleToolsCenter.asciiCodeBytes2String(data).length() > 0) {
				currentConnectedDevice.setModelNumber(BleToolsCenter
						.asciiCodeBytes2String(data));
				BleDebugLogger.printMessage(
						this,
						"Device information-ModelNumber-"
								+ BleToolsCenter.asciiCodeBytes2String(data),
						2);
			}
		} else if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID)) {
			// The read bytes are not stored here; the device id and serial already on the device
			// are only logged.
			BleDebugLogger.printMessage(
					this,
					"Device information-DeviceId-"
							+ currentConnectedDevice.getDeviceId()
							+ ";DeviceSn-"
							+ currentConnectedDevice.getDeviceSn(),
					2);
		} else if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setHardwareVersion(BleToolsCenter
					.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(
					this,
					"Device information-HardwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
			String firmwareVersion = BleToolsCenter
					.asciiCodeBytes2String(data);
			currentConnectedDevice.setFirmwareVersion(firmwareVersion);
			// The user limit is derived from the firmware string just stored together with the
			// device type, then written back to the device.
			maxUserNumber = BleToolsCenter.getMaxUserNumberFromDevice(
					currentConnectedDevice.getFirmwareVersion(),
					currentConnectedDevice.getDeviceType());
			currentConnectedDevice.setMaxUserQuantity(maxUserNumber);
			BleDebugLogger.printMessage(
					this,
					"Device information-FirmwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characteristicId
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setSoftwareVersion(BleToolsCenter
					.asciiCodeBytes2String(data));
			BleDebugLogger.printMessage(
					this,
					"Device information-SoftwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(data),
					2);
		} else if (characteristicId
				.equals(GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID)) {
			System.err.println("unhandle device info==="
					+ BleToolsCenter.byte2hex(data));
		}
	}

	/**
	 * For example, OPERATING_WAITING_TO_RECEIVE_DATA becomes "operating/waiting/to/receive/data",
	 * and any "XOR" becomes "default". Returns null when no workflow is set.
	 */
	private String getCurrentStatus() {
		String curStatus = null;
		if (currentWorkingflow != null) {
			curStatus = currentWorkingflow.toString()
					.replace('_', '/').replace("XOR", "default").toLowerCase();
		}
		return curStatus;
	}

	/**
	 * A failed write ends the whole session; there is no retry of the single write.
	 */
	private void handleFailedForWriteCommand() {
		BleDebugLogger.printMessage(this,
				"Error ! failed to write command -" + getCurrentStatus()
						+ ";protocol=" + currentProtocolType,
				1);
		cancelDeviceConnected();
	}

	/**
	 * Every write goes to the same service and characteristic. Success only means the write was
	 * accepted; isWriting is cleared again in onWriteForCharacteristic.
	 */
	private void writeCommandToDevice(byte[] data) {
		if (data != null && data.length > 0) {
			if (!gattObj
					.writeResponseForCharacteristic(
							GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT,
							GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID,
							data)) {
				handleFailedForWriteCommand();
			} else {
				setWorkingStatus(true, "writeCommandToDevice");
			}
		} else {
			handleFailedForWriteCommand();
		}
	}

	/**
	 * The value arrives later in onReadForCharacteristic. A missing service or characteristic UUID
	 * ends the session instead.
	 */
	private void handleReadDeviceInfoForCharacteristic(
			GattCharacteristic characterMessage) {
		UUID infoServiceUUID = characterMessage.getServiceUUID();
		if (infoServiceUUID != null) {
			UUID readCharacterUUID = characterMessage.getCharacterUUID();
			if (readCharacterUUID != null) {
				String charUUID = BleToolsCenter
						.getLogogram(readCharacterUUID);
				BleDebugLogger
						.printMessage(this,
								"read characteristic number-" + charUUID
										+ ";from service-" + infoServiceUUID,
								3);
				gattObj.readValueFromCharacteristic(infoServiceUUID,
						readCharacterUUID);
			} else {
				BleDebugLogger.printMessage(this,
						"failed to read device info from characteristics :"
								+ readCharacterUUID,
						2);
				cancelDeviceConnected();
			}
		} else {
			BleDebugLogger.printMessage(this,
					"failed to read device info from characteristics...",
					2);
			cancelDeviceConnected();
		}
	}

	/**
	 * Runs after each descriptor write and for each skipped characteristic. After the last entry,
	 * and only if the auth request already arrived, the workflow advances. It is dispatched only
	 * when it is an auth-response step; otherwise nothing further happens here.
	 */
	private void handleDoneForSetNotifyCharacteristic() {
		currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
		if (currentNotifyCharacterMessage != null) {
			handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
		} else if (isSetNotifyDone && isCompletedOfReceiveAuthRequest) {
			currentWorkingflow = getNextWorkingflow();
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE
					|| currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				handleProtocolWorkingflow(currentWorkingflow);
			}
		}
	}

	/**
	 * Short names come from BleToolsCenter.getLogogram. An empty name only logs, and a missing
	 * service or characteristic UUID ends the session.
	 */
	private void handleSetNotifyForCharacteristic(
			GattCharacteristic characterMessage) {
		UUID serviceUUID = characterMessage.getServiceUUID();
		if (serviceUUID != null) {
			UUID writeFFE1CharacterUUID = characterMessage.getCharacterUUID();
			if (writeFFE1CharacterUUID != null) {
				String character = BleToolsCenter
						.getLogogram(writeFFE1CharacterUUID);
				if (character != null && character.length() > 0) {
					if (serviceUUID
							.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)) {
						// Characteristics of this service are enabled only for ALL or
						// CALL_SERVICE. A skipped one moves at once to the next entry, since no
						// descriptor callback will come for it.
						if (enableGattService == GattServiceType.ALL
								|| enableGattService == GattServiceType.CALL_SERVICE) {
							BleDebugLogger.printMessage(this,
									"enable service's characteristic-"
											+ BleToolsCenter
													.getLogogram(writeFFE1CharacterUUID),
									2);
							gattObj.setNotifyForCharacteristic(serviceUUID,
									writeFFE1CharacterUUID, true);
							gattObj.setIndicatForDescriptor(serviceUUID,
									writeFFE1CharacterUUID,
									GattServiceConstants.DESCRIPTOR_UUID);
						} else {
							BleDebugLogger.printMessage(this,
									"no enable this characteristic-"
											+ character + ";next....",
									3);
							handleDoneForSetNotifyCharacteristic();
						}
					} else {
						if (enableGattService == GattServiceType.ALL
								|| enableGattService == GattServiceType.USER_DEFINED) {
							// "a501" and "fec8" get an indication descriptor write, while "a503"
							// through "a508" get a notification descriptor write. Any other name
							// is only logged.
							if (character.equalsIgnoreCase("a501")
									|| character.equalsIgnoreCase("fec8")) {
								BleDebugLogger.printMessage(this,
										"enable service's characteristic-"
												+ BleToolsCenter
														.getLogogram(writeFFE1CharacterUUID),
										2);
								gattObj.setNotifyForCharacteristic(serviceUUID,
										writeFFE1CharacterUUID, true);
								gattObj.setIndicatForDescriptor(serviceUUID,
										writeFFE1CharacterUUID,
										GattServiceConstants.DESCRIPTOR_UUID);
							} else if (character.equalsIgnoreCase("a503")
									|| character.equalsIgnoreCase("a504")
									|| character.equalsIgnoreCase("a505")
									|| character.equalsIgnoreCase("a506")
									|| character.equalsIgnoreCase("a507")
									|| character.equalsIgnoreCase("a508")) {
								BleDebugLogger.printMessage(this,
										"enable service's characteristic-"
												+ BleToolsCenter
														.getLogogram(writeFFE1CharacterUUID),
										2);
								gattObj.setNotifyForCharacteristic(serviceUUID,
										writeFFE1CharacterUUID, true);
								gattObj.setNotifyForDescriptor(serviceUUID,
										writeFFE1CharacterUUID,
										GattServiceConstants.DESCRIPTOR_UUID);
							} else {
								BleDebugLogger.printMessage(this,
										"failed to set notify with :"
												+ writeFFE1CharacterUUID,
										2);
							}
						} else {
							BleDebugLogger.printMessage(this,
									"no enable this characteristic-"
											+ character + ";next....",
									3);
							handleDoneForSetNotifyCharacteristic();
						}
					}
				} else {
					BleDebugLogger.printMessage(this,
							"failed to get characteristics :" + character,
							2);
				}
			} else {
				BleDebugLogger.printMessage(this,
						"failed to open current characteristics of channel:"
								+ writeFFE1CharacterUUID,
						2);
				cancelDeviceConnected();
			}
		} else {
			BleDebugLogger.printMessage(this,
					"failed to open current characteristics of channel ",
					2);
			cancelDeviceConnected();
		}
	}

	/**
	 * Directives not listed here end the session through the default branch.
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow workingFlow) {
		switch (workingFlow) {
		case OPERATING_CONNECT_DEVICE:
			mBleConnectorsManager
					.connectDeviceWithAddress(mDeviceAddress,
							gattObj.getBluetoothGattCallback());
			break;
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
			// The flags are reset so a previous attempt's auth request does not count. The head is
			// removed rather than peeked, which is why the getNext helpers rely on the recorded
			// sizes.
			if (notifyCharacteristicQueue != null) {
				isEnableCallerService = false;
				isCompletedOfReceiveAuthRequest = false;
				isSetNotifyDone = false;
				currentNotifyCharacterMessage = notifyCharacteristicQueue
						.remove();
				handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			}
			break;
		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleDebugLogger.printMessage(this,
					"waiting to receive the measure data ...",
					2);
			break;
		case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage, false);
			break;
		// No read is issued for this step; the next directive is dispatched straight away.
		case OPERATING_READ_DEVICE_INFO:
			handleProtocolWorkingflow(getNextWorkingflow());
			break;
		case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT:
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage, false);
			break;
		default:
			cancelDeviceConnected();
			break;
		}

	}

	/**
	 * Synchronized so the write flag is read and written under the handler's monitor.
	 */
	private synchronized void setWorkingStatus(boolean isEnable, String msg) {
		BleDebugLogger.printMessage(this, "WSH >>is writing command:"
				+ isEnable + " ;status:" + msg, 3);
		isWriting = isEnable;
	}

	private synchronized boolean getWorkingStatus() {
		return isWriting;
	}

	/**
	 * Receives the GATT events forwarded by gattObj and stores each supplied gatt before acting on
	 * it.
	 */
	private OnBluetoothGattObjListener bleConnectorCallback = new OnBluetoothGattObjListener() {

		public void onConnectedGatt(BluetoothGatt gatt) {
			mBluetoothGatt = gatt;
			mBleConnectorsManager.discoverBluetoothDeviceGattService(gatt,
					mDeviceAddress);
		}

		// Passing the gatt lets the app-cancel branch of handleDisconnectState close it.
		public void onDisconnectedGatt(BluetoothGatt gatt) {
			mBluetoothGatt = gatt;
			handleDisconnectState(gatt);
		}

		// Null is passed, so the app-cancel branch closes nothing; the other branches use the
		// stored mBluetoothGatt.
		public void onFailToConnectGatt(BluetoothGatt gatt) {
			mBluetoothGatt = gatt;
			handleDisconnectState(null);
		}

		public void onFailToDiscoverGattServices() {
			handleDisconnectState(null);
		}

		public void onWriteForDescriptor(UUID serviceID, UUID descriptorID) {
			handleDoneForSetNotifyCharacteristic();
		}

		public void onWriteForCharacteristic(UUID serviceID,
				UUID characteristicID, byte[] data) {
			BleDebugLogger.printMessage(this,
					"write success with status—" + getCurrentStatus(),
					3);
			// Cleared before branching so the flag drops for every completed write, whatever its
			// service.
			setWorkingStatus(false, "onWriteForCharacteristic fee7...");
			if (serviceID
					.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
				// During the auth step, each completion writes the next chunk. When the chunks are
				// drained, the workflow advances and goes on to the init response only if a 10003
				// packet already set isSuccessForAuth; otherwise the 10003 case starts it.
				if (currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					ResponsePacket nextPacket = getNextResponsePackage();
					if (nextPacket != null) {
						handleResponsePacket(nextPacket, false);
					} else {
						currentWorkingflow = getNextWorkingflow();
						if (isSuccessForAuth
								&& currentWorkingflow == ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
							handleProtocolWorkingflow(currentWorkingflow);
						}
					}
				} else {
					// In other steps the chunks are written one per callback. Once drained,
					// handleResponsePacket receives null and only logs.
					handleResponsePacket(getNextResponsePackage(), false);
				}
			}
		}

		public void onReadForCharacteristic(UUID serviceID,
				UUID characteristicID, byte[] data) {
			// Reads are ignored outside the device-info step. Each stored value requests the next
			// read. When reading finishes, the flag is reset, the listener gets the device info
			// during upload only, and the next directive runs.
			if (currentWorkingflow == ProtocolWorkflow.OPERATING_READ_DEVICE_INFO) {
				saveDeviceInfo(serviceID, characteristicID, data);
				currentInfoCharacterMessage = getNextInfoCharacterMessage();
				if (currentInfoCharacterMessage != null) {
					handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
				}
				if (isFinishedRead) {
					isFinishedRead = false;
					if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS) {
						if (mPedometerProtocolListener != null) {
							mPedometerProtocolListener
									.onReceivedDeviceInfo(currentConnectedDevice);
						}
					}
					handleProtocolWorkingflow(getNextWorkingflow());
				}
			}
		}

		public void onChangeForCharacteristic(UUID serviceID,
				UUID characteristicID, byte[] data) {
			// Only notifications from this service are passed to mDataDataPackageHandler, which
			// reports packets back through onDataPackageHandlerListener.
			if (serviceID != null
					&& characteristicID != null
					&& serviceID
							.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
				mDataDataPackageHandler.parsingProtobufDataPacket(
						characteristicID, data);
			}
		}

		public void onDiscoveredGattServicesCharacteristic(
				List<UUID> serviceIDs,
				Queue<GattCharacteristic> notifyCharacterMessages,
				Queue<GattCharacteristic> deviceInfoCharacterMessages) {
			// Both a service list and notify characteristics are required, or the session ends.
			// The protocol type is fixed to WECHAT_WEIGHT_SCALE and written back to the device
			// before the next directive is dispatched.
			if (serviceIDs != null && serviceIDs.size() != 0) {
				if (notifyCharacterMessages != null
						&& !notifyCharacterMessages.isEmpty()) {

					for (GattCharacteristic msg : notifyCharacterMessages) {
						BleDebugLogger.printMessage(this,
								"source notify characteristic :" + msg,
								3);

					}
					infoCharacteristicQueue = deviceInfoCharacterMessages;
					infoCharacteristicQueueSize = deviceInfoCharacterMessages
							.size();

					currentProtocolType = ProtocolType.WECHAT_WEIGHT_SCALE;
					notifyCharacteristicQueue = notifyCharacterMessages;
					notifyCharacteristicQueueSize = notifyCharacterMessages
							.size();

					currentConnectedDevice.setProtocolType(currentProtocolType
							.toString());
					BleDebugLogger.printMessage(this,
							"current discovered service-" + serviceIDs
									.toString() + " ;protocol type-"
									+ currentProtocolType,
							3);

					handleProtocolWorkingflow(getNextWorkingflow());

				} else {
					BleDebugLogger
							.printMessage(
									this,
									"Error,failed to discover notify characteristic..."
											+ serviceIDs.toString(),
									1);
					cancelDeviceConnected();
				}
			} else {
				BleDebugLogger
						.printMessage(
								this,
								"Error,failed to discover service..."
										+ serviceIDs,
								1);
				cancelDeviceConnected();
			}
		}
	};
	/**
	 * Receives the hex string produced by mDataDataPackageHandler. A null or empty string is only
	 * logged.
	 */
	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {

		public void onReceiveProtobufDataPacket(String data) {
			if (data != null && data.length() != 0) {
				handleProtobufDataPacket(data);
			} else {
				BleDebugLogger.printMessage(this,
						"Error,failed to receive wechat protocol measure data...."
								+ data, 1);
			}
		}
	};

	/**
	 * The manager keeps one BluetoothObject per address. An existing one is reused: its old GATT
	 * is closed and its callbacks are redirected to this handler. Otherwise a new object is
	 * created and registered.
	 */
	private void initBluetoothObject(String address) {
		BluetoothObject bo = mBleConnectorsManager.getBluetoothObject(address);
		if (bo != null && bo.getGattObj() != null) {
			BleDebugLogger.printMessage(this,
					"Warning,repeat connection with bluetooth obj:"
							+ bo.toString(), 1);
			mBleConnectorsManager.closeBluetoothGatt(bo.getGattObj()
					.getBluetoothGatt(), address);
			gattObj = bo.getGattObj();
			gattObj.setConnectorCallback(bleConnectorCallback);
		} else {
			gattObj = new BluetoothGattObj(bleConnectorCallback);
			BluetoothObject bleObj = new BluetoothObject();
			bleObj.setGattObj(gattObj);
			bleObj.setMacAddress(address);
			mBleConnectorsManager.addBluetoothObject(bleObj);
		}
	}
}
