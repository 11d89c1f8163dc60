/*
 * Static helpers for a Bluetooth LE device layer. They cover phone and app details,
 * shared-preference storage, hex, byte and MAC-address conversions, and parsing of scan records
 * into service UUIDs, local names and broadcast ids. They map service UUIDs to protocol and
 * device-type strings, decide which config info may be queried or pushed for a protocol, compute
 * CRC values, look up contact names, and turn received packets into bean objects. A scan typically
 * runs parseGattServicesUUID, then parseDeviceProtocolType and parseDeviceType, then
 * parseBroadcastName; received bytes go through parseDataPackage, getCommandCode and then
 * parseInObject. The only shared state is the static profile table, which every UUID-to-protocol
 * or UUID-to-type lookup reads.
 */
package com.calrovia.ble.commom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.connector.GattCharacteristic;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.log.PhoneMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.common.DeviceDataPackage;
import com.calrovia.ble.raw.DataWrapper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
@SuppressLint("DefaultLocale")
public class BleToolsCenter {

	/**
	 * Profile table shared by every protocol and device-type lookup in this class. It is created
	 * once when the class loads, so all callers see the same UUID lists.
	 */
	private static LsDeviceProfiles lsDeviceProperty = LsDeviceProfiles.newInstance();

	// 日期格式：年月日
	public final static String DATE_FORMAT_YEAR_MONTH_DAY = "yyyyMMdd";
	/**
	 * 升级操作 bootLoader
	 */
	protected static final int UPDATE_MODEL_BOOTLOADER = 0x01;
	/**
	 * 升级操作 soft_device
	 */
	protected static final int UPDATE_MODEL_SOFT_DEVICE = 0x02;
	/**
	 * 升级 application
	 */
	protected static final int UPDATE_MODEL_APPLICATION = 0x04;

	/**
	 * Private so the class is never instantiated; every member is reached statically.
	 */
	private BleToolsCenter() {
	}

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	public static PhoneMessage getPhoneMessage() {
		// Builds a fresh object from the current Build fields on every call; nothing is cached
		// between calls.
		PhoneMessage message = new PhoneMessage();
		// 手机厂商
		String brand = Build.BRAND;
		message.setBrand(brand);

		// os 版本
		message.setOsVersion(Build.VERSION.RELEASE);

		// api
		message.setSdkVersion(Build.VERSION.SDK_INT);

		// model
		String model = Build.MODEL;
		message.setModel(model);

		// product
		String product = Build.PRODUCT;
		message.setProduct(product);

		return message;
	}

	/**
	 * Command version that unlocks config queries: checkQueryConfigPermission compares it
	 * case-insensitively, so "aa01" also matches.
	 */
	private static final String COMMAND_VERSION = "AA01";

	/**
	 * 生成头像存放路径
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String createPortraitUrl(Context context, String filePath) {
		// Stays empty if anything in the try block throws, so callers must treat "" as failure.
		// Example: with storage mounted and filePath "portrait", the result is the external
		// storage root, then "portrait", then a trailing separator.
		String url = "";
		try {
			// Only the mounted state selects external storage; any other state falls back to the
			// app's private files directory.
			boolean sdCardWriteAble = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			StringBuffer buffer = new StringBuffer();

			if (sdCardWriteAble) {
				buffer.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
			} else {
				buffer.append(context.getFilesDir().getAbsolutePath() + File.separator);
			}

			buffer.append(filePath + File.separator);

			// The directory is created here when missing, so the returned path can be used as a
			// folder prefix straight away.
			File file = new File(buffer.toString());
			if (!file.exists()) {
				file.mkdirs();
				System.err.println("sky-test,create file path >>" + buffer.toString());
			}
			url = buffer.toString();
		} catch (Exception e) {

		}

		return url;
	}

	/**
	 * 转换地址（返回的地址带：号）xxxxxx->XX:XX:XX
	 * 
	 * @param mac
	 * @return
	 */
	public static String formatStringWithMacAddress(String mac) {

		// A null input is returned as null. Text that already contains a colon is only uppercased;
		// otherwise it is cut into two-character pairs joined by colons, e.g. "a1b2c3" becomes
		// "A1:B2:C3". The loop runs length/2 times, so with an odd length the last character is
		// dropped.
		if (mac != null) {
			String tempMac = "";
			String macAddress = mac;
			if (macAddress.contains(":")) {
				tempMac = macAddress;
			} else {
				for (int i = 0; i < macAddress.length() / 2; i++) {
					// Every pair except the last gets a trailing colon, so the result has no colon
					// at either end.
					if (i != macAddress.length() / 2 - 1) {
						tempMac = tempMac + macAddress.substring(i * 2, (i + 1) * 2) + ":";
					} else {
						tempMac = tempMac + macAddress.substring(i * 2, (i + 1) * 2);
					}
				}
			}
			macAddress = tempMac.toUpperCase();
			mac = macAddress;
		}

		return mac;
	}

	/**
	 * 判断是否为可更新的的设备
	 * 
	 * @param broadcastName
	 * @return
	 */
	public static boolean isUpgradeModelDevice(String broadcastName) {
		return broadcastName != null && broadcastName.length() > 0 && (broadcastName.startsWith("LsD") || broadcastName.startsWith("LsDfu"));
	}

	/**
	 * 从更新文件名中获取校验型号
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getCheckModelFromUpgradeFileName(String fileName) {
		String mCheckModel = null;
		// Takes the text from index 2 up to the first underscore. The name must contain an
		// underscore at index 2 or later, or substring throws.
		if (fileName != null && fileName.length() > 2) {
			String checkModel = fileName.substring(2, fileName.indexOf("_"));
			if ("".equals(checkModel)) {
				mCheckModel = null;
			} else {
				// Pads with four spaces and cuts to four characters, so the model is always
				// exactly four long: "LSAB_x" gives "AB  " and "LSABCDEF_x" gives "ABCD".
				mCheckModel = (checkModel + "    ").substring(0, 4);
			}
		}
		return mCheckModel;
	}

	/**
	 * 获取更新文件的 更新模式
	 * 
	 * @param fileName
	 * @return
	 */
	public static int getUpdateModelFromUpgradeFileName(String fileName) {
		// Returns 0 for a null name, for names of two characters or fewer, and for any prefix
		// other than the three listed. The three mode values 1, 2 and 4 are separate bits.
		int mUpdateModel = 0x00;
		if (fileName != null && fileName.length() > 2) {
			// The prefix check is case-sensitive, so "ls" does not count as "LS".
			String updateModel = fileName.substring(0, 2);
			if ("LS".equals(updateModel)) {
				// 全量升级模式 application
				mUpdateModel = UPDATE_MODEL_APPLICATION;
			} else if ("SD".equals(updateModel)) {
				// SOFT DEVICE
				mUpdateModel = UPDATE_MODEL_SOFT_DEVICE;
			} else if ("BL".equals(updateModel)) {
				// BOOT LOADER
				mUpdateModel = UPDATE_MODEL_BOOTLOADER;
			}
		}
		return mUpdateModel;
	}

	/**
	 * 格式化map key值类型
	 * 
	 * @param key
	 * @return
	 */
	public static String formatMapKey(String key) {
		// Uppercasing makes "aa:bb" and "AA:BB" the same map key; null or empty input gives null
		// rather than an empty key.
		String mapKey = null;
		if (key != null && key.length() > 0) {
			mapKey = key.toUpperCase();
		}
		return mapKey;
	}

	/**
	 * 从sp 里面读取内容
	 * 
	 * @param appContext
	 * @param key
	 * @return
	 */
	public static String readFromSharedPreferences(Context appContext, String key) {
		// Returns null when the context or key is missing, or when the key has never been saved.
		String value = null;

		// 如果上下文为空,或key 值 为空的情况下, 不处理
		if (!(appContext == null || key == null || key.length() <= 0)) {
			SharedPreferences ps;
			// The preference file is named after the application info's name, the same name
			// saveToSharedPreferences uses, so values written there can be read back here. Mode 0
			// is private mode.
			ps = appContext.getSharedPreferences(appContext.getApplicationInfo().name, 0);
			if (ps != null) {
				value = ps.getString(key, null);
			}
		}

		return value;
	}

	/**
	 * 存储内容到sharedPreferences 中
	 * 
	 * @param appContext
	 * @param key
	 * @param value
	 */
	public static void saveToSharedPreferences(Context appContext, String key, String value) {
		// A null value is refused along with a missing context or key; the refusal is only logged,
		// and nothing is written.
		if (appContext == null || key == null || key.length() <= 0 || value == null) {

			Log.e("sky-Test", "Failed to save content to share preferences,is null...." + key + "; value=" + value + ";context=" + appContext);
		} else {
			SharedPreferences settings = appContext.getSharedPreferences(appContext.getApplicationInfo().name, 0);
			SharedPreferences.Editor ed = settings.edit();
			ed.putString(key, value);
			// commit writes synchronously, so the value is stored when this method returns.
			ed.commit();
		}
	}

	/**
	 * 获取当前时区信息 GMT+XX:XX
	 * 
	 * @return
	 */
	public static String getCurrentTimezoneOffset() {

		// Uses the offset at the current instant, so daylight saving time in effect now is
		// included.
		TimeZone tz = TimeZone.getDefault();
		Calendar c = GregorianCalendar.getInstance(tz);
		int offsetInMillis = tz.getOffset(c.getTimeInMillis());

		// Integer division truncates toward zero, and abs removes the sign from both parts.
		// Example: +19800000 ms gives 5 and 330 % 60 = 30, so "05:30"; -12600000 ms gives -3 and
		// -210 % 60 = -30, so "03:30" with a "-" sign added below.
		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs(offsetInMillis / 60000 % 60));
		offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

		return offset;
	}

	/**
	 * 解析接受到的数据
	 */
	public static DeviceDataPackage parseDataPackage(byte[] writeData, String commandVersion) {

		// Returns null unless the first byte has its top bit set. Layout read here: bytes 0-1 hold
		// the packet serial, byte 3 the frame serial, and the command sits at index 4, or 6 when a
		// command version longer than two characters is given. The array must reach that index, or
		// arraycopy throws.
		DeviceDataPackage copPackage = null;

		// 判断所发送的数据是否包含 2字节的包序号
		if (writeData != null && writeData.length > 0 && BleToolsCenter.isContainsPacketSerialNumber(writeData)) {
			copPackage = new DeviceDataPackage();
			// 包序号的长度为 两字节
			byte[] packetByte = new byte[2];

			// 获得包序号
			System.arraycopy(writeData, 0, packetByte, 0, packetByte.length);
			// The two serial bytes are kept as a four-digit uppercase hex string, e.g. 0x80 0x05
			// becomes "8005".
			copPackage.setPacketSerialNumber(byte2hexString(packetByte));

			// 帧序号的长度为一个字节
			byte[] frameByte = new byte[1];
			// 获得帧序号
			System.arraycopy(writeData, 3, frameByte, 0, frameByte.length);
			copPackage.setFrameSerialNumber(frameByte[0]);

			// 校验 版本信息
			int firstAddr = 0;
			// Example: a version of "AA01" makes firstAddr 2, so the command is read from index 6;
			// a null or two-character version reads it from index 4.
			if (commandVersion == null || commandVersion.length() <= 2) {
				firstAddr = 0;
			} else {
				// 版本占用两个字节
				firstAddr = 2;
			}
			// 命令值的长度为一个字节
			byte[] dataByte = new byte[1];
			System.arraycopy(writeData, 3 + 1 + firstAddr, dataByte, 0, dataByte.length);
			copPackage.setPacketCommand(byte2hexString(dataByte));
		}
		return copPackage;
	}

	/**
	 * 判断数据中是否包含两字节的包序号
	 */
	public static boolean isContainsPacketSerialNumber(byte[] sourceData) {
		// The hex round trip gives the same value as sourceData[0] & 0xFF; a first byte of 0x81
		// returns true and 0x01 returns false. A null array returns false, but an empty one throws
		// on index 0.
		boolean mIsContain = true;

		if (sourceData != null) {
			byte[] byteBit = new byte[] { sourceData[0] };
			// 首字节的值, 用于与0x80进行与运算
			Integer tempValue = Integer.parseInt(byte2hexString(byteBit), 16) & 0xFF;
			if ((tempValue & 0x80) == 0x80) {
				mIsContain = true;
			} else {
				mIsContain = false;
			}
		} else {
			mIsContain = false;
		}

		return mIsContain;
	}

	/**
	 * 判断是否可查询该数据
	 * 
	 * @param protocol
	 * @param commandVersion
	 * @return
	 */
	public static boolean checkQueryConfigPermission(ProtocolType protocol, String commandVersion) {

		// Only protocol A5 combined with version "AA01" may query config; every other pairing is
		// refused.
		boolean hasPermission = false;

		// 判断是否可查询设备指定配置信息
		if (ProtocolType.A5 == protocol && BleToolsCenter.COMMAND_VERSION.equalsIgnoreCase(commandVersion)) {
			hasPermission = true;
		}

		return hasPermission;
	}

	/**
	 * 判断是否可以查询指定的 设备配置信息类型
	 * 
	 * @param protocol
	 * @param serviceType
	 * @return
	 */
	public static boolean checkQueryConfigInfoPermission(ProtocolType protocol, GattServiceType serviceType) {
		// Allowed by default. Protocol refusals are checked before the service type, so a WECHAT
		// protocol on CALL_SERVICE is logged as a protocol refusal.
		boolean hasPermission = true;

		// 判断是否具备查询该配置的 权限
		if ((ProtocolType.WECHAT_PEDOMETER == protocol || ProtocolType.WECHAT_CALL_PEDOMETER == protocol)) {
			hasPermission = false;
			BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,No permission to query config info....reason for protocol:" + protocol, 3);

		} else if (serviceType == GattServiceType.CALL_SERVICE) {
			hasPermission = false;
			BleDebugLogger.printMessage(BleToolsCenter.class, "No permission to query config info...reason for gatt service:" + serviceType, 1);
		}

		return hasPermission;
	}

	/**
	 * 检查推送设备配置信息的权限
	 * 
	 * @param protocol
	 * @param serviceType
	 * @param infoType
	 * @return
	 */
	public static boolean checkUpdatePermission(ProtocolType protocol, GattServiceType serviceType, DeviceConfigInfoType infoType) {

		// Starts as allowed, but any info type not named in one of the branches reaches the final
		// else and is refused. Example: CALL_REMINDER_INFO over A4 is refused, while
		// A5_PEDOMETER_ALARM_CLOCK over WECHAT_CALL_PEDOMETER on a non-call service is allowed.
		boolean hasPermission = true;
		if (infoType == DeviceConfigInfoType.CALL_REMINDER_INFO) {
			if (!(ProtocolType.WECHAT_CALL_PEDOMETER == protocol || ProtocolType.A5 == protocol)) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,no permission to push call reminder to device....:" + protocol, 3);
			}
		} else if (infoType == DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK) {
			if (ProtocolType.WECHAT_PEDOMETER == protocol) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,No permission to push alarm clock to device....:" + protocol, 3);
			} else if (serviceType == GattServiceType.CALL_SERVICE) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning，no permission to push message to device...reason for gatt service:" + serviceType, 1);
			}

		} else if (infoType == DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE) {

			if (ProtocolType.WECHAT_PEDOMETER == protocol) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,No permission to push call message to device....:" + protocol, 3);
			}
		} else if (infoType == DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST || infoType == DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY || infoType == DeviceConfigInfoType.A5_HEART_RATE_DETECTION || infoType == DeviceConfigInfoType.MOMBO_PLUS_ENCOURAGE_INFO || infoType == DeviceConfigInfoType.MOMBO_PLUS_HEART_RATE_RANGE) {
			if (ProtocolType.WECHAT_PEDOMETER == protocol || ProtocolType.WECHAT_CALL_PEDOMETER == protocol) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,No permission to push message(" + infoType + ") to device....reason for protocol:" + protocol, 3);
			} else if (serviceType == GattServiceType.CALL_SERVICE) {
				hasPermission = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,no permission to push message (" + infoType + " ) to device...reason for gatt service:" + serviceType, 1);
			}
		} else {
			hasPermission = false;
			BleDebugLogger.printMessage(BleToolsCenter.class, "Warning,no permission to push message (" + infoType + " ) to device...", 1);
		}

		return hasPermission;
	}

	/**
	 * 获得手机品牌
	 * 
	 * @return
	 */
	public static PhoneBrand getPhoneBrand() {
		// The enum name is lowercased and compared exactly with the raw BRAND, so BRAND "samsung"
		// matches but "Samsung" does not; every other brand gives UNKNOWN.
		PhoneBrand brand = PhoneBrand.UNKNOWN;
		String brandName = android.os.Build.BRAND;

		if (PhoneBrand.SAMSUNG.toString().toLowerCase().equals(brandName)) {
			brand = PhoneBrand.SAMSUNG;
		}
		return brand;
	}

	/**
	 * 获取 App 版本信息
	 * 
	 * @param appConext
	 * @return
	 */
	public static String getAppVersion(Context appConext) {
		// Returns "" when package info cannot be read or an exception is caught, and fixed text
		// when the context is null; otherwise it returns the manifest versionName.
		String appVersion = "";

		if (appConext == null) {
			appVersion = "App Version unknown";
		} else {
			try {
				PackageManager pm = appConext.getPackageManager();

				if (pm != null) {
					PackageInfo pi = pm.getPackageInfo(appConext.getPackageName(), 0);
					if (pi != null) {
						appVersion = pi.versionName;
						int versionCode = pi.versionCode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return appVersion;
	}

	/**
	 * 获取 sdk 版本信息
	 * 
	 * @return
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 计算CRC16
	 * 
	 */
	public static byte[] get_crc16(byte[] bufData) {
		// Byte-wise CRC16 kept as two 8-bit halves, both starting at 0xFF and masked to one byte
		// after each step. An empty array gives {0xFF, 0xFF, 0, 0}; a null array throws at the
		// length check.
		int prevcrc = 0xff; // crc初始值
		int temp, crc, cnt;

		crc = prevcrc;
		for (cnt = 0; cnt < bufData.length; cnt++) {

			// 交换高低字节
			temp = crc;
			crc = prevcrc;
			prevcrc = temp;

			crc = (bufData[cnt] ^ crc) & 0xff;
			// Shifts bind tighter than XOR in Java, so this reads as crc ^ (crc >> 4).
			crc = crc ^ crc >> 4;
			prevcrc = (prevcrc ^ crc << 4);
			temp = crc;
			// temp << 4 << 1 is temp shifted left by five; the line below, (temp << 1) >> 4,
			// equals temp >> 3 for these one-byte values.
			crc = (crc ^ temp << 4 << 1);
			prevcrc = (prevcrc ^ temp << 1 >> 4);

			// 限制为一个字节
			crc = (crc & 0xFF);

			// 限制为一个字节
			prevcrc = (prevcrc & 0xFF);

		}

		// Four bytes are returned: crc first, then prevcrc, then two zero bytes of padding.
		byte[] result = new byte[4];
		result[0] = (byte) crc;
		result[1] = (byte) prevcrc;
		result[2] = 0x00;
		result[3] = 0x00;

		return result;

	}

	/**
	 * 获取进度 百分比
	 * 
	 * @param sumPackage
	 *            升级总包数
	 * @param updatePackage
	 *            当前升级的索引
	 * @return 当前升级百分比
	 */
	public static int getProcessValue(int sumPackage, int updatePackage) {
		// space is the number of packages per percent, so sumPackage must be at least 100 unless
		// updatePackage equals or exceeds it; otherwise the modulo divides by zero.
		int process = 0;
		int space = sumPackage / 100;

		// 最后一包 的百分比为100
		if (sumPackage == updatePackage) {
			process = 100;
		}
		// 判断当前升级的包索引值不能大于总数
		else if (updatePackage <= sumPackage) {

			// 判断当前值 对100求余,看区间值位置
			int psRemainder = updatePackage % space;
			if (psRemainder < space) {

				// Example: 1000 total with index 250 gives space 10 and 25%. With 1050 total,
				// index 1000 gives 100 and is held to 99 because it is not the last package.
				int result = updatePackage / space;
				if (result == 100) {
					process = 99;
				} else if (result > 100) {
					process = 99;
				} else {
					process = result;
				}
			}
		}
		// 索引值大于总数时, 百分比为100
		else {
			process = 100;
		}

		return process;
	}

	/**
	 * 格式化 GATT服务
	 * 
	 * @param notifyCharacterQueue
	 * @return
	 */
	public static String formatGattServiceValue(Queue<GattCharacteristic> notifyCharacterQueue) {

		// Null or empty input gives null. Otherwise it returns "Service(...)-Character(...)" with
		// four-character short ids in first-seen order and duplicates dropped, e.g.
		// "Service(A500)-Character(A501,A502)".
		String str = null;
		if (notifyCharacterQueue != null && notifyCharacterQueue.size() > 0) {
			StringBuffer strBuffer = new StringBuffer();
			List<String> services = new ArrayList<String>();
			List<String> characteristic = new ArrayList<String>();
			for (GattCharacteristic gattCharacteristic : notifyCharacterQueue) {
				String serviceName = getLogogram(gattCharacteristic.getServiceUUID());
				String characterName = getLogogram(gattCharacteristic.getCharacterUUID());

				// A characteristic is recorded once even when it appears under several services,
				// because the characteristic list is checked in both branches.
				if (services.contains(serviceName)) {
					// 部署特征
					if (!characteristic.contains(characterName)) {
						characteristic.add(characterName);
					}
				} else {
					// 布署要服务
					services.add(serviceName);

					// 布署特征
					if (!characteristic.contains(characterName)) {
						characteristic.add(characterName);
					}
				}
			}

			strBuffer.append("Service(");
			strBuffer.append(formatUuidString(services));
			strBuffer.append(")");
			strBuffer.append("-");
			strBuffer.append("Character(");
			strBuffer.append(formatUuidString(characteristic));
			strBuffer.append(")");

			str = strBuffer.toString();
		}

		return str;
	}

	/**
	 * 获取UUID字符串值
	 * 
	 * @param uuidNames
	 * @return
	 */
	public static String formatUuidString(List<String> uuidNames) {
		// Joins with commas and strips the final comma, so ["A","B"] gives "A,B" and an empty list
		// gives "". A null list throws.
		StringBuffer strBuffer = new StringBuffer();

		if (uuidNames.size() > 0) {
			for (String str : uuidNames) {
				strBuffer.append(str);
				strBuffer.append(",");
			}
		}
		String strValue = strBuffer.toString();
		if (strValue.lastIndexOf(",") != -1) {
			strValue = strValue.substring(0, strValue.lastIndexOf(","));
		}
		return strValue;
	}

	/**
	 * 格式化service值
	 * 
	 * @param services
	 * @return
	 */
	public static String formatServiceValue(List<UUID> services) {
		// Every UUID is followed by a comma, and the last comma stays before the closing bracket.
		// Example: A500, A500, 180A gives "[ A500,180A, ]". Null or empty input gives "[ NULL ]"
		// because of the final uppercase.
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("[ ");
		if (services != null && services.size() > 0) {
			boolean isSameService = false;
			for (UUID uuid : services) {
				String uuidValue = BleToolsCenter.getLogogram(uuid);
				// After the first A500 has been printed, later A500 entries are skipped; repeats
				// of other ids are still printed.
				if (!isSameService || !"A500".equalsIgnoreCase(uuidValue)) {
					strBuffer.append(uuidValue);
					strBuffer.append(",");
				}

				if ("A500".equalsIgnoreCase(uuidValue)) {
					isSameService = true;
				}
			}
		} else {
			strBuffer.append("null");
		}

		strBuffer.append(" ]");

		return strBuffer.toString().toUpperCase();
	}

	/**
	 * Searches contact phone rows for the number and returns the display name of the first row
	 * whose normalised number equals it, or null. It has no try block, so query or cursor errors
	 * reach the caller.
	 */
	public static String getContactNameTest(Context context, String number) {
		String name = null;
		// 通过手机号码查询联系人,condition是查询条件
		int pos2 = number.indexOf("+86");
		if (pos2 > 0) {
			number = number.replace("+86", "");
		}
		int len = number.length();
		// data1 is the generic data column, which holds the number for phone rows; the LIKE
		// pattern only narrows the candidates, and the exact match is decided below.
		String condition = "data1 like ?";
		String[] conditionArgs;
		if (len <= 6) {
			conditionArgs = new String[] { number };
		} else {
			// Example: "13812345678" becomes the pattern "138%5678"; numbers of six characters or
			// fewer are matched as the whole string.
			String prevNum = number.substring(0, 3);
			String lastNum = number.substring(len - 4, len);
			conditionArgs = new String[] { prevNum + "%" + lastNum };
		}
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, condition, conditionArgs, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				int pos = phone.indexOf("+86");
				if (pos > 0) {
					phone = phone.replace("+86", "");
				}
				// Stored numbers are stripped of spaces, dashes, commas and semicolons so that
				// formatted entries can equal the plain input.
				phone = phone.replace(" ", "");
				phone = phone.replace("-", "");
				phone = phone.replace(",", "");
				phone = phone.replace(";", "");
				if (phone.equals(number)) {
					name = cursor.getString(0);
					break;
				}
			}
		}
		cursor.close();
		return name;
	}

	/**
	 * Same lookup as getContactNameTest, but exceptions are caught and printed. It returns the
	 * contact name when one is found, otherwise the number itself, so the result can always be
	 * shown.
	 */
	public static String getContactName(Context context, String number) {
		String name = null;
		try {
			// 通过手机号码查询联系人,condition是查询条件
			int pos2 = number.indexOf("+86");
			if (pos2 > 0) {
				number = number.replace("+86", "");
			}
			int len = number.length();
			String condition = "data1 like ?";
			String[] conditionArgs;
			if (len <= 6) {
				conditionArgs = new String[] { number };
			} else {
				String prevNum = number.substring(0, 3);
				String lastNum = number.substring(len - 4, len);
				conditionArgs = new String[] { prevNum + "%" + lastNum };
			}
			String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
			Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, condition, conditionArgs, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String phone = cursor.getString(1);
					int pos = phone.indexOf("+86");
					if (pos > 0) {
						phone = phone.replace("+86", "");
					}
					phone = phone.replace(" ", "");
					phone = phone.replace("-", "");
					phone = phone.replace(",", "");
					phone = phone.replace(";", "");
					if (phone.equals(number)) {
						name = cursor.getString(0);
						break;
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (name != null) {
			// The fallback is the number after any "+86" removal above, not necessarily the
			// caller's original text.
			number = name;
		}

		return number;
	}

	/**
	 * 通过手机号码查询联系人姓名
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	public static String getContactNameByNumber(Context context, String number) {
		// Looks the number up through the PhoneLookup filter URI. It returns "" rather than null
		// when there is no cursor or no row.
		Log.e(BleToolsCenter.class.getName(), "getContactNameByNumber--number:" + number);

		ContentResolver resolver = context.getContentResolver();

		String[] obj = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

			c = resolver.query(uri, obj, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Runs only if the first query throws; it retries with the older Contacts.Phones
				// filter URL and the same projection.
				c = resolver.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number)), obj, null, null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		Log.e(BleToolsCenter.class.getName(), "getContactNameByNumber--cursor.getCount():" + (c != null ? String.valueOf(c.getCount()) : "null"));

		String ret = "";
		if (c != null) {
			if ((c.getCount() > 0) && (c.moveToFirst()))
				ret = c.getString(1);
			c.close();
		}
		Log.e(BleToolsCenter.class.getName(), "getContactNameByNumber--end--ret:" + number);
		return ret;
	}

	/**
	 * 
	 * 根据协议类型移除指定服务中的通知特征
	 * 
	 * @return
	 */
	public static Queue<GattCharacteristic> resetNotifyCharacterQueue(Queue<GattCharacteristic> notifyCharacterQueue, ProtocolType protocolType) {
		// Removes notify characteristics of one service for two protocols: the WECHAT pedometer
		// service for A5, and the DFU service for APOLLO_UPGRADE. Other protocols, or a null or
		// empty queue, get the queue back unchanged.
		if (ProtocolType.A5 == protocolType) {
			// A5 协议, 将微信服务中的通知特征 删除掉
			if (notifyCharacterQueue != null && notifyCharacterQueue.size() > 0) {
				// Removing from a copy while iterating the original avoids a
				// ConcurrentModificationException. The caller's queue is left as it was, and the
				// copy is returned instead.
				Queue<GattCharacteristic> tempQueue = new LinkedList<GattCharacteristic>(notifyCharacterQueue);
				for (GattCharacteristic chMessage : notifyCharacterQueue) {
					if (chMessage.getServiceUUID().equals(GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT)) {
						tempQueue.remove(chMessage);
					}
				}
				notifyCharacterQueue = tempQueue;
			}
		} else if (ProtocolType.APOLLO_UPGRADE == protocolType) {
			// Apollo 升级 ,将 DFU 服务中的通知特征 删除掉
			if (notifyCharacterQueue != null && notifyCharacterQueue.size() > 0) {
				Queue<GattCharacteristic> tempQueue = new LinkedList<GattCharacteristic>(notifyCharacterQueue);
				for (GattCharacteristic chMessage : notifyCharacterQueue) {
					if (chMessage.getServiceUUID().equals(GattServiceConstants.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
						tempQueue.remove(chMessage);
					}
				}
				notifyCharacterQueue = tempQueue;
			}
		}

		return notifyCharacterQueue;
	}

	/**
	 * 根据gatt 返回的 service uuid 获取对应的服务uuid
	 * 
	 * @param services
	 * @return
	 */
	public static List<String> getDeviceServices(List<UUID> services) {
		// Returns null, not an empty list, for null or empty input; otherwise it returns one
		// four-character uppercase short id per UUID, keeping duplicates and order.
		List<String> uuids = null;

		if (services != null && services.size() > 0) {
			uuids = new ArrayList<String>();

			for (UUID uuid : services) {
				String upperUUID = getLogogram(uuid).toUpperCase();
				uuids.add(upperUUID);
			}
		}

		return uuids;
	}

	/**
	 * 判断是否是长连接
	 * 
	 * @param protocolType
	 * @return
	 */
	public static boolean isLongConnectDevice(String protocolType) {
		// True only when the text equals the toString of one of the seven listed protocols; null,
		// empty or any other text stays false. The comparison is case-sensitive.
		boolean isL = false;

		// 为空的情况,表明没有协议值
		if (protocolType == null || protocolType.length() == 0) {
			isL = isL;
		} else if (protocolType.equals(ProtocolType.A4.toString()) || protocolType.equals(ProtocolType.WECHAT_PEDOMETER.toString()) || protocolType.equals(ProtocolType.A5.toString()) || protocolType.equals(ProtocolType.WECHAT_CALL_PEDOMETER.toString()) || protocolType.equals(ProtocolType.WECHAT_WEIGHT_SCALE.toString()) || protocolType.equals(ProtocolType.APOLLO_UPGRADE.toString()) || protocolType.equals(ProtocolType.UPGRADE.toString())) {
			isL = true;
		}

		return isL;
	}

	/**
	 * 解析设备的类型 同一个service uuid 被多个设备公用, 通过 deviceName 解析 device type
	 * 
	 * @return
	 */
	public static String parseDeviceType(String deviceName, List<UUID> serviceuuids) {
		// Returns "00" for a null or empty UUID list. For the WECHAT pedometer protocol the device
		// name decides: "LS_SCA" or "LS_W" prefixes give "01", anything else, including no name,
		// gives "04". Other protocols use the profile table.
		String type = "00";

		if (serviceuuids != null && serviceuuids.size() > 0) {
			// 根据 service uuid 来获取对应的protocol type
			String proString = parseBleProtocolType(serviceuuids);
			// parseBleProtocolType may return null or "00"; both fail this test and fall through
			// to the profile-table lookup.
			if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(proString)) {

				// 如果是体重体脂秤
				if (deviceName != null && deviceName.length() > 0) {
					if (deviceName.startsWith("LS_SCA") || deviceName.startsWith("LS_W")) {
						type = "01";
					} else {
						type = "04";
					}
				} else {
					type = "04";
				}
			} else {
				// 其他设备
				type = getDeviceTypeByServiceUuid(serviceuuids);
			}
		}

		return type;
	}

	/**
	 * 解析协议类型
	 */
	public static String parseDeviceProtocolType(String deviceName, List<UUID> serviceuuids) {
		// Starts from UNKNOWN, but once the list is non-empty the value comes from
		// parseBleProtocolType, which can be null or "00" when nothing matches.
		String protocolType = ProtocolType.UNKNOWN.toString();
		if (serviceuuids != null && serviceuuids.size() > 0) {
			// 根据 service uuid 来获取对应的protocol type
			protocolType = parseBleProtocolType(serviceuuids);

			if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocolType)) {

				// 如果是体重体脂秤
				if (deviceName != null && deviceName.length() > 0 && (deviceName.startsWith("LS_SCA") || deviceName.startsWith("LS_W"))) {
					protocolType = ProtocolType.WECHAT_WEIGHT_SCALE.toString();
				}
			}
		}
		return protocolType;
	}

	/**
	 * 通过 service uuid 获与之对应的协议 type ,兼容微信连接,上线关系解析
	 * 
	 * @param serviceUuids
	 * @return
	 */
	public static String parseBleProtocolType(List<UUID> serviceUuids) {
		// Matching is an exact string match on UUID.toString(), which is lowercase. Null or empty
		// input gives null.
		String protocol = null;

		if (serviceUuids != null && serviceUuids.size() > 0) {

			// A5 + WeChat
			if (serviceUuids.size() >= 2) {
				protocol = "00";
				for (UUID uuid : serviceUuids) {

					if (lsDeviceProperty.getServiceUuidList(ProtocolType.A5).contains(uuid.toString())) {
						protocol = ProtocolType.A5.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.WECHAT_PEDOMETER).contains(uuid.toString())) {
						// 继续查找, A5 服务优先
						protocol = ProtocolType.WECHAT_PEDOMETER.toString();
					}
				}
			}
			// 单一协议
			else {
				// A single service is checked against the protocols in this fixed order; the first
				// list containing it wins, and null means none did.
				for (UUID uuid : serviceUuids) {
					if (lsDeviceProperty.getServiceUuidList(ProtocolType.A2).contains(uuid.toString())) {
						protocol = ProtocolType.A2.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.A3).contains(uuid.toString())) {
						protocol = ProtocolType.A3.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.GENERIC_FAT).contains(uuid.toString())) {
						protocol = ProtocolType.GENERIC_FAT.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.A4).contains(uuid.toString())) {
						protocol = ProtocolType.A4.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.KITCHEN_PROTOCOL).contains(uuid.toString())) {
						protocol = ProtocolType.KITCHEN_PROTOCOL.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL).contains(uuid.toString())) {
						protocol = ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.WECHAT_PEDOMETER).contains(uuid.toString())) {
						protocol = ProtocolType.WECHAT_PEDOMETER.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.A3_1).contains(uuid.toString())) {
						protocol = ProtocolType.A3_1.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.UPGRADE).contains(uuid.toString())) {
						protocol = ProtocolType.UPGRADE.toString();
						break;
					} else if (lsDeviceProperty.getServiceUuidList(ProtocolType.APOLLO_UPGRADE).contains(uuid.toString())) {
						protocol = ProtocolType.APOLLO_UPGRADE.toString();
						break;
					}
				}
			}
		}
		return protocol;
	}

	/**
	 * 解析HashMap key value 中的内容
	 */
	public static List<String> parseHashMapKeyValue(Map<String, LsDeviceInfo> hashMap) {

		// Returns null for a null or empty map. Otherwise each entry becomes a block of key line,
		// value line and separator line, using CRLF breaks. A null value throws at toString.
		List<String> list = null;

		if (hashMap != null && !hashMap.isEmpty()) {
			list = new ArrayList<String>();
			StringBuffer keyValueString;
			for (Iterator<Map.Entry<String, LsDeviceInfo>> it = hashMap.entrySet().iterator(); it.hasNext();) {

				Map.Entry<String, LsDeviceInfo> entry = it.next();
				keyValueString = new StringBuffer();
				keyValueString.append("key =" + entry.getKey());
				keyValueString.append("\r\n");
				keyValueString.append("value =" + entry.getValue().toString());
				keyValueString.append("\r\n");
				keyValueString.append("==================================");
				keyValueString.append("\r\n");
				list.add(keyValueString.toString());
			}
		}

		return list;
	}

	/**
	 * 解析 扫描到设备中的 GATT service uuid
	 */
	public static List<UUID> parseGattServicesUUID(byte[] adv_data) {

		// Walks the advertising data as length-type-value records, where the length counts the
		// type byte plus the data. A zero length, as in trailing padding, or a record running past
		// the end stops the walk. The array must be non-null.
		int offset = 0;
		List<UUID> uuids = new ArrayList<UUID>();
		while (offset < (adv_data.length - 2)) {

			int len = adv_data[offset++] & 0xFF;
			if (len == 0)
				break;
			if (len > adv_data.length - offset)
				break;

			int fieldEnd = offset + len;
			int type = adv_data[offset++];
			switch (type) {
			// Types 0x02 and 0x03 are the incomplete and complete lists of 16-bit service UUIDs;
			// records of any other type are skipped whole.
			case 0x02:
			case 0x03:
				// len starts as one type byte plus the id bytes, so len > 2 holds while at least
				// one full two-byte id remains.
				while (len > 2) {
					// Each 16-bit id is little-endian and is placed into the Bluetooth base UUID.
					// Example: record 03 03 0F 18 gives 0x180F, i.e.
					// 0000180f-0000-1000-8000-00805f9b34fb.
					int uuid16 = adv_data[offset++] & 0xFF;
					uuid16 |= (adv_data[offset++] & 0xFF) << 8;

					len -= 2;
					BleDebugLogger.printMessage(BleDebugLogger.class, "current scan service:" + UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)), 3);
					uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
				}
				// Jumping to the recorded end keeps the walk aligned even if the record held an
				// odd leftover byte.
				offset = fieldEnd;
				break;

			default:
				// offset already sits past the type byte, so len - 1 skips the remaining data
				// bytes of this record.
				offset += (len - 1);
				break;
			}
		}

		return uuids;
	}

	/**
	 * 解析 广播包中的完整的广播名称
	 */
	@SuppressLint("NewApi")
	public static String parseCompleteLocalName(byte[] scanRecord) {
		// Works on a copy of the scan record and returns null when no name record exists. If
		// several name records appear, the last one wins.
		byte[] scanName = null;
		byte[] adv_data = Arrays.copyOf(scanRecord, scanRecord.length);

		int offset = 0;
		while (offset < (adv_data.length - 2)) {
			int len = adv_data[offset++] & 0xFF;
			if (len == 0) {
				break;
			}
			if (len > adv_data.length - offset) {
				break;
			}

			int type = adv_data[offset++];
			switch (type) {
			// 0x09 is the complete local name and 0x08 the shortened one; either is accepted.
			case 0x09:
			case 0x08:

				int j = 0;
				// The buffer is len bytes but only len - 1 are filled, because len includes the
				// type byte. The spare trailing zero is removed by byteToTrim before decoding.
				scanName = new byte[len];
				while (len > 1) {
					scanName[j] = adv_data[offset++];
					j++;
					len--;
				}
				break;

			default:
				offset += (len - 1);
				break;
			}
		}

		return scanName != null && scanName.length > 0 ? bytes2utf8String(byteToTrim(scanName)) : null;
	}

	/**
	 * 解析 设备的广播名称
	 */
	public static String parseBroadcastName(byte[] scanRecord, String protocolType, String address) {

		// Returns null for a missing protocol, or when no name can be parsed for the remaining
		// protocols.
		String broadcastName = null;
		if (protocolType == null || protocolType.length() == 0) {
			broadcastName = null;
		} else if (protocolType.equals(ProtocolType.A4.toString())) {
			// 如果是A4 协议的设备,则取 广播数据的最后6个字节
			StringBuilder stringBuilder = null;
			// Trailing zero bytes are trimmed first, so the id comes from the last six meaningful
			// bytes. Example: a record ending 11 22 33 44 55 66 00 00 gives "112233445566". The
			// record must be non-null and at least six bytes after trimming.
			byte[] trimByte = byteToTrim(scanRecord);
			if (scanRecord != null && trimByte.length > 0) {
				final int len = trimByte.length;
				stringBuilder = new StringBuilder(len);
				for (byte byteChar : trimByte) {
					stringBuilder.append(String.format("%02X ", Byte.valueOf(byteChar)));
				}
			}
			String dataStr = stringBuilder.toString().replace(" ", "");
			broadcastName = dataStr.substring(dataStr.length() - 12);

			BleDebugLogger.printMessage(BleToolsCenter.class, "current scan device broadcast name:" + parseCompleteLocalName(scanRecord) + "; broadcast Id=" + broadcastName, 3);
		} else if (protocolType.equals(ProtocolType.A5.toString()) || protocolType.equals(ProtocolType.WECHAT_PEDOMETER.toString()) || protocolType.equals(ProtocolType.WECHAT_CALL_PEDOMETER.toString()) || protocolType.equals(ProtocolType.WECHAT_WEIGHT_SCALE.toString())) {
			// For these four protocols the id is the MAC without colons, e.g. "AA:BB:CC:DD:EE:FF"
			// gives "AABBCCDDEEFF"; the address must not be null.
			broadcastName = address.replace(":", "");
		} else {
			String mBroadCastName = parseCompleteLocalName(scanRecord);
			if (mBroadCastName != null) {
				BleDebugLogger.printMessage(BleToolsCenter.class, "current scan device broadcast name:" + mBroadCastName + ";protocol :" + protocolType, 3);
				broadcastName = mBroadCastName;
			} else {
				BleDebugLogger.printMessage(BleToolsCenter.class, "Failed to parse device broadcast name:" + mBroadCastName, 3);
			}
		}
		return broadcastName;
	}

	/**
	 * 通过 service uuid 获取对应的设备类型
	 * 
	 * @param serviceUuids
	 * @return
	 */
	public static String getDeviceTypeByServiceUuid(List<UUID> serviceUuids) {
		// Each UUID is looked up in turn, and the loop ends at the first lookup judged a known
		// type. A null or empty list gives "00".
		String deType = "00";
		if (serviceUuids != null && serviceUuids.size() > 0) {
			for (UUID serviceUuid : serviceUuids) {
				deType = lsDeviceProperty.getDeviceTypeByServiceUuid(serviceUuid.toString());
				if (deType != "00") {
					// substring(4, 8) is the same four-character short id that getLogogram
					// returns, here in lowercase.
					BleDebugLogger.printMessage(BleToolsCenter.class, "set device type—?" + deType + " uuid—?" + serviceUuid.toString().substring(4, 8), 3);
					break;
				}
			}
		}
		return deType;
	}

	/**
	 * 获得连接设备时,支持连接多个用户的个数
	 * 
	 * @param firmwareVersion
	 * @param deviceType
	 * @return
	 */
	public static int getMaxUserNumberFromDevice(String firmwareVersion, String deviceType) {
		// The user count is the number after the last dot of the firmware version, e.g. "V1.2.4"
		// gives 4. The tail must be digits, or parseInt throws.
		int MaxUserNumber = 0;
		if (firmwareVersion != null && deviceType != "00") {

			if (deviceType != "08" && firmwareVersion.lastIndexOf(".") != -1) {
				BleDebugLogger.printMessage(null, deviceType + " Max user number-" + firmwareVersion.substring(firmwareVersion.lastIndexOf(".") + 1), 3);
				MaxUserNumber = Integer.parseInt(firmwareVersion.substring(firmwareVersion.lastIndexOf(".") + 1));
			} else {
				// Type "08" defaults to 2 users, both when the version has no dot and when it
				// parses to 0.
				if (deviceType == "08") {
					MaxUserNumber = 2;
					if (firmwareVersion.lastIndexOf(".") != -1) {
						MaxUserNumber = Integer.parseInt(firmwareVersion.substring(firmwareVersion.lastIndexOf(".") + 1));
					}

					if (MaxUserNumber == 0) {
						MaxUserNumber = 2;
					}

					BleDebugLogger.printMessage(null, deviceType + " Max user number-" + MaxUserNumber, 3);
				} else {
					// 应该不会走到这里,做容错处理
					BleDebugLogger.printMessage(null, "Error!get max user number-" + deviceType, 1);
					// -1 marks an error, for an unexpected type here and for a null version below,
					// so callers must check for it before using the count.
					MaxUserNumber = -1;
				}
			}

		} else {
			BleDebugLogger.printMessage(null, "Error!get max user number,type is unknow?-" + deviceType, 1);
			MaxUserNumber = -1;
		}
		return MaxUserNumber;
	}

	/**
	 * 获取 名称所对应的byte 值
	 * 
	 * @param userName
	 * @return
	 */
	public static byte[] getUserNameByte(byte command, int serialNo, String userName) {
		// Builds an 18-byte frame: the command, the low 8 bits of serialNo, the name's UTF-8
		// bytes, then spaces up to the end. The name must encode to at most 16 bytes, or the copy
		// runs past the array.
		byte[] userName2Byte = new byte[18];
		byte[] userByte = null;
		try {
			userByte = userName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		userName2Byte[0] = command;
		userName2Byte[1] = (byte) serialNo;
		for (int i = 0; i < userByte.length; i++) {
			userName2Byte[i + 2] = userByte[i];
		}

		// The loop writes index i + 1, so the padding covers indexes userByte.length + 2 through
		// 17. Example: "Tom" fills 2-4 with the name and 5-17 with 0x20.
		for (int i = userByte.length + 1; i < userName2Byte.length - 1; i++) {
			userName2Byte[i + 1] = 0x20;
		}
		return userName2Byte;
	}

	/**
	 * 把ASCII码转为字符串
	 */
	public static String asciiCodeBytes2String(byte[] data) {
		// Each byte becomes the char of the same signed value, so bytes 0x80-0xFF sign-extend to
		// chars U+FF80-U+FFFF. The final trim removes leading and trailing control characters,
		// spaces and zero padding.
		String str = "";

		char[] chr = new char[data.length];

		for (int i = 0; i < data.length; i++) {
			chr[i] = (char) data[i];
		}

		for (int i = 0; i < chr.length; i++) {
			str += chr[i];
		}

		return str.trim();
	}

	/**
	 * Hex字符串转byte
	 * 
	 * @param hexString
	 *            待转换的Hex字符串
	 * @return 转换后的byte
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Uppercases the input so charToByte can look up each digit; an odd final character is
		// ignored. Example: "1a2B" gives {0x1A, 0x2B}. Null or empty input gives null.
		byte[] data = null;
		if (hexString != null && !hexString.equals("")) {
			hexString = hexString.toUpperCase();
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			data = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				data[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
			}
		}
		return data;
	}

	/**
	 * 字节转十六进制
	 * 
	 * @param data
	 *            需要进行转换的byte字节
	 * @return 转换后的Hex字符串
	 */
	public static String byte2hexString(byte[] data) {
		// Two uppercase hex digits per byte with no separator, e.g. {0x0A, 0xFF} gives "0AFF". A
		// null array throws, and an empty one gives "".
		String hs = "";
		String stmp = "";
		for (int n = 0; n < data.length; n++) {
			stmp = (java.lang.Integer.toHexString(data[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase().trim();
	}

	/**
	 * 字节转十六进制
	 * 
	 * @param data
	 *            需要进行转换的byte字节
	 * @return 转换后的Hex字符串
	 */
	public static String byte2hex(byte[] data) {

		// Same digits as byte2hexString but with a dash between bytes, e.g. "0A-FF"; null gives
		// "".
		if (data != null) {
			String HS = "";
			String STMP = "";
			for (int n = 0; n < data.length; n++) {
				STMP = (java.lang.Integer.toHexString(data[n] & 0XFF));
				if (STMP.length() == 1)
					HS = HS + "0" + STMP;
				else
					HS = HS + STMP;

				if (n < data.length - 1) {
					HS = HS + "-";
				}
			}
			return HS.toUpperCase();
		}

		return "";
	}

	/**
	 * The digit's position in the uppercase table is its value, so only uppercase input works;
	 * both hex parsers uppercase their input first.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 根据扫描到的服务值,获取对应的协议值
	 */
	public static ProtocolType getProtocolTypeByServiceUUID(UUID serviceUUID) {
		// Delegates directly to the shared profile table, without the fixed A3, A2, glucose order
		// that getProtocolType applies.
		return lsDeviceProperty.getProtocolTypeByServiceUUID(serviceUUID);
	}

	/**
	 * 根据service uuid 获取 对应的协议类型
	 * 
	 * @param serviceUUID
	 * @return
	 */
	public static ProtocolType getProtocolType(UUID serviceUUID) {

		ProtocolType tempProtocol = ProtocolType.UNKNOWN;

		// A3 is checked first, then A2, then the glucose meter. Any other UUID, or null, gives UNKNOWN.
		if (serviceUUID != null) {
			List<String> serviceUuidList = lsDeviceProperty.getServiceUuidList(ProtocolType.A3);

			// The table holds strings, so the UUID is compared through its lowercase toString
			// form.
			if (serviceUuidList.contains(serviceUUID.toString())) {
				tempProtocol = ProtocolType.A3;
			} else {
				// 判断是否是 A2 协议
				if (tempProtocol == ProtocolType.UNKNOWN) {
					serviceUuidList = lsDeviceProperty.getServiceUuidList(ProtocolType.A2);
					if (serviceUuidList.contains(serviceUUID.toString())) {
						tempProtocol = ProtocolType.A2;
					} else {
						tempProtocol = ProtocolType.UNKNOWN;
					}
				}
				// 判断是否是 血糖仪 协议
				if (tempProtocol == ProtocolType.UNKNOWN) {
					serviceUuidList = lsDeviceProperty.getServiceUuidList(ProtocolType.GLUCOSE_METER_PROTOCOL);
					if (serviceUuidList.contains(serviceUUID.toString())) {
						tempProtocol = ProtocolType.GLUCOSE_METER_PROTOCOL;
					} else {
						tempProtocol = ProtocolType.UNKNOWN;
					}
				}
			}
		}
		return tempProtocol;
	}

	/**
	 * 计算CRC32
	 * 
	 * @param str
	 * @return
	 */
	public static String getCRCResult(String str) {
		// Spaces are removed and the rest is parsed as hex bytes. The result is eight lowercase
		// hex digits, left-padded with zeros. Input that is empty after cleanup gives a null
		// array, and crc32 then throws.
		str = str.replace(" ", "");
		str = str.toUpperCase();
		long crc32Result = crc32(hexStringToBinary(str));
		String tempString = formatWithZero(Long.toHexString(crc32Result), 8);
		return tempString;
	}

	/**
	 * 计算CRC32
	 * 
	 * @param bytes
	 * @return
	 */
	public static byte[] getCRCResult(byte[] bytes) {
		// The same checksum returned as four bytes, most significant first, by padding to eight
		// hex digits and parsing them back.
		long crc32Result = crc32(bytes);
		String tempString = formatWithZero(Long.toHexString(crc32Result), 8);
		return hexStringToBinary(tempString);
	}

	/**
	 * 格式化字符串,不足字符,前面补零
	 * 
	 * @param content
	 * @param length
	 * @return
	 */
	public static String formatWithZero(String content, int length) {

		// Pads only; content already length characters or longer comes back unchanged. Example:
		// ("1a2b", 8) gives "00001a2b".
		String temp = "";
		for (int i = 0; i < length - content.length(); i++) {
			temp = temp + "0";
		}

		return temp + content;
	}

	/**
	 * Hex字符串转byte
	 * 
	 * @param hexString
	 *            待转换的Hex字符串
	 * @return 转换后的byte
	 */
	public static byte[] hexStringToBinary(String hexString) {
		// Same conversion as hexStringToBytes: uppercased, two characters per byte, an odd
		// trailing character ignored, and null for null or empty input.
		byte[] data = null;
		if (hexString != null && !hexString.equals("")) {
			hexString = hexString.toUpperCase();
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			data = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				data[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
			}
		}
		return data;
	}

	/**
	 * 获取用户登录验证请求byte集合
	 * 
	 * @param firstBytes
	 * @param secondBytes
	 * @return
	 */
	public static byte[] getBytesFromAuthRequest(byte[] firstBytes, byte[] secondBytes) {
		// Returns null unless both arrays are non-null and non-empty; the result is first followed
		// by second.
		byte[] allBytes = null;
		if (firstBytes != null && secondBytes != null && firstBytes.length > 0 && secondBytes.length > 0) {
			allBytes = new byte[firstBytes.length + secondBytes.length];
			System.arraycopy(firstBytes, 0, allBytes, 0, firstBytes.length);
			System.arraycopy(secondBytes, 0, allBytes, firstBytes.length, secondBytes.length);
		}
		return allBytes;
	}

	/**
	 * Array copying needs API level 9, hence the target annotation. Only trailing zero bytes are
	 * removed: {0x41, 0, 0x42, 0, 0} gives {0x41, 0, 0x42}. An all-zero or empty array gives an
	 * empty one.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static byte[] byteToTrim(byte[] byteArray) {
		int len = byteArray.length;
		int i = len - 1;
		for (; i >= 0; i--) {
			if (byteArray[i] != 0) {
				break;
			}
		}
		byteArray = Arrays.copyOf(byteArray, i + 1);

		return byteArray;
	}

	/**
	 * byte数组转UTF-8字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String bytes2utf8String(byte[] data) {
		// UTF-8 is always supported, so the catch does not run in practice; malformed byte
		// sequences are replaced with substitution characters, not rejected.
		String hs = null;
		try {
			hs = new String(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hs;
	}

	/**
	 * 
	 * 对广播名称进行验证
	 * 
	 * @return
	 */
	public static boolean checkBroadcastID(String customBroadcastID) {

		// 验证广播名称 8个字符长度 范围0-F
		boolean result = true;

		// matches() requires the whole string to be exactly eight hex digits in either case:
		// "1A2b3C4d" passes, while "1A2B3C4" and "1A2B3C4D5" fail. Null or empty input fails.
		if (customBroadcastID != null && customBroadcastID.length() > 0) {
			Pattern p = Pattern.compile("[0-9a-fA-F]{8}"); // [0-9a-fA-F]{8}代表八个0到9或a到f或A到F,
															// 这里用于校验16进制表达方式
			Matcher m = p.matcher(customBroadcastID);

			if (m.matches()) {
				result = true;
				BleDebugLogger.printMessage("LS-BLE", "set custom broadcast id :" + customBroadcastID, 3);
			} else {
				result = false;
				BleDebugLogger.printMessage(BleToolsCenter.class, "Error , Broadcast ID is invalid...", 1);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 获取UUID 的标识符
	 * 
	 * @param uuid
	 * @return
	 */
	public static String getLogogram(UUID uuid) {
		// UUID.toString() is always 36 characters, so this keeps characters 4-7, the 16-bit part
		// of a base UUID: 0000180f-... gives "180F". Null gives the literal "unknown uuid".
		if (uuid != null) {
			String uuidStr = uuid.toString();
			if (uuidStr.length() > 8) {
				uuidStr = uuidStr.substring(4, 8);
			}
			uuidStr = uuidStr.toUpperCase();
			return uuidStr;
		} else {
			return "unknown uuid";
		}
	}

	/**
	 * 将十六进制字符数组转成byte数组
	 * 
	 * @param data
	 */
	public static byte[] decodeHex(char[] data) {

		// Strict counterpart to hexStringToBytes. An odd length or any non-hex character throws,
		// with the character's index in the message. Both letter cases are accepted: {'0','f'}
		// gives {0x0F}.
		int len = data.length;

		if ((len & 0x01) != 0) {
			throw new RuntimeException("Odd number of characters.");
		}

		byte[] out = new byte[len >> 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; j < len; i++) {
			int f = toDigit(data[j], j) << 4;
			j++;
			f = f | toDigit(data[j], j);
			j++;
			out[i] = (byte) (f & 0xFF);
		}

		return out;
	}

	/**
	 * 获得当前UTC 值十六进制
	 * 
	 * @return hexDate
	 */
	public static String getCurrentUTCTimeHexCode() {
		// Whole seconds since the epoch in lowercase hex; the calendar's time zone does not change
		// the value. Example: 255 seconds gives "ff".
		Calendar cal = Calendar.getInstance();

		long timeStr = cal.getTimeInMillis();

		return Long.toHexString(timeStr / 1000);
	}

	/**
	 * 私有方法 ,将content 转成crc32
	 * 
	 * @param buffer
	 * @return
	 */
	private static long crc32(byte[] buffer) {
		// Table-driven and least-significant bit first. It starts from 0 and applies no final
		// inversion, so an empty buffer gives 0. The table is rebuilt on every call.
		long crc = 0L;

		// init crc32 lookup table
		long[] crc_table = new long[256];
		init_crc_table(crc_table);

		int size = buffer.length;
		for (int i = 0; i < size; i++) {
			// The low 8 bits of the running value XOR the next byte pick the table entry, which is
			// XORed into the value shifted right by one byte.
			crc = (crc_table[(int) ((buffer[i] ^ crc) & 0xFFL)] ^ (crc >> 8));
		}
		return crc;
	}

	/**
	 * 私有方法 ,初始化crc32
	 * 
	 * @param crc_table
	 */
	private static void init_crc_table(long[] crc_table) {
		// Each of the 256 entries is its index shifted right eight times, XORed with the constant
		// whenever the bit shifted out is 1.
		int i, j;
		long Crc;
		for (i = 0; i < 256; i++) {
			Crc = i;
			for (j = 0; j < 8; j++)

			{
				if ((Crc & 1) == 1) {
					Crc = (Crc >> 1) ^ 0xEDB88320L;
				} else {
					Crc = Crc >> 1;
					Crc = Crc ^ 0x00000000;

				}
			}
			crc_table[i] = Crc;
		}
	}

	/**
	 * 私有方法 ,十六进制字符转成数值
	 * 
	 * @param ch
	 * @param index
	 * @return
	 */
	private static int toDigit(char ch, int index) {
		// Character.digit with radix 16 accepts 0-9, a-f and A-F, and returns -1 for anything
		// else.
		int digit = Character.digit(ch, 16);
		if (digit == -1) {
			throw new RuntimeException("Illegal hexadecimal character " + ch + " at index " + index);
		}
		return digit;
	}

	/**
	 * int 转换成byte数组
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] to4Bytes(int i) {
		// Big-endian: 0x01020304 gives {1, 2, 3, 4}; toInt reverses this.
		byte[] result = new byte[4];

		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * byte[] 转int
	 * 
	 * @param buf
	 * @return
	 */
	public static int toInt(byte[] buf) {
		// Reads the first four bytes as a big-endian int and ignores any further bytes. Fewer than
		// four bytes raise an end-of-stream error, which is printed, and 0 is returned.
		int result = 0;
		ByteArrayInputStream bintput = new ByteArrayInputStream(buf);
		DataInputStream dintput = new DataInputStream(bintput);
		try {
			result = dintput.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取传入的命令码 对应枚举类 PacketProfile
	 * 
	 * @param commandCode
	 * @return
	 */
	public static PacketProfile getCommandCode(int commandCode) {

		// Compares the code against each profile's value in this fixed order; the first constant
		// with an equal value wins, and unmatched codes give UNKNOWN.
		if (commandCode == (PacketProfile.PEDOMETER_DEVIE_INFO).getCommndValue()) {
			return PacketProfile.PEDOMETER_DEVIE_INFO;
		} else if (commandCode == (PacketProfile.DAILY_MEASUREMENT_DATA).getCommndValue()) {
			return PacketProfile.DAILY_MEASUREMENT_DATA;
		} else if (commandCode == (PacketProfile.SLEEP_DATA).getCommndValue()) {
			return PacketProfile.SLEEP_DATA;
		} else if (commandCode == (PacketProfile.HEART_RATE_DATA).getCommndValue()) {
			return PacketProfile.HEART_RATE_DATA;
		} else if (commandCode == (PacketProfile.PAIRING_CONFIRMATION).getCommndValue()) {
			return PacketProfile.PAIRING_CONFIRMATION;
		} else if (commandCode == (PacketProfile.PER_HOUR_MEASUREMENT_DATA).getCommndValue()) {
			return PacketProfile.PER_HOUR_MEASUREMENT_DATA;
		} else if (commandCode == (PacketProfile.USER_INFO_CONFIRMATION).getCommndValue()) {
			return PacketProfile.USER_INFO_CONFIRMATION;
		} else if (commandCode == (PacketProfile.SWIMMING_LAPS).getCommndValue()) {
			return PacketProfile.SWIMMING_LAPS;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_C7).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_C7;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_CA).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_CA;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_C9).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_C9;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_CE).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_CE;
		} else if (commandCode == (PacketProfile.WEIGHT_DATA_CC).getCommndValue()) {
			return PacketProfile.WEIGHT_DATA_CC;
		} else if (commandCode == (PacketProfile.WEIGHT_DATA_C3).getCommndValue()) {
			return PacketProfile.WEIGHT_DATA_C3;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_80).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_80;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_82).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_82;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_8B).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_8B;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_83).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_83;
		} else if (commandCode == (PacketProfile.PEDOMETER_DATA_8C).getCommndValue()) {
			return PacketProfile.PEDOMETER_DATA_8C;
		} else if (commandCode == (PacketProfile.BLOOD_OXYGEN_DATA).getCommndValue()) {
			return PacketProfile.BLOOD_OXYGEN_DATA;
		} else if (commandCode == (PacketProfile.RUNNING_STATUS_DATA).getCommndValue()) {
			return PacketProfile.RUNNING_STATUS_DATA;
		} else if (commandCode == (PacketProfile.RUNNING_HEART_RATE_DATA).getCommndValue()) {
			return PacketProfile.RUNNING_HEART_RATE_DATA;
		} else if (commandCode == (PacketProfile.UPLOAD_DEVICE_CONFIG_INFO).getCommndValue()) {
			return PacketProfile.UPLOAD_DEVICE_CONFIG_INFO;
		} else if (commandCode == (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER).getCommndValue()) {
			return PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
		} else if (commandCode == (PacketProfile.PUSH_ANTI_LOST).getCommndValue()) {
			return PacketProfile.PUSH_ANTI_LOST;
		} else if (commandCode == (PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER).getCommndValue()) {
			return PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
		} else if (commandCode == (PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER).getCommndValue()) {
			return PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER;
		} else if (commandCode == (PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO).getCommndValue()) {
			return PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
		} else if (commandCode == (PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE).getCommndValue()) {
			return PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
		} else if (commandCode == (PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER).getCommndValue()) {
			return PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER;
		} else if (commandCode == (PacketProfile.PUSH_USER_INFO_TO_PEDOMETER).getCommndValue()) {
			return PacketProfile.PUSH_USER_INFO_TO_PEDOMETER;
		}else {
			return PacketProfile.UNKNOWN;
		}
	}

	/**
	 * 数据解析
	 * 
	 * @param commandCode
	 *            解析数据的命令码
	 * @param handlerMessage
	 *            包数据
	 * @return
	 */
	public static Object parseInObject(PacketProfile commandCode, HandlerMessage handlerMessage) {
		// Turns a packet into the bean type for its profile. Step data comes back as a list, most
		// others as a single object, and two profiles return the raw data. Profiles without a
		// case, such as confirmations and push commands, give null. The message must be non-null.
		Object resultObject = null;
		LsDeviceInfo mDeviceInfo = handlerMessage.getLsDevice();
		String command = Integer.toHexString(commandCode.getCommndValue());

		switch (commandCode) {
		case PEDOMETER_DEVIE_INFO: {
			// 计步器 设备信息
			resultObject = DataWrapper.wrap(PedometerInfo.class, handlerMessage);
			break;
		}
		// Daily and hourly step data share one list parser.
		case DAILY_MEASUREMENT_DATA:

		case PER_HOUR_MEASUREMENT_DATA: {
			// 计步器 计步数据
			resultObject = DataWrapper.wrapToList(PedometerData.class, handlerMessage);
			break;
		}
		case SLEEP_DATA: {
			// 计步器 睡眠数据
			resultObject = DataWrapper.wrap(PedometerSleepData.class, handlerMessage);
			break;
		}
		case HEART_RATE_DATA: {
			// 计步器 心率数据
			resultObject = DataWrapper.wrap(PedometerHeartRateData.class, handlerMessage);
			break;
		}
		case SWIMMING_LAPS: {
			// 计步器 游泳数据
			resultObject = DataWrapper.wrap(SwimmingData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_C7: {
			// 计步器 设备信息
			resultObject = DataWrapper.wrap(PedometerInfo.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_CA: {
			// 计步器 计步数据
			resultObject = DataWrapper.wrapToList(PedometerData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_C9: {
			resultObject = DataWrapper.wrapToList(PedometerData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_CE: {
			// 计步器 睡眠数据
			resultObject = DataWrapper.wrap(PedometerSleepData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_80: {
			// 计步器 设备信息
			resultObject = DataWrapper.wrap(PedometerInfo.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_82: {
			// 计步器 计步数据
			resultObject = DataWrapper.wrapToList(PedometerData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_8B: {
			resultObject = DataWrapper.wrapToList(PedometerData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_83: {
			// 计步器 睡眠数据
			resultObject = DataWrapper.wrap(PedometerSleepData.class, handlerMessage);
			break;
		}
		case PEDOMETER_DATA_8C: {
			resultObject = handlerMessage.getData();
			break;
		}
		// This weight profile is decoded into the same bean as device info.
		case WEIGHT_DATA_CC: {
			resultObject = DataWrapper.wrap(PedometerInfo.class, handlerMessage);
			break;
		}
		case WEIGHT_DATA_C3: {
			resultObject = DataWrapper.wrap(WeightData_A2.class, handlerMessage);
			break;
		}
		case BLOOD_OXYGEN_DATA: {
			// 计步器 血氧数据
			resultObject = DataWrapper.wrap(PedometerOxygen.class, handlerMessage);
			break;
		}
		case RUNNING_STATUS_DATA: {
			resultObject = DataWrapper.wrap(PedometerRunningStatus.class, handlerMessage);
			break;
		}
		case RUNNING_HEART_RATE_DATA: {
			// 微信计步器 运动时的实时心率
			resultObject = DataWrapper.wrap(PedometerHeartRateData.class, handlerMessage);
			break;
		}
		case UPLOAD_DEVICE_CONFIG_INFO: {
			resultObject = handlerMessage.getData();
			break;
		}
		default:
			break;
		}
		return resultObject;
	}

	/**
	 * Date 格式化时间
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getDateFormat(Date date, String format) {

		// A new formatter is built for each call, using the default locale and time zone. Example:
		// with the "yyyyMMdd" constant the result is eight digits, year then month then day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}
}
