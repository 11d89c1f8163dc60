package com.zendarel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt food database shipped in assets. It is copied into the app's databases folder
 * on first use and then opened directly.
 */
public class FoodSQLiteHelper extends SQLiteOpenHelper{
    private static final String DB_NAME = "FoodDataBase.db";
    private static final int DB_VERSION = 1;
    private String DB_PATH;

    private SQLiteDatabase myDataBase;
    private final Context myContext;

    //每日飲食資料
    public static final String TABLE_DAILYFOODINFO = "DailyFoodInfo";

    public static final String DAILYFOODINFO_ID = "_id";
    public static final String DAILYFOODINFO_USER = "user";
    public static final String DAILYFOODINFO_MEALRECORDID = "MealRecordId";
    public static final String DAILYFOODINFO_MEALTIME = "MealTime";
    public static final String DAILYFOODINFO_MEALNAME = "MealName";
    public static final String DAILYFOODINFO_FOODNO = "FoodNo";
    public static final String DAILYFOODINFO_MEALQUANTITY = "MealQuantity";
    public static final String DAILYFOODINFO_MEALUNIT = "MealUnit";
    public static final String DAILYFOODINFO_MEALUNITVALUE = "MealUnitValue";
    public static final String DAILYFOODINFO_MEALCAL = "MealCal";

    //飲食類別
    public static final String TABLE_FOODTYPE = "FoodType";

    public static final String FOODTYPE_FOODTYPE = "FoodType";
    public static final String FOODTYPE_TYPENAME = "TypeName";
    public static final String FOODTYPE_ISON = "isOn";
    public static final String FOODTYPE_SEQUENCE = "Sequence";

    //飲食資料
    public static final String TABLE_FOODDATA = "FoodData";

    public static final String FOODDATA_FOODNO = "FoodNo";
    public static final String FOODDATA_FOODNAME = "FoodName";
    public static final String FOODDATA_ISFAVORITE = "isFavorite";
    public static final String FOODDATA_SELECTTIME = "selectTime";
    public static final String FOODDATA_ISON = "isOn";
    public static final String FOODDATA_SKINDNO = "SKindNo";
    public static final String FOODDATA_CALORY = "Calory";
    public static final String FOODDATA_PROTEIN = "Protein";
    public static final String FOODDATA_FAT = "Fat";
    public static final String FOODDATA_CHO = "CHO";

    //單位資料
    public static final String TABLE_FOODUNITS = "FoodUnits";

    public static final String FOODUNITS_FOODUNITSID = "FoodUnitsId";
    public static final String FOODUNITS_FOODNO = "FoodNo";
    public static final String FOODUNITS_ISON = "isOn";
    public static final String FOODUNITS_SEQUENCE = "Sequence";
    public static final String FOODUNITS_UNITS = "Units";
    public static final String FOODUNITS_UNITSVALUE = "UnitsValue";


    /**
     * Constructor Takes and keeps a reference of the passed context in order to access to the application assets
     * and resources.
     * @param context the context
     * @throws IOException the IO exception
     */
    public FoodSQLiteHelper(Context context) throws IOException {

        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        // The path must match where SQLiteOpenHelper places DB_NAME, because the copy and the open
        // below both use it.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
        // The copy must finish before the open. Otherwise CREATE_IF_NECESSARY would open an empty
        // database instead of the asset.
        createDataBase();
        //Open the database
        myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Creates the data base.
     * @throws IOException the IO exception
     */
    public void createDataBase() throws IOException {
        // Only the file's existence is checked. Once it exists, it is never replaced by a newer
        // asset, even though onUpgrade does nothing.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            //Do nothing - database exists
        } else {
            // Creates the databases directory and an empty file through the helper. The asset copy
            // then overwrites that file.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy becomes an unchecked Error, so callers catching IOException will
                // not see it.
                throw new Error("Error copy database");
            }
        }
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    //Copies your database from your local assets-folder to the just created empty database in the
    //system folder, from where it can be accessed and handled.
    //This is done by transferring byte stream.
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        //Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream. Any chunk of at least one byte is written whole.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
