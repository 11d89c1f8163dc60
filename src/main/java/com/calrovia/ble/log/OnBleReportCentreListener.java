package com.calrovia.ble.log;

import com.calrovia.ble.log.report.BleStatisticType;
import com.calrovia.ble.log.report.bean.BleStatistic;
import com.calrovia.ble.log.report.bean.ErrorRecord;

import java.util.List;

/**
 * Callback passed to each report worker. It receives per-device statistics and error records,
 * identified by MAC.
 */
public interface OnBleReportCentreListener {

	/**
	 * ble 硬件统计 用户自行保存统计的数据日志到文件或者上传服务端;
	 * 
	 * @param mac
	 *            设备编号
	 * @param statistic
	 *            统计数据
	 * @param type
	 *            统计数据类型;
	 */
	public void onStatisticReport(String mac, BleStatistic statistic,
			BleStatisticType type);
	/**
	 * 异常错误处理:用户将报给服务端
	 * @param mac
	 * @param errorRecord
	 */
	public void onErrorRecordReport(String mac,ErrorRecord  errorRecord);
	/**
	 * 异常错误处理：用户将报给服务端
	 * @param mac
	 * @param errorRecords
	 */
	public void onErrorRecordReports(String mac,List<ErrorRecord> errorRecords);
}
