/*
 * Lets the SDK answer or hang up the phone's ringing call through the platform TelecomManager and
 * reports whether the request went through. Each method checks the API level first and turns
 * platform runtime exceptions into false.
 */
package com.calrovia.ble.commom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Answers or ends the ringing call when a band asks for it (needs ANSWER_PHONE_CALLS); false
 * when the phone refuses or is too old.
 */
public class PhoneCall {
	private static final String TAG = "PhoneCall";

	@SuppressLint("MissingPermission")
	public static boolean receiveCall(Context context) {
		// acceptRingingCall exists only from API 26 (O).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
			return true;
		} catch (RuntimeException e) {
			// A missing permission (SecurityException) and a null service (NullPointerException)
			// both arrive here as runtime exceptions.
			Log.w(TAG, "receiveCall: " + e);
			return false;
		}
	}

	@SuppressLint("MissingPermission")
	public static boolean stopCall(Context context) {
		// endCall exists only from API 28 (P); its own boolean result is passed back unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		try {
			return ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (RuntimeException e) {
			Log.w(TAG, "stopCall: " + e);
			return false;
		}
	}
}
