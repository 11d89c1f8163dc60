package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: ProtocolConnectStatistic <br/>
 * Function: ProtocolConnectStatistic. <br/>
 */
public class ProtocolConnectStatistic extends BleStatistic {

}
