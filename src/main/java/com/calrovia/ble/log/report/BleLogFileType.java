package com.calrovia.ble.log.report;

/**
 * ClassName: BleLogFileType <br/>
 * Function: BleLogFileType. <br/>
 *
 */
public enum BleLogFileType {
	/**
	 * ALL selects every log kind at once, while the other three name one report file kind each.
	 */
	ALL,
	ERROR,
	ACTION,
	STATISTIC
}
