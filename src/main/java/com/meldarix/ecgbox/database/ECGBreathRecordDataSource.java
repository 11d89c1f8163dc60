/*
 * Reads and writes rows of the ECGBreathRecord SQLite table through the `database` handle and the
 * open() and close() calls inherited from IHealthDataSource, turning each row into an
 * ECGBreathRecordDataEntity and back. Every public method opens the database, does one query or
 * write, and closes it again in a finally block, so no connection or cursor outlives a call.
 * Failures are printed and swallowed rather than thrown: list readers then return null, single-row
 * readers return a blank or partly filled entity, and checkServerExists returns false. Rows whose
 * ServerId is -1 or whose UpdateState is 1 are what getNotUploadECGBreathRecord collects, and
 * updateECGBreathRecorServerID rewrites exactly those two columns by local ID.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ECGBreathRecordDataSource extends IHealthDataSource {

    // Database fields
    private String[] allColumns = {
            "ID",
            "RecordTime",
            "Level",
            "TrainingTime",
            "AvgHR",
            "MaxHR",
            "MinHR",
            "HRDetail",
            "MacAddress",
            "Memo",
            "ServerId",
            "UpdateState"
    };

    /**
     * The context goes to the superclass, which supplies open(), close() and the database field
     * used below.
     */
    public ECGBreathRecordDataSource(Context context) {
        super(context);
    }

    /**
     * Takes the row with the greatest RecordTime, limited to one. RecordTime is compared as text,
     * so this is the latest record only when every stored value uses one fixed-width layout with
     * the date first. On an empty table moveToFirst leaves the cursor after the last row, the loop
     * never runs, and the caller gets a blank entity rather than null.
     */
    public ECGBreathRecordDataEntity getLastECGBreathRecordByDate(){
        ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
        Cursor c = null;
        try {
            open();
            c = database.query("ECGBreathRecord", allColumns, null,
                    null, null, null, "RecordTime" + " desc", "1");

            // With the limit of "1" this loop body runs at most once; the loop form just handles
            // the zero-row case without a separate check.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data.setId(c.getInt(c.getColumnIndex("ID")));
                data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                data.setLevel(c.getInt(c.getColumnIndex("Level")));
                data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                data.setMemo(c.getString(c.getColumnIndex("Memo")));
                data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                c.moveToNext();
            }
        } catch (Exception e) {
            // The exception is only printed, so the caller still receives the entity, possibly
            // filled up to the column that failed.
            e.printStackTrace();
        } finally {
            // If open() or the query throws before a cursor is assigned, c is still null here, so
            // it is closed only when set. The same pattern appears in every reader below.
            if (c != null) c.close();
            // Runs even after an exception, so each open() in this method is matched by one
            // close().
            close();
        }
        return data;
    }

    /**
     * Same mapping as the method above, but picks the row with the highest ID instead of the
     * latest RecordTime. An empty table again yields a blank entity, never null.
     */
    public ECGBreathRecordDataEntity getLastECGBreathRecordById(){
        ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
        Cursor c = null;
        try {
            open();
            c = database.query("ECGBreathRecord", allColumns, null,
                    null, null, null, "ID" + " desc", "1");


            c.moveToFirst();

            while (!c.isAfterLast()) {
                data.setId(c.getInt(c.getColumnIndex("ID")));
                data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                data.setLevel(c.getInt(c.getColumnIndex("Level")));
                data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                data.setMemo(c.getString(c.getColumnIndex("Memo")));
                data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return data;
    }

    /**
     * Looks up one row by its ID column. The limit of one keeps the result to a single row even if
     * IDs repeat; an ID with no row returns a blank entity, so callers cannot tell a missing
     * record from one with default values except by inspecting its fields.
     */
    public ECGBreathRecordDataEntity getECGBreathRecordByRecordId(int RecordId){
        ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
        Cursor c = null;
        try {
            open();
            // The ID is passed as a bound argument, so it is sent as a string value rather than
            // spliced into the SQL text.
            String strRecordId = "ID" + " = ?";
            c = database.query("ECGBreathRecord", allColumns, strRecordId,
                    new String[] { String.valueOf(RecordId) }, null, null, "RecordTime" + " desc", "1");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                data.setId(c.getInt(c.getColumnIndex("ID")));
                data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                data.setLevel(c.getInt(c.getColumnIndex("Level")));
                data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                data.setMemo(c.getString(c.getColumnIndex("Memo")));
                data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return data;
    }

    /**
     * Returns every record whose RecordTime begins with the given date string, newest first. The
     * comparison is exact text equality on the first ten characters, so `date` must be written in
     * exactly that ten-character form. No match gives an empty list; any exception gives null.
     */
    public ArrayList<ECGBreathRecordDataEntity> getECGBreathRecordByDay(String date) {
        ArrayList<ECGBreathRecordDataEntity> dataArrayList = null;
        Cursor c = null;
        try {
            open();
            ECGBreathRecordDataEntity data;
            dataArrayList = new ArrayList<ECGBreathRecordDataEntity>();
            // SQLite's substr is 1-based, so substr(RecordTime,1,10) takes characters one through
            // ten, the date prefix.
            String strDate = "substr("+ "RecordTime"+",1,10)" + " = ?";
            c = database.query("ECGBreathRecord", allColumns, strDate,
                    new String[] { date }, null, null, "RecordTime" + " desc");
            c.moveToFirst();
            // 遍历查询结果
            while (!c.isAfterLast()) {
                data = new ECGBreathRecordDataEntity();
                data.setId(c.getInt(c.getColumnIndex("ID")));
                data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                data.setLevel(c.getInt(c.getColumnIndex("Level")));
                data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                data.setMemo(c.getString(c.getColumnIndex("Memo")));
                data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                dataArrayList.add(data);

                c.moveToNext();
            }
        } catch (Exception e) {
            // Null here, as opposed to the empty list from a normal run with no rows, is how a
            // caller can tell a failure apart from no data.
            dataArrayList = null;
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return dataArrayList;
    }

    /**
     * Returns records whose ten-character date prefix lies between startDate and endDate inclusive
     * at both ends, compared as text. Unlike the other readers it uses rawQuery with SELECT * and
     * no ORDER BY, so row order is whatever SQLite returns. Columns are still read by name, so any
     * extra table columns are simply ignored.
     */
    public ArrayList<ECGBreathRecordDataEntity> getECGBreathRecordByDate(String startDate, String endDate) {
        ArrayList<ECGBreathRecordDataEntity> dataArrayList = null;
        Cursor c = null;
        try {
            open();
            ECGBreathRecordDataEntity data;
            dataArrayList = new ArrayList<ECGBreathRecordDataEntity>();
            String strDate = "substr("+ "RecordTime"+",1,10)" + " between  ? and ?";
            String sql;
            // The two bound arguments fill the two placeholders in order: the first ? is the lower
            // bound, the second the upper.
            String[] selectionArgs = new String[]{startDate, endDate};
            sql = "SELECT * FROM "
                    + "ECGBreathRecord" + " WHERE "
                    + strDate ;
            c = database.rawQuery(sql, selectionArgs);
            // With no matching rows this branch is skipped and the freshly created empty list is
            // returned.
            if (c.getCount() > 0) {
                c.moveToFirst();
                // 遍历查询结果
                while (!c.isAfterLast()) {
                    data = new ECGBreathRecordDataEntity();
                    data.setId(c.getInt(c.getColumnIndex("ID")));
                    data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                    data.setLevel(c.getInt(c.getColumnIndex("Level")));
                    data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                    data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                    data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                    data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                    data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                    data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                    data.setMemo(c.getString(c.getColumnIndex("Memo")));
                    data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                    data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                    dataArrayList.add(data);

                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            dataArrayList = null;
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return dataArrayList;
    }

    /**
     * Writes every entity field except ID, so the new row's ID comes from the table's own
     * definition rather than from the entity. Errors are printed and dropped; the caller gets no
     * signal that the insert failed.
     */
    public void insertECGBreathRecord(ECGBreathRecordDataEntity dataEntity){
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("RecordTime", dataEntity.getRecordTime());
            values.put("Level", dataEntity.getLevel());
            values.put("TrainingTime", dataEntity.getTrainingTime());
            values.put("AvgHR", dataEntity.getAvgHr());
            values.put("MaxHR", dataEntity.getMaxHr());
            values.put("MinHR", dataEntity.getMinHr());
            values.put("HRDetail", dataEntity.getHrDetail());
            values.put("MacAddress", dataEntity.getMacAddress());
            values.put("Memo", dataEntity.getMemo());
            values.put("ServerId", dataEntity.getServerId());
            values.put("UpdateState", dataEntity.getUpdate());
            database.insert("ECGBreathRecord", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Collects rows whose ServerId is -1 or whose UpdateState is 1, newest first. A row matching
     * both conditions appears once, since OR is applied per row. No match gives an empty list; an
     * exception gives null.
     */
    public ArrayList<ECGBreathRecordDataEntity> getNotUploadECGBreathRecord(){
        Cursor c = null;
        ArrayList<ECGBreathRecordDataEntity> dataArrayList = null;
        try {
            open();
            dataArrayList = new ArrayList<ECGBreathRecordDataEntity>();
            ECGBreathRecordDataEntity data;
            final String sql = "ServerId" + " = ? OR "
                    + "UpdateState" + " = ?";

            c = database.query("ECGBreathRecord", allColumns, sql,
                    new String[] { "-1", "1" }, null, null, "RecordTime" + " desc");
            c.moveToFirst();
            // 遍历查询结果
            while (!c.isAfterLast()) {
                data = new ECGBreathRecordDataEntity();
                data.setId(c.getInt(c.getColumnIndex("ID")));
                data.setRecordTime(c.getString(c.getColumnIndex("RecordTime")));
                data.setLevel(c.getInt(c.getColumnIndex("Level")));
                data.setTrainingTime(c.getInt(c.getColumnIndex("TrainingTime")));
                data.setAvgHr(c.getInt(c.getColumnIndex("AvgHR")));
                data.setMaxHr(c.getInt(c.getColumnIndex("MaxHR")));
                data.setMinHr(c.getInt(c.getColumnIndex("MinHR")));
                data.setHrDetail(c.getString(c.getColumnIndex("HRDetail")));
                data.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
                data.setMemo(c.getString(c.getColumnIndex("Memo")));
                data.setServerId(c.getInt(c.getColumnIndex("ServerId")));
                data.setUpdate(c.getInt(c.getColumnIndex("UpdateState")));
                dataArrayList.add(data);
                c.moveToNext();
            }
        } catch (Exception e) {
            dataArrayList = null;
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return dataArrayList;
    }

    /**
     * Reports whether at least one row carries the given ServerId. The full column set is fetched
     * only to count rows. Because an exception also yields false, a database failure looks the
     * same to the caller as an absent record.
     */
    public boolean checkServerExists(int server_id){
        String group_tb_name = "ECGBreathRecord";
        String field_name = "ServerId";

        Cursor c = null;
        boolean bExists;
        try {
            open();
            String sql = field_name + " = ?";
            c = database.query(group_tb_name, allColumns, sql,
                    new String[] { "" + server_id }, null, null, "RecordTime" + " desc");
            if (c.getCount() > 0) {
                bExists = true;
            } else {
                bExists = false;
            }
        } catch (Exception e) {
            bExists = false;
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            close();
        }
        return bExists;
    }

    /**
     * Matches rows by ServerId, not by local ID, so every row sharing the entity's ServerId is
     * overwritten with the same field values. ServerId itself is not among the written values, so
     * the filter column keeps its value.
     */
    public void updateECGBreathRecord(ECGBreathRecordDataEntity dataEntity){
        try {
            open();
            ContentValues values = new ContentValues();
            // The integer is joined directly into the WHERE text instead of being bound; for
            // example a ServerId of 42 produces the filter ServerId=42.
            String strFilter = "ServerId"
                    + "=" + dataEntity.getServerId();
            values.put("RecordTime", dataEntity.getRecordTime());
            values.put("Level", dataEntity.getLevel());
            values.put("TrainingTime", dataEntity.getTrainingTime());
            values.put("AvgHR", dataEntity.getAvgHr());
            values.put("MaxHR", dataEntity.getMaxHr());
            values.put("MinHR", dataEntity.getMinHr());
            values.put("HRDetail", dataEntity.getHrDetail());
            values.put("MacAddress", dataEntity.getMacAddress());
            values.put("Memo", dataEntity.getMemo());
            values.put("UpdateState", dataEntity.getUpdate());
            database.update("ECGBreathRecord", values, strFilter,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Removes every row with this ServerId; if none match, delete simply affects zero rows.
     */
    public void deleteECGBreathRecordByServerId(int server_id){
        try {
            open();
            String sql = "ServerId" + " = " + server_id;
            database.delete("ECGBreathRecord", sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Sets ServerId and UpdateState on the single row with local ID id. These are the two columns
     * getNotUploadECGBreathRecord filters on: for example id 5 given server_id 42 and update 0 no
     * longer matches ServerId = -1 or UpdateState = 1 and drops out of that list.
     */
    public void updateECGBreathRecorServerID(int id, int server_id, int update){
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("ServerId", server_id);
            values.put("UpdateState", update);
            String strFilter = "ID" + "=" + id;
            database.update("ECGBreathRecord", values, strFilter,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Empties four tables in a fixed order, including three that no other method here reads or
     * writes. DELETE without WHERE removes the rows but keeps the tables. The statements are not
     * wrapped in a transaction, so if one throws, the tables already emptied stay empty and the
     * later ones are left untouched.
     */
    public void deleteAllData(){
        try {
            open();
            String deleteHR1 = "DELETE FROM " + "ECGHRRecord";//删除心率数据记录
            database.execSQL(deleteHR1);

            String deleteHR2 = "DELETE FROM " + "ECGHRVersion";//删除心率版本数据
            database.execSQL(deleteHR2);

            String deleteECG1 = "DELETE FROM " + "ECGBreathRecord";//删除呼吸训练数据记录
            database.execSQL(deleteECG1);

            String deleteECG2 = "DELETE FROM " + "ECGBreathVersion";//删除呼吸训练版本数据
            database.execSQL(deleteECG2);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

}
