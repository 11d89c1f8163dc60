/*
 * Wraps one Android GATT connection: the BluetoothGattCallback built in the constructor receives
 * connection, discovery, read, notification and write events, reports and logs them, and forwards
 * them to an OnBluetoothGattObjListener. The callback stores the BluetoothGatt and MAC address it
 * is handed. After a successful discovery it caches the service list. The write, read and notify
 * methods look services up only in that cache, so they return false until discovery has succeeded.
 * Discovery sorts characteristics into a notify queue and a device-information queue for the
 * listener, while reconnectState, set from outside, picks which connect statistic is recorded.
 */
package com.calrovia.ble.connector;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleStatisticType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothGattObj {
	/**
	 * Assigned only inside the callback, on every connection-state change and on each successful
	 * discovery, not by any connect call in this class; every write, read and notify method
	 * returns false while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCallback mBluetoothGattCallback;
	/**
	 * Set from outside through setReconnectState and cleared after the next successful connect, so
	 * it affects exactly one connect statistic.
	 */
	private boolean reconnectState = false;// true,reconnection;false,primary connection
	private boolean isDiscoveredServices = false;// true,services have been discovered
	private OnBluetoothGattObjListener bcConnectorCallback;
	private LsDeviceProfiles lsDeviceProfiles;
	/**
	 * Stays null until the first connection-state callback whose gatt has a device; all later
	 * reports use it, including discovery and data events.
	 */
	private String macAddress;
	/**
	 * Filled only when discovery finds at least one descriptor, and never cleared by a later
	 * failed discovery; getCurrentService searches nothing else.
	 */
	private List<BluetoothGattService> gattServices;
	public BluetoothGattObj(OnBluetoothGattObjListener btConnectorCallback) {
		// These events arrive only after getBluetoothGattCallback's result has been given to the
		// platform connect call.
		mBluetoothGattCallback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int oldStatus, int newStatus) {
				mBluetoothGatt =gatt;
				// This local shadows the field and falls back to "unknown" for this event's
				// reports, while the field keeps its previous value when gatt or its device is
				// null, and the error log below uses the field.
				String macAddress="unknown";
				if(gatt!=null&&gatt.getDevice()!=null){
					macAddress=gatt.getDevice().getAddress();
					BluetoothGattObj.this.macAddress=gatt.getDevice().getAddress();
				}
				String oldMessage="oldStatus:"+oldStatus+",newStatus:"+newStatus;
				BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Connect_State_Change, true, oldMessage, null);
				 // Any non-zero status, or 133 in either value, counts as a failed connection for
				 // statistics, e.g. status 8 with state 0 is recorded here and then also takes the
				 // abnormal branch below.
				 if(oldStatus==133 || newStatus==133|| oldStatus!=BluetoothGatt.GATT_SUCCESS){
					BleReportCentre.getInstance().addStatisticForConnectionFailed(macAddress, oldStatus, newStatus);
					BleReportCentre.getInstance().addBleErrorLog(BluetoothGattObj.this.macAddress, BleErrorType.GATT_CONNECT_ERROR);
				 }
				BleDebugLogger.printMessage(this,"obj>>"+gatt+">>connection status changes,oldStatus:"+oldStatus+",newStatus:"+newStatus+",mac:"+macAddress, 3);
				// The pair is classified three ways: status 0 with STATE_CONNECTED is a connect,
				// status 0 with state 0 (disconnected) is a normal disconnect, and every other
				// pair, for example status 133 with state 0, goes to onFailToConnectGatt.
				if (oldStatus == BluetoothGatt.GATT_SUCCESS && newStatus == BluetoothProfile.STATE_CONNECTED) {
					// Clearing the flag after a reconnect makes the following connect count as a
					// primary one unless setReconnectState(true) is called again.
					if(!reconnectState){
						BleReportCentre.getInstance().addStatistic(BleStatisticType.STOP_SYSTEM_CONNECT_DEVICE, macAddress);
					}
					else{
						BleReportCentre.getInstance().addStatistic(BleStatisticType.STOP_RECONNECT_DEVICE, macAddress);
						reconnectState = false;
					}
					BleDebugLogger.printMessage(this,"success to connect gatt...", 1);
					if(bcConnectorCallback!=null)
						bcConnectorCallback.onConnectedGatt(gatt);
				} else if (oldStatus == 0 && newStatus == 0) {
					BleDebugLogger.printMessage(this,"Disconnect of device,normally...", 1);
					if(bcConnectorCallback!=null)
						bcConnectorCallback.onDisconnectedGatt(gatt);
				} else {
					BleDebugLogger.printMessage(this,"Disconnct of device,abnormality....", 1);
					if(bcConnectorCallback!=null)
						bcConnectorCallback.onFailToConnectGatt(gatt);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int oldStatus) {
				// A null gatt or a non-success discovery status falls through to the failure
				// branch without touching the cached services.
				if(gatt!=null&& oldStatus == BluetoothGatt.GATT_SUCCESS ){
					mBluetoothGatt =gatt;
					Queue<GattCharacteristic> notifyCharacterQueue = new LinkedList<GattCharacteristic>();// service queue that supports notifications
					Queue<GattCharacteristic> deviceInfoCharacterQueue = new LinkedList<GattCharacteristic>();// service queue that supports device information
					List<UUID> deviceServices = new ArrayList<UUID>();// services list that can be connected to the device
					UUID deviceServiceUUID=null;
					// Becomes true as soon as any characteristic of any service has a descriptor,
					// so a discovery that reports success but finds no descriptors is treated as
					// failed.
					boolean isDiscoveredSucceed = false;
					isDiscoveredServices = true;
					for (BluetoothGattService bService : gatt.getServices()) {
						GattCharacteristic infoMessage = null;
						GattCharacteristic chaMessage = null;
						BleDebugLogger.printMessage(this,"service uuid-"+BleToolsCenter.getLogogram(bService.getUuid()), 2);
						for (BluetoothGattCharacteristic character : (List<BluetoothGattCharacteristic>) bService.getCharacteristics()) {
							//device information
							if (lsDeviceProfiles.isDeviceInfoCharacteristicUUID(character.getUuid()) 
									&& bService.getUuid().equals(GattServiceConstants.DEVICEINFO_SERVICE_UUID) 
									&& (character.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
								 // A characteristic is queued for reading only when the profile
								 // accepts its UUID, it belongs to the device-information service
								 // and it has the read property; such entries carry no descriptor
								 // UUID.
								 infoMessage=new GattCharacteristic();
								 infoMessage.setServiceUUID(bService.getUuid());
								 infoMessage.setCharacterUUID(character.getUuid());
								 deviceInfoCharacterQueue.add(infoMessage);
							}
							BleDebugLogger.printMessage(this,"characteristic uuid-"+BleToolsCenter.getLogogram(character.getUuid()), 2);
							for (BluetoothGattDescriptor bDescriptor : (List<BluetoothGattDescriptor>) character.getDescriptors()) {
								isDiscoveredSucceed = true;
								BleDebugLogger.printMessage(this,"descriptor uuid-"+BleToolsCenter.getLogogram(bDescriptor.getUuid()), 2);
								// Each descriptor equal to DESCRIPTOR_UUID inside a
								// profile-accepted service adds one notify entry and one copy of
								// the service UUID, so a service with two such characteristics
								// appears twice in deviceServices.
								if (lsDeviceProfiles.isDeviceServiceUUID(bService.getUuid()) && bDescriptor.getUuid().equals(GattServiceConstants.DESCRIPTOR_UUID)) {
									deviceServiceUUID=bService.getUuid();
									deviceServices.add(deviceServiceUUID);
									chaMessage=new GattCharacteristic();
									chaMessage.setServiceUUID(bService.getUuid());
									chaMessage.setCharacterUUID(character.getUuid());
									chaMessage.setDescriptorUUID(bDescriptor.getUuid());
									notifyCharacterQueue.add(chaMessage);
								}
							}
						}
					}

					// The service list is cached before the manager and listener are told, so
					// write and notify calls made from those handlers can already find their
					// services.
					if (isDiscoveredSucceed) {
						gattServices = gatt.getServices();
						BleReportCentre.getInstance().addStatistic(BleStatisticType.STOP_DISCOVER_SERVICE, macAddress);
						// A copy is formatted so the queue handed to the listener keeps its
						// entries whatever the formatter does with its argument.
						String message=BleToolsCenter.formatGattServiceValue(new LinkedList<GattCharacteristic>(notifyCharacterQueue));
						BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Discover_Service, true, message, null);
						BleDebugLogger.printMessage(this,"successfully discovered gatt services...", 3);
						BleConnectorsManager.getInstance().onConnectBluetoothDevice(mBluetoothGatt);
						if(bcConnectorCallback !=null){
							bcConnectorCallback.onDiscoveredGattServicesCharacteristic(deviceServices,notifyCharacterQueue,deviceInfoCharacterQueue);
						}
					} else {
						BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Discover_Service, false, null, null);
						BleReportCentre.getInstance().addBleErrorLog(macAddress, BleErrorType.GATT_DISCOVER_SERVICE_ERROR);
						BleDebugLogger.printMessage(this,"Error,failed to discovered gatt services,try again ...", 3);
						if(bcConnectorCallback !=null){
							bcConnectorCallback.onFailToDiscoverGattServices();
						}
					}
				}else{
					// Reached for a null gatt or a non-success status; any service list cached by
					// an earlier discovery is kept.
					BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Discover_Service, false, null, null);
					BleReportCentre.getInstance().addBleErrorLog(macAddress, BleErrorType.GATT_DISCOVER_SERVICE_ERROR);
					BleDebugLogger.printMessage(this,"Error，failed to discover gatt services...", 1);
					if(bcConnectorCallback !=null){
						bcConnectorCallback.onFailToDiscoverGattServices();
					}
				}
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int oldStatus) {// reading characteristic value
				// The status argument is not checked; a null or empty value is dropped without a
				// log or a listener call.
				byte[] data = characteristic.getValue();
				UUID characterID = characteristic.getUuid();
				UUID serviceID=characteristic.getService().getUuid();
				if (data != null && data.length > 0) {
					BleDebugLogger.printMessage(this,"onCharacteristicRead (" + BleToolsCenter.getLogogram(characterID) + "),data="
							+ BleToolsCenter.byte2hex(data), 3);
					if(bcConnectorCallback !=null)
						bcConnectorCallback.onReadForCharacteristic(serviceID, characterID , data);
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {//acceptance service data notification
				// Notified values go through the same non-empty check as reads and are also
				// reported as received data under the characteristic's short UUID.
				byte[] data = characteristic.getValue();
				UUID characterID = characteristic.getUuid();
				UUID serviceID=characteristic.getService().getUuid();
				if (data != null && data.length > 0) {
					String message=BleToolsCenter.byte2hex(data);
					BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Receive_Data, true, message, BleToolsCenter.getLogogram(characterID));
					BleDebugLogger.printMessage(this,"undate value from characteristic(" + BleToolsCenter.getLogogram(characterID) + "),length=" + data.length
							+ ",source data=" + BleToolsCenter.byte2hex(data), 3);
					if(bcConnectorCallback !=null)
						bcConnectorCallback.onChangeForCharacteristic(serviceID, characterID , data);
				}
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int oldStatus) {// descriptor writing
				// A failed descriptor write is reported to the listener as a failed connection,
				// not as a descriptor error.
				if(oldStatus != BluetoothGatt.GATT_SUCCESS){
					BleDebugLogger.printMessage(this,"Error,failed to write descriptor,status:"+oldStatus, 1);
					if(bcConnectorCallback !=null)
						bcConnectorCallback.onFailToConnectGatt(gatt);
					return;
				}
				if(bcConnectorCallback !=null){
					// Each ID stays null when the descriptor, its characteristic or its service is
					// missing, so the listener must accept nulls here, as it must for the call in
					// setIndicatForDescriptor.
					UUID characterID=null;
					UUID serviceID=null;
					if(descriptor!=null){
						if(descriptor.getCharacteristic()!=null){
							 characterID = descriptor.getCharacteristic().getUuid();
							 if(descriptor.getCharacteristic().getService()!=null)
								 serviceID = descriptor.getCharacteristic().getService().getUuid();
						}
					}
					bcConnectorCallback.onWriteForDescriptor(serviceID,characterID);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int oldStatus) {// characteristic writing
				// Forwarded without checking the status, with the value the characteristic holds
				// at the time of the callback.
				byte[] data = characteristic.getValue();
				UUID characterID=characteristic.getUuid();
				UUID serviceID=characteristic.getService().getUuid();
				if(bcConnectorCallback !=null){
					bcConnectorCallback.onWriteForCharacteristic(serviceID,characterID,data);
				}
			}
		};
		this.bcConnectorCallback = btConnectorCallback;
		this.lsDeviceProfiles = LsDeviceProfiles.newInstance();
	}

	/**
	 * Must be passed to the platform connect call; without it no event reaches this object.
	 */
	public BluetoothGattCallback getBluetoothGattCallback() {
		return mBluetoothGattCallback;
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	/**
	 * Checks run in order: null arguments, no gatt, service not in the cache, characteristic
	 * missing, then neither write property set; each returns false. Either write property is
	 * enough, and the write type is forced to no-response.
	 */
	public boolean writeNoResponseForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] values) {
		boolean isWriteValue = false;
		if (serviceUUID == null || characteristicUUID == null || values == null) {
			BleDebugLogger.printMessage(this,"Failed to write value to characteristic,for null-", 1);
		} else if (mBluetoothGatt == null) {
			BleDebugLogger.printMessage(this,"Failed to write command to characher 1", 1);
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
				BleDebugLogger.printMessage(this,"Failed to write command to characher 2", 1);
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					String message=BleToolsCenter.getLogogram(characteristic.getUuid());
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
							(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
						BleDebugLogger.printMessage(this,"Error ! no write permission for characteristic-"+message , 1);
					} else {
						// The write type is stored on the shared characteristic object and stays
						// set until changed; writeResponseForCharacteristic sets the default type
						// on each call, so the two methods can alternate.
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						characteristic.setValue(values);
						// True means the platform accepted the request, not that the device
						// received the data.
						isWriteValue = mBluetoothGatt.writeCharacteristic(characteristic);
						if(values!=null){
							// Writes to the ANCS service are reported as call messages; DFU packet
							// writes return before both the report and the debug log; all other
							// writes are reported with "(NO)" after the short UUID to mark
							// no-response.
							if(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUUID)){
								BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Write_Call_Msg, isWriteValue, BleToolsCenter.byte2hex(values), message);
							}else if(characteristicUUID.equals(GattServiceConstants.DEVICE_DFU_PACKET_UUID)||characteristicUUID.equals(GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID)){
								// DFU packets are neither reported nor logged
								return isWriteValue;
							}else{
								BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Write_Response, isWriteValue, BleToolsCenter.byte2hex(values), message+"(NO)");
							}
							BleDebugLogger.printMessage(this,"write command to characteristic(" + BleToolsCenter.getLogogram(characteristicUUID) + "),length=" + values.length
									+ ",source data=" + BleToolsCenter.byte2hex(values), 3);
						}
					}
				} else {
					BleDebugLogger.printMessage(this,"Failed to write command to characher 3", 1);
				}
			}
		}
		return isWriteValue;
	}
	
	/**
	 * writing values into the characteristic with response
	 * @param serviceUUID uuid of service
	 * @param characteristicUUID uuid of characteristic
	 * @param values data that need to write
	 * @return true, writing values successfully;false, writing values unsuccessfully
	 */
	public boolean writeResponseForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] values) {
		// Same checks and results as writeNoResponseForCharacteristic, but every UUID is reported
		// and logged, DFU packets included, and no "(NO)" suffix is added.
		boolean isWriteValue = false;
		if (serviceUUID == null || characteristicUUID == null || values == null) {
			BleDebugLogger.printMessage(this,"Failed to write value to characteristic,for null-", 1);
		} else if (mBluetoothGatt == null) {
			BleDebugLogger.printMessage(this,"Failed to write command to characher 1", 1);
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
				BleDebugLogger.printMessage(this,"Failed to write command to characher 2", 1);
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					String message=BleToolsCenter.getLogogram(characteristic.getUuid());
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
							(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
						BleDebugLogger.printMessage(this,"Error ! no write permission for characteristic-"+message , 1);
					} else {
						// The default type asks the device for a response, and the outcome arrives
						// later through onCharacteristicWrite.
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
						characteristic.setValue(values);
						isWriteValue = mBluetoothGatt.writeCharacteristic(characteristic);
						if(values!=null){
							if(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUUID)){
								BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Write_Call_Msg, isWriteValue, BleToolsCenter.byte2hex(values), message);
							}else{
								BleReportCentre.getInstance().addActionEventLog(macAddress, BleActionEventType.Write_Response, isWriteValue, BleToolsCenter.byte2hex(values), message);
							}
							BleDebugLogger.printMessage(this,"write command to characteristic(" + BleToolsCenter.getLogogram(characteristicUUID) + "),length=" + values.length
									+ ",source data=" + BleToolsCenter.byte2hex(values), 3);
						}
					}
				} else {
					BleDebugLogger.printMessage(this,"Failed to write command to characher 3", 1);
				}
			}
		}
		return isWriteValue;
	}

	/**
	 * reading values from characteristic
	 * @param serviceUUID uuid of service
	 * @param characteristicUUID uuid of characteristic
	 * @return true,reading successfully; false, reading unsuccessfully
	 */
	public boolean readValueFromCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
		boolean isReadValue = false;
		// A missing gatt, a service not in the cache and a missing characteristic all return false
		// without a log.
		if (serviceUUID == null || characteristicUUID == null) {
			BleDebugLogger.printMessage(this,"Failed to read value from characteristic,for null-", 1);
		} else if (mBluetoothGatt == null) {
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
						String message=BleToolsCenter.getLogogram(characteristicUUID);
						BleDebugLogger.printMessage(this,"Error ! no read permission for characteristic-"+message , 1);
					} else {
						// True only means the read was started; the value reaches the listener
						// through onCharacteristicRead, and only if it is non-empty.
						isReadValue = mBluetoothGatt.readCharacteristic(characteristic);
					}
				}
			}
		}
		return isReadValue;
	}

	/**
	 * notification of characteristic
	 * @param serviceUUID uuid of service
	 * @param characteristicUUID uuid of characteristic
	 * @param enable true,start Notification; false, stop notification
	 * @return true ,success; false, failed
	 */
	public boolean setNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, boolean enable) {
		boolean isSetNotify = false;
		// No property check is made here, unlike the descriptor methods.
		if (serviceUUID == null || characteristicUUID == null) {
			BleDebugLogger.printMessage(this,"Failed to set notify to characteristic,for null...", 1);
		} else if (mBluetoothGatt == null) {
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					// This only switches delivery of changes on the phone side; the device must
					// also be told through setNotifyForDescriptor or setIndicatForDescriptor.
					isSetNotify = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
				}
			}
		}
		return isSetNotify;
	}
	/**
	 * notification of descriptor
	 * @param serviceUUID uuid of service
	 * @param characteristicUUID uuid of characteristic
	 * @param descriptorUUID uuid of descriptor
	 * @return true ,success; false, failed
	 */
	public boolean setNotifyForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
		boolean isSetNotify = false;
		// Failures before the property check return false without a log.
		if (serviceUUID == null || characteristicUUID == null || descriptorUUID == null) {
			BleDebugLogger.printMessage(this,"Failed to set notify to descriptor，for null...", 1);
		} else if (mBluetoothGatt == null) {
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
						String message=BleToolsCenter.getLogogram(characteristic.getUuid());
						BleDebugLogger.printMessage(this,"Error ! no notify permission for characteristic-"+message , 1);
					} else {
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
						if (descriptor != null) {
							// Always writes the enable value, so this method cannot turn
							// notifications off; the result arrives through onDescriptorWrite.
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							isSetNotify = mBluetoothGatt.writeDescriptor(descriptor);
						}
					}
				}
			}
		}
		return isSetNotify;
	}
	/**
	 * indication of descriptor
	 * @param serviceUUID uuid of service
	 * @param characteristicUUID uuid of characteristic
	 * @param descriptorUUID uuid of descriptor
	 * @return true ,success; false, failed
	 */
	public boolean setIndicatForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
		boolean isSetIndicat = false;
		if (serviceUUID == null || characteristicUUID == null || descriptorUUID == null) {
			BleDebugLogger.printMessage(this,"Failed to set indicat to descriptor，for null...", 1);
		} else if (mBluetoothGatt == null) {
			BleDebugLogger.printMessage(this,"Failed to write descriptor 0 >>"+characteristicUUID, 1);
		} else {
			BluetoothGattService service = getCurrentService(serviceUUID);
			if (service == null) {
				BleDebugLogger.printMessage(this,"Failed to write descriptor 1>>"+characteristicUUID, 1);
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					// Without the indicate property the listener is told at once through
					// onWriteForDescriptor with two null IDs, while the method still returns
					// false.
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
						String message=BleToolsCenter.getLogogram(characteristic.getUuid());
						BleDebugLogger.printMessage(this,"Error ! no indicat permission for characteristic-"+message , 1);
						if(bcConnectorCallback!=null)
							bcConnectorCallback.onWriteForDescriptor(null,null);
					} else {
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
						if (descriptor != null) {
							// Writes the indication value, and the result arrives through
							// onDescriptorWrite like a notification enable.
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
							isSetIndicat = mBluetoothGatt.writeDescriptor(descriptor);
						}else{
							BleDebugLogger.printMessage(this,"Failed to write descriptor 3>>"+characteristicUUID, 1);
						}
					}
				}else{
					BleDebugLogger.printMessage(this,"Failed to write descriptor 2>>"+characteristicUUID, 1);
				}
			}
		}
		return isSetIndicat;
	}

	/**
	 * Replaces the listener passed to the constructor; null silences every forward, since each one
	 * is guarded.
	 */
	public void setConnectorCallback(OnBluetoothGattObjListener callback) {
		bcConnectorCallback = callback;
	}

	/**
	 * Set true before a reconnect so the next successful connect is counted as a reconnect; the
	 * callback clears it afterwards.
	 */
	public void setReconnectState(boolean reconnectState) {
		this.reconnectState = reconnectState;
	}
	
	/**
	 * Linear search of the cached discovery result, where the first service with an equal UUID
	 * wins; returns null before a successful discovery.
	 */
	private BluetoothGattService getCurrentService(UUID serviceUUID) {
		if(gattServices != null){
			for (BluetoothGattService gattService : gattServices) {
				if (gattService.getUuid().equals(serviceUUID)) {
					return gattService;
				}
			}
		}
		return null;
	}
}
