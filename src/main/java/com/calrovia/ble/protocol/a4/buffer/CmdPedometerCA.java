/*
 * Decodes a pedometer record that starts directly with the step count. It uses the same
 * exponent-and-mantissa encoding, eight-hour shift and battery formula as CmdPedometerC9, but has
 * no count fields, so every offset is four bytes lower, and CMD stays empty. The cursor n advances
 * past each field, and any exception prints its stack trace and sets IsError.
 */
package com.calrovia.ble.protocol.a4.buffer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CmdPedometerCA extends CmdPedometerBase {

    private String msg = null;
    private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    public CmdPedometerCA(String msg) {
        int n = 0;
        try {
            this.msg = msg;
            int tempValue = 0;
            // Steps occupy bytes 0 to 2 and the UTC timestamp bytes 3 to 6.
            Step = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 2).toLowerCase(), 16);
            n = n + 3;
            UTC = DataTools.getByteHexCode(this.msg, n, n + 3);
            Date d = DataTools.parseUTCCode(UTC, false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR_OF_DAY, 8);
            cal.add(Calendar.MINUTE, 0);
            MeasurementDate = cal.getTime();
            n = n + 4;

            String m = DataTools.getByteHexCode(this.msg, n, n + 1);

            // In bytes 7-8 the first hex digit is a signed exponent and the rest a mantissa, e.g.
            // 1005 gives 5 × 10^1 = 50.
            tempValue = Integer.parseInt(m.substring(1, 4), 16);

            int value = Integer.parseInt(m.substring(0, 1), 16);
            if (value >= 8) { // 负数
                value = value - 16;
            }

            this.Examount = tempValue * Math.pow(10, value);
            this.Examount = Double.parseDouble(df.format(this.Examount));
            // n becomes 10, so the exponent is read from byte n - 1 = 9 and the mantissa from the
            // fixed bytes 10 to 12.
            n = n + 3;
            tempValue = Integer.parseInt(DataTools.getByteHexCode(this.msg, 10, 12), 16);
            value = Integer.parseInt(DataTools.getByteHexCode(this.msg, n - 1, n - 1), 16) - 256;
            this.Calories = tempValue * Math.pow(10, value);
            this.Calories = Double.parseDouble(df.format(this.Calories));
            // From byte 13 come exercise time at 13-14, distance at 15-16, status at 17 and the
            // battery byte at 18.
            n = n + 3;
            m = DataTools.getByteHexCode(this.msg, n, n + 1);
            this.Exercise_time = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            this.Distance = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            this.Status = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n), 16);
            n = n + 1;
            value = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n), 16);

            BigDecimal bd1 = new BigDecimal(value + "");

            BigDecimal bd2 = new BigDecimal("100");

            BigDecimal bd4 = new BigDecimal("1.6");

            // The battery byte / 100 is rounded half-up to two places, then 1.6 is added, e.g. 120
            // gives 1.20 + 1.6 = 2.80.
            BigDecimal bd3 = bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP);
            this.BatteryVoltage = bd3.add(bd4).doubleValue();
        } catch (Exception ex) {
            this.IsError = true;
            ex.printStackTrace();
        }
    }

}
