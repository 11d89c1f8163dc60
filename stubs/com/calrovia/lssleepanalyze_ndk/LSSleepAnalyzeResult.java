// Stand-in for the LSSleepAnalyze native library's result (libLSSleepAnalyze.so not available): one sleep period with its stage totals and segments.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyzeResult {
	/** UTC seconds of falling asleep and of getting up. */
	public long sleepTimeUTC;
	public long getupTimeUTC;
	/** Number of awake segments inside the period. */
	public int awakeCount;
	/** Minutes. */
	public int awakeSleepTime;
	public int lightSleepTime;
	public int deepSleepTime;
	public ArrayList<LSSleepStatusData> sleepStatus = new ArrayList<LSSleepStatusData>();
}
