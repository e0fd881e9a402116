/*
 * Room database holding the PreloadNote table at schema version 1. It offers one lazily created,
 * process-wide instance and its note DAO accessor.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

import app.preload.notecache.dao.NoteDao;

@Database(entities = {PreloadNote.class},  version = 1, exportSchema = false)
public abstract class PreloadCacheDatabase extends RoomDatabase {
    public final static String DB_NAME = "preload_cache";

    public abstract NoteDao getPreloadNoteDao();

    public static volatile PreloadCacheDatabase instance;
    // Double-checked locking on the volatile field builds the database once. The application
    // context is passed so the instance does not keep a shorter-lived context.
    public static PreloadCacheDatabase getInstance(Context context){
        if(instance == null){
            synchronized (PreloadCacheDatabase.class) {
                if(instance == null) {
                    instance = build2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Builds a new database on every call; getInstance is the path that shares one instance.
    public static PreloadCacheDatabase build2(Context context) {
        return Room.databaseBuilder(context, PreloadCacheDatabase.class, DB_NAME).build();
    }
}
