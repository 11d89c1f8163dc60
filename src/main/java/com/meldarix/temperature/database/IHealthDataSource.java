/*
 * Subclasses call open before any query and close afterwards. database stays null until open runs.
 * The constructor only prints an IOException from the helper, which leaves dbHelper null.
 */
package com.meldarix.temperature.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Base of the temperature data sources: the module's database (IHealthSQLiteHelper.DB_NAME),
 * opened writable by open() and released by close().
 */
public class IHealthDataSource {
    protected SQLiteDatabase database;
    protected IHealthSQLiteHelper dbHelper;

    public IHealthDataSource(Context context) {
        try {
            dbHelper = new IHealthSQLiteHelper(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        database.close();
        dbHelper.close();
    }
}
