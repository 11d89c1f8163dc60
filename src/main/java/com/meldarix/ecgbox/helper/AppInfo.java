/*
 * Holds one share target's found flag, its dialog slot and its package.
 */
package com.meldarix.ecgbox.helper;

class AppInfo {

	boolean isFound = false;
	int position    = -1;
	String packageName;
}
