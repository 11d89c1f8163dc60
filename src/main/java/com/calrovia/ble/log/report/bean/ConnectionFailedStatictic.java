/*
 * Records a failed connection as a pair of integer connection statuses, on top of the timing and
 * count values inherited from BleStatistic. The pair matches the connectStatus and
 * newConnectStatus arguments of addStatisticForConnectionFailed in BleReportWorkerible.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: ConnectionFailedStatictic <br/>
 * Function: ConnectionFailedStatictic. <br/>
 */
public class ConnectionFailedStatictic extends BleStatistic {

	/**
	 * connect status
	 **/
	private int connectStatus;
	/**
	 * newConnectStatus
	 **/
	private int newConnectStatus;

	public int getConnectStatus() {
		return connectStatus;
	}

	/**
	 * Accepts any int without a range check; both statuses read 0 until set.
	 */
	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getNewConnectStatus() {
		return newConnectStatus;
	}

	public void setNewConnectStatus(int newConnectStatus) {
		this.newConnectStatus = newConnectStatus;
	}

	@Override
	public String toString() {
		// Prints both statuses first, then the inherited values and the superclass toString()
		// text.
		return "ConnectionFailedStatictic [connectStatus=" + connectStatus + ", newConnectStatus=" + newConnectStatus
				+ ", getStartTime()=" + getStartTime() + ", getEndTime()=" + getEndTime() + ", getCostTime()="
				+ getCostTime() + ", getCount()=" + getCount() + ", getAvgTime()=" + getAvgTime()
				+ ", getMaxCostTime()=" + getMaxCostTime() + ", getMinCostTime()=" + getMinCostTime()
				+ ", getTotalTimes()=" + getTotalTimes() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

}
