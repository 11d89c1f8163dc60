// Stand-in for the NeuroSky AlgoSdk (native library not available): profiles and baselines are kept in memory; initialisation reports failure and no ECG analysis runs, so no index or quality callbacks are ever made.
package com.neurosky.AlgoSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NskAlgoSdk {
	/** NskAlgoInit result: the native algorithm library is not present. */
	public static final int NSK_ALGO_RET_NOT_AVAILABLE = -1;

	private static final List<NskAlgoProfile> sProfiles = new ArrayList<NskAlgoProfile>();
	private static final Map<String, byte[]> sBaselines = new HashMap<String, byte[]>();
	private static int sNextUserId = 1;
	private static int sActiveProfile = -1;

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

	public static int NskAlgoInit(int algoTypes, String path, String license) {
		return NSK_ALGO_RET_NOT_AVAILABLE;
	}

	public void NskAlgoUninit() {
	}

	public boolean setBaudRate(int sampleRateType, int baudRate) {
		return false;
	}

	public static void NskAlgoStart(boolean bBaseline) {
	}

	public static void NskAlgoStop() {
	}

	public static void NskAlgoDataStream(int type, short[] data, int length) {
	}

	public static void NskAlgoQueryOverallQuality(int type) {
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
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
	}

	public void setOnECGAlgoIndexListener(OnECGAlgoIndexListener listener) {
	}

	public void setOnECGHRVFDAlgoIndexListener(OnECGHRVFDAlgoIndexListener listener) {
	}

	public void setOnECGHRVTDAlgoIndexListener(OnECGHRVTDAlgoIndexListener listener) {
	}
}
