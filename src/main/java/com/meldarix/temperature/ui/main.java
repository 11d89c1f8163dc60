/*
 * Serves as a start screen for the temperature module. It shows the app version, launches the
 * measurement flow with the typed credentials and server address, clears the stored records, or
 * copies the database file to external storage. Each action is a public handler that takes the
 * clicked View.
 */
package com.meldarix.temperature.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.gsh.temperature.R;

public class main extends Activity {
	private static final String TAG = "main";

	private GshTemperatureBLEDeviceManager mBLEDeviceManage;

	private TextView textView_id;
	private TextView textView_password;
	private TextView textView_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		textView_id = (TextView) findViewById(R.id.textView_id);
		textView_password = (TextView) findViewById(R.id.textView_password);
		textView_url = (TextView) findViewById(R.id.textView_url);

		TextView textView_version = (TextView) findViewById(R.id.textView_version);

		PackageManager manager;
		PackageInfo info = null;
		manager = getPackageManager();

		// get Version
		try {
			// Flag 0 reads this app's own package; if the lookup fails, the version field is left
			// unchanged.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			textView_version.setText("V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	public void onClickTemperature(View arg0) {
	
		// The startup object goes into a static field of BaseActivity, and the username and
		// password into static fields of TemperatureStartup, so they stay reachable after this
		// activity finishes, right after start is called.
		BaseActivity.mTemperatureStartup = new TemperatureStartup(main.this);
		BaseActivity.mTemperatureStartup.url = textView_url.getText().toString();
		BaseActivity.mTemperatureStartup.db_path = "temperatureDB.db";
		TemperatureStartup.username = textView_id.getText().toString();
		TemperatureStartup.password = textView_password.getText().toString();
		// Passes this activity's class name as the return class for the started flow.
		BaseActivity.mTemperatureStartup.setReturnClass("com.meldarix.temperature.ui.main");
		BaseActivity.mTemperatureStartup.start(TemperatureStartup.username, 
				TemperatureStartup.password,
				BaseActivity.mTemperatureStartup.url, 
				BaseActivity.mTemperatureStartup.db_path);
		finish();

	}

	public void onClickLogout(View arg0) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main.this);
		// Resets the stored row-version flag to 0 before deleting every record; a failure while
		// deleting is ignored and the toast is still shown.
		sp.edit().putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, 0).apply();
		try {
			TemperatureRecordDataSource db = new TemperatureRecordDataSource(
					main.this);
			db.deleteAllData();
		} catch (Exception ex) {
			
		} 
		Toast.makeText(main.this, "DB Delete", Toast.LENGTH_SHORT).show();		
	}
	

	public void onClickSaveDB(View arg0){

		// save data base 	
		String PATH = Environment.getExternalStorageDirectory().getPath()+"/CrashLog/";
		String FILE_NAME="Temp";
		
		File file = new File(PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		long timestamp = System.currentTimeMillis();
		Date   date = new Date(timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
		// The backup name is Temp_2_ followed by a 14-digit local timestamp and .db, so each
		// export gets its own file in the CrashLog folder.
		String fileTime = formatter.format(date);
		exportDb(getApplicationContext(),"temperatureDB.db", PATH, FILE_NAME+"_2_"+ fileTime+".db");
	}

	/**
	 * Copies the named database file from this app's databases folder under the data directory
	 * into outFilePath, using one channel transfer of the whole file. Nothing happens when the
	 * target folder is not writable or the source is missing, and any exception is swallowed, so
	 * callers get no sign of failure.
	 */
	public static void exportDb(Context context, String databaseName,String outFilePath, String name) {
		try {
			File sd = new File(outFilePath);
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String currentDBPath = "//data//" + context.getPackageName()
						+ "//databases//" + databaseName;
				String backupDBPath = name;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(outFilePath, backupDBPath);
				if (!currentDB.exists())
					return;
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}
		} catch (Exception e) {
		}
	}

}
