/*
 * Callback that hands a debug message string to the application.
 */
package com.calrovia.ble.log;

/***
 * 输出调试信息到外部接口，开发者可以在程序中调用以输出出现错误时的信息，以便更好的分析流程和错误
 */

public interface OnDebugMessageListener {
	public void onReceiveDebugMessage(String sourceMessage);
}
