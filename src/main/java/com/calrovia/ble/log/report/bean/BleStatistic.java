/*
 * Accumulates durations of one BLE phase. Callers set the start time and the count, then the end
 * time, and setEndTime computes that run's cost and folds it into the total, max and min.
 */
package com.calrovia.ble.log.report.bean;

/**
 * Timing statistic of one BLE phase (scan, connect, discovery ...): the last start and end time
 * (ms), how often it started, and the cost of finished runs (last, total, average per start,
 * longest, shortest). A run is finished when an end time at or after its start is set.
 */
public class BleStatistic {
	private long startTime;
	private long endTime;
	private int count;
	private long costTime;
	private long totalTimes;
	private long maxCostTime;
	private long minCostTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		// A start of 0 means no run has started, and an end before the start only stores endTime.
		// Example: start 1000, end 1600 gives a cost of 600, which is added to the total. Every
		// call adds again, so set one end per start.
		if (startTime > 0 && endTime >= startTime) {
			costTime = endTime - startTime;
			totalTimes += costTime;
			maxCostTime = Math.max(maxCostTime, costTime);
			// A minCostTime of 0 means no finished run yet, so the first cost is taken as it is.
			minCostTime = minCostTime == 0 ? costTime : Math.min(minCostTime, costTime);
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getCostTime() {
		return costTime;
	}

	public long getTotalTimes() {
		return totalTimes;
	}

	public long getAvgTime() {
		// Averages over starts, not finished runs. Example: a total of 1500 with count 3 gives
		// 500; count 0 gives 0 instead of dividing.
		return count > 0 ? totalTimes / count : 0;
	}

	public long getMaxCostTime() {
		return maxCostTime;
	}

	public long getMinCostTime() {
		return minCostTime;
	}

	@Override
	public String toString() {
		return "startTime=" + startTime + ", endTime=" + endTime + ", count=" + count + ", costTime=" + costTime
				+ ", totalTimes=" + totalTimes + ", maxCostTime=" + maxCostTime + ", minCostTime=" + minCostTime;
	}
}
