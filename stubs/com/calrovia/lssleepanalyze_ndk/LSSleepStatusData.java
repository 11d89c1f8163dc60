// Stand-in for the LSSleepAnalyze native library's sleep stage segment (libLSSleepAnalyze.so not available): one run of equal stage inside a sleep period.
package com.calrovia.lssleepanalyze_ndk;

public class LSSleepStatusData {
	/** Ordinals are what the app switches on: 1 awake, 2 light, 3 deep (as in the band's sleep status values). */
	public enum SleepStatus { UNKNOWN, AWAKE, LIGHT, DEEP }

	public SleepStatus status;
	/** UTC seconds. */
	public long startTime;
	public long endTime;
	/** Minutes. */
	public int duration;

	LSSleepStatusData(SleepStatus status, long startTime, long endTime) {
		this.status = status;
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = (int) ((endTime - startTime) / 60);
	}
}
