/*
 * Decodes a pedometer record whose leading command byte is absent: the constructor restores it by
 * prefixing "C4", so offsets count from that byte. Offsets are byte indexes passed to
 * DataTools.getByteHexCode, and each hex slice is parsed as an unsigned integer. Any exception
 * stops decoding and sets IsError.
 */
package com.calrovia.ble.protocol.a4.buffer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CmdPedometerC4 extends CmdPedometerBase {

    private String msg = null;
    private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    public static void main(String[] args) {
        CmdPedometerC4 c = new CmdPedometerC4("C400079753D78400F00CFF0002460010062C47");
        System.out.println(c.Step);
    }

    public CmdPedometerC4(String msg) {

        try {
            // Byte 0 is now the command, so the step count is bytes 1 to 3 and the timestamp bytes
            // 4 to 7.
            this.msg = "C4" + msg;
            CMD = DataTools.getByteHexCode(this.msg, 0, 0).toLowerCase();
            int tempValue = 0;
            Step = Integer.parseInt(DataTools.getByteHexCode(this.msg, 1, 3).toLowerCase(), 16);
            UTC = DataTools.getByteHexCode(this.msg, 4, 7);
            Date d = DataTools.parseUTCCode(UTC, false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // The parsed UTC time is shifted forward by eight hours; the zero-minute add changes
            // nothing.
            cal.add(Calendar.HOUR_OF_DAY, 8);
            cal.add(Calendar.MINUTE, 0);
            MeasurementDate = cal.getTime();
            String m = DataTools.getByteHexCode(this.msg, 8, 9);

            // The first hex digit of m is a signed exponent (8 to F mean -8 to -1) and the other
            // three digits a mantissa, e.g. F00C gives 12 × 10^-1 = 1.2.
            tempValue = Integer.parseInt(m.substring(1, 4), 16);

            int value = Integer.parseInt(m.substring(0, 1), 16);
            if (value >= 8) { // 负数
                value = value - 16;
            }

            this.Examount = tempValue * Math.pow(10, value);
            // Rounds to two decimals; Locale.US keeps the decimal point that Double.parseDouble
            // expects.
            this.Examount = Double.parseDouble(df.format(this.Examount));
            tempValue = Integer.parseInt(DataTools.getByteHexCode(this.msg, 11, 13), 16);
            // Byte 10 minus 256 is a negative exponent (FF gives -1) for the mantissa in bytes 11
            // to 13, e.g. 000246 gives 582 × 0.1 = 58.2.
            value = Integer.parseInt(DataTools.getByteHexCode(this.msg, 10, 10), 16) - 256;
            this.Calories = tempValue * Math.pow(10, value);
            this.Calories = Double.parseDouble(df.format(this.Calories));
            m = DataTools.getByteHexCode(this.msg, 14, 15);
            this.Exercise_time = Integer.parseInt(DataTools.getByteHexCode(this.msg, 14, 15), 16);
            this.Distance = Integer.parseInt(DataTools.getByteHexCode(this.msg, 16, 17), 16);
            this.Status = Integer.parseInt(DataTools.getByteHexCode(this.msg, 18, 18), 16);
        } catch (Exception ex) {
            this.IsError = true;
        }
    }
}
