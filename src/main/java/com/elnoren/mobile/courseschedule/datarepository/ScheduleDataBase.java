/*
 * Declares the Room database that holds the schedule_info and week_info tables for ScheduleInfo
 * and WeekInfo, and hands out one instance for the whole process through getInstance.
 */
package com.elnoren.mobile.courseschedule.datarepository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import app.common.module.curriculum.data.ScheduleDao;
import app.common.module.curriculum.data.WeekDao;

@Database(entities = {ScheduleInfo.class, WeekInfo.class}, version = 1, exportSchema = false)
public abstract class ScheduleDataBase extends RoomDatabase {

    public static final String DATABASE_NAME = "course_schedule.db";
    public static volatile ScheduleDataBase INSTANCE;

    public static ScheduleDataBase getInstance(Context context) {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from each building a database.
        if (INSTANCE == null) {
            synchronized (ScheduleDataBase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the long-lived instance keeps no Activity
                    // alive.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public static ScheduleDataBase buildDatabase(Context context) {
        // allowMainThreadQueries lets DAO calls run on the UI thread; every call here builds a new
        // instance, so shared use goes through getInstance.
        return Room.databaseBuilder(context, ScheduleDataBase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public abstract ScheduleDao getScheduleDao();

    public abstract WeekDao getWeekDao();
}
