/*
 * Declares the Room database that holds the ClazzCache table at schema version 1 and hands out one
 * shared instance through getInstance. Callers reach the table through the DAO of that instance,
 * and the builder lets those queries run on the main thread.
 */
package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import course.remote.db.ClazzCacheDao;

/**
 * 班级缓存数据库
 */
@Database(entities = {ClazzCache.class}, version = 1, exportSchema = false)
public abstract class ClazzCacheDatabase extends RoomDatabase {
    public static final String databaseName = "db-clazz-cache";

    public static ClazzCacheDatabase instance;

    // Double-checked lazy creation: the second null test inside the class lock stops two threads
    // that both saw null from each building a database.
    public static ClazzCacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClazzCacheDatabase.class) {
                if (instance == null) {
                    instance = create(context);
                }
            }
        }
        return instance;
    }

    // Every call builds a new database object over the same file; use getInstance to get the
    // shared one.
    public static ClazzCacheDatabase create(final Context context) {
        return Room.databaseBuilder(context,
                ClazzCacheDatabase.class,
                databaseName)
                .allowMainThreadQueries().build();
    }

    public abstract ClazzCacheDao getClazzCacheDao();
}
