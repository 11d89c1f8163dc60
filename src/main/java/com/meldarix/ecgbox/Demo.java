/*
 * Demo screen for the ECG module. On creation it builds the shared ECGBox. A button press fills an
 * ECGBoxStartup from three text views, makes this class the return target, starts the ECG flow and
 * closes the screen. onClickSaveDB copies the app's SQLite database to external storage under a
 * timestamped name through the static exportDb helper.
 */
package com.meldarix.ecgbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.ecgbox.utility.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Demo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecg_activity_demo);
		
		// The ECGBox constructor registers itself as the static instance only if none exists yet.
		// It always points the shared startup's return activity at this screen, while
		// BaseActivity.mECG is replaced on every onCreate.
		BaseActivity.mECG = new ECGBox(this);
		
	    Button button_demo = (Button)findViewById(R.id.btnDemo);
	    button_demo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    		TextView textView_url = (TextView)findViewById(R.id.textView_url);
    		TextView textView_name = (TextView)findViewById(R.id.textView_name);
    		TextView textView_password = (TextView)findViewById(R.id.textView_password);
			
    		// Height, Age, Weight and gender passed to start come from whatever Fake returns. Only
    		// url, db_path, username and password are overwritten from the screen.
    		ECGBoxStartup s = ECGBoxStartup.Fake(Demo.this);
    		s.url = textView_url.getText().toString();
    		s.db_path = "iHealthDB.db";
    		s.username = textView_name.getText().toString();
    		s.password = textView_password.getText().toString();

			// If the class cannot be found, setReturnClass logs the exception and leaves the
			// previous return class in place.
			BaseActivity.mECG.setReturnClass("com.meldarix.ecgbox.Demo");

			// start copies these values into the static startup and sets the service URL and
			// database name globals. It then launches the heart rhythm activity as a new task, so
			// finishing this screen afterwards does not end the flow.
			BaseActivity.mECG.start(s.username, s.password, s.url, s.Height, s.Age, s.Weight, s.db_path, s.gender);

			finish();
			}
	    });
	}
	
	public void onClickSaveDB(View view) {
		// The format yields 14 digits, so the copy is named ECG_2_ followed by those digits and
		// ending in .db.
		String PATH = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";
	    String FILE_NAME = "ECG";
	    File dir = new File(PATH);
        if(!dir.exists()) {
        	// The result of mkdirs is not checked; if the folder is still missing, exportDb's
        	// canWrite test skips the copy.
        	dir.mkdirs();
        }
        
        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(current));  
		exportDb(getApplicationContext(), "iHealthDB.db", PATH, FILE_NAME+"_2_"+time+".db");
	}
			
	/**
	 * The source path is the data directory plus /data/<package>/databases/<dbName>. A copy
	 * happens only when the target folder is writable and the source exists, and any exception
	 * ends the method silently, so the caller cannot tell whether a file was written.
	 */
	public static void exportDb(Context c, String dbName, String path, String fileName) {
		try {
			File sd = new File(path);
			File data = Environment.getDataDirectory();
		
			if (sd.canWrite()) {
				String currentDBPath = "//data//" + c.getPackageName() + "//databases//"+ dbName;
			    String backupDBPath = fileName;
			    File currentDB = new File(data, currentDBPath);
			    File backupDB = new File(path, backupDBPath);
		       
			    if (currentDB.exists()) {
			    	FileChannel src = new FileInputStream(currentDB).getChannel();
			    	FileChannel dst = new FileOutputStream(backupDB).getChannel();
			    	// One transferFrom call copies from position 0 up to the source size.
			    	dst.transferFrom(src, 0, src.size());
			    	src.close();
			    	dst.close();
			    }
			}
		 } catch (Exception e) {}
	}
}
