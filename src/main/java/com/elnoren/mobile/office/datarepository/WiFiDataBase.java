package com.elnoren.mobile.office.datarepository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

import app.punch.remind.db.RemindConfigDao;
import app.punch.remind.db.RemindInfoDao;

/**
 * The local punch database: the punch reminders and the alarm clocks of repeating ones.
 */
@Database(entities = {RemindInfo.class, RemindConfig.class}, version = 1, exportSchema = false)
public abstract class WiFiDataBase extends RoomDatabase {

    public static final String DATABASE_NAME = "wifi_punch.db";
    public static volatile WiFiDataBase INSTANCE;

    public abstract RemindInfoDao remindInfoDao();

    public abstract RemindConfigDao remindConfigDao();

    public static WiFiDataBase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (WiFiDataBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), WiFiDataBase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
