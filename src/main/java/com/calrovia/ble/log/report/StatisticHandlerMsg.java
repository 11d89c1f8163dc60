/*
 * Carries the arguments of one statistic request as a mutable bean: a statistic type, a workflow,
 * an old and new connection status, a packet code and raw source data. Its fields line up with the
 * parameters of the statistic methods in BleReportWorkerible, so one object can hold whichever
 * subset a given request needs. Object fields stay null and status fields stay 0 until they are
 * set.
 */
package com.calrovia.ble.log.report;

import com.calrovia.ble.protocol.ProtocolWorkflow;

/**
 * ClassName: StatisticHandlerMsg <br/>
 * Function: StatisticHandlerMsg. <br/>
 */
public class StatisticHandlerMsg {

	private BleStatisticType statisticType;

	private ProtocolWorkflow workflow;

	private int connectStatus;

	private int newConnectStatus;

	private String packetCode;

	private String sourceData;

	public BleStatisticType getStatisticType() {
		return statisticType;
	}

	public void setStatisticType(BleStatisticType statisticType) {
		this.statisticType = statisticType;
	}

	public ProtocolWorkflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(ProtocolWorkflow workflow) {
		this.workflow = workflow;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getNewConnectStatus() {
		return newConnectStatus;
	}

	public void setNewConnectStatus(int newConnectStatus) {
		this.newConnectStatus = newConnectStatus;
	}

	public String getPacketCode() {
		return packetCode;
	}

	public void setPacketCode(String packetCode) {
		this.packetCode = packetCode;
	}

	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	@Override
	public String toString() {
		// Null fields print as null, and the workflow is rendered through its own toString.
		return "StatisticHandlerMsg [statisticType=" + statisticType + ", workflow=" + workflow + ", connectStatus="
				+ connectStatus + ", newConnectStatus=" + newConnectStatus + ", packetCode=" + packetCode
				+ ", sourceData=" + sourceData + "]";
	}

}
