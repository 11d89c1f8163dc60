/*
 * Debug logging for the BLE layer: printMessage filters messages by level and a permission key,
 * then hands them to an optional listener and to logcat, while a background HandlerThread formats
 * selected messages and appends them to a text log file. initHandlerThread must run before
 * initBlelogFilesFormat, because the latter posts a delete request to the handler that the former
 * creates. The log file's path is stored in shared preferences under a key built from the account
 * and app version, so later writes append to that file for as long as it exists. All state is
 * static and shared by every caller.
 */
package com.calrovia.ble.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.commom.BleToolsCenter;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BleDebugLogger {
	/**
	 * Stack frame index read by getCurrentMethodName; getCallerMethodName reads the frame one
	 * position deeper.
	 */
	private static int CLIENT_CODE_STACK_INDEX;
	public static final String KEY_BLUETOOTH_LOG_FILES = BleDebugLogger.class.getName();
	/**
	 * Level 3 is printed only on the path where the permission key matches, and there it goes
	 * through Log.e; levels 1 and 2 go through Log.i on that path.
	 */
	public final static int DEBUG_LEVEL_GENERAL = 1;
	public final static int DEBUG_LEVEL_ADVANCED = 2;
    public final static int DEBUG_LEVEL_SUPREME = 3;
	/**
	 * These codes travel in Message.arg1, not Message.what, and
	 * ResponsePacketHandler.handleMessage switches on them.
	 */
	private static final int MSG_WRITE_LOG_MESSAGE_TO_FILE = 1;
	private static final int MSG_DELETE_LOG_MESSAGE_TO_FILE = 2;
	private static final int MSG_UPLOAD_FILE = 3;
	private static final String DEFAULT_LOG_FILE_PATH = "Calrovia";
	private static Handler bleLogMessageHandler;
	private static HandlerThread bleLogMessageHandlerThread;
	private static Context mAppContxt;
	/**
	 * This pattern always yields 19 characters, and checkFileTimeLimit depends on that width when
	 * it cuts the timestamp out of a file name.
	 */
	private static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static OnDebugMessageListener mDebugMessageListener;
	/**
	 * printMessage compares this value with its privileged key; any other value limits output to
	 * the levels held in debugLevel.
	 */
	private static String permissions = "test";
	private static String logFilePath;
	/**
	 * Levels allowed on the non-privileged path; the static block adds 1 and 2, so level 3 is
	 * dropped unless the key matches.
	 */
	private static List<Integer> debugLevel = new ArrayList<Integer>();
	/**
	 * Makes sure logTime is taken only from the first initBlelogFilesFormat call, so a later
	 * re-init keeps the same timestamp in the file name.
	 */
	private static boolean onlyOnce = false;
	/**
	 * Prefix of the generated file name; writeMessageToSDCard joins it with fileName, a space,
	 * logTime and ").txt".
	 */
	private static String filePath = "/LSBLE-log(";
	private static String currentAccount = "test_account";
	private static String currentAppVersion;
	private static String logTime;
	private static boolean writePermission = true;
	private static boolean enablePrintln = true;
	/**
	 * The error counters below are all set back to zero by initBlelogFilesFormat.
	 */
	private static int scanErrorCount;
	private static int connectErrorCount;
	private static int discoverServiceErrorCount;
	private static int setNotifyErrorCount;
	private static int readInfoErrorCount;
	private static int pushMsgErrorCount;
	private static int crcErrorCount;
	private static int pushCallMsgErrorCount;
	private static int abnormalDisconnectCount;
	private static String fileName = "unknown";
	static {
		debugLevel.add(DEBUG_LEVEL_GENERAL);
		debugLevel.add(DEBUG_LEVEL_ADVANCED);
	}
	private BleDebugLogger() {
	}

	/**
	 * The listener gets the raw message on the caller's thread, before logcat, whenever
	 * printMessage lets the message through.
	 */
	public static void setOnDebugMessageListener(OnDebugMessageListener debugMessageListener) {
		BleDebugLogger.mDebugMessageListener = debugMessageListener;
	}

	public static void cancelPrintMessage() {
		enablePrintln = false;
	}

	public static void openPrintMessage() {
		enablePrintln = true;
	}

	/**
	 * On the privileged path the listener is called for any level, but logcat only prints levels 1
	 * to 3. Otherwise a level must be in debugLevel: with the defaults, level 2 goes to the
	 * listener and Log.d, and level 3 is dropped completely. Nothing is printed while
	 * enablePrintln is false.
	 */
	public static void printMessage(Object object, String message, int level) {
		if (enablePrintln) {
			if (getPermissions().equals("CalroviaBluetooth")) {
				if (mDebugMessageListener != null) {
					mDebugMessageListener.onReceiveDebugMessage(message);
				}
				if (level == 1) {
					Log.i(getMessageLocation(object), message);
				}
				if (level == 2) {
					Log.i(getMessageLocation(object), message);
				}
				if (level == 3) {
					Log.e(getMessageLocation(object), message);
				}
			} else if (debugLevel.contains(level)) {
				if (mDebugMessageListener != null) {
					mDebugMessageListener.onReceiveDebugMessage(message);
				}
				Log.d(getMessageLocation(object), message);
			}
		}
	}

	/**
	 * Must run before initBlelogFilesFormat, because bleLogMessageHandler is only created here and
	 * the background work runs on this thread's looper.
	 */
	public static void initHandlerThread(Context appContext) {
		mAppContxt = appContext;
		bleLogMessageHandlerThread = new HandlerThread("BleLogHandler");
		bleLogMessageHandlerThread.start();
		bleLogMessageHandler = new ResponsePacketHandler(bleLogMessageHandlerThread.getLooper());
	}

	/**
	 * Stores the directory, account and version that later file lookups use, and resets the error
	 * counters. It then queues a request on the background thread to delete existing log files.
	 */
	public static void initBlelogFilesFormat(String filePath, String account, String appVersion, String time) {
		logFilePath = filePath;
		currentAccount = account;
		currentAppVersion = appVersion;
		scanErrorCount = 0;
		connectErrorCount = 0;
		discoverServiceErrorCount = 0;
		setNotifyErrorCount = 0;
		readInfoErrorCount = 0;
		pushMsgErrorCount = 0;
		pushCallMsgErrorCount = 0;
		crcErrorCount = 0;
		abnormalDisconnectCount = 0;
		if (!onlyOnce) {
			logTime = time;
			onlyOnce = true;
		}
		// Because the deletion is queued, it runs after any messages already waiting in the
		// handler, not at once.
		Message msg = bleLogMessageHandler.obtainMessage();
		msg.arg1 = MSG_DELETE_LOG_MESSAGE_TO_FILE;
		bleLogMessageHandler.sendMessage(msg);
	}

	public static void setPermissions(String key) {
		permissions = key;
	}

	public static void writeMessageToFiles(boolean enable) {
		writePermission = enable;
	}

	/**
	 * Runs on the background HandlerThread, so file formatting and disk I/O stay off the caller's
	 * thread.
	 */
	private static class ResponsePacketHandler extends Handler {
		public ResponsePacketHandler(Looper myLooper) {
            super(myLooper);
        }
        public void handleMessage(Message msg) {
        	switch (msg.arg1) {
            case MSG_WRITE_LOG_MESSAGE_TO_FILE:
            	// Messages whose obj is not a String are ignored.
            	if (msg.obj != null && msg.obj instanceof String) {
            		String info = formatBleLogMessageForTest((String)msg.obj);
            		// Filters out the null returned for unknown prefixes and the empty string
            		// returned by the "Current Login Account" branch, which has already written
            		// its own lines.
            		if (info != null && info.length() > 0) {
            			writeMessageToSDCard(info);
            		}
            	}
				break;
			case MSG_DELETE_LOG_MESSAGE_TO_FILE:
				deleteLogFiles("");
				break;
			case MSG_UPLOAD_FILE:
                // An upload happens only when shared preferences name a file that still exists on
                // disk.
                File targetFile = getTargetFileFromSharedPreferences();
                if (targetFile != null) {
                    BleLogFile.doFileUpload(targetFile);
                }
				break;

			default:
				break;
			}
        }
		/**
		 * Reports whether a log file's embedded creation time is three or more whole days old. It
		 * returns false when the name lacks the prefix or a ")", or on any exception.
		 */
		private boolean checkFileTimeLimit(File logFile) {
			boolean isNewFile = false;
			try {
				if (logFile != null && logFile.getName() != null) {
					String tempName = logFile.getName().toString();
					if (tempName.startsWith("LSBLE-log")) {
						if (tempName.indexOf(")") != -1) {
							int timeIndex = tempName.indexOf(")");
							// Takes the 19 characters just before the first ")". For
							// "LSBLE-log(unknown T).txt" that is exactly the timestamp T written
							// by defaultDateFormat.
							String editTime = tempName.substring(timeIndex - 19, timeIndex);
							System.err.println("log 文件创建时间=" + editTime);
							long currentTime = System.currentTimeMillis()/1000;
                            isNewFile = isNewRecordFile(getTimeFromString(editTime), currentTime);
						}
					}
				}
			} catch (Exception e) {
			}
			return isNewFile;
		}
    }

	/**
	 * Returns epoch seconds, or 0 when parsing fails, so an unparsable name counts as very old.
	 */
	private static long getTimeFromString(String date) {
		Date startDate = null;
		try {
			startDate = defaultDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (startDate != null) ? startDate.getTime()/1000 : 0;
	}

	/**
	 * Whole days by integer division: a gap of 259199 seconds gives 2 and false, while 259200
	 * gives 3 and true.
	 */
	private static boolean isNewRecordFile(long startUtc, long endUtc) {
		int day = (int) ((endUtc - startUtc) / (60 * 60 * 24));
		return (day >= 3);
	}

	/**
	 * Chooses a layout from the message prefix and returns null for messages to skip. Branches are
	 * tested in order, so a message matching an earlier prefix list never reaches a later branch.
	 */
	private static String formatBleLogMessageForTest(String message) {
		StringBuffer strBuffer = new StringBuffer();
		String time = defaultDateFormat.format(new Date(System.currentTimeMillis()));
		if (message.startsWith("source notify characteristic")
				|| message.startsWith("current discovered service")
				|| message.startsWith("try to connect device with address")
				|| message.startsWith("try to connect target device")
				|| message.startsWith("enable service's characteristic")
				|| message.startsWith("no enable this characteristic")
				|| message.startsWith("Data Parse Results") 
				|| message.startsWith("App接收到的数据包")
				|| message.startsWith("on gatt connect state change")
				|| message.startsWith("[PedometerHandler] receive push info update")
				|| message.startsWith("next step is")
				|| message.startsWith("Receive Phone State Change")
				|| message.startsWith("read characteristic number")
				|| message.startsWith("onCharacteristicRead")
				|| message.startsWith("Application statuc change...")
				|| message.startsWith("successfully to stop data receive service...")
				|| message.startsWith("conncect again with target address:")
				|| message.startsWith("add measure device")
				|| message.startsWith("write success with status")
				|| message.startsWith("next response package is")
				|| message.startsWith("SDK Version")
				|| message.startsWith("No permission to send call message to device")
				|| message.startsWith("put response packet to queue")
				|| message.startsWith("Done")
				|| message.startsWith("No permission to push message")
				|| message.startsWith("Warning")
				|| message.startsWith("Clear...")
				|| message.startsWith("set status is working")
				|| message.startsWith("Write call message")
				|| message.startsWith("Error")
				|| message.startsWith("Upgrade Process")
				|| message.startsWith("start up data receive success")
				|| message.startsWith("success to start scanning")
				|| message.startsWith("stop scanning..")
				|| message.startsWith("Close")
				|| message.startsWith("cancel connection")) {
			// No trailing line break is added here; writeMessageToSDCard appends one CRLF per
			// call.
			strBuffer.append("[" + time + "] :");
			strBuffer.append(message);
		} else if (message.startsWith("Success to set notify or indicate in")
				|| message.startsWith("Try")
                || message.startsWith("add bluetooth obj")
                || message.startsWith("Callback ConnectSate")) {
			strBuffer.append("[" + time + "] :");
			strBuffer.append(message);
			strBuffer.append("\r\n");
		} else if (message.startsWith("App message ")) {
				strBuffer.append("\r\n");
				strBuffer.append("[" + time + "] :");
				strBuffer.append(message);
				strBuffer.append("\r\n");
		} else if (message.startsWith("Current Login Account")) {
			// Writes three lines straight to the file and leaves the buffer empty, so the method
			// returns "" and the handler writes nothing more.
			writeMessageToSDCard("--------------------------------");
			writeMessageToSDCard(message);
			writeMessageToSDCard("--------------------------------");
		} else if (message.startsWith("Callback >> ")) {
			strBuffer.append("---------------------------\r\n");
			strBuffer.append("[" + time + "] :");
			strBuffer.append(message + "\r\n");
			strBuffer.append("---------------------------\r\n");
		} else if (message.startsWith("write command to characteristic")) {
			strBuffer.append("[" + time + "] :");
			strBuffer.append("App Response:");
			strBuffer.append(message);
		} else if (message.startsWith("undate value from characteristic")) {
			strBuffer.append("[" + time + "] :");
			strBuffer.append("Receive Data From Device:");
			strBuffer.append(message);
		} else if (message.startsWith("obj")) {
			strBuffer.append("\r\n");
			strBuffer.append("[" + time + "] :");
			strBuffer.append(message);
			strBuffer.append("\r\n");
		} else if (message.startsWith("receive data package")) {
			strBuffer.append("\r\n");
			strBuffer.append("[" + time + "] :");
			// Packets carrying this marker get a visible error header above the message.
			if (message.contains("isVerified=false")) {
				strBuffer.append("Error Data Package=======\r\n");
				strBuffer.append(message);
			} else {
				strBuffer.append(message);
			}
			strBuffer.append("\r\n");
		} else if (message.startsWith("Error! failed to receive data packet...")){
			strBuffer.append("[" + time + "] :");
			strBuffer.append("CRC Error:>>>>>>>>>>>>>>\r\n");
			strBuffer.append(message);
		} else {
			return null;
		}
		return strBuffer.toString();
	}
	
	/**
	 * Keeps "App message " lines only while no stored log file exists, and always keeps "Test
	 * Deivce" lines; anything else returns null.
	 */
	private static String formatBleLogMessage(String message) {
		StringBuffer strBuffer = new StringBuffer();
		defaultDateFormat.format(new Date(System.currentTimeMillis()));
		if (message.startsWith("App message ") && getTargetFileFromSharedPreferences() == null) {
			strBuffer.append(message);
		} else if (message.startsWith("Test Deivce")) {
			strBuffer.append(message);
		} else {
			return null;
		}
		return strBuffer.toString();
	}

	/**
	 * Lists the external storage root with a name filter and prints matching names to standard
	 * error; no file is removed here.
	 */
	private static void deleteOldLogFiles(String targetFilePath) {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (file != null) {
				String[] list = file.list(new FilenameFilter() {
                    
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.matches("LSBLE-log+");
                    }
                });
				for (String fileName : list) {
					System.err.println("Test =======>>"+fileName);
				}
			}
		} catch (Exception e) {
		} 
	}
	
	/**
	 * Deletes every entry whose name starts with "LSBLE-log" in the chosen log directory and
	 * returns true in every case. After this, the stored path points at a missing file, so the
	 * next write creates the file again.
	 */
	private static boolean deleteLogFiles(String targetFilePath) {
		try {
			File delFilePath;
			// logFilePath is used only when it names an existing directory; otherwise the default
			// directory from BleToolsCenter is used.
			if (logFilePath != null) {
				File savePath = new File(logFilePath);
				if (savePath != null && savePath.isDirectory()) {
					delFilePath = savePath;
		        } else {
		        	delFilePath = new File(BleToolsCenter.createPortraitUrl(mAppContxt, DEFAULT_LOG_FILE_PATH));
		        }
			} else {
				delFilePath = new File(BleToolsCenter.createPortraitUrl(mAppContxt, DEFAULT_LOG_FILE_PATH));
			}
			
			if (delFilePath != null) {
				File[] targetFiles = delFilePath.listFiles();
				if (targetFiles != null && targetFiles.length > 0) {
					for (int i = 0; i < targetFiles.length; i++) {
						if (targetFiles[i] !=null) {
							if (targetFiles[i].getName() != null && targetFiles[i].getName().toString().startsWith("LSBLE-log")) {
								targetFiles[i].delete();
							}
						}
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the first entry in the default directory whose name has the log prefix, or null. The
	 * choice follows the order listFiles returns.
	 */
	private static File getTargetFileForTest() {
		File file = null;
		File file1 = new File(BleToolsCenter.createPortraitUrl(mAppContxt, DEFAULT_LOG_FILE_PATH));
		if (file1 != null) {
			File[] targetFiles = file1.listFiles();
			if (targetFiles != null && targetFiles.length > 0) {
				for (int i = 0; i < targetFiles.length; i++) {
					if (targetFiles[i] !=null) {
						if (targetFiles[i].getName() != null && targetFiles[i].getName().toString().startsWith("LSBLE-log")) {
							return targetFiles[i];
						}
					}
				}
			}
		}
		return file;
	}

	/**
	 * Returns null when no path is stored, when the stored file no longer exists, or when the
	 * lookup throws.
	 */
	private static File getTargetFileFromSharedPreferences() {
        File logFile = null;
        try {
            // The key joins the account and app version with no separator, for example
            // "test_account" followed by the version string.
            String fileKey = new StringBuilder(String.valueOf(currentAccount)).append(BleToolsCenter.getAppVersion(mAppContxt)).toString();
            String targetFileName = BleToolsCenter.readFromSharedPreferences(mAppContxt, fileKey);
            if (targetFileName != null && targetFileName.length() > 0) {
                logFile = new File(targetFileName);
                if (logFile == null || !logFile.exists()) {
                    logFile = null;
                }
            }
        } catch (Exception e) {
        }
        return logFile;
    }
	
	/**
	 * Appends one line to the current log file, creating it and recording its path when none is
	 * stored. All writes for one account and version go to a single file.
	 */
	private static void writeMessageToSDCard(String message) {
		File saveingFile = getTargetFileFromSharedPreferences();
		if (saveingFile == null) {
			// Gives a timestamp when init never supplied one, so the file name is never built from
			// a null time.
			if (logTime == null || logTime.length() == 0) {
				logTime = defaultDateFormat.format(new Date(System.currentTimeMillis()));
			}
			// With the default fileName and timestamp T this builds "/LSBLE-log(unknown T).txt",
			// the layout that checkFileTimeLimit parses.
			String tempFilePath = new StringBuilder(String.valueOf(filePath)).append(fileName).append(" ")
					.append(logTime).append(").txt").toString();
			if (logFilePath != null) {
				File savePath = new File(logFilePath);
				if (savePath != null && savePath.isDirectory()) {
		        	saveingFile = new File(logFilePath, tempFilePath);
		        } else {
		        	 saveingFile = new File(BleToolsCenter.createPortraitUrl(mAppContxt, DEFAULT_LOG_FILE_PATH), tempFilePath);
		        }
			} else {
				saveingFile = new File(BleToolsCenter.createPortraitUrl(mAppContxt, DEFAULT_LOG_FILE_PATH), tempFilePath);
			}
			String fileKey = new StringBuilder(String.valueOf(currentAccount)).append(BleToolsCenter.getAppVersion(mAppContxt)).toString();
			// Recording the absolute path makes later calls reuse this file rather than build a
			// new name.
			BleToolsCenter.saveToSharedPreferences(mAppContxt, fileKey, saveingFile.getAbsolutePath());
		}
		try {
            if (!saveingFile.exists()) {
            	saveingFile.createNewFile();
            	System.out.println("create log file path ="+saveingFile.getAbsolutePath());
            }
            // Opens in append mode, so earlier content stays; each message gets a CRLF terminator.
            FileWriter writer = new FileWriter(saveingFile, true);
            writer.write(new StringBuilder(String.valueOf(message)).append("\r\n").toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Writes only while external storage is mounted. A start record carries time, address and flow
	 * inside star lines, while any other record has just a star line and the flow.
	 */
	private static void writeConnectInfoToFiles(String address, String currentWorkingFlow, boolean isStart) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			StringBuffer stringBuffer = new StringBuffer();
			if (isStart) {
				String time = defaultDateFormat.format(new Date(System.currentTimeMillis()));
				stringBuffer.append("********************************\r\n");
				stringBuffer.append("Recording Time : " + time + "\r\n");
				stringBuffer.append("Mac Address : " + address + "\r\n");
				stringBuffer.append("Connect Msg : " + currentWorkingFlow + "\r\n");
				stringBuffer.append("********************************\r\n");
			} else {
				stringBuffer.append("********************************\r\n");
				stringBuffer.append("Connect Msg : " + currentWorkingFlow + "\r\n");
			}
			writeMessageToSDCard(stringBuffer.toString());
		}
	}

	/**
	 * Writes a star-framed block with the device type, raw data and parsed data when external
	 * storage is mounted; no time is included.
	 */
	private static void writeMeasuredSourceDataToFiles(String deviceType,
			String sourceData, String parsedData) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			StringBuffer stringBuffer = new StringBuffer();
			defaultDateFormat.format(new Date(System.currentTimeMillis()));
			stringBuffer.append("********************************\r\n");
			stringBuffer.append("DeviceType : " + deviceType + "\r\n");
			stringBuffer.append("SourceData : " + sourceData + "\r\n");
			stringBuffer.append("Parsed Data :" + parsedData + "\r\n");
			stringBuffer.append("********************************\r\n");
			writeMessageToSDCard(stringBuffer.toString());
		}
	}

	/**
	 * Writes a star-framed block with time, command code, address and raw data when external
	 * storage is mounted.
	 */
	private static void writeCommandStringToFiles(String commandCode, String sourceData, String address) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String time = defaultDateFormat.format(new Date(System.currentTimeMillis()));
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("********************************\r\n");
			stringBuffer.append("Recording Time : " + time + "\r\n");
			stringBuffer.append("CommandCode :" + commandCode + "\r\n");
			stringBuffer.append("Mac Address : " + address + "\r\n");
			stringBuffer.append("SourceData : " + sourceData + "\r\n");
			stringBuffer.append("********************************\r\n");
			writeMessageToSDCard(stringBuffer.toString());
		}
	}

	/**
	 * Every logcat line uses this fixed tag whatever object is passed.
	 */
	private static String getMessageLocation(Object object) {
		return "LS-BLE";
	}

	/**
	 * Picks the method name at CLIENT_CODE_STACK_INDEX in the current thread's stack trace.
	 */
	private static String getCurrentMethodName() {
		return Thread.currentThread().getStackTrace()[CLIENT_CODE_STACK_INDEX].getMethodName();
	}

	private static String getCallerMethodName() {
		return Thread.currentThread().getStackTrace()[CLIENT_CODE_STACK_INDEX + 1].getMethodName();
	}

	private static String getPermissions() {
		return permissions;
	}
}
