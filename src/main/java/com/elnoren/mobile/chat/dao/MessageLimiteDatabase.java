/*
 * Room database stored in messageLimite.db that holds the MessageLimiteEntity table at schema
 * version 1, reached through getInstance and its MessageLimitDao.
 */
package com.elnoren.mobile.chat.dao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import chat.db.MessageLimitDao;

/*
  功能：存储聊天消息的限制表格--单位管理
 */
@Database(entities = MessageLimiteEntity.class, version = 1, exportSchema = false)
public abstract class MessageLimiteDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "messageLimite.db";
    public static volatile MessageLimiteDatabase INSTANCE;
    public abstract MessageLimitDao getMessageLimiteDao();

    /**
     * Double-checked locking on the volatile INSTANCE gives one database per process. The outer
     * check skips the lock once the instance is set, and the inner check stops two threads that
     * both saw null from each building one. The application context keeps the singleton from
     * holding an Activity.
     */
    public static MessageLimiteDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MessageLimiteDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = createDatabase(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    public static MessageLimiteDatabase createDatabase(Context context) {
        // allowMainThreadQueries lets callers run DAO queries on the UI thread without Room
        // throwing.
        return Room.databaseBuilder(context, MessageLimiteDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
