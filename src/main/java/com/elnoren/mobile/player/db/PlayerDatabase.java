package com.elnoren.mobile.player.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.db.CoursePlayRecordDao;

/**
 * Player data: play positions of course videos.
 */
@Database(entities = CoursePlayRecord.class, version = 1, exportSchema = false)
public abstract class PlayerDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "player.db";
    public static volatile PlayerDatabase INSTANCE;

    public abstract CoursePlayRecordDao coursePlayRecordDao();

    public static PlayerDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PlayerDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), PlayerDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
