/*
 * Keeps one process-wide trigger in a static field: buildECGdataTrigger replaces it, the receiver
 * set with getMainContent gets every event through sendToMain, and close detaches the receiver.
 * parseEcgFrame turns each raw frame into one call per sample. It keeps the last sample between
 * frames, so 256 Hz data can be interpolated across frame boundaries, and clearECGDataBuffer
 * resets that sample. InitialECG_JAR does not use the trigger; it prepares the algorithm SDK with
 * a single user profile.
 */
package com.meldarix.bluetooth.le;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ECG data trigger: turns the ECG box's link events and raw frames into OnBleReturnToMain calls
 * (1 = link status 1 connected / 2 disconnected, 2 = firmware version, 3 = battery %, 5 = one
 * ECG sample) for the registered receiver, and sets up the algorithm SDK for a user.
 */
public class BluetoothLeService {
	private static final String TAG = "BluetoothLeService";
	public static final int TYPE_BLE = 0x01;
	public static final int TYPE_INFORMATION_FW_VER = 0x02;
	public static final int TYPE_INFORMATION_BATTERY = 0x03;
	public static final int TYPE_ECG_RAW_DATA = 0x05;
	public static final int STATUS_BLE_CONNECT = 0x01;
	public static final int STATUS_BLE_DISCONNECT = 0x02;

	/**
	 * userId of the SDK profile activated by the last InitialECG_JAR, -1 when none.
	 */
	public static int activeProfile = -1;
	/**
	 * Static, so GshBLEDeviceManager finds the trigger without holding a reference; only the last
	 * one built receives data.
	 */
	private static BluetoothLeService mTrigger = null;
	private returnToMain mMain;
	/**
	 * Last sample sent, carried across frames. After a reset, the first interpolated sample is
	 * half of the first real one; for example, 1000 is preceded by 500.
	 */
	private int mPreRaw = 0;

	public interface returnToMain {
		public void OnBleReturnToMain(int typeFlag, int typeData);
	}

	/**
	 * Builds the trigger the device manager feeds; a new build replaces the previous one.
	 */
	public static BluetoothLeService buildECGdataTrigger() {
		mTrigger = new BluetoothLeService();
		return mTrigger;
	}

	/**
	 * The current trigger, or null when none is built or it was closed.
	 */
	public static BluetoothLeService getECGdataTrigger() {
		return mTrigger;
	}

	public void getMainContent(returnToMain main) {
		mMain = main;
	}

	public void close() {
		mMain = null;
		// Clearing only when the field still points here keeps a stale trigger from removing a
		// newer one built since.
		if (mTrigger == this) {
			mTrigger = null;
		}
	}

	public void clearECGDataBuffer() {
		mPreRaw = 0;
	}

	public void sendToMain(int typeFlag, int typeData) {
		if (mMain != null) {
			mMain.OnBleReturnToMain(typeFlag, typeData);
		}
	}

	/**
	 * Decodes one data frame: byte 0 is a header that must have bit 7 set, samples start at byte 2
	 * (9 big-endian 16-bit values, or 18 8-bit values scaled by 256), values of 32768 and above
	 * are negative. At 256 Hz an interpolated sample (mean of the previous and the current one) is
	 * sent before each real one, so the receiver always gets 512 Hz.
	 */
	public void parseEcgFrame(byte[] data, boolean b512Hz, boolean b16Bit) {
		// Frames shorter than 20 bytes, or without the header bit, are dropped silently. Twenty
		// bytes is exactly the 2 header bytes plus 18 sample bytes that either width reads.
		if (data == null || data.length < 20 || (data[0] & 0x80) == 0) {
			return;
		}
		int count = b16Bit ? 9 : 18;
		for (int j = 0; j < count; j++) {
			// Sixteen-bit example: bytes 0xFF and 0x38 give 255*256+56 = 65336, which the next
			// step turns into -200. Eight-bit example: byte 0x80 gives 32768, which becomes
			// -32768.
			int value = b16Bit ? (data[j * 2 + 2] & 0xFF) * 256 + (data[j * 2 + 3] & 0xFF) : (data[j + 2] & 0xFF) * 256;
			if (value >= 32768) {
				value -= 65536;
			}
			if (!b512Hz) {
				// Integer division truncates toward zero; for example, previous -3 and current 0
				// give -1.
				sendToMain(TYPE_ECG_RAW_DATA, (mPreRaw + value) / 2);
			}
			sendToMain(TYPE_ECG_RAW_DATA, value);
			// Updated at 512 Hz as well, so a switch to 256 Hz interpolates from the true last
			// sample.
			mPreRaw = value;
		}
	}

	/**
	 * Initialises the algorithm SDK (mask of the ECG algorithms, sampling rate 512 Hz), replaces
	 * its profiles by one for this user (birth date "yyyy-M-d", gender true = female), activates it
	 * and restores the baseline saved in the preferences under "<user>_baseline". Returns null only
	 * when the birth date cannot be read.
	 */
	public static NskAlgoSdk InitialECG_JAR(Context context, String path, String birthDate, String userName, int height, int weight, boolean gender) {
		NskAlgoSdk nskAlgoSdk = new NskAlgoSdk();
		int algo = 0x100000 | 0x200000 | 0x80000 | 0x10000 | 0x40000 | 0x400000 | 0x20000;
		if (NskAlgoSdk.NskAlgoInit(algo, path, "YOUR_NEUROSKY_LICENSE_KEY") != 0) {
			Log.i(TAG, "Failed to initialize the SDK");
		}
		if (!nskAlgoSdk.setBaudRate(6, 3)) {
			Log.i(TAG, "Failed to set the sampling rate 512");
		}
		// Every stored profile is deleted first, so if any profile is listed below, it is the one
		// created here.
		for (NskAlgoProfile p : NskAlgoSdk.NskAlgoProfiles()) {
			NskAlgoSdk.NskAlgoProfileDelete(p.userId);
		}
		Date dob;
		try {
			// Accepts both 1980-5-7 and 1980-05-07. The parser is lenient by default, so an
			// out-of-range month or day rolls over instead of failing.
			dob = new SimpleDateFormat("yyyy-M-d").parse(birthDate);
		} catch (ParseException e) {
			Log.e(TAG, "birth date " + birthDate + ": " + e);
			// By this point the old profiles are already deleted and activeProfile still holds its
			// previous value.
			return null;
		}
		NskAlgoProfile profile = new NskAlgoProfile();
		profile.name = userName;
		profile.height = height;
		profile.weight = weight;
		profile.gender = gender;
		profile.dob = dob;
		if (!NskAlgoSdk.NskAlgoProfileUpdate(profile)) {
			Log.i(TAG, "Failed to setup the profile");
		}
		NskAlgoProfile[] profiles = NskAlgoSdk.NskAlgoProfiles();
		// -1 when the SDK lists no profile, for example after the update above failed; then no
		// profile is activated and no baseline is restored.
		activeProfile = profiles.length > 0 ? profiles[0].userId : -1;
		if (activeProfile != -1) {
			NskAlgoSdk.NskAlgoProfileActive(activeProfile);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String saved = settings.getString(userName + "_baseline", "");
			// Parses a bracketed list separated by comma and space, such as "[12, -3, 7]", into
			// the bytes 12, -3 and 7. "[]" fails the length check and "null" is skipped by name.
			// An item that is not a number from -128 to 127 makes Byte.parseByte throw, and
			// nothing here catches it.
			if (saved.length() > 2 && !saved.equals("null")) {
				String[] items = saved.substring(1, saved.length() - 1).split(", ");
				byte[] baseline = new byte[items.length];
				for (int i = 0; i < items.length; i++) {
					baseline[i] = Byte.parseByte(items[i]);
				}
				if (!NskAlgoSdk.NskAlgoProfileSetBaseline(activeProfile, 65536, baseline)) {
					Log.i(TAG, "Failed in setting the profile baseline");
				}
			}
		}
		return nskAlgoSdk;
	}
}
