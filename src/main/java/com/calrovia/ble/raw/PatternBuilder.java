/*
 * Builds named field layouts through a fluent chain and keeps them in an inner PatternLibrary.
 * Each chain runs buildPattern, then buildStructure calls, with startLoopping or startLooping and
 * endLoopping around repeated fields, then storeAs and commit. The constructor registers a fixed
 * set of layouts this way through initPattern. Only one pattern can be open at a time, which
 * mBuildingPattern and committed track together. Structures with the same length and parse type
 * are created once and shared by every pattern through the library's cache, while each pattern
 * attaches its own tag names. fromLiarary reads stored patterns back by name.
 */
package com.calrovia.ble.raw;

import android.annotation.TargetApi;
import android.util.LongSparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *         数据模式构造器
 */
@TargetApi(16)
public class PatternBuilder {
    private static PatternBuilder instance = null;

    /**
     * Holds both the pattern map and the shared structure cache. It is set to null by suicide.
     */
    public PatternLibrary library = null;
    /**
     * Set by buildPattern and cleared only by commit or suicide. While it is set, buildPattern
     * throws.
     */
    private DataPattern mBuildingPattern = null;
    /**
     * Set by commit and finish, and reset by buildPattern. While it is true, buildStructure
     * throws.
     */
    private boolean committed = false;
    /**
     * 构造器
     */
    public PatternBuilder() {
        // The library must exist before initPattern runs, because every buildStructure and storeAs
        // call goes through it.
        library = new PatternLibrary();
        initPattern();
    }

    private void initPattern() {
        // Each chain calls storeAs before commit. commit drops the builder's reference, so storeAs
        // after it would find nothing open and store nothing.
        buildPattern()
                .buildStructure("md5", 32, 0)
                .storeAs("login").commit();
        // cmd (2, 0) is the first structure with that length and parse type, so it is created
        // here. Every later cmd, and heartRateCheckingFlag just below, reuse this same cached
        // instance.
        buildPattern()
                .buildStructure("cmd", 2, 0)
                .buildStructure("mac", 12, 0)
                .buildStructure("model", 10, 1)
                .buildStructure("softwareVersion", 8, 1)
                .buildStructure("hardwareVersion", 8, 1)
                .buildStructure("currentTimeZone", 2, 10)
                .buildStructure("heartRateCheckingFlag", 2, 0)
                .buildStructure("startTimeOfCheckingHeartRate", 4, 3)
                .buildStructure("endTimeOfCheckingHeartRate", 4, 3)
                .storeAs("pedometerDownloadInfo")
                .commit();
        // The loop opened by startLoopping(-1) wraps only dataWithNextType and length. The header
        // fields before it are appended once.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("utc", 8, 2)//时间戳
                .buildStructure("deltaUtc", 2, 11)
                .buildStructure("remainCount", 4, 2)//剩余下载包数
                .buildStructure("currentUploadingCount", 4, 2)
                .startLoopping(-1)
                .buildStructure("dataWithNextType", 2, 9)
                .buildStructure("length", 2, 2)
                .endLoopping().
                storeAs("upZippingData")
                .commit();
        // This has the same header as upZippingData, but the loop body is a single dataOnly (2, 2)
        // field. It resolves to the cached structure first created for length.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("utc", 8, 2)//时间戳
                .buildStructure("deltaUtc", 2, 11)
                .buildStructure("remainCount", 4, 2)//剩余下载包数
                .buildStructure("currentUploadingCount", 4, 2)
                .startLoopping(-1)
                .buildStructure("dataOnly", 2, 2)
                .endLoopping().
                storeAs("notZippingData")
                .commit();
        // The layout is identical to notZippingData, yet putPattern keeps a separate DataPattern
        // under this name. The structures inside are the same cached instances.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("utc", 8, 2)//时间戳
                .buildStructure("deltaUtc", 2, 11)
                .buildStructure("remainCount", 4, 2)//剩余下载包数
                .buildStructure("currentUploadingCount", 4, 2)
                .startLoopping(-1)
                .buildStructure("dataOnly", 2, 2)
                .endLoopping().
                storeAs("notZippingDataForSleepData")
                .commit();
        // batteryVoltage takes the slot that deltaUtc holds in upZippingData. The rest of the
        // header and the loop body match that pattern.
        buildPattern()
                .buildStructure("cmd", 2, 0)
                .buildStructure("utc", 8, 2)
                .buildStructure("batteryVoltage", 2, 8)
                .buildStructure("remainCount", 4, 2)//剩余下载包数
                .buildStructure("currentUploadingCount", 4, 2)
                .startLoopping(-1)
                .buildStructure("dataWithNextType", 2, 9)
                .buildStructure("length", 2, 2)
                .endLoopping()
                .storeAs("20secondSteps")
                .commit();
        buildPattern()
                .buildStructure("cmd", 2, 0)
                .storeAs("responseCmd")
                .commit();
        // The loop opens right after cmd, so every field after the command sits inside the
        // repeated block.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .startLoopping(-1)
                .buildStructure("step", 6, 2)//步数
                .buildStructure("utc", 8, 2)
                .buildStructure("examount", 4, 5)
                .buildStructure("calories", 8, 4)	//卡路里
                .buildStructure("exerciseTime", 4, 2)//运动时间
                .buildStructure("distance", 4, 2)// 距离
                .buildStructure("status", 2, 6)
                .buildStructure("batteryVoltage", 2, 8)// 电池电压
                .endLoopping()
                .storeAs("pedometerMeasurementPerTime")
                .commit();
        // startUtc and endUtc are both (8, 2), so they share the structure created for utc and
        // differ only by tag.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("startUtc", 8, 2)
                .buildStructure("endUtc", 8, 2)
                .buildStructure("count", 4, 2)
                .storeAs("swimCount")
                .commit();

        // startLooping() takes no count, and its loop body holds only utc. The fields after
        // endLoopping are appended once, after the loop.
        buildPattern()
                .buildStructure("cmd", 2, 0)
                .buildStructure("pauseTimes", 2, 2)
                .startLooping()
                        .buildStructure("utc", 8, 2)
                        .endLoopping()
                .buildStructure("runningTime", 4, 2)
                .buildStructure("steps", 6, 2)
                .buildStructure("calories", 8, 4)
                .buildStructure("maxHR", 2, 2)
                .buildStructure("avgHR", 2, 2)
                .buildStructure("maxPitch", 2, 2)
                .buildStructure("avgPitch", 2, 2)
                .storeAs("runningStatus")
                .commit();
        // content is declared with length -1, and buildStructure passes that value unchanged to
        // getInitCode and the DataStructureSingle constructor.
        buildPattern()
                .buildStructure("cmd", 2, 0)// 命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("flashType", 2, 2)// 闪存标识
                .buildStructure("startAddress", 8, 0)// 指令起始地址
                .buildStructure("endAddress", 8, 0)// 指令结束地址
                .buildStructure("content", -1, 0)// 内容
                .storeAs("flash")
                .commit();

        buildPattern()
                .buildStructure("cmd", 2, 0)// 命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("weight", 8, 4)// 体重
                .buildStructure("height", 8, 4)// 身高
                .buildStructure("targetState", 2, 2)// 设置目标状态
                .buildStructure("weekTarget", 8, 14)// 一周目标值
                .storeAs("userInfo")
                .commit();

        // alarmNumbers is appended once, just before the looped reminder fields.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("alarmSwitch", 2, 2)//闹钟开关
                .buildStructure("alarmNumbers", 2, 2)//闹钟设置数量 n
                .startLooping()
                .buildStructure("remindSqe", 2, 2)//提醒序列
                .buildStructure("remindSwitch", 2, 2)//提醒开关
                .buildStructure("remindTime", 4, 3)//提醒时间
                .buildStructure("repeatTime", 2, 2)//重复提醒设置
                .buildStructure("remindShakingType", 2, 2)//震动类型
                .buildStructure("remindShakingTime", 2, 2)//震动次数
                .buildStructure("remindShakingStrengthA", 2, 2)//震动强度
                .buildStructure("remindShakingStrengthB", 2, 2)
                .endLoopping()
                .storeAs("alarmSetting")
                .commit();
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("remindSwitch", 2, 2)
                .buildStructure("remindDelay", 2, 2)
                .buildStructure("remindType", 2, 2)//类型
                .buildStructure("remindTime", 2, 2)
                .buildStructure("remindStrengthA", 2, 2)
                .buildStructure("remindStrengthB", 2, 2)
                .storeAs("callingRemind")
                .commit();

        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("detecttingSwitch", 2, 2)
                .buildStructure("startDetection", 4, 3)
                .buildStructure("endDetection", 4, 3)
                .storeAs("hrDetectionSetting")
                .commit();
        // This follows the alarmSetting shape, but each looped entry has separate remindStartTime
        // and remindEndTime fields.
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("sedentarySwitch", 2, 2)//久坐提醒开关
                .buildStructure("sedentaryNumbers", 2, 2)//久坐提醒设置数量 n
                .startLooping()
                .buildStructure("remindSqe", 2, 2)//提醒序列
                .buildStructure("remindSwitch", 2, 2)//提醒开关
                .buildStructure("remindStartTime", 4, 3)//提醒时间
                .buildStructure("remindEndTime", 4, 3)//提醒时间
                .buildStructure("repeatTime", 2, 2)//重复提醒设置
                .buildStructure("remindShakingType", 2, 2)//震动类型
                .buildStructure("remindShakingTime", 2, 2)//震动次数
                .buildStructure("remindShakingStrengthA", 2, 2)//震动强度
                .buildStructure("remindShakingStrengthB", 2, 2)
                .endLoopping()
                .storeAs("sedentarySetting")
                .commit();
        buildPattern()
                .buildStructure("cmd", 2, 0)//命令号
                .buildStructure("dataType", 2, 2)
                .buildStructure("antilostSwitch", 2, 2)
                .storeAs("antilostSetting").commit();

        // weight, 5kImpedance and 50kImpedance share one cached (8, 4) structure, the one first
        // created for calories.
        buildPattern()
                .buildStructure("cmd", 2, 0)// 命令号
                .buildStructure("weight", 8, 4)// 体重
                .buildStructure("utc", 8, 2)
                .buildStructure("5kImpedance", 8, 4)// 5k阻抗
                .buildStructure("50kImpedance", 8, 4)// 50k阻抗
                .buildStructure("userId", 2, 2)// 用户号
                .buildStructure("measurementStatus", 2, 13)// 测量状态
                .storeAs("fatScalData")
                .commit();

        // Unlike pedometerMeasurementPerTime, remainCount sits inside the loop, so it repeats with
        // each record.
        buildPattern()
                .buildStructure("cmd", 2, 0)// 命令号
                .startLoopping(-1)
                .buildStructure("remainCount", 4, 2)
                .buildStructure("step", 6, 2)//步数
                .buildStructure("utc", 8, 2)
                .buildStructure("examount", 4, 5)
                .buildStructure("calories", 8, 4)
                .buildStructure("exerciseTime", 4, 2)
                .buildStructure("distance", 4, 2)
                .buildStructure("status", 2, 6)
                .buildStructure("batteryVoltage", 2, 8)
                .endLoopping()
                .storeAs("pedometerMeasurementDetail")
                .commit();
        buildPattern()
                .buildStructure("cmd", 2, 0)
                .buildStructure("utc", 8, 2)
                .buildStructure("remainCount", 4, 2)//剩余下载包数
                .buildStructure("currentUploadingCount", 2, 2)
                .startLoopping(-1)
                .buildStructure("dataOnly", 2, 2)
                .endLoopping().
                storeAs("pedometerSleepData")
                .commit();

    }
    private static void syncInit() {
        // Creates instance only while it is null, and suicide resets it to null.
        if (instance == null) {
            instance = new PatternBuilder();
        }
    }

    /**
     * 构造一个新模式
     * @return 此构造器
     */
    public PatternBuilder buildPattern() {
        // Refuses to start while a previous pattern is still open, including one returned by
        // finish but never committed.
        if(mBuildingPattern != null){
            throw new RuntimeException("Could not build pattern twice before previous building committed!");
        }
        // Clearing committed lets buildStructure work again for the new pattern.
        committed = false;
        mBuildingPattern = new DataPattern();
        return this;
    }
    /**
     * 构造一个新结构
     * @param tag 标签
     * @param mLength 字节长度
     * @param mParseType 预期解析方式
     * @return 此构造器
     */
    public PatternBuilder buildStructure(String tag, int mLength, int mParseType) {
        if(mBuildingPattern == null){
            throw new RuntimeException("Could not build structure before pattern building finish!");
        }
        if(committed){
            throw new RuntimeException("Could not build structure after committed!");
        }
        // getInitCode turns length and parse type into the cache key. On a hit the existing
        // DataStructureSingle is reused. On a miss a new one is created and stored, so each key
        // maps to one instance shared by all patterns.
        long initCode = DataStructureSingle.getInitCode(mLength,mParseType);
        DataStructureSingle structure = library.getStructure(initCode);
        if(structure == null){
            structure = new DataStructureSingle(mLength,mParseType);
            library.putStructure(initCode,structure);
        }
        // The tag goes to the pattern's append call, not into the shared structure. That is how
        // one cached structure can appear under different names.
        mBuildingPattern.append(tag,structure);
        return this;
    }

    /**
     * 开始构造循环体
     * @param loopTimes 循环次数
     * @return 此构造器
     */
    public PatternBuilder startLoopping(int loopTimes) {
        if(mBuildingPattern == null){
            throw new RuntimeException("Could not start loopping before building a pattern!");
        }
        // The count is passed on unchanged, and every pattern built here passes -1.
        mBuildingPattern.startLoop(loopTimes);
        return this;
    }

    /**
     * 开始构造循环体
     * @return 此构造器
     */
    public PatternBuilder startLooping() {
        if(mBuildingPattern == null){
            throw new RuntimeException("Could not start loopping before building a pattern!");
        }
        mBuildingPattern.startLoop();
        return this;
    }

    /**
     * 结束当前循环体
     * @return 此构造器
     */
    public PatternBuilder endLoopping() {
        // With no open pattern this returns quietly instead of throwing, unlike the two start
        // methods.
        if(mBuildingPattern != null) {
            mBuildingPattern.finishLoop();
        }
        return this;
    }

    /**
     * 提交本次构造的结果
     */
    public void commit(){
        // Clearing mBuildingPattern is what lets the next buildPattern succeed. The finished
        // pattern stays reachable only through the library, and only if storeAs ran first.
        committed = true;
        mBuildingPattern = null;
    }

    /**
     * 将正在构造的模式保存到模式库
     * @param mName 模式名称
     * @return 此构造器
     */
    public PatternBuilder storeAs(String mName){
        // Does nothing when no pattern is open. putPattern replaces any pattern already stored
        // under mName.
        if(mBuildingPattern != null){
            library.putPattern(mName,mBuildingPattern);
        }
        return this;
    }

    /**
     * 获取提交的模式，不会进行存储
     * @return 模式
     */
    public DataPattern finish(){
        // Blocks further buildStructure calls but leaves mBuildingPattern set, so commit must
        // still be called before the next buildPattern.
        committed = true;
        return mBuildingPattern;
    }

    /**
     * 根据模式名称从模式库中获取指定模式
     * @param mName 模式名称
     * @return 指定的模式
     */
    public DataPattern fromLiarary(String mName){
        // Returns null for a name that was never stored.
        return library.getPattern(mName);
    }

    /**
     * 结束模式构造任务
     */
    public synchronized void suicide() {
        // Afterwards library is null, so buildStructure, storeAs, fromLiarary and any other call
        // that reaches it cannot work on this builder.
        instance = null;
        library = null;
        mBuildingPattern = null;
    }

    /**
     * Keeps two stores: patterns by name in a HashMap, and structures by their long init code in a
     * LongSparseArray, which requires API 16.
     */
    public class PatternLibrary{
        private Map<String , DataPattern> mPatternMap = null;
        private LongSparseArray<DataStructureSingle> mStructureArray = null;

        @TargetApi(16)
        private PatternLibrary(){
            mPatternMap = new HashMap<String,DataPattern>();
            mStructureArray = new LongSparseArray<DataStructureSingle>();
        }

        public DataPattern getPattern(String name){
            return mPatternMap.get(name);
        }

        public DataStructureSingle getStructure(long initCode){
            // Returns null on a miss, which buildStructure treats as the cue to create and cache a
            // new structure.
            return mStructureArray.get(initCode);
        }

        public DataPattern putPattern(String name, DataPattern pattern){
            // Returns the pattern previously stored under this name, or null if there was none.
            return mPatternMap.put(name, pattern);
        }

        public void putStructure(long initCode, DataStructureSingle structure){
            mStructureArray.put(initCode,structure);
        }

        public boolean containsPattern(String name){
            return mPatternMap.containsKey(name);
        }

        public boolean containsPattern(DataPattern pattern){
            // Checks every stored pattern with equals.
            return mPatternMap.containsValue(pattern);
        }
    }
}
