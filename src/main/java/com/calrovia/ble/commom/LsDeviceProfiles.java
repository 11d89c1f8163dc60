/*
 * Maps BLE service UUIDs found on a device to the protocol used to talk to it and to a
 * two-character device type code, all from one lookup table. Every lookup normalizes both sides
 * through key(), so strings and UUID objects of any case compare equal. Unmatched input gives
 * UNKNOWN or "00". getProtocolTypeByServices picks one protocol when a device exposes several
 * services. Instances hold no state, so newInstance can be called freely.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.protocol.ProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Which protocol and device type a service UUID stands for, from the service UUIDs in
 * GattServiceConstants. UUID strings are compared in lower case, as UUID.toString() gives them.
 */
public class LsDeviceProfiles {
	/**
	 * Each row is {service UUID, ProtocolType, device type code}. Rows are searched in order and
	 * the first match wins, so a UUID listed twice keeps the protocol of its first row. Several
	 * protocols share one type code.
	 */
	private static final Object[][] SERVICES = {
			{GattServiceConstants.PEDOMETER_SERVICE_UUID, ProtocolType.A2, "04"},
			{GattServiceConstants.WEIGHT_SCALE_SERVICE_UUID, ProtocolType.A2, "01"},
			{GattServiceConstants.HEIGHT_SERVICE_UUID, ProtocolType.A2, "03"},
			{GattServiceConstants.BLOOD_PRESSURE_SERVICE_UUID, ProtocolType.A2, "08"},
			{GattServiceConstants.FAT_SCALE_A3_SERVICE_UUID, ProtocolType.A3, "02"},
			{GattServiceConstants.BLOOD_PRESSURE_A3_SERVICE_UUID, ProtocolType.A3, "08"},
			{GattServiceConstants.FAT_SCALE_A3_PHILIPS_SERVICE_UUID, ProtocolType.A3, "02"},
			{GattServiceConstants.BLOOD_PRESSURE_A3_PHILIPS_SERVICE_UUID, ProtocolType.A3, "08"},
			{GattServiceConstants.FAT_SCALE_A3_SALTER_SERVICE_UUID, ProtocolType.A3_1, "02"},
			{GattServiceConstants.GENERIC_FAT_SCALE_SERVICE_UUID, ProtocolType.GENERIC_FAT, "02"},
			{GattServiceConstants.KITCHEN_SCALE_SERVICE_UUID, ProtocolType.KITCHEN_PROTOCOL, "09"},
			{GattServiceConstants.BLOOD_PRESSURE_SERVICE_UUID_COMMAND_START, ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL, "08"},
			{GattServiceConstants.PEDOMETER_SERVICE_UUID_A4, ProtocolType.A4, "04"},
			{GattServiceConstants.PEDOMETER_SERVICE_UUID_A5, ProtocolType.A5, "04"},
			{GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT, ProtocolType.WECHAT_PEDOMETER, "04"},
			{GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID, ProtocolType.WECHAT_CALL_PEDOMETER, "04"},
			{GattServiceConstants.DEVICE_DFU_SERVICE_UUID, ProtocolType.UPGRADE, "04"},
			{GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID, ProtocolType.APOLLO_UPGRADE, "04"}};

	public static LsDeviceProfiles newInstance() {
		return new LsDeviceProfiles();
	}

	/**
	 * Accepts a String or a UUID alike; null gives the empty string instead of throwing.
	 */
	private static String key(Object uuid) {
		return uuid == null ? "" : uuid.toString().toLowerCase(Locale.US);
	}

	/**
	 * Returns every UUID of the protocol in table order, in lower case. For example, A3 gives
	 * three UUIDs, and a protocol with no row gives an empty list.
	 */
	public List<String> getServiceUuidList(ProtocolType protocolType) {
		List<String> list = new ArrayList<String>();
		for (Object[] row : SERVICES) {
			if (row[1] == protocolType) {
				list.add(key(row[0]));
			}
		}
		return list;
	}

	public ProtocolType getProtocolTypeByServiceUUID(UUID serviceUuid) {
		for (Object[] row : SERVICES) {
			// Both sides go through key(), so a constant written in upper case still matches a
			// UUID object.
			if (key(row[0]).equals(key(serviceUuid))) {
				return (ProtocolType) row[1];
			}
		}
		return ProtocolType.UNKNOWN;
	}

	/**
	 * A5 wins over any other service of the device, then the WeChat pedometer, then the first
	 * known service.
	 */
	public ProtocolType getProtocolTypeByServices(List<UUID> serviceUuids) {
		ProtocolType found = ProtocolType.UNKNOWN;
		if (serviceUuids != null) {
			for (UUID uuid : serviceUuids) {
				ProtocolType type = getProtocolTypeByServiceUUID(uuid);
				// Example: services of types A2, WECHAT_PEDOMETER, A5 in that order. found becomes
				// A2, then WECHAT_PEDOMETER replaces it, then A5 is returned at once. Without the
				// A5 service the result would be WECHAT_PEDOMETER.
				if (type == ProtocolType.A5) {
					return type;
				} else if (type == ProtocolType.WECHAT_PEDOMETER || found == ProtocolType.UNKNOWN) {
					found = type;
				}
			}
		}
		return found;
	}

	/**
	 * Device type code ("04" pedometer ...) of a service UUID, "00" when unknown.
	 */
	public String getDeviceTypeByServiceUuid(String serviceUuid) {
		for (Object[] row : SERVICES) {
			if (key(row[0]).equals(key(serviceUuid))) {
				return (String) row[2];
			}
		}
		return "00";
	}

	/**
	 * A null or unlisted UUID maps to UNKNOWN and so gives false.
	 */
	public boolean isDeviceServiceUUID(UUID serviceUuid) {
		return getProtocolTypeByServiceUUID(serviceUuid) != ProtocolType.UNKNOWN;
	}

	/**
	 * True for the Device Information characteristics (system id 2a23 to manufacturer 2a29,
	 * 2a2a and PnP id 2a50).
	 */
	public boolean isDeviceInfoCharacteristicUUID(UUID characteristicUuid) {
		String k = key(characteristicUuid);
		// Only 16-bit UUIDs on the standard Bluetooth base qualify. For example,
		// 00002a24-0000-1000-8000-00805f9b34fb passes, while 00002a2b fails because the character
		// class stops at a.
		return k.endsWith("-0000-1000-8000-00805f9b34fb")
				&& (k.matches("00002a2[3-9a].*") || k.startsWith("00002a50"));
	}
}
