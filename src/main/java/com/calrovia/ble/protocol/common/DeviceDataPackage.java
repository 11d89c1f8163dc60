/*
 * Mutable holder for one device data packet and the frame it arrived in: command code, packet
 * serial number, protocol version, total length, frame number, length and count, frame data, CRC
 * string and a verified flag. Setters store values as given with no checking, so int fields stay
 * 0, strings stay null and isVerified stays false until set.
 */
package com.calrovia.ble.protocol.common;

/**
 * 数据交交互的封包
 * 
 *
 */
public class DeviceDataPackage {

	/**
	 * 封包中的命令码
	 */
	private String packetCommand;
	
	/**
	 * 封包序列号
	 */
	private String packetSerialNumber;
	
	/**
	 * 协议版本
	 */
	private String commandVersion;
	
	/**
	 * 数据封包的总长度
	 */
	private int totalPacketLength;
	
	/**
	 * 数据帧的序列号
	 */
	private int frameSerialNumber;
	
	/**
	 * 帧的长度
	 */
	private int frameLength;
	
	/**
	 * 帧内数据
	 */
	private String data;
	
	/**
	 * 校验码
	 */
	private String crc32Value;
	
	/**
	 * 是否已经经过校验
	 */
	private boolean isVerified;
	
	/**
	 * 数据的总帧数
	 */
	private int frameCount;

	public String getPacketCommand() {
		return packetCommand;
	}

	public void setPacketCommand(String packetCommand) {
		this.packetCommand = packetCommand;
	}
	
	public String getPacketSerialNumber() {
		return packetSerialNumber;
	}

	public void setPacketSerialNumber(String packetSerialNumber) {
		this.packetSerialNumber = packetSerialNumber;
	}

	public int getTotalPacketLength() {
		return totalPacketLength;
	}

	public void setTotalPacketLength(int totalPacketLength) {
		this.totalPacketLength = totalPacketLength;
	}

	public int getFrameSerialNumber() {
		return frameSerialNumber;
	}

	public void setFrameSerialNumber(int frameSerialNumber) {
		this.frameSerialNumber = frameSerialNumber;
	}

	public int getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(int frameLength) {
		this.frameLength = frameLength;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCrc32Value() {
		return crc32Value;
	}

	public void setCrc32Value(String crc32Value) {
		this.crc32Value = crc32Value;
	}

	/**
	 * Stays false until setVerified(true) is called; nothing in this class computes or compares
	 * the CRC value.
	 */
	public boolean isVerified() {
		return isVerified;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
	

	public String getCommandVersion() {
		return commandVersion;
	}

	public void setCommandVersion(String commandVersion) {
		this.commandVersion = commandVersion;
	}

	@Override
	public String toString() {
		// Lists every field for logging, starting with commandVersion, with packetCommand near the
		// end.
		return "DeviceDataPackage [commandVersion=" + commandVersion
				+ ", packetSerialNumber=" + packetSerialNumber
				+ ", totalPacketLength=" + totalPacketLength
				+ ", frameSerialNumber=" + frameSerialNumber + ", frameLength="
				+ frameLength + ", data=" + data + ", crc32Value=" + crc32Value
				+ ", packetCommand=" + packetCommand + ", isVerified="
				+ isVerified + ", frameCount=" + frameCount + "]";
	}
}
