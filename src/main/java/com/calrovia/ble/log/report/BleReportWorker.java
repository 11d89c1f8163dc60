/*
 * Collects Bluetooth connection statistics, error records and a timed action log for one device,
 * and writes them as tab-separated text files in a report directory. Almost every public method
 * only packs its arguments into a Message with a numeric code in arg1 and posts it to a private
 * HandlerThread, so handleMessage applies them one at a time on that thread. The exceptions are
 * addErrorRecord, setAutomaticUpload, setStatisticListener and the Stop_SDK branch of
 * addActionEventRecord, which run on the caller's thread and touch the same fields directly. A
 * start message resets all counters and opens or reuses the files, events accumulate in fields and
 * maps, and a stop message appends the summaries and may upload the files. Retention relies on
 * file paths kept in shared preferences, which lets a later run reopen the same file.
 */
package com.calrovia.ble.log.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleLogFile;
import com.calrovia.ble.log.OnBleReportCentreListener;
import com.calrovia.ble.log.report.bean.AbnormalDisconnectStatistic;
import com.calrovia.ble.log.report.bean.BleReport;
import com.calrovia.ble.log.report.bean.BleStatistic;
import com.calrovia.ble.log.report.bean.ConnectionFailedStatictic;
import com.calrovia.ble.log.report.bean.DiscoverServiceStatistic;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.log.report.bean.ProtocolConnectStatistic;
import com.calrovia.ble.log.report.bean.ReceiveDataStatistic;
import com.calrovia.ble.log.report.bean.ReconnectStatistic;
import com.calrovia.ble.log.report.bean.ScanStatistic;
import com.calrovia.ble.log.report.bean.SystemConnectStatistic;
import com.calrovia.ble.protocol.ProtocolWorkflow;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every timestamp in the output comes from pattern-based SimpleDateFormat instances, so the lint
 * warning about locale-dependent patterns is suppressed for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class BleReportWorker implements BleReportWorkerible{
	/**
	 * Application context used for every shared-preferences read and write and for resolving the
	 * default report directory.
	 */
	private Context mContext;

	// 最大保存天数
	private final int MAX_LOG_TIME = 7;
	/**
	 * Set each time the statistic file gets its start line, and used by saveStatisticReport to
	 * print the total test time.
	 */
	private long startTimeForReport;
	/**
	 * Set when the Start_SDK action is handled; the Stop_SDK branch subtracts it from the end time
	 * to print the log's costTime.
	 */
	private long startTimeForLog;
	/**
	 * Supplies the isSave flags that decide which of the three files are created on start and
	 * written on stop.
	 */
	private BleReport mBleReport;
	/**
	 * Each of these five per-phase statistics is created lazily by getBleStatisticObj and set back
	 * to null by removeAllStatisticInfo; a null value means that phase never started, and
	 * saveStatisticReport then skips its section.
	 */
	private ScanStatistic mScanStatistic;
	private SystemConnectStatistic mSystemConnectStatistic;
	private DiscoverServiceStatistic mDiscoverServiceStatistic;
	private ProtocolConnectStatistic mProtocolConnectStatistic;
	private ReconnectStatistic mReconnectStatistic;
	/**
	 * Counts SCAN_FAILED messages; it does not create a ScanStatistic, and it is printed only when
	 * a scan was started, as the ScanError suffix of the Scan section.
	 */
	private int scanErrorCount;

	private List<ErrorRecord> sdkErrorRecords;
	/**
	 * The error currently being counted; repeats of the same type raise its count, and it is
	 * written out only when a different type arrives or on stop.
	 */
	private ErrorRecord currentErrorRecord;
	/**
	 * UNKNOWN is the "nothing recorded since the last reset" sentinel: while it holds, the next
	 * addErrorRecord creates the error file first, and saveErrorReport writes nothing.
	 */
	private BleErrorType currentErrorType;

	/**
	 * Keyed by the ProtocolWorkflow's toString value; it is null until the first start message,
	 * because removeAllStatisticInfo is what creates these maps.
	 */
	private Map<String, AbnormalDisconnectStatistic> disconnectStatisticMap;
	/**
	 * Keyed by "status-newStatus", for example "8-2" for status 8 and new status 2.
	 */
	private Map<String, ConnectionFailedStatictic> cfStatisticMap;

	// 普通传输
	private Map<String, ReceiveDataStatistic> normalDataStatisticMap;
	// 异常传输
	private Map<String, ReceiveDataStatistic> abnormalDataStatisticMap;

	/**
	 * The three report files are reopened through paths kept in shared preferences under "Error-",
	 * "Log-" and "Report-" keys built from the broadcast ID.
	 */
	private File errorReportFile;
	// 动作记录
	private File logReportFile;
	// 统计报表
	private File statisticReportFile;

	// 设备信息
	private LsDeviceInfo currentDevice;
	/**
	 * Full date and time for the start and end lines and the error-record prefix.
	 */
	private SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time-of-day only, used for the first column of action lines and the start and end times in
	 * statistics.
	 */
	private SimpleDateFormat hourDateFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Directory that every report file is created in; it is fixed in the constructor.
	 */
	private String defaultReportFilePath;

	/**
	 * isStartSdk controls whether file creation also writes session headers and queues
	 * Start_Service; isStopService controls the extra blank lines and the immediate Close_Gatt
	 * flush in the action log.
	 */
	private boolean isStartSdk, isStopService;

	// 记录当前的设备日志信息
	private BleActionEvent currentActionEvent;

	/**
	 * Passed to BleLogFile when the action log's path is chosen, so each user gets its own files.
	 */
	private String currentUserId;
	// errorFile上传标志
	private String keyForErrorFile;

	/**
	 * Set only by setAutomaticUpload and never cleared here. Each flag makes the matching file
	 * upload before a retention delete and, for the action and error files, on stop.
	 */
	private boolean enableUploadReportFile, enableUploadErrorFile, enableUploadActionFile;

	/**
	 * Optional; when it is null the per-event and per-error callbacks are skipped, but file output
	 * continues.
	 */
	private OnBleReportCentreListener mStatisticCentreListener;
	/**
	 * Every queued message goes through statisticHandler, so all handler-side state changes happen
	 * in order on statisticHandlerThread.
	 */
	private Handler statisticHandler;
	private HandlerThread statisticHandlerThread;
	/**
	 * The device must be non-null, because its broadcast ID is read here for the error-flag key.
	 * The handler thread is started before the constructor returns, so messages can be posted at
	 * once.
	 */
	@SuppressLint("SimpleDateFormat")
	public BleReportWorker(Context mContext, LsDeviceInfo device, String path, BleReport mBleReport, String userId) {
		this.currentUserId = userId;
		// A null path, or one that is not an existing directory, falls back to the report folder
		// resolved by BleToolsCenter under the app context.
		if (path == null) {
			this.defaultReportFilePath = BleToolsCenter.createPortraitUrl(mContext, "Calrovia/report");
		} else {
			File filePath = new File(path);
			if (filePath != null && filePath.exists() && filePath.isDirectory()) {
				this.defaultReportFilePath = filePath.getAbsolutePath();
			} else {
				this.defaultReportFilePath = BleToolsCenter.createPortraitUrl(mContext, "Calrovia/report");
			}
		}
		this.sdkErrorRecords = new ArrayList<ErrorRecord>();
		// UNKNOWN means no error has been recorded yet, so the first real error will create the
		// error file.
		this.currentErrorType = BleErrorType.UNKNOWN;
		this.mBleReport = mBleReport;
		this.isStartSdk = false;
		this.enableUploadActionFile = false;
		this.enableUploadErrorFile = false;
		this.enableUploadReportFile = false;
		this.currentActionEvent = null;
		this.currentErrorRecord = null;
		this.currentDevice = device;
		this.mContext = mContext;
		this.startTimeForLog = 0;
		// Preference key for the "has unsent errors" flag, for example "BleReportWorker:" followed
		// by the broadcast ID. It is set to "true" in addErrorRecord and to "false" after an
		// error-file upload.
		this.keyForErrorFile = new StringBuilder(BleReportWorker.class.getSimpleName()).append(":")
				.append(currentDevice.getBroadcastID()).toString();
		this.statisticHandlerThread = new HandlerThread("BleStatisticHandler");
		this.statisticHandlerThread.start();
		// The handler is bound to the new thread's looper, so handleMessage never runs on the
		// caller's thread.
		this.statisticHandler = new BleStatisticHandler(statisticHandlerThread.getLooper());
	}

	/**
	 * Code 1: on the handler thread, resets all counters, then opens the action log and, when
	 * enabled, the statistic file.
	 */
	@Override
	public void startStatistic() {
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 1;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * Code 2: writes the enabled summaries and then resets the counters. Events posted earlier are
	 * handled first because the queue is FIFO.
	 */
	@Override
	public void stopStatistic() {
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 2;
		statisticHandler.sendMessage(msg);
	}

	@Override
	public void setStatisticListener(OnBleReportCentreListener mStatisticCentreListener) {
		this.mStatisticCentreListener = mStatisticCentreListener;
	}

	/**
	 * Code 3: START and STOP types update the per-phase statistics, and SCAN_FAILED only
	 * increments scanErrorCount.
	 */
	@Override
	public void addStatistic(BleStatisticType type) {
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 3;
		msg.obj = type;
		statisticHandler.sendMessage(msg);
	}

	@Override
	public void addStatisticForAbnormalDisconnect(ProtocolWorkflow type) {
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 4;
		msg.obj = type;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * Code 5: both statuses travel in a StatisticHandlerMsg, and the handler counts each distinct
	 * pair.
	 */
	@Override
	public void addStatisticForConnectionFailed(int status, int newStatus) {
		StatisticHandlerMsg sHandlerMsg = new StatisticHandlerMsg();
		sHandlerMsg.setConnectStatus(status);
		sHandlerMsg.setNewConnectStatus(newStatus);
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 5;
		msg.obj = sHandlerMsg;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * Code 6: counts received packets per packet code in the normal-data map; the type decides
	 * whether the call is a start or a stop.
	 */
	@Override
	public void addStatisticForDataNormal(BleStatisticType type, String packetCode, String sourceData) {
		StatisticHandlerMsg sHandlerMsg = new StatisticHandlerMsg();
		sHandlerMsg.setStatisticType(type);
		sHandlerMsg.setPacketCode(packetCode);
		sHandlerMsg.setSourceData(sourceData);
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 6;
		msg.obj = sHandlerMsg;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * Code 7: counts packets per type in the abnormal-data map; there is no start or stop type
	 * here, so every call after the first raises the count.
	 */
	@Override
	public void addStatisticForDataAbnormal(String packetType, String sourceData) {
		StatisticHandlerMsg sHandlerMsg = new StatisticHandlerMsg();
		sHandlerMsg.setPacketCode(packetType);
		sHandlerMsg.setSourceData(sourceData);
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 7;
		msg.obj = sHandlerMsg;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * Runs on the caller's thread, not on the handler. It merges runs of the same error type into
	 * one record and writes the previous record to the error file only when the type changes.
	 */
	@Override
	public void addErrorRecord(BleErrorType errorCode) {
		// Abnormal disconnects are tallied through addStatisticForAbnormalDisconnect instead and
		// never reach the error file.
		if (BleErrorType.ABNORMAL_DISCONNECT_ERROR == errorCode) {
			return;
		}
		// Marks the device as having errors not yet uploaded, before any checks; the flag is
		// cleared only after an upload.
		BleToolsCenter.saveToSharedPreferences(mContext, keyForErrorFile, "true");
		// The first error after a reset opens or reuses the error file, so no empty error file is
		// made for a session without errors.
		if (currentErrorType == BleErrorType.UNKNOWN) {
			createErrorReportFile();
		}

		// Trace: A, A, B gives one A record with count 2, whose start time is the second A's time,
		// written when B arrives, and then a new B record with count 1.
		if (errorCode != currentErrorType) {
			currentErrorType = errorCode;
			if (currentErrorRecord == null) {
				currentErrorRecord = new ErrorRecord();
				currentErrorRecord.setStartTime(System.currentTimeMillis());
				currentErrorRecord.setErrorCount(1);
				// The type column is "S" plus the code in lowercase hex; for example, code 26
				// becomes "S1a".
				currentErrorRecord.setErrorType(new StringBuilder("S").append(Integer.toHexString(errorCode.getErrorCode())).toString());
			} else {
				// save prev
				callbackErrorRecocord(currentErrorRecord);

				// Closes out the previous run: the listener sees it first, and then it is appended
				// as one formatted line.
				writeFileMessage(errorReportFile, formatErrorRecord(currentErrorRecord));
				// new record
				currentErrorRecord = new ErrorRecord();
				currentErrorRecord.setStartTime(System.currentTimeMillis());
				currentErrorRecord.setErrorCount(1);
				currentErrorRecord.setErrorType(new StringBuilder("S").append(Integer.toHexString(errorCode.getErrorCode())).toString());
			}
		} else {
			// Reached only when the same type repeats, or when UNKNOWN is passed before any record
			// exists; in that second case nothing is counted.
			if (currentErrorRecord != null) {
				int count = currentErrorRecord.getErrorCount();
				count = count + 1;
				currentErrorRecord.setErrorCount(count);
				// The start time is overwritten on every repeat, so the line's timestamp shows the
				// latest occurrence of the run, not the first.
				currentErrorRecord.setStartTime(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Stop_SDK is written synchronously on the calling thread; every other action is queued as
	 * code 8 so that it follows earlier events in order.
	 */
	@Override
	public void addActionEventRecord(BleActionEventType actionType, boolean isSuccess, String sourceData, String dataType) {
		if (BleActionEventType.Stop_SDK == actionType) {
			// A stop without a matching Start_SDK writes nothing, so duplicate stops do not add a
			// second footer.
			if (!isStartSdk) {
				System.err.println("sky-test,stop sdk now ......");
				return;
			} else {
				isStartSdk = false;
			}
			// Flushes the pending event first, because the last event is only buffered until a
			// different event replaces it.
			if (currentActionEvent != null) {
				writeFileMessage(logReportFile, formatActionEventValue(currentActionEvent));
			}
			// 计算总耗时
			long endTime = System.currentTimeMillis();
			BleActionEvent endActionEvent = new BleActionEvent();
			endActionEvent.setEventType(BleActionEventType.Stop_SDK);
			endActionEvent.setStatus("  S");
			endActionEvent.setCount(1);
			endActionEvent.setStartTime(hourDateFormat.format(new Date(endTime)));
			writeFileMessage(logReportFile, formatActionEventValue(endActionEvent));

			writeFileMessage(logReportFile, "\r\n");
			writeFileMessage(logReportFile, currentDevice.formatStringValue());
			writeFileMessage(logReportFile, "------------------------------------");
			// The session length runs from the Start_SDK handling to now. For example, starting at
			// 10:00:00 and stopping at 10:02:05 gives 125000 ms, printed as "2 m 5.0 s".
			long currentCostTime = endTime - startTimeForLog;
			writeFileMessage(logReportFile, new StringBuilder("End Time:").append(defaultDateFormat.format(new Date(endTime))).append(" \t").append("costTime:")
					.append(formatCostTime(currentCostTime)).toString());
			writeFileMessage(logReportFile, ">>>>>\r\n\r\n");

			currentActionEvent = null;
		} else {
			// The flags and strings go in a Bundle because msg.obj already holds the event type.
			Message msg = statisticHandler.obtainMessage();
			msg.arg1 = 8;
			msg.obj = actionType;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSuccess", isSuccess);
			bundle.putString("sourceData", sourceData);
			bundle.putString("dataType", dataType);
			msg.setData(bundle);
			statisticHandler.sendMessage(msg);
		}
	}

	@Override
	public void setLogFilePath(String path) {
	}

	@Override
	public void uploadBleLogFile(BleLogFileType fileType) {
		Message msg = statisticHandler.obtainMessage();
		msg.arg1 = 9;
		msg.obj = fileType;
		statisticHandler.sendMessage(msg);
	}

	/**
	 * The flags only add to what is enabled; ALL turns on all three, and an unmatched type changes
	 * nothing.
	 */
	@Override
	public void setAutomaticUpload(BleLogFileType fileType) {
		if (BleLogFileType.ALL == fileType) {
			enableUploadActionFile = true;
			enableUploadErrorFile = true;
			enableUploadReportFile = true;
		} else if (BleLogFileType.ACTION == fileType) {
			enableUploadActionFile = true;
		} else if (BleLogFileType.ERROR == fileType) {
			enableUploadErrorFile = true;
		} else if (BleLogFileType.STATISTIC == fileType) {
			enableUploadReportFile = true;
		}
	}

	/**
	 * Forwards a finished error record to the listener, tagged with the device MAC address.
	 */
	private void callbackErrorRecocord(ErrorRecord errorRecord) {
		// callback to SDK develop
		if (mStatisticCentreListener != null) {
			mStatisticCentreListener.onErrorRecordReport(this.currentDevice.getMacAddress(), errorRecord);
		}
	}

	// 创建动作Event对象
	private BleActionEvent createActionEventObj(BleActionEventType eventType, boolean isSuccess, String sourceData, String dataType) {
		// Builds a one-count event stamped with the current time of day; its later fields depend
		// on the event type.
		BleActionEvent actionEvent = new BleActionEvent();
		long startTime = System.currentTimeMillis();
		actionEvent.setStartTime(hourDateFormat.format(new Date(startTime)));
		actionEvent.setEventType(eventType);

		// Status defaults to S and becomes F on failure; the three connection and parse types
		// below then overwrite either one with "/".
		actionEvent.setStatus("  S");
		actionEvent.setCount(1);
		if (!isSuccess) {
			actionEvent.setStatus("  F");
		}
		// For these events, success is not shown; the data type and raw source data are stored as
		// given.
		if (BleActionEventType.Connect_Device == eventType || BleActionEventType.Connect_State_Change == eventType || BleActionEventType.Data_Parse == eventType) {
			actionEvent.setStatus("  /");
			actionEvent.setDataType(dataType);
			actionEvent.setSourceData(sourceData);
		} else if (BleActionEventType.Enable_Character == eventType) {
			actionEvent.setRemark(sourceData);
		} else if (BleActionEventType.Call_State_Changed == eventType) {
			actionEvent.setSourceData(sourceData);
			actionEvent.setRemark(dataType);
		} else if (BleActionEventType.Receive_Data == eventType) {
			actionEvent.setRemark(dataType);
			// Source data of two characters or fewer is dropped, so the source column prints "/"
			// instead.
			if (sourceData != null && sourceData.length() > 2) {
				actionEvent.setSourceData(sourceData);
			}
		} else {
			actionEvent.setDataType(dataType);
			if (sourceData != null && sourceData.length() > 2) {
				actionEvent.setSourceData(sourceData);
			}
		}
		return actionEvent;
	}

	/**
	 * 建立日志文件
	 * */
	private void createLogReportFile() {

		// Used only in a new file's name; an existing file reached through shared preferences
		// keeps its original name.
		String reportTime = this.defaultDateFormat.format(new Date(System.currentTimeMillis()));
		String broadcastID = this.currentDevice.getBroadcastID();
		String fileKey = new StringBuilder("Log-").append(BleToolsCenter.formatMapKey(broadcastID)).toString();
		// The stored path is reused only when it still points to an existing file.
		logReportFile = getTargetFileFromSharedPreferences(fileKey);

		if (logReportFile != null && logReportFile.exists() && logReportFile.isFile()) {
			// When the three-day check returns true, the old file is uploaded first if enabled,
			// then deleted and replaced with a new timestamped file.
			boolean isDeleteFile = BleLogFile.checkFileTimeLimit(logReportFile, 3);
			if (isDeleteFile) {
				if (this.enableUploadActionFile) {
					// autoupload log file
					BleLogFile.doFileUpload(logReportFile);
				}
				logReportFile.delete();
				logReportFile = null;
			}
		}

		// A new file's path is saved to preferences at once, so a later start within the retention
		// window reopens it.
		if (logReportFile == null || !logReportFile.exists()) {
			String reportFilePath = new StringBuilder("LSBLE-log(").append(broadcastID).append(" V-Action ")
					.append(reportTime).append(").txt").toString();
			// The file name includes the broadcast ID and creation time, for example
			// "LSBLE-log(<id> V-Action 2024-…).txt".
			logReportFile = new File(defaultReportFilePath, reportFilePath);
			saveReportFileToSharedPreferences(fileKey, logReportFile);
			try {
				if (!logReportFile.exists()) {
					logReportFile.createNewFile();
					Log.i("sky-test", "create log report file with path=" + logReportFile.getAbsolutePath());
				}
				// The environment header is written whenever this branch runs, even when
				// createNewFile was skipped because the file already existed.
				writeFileMessage(logReportFile, "Test Environment:");
				writeFileMessage(logReportFile, "Bluetooth Sdk Version:3.6.1");
				writeFileMessage(logReportFile, BleToolsCenter.getPhoneMessage().toString());
				writeFileMessage(logReportFile, "\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// When files are created mid-session, Start_Service is queued so that the new log opens
		// with a service line.
		if (isStartSdk) {
			addActionEventRecord(BleActionEventType.Start_Service, true, null, null);
		}
	}

	/**
	 * The variant that the start message uses: file naming and retention are delegated to
	 * BleLogFile per user and device, and no preference keys are involved.
	 */
	private void createLogReportFile(String userId) {
		try {
			String broadcastID = this.currentDevice.getBroadcastID();
			// Default path for a new file; the retention checks below may swap it for the most
			// recently modified one.
			String reportFilePath = BleLogFile.getFilePath(this.defaultReportFilePath, userId, broadcastID, "v2.0.0");
			// Scans the report directory for this user and device against the seven-day limit and
			// returns the oldest and newest matching files.
			BleLogFile.FileTimeLimit fileTimeLimit = BleLogFile.checkFileTimeLimit(new File(this.defaultReportFilePath), MAX_LOG_TIME, userId, broadcastID);
			// When over the limit, the newest file is reused if it is from today; otherwise the
			// oldest is deleted and the default new path is used.
			if (fileTimeLimit.limitResult) {
				// 最后一个文件的修改时间是当天则继续使用，否则删除最老的
				if (BleLogFile.checkFileForCurrentTime(fileTimeLimit.lastModifiedFile)) {
					reportFilePath = fileTimeLimit.lastModifiedFile.getPath();
				} else {
					fileTimeLimit.firstModifiedFile.delete();
				}

			} else {
				// Under the limit, today's newest file is reused, so one day's sessions share a
				// single log.
				if (fileTimeLimit.lastModifiedFile != null && BleLogFile.checkFileForCurrentTime(fileTimeLimit.lastModifiedFile)) {
					reportFilePath = fileTimeLimit.lastModifiedFile.getPath();
				}
			}

			// The header is written only for a newly created file, so a reused daily file just
			// gets another session appended.
			logReportFile = new File(reportFilePath);
			if (!logReportFile.exists()) {
				logReportFile.createNewFile();
				Log.i("sky-test", "create log report file with path=" + logReportFile.getAbsolutePath());
				writeFileMessage(logReportFile, "Test Environment:");
				writeFileMessage(logReportFile, "Bluetooth Sdk Version:3.6.1");
				writeFileMessage(logReportFile, BleToolsCenter.getPhoneMessage().toString());
				writeFileMessage(logReportFile, "\r\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Queued rather than written directly, so Start_Service is handled after this start
		// message finishes.
		if (isStartSdk) {
			addActionEventRecord(BleActionEventType.Start_Service, true, null, null);
		}
	}

	/**
	 * Same reuse and three-day retention rules as the preference-based log file, but it also
	 * writes a start line on every call, even to a reused file.
	 */
	private void createStatisticReportFile() {

		String reportTime = this.defaultDateFormat.format(new Date(System.currentTimeMillis()));
		String broadcastID = this.currentDevice.getBroadcastID();
		String fileKey = new StringBuilder("Report-").append(BleToolsCenter.formatMapKey(broadcastID)).toString();
		// The Report- key keeps this file apart from the log and error files of the same device.
		statisticReportFile = getTargetFileFromSharedPreferences(fileKey);

		// If an expired file is deleted and the upload flag is off, its contents are lost without
		// being sent.
		if (statisticReportFile != null && statisticReportFile.exists() && statisticReportFile.isFile()) {
			boolean isDeleteFile = BleLogFile.checkFileTimeLimit(statisticReportFile, 3); // 最大保存天数
			if (isDeleteFile) {
				if (this.enableUploadReportFile) {
					// auto upload log file
					BleLogFile.doFileUpload(statisticReportFile);
				}
				statisticReportFile.delete();
				statisticReportFile = null;
			}
		}

		// Creates and records a new file when none was found or the old one was deleted.
		if (statisticReportFile == null || !statisticReportFile.exists()) {
			String reportFilePath = new StringBuilder("LSBLE-report(").append(broadcastID).append(" V-Test ").
					append(reportTime).append(").txt").toString();
			statisticReportFile = new File(defaultReportFilePath, reportFilePath);
			saveReportFileToSharedPreferences(fileKey, statisticReportFile);
			try {
				if (!statisticReportFile.exists()) {
					statisticReportFile.createNewFile();
					Log.i("sky-test", "create statistic report file with path=" + statisticReportFile.getAbsolutePath());
				}
				writeFileMessage(statisticReportFile, "Test Environment:");
				writeFileMessage(statisticReportFile, "Bluetooth Sdk Version:3.6.1");
				writeFileMessage(statisticReportFile, BleToolsCenter.getPhoneMessage().toString());
				writeFileMessage(statisticReportFile, "\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// This timestamp is the baseline that saveStatisticReport uses for the End Test Time cost.
		startTimeForReport = System.currentTimeMillis();
		writeFileMessage(statisticReportFile, new StringBuilder("Start Test Time:").append(defaultDateFormat.format(new Date(startTimeForReport))).toString());
		writeFileMessage(statisticReportFile, "------------------------------------");
	}

	/**
	 * 新建错误文件
	 * */
	private void createErrorReportFile() {
		// Called from addErrorRecord on the first error after a reset, so the error file uses a
		// seven-day limit while the preference-based log and report files use three.
		String reportTime = this.defaultDateFormat.format(new Date(System.currentTimeMillis()));
		String broadcastID = this.currentDevice.getBroadcastID();
		String mapKey = new StringBuilder("Error-").append(BleToolsCenter.formatMapKey(broadcastID)).toString();
		// A stored path is kept only if it still exists; see getTargetFileFromSharedPreferences.
		errorReportFile = getTargetFileFromSharedPreferences(mapKey);

		if (errorReportFile != null && errorReportFile.exists() && errorReportFile.isFile()) {
			// An expired error file is uploaded before deletion only when error upload is enabled.
			boolean isDeleteFile = BleLogFile.checkFileTimeLimit(errorReportFile, MAX_LOG_TIME); // 最大保存天数
			if (isDeleteFile) {
				if (this.enableUploadErrorFile) {
					// auto upload log file
					BleLogFile.doFileUpload(errorReportFile);
				}
				errorReportFile.delete();
				errorReportFile = null;
			}
		}

		// The header here ends without a blank line; the session block below adds it.
		if (errorReportFile == null || !errorReportFile.exists()) {
			String reportFilePath = new StringBuilder("LSBLE-error(").append(broadcastID).append(" V-Error ").
					append(reportTime).append(").txt").toString();
			errorReportFile = new File(this.defaultReportFilePath, reportFilePath);
			saveReportFileToSharedPreferences(mapKey, errorReportFile);
			try {
				if (!errorReportFile.exists()) {
					errorReportFile.createNewFile();
					Log.i("sky-test", "create error report file with path=" + errorReportFile.getAbsolutePath());
				}
				writeFileMessage(errorReportFile, "Test Environment:");
				writeFileMessage(errorReportFile, "Bluetooth Sdk Version:3.6.1");
				writeFileMessage(errorReportFile, BleToolsCenter.getPhoneMessage().toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The start line and column titles are written only after Start_SDK. Errors recorded
		// before then are appended without a title bar.
		if (isStartSdk) {
			writeFileMessage(errorReportFile, "\r\n");
			writeFileMessage(errorReportFile, new StringBuilder("Start Time:").append(defaultDateFormat.format(new Date(System.currentTimeMillis()))).toString());
			writeFileMessage(errorReportFile, "------------------------------------");
			writeFileMessage(errorReportFile, getTitleBarForErrorReport());
		}

	}

	/**
	 * Each call opens the file in append mode, writes the text plus CRLF, and closes it. A null
	 * message is written as the text "null", and I/O failures are only printed.
	 */
	private void writeFileMessage(File reportFile, String message) {
		try {
			// The true argument makes FileWriter append, so reused files keep their earlier
			// sessions.
			FileWriter writer = new FileWriter(reportFile, true);
			writer.write(new StringBuilder(String.valueOf(message)).append("\r\n").toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each START/STOP pair to one lazily created statistic: START sets the start time and
	 * increments the count, and STOP sets the end time. Any other type returns null, which makes
	 * the handler skip the listener callback.
	 */
	private BleStatistic getBleStatisticObj(BleStatisticType poolType, long currentTime) {
		BleStatistic returnObj = null;
		if (BleStatisticType.START_SEARCH_DEVICE == poolType || BleStatisticType.STOP_SEARCH_DEVICE == poolType) {
			if (mScanStatistic == null) {
				mScanStatistic = new ScanStatistic();
			}
			// Only START raises the count, so count is the number of attempts, including attempts
			// that never reached STOP.
			if (BleStatisticType.START_SEARCH_DEVICE == poolType) {
				mScanStatistic.setStartTime(currentTime);
				int count = mScanStatistic.getCount();
				count = count + 1;
				mScanStatistic.setCount(count);
			} else {

				// STOP only sets the end time; the count stays unchanged.
				mScanStatistic.setEndTime(currentTime);
			}
			// The same instance is returned on each call and handed to the listener, so listeners
			// see later updates to it.
			returnObj = mScanStatistic;
		} else if (BleStatisticType.START_SYSTEM_CONNECT_DEVICE == poolType || BleStatisticType.STOP_SYSTEM_CONNECT_DEVICE == poolType) {
			if (mSystemConnectStatistic == null) {
				mSystemConnectStatistic = new SystemConnectStatistic();
			}
			if (BleStatisticType.START_SYSTEM_CONNECT_DEVICE == poolType) {
				mSystemConnectStatistic.setStartTime(currentTime);
				int count = mSystemConnectStatistic.getCount();
				count = count + 1;
				mSystemConnectStatistic.setCount(count);
			} else {
				mSystemConnectStatistic.setEndTime(currentTime);
			}
			returnObj = mSystemConnectStatistic;
		} else if (BleStatisticType.START_DISCOVER_SERVICE == poolType || BleStatisticType.STOP_DISCOVER_SERVICE == poolType) {
			if (mDiscoverServiceStatistic == null) {
				mDiscoverServiceStatistic = new DiscoverServiceStatistic();
			}

			if (BleStatisticType.START_DISCOVER_SERVICE == poolType) {
				mDiscoverServiceStatistic.setStartTime(currentTime);
				int count = mDiscoverServiceStatistic.getCount();
				count = count + 1;
				mDiscoverServiceStatistic.setCount(count);
			} else {
				mDiscoverServiceStatistic.setEndTime(currentTime);
			}

			returnObj = mDiscoverServiceStatistic;
		} else if (BleStatisticType.START_PROTOCOL_CONNECT_DEVICE == poolType || BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE == poolType) {
			if (mProtocolConnectStatistic == null) {
				mProtocolConnectStatistic = new ProtocolConnectStatistic();
			}
			if (BleStatisticType.START_PROTOCOL_CONNECT_DEVICE == poolType) {
				mProtocolConnectStatistic.setStartTime(currentTime);
				int count = mProtocolConnectStatistic.getCount();
				count = count + 1;
				mProtocolConnectStatistic.setCount(count);
			} else {
				mProtocolConnectStatistic.setEndTime(currentTime);
			}
			returnObj = mProtocolConnectStatistic;
		} else if (BleStatisticType.START_RECONNECT_DEVICE == poolType || BleStatisticType.STOP_RECONNECT_DEVICE == poolType) {
			if (mReconnectStatistic == null) {
				mReconnectStatistic = new ReconnectStatistic();
			}
			if (BleStatisticType.START_RECONNECT_DEVICE == poolType) {
				mReconnectStatistic.setStartTime(currentTime);
				int count = mReconnectStatistic.getCount();
				count = count + 1;
				mReconnectStatistic.setCount(count);
			} else {
				mReconnectStatistic.setEndTime(currentTime);
			}

			returnObj = mReconnectStatistic;
		}

		// Null also results for types not listed here, such as SCAN_FAILED or the data types.
		return returnObj;
	}

	/***
	 * 
	 * 取得相应map中的统计对象
	 * 
	 * */
	private BleStatistic getBleStatisticObjFromMap(String key, BleStatisticType poolType, boolean isNormalData) {
		// Looks up an existing entry by key. The result is null when the map has not been created,
		// is empty or lacks the key, and the caller then creates a new entry.
		BleStatistic statistic = null;
		// START_RECEIVE_DATA selects between the normal and abnormal data maps through
		// isNormalData.
		if (BleStatisticType.ABNORMAL_DISCONNECT == poolType) {
			if (disconnectStatisticMap != null && disconnectStatisticMap.size() > 0) {
				statistic = disconnectStatisticMap.get(key);
			}
		} else if (BleStatisticType.CONNECTION_FAILED == poolType) {
			if (cfStatisticMap != null && cfStatisticMap.size() > 0) {
				statistic = cfStatisticMap.get(key);
			}
		} else if (BleStatisticType.START_RECEIVE_DATA == poolType) {
			if (isNormalData) {
				if (normalDataStatisticMap != null && normalDataStatisticMap.size() > 0) {
					statistic = normalDataStatisticMap.get(key);
				}
			} else {
				if (abnormalDataStatisticMap != null && abnormalDataStatisticMap.size() > 0) {
					statistic = abnormalDataStatisticMap.get(key);
				}
			}
		}
		// The caller casts the result to the concrete type of the map it came from.
		return statistic;
	}

	/***
	 * 
	 * stop和start的格式化统计消息的
	 * 
	 * */
	private String formatStatisticMessage(BleStatistic bleStatistic) {
		// Produces two tab-indented lines; the cost and aggregate values come from the bean and
		// are formatted by formatCostTime.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("	");
		String startTime = null;
		// A zero time stays null, which StringBuilder prints as "null", so a phase that never
		// stopped shows "endTime:null".
		if (bleStatistic.getStartTime() > 0) {
			startTime = hourDateFormat.format(new Date(bleStatistic.getStartTime()));
		}
		String endTime = null;
		if (bleStatistic.getEndTime() > 0) {
			endTime = hourDateFormat.format(new Date(bleStatistic.getEndTime()));
		}

		// First line: start, end, last cost and attempt count, each followed by "; ".
		strBuffer.append(new StringBuilder("startTime:").append(startTime).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("endTime:").append(endTime).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("cost:").append(formatCostTime(bleStatistic.getCostTime())).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("count:").append(bleStatistic.getCount()).toString());
		strBuffer.append("; ");
		strBuffer.append("\r\n");

		// Second line: average, maximum, minimum and total cost, all run through formatCostTime.
		strBuffer.append("	");
		strBuffer.append(new StringBuilder("avgTime:").append(formatCostTime(bleStatistic.getAvgTime())).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("maxCostTime:").append(formatCostTime(bleStatistic.getMaxCostTime())).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("minCostTime:").append(formatCostTime(bleStatistic.getMinCostTime())).toString());
		strBuffer.append("; ");
		strBuffer.append(new StringBuilder("totalCostTime:").append(formatCostTime(bleStatistic.getTotalTimes())).toString());
		strBuffer.append("\r\n");

		return strBuffer.toString();
	}

	// 保存故障记录
	private void saveErrorReport() {
		// UNKNOWN after a session means no error arrived, so the error file is left untouched.
		if (currentErrorType == BleErrorType.UNKNOWN) {
			Log.e("sky-test", "no error report in the file....." + currentErrorRecord);
			return;
		}
		// The open run is written only here, because runs are otherwise written only when the
		// error type changes.
		if (currentErrorRecord != null) {
			writeFileMessage(errorReportFile, formatErrorRecord(currentErrorRecord));
			callbackErrorRecocord(currentErrorRecord);
		}

		// The unsent flag is cleared right after the upload call, which stops
		// checkingErrorReportForAutomaticUpload from sending the file again.
		if (enableUploadErrorFile) {
			BleLogFile.doFileUpload(errorReportFile);
			BleToolsCenter.saveToSharedPreferences(this.mContext, this.keyForErrorFile, "false");
		}
	}

	/**
	 * Writes the buffered last event and a Stop Service line at the end of a statistics session,
	 * and uploads the log when enabled.
	 */
	private void saveActionEventReport() {

		if (currentActionEvent != null) {
			writeFileMessage(logReportFile, formatActionEventValue(currentActionEvent));
		}
		long endTime = System.currentTimeMillis();
		// Setting this here also suppresses the blank lines around any later Abnormal_Disconnect
		// lines.
		this.isStopService = true;
		BleActionEvent endActionEvent = new BleActionEvent();
		endActionEvent.setEventType(BleActionEventType.Stop_Service);
		endActionEvent.setStatus("  S");
		endActionEvent.setCount(1);
		endActionEvent.setStartTime(hourDateFormat.format(new Date(endTime)));
		// The extra CRLF leaves a blank line after the stop line, before the next session's
		// output.
		writeFileMessage(logReportFile, new StringBuilder(formatActionEventValue(endActionEvent)).append("\r\n").toString());
		if (enableUploadActionFile) {
			BleLogFile.doFileUpload(logReportFile);
		}
	}

	/***
	 * 保存统计报表
	 * */
	private void saveStatisticReport() {
		// Appends one section per phase that actually started, then the map-based sections, a
		// device summary and the total duration since createStatisticReportFile.
		if (mScanStatistic != null) {
			writeFileMessage(statisticReportFile, "Scan >>");
			// Scan failures are printed here, so scanErrorCount appears only when at least one
			// scan was started.
			writeFileMessage(statisticReportFile, new StringBuilder(formatStatisticMessage(mScanStatistic)).append("	").append("---ScanError:").append(scanErrorCount)
					.toString());
		}
		if (mSystemConnectStatistic != null) {
			writeFileMessage(statisticReportFile, "SystemConnect >>");
			writeFileMessage(statisticReportFile, formatStatisticMessage(mSystemConnectStatistic));
		}
		if (mDiscoverServiceStatistic != null) {
			writeFileMessage(statisticReportFile, "DiscoverService >>");
			writeFileMessage(statisticReportFile, formatStatisticMessage(mDiscoverServiceStatistic));
		}
		if (mProtocolConnectStatistic != null) {
			writeFileMessage(statisticReportFile, "ProtocolConnect >>");
			writeFileMessage(statisticReportFile, formatStatisticMessage(mProtocolConnectStatistic));
		}
		if (mReconnectStatistic != null) {
			writeFileMessage(statisticReportFile, "Reconnect >>");
			writeFileMessage(statisticReportFile, formatStatisticMessage(mReconnectStatistic));
		}

		// HashMap iteration order is unspecified, so the order of the status lines in these
		// sections can vary between runs.
		if (disconnectStatisticMap != null && disconnectStatisticMap.size() > 0) {
			writeFileMessage(statisticReportFile, "AbnormalDisconnect >>");
			Iterator<Map.Entry<String, AbnormalDisconnectStatistic>> it = disconnectStatisticMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, AbnormalDisconnectStatistic> entry = it.next();
				AbnormalDisconnectStatistic disStatistic = entry.getValue();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("	");
				strBuffer.append("status :");
				strBuffer.append(disStatistic.getAbnormalState());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("count:").append(disStatistic.getCount()).toString());
				strBuffer.append("\r\n");
				writeFileMessage(statisticReportFile, strBuffer.toString());
			}
		}

		// Each line shows the raw status pair that was counted for the key.
		if (cfStatisticMap != null && cfStatisticMap.size() > 0) {
			writeFileMessage(statisticReportFile, "ConnectionFailed >>");
			Iterator<Map.Entry<String, ConnectionFailedStatictic>> it = cfStatisticMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ConnectionFailedStatictic> entry = it.next();
				ConnectionFailedStatictic cfStatictic = entry.getValue();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("	");
				strBuffer.append("status :");
				strBuffer.append(cfStatictic.getConnectStatus());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("newStatus:").append(cfStatictic.getNewConnectStatus()).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("count:").append(cfStatictic.getCount()).toString());
				strBuffer.append("\r\n");
				writeFileMessage(statisticReportFile, strBuffer.toString());
			}

		}

		// Same two-line layout as formatStatisticMessage, plus the packet type; START-only entries
		// show "endTime:null".
		if (normalDataStatisticMap != null && normalDataStatisticMap.size() > 0) {
			writeFileMessage(statisticReportFile, "NormalData >>");
			Iterator<Map.Entry<String, ReceiveDataStatistic>> it = normalDataStatisticMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ReceiveDataStatistic> entry = it.next();
				ReceiveDataStatistic normalData = entry.getValue();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("	");
				strBuffer.append("packet :");
				strBuffer.append(normalData.getPacketType());
				strBuffer.append("; ");

				String startTime = null;
				String endTime = null;
				if (normalData.getStartTime() > 0) {
					startTime = hourDateFormat.format(new Date(normalData.getStartTime()));
				}
				if (normalData.getEndTime() > 0) {
					endTime = hourDateFormat.format(new Date(normalData.getEndTime()));
				}

				strBuffer.append(new StringBuilder("startTime:").append(startTime).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("endTime:").append(endTime).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("cost:").append(formatCostTime(normalData.getCostTime())).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("count:").append(normalData.getCount()).toString());
				strBuffer.append("\r\n");
				strBuffer.append("	");
				strBuffer.append(new StringBuilder("avgTime:").append(formatCostTime(normalData.getAvgTime())).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("maxCostTime:").append(formatCostTime(normalData.getMaxCostTime())).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("minCostTime:").append(formatCostTime(normalData.getMinCostTime())).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("totalCostTime:").append(formatCostTime(normalData.getTotalTimes())).toString());
				strBuffer.append("\r\n");
				writeFileMessage(statisticReportFile, strBuffer.toString());
			}
		}

		// Abnormal packets show their error flag, their count and the source data stored on the
		// bean instead of timings.
		if (abnormalDataStatisticMap != null && abnormalDataStatisticMap.size() > 0) {
			writeFileMessage(statisticReportFile, "AbnormalData >>");
			Iterator<Map.Entry<String, ReceiveDataStatistic>> it = abnormalDataStatisticMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ReceiveDataStatistic> entry = it.next();
				ReceiveDataStatistic normalData = entry.getValue();
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("	");
				strBuffer.append("packet :");
				strBuffer.append(normalData.getPacketType());
				strBuffer.append("; ");
				// This section prints the bean's isError and source data values; the abnormal-data
				// handler shown here sets neither field.
				strBuffer.append(new StringBuilder("isError:").append(normalData.isError()).toString());
				strBuffer.append("; ");
				strBuffer.append(new StringBuilder("count:").append(normalData.getCount()).toString());
				strBuffer.append("\r\n");
				strBuffer.append("	");
				strBuffer.append(new StringBuilder("sourceData:").append(normalData.getSourceData()).toString());
				writeFileMessage(statisticReportFile, strBuffer.toString());
			}
		}

		// The footer ends every statistics block, so appended sessions stay separated in a reused
		// file.
		writeFileMessage(statisticReportFile, "\r\n");
		writeFileMessage(statisticReportFile, new StringBuilder("   ").append(currentDevice.formatStringValue()).toString());
		writeFileMessage(statisticReportFile, "------------------------------------");
		long endTime = System.currentTimeMillis();
		// The duration spans from the last createStatisticReportFile to now.
		long currentCostTime = endTime - startTimeForReport;
		writeFileMessage(statisticReportFile, new StringBuilder("End Test Time:").append(defaultDateFormat.format(new Date(endTime))).append(" \t").append("costTime:")
				.append(formatCostTime(currentCostTime)).toString());
		writeFileMessage(statisticReportFile, ">>>>>\r\n\r\n");

		// The statistic file is uploaded on each stop when enabled, and also before a retention
		// delete.
		if (enableUploadReportFile) {
			// auto upload log file
			BleLogFile.doFileUpload(statisticReportFile);
		}
	}

	/**
	 * Called at start and after stop, so every session begins with empty counters and fresh maps.
	 */
	private void removeAllStatisticInfo() {
		// Resetting the error type to UNKNOWN makes the next error create or reopen the error file
		// again.
		this.scanErrorCount = 0;
		this.currentErrorType = BleErrorType.UNKNOWN;
		this.currentErrorRecord = null;
		this.mScanStatistic = null;
		this.mSystemConnectStatistic = null;
		this.mDiscoverServiceStatistic = null;
		this.mProtocolConnectStatistic = null;
		this.mReconnectStatistic = null;
		// New empty maps replace the old ones, so a stop followed by start discards all earlier
		// keys.
		this.disconnectStatisticMap = new HashMap<String, AbnormalDisconnectStatistic>();
		this.cfStatisticMap = new HashMap<String, ConnectionFailedStatictic>();
		this.normalDataStatisticMap = new HashMap<String, ReceiveDataStatistic>();
		this.abnormalDataStatisticMap = new HashMap<String, ReceiveDataStatistic>();
		this.currentActionEvent = null;
	}

	/**
	 * 格式化时间
	 * 
	 * */
	private String formatCostTime(long costTime) {
		// Converts milliseconds to hours, minutes and seconds by recursing on the remainder; for
		// example, 3725000 becomes "1 h 2 m 5.0 s".
		StringBuffer strBuffer = new StringBuffer();
		// 1小时+ 3600000
		if (costTime > 3600000) {
			// The hour branch needs strictly more than 3600000. Exactly 3600000 fails both range
			// tests and prints as "3600.0 s", and exactly 60000 prints as "60.0 s".
			int hour = (int) (costTime / 3600000);
			strBuffer.append(hour);
			strBuffer.append(" h");
			int minuteTime = (int) (costTime % 3600000);
			if (minuteTime > 0) {
				strBuffer.append(" ");
				strBuffer.append(formatCostTime(minuteTime));
			}

		}
		// 1分钟+ 60000
		else if (costTime > 60000 && costTime < 3600000) {
			// Whole minutes come first, then the remaining milliseconds are formatted as seconds.
			int minute = (int) (costTime / 60000);
			strBuffer.append(minute);
			strBuffer.append(" m");
			int secondTime = (int) (costTime % 60000);
			if (secondTime > 0) {
				strBuffer.append(" ");
				strBuffer.append(formatCostTime(secondTime));
			}
		}
		// 秒
		else {
			// The cost is cast to int before it is scaled, and float output always has a decimal,
			// so 5000 prints as "5.0 s" and 0 as "0.0 s".
			float second = (float) ((int) costTime * 0.001);
			strBuffer.append(second);
			strBuffer.append(" s");
		}
		return strBuffer.toString();
	}

	/**
	 * Stores the absolute path so that the next start can find and reuse the same file.
	 */
	private void saveReportFileToSharedPreferences(String key, File reportFile) {
		BleToolsCenter.saveToSharedPreferences(this.mContext, key, reportFile.getAbsolutePath());
	}

	/**
	 * 取得当前文件
	 * */
	private File getTargetFileFromSharedPreferences(String mapKey) {
		// Returns the stored file only when its path is non-empty and still exists; any exception
		// while reading gives null.
		File logFile = null;
		try {
			String targetFileName = BleToolsCenter.readFromSharedPreferences(this.mContext, mapKey);
			// A missing or empty stored path means no earlier file, and the caller creates a new
			// one.
			if (targetFileName != null && targetFileName.length() > 0) {
				logFile = new File(targetFileName);
				// A file deleted outside this class returns null, so the caller makes a
				// replacement.
				if (logFile != null && logFile.exists()) {
					return logFile;
				}
				logFile = null;
			}
		} catch (Exception e) {
		}

		return logFile;
	}

	/**
	 * check for log file.When have error.Upload error file now
	 * */
	private void checkingErrorReportForAutomaticUpload() {
		// Reads the unsent-error flag set by addErrorRecord; only a case-insensitive "true"
		// triggers an upload.
		String isError = BleToolsCenter.readFromSharedPreferences(this.mContext, this.keyForErrorFile);
		// After the upload, the flag is set to "false", and the file is deleted only if it is past
		// the seven-day limit.
		if (isError != null && isError.equalsIgnoreCase("true")) {
			BleLogFile.doFileUpload(errorReportFile);
			BleToolsCenter.saveToSharedPreferences(this.mContext, this.keyForErrorFile, "false");

			// delete file
			if (BleLogFile.checkFileTimeLimit(errorReportFile, MAX_LOG_TIME)) {
				// Deleting removes the file only from disk; errorReportFile still holds the same
				// path.
				errorReportFile.delete();
			} else {
				Log.e("sky-test", "keep file with:7 day.file path=" + errorReportFile.getAbsolutePath());
			}

		} else {
			Log.e("sky-test", "no error message in error report file.........");
		}
	}

	/**
	 * Formats a line such as "[2024-01-02 10:15:02]\t  S1a\t\t  3", whose timestamp is the last
	 * occurrence of the run.
	 */
	private String formatErrorRecord(ErrorRecord errorRecord) {
		StringBuffer strBuffer = new StringBuffer();
		// A zero start time leaves the date column empty while the type and count stay.
		if (errorRecord.getStartTime() > 0) {
			strBuffer.append(new StringBuilder("[").append(defaultDateFormat.format(new Date(errorRecord.getStartTime()))).append("]").toString());
		} else {
			strBuffer.append("");
		}

		strBuffer.append("	");
		// The tab layout matches the title bar written by getTitleBarForErrorReport.
		strBuffer.append(new StringBuilder("  ").append(errorRecord.getErrorType()).toString());
		strBuffer.append("		");
		strBuffer.append(new StringBuilder("  ").append(errorRecord.getErrorCount()).toString());
		return strBuffer.toString();
	}

	/**
	 * Builds one tab-separated log line in the columns time, event, status, data type, remark and
	 * source data, with "/" for missing values.
	 */
	private String formatActionEventValue(BleActionEvent actionEvent) {
		StringBuffer strBuffer = new StringBuffer();
		// App_Message, and Abnormal_Disconnect while the service runs, get a blank line before
		// them so they stand out.
		if (actionEvent.getEventType() == BleActionEventType.Abnormal_Disconnect || actionEvent.getEventType() == BleActionEventType.App_Message) {
			if (actionEvent.getEventType() == BleActionEventType.Abnormal_Disconnect) {
				if (!isStopService) {
					strBuffer.append("\r\n");
				}
			} else {
				strBuffer.append("\r\n");
			}
		}

		// The time is already formatted as HH:mm:ss when the event is created.
		strBuffer.append(new StringBuilder("[").append(actionEvent.getStartTime()).append("]").toString());
		strBuffer.append("	");
		// Underscores become spaces, so Start_Scan shows as "Start Scan".
		strBuffer.append(actionEvent.getEventType().toString().replace("_", " "));
		// These event names are long, so they get one tab instead of two to keep the status column
		// aligned.
		if (actionEvent.getEventType() == BleActionEventType.Enable_Character || actionEvent.getEventType() == BleActionEventType.Discover_Service
				|| actionEvent.getEventType() == BleActionEventType.Abnormal_Disconnect || actionEvent.getEventType() == BleActionEventType.Enable_Bluetooth
				|| actionEvent.getEventType() == BleActionEventType.Call_State_Changed || actionEvent.getEventType() == BleActionEventType.Cancel_Connection
				|| actionEvent.getEventType() == BleActionEventType.Connect_State_Change) {
			strBuffer.append("	");
		} else {
			strBuffer.append("		");
		}

		// The status is the padded S, F or "/" set by createActionEventObj.
		strBuffer.append(actionEvent.getStatus());
		strBuffer.append("		");
		// A null or empty data type prints as "/".
		if (actionEvent.getDataType() != null && actionEvent.getDataType().length() > 0) {
			strBuffer.append(new StringBuilder("  ").append(actionEvent.getDataType()).toString());
		} else {
			strBuffer.append("  /");
		}

		strBuffer.append("		");
		// A remark wins when present; otherwise these four events show their merged repeat count,
		// for example "  3" for three scans in a row.
		if (actionEvent.getRemark() != null && actionEvent.getRemark().length() > 0) {
			strBuffer.append(new StringBuilder(" ").append(actionEvent.getRemark()).toString());
		} else if (actionEvent.getEventType() == BleActionEventType.Start_Scan || actionEvent.getEventType() == BleActionEventType.Connect_Device
				|| actionEvent.getEventType() == BleActionEventType.Cancel_Connection || actionEvent.getEventType() == BleActionEventType.Close_Gatt) {
			strBuffer.append(new StringBuilder("  ").append(actionEvent.getCount()).toString());
		} else {
			strBuffer.append("  /");
		}
		strBuffer.append("		");
		// Write events get a ">>" prefix so that outgoing data differs from received data in the
		// same column.
		if (actionEvent.getSourceData() != null && actionEvent.getSourceData().length() > 0) {
			if (actionEvent.getEventType() == BleActionEventType.Write_Response || actionEvent.getEventType() == BleActionEventType.Write_Call_Msg
					|| actionEvent.getEventType() == BleActionEventType.Write_Push_Msg) {
				strBuffer.append(new StringBuilder(">>").append(actionEvent.getSourceData()).toString());
			} else {
				strBuffer.append(actionEvent.getSourceData());
			}
		} else {
			strBuffer.append("  /");
		}

		// Close_Gatt and App_Message always end with a blank line, and Abnormal_Disconnect does
		// only while the service runs.
		if (actionEvent.getEventType() == BleActionEventType.Abnormal_Disconnect || actionEvent.getEventType() == BleActionEventType.App_Message
				|| actionEvent.getEventType() == BleActionEventType.Close_Gatt) {
			if (actionEvent.getEventType() == BleActionEventType.Abnormal_Disconnect) {
				if (!this.isStopService)
					strBuffer.append("\r\n");
			} else {
				strBuffer.append("\r\n");
			}
		}
		return strBuffer.toString();
	}

	/**
	 * Column titles for the action log, written after the start line when Start_SDK is handled.
	 */
	private String getTitleBarForLogReport() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("Time");
		strBuffer.append("		");
		strBuffer.append("Event");
		strBuffer.append("			");
		strBuffer.append("Status");
		strBuffer.append("		");
		strBuffer.append("DataType");
		strBuffer.append("	");
		strBuffer.append("Remark");
		strBuffer.append("		");
		strBuffer.append("SourceData");
		return strBuffer.toString();
	}

	/**
	 * Column titles for the error file, written only in the session block of
	 * createErrorReportFile.
	 */
	private String getTitleBarForErrorReport() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("Time");
		strBuffer.append("			");
		strBuffer.append("ErrorType");
		strBuffer.append("	");
		strBuffer.append("Count");
		return strBuffer.toString();
	}

	/**
	 * Runs on statisticHandlerThread; arg1 selects the operation, and obj or the Bundle carries
	 * the payload set by the posting method.
	 */
	private class BleStatisticHandler extends Handler {
		public BleStatisticHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Unknown arg1 values match no case and are ignored.
			if (msg != null) {
				switch (msg.arg1) {
				case 1: // 开始统计
					removeAllStatisticInfo();
					// The action log is always prepared on start, whatever the isSaveActionReport
					// flag says; the statistic file depends on its flag.
					createLogReportFile(currentUserId);
					if (mBleReport.isSaveStatisticReport()) {
						createStatisticReportFile();
					}

					break;
				// Order matters: all summaries are written from the current counters before
				// removeAllStatisticInfo clears them.
				case 2: // 停止统计
					if (mBleReport.isSaveStatisticReport()) {
						saveStatisticReport();
					}
					if (mBleReport.isSaveErrorReport()) {
						saveErrorReport();
					}
					if (mBleReport.isSaveActionReport()) {
						saveActionEventReport();
					}
					removeAllStatisticInfo();
					break;
				case 3: // 对各类event统计

					// SCAN_FAILED is counted and leaves without a listener callback or statistic
					// object.
					BleStatisticType statisticType = (BleStatisticType) msg.obj;
					if (BleStatisticType.SCAN_FAILED == statisticType) {
						scanErrorCount = scanErrorCount + 1;
						break;
					}

					// One timestamp serves as both start and end time for the phase this type
					// belongs to.
					long time = System.currentTimeMillis();
					// Types outside the five START/STOP pairs return null and are dropped without
					// a callback.
					BleStatistic bleStatistic = getBleStatisticObj(statisticType, time);
					// callback to SDK develop
					if (bleStatistic != null && mStatisticCentreListener != null) {
						mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), bleStatistic, statisticType);
					}

					break;

				case 4: // 非正常断开 + 其它触发
					// A null workflow is ignored; the map key is its string form.
					ProtocolWorkflow workflow = (ProtocolWorkflow) msg.obj;
					if (workflow != null && workflow.toString() != null) {
						String key = workflow.toString();
						BleStatistic statisticObj = getBleStatisticObjFromMap(key, BleStatisticType.ABNORMAL_DISCONNECT, false);
						// An existing key gets its count raised by one and is reported again with
						// the same object.
						if (statisticObj != null) {
							AbnormalDisconnectStatistic abStatistic = (AbnormalDisconnectStatistic) statisticObj;
							int count = abStatistic.getCount();
							count = count + 1;
							abStatistic.setCount(count);
							// Removing before putting replaces the entry under the same key with
							// the same object; the count change already happened on that object.
							disconnectStatisticMap.remove(key);
							disconnectStatisticMap.put(key, abStatistic);
							if (mStatisticCentreListener != null) {
								mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), abStatistic, BleStatisticType.ABNORMAL_DISCONNECT);
							}
						} else {
							// The first disconnect for this key stores its state label with a
							// count of 1.
							AbnormalDisconnectStatistic abStatistic = new AbnormalDisconnectStatistic();
							abStatistic.setAbnormalState(key);
							abStatistic.setCount(1);
							disconnectStatisticMap.put(key, abStatistic);
							if (mStatisticCentreListener != null) {
								mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), abStatistic, BleStatisticType.ABNORMAL_DISCONNECT);
							}
						}
					}

					break;
				case 5: // connectStatus异常情况
					// The payload is the StatisticHandlerMsg built by
					// addStatisticForConnectionFailed.
					StatisticHandlerMsg sHandlerMsg = (StatisticHandlerMsg) msg.obj;
					int status = sHandlerMsg.getConnectStatus();
					int newStatus = sHandlerMsg.getNewConnectStatus();
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(status);
					strBuffer.append("-");
					strBuffer.append(newStatus);
					// The key joins both statuses with a dash, so the same old status with
					// different new statuses is counted separately.
					String key = strBuffer.toString();
					BleStatistic statisticObj = getBleStatisticObjFromMap(key, BleStatisticType.CONNECTION_FAILED, false);
					if (statisticObj != null) {
						ConnectionFailedStatictic cfStatictic = (ConnectionFailedStatictic) statisticObj;
						int count = cfStatictic.getCount();
						count = count + 1;
						cfStatictic.setCount(count);
						cfStatisticMap.remove(key);
						cfStatisticMap.put(key, cfStatictic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), cfStatictic, BleStatisticType.CONNECTION_FAILED);
						}
					} else {
						// A new pair starts with a count of 1 and keeps both raw statuses for the
						// report line.
						ConnectionFailedStatictic cfStatictic = new ConnectionFailedStatictic();
						cfStatictic.setConnectStatus(status);
						cfStatictic.setNewConnectStatus(newStatus);
						cfStatictic.setCount(1);
						cfStatisticMap.put(key, cfStatictic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), cfStatictic, BleStatisticType.CONNECTION_FAILED);
						}
					}
					break;
				case 6: // 收到消息 - 成功
					StatisticHandlerMsg sHandlerMsg0 = (StatisticHandlerMsg) msg.obj;
					StringBuffer strBuffer0 = new StringBuffer();
					strBuffer0.append("NormalData-");
					strBuffer0.append(sHandlerMsg0.getPacketCode());
					// The key is "NormalData-" plus the packet code, for example "NormalData-A1".
					String key0 = strBuffer0.toString();

					long time0 = System.currentTimeMillis();
					// The lookup uses START_RECEIVE_DATA with isNormalData true, so it searches
					// the normal map for both start and stop types.
					BleStatistic statisticObj0 = getBleStatisticObjFromMap(key0, BleStatisticType.START_RECEIVE_DATA, true);
					if (statisticObj0 != null) {
						ReceiveDataStatistic dataStatistic = (ReceiveDataStatistic) statisticObj0;
						// On STOP the count rises, the end time moves to now, and the new source
						// data is added to the stored list.
						if (BleStatisticType.STOP_RECEIVE_DATA == sHandlerMsg0.getStatisticType()) {
							int count = dataStatistic.getCount();
							count = count + 1;
							dataStatistic.setCount(count);
							dataStatistic.setEndTime(time0);

							// Source strings are comma-joined; for example, stored "AA" plus new
							// "BB" becomes "AA,BB".
							StringBuffer strBuffer1 = new StringBuffer();
							if (dataStatistic.getSourceData() != null && dataStatistic.getSourceData().length() > 0) {
								strBuffer1.append(dataStatistic.getSourceData());
								strBuffer1.append(",");
							}
							strBuffer1.append(sHandlerMsg0.getSourceData());
							dataStatistic.setSourceData(strBuffer1.toString());
						} else if (BleStatisticType.START_RECEIVE_DATA == sHandlerMsg0.getStatisticType()) {
							// On START only the count rises; the start time stays at the first
							// sighting.
							int count = dataStatistic.getCount();
							count = count + 1;
							dataStatistic.setCount(count);
						}
						normalDataStatisticMap.remove(key0);
						normalDataStatisticMap.put(key0, dataStatistic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), dataStatistic, sHandlerMsg0.getStatisticType());
						}
					} else {
						// The first message for a packet code only creates the entry with a start
						// time; its count is left at the bean's default.
						ReceiveDataStatistic dataStatistic = new ReceiveDataStatistic();
						dataStatistic.setPacketType(sHandlerMsg0.getPacketCode());
						dataStatistic.setStartTime(time0);
						normalDataStatisticMap.put(key0, dataStatistic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), dataStatistic, sHandlerMsg0.getStatisticType());
						}
					}

					break;

				case 7: // 收到消息 - 不成功
					StatisticHandlerMsg sHandlerMsg1 = (StatisticHandlerMsg) msg.obj;
					StringBuffer strBuffer1 = new StringBuffer();
					strBuffer1.append("AbnormalData-");
					strBuffer1.append(sHandlerMsg1.getPacketCode());
					// Abnormal keys carry their own prefix and map, so the same packet code can be
					// counted as both normal and abnormal.
					String key1 = strBuffer1.toString();

					long time1 = System.currentTimeMillis();
					// Passing false selects abnormalDataStatisticMap for this packet type.
					BleStatistic statisticObj1 = getBleStatisticObjFromMap(key1, BleStatisticType.START_RECEIVE_DATA, false);
					if (statisticObj1 != null) {
						ReceiveDataStatistic dataStatistic = (ReceiveDataStatistic) statisticObj1;
						int count = dataStatistic.getCount();
						count = count + 1;
						dataStatistic.setCount(count);
						// Every repeat raises the count and moves the end time; the first sighting
						// keeps the start time.
						dataStatistic.setEndTime(time1);
						abnormalDataStatisticMap.remove(key1);
						abnormalDataStatisticMap.put(key1, dataStatistic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), dataStatistic, BleStatisticType.ABNORMAL_DATA);
						}
					} else {
						// The first abnormal packet of a type creates an entry with only its type
						// and start time.
						ReceiveDataStatistic dataStatistic = new ReceiveDataStatistic();
						dataStatistic.setPacketType(sHandlerMsg1.getPacketCode());
						dataStatistic.setStartTime(time1);
						abnormalDataStatisticMap.put(key1, dataStatistic);
						if (mStatisticCentreListener != null) {
							mStatisticCentreListener.onStatisticReport(currentDevice.getMacAddress(), dataStatistic, BleStatisticType.ABNORMAL_DATA);
						}
					}

					break;

				// Action events: Start_SDK writes the session header, and every other event either
				// merges into or replaces the buffered currentActionEvent.
				case 8:

					BleActionEventType eventType = (BleActionEventType) msg.obj;
					// Start_SDK is not buffered; it writes the start line, separator and title bar
					// directly.
					if (BleActionEventType.Start_SDK == eventType) {
						isStartSdk = true;

						// This timestamp is what the Stop_SDK branch measures the session cost
						// from.
						startTimeForLog = System.currentTimeMillis();
						writeFileMessage(logReportFile, new StringBuilder("Start Time:").append(defaultDateFormat.format(new Date(startTimeForLog))).toString());
						writeFileMessage(logReportFile, "------------------------------------");
						writeFileMessage(logReportFile, getTitleBarForLogReport());
						// Posts Start_Service as a new code 8 message, so it is logged after this
						// header.
						addActionEventRecord(BleActionEventType.Start_Service, true, null, null);
					} else {
						// Track the service state before the event is formatted, since it decides
						// the blank lines around Abnormal_Disconnect and the Close_Gatt flush.
						if (BleActionEventType.Start_Service == eventType) {
							isStopService = false;
						} else if (BleActionEventType.Stop_Service == eventType) {
							isStopService = true;
						}

						// These Bundle keys match the ones put by addActionEventRecord.
						boolean isSuccess = msg.getData().getBoolean("isSuccess");
						String sourceData = msg.getData().getString("sourceData");
						String dataType = msg.getData().getString("dataType");

						// An event is written only when a later, different event replaces it, or
						// at stop.
						if (currentActionEvent != null) {
							// 连续的扫描/连接事件只累加次数
							if (BleActionEventType.Start_Scan == eventType || BleActionEventType.Stop_Scan == eventType || BleActionEventType.Connect_Device == eventType) {
								// For example, Start_Scan three times in a row gives one line with
								// count 3, and a following Connect_Device writes that line and
								// starts a new buffer.
								if (currentActionEvent.getEventType() == eventType) {
									int count = currentActionEvent.getCount() + 1;
									currentActionEvent.setCount(count);

								} else {
									// A different type flushes the buffered line and starts a new
									// one-count event.
									writeFileMessage(logReportFile, formatActionEventValue(currentActionEvent));
									currentActionEvent = createActionEventObj(eventType, isSuccess, sourceData, dataType);
								}
							} else {
								// Events outside the three mergeable types always flush the
								// previous event and start a new buffer.
								writeFileMessage(logReportFile, formatActionEventValue(currentActionEvent));
								currentActionEvent = createActionEventObj(eventType, isSuccess, sourceData, dataType);
							}

						} else {
							// First event after a reset or a stop: nothing to flush yet.
							currentActionEvent = createActionEventObj(eventType, isSuccess, sourceData, dataType);
						}

						// After the service has stopped, Close_Gatt is written at once instead of
						// waiting for another event.
						if (BleActionEventType.Close_Gatt == eventType && isStopService) {
							writeFileMessage(logReportFile, formatActionEventValue(currentActionEvent));
						}
					}

					break;

				// Manual upload of one file type, or all three, handled on the handler thread
				// after earlier queued writes finish.
				case 9:
					BleLogFileType fileType = (BleLogFileType) msg.obj;
					// ALL sends the error, action and statistic files in that order; an unmatched
					// type uploads nothing.
					if (BleLogFileType.ALL == fileType) {
						BleLogFile.doFileUpload(errorReportFile);
						BleLogFile.doFileUpload(logReportFile);
						BleLogFile.doFileUpload(statisticReportFile);
					} else if (BleLogFileType.ERROR == fileType) {
						BleLogFile.doFileUpload(errorReportFile);
					} else if (BleLogFileType.ACTION == fileType) {
						BleLogFile.doFileUpload(logReportFile);
					} else if (BleLogFileType.STATISTIC == fileType) {
						BleLogFile.doFileUpload(statisticReportFile);
					}

					break;

				}
			}
		}

	}

}
