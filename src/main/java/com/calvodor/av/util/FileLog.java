/*
 * Appends log records to one file per day, named by the date under an rkvelog folder on external
 * storage. The stream, the initialized flag, the current date and path, and a write counter are
 * static and shared. log(byte[]) opens the file lazily, moves to a new file when the date changes
 * or the file disappears, and flushes on every fifth write. The other overloads build event
 * records or UTF-8 bytes and pass them to log(byte[]).
 */
package com.calvodor.av.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileLog {
	public static final String TAG = FileLog.class.getSimpleName();
	
	// 日志前缀
	public static final String LOGFILE_PREFIX = "";
	// 文件过期时间
	public static final int LOG_EXPIRED_TIME = 10;
	public static FileOutputStream mSystemLog = null;// 系统根本Log日志
	public static boolean mIntialized = false;
	public static int flushCount = 0;
	
	public static String lastFileName = null;
	public static String lastFilePath = null;
	
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	public static ThreadLocal<DateFormat>  mFileNameFormatter = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };
    
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}    
    
	/**
	 * Returns without an exception and leaves mIntialized false if the folder or file can't be
	 * created; the stream opens in append mode, so earlier records from the same day are kept.
	 */
	public static void intialize() throws IOException {
		File dir = new File(String.format(Locale.US, "%s/rkvelog/", getSDCardPath()));
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		
		String dateString = mFileNameFormatter.get().format(System.currentTimeMillis());
		File infoFile = new File(String.format(Locale.US, "%s/%s%s.log", 
				dir.getAbsolutePath(), LOGFILE_PREFIX, dateString));
				
		if(!infoFile.exists() && !infoFile.createNewFile()) {
			return;
		}
		
		lastFilePath = infoFile.getAbsolutePath();
		lastFileName = dateString;
		mSystemLog = new FileOutputStream(infoFile, true);
		mIntialized = true;
	}

	
	/**
	 * 日志规范：事件名，time（从1970年到现在的毫秒数），taskid，callid，msid
	 */
	public static synchronized void log(String Eventid, String TaskId, String Callid, String Msid, boolean flag) {
		// Produces "LOGANALYSE <event> <millis> <task> <call> <ms> succ" when flag is true, and
		// "fail" in place of "succ" otherwise.
		log(flag ? String.format(Locale.US, "LOGANALYSE %s %d %s %s %s %s\n", Eventid, System.currentTimeMillis(), TaskId, Callid, Msid, "succ")
				: String.format(Locale.US, "LOGANALYSE %s %d %s %s %s %s\n", Eventid, System.currentTimeMillis(), TaskId, Callid, Msid, "fail"));
	}
	
	public static void log(String Eventid, String TaskId, String Callid, String Msid) {
		// Same record as the five-argument overload, but without the status field.
		log(String.format(Locale.US, "LOGANALYSE %s %d %s %s %s\n", Eventid, System.currentTimeMillis(), TaskId, Callid, Msid));
	}
	
	public static void log(String msgStr) {
		try {
			// If UTF-8 encoding fails, the stack trace is printed and the message is dropped.
			log(msgStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void log(byte[] msg) {
		// 出错时再次初始化
		if(!mIntialized) {
			try {
				intialize();
			} catch (Exception E) {}
		}

		// If there is still no stream, the message is dropped.
		if (mSystemLog == null) {
			mIntialized = false;
			return;
		}

		String fileName = mFileNameFormatter.get().format(System.currentTimeMillis());
		// Writing goes ahead only when the day has not changed and the file still exists;
		// otherwise the else branch rolls over to a fresh file.
		boolean isSuc = lastFileName.equals(fileName) && new File(lastFilePath).exists();
		if(isSuc) {
			FileLock fl = null;
			try {
			    flushCount++;
				// Takes an exclusive file lock and blocks until it is granted, so other processes
				// can't interleave their writes with this one.
				fl = mSystemLog.getChannel().lock();
				mSystemLog.write(msg);
				// The counter runs 1 to 5; on the fifth write it calls flush and goes back to 0.
				if(flushCount % 5 == 0) {
				    flushCount = 0;
				    mSystemLog.flush();
				}
			} catch (Exception e) {
				 e.printStackTrace();
				 // After a write failure the stream is closed, so the next call reinitializes it.
				 close();
			} finally {
				if (fl != null) {
					try {
						fl.release();
					} catch (IOException e) {}
				}
			}
		} else {
		    close();
		    // close clears the stream, so this call either opens today's file and writes to it, or
		    // finds no stream and returns, which ends the recursion.
		    log(msg);
		}
	}
	
	public static synchronized void close()
    {
    	// The stream is cleared even if closing it throws, which forces reinitialization on the
    	// next log call.
    	mIntialized = false;
    	if (mSystemLog != null) {
    		try {
				mSystemLog.close();
			} catch (IOException E) {}
    	}
    	mSystemLog = null;
    }
}
