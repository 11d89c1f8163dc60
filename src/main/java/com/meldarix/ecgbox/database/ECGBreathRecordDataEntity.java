/*
 * Carries one stored record (level, training time, average, maximum and minimum heart rate, a
 * detail string, MAC address, memo, server id and an update value) through Android Parcels, and
 * offers static helpers that reformat its dotted timestamp strings. The instance getters reprint
 * record_time at lower precision in local time. The static converters shift timestamps between GMT
 * and the device's default zone, or turn a server pattern into the dotted one. Parcel writing and
 * reading use one fixed field order.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ECGBreathRecordDataEntity implements Parcelable {
    /**
     * Sentinel server_id set only by the no-arg constructor; the other fields start at Java
     * defaults (0 or null) until a setter or the Parcel constructor fills them.
     */
    public static int DEFAULT_SERVER_ID = -1;
    /**
     * These formatters are shared by every caller and instance; the two record-time getters reset
     * FORMAT's zone to the current default, which also applies to any later convertDateFromServer
     * call.
     */
    public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");   //"yyyy.MM.dd HH:mm:ss"
    public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat("yyyy.MM.dd HH:mm"); //"yyyy.MM.dd HH:mm"
    public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat("yyyy/MM/dd HH:mm");  //"yyyy/MM/dd HH:mm"
    public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");

    int id;
    String record_time;
    int level;
    int training_time;
    int avg_hr;
    int max_hr;
    int min_hr;
    String hr_detail;
    String mac_address;
    String memo;
    int server_id;
    int update;

    public ECGBreathRecordDataEntity() {
        server_id = DEFAULT_SERVER_ID;
    }

    /**
     * Used by CREATOR; relies on readFromParcel reading fields in exactly the order writeToParcel
     * wrote them.
     */
    public ECGBreathRecordDataEntity(Parcel source) {
        readFromParcel(source);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecordTime() {
        return record_time;
    }

    /**
     * Parses record_time with FORMAT and reprints it with slashes and no seconds; both formatters
     * then use the current default zone, so the clock time is not shifted. A value not matching
     * FORMAT logs the ParseException and yields "", while a null record_time throws rather than
     * being caught.
     */
    public String getRecordTimeHistory() {
        String result = "";

        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            FORMAT.setTimeZone(tz);
            result = FORMAT_BY_MIN.format(FORMAT.parse(record_time));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as getRecordTimeHistory, but keeps the dotted separators and drops only the
     * seconds.
     */
    public String getRecordTimeForLast() {
        String result = "";

        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            FORMAT.setTimeZone(tz);
            result = FORMAT_FOR_LAST.format(FORMAT.parse(record_time));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a dash-separated server timestamp and rewrites it in FORMAT's dotted pattern without
     * any zone shift of its own; any exception, null input included, is logged and null is
     * returned.
     */
    public static String convertDateFromServer(String serverDate) {
        String s = null;
        try {
            s = FORMAT.format(FORMAT_SERVER.parse(serverDate));
        } catch (Exception t) {
            t.printStackTrace();
        }
        return s;
    }

    /**
     * Reads the input as GMT and writes the same instant in the device's default zone; for
     * example, with the default zone at GMT+2, 23:30:00 becomes 01:30:00 on the next day. It
     * builds fresh formatters each call, so the shared statics are untouched; only ParseException
     * is caught and turned into null.
     */
    public static String convertDateToSystemTimeZone(String dtc) {
        SimpleDateFormat readDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        readDate.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = null;
        try {
            date = readDate.parse(dtc);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat writeDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        writeDate.setTimeZone(tz);
        return writeDate.format(date);
    }

    /**
     * Reverse of convertDateToSystemTimeZone: reads local time and writes GMT in the same pattern.
     */
    public static String convertDateToGMT(String dtc) {
        SimpleDateFormat readDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        readDate.setTimeZone(tz);

        Date date = null;
        try {
            date = readDate.parse(dtc);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // With the default zone at GMT+2, a local 09:00:00 is written as 07:00:00 on the same day.
        SimpleDateFormat writeDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        writeDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return writeDate.format(date);
    }

    /**
     * Same local-to-GMT shift as convertDateToGMT, but the output uses dashes and a literal T
     * between date and time and carries no zone marker.
     */
    public static String convertDateToServerFormatGMT(String dtc) {
        SimpleDateFormat readDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        readDate.setTimeZone(tz);

        Date date = null;
        try {
            date = readDate.parse(dtc);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        SimpleDateFormat writeDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        writeDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return writeDate.format(date);
    }

    public void setRecordTime(String record_time) {
        this.record_time = record_time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTrainingTime() {
        return training_time;
    }

    public void setTrainingTime(int training_time) {
        this.training_time = training_time;
    }

    public int getAvgHr() {
        return avg_hr;
    }

    public void setAvgHr(int avg_hr) {
        this.avg_hr = avg_hr;
    }

    public int getMaxHr() {
        return max_hr;
    }

    public void setMaxHr(int max_hr) {
        this.max_hr = max_hr;
    }

    public int getMinHr() {
        return min_hr;
    }

    public void setMinHr(int min_hr) {
        this.min_hr = min_hr;
    }

    public String getHrDetail() {
        return hr_detail;
    }

    public void setHrDetail(String hr_detail) {
        this.hr_detail = hr_detail;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getServerId() {
        return server_id;
    }

    public void setServerId(int server_id) {
        this.server_id = server_id;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(record_time);
        dest.writeInt(level);
        dest.writeInt(training_time);
        dest.writeInt(avg_hr);
        dest.writeInt(max_hr);
        dest.writeInt(min_hr);
        dest.writeString(hr_detail);
        dest.writeString(mac_address);
        dest.writeString(memo);
        dest.writeInt(server_id);
        dest.writeInt(update);
    }

    public void readFromParcel(Parcel source) {
        id = source.readInt();
        record_time = source.readString();
        level = source.readInt();
        training_time = source.readInt();
        avg_hr = source.readInt();
        max_hr = source.readInt();
        min_hr = source.readInt();
        hr_detail = source.readString();
        mac_address = source.readString();
        memo = source.readString();
        server_id = source.readInt();
        update = source.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<ECGBreathRecordDataEntity> CREATOR = new Parcelable.Creator<ECGBreathRecordDataEntity>() {

        @Override
        public ECGBreathRecordDataEntity createFromParcel(Parcel in) {
            return new ECGBreathRecordDataEntity(in);
        }

        @Override
        public ECGBreathRecordDataEntity[] newArray(int size) {
            return new ECGBreathRecordDataEntity[size];
        }
    };

}
