// Stand-in for the NeuroSky AlgoSdk (native library not available): a signal-quality level value.
package com.neurosky.AlgoSdk;

public class NskAlgoSignalQuality {
	private final int mLevel;

	public NskAlgoSignalQuality(int level) {
		mLevel = level;
	}

	@Override
	public String toString() {
		return "SignalQuality(" + mLevel + ")";
	}
}
