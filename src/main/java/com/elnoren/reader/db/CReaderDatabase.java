package com.elnoren.reader.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The reader's own database: the reader preferences and the reading records of the users.
 */
@Database(entities = {Preference.class, ReadingRecord.class}, version = 1, exportSchema = false)
public abstract class CReaderDatabase extends RoomDatabase {
    public static final String databaseName = "db-creader";

    public static CReaderDatabase instance;

    /**
     * The shared instance, built on first use.
     */
    public static CReaderDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CReaderDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            CReaderDatabase.class,
                            databaseName)
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract PreferenceDao preferenceDao();

    public abstract ReadingRecordDao readingRecordDao();
}
