/*
 * Declares the Room database holding two tables, BlacklistEntity and WhitelistEntity, at schema
 * version 2, and hands out one shared instance. getInstance builds it lazily with the 1-to-2
 * migration registered, so an existing version 1 file gains the WhitelistEntity table and opens
 * instead of failing on the version mismatch.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.blacklist.dao.BlacklistDao;
import app.blacklist.dao.WhitelistDao;

/**
 * exportSchema is off, so no schema file is written at build time.
 */
@Database(entities = {BlacklistEntity.class, WhitelistEntity.class}, version = 2, exportSchema = false)
public abstract class BlacklistDatabase extends RoomDatabase {
    public abstract BlacklistDao getBlacklistDao();

    public abstract WhitelistDao getWhitelistDao();

    public static final String DATABASE_NAME = "db-web-blacklist";
    // volatile so the double-checked init in getInstance publishes a fully built instance to other
    // threads.
    public static volatile BlacklistDatabase INSTANCE;

    // Only creates WhitelistEntity and assumes BlacklistEntity already exists from version 1; the
    // columns must match what validateMigration expects, or opening throws.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // A framework SQLiteDatabase handle goes through NBSSQLiteInstrumentation.execSQL and
            // any other handle straight to execSQL; the SQL is the same either way.
            if (!((Object) database instanceof SQLiteDatabase)) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY autoincrement NOT NULL, `blackData` TEXT)");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY autoincrement NOT NULL, `blackData` TEXT)");
            }
        }
    };

    public static BlacklistDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                BlacklistDatabase.class, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static BlacklistDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BlacklistDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the shared instance from holding on to an
                    // Activity.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }
}
