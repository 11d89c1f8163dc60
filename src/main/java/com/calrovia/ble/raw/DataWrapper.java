/*
 * Turns one device frame, held as a String in a HandlerMessage, into filled bean or push-message
 * objects. wrap chooses a named DataPattern from PatternBuilder by the requested class and passes
 * it with the data to the matching private packup overload. Each overload reads single fields with
 * DataParser.parseAs and repeated records with DataParser.parseLoopperFrom. wrapToList does the
 * same for frames that produce many records, and wrapPush picks the message class from the frame's
 * dataType field instead of from the caller. Several overloads change the pattern's loop count or
 * parse type before parsing, so counts must be read first; malformed numbers throw out of the
 * public entry points.
 */
package com.calrovia.ble.raw;

import com.calrovia.ble.FlashInfoType;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerBatching;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerStepBatching;
import com.calrovia.ble.bean.PedometerTargetState;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ReminderVibrationMode;
import com.calrovia.ble.bean.RunningState;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.WeekDay;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.commom.DataTranslateUtil;
import com.calrovia.ble.commom.HandlerMessage;
import com.calrovia.ble.push.PushMessage;
import com.calrovia.ble.push.msg.AlarmClocksMessage;
import com.calrovia.ble.push.msg.AntilostMessage;
import com.calrovia.ble.push.msg.FlashDataMessage;
import com.calrovia.ble.push.msg.HRDetectionMessage;
import com.calrovia.ble.push.msg.SedentaryMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataWrapper<T> {
	/**
	 * The private constructor keeps the class to its static entry points.
	 */
	private DataWrapper(){}
	
	/**
	 * Static synchronized, so calls to wrap lock on the class object and run one at a time;
	 * wrapToList and wrapPush take no such lock. The target is built by reflection, so cls needs
	 * an accessible no-argument constructor. If that fails the stack trace is printed and null is
	 * returned. A class missing from the chain below comes back as a fresh, unfilled instance.
	 */
	public static synchronized <T> T wrap(Class<T> cls, HandlerMessage handlerMsg){
		// The cast throws ClassCastException if the message payload is not a String.
		String data = (String) handlerMsg.getData();
		LsDeviceInfo lsDevice = handlerMsg.getLsDevice();
		
		T target = null;
		try {
			target = cls.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(target == null) return null;
		
		PatternBuilder builder = new PatternBuilder();
		DataPattern pattern;
		
		if(cls == PedometerInfo.class){
			PedometerInfo pedometerInfo = (PedometerInfo)target;
			pattern = builder.fromLiarary("pedometerDownloadInfo");
			packup(pedometerInfo, data, pattern);
		}else if(cls == PedometerStepBatching.class){
			PedometerStepBatching stepBatching = (PedometerStepBatching)target;
			pattern = builder.fromLiarary("20secondSteps");
			packup(stepBatching, data, pattern);
		}else if(cls == PedometerHeartRateData.class){
			PedometerHeartRateData rateData = (PedometerHeartRateData)target;
			// Heart-rate and blood-oxygen frames share the "notZippingData" pattern and differ
			// only in the packup overload that reads them.
			pattern = builder.fromLiarary("notZippingData");
			packup(rateData, data, pattern, lsDevice);
		}else if(cls == PedometerSleepData.class){
			PedometerSleepData sleepData = (PedometerSleepData)target;
			// For sleep data this pattern is used only to read cmd; the sleep overload then
			// fetches its own pattern, chosen by cmd.
			pattern = builder.fromLiarary("upZippingData");
			packup(sleepData, data, pattern, lsDevice);
		}else if(cls == SwimmingData.class){
			SwimmingData swimmingData = (SwimmingData)target;
			pattern = builder.fromLiarary("swimCount");
			packup(swimmingData, data, pattern, lsDevice);
		}else if(cls == PedometerOxygen.class){
			PedometerOxygen oxygen = (PedometerOxygen)target;
			pattern = builder.fromLiarary("notZippingData");
			packup(oxygen, data, pattern, lsDevice);
		}else if(cls == PedometerRunningStatus.class){
			PedometerRunningStatus runningStatus = (PedometerRunningStatus)target;
			pattern = builder.fromLiarary("runningStatus");
			packup(runningStatus, data, pattern, lsDevice);
		}else if(cls == FlashDataMessage.class){
			FlashDataMessage flashDataMsg = (FlashDataMessage)target;
			pattern = builder.fromLiarary("flash");
			packup(flashDataMsg, data, pattern);
		}else if(cls == PedometerUserInfo.class){
			PedometerUserInfo userInfo = (PedometerUserInfo)target;
			pattern = builder.fromLiarary("userInfo");
			packup(userInfo, data, pattern, lsDevice);
		}else if(cls == AlarmClocksMessage.class){
			AlarmClocksMessage alarmClocksMsg = (AlarmClocksMessage)target;
			pattern = builder.fromLiarary("alarmSetting");
			packup(alarmClocksMsg, data, pattern, lsDevice);
		}else if(cls == PedometerCallReminderInfo.class){
			PedometerCallReminderInfo reminderInfo = (PedometerCallReminderInfo)target;
			pattern = builder.fromLiarary("callingRemind");
			packup(reminderInfo, data, pattern, lsDevice);
		}else if(cls == HRDetectionMessage.class){
			HRDetectionMessage detectionMsg = (HRDetectionMessage)target;
			pattern = builder.fromLiarary("hrDetectionSetting");
			packup(detectionMsg, data, pattern, lsDevice);
		}else if(cls == SedentaryMessage.class){
			SedentaryMessage sedentaryMsg = (SedentaryMessage)target;
			pattern = builder.fromLiarary("sedentarySetting");
			packup(sedentaryMsg, data, pattern, lsDevice);
		}else if(cls == AntilostMessage.class){
			AntilostMessage antilostMsg = (AntilostMessage)target;
			pattern = builder.fromLiarary("antilostSetting");
			packup(antilostMsg, data, pattern, lsDevice);
		}else if(cls == WeightData_A2.class){
			WeightData_A2 weightDataA2 = (WeightData_A2)target;
			pattern = builder.fromLiarary("fatScalData");
			packup(weightDataA2, data, pattern, lsDevice);
		}
		
		return target;
	}
	
	/**
	 * Only PedometerBatching and PedometerData are handled; any other class yields an empty list.
	 * If reflection fails partway through a loop, the catch falls through and the records built so
	 * far are still returned.
	 */
	public static <T> List<T> wrapToList(Class<T> cls, HandlerMessage handlerMsg){
		LsDeviceInfo lsDevice = handlerMsg.getLsDevice();
		String data = (String)handlerMsg.getData();
		List<T> list = new ArrayList<T>();
		
		PatternBuilder builder = new PatternBuilder();
		DataPattern pattern;
		
		try{
		if(cls == PedometerBatching.class){
			pattern = builder.fromLiarary("pedometerMeasurementPerTime");
			String params[][] = DataParser.parseLoopperFrom(data, pattern);
			
			String cmd = DataParser.parseAs(data, pattern, "cmd");
			// Command "57" marks a sending period of 1; every other command leaves 0.
			int time = 0;
			if(cmd.equalsIgnoreCase("57")){
				time = 1;
			}
			
			if(params != null){
				for(int i = 0; i < params.length; i++){
					T target = cls.newInstance();
					
					PedometerBatching batching = (PedometerBatching)target;
					batching.setSendingPeriod(time);
					batching.setStep(toInt( params[i][0]));
					batching.setUtc(toLong( params[i][1]));
					batching.setExamout(toFloat( params[i][2]));
					batching.setCalories(toFloat( params[i][3]));
					batching.setExerciseTime(toInt( params[i][4]));
					batching.setDistance(toInt( params[i][5]));
					// Field 6 packs three comma-separated values, for example "85,0,3" gives
					// battery 85, sleep status 0 and intensity 3. With no comma, indexOf returns
					// -1 and substring throws StringIndexOutOfBoundsException.
					batching.setBatteryLevel(toInt( params[i][6].substring(0, params[i][6].indexOf(","))));
					batching.setSleepStatus(toInt( params[i][6].substring(params[i][6].indexOf(",")+1, params[i][6].lastIndexOf(","))));
					batching.setExerciseIntensityLevel(toInt( params[i][6].substring(params[i][6].lastIndexOf(",")+1)));
					batching.setBatteryVoltage(toFloat( params[i][7]));
					
					list.add(target);
				}
			}
			return list;
		}else if(cls == PedometerData.class){
			T target;
			pattern = builder.fromLiarary("pedometerMeasurementPerTime");
			// cmd is read through the per-time pattern before the pattern is known, so both record
			// layouts are told apart only by this field.
			String cmd = DataParser.parseAs(data, pattern, "cmd");
			// Commands 8B and C9 switch to the detail pattern, whose records can carry nine
			// fields; generatePedometerData handles both lengths.
			if(cmd.toUpperCase(Locale.getDefault()).matches("(8B)|(C9)")){
				pattern = builder.fromLiarary("pedometerMeasurementDetail");
			}
			String params[][] = DataParser.parseLoopperFrom(data, pattern);
			if(params != null){
				for(int i = 0; i < params.length; i++){
					target = cls.newInstance();
					
					generatePedometerData((PedometerData)target, params[i], lsDevice);
					
					list.add(target);
				}
			}
		}
		}catch(InstantiationException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * dataType is always read through the "antilostSetting" pattern, whatever kind of frame
	 * follows, so every push frame must carry that field where that pattern expects it. A dataType
	 * outside 0–6 returns null instead of a PushMessage.
	 */
	public static PushMessage wrapPush(HandlerMessage handlerMsg){
		String data = (String)handlerMsg.getData();
		LsDeviceInfo lsDevice = handlerMsg.getLsDevice();
		PatternBuilder builder = new PatternBuilder();
		DataPattern pattern = builder.fromLiarary("antilostSetting");
		String dataType = DataParser.parseAs(data, pattern, "dataType");
		int tp = toInt( dataType);
		
		PushMessage push = new PushMessage();
		switch(tp){
		// The flash case uses the three-argument overload, which takes no device info.
		case 0:
			push.setMessageType(FlashDataMessage.class);
			FlashDataMessage msg = new FlashDataMessage();
			pattern = builder.fromLiarary("flash");
			packup(msg, data, pattern);
			push.setMessage(msg);
			break;
		case 1:
			push.setMessageType(PedometerUserInfo.class);
			PedometerUserInfo userInfo = new PedometerUserInfo();
			pattern = builder.fromLiarary("userInfo");
			packup(userInfo, data, pattern, lsDevice);
			push.setMessage(userInfo);
			break;
		case 2:
			push.setMessageType(AlarmClocksMessage.class);
			AlarmClocksMessage alarmClocksMsg = new AlarmClocksMessage();
			pattern = builder.fromLiarary("alarmSetting");
			packup(alarmClocksMsg, data, pattern, lsDevice);
			push.setMessage(alarmClocksMsg);
			break;
		case 3:
			push.setMessageType(PedometerCallReminderInfo.class);
			PedometerCallReminderInfo reminderInfo = new PedometerCallReminderInfo();
			pattern = builder.fromLiarary("callingRemind");
			packup(reminderInfo, data, pattern, lsDevice);
			push.setMessage(reminderInfo);
			break;
		case 4:
			push.setMessageType(HRDetectionMessage.class);
			HRDetectionMessage detectionMsg = new HRDetectionMessage();
			pattern = builder.fromLiarary("hrDetectionSetting");
			packup(detectionMsg, data, pattern, lsDevice);
			push.setMessage(detectionMsg);
			break;
		case 5:
			push.setMessageType(SedentaryMessage.class);
			SedentaryMessage sedentaryMsg = new SedentaryMessage();
			pattern = builder.fromLiarary("sedentarySetting");
			packup(sedentaryMsg, data, pattern, lsDevice);
			push.setMessage(sedentaryMsg);
			break;
		case 6:
			push.setMessageType(AntilostMessage.class);
			AntilostMessage antilostMsg = new AntilostMessage();
			pattern = builder.fromLiarary("antilostSetting");
			packup(antilostMsg, data, pattern, lsDevice);
			push.setMessage(antilostMsg);
			break;
		default:
			push = null;
			break;
		}
		
		return push;
	}
	
	private static int toInt(String param){
		return Integer.parseInt(param);
	}
	/**
	 * Only "1" maps to true; "0", "2" or any other number map to false, and non-numeric text
	 * throws NumberFormatException.
	 */
	private static boolean toBoolean(String param){
		int tp = Integer.parseInt(param);
		return tp == 1;
	}
	private static long toLong(String param){
		return Long.parseLong(param);
	}
	private static float toFloat(String param){
		return Float.parseFloat(param);
	}
	
	/**
	 * 计步器信息包装
	 * @param pedometerInfo
	 * @param data
	 * @param pattern
	 */
	private static void packup(PedometerInfo pedometerInfo, String data, DataPattern pattern){
		String cmd = DataParser.parseAs(data, pattern, "cmd");
		// Commands 80, C7 and CC select the old frame layout, which has no heart-rate detection
		// fields and encodes the time zone differently.
		boolean b = cmd.toUpperCase(Locale.getDefault()).matches("(80)|(C7)|(CC)");//旧协议方式
		
		pedometerInfo.setMacAddress(DataParser.parseAs(data, pattern, "mac"));
		pedometerInfo.setModelNumber(DataParser.parseAs(data, pattern, "model"));
		pedometerInfo.setSoftwareVersion(DataParser.parseAs(data, pattern, "softwareVersion"));
		pedometerInfo.setHardwareVersion(DataParser.parseAs(data, pattern, "hardwareVersion"));
		String str_time_zone = DataParser.parseAs(data, pattern, "currentTimeZone");
		if(!b){
			pedometerInfo.setEnableHeartRateDetection(toBoolean(DataParser.parseAs(data, pattern, "heartRateCheckingFlag")));
			pedometerInfo.setDisableDetectionStartTime(DataParser.parseAs(data, pattern, "startTimeOfCheckingHeartRate"));
			pedometerInfo.setDisableDetectionEndTime(DataParser.parseAs(data, pattern, "endTimeOfCheckingHeartRate"));
			// In the newer layout the raw time-zone text goes straight to
			// DataTranslateUtil.getTimeZoneId.
			pedometerInfo.setCurrentTimeZone(DataTranslateUtil.getTimeZoneId(str_time_zone));
		}else {
			pedometerInfo.setEnableHeartRateDetection(false);
			// The old time zone is hex text; it is rescaled and turned back into lowercase,
			// unpadded hex. For example "08" gives 8 * 4 + 0x30 = 80, passed on as "50". Text that
			// is not hex throws NumberFormatException.
			int time = Integer.parseInt(str_time_zone, 16);
			time  = time * 4 + 0x30;
			pedometerInfo.setCurrentTimeZone(DataTranslateUtil.getTimeZoneId(Integer.toHexString(time)));
		}
	}
	
	/**
	 * 20秒步数批量上传
	 * @param stepBatching
	 * @param data
	 * @param pattern
	 */
	private static void packup(PedometerStepBatching stepBatching, String data, DataPattern pattern) {
		// The loop records are parsed before the header fields, though they are independent; each
		// record's first field is "step,dataType".
		String[][] parmas = DataParser.parseLoopperFrom(data, pattern);

		// Step intervals are fixed at 20 here rather than read from the frame.
		stepBatching.setDeltaUtc(20);
		stepBatching.setUtc(toLong( DataParser.parseAs(data, pattern, "utc")));
		stepBatching.setBatteryVoltage(toFloat( DataParser.parseAs(data, pattern, "batteryVoltage")));
		stepBatching.setRemainCount(toInt( DataParser.parseAs(data, pattern, "remainCount")));

		if(parmas !=null){
			for(int i=0,len=parmas.length;i<len;i++){
				int dataType = toInt( parmas[i][0].substring(parmas[i][0].indexOf(",")+1));
				int step = toInt( parmas[i][0].substring(0,parmas[i][0].indexOf(",")));

				int loopTimes = 1;
				// dataType 1 means the second field is a repeat count. For example {"120,1","3"}
				// adds 120 three times, while {"45,0", ...} adds 45 once.
				if(dataType == 1){
					loopTimes = toInt( parmas[i][1]);
				}

				for(int j=0;j<loopTimes;j++){
					stepBatching.addSteps(step);
				}
			}
		}
	}
	
	
	/**
	 * 心率数据包装
	 * @param pedometerHeartRateData
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(PedometerHeartRateData pedometerHeartRateData, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo) {
		// Command "73" sets type 1 and any other command sets 0. lsDeviceInfo is dereferenced
		// below, so a null device throws NullPointerException.
		String cmd = DataParser.parseAs(data, pattern, "cmd");
		int type = 0;
		if(cmd.equalsIgnoreCase("73")){
			type = 1;
		}
		
		String params[][] = DataParser.parseLoopperFrom(data, pattern);
		
		pedometerHeartRateData.setType(type);
		pedometerHeartRateData.setUtc(toLong(DataParser.parseAs(data, pattern, "utc")));
		pedometerHeartRateData.setDeltaUtc(toInt(DataParser.parseAs(data, pattern, "deltaUtc")));
		pedometerHeartRateData.setRemainCount(toInt( DataParser.parseAs(data, pattern, "remainCount")));

		pedometerHeartRateData.setBroadcastId(lsDeviceInfo.getBroadcastID());
		pedometerHeartRateData.setDeviceId(lsDeviceInfo.getDeviceId());
		
		if(params != null){
			for(int i = 0,length = params.length; i < length;i++){
				int hr = toInt(params[i][0]);
				pedometerHeartRateData.addHeartRates(hr);
			}
		}
	}


	/**
	 * 睡眠数据包装
	 * @param pedometerSleepData
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(PedometerSleepData pedometerSleepData, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		PatternBuilder builder = new PatternBuilder();
		DataPattern pattern1 = null;
		
		String cmd = DataParser.parseAs(data, pattern, "cmd");
		// Commands 83 and CE are old-layout sleep frames and use the "pedometerSleepData" pattern
		// without a deltaUtc field.
		boolean isOldFrame = cmd.toUpperCase(Locale.getDefault()).matches("(83)|(CE)");
		if(isOldFrame){
			pattern1 = builder.fromLiarary("pedometerSleepData");
		}else {
			pattern1 = builder.fromLiarary("upZippingData");
			// The new layout sets looper parse type -10 on its own pattern before any field is
			// read, and only this branch sets deltaUtc.
			pattern1.setLooperParseType(-10);
			pedometerSleepData.setDeltaUtc(toInt(DataParser.parseAs(data, pattern1, "deltaUtc")));
		}
		
		// The record count comes from currentUploadingCount and must be set on pattern1 before
		// parseLoopperFrom, so the looper reads exactly that many entries.
		int loopTimes = toInt(DataParser.parseAs(data, pattern1, "currentUploadingCount"));
		pattern1.setLoopTimes(loopTimes);
		String params[][] = DataParser.parseLoopperFrom(data, pattern1);
		
		pedometerSleepData.setUtc(toLong(DataParser.parseAs(data, pattern1, "utc")));
		pedometerSleepData.setRemainCount(toInt( DataParser.parseAs(data, pattern1, "remainCount")));
		
		pedometerSleepData.setBroadcastId(lsDeviceInfo.getBroadcastID());
		pedometerSleepData.setDeviceId(lsDeviceInfo.getDeviceId());
		
		if(params != null){
			for(int i = 0,length = params.length; i < length;i++){
				int sleepType = toInt(params[i][0]);
				pedometerSleepData.addSleeps(sleepType);
			}
		}
	}


	/**
	 * 游泳数据包装
	 * @param swimmingData
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(SwimmingData swimmingData, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		// Both UTC fields go through toInt, so their text must fit in an int or
		// NumberFormatException is thrown.
		swimmingData.setStartUtc(toInt(DataParser.parseAs(data, pattern, "startUtc")));
		swimmingData.setEndUtc(toInt(DataParser.parseAs(data, pattern, "endUtc")));
		swimmingData.setNumberOfTurns(toInt(DataParser.parseAs(data, pattern, "count")));
		swimmingData.setBroadcastId(lsDeviceInfo.getBroadcastID());
		swimmingData.setDeviceId(lsDeviceInfo.getDeviceId());
	}


	/**
	 * 血氧数据包装
	 * @param oxygen
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(PedometerOxygen oxygen, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo) {
		String params[][] = DataParser.parseLoopperFrom(data, pattern);
		
		oxygen.setUtc(toLong(DataParser.parseAs(data, pattern, "utc")));
		oxygen.setDeltaUtc(toInt(DataParser.parseAs(data, pattern, "deltaUtc")));
		oxygen.setRemainCount(toInt(DataParser.parseAs(data, pattern, "remainCount")));
		
		oxygen.setBroadcastId(lsDeviceInfo.getBroadcastID());
		oxygen.setDeviceId(lsDeviceInfo.getDeviceId());
		
		if(params != null){
			for(int i = 0,length = params.length; i < length;i++){
				int type = toInt(params[i][0]);
				oxygen.addOxygenData(type);
			}
		}
	}

	/**
	 * 跑步状态
	 * @param runningStatus
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(PedometerRunningStatus runningStatus, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo) {
		// Each pause contributes two timestamps, so the loop count is pauseTimes * 2. The pattern
		// passed in is changed in place before the records are parsed.
		int pauseTimes = toInt(DataParser.parseAs(data, pattern, "pauseTimes"));
		pattern.setLoopTimes(pauseTimes * 2);
		String params[][] = DataParser.parseLoopperFrom(data, pattern);
		
		runningStatus.setRunningTime(toInt( DataParser.parseAs(data, pattern, "runningTime")));
		runningStatus.setTotalSteps(toInt( DataParser.parseAs(data, pattern, "steps")));
		runningStatus.setMaxCalories(toFloat( DataParser.parseAs(data, pattern, "calories")));
		runningStatus.setMaxHeartRate(toInt( DataParser.parseAs(data, pattern, "maxHR")));
		runningStatus.setAvgHeartRate(toInt( DataParser.parseAs(data, pattern, "avgHR")));
		runningStatus.setMaxPitch(toInt( DataParser.parseAs(data, pattern, "maxPitch")));
		runningStatus.setAvgPitch(toInt( DataParser.parseAs(data, pattern, "avgPitch")));
		
		runningStatus.setBroadcastId(lsDeviceInfo.getBroadcastID());
		runningStatus.setDeviceId(lsDeviceInfo.getDeviceId());
		if(params != null && params.length > 0){
			int loopLength = params.length;
			long previousUtc = toLong(params[0][0]);
			// n timestamps give n - 1 intervals, each starting at the previous end. With t0..t3
			// (pauseTimes 2): [t0,t1] state 1, [t1,t2] state 0, [t2,t3] state 1. A single
			// timestamp gives no states.
			for(int i=1;i < loopLength;i++){
				long currentUtc = toLong(params[i][0]);
				RunningState state = new RunningState();
				state.setStartUTC(previousUtc);
				state.setEndUTC(currentUtc);
				// consecutive intervals alternate their state
				state.setState(i%2);
				previousUtc = currentUtc;
				
				runningStatus.add(state);
			}
		}
	}


	/**
	 * 闪存上传
	 * @param flashDataMsg
	 * @param data
	 * @param pattern
	 */
	private static void packup(FlashDataMessage flashDataMsg, String data, DataPattern pattern){
		// In the "flash" pattern the start address, end address and content are looked up under
		// the field names startUtc, endUtc and count.
		flashDataMsg.setStartAddress(DataParser.parseAs(data, pattern, "startUtc"));
		flashDataMsg.setEndAddress(DataParser.parseAs(data, pattern, "endUtc"));
		flashDataMsg.setContent(DataParser.parseAs(data, pattern, "count"));
		int flashType = toInt(DataParser.parseAs(data, pattern, "flashType"));
		// A flashType outside 0–2 leaves the message type unset.
		switch(flashType){
		case 0:
			flashDataMsg.setType(FlashInfoType.BLUETOOTH_CHIP);
			break;
		case 1:
			flashDataMsg.setType(FlashInfoType.EXTERNAL_FALSH_CHIP);
			break;
		case 2:
			flashDataMsg.setType(FlashInfoType.EXTERNAL_MCU_FLASH_CHIP);
			break;
		}
	}


	private static void packup(PedometerUserInfo userInfo, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo) {
		// Weight and height are looked up under the field names startUtc and endUtc in the
		// "userInfo" pattern.
		userInfo.setWeight(toFloat(DataParser.parseAs(data, pattern, "startUtc")));
		userInfo.setHeight(toFloat(DataParser.parseAs(data, pattern, "endUtc")));
		int type = toInt(DataParser.parseAs(data, pattern, "targetState"));
		// Every target except steps reads weekTarget with parse type 4; steps use 2. For example
		// type 1 gives parse type 2 and an int step target, and type 3 gives parse type 4 and a
		// float distance.
		int parseType = 4;
		switch(type){
		case 1:
			userInfo.setTargetState(PedometerTargetState.STEP);
			parseType = 2;
			break;
		case 2:
			userInfo.setTargetState(PedometerTargetState.CALORIES_KAL);
			break;
		case 3:
			userInfo.setTargetState(PedometerTargetState.DISTANCE_M);
			break;
		case 4:
			userInfo.setTargetState(PedometerTargetState.EXERCISE_AMOUNT);
			break;
		}
		// The parse type must be changed before weekTarget is read. An unknown type still switches
		// it to 4, but leaves both the target state and the week target unset.
		pattern.changeParseType("weekTarget", parseType);
		switch(type){
		case 1:
			userInfo.setWeekTargetSteps(toInt( DataParser.parseAs(data, pattern, "weekTarget")));
			break;
		case 2:
			userInfo.setWeekTargetCalories(toFloat( DataParser.parseAs(data, pattern, "weekTarget")));
			break;
		case 3:
			userInfo.setWeekTargetDistance(toFloat( DataParser.parseAs(data, pattern, "weekTarget")));
			break;
		case 4:
			userInfo.setWeekTargetExerciseAmount(toFloat( DataParser.parseAs(data, pattern, "weekTarget")));
			break;
		}
	}
	
	/**
	 * 闹钟数据包装
	 * @param alarmClocksMsg
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(AlarmClocksMessage alarmClocksMsg, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		alarmClocksMsg.setEnable(toBoolean(DataParser.parseAs(data, pattern, "alarmSwitch")));
		
		// alarmNumbers sets how many records the looper reads; it must be applied to the pattern
		// before parseLoopperFrom.
		int loopTimes = toInt(DataParser.parseAs(data, pattern, "alarmNumbers"));
		pattern.setLoopTimes(loopTimes);
		String params[][] = DataParser.parseLoopperFrom(data, pattern);
		
		// When the looper returns null, no clock list is set on the message at all.
		if(params != null){
			List<PedometerAlarmClock> clocks = new ArrayList<PedometerAlarmClock>();
			PedometerAlarmClock alarmClock;
			int loopLength = params.length;
			String deviceId = lsDeviceInfo.getDeviceId();
			// Record layout: index 0 unused, 1 switch, 2 time text, 3 repeat bitmask, 4 vibration
			// mode, 5 duration, 6 and 7 intensities.
			for(int i=0; i < loopLength; i++){
				alarmClock = new PedometerAlarmClock();
				alarmClock.setDeviceId(deviceId);
				alarmClock.setEnableSwitch(toBoolean(params[i][1]));
				alarmClock.setTime(params[i][2]);
				int repeatTime = toInt(params[i][3]);
				List<WeekDay> days = null;
				// A mask of 0 leaves days null rather than empty. Bits 1..64 map Monday..Sunday,
				// for example 65 (bits 1 and 64) gives Monday and Sunday; higher bits are ignored.
				if(repeatTime != 0){
					days = new ArrayList<WeekDay>();
					for(int bit = 1; bit <= 64; bit <<= 1){
						if((repeatTime & bit) != 0){
							days.add(getWeekDay(bit));
						}
					}
				}
				alarmClock.setRepeatDay(days);
				int remingShakingType = toInt(params[i][4]);
				alarmClock.setVibrationMode(getVibrationMode(remingShakingType));
				alarmClock.setVibrationDuration(toInt(params[i][5]));
				alarmClock.setVibrationIntensity1(toInt(params[i][6]));
				alarmClock.setVibrationIntensity2(toInt(params[i][7]));
				
				clocks.add(alarmClock);
			}
			
			alarmClocksMsg.setAlarmClocks(clocks);
		}
	}


	/**
	 * 来电提醒存储包装
	 * @param reminderInfo
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(PedometerCallReminderInfo reminderInfo, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		// The reminder's own remind type is fixed to 1; the frame field also named remindType only
		// picks the vibration mode below.
		reminderInfo.setRemindType(1);
		reminderInfo.setEnableRemind(toBoolean(DataParser.parseAs(data, pattern, "remindSwitch")));
		reminderInfo.setVibrationDelay(toInt(DataParser.parseAs(data, pattern, "remindDelay")));
		int remindType = toInt(DataParser.parseAs(data, pattern, "remindType"));
		// Values outside 0–4 give a null vibration mode.
		ReminderVibrationMode vibrationMode = getVibrationMode(remindType);
		reminderInfo.setVibrationMode(vibrationMode);
		reminderInfo.setVibrationTime(toInt(DataParser.parseAs(data, pattern, "remindTime")));
		reminderInfo.setVibrationIntensity1(toInt(DataParser.parseAs(data, pattern, "remindStrengthA")));
		reminderInfo.setVibrationIntensity2(toInt(DataParser.parseAs(data, pattern, "remindStrengthB")));
	}


	
	
	/**
	 * 心率自动检测数据包装
	 * @param detectionMsg
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(HRDetectionMessage detectionMsg, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		// Start and end times are stored as the raw parsed text, without conversion.
		detectionMsg.setEnableSwitch(toBoolean(DataParser.parseAs(data, pattern, "detecttingSwitch")));
		detectionMsg.setStartTime(DataParser.parseAs(data, pattern, "startDetection"));
		detectionMsg.setEndTime(DataParser.parseAs(data, pattern, "endDetection"));
	}
	
	
	/**
	 * 久坐数据包装
	 * @param sedentaryMsg
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(SedentaryMessage sedentaryMsg, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		sedentaryMsg.setEnable(toBoolean(DataParser.parseAs(data, pattern, "sedentarySwitch")));
		
		// As with alarms, sedentaryNumbers must set the loop count before parseLoopperFrom runs.
		int loopTimes = toInt(DataParser.parseAs(data, pattern, "sedentaryNumbers"));
		pattern.setLoopTimes(loopTimes);
		String params[][] = DataParser.parseLoopperFrom(data, pattern);
		
		if(params != null){
			List<PedometerSedentaryInfo> infos = new ArrayList<PedometerSedentaryInfo>();
			PedometerSedentaryInfo sedentaryInfo;
			int loopLength = params.length;
			// The layout is like the alarm record but shifted by one: 2 start, 3 end, 4 repeat
			// bitmask, 5 mode, 6 duration, 7 and 8 intensities. No device id is set on these
			// entries.
			for(int i=0; i < loopLength; i++){
				sedentaryInfo = new PedometerSedentaryInfo();
				sedentaryInfo.setEnableSedentaryReminder(toBoolean(params[i][1]));
				sedentaryInfo.setReminderStartTime(params[i][2]);
				sedentaryInfo.setReminderEndTime(params[i][3]);
				int repeatTime = toInt(params[i][4]);
				List<WeekDay> days = null;
				if(repeatTime != 0){
					days = new ArrayList<WeekDay>();
					for(int bit = 1; bit <= 64; bit <<= 1){
						if((repeatTime & bit) != 0){
							days.add(getWeekDay(bit));
						}
					}
				}
				sedentaryInfo.setRepeatDay(days);
				int remingShakingType = toInt(params[i][5]);
				sedentaryInfo.setVibrationMode(getVibrationMode(remingShakingType));
				sedentaryInfo.setVibrationDuration(toInt(params[i][6]));
				sedentaryInfo.setVibrationIntensity1(toInt(params[i][7]));
				sedentaryInfo.setVibrationIntensity2(toInt(params[i][8]));
				
				infos.add(sedentaryInfo);
			}
			
			sedentaryMsg.setSedentaryInfos(infos);
		}
	}
	
	/**
	 * 防丢器数据包装
	 * @param antilostMsg
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(AntilostMessage antilostMsg, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		antilostMsg.setEnable(toBoolean(DataParser.parseAs(data, pattern, "antilostSwitch")));
	}
	
	/**
	 * 体脂秤或体重秤的A2数据包装
	 * @param weightDataA2
	 * @param data
	 * @param pattern
	 * @param lsDeviceInfo
	 */
	private static void packup(WeightData_A2 weightDataA2, String data, DataPattern pattern, LsDeviceInfo lsDeviceInfo){
		weightDataA2.setDeviceId(lsDeviceInfo.getDeviceId());
		weightDataA2.setBroadcastId(lsDeviceInfo.getBroadcastID());
		weightDataA2.setWeight(toFloat(DataParser.parseAs(data, pattern, "weight")));
		// The UTC value is formatted by DataTranslateUtil as "yyyy-MM-dd HH:mm:ss" text instead of
		// being stored as a number.
		weightDataA2.setDate(DataTranslateUtil.getDateStringFromUTC(toLong(DataParser.parseAs(data, pattern, "utc")), "yyyy-MM-dd HH:mm:ss"));
		weightDataA2.setResistance_1(toFloat(DataParser.parseAs(data, pattern, "5kImpedance")));
		weightDataA2.setResistance_2(toFloat(DataParser.parseAs(data, pattern, "50kImpedance")));
		weightDataA2.setUserNo(toInt(DataParser.parseAs(data, pattern, "userId")));
		String status = DataParser.parseAs(data, pattern, "measurementStatus");
		// measurementStatus carries four comma-separated parts, for example "1,0,1,2" gives weight
		// status 1, impedance status 0, append flag true and accuracy "2". Fewer than four parts
		// throws ArrayIndexOutOfBoundsException.
		String[] statuses = status.split(",");
		weightDataA2.setWeightStatus(toInt(statuses[0]));
		weightDataA2.setImpedanceStatus(toInt(statuses[1]));
		weightDataA2.setHasAppendMeasurement(toBoolean(statuses[2]));
		weightDataA2.setAccuracyStatus(statuses[3]);
	}
	
	/**
	 * Maps codes 0–4 to vibration modes; any other code returns null, which callers store as is.
	 */
	private static ReminderVibrationMode getVibrationMode(int type){
		ReminderVibrationMode vibrationMode = null;
		switch(type){
		case 0:
			vibrationMode = ReminderVibrationMode.CONTINUOUS_VIBRATION;
			break;
		case 1:
			vibrationMode = ReminderVibrationMode.INTERMITTENT_VIBRATION1;
			break;
		case 2:
			vibrationMode = ReminderVibrationMode.INTERMITTENT_VIBRATION2;
			break;
		case 3:
			vibrationMode = ReminderVibrationMode.INTERMITTENT_VIBRATION3;
			break;
		case 4:
			vibrationMode = ReminderVibrationMode.INTERMITTENT_VIBRATION4;
			break;
		}
		
		return vibrationMode;
	}
	
	/**
	 * Accepts only single-bit values 1..64. The bitmask loops always pass one of these, and any
	 * other value returns null.
	 */
	private static WeekDay getWeekDay(int value){
		WeekDay weekDay = null;
		switch(value){
		case 1:
			weekDay = WeekDay.MONDAY;
			break;
		case 2:
			weekDay = WeekDay.TUESDAY;
			break;
		case 4:
			weekDay = WeekDay.WEDNESDAY;
			break;
		case 8:
			weekDay = WeekDay.THURSDAY;
			break;
		case 16:
			weekDay = WeekDay.FRIDAY;
			break;
		case 32:
			weekDay = WeekDay.SATURDAY;
			break;
		case 64:
			weekDay = WeekDay.SUNDAY;
			break;
		}
		return weekDay;
	}
	
	/**
	 * Fills trunk in place and returns it; both 8- and 9-field records share the layout below,
	 * with every index shifted by one for nine fields.
	 */
	private static PedometerData generatePedometerData(PedometerData trunk, String[] params, LsDeviceInfo lsDevice){
		trunk.setBroadcastId(lsDevice.getBroadcastID());
		trunk.setDeviceId(lsDevice.getDeviceId());
		// a 9-field record carries one extra leading field
		int i = (params.length == 9) ? 1 : 0;
		trunk.setWalkSteps(toInt( params[i++]));
		trunk.setUtc(toLong(params[i++]));
		trunk.setExamount(toFloat( params[i++]));
		trunk.setCalories(toFloat( params[i++]));
		trunk.setExerciseTime(toInt( params[i++]));
		trunk.setDistance(toInt( params[i++]));
		// battery, sleep status and intensity level share one comma-separated field
		trunk.setBattery(toInt( params[i].substring(0, params[i].indexOf(","))));
		trunk.setSleepStatus(toInt( params[i].substring(params[i].indexOf(",")+1, params[i].lastIndexOf(","))));
		trunk.setIntensityLevel(toInt( params[i].substring(params[i].lastIndexOf(",")+1)));
		// The voltage is the field right after the combined one: index 7 for an 8-field record,
		// index 8 for a 9-field record.
		trunk.setBatteryVoltage(toFloat( params[i + 1]));
		
		return trunk;
	}
}
