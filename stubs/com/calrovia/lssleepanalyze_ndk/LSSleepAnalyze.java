// Stand-in for the LSSleepAnalyze native library (libLSSleepAnalyze.so not available): a simple plain-Java replacement of the native sleep algorithm.
package com.calrovia.lssleepanalyze_ndk;

import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData.SleepStatus;

import java.util.ArrayList;

/**
 * Input: a hex string, two characters (one byte) per sample, the band's movement value for that
 * interval; 0xFF (or a non-hex pair) means no data (gaps the app fills when merging records).
 * Classification per sample, with the thresholds of the app's own A2 sleep parser:
 * value < 3 deep, value < 5 light, anything else (and no data) awake.
 * A sleep period starts at the first light/deep sample and ends at the last light/deep sample
 * before 30 minutes of awake/no-data samples (or the end of the data); shorter awake runs inside
 * it are awake segments. Periods with less than 30 minutes of light + deep sleep are dropped.
 */
public class LSSleepAnalyze {
	static final int DEEP_BELOW = 3;
	static final int LIGHT_BELOW = 5;
	static final int NO_DATA = 0xFF;
	static final int END_AWAKE_SECONDS = 1800;
	static final int MIN_SLEEP_MINUTES = 30;

	/**
	 * @param startUtc UTC seconds of the first sample
	 * @param interval seconds per sample
	 * @param timeZoneSeconds not needed here: all times are absolute UTC seconds
	 * @param version only V1 exists
	 * @return 0..n sleep periods in time order, never null
	 */
	public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String rawData, long startUtc, int interval,
			int timeZoneSeconds, LSSleepAnalyzeVersion version) {
		int n = rawData == null ? 0 : rawData.length() / 2;
		SleepStatus[] stage = new SleepStatus[n];
		for (int i = 0; i < n; i++) {
			int hi = Character.digit(rawData.charAt(2 * i), 16), lo = Character.digit(rawData.charAt(2 * i + 1), 16);
			int v = hi < 0 || lo < 0 ? NO_DATA : hi * 16 + lo;
			stage[i] = v == NO_DATA || v >= LIGHT_BELOW ? SleepStatus.AWAKE : v < DEEP_BELOW ? SleepStatus.DEEP : SleepStatus.LIGHT;
		}
		ArrayList<LSSleepAnalyzeResult> results = new ArrayList<LSSleepAnalyzeResult>();
		int wakeRun = Math.max(1, END_AWAKE_SECONDS / interval);
		int i = 0;
		while (i < n) {
			if (stage[i] == SleepStatus.AWAKE) {
				i++;
				continue;
			}
			int end = i, j = i;
			while (j < n) {
				if (stage[j] != SleepStatus.AWAKE) {
					end = ++j;
				} else {
					int k = j;
					while (k < n && stage[k] == SleepStatus.AWAKE) k++;
					if (k - j >= wakeRun || k == n) break;
					j = k;
				}
			}
			LSSleepAnalyzeResult r = period(stage, i, end, startUtc, interval);
			if (r.lightSleepTime + r.deepSleepTime >= MIN_SLEEP_MINUTES) results.add(r);
			i = end;
		}
		return results;
	}

	private static LSSleepAnalyzeResult period(SleepStatus[] stage, int from, int to, long startUtc, int interval) {
		LSSleepAnalyzeResult r = new LSSleepAnalyzeResult();
		r.sleepTimeUTC = startUtc + (long) from * interval;
		r.getupTimeUTC = startUtc + (long) to * interval;
		for (int s = from; s < to; ) {
			int e = s;
			while (e < to && stage[e] == stage[s]) e++;
			LSSleepStatusData d = new LSSleepStatusData(stage[s], startUtc + (long) s * interval, startUtc + (long) e * interval);
			r.sleepStatus.add(d);
			if (stage[s] == SleepStatus.AWAKE) {
				r.awakeCount++;
				r.awakeSleepTime += d.duration;
			} else if (stage[s] == SleepStatus.LIGHT) {
				r.lightSleepTime += d.duration;
			} else {
				r.deepSleepTime += d.duration;
			}
			s = e;
		}
		return r;
	}
}
