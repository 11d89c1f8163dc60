/*
 * Bundles one workflow stage with the raw bytes to send at that stage. Queues of these are passed
 * to pairingWithDevice and readingMeasureedData.
 */
package com.calrovia.ble.protocol;

import java.util.Arrays;

/**
 * 定义用户需要传给设备的数据内容->协议层，如定义用户组，用户昵称，
 */
public class ProtocolMessage {
	private ProtocolWorkflow operatingDirective;
	/**
	 * The array is kept by reference and not copied, so later changes to it show up in the
	 * message. A null array prints as "null".
	 */
	private byte []commandData;
	public ProtocolMessage(ProtocolWorkflow operateDirective,byte [] sourceData){
		setOperatingDirective(operateDirective);
		setCommandData(sourceData);
	}
	public byte[] getCommandData() {
		return commandData;
	}
	public void setCommandData(byte[] commandData) {
		this.commandData = commandData;
	}
	public ProtocolWorkflow getOperatingDirective() {
		return operatingDirective;
	}
	public void setOperatingDirective(ProtocolWorkflow operatingDirective) {
		this.operatingDirective = operatingDirective;
	}
	@Override
	public String toString() {
		return "ProtocolMessage [operatingDirective=" + operatingDirective
				+ ", commandData=" + Arrays.toString(commandData) + "]";
	}
	
}
