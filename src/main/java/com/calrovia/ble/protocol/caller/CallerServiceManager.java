/*
 * Keeps a table of caller-alert workers keyed by uppercased MAC address, plus a
 * phone-number-to-contact-name table read from the device contacts. Connect and disconnect
 * requests are posted to a dedicated HandlerThread, whose handler builds one CallerServiceWorker
 * per connect request or tells an existing worker to disconnect. Each worker reports back through
 * the shared onCallerWorkerListener, which adds or drops it in callerWorkerMap and forwards
 * AVAILABLE or UNAVAILABLE to the single registered OnCallerServiceListener. A separate list
 * records which devices have the service enabled, independent of whether a worker exists.
 */
package com.calrovia.ble.protocol.caller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.protocol.MultiProtocolDevice;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.push.PushMessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CallerServiceManager 
{
	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 消息推送设置管理类
	 */
	private PushMessageManager mInfoSettingsManager;
	
	/**
	 * 来电检测工作器
	 */
	private Map<String, CallerServiceWorker> callerWorkerMap;
	
	/**
	 * Single receiver of state changes; while it is null, updates are dropped.
	 */
	private OnCallerServiceListener mStateListener;
	
	private HandlerThread callerServiceManagerThread;
	
	private Handler callerServiceManagerHandler;
	
	/**
	 * Holds uppercased MAC addresses added by addCallerDevice; it is a list, so the same address
	 * can appear more than once, and nothing here removes entries.
	 */
	private List<String> mCallerDevices;
	
	/**
	 * 电话号码与联系人名称的对应表
	 */
	private Map<String, String> contactNameMap;

	/**
	 * These codes are carried in Message.arg1, not Message.what, because handleMessage switches on
	 * arg1.
	 */
	private final static int MSG_CONNECT = 1;
	
	private final static int MSG_DISCONNECT = 2;
	
	private final static int MSG_FIND_CONTACT = 3;
	
	public CallerServiceManager(Context mContext, PushMessageManager infoSettingsManager) 
	{
		this.mContext = mContext;
		this.mInfoSettingsManager = infoSettingsManager;
        this.callerWorkerMap = new HashMap<String, CallerServiceWorker>();
        this.callerServiceManagerThread = new HandlerThread("CallerServiceMangaeHandler");
        // The thread must be started before getLooper() is called, since a HandlerThread only
        // hands out its looper once running; every handler message then runs on this one thread in
        // order.
        this.callerServiceManagerThread.start();
        this.callerServiceManagerHandler = new CallerServiceManagerHandler( this.callerServiceManagerThread.getLooper()); 
        mCallerDevices = new ArrayList<String>();
        contactNameMap = new HashMap<String, String>();

        Message msg = callerServiceManagerHandler.obtainMessage();
        msg.arg1 = MSG_FIND_CONTACT;
        callerServiceManagerHandler.sendMessage(msg);     
	}
	
	/**
	 * 查找联系人姓名
	 * 
	 */
	public synchronized String findContactName(String callNumber)
	{
		String mContactName = null;
		// The number is reduced to the same form as the stored keys before the lookup.
		if(callNumber != null && contactNameMap != null && contactNameMap.size() > 0)
		{
			String tailNumber = callNumber;
			// Worked example: "12-34 56;7" becomes "1234567". The "+86" text is replaced only when
			// indexOf finds it past position 0, so a number that begins with it keeps it in the
			// key.
			int pos1 = callNumber.indexOf("+86");
			if(pos1 > 0)
			{
				tailNumber = callNumber.replace("+86", "");
			}
			tailNumber = tailNumber.replace(" ", "").replace("-", "").replace(",", "").replace(";", "");
			mContactName = contactNameMap.get(tailNumber);
		}
		return mContactName;
	}
 	
	/**
	 * BT210来电报警功能，需要获取联系人的名称
	 * 
	 */
	public synchronized void queryPhoneContactName()
	{
		//获取所有联系人资料
		try
		{
			Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
			String[] proj = {ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER,ContactsContract.Contacts.LOOKUP_KEY};
			
			Cursor curContacts = mContext.getContentResolver().query(contactsUri, proj, null, null, null); 
			 
			if(curContacts.getCount() > 0) 
			{
				while (curContacts.moveToNext()) 
				{ 
					// Column 1 is HAS_PHONE_NUMBER and column 2 is LOOKUP_KEY, following the
					// projection order above; contacts without a number are skipped.
					if(curContacts.getInt(1) > 0) //has a phone number
					{ 
						//通过Contacts.CONTENT_URI，找到具体联系人的Phone内容URI
						Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
						String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
						String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY+"=?";
						// One query runs per contact, and its cursor is closed once its rows are read.
						Cursor cur = mContext.getContentResolver().query(phoneUri,projection,selection,new String[]{curContacts.getString(2)}, null); 
						 
						while (cur.moveToNext()) 
						{
							String num =cur.getString(0);
							int pos1 = num.indexOf("+86");
							if(pos1 > 0)
							{
								num = num.replace("+86", "");
							}
							// Numbers are normalized exactly as in findContactName, so stored keys
							// and lookup keys take the same form.
							num = num.replace(" ", "").replace("-", "").replace(",", "").replace(";", "");
							
							if(curContacts.getString(0) != null)
							{
								// A number shared by two contacts keeps the name of whichever row
								// is read last.
								contactNameMap.put(num, curContacts.getString(0));
							}
						}
						cur.close();
					}
				}
			}
			curContacts.close();
		}catch(Exception ex)
		{
			// Any exception ends the scan; entries already put stay in the map.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 添加启用来电服务的设备
	 * 
	 * @param macAddress
	 */
	public synchronized void addCallerDevice(String macAddress)
	{
		// A null or empty address is ignored.
		String key = formatMapKey(macAddress);
		if(key != null)
		{
			mCallerDevices.add(key);
		}
	}
	
	/**
	 * 设备是否启用了来电服务
	 * 
	 * @param macAddress
	 */
	public synchronized boolean isEnableCallerService(String macAddress)
	{
		boolean isEnable = false;
		String key = formatMapKey(macAddress);
		if(key != null)
		{
			isEnable = mCallerDevices.contains(key);
		}
		return isEnable;
	}
	
    /**
	 * 数据返回回调函数
	 */
	private OnCallerWorkerListener onCallerWorkerListener = new OnCallerWorkerListener()
	{
		// Runs on whichever thread the worker calls it from; only CONNECTED_SUCCESS counts as
		// available, and every other state removes the worker.
		public void onConnectStateChange(DeviceConnectState mConnectState, String macAddress, CallerServiceWorker callerWorker) 
		{
			if(macAddress != null && macAddress.length() != 0)
			{
				if(mConnectState == DeviceConnectState.CONNECTED_SUCCESS)
				{
					String key = formatMapKey(macAddress);
					if(callerWorkerMap != null)
					{
                         // Replacing the entry means the newest worker for an address is the one a
                         // later disconnect request reaches.
                         if(callerWorkerMap.containsKey(key))
                         {
                        	 callerWorkerMap.remove(key);
                         }
                         callerWorkerMap.put(key, callerWorker);
					}
					// The listener receives the address as the worker reported it, not the
					// uppercased key.
					updateCallerServiceState(CallerServiceState.AVAILABLE, macAddress);
				}
				else
				{
					if(callerWorkerMap != null)
					{
						callerWorkerMap.remove(formatMapKey(macAddress));
					}
					updateCallerServiceState(CallerServiceState.UNAVAILABLE, macAddress);
				}
			}
			else
			{
				BleDebugLogger.printMessage(this, "Error of key ....on caller worker listener...", 1);
			}
		}

		public void onReceivedDeviceInfo(LsDeviceInfo lsDeviceInfo)
		{
		}
		
	};
	
	/**
	 * Only one listener is held; registering again replaces the previous one.
	 */
	public void registerCallerServiceListener(OnCallerServiceListener mStateListener)
	{
		this.mStateListener = mStateListener;
	}
	
	/**
	 * 取消事件通知的注册...
	 * 
	 */
	public void unregisterCallerServiceListener()
	{
		this.mStateListener = null;
	}
	
	/**
	 * 来电服务是否已可用
	 * 
	 * @param macAddress
	 * @return
	 */
	public boolean isCallerServiceAvailable(String macAddress)
	{
		boolean isExist = false;
		// True only after a worker for this address has reported CONNECTED_SUCCESS and before it
		// reports any other state.
		if(callerWorkerMap != null && callerWorkerMap.size() > 0)
		{
			String mKey = formatMapKey(macAddress);
			if(mKey != null)
			{
				isExist = callerWorkerMap.containsKey(mKey);
			}
		}
		return isExist;
	}
	
	/**
	 * 关闭设备的来电服务,此函数为异步执行...
	 * 
	 */
	public void closeCallerService(String macAddress)
	{
		// Returns at once; the worker leaves the map only when it later reports a non-success
		// state to onCallerWorkerListener.
		String mKey = formatMapKey(macAddress);
		if(mKey != null && callerWorkerMap != null)
		{
			Message msg = callerServiceManagerHandler.obtainMessage();
			msg.arg1 = MSG_DISCONNECT;
			msg.obj = mKey;
			callerServiceManagerHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 创建一个设备通信连接,此函数为异步执行...
	 * 
	 * @param mDevice
	 */
	public void createCallerServiceWorker(MultiProtocolDevice mDevice)
	{
		if(mDevice != null)
		{
			// The check sees only workers whose connection has already succeeded, so a request is
			// queued whenever the address is not currently mapped.
			if(isCallerServiceAvailable(mDevice.getLsDevcie().getMacAddress()) == false)
			{
				Message msg = callerServiceManagerHandler.obtainMessage();
				msg.arg1 = MSG_CONNECT;
				msg.obj = mDevice;
				callerServiceManagerHandler.sendMessage(msg);
			}
			else
			{
				 BleDebugLogger.printMessage(this, "Warning..failed to repeat create caller worker.....", 1);
			}
		}
	}
	
	/**
	 * Null or empty input yields null, which callers treat as no device; uppercasing makes lookups
	 * ignore case, so "ab:cd" and "AB:CD" share one key.
	 */
	private String formatMapKey(String macAddress)
	{
		String mKey = null;
		if(macAddress != null && macAddress.length() > 0)
		{
			mKey = macAddress.toUpperCase();
		}
		return mKey;
	}
	
    private void updateCallerServiceState(CallerServiceState callerState, String macAddress)
	{
		if(mStateListener != null)
		{
			mStateListener.onActivationResults(callerState, macAddress);
		}
	}
	
	private class CallerServiceManagerHandler extends Handler
	{
		public CallerServiceManagerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			// Message types are dispatched on arg1; an arg1 value with no case here is ignored.
			switch(msg.arg1)
			{
			case MSG_CONNECT:
				if(msg.obj != null && msg.obj instanceof MultiProtocolDevice)
				{
					MultiProtocolDevice mDevice = (MultiProtocolDevice)msg.obj;
					LsDeviceInfo lsDevice = mDevice.getLsDevcie();
					BluetoothDevice bleDevice = mDevice.getBleDevice();
					// A new worker is built for each connect request, and its listener is
					// registered before connecting so the first state change reaches the manager.
					CallerServiceWorker callWorker = new CallerServiceWorker(mContext, mInfoSettingsManager);
					callWorker.registerCallerWorkerListener(onCallerWorkerListener);
					// The worker gets a message queue built for the WECHAT_CALL_PEDOMETER protocol
					// in DATA_RECEIVE mode.
					Queue<ProtocolMessage> callProtocolQueue = 
							ProtocolClassifier.initBleMessageQueue(ProtocolType.WECHAT_CALL_PEDOMETER.toString(), lsDevice, null, null, null, null, null, ManagerStatus.DATA_RECEIVE);
					// A known BluetoothDevice is connected directly; otherwise the worker connects
					// from the device info and MAC address alone.
					if(bleDevice != null)
					{
						BleDebugLogger.printMessage(this, "new caller worker with connect again...", 1);
						callWorker.connectBluetoothDevice(lsDevice.getMacAddress(), bleDevice, lsDevice, callProtocolQueue);
					}
					else
					{
						BleDebugLogger.printMessage(this, "new caller worker with first connect...", 1);
						callWorker.connectWithDevice(lsDevice, lsDevice.getMacAddress(), callProtocolQueue);
					}
				}
				break;
			case MSG_DISCONNECT:
				String key = (String)msg.obj;
				// An address with no mapped worker is ignored, so closing a device that never
				// connected does nothing.
				CallerServiceWorker callerServiceWorker = callerWorkerMap.get(key);
				if(callerServiceWorker != null)
				{
					BleDebugLogger.printMessage(this, "cancel caller worker with key...:"+key, 1);
					callerServiceWorker.disconnectWithDevice();
				}
				break;
			}
		}
	}
}
