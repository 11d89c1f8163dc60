package com.calrovia.ble.log.report.bean;

/**
 * 
 * Class name: ScanStatistic 
 */
public class ScanStatistic extends BleStatistic {

}
