/*
 * Records a crash twice, in logcat and in a text file, before passing it on. The constructor reads
 * the current default handler, so it must be built before it is installed as the new default.
 */
package com.zendarel.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide handler for uncaught exceptions: writes the stack trace to
 * CrashLog/Crash_&lt;yyyyMMddHHmmss&gt;.txt on external storage (the folder the app's database
 * exports use), then hands the exception on to the handler that was installed before.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefault;

	public DefaultExceptionHandler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Activities install a new handler on every start; keep the original one, not a chain.
		mDefault = previous instanceof DefaultExceptionHandler ? ((DefaultExceptionHandler) previous).mDefault : previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logged first, so the trace is kept even when the file cannot be written.
		Log.e("DefaultExceptionHandler", mContext.getPackageName() + " crashed in " + thread.getName(), ex);
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "CrashLog");
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir,
					"Crash_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt")));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("DefaultExceptionHandler", "crash log not written", e);
		}
		// Skipped when no handler was installed before; otherwise the earlier handler still runs
		// after the file is written.
		if (mDefault != null)
			mDefault.uncaughtException(thread, ex);
	}
}
