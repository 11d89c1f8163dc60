/*
 * Describes one outgoing write: the command code, the characteristic UUID to write to, the
 * response data string and its length. All accessors except the command-code pair and setLength
 * synchronize on the instance.
 */
package com.calrovia.ble.protocol.common;

import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.commom.BleToolsCenter;

import java.util.UUID;

/**
 * 发送给设备的数据命令
 * 
 *
 */
public class ResponsePacket 
{
	/**
	 * 响应的命令码
	 */
	private PacketProfile cmdCode;
	
	/**
	 * 数据发送的特征码
	 */
	private UUID writeCharacter;
	
	/**
	 * 响应数据
	 */
	private String responseData;
	
	private int length;
	
	public PacketProfile getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(PacketProfile cmdCode) {
		this.cmdCode = cmdCode;
	}
	
	public void setLength(int length) {
		this.length = length;
	}

	public synchronized UUID getWriteCharacter() {
		return writeCharacter;
	}

	public synchronized void setWriteCharacter(UUID writeCharacter) {
		this.writeCharacter = writeCharacter;
	}

	public synchronized String getResponseData() {
		return responseData;
	}

	public synchronized void setResponseData(String responseData) {
		this.responseData = responseData;
		// A null value leaves the previous length; otherwise length becomes the string's character
		// count, replacing any value set through setLength.
		if(responseData != null)
		{
			this.length = responseData.length();
		}
	}
	
	public synchronized int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "ResponsePacket [writeCharacter=" + BleToolsCenter.getLogogram(writeCharacter)
				+ ", responseData=" + responseData + ", length=" + length
				+ ", cmdCode=" + cmdCode + "]";
	}
}
