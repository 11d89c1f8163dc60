/*
 * Holds one heart-rate record as plain fields, moves it across Android Parcels, and converts its
 * time strings between patterns and time zones. The static convert helpers build a fresh formatter
 * on each call. The two instance getters instead reformat record_time through the shared static
 * formatters. Before parsing, they set the zone of the shared FORMAT to the device zone, and that
 * zone stays on FORMAT for every later user, including convertDateFromServer and FakeListData.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ECGHRRecordDataEntity implements Parcelable {
    int id;
    String record_time;
    int heartbeat;
    int pressure;
    int vitality_age;
    int emo_index;
    String mac_address;
    String memo;
    int server_id;
    int update;
    /**
     * Marks a record with no server counterpart. Only the no-argument constructor assigns it; the
     * Parcel constructor takes whatever value the parcel carries.
     */
    public static int DEFAULT_SERVER_ID = -1;


    /**
     * Pattern of record_time as written by FakeListData and parsed by the two time getters; the
     * convert helpers build their own formatters with this same pattern.
     */
    public static SimpleDateFormat FORMAT =
            new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_FOR_LAST =
            new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static SimpleDateFormat FORMAT_BY_MIN =
            new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static SimpleDateFormat FORMAT_SERVER =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_DATE =
            new SimpleDateFormat("yyyy.MM.dd");

    public ECGHRRecordDataEntity() {
        server_id = DEFAULT_SERVER_ID;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, so server_id comes from the
     * parcel rather than from DEFAULT_SERVER_ID.
     */
    public ECGHRRecordDataEntity(Parcel source) {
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
     * Parses record_time in the device zone and drops the seconds, turning the shape yyyy.MM.dd
     * HH:mm:ss into yyyy/MM/dd HH:mm. Returns an empty string when record_time does not match
     * FORMAT.
     */
    public String getRecordTimeHistory() {
        String strDate = "";
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            FORMAT.setTimeZone(tz);
            Date date = FORMAT.parse(record_time);
            strDate = FORMAT_BY_MIN.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return strDate;
    }

    /**
     * Same parse as getRecordTimeHistory but keeps the dotted separators, giving yyyy.MM.dd HH:mm.
     * An unparsable time also yields an empty string.
     */
    public String getRecordTimeForLast() {
        String strDate = "";
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            FORMAT.setTimeZone(tz);
            Date date = FORMAT.parse(record_time);
            strDate = FORMAT_FOR_LAST.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return strDate;
    }

    /**
     * Swaps the dashed server pattern for the dotted one without moving the clock, as long as both
     * formatters carry the same zone. Any exception, including one from a null argument, yields
     * null.
     */
    public static String convertDateFromServer(String date) {
        String outDate = null;
        try {
            outDate = FORMAT.format(FORMAT_SERVER.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outDate;
    }

    /**
     * Reads the input as GMT and renders it in the device zone. For example, 23:30:00 read as GMT
     * in a zone two hours ahead becomes 01:30:00, with the day advanced by one.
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

        // When the input could not be parsed, null was already returned above.
        return writeDate.format(date);
    }

    /**
     * Inverse of convertDateToSystemTimeZone: the input is read in the device zone and written in
     * GMT. In a zone two hours ahead, 01:30:00 becomes 23:30:00 of the previous day.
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

        SimpleDateFormat writeDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        writeDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return writeDate.format(date);
    }

    /**
     * Same shift to GMT as convertDateToGMT, but the output uses dashes and a literal T between
     * date and time, giving the shape yyyy-MM-ddTHH:mm:ss. Unparsable input returns null.
     */
    public static String convertDateToServerFormatGMT(String dtc){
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

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getVitalityAge() {
        return vitality_age;
    }

    public void setVitalityAge(int vitality_age) {
        this.vitality_age = vitality_age;
    }

    public int getEmoIndex() {
        return emo_index;
    }

    public void setEmoIndex(int emo_index) {
        this.emo_index = emo_index;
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

    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * Builds count sample records that all share the current time and carry values offset by their
     * index. Index 0 gets heartbeat 10, vitality_age 20, pressure 2 and emo_index 1. A count of
     * zero or below gives an empty list, and every record keeps server_id at DEFAULT_SERVER_ID.
     */
    public static ArrayList<ECGHRRecordDataEntity> FakeListData(int count) {
        ArrayList<ECGHRRecordDataEntity> list = new ArrayList<ECGHRRecordDataEntity>();
        for (int ix = 0; ix < count; ix++) {
            ECGHRRecordDataEntity data = new ECGHRRecordDataEntity();
            data.setRecordTime(FORMAT.format(new Date()));
            data.setHeartbeat(ix + 10);
            data.setVitalityAge(ix + 20);
            data.setPressure(ix + 2);
            data.setEmoIndex(ix + 1);
            list.add(data);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.record_time);
        dest.writeInt(this.heartbeat);
        dest.writeInt(this.pressure);
        dest.writeInt(this.vitality_age);
        dest.writeInt(this.emo_index);
        dest.writeString(this.mac_address);
        dest.writeString(this.memo);
        dest.writeInt(this.server_id);
        dest.writeInt(this.update);
    }

    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.record_time = source.readString();
        this.heartbeat = source.readInt();
        this.pressure = source.readInt();
        this.vitality_age = source.readInt();
        this.emo_index = source.readInt();
        this.mac_address = source.readString();
        this.memo = source.readString();
        this.server_id = source.readInt();
        this.update = source.readInt();
    }

    public static final Creator<ECGHRRecordDataEntity> CREATOR = new Creator<ECGHRRecordDataEntity>() {
        @Override
        public ECGHRRecordDataEntity createFromParcel(Parcel in) {
            return new ECGHRRecordDataEntity(in);
        }

        @Override
        public ECGHRRecordDataEntity[] newArray(int size) {
            return new ECGHRRecordDataEntity[size];
        }
    };
}
