/*
 * Works out which runtime permissions an Activity still lacks: the screen sets the candidate
 * array, asks needRequestPermission, then requests what getNeedRequestPermissionArray returns.
 * isGpsEnable hands the GPS check to CommonFunction with the same Activity.
 */
package com.zendarel.entity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks which of a set of runtime permissions are still missing, and whether GPS is on.
 */
public class PermissionCheck {
	private Activity mActivity;
	/**
	 * Stays null until setCheckPermissionArray is called; the array is kept by reference, not
	 * copied, so later changes to it show up in the next check.
	 */
	private String[] mPermissions;

	public PermissionCheck(Activity activity) {
		mActivity = activity;
	}

	public void setCheckPermissionArray(String[] permissions) {
		mPermissions = permissions;
	}

	public boolean needRequestPermission() {
		String[] need = getNeedRequestPermissionArray();
		// A null result (no array set) and an empty one both mean there is nothing to request.
		return need != null && need.length > 0;
	}

	/**
	 * The permissions not granted yet, or null when no array was set. From API 29 on, storage
	 * writes go to app folders or the FileProvider, so WRITE_EXTERNAL_STORAGE is not asked for.
	 */
	public String[] getNeedRequestPermissionArray() {
		if (mPermissions == null)
			return null;
		List<String> need = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (Build.VERSION.SDK_INT >= 29 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
				continue;
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED)
				need.add(permission);
		}
		return need.toArray(new String[need.size()]);
	}

	public boolean isGpsEnable() {
		return new CommonFunction().isGpsEnable(mActivity);
	}
}
