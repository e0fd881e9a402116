/*
 * Opens the call log database and creates the blacklist and call log tables on first use. When the
 * file does not exist yet, the platform helper creates it and runs onCreate. Once the file exists,
 * it is opened directly and its stored schema version is compared with DATABASE_VERSION, and
 * onCreate runs when that version is 0. The directly opened handle is cached and returned again
 * while it stays open.
 */
package com.calvodor.av.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.av.db.table.AVBlacklistColumns;
import com.calvodor.av.db.table.AVCallLogColumns;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.File;

/**
 * 数据库控制类
 */
@NBSInstrumented
public class AVDBHelper extends SQLiteOpenHelper {

	public final static int DATABASE_VERSION = 1;
	public final static String TAG = AVDBHelper.class.getSimpleName();
	
	public File dbFile;

	/**
	 * Handle from the direct path, reused by later calls while it is still open.
	 */
	private SQLiteDatabase mDirectDb;
	
	public AVDBHelper(Context context, String name) {
		
		super(context, name, null, DATABASE_VERSION);

		dbFile = context.getDatabasePath(name);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		
		if (!dbFile.exists())
		{
			return super.getWritableDatabase();
		}
		else
		{
			if (mDirectDb != null && mDirectDb.isOpen())
			{
				return mDirectDb;
			}
			// Opened read-write, with localized collators turned off.
			SQLiteDatabase sqldb = SQLiteDatabase.openDatabase(dbFile.toString(),
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			int oldVersion = sqldb.getVersion();
			int newVersion = DATABASE_VERSION;
			if (oldVersion != newVersion) {
				ZalveToLog.i(
						TAG,
						String.format(
								"getWritableDatabase() -- oldVersion: %d, newVersion: %d",
								oldVersion, newVersion));

				// Version 0 means the file exists but has no schema yet, so the tables are created
				// here.
				if (0 == oldVersion)
				{
					onCreate(sqldb);
				}
				else
				{
					if (oldVersion <= 1)
					{
						onUpgrade(sqldb, oldVersion, newVersion);
					}
				}

				// Write-ahead logging is switched on only when the versions differed, that is,
				// when this call also ran the create or upgrade step.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					sqldb.enableWriteAheadLogging();
				}
			}

			mDirectDb = sqldb;
			return sqldb;
		}
	}

	/**
	 * Creates both tables and records the version in one transaction; on any error nothing is
	 * committed, the version stays unchanged and the error is only logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.beginTransaction();
		try
		{
			String sql = AVBlacklistColumns.SQL_TABLE_CREATE;
			if (!(db instanceof SQLiteDatabase)) {
				
				db.execSQL(sql);
			} else {
				
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			
			sql = AVCallLogColumns.SQL_TABLE_CREATE;
			if (!(db instanceof SQLiteDatabase)) {
				
				db.execSQL(sql);
			} else {
				
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			
			// Setting the version inside the transaction ties it to the tables, so a failed create
			// leaves version 0 and the next open tries again.
			db.setVersion(DATABASE_VERSION);
			db.setTransactionSuccessful();
			ZalveToLog.i(TAG, "onCreate()--create table success.");
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
