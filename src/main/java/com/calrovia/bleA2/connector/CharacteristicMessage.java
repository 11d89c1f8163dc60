/*
 * Holds the service, characteristic and descriptor UUIDs that together identify one GATT
 * attribute; the listener passes queues of these out after service discovery.
 */
package com.calrovia.bleA2.connector;

import java.util.UUID;

/**
 * Bluetooth characteristic message class
 */
public class CharacteristicMessage {

	/**
	 * All three fields start null until their setter is called, and this class requires none of
	 * them to be set.
	 */
	private UUID serviceUUID;
	private UUID characterUUID;
	private UUID descriptorUUID;
	
	/**
	 * 服务UUID
	 */
	public UUID getServiceUUID() {
		return serviceUUID;
	}
	/**
	 * 服务UUID
	 * @param serviceUUID
	 */
	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}
	/**
	 * 特征UUID
	 */
	public UUID getCharacterUUID() {
		return characterUUID;
	}
	/**
	 * 特征UUID
	 * @param characterUUID
	 */
	public void setCharacterUUID(UUID characterUUID) {
		this.characterUUID = characterUUID;
	}
	/**
	 * 描述UUID
	 */
	public UUID getDescriptorUUID() {
		return descriptorUUID;
	}
	/**
	 * 描述UUID
	 * @param descriptorUUID
	 */
	public void setDescriptorUUID(UUID descriptorUUID) {
		this.descriptorUUID = descriptorUUID;
	}
	@Override
	public String toString() {
		return "CharacterMessage [serviceUUID=" + serviceUUID + ", characterUUID=" + characterUUID + ", descriptorUUID="
				+ descriptorUUID + "]";
	}
	
}
