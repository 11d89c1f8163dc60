/*
 * Runs a firmware upgrade for one BLE device: it scans for a target address, connects, enables
 * notifications, answers an authentication exchange over the pedometer service, and, when an A700
 * service is found, streams an image file to that service in framed blocks. Progress is a queue of
 * ProtocolMessage steps: getNextWorkingflow moves to the next step and handleProtocolWorkingflow
 * carries it out. GATT callbacks for write completions, descriptor writes and notifications decide
 * when to advance, and many steps need both a write completion and a device reply, in either
 * order. Frame writes and scan starts are posted to a private HandlerThread, while java.util.Timer
 * tasks handle rescans and a 30-second inactivity timeout. Results reach the caller through
 * OnDfuHandlerListener.onUpgradeState and onUpgradeProcess.
 */
package com.calrovia.ble.dfu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.DeviceUpgradeStatus;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.connector.BleConnectorsManager;
import com.calrovia.ble.connector.BluetoothGattObj;
import com.calrovia.ble.connector.BluetoothObject;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.connector.OnBluetoothGattObjListener;
import com.calrovia.ble.connector.OnScanResultsListener;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.BleReportCentre;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.a4.buffer.DataTools;
import com.calrovia.ble.protocol.common.DataPackageHandler;
import com.calrovia.ble.protocol.common.HandlerWorkingStatus;
import com.calrovia.ble.protocol.common.OnDataPackageHandlerListener;
import com.calrovia.ble.protocol.common.ProtobufProfiles;
import com.calrovia.ble.protocol.common.ResponsePacket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("InlinedApi")
public class DfuHandlerForMomboPlus {
	   private final static String TAG = DfuHandlerForMomboPlus.class.getSimpleName();
	    /**
	     * Each outgoing frame is 20 bytes long. The same size is used for the image data frames
	     * cut by DfuUpgradeFile and for the header command frames built in
	     * getUpgradeFileHeadCommand.
	     */
	    private final static int DATA_FRAME_LENGTH_DEFAULT =20;
	    /**
	     * Number of leading image bytes that DfuUpgradeFile treats as the file header, which is
	     * sent before any data blocks.
	     */
	    private final static int FILE_HEAD_LENGTH_DEFAULT =120;
	    /**
	     * Command codes for the A700 upgrade exchange. A parsed device reply carries one of these
	     * in byte 1, and the commands built in handleProtocolWorkingflow start with the same
	     * values (0x02 header frames, 0x03 confirm, 0x04 verify, 0x05 download complete, 0x06
	     * start upgrading).
	     */
	    private final static int APOLLO_CODE_UPGRADE_NOTIFY=1;
	    private final static int APOLLO_CODE_WRITE_FILE_HEADER=2;
	    private final static int APOLLO_CODE_RECEIVE_CONFIRM=3;
	    private final static int APOLLO_CODE_START_VERIFY=4;
	    private final static int APOLLO_CODE_DOWNLOAD_FILE_COMPLETE=5;
	    private final static int APOLLO_CODE_START_UPGRADING=6;
	    
	    private BleConnectorsManager mBleConnectorsManager;
	    private HandlerWorkingStatus currentWorkingStatus;
	    private ProtocolWorkflow currentWorkingflow;//当前的工作流
	    private OnDfuHandlerListener  mDfuHandlerListener;
	    /**
	     * Ordered steps for the current session. currentProtocolMessage is the step being run;
	     * getNextWorkingflow removes it and peeks the next one, so the head of the queue is always
	     * the current step.
	     */
	    private Queue<ProtocolMessage> currentProtocolMessageQueue;
	    private ProtocolMessage currentProtocolMessage;
	    
	    private DataPackageHandler mDataDataPackageHandler;// for 微信协议
	    
	    /**
	     * Packet most recently handed to handleResponsePacket. getNextResponsePackage removes it
	     * from respondingPacketQueue once its write completes.
	     */
	    private ResponsePacket  currentResponsePackage;
	    
	    private Queue<ResponsePacket> respondingPacketQueue;//需要回包的包队列,对于数据包较大时需要拆包
	    private String mDeviceAddress;// 连接的设备mac地址
	    private DeviceConnectState currentConnectState;//设备连接状态
	    private LsDeviceInfo currentConnectedDevice;//当前设备参数
	   
	    /**
	     * Set true after a write is accepted and false in onWriteForCharacteristic. It is only
	     * read or written through the synchronized setWorkingStatus and getWorkingStatus.
	     */
	    private boolean isWriting;// 是否正在发送指令
	    private boolean isReceiveVallData;// 是否接收measure数据
	    private boolean isSetNotifyDone; //是否全部使能通知特征notify/indicat完毕
	    private boolean isSuccessForAuth;// 是否完成鉴权
	    
	    /**
	     * The auth reply is written only when this flag and isSetNotifyDone are both true.
	     * Whichever of the two events comes second (auth request arrival or the last notification
	     * enable) sends the reply.
	     */
	    private boolean isCompletedOfReceiveAuthRequest;// 是否收到鉴权请求响应
	    private boolean isFinishedResponse;// 是否完成回复response包
	   
	    private BluetoothDevice targetBluetoothDeivce; //准备连接的设备 
	    private boolean isConnectBluetoothDevice; // 是否手动连接设备

	    private UUID currentNotifyCharacteristic;// 当前正在设置的特征值
	    private GattCharacteristic currentNotifyCharacterMessage;// 当前正在设置的特征值
	    
	    /**
	     * Notify characteristic whose service logogram is A700, recorded during service discovery.
	     * It is enabled only on the upgrade-mode step, with enableUpgradeCommand set to true.
	     */
	    private GattCharacteristic upgradeServiceMessage;//软件升级服务的特征值
	    
	    private Queue<GattCharacteristic> notifyCharacteristicQueue;// 需要设置为notity/indicate的GattCharacteristic queue
	    /**
	     * Size of the notify queue as discovered. getNextNotifyCharacterMessage uses it to treat
	     * an empty queue as finished when exactly one characteristic existed.
	     */
	    private int notifyCharacteristicQueueSize;//特征值个数
	   
	    private BluetoothGattObj gattObj;
	    private BluetoothGatt mBluetoothGatt;

	    private ProtocolType currentProtocolType;
	    
	    private DeviceUpgradeStatus currentUpgradeStatus;
	    /**
	     * Parsed from the device's accepted header reply. upgradFileOffset is then overwritten by
	     * every confirm reply, and all three file fields feed getFileData, getProgress and
	     * getCrc32.
	     */
	    private DeviceUpgradInfo deviceUpgradInfo;
	    private DfuUpgradeFile dfuUpgradeFile;
	    /**
	     * Block of frames currently being sent. getNextFrame is called on the handler thread for
	     * each frame; isBlockEnd ends the frame run for the block, and isFileEnd decides whether
	     * another block follows.
	     */
	    private DfuUpgradeFile.DataBlock dataBlock;
	    /**
	     * Header command frames still to be written. The first is written when the header step
	     * starts, and each write completion sends the next one until the list is empty.
	     */
	    private List<byte[]> fileHeaderBytes;
	    private File mImageFile;
	    
	    /**
	     * Number of data frame writes completed since the block began. It is reset to zero on
	     * every confirm reply, and a confirm command is sent whenever it reaches a multiple of
	     * MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL.
	     */
	    private int maxFrameIndex;
	    /**
	     * Starts at 10 and can only go down: it is replaced by min(device frame max, this value).
	     * For example, a device reporting 6 makes it 6, so a confirm follows every 6 frames.
	     */
	    private int MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL=10;
	    /**
	     * Becomes true only when the device accepts the header (code 2, status 0). It is cleared
	     * when notification setup starts and when the header is sent, and it gates the start of
	     * data frames after the last header write.
	     */
	    private boolean isConfirmUpgrade;
	    /**
	     * With currentResendBlockDataTime this limits resends of one block. Failures one, two and
	     * three raise the counter to 1, 2 and 3 and resend; a fourth consecutive failure finds the
	     * counter at 3 and fails with code 10. A success resets the counter.
	     */
	    private int RESEND_BLOCK_DATA_MAX_COUNT=3;
	    private int currentResendBlockDataTime=0;
	  
	    /**
	     * True once the device has replied to the latest command. The write-completion handler
	     * moves to the next command only when this is set; otherwise the reply handler in
	     * onChangeForCharacteristic does it.
	     */
	    private boolean isResponseForNext;
	    private int upgradeFileSize;
	    /**
	     * Set when discovery finds an A700 service; it makes the notify queue get rebuilt for
	     * APOLLO_UPGRADE.
	     */
	    private boolean isUpgradeApollo;
	    private boolean isOldUpgradeMode;
	    /**
	     * Cleared when a confirm command is sent and set when its write completes. The resend path
	     * uses it to pull the step from confirm back to data.
	     */
	    private boolean isSuccessForSendConfig;
	    
	    private HandlerThread dfuHandlerThread;
	    /**
	     * Handler bound to dfuHandlerThread. It dispatches on msg.arg1 rather than msg.what, so
	     * scan starts, connects and frame writes run off the caller's thread.
	     */
	    private Handler dfuHandler;
	    private static final int MSG_NORMAL_MODE_CONNECT=1;
	    private static final int MSG_NORMAL_UPGRADE_MODE_CONNECT=2;
	    private static final int MSG_APOLLO_UPGRADE_MODE_CONNECT=3;
	    private static final int MSG_WRITE_FILE_DATA=4;
	    private static final int MSG_START_SCAN=5;
	    /**
	     * handleDisconnectState retries up to this many times while connecting or enabling
	     * notifications. cancelDeviceConnected resets reconnectCount to 0.
	     */
	    private static final int ENABLE_RECONNECT_COUNT = 3; //尝试重连的次数
	    private int reconnectCount;// 连接失败重试的次数
	    
	    private Timer reScanTimer;
	    /**
	     * Set by any scan result that carries advertising data. The rescan task posts a new scan
	     * only while it is still false.
	     */
	    private boolean isScannedResponse;
	    
	  //取消连接任务的定时器
	    Timer timeOutTimer = new  Timer();
	    /**
	     * Milliseconds of silence allowed after a scan start or a write before TimeoutTimerTask
	     * tears the session down.
	     */
	    private final long DEFAULT_MAX_TIMEOUT = 30000;
	    
	    private OnScanResultsListener onScanResultsListener = new OnScanResultsListener() {
			
			@Override
			public void onScanResults(String deviceStr,String macAddress,byte[] advsData,int rssi) {
                 

				BleDebugLogger.printMessage(this,"Success to find the device....", 3);
            // A result counts only if it has a MAC address and advertising data. Any such result
            // marks the scan as answered and stops the rescan timer, even when the address is not
            // the target.
            if (macAddress != null && macAddress.length() > 0) {
                       if (advsData != null && advsData.length > 0) {
            			// 找到之后需要进行的操作
            	      isScannedResponse=true;
            	      if(reScanTimer!=null){
            	    	  reScanTimer.cancel();
            	      }
                      // Only the target address (compared without case) cancels the scan timeout
                      // and hands the connect to the handler thread, where scanning stops and the
                      // first queued step runs.
                      if (macAddress.equalsIgnoreCase(mDeviceAddress)) {
                    	  cancelTimeoutTask();
                    	  
                       BleDebugLogger.printMessage(this,"Success to find the device broadacast with normal mode...." + macAddress, 3);
                       currentUpgradeStatus=DeviceUpgradeStatus.UNKNOWN;
                       Message msg=dfuHandler.obtainMessage();
                       msg.arg1=MSG_NORMAL_MODE_CONNECT;
                       msg.obj=macAddress;
                        dfuHandler.sendMessage(msg);
                      }
                }
            }
			}
		};
	   private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener(){

			@Override
			public void onReceiveProtobufDataPacket(String protobufDataPacketValue) {
				// DataPackageHandler calls this once it has put together a complete packet as a
				// hex string. Null or empty results are logged and dropped.
				if(protobufDataPacketValue==null||protobufDataPacketValue.length()==0){
				    BleDebugLogger.printMessage(this,"Error,failed to receive wechat protocol measure data...."+protobufDataPacketValue, 1);
				    return;
				}else{
					handleProtobufDataPacket(protobufDataPacketValue);
				}
			}
			
	   };

	   
	    private OnBluetoothGattObjListener bleConnectorCallback = new OnBluetoothGattObjListener() {
	        @Override
	        public void onConnectedGatt(BluetoothGatt bluetoothGatt) {
	            // The gatt handle is kept for later cancel and close calls, and service discovery
	            // starts at once; its result arrives in onDiscoveredGattServicesCharacteristic or
	            // onFailToDiscoverGattServices.
	            mBluetoothGatt = bluetoothGatt;
	            mBleConnectorsManager.discoverBluetoothDeviceGattService(bluetoothGatt, mDeviceAddress);
	          
	        }

	        @Override
	        public void onFailToConnectGatt(BluetoothGatt bluetoothGatt) {
	            mBluetoothGatt = bluetoothGatt;
	            // handleDisconnectState decides between reconnecting, reporting success and
	            // reporting failure, based on the current step. The pending timeout is dropped in
	            // every case.
	            handleDisconnectState(mBluetoothGatt);
	            cancelTimeoutTask();
	        }

	        @Override
	        public void onDisconnectedGatt(BluetoothGatt bluetoothGatt) {
	            mBluetoothGatt = bluetoothGatt;
	            handleDisconnectState(mBluetoothGatt);
	            cancelTimeoutTask();
	        }

	        @Override
	        public void onFailToDiscoverGattServices() {
	           // Passing null means handleDisconnectState makes no extra close call on the
	           // failed-reconnect path.
	           handleDisconnectState(null);
	        }

	        @Override
	        public void onDiscoveredGattServicesCharacteristic(List<UUID> gattServices, Queue<GattCharacteristic> notifyCharacterQueue, Queue<GattCharacteristic> deviceInfoCharacterQueue) {
	              // A device with no services or no notify characteristics cannot run any step, so
	              // the connection is dropped at once.
	              if(gattServices==null||gattServices.size()==0){
	            	  BleDebugLogger.printMessage(this,"Error,failed to discover service..."+gattServices, 1);
	            	  cancelDeviceConnected();
	            	  return;
	              }
	           
	              if(notifyCharacterQueue==null||notifyCharacterQueue.isEmpty()){
	            	  BleDebugLogger.printMessage(this,"Error,failed to discover notify characteristic..."+gattServices.toString(), 1);
	            	  cancelDeviceConnected();
	            	  return;
	              }
	             
	              // Every discovered notify characteristic is logged. The last one whose service
	              // logogram is A700 becomes upgradeServiceMessage and switches the session into
	              // the A700 upgrade path.
	              for (GattCharacteristic message : notifyCharacterQueue) {
	            	  BleDebugLogger.printMessage(this,"source notify characteristic :" + message.toString(), 3);
                         if(BleToolsCenter.getLogogram(message.getServiceUUID()).equalsIgnoreCase("A700")){//阿波罗OTA
                        	 upgradeServiceMessage=message;
                        	 isUpgradeApollo=true;
                         }
	            	 
	              }
	    
	            mBleConnectorsManager.onConnectBluetoothDevice(mBluetoothGatt);
	       
	            // The protocol type picks the service that writeCommandToDevice addresses. UNKNOWN
	            // ends the session.
	            currentProtocolType=LsDeviceProfiles.newInstance().getProtocolTypeByServices(gattServices);
			    
	            if(currentProtocolType!=ProtocolType.UNKNOWN){
			        notifyCharacteristicQueue = notifyCharacterQueue;
			        if(isUpgradeApollo){
			         // With the upgrade service present, notifyCharacteristicQueue is replaced by
			         // the queue that BleToolsCenter.resetNotifyCharacterQueue builds for
			         // APOLLO_UPGRADE.
			         notifyCharacteristicQueue=BleToolsCenter.resetNotifyCharacterQueue( notifyCharacterQueue, ProtocolType.APOLLO_UPGRADE);
			        }
			       notifyCharacteristicQueueSize = notifyCharacterQueue.size();
			        BleDebugLogger.printMessage(this,"current discovered service-" + gattServices.toString() + " ;protocol type-" + currentProtocolType, 3);
			        // Advances the step queue and runs the result, which begins notification setup
			        // when the next step is OPERATING_SET_INDICATE_FOR_CHARACTERISTICS.
			        handleProtocolWorkingflow(getNextWorkingflow());
	               }else{
	            	   cancelDeviceConnected();
	            	   return;
	               }
	        }

	        @Override
	        public void onReadForCharacteristic(UUID serviceUUID,  UUID characteristicUUID, byte[] data) {
	       
	        }
	        
	        @Override
	        public void onChangeForCharacteristic(UUID serviceUUID,UUID characteristicUUID, byte[] data) {
	      	 // Any notification clears the pending timeout. A new one is armed only by the next
	      	 // writeCommandToDevice call.
	      	 cancelTimeoutTask();
	          if(serviceUUID==null||characteristicUUID==null){
	        	  return;
	          }
	   
	          // WeChat service data goes to DataPackageHandler, which puts packets together and
	          // calls onReceiveProtobufDataPacket when one is complete.
	          if(serviceUUID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)){
	        	  mDataDataPackageHandler.parsingProtobufDataPacket(characteristicUUID, data);
	          }else if(serviceUUID.equals(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID)){
	        	  BleDebugLogger.printMessage(this,"Receive Apollo Mcu command Data:"+BleToolsCenter.byte2hex(data)+"  gattObj:"+gattObj, 1);
	        	  // getRealResponseData keeps byte 0 and drops bytes 1 and 2. For example, raw
	        	  // [0x10, x, y, 0x02, 0x00, ...] becomes [0x10, 0x02, 0x00, ...], so byte 1 is
	        	  // the command code and byte 2 the status.
	        	  data=getRealResponseData(data);
	        	  BleDebugLogger.printMessage(this,"Parse ResponseData Data:"+BleToolsCenter.byte2hex(data), 1);
	        	  // Only parsed replies whose first byte is 0x10 are handled; all others are
	        	  // ignored.
	        	  if(data[0]==0x10){
		        	  // Header reply. Status 0 means the device accepted the header: the upgrade
		        	  // info is parsed from byte 3 onward, the frame count per confirm is clamped,
		        	  // and the first block is fetched from the offset the device reports.
		        	  if(data[1]==APOLLO_CODE_WRITE_FILE_HEADER){
		        		  if(data[2]==0x00){
		        			  BleDebugLogger.printMessage(this,"Done of send upgrade nofity,can upgrade............", 1);
		        			  isConfirmUpgrade=true;
		        			  deviceUpgradInfo=getDeviceUpgradInfo(data);
		        			  // For example, a device frame max of 20 becomes min(20, 10) = 10,
		        			  // while 6 stays 6. The clamped value is then stored back as the
		        			  // confirm interval.
		        			  deviceUpgradInfo.deviceFrameMax=Math.min(deviceUpgradInfo.deviceFrameMax,MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL);//获取设备端准备达到的最大帧数
		        			  BleDebugLogger.printMessage(this,"deviceUpgradInfo:"+deviceUpgradInfo, 1);
		        			  dataBlock=dfuUpgradeFile.getFileData(deviceUpgradInfo.upgradFileStart, deviceUpgradInfo.upgradFileOffset, deviceUpgradInfo.upgradFileLenght,deviceUpgradInfo.deviceFrameMax);
		        			  MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL=deviceUpgradInfo.deviceFrameMax; 
               	    			// Frames start here only if the last header write has already
               	    			// moved the step to data. If the reply arrives first,
               	    			// handlerWriteResponseForApolloUpgrade starts them later, because
               	    			// isConfirmUpgrade is now true. A null or empty block skips
               	    			// straight to the next step.
               	    			if(dataBlock != null && !dataBlock.isBlockEnd()){
               	        			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
        		        			     handleProtocolWorkingflow(currentWorkingflow);
               	        			}
               	    			}else{
    		        			handleProtocolWorkingflow(getNextWorkingflow());
               	    			}
		        		   }else if(data[2]==0x01){
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,11);
		        			   cancelDeviceConnected();
		        		   }else if(data[2]==0x02){
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,12);
		        			   cancelDeviceConnected();
		        		   }else if(data[2]==0x03){
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,13);
		        			   cancelDeviceConnected();
		        		   }else{
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
		        			   cancelDeviceConnected();
		        		   }
		        		   
		        	  }else if(data[1]==APOLLO_CODE_RECEIVE_CONFIRM){
		        		  byte[] tmp=new byte[4];
		        		  System.arraycopy(data, 3, tmp, 0,tmp.length);
		        		  int offset=BleToolsCenter.toInt(tmp);
		        		  deviceUpgradInfo.upgradFileOffset=offset;
		        		  // Success: the resend counter and frame counter are reset, the reply is
		        		  // marked as received, and the next block is read from the new offset.
		        		  if(data[2]==0x00){
		        			  currentResendBlockDataTime=0;
		        			  BleDebugLogger.printMessage(this,"success to download file data,next file block...", 1);
		        			 
		        			  isResponseForNext = true;
		        			  maxFrameIndex=0;
		        			  dataBlock=dfuUpgradeFile.getFileData(deviceUpgradInfo.upgradFileStart, deviceUpgradInfo.upgradFileOffset, deviceUpgradInfo.upgradFileLenght,deviceUpgradInfo.deviceFrameMax);
		        			  BleDebugLogger.printMessage(this,"dataBlock:"+dataBlock+"  currentWorkingflow:"+currentWorkingflow, 1);
               	    			// If the confirm write has already moved the step to data, the
               	    			// block is sent, or the next step runs when the block is empty. If
               	    			// the step has already moved on to verify, verify is sent now. If
               	    			// the confirm write has not completed yet, its handler continues
               	    			// because isResponseForNext is now true.
               	    			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
                	    					if(dataBlock != null && !dataBlock.isBlockEnd()){
        		        			     handleProtocolWorkingflow(currentWorkingflow);
                	    					}else{
                	    						handleProtocolWorkingflow(getNextWorkingflow());
                	    					}
                	    			  }else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO){
                	    				  handleProtocolWorkingflow(currentWorkingflow);
                	    			  }
		        		  }else if(data[2]==0x01){
		        			  
        	    			   if((currentResendBlockDataTime==RESEND_BLOCK_DATA_MAX_COUNT)){
        	    				   System.err.println("failed to download file data, cancel resend file data..............");
        	    				   currentResendBlockDataTime=0;
        	    				   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,10);
        	    				   cancelDeviceConnected();
        	    			 	}else{
        	    				 currentResendBlockDataTime++;
       	    		        	  isResponseForNext=false;
    		        			  
    		        			  BleDebugLogger.printMessage(this,"failed to download file data,request resend file data...", 1);
    		        			  BleDebugLogger.printMessage(this,"currentWorkingflow..." + currentWorkingflow, 1);
    		        			  maxFrameIndex=0;
    		        			  System.err.println("error unhandle for resend file data..............");
    		        			  dataBlock=dfuUpgradeFile.getFileData(deviceUpgradInfo.upgradFileStart, deviceUpgradInfo.upgradFileOffset, deviceUpgradInfo.upgradFileLenght,deviceUpgradInfo.deviceFrameMax);
    		        			  
    		        			 // If the confirm write completed but the step still names
    		        			 // confirm, the step is moved back to data so the resend below
    		        			 // starts from the data step.
    		        			 if(isSuccessForSendConfig){
    		        			   if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO){
    		        				   currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
    		        			   }
    		        			 }
    		        			 
        		    			 // A resend needs frames: a null block, or one already at block or
        		    			 // file end, ends the upgrade with code -1.
        		    			 if(dataBlock==null ||dataBlock.isFileEnd()||dataBlock.isBlockEnd()){
        		    				 cancelDeviceConnected();
        		    				 updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
        		    				 return;
        		    			 }
        		    			 
        		        			  // Whatever step was current, the resend always runs as the
        		        			  // data step, which posts the first frame of the re-fetched
        		        			  // block.
        		        			  if(currentWorkingflow!=ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
        		        				  currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
        		        			  }
        		       		        	handleProtocolWorkingflow(currentWorkingflow); 
        	    				 }
        	 	        		 
		        		  }else if(data[2]==0x02){
		        			  updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,14);
		        			   BleDebugLogger.printMessage(this,"Error,Failed to send file data,request disconnect...", 1);
		        			   cancelDeviceConnected();
		        		  }else{
		        			  updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
		        			   BleDebugLogger.printMessage(this,"Error,Failed to send file data,request disconnect...", 1);
		        			   cancelDeviceConnected();
		        		  }
		        		  
		        	  }else if(data[1]==APOLLO_CODE_START_VERIFY){
		        		  if(data[2]==0x00){
		        			  isResponseForNext = true;
		        			  BleDebugLogger.printMessage(this,"Done!,success to check verify.....", 1);
	        				  if(currentWorkingflow==ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE){
			        			     handleProtocolWorkingflow(currentWorkingflow);
	        				  }
	        				  if(mDfuHandlerListener!=null){
	        					   mDfuHandlerListener.onUpgradeProcess(upgradeFileSize, 100, 100);
	        				  }
		        		  }else{
		        			  updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,9);
		        			   BleDebugLogger.printMessage(this,"Error!,failed to check verify.....", 1);
		        			   cancelDeviceConnected();
		        		  }
		        		  
		        	  }else if(data[1]==APOLLO_CODE_DOWNLOAD_FILE_COMPLETE){
		        		  isResponseForNext = true;
		        		  BleDebugLogger.printMessage(this,"success to download file complete.....", 1);
			        	  if(currentWorkingflow==ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_START_UPGRADING){
				        			     handleProtocolWorkingflow(currentWorkingflow);
		        			      }
		        		  
		        	  }else if(data[1]==APOLLO_CODE_START_UPGRADING){
		        		  isResponseForNext = true;
		        		  if(data[2]==0x00){
		        			  BleDebugLogger.printMessage(this,"success to start upgrading.....", 1);
			        			 currentWorkingflow=getNextWorkingflow();
		        		   }else if(data[2]==0x01){
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,11);
		        			   BleDebugLogger.printMessage(this,"Error!,failed to start upgrading.....", 1);
		        			   cancelDeviceConnected();
		        		   }else{
		        			   updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
		        			   BleDebugLogger.printMessage(this,"Error!,failed to start upgrading.....", 1);
		        			   cancelDeviceConnected();
		        		   }
		        	  }
	        	  }
	          }
	        }

	        @Override
	        public void onWriteForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
	            BleDebugLogger.printMessage(this,"write success with status—" + getCurrentStatus(), 3);
	            // Every completed write clears the writing flag before routing by service.
	            setWorkingStatus(false, "onWriteForCharacteristic...");
	              // On the WeChat service any completed write counts as auth success. The finished
	              // packet is removed and the next one is written; when none are left and the step
	              // is upgrade mode, the upgrade characteristic is enabled.
	              if(serviceUUID.equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)){
	            	 isSuccessForAuth=true;
	            	 ResponsePacket res = getNextResponsePackage();
	            	 if (res != null) {
	                     handleResponsePacket(res, false);
	                 }else{
	                	 if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE){
		        	    	  handleProtocolWorkingflow(currentWorkingflow);
		        	     }
	                 }
	              }else if(serviceUUID.equals(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID)){// for 软件OTA升级 
	            	  // Write completions on the A700 service drive the upgrade steps in
	            	  // handlerWriteResponseForApolloUpgrade.
	            	  handlerWriteResponseForApolloUpgrade(data);
	             }
	         
	          
	        }


	        @Override
	        public void onWriteForDescriptor(UUID serviceUUID, UUID characterUUID) {
		     // During the upgrade-mode step a descriptor write means the A701 characteristic is
		     // enabled, so the protocol type becomes APOLLO_UPGRADE (making later writes target
		     // the A700 service) and the queue advances. Otherwise the next notify characteristic
		     // is set up.
		     if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE){
	        	 currentProtocolType=ProtocolType.APOLLO_UPGRADE;
	        	 handleProtocolWorkingflow(getNextWorkingflow());
		     }else{
	       	  handleDoneForSetNotifyCharacteristic();
		     }
	        }
	    };

	    public DfuHandlerForMomboPlus(Context appContext,OnDfuHandlerListener dfuHandlerListener) {
	    	mDfuHandlerListener=dfuHandlerListener;
	        mBleConnectorsManager = BleConnectorsManager.getInstance();
	        currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
	        currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
	        currentProtocolMessageQueue = null;
	        currentProtocolMessage = null;

	        respondingPacketQueue = new LinkedList<ResponsePacket>();
	       
	        mDataDataPackageHandler=new DataPackageHandler(onDataPackageHandlerListener);
	     
	        // The thread starts here and its looper backs dfuHandler, so every posted scan,
	        // connect and frame message runs on this one thread in order.
	        dfuHandlerThread=new HandlerThread("DfuHandlerForMomboPlus");
	        dfuHandlerThread.start();
	        dfuHandler=new WriteFileDataHandler(dfuHandlerThread.getLooper());
	        setWorkingStatus(false, "new instance");
	    }
	    
	    
	    /**
	     * Start upgrade for device 或者是单播连接设备
	     * @param deviceStr
	     * @param deviceAddress
	     * @param protocolMessageQueue
	     * @param hexImageFile
	     */
	    public void autoConnectWithDevice(LsDeviceInfo deviceStr,String deviceAddress, Queue<ProtocolMessage> protocolMessageQueue,File hexImageFile) {

	        // Calls are accepted only while the handler is idle, so a second call during a session
	        // is logged and ignored. hexImageFile is read without a null check and must be
	        // non-null.
	        if (deviceAddress != null && protocolMessageQueue != null && currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS) {
	        	  // Reuses or registers the gatt object for this address so later connect calls
	        	  // have gattObj set.
	        	  initBluetoothObject(deviceAddress);
	        	  currentConnectedDevice = deviceStr;
	        	  upgradeServiceMessage=null;
	        	  
	        	  mImageFile = hexImageFile;
	        	  String hexImageName = mImageFile.getName();
	        	  hexImageName = hexImageName.toUpperCase();
	        	  BleDebugLogger.printMessage(this,"Upgrade Process >> hex file name=" + hexImageName, 3);
	        	  // The image is loaded here with a 120-byte header and 20-byte frames, before any
	        	  // connection is made.
	        	  dfuUpgradeFile=new DfuUpgradeFile(mImageFile,FILE_HEAD_LENGTH_DEFAULT, DATA_FRAME_LENGTH_DEFAULT);
	        	  
	            // Marks the handler busy right away; both connect methods and
	            // handleDisconnectState test this status.
	            currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
	            currentProtocolMessageQueue = protocolMessageQueue;
	            
	            isSetNotifyDone = false;
	            setWorkingStatus(false, "search device broadcast");
	            mDeviceAddress = deviceAddress;
	            BleDebugLogger.printMessage(this,"search deivce broadacast--target[" + deviceAddress + "]", 1);
	            reconnectCount = 0;
	            
	            // Scanning starts on the handler thread, which also arms the scan timeout.
	            Message msg=dfuHandler.obtainMessage();
	            msg.arg1=MSG_START_SCAN;
	            dfuHandler.sendMessage(msg);
	        } else {
	            BleDebugLogger.printMessage(this,"Error,Failed to read measure data,for null..." + (deviceAddress == null), 1);
	        }
	    }
	 
	    /**
	     * Start upgrade for device 或者是单播连接设备
	     * @param deviceStr
	     * @param deviceAddress
	     * @param protocolMessageQueue
	     */
	    private void connectWithDevice(LsDeviceInfo deviceStr,String deviceAddress, Queue<ProtocolMessage> protocolMessageQueue) {

	        // Used for reconnects. It needs the idle status and a non-empty queue, because
	        // Queue.remove throws NoSuchElementException on an empty queue. The first step,
	        // normally a connect, is run at once.
	        if (deviceAddress != null && protocolMessageQueue != null && currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS&&deviceStr!=null) {
	        
	        	  isSuccessForAuth=false;
	        	  currentConnectedDevice = deviceStr;
	            currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
	            currentProtocolMessageQueue = protocolMessageQueue;// 读取数据的指令集
	            
	            isSetNotifyDone = false;
	            setWorkingStatus(false, "connect deivce");
	         
					isConnectBluetoothDevice=true;
	            
	            mDeviceAddress = deviceAddress;
	            BleDebugLogger.printMessage(this,"try to upgrade device with address - "+deviceAddress, 1);
	           
	            currentProtocolMessage = currentProtocolMessageQueue.remove();
	            currentWorkingflow = currentProtocolMessage.getOperatingDirective();
	            handleProtocolWorkingflow(currentWorkingflow);
	        } else {
	            BleDebugLogger.printMessage(this,"Error,Failed to read measure data,for null..." + (deviceAddress == null), 1);
	        }
	    }

	    /**
	     * Start upgrade for device(单播连接设备)
	     * @param deviceStr
	     * @param deviceAddress
	     * @param connectedDevice
	     * @param protocolMessageQueue
	     */
	    public void connectBluetoothDevice(String deviceStr,BluetoothDevice deviceAddress, LsDeviceInfo connectedDevice,Queue<ProtocolMessage> protocolMessageQueue) {
	        // Connects straight to a BluetoothDevice instead of scanning. gattObj must already
	        // exist, since its callback is passed to the connector. The first step is recorded but
	        // not run; the connection callbacks drive what follows.
	        if (connectedDevice!=null&&deviceStr != null && protocolMessageQueue != null && currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS) {
	        	 isSuccessForAuth=false;
	       	  setWorkingStatus(false, "connect deivce");
	            currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
	         
	            currentConnectedDevice=connectedDevice;
	            currentProtocolMessageQueue = protocolMessageQueue;// 读取数据的指令集
	            isSetNotifyDone = false;
	            targetBluetoothDeivce=deviceAddress;
	            mDeviceAddress = deviceStr;
	           
	            currentProtocolMessage = currentProtocolMessageQueue.remove();
		        currentWorkingflow = currentProtocolMessage.getOperatingDirective();
	            isConnectBluetoothDevice=true;
	            mBleConnectorsManager.connectBluetoothDevice(deviceAddress, gattObj.getBluetoothGattCallback());

	        } else {
	            BleDebugLogger.printMessage(this,"Error,Failed to read measure data,for null..." + (deviceStr == null), 1);
	        }
	    }



	    /**
	     * 主动断开和设备连接
	     */
	    public void disconnectWithDevice() {
	       
	    	 // The result depends only on how far the step queue got: reaching the waiting step
	    	 // reports success with code 0, and anything earlier reports failure with code 6.
	    	 if(currentWorkingflow==ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA){//接收完毕
	    		 System.err.println("success for disconnect....");
	        	 updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
			}else{
				updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,6);
			}
	    	cancelDeviceConnected();
	    }
	 

	    /**
	     * 获取设备连接状态
	     */
	    public DeviceConnectState getConnectState() {
	        return currentConnectState;
	    }
	    
	    /**
	     * 设置同步状态没
	     * @param staus
	     * @param des
	     */
	    synchronized private void setWorkingStatus(boolean staus, String des) {
	        BleDebugLogger.printMessage(this,"set status is working...." + des, 3);
	        isWriting = staus;
	    }

	    synchronized private boolean getWorkingStatus() {
	        return isWriting;
	    }

	    private void initBluetoothObject(String deviceAddress) {
	        // If the connector manager already holds a gatt object for this address, its GATT is
	        // closed and the object is reused with this handler's callback; otherwise a new one is
	        // created and registered.
	        BluetoothObject bluetoothObject = mBleConnectorsManager.getBluetoothObject(deviceAddress);
	        if (bluetoothObject!=null&&bluetoothObject.getGattObj()!=null) {
	            BleDebugLogger.printMessage(this,"Warning,repeat connection with bluetooth obj:" + bluetoothObject.toString(), 1);
	            mBleConnectorsManager.closeBluetoothGatt(bluetoothObject.getGattObj().getBluetoothGatt(), deviceAddress);
	            gattObj = bluetoothObject.getGattObj();
	            gattObj.setConnectorCallback(bleConnectorCallback);
	        } else {
	            gattObj = new BluetoothGattObj(bleConnectorCallback);
	            BluetoothObject newBluetoothObject = new BluetoothObject();
	            newBluetoothObject.setGattObj(gattObj);
	            newBluetoothObject.setMacAddress(deviceAddress);
	            mBleConnectorsManager.addBluetoothObject(newBluetoothObject);
	        }
	    }

	    private void updatePedometerConnectState(DeviceConnectState connectState) {
	    	currentConnectState = connectState;
	       }

	    private void handleDisconnectState(final BluetoothGatt gatt) {
			BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, BleActionEventType.Abnormal_Disconnect, true, getCurrentStatus(), null);
			BleDebugLogger.openPrintMessage();
	    	BleDebugLogger.printMessage(this,"handleDisconnectState--currentWorkingStatus:" + currentWorkingStatus+" ;count="+reconnectCount+"  gattObj:"+gattObj+" currentWorkingflow:"+currentWorkingflow, 3);
	        // A reconnect is tried only while busy and still connecting or enabling notifications.
	        // The status is set to idle first, because both connect methods refuse to run unless
	        // it is FREE_STATUS.
	        if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS 
	                &&(currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS||currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)){
	        	currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;// 更新连接状态,为空闲状态
	        	// reconnectCount goes 0, 1, 2 across three retries; a fourth failed connect finds
	        	// it at 3 and reports failure.
	        	if (reconnectCount < ENABLE_RECONNECT_COUNT) {
	        		 mBleConnectorsManager.cancelBluetoothDeviceConnection(gattObj.getBluetoothGatt(), mDeviceAddress);
	        		 mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
	                BleDebugLogger.printMessage(this,"try to reconnect device with mac now=" + mDeviceAddress+" ;count="+reconnectCount, 3);
	                BleDebugLogger.printMessage(this,"try to reconnect currentConnectedDevice:" + currentConnectedDevice, 3);
	                
	                if(currentConnectedDevice!=null){
	                	reconnectCount++;
	                	String protocolType = currentConnectedDevice.getProtocolType();
	                	// 获取设备通讯写入协议
	                	Queue<ProtocolMessage> protocolMessageQueue = null;
	                	// A fresh step queue is built from the device's protocol type, so the
	                	// reconnect starts again from the first step.
	                	protocolMessageQueue = ProtocolClassifier.initBleMessageQueue(protocolType, currentConnectedDevice, ManagerStatus.DATA_RECEIVE);
	                	
	                	// Reconnects through the same path as the first attempt: direct device or
	                	// address.
	                	if(isConnectBluetoothDevice){
	                        connectBluetoothDevice(mDeviceAddress,targetBluetoothDeivce, currentConnectedDevice,protocolMessageQueue);
	                	}else{
	                	 connectWithDevice( currentConnectedDevice,mDeviceAddress,protocolMessageQueue);
	                		
	                	}
	                }else{
	                	updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
	                	BleDebugLogger.printMessage(this,"try to reconnect device fail, currentConnectedDevice null", 3);
	                	cancelDeviceConnected();
	                }
	            } else {
	            	updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,-1);
	            	BleDebugLogger.printMessage(this,"Warning,failed to reconnect device with mac=" + mDeviceAddress+" ;count="+reconnectCount,3);
	                cancelDeviceConnected();
	                if (gatt != null) {
	                    mBleConnectorsManager.closeBluetoothGatt(gatt, mDeviceAddress);
	                }
	            }
	        } else if(currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA){//接收完毕
	        	System.err.println("success................");
	        	updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRADE_SUCCESS,0);
	            cancelDeviceConnected();
	            mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
	        }else if(currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS&&currentWorkingflow == ProtocolWorkflow.OPERATING_FREE){//本地手动断开,需要断开状态
	        	BleDebugLogger.printMessage(this,"Warning!cancel connection by app..." + getCurrentStatus(), 2);
	            if (currentConnectState != DeviceConnectState.DISCONNECTED) {// 除掉断开状态
	            	updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
	            }
	            mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
	        }else if(isOldUpgradeMode&&currentUpgradeStatus==DeviceUpgradeStatus.ENTER_UPGRADE_MODE){// 已经旧模式升级模式
	        	// nothing to do while in the old upgrade mode
	        }else {
	    		BleDebugLogger.openPrintMessage();
	    		updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,6);
	    		  BleDebugLogger.printMessage(this,"Error!Abnormal disconnect..." + getCurrentStatus(), 2);
	              // 异常断开;
	              BleReportCentre.getInstance().addBleErrorLog(mDeviceAddress, BleErrorType.ABNORMAL_DISCONNECT_ERROR);
	              cancelDeviceConnected();
	              mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
	              if (currentConnectState != DeviceConnectState.DISCONNECTED) {
	            	updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
	              }
	        }
	    }
	
	    
	    private void updateDeviceUpgradeStatus(DeviceUpgradeStatus  status,int errorCode){
	    	// Records the status and reports it with the device address. Error codes are passed on
	    	// unchanged to the listener.
	    	BleDebugLogger.printMessage(this,"updateDeviceUpgradeStatus:" + status+"--errorCode:"+errorCode, 2);
	    	currentUpgradeStatus=status;
	    	if(mDfuHandlerListener!=null){
	    		mDfuHandlerListener.onUpgradeState(mDeviceAddress, status,errorCode);
	    	}
	    	
	    }
	    
	    private void handleProtobufDataPacket(String valueForProtocol) {
	    // Spaces are removed first. Characters 8 to 11 are read as a hex command and characters 12
	    // to 15 as the id echoed in the reply. For example, "2711" at 8 to 11 parses to 0x2711,
	    // the auth request.
	    valueForProtocol=valueForProtocol.replace(" ", "");
	    
	    String cmdStr=valueForProtocol.substring(8, 12);
	    int cmd=Integer.valueOf(cmdStr,16);
	    String idStr=valueForProtocol.substring(12, 16);
	    List<String> responseMsg=new ArrayList<String>();
	    switch (cmd) {
		case 0x2711://鉴权请求
			responseMsg=ProtobufProfiles.getAuthResp(idStr);

			//是否收到鉴权请求的命令
			if(responseMsg!=null &&responseMsg.size()>0){
				putResponseMessageForWechatPedometer(responseMsg);
				//根据逻辑协议流程,收到返回命令
				isCompletedOfReceiveAuthRequest=true;
				if(isSetNotifyDone){
				currentWorkingflow=getNextWorkingflow();
				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT){
					currentResponsePackage=respondingPacketQueue.peek();
					handleResponsePacket(currentResponsePackage, false);
				}
				}
			}
			break;
		case 0x2713:
			// On 0x2713 the connection is marked successful and the queue advances.
			updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);
			currentWorkingflow=getNextWorkingflow();
			// The upgrade characteristic is enabled here only if an A700 service was found and at
			// least one WeChat write has completed.
			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE&&upgradeServiceMessage!=null&&isSuccessForAuth){
				BleDebugLogger.printMessage(this,"Warning,try to enable upgrade service now.....", 3);
				handleSetNotifyForCharacteristic(upgradeServiceMessage, true);
			}
			break;
		default:
			break;
		}
	}

	    private void updateConnectState(DeviceConnectState status) {
	       currentConnectState = status;
	    }


	    private void handleResponsePacket(ResponsePacket message, boolean isSendCallMessage) {
	        // The hex text is decoded to bytes and written with a response, and only when the
	        // packet targets the WeChat write characteristic. A null packet writes nothing.
	        if (message != null && message.getResponseData().length() > 0) {
	            byte[] value = DataTools.decodeHex(message.getResponseData().toCharArray());
	            UUID writeUUID = message.getWriteCharacter();
	            if (GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(writeUUID)) {
	                writeCommandToDevice(value, GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID,WRITE_RESPONSE);
	            }else {
	                BleDebugLogger.printMessage(this,"Error,failed to write response..reason uuid=" + writeUUID, 3);
	            }
	        }
	        if (isFinishedResponse) {
	            BleDebugLogger.printMessage(this,"Clear...no packets need to response.....", 3);
	           
	        }

	    }

	    /**
	     * 扩容-for 分包数据
	     * 
	     * @param responseBufferList
	     */
	    private void putResponseMessageForWechatPedometer(
	            List<String> responseBufferList) {
	        if (responseBufferList != null && responseBufferList.size() > 0) {
	        	for (int i = 0; i < responseBufferList.size(); i++) {
	        		// Square brackets are removed from each item's string form before it is split
	        		// into packets.
	        		String str = responseBufferList.get(i).toString().replace("[", "").replace("]", "");
	        		putResponsePackageToQueue(str,
	                            GattServiceConstants.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
	        	}
	        }
	    }


	    /**
	     * 扩容分包数据-for 微信协议 特征值
	     * 
	     * @param valueString
	     * @param characteristicWrite
	     */
	    private void putResponsePackageToQueue(String valueString,UUID characteristicWrite) {
	        // The hex string is cut into 40-character pieces (20 bytes each), with any shorter
	        // remainder as a last packet. For example, 90 characters become pieces of 40, 40 and
	        // 10. A null or empty string adds nothing.
	        if (valueString != null && valueString.length() > 0&&valueString != null&& valueString.length() > 0) {
	            // 直接采用分包机制，即使小于20
	        	int packageCount = valueString.length() / 40;// 按照规定，一个字节使用两位有效数据来表示
	            int leftNumber = valueString.length() % 40;
	            String subStr = "";
	            ResponsePacket message = null;
	            
	            for (int i = 0; i < packageCount; i++) {
	                isFinishedResponse = false;
	                subStr = valueString.substring(i * 40, (i * 40 + 40));
	                message = new ResponsePacket();
	                message.setResponseData(subStr);
	                message.setWriteCharacter(characteristicWrite);
	                respondingPacketQueue.add(message);
	                BleDebugLogger.printMessage(this,"put response packet to queue:" + message.toString(), 3);
	            }
	            if (leftNumber > 0) {
	                isFinishedResponse = false;
	                subStr = valueString.substring(packageCount * 40, valueString.length());
	                message = new ResponsePacket();
	                message.setResponseData(subStr);
	                message.setWriteCharacter(characteristicWrite);
	                respondingPacketQueue.add(message);
	                BleDebugLogger.printMessage(this,"put response packet to queue:" + message.toString(), 3);
	            }
	        }

	    }

	    private ResponsePacket getNextResponsePackage() {
	    	ResponsePacket res = null;
	        if (respondingPacketQueue != null) {
	            // The packet just written is removed by equality and the next one is peeked but
	            // stays queued until its own write completes. An empty queue sets
	            // isFinishedResponse.
	            respondingPacketQueue.remove(currentResponsePackage);
	            currentResponsePackage = respondingPacketQueue.peek();
	            if (currentResponsePackage != null) {
	            	BleDebugLogger.printMessage(this,"next response package is :" + currentResponsePackage, 3);
	                res = currentResponsePackage;
	            } else {
	            	BleDebugLogger.printMessage(this,"Done,no next response package to write ....", 1);
	            	
	                isFinishedResponse = true;
	            }
	        }
	        return res;
	    }
	    
	    /**
	     * 获取下一个队列指令
	     * 
	     * @return
	     */
	    private ProtocolWorkflow getNextWorkingflow() {
	        // Removes the current step, peeks the next and stores it in currentWorkingflow. It
	        // returns null when the queue is empty or nothing follows, leaving currentWorkingflow
	        // unchanged; callers that assign the result get null in that case.
	        ProtocolWorkflow workingflow = null;
	        if (currentProtocolMessageQueue != null && !currentProtocolMessageQueue.isEmpty()) {
	            // 获取下一个指令集
	            currentProtocolMessageQueue.remove(currentProtocolMessage);
	            currentProtocolMessage = currentProtocolMessageQueue.peek();
	            if (currentProtocolMessage != null) {
	            	workingflow = currentProtocolMessage.getOperatingDirective();
	                currentWorkingflow = workingflow;
	                BleDebugLogger.printMessage(this,"next step is :" + currentWorkingflow, 3);
	            } else {
	                BleDebugLogger.printMessage(this,"Failed to get next operating directive by "
	                                + currentProtocolMessage, 1);
	            }
	        } else {
	            BleDebugLogger.printMessage(this,"Failed to get next operating directive for null...", 1);
	        }
	        return workingflow;
	    }


	    private GattCharacteristic getNextNotifyCharacterMessage() {
	        GattCharacteristic res = null;
	        // The setup step removes the first characteristic from the queue itself, so the queue
	        // still holds every one after it. For example, with [A, B]: A is removed at setup, B
	        // is peeked here, then B is removed and the empty peek marks setup done.
	        if (notifyCharacteristicQueue != null && !notifyCharacteristicQueue.isEmpty()) {
	            // 获取下一个指令集
	        	notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
	            currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
	            if (currentNotifyCharacterMessage != null) {
	                // 获取下一个指令
	            	currentNotifyCharacteristic = currentNotifyCharacterMessage.getCharacterUUID();
	                res = currentNotifyCharacterMessage;
	                BleDebugLogger.printMessage(this,"next set notify characteristic is :" + currentNotifyCharacteristic, 3);
	            } else {
	                BleDebugLogger.printMessage(this,"Done,no next characteristic to set notify ....", 1);
	                isSetNotifyDone = true;
	            }

	        } else {
	            // With a single characteristic the setup step empties the queue at once, so an
	            // empty queue here means that one characteristic is already handled.
	            if(notifyCharacteristicQueueSize==1)// a single notify characteristic counts as done
	            { BleDebugLogger.printMessage(this,"Done,no next characteristic to set notify ....", 1);
	                isSetNotifyDone = true;
	            }else{
	            BleDebugLogger.printMessage(this,"next set notify characteristic is null...", 1);
	            }
	        }
	        return res;
	    }


	    /**
	     * 取消设备连接，恢复到连接前状态
	     */
	    private void cancelDeviceConnected() {
	        // Resets the reconnect count so a later session gets its full set of retries.
	        updateConnectState(DeviceConnectState.DISCONNECTED);// 恢复连接状态
	        reconnectCount = 0;
	        cancelDataUploadingProcess();
	    }
	    
	    /**
	     * 清除相关参数
	     */
	    private void cancelDataUploadingProcess() {
	    	  BleDebugLogger.printMessage(this,"cancel device upgrade processing... " + getCurrentStatus(), 1);
	       
	          // Returning to FREE_STATUS and OPERATING_FREE makes the connect methods accept new
	          // calls, and makes handleDisconnectState treat the coming disconnect as
	          // app-initiated.
	          currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;// 改成空闲状态
	          currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
	          currentConnectState=DeviceConnectState.DISCONNECTED;
	          mBleConnectorsManager.cancelBluetoothDeviceConnection(mBluetoothGatt,mDeviceAddress);
	          mBleConnectorsManager.closeBluetoothGatt(mBluetoothGatt, mDeviceAddress);
	        
	    }

	    private String getCurrentStatus() {
	        String result = null;
	        if (currentWorkingflow != null) {
	            // For example, OPERATING_CONNECT_DEVICE becomes "operating/connect/device". It
	            // returns null when no step is set.
	            result = currentWorkingflow.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
	        }
	        return result;
	    }

	    private void handleFailedForWriteCommand() {
	    	BleDebugLogger.printMessage(this,"Error ! failed to write command -" + getCurrentStatus(), 1);
	        cancelDeviceConnected();
	    }

	    private void handlerWriteResponseForApolloUpgrade(byte[] data) {
	    	if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO){
	    		byte[] nextHeaderBytes=null;
	    		// Header frames go out one per write completion. After the last one the queue
	    		// advances, and data starts only if the device has already accepted the header;
	    		// otherwise the header reply handler starts it.
	    		if(fileHeaderBytes.size()>0){
	    			nextHeaderBytes=fileHeaderBytes.remove(0);
	    		}
	    		if(nextHeaderBytes!=null&&nextHeaderBytes.length>0){
	    			writeCommandToDevice(nextHeaderBytes, GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	    		}else{
	    			BleDebugLogger.printMessage(this,"Done of write file head,next....", 3);
	    			currentWorkingflow=getNextWorkingflow();
	    			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE&&isConfirmUpgrade){
	    				if(dataBlock!=null&&!dataBlock.isBlockEnd()){
	    					handleProtocolWorkingflow(currentWorkingflow);
	    				}else{
	    					BleDebugLogger.printMessage(this,"Waiting for hex file processor.....,", 3);
	    				}
	    			}
	    		}
	    	}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE){
	    		// Counts each completed frame write. With an interval of 10, the 10th completion
	    		// gives 10 % 10 == 0 and sends a confirm; reaching the block end also sends one.
	    		maxFrameIndex++;
	    		if(dataBlock!=null&&!dataBlock.isBlockEnd()){
	    			if(maxFrameIndex>0&&maxFrameIndex%MAX_FRAME_FOR_EACH_CONNECTION_INTERVAL==0){
	    				currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;
	    				handleProtocolWorkingflow(currentWorkingflow);
	    			}else{
	    				handleProtocolWorkingflow(currentWorkingflow);
	    			}
	    		}else{
	    			currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO;
	    			handleProtocolWorkingflow(currentWorkingflow);
	    		}
	    	}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO){
	    		// After a confirm write, the step returns to data while the file has more, but
	    		// frames start only if the device reply is already in; otherwise the confirm reply
	    		// handler starts them.
	    		isSuccessForSendConfig=true;
	    		if(dataBlock!=null&&!dataBlock.isFileEnd()){
	    			currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
	    			if(isResponseForNext){
	    				handleProtocolWorkingflow(currentWorkingflow);
	    			}
	    		}else{
	    			// At file end the queue advances, normally to verify, which is sent only if
	    			// the reply is in. With no reply yet and maxFrameIndex at 0, a resend request
	    			// already arrived and reset the count, so the step goes back to data and the
	    			// block is resent.
	    			currentWorkingflow=getNextWorkingflow();
	    			if(isResponseForNext){
	    				if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO){
	    					handleProtocolWorkingflow(currentWorkingflow);
	    				}
	    			}else if(maxFrameIndex==0){
	    				currentWorkingflow=ProtocolWorkflow.OPERATING_WRITE_FILE_DATA_TO_DEVICE;
	    				if(dataBlock!=null&&!dataBlock.isBlockEnd()){
	    					handleProtocolWorkingflow(currentWorkingflow);
	    				}
	    			}
	    		}
	    	}else if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_VERIFY_FOR_APOLLO){
	    		// Verify, download-complete and start-upgrading each move on from their write
	    		// completion only when the device has already replied; otherwise the matching
	    		// reply handler sends the next command.
	    		currentWorkingflow=getNextWorkingflow();
	    		if(isResponseForNext&&currentWorkingflow==ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE){
	    			handleProtocolWorkingflow(currentWorkingflow);
	    		}
	    	}else if(currentWorkingflow==ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE){
	    		currentWorkingflow=getNextWorkingflow();
	    		if(isResponseForNext&&currentWorkingflow==ProtocolWorkflow.WRITE_SEND_NOFITY_FOR_START_UPGRADING){
	    			handleProtocolWorkingflow(currentWorkingflow);
	    		}
	    	}
	    }

	    /**
	     * 启动线程去写数据
	     */
	    private class WriteFileDataHandler extends Handler {
	        public WriteFileDataHandler(Looper looper) {
	            super(looper);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            // arg1 carries the MSG_ code; msg.what is not used.
	            switch (msg.arg1) {
	                case MSG_NORMAL_MODE_CONNECT:
	                	// Scanning stops before the first queued step, normally the connect, runs
	                	// on this thread.
	                	mBleConnectorsManager.stopScanning();
		
		            	currentProtocolMessage= currentProtocolMessageQueue.remove();	
		            	currentWorkingflow = currentProtocolMessage.getOperatingDirective();
		            
		                handleProtocolWorkingflow(currentWorkingflow);
		           
	                	break;
	                
	                case MSG_NORMAL_UPGRADE_MODE_CONNECT:
	                	mBleConnectorsManager.stopScanning();
		               	String addressN = (String) msg.obj;
		
		                // Both upgrade-mode connects rebuild the step queue from
		                // ProtocolClassifier for their own upgrade flow before reconnecting to the
		                // address in msg.obj.
		                connectWithDevice(currentConnectedDevice, addressN, ProtocolClassifier.initUpgradeProcessMessagesQueueForNormalDevice());
			           break;
	
	                case MSG_APOLLO_UPGRADE_MODE_CONNECT:
	                	mBleConnectorsManager.stopScanning();
		               	 addressN = (String) msg.obj;
		                connectWithDevice(currentConnectedDevice, addressN, ProtocolClassifier.initUpgradeProcessMessagesQueueForApollo());
			           break;
	                
	                		  
	                case MSG_WRITE_FILE_DATA:
	                	// One frame per message. The next message is posted only after this
	                	// frame's write completes and the data step runs again, so frames are
	                	// paced one per completion.
	                	if(currentProtocolType==ProtocolType.APOLLO_UPGRADE){
	                		writeCommandToDevice(dataBlock.getNextFrame(),GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID,WRITE_WITHOUT_RESPONSE);
	                	}
	                    break;
	                case MSG_START_SCAN:
	                	// The answered flag is cleared and any running scan is stopped before a
	                	// new one starts; the 30-second scan timeout is armed each time.
	                	isScannedResponse=false;
	                	mBleConnectorsManager.stopScanning();
		            	 mBleConnectorsManager.startScanning(onScanResultsListener);
		   	          scheduleTimeoutTask(TimeoutTimerTask.TYPE_SCAN_TIMEOUT);
		   	          break;
	            }
	            
	        }
	    }

	 private void writeCommandToDevice(byte[] data, UUID writeUUID,int writeType) {
		 BleDebugLogger.printMessage(this,"commandData:"+BleToolsCenter.byte2hex(data),1);
	        // The inactivity timeout is armed before the write, even when the data is empty and
	        // the write is refused.
	        scheduleTimeoutTask(TimeoutTimerTask.TYPE_RECEIVE_TIMEOUT);
	        if (data != null && data.length > 0) {
	            boolean isWrite = false;
	            // WeChat-style types always write with a response to the pedometer service. The
	            // two upgrade types use the DFU or A700 service and follow writeType. Any other
	            // protocol type leaves isWrite false.
	            if (currentProtocolType == ProtocolType.WECHAT_PEDOMETER
	            		||currentProtocolType == ProtocolType.A5
	            		||currentProtocolType == ProtocolType.WECHAT_CALL_PEDOMETER) {
	                isWrite = gattObj.writeResponseForCharacteristic( GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT, writeUUID, data); 
	            }else if(currentProtocolType == ProtocolType.UPGRADE){// 软件升级写数据
	            	 if(WRITE_WITHOUT_RESPONSE==writeType){
	            		 isWrite = gattObj.writeNoResponseForCharacteristic( GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, data); 
	            	 }else{
	            		 isWrite = gattObj.writeResponseForCharacteristic( GattServiceConstants.DEVICE_DFU_SERVICE_UUID, writeUUID, data); 
	            	 }
	            }else if(currentProtocolType == ProtocolType.APOLLO_UPGRADE){// 软件升级写数据
	              	 if(WRITE_WITHOUT_RESPONSE==writeType){
	            		 isWrite = gattObj.writeNoResponseForCharacteristic( GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID, writeUUID, data); 
	            	 }else{
	            	  isWrite = gattObj.writeResponseForCharacteristic( GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID, writeUUID, data); 
	            	 }
	              }
	            // A refused write or empty data ends the session through
	            // handleFailedForWriteCommand.
	            if (!isWrite) {
	                handleFailedForWriteCommand();
	            }else {
	                setWorkingStatus(true, "writeCommandToDevice");
	               
	            }
	        } else {
	            handleFailedForWriteCommand();
	        }
	      	BleDebugLogger.printMessage(this,"commandData--end",1);
	    }

	    /**
	     * 设置完一个characteristic的notify/indicate后，需要继续进行下一个
	     */
	    private void handleDoneForSetNotifyCharacteristic() {
	    	
	        // Another characteristic left in the queue is enabled first; its descriptor callback
	        // calls back here.
	        currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
	        if (currentNotifyCharacterMessage != null) {
	            handleSetNotifyForCharacteristic(currentNotifyCharacterMessage,false);
	            return;
	        }
	        // For upgrade protocol types, finishing setup runs the next step only when it is the
	        // DFU start or the A700 header step. For other types it also waits for the auth
	        // request, and runs only the auth-response step.
	        if(currentProtocolType==ProtocolType.UPGRADE||currentProtocolType==ProtocolType.APOLLO_UPGRADE){
	        	if (isSetNotifyDone) {
	        		currentWorkingflow = getNextWorkingflow();
	        		if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_START_DFU_COMMAND||currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO){
	        			handleProtocolWorkingflow(currentWorkingflow);
	        		}
	        	}
	        }else{
	        if (isSetNotifyDone&&isCompletedOfReceiveAuthRequest) {
	            currentWorkingflow = getNextWorkingflow();
	            if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT){
	            handleProtocolWorkingflow(currentWorkingflow);
	            }
	        }
	        }
	    }

	    /**
	     * 设置notify/indicate
	     * 
	     * @param gattNotifyCharacteristic
	     * @param enableUpgradeCommand
	     */
	    private void handleSetNotifyForCharacteristic(
	    		GattCharacteristic gattNotifyCharacteristic,boolean enableUpgradeCommand) {
	        // The characteristic is chosen by the short form of its UUID. A701 is enabled only
	        // when enableUpgradeCommand is true; fec8 gets notify plus the indicate descriptor;
	        // 1531 gets notify plus the notify descriptor. Completion arrives through
	        // onWriteForDescriptor.
	        UUID serviceUUID = gattNotifyCharacteristic.getServiceUUID();
	        if (serviceUUID != null) {
	            UUID currentCharacter = gattNotifyCharacteristic.getCharacterUUID();
	            if (currentCharacter != null) {
	                String logogram = BleToolsCenter.getLogogram(currentCharacter);
	                if (logogram != null && logogram.length() > 0) {
	                	if (logogram.equalsIgnoreCase("A701")&&enableUpgradeCommand) {
	                		BleDebugLogger.printMessage(this,"enable service's characteristic-"+ BleToolsCenter.getLogogram(currentCharacter)+"; for enter upgrade model....", 2);
		                        gattObj.setNotifyForCharacteristic(serviceUUID,
		                                currentCharacter, true);
		                        gattObj.setIndicatForDescriptor(serviceUUID, currentCharacter,
		                                GattServiceConstants.DESCRIPTOR_UUID);
	                        } else if(logogram.equalsIgnoreCase("A701")) {
	                        	// Skipped characteristics call the completion handler directly, so
	                        	// setup moves on without waiting for a descriptor callback.
	                        	BleDebugLogger.printMessage(this,"no enable this characteristic-"+logogram+";next....", 3);
	                        	handleDoneForSetNotifyCharacteristic();
	                        }else if (logogram.equalsIgnoreCase("fec8")) {
	                        	BleDebugLogger.printMessage(this,"enable service's characteristic-"+ BleToolsCenter.getLogogram(currentCharacter), 2);
	                        gattObj.setNotifyForCharacteristic(serviceUUID,
	                                currentCharacter, true);
	                        gattObj.setIndicatForDescriptor(serviceUUID, currentCharacter,
	                                GattServiceConstants.DESCRIPTOR_UUID);
	                    }  else if (logogram.equalsIgnoreCase("1531")) { 
	                    	BleDebugLogger.printMessage(this,"enable service's characteristic-"+ BleToolsCenter.getLogogram(currentCharacter), 2);
	                    	gattObj.setNotifyForCharacteristic(serviceUUID,
			                                currentCharacter, true);
	                    	gattObj.setNotifyForDescriptor(serviceUUID, currentCharacter,
			                                GattServiceConstants.DESCRIPTOR_UUID);
	                    } else {
	                    	
	                    	BleDebugLogger.printMessage(this,"no enable this characteristic-"+logogram+";next....", 3);
	                    	handleDoneForSetNotifyCharacteristic();
	                    }
	                } else {
	                	BleDebugLogger.printMessage(this,"Error,failed to get characteristics :" + logogram, 2);
	                }
	            } else {
	            	// A characteristic with no service or no UUID ends the session.
	            	BleDebugLogger.printMessage(this,"Error,failed to set notify or indicate with current characteristics:" + currentCharacter,	2);
	                cancelDeviceConnected();
	            }
	        } else {
	        	BleDebugLogger.printMessage(this,"Error,failed to set notify or indicate with current characteristics...",2);
	        	cancelDeviceConnected();
	        }
	    }

	    private void handleProtocolWorkingflow(ProtocolWorkflow workingflow) {

	        // Runs one step. Steps that send a command rely on the write completion and the device
	        // reply to move on, while the waiting step does nothing and leaves the session open.
	        switch (workingflow) {
	            case OPERATING_CONNECT_DEVICE:// 连接设备
	            	BleDebugLogger.printMessage(this,"gattObj:" + gattObj, 3);
	                mBleConnectorsManager.connectDeviceWithAddress(mDeviceAddress, gattObj.getBluetoothGattCallback());
	                break;
	           
	            case OPERATING_WAITING_TO_RECEIVE_DATA:
	            	BleDebugLogger.printMessage(this,"waiting to receive the measure data ...", 2);
	                break;
	            case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:// 设置为指示
	                if (notifyCharacteristicQueue != null) {
	                	// Per-session flags are cleared before the first characteristic is taken
	                	// from the queue and enabled.
	                	isConfirmUpgrade=false;
	                	isCompletedOfReceiveAuthRequest=false;
	                    isSetNotifyDone = false;
	                    currentNotifyCharacterMessage = notifyCharacteristicQueue.remove();
	                    handleSetNotifyForCharacteristic(currentNotifyCharacterMessage,false);
	                }
	                break;
	            case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:// 如果设置好notify/indicate之后
	            	   currentResponsePackage = respondingPacketQueue.peek();
	                   handleResponsePacket(currentResponsePackage, false);
	                break;
	            case OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE:
	            	BleDebugLogger.printMessage(this,"Warning,try to enable upgrade service now.....", 3);
	            	 handleSetNotifyForCharacteristic(upgradeServiceMessage, true);
	                break;
	            case OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO:
	            	BleDebugLogger.writeMessageToFiles(true);
	            	isConfirmUpgrade=false;
	            	
	            	 // The file header is split into numbered 20-byte commands. Only the first is
	            	 // written here; handlerWriteResponseForApolloUpgrade writes the rest.
	            	 fileHeaderBytes=getUpgradeFileHeadCommand(dfuUpgradeFile.getFileHead());
	            	 writeCommandToDevice(fileHeaderBytes.remove(0), GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	                break;
	            case OPERATING_WRITE_FILE_DATA_TO_DEVICE:// 写入文件的内容
	            	BleDebugLogger.cancelPrintMessage();
	            	// Clearing the reply flag makes the confirm step wait for the next device
	            	// reply. The frame is posted to the handler thread instead of being written
	            	// inline.
	            	isResponseForNext = false;
	            	Message msg=dfuHandler.obtainMessage();
	            	msg.arg1=MSG_WRITE_FILE_DATA;
	            	dfuHandler.sendMessage(msg);
	            	 
	            	 if(mDfuHandlerListener!=null){
	            		 // deviceUpgradInfo must already be set from the header reply. Progress is
	            		 // clamped to at least 0.01, so a fresh start never reports a zero
	            		 // fraction.
	            		 float progress=dfuUpgradeFile.getProgress(deviceUpgradInfo.upgradFileStart, deviceUpgradInfo.upgradFileOffset, deviceUpgradInfo.upgradFileLenght);
	            		 progress=Math.max(progress, 0.01f);
	            		  BleDebugLogger.printMessage(this,"dfuUpgradeFile　progress:" + progress, 3);
	                	mDfuHandlerListener.onUpgradeProcess(upgradeFileSize, 100, (int)(100*progress));
	            	 }
	                break;
	            case OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO:
	            	BleDebugLogger.openPrintMessage();
	            	isSuccessForSendConfig=false;
	            	BleDebugLogger.writeMessageToFiles(true);
	            	isResponseForNext=false;
	            	 // The confirm command is 11 bytes: 0x03, 0x01, 0x08, the block length as four
	            	 // big-endian bytes, then the bytes from getCrc32 starting at index 7. For
	            	 // example, a 200-byte block puts 00 00 00 C8 in bytes 3 to 6.
	            	 byte[] sendConfirm=new byte[11];
	            	 sendConfirm[0]=0X03;
	            	 sendConfirm[1]=0x01;
	            	 sendConfirm[2]=0x08;
	            	byte[] crc=dfuUpgradeFile.getCrc32(deviceUpgradInfo.upgradFileOffset,
	            			               dataBlock.dataLenght);
            	    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            	    byteBuffer.order(ByteOrder.BIG_ENDIAN);
            	    byteBuffer.asIntBuffer().put(dataBlock.dataLenght);
            	    byte[] tempBytes = byteBuffer.array();
            	    System.arraycopy(tempBytes, 0, sendConfirm, 3, tempBytes.length);
            	    System.arraycopy(crc, 0, sendConfirm,7,crc.length);
            	 writeCommandToDevice(sendConfirm, GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	                break;
	            case OPERATING_WRITE_START_VERIFY_FOR_APOLLO:
	            	BleDebugLogger.openPrintMessage();
	            	isResponseForNext=false;
	            	BleDebugLogger.writeMessageToFiles(true);
	            	 // Verify, download-complete and start-upgrading are 3-byte commands whose
	            	 // first byte is the step code and last byte stays zero.
	            	 byte[] startVerify=new byte[3];
	            	 startVerify[0]=0X04;
	            	 startVerify[1]=0x01;
	            	 writeCommandToDevice(startVerify, GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	                break;
	            case WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE:
	            	isResponseForNext=false;
	            	 byte[] downloadFileCompleteByte=new byte[3];
	            	 downloadFileCompleteByte[0]=0X05;//  文件下载完成
	            	 downloadFileCompleteByte[1]=0x01;
	            	 writeCommandToDevice(downloadFileCompleteByte, GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	                break;
	            case WRITE_SEND_NOFITY_FOR_START_UPGRADING:
	            	isResponseForNext=false;
	            	 byte[] startUpgrading=new byte[3];
	            	 startUpgrading[0]=0X06;// 开始升级
	            	 startUpgrading[1]=0x01;
	            	 writeCommandToDevice(startUpgrading, GattServiceConstants.APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID,WRITE_RESPONSE);
	                break;
	            case OPERATING_FREE:
	            // Any step without its own case, including OPERATING_FREE, ends the session
	            // through cancelDeviceConnected.
	            default:
	                cancelDeviceConnected();
	                break;
	        }
	    }


	    
	   /**
	    * 启动扫描设备的定时器
	    * @param delayTime
	    */
	   private void initReScanTimer(final int delayTime){
		   // The check runs once, 10 000 ms after the given delay, and posts a new scan only if no
		   // result with advertising data arrived. Any earlier rescan timer is cancelled first.
		   int reScanTime=delayTime+10000;
		   if(reScanTimer!=null){
			   reScanTimer.cancel();
		   }
		 
		   reScanTimer=new Timer();
		   reScanTimer.schedule(new TimerTask(){
	
				@Override
				public void run() {
					if(!isScannedResponse){
						Message msg=dfuHandler.obtainMessage();
					    msg.arg1=MSG_START_SCAN;
					    dfuHandler.sendMessage(msg);
					}
				}}
			   ,reScanTime);
		   
	   }
	    
	    
	    /**
	     * Holds the values that getDeviceUpgradInfo reads from an accepted header reply; the
	     * confirm reply later overwrites upgradFileOffset.
	     */
	    class DeviceUpgradInfo{
	    	public int deviceReceiveFrameMaxEveryBlock;
	    	public int deviceFrameMax;
	    	public int upgradFileStart;
	    	public int upgradFileOffset;
	    	public int upgradFileLenght;
	    	public int upgradPregress;
			@Override
			public String toString() {
				return "DeviceUpgradInfo [deviceReceiveFrameMaxEveryBlock="
						+ deviceReceiveFrameMaxEveryBlock + ", deviceFrameMax="
						+ deviceFrameMax + ", upgradFileStart="
						+ upgradFileStart + ", upgradFileOffset="
						+ upgradFileOffset + ", upgradFileLenght="
						+ upgradFileLenght + ", upgradPregress="
						+ upgradPregress + "]";
			}
	    	
	    	
	    }
	    
	    private DeviceUpgradInfo getDeviceUpgradInfo(byte[] deviceData){
	    	DeviceUpgradInfo  upgradInfo=new DeviceUpgradInfo();
	    	
	        // Parsed layout: byte 3 is frames per block, byte 4 the frame max, bytes 5 to 8 the
	        // start, 9 to 12 the offset, and 13 to 16 the length, each four-byte field converted
	        // by BleToolsCenter.toInt. The reply needs at least 17 bytes, or arraycopy throws.
	        int position=3;
	    	// deviceReceiveFrameMaxEveryBlock
	    	upgradInfo.deviceReceiveFrameMaxEveryBlock=(deviceData[position++] & 0x0ff);
	    	
	    	// deviceFrameMax
	    	upgradInfo.deviceFrameMax=(deviceData[position++] & 0x0ff);
	    	
	    	//upgradFileStart
	    	byte[] tmp=new byte[4];
	    	System.arraycopy(deviceData, position, tmp, 0,tmp.length);
	    	position+=tmp.length;
	    	upgradInfo.upgradFileStart=BleToolsCenter.toInt(tmp);
	    	
	    	//upgradFileOffset
	    	System.arraycopy(deviceData, position, tmp, 0,tmp.length);
	    	position+=tmp.length;
	    	upgradInfo.upgradFileOffset=BleToolsCenter.toInt(tmp);
	    	
	    	// upgradFileLenght
	    	System.arraycopy(deviceData, position, tmp, 0,tmp.length);
	    	position+=tmp.length;
	    	System.out.println("tmp:"+BleToolsCenter.byte2hex(tmp));
	    	upgradInfo.upgradFileLenght=BleToolsCenter.toInt(tmp);
	    	
	    	// For example, start 0, offset 512 and length 2048 give 25. A length of 0 makes the
	    	// float division infinite or NaN, which the int cast turns into Integer.MAX_VALUE or
	    	// 0.
	    	upgradInfo.upgradPregress=(int)((float)(upgradInfo.upgradFileOffset-upgradInfo.upgradFileStart)/upgradInfo.upgradFileLenght*100);
	    	
	    	
	    	return upgradInfo;
	    	
	    	
	    }


    public static List<byte[]> getUpgradeFileHeadCommand(byte[] dataValue){
    	List<byte[]> dataCommand=new ArrayList<byte[]>();
        int lenght=dataValue.length;
        int readLenght=0;
        int number=0;
   	// Each frame is 20 bytes: 0x02, a sequence number from 1, and on the first frame only the low
   	// byte of the total length, followed by data. The first frame carries 17 data bytes and later
   	// ones 18. A 120-byte header gives 7 frames, the last holding 13 bytes plus zero fill.
   	while(lenght>readLenght){
   	    byte[] tmp=new byte[DATA_FRAME_LENGTH_DEFAULT];
   		int offset=-1;
   	    number++;
   	    tmp[++offset]=0x02;
   	    tmp[++offset]=(byte) (number & 0XFF);
   	    if(readLenght==0){// 当前为第一个条命令
   	    	tmp[++offset]=(byte) (lenght & 0XFF);
   	    }
   	    offset++;
   	    int readDataLenght=Math.min(tmp.length-offset, lenght-readLenght);
   	    System.arraycopy(dataValue, readLenght, tmp, offset, readDataLenght);
   	    readLenght+=readDataLenght;
   	    dataCommand.add(tmp);
   	}
    	
    	return dataCommand;
    }
    
    public byte[] getRealResponseData(byte[] data){
    	// The input needs at least 3 bytes. The result is two bytes shorter and keeps byte 0
    	// followed by everything from index 3 on.
    	byte[] realDate=new byte[data.length-2];
    	realDate[0]=data[0];
    	System.arraycopy(data, 3, realDate,1,realDate.length-1);
    	return realDate;
    }
    
    /**
     * Write modes passed to writeCommandToDevice. Only the two upgrade protocol types pick
     * write-without-response when it is given.
     */
    private final static int WRITE_WITHOUT_RESPONSE=1;
	private final static int WRITE_RESPONSE=2;
	 /**
     * 超时机制
     */
    private void scheduleTimeoutTask(int type){
      	// Each call replaces any pending timeout, so every write or scan start restarts the
      	// 30-second window.
      	cancelTimeoutTask();
   	   timeOutTimer.schedule(new TimeoutTimerTask(type), DEFAULT_MAX_TIMEOUT);
    }

    /**
     * 取消计时
     */
    private void cancelTimeoutTask() {
    	// A cancelled java.util.Timer cannot schedule again, so a new Timer, with its own
    	// background thread, replaces it.
    	timeOutTimer.cancel();
    	timeOutTimer = new  Timer();
    }

    /**
     * Runs on the timer thread. A scan timeout stops scanning and the rescan timer and reports
     * code 15; a receive timeout reports code 16. Every type, including unknown ones, then ends
     * the session.
     */
    class TimeoutTimerTask extends TimerTask {

    	   public final static int TYPE_SCAN_TIMEOUT = 1;
	       public final static int TYPE_RECEIVE_TIMEOUT = 2;
	   private int type;
	   
	   public TimeoutTimerTask(int type){
		  this.type=type;
	   }
   
       @Override
       public void run() {
      	 switch (type) {
			case TYPE_SCAN_TIMEOUT:
				 if(reScanTimer!=null){
	            	  reScanTimer.cancel();
	            	}
				mBleConnectorsManager.stopScanning();
				updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,15);
				break;
			case TYPE_RECEIVE_TIMEOUT:
				updateDeviceUpgradeStatus(DeviceUpgradeStatus.UPGRAGE_FAILURE,16);
				
				break;

			default:
				break;
			}
       
       		cancelDeviceConnected() ;
       }

   }
}
