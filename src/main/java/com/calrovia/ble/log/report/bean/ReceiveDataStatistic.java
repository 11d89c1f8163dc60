/*
 * Describes received packet data by a packet type string, an error flag and the raw source data,
 * on top of the timing and count values inherited from BleStatistic. Normal and abnormal data can
 * share this one class, told apart only by the flag.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: ReceiveDataStatistic <br/>
 * Function: ReceiveDataStatistic. <br/>
 */
public class ReceiveDataStatistic extends BleStatistic {

	/**
	 * 接收数据的类型
	 */
	private String packetType;

	/**
	 * 标示出是否异常
	 */
	private boolean isError;

	/** 设备接收的响应数据 **/
	private String sourceData;

	
	public String getPacketType() {
		return packetType;
	}

	/**
	 * The parameter is named packageType but is stored in packetType.
	 */
	public void setPacketType(String packageType) {
		this.packetType = packageType;
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * isError starts false, so a record reads as normal until this is called with true.
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}


	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	@Override
	public String toString() {
		return "ReceiveDataStatistic [packetType=" + packetType + ", isError=" + isError + ", sourceData=" + sourceData
				+ ", getStartTime()=" + getStartTime() + ", getEndTime()=" + getEndTime() + ", getCostTime()="
				+ getCostTime() + ", getCount()=" + getCount() + ", getAvgTime()=" + getAvgTime()
				+ ", getMaxCostTime()=" + getMaxCostTime() + ", getMinCostTime()=" + getMinCostTime()
				+ ", getTotalTimes()=" + getTotalTimes() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

}
