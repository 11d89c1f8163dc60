/*
 * Holds the decoded fields of one pedometer record, filled in by the subclass constructors.
 * Measured fields start at -1 so an unparsed field stays distinguishable, while counts and voltage
 * start at 0.
 */
package com.calrovia.ble.protocol.a4.buffer;

import java.text.DecimalFormat;
import java.util.Date;

public class CmdPedometerBase {

    public int ProductDataCount = 0;
    public int NotUploadDataCount = 0;
    public String CMD = "";
    public int Step = -1;
    public int Status = -1;
    public Date MeasurementDate = null;
    public int UserNo = -1;
    public double Examount = -1;
    public double Calories = -1;
    public double Distance = -1;
    public long Exercise_time = -1;
    /**
     * Subclasses declare their own Locale.US formatter that shadows this one, and toString prints
     * this base instance.
     */
    DecimalFormat df = new DecimalFormat("#.00");
    public String UTC = "";
    /**
     * Subclass constructors set this when parsing throws; fields decoded before the failure keep
     * their values.
     */
    public boolean IsError = false;

    public double BatteryVoltage = 0;

    @Override
    public String toString() {
        return "\n\nCmdPedometerBase [ProductDataCount=" + ProductDataCount + ", NotUploadDataCount="
                + NotUploadDataCount + ", CMD=" + CMD + ", Step=" + Step + ", Status=" + Status
                + ", MeasurementDate=" + MeasurementDate + ", UserNo=" + UserNo + ", Examount=" + Examount
                + ", Calories=" + Calories + ", Distance=" + Distance + ", Exercise_time=" + Exercise_time
                + ", df=" + df + ", UTC=" + UTC + ", IsError=" + IsError + ", BatteryVoltage=" + BatteryVoltage
                + "]\n\n";
    }

}
