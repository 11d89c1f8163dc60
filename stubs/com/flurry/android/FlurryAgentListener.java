// Stand-in for the Flurry analytics SDK (no published version has the members the device test screen calls): the session listener.
package com.flurry.android;

public interface FlurryAgentListener {
	void onSessionStarted();
}
