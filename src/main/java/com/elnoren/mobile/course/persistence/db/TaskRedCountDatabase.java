/*
 * Declares the Room database for the TaskRedCount table at version 1, kept in its own file, and
 * exposes one lazily created shared instance through getInstance. Callers read getTaskRedCountDao
 * from that instance, and its builder permits queries on the main thread.
 */
package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import course.remote.db.TaskRedCountDao;

/**
 * 任务红点数据库
 */
@Database(entities = {TaskRedCount.class}, version = 1, exportSchema = false)
public abstract class TaskRedCountDatabase extends RoomDatabase {
    public static final String databaseName = "db-course-task-red-count";

    public static TaskRedCountDatabase instance;

    // The second null check inside the class lock keeps two racing threads from each opening a
    // separate database on the same file.
    public static TaskRedCountDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskRedCountDatabase.class) {
                if (instance == null) {
                    instance = create(context);
                }
            }
        }
        return instance;
    }

    // Every call returns a new database object; use getInstance to share one across callers.
    public static TaskRedCountDatabase create(final Context context) {
        return Room.databaseBuilder(context,
                TaskRedCountDatabase.class,
                databaseName)
                .allowMainThreadQueries().build();
    }

    public abstract TaskRedCountDao getTaskRedCountDao();
}
