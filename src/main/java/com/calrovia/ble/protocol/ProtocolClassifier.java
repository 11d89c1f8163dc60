/*
 * Builds the ordered step lists a BLE link handler consumes, one ProtocolMessage per
 * ProtocolWorkflow step. initBleMessageQueue picks a list from the protocol name and joins the
 * fixed connect and device-info steps with the protocol steps from getDynamicProtocolProcess. The
 * upgrade methods return fixed lists for entering upgrade mode and for the firmware transfer
 * paths. Every call returns a new LinkedList, so callers may poll or extend it without affecting
 * other links.
 */
package com.calrovia.ble.protocol;

import java.util.LinkedList;
import java.util.Queue;

import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * The step queues (ProtocolWorkflow messages) each handler works through, one per protocol: the
 * steps each handler's handleProtocolWorkingflow knows, in the order a link goes through them.
 */
public class ProtocolClassifier {
	/**
	 * Static methods only; no instances.
	 */
	private ProtocolClassifier() {
	}

	/**
	 * The steps of a data-receive link for the device's protocol ("A5", "WECHAT_PEDOMETER",
	 * "WECHAT_WEIGHT_SCALE", "WECHAT_CALL_PEDOMETER"); an empty queue for other protocols.
	 */
	public static Queue<ProtocolMessage> initBleMessageQueue(String protocol, LsDeviceInfo device, ManagerStatus status) {
		ProtocolType type;
		try {
			// valueOf needs the exact enum name. A null or unknown name throws, is mapped to
			// UNKNOWN here and leads to an empty queue below.
			type = ProtocolType.valueOf(protocol);
		} catch (RuntimeException e) {
			type = ProtocolType.UNKNOWN;
		}
		// The call link does not use the shared prefix plus protocol steps; it has its own list.
		if (type == ProtocolType.WECHAT_CALL_PEDOMETER)
			return getCallServiceMsgQueueForPedometer();
		Queue<ProtocolMessage> q = queue(ProtocolWorkflow.OPERATING_CONNECT_DEVICE, ProtocolWorkflow.OPERATING_READ_DEVICE_INFO);
		Queue<ProtocolMessage> rest = getDynamicProtocolProcess(type);
		// When there are no protocol steps, the connect and read steps are dropped too, so an
		// empty queue means the protocol is not handled. Example: "A5" gives five steps (connect,
		// read info, indicate, auth response, wait), while "A4" gives none.
		if (rest.isEmpty())
			return rest;
		q.addAll(rest);
		return q;
	}

	/** The same; the five settings in between are not needed to order the steps. */
	public static Queue<ProtocolMessage> initBleMessageQueue(String protocol, LsDeviceInfo device, Object userInfo, Object alarmClocks,
			Object callReminder, Object sedentary, Object antiLost, ManagerStatus status) {
		return initBleMessageQueue(protocol, device, status);
	}

	/** The steps after service discovery, once the protocol is known from the services found. */
	public static Queue<ProtocolMessage> getDynamicProtocolProcess(ProtocolType type) {
		// Only A5 and the two WECHAT types have steps. The WECHAT types add an init response after
		// the auth response, before waiting.
		switch (type) {
		case A5:
			return queue(ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE,
					ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA);
		case WECHAT_PEDOMETER:
		case WECHAT_WEIGHT_SCALE:
			return queue(ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
					ProtocolWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT, ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA);
		default:
			return new LinkedList<ProtocolMessage>();
		}
	}

	/** The caller service link: connect, notifications on, then wait for calls to pass on. */
	public static Queue<ProtocolMessage> getCallServiceMsgQueueForPedometer() {
		return queue(ProtocolWorkflow.OPERATING_CONNECT_DEVICE, ProtocolWorkflow.OPERATING_READ_DEVICE_INFO,
				ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE);
	}

	/** Tells a connected device to restart in its upgrade mode. */
	public static Queue<ProtocolMessage> initEnterUpgradeModeMessagesQueue() {
		// The upgrade queues skip READ_DEVICE_INFO and go straight from connecting to enabling
		// indications.
		return queue(ProtocolWorkflow.OPERATING_CONNECT_DEVICE, ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
				ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE);
	}

	/** The DFU steps of a device in upgrade mode: start, size, init, image, validate, activate. */
	public static Queue<ProtocolMessage> initUpgradeProcessMessagesQueueForNormalDevice() {
		return queue(ProtocolWorkflow.OPERATING_CONNECT_DEVICE, ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
				ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND, ProtocolWorkflow.OPERATING_WRITE_IMAGE_SIZE_COMMAND,
				ProtocolWorkflow.OPERATING_WRITE_INIT_DFU_COMMAND, ProtocolWorkflow.OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND,
				ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE, ProtocolWorkflow.OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND,
				ProtocolWorkflow.OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND);
	}

	/** The Apollo MCU upgrade: notify the file, send it, confirm, verify. */
	public static Queue<ProtocolMessage> initUpgradeProcessMessagesQueueForApollo() {
		return queue(ProtocolWorkflow.OPERATING_CONNECT_DEVICE, ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
				ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO, ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE,
				ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO, ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO);
	}

	/** The Mombo Plus upgrade: as the Apollo one, then the band told the file is complete and to start upgrading. */
	public static Queue<ProtocolMessage> initUpgradeProcessForMomboPlus() {
		// Starts from a fresh queue returned by initUpgradeProcessMessagesQueueForApollo, so
		// adding to it leaves later calls unchanged. The two notify steps run after verification.
		Queue<ProtocolMessage> q = initUpgradeProcessMessagesQueueForApollo();
		q.addAll(queue(ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE, ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_START_UPGRADING));
		return q;
	}

	/**
	 * Each step gets a null payload; the queue only fixes the order.
	 */
	private static Queue<ProtocolMessage> queue(ProtocolWorkflow... steps) {
		Queue<ProtocolMessage> q = new LinkedList<ProtocolMessage>();
		for (ProtocolWorkflow s : steps)
			q.add(new ProtocolMessage(s, null));
		return q;
	}
}
