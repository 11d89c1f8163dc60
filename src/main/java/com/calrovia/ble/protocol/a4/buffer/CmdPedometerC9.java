/*
 * Decodes a pedometer record with no command byte, walking a byte cursor n through two counts,
 * step count, timestamp, exercise amount, calories, exercise time, distance, status and a battery
 * byte. Exercise amount and calories use the same exponent-and-mantissa encoding as
 * CmdPedometerC4. Any exception prints its stack trace and sets IsError, leaving later fields at
 * their defaults.
 */
package com.calrovia.ble.protocol.a4.buffer;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CmdPedometerC9 extends CmdPedometerBase {

    private String msg = null;
    private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    public CmdPedometerC9(String msg) {
        try {

            this.msg = msg;
            // CMD is fixed here because the payload carries no command byte.
            CMD = "C9";
            int n = 0;
            int tempValue = 0;
            // Bytes 0-1 and 2-3 hold the two 16-bit counts; steps follow in bytes 4 to 6 and the
            // UTC timestamp in bytes 7 to 10.
            ProductDataCount = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            NotUploadDataCount = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            Step = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 2).toLowerCase(), 16);
            n = n + 3;
            UTC = DataTools.getByteHexCode(this.msg, n, n + 3);
            Date d = DataTools.parseUTCCode(UTC, false);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Same fixed eight-hour shift as the other record types.
            cal.add(Calendar.HOUR_OF_DAY, 8);
            cal.add(Calendar.MINUTE, 0);
            MeasurementDate = cal.getTime();
            n = n + 4;
            String m = DataTools.getByteHexCode(this.msg, n, n + 1);

            // Bytes 11-12 hold a signed exponent digit plus a 12-bit mantissa, e.g. E0FA gives 250
            // × 10^-2 = 2.5.
            tempValue = Integer.parseInt(m.substring(1, 4), 16);
            int value = Integer.parseInt(m.substring(0, 1), 16);
            if (value >= 8) { // 负数
                value = value - 16;
            }

            this.Examount = tempValue * Math.pow(10, value);
            this.Examount = Double.parseDouble(df.format(this.Examount));

            n = n + 2;
            // With n at 13, the exponent is byte 13 minus 256 and the mantissa is bytes 14 to 16;
            // the fixed 14 equals n + 1.
            tempValue = Integer.parseInt(DataTools.getByteHexCode(this.msg, 14, 16), 16);
            value = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n), 16) - 256;
            this.Calories = tempValue * Math.pow(10, value);
            this.Calories = Double.parseDouble(df.format(this.Calories));
            // Skipping four bytes from byte 13 puts exercise time at 17-18, distance at 19-20 and
            // status at 21.
            n = n + 4;
            this.Exercise_time = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            this.Distance = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n + 1), 16);
            n = n + 2;
            this.Status = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n), 16);
            n = n + 1;
            // Byte 22 is the battery reading: value / 100, rounded half-up to two places, plus
            // 1.6, e.g. 140 gives 1.40 + 1.6 = 3.00.
            value = Integer.parseInt(DataTools.getByteHexCode(this.msg, n, n), 16);

            Log.i("TPedometerRecord", "value==" + value);
            BigDecimal bd1 = new BigDecimal(value + "");

            BigDecimal bd2 = new BigDecimal("100");

            BigDecimal bd4 = new BigDecimal("1.6");

            BigDecimal bd3 = bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP);
            this.BatteryVoltage = bd3.add(bd4).doubleValue();

        } catch (Exception ex) {
            this.IsError = true;
            ex.printStackTrace();
        }
    }

}
