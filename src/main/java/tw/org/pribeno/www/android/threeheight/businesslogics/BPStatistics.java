/*
 * Holds the minimum, maximum and average systolic, diastolic and pulse figures as public ints,
 * with a copy method that carries all nine fields over.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

public final class BPStatistics {
    public int minSyatolic;
    public int maxSyatolic;
    public int avgSystolic;
    public int minDiatolic;
    public int maxDiatolic;
    public int avgDiatolic;
    public int minPulse;
    public int maxPulse;
    public int avgPulse;

    /**
     * Builds the copy by hand and does not use Object.clone, so any field added later must also be
     * copied here.
     */
    public BPStatistics clone(){
        BPStatistics var = new BPStatistics();

        var.minSyatolic = minSyatolic;
        var.maxSyatolic = maxSyatolic;
        var.avgSystolic = avgSystolic;

        var.minDiatolic = minDiatolic;
        var.maxDiatolic = maxDiatolic;
        var.avgDiatolic = avgDiatolic;

        var.minPulse = minPulse;
        var.maxPulse = maxPulse;
        var.avgPulse = avgPulse;

        return var;
    }
}
