/*
 * Appends timestamped log lines to one text file per day, in a directory under external storage or
 * the app files dir. getInstance creates a single instance on its first call and reuses it
 * afterwards, so only the first Context passed is kept. Each writeLog call opens the day's file in
 * append mode, writes, then closes it. Both overloads synchronize on the instance, so their lines
 * do not interleave.
 */
package com.calrovia.bleA2.log;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *日志输出工具类
 */
public class BleLogFile {
	private Context context;
	/**
	 * format names the daily file and timeFormat prefixes each line; both use the device default
	 * locale.
	 */
	private SimpleDateFormat format;
	private SimpleDateFormat timeFormat;
	public static final String TAG = "LogFile";
	private static BleLogFile logFile;
	public static final String FILE_NAME = "Platform_logFile";
	private boolean isExportFile;
	private BleLogFile(Context context) {
		this.context = context;
        this.format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        isExportFile = true;
    }
    /**
     * Sync init this instance.
     *
     * @param context Context.
     */
    private static synchronized void syncInit(Context context) {
        if (logFile == null) {
        	logFile = new BleLogFile(context);
        }
    }
	/**
     * Gets the single instance of this class.
     *
     * @param context Context
     * @return single instance of this class
     */
    public static synchronized BleLogFile getInstance(Context context) {
        syncInit(context);
        return logFile;
    }
    /**
	  * 是否导出日志到文件
	  * @param isExportFile
	  */
	 public void enableExportFile(boolean isExportFile) {
		 // With this off, both writeLog overloads return without touching the file; it is on from
		 // construction.
		 this.isExportFile = isExportFile;
	 }
	 /**
	  * 保存单个日志
	  * @param log
	  */
	 public synchronized void writeLog(String log) {
		if (isExportFile) {
			// Null or empty text writes nothing and creates no file.
			if (log == null || "".equals(log)) {
		        return;
		    }
			// The name is the prefix, the current date in yyyy-MM-dd form, then .txt, so a new
			// file starts each calendar day.
			String fileName = FILE_NAME + format.format(new Date(System.currentTimeMillis())) + ".txt";
		    BufferedWriter bufferedWriter = null;
		    try {
		        // 查询是否有文件，没有则创建
		        File file = new File(createPortraitUrl(context), fileName);
		        if (!file.exists()) {
		            file.createNewFile();
		        }
		        // 创建写入流
		        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
		        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
		        bufferedWriter = new BufferedWriter(outputStreamWriter);
		        String currentTime = timeFormat.format(new Date(System.currentTimeMillis()));
		        bufferedWriter.write(currentTime);
		        bufferedWriter.write(": ");
		        bufferedWriter.write(log);
		        // Each line reads as the yyyy-MM-dd HH:mm:ss time, a colon and a space, then the
		        // text.
		        bufferedWriter.write("\n");
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        // Closing the BufferedWriter flushes it and closes the streams under it. IO errors
		        // are printed rather than thrown, so a caller is not told that a write failed.
		        if (bufferedWriter != null) {
		            try {
		                bufferedWriter.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		}
	}
	 /**
	  * 保存多个日志
	  * @param logArray
	  */
	 public synchronized void writeLog(String[] logArray) {
		if (isExportFile) {
			// A null or empty array writes nothing.
			if (logArray == null || logArray.length <= 0) {
		        return;
		    }
			String fileName = FILE_NAME + format.format(new Date(System.currentTimeMillis())) + ".txt";
		    BufferedWriter bufferedWriter = null;
		    try {
		        // 查询是否有文件，没有则创建
		        File file = new File(createPortraitUrl(context), fileName);
		        if (!file.exists()) {
		            file.createNewFile();
		        }
		        // 创建写入流
		        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
		        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
		        bufferedWriter = new BufferedWriter(outputStreamWriter);
		        // The time is read once, so every line in the batch carries the same timestamp.
		        String currentTime = timeFormat.format(new Date(System.currentTimeMillis()));
		        for (String log : logArray) {
		        	bufferedWriter.write(currentTime);
			        bufferedWriter.write(": ");
			        bufferedWriter.write(log);
			        bufferedWriter.write("\n");
				}
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        if (bufferedWriter != null) {
		            try {
		                bufferedWriter.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		}
	 }
	 /**
     * create log target stored dir.
     * (external storage root, or the app files dir if none is mounted, plus "Llfesense/")
     *
     * @param context Context.
     * @return dir 's path, or empty on error.
     */
    public static String createPortraitUrl(Context context) {
        String pathUrl = "";
        try {
            // The external storage root is used only when its state is MEDIA_MOUNTED; any other
            // state falls back to the app's internal files dir.
            boolean isExistSDcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            StringBuffer pathUrlbuff = new StringBuffer();
            if (isExistSDcard) {
            	pathUrlbuff.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
            } else {
            	pathUrlbuff.append(context.getFilesDir().getAbsolutePath() + File.separator);
            }
            pathUrlbuff.append("Llfesense" + File.separator);
            File file = new File(pathUrlbuff.toString());
            // mkdirs also creates missing parents. The returned path ends with a separator.
            if (!file.exists()) {
                file.mkdirs();
            }
            pathUrl = pathUrlbuff.toString();
        } catch (Exception ex) {
        	pathUrl = "";
        }
        return pathUrl;
    }
}
