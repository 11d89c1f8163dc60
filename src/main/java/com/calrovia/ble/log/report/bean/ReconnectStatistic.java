package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: ReconnectStatistic <br/>
 * Function: Reconnect Statistic. <br/>
 */
public class ReconnectStatistic extends BleStatistic {

}
