/*
 * Holds five body-composition readings as plain doubles, each with its own getter and setter.
 * Unset fields read as 0.0. toString prints all five in declaration order.
 */
package com.calrovia.bleA2.bean;

/** 体重附录数据 */
public class WeightAppendData
{
	/** 基础代谢 */
	private double basalMetabolism;

	/** 脂肪率 */
	private double bodyFatRatio;

	/** 水分含量 */
	private double bodyWaterRatio;

	/** 肌肉含量 */
	private double muscleMassRatio;

	/** 骨骼密度 */
	private double boneDensity;

	public double getBasalMetabolism()
	{
		return basalMetabolism;
	}

	/**
	 * Stores whatever value it is given with no range or sign check, and the other setters do the
	 * same, so negative or NaN values pass through unchanged.
	 */
	public void setBasalMetabolism(double basalMetabolism)
	{
		this.basalMetabolism = basalMetabolism;
	}

	public double getBodyFatRatio()
	{
		return bodyFatRatio;
	}

	public void setBodyFatRatio(double bodyFatRatio)
	{
		this.bodyFatRatio = bodyFatRatio;
	}

	public double getBodyWaterRatio()
	{
		return bodyWaterRatio;
	}

	public void setBodyWaterRatio(double bodyWaterRatio)
	{
		this.bodyWaterRatio = bodyWaterRatio;
	}

	public double getMuscleMassRatio()
	{
		return muscleMassRatio;
	}

	public void setMuscleMassRatio(double muscleMassRatio)
	{
		this.muscleMassRatio = muscleMassRatio;
	}

	public double getBoneDensity()
	{
		return boneDensity;
	}

	public void setBoneDensity(double boneDensity)
	{
		this.boneDensity = boneDensity;
	}

	@Override
	public String toString()
	{
		// Uses Java's default double-to-string conversion, so an unset field prints as 0.0 and NaN
		// prints as NaN.
		return "WeightAppendData [basalMetabolism=" + basalMetabolism + ", bodyFatRatio=" + bodyFatRatio + ", bodyWaterRatio=" + bodyWaterRatio + ", muscleMassRatio=" + muscleMassRatio
				+ ", boneDensity=" + boneDensity + "]";
	}

}
