// Stand-in for the NeuroSky AlgoSdk (native library not available): an SDK state or reason code.
package com.neurosky.AlgoSdk;

public class NskAlgoState {
	private final int mState;

	public NskAlgoState(int state) {
		mState = state;
	}

	@Override
	public String toString() {
		return "State(" + mState + ")";
	}
}
