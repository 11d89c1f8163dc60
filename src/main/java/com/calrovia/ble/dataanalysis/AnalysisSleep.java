/*
 * Turns timestamped pedometer samples into sleep sessions. It finds the span the samples cover,
 * floors both ends to 5-minute boundaries and puts each sample into one 5-minute slot. It then
 * fills empty slots and scans the slot status codes: a 1 opens a session, a 3 closes it and a 0
 * drops it. Each closed session's string of intensity digits goes to analysisSleepData, which
 * turns it into minute totals, a wake-up count and a level.
 */
package com.calrovia.ble.dataanalysis;

import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.SleepData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalysisSleep
{
    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" strings from getDate and is shared by every call.
     */
    public final static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static List<SleepData> analysisSleep(List<PedometerData> list)
    {
        // Null or empty input returns null rather than an empty list.
        if (list != null && list.size() > 0)
        {
            final Calendar calendar = Calendar.getInstance();

            // 根据睡眠数据时间,获取手环睡眠数据覆盖的时间段
            Date startDate, endDate;
            long startTime, endTime;
            // Starting both bounds at the first sample gives the min/max search a real value to
            // compare against.
            startTime = endTime = stringToDate(list.get(0).getDate()).getTime();
            for (PedometerData data : list)
            {
                startDate = endDate = stringToDate(data.getDate());
                if (endDate.getTime() < startTime)
                {
                    startTime = startDate.getTime();
                }
                else if (endDate.getTime() > endTime)
                {
                    endTime = endDate.getTime();
                }
            }

            // 将开始时间和结束时间整点化为5的倍数
            calendar.setTimeInMillis(startTime);
            // Integer division floors the minute to a multiple of 5, e.g. 10:07:42 becomes
            // 10:05:00.
            int minute = calendar.get(Calendar.MINUTE) / 5 * 5;
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTime = calendar.getTimeInMillis();
            calendar.setTimeInMillis(endTime);
            minute = calendar.get(Calendar.MINUTE) / 5 * 5;
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // 根据手环睡眠时间段,计算5分钟睡眠数据列表元素总数
            int dataSize = (int) (((calendar.getTimeInMillis() - startTime) / 5) / 60000) + 1;

            // dataSize includes the last slot itself. For a start of 10:00 and an end of 10:20
            // it is 5, covering 10:00 to 10:20, so samples in the final slot pass the index
            // check.
            long[] dateArray = new long[dataSize];
            // New arrays are all zero, so a slot with no sample keeps date 0 and status 0 until
            // the gap-filling loop.
            int[] sleepStatusArray = new int[dataSize];
            int[] intensityLevelArray = new int[dataSize];

            // 整理手环睡眠数据,合并测量间隔,达到5分钟只对应一条睡眠数据
            for (PedometerData data : list)
            {
                calendar.setTime(stringToDate(data.getDate()));
                minute = calendar.get(Calendar.MINUTE) / 5 * 5;
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                endTime = calendar.getTimeInMillis();
                // Slot index is the number of 5-minute steps from the start. Example: start 10:00
                // and a sample at 10:13, floored to 10:10, gives (600000/5)/60000 = 2.
                int index = (int) (((endTime - startTime) / 5) / 60000);
                // Several samples in the same slot overwrite each other, so the last one in list
                // order wins.
                if (index >= 0 && index < dataSize)
                {
                    dateArray[index] = endTime;
                    sleepStatusArray[index] = data.getSleepStatus();
                    intensityLevelArray[index] = data.getIntensityLevel();
                }
            }
            // 处理时间断点，避免断点前后的数据不真实
            for (int i = 1; i < dataSize; i++)
            {
                // The earliest sample always lands in slot 0, so only later slots are filled. A
                // gap gets the previous slot's time plus 5 minutes, and its status steps 1→2→3→0.
                // Example: statuses [1,-,-,-] become [1,2,3,0].
                if (dateArray[i] <= 0)
                {
                    dateArray[i] = dateArray[i - 1] + 5 * 60 * 1000;

                    if (sleepStatusArray[i - 1] == 1)
                        sleepStatusArray[i] = 2;
                    else if (sleepStatusArray[i - 1] == 2)
                        sleepStatusArray[i] = 3;
                    else
                        sleepStatusArray[i] = 0;

                }
            }

            // 融合睡眠数据
            final List<SleepData> sleepList = new ArrayList<SleepData>();
            for (int i = 0; i < dataSize; i++)
            {
                // The inner loop appends each slot's intensity until a 0 drops the session or a 3
                // closes it. Setting i=j makes the outer scan resume after that slot. If neither
                // is found, the session is discarded.
                if (sleepStatusArray[i] == 1)
                {
                    final SleepData sleepData = new SleepData();
                    final StringBuffer sleepStatusSbf = new StringBuffer();
                    for (int j = i; j < dataSize; j++)
                    {
                        if (sleepStatusArray[j] == 0)
                        {
                            i = j;
                            break;
                        }
                        else if (sleepStatusArray[j] == 1)
                        {
                            // Each later status-1 slot moves the start time forward, while the
                            // intensity string keeps every slot since the first 1.
                            sleepData.setStartTime(dateArray[j]);
                        }
                        else if (sleepStatusArray[j] == 3)
                        {
                            sleepData.setEndTime(dateArray[j]);
                            sleepStatusSbf.append(intensityLevelArray[j]);
                            sleepData.setSleepStatus(sleepStatusSbf.toString());

                            analysisSleepData(sleepData);

                            sleepList.add(sleepData);
                            i = j;
                            break;
                        }
                        sleepStatusSbf.append(intensityLevelArray[j]);
                    }
                }
            }
            return sleepList;
        }
        return null;
    }

    /**
     * Each character of the session's status array stands for 5 minutes: '0' counts as deep sleep,
     * '1' as somnolence and any other character as awake.
     */
    private static void analysisSleepData(SleepData sleepData)
    {
        if (sleepData != null)
        {
            int deepSleep, somnolence, wakeUp;
            deepSleep = somnolence = wakeUp = 0;
            char[] sleepStatuArray = sleepData.getSleepStatusArray();
            for (char status : sleepStatuArray)
            {
                if (status == '0')
                {
                    deepSleep += 5;
                }
                else if (status == '1')
                {
                    somnolence += 5;
                }
                else
                {
                    wakeUp += 5;
                }
            }
            sleepData.setDeepSleep(deepSleep);
            sleepData.setSomnolence(somnolence);
            sleepData.setWakeUp(wakeUp);

            int timeWakeUp = 0;
            // Each run of two or more digits from 2 to 5 counts as one wake-up. Example: "0122301"
            // has one run, "223".
            Pattern p = Pattern.compile("[2-5][2-5]+");
            Matcher m = p.matcher(sleepData.getSleepStatus());
            while (m.find())
                timeWakeUp++;

            sleepData.setTimeWakeUp(timeWakeUp);
            // The level comes from the share of deep sleep. Example: 90 deep minutes out of 100
            // gives 0.9, which is level 0. A closed session always has at least its closing digit,
            // so the total is never zero.
            double avgLevelValue = (double) sleepData.getDeepSleep()
                    / (double) (sleepData.getWakeUp() + sleepData.getDeepSleep() + sleepData.getSomnolence());
            if (avgLevelValue > 0.85)
            {
                sleepData.setAvgLevel(0);// 高级别
            }
            else if (avgLevelValue > 0.65)
            {
                sleepData.setAvgLevel(1);// 中级别
            }
            else
            {
                sleepData.setAvgLevel(2);// 低级别
            }
        }
    }

    /**
     * On a parse failure this prints the stack trace and returns null.
     */
    private static Date stringToDate(String dataStr)
    {
        Date date = null;
        try
        {
            date = FORMAT.parse(dataStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }
}
