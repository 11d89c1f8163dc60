// Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging is not available): registration hands out a local registration id, kept in the app's preferences, to the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Only the API level is checked; the GCM library also throws when the Google Services
		// Framework is not installed.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the manifest declares no GCMBaseIntentService subclass.
	 */
	public static void checkManifest(Context context) {
		findIntentService(context);
	}

	/**
	 * Hands the registration id of this installation (created on first use) to the app's
	 * GCMBaseIntentService as a REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		if (regId.length() == 0) {
			// The id is made and kept locally; the GCM library instead gets it from Google's
			// servers, delivered later in a REGISTRATION intent.
			regId = "local-" + UUID.randomUUID().toString();
			prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(findIntentService(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static ComponentName findIntentService(Context context) {
		String pkg = context.getPackageName();
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo s : services) {
					try {
						if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name))) {
							return new ComponentName(pkg, s.name);
						}
					} catch (ClassNotFoundException e) {
						// a declared service that is not in this build
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + pkg, e);
		}
		throw new IllegalStateException("No GCMBaseIntentService subclass declared in the manifest of " + pkg);
	}
}
