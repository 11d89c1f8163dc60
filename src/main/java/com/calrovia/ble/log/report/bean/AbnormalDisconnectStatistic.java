/*
 * Adds a textual abnormal state to the timing and count values inherited from BleStatistic, and
 * prints both in one debug string.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: AbnormalDisconnectStatistic <br/>
 * Function: AbnormalDisconnectStatistic. <br/>
 */
public class AbnormalDisconnectStatistic extends BleStatistic {

	private String abnormalState;

	public String getAbnormalState() {
		return abnormalState;
	}

	public void setAbnormalState(String abnormalState) {
		this.abnormalState = abnormalState;
	}

	@Override
	public String toString() {
		// After abnormalState, which prints as null until set, appends the inherited getter
		// values, the runtime class, hashCode() and the superclass toString() text.
		return "AbnormalDisconnectStatistic [abnormalState=" + abnormalState + ", getStartTime()=" + getStartTime()
				+ ", getEndTime()=" + getEndTime() + ", getCostTime()=" + getCostTime() + ", getCount()=" + getCount()
				+ ", getAvgTime()=" + getAvgTime() + ", getMaxCostTime()=" + getMaxCostTime() + ", getMinCostTime()="
				+ getMinCostTime() + ", getTotalTimes()=" + getTotalTimes() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}

}
