package com.calrovia.ble.bean;

/**
 * 
 *         计步器目标状态
 */
public enum PedometerTargetState {

	/**
	 * 完成步数
	 */
	STEP(1),
	/**
	 * 完成卡路里
	 */
	CALORIES_KAL(2),
	/**
	 * 完成距离目标
	 */
	DISTANCE_M(3),
	/**
	 * 完成激励量目标
	 */
	EXERCISE_AMOUNT(4);
	
	/**
	 * 目标值 类型
	 */
	private int value;
	
	/**
	 * The numeric code, not the ordinal, is what getValue reports, so reordering the constants
	 * leaves the codes unchanged.
	 */
	private PedometerTargetState(int value){
		this.value = value;
	}

	/**
	 * 获取目标值类型code
	 */
	public int getValue() {
		return value;
	}
	
}
