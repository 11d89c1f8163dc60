/*
 * Plain record for one share target: whether it was found, its dialog slot index (-1 until
 * assigned) and its package.
 */
package com.meldarix.temperature.helper;

class AppInfo {
    boolean isFound = false;
    int position = -1;
    String packageName;
}
