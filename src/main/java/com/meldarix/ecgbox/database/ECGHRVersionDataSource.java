/*
 * Reads and writes rows of the heart-rate version table, querying only its version column. Each of
 * the four methods opens the database first and closes it in a finally block, so the database is
 * closed again when each call returns, whether or not it failed.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ECGHRVersionDataSource extends IHealthDataSource {
    private String[] allColumns = {
            IHealthSQLiteHelper.ECG_HRV_VER
    };

    public ECGHRVersionDataSource(Context context) {
        super(context);
    }

    /**
     * Returns true only when no row holds exactly the given version. A match, or any exception
     * during the query, returns false.
     */
    public boolean checkNeedDownload(String version) {
        boolean rc = true;
        Cursor cursor = null;
        try {
            super.open();
            String selection = IHealthSQLiteHelper.ECG_HRV_VER + " = ?";
            String[] args = {version};
            cursor = database.query(IHealthSQLiteHelper.ECG_HRV_TABLE,
                    allColumns, selection, args, null, null, null);
            if (cursor.getCount() > 0) {
                rc = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            rc = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            super.close();
        }
        return rc;
    }

    /**
     * Returns the version from the first row of an unordered query. Returns an empty string when
     * the table is empty or the query fails.
     */
    public String getLastVersions() {
        String rc = "";
        Cursor cursor = null;
        try {
            super.open();
            cursor = database.query(IHealthSQLiteHelper.ECG_HRV_TABLE,
                    allColumns, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rc = cursor.getString(cursor.getColumnIndex(IHealthSQLiteHelper.ECG_HRV_VER));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            super.close();
        }
        return rc;
    }

    public void insert(String version) {
        try {
            super.open();
            ContentValues cv = new ContentValues();
            cv.put(IHealthSQLiteHelper.ECG_HRV_VER, version);
            database.insert(IHealthSQLiteHelper.ECG_HRV_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.close();
        }
    }

    /**
     * Rewrites the version of every row whose version is not the empty string. Rows holding NULL
     * also fail that SQL comparison, so on a table with no matching row nothing changes and insert
     * is needed instead.
     */
    public void update(String version) {
        try {
            super.open();
            ContentValues cv = new ContentValues();
            cv.put(IHealthSQLiteHelper.ECG_HRV_VER, version);
            database.update(IHealthSQLiteHelper.ECG_HRV_TABLE, cv,
                    IHealthSQLiteHelper.ECG_HRV_VER + " != ''", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.close();
        }
    }
}
