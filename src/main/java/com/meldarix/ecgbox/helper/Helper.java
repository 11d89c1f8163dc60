/*
 * Shared static handles to the helpers; NetworkHelper calls RHelper methods through R.
 */
package com.meldarix.ecgbox.helper;

public class Helper {
	public static RHelper R;
	public static BmpHelper bmp;
	public static NetworkHelper network;
}
