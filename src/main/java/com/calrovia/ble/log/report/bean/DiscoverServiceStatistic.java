package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: DiscoverServiceStatistic <br/>
 * Function: DiscoverServiceStatistic. <br/>
 */
public class DiscoverServiceStatistic extends BleStatistic {

}
