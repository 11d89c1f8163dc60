package com.calrovia.ble.bean;

/**
 * This class represents the extra data information, such as the fat ratio of the body.
 */
public class WeightAppendData
{

    /**
     * Every field is a plain double with no range check, so an unset value reads as 0.0.
     */
    private double basalMetabolism;
    private double bodyFatRatio;
    private double bodyWaterRatio;
    private double muscleMassRatio;
    private double boneDensity;

    /**
     * Gets the basal metabolism
     * 
     * @return the basal metabolism
     */
    public double getBasalMetabolism()
    {
        return basalMetabolism;
    }

    /**
     * Sets the basal metabolism
     * 
     * @param basalMetabolism the basal metabolism
     */
    public void setBasalMetabolism(double basalMetabolism)
    {
        // Stored as given, with no validation or unit conversion.
        this.basalMetabolism = basalMetabolism;
    }

    /**
     * Gets body fat ratio
     * 
     * @return the body fat ratio
     */
    public double getBodyFatRatio()
    {
        return bodyFatRatio;
    }

    /**
     * Set the body fat ratio
     * 
     * @param bodyFatRatio the body fat ratio
     */
    public void setBodyFatRatio(double bodyFatRatio)
    {
        // Accepts any double, including negative values or NaN; callers must check ranges
        // themselves.
        this.bodyFatRatio = bodyFatRatio;
    }

    /**
     * Gets the body water ratio
     * 
     * @return the body water ratio
     */
    public double getBodyWaterRatio()
    {
        return bodyWaterRatio;
    }

    /**
     * Set the body water ratio
     * 
     * @param bodyWaterRatio body water ratio
     */
    public void setBodyWaterRatio(double bodyWaterRatio)
    {
        // No check that the water, fat and muscle ratios stay within a combined total.
        this.bodyWaterRatio = bodyWaterRatio;
    }
    /**
     * Gets the muscle ratio of body
     * @return  ratio of muscle of body
     */
    public double getMuscleMassRatio()
    {
        return muscleMassRatio;
    }

    /**
     * Set the muscle mass ratio
     * 
     * @param muscleMassRatio the muscle mass ratio
     */
    public void setMuscleMassRatio(double muscleMassRatio)
    {
        this.muscleMassRatio = muscleMassRatio;
    }

    /**
     * Get the bone density
     * @return the bone density
     */
    public double getBoneDensity()
    {
        return boneDensity;
    }

    /**
     * Set the bone density
     * 
     * @param boneDensity the bone density
     */
    public void setBoneDensity(double boneDensity)
    {
        // Stored unchanged; zero cannot be told apart from a value that was never set.
        this.boneDensity = boneDensity;
    }

    /**
     * Lists all five fields in declaration order; a newly added field must be appended here by
     * hand.
     */
    @Override
    public String toString()
    {
        return "WeightAppendData [basalMetabolism=" + basalMetabolism + ", bodyFatRatio=" + bodyFatRatio + ", bodyWaterRatio="
                + bodyWaterRatio + ", muscleMassRatio=" + muscleMassRatio + ", boneDensity=" + boneDensity + "]";
    }

}
