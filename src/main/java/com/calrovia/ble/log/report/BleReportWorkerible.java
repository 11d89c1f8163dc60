package com.calrovia.ble.log.report;

import com.calrovia.ble.log.OnBleReportCentreListener;
import com.calrovia.ble.protocol.ProtocolWorkflow;

/**
 * 
 * ClassName: BleReportWorkerible <br/>
 * Function: BleReportWorkerible. <br/>
 */
public interface BleReportWorkerible {

	/**
	 * Relative directory for all report files, used unless another path is passed to
	 * setLogFilePath.
	 */
	String FILE_PATH_FOR_REPORT = "Calrovia/report";// 报告主目录

	/**
	 * File name prefixes end with an open parenthesis, so the full name is completed elsewhere and
	 * these prefixes must stay as they are for files to match.
	 */
	String FILE_NAME_FOR_REPORT = "LSBLE-report("; // 报告文件名字

	String FILE_NAME_FOR_ERROR = "LSBLE-error("; // 错误报告的文件
	String FILE_NAME_FOR_ACTION = "LSBLE-log("; // 连接过程的报告文件
	/**
	 * All three file kinds share the same type label, so only the name prefix tells them apart.
	 */
	String FILE_TYPE_FOR_REPORT = "V-Log";
	String FILE_TYPE_FOR_ERROR = "V-Log";
	String FILE_TYPE_FOR_ACTION = "V-Log";
	/**
	 * Retention in the same unit for all three kinds; error files are kept longer (7) than report
	 * and action files (3).
	 */
	int FILE_TIME_LIMIT_FOR_ERROR = 7; // 错误文件的保存期限
	int FILE_TIME_LIMIT_FOR_REPORT = 3; // 报告文件的保存期限
	int FILE_TIME_LIMIT_FOR_ACTION = 3; // 日志文件的保存期限

	/**
	 * Message codes are distinct values from 1 to 9; a new message needs a code not yet used, or
	 * it will be handled as an existing one.
	 */
	int MSG_CREATE_REPORT_FILE = 0x01;
	int MSG_SAVE_STATISTIC_REPORT = 0x02;
	int MSG_ADD_STATISTIC_OBJ = 0x03;
	int MSG_ADD_STATISTIC_FOR_DISCONNECT = 0x04;
	int MSG_ADD_STATISTIC_FOR_CONNECT_FAILED = 0x05;
	int MSG_ADD_STATISTIC_FOR_DATA_NORMAL = 0x06;
	int MSG_ADD_STATISTIC_FOR_DATA_ABNORMAL = 0x07;
	int MSG_ADD_ACTION_EVENT_FOR_LOG = 0x08;
	int MSG_UPLOAD_LOG_FILE = 0x09;

	/**
	 * 
	 * startStatistic:(Start Report Statistics). <br/>
	 */
	void startStatistic();

	/**
	 * 
	 * stopStatistic:(Stop report statistics). <br/>
	 */
	void stopStatistic();

	/**
	 * 
	 * addStatisticForDataAbnormal:(Add report data error). <br/>
	 */
	void addStatisticForDataAbnormal(String packetType, String sourceData);

	/**
	 * 
	 * addStatisticForDataNormal:(Add report statistics: the use of normal data). <br/>
	 */
	void addStatisticForDataNormal(BleStatisticType type, String packetType, String sourceData);

	/**
	 * 
	 * addStatisticForAbnormalDisconnect:(Add report data to disconnect exception). <br/>
	 */
	void addStatisticForAbnormalDisconnect(ProtocolWorkflow workflow);

	/**
	 * 
	 * addStatisticForConnectionFailed:(Add statistical data for connection error). <br/>
	 */
	void addStatisticForConnectionFailed(int connectStatus, int newConnectStatus);

	/**
	 * 
	 * addStatistic:(Common Statistics). <br/>
	 */
	void addStatistic(BleStatisticType type);

	/**
	 * 
	 * addErrorRecord:(log errors). <br/>
	 */
	void addErrorRecord(BleErrorType errorType);

	/**
	 * 
	 * addActionEventRecord:(The log operations). <br/>
	 */
	void addActionEventRecord(BleActionEventType eventType, boolean callType, String eventCode, String eventMsg);

	/**
	 * 
	 * uploadBleLogFile:(Immediate Upload file). <br/>
	 */
	void uploadBleLogFile(BleLogFileType fileType);

	/**
	 * 
	 * setAutomaticUpload: Set automatic upload file. <br/>
	 */
	void setAutomaticUpload(BleLogFileType fileType);

	/**
	 * 
	 * setStatisticListener: Set the report listener. <br/>
	 */
	void setStatisticListener(OnBleReportCentreListener listener);

	/**
	 * 
	 * setLogFilePath: Set the log file path. <br/>
	 */
	void setLogFilePath(String path);
}
