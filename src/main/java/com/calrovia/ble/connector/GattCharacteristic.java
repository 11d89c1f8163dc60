/*
 * Holds the service, characteristic and descriptor UUIDs that discovery collects for each
 * characteristic to subscribe to or read; device-information entries leave the descriptor null.
 */
package com.calrovia.ble.connector;

import com.calrovia.ble.commom.BleToolsCenter;

import java.util.UUID;

public class GattCharacteristic {
	private UUID serviceUUID;
	private UUID characterUUID;
	private UUID descriptorUUID;
	public UUID getServiceUUID() {
		return serviceUUID;
	}
	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}
	public UUID getCharacterUUID() {
		return characterUUID;
	}
	public void setCharacterUUID(UUID characterUUID) {
		this.characterUUID = characterUUID;
	}
	public UUID getDescriptorUUID() {
		return descriptorUUID;
	}
	public void setDescriptorUUID(UUID descriptorUUID) {
		this.descriptorUUID = descriptorUUID;
	}
	@Override
	public String toString() {
		// Each UUID is shortened through BleToolsCenter.getLogogram for log output.
		return "CharacterMessage [serviceUUID=" + BleToolsCenter.getLogogram(serviceUUID) + ", characterUUID=" + BleToolsCenter.getLogogram(characterUUID) + ", descriptorUUID="
				+ BleToolsCenter.getLogogram(descriptorUUID) + "]";
	}
}
