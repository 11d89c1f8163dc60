/*
 * Keeps one firmware-upgrade handler per device in a map keyed by the upper-cased MAC.
 * createDfuHandler validates the MAC and the file, picks a handler class from the file name,
 * starts its auto-connect and stores it. The shared mDfuHandlerListener gets state and progress
 * from the handlers, removes the map entry on success or failure, and forwards events to the
 * OnDfuManagerListener. currentProcessValue is shared by all handlers and reset when an upgrade is
 * created or finishes.
 */
package com.calrovia.ble.dfu;

import android.content.Context;

import com.calrovia.ble.DeviceUpgradeStatus;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class DfuManager
{
    private OnDfuManagerListener mDfuManagerListener;
    private Context mContext;
    /**
     * Values are handler objects typed as Object. cancelUpgradeProcess tells the three handler
     * classes apart with instanceof.
     */
    private Map<String, Object> dfuDeviceMap;
    /**
     * Last progress value passed to the listener; it only rises between resets to 0.
     */
    private int currentProcessValue;
    private OnDfuHandlerListener mDfuHandlerListener = new OnDfuHandlerListener()
    {

        @Override
        public void onUpgradeState(String macAddress, DeviceUpgradeStatus deviceUpgradeStatus,
                int errorNumber)
        {
            // Success and failure are the terminal states, so they reset progress and drop the
            // device's handler.
            if (deviceUpgradeStatus == DeviceUpgradeStatus.UPGRADE_SUCCESS
                    || deviceUpgradeStatus == DeviceUpgradeStatus.UPGRAGE_FAILURE)
            {
                BleDebugLogger.printMessage(this,
                        "Warning,delete dfu handler from map with mac=" + macAddress,
                        1);
                currentProcessValue = 0;
                String rightKey = formatMapKey(macAddress);
                // Looks for a stored key whose hex value is 0 or 2 below the reported MAC.
                // Example: key ending F0 and a report ending F2 differ by 2, so that key is
                // removed. The last match wins; with no match, the upper-cased reported MAC is
                // used.
                Iterator<Map.Entry<String, Object>> it = dfuDeviceMap.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, Object> m = it.next();
                    String key = m.getKey().replace(":", "");
                    String newMac = macAddress.replace(":", "");
                    int keyValue = (int) (Long.parseLong(newMac, 16) - Long.parseLong(key, 16));
                    // 检查mac地址,允许相差0或2
                    if (keyValue == 2 || keyValue == 0)
                    {
                        rightKey = m.getKey();
                    }
                }
                dfuDeviceMap.remove(rightKey);
                System.err.println(" dfu map>>>>" + dfuDeviceMap);
            }
            if (mDfuManagerListener != null)
            {
                mDfuManagerListener.onUpgradeStateChanges(macAddress, deviceUpgradeStatus,
                        errorNumber);
            }
        }

        @Override
        public void onUpgradeProcess(int upgradeType, int wholeFrameNumber, int currentFrameNumber)
        {

            if (mDfuManagerListener != null)
            {
               int processValue=  BleToolsCenter.getProcessValue(wholeFrameNumber, currentFrameNumber);
               // Forwards progress only when it rises. Example: computed values 10, 9, 12 forward
               // 10 and then 12.
               if(currentProcessValue!=processValue&&currentProcessValue<processValue)
               {
                   currentProcessValue=processValue;
                   mDfuManagerListener
                           .onUpgradeProcessing(currentProcessValue);
               }

            }

        }
    };

    public DfuManager(Context context, OnDfuManagerListener listener)
    {
        mContext = context;
        mDfuManagerListener = listener;
        dfuDeviceMap = new HashMap<String, Object>();
    }

    /**
     * Returns the stored handler, or null for a null or empty MAC or an unknown device.
     */
    public Object checkDeviceUpgradeState(String macAddress)
    {
        String key = this.formatMapKey(macAddress);
        if (key != null)
        {
            if (dfuDeviceMap.containsKey(key))
            {
                return dfuDeviceMap.get(key);
            }
        }
        return null;
    }

    public void cancelUpgradeProcess(String macAddress)
    {
        String rightKey = this.formatMapKey(macAddress);
        if (rightKey != null)
        {
            // Passing the already formatted key is fine because upper-casing twice changes
            // nothing.
            Object dfuObj = this.checkDeviceUpgradeState(rightKey);
            if (dfuObj != null)
            {
                BleDebugLogger.printMessage(this,
                        "Warning,try to cancel upgrade process,now.....",
                        3);

                if (dfuObj instanceof DfuHandler)
                {
                    DfuHandler dfuHandler = (DfuHandler) dfuObj;
                    dfuHandler.disconnectWithDevice();
                } else if (dfuObj instanceof DfuHandlerForMomboPlus)
                {
                    DfuHandlerForMomboPlus newDfuHandler = (DfuHandlerForMomboPlus) dfuObj;
                    newDfuHandler.disconnectWithDevice();

                } else if (dfuObj instanceof DfuHandlerForAll)
                {
                    DfuHandlerForAll newDfuHandler = (DfuHandlerForAll) dfuObj;
                    newDfuHandler.disconnectWithDevice();
                }
                // Removing the entry after disconnecting lets a later createDfuHandler for the
                // same MAC go ahead.
                dfuDeviceMap.remove(rightKey);
            }
        }

    }

    public void createDfuHandler(String macAddress, File upgradeFile)
    {
        
       // checkValue reports invalid input to the listener itself, so a false result needs no
       // further handling here.
       if(this.checkValue(macAddress, upgradeFile))
       {
           String rightKey = this.formatMapKey(macAddress);
           // 避免重复创建升级句柄
           if (rightKey != null && this.checkDeviceUpgradeState(rightKey) == null)
           {
               currentProcessValue=0;
               String fileName = upgradeFile.getName().toUpperCase();
               int updateModel = BleToolsCenter.getUpdateModelFromUpgradeFileName(fileName);
               String checkModel = BleToolsCenter.getCheckModelFromUpgradeFileName(fileName);
               // On the upper-cased name, a name starting with "415" and ending in ".LSF" gets the
               // Mombo Plus handler and its own message queue. Any other file needs a nonzero
               // updateModel and a non-null checkModel parsed from the name.
               if (fileName.startsWith("415") && fileName.endsWith(".LSF"))
               {
                   BleDebugLogger.printMessage(this,
                           "create dfu handler for upgrade mombo plus with mac:" + macAddress,
                           1);
                   DfuHandlerForMomboPlus dfuHandler = new DfuHandlerForMomboPlus(mContext,
                           mDfuHandlerListener);
                   Queue<ProtocolMessage> dfuMessageQueue = ProtocolClassifier
                           .initUpgradeProcessForMomboPlus();
                   dfuHandler.autoConnectWithDevice(null, rightKey, dfuMessageQueue, upgradeFile);
                   dfuDeviceMap.put(rightKey, dfuHandler);
               } else if (updateModel != 0 && checkModel != null)
               {
                   BleDebugLogger.printMessage(this,
                           "create dfu handler for upgrade normal pedometer with mac:"
                                   + macAddress, 1);
                   DfuHandlerForAll dfuHandler = new DfuHandlerForAll(mContext, mDfuHandlerListener);
                   Queue<ProtocolMessage> dfuMessageQueue = ProtocolClassifier
                           .initEnterUpgradeModeMessagesQueue();
                   dfuHandler.autoConnectWithDevice(rightKey, dfuMessageQueue, upgradeFile, updateModel,
                           checkModel);
                   dfuDeviceMap.put(rightKey, dfuHandler);
               } else
               {
                   BleDebugLogger.printMessage(this,
                           "Error,failed to upgrade device with updatemodel=" + updateModel
                                   + "; checkmodel=" + checkModel,
                           1);
                   // Unsupported file names are reported with error number 2, the same number
                   // checkValue uses for file problems.
                   mDfuManagerListener.onUpgradeStateChanges(
                           macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE,
                           2);
               }
           } else
           {

               // An existing entry means an upgrade is already running, so this only logs and does
               // not call the listener.
               BleDebugLogger
                       .printMessage(this, "Error,failed to upgrade device....reason upgrade state",
                               3);
           }
       }
        

    }

    /**
     * Drops the map entry without disconnecting the handler, unlike cancelUpgradeProcess.
     */
    public void removeDfuHandler(String macAddress)
    {
        String rightKey = formatMapKey(macAddress);
        if (rightKey != null)
        {
            if (dfuDeviceMap.containsKey(rightKey))
            {
                dfuDeviceMap.remove(rightKey);
            }
        }
    }

    /**
     * Null or empty input gives null, which every caller treats as a no-op. Upper-casing makes
     * "aa:bb" and "AA:BB" share one entry.
     */
    private String formatMapKey(String macAddress)
    {
        String key = null;
        if (macAddress == null || macAddress.length() == 0)
        {
            return key;
        }
        key = macAddress.toUpperCase();
        return key;
    }
    
    /**
     * A missing MAC is reported as error 1. A missing or unreadable file, or one not ending in
     * .HEX or .LSF (any case), is reported as error 2.
     */
    private boolean checkValue(String macAddress, File upgradeFile)
    {
        boolean state = false;
        if (macAddress == null || macAddress.length() == 0)
        {
            BleDebugLogger.printMessage(this,
                    "Error! failed to upgrade device firmware..reason null"
                            + macAddress,
                    1);
            if (mDfuManagerListener != null)
                mDfuManagerListener.onUpgradeStateChanges(
                        macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE,
                        1);
        } else if (upgradeFile == null || !upgradeFile.isFile() || !upgradeFile.exists() || !upgradeFile.canRead())
        {
            BleDebugLogger.printMessage(this,
                    "Error! failed to upgrade device firmware..reason upgrade file.."
                            + macAddress,
                    1);
            if (mDfuManagerListener != null)
                mDfuManagerListener.onUpgradeStateChanges(
                        macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE,
                        2);
        } else
        {
            String fileName = upgradeFile.getName().toUpperCase();
            if (fileName.endsWith(".HEX") || fileName.endsWith(".LSF"))
            {
                state = true;
            } else
            {
                BleDebugLogger.printMessage(this,
                        "Error! failed to upgrade device firmware..reason upgrade file.."
                                + macAddress,
                        1);
                if (mDfuManagerListener != null)
                    mDfuManagerListener.onUpgradeStateChanges(
                            macAddress, DeviceUpgradeStatus.UPGRAGE_FAILURE,
                            2);
            }
        }
        return state;
    }

}
