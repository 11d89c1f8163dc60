/*
 * Tracks settings pushed from the app to BLE devices and routes their write results back to
 * per-request callbacks. Each setter stores the latest message in a field for the getters and
 * registers its OnSettingListener under a key built from the hex command value and MAC address.
 * For UPDATE messages, the setter also hands the message to the OnPushMessageListener registered
 * for that MAC. Device-side results come back through the OnDeviceConfigInfoListener callbacks,
 * which rebuild the same key and notify the waiting listener. Successful write responses first
 * pass through a DataPackageHandler, whose package callback relies on currentMacAddress having
 * been set by the response method.
 */
package com.calrovia.ble.push;

import android.annotation.SuppressLint;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.OnConfigInfoListener;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.DeviceFlashInfo;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.protocol.caller.CallerServiceWorker;
import com.calrovia.ble.protocol.common.DataPackageHandler;
import com.calrovia.ble.protocol.common.DeviceDataPackage;
import com.calrovia.ble.protocol.common.OnDataPackageHandlerListener;
import com.calrovia.ble.push.msg.AlarmClocksMessage;
import com.calrovia.ble.push.msg.CallReminderMessage;
import com.calrovia.ble.push.msg.EncourageMessage;
import com.calrovia.ble.push.msg.HRDetectionMessage;
import com.calrovia.ble.push.msg.HRRangeMessage;
import com.calrovia.ble.push.msg.SedentaryMessage;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class PushMessageManager implements OnDeviceConfigInfoListener {
	/**
	 * Receives packages parsed from successful write responses and completes the OnSettingListener
	 * whose key matches the packet command and currentMacAddress.
	 */
	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {
		@Override
		public void onMeasuredDataDataPackage(DeviceDataPackage dataPackage) {
			if (dataPackage == null)
				return;

			// Only a packet whose serial number equals "8000", ignoring case, and that passes
			// verification counts as an acknowledgement; any other packet is dropped without
			// touching a listener.
			if (!"8000".equalsIgnoreCase(dataPackage.getPacketSerialNumber()) || !dataPackage.isVerified())
				return;

			String command = dataPackage.getPacketCommand();
			// The packet's command string must equal, after formatMapKey, the hex command text a
			// setter used. For example, a command value of 26 was stored as "1a" followed by the
			// MAC. currentMacAddress is whatever the last response callback set.
			String key = BleToolsCenter.formatMapKey(command + currentMacAddress);
			if (key != null) {
				OnSettingListener listener = setListenerMap.get(key);
				if (listener != null) {
					BleDebugLogger.printMessage(this, "Done ! response for write event...." + command, 3);
					listener.onSuccess(currentMacAddress);
					// Removing the entry means one acknowledgement completes one request; a second
					// acknowledgement for the same command and MAC only logs an error.
					setListenerMap.remove(key);
					BleReportCentre.getInstance().addActionEventLog(
							currentMacAddress,
							BleActionEventType.Write_Push_Msg,
							true,
							"Done",
							command);
				} else {
					BleDebugLogger.printMessage(this, "Error,failed to get listener with key=" + key + " ;from map=" + setListenerMap.toString(), 1);
				}
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to get listener with key=" + key + " ;from map=" + setListenerMap.toString(), 1);
			}
		}
	};

	/**
	 * Returned for any MAC without an explicit entry, and whenever the map is empty.
	 */
	private static final GattServiceType DEFAULT_ENABLE_SERVICE = GattServiceType.ALL;

	/**
	 * Keyed by the exact string given to registerUpdatesListener, with no case change. This is
	 * usually a MAC, or CallerServiceWorker's class name plus a MAC for phone-state updates.
	 */
	private Map<String, OnPushMessageListener> updateListenerMap = new HashMap<String, OnPushMessageListener>();
	/**
	 * Keyed by upper-case MAC; filled by setDeviceEanableService and read by
	 * getEnableGattServiceType.
	 */
	private Map<String, GattServiceType> targetDeviceServiceMap = new HashMap<String, GattServiceType>();
	/**
	 * Pending write requests, keyed by formatMapKey(hex command + MAC). A newer request for the
	 * same key replaces the older listener, which then gets no callback from this class.
	 */
	private Map<String, OnSettingListener> setListenerMap = new HashMap<String, OnSettingListener>();
	/**
	 * Pending query listeners, keyed by formatMapKey(MAC + config type); entries stay in the map
	 * after a result arrives.
	 */
	private Map<String, OnConfigInfoListener> configListenerMap = new HashMap<String, OnConfigInfoListener>();
	private DataPackageHandler mPackageHandler = null;
	/**
	 * Last MAC given to a write response callback. The package callback uses it to finish its
	 * lookup key, since that callback receives only the package.
	 */
	private String currentMacAddress = null;

	/**
	 * These fields hold the latest values passed to the setters and are returned as they are by
	 * the synchronized getters; passing a null message also overwrites the stored value.
	 */
	private PedometerUserInfo pedometerUserInfo = null;
	private PedometerAntiLostInfo antiLostInfo = null;
	private AlarmClocksMessage alarmClockSetting = null;
	private SedentaryMessage sedentarySetting = null;
	private PhoneStateMessage phoneStateMessage = null;
	private HRDetectionMessage heartRateDetectionInfo = null;
	private EncourageMessage encourageInfo = null;
	private HRRangeMessage heartRateRangeInfo = null;
	private WeightUserInfo weightUserInfo = null;
	private CallReminderMessage callReminderMessage = null;

	/**
	 * The handler reports every parsed package to onDataPackageHandlerListener, which is where
	 * write acknowledgements are matched to listeners.
	 */
	public PushMessageManager() {
		mPackageHandler = new DataPackageHandler(onDataPackageHandlerListener);
	}

	/**
	 * Looks up the service type by upper-case MAC, so "aa:bb" and "AA:BB" share one entry. The MAC
	 * is only upper-cased once the map has at least one entry, so from then on it must be
	 * non-null.
	 */
	public GattServiceType getEnableGattServiceType(String macAddress) {
		if (targetDeviceServiceMap != null && targetDeviceServiceMap.size() > 0) {
			macAddress = macAddress.toUpperCase();
			GattServiceType val = null;
			if (targetDeviceServiceMap.containsKey(macAddress)) {
				val = targetDeviceServiceMap.get(macAddress);
			} else {
				val = DEFAULT_ENABLE_SERVICE;
			}
			return val;
		} else {
			return DEFAULT_ENABLE_SERVICE;
		}
	}

	/**
	 * Null or empty MACs are ignored; otherwise any entry for the upper-case MAC is replaced.
	 */
	public void setDeviceEanableService(String macAddress, GattServiceType serviceType) {
		if (macAddress == null || macAddress.length() <= 0)
			return;
		macAddress = macAddress.toUpperCase();
		if (targetDeviceServiceMap.containsKey(macAddress)) {
			targetDeviceServiceMap.remove(macAddress);
		}
		targetDeviceServiceMap.put(macAddress, serviceType);
	}

	/**
	 * Clears the stored phone state. UNKNOWN is not UPDATE, so nothing is forwarded and the empty
	 * MAC is never used as a key.
	 */
	public void removePhoneStateMessage() {
		this.setPhoneStateMessage("", null, PushMessageType.UNKNOWN);
	}

	/**
	 * Removes by exact string, so the MAC must be spelled and cased exactly as it was at
	 * registration.
	 */
	public void unregisterUpdatesListener(String macAddress) {
		if (macAddress == null || macAddress.length() <= 0)
			return;

		if (null != updateListenerMap && updateListenerMap.containsKey(macAddress)) {
			updateListenerMap.remove(macAddress);
		}
	}

	/**
	 * Ignores a null or empty MAC or a null listener; put replaces any listener already held for
	 * the same string.
	 */
	public void registerUpdatesListener(String macAddress, OnPushMessageListener updatesListener) {
		if (macAddress == null || macAddress.length() <= 0)
			return;
		if (macAddress != null && macAddress.length() > 0 && updatesListener != null) {
			if (null != updateListenerMap) {
				if (updateListenerMap.containsValue(macAddress)) {
					updateListenerMap.remove(macAddress);
				}
				updateListenerMap.put(macAddress, updatesListener);
			}
		}
	}

	/**
	 * Stores the message and registers setListener under the upper-cased hex command plus MAC. For
	 * UPDATE it forwards to the MAC's update listener; with no such listener, setListener gets
	 * onFailure(1) but stays in the map. Unlike most setters, it forwards UPDATE even when the
	 * message is null.
	 */
	public synchronized void setCallReminderListener(String macaddress, CallReminderMessage callReminderMessage, PushMessageType messageType, OnSettingListener setListener) {
		this.callReminderMessage = callReminderMessage;
		if (setListener != null) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue());
			packetCommand = packetCommand + macaddress;
			packetCommand = packetCommand.toUpperCase();
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE) {
			OnPushMessageListener updatesListener = getListenerFromMap(macaddress);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(callReminderMessage, DeviceConfigInfoType.CALL_REMINDER_INFO);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Registers infoListener for the flash-info result and asks the MAC's update listener to run
	 * the query. When no update listener exists, nothing reports a failure and infoListener stays
	 * waiting in the map.
	 */
	public synchronized void setQueryFlashInfoListener(String macAddress, DeviceFlashInfo deviceFlashInfo, OnConfigInfoListener infoListener) {
		// Concatenation uses the enum's string form, giving the MAC followed by the type;
		// onConfigInfoResults builds the same key when the result arrives.
		String key = macAddress + DeviceConfigInfoType.MOMBO_PLUS_PEDOMETER_FLASH_INFO;
		key = BleToolsCenter.formatMapKey(key);
		if (key != null && key.length() > 0) {
			this.putConfigListenerToMap(key, infoListener);
			OnPushMessageListener updatesListener = this.getListenerFromMap(macAddress);
			if (updatesListener != null) {
				updatesListener.onQueryFlashInfoRequest(deviceFlashInfo);
			}
		}
	}

	/**
	 * Follows the flash-query flow, but a missing update listener is reported at once through
	 * onFailure(1). The config listener is still kept in the map.
	 */
	public synchronized void setConfigInfoListener(String macAddress, DeviceConfigInfoType deviceConfigInfoType, OnConfigInfoListener infoListener) {
		String key = macAddress + deviceConfigInfoType;
		key = BleToolsCenter.formatMapKey(key);
		if (key != null && key.length() > 0) {
			this.putConfigListenerToMap(key, infoListener);
			OnPushMessageListener updatesListener = this.getListenerFromMap(macAddress);
			if (updatesListener != null) {
				updatesListener.onQueryOtherRequest(deviceConfigInfoType);
			} else {
				if (infoListener != null) {
					infoListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Records the info so that getWeightUserInfo can return it.
	 */
	public synchronized void setWeightUserInfo(String macAddress, WeightUserInfo weightUserInfo, PushMessageType messageType, OnSettingListener setListener) {
		this.weightUserInfo = weightUserInfo;
	}

	/**
	 * The MAC comes from the info object rather than from a parameter. A null info therefore
	 * registers nothing and forwards nothing, while the stored value is still set to null.
	 */
	public synchronized void setPedometerUserInfo(PedometerUserInfo pedometerUserInfo, PushMessageType messageType, OnSettingListener setListener) {
		this.pedometerUserInfo = pedometerUserInfo;
		if (setListener != null && null != pedometerUserInfo) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue());
			packetCommand = packetCommand + pedometerUserInfo.getMacAddress();
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE && pedometerUserInfo != null) {
			String key = pedometerUserInfo.getMacAddress();
			OnPushMessageListener updatesListener = this.getListenerFromMap(key);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(pedometerUserInfo, DeviceConfigInfoType.A5_PEDOMETER_USER_INFO);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Stores the info and registers setListener under the anti-lost command plus MAC. UPDATE is
	 * forwarded only for a non-null info, and a missing update listener yields onFailure(1).
	 */
	public synchronized void setAntiLostInfo(String macAddress, PedometerAntiLostInfo antiLostInfo, PushMessageType messageType, OnSettingListener setListener) {
		this.antiLostInfo = antiLostInfo;
		if (setListener != null) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_ANTI_LOST.getCommndValue());
			packetCommand = packetCommand + macAddress;
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE && antiLostInfo != null) {
			OnPushMessageListener updatesListener = this.getListenerFromMap(macAddress);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(antiLostInfo, DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Works like setCallReminderListener: the key is upper-cased before formatMapKey, and UPDATE
	 * is forwarded even for a null message.
	 */
	public synchronized void setAlarmClockSetting(String macaddress, AlarmClocksMessage alarmClocksMessage, PushMessageType messageType, OnSettingListener setListener) {
		this.alarmClockSetting = alarmClocksMessage;
		if (setListener != null) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue());
			packetCommand = packetCommand + macaddress;
			packetCommand = packetCommand.toUpperCase();
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE) {
			OnPushMessageListener updatesListener = this.getListenerFromMap(macaddress);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(alarmClocksMessage, DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Follows the same pattern as setAntiLostInfo, with the sedentary command and config type.
	 */
	public synchronized void setSedentarySetting(String macAddress, SedentaryMessage sedentaryMessage, PushMessageType messageType, OnSettingListener setListener) {
		this.sedentarySetting = sedentaryMessage;
		if (setListener != null) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue());
			packetCommand = packetCommand + macAddress;
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE && sedentaryMessage != null) {
			OnPushMessageListener updatesListener = this.getListenerFromMap(macAddress);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(sedentaryMessage, DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Takes no OnSettingListener, so a missing update listener goes unreported. For UPDATE it
	 * prefers a listener registered under CallerServiceWorker's class name plus the MAC and falls
	 * back to the plain-MAC listener, so at most one of them receives the message.
	 */
	public synchronized void setPhoneStateMessage(String macAddress, PhoneStateMessage phoneStateMessage, PushMessageType messageType) {
		this.phoneStateMessage = phoneStateMessage;
		if (messageType == PushMessageType.UPDATE && phoneStateMessage != null) {
			String key = CallerServiceWorker.class.getName();
			key = key + macAddress;
			OnPushMessageListener updatesListener = this.getListenerFromMap(key);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(phoneStateMessage, DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE);
			} else {
				updatesListener = this.getListenerFromMap(macAddress);
				if (updatesListener != null) {
					updatesListener.onUpdateMessage(phoneStateMessage, DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE);
				}
			}
		}

	}

	/**
	 * Follows the same pattern as setAntiLostInfo, with the heart-rate detection command and
	 * config type.
	 */
	public synchronized void setHeartRateDetectionInfo(String macAddress, HRDetectionMessage heartRateDetectionInfo, PushMessageType messageType, OnSettingListener setListener) {
		this.heartRateDetectionInfo = heartRateDetectionInfo;
		if (setListener != null) {
			String packetCommand = Integer.toHexString(PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue());
			packetCommand = packetCommand + macAddress;
			this.putSettingListenerToMap(packetCommand, setListener);
		}
		if (messageType == PushMessageType.UPDATE && heartRateDetectionInfo != null) {
			OnPushMessageListener updatesListener = this.getListenerFromMap(macAddress);
			if (updatesListener != null) {
				updatesListener.onUpdateMessage(heartRateDetectionInfo, DeviceConfigInfoType.A5_HEART_RATE_DETECTION);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Takes setListener before messageType, the reverse of most setters, so callers must keep that
	 * order. Otherwise it follows setAntiLostInfo.
	 */
	public synchronized void setEncourageInfo(String macAddress, EncourageMessage encourageInfo, OnSettingListener setListener, PushMessageType messageType) {
		this.encourageInfo = encourageInfo;
		if (setListener != null) {
			PacketProfile packetProfile = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
			String key = Integer.toHexString(packetProfile.getCommndValue()) + macAddress;
			this.putSettingListenerToMap(key, setListener);
		}

		if (messageType == PushMessageType.UPDATE && encourageInfo != null) {
			OnPushMessageListener targetInfoListener = this.getListenerFromMap(macAddress);
			if (targetInfoListener != null) {
				targetInfoListener.onUpdateMessage(encourageInfo, DeviceConfigInfoType.MOMBO_PLUS_ENCOURAGE_INFO);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Uses the same argument order and flow as setEncourageInfo, with the heart-rate range command
	 * and config type.
	 */
	public synchronized void setHeartRateRangeInfo(String macAddress, HRRangeMessage heartRateRangeInfo, OnSettingListener setListener, PushMessageType messageType) {
		this.heartRateRangeInfo = heartRateRangeInfo;
		if (setListener != null) {
			PacketProfile packetProfile = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
			String key = Integer.toHexString(packetProfile.getCommndValue()) + macAddress;
			this.putSettingListenerToMap(key, setListener);
		}

		if (messageType == PushMessageType.UPDATE && heartRateRangeInfo != null) {
			OnPushMessageListener targetInfoListener = this.getListenerFromMap(macAddress);
			if (targetInfoListener != null) {
				targetInfoListener.onUpdateMessage(heartRateRangeInfo, DeviceConfigInfoType.MOMBO_PLUS_HEART_RATE_RANGE);
			} else {
				if (setListener != null) {
					setListener.onFailure(1);
				}
			}
		}
	}

	/**
	 * Returns the last value passed to the matching setter, or null before any call.
	 */
	public synchronized HRDetectionMessage getHeartRateDetectionInfo() {
		return heartRateDetectionInfo;
	}

	public synchronized PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}

	public synchronized PedometerUserInfo getPedometerUserInfo() {
		return pedometerUserInfo;
	}

	public synchronized PedometerAntiLostInfo getAntiLostInfo() {
		return antiLostInfo;
	}

	public synchronized AlarmClocksMessage getAlarmClockSetting() {
		return alarmClockSetting;
	}

	public synchronized SedentaryMessage getSedentarySetting() {
		return sedentarySetting;
	}

	public synchronized EncourageMessage getEncourageInfo() {
		return encourageInfo;
	}

	public synchronized HRRangeMessage getHeartRateRangeInfo() {
		return heartRateRangeInfo;
	}

	public synchronized WeightUserInfo getWeightUserInfo() {
		return weightUserInfo;
	}

	/**
	 * Delivers a query result to the listener stored by setConfigInfoListener or
	 * setQueryFlashInfoListener; a null result becomes onFailure(-1). The listener is not removed,
	 * so a later result for the same MAC and type reaches it again. A result with no waiting
	 * listener is dropped.
	 */
	@Override
	public void onConfigInfoResults(String macAddress, Object deviceInfo, DeviceConfigInfoType configInfoType) {
		String key = macAddress + configInfoType;
		key = BleToolsCenter.formatMapKey(key);
		OnConfigInfoListener infoListener = configListenerMap.get(key);
		if (infoListener != null) {
			if (deviceInfo != null) {
				infoListener.onConfigInfo(deviceInfo);
			} else {
				infoListener.onFailure(-1);
			}
		}

	}

	/**
	 * Fails the pending write for this command and MAC with the device's error code, then removes
	 * it and logs the failure. A null MAC is ignored entirely and leaves currentMacAddress
	 * unchanged.
	 */
	@Override
	public void onConfigInfoWriteResponseFailure(String macAddress, PacketProfile cmdCode, int errorCode) {
		if (macAddress != null) {
			// Set here as well as on success, so later package callbacks build their keys from
			// this MAC.
			currentMacAddress = macAddress;
			String commandCode = Integer.toHexString(cmdCode.getCommndValue());
			String key = BleToolsCenter.formatMapKey(commandCode + currentMacAddress);
			if (key != null) {
				OnSettingListener listener = setListenerMap.get(key);
				if (listener != null) {
					BleDebugLogger.printMessage(this, "Warning ! failure to  write event...." + cmdCode, 3);
					listener.onFailure(errorCode);
					setListenerMap.remove(key);
					BleReportCentre.getInstance().addActionEventLog(
							currentMacAddress,
							BleActionEventType.Write_Push_Msg,
							false,
							null,
							commandCode);
					BleReportCentre.getInstance().addBleErrorLog(currentMacAddress,BleErrorType.PUSH_MESSAGE_ERROR);
				} else {
					if (setListenerMap != null) {
						BleDebugLogger.printMessage(this, "Warning,sdk push listener map=" + setListenerMap, 1);
					}
					BleDebugLogger.printMessage(this, "Warning,failed to get listener from map with key=" + key, 1);
				}
			} else {
				BleDebugLogger.printMessage(this, "Warning,failed to get listener from map with key=" + key, 1);
			}
		}
	}

	/**
	 * Hands the raw response to the package handler, which reports parsed packages to
	 * onMeasuredDataDataPackage. Nothing happens if the MAC or the data is null.
	 */
	@Override
	public void onConfigInfoWriteResponseSuccess(String macAddress, byte[] dataPackage,  String cmdVersion) {
		if (macAddress != null && dataPackage != null && mPackageHandler != null) {
			// Must be set before parsing starts, because the package callback builds its lookup
			// key from this field rather than from a parameter.
			currentMacAddress = macAddress;
			if (dataPackage.length < 20) {
				// 生成补齐到20字节的副本，解析仍使用原始数据
				byte[] commandDatas = new byte[20];
				System.arraycopy(dataPackage, 0, commandDatas, 0, dataPackage.length);
				mPackageHandler.parsingDataPackage(null, dataPackage,cmdVersion);
			} else {
				mPackageHandler.parsingDataPackage(null, dataPackage,cmdVersion);
			}
		}
	}

	/**
	 * Completes a pending write that is reported with an explicit success flag. Success calls
	 * onSuccess; failure calls onFailure(6), removes the entry and records a push-message error.
	 */
	@Override
	public void onAlarmClockWriteResponseForWechat(PacketProfile packetCommand, boolean isSuccesful, String macAddress) {
		BleDebugLogger.printMessage(this, "Callback on write response for wechat pedomter with mac=" + macAddress, 1);
		// The key is the hex command plus the given MAC, the same form the setters store before
		// formatMapKey.
		String key = Integer.toHexString(packetCommand.getCommndValue()) + macAddress;
		key = BleToolsCenter.formatMapKey(key);
		if (key != null) {
			OnSettingListener listener = setListenerMap.get(key);
			if (listener != null) {
				if (isSuccesful) {
					BleDebugLogger.printMessage(this, "Done ! response for write event...." + packetCommand, 3);
					listener.onSuccess(macAddress);
					BleReportCentre.getInstance().addActionEventLog(
							macAddress,
							BleActionEventType.Write_Push_Msg,
							true,
							"Done",
							Integer.toHexString(packetCommand.getCommndValue()));
				} else {
					BleDebugLogger.printMessage(this, "Warning ! failed to write event...." + packetCommand, 3);
					listener.onFailure(6);
					setListenerMap.remove(key);
					BleReportCentre.getInstance().addActionEventLog(
							currentMacAddress,
							BleActionEventType.Write_Push_Msg,
							false,
							null,
							Integer.toHexString(packetCommand.getCommndValue()));
					BleReportCentre.getInstance().addBleErrorLog(currentMacAddress,BleErrorType.PUSH_MESSAGE_ERROR);
				}
			} else {
				BleDebugLogger.printMessage(this, "Error,failed to get listener with key=" + key + " ;from map=" + setListenerMap.toString(), 1);
			}
		} else {
			BleDebugLogger.printMessage(this, "Error,failed to get listener from map=" + setListenerMap.toString(), 1);
		}
	}

	/**
	 * Fails the pending write for this command and MAC with code 6, removes it and records an
	 * error; a missing listener is only logged.
	 */
	@Override
	public void onPushMessageWriteFailure(String macAddress, PacketProfile cmdCode) {
		BleDebugLogger.printMessage(this, "Callback on write response for write push message with mac=" + macAddress, 1);
		String key = Integer.toHexString(cmdCode.getCommndValue()) + macAddress;
		key = BleToolsCenter.formatMapKey(key);
		if (key != null) {
			OnSettingListener listener = setListenerMap.get(key);
			if (listener != null) {
				BleDebugLogger.printMessage(this, "Warning ! failed to write event...." + cmdCode, 3);
				listener.onFailure(6);
				setListenerMap.remove(key);
				BleReportCentre.getInstance().addActionEventLog(
						currentMacAddress,
						BleActionEventType.Write_Push_Msg,
						false,
						null,
						Integer.toHexString(cmdCode.getCommndValue()));
				BleReportCentre.getInstance().addBleErrorLog(currentMacAddress,BleErrorType.PUSH_MESSAGE_ERROR);

			} else {
				BleDebugLogger.printMessage(this, "Error,failed to get listener with key=" + key + " ;from map=" + setListenerMap.toString(), 1);
			}
		} else {
			BleDebugLogger.printMessage(this, "Error,failed to get listener from map=" + setListenerMap.toString(), 1);
		}
	}

	/**
	 * formatMapKey is applied here, so setters pass the raw hex command plus MAC. A null key or
	 * listener registers nothing, and put replaces any earlier listener for the same key.
	 */
	private void putSettingListenerToMap(String key, OnSettingListener setListener) {
		if (setListenerMap != null && setListener != null && key != null) {
			key = BleToolsCenter.formatMapKey(key);
			if (setListenerMap.containsValue(key)) {
				setListenerMap.remove(key);
			}
			setListenerMap.put(key, setListener);
		}
	}

	/**
	 * The caller has already formatted the key. A null listener registers nothing, and a repeated
	 * key replaces the older listener.
	 */
	private void putConfigListenerToMap(String key, OnConfigInfoListener infoListener) {
		if (configListenerMap != null && infoListener != null) {
			if (configListenerMap.containsKey(key)) {
				configListenerMap.remove(key);
			}
			configListenerMap.put(key, infoListener);
		}
	}

	/**
	 * Returns null for a null, empty or unregistered key. The lookup is by exact string with no
	 * case change, so a setter finds a listener only if it passes the MAC as it was registered.
	 */
	private OnPushMessageListener getListenerFromMap(String macAddress) {
		OnPushMessageListener listener = null;
		if (macAddress != null && macAddress.length() > 0) {
			if (updateListenerMap != null && updateListenerMap.containsKey(macAddress)) {
				listener = updateListenerMap.get(macAddress);
			}
		}
		return listener;
	}

}
