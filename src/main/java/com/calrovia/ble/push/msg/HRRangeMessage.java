/*
 * Holds a heart-rate range as a minimum and a maximum, both 0 until set, with every getter and
 * setter synchronized on the instance so threads see each other's writes.
 */
package com.calrovia.ble.push.msg;

// 心率区间设置（最小值与最大值）
public class HRRangeMessage 
{
	private int maxValue;
	private int minValue;
	public synchronized int getMinValue() {
		return minValue;
	}
	public synchronized void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	public synchronized int getMaxValue() {
		return maxValue;
	}
	public synchronized void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	@Override
	public String toString() {
		return "HeartRateRangeInfo [minValue=" + minValue + ", maxValue=" + maxValue + "]";
	}
}
