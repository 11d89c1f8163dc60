package com.calrovia.ble.protocol.caller;

import com.calrovia.ble.CallerServiceState;

/**
 * 来电报警服务的状态监听
 * 
 *
 */
public interface OnCallerServiceListener 
{
	/**
	 * 来电报警器状态变化
	 * 
	 * @param callerState
	 * @param macAddress
	 */
	public void onActivationResults(CallerServiceState callerState, String macAddress);

}
