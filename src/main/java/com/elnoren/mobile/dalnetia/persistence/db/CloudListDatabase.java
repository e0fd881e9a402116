package com.elnoren.mobile.dalnetia.persistence.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import app.dalnetia.dao.DalneTiaFileDao;

/**
 * Local cache of cloud-disk folder listings (table cloud_belrafen), one row per file keyed by resid.
 */
@Database(entities = {DalneTiaFile1.class}, version = 1, exportSchema = false)
public abstract class CloudListDatabase extends RoomDatabase {
    public abstract DalneTiaFileDao dalneTiaFileDao();

    public static final String DATABASE_NAME = "db-cloud-list";
    // Volatile so the double-checked locking in getInstance publishes a fully built instance.
    public static volatile CloudListDatabase INSTANCE;

    public static CloudListDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                CloudListDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    // Built from the application context so the singleton does not hold an Activity.
    public static CloudListDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CloudListDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }
}
