/*
 * Static pass-throughs to CommonFunction that return its File unchanged. What a null bitmap or a
 * failed write produces depends on CommonFunction alone.
 */
package com.meldarix.ecgbox.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.zendarel.entity.CommonFunction;

import java.io.File;

/**
 * Saves the ECG screens' share pictures; the app's CommonFunction does the writing. Static, like
 * RHelper and NetworkHelper, which the screens also reach through Helper's fields.
 */
public class BmpHelper {
	public static File saveBmpToExternal(Bitmap bitmap, String filename) {
		return CommonFunction.saveBmpToExternal(bitmap, filename);
	}

	public static File saveBmpToInternal(Context ctx, Bitmap bitmap, String filename) {
		return CommonFunction.saveBmpToInternal(ctx, bitmap, filename);
	}
}
