/*
 * Defines the Room database that stores PraiseItem rows at schema version 1. It hands out one
 * shared instance per process through a lazily built singleton, and a subclass supplies the DAO
 * accessor.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import app.core.mobile.feature.home.mainpage.dao.PraiseDao;

@Database(entities = PraiseItem.class, version = 1, exportSchema = false)
public abstract class HomeDatabase extends RoomDatabase {

    /**
     * Volatile, so a thread that takes the unlocked fast path in getInstance sees a fully built
     * database.
     */
    public volatile static HomeDatabase INSTANCE;
    public static final String DB_NAME = "db-home";

    /**
     * Double-checked locking: the second null check inside the lock stops two racing first callers
     * from each building a database. Later calls return without locking.
     */
    public static HomeDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (HomeDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = create(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds a new, separate database on each call; only getInstance caches the result.
     */
    public static HomeDatabase create(final Context context) {
        return Room.databaseBuilder(
                context,
                HomeDatabase.class,
                DB_NAME).build();
    }

    public abstract PraiseDao getPraiseDao();
}
