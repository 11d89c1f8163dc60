/*
 * Base for the data sources: it owns one SQLite helper and the writable database it hands out. The
 * constructor opens the database once, and subclasses reopen and close it around each operation.
 * It also supplies the current time in the dotted pattern, either in GMT or in the device zone,
 * building a new formatter on each call.
 */
package com.meldarix.ecgbox.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IHealthDataSource {
    // Database fields
    protected SQLiteDatabase database;
    protected IHealthSQLiteHelper dbHelper;
    protected Context mContext;
    
    public IHealthDataSource(Context context) {
    	try {
			dbHelper = new IHealthSQLiteHelper(context);
			open();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	mContext = context;
    }
    
    public void open() throws SQLException {
    	database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes both the database handle and the helper, so a subclass must call open again before
     * its next query.
     */
    public void close() {
    	database.close();
    	dbHelper.close();
    }

    public String getNowGMT() {
        SimpleDateFormat FORMAT =
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return FORMAT.format(new Date());
    }

    public String getNowSystemTimeZone() {
        SimpleDateFormat FORMAT =
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        FORMAT.setTimeZone(tz);
        return FORMAT.format(new Date());
    }
}
