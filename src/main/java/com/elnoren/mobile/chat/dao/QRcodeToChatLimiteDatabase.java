/*
 * Room database stored in qrCodeToChatLimite.db that holds QRcodeToChatLimiteEntity rows at schema
 * version 1. It is shared as one lazily built instance that exposes a QRcodeToChatLimitDao.
 */
package com.elnoren.mobile.chat.dao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import chat.db.QRcodeToChatLimitDao;

/*
    功能：二维码同聊的限制
 */
@Database(entities = QRcodeToChatLimiteEntity.class, version = 1, exportSchema = false)
public abstract class QRcodeToChatLimiteDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "qrCodeToChatLimite.db";
    public static volatile QRcodeToChatLimiteDatabase INSTANCE;
    public abstract QRcodeToChatLimitDao getQRcodeToChatLimiteDao();

    /**
     * The same double-checked locking as MessageLimiteDatabase: the volatile INSTANCE is built
     * once from the application context and then reused by every caller.
     */
    public static QRcodeToChatLimiteDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (QRcodeToChatLimiteDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = createDatabase(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    public static QRcodeToChatLimiteDatabase createDatabase(Context context) {
        // allowMainThreadQueries lets the DAO be called from the UI thread without Room's
        // main-thread check throwing.
        return Room.databaseBuilder(context, QRcodeToChatLimiteDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
