package com.calrovia.ble.log;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleLogFileType;
import com.calrovia.ble.log.report.BleStatisticType;
import com.calrovia.ble.protocol.ProtocolWorkflow;

import java.util.Map;

/**
 * Contract for the report centre. Devices are addressed by MAC string, and unknown MACs are
 * ignored, not treated as errors.
 */
public interface BleReportCentreible {
/**
 * Account name used until setBleReportFilePath supplies a non-empty one, and restored on every
 * initStatisticCentre.
 */
String DEFAULT_USER_ACCOUUNT_NAME = "Test";
	
    /**
     * 初始化日志统计中心工作,核心函数
     * @param context
     * @param ifSdkPermission
     * @param reportCentreListener
     */
	public void initStatisticCentre(Context context,boolean ifSdkPermission,OnBleReportCentreListener reportCentreListener);
	/**
	 * 添加操作措施 ：如果为确保的日志，则需要在SDK初始化之前调用该函数
	 * @param macAddrss
	 * @param eventType
	 * @param ifSuccess
	 * @param timeStamp
	 * @param source
	 */
	void addActionEventLog(String macAddrss,
			BleActionEventType eventType, boolean ifSuccess, String timeStamp,String source);
    /**
     * 添加异常错误到统计中心
     * @param mac
     * @param errorLog
     */
	public void addBleErrorLog(String mac,BleErrorType errorLog);
    /**
     * 根据已有的设备列表，创建对应的BleStatisticWorker 注意：此功能在扫描设备获取设备列表之后才调用，否则无效；
     * 在单设备可维护的情况下，该函数执行一次
     */
    public void initBleStatisticWorker(Map<String, LsDeviceInfo> lsDeviceInfos);
    /**
     * Starts statistics for one registered device. Does nothing when the MAC has no worker or the
     * SDK permission is off.
     */
    public void startBleStatisticWorkers(String macAddress);
    /**
     * 结束统计工作
     * @param macAddress
     */
    public void stopBleStatisticWorkers(String macAddress);
    /**
     * 开始所有的统计工作，该函数执行前，必须确保initBleStatisticWorker()被调用
     */
    public void startAllBleStatisticWorkers();
    /**
     * 停止所有的统计工作;该函数执行前，必须确保initBleStatisticWorker()被调用
     */
    public void stopAllBleStatisticWorkers();
    
	/**
	 * 根据MAC地址添加统计数据到统计中心
	 * 
	 * @param type
	 * @param macAddrss
	 */
	public void addStatistic( BleStatisticType type,String macAddrss);
   
	/**
	 * 添加由于不正常断开蓝牙连接的统计参数
	 * 
	 * @param macAddrss
	 * @param workflow
	 */
	public void addStatisticForAbnormalDisconnect(String macAddrss,ProtocolWorkflow workflow);
    /**
     * 添加连接失败的数据到统计中心中
     * @param macAddrss
     * @param status
     * @param newState
     */
	public void addStatisticForConnectionFailed(String macAddrss,int status,int newState);
	/**
	 * 添加正常接受的数据到统计中心中
	 * @param macAddrss
	 * @param statisticType
	 * @param packetType
	 * @param messageContent
	 */
	public void addStatisticForDataNormal(String macAddrss,
			 BleStatisticType statisticType,String packetType,String messageContent);
	/**
	 * 添加接收异常数据到统计中心中
	 * @param macAddrss
	 * @param packetType
	 * @param messageContent
	 */
	public void addStatisticForDataAbnormal(String macAddrss,String packetType,String messageContent);
	/**
	 * 上传日志文件
	 * @param mac
	 * @param fileType
	 */
	public void uploadBleReport( String mac, BleLogFileType fileType);
	/**
	 * 上传所有设备的日志
	 * @param fileType
	 */
	public void uploadAllBleReport(BleLogFileType fileType);
	/**
	 * 设置日志文件自动上传
	 * @param mac
	 * @param fileType
	 */
	public void setAutomaticUploadWorkers(String mac, BleLogFileType fileType);
	/**
	 * Applies the upload type to every existing worker. When none exist, it stores the type as
	 * defaults that workers created later will pick up.
	 */
	public void setAutomaticUploadForAllDevices(BleLogFileType fileType) ;
	
	/**
	 * 设置日志文件上传位置
	 * @param mFilePath 文件夹路径
	 * @param accountName
	 * @param appVersion
	 */
	public void setBleReportFilePath(String mFilePath,String accountName,String appVersion);
	
}
