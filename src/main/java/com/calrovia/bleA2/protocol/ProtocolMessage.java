/*
 * Pairs a ProtocolWorkflow step with a command byte array; queues of these are handed to
 * pairingWithDevice and readingMeasureedData.
 */
package com.calrovia.bleA2.protocol;

import java.util.Arrays;

public class ProtocolMessage {
	private ProtocolWorkflow operatingDirective;
	private byte[] commandData;
	/**
	 * Stores both arguments as given, by reference, with no null checks.
	 */
	public ProtocolMessage(ProtocolWorkflow operateDirective, byte[] sourceData) {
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
		// Arrays.toString prints each byte as a signed decimal, such as [-1, 2], or "null" when no
		// array is set.
		return "ProtocolMessage [operatingDirective=" + operatingDirective + ", commandData="
				+ Arrays.toString(commandData) + "]";
	}
	
	
}
