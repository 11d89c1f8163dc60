package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: SystemConnectStatistic <br/>
 * Function: SystemConnectStatistic. <br/>
 */
public class SystemConnectStatistic extends BleStatistic {

}
