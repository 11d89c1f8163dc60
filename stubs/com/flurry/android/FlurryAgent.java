// Stand-in for the Flurry analytics SDK (no published version has onPageView() or setLogEvents(boolean)): a plain
// analytics client that keeps its session and events on the phone (in the log) instead of sending them to Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Sessions, page views and events, written to the Android log under "FlurryAgent" (when logging is on and, for events,
 * when event logging is on). Built once with {@link Builder#build}; the listener hears of each session start.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled, logEvents = true, inSession;
	private static int logLevel = Log.WARN;
	private static FlurryAgentListener listener;
	private static String apiKey;

	private FlurryAgent() {}

	public static void onStartSession(Context context) {
		if (inSession) return;
		inSession = true;
		log("session started for " + apiKey + " in " + context.getPackageName());
		if (listener != null) listener.onSessionStarted();
	}

	public static void onEndSession(Context context) {
		if (!inSession) return;
		inSession = false;
		log("session ended in " + context.getPackageName());
	}

	public static void onPageView() {
		log("page view");
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		if (logEvents) log("event " + event + (timed ? " (timed) " : " ") + params);
	}

	private static void log(String s) {
		if (logEnabled) Log.println(logLevel, TAG, s);
	}

	public static class Builder {
		private boolean log, captureExceptions, pulse, backgroundSessions;
		private int level = Log.WARN;
		private long continueSessionMillis = 10000;
		private FlurryAgentListener sessionListener;

		public Builder withLogEnabled(boolean enabled) {
			log = enabled;
			return this;
		}

		/** Uncaught exceptions stay with the app's own handler here. */
		public Builder withCaptureUncaughtExceptions(boolean capture) {
			captureExceptions = capture;
			return this;
		}

		public Builder withLogLevel(int level) {
			this.level = level;
			return this;
		}

		public Builder withContinueSessionMillis(long millis) {
			// The value is only written to the log by build: onEndSession ends the session at
			// once, whereas Flurry continues the same session when the app starts one again within
			// this time.
			continueSessionMillis = millis;
			return this;
		}

		public Builder withPulseEnabled(boolean enabled) {
			// Pulse and background-session settings are likewise only logged and change nothing
			// here.
			pulse = enabled;
			return this;
		}

		public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
			backgroundSessions = include;
			return this;
		}

		public Builder withListener(FlurryAgentListener l) {
			sessionListener = l;
			return this;
		}

		public void build(Context context, String key) {
			logEnabled = log;
			logLevel = level;
			listener = sessionListener;
			apiKey = key;
			log("built for " + context.getPackageName() + ": capture exceptions " + captureExceptions + ", continue session "
					+ continueSessionMillis + " ms, pulse " + pulse + ", background sessions " + backgroundSessions);
		}
	}
}
