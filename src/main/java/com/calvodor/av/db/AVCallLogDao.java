/*
 * Stores and reads audio and video call log rows in the call_log table of a database opened
 * through AVDBHelper. A caller creates the DAO with a context, calls openDB with a database name,
 * and then uses the add, query and delete methods. Until openDB has run, every method sees a null
 * database and returns false or an empty list. Errors while running a statement are caught, logged
 * as warnings and reported through the return value. When the handle is a SQLiteDatabase, each
 * statement goes through the instrumentation helper instead of the plain database method.
 */
package com.calvodor.av.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音视频通话记录数据库操作
 */
@NBSInstrumented
public class AVCallLogDao {

	public final static String TAG = AVCallLogDao.class.getSimpleName();
	
	public static AVCallLogDao mInstance;
	public AVDBHelper mDbHelper;
    /**
     * Writable handle from the helper; it is null until openDB runs and again after closeDB.
     */
    public SQLiteDatabase mDb;
    public Context mContext;
    
    public AVCallLogDao(Context context) {
    	
    	mContext = context;
    }
    
    /**
     * Opens or creates the named database; the helper creates the tables on first use.
     */
    public void openDB(String dbName) {
    	
    	mDbHelper = new AVDBHelper(mContext, dbName);
    	
    	mDb = mDbHelper.getWritableDatabase();
    }
    
    /**
     * Closes the handle before the helper and nulls both, so a second call does nothing.
     */
    private void closeDB()
    {
        if (null != mDb)
        {
            mDb.close();
            mDb = null;
        }
        
        if(null != mDbHelper)
        {
            mDbHelper.close();
            mDbHelper = null;
        }
    }
    
    /**
     * Within this class the connection is closed only here, so it stays open until the garbage
     * collector finalizes this object.
     */
    @Override
    public void finalize() throws Throwable {
    	
    	ZalveToLog.d(TAG, "-----------------start finalize---------------------------");
    	
    	closeDB();
    	
    	super.finalize();
    	
    	ZalveToLog.d(TAG, "-----------------end finalize---------------------------");
    }
    
    /**
     * Inserts one row and returns true only when a positive row id comes back. A null log, an
     * empty number, a call type or start of zero or less, or a negative duration is rejected
     * before the database is touched.
     */
    public boolean addCallLog(ZalveToAVCallLog callLog) {
    	
    	boolean result = false;
        
        if(null == mDb) {
        	
        	return result;
        }
        
        if (null == callLog
                || TextUtils.isEmpty(callLog.number)
                || (callLog.callType <= 0)
                || (callLog.start <= 0)
                || (callLog.duration < 0)) {
        	
            return result;
        }
        
        // 插入数据库
        ContentValues values = new ContentValues();
        values.put("account", callLog.number);
        
        // Optional columns are left out when unset (an empty realCallId, or a realStart or
        // duration of zero), so the row holds whatever the table defines for a missing value.
        if (!TextUtils.isEmpty(callLog.realCallId)) {
			
        	values.put("real_callid", callLog.realCallId);
		}
        
        values.put("call_type", callLog.callType);
        // Stored as 1 or 0; queryAllCallLog maps only 1 back to true.
        values.put("is_video_call", callLog.isVideoCall ? 1 : 0);
        values.put("start", callLog.start);
        
        if (callLog.realStart > 0) {
        	
			values.put("real_start", callLog.realStart);
		}
        if (callLog.duration > 0) {
			
        	values.put("duration", callLog.duration);
		}
        
        try
        {
        	long retResult = -1;
        	
        	if (!(mDb instanceof SQLiteDatabase)) {
        		
        		retResult = mDb.insert("call_log", null, values);
			} else {
				
				retResult = NBSSQLiteInstrumentation.insert(mDb, "call_log", null, values);
			}
        	
        	// insert returns -1 on failure, so only a positive row id counts as success.
        	if(retResult > 0) {
        		
        		result = true;
        	}
        	
        } catch (Exception e) {
        	
            ZalveToLog.w(TAG, "addCallLog -- db execute error, info=" + e.getMessage());
        }
        
        return result;
    }
    
    /**
     * Returns all rows ordered by call_id descending, and never returns null. The list is empty
     * when the database is not open or the cursor is null or has no rows. An error while reading
     * keeps the rows read before it.
     */
    public List<ZalveToAVCallLog> queryAllCallLog(){
    	
        List<ZalveToAVCallLog> callLogList = null;
        
        if (null == mDb) {
            return new ArrayList<ZalveToAVCallLog>();
        }
        
        Cursor cursor = null;
        try {
        	
        	if (!(mDb instanceof SQLiteDatabase)) {
				
        		cursor = mDb.query("call_log", null, null, null, null, null, "call_id desc");
			} else {
				
				cursor = NBSSQLiteInstrumentation.query(mDb, "call_log", null, null, null, null, null, "call_id desc");
			}
        	
        	if (null == cursor) {
        		
				return new ArrayList<ZalveToAVCallLog>();
			}
            
            if (cursor.getCount() > 0) {
                
                callLogList = new ArrayList<ZalveToAVCallLog>(cursor.getCount());
                ZalveToAVCallLog callLog = null;
                // Column indexes are looked up once, on the first row, and reused for every later
                // row.
                boolean isAlter = true;
                
                Map<String, Integer> columnMap = new HashMap<String, Integer>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    
                	if (isAlter) {
						columnMap.put("call_id", cursor.getColumnIndex("call_id"));
						columnMap.put("real_callid", cursor.getColumnIndex("real_callid"));
						columnMap.put("account", cursor.getColumnIndex("account"));
						columnMap.put("call_type", cursor.getColumnIndex("call_type"));
						columnMap.put("is_video_call", cursor.getColumnIndex("is_video_call"));
						columnMap.put("start", cursor.getColumnIndex("start"));
						columnMap.put("real_start", cursor.getColumnIndex("real_start"));
						columnMap.put("duration", cursor.getColumnIndex("duration"));

                        isAlter = false;
                    }
                	
                	callLog = new ZalveToAVCallLog();
                	callLog.calllogId = cursor.getLong(columnMap.get("call_id"));
                	callLog.realCallId = cursor.getString(columnMap.get("real_callid"));
                	callLog.number = cursor.getString(columnMap.get("account"));
                	callLog.callType = cursor.getInt(columnMap.get("call_type"));
                	callLog.isVideoCall = 1 == cursor.getInt(columnMap.get("is_video_call"));
                	callLog.start = cursor.getLong(columnMap.get("start"));
                	callLog.realStart = cursor.getLong(columnMap.get("real_start"));
                	callLog.duration = cursor.getInt(columnMap.get("duration"));
                    
                    callLogList.add(callLog);
                }
            }
        } catch (Exception e) {
			
        	ZalveToLog.w(TAG, "queryAllCallLog -- db execute error, info=" + e.getMessage());
		} finally {
        
        	// Closed in finally so the cursor is released even when reading fails.
        	if (cursor != null) {
        		
                cursor.close();
                cursor = null;
            }
        }
        
        if(null == callLogList) {
        	
        	callLogList = new ArrayList<ZalveToAVCallLog>();
        }
        
        return callLogList;
    }
    
    /**
     * Deletes the row with this call_id and returns true only if at least one row was removed; an
     * id of zero or less is rejected up front.
     */
    public boolean deleteCallLog(long id) {
    	
        boolean result = false;
        if (null == mDb || id <= 0) {

        	return result;
		}

        // Builds "call_id=?" so the id is bound as an argument instead of being written into the
        // SQL.
        String whereClause = String.format("%s=?", "call_id");
		String[] whereArgs = new String[] { String.valueOf(id) };
		
		try {
			
			int retResult = -1;
			
			if (!(mDb instanceof SQLiteDatabase)) {
				
				retResult = mDb.delete("call_log", whereClause, whereArgs);
			} else {
				
				retResult = NBSSQLiteInstrumentation.delete(mDb, "call_log", whereClause, whereArgs);
			}
			
			if (retResult > 0) {
				
				result = true;
			}
		} catch(Exception e) {
			
			ZalveToLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
		}
		
		return result;
    }
    
    /**
     * Deletes every row for this account, for example all calls with one number. A null or empty
     * account is rejected, and the result is true if any row was removed.
     */
    public boolean deleteCallLog(String account) {
    	
    	boolean result = false;
        if (null == mDb || TextUtils.isEmpty(account)){

        	return result;
		}

        String whereClause = String.format("%s=?", "account");
		String[] whereArgs = new String[] { account};
		
		try {
			
			int retResult = -1;
			
			if (!(mDb instanceof SQLiteDatabase)) {
				
				retResult = mDb.delete("call_log", whereClause, whereArgs);
			} else {
				
				retResult = NBSSQLiteInstrumentation.delete(mDb, "call_log", whereClause, whereArgs);
			}
			
			if (retResult > 0) {
				
				result = true;
			}
		} catch(Exception e) {
			
			ZalveToLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
		}
		
		return result;
    }
    
    /**
     * Empties the table and resets its autoincrement counter in one transaction, so new rows are
     * numbered from 1 again; if either step throws, neither is committed.
     */
    public boolean deleteAllCallLog() {
    	
        boolean result = false;
        // The table name is a constant, so this concatenation takes no caller input.
        String sql = "UPDATE sqlite_sequence SET seq=0 WHERE name='" + "call_log" + "';";
		
        if (null == mDb) {
        	
        	return result;
        }
        
        mDb.beginTransaction();
        try {
        	
        	if (!(mDb instanceof SQLiteDatabase)) {
				
				mDb.delete("call_log", null, null);
			} else {
				
				NBSSQLiteInstrumentation.delete(mDb, "call_log", null, null);
			}
        	
        	if (!(mDb instanceof SQLiteDatabase)) {
        		
            	mDb.execSQL(sql);
			} else {
				
				NBSSQLiteInstrumentation.execSQL(mDb, sql);
			}
            // Marks the commit; without it, endTransaction in finally rolls back both statements.
            mDb.setTransactionSuccessful();
            result = true;
        } catch(Exception e) {
        	
        	ZalveToLog.w(TAG, "deleteAllCallLog -- db execute error, info=" + e.getMessage());
        }finally {
        	
            mDb.endTransaction();
        }
        
        return result;
        
    }
}
