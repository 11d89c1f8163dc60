/*
 * Pairs a before-meal and an after-meal reading with their times and a type code; clone copies
 * them.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import java.util.Date;

public final class BSPair {
    public int type;
    public Date AfterTime = new Date(0);
    public Date BeforeTime = new Date(0);
    public int AfterValue;
    public int BeforeValue;

    public BSPair clone() {
        BSPair var = new BSPair();

        var.type = type;
        // Only the Date references are copied, so changing one of these dates also changes the
        // clone's.
        var.AfterTime = AfterTime;
        var.BeforeTime = BeforeTime;
        var.AfterValue = AfterValue;
        var.BeforeValue = BeforeValue;

        return var;
    }
}
