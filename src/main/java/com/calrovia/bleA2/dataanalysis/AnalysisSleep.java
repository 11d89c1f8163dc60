/*
 * Turns timestamped pedometer records into sleep sessions. The span from the earliest to the
 * latest record is cut into 5-minute slots, and each record fills its slot. Empty slots are then
 * filled from the slot before. Runs that start at status 1 and end at status 3 become SleepData
 * objects, whose per-slot intensity string is scored into minutes, a wake-up count and a quality
 * level.
 */
package com.calrovia.bleA2.dataanalysis;

import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.SleepData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 睡眠数据加工解析类
 */
public class AnalysisSleep {
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * 睡眠数据解析，方便计算和展示
	 * @param pedometerList
	 * @return
	 */
	public static List<SleepData> analysisSleep(List<PedometerData> pedometerList){
		long startTime, endTime, tempTime,index;
		//精确到5分钟
		int timeStep = 5 * 60 * 1000;
		// A null or empty list gives null, not an empty list.
		if (null == pedometerList || pedometerList.size() <= 0) {
			return null;
		}
		//获取日历实例
		Calendar calendar = Calendar.getInstance();
		tempTime = stringToDate(pedometerList.get(0).getDate()).getTime();
		startTime = tempTime;
		endTime = tempTime;
		for (PedometerData pedometerBean : pedometerList) {
			tempTime = stringToDate(pedometerBean.getDate()).getTime();
			if (tempTime < startTime) {
				startTime = tempTime;
				continue;
			}
			if (tempTime > endTime) {
				endTime = tempTime;
			}
		}
		calendar.setTimeInMillis(startTime);
		// Floors the minute to a multiple of 5 and clears the seconds, so 23:07:42 becomes
		// 23:05:00. Every record below is floored the same way so it lines up with a slot
		// boundary.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 5 * 5);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startTime = calendar.getTimeInMillis();
		calendar.setTimeInMillis(endTime);
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 5 * 5);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		endTime = calendar.getTimeInMillis();
		
		// Slot count from the rounded span, both ends included, e.g. 23:05 to 01:05 is 7,200,000 / 300,000 + 1 = 25 slots.
		int lenght = (int) ((endTime - startTime) / timeStep) + 1;
		long[] timeArray = new long[lenght];
		int[] sleepArray = new int[lenght];
		int[] sleepType = new int[lenght];
		for (PedometerData pedometerData : pedometerList) {
			calendar.setTime(stringToDate(pedometerData.getDate()));
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 5 * 5);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			tempTime = calendar.getTimeInMillis();
			
			//计算这个时间是第几组数
			index = (int) ((tempTime - startTime) / timeStep);
			//如果组数超出范围，就放弃
			if (index < 0 || index >= lenght) {
				continue;
			}
			//保存数据到数组
			timeArray[(int) index] = tempTime;
			sleepArray[(int) index] = pedometerData.getSleepStatus();
			sleepType[(int) index] = pedometerData.getIntensityLevel();
		}
		//根据前一时间段的状态补充没有数据的时间段
		for (int i = 1; i < timeArray.length; i++) {
			if (timeArray[i] > 0) {
				continue;
			}
			timeArray[i] = timeArray[i - 1] + timeStep;
			if (sleepArray[i - 1] == 1) {
				sleepArray[i] = 2;
				continue;
			} else if (sleepArray[i - 1] == 2) {
				sleepArray[i] = 3;
				continue;
			}
			sleepArray[i] = 0;
		}
		
		//睡眠数据合并
		List<SleepData> sleepDatas = new ArrayList<SleepData>();
		for (int i = 0; i < sleepArray.length; i++) {
			if (sleepArray[i] != 1) {
				continue;
			}
			SleepData sleepData = new SleepData();
			StringBuffer stringBuffer = new StringBuffer();
			// Collects one intensity value per slot. A later 1 moves the start time, a 0 drops the
			// session, and a 3 closes it with its own value included. A run that reaches the end
			// without a 0 or 3 is not added; setting i to j resumes the outer loop past the run.
			for (int j = i; j < sleepArray.length; j++) {
				if (sleepArray[j] == 0) {
					i = j;
					break;
				}
				if (sleepArray[j] == 1) {
					sleepData.setStartTime(timeArray[j]);
				} else if (sleepArray[j] == 3) {
					sleepData.setEndTime(timeArray[j]);
					stringBuffer.append(sleepType[j]);
					sleepData.setSleepStatus(stringBuffer.toString());
					analysisSleepData(sleepData);
					sleepDatas.add(sleepData);
					i = j;
					break;
				}
				stringBuffer.append(sleepType[j]);
			}
		}
		return sleepDatas;
	}
	/**
	 * 将string类型日期转为date类型
	 * @param strDate
	 * @return
	 */
	private static Date stringToDate(String strDate) {
        // Returns null when the text does not match the pattern; the exception is printed, not
        // rethrown.
        Date date = null;
        try {
            date = FORMAT.parse(strDate);
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        return date;
    }
	/**
	 * 睡眠数据信息
	 * @param sleepData
	 */
	private static void analysisSleepData(SleepData sleepData) {
		if (null == sleepData) {
			return;
		}
		char[] sleepArray = sleepData.getSleepStatusArray();
		int deepSleep = 0;
		int somnolence = 0;
		int wakeUp = 0;
		// Each character counts as 5 minutes: '0' goes to deep sleep, '1' to somnolence, and
		// anything else to wake-up.
		for (char c : sleepArray) {
			if (c == '0') {
				deepSleep += 5;
			}else if(c == '1'){
				somnolence += 5;
			}else{
				wakeUp += 5;
			}
		}
		sleepData.setDeepSleep(deepSleep);
		sleepData.setSomnolence(somnolence);
		sleepData.setWakeUp(wakeUp);
		//计算醒来次数
		Pattern pattern = Pattern.compile("[2-5][2-5]+");
		Matcher matcher = pattern.matcher(sleepData.getSleepStatus());
		int timeWakeUp = 0;
		while (matcher.find()) {
			timeWakeUp ++;
		}
		sleepData.setTimeWakeUp(timeWakeUp);
		double average = (double) sleepData.getDeepSleep() / (sleepData.getWakeUp() + sleepData.getDeepSleep() + sleepData.getSomnolence());
		//评估睡眠质量
		if (average > 0.85) {
			sleepData.setAvgLevel(0);
		}else if (average > 0.65) {
			sleepData.setAvgLevel(1);
		}else{
			sleepData.setAvgLevel(2);
		}
	}
}
