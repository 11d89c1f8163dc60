/*
 * Runs one Bluetooth LE session for the call-notification service. It connects to the device,
 * discovers its services, reads the device-information characteristics, enables indications on the
 * PEDOMETER_ANCS service, and writes phone-state messages to that service's write characteristic
 * as chunks of hex. Each step is a ProtocolWorkflow taken from a protocol-message queue and run by
 * handleProtocolWorkingflow. The GATT listener callbacks move each queue forward (info
 * characteristics, notify characteristics, protocol messages, response chunks) and start the next
 * step. Phone-state updates arrive through a PushMessageManager listener registered at connect
 * time. The isWriting flag lets only one ANCS write run at a time.
 */
package com.calrovia.ble.protocol.caller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.DataTranslateUtil;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.connector.BluetoothGattObj;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.connector.OnBluetoothGattObjListener;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.a4.buffer.DataTools;
import com.calrovia.ble.protocol.common.DataPackageHandler;
import com.calrovia.ble.protocol.common.HandlerWorkingStatus;
import com.calrovia.ble.protocol.common.ResponsePacket;
import com.calrovia.ble.push.OnPushMessageListener;
import com.calrovia.ble.push.PushMessageManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class CallerServiceWorker {
	/**
	 * Limit for automatic reconnects in handleDisconnectState. The check comes before the
	 * increment, so counts 0, 1 and 2 each allow one reconnect; at 3 the worker gives up. That
	 * makes three reconnects at most.
	 */
	private static final int ENABLE_RECONNECT_COUNT = 3;
	private OnCallerWorkerListener mCallerProtocolListener;
	private OnBluetoothGattObjListener bleConnectorCallback;
	private OnPushMessageListener onInfoUpdatesListener;
	private BleConnectorsManager mBleConnectorsManager;
	private BluetoothGattObj gattObj;
	private Queue<GattCharacteristic> notifyCharacteristicQueue;
	/**
	 * Queue size recorded at discovery. Once the head has been removed the queue can be empty, and
	 * this size lets getNextNotifyCharacterMessage tell "finished" from "nothing to do".
	 */
	private int notifyCharacteristicQueueSize;
	private Queue<GattCharacteristic> infoCharacteristicQueue;
	/**
	 * Same role as notifyCharacteristicQueueSize, but for the device-info read chain in
	 * getNextInfoCharacterMessage.
	 */
	private int infoCharacteristicQueueSize;
	private ProtocolType currentProtocolType;
	private ProtocolWorkflow currentWorkingflow;
	private HandlerWorkingStatus currentWorkingStatus;
	private GattCharacteristic currentNotifyCharacterMessage;
	private UUID currentNotifyCharacteristic;
	private UUID currentServiceUuid;
	private GattCharacteristic currentInfoCharacterMessage;
	private UUID currentInfoCharacteristic;
	private LsDeviceInfo currentConnectedDevice;
	private Queue<ProtocolMessage> bleMessageQueueCopy;
	private Queue<ProtocolMessage> currentProtocolMessageQueue;
	private ProtocolMessage currentProtocolMessage;
	private DeviceConnectState currentConnectState;
	/**
	 * Set by getNextInfoCharacterMessage when the info queue runs out. The read callback checks it
	 * and clears it before moving to the next workflow step.
	 */
	private boolean isFinishedRead;
	/**
	 * True only after every notify characteristic has been handled. No phone-state chunk is
	 * written before this is set.
	 */
	private boolean isSetNotifyDone;
	private String mDeviceAddress;
	private int reconnectCount;
	private BluetoothGatt mBluetoothGatt;
	private int maxUserNumber;
	private GattServiceType enableGattService;
	private BluetoothDevice targetBluetoothDeivce;
	private boolean isConnectBluetoothDevice;
	private PushMessageManager mInfoSettingsManager;
	private DataPackageHandler mDataDataPackageHandler;
	/**
	 * True from a successful ANCS write until onWriteForCharacteristic reports that the write
	 * completed. While it is true, new chunks wait in respondingPacketQueue.
	 */
	private boolean isWriting;
	/**
	 * Hex chunks waiting to be written. The head is also held in currentResponsePackage, and it
	 * stays in the queue until its write completes; getNextResponsePackage then removes it.
	 */
	private Queue<ResponsePacket> respondingPacketQueue;
	private ResponsePacket currentResponsePackage;
	private boolean isFinishedResponse;

	/**
	 * With a null context nothing is set up here, so the listeners, the GATT object and the
	 * response queue all stay null.
	 */
	public CallerServiceWorker(Context context, PushMessageManager messageManager) {
		if (context != null) {
			this.onInfoUpdatesListener = new OnPushMessageListener() {

				@Override
				public void onUpdateMessage(Object messageObject, DeviceConfigInfoType infoType) {
					BleDebugLogger.printMessage(this,
							" caller push info update :" + messageObject.toString(),
							3);
					if (messageObject != null) {
						// Only incoming-call messages are acted on. The object is cast to
						// PhoneStateMessage and passed on as a call number and a phone state.
						if (infoType == DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE) {
							PhoneStateMessage stateMessage = (PhoneStateMessage) messageObject;
							sendPhoneStateMessageToDevice(stateMessage.getCallNumber(),
									stateMessage.getPhoneState());
						}
					} 
				}
			};

			this.mInfoSettingsManager = messageManager;
			this.bleConnectorCallback = new OnBluetoothGattObjListener() {

				@Override
				public void onReadForCharacteristic(UUID serviceUUID,
						UUID characteristicUUID, byte[] value) {
					// Reads are counted only during the device-info step. Each value is saved,
					// then the next read is requested. When the queue runs out, isFinishedRead is
					// cleared before the next workflow step starts, so a later read phase begins
					// clean.
					if (currentWorkingflow == ProtocolWorkflow.OPERATING_READ_DEVICE_INFO) {
						saveDeviceInfo(serviceUUID, characteristicUUID, value);
						currentInfoCharacterMessage = getNextInfoCharacterMessage();
						if (currentInfoCharacterMessage != null) {
							handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
						}
						if (isFinishedRead) {
							isFinishedRead = false;
							if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS) {
								if (null != mCallerProtocolListener) {
									mCallerProtocolListener
											.onReceivedDeviceInfo(currentConnectedDevice);
								}
							}
							handleProtocolWorkingflow(getNextWorkingflow());
						}
					}
				}

				@Override
				public void onFailToDiscoverGattServices() {
					// Failures and disconnects all go to handleDisconnectState. Only
					// onDisconnectedGatt passes the gatt, so only that path lets the free-state
					// branch close it.
					handleDisconnectState(null);
				}

				@Override
				public void onDisconnectedGatt(BluetoothGatt gatt) {
					mBluetoothGatt = gatt;
					handleDisconnectState(gatt);
				}

				@Override
				public void onFailToConnectGatt(BluetoothGatt gatt) {
					mBluetoothGatt = gatt;
					handleDisconnectState(null);
				}

				@Override
				public void onDiscoveredGattServicesCharacteristic(
						List<UUID> serviceUUID,
						Queue<GattCharacteristic> characteristicQueue,
						Queue<GattCharacteristic> infoCharacteristicQueue) {
					// A null service list, an empty notify queue, or an unknown protocol type each
					// end the connection. Nothing is stored in those cases.
					if (serviceUUID == null) {
						BleDebugLogger.printMessage(
								this,
								"Error,failed to discover service..."
										+ serviceUUID,
								1);
						cancelDeviceConnected();
						return;
					}
					if (characteristicQueue == null
							|| characteristicQueue.isEmpty()) {
						BleDebugLogger.printMessage(
								this,
								"Error,failed to discover notify characteristic..."
										+ serviceUUID.toString(),
								1);
						cancelDeviceConnected();
						return;
					}
					Iterator<GattCharacteristic> iterator = characteristicQueue
							.iterator();
					while (iterator.hasNext()) {
						GattCharacteristic characteristic = iterator.next();
						BleDebugLogger.printMessage(this,
								"notify characteristic :"
										+ characteristic.toString(),
								3);
					}
					// The queues and their sizes must be stored before getNextWorkingflow runs.
					// The next step, a device-info read or the indication setup, pulls from them
					// at once.
					notifyCharacteristicQueue = characteristicQueue;
					notifyCharacteristicQueueSize = characteristicQueue.size();
					CallerServiceWorker.this.infoCharacteristicQueue = infoCharacteristicQueue;
					CallerServiceWorker.this.infoCharacteristicQueueSize = infoCharacteristicQueue
							.size();
					// Only the first discovered service decides the protocol type. The rest of the
					// list is ignored.
					currentServiceUuid = serviceUUID.get(0);
					currentProtocolType = BleToolsCenter
							.getProtocolTypeByServiceUUID(currentServiceUuid);
					if (currentProtocolType != null) {
						updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
						currentConnectedDevice.setProtocolType(currentProtocolType
								.toString());
						BleDebugLogger.printMessage(
								this,
								"current discovered service-"
										+ currentServiceUuid
										+ " ;protocol type-"
										+ currentProtocolType,
								3);
						handleProtocolWorkingflow(getNextWorkingflow());
					} else {
						BleDebugLogger.printMessage(this,
								"Error,failed to get device protocol..."
										+ serviceUUID.toString(),
								1);
						cancelDeviceConnected();
					}
				}

				@Override
				public void onConnectedGatt(BluetoothGatt gatt) {
					// The gatt is kept for cancelDataUploadingProcess. Service discovery then
					// continues in onDiscoveredGattServicesCharacteristic.
					mBluetoothGatt = gatt;
					mBleConnectorsManager.discoverBluetoothDeviceGattService(
							gatt, mDeviceAddress);
				}

				@Override
				public void onChangeForCharacteristic(UUID serviceUUID,
						UUID characteristicUUID, byte[] value) {
					// Characteristic changes on the ANCS service are only printed. No payload is
					// parsed.
					if (serviceUUID != null && characteristicUUID != null) {
						if (serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)) {
							System.err
									.println("on change for characteristic========PEDOMETER_ANCS_SERVICE_UUID");
						}
					}
				}

				@Override
				public void onWriteForCharacteristic(UUID serviceUUID,
						UUID characteristicUUID, byte[] value) {
					BleDebugLogger.printMessage(this, "write success with status\u2014"
							+ getCurrentStatus(), 3);
					// When an ANCS write completes, the write flag is cleared and the manager's
					// stored phone-state message is dropped. The next queued chunk is then
					// written. getNextResponsePackage removes the chunk that just finished before
					// it peeks at the next one.
					if(serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)){
						setWorkingStatus(false, "onWriteForCharacteristic ancs...");
						System.err.println("Done of write call message to device......................");
						mInfoSettingsManager.removePhoneStateMessage();
						handleResponsePacket(getNextResponsePackage(),true);
						
					}

				}

				@Override
				public void onWriteForDescriptor(UUID serviceUUID,
						UUID characteristicUUID) {
					// Each descriptor-write confirmation moves the indication chain on to the next
					// notify characteristic.
					handleDoneForSetNotifyCharacteristic();
				}
			};
			this.gattObj = new BluetoothGattObj(this.bleConnectorCallback);
			this.mBleConnectorsManager = BleConnectorsManager.getInstance();
			mDataDataPackageHandler = new DataPackageHandler(null);
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
			currentProtocolMessageQueue = null;
			bleMessageQueueCopy = null;
			currentProtocolMessage = null;
			respondingPacketQueue = new LinkedList<ResponsePacket>();
			isConnectBluetoothDevice = false;
			// The worker starts idle: FREE_STATUS, OPERATING_FREE, no protocol message, and no
			// write in flight.
			setWorkingStatus(false, "new instance");
		}
	}

	public void registerCallerWorkerListener(
			OnCallerWorkerListener protocolistener) {
		this.mCallerProtocolListener = protocolistener;
	}

	public void unregisterCallerWorkerListener() {
		this.mCallerProtocolListener = null;
	}

	/**
	 * The address and the queue must be non-null and the worker must be FREE_STATUS, or the call
	 * only logs. The push listener is keyed by this class name plus the device MAC. The first
	 * protocol message is removed from the queue and its workflow runs at once; an empty queue
	 * makes remove() throw NoSuchElementException.
	 */
	public void connectWithDevice(LsDeviceInfo userInfo, String deviceAddress,
			Queue<ProtocolMessage> bleMessageQueue) {
		if (deviceAddress == null || bleMessageQueue == null
				|| currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger
					.printMessage(
							this,
							"Error,Failed to read measure data,for null..."
									+ (deviceAddress == null), 1);
			return;
		} else {
			String classString=CallerServiceWorker.class.getName();
			mInfoSettingsManager.registerUpdatesListener(classString+
					userInfo.getMacAddress(), onInfoUpdatesListener);
			enableGattService = GattServiceType.CALL_SERVICE;
			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
			currentConnectedDevice = userInfo;
			currentProtocolMessageQueue = bleMessageQueue;
			bleMessageQueueCopy = new LinkedList<ProtocolMessage>(bleMessageQueue);
			isSetNotifyDone = false;
			setWorkingStatus(false, "connect deivce");
			mDeviceAddress = deviceAddress;
			BleDebugLogger.printMessage(this,
					"upload address - "+deviceAddress,1);
			reconnectCount = 0;
			isConnectBluetoothDevice = false;
			currentProtocolMessage = currentProtocolMessageQueue.remove();
			currentWorkingflow = currentProtocolMessage.getOperatingDirective();
			handleProtocolWorkingflow(currentWorkingflow);
		}
	}
	public void disconnectWithDevice() {
		cancelDeviceConnected();
	}

	public DeviceConnectState getConnectState() {
		return currentConnectState;
	}

	public String getDeviceAddress() {
		return currentConnectedDevice != null ? currentConnectedDevice
				.getMacAddress() : "unknown";
	}

	/**
	 * Has the same preconditions as connectWithDevice, but connects straight to the given
	 * BluetoothDevice instead of running the first workflow. The first workflow is still recorded
	 * as current, so a disconnect during that step can qualify for a reconnect.
	 * isConnectBluetoothDevice makes reconnects take this path.
	 */
	public void connectBluetoothDevice(String deviceAddress,
			BluetoothDevice bluetoothDevice, LsDeviceInfo userInfo,
			Queue<ProtocolMessage> bleMessageQueue) {
		if (deviceAddress == null || bleMessageQueue == null
				|| currentWorkingStatus != HandlerWorkingStatus.FREE_STATUS) {
			BleDebugLogger
					.printMessage(
							this,
							"Error,Failed to read measure data,for null..."
									+ (deviceAddress == null), 1);
			return;
		} else {
			setWorkingStatus(false, "connect deivce");
			String classString=CallerServiceWorker.class.getName();
			mInfoSettingsManager.registerUpdatesListener(classString+
					deviceAddress, onInfoUpdatesListener);
			enableGattService = GattServiceType.CALL_SERVICE;
			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
			currentConnectedDevice = userInfo;
			currentProtocolMessageQueue = bleMessageQueue;
			bleMessageQueueCopy = new LinkedList<ProtocolMessage>(bleMessageQueue);
			isSetNotifyDone = false;
			targetBluetoothDeivce = bluetoothDevice;
			mDeviceAddress = deviceAddress;
			reconnectCount = 0;
			currentProtocolMessage = currentProtocolMessageQueue.remove();
			currentWorkingflow = currentProtocolMessage.getOperatingDirective();
			isConnectBluetoothDevice = true;
			mBleConnectorsManager.connectBluetoothDevice(
					targetBluetoothDeivce, gattObj.getBluetoothGattCallback());
		}
	}

	/**
	 * Both accessors lock on this worker, so the write flag is set and read under the same
	 * monitor.
	 */
	private synchronized void setWorkingStatus(boolean isWriting, String tag) {
		BleDebugLogger.printMessage(this, "set status is working...."+tag,
				3);
		this.isWriting = isWriting;
	}

	private synchronized boolean getWorkingStatus() {
		return this.isWriting;
	}

	/**
	 * Stores the state, then reports it to the listener along with the device MAC, or "unknown"
	 * when no device is set.
	 */
	private void updateConnectState(DeviceConnectState connectState) {
		currentConnectState = connectState;
		if (mCallerProtocolListener != null) {
			mCallerProtocolListener.onConnectStateChange(connectState,
					getDeviceAddress(), CallerServiceWorker.this);
		}
	}

	// handle the abnormal disconnect
	private void handleDisconnectState(BluetoothGatt gatt) {
		// Reconnects only while an upload is in progress and the worker is still connecting or
		// enabling indications. The status is set to FREE first so that the connect method's
		// precondition passes. Each reconnect uses a fresh call-service message queue from
		// ProtocolClassifier.
		if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS
				&& (currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS
						|| currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)) {
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			if (reconnectCount < ENABLE_RECONNECT_COUNT) {
				mBleConnectorsManager.cancelBluetoothDeviceConnection(
						gattObj.getBluetoothGatt(), mDeviceAddress);
				BleDebugLogger.printMessage(this,
						"try to reconnect device with mac now="
								+ mDeviceAddress + " ;count=" + reconnectCount,
						3);
				// Counting happens before the reconnect call. Both connect methods reset
				// reconnectCount to 0, so the count is restored after the call.
				reconnectCount++;
				int retryCount = reconnectCount;
				Queue<ProtocolMessage> handleQueue=ProtocolClassifier.getCallServiceMsgQueueForPedometer();
				if (isConnectBluetoothDevice) {
					connectBluetoothDevice(mDeviceAddress,
							targetBluetoothDeivce, currentConnectedDevice,
							handleQueue);
				} else {
					connectWithDevice(currentConnectedDevice, mDeviceAddress,
							handleQueue);
				}
				reconnectCount = retryCount;
			} else {
				BleDebugLogger
						.printMessage(
								this,
								"Warning,failed to reconnect device with mac="
										+ mDeviceAddress + " ;count="
										+ reconnectCount,
								3);
				cancelDeviceConnected();
			}
		} else if (currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS
				&& currentWorkingflow == ProtocolWorkflow.OPERATING_FREE) {
			// cancel the connection by myself
			BleDebugLogger.printMessage(this, "Warning!cancel connection by app..."+getCurrentStatus(),
					2);
			if (currentConnectState != DeviceConnectState.DISCONNECTED) {
				updateConnectState(DeviceConnectState.DISCONNECTED);
			}
			if (gatt != null) {
				mBleConnectorsManager
						.closeBluetoothGatt(gatt, mDeviceAddress);
			}
		} else {
			// Any other status and workflow pair is treated as a drop. It is reported to
			// BleReportCentre and the session is torn down.
			BleDebugLogger.printMessage(this, "Error!Abnormal disconnect..."+getCurrentStatus(),
					2);
			BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress,
					BleErrorType.ABNORMAL_DISCONNECT_ERROR);
			cancelDeviceConnected();
			if (currentConnectState != DeviceConnectState.DISCONNECTED) {
				updateConnectState(DeviceConnectState.DISCONNECTED);
			}
		}
	}


	/**
	 * For RINGING, the number is formatted into hex strings, and each string is decoded and split
	 * into chunks. Writing starts from the queue head only when the device is connected, no write
	 * is in flight, and indications are set; otherwise the chunks wait. Any other state sends a
	 * fixed six-byte packet: it is written directly when ready, or queued behind the pending
	 * writes.
	 */
	private void sendPhoneStateMessageToDevice(String callNumber,PhoneState phoneState){
		
		if(phoneState== PhoneState.RINGING){
			List<String> callMessages=mDataDataPackageHandler.formatTelephonyCallMessage(callNumber);
			for(String message:callMessages){
				byte[] messageData=BleToolsCenter.decodeHex(message.toCharArray());
				putResponsePackageToQueue(messageData,GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
			}
			if (currentConnectState == DeviceConnectState.CONNECTED_SUCCESS) {
				if (!getWorkingStatus()) {
					if (isSetNotifyDone) {
						currentResponsePackage = respondingPacketQueue.peek();
					    handleResponsePacket(currentResponsePackage,true);
					}
				}
			} else {
				BleDebugLogger
						.printMessage(
								this,
								"Warning,failed to send telephony call message to device..reason connect state",
								1);
			}
		}else{
			byte[] callData=new byte[]{0x01,0x04,0x01,0x02,0x00,0x03};
			if (!getWorkingStatus()) {
				if (isSetNotifyDone&&currentConnectState==DeviceConnectState.CONNECTED_SUCCESS) {
					writePhoneStateMessageToDevice(callData);
				}else{
					putResponsePackageToQueue(callData, GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
				}
			}else{
				putResponsePackageToQueue(callData, GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
			}
		}
	}
	
	/**
	 * Turns the chunk's hex string back into bytes and writes them only when the chunk targets the
	 * ANCS write characteristic. A null or empty chunk writes nothing.
	 */
	private void handleResponsePacket(ResponsePacket responsePackage,boolean isSendCallMessage) {
		if (responsePackage != null) {
			if (responsePackage.getResponseData().length() > 0) {
				byte[] currentResponseData = DataTools
						.decodeHex(responsePackage.getResponseData().toCharArray());
				UUID uuid=responsePackage.getWriteCharacter();
				if(GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID.equals(uuid)){
					writePhoneStateMessageToDevice(currentResponseData);
				}else{
					BleDebugLogger.printMessage(this, "Error,failed to write response..reason uuid="+uuid, 3);
				}
			}
		}
		if (isFinishedResponse) {
			BleDebugLogger.printMessage(this, "Clear...no packets need to response.....",
					3);
		}
	}
	/**
	 * Splits the packet's hex string into chunks for one characteristic. For example, a
	 * 50-character string gives num 1 and yuNum 10, so one 40-character chunk is queued and then
	 * one 10-character chunk. A null or empty packet queues nothing and leaves isFinishedResponse
	 * as it was.
	 */
	private void putResponsePackageToQueue(byte[] packets,UUID characteristic) {
		if(packets!=null&&packets.length>0){
			String packetsData = BleToolsCenter.byte2hexString(packets);
			// each queued packet carries at most 40 hex characters
			int totalLength = 40;
			if (packetsData != null && packetsData.length() > 0) {
				int num = packetsData.length() / totalLength;
				int yuNum = packetsData.length() % totalLength;
				for (int i = 0; i < num; i++) {
					isFinishedResponse = false;
					String content = packetsData.substring(i * totalLength,
							i * totalLength + totalLength);
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(content);
					message.setWriteCharacter(characteristic);
					respondingPacketQueue.add(message);
					BleDebugLogger
							.printMessage(
									this,
									"put response packet to queue:"
											+ message.toString(),
									3);
				}
				if (yuNum > 0) {
					isFinishedResponse = false;
					String content = packetsData.substring(num * totalLength,
							packetsData.length());
					ResponsePacket message = new ResponsePacket();
					message.setResponseData(content);
					message.setWriteCharacter(characteristic);
					respondingPacketQueue.add(message);
					BleDebugLogger
							.printMessage(
									this,
									"put response packet to queue:"
											+ message.toString(),
									3);
				}
			}
		}
	}

	/**
	 * Returns null when there is no manager or the manager holds no phone-state message.
	 */
	private PhoneStateMessage checkPhoneStateMessage() {
		PhoneStateMessage stateMessage = null;
		if (mInfoSettingsManager != null) {
			stateMessage = mInfoSettingsManager.getPhoneStateMessage();
		}
		return stateMessage;
	}

	/**
	 * Removes the chunk that just finished by equality, then peeks at the new head. For example,
	 * with [A, B] and current A, it returns B; after B is written, the queue is empty,
	 * isFinishedResponse becomes true, and null is returned.
	 */
	private ResponsePacket getNextResponsePackage() {
		if (respondingPacketQueue != null) {
			respondingPacketQueue
					.remove(currentResponsePackage);
			currentResponsePackage = respondingPacketQueue
					.peek();
			if (currentResponsePackage != null) {
				BleDebugLogger
						.printMessage(this, "next response package is :"
								+ currentResponsePackage,
								3);
				return currentResponsePackage;
			} else {
				BleDebugLogger
						.printMessage(this,
								"Done,no next response package to write ....",
								1);
				isFinishedResponse = true;
			}
		}
		return null;
	}

	/**
	 * The first message was already removed by the connect method, so removing it here again
	 * changes nothing and peek yields the second message. Each later call removes the previous
	 * head. The result is null when the queue is empty or holds only the current message.
	 */
	private ProtocolWorkflow getNextWorkingflow() {
		if (currentProtocolMessageQueue != null && !currentProtocolMessageQueue.isEmpty()) {
			currentProtocolMessageQueue.remove(currentProtocolMessage);
			currentProtocolMessage = currentProtocolMessageQueue.peek();
			if (currentProtocolMessage != null) {
				currentWorkingflow = currentProtocolMessage
						.getOperatingDirective();
				BleDebugLogger.printMessage(this, "next step is :"
						+ currentWorkingflow, 3);
				return currentWorkingflow;
			} else {
				BleDebugLogger.printMessage(this,
						"Failed to get next operating directive by "
								+ currentProtocolMessage,
								1);
			}
		}else {
			BleDebugLogger
					.printMessage(
							this,
							"Failed to get next operating directive for null..."
									,
							1);
		}
		return null;
	}

	/**
	 * Follows the notify chain's pattern. With one characteristic, the head was removed at the
	 * start, so the queue is empty and the size 1 marks the reads finished. With more than one,
	 * the last call removes the final item, peek returns null, and the reads end there.
	 */
	private GattCharacteristic getNextInfoCharacterMessage() {
		if (infoCharacteristicQueue != null && !infoCharacteristicQueue.isEmpty()) {
			infoCharacteristicQueue.remove(currentInfoCharacterMessage);
			currentInfoCharacterMessage = infoCharacteristicQueue.peek();
			if (currentInfoCharacterMessage != null) {
				currentInfoCharacteristic = currentInfoCharacterMessage
						.getCharacterUUID();
				BleDebugLogger.printMessage(this,
						"next device info characteristic is :"
								+ BleToolsCenter
										.getLogogram(currentInfoCharacteristic),
						2);
				return currentInfoCharacterMessage;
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
				BleDebugLogger.printMessage(this,
						"next device info characteristic is null...",
						1);
			}
		}
		return null;
	}

	/**
	 * Example with two characteristics, A and B. The workflow step removes A, leaving [B]. The
	 * first callback does nothing with A because it is gone, then peeks B. The next callback
	 * removes B, and peek null sets isSetNotifyDone. With a single characteristic, the empty-queue
	 * branch ends the chain through the stored size 1.
	 */
	private GattCharacteristic getNextNotifyCharacterMessage() {
		if (notifyCharacteristicQueue != null && !notifyCharacteristicQueue.isEmpty()) {
			notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
			currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
			if (currentNotifyCharacterMessage != null) {
				currentNotifyCharacteristic = currentNotifyCharacterMessage
						.getCharacterUUID();
				BleDebugLogger.printMessage(this,
						"next set notify characteristic is :"
								+ currentNotifyCharacteristic,
						3);
				return currentNotifyCharacterMessage;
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
		return null;
	}

	/**
	 * Reports DISCONNECTED, stops push updates, and resets the reconnect bookkeeping. It then
	 * frees the worker before cancelling the link. Because the status is already FREE, the
	 * disconnect callback that follows takes the cancelled-by-app branch in handleDisconnectState
	 * instead of trying to reconnect.
	 */
	private void cancelDeviceConnected() {
		updateConnectState(DeviceConnectState.DISCONNECTED);
		mInfoSettingsManager.unregisterUpdatesListener(currentConnectedDevice
				.getMacAddress());
		isConnectBluetoothDevice = false;
		reconnectCount = 0;
		cancelDataUploadingProcess();
	}

	private void cancelDataUploadingProcess() {
		BleDebugLogger.printMessage(this, "cancel disconnect with device - "+
				getCurrentStatus(),
				1);
		// These resets must come before the cancel call below. The disconnect callback reads them
		// to decide which branch to take.
		currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
		currentConnectState = DeviceConnectState.DISCONNECTED;
		mBleConnectorsManager.cancelBluetoothDeviceConnection(mBluetoothGatt,
				mDeviceAddress);
	}

	/**
	 * True while at least one device-info characteristic is still queued.
	 */
	private boolean isDeviceInfoReadable() {
		if (infoCharacteristicQueue != null
				&& (infoCharacteristicQueue.size() > 0)) {
			BleDebugLogger.printMessage(this,
					"has device info characteristic to read...",
					1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores each info value on the current device by characteristic UUID. A model number is set
	 * only when the decoded text is non-empty. The serial number yields a device id, and from that
	 * a device SN. The firmware version also sets the maximum user count, together with the device
	 * type. The ANCS read characteristic is only printed, and other UUIDs are ignored.
	 */
	private void saveDeviceInfo(UUID serviceID, UUID characteristicID,
			byte[] value) {
		if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setManufactureName(BleToolsCenter
					.asciiCodeBytes2String(value));
			BleDebugLogger.printMessage(
					this,
					"Device information-ManufactureName-"
							+ BleToolsCenter.asciiCodeBytes2String(value),
					2);
		} else if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID)) {
			if (BleToolsCenter.asciiCodeBytes2String(value) != null
					&& BleToolsCenter.asciiCodeBytes2String(value).length() > 0) {
				currentConnectedDevice.setModelNumber(BleToolsCenter
						.asciiCodeBytes2String(value));
				BleDebugLogger.printMessage(this,
						"Device information-ModelNumber-"
								+ BleToolsCenter.asciiCodeBytes2String(value),
						2);
			}
		} else if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID)) {
			currentConnectedDevice
					.setDeviceId(DataTranslateUtil
							.getDeviceIDfromSerialNumber(BleToolsCenter
									.asciiCodeBytes2String(value)));
			currentConnectedDevice
					.setDeviceSn(DataTranslateUtil
							.translateDeviceIDtoDeviceSN(currentConnectedDevice
									.getDeviceId()));
			BleDebugLogger.printMessage(this,
					"Device information-DeviceId-"
							+ currentConnectedDevice.getDeviceId() + ";DeviceSn-"
							+ currentConnectedDevice.getDeviceSn(),
					2);
		} else if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setHardwareVersion(BleToolsCenter
					.asciiCodeBytes2String(value));
			BleDebugLogger.printMessage(this,
					"Device information-HardwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(value),
					2);
		} else if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
			String firmwareVersion = BleToolsCenter.asciiCodeBytes2String(value);
			currentConnectedDevice.setFirmwareVersion(firmwareVersion);
			maxUserNumber = BleToolsCenter
					.getMaxUserNumberFromDevice(currentConnectedDevice
							.getFirmwareVersion(), currentConnectedDevice
							.getDeviceType());
			currentConnectedDevice.setMaxUserQuantity(maxUserNumber);
			BleDebugLogger.printMessage(this,
					"Device information-FirmwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(value),
					2);
		} else if (characteristicID
				.equals(GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID)) {
			currentConnectedDevice.setSoftwareVersion(BleToolsCenter
					.asciiCodeBytes2String(value));
			BleDebugLogger.printMessage(this,
					"Device information-SoftwareVersion-"
							+ BleToolsCenter.asciiCodeBytes2String(value),
					2);
		}else if(characteristicID.equals(GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID)){
			System.err.println("unhandle device info==="+BleToolsCenter.byte2hex(value));
		}
	}

	/**
	 * Log form of the workflow. For example, OPERATING_READ_DEVICE_INFO becomes
	 * "operating/read/device/info". Returns null when no workflow is set.
	 */
	private String getCurrentStatus() {
		return this.currentWorkingflow != null ? this.currentWorkingflow
				.toString().replace('_', '/').replace("XOR", "default")
				.toLowerCase() : null;
	}

	/**
	 * Any failed write ends the whole session.
	 */
	private void handleFailedForWriteCommand() {
		BleDebugLogger.printMessage(
				this,
				"Error ! failed to write command -" + getCurrentStatus(),
				1);
		cancelDeviceConnected();
	}
	/**
	 * A write that the GATT object accepts sets the write flag until the completion callback
	 * arrives. A rejected write, or an empty or null packet, ends the connection.
	 */
	private void writePhoneStateMessageToDevice(byte[] packet){
		if(packet!=null&&packet.length>0){
			if (!gattObj.writeResponseForCharacteristic(
					GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID,GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID,
					packet)) {
				handleFailedForWriteCommand();
			}else{
				setWorkingStatus(true, "sendCallNotifyToDevice");
			}
		}else{
			handleFailedForWriteCommand();
		}
	}
	/**
	 * Issues one read. Its value comes back through onReadForCharacteristic, which starts the next
	 * read. A missing service UUID or characteristic UUID aborts the connection.
	 */
	private void handleReadDeviceInfoForCharacteristic(
			GattCharacteristic deviceInfoCharacterness) {
		UUID deviceInfoUuid = deviceInfoCharacterness.getServiceUUID();
		if (deviceInfoUuid != null) {
			UUID infoCharacteristic = deviceInfoCharacterness.getCharacterUUID();
			if (infoCharacteristic != null) {
				BleDebugLogger.printMessage(
						this,
						"read characteristic number-"
								+ BleToolsCenter
										.getLogogram(infoCharacteristic)
								+ ";from service-" + deviceInfoUuid,
						3);
				gattObj.readValueFromCharacteristic(deviceInfoUuid,
						infoCharacteristic);
			} else {
				BleDebugLogger.printMessage(this,
						"failed to read device info from characteristics :"
								+ infoCharacteristic,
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
	 * Moves on to the next notify characteristic. Once all are done, the next workflow is recorded
	 * but not run. If the manager still holds a phone-state message, its number is formatted and
	 * queued, and the write of the queue head starts.
	 */
	private void handleDoneForSetNotifyCharacteristic() {
		currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
		if (currentNotifyCharacterMessage != null) {
			handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
		} else {
			if (isSetNotifyDone) {
				currentWorkingflow = getNextWorkingflow();
				
				if(checkPhoneStateMessage() != null){
					System.err.println("write call message to device2 =======================");
					PhoneStateMessage stateMessage=mInfoSettingsManager.getPhoneStateMessage();
					List<String> callMessages=mDataDataPackageHandler.formatTelephonyCallMessage(stateMessage.getCallNumber());
					for(String message:callMessages){
						byte[] messageData=BleToolsCenter.decodeHex(message.toCharArray());
						putResponsePackageToQueue(messageData,GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
					}
					currentResponsePackage=respondingPacketQueue.peek();	
					handleResponsePacket(currentResponsePackage,true);
				}
			}
		}
	}

	/**
	 * Indications are enabled only on PEDOMETER_ANCS characteristics when the CALL_SERVICE or ALL
	 * service is enabled. After that, the descriptor-write callback moves the chain on. Every
	 * other characteristic is skipped at once by calling handleDoneForSetNotifyCharacteristic. A
	 * missing service UUID or characteristic UUID aborts the connection.
	 */
	private void handleSetNotifyForCharacteristic(
			GattCharacteristic notifyCharacterness) {
		UUID serviceUUID = notifyCharacterness.getServiceUUID();
		if (serviceUUID != null) {
			UUID characterUUID = notifyCharacterness.getCharacterUUID();
			if (characterUUID != null) {
				String characteristicUuid = BleToolsCenter
						.getLogogram(characterUUID);
				if (characteristicUuid == null
						|| characteristicUuid.length() <= 0) {
					BleDebugLogger.printMessage(this,
							"failed to get characteristics :"
									+ characteristicUuid,
							2);
				} else {
					if (serviceUUID
							.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID)) {
						if (enableGattService == GattServiceType.ALL
								|| enableGattService == GattServiceType.CALL_SERVICE) {
							BleDebugLogger.printMessage(
									this,
									"enable service's characteristic-"
											+ BleToolsCenter
													.getLogogram(characterUUID),
									2);
							gattObj.setNotifyForCharacteristic(serviceUUID,
									characterUUID, true);
							gattObj.setIndicatForDescriptor(serviceUUID,
									characterUUID, GattServiceConstants.DESCRIPTOR_UUID);
						} else {
							BleDebugLogger
									.printMessage(
											this,
											"no enable this characteristic-"
													+ characteristicUuid
													+ ";next....",
											3);
							handleDoneForSetNotifyCharacteristic();
						}
					} else {
						BleDebugLogger
								.printMessage(this,
										"no enable this characteristic-"
												+ characteristicUuid
												+ ";next....",
										3);
						handleDoneForSetNotifyCharacteristic();
					}
				}
			} else {
				BleDebugLogger.printMessage(this,
						"failed to open current characteristics of channel:"
								+ characterUUID, 2);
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
	 * CONNECT continues in onConnectedGatt. READ starts the info chain from the queue head, or
	 * skips to the next step when nothing is queued. SET_INDICATE starts the notify chain, and
	 * does nothing if discovery never stored a queue. WAITING_TO_SEND_CALL_MESSAGE drops the link.
	 * Any other directive ends the session.
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow operatingDirective) {
		switch (operatingDirective) {
		case OPERATING_CONNECT_DEVICE: {
			mBleConnectorsManager.connectDeviceWithAddress(mDeviceAddress,
					gattObj.getBluetoothGattCallback());
		}
			break;
		case OPERATING_READ_DEVICE_INFO: {
			if (isDeviceInfoReadable()) {
				isFinishedRead = false;
				currentInfoCharacterMessage = infoCharacteristicQueue.remove();
				handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
			} else {
				handleProtocolWorkingflow(getNextWorkingflow());
			}
			break;
		}
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS: {
			if (notifyCharacteristicQueue != null) {
				isSetNotifyDone = false;
				currentNotifyCharacterMessage = notifyCharacteristicQueue
						.remove();
				handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			}
			break;
		}
		case OPERATING_WAITING_TO_SEND_CALL_MESSAGE:{
			
			System.err.println("here =========disconnect on caller worker...");
			mBleConnectorsManager.cancelBluetoothDeviceConnection(gattObj.getBluetoothGatt(), mDeviceAddress);
			
			break;
		}
		default:
			cancelDeviceConnected();
			break;
		}
	}
}
