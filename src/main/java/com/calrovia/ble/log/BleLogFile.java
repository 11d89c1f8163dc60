/*
 * Writes timestamped log lines to a per-day text file, uploads a given file as a multipart HTTP
 * POST, and reads dates out of log file names to judge age and count limits. Instance methods go
 * through a lazily created singleton that holds the Context and two date formats, so getInstance
 * must be called before writeLog, and enableExportFile switches writing on or off. Both writeLog
 * overloads get their directory from createPortraitUrl and append to a file named after today's
 * date. The static helpers use two naming schemes: one takes a 19-character timestamp before ")",
 * the other takes the third dash-separated field as yyyyMMdd, and checkFileTimeLimit reports the
 * verdict with the oldest and newest matching files.
 */
package com.calrovia.ble.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calrovia.ble.commom.BleToolsCenter;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleLogFile {
	public static final String TAG = "LogFile";
	public final static String FILE_NAME = "Platform_logFile";
	private Context context;
	private SimpleDateFormat format;
	private SimpleDateFormat timeFormat;
	private boolean isExportFile;
	/**
	 * Shared instance, built on the first getInstance call; the Context passed to later calls is
	 * ignored.
	 */
	private static BleLogFile logFile = null;
	/**
	 * Shared parser used by getTimeFromString; its pattern yyyy-MM-dd HH:mm:ss is exactly 19
	 * characters, matching the slice checkFileTimeLimit cuts from the name.
	 */
	private static SimpleDateFormat defaultDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private BleLogFile(Context context) {
		this.context = context;
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Export starts enabled, so writes reach disk until enableExportFile(false) is called.
		isExportFile=true;
	}
	
	//上传Log文件
	public static void doFileUpload(File fileName) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		// Only an existing regular file is sent; anything else, null included, falls through to
		// the error print at the end.
		if(fileName!=null&&fileName.getAbsolutePath()!=null&&fileName.exists()&&fileName.isFile())
        {
        	System.err.println("上传文件的路径："+fileName.getAbsolutePath().toString()); 
        	
    		HttpURLConnection conn = null;
    		DataOutputStream ds = null;
    		String pathToOurFile = fileName.getAbsolutePath();
    		// Each read is capped at 1 MiB.
    		int maxBufferSize =1024 * 1024;
    		String urlServer = "http://203.0.113.10/rest-web-server/app/upload/";
    		try {
    			FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
    			URL url = new URL(urlServer);
    			conn = (HttpURLConnection) url.openConnection();
    			conn.setDoInput(true);
    			conn.setDoOutput(true);
    			conn.setUseCaches(false);
    			conn.setRequestMethod("POST");
    			conn.setRequestProperty("Connection", "Keep-Alive");
    			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
    			// Body layout: opening boundary line, part header carrying the absolute path as
    			// filename, blank line, file bytes, then the closing boundary with a trailing
    			// "--".
    			ds = new DataOutputStream(conn.getOutputStream());
    			ds.writeBytes(twoHyphens + boundary + end);
    			ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+pathToOurFile+"\"" + end);
    			ds.writeBytes(end);
    			// Chunk size follows available(): a 2.5 MiB file reads 1 MiB, 1 MiB, then 0.5 MiB;
    			// then available() is 0, so the zero-length read returns 0 and the loop stops.
    			int bytesAvailable = fileInputStream.available();
    			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
    			byte[] buffer = new byte[bufferSize];
    			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
    			while (bytesRead > 0) {
    				ds.write(buffer, 0, bufferSize);
    				bytesAvailable = fileInputStream.available();
    				bufferSize = Math.min(bytesAvailable, maxBufferSize);
    				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
    			}
                ds.writeBytes(end);  
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
    			Log.e("Debug", "File is written");
    			fileInputStream.close();
    			ds.flush();
    			ds.close();
    		} catch (MalformedURLException ex) {
    			Log.e("Debug", "error: " + ex.getMessage(), ex);
    		} catch (IOException ioe) {
    			Log.e("Debug", "error: " + ioe.getMessage(), ioe);
    		}
    		// Runs whenever a connection was opened, even if writing failed; getInputStream waits
    		// for the server's reply, and each response line is logged.
    		try {
    			if (conn != null) {
    				DataInputStream inStream = new DataInputStream(conn.getInputStream());
    				if (inStream != null) {
    					String str;
    					while ((str = inStream.readLine()) != null) {
    						Log.e("Debug", "Server Response "+str);
    					}
    					inStream.close();
    				}
    			}
    		} catch (IOException ioex) {
    			Log.e("Debug", "error: " + ioex.getMessage(), ioex);
    		}
		    return;
        }
		System.err.println("Error,failled to upload log file with file name:"+fileName); 
        return;
      }
	
	/**
	 * Creates the instance at most once; later calls leave the existing one in place.
	 */
	private synchronized static void syncInit(Context context) {
		if(logFile == null) {
			logFile = new BleLogFile(context);
		}
	}
	
	public static synchronized BleLogFile getInstance(Context context) {
		syncInit(context);
		return logFile;
	}
	
	public void enableExportFile(boolean isEnable){
		isExportFile=isEnable;
	}
	
	/**
	 *方法追述:将log日志写入文件
	 */
	public synchronized void writeLog(String log) {
		// Export disabled, null or empty text means nothing is written and no file is created.
		if(isExportFile&&null != log && !"".equals(log)) {
			// 文件名
			String fileName = FILE_NAME + format.format(new Date(System.currentTimeMillis()))+".txt";
			File file;
			FileOutputStream fos;
			BufferedWriter writer=null;
			try {
				file = new File(createPortraitUrl(context), fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append mode keeps earlier lines from the same day.
				fos = new FileOutputStream(file, true);  
				writer =new BufferedWriter(new OutputStreamWriter(fos));
				// Each entry is written as "time: text" followed by a newline.
				String time=timeFormat.format(new Date(System.currentTimeMillis()));
			   	writer.write(time);
		    	writer.write(": ");
		    	writer.write(log);
		    	writer.write("\n");
				
	        } catch(IOException ex) {
	        	ex.printStackTrace();
	        }finally{
	        	try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	/**
	 * Same file rules as the single-string overload; the timestamp is taken once, so every entry
	 * of the array carries the same time.
	 */
	public synchronized void writeLog(String[] logArray) {
		if(isExportFile&&null != logArray&&logArray.length>0) {
			// 文件名
			String fileName = FILE_NAME + format.format(new Date(System.currentTimeMillis()))+".txt";
			File file;
			FileOutputStream fos;
			BufferedWriter writer=null;			
			try {
				file = new File(createPortraitUrl(context), fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file, true);  
				writer =new BufferedWriter(new OutputStreamWriter(fos));
				String time=timeFormat.format(new Date(System.currentTimeMillis()));					
				for(String itemLog:logArray){
					writer.write(time);
					writer.write(": ");
					writer.write(itemLog);
					writer.write("\n");
				}
	        } catch(IOException ex) {
	        	ex.printStackTrace();
	        }finally{
	        	try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	/**
	 * Returns the log directory with a trailing separator, "Llfesense" under external storage when
	 * it is mounted, else under the app files directory, creating it if missing; any exception
	 * yields "".
	 */
	public static String createPortraitUrl(Context context) {
		String url = "";
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			StringBuffer sb = new StringBuffer();
			if (sdCardExist) {// 检查sd卡
				sb.append(Environment.getExternalStorageDirectory().getPath()
						+ File.separator);
			} else {
				sb.append(context.getFilesDir().getAbsolutePath() + File.separator);
			}
			sb.append("Llfesense"+ File.separator);
			File dirs = new File(sb.toString());
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			url = sb.toString();
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 *方法追述:判断上传日志文件创建时间使用期限
	 * @Description
	 *         参数含义：file 日志上传文件
	 *             day 上次使用天數限制  ex:30天重新创建log文件  则day=30
	 */
	public static boolean checkFileTimeLimit(File file,int day) {
		boolean result=false;
		if(file!=null&&file.getName()!=null){
			try {
				String tempName=file.getName().toString();
				// Only names starting with "LSBLE" that contain ")" are checked; every other name
				// returns false.
				if(tempName.startsWith("LSBLE")&&tempName.indexOf(")")!=-1){
					// 取")"前19个字符作为创建时间
					int timeIndex=tempName.indexOf(")");
					String editTime = tempName.substring(timeIndex-19, timeIndex);
					System.err.println("log 文件创建时间="+editTime);
					// Seconds, the same unit getTimeFromString returns.
					long currentTime = System.currentTimeMillis()/1000L;
					long startUtc=getTimeFromString(editTime);
					result=isNewRecordFile(startUtc, currentTime, day);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	private static long getTimeFromString(String date){
		Date startDate=null;
		try {
			startDate=defaultDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An unparseable timestamp gives 0, so the elapsed time spans from the epoch and
		// isNewRecordFile returns true for any ordinary limit.
		return startDate!=null ? startDate.getTime()/1000L :0L;
	}
	
	private static boolean isNewRecordFile(long startUtc, long endUtc, int maxDay) {
	    // Whole days, truncated: 29.9 days counts as 29, so maxDay 30 gives false until a full 30
	    // days have passed.
	    int value = (int)((endUtc - startUtc) / 86400);
		return (value >= maxDay);
	}
	
	
	/**
	 * Produces userId-mac-yyyyMMdd_version.txt; getFileNameTime and matchesFileName both rely on
	 * this dash layout.
	 */
	private static final String FILE_NAME_FORMAT = "%s-%s-%s_%s.txt";
	
	/**
	 * Builds today's file path under parentFilePath for the given user, mac and version.
	 */
	public static String getFilePath(String parentFilePath, String userId, String mac, String version) {
		String date = getFileNameDate();
		String fileName = String.format(FILE_NAME_FORMAT, userId, mac, date, version);
		return parentFilePath+File.separator+fileName;		
	}
	
	/**
	 * Counts only files whose names begin with userId-mac-.
	 */
	public static FileTimeLimit checkFileTimeLimit(File logParentFile, final int maxLog, final String userId, final String mac) {
		String[] filters = new String[2];
		filters[0] = userId;
		filters[1] = mac;
		return checkFileTimeLimit(logParentFile, maxLog, filters);		
	}
	
	/**
	 *方法追述:判断日志文件数量是否达到上限
	 * @param logParentFile 日志文件目录,maxLog 最大日志数量
	 */
	private static FileTimeLimit checkFileTimeLimit(File logParentFile, int maxLog, final String... filters) {			
		File lastModifiedFile = null;
		File firstModifiedFile = null;
		getFileNameDate();
		// Keeps only entries whose names match the userId-mac- prefix pattern.
		File[] list = logParentFile.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				boolean result = matchesFileName(pathname.getName(), filters);
				return result;				
			}
		});
		
		boolean result = false;
		if(list != null && list.length > 0) {
			Log.e(TAG, "LogFile--list:"+list.length);
			// Ascending by the yyyyMMdd value from each name; files from the same day compare as
			// equal.
			Arrays.sort(list, new Comparator<File>() {

				@Override
				public int compare(File lhs, File rhs) {
					 long tmpLong1 = getFileNameTime(lhs.getName());
					 long tmpLong2 = getFileNameTime(rhs.getName()); 
					 return (tmpLong1 > tmpLong2) ? 1 : (tmpLong1 == tmpLong2) ? 0 : -1;
				}				
			});
			// After sorting, the last entry has the newest date and the first the oldest.
			lastModifiedFile = list[list.length-1];
			firstModifiedFile = list[0];		     
		    // The limit counts as reached at maxLog files: with maxLog 5, five matching files give
		    // true.
		    if(list.length >= maxLog) {
		    	result = true;
		    }else{
		    	result = false;				    	
		    } 
		}
		// With no matching files, or an unlistable directory, this returns false and both files
		// are null.
		return new FileTimeLimit(result, firstModifiedFile,  lastModifiedFile);
	}
	
	/**
	 *方法追述:判断是否当时的log文件
	 */
	public static boolean checkFileForCurrentTime(File file) {			
		// The file's date is turned back into a string to compare with today's yyyyMMdd; a name
		// with fewer than three fields yields "0" and never matches.
		String date = getFileNameDate();
		String fileDate = new StringBuilder().append(getFileNameTime(file.getName())).toString();
		return date.equals(fileDate);
	}
	
	private static String getFileNameDate() {
		return BleToolsCenter.getDateFormat(new Date(), "yyyyMMdd");
	}
	
	private static long getFileNameTime(String fileName) {
		long time = 0;
		// In a name built by getFilePath, the third dash field starts with the eight-digit date,
		// followed by "_" and the version.
		String[] tmp = fileName.split("-");
		if(tmp.length >= 3) {
			time = Long.parseLong(tmp[2].substring(0, 8));
		}
		return time;
	}
	
	private static boolean matchesFileName(String fileName, final String... filters) {
		// Both filter values are inserted into the pattern, giving "^userId-mac-.*.txt", which the
		// whole name must match.
		String patternStr = String.format("^%s-%s-.*.txt", filters);
		Pattern pattern = Pattern.compile(patternStr);		
		Matcher matcher = pattern.matcher(fileName);		
		boolean result = matcher.matches();
		Log.e(TAG, "LogFile--fileName:"+fileName+"--patternStr:"+patternStr+"--result:"+result);
		return result;		
	}
	
	/**
	 * Result of checkFileTimeLimit: whether the file count reached the limit, with the oldest and
	 * newest matching files or null when there were none.
	 */
	public static class FileTimeLimit {
		public boolean limitResult;
		public File firstModifiedFile;
		public File lastModifiedFile;
		
		public FileTimeLimit(boolean limitResult, File firstModifiedFile, File lastModifiedFile) {
			this.limitResult = limitResult;
			this.firstModifiedFile = firstModifiedFile;
			this.lastModifiedFile = lastModifiedFile;
		}
	}

}
