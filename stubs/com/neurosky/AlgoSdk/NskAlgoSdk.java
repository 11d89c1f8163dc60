// Stand-in for the NeuroSky AlgoSdk (its native ECG library can't be had): a plain-Java analysis of the streamed ECG
// samples by textbook methods, delivered through the listeners of the last instance made. R peaks: adaptive threshold
// on the baseline-corrected trace; from the R-R intervals: heart rate, robust heart rate, HRV (SDNN), stress (Baevsky's
// stress index), mood (ln RMSSD score), heart age (RMSSD age norm), respiration (R-R oscillations), AF (R-R variation).
// Profiles and baselines are kept in memory.
package com.neurosky.AlgoSdk;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NskAlgoSdk {
	/** States and reasons reported to OnStateChangeListener. */
	public static final int STATE_INITED = 256, STATE_RUNNING = 512, STATE_STOP = 1024, REASON_BY_USER = 3;
	/** Stream types: ECG samples and the poor-signal value. */
	public static final int TYPE_ECG = 6, TYPE_PQ = 7;
	/** Index types of OnECGAlgoIndexListener (the numbers ECGBox reads). */
	public static final int HR = 1, ROBUST_HR = 2, MOOD = 3, R2R = 4, HRV = 5, HEARTAGE = 6, AFIB = 7, RDETECTED = 8, STRESS = 10,
			HEARTBEAT = 11, RESP = 12, BASELINE = 13;
	/** The baseline type ECGBox saves and restores. */
	public static final int BASELINE_ECG = 65536;
	/** Beats between two reports of the HRV-based indexes (the SDK's default range of 30 heartbeats). */
	private static final int RANGE = 30;

	private static final List<NskAlgoProfile> sProfiles = new ArrayList<NskAlgoProfile>();
	private static final Map<String, byte[]> sBaselines = new HashMap<String, byte[]>();
	private static int sNextUserId = 1;
	private static int sActiveProfile = -1;

	/** The instance whose listeners get the results (the last one made). */
	private static NskAlgoSdk sCurrent;
	private static int sRate = 512;
	private static boolean sRunning;
	// analysis state of the running session
	private static long sSample;
	private static double sBaseline, sEnvelope, sPeak;
	private static long sPeakAt, sLastR = -1;
	private static boolean sStarted, sAbove;
	private static int sBeats;
	/** R-R intervals of the session in ms, and the sample numbers of the R peaks. */
	private static final List<Double> sRR = new ArrayList<Double>();
	private static final List<Long> sRs = new ArrayList<Long>();

	private OnSignalQualityListener mQuality;
	private OnStateChangeListener mState;
	private OnECGAlgoIndexListener mIndex;

	public interface OnSignalQualityListener {
		void onSignalQuality(int level);
		void onOverallSignalQuality(int value);
	}

	public interface OnStateChangeListener {
		void onStateChange(int state, int reason);
	}

	public interface OnECGAlgoIndexListener {
		void onECGAlgoIndex(int type, int value);
	}

	public interface OnECGHRVFDAlgoIndexListener {
		void onECGHRVFDAlgoIndexListener(float hf, float lf, float lfhf_ratio, float hflf_ratio);
	}

	public interface OnECGHRVTDAlgoIndexListener {
		void onECGHRVTDAlgoIndexListener(float nn50, float sdnn, float pnn50, float rrtranratio, float rmssd);
	}

	public NskAlgoSdk() {
		sCurrent = this;
	}

	public static int NskAlgoInit(int algoTypes, String path, String license) {
		sRunning = false;
		return 0;
	}

	public void NskAlgoUninit() {
		sRunning = false;
	}

	/** The caller asks for rate type 6 for 512 Hz; any other type means 256 Hz. */
	public boolean setBaudRate(int sampleRateType, int baudRate) {
		sRate = sampleRateType == 6 ? 512 : 256;
		return true;
	}

	/** Starts a new session: the analysis starts over. */
	public static void NskAlgoStart(boolean bBaseline) {
		sRunning = true;
		sSample = 0;
		sStarted = false;
		sAbove = false;
		sLastR = -1;
		sBeats = 0;
		sRR.clear();
		sRs.clear();
		state(STATE_RUNNING, REASON_BY_USER);
	}

	public static void NskAlgoStop() {
		if (sRunning) {
			sRunning = false;
			state(STATE_STOP, REASON_BY_USER);
		}
	}

	private static void state(int state, int reason) {
		if (sCurrent != null && sCurrent.mState != null) {
			sCurrent.mState.onStateChange(state, reason);
		}
	}

	/** ECG samples (type 6) are analysed one by one; a poor-signal value (type 7) makes the SDK report the signal quality level. */
	public static void NskAlgoDataStream(int type, short[] data, int length) {
		if (!sRunning) {
			return;
		}
		if (type == TYPE_PQ) {
			if (sCurrent != null && sCurrent.mQuality != null) {
				int q = overallQuality();
				sCurrent.mQuality.onSignalQuality(q >= 80 ? 0 : q >= 50 ? 1 : q > 0 ? 2 : 3);
			}
			return;
		}
		for (int i = 0; i < length && type == TYPE_ECG; i++) {
			sample(data[i]);
		}
	}

	public static void NskAlgoQueryOverallQuality(int type) {
		if (sRunning && sCurrent != null && sCurrent.mQuality != null) {
			sCurrent.mQuality.onOverallSignalQuality(overallQuality());
		}
	}

	/**
	 * R-peak detection: the baseline (a one-second moving average) is taken off; a peak is the highest point of a
	 * stretch above half the envelope (the largest deflection of the last two seconds), at least 250 ms after the
	 * previous one.
	 */
	private static void sample(short raw) {
		if (!sStarted) {
			sBaseline = raw;
			sEnvelope = 0;
			sStarted = true;
		}
		sSample++;
		sBaseline += (raw - sBaseline) / sRate;
		double y = raw - sBaseline;
		sEnvelope = Math.max(Math.abs(y), sEnvelope * (1 - 1.0 / (2 * sRate)));
		double threshold = sEnvelope / 2;
		boolean refractory = sLastR >= 0 && sSample - sLastR < sRate / 4;
		if (y > threshold && threshold > 0 && !refractory) {
			if (!sAbove || y > sPeak) {
				sPeak = y;
				sPeakAt = sSample;
			}
			sAbove = true;
		} else if (sAbove && y <= threshold) {
			sAbove = false;
			beat(sPeakAt);
		}
	}

	private static void beat(long at) {
		sBeats++;
		index(RDETECTED, 1);
		index(HEARTBEAT, sBeats);
		if (sLastR >= 0) {
			double rr = (at - sLastR) * 1000.0 / sRate;
			sRR.add(rr);
			index(R2R, (int) Math.round(rr));
			index(HR, (int) Math.round(60000 / mean(last(4))));
			index(ROBUST_HR, (int) Math.round(60000 / median(last(16))));
		}
		sLastR = at;
		sRs.add(at);
		if (sBeats % RANGE == 0 && sRR.size() >= RANGE - 1) {
			report(last(RANGE));
		}
	}

	/** The HRV-based indexes over the last range of R-R intervals; the profile's baseline is taken from the first. */
	private static void report(List<Double> rr) {
		double m = mean(rr), sdnn = sd(rr, m), rmssd = rmssd(rr);
		index(HRV, (int) Math.round(sdnn));
		double si = stressIndex(rr);
		index(STRESS, si < 50 ? 1 : si < 150 ? 2 : si < 300 ? 3 : si < 600 ? 4 : 5);
		index(MOOD, (int) Math.max(1, Math.min(100, Math.round(Math.log(Math.max(rmssd, 1)) / 6.5 * 100))));
		index(HEARTAGE, (int) Math.max(18, Math.min(99, Math.round(110 - 2 * rmssd))));
		index(AFIB, sdnn / m > 0.1 ? 1 : 0);
		index(RESP, (int) Math.round(breaths(rr) * 60000 / sum(rr)));
		if (sActiveProfile != -1 && NskAlgoProfileGetBaseline(sActiveProfile, BASELINE_ECG) == null) {
			NskAlgoProfileSetBaseline(sActiveProfile, BASELINE_ECG,
					ByteBuffer.allocate(6).putShort((short) Math.round(m)).putShort((short) Math.round(sdnn)).putShort((short) Math.round(rmssd)).array());
			index(BASELINE, 1);
		}
	}

	/** Baevsky's stress index AMo / (2 Mo MxDMn): the modal 50 ms class of the intervals, its share in %, and their range in s. */
	private static double stressIndex(List<Double> rr) {
		Map<Long, Integer> classes = new HashMap<Long, Integer>();
		long mode = 0;
		for (double r : rr) {
			long c = Math.round(r / 50);
			classes.put(c, classes.containsKey(c) ? classes.get(c) + 1 : 1);
			if (!classes.containsKey(mode) || classes.get(c) > classes.get(mode)) {
				mode = c;
			}
		}
		double amo = 100.0 * classes.get(mode) / rr.size(), mo = mode * 0.05;
		double range = Math.max((max(rr) - min(rr)) / 1000, 1.0 / sRate);
		return amo / (2 * mo * range);
	}

	/** Breaths: oscillations of the R-R series (respiratory sinus arrhythmia), each a rise above and a fall below its mean by 5 ms. */
	private static int breaths(List<Double> rr) {
		double m = mean(rr);
		int cycles = 0;
		boolean up = false;
		for (double r : rr) {
			if (!up && r > m + 5) {
				up = true;
			} else if (up && r < m - 5) {
				up = false;
				cycles++;
			}
		}
		return cycles;
	}

	/** 0 when fewer than two R peaks fell in the last three seconds, else 100 less the R-R intervals' variation there in %. */
	private static int overallQuality() {
		List<Double> window = new ArrayList<Double>();
		for (int i = sRs.size() - 1; i > 0 && sRs.get(i - 1) >= sSample - 3L * sRate; i--) {
			window.add((sRs.get(i) - sRs.get(i - 1)) * 1000.0 / sRate);
		}
		if (window.isEmpty()) {
			return 0;
		}
		double m = mean(window);
		return (int) Math.max(1, Math.round(100 - 100 * sd(window, m) / m));
	}

	private static void index(int type, int value) {
		if (sCurrent != null && sCurrent.mIndex != null) {
			sCurrent.mIndex.onECGAlgoIndex(type, value);
		}
	}

	private static List<Double> last(int n) {
		return sRR.subList(Math.max(0, sRR.size() - n), sRR.size());
	}

	private static double sum(List<Double> v) {
		double s = 0;
		for (double x : v) {
			s += x;
		}
		return s;
	}

	private static double mean(List<Double> v) {
		return sum(v) / v.size();
	}

	private static double sd(List<Double> v, double m) {
		double s = 0;
		for (double x : v) {
			s += (x - m) * (x - m);
		}
		return Math.sqrt(s / v.size());
	}

	private static double rmssd(List<Double> v) {
		double s = 0;
		for (int i = 1; i < v.size(); i++) {
			s += (v.get(i) - v.get(i - 1)) * (v.get(i) - v.get(i - 1));
		}
		return v.size() < 2 ? 0 : Math.sqrt(s / (v.size() - 1));
	}

	private static double median(List<Double> v) {
		double[] a = new double[v.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = v.get(i);
		}
		Arrays.sort(a);
		return a.length % 2 == 1 ? a[a.length / 2] : (a[a.length / 2 - 1] + a[a.length / 2]) / 2;
	}

	private static double max(List<Double> v) {
		double m = v.get(0);
		for (double x : v) {
			m = Math.max(m, x);
		}
		return m;
	}

	private static double min(List<Double> v) {
		double m = v.get(0);
		for (double x : v) {
			m = Math.min(m, x);
		}
		return m;
	}

	public static synchronized NskAlgoProfile[] NskAlgoProfiles() {
		return sProfiles.toArray(new NskAlgoProfile[sProfiles.size()]);
	}

	/** Adds the profile, or replaces the stored one with the same userId. */
	public static synchronized boolean NskAlgoProfileUpdate(NskAlgoProfile profile) {
		if (profile == null) {
			return false;
		}
		for (int i = 0; i < sProfiles.size(); i++) {
			if (sProfiles.get(i).userId == profile.userId) {
				sProfiles.set(i, profile);
				return true;
			}
		}
		profile.userId = sNextUserId++;
		sProfiles.add(profile);
		return true;
	}

	public static synchronized boolean NskAlgoProfileDelete(int userId) {
		for (int i = 0; i < sProfiles.size(); i++) {
			if (sProfiles.get(i).userId == userId) {
				sProfiles.remove(i);
				if (sActiveProfile == userId) {
					sActiveProfile = -1;
				}
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean NskAlgoProfileActive(int userId) {
		for (NskAlgoProfile p : sProfiles) {
			if (p.userId == userId) {
				sActiveProfile = userId;
				return true;
			}
		}
		return false;
	}

	public static synchronized byte[] NskAlgoProfileGetBaseline(int userId, int algoType) {
		return sBaselines.get(userId + ":" + algoType);
	}

	public static synchronized boolean NskAlgoProfileSetBaseline(int userId, int algoType, byte[] baseline) {
		if (baseline == null) {
			return false;
		}
		sBaselines.put(userId + ":" + algoType, baseline.clone());
		return true;
	}

	public static boolean NskAlgoSetECGConfigAfib(float threshold) {
		// The setting is ignored and false is returned: ranges and thresholds here stay fixed
		// (RANGE beats, AF at 10 % variation), while the SDK applies them.
		return false;
	}

	public static boolean NskAlgoSetECGConfigStress(int range, int para) {
		return false;
	}

	public static boolean NskAlgoSetECGConfigHeartage(int range) {
		return false;
	}

	public static boolean NskAlgoSetECGConfigHRV(int range) {
		return false;
	}

	public static boolean NskAlgoSetECGConfigHRVTD(int range, int interval) {
		return false;
	}

	public static boolean NskAlgoSetECGConfigHRVFD(int range, int interval) {
		return false;
	}

	public void setOnSignalQualityListener(OnSignalQualityListener listener) {
		mQuality = listener;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mState = listener;
	}

	public void setOnECGAlgoIndexListener(OnECGAlgoIndexListener listener) {
		mIndex = listener;
	}

	/**
	 * The listener is dropped, so frequency-domain HRV values never arrive here, unlike the SDK,
	 * which reports them to this listener.
	 */
	public void setOnECGHRVFDAlgoIndexListener(OnECGHRVFDAlgoIndexListener listener) {
	}

	/**
	 * Dropped as well, so the time-domain HRV values (NN50, SDNN, pNN50, RMSSD) are never
	 * reported.
	 */
	public void setOnECGHRVTDAlgoIndexListener(OnECGHRVTDAlgoIndexListener listener) {
	}
}
