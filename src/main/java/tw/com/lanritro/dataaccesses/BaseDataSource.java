/*
 * Base for data sources on the food database. The constructor builds FoodSQLiteHelper and opens a
 * writable connection, which subclasses use through database until close().
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendarel.dao.FoodSQLiteHelper;

import java.io.IOException;

/**
 * Opens the food database (FoodDataBase.db, copied from the assets on first use by
 * FoodSQLiteHelper) for the data sources built on it. The connection opens with the instance and
 * close() ends it; a closed data source is not reopened.
 */
public class BaseDataSource {
	protected SQLiteDatabase database;
	private FoodSQLiteHelper dbHelper;

	public BaseDataSource(Context context) {
		try {
			dbHelper = new FoodSQLiteHelper(context);
		} catch (IOException e) {
			// An I/O failure while building the helper becomes an unchecked error, so constructors
			// of data sources need no throws clause.
			throw new IllegalStateException("FoodDataBase.db cannot be opened", e);
		}
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection; calling it again does nothing more.
	 */
	public void close() {
		dbHelper.close();
	}
}
