/*
 * Routes BLE log events to one report worker per device, keyed by the MAC after
 * BleToolsCenter.formatMapKey normalises it. A single lazily created instance holds the worker
 * map, the shared BleReport settings, the report directory and the account name.
 * initStatisticCentre must run first, because every public method reads mBleReport.
 * initBleStatisticWorker then builds workers from a device map, and the start, record and upload
 * methods act on those workers. Scan-wide and SDK-level events go to every worker, while other
 * events go only to the worker for the given MAC and are dropped when that MAC has no worker.
 */
package com.calrovia.ble.log;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.report.BleActionEvent;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleLogFileType;
import com.calrovia.ble.log.report.BleReportWorker;
import com.calrovia.ble.log.report.BleStatisticType;
import com.calrovia.ble.log.report.bean.BleReport;
import com.calrovia.ble.protocol.ProtocolWorkflow;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BleReportCentre implements BleReportCentreible{
    
	/**
	 * Workers keyed by formatted MAC; each initStatisticCentre call replaces it with an empty map,
	 * so workers built earlier are no longer reachable from here.
	 */
	private Map<String, BleReportWorker> statisticWorkerMap ;
	private static BleReportCentre msStatisticCentre;

	private Context mContext;
	private OnBleReportCentreListener mReportCentreListener;
	/**
	 * Shared settings object holding the permission switch, the per-report save flags and the
	 * automatic upload flags; this same instance is handed to every worker.
	 */
	private BleReport mBleReport;
	/**
	 * Both values are passed into each worker when it is built, so they should be set through
	 * setBleReportFilePath before initBleStatisticWorker runs.
	 */
	private String bleReportFilePath,userAccountName;
	/**
	 * startSdkEvent keeps a Start_SDK action that was logged before any worker existed, so that
	 * startAllBleStatisticWorkers can replay it.
	 */
	private BleActionEvent startSdkEvent,stopSdkEvent;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor does
	 * no setup, so initStatisticCentre is still required.
	 */
	public synchronized static BleReportCentre getInstance() {
		BleReportCentre instance = null;

		if (msStatisticCentre == null) {
			instance = new BleReportCentre();
			msStatisticCentre = instance;

		} else {
			instance = msStatisticCentre;
		}
		return instance;
	}
	private BleReportCentre() {
	}
	/**
	 * 初始化统计中心工作;
	 */
	public void initStatisticCentre(Context context,boolean ifSdkPermission,OnBleReportCentreListener reportCentreListener) {
		// Resets all state, so a second call discards existing workers, pending SDK events, the
		// report path and the account name.
		userAccountName = DEFAULT_USER_ACCOUUNT_NAME;
		mReportCentreListener = reportCentreListener;
		startSdkEvent = null;
		stopSdkEvent = null; 
		bleReportFilePath = null;
		mBleReport = new BleReport(ifSdkPermission);
		mContext = context;
		statisticWorkerMap = new HashMap<String, BleReportWorker>();
	}

	public void addStatistic(BleStatisticType type, String macAddress) {
		// Statistic events need both the master permission and the statistic save flag.
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveStatisticReport()){
		  return ;
		}
		// Scan events belong to no single device, so every worker gets a copy; when there are no
		// workers they are lost.
		if (BleStatisticType.SCAN_FAILED == type
				|| BleStatisticType.START_SEARCH_DEVICE == type) {
			if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
				return;
			}

			Iterator<Map.Entry<String, BleReportWorker>> iter = statisticWorkerMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, BleReportWorker> entry = iter.next();
				BleReportWorker statisticWorker = entry.getValue();
				statisticWorker.addStatistic(type);
			}
		} else {
			// A MAC that formats to null, or that has no worker, is ignored silently; the same
			// rule applies in every per-device method below.
			String mapKey = BleToolsCenter.formatMapKey(macAddress);
			if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
				return;
			}
			BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
			statisticWorker.addStatistic(type);
		}
	}

	@Override
	public void addStatisticForAbnormalDisconnect(String macAddress,
			ProtocolWorkflow workflow) {
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveStatisticReport()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
		BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
		statisticWorker.addStatisticForAbnormalDisconnect(workflow);
	}

	@Override
	public void addStatisticForConnectionFailed(String macAddress, int status,
			int newState) {
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveStatisticReport()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
		BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
		statisticWorker.addStatisticForConnectionFailed(status, newState);
	}

	@Override
	public void addStatisticForDataNormal(String macAddress,  BleStatisticType statisticType,String packetType,String messageContent) {
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveStatisticReport()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
		
		BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
		// The statistic type and packet fields are passed through unchanged; this class only
		// routes them to the right worker.
		statisticWorker.addStatisticForDataNormal(statisticType, packetType,messageContent);
	}

	@Override
	public void addStatisticForDataAbnormal(String macAddress,String packetType,String messageContent) {
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveStatisticReport()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
		
		BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
		statisticWorker.addStatisticForDataAbnormal(packetType, messageContent );
		
	}

	@Override
	public void initBleStatisticWorker(Map<String, LsDeviceInfo> devicesMap) {
		
		// Only the permission switch is checked here, so workers are built even when saving is
		// off; the per-type save flags gate recording later.
		if(!mBleReport.isSdkPermission()){
			  return ;
			}
		
    	if (devicesMap == null || devicesMap.size() <= 0) {
    		return;
    	}
        Collection<LsDeviceInfo> deviceCollection = devicesMap.values();
        for (LsDeviceInfo deviceInfo : deviceCollection) {
			// A device whose MAC formats to null ends the whole loop through return, so devices
			// after it in iteration order get no worker.
			String mapKey = BleToolsCenter.formatMapKey(deviceInfo.getMacAddress());
			if (mapKey == null) {
				BleDebugLogger.printMessage(this,"Error,failed to create the statistic worker with mac:"+mapKey,3);
				return;
			}

			// Only new keys get a worker. An existing key is skipped with a warning, and the loop
			// goes on to the remaining devices in the same map.
			if (statisticWorkerMap.size() <= 0
					|| !statisticWorkerMap.containsKey(mapKey)) {
				
				// do create a statistic worker;
				BleReportWorker reportWorker = new BleReportWorker(mContext,
						deviceInfo,bleReportFilePath,mBleReport,userAccountName);
				// Every worker reports through the same listener that was given to
				// initStatisticCentre.
				reportWorker.setStatisticListener(mReportCentreListener);
				// Only one upload type is chosen. ALL needs all three flags; otherwise the first
				// true flag in the order action, error, statistic wins. For example, action and
				// error true with statistic false gives ACTION only. With no flag set,
				// setAutomaticUpload is not called.
				if(mBleReport.isAutomaticUploadActionReport() && mBleReport.isAutomaticUploadErrorReport() && mBleReport.isAutomaticUploadStatisticReport()){
					reportWorker.setAutomaticUpload(BleLogFileType.ALL);
				}else if(mBleReport.isAutomaticUploadActionReport()){
					reportWorker.setAutomaticUpload(BleLogFileType.ACTION);
				}else if(mBleReport.isAutomaticUploadErrorReport()){
					reportWorker.setAutomaticUpload(BleLogFileType.ERROR);
				}else if(mBleReport.isAutomaticUploadStatisticReport()){
					reportWorker.setAutomaticUpload(BleLogFileType.STATISTIC);
				}
				statisticWorkerMap.put(mapKey, reportWorker);
			} else {
				BleDebugLogger.printMessage(this,"Warning,reset the statistic worker with mac:"+mapKey,3);
				continue;
			}
		}
		
	}

	@Override
	public void startBleStatisticWorkers(String macAddress) {
		if(!mBleReport.isSdkPermission()){
			return ;
		}	
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey != null && statisticWorkerMap.containsKey(mapKey)) {
			BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
			statisticWorker.startStatistic();
		}

	}

	@Override
	public void stopBleStatisticWorkers(String macAddress) {
		if(!mBleReport.isSdkPermission()){
			return ;
		}	
		String mapKey = BleToolsCenter.formatMapKey(macAddress);
		if (mapKey != null && statisticWorkerMap.containsKey(mapKey)) {
			BleDebugLogger.printMessage(this, "Cancel statistic worker now,with mac:"+macAddress, 1);
			BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
			statisticWorker.stopStatistic();
		}

	}

	@Override
	public void startAllBleStatisticWorkers() {
		if(!mBleReport.isSdkPermission()){
			  return ;
			}	
		// Returns before logging when no workers exist, so calling this before
		// initBleStatisticWorker has no effect and startSdkEvent stays pending.
		if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
			return;
		}
		BleDebugLogger.printMessage(this,"Try to start all statistic worker,now....", 2);
		
		Iterator<Map.Entry<String, BleReportWorker>> iterator = statisticWorkerMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BleReportWorker> entry = iterator.next();
			BleReportWorker statisticWorker = entry.getValue();
			statisticWorker.startStatistic();
			// A Start_SDK event logged before any worker existed is written to the first worker
			// visited and then cleared, so the other workers and later calls do not receive it;
			// HashMap order decides which worker that is.
			if(startSdkEvent!=null){
				statisticWorker.addActionEventRecord(startSdkEvent.getEventType(),true,null,null);
				startSdkEvent = null;
			}
		}
	}

	@Override
	public void stopAllBleStatisticWorkers() {
		if(!mBleReport.isSdkPermission()){
			  return ;
			}	
		if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
			return;
		}
		BleDebugLogger.printMessage(this,"Try to stop all statistic worker,now....", 2);
		Iterator<Map.Entry<String, BleReportWorker>> iterator = statisticWorkerMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BleReportWorker> entry = iterator.next();
			BleReportWorker statisticWorker = entry.getValue();
			statisticWorker.stopStatistic();
			
		}

	}

	@Override
	public void addActionEventLog(String macAddrss,
			BleActionEventType eventType, boolean ifSuccess,
			String timeStamp, String mSource) {
		
		// Action events are gated by the action save flag rather than the statistic flag.
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveActionReport()){
			  return ;
			}
		
		// These nine event types do not depend on a device and are broadcast; any other type goes
		// only to the worker for macAddrss.
		if (BleActionEventType.Start_Service == eventType
				|| BleActionEventType.Stop_Scan == eventType
				|| BleActionEventType.Start_Scan == eventType
				|| BleActionEventType.Close_Bluetooth == eventType
				|| BleActionEventType.Enable_Bluetooth == eventType
				|| BleActionEventType.Call_State_Changed == eventType
				|| BleActionEventType.App_Message == eventType
				|| BleActionEventType.Stop_SDK == eventType
				|| BleActionEventType.Start_SDK == eventType
				) {
			// With no workers yet, only Start_SDK and Stop_SDK are kept for later, as one pending
			// event each, so a repeat overwrites the earlier one; the other broadcast types are
			// discarded.
			if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
				//ensure to retrieve the action log before start sdk;
				if(BleActionEventType.Start_SDK == eventType){
					startSdkEvent = new BleActionEvent();
					startSdkEvent.setEventType(eventType);
				}else if(BleActionEventType.Stop_SDK == eventType){
					stopSdkEvent = new BleActionEvent();
					stopSdkEvent.setEventType(eventType);
				}
			}else{
			Iterator<Map.Entry<String, BleReportWorker>> iter = statisticWorkerMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, BleReportWorker> entry = iter.next();
			     BleReportWorker statisticWorker = entry.getValue();
			    // Broadcast records always pass true for success, whatever ifSuccess was.
			    statisticWorker.addActionEventRecord(eventType, true, timeStamp,mSource);
			}
			}
		} else {
			String mapKey = BleToolsCenter.formatMapKey(macAddrss);
			if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
				return;
			}
			BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
			statisticWorker.addActionEventRecord(eventType, ifSuccess, timeStamp,mSource);
		}
	}

	@Override
	public void addBleErrorLog(String mac, BleErrorType errorType) {
		// Errors need the error save flag; SCAN_ERROR goes to all workers, while other errors go
		// to the worker for that MAC only.
		if(!mBleReport.isSdkPermission()||!mBleReport.isSaveErrorReport()){
			  return ;
			}
		if(BleErrorType.SCAN_ERROR==errorType){
			if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
				return;
			}
			
			Iterator<Map.Entry<String, BleReportWorker>> iter = statisticWorkerMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, BleReportWorker> entry = iter.next();
				BleReportWorker statisticWorker = entry.getValue();
				statisticWorker.addErrorRecord(errorType);
			}
		}else{
		String mapKey = BleToolsCenter.formatMapKey(mac);
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
		BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
		statisticWorker.addErrorRecord(errorType);
		}
		
	}

	@Override
	public void setAutomaticUploadWorkers(String mac,
			BleLogFileType fileType) {
		if(!mBleReport.isSdkPermission()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(mac);
		if (mapKey == null) {
			return;
		}
		// An existing worker is updated directly. Otherwise the flag is stored on the shared
		// BleReport, so workers that initBleStatisticWorker builds later pick it up. Here these
		// flags are only ever set to true, never cleared.
		if(statisticWorkerMap.containsKey(mapKey)){
			BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
			statisticWorker.setAutomaticUpload(fileType);
		}else{
			if(BleLogFileType.ALL == fileType){
				mBleReport.setAutomaticUploadActionReport(true);
				mBleReport.setAutomaticUploadErrorReport(true);
				mBleReport.setAutomaticUploadStatisticReport(true);
			}else if(BleLogFileType.ACTION == fileType){
				mBleReport.setAutomaticUploadActionReport(true);
			}else if(BleLogFileType.ERROR == fileType){
				mBleReport.setAutomaticUploadErrorReport(true);
			}else if(BleLogFileType.STATISTIC == fileType){
				mBleReport.setAutomaticUploadStatisticReport(true);
			}
		}
		
		
	}

	@Override
	public void uploadBleReport(String mac, BleLogFileType fileType) {
		if(!mBleReport.isSdkPermission()){
			  return ;
			}
		String mapKey = BleToolsCenter.formatMapKey(mac);
		
		if (mapKey == null || !statisticWorkerMap.containsKey(mapKey)) {
			return;
		}
        
		
        BleReportWorker statisticWorker = statisticWorkerMap.get(mapKey);
        // The worker uploads its own log file of the requested type.
        statisticWorker.uploadBleLogFile(fileType);
	}

	@Override
	public void uploadAllBleReport(BleLogFileType fileType) {
		if(!mBleReport.isSdkPermission()){
			  return ;
			}
		if (statisticWorkerMap == null || statisticWorkerMap.size() <= 0) {
			return;
		}
		BleDebugLogger.printMessage(this,"Try to upload all device report,now....", 2);
		
		Iterator<Map.Entry<String, BleReportWorker>> iterator = statisticWorkerMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BleReportWorker> entry = iterator.next();
			BleReportWorker statisticWorker = entry.getValue();
			// Each worker uploads its own file, so one call sends one file of this type per
			// device.
			statisticWorker.uploadBleLogFile(fileType);
			
		}
		
	}
	@Override
	public void setAutomaticUploadForAllDevices(BleLogFileType fileType) {
		if(!mBleReport.isSdkPermission()){
			return ;
		}
			// Same fallback as setAutomaticUploadWorkers: with no workers yet, the choice is
			// stored in mBleReport instead.
			if(statisticWorkerMap!=null && statisticWorkerMap.size()>0){
			BleDebugLogger.printMessage(this,"set automatic upload for all device,now....", 2);
			Iterator<Map.Entry<String, BleReportWorker>> iterator = statisticWorkerMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, BleReportWorker> entry = iterator.next();
				BleReportWorker statisticWorker = entry.getValue();
				statisticWorker.setAutomaticUpload(fileType);
				
			}
			}else{
				if(BleLogFileType.ALL == fileType){
					mBleReport.setAutomaticUploadActionReport(true);
					mBleReport.setAutomaticUploadErrorReport(true);
					mBleReport.setAutomaticUploadStatisticReport(true);
				}else if(BleLogFileType.ACTION == fileType){
					mBleReport.setAutomaticUploadActionReport(true);
				}else if(BleLogFileType.ERROR == fileType){
					mBleReport.setAutomaticUploadErrorReport(true);
				}else if(BleLogFileType.STATISTIC == fileType){
					mBleReport.setAutomaticUploadStatisticReport(true);
				}
			}
		
	}
	@Override
	public void setBleReportFilePath(String mFilePath,String accountName,String appVersion) {
		if(!mBleReport.isSdkPermission()){
			return ;
		}
		// A path is taken only if it is an existing directory, and any other non-null value keeps
		// the previous path. Null clears it. Workers already built keep the path they were given.
		if (mFilePath != null) {
			File checkFilePath = new File(mFilePath);
			if (checkFilePath != null && checkFilePath.isDirectory()) {
				bleReportFilePath = mFilePath;
			}

		} else {
			bleReportFilePath = null;
		}
		// A null or empty account name keeps the current one, which is DEFAULT_USER_ACCOUUNT_NAME
		// after initStatisticCentre.
		if(accountName!=null&&accountName.length()>0){
			userAccountName = accountName;
		}
	}
}
