/*
 * Holds public static helper references for other code to read; this class never assigns them.
 */
package com.meldarix.temperature.helper;

import com.meldarix.ecgbox.helper.BmpHelper;
import com.meldarix.ecgbox.helper.RHelper;

public class Helper {
	static public RHelper R;
	static public NetworkHelper network;
	static public BmpHelper bmp;
}
