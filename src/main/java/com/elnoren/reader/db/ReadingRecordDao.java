package com.elnoren.reader.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

/**
 * Reading records by user id and book id.
 */
@Dao
public interface ReadingRecordDao {

    /**
     * Observes the record of the user for the book.
     */
    @Query("SELECT * FROM ReadingRecord WHERE userId = :userId AND bookId = :bookId")
    LiveData<ReadingRecord> observeReadingRecord(String userId, String bookId);

    /**
     * The record of the user for the book, or null.
     */
    @Query("SELECT * FROM ReadingRecord WHERE userId = :userId AND bookId = :bookId")
    ReadingRecord getReadingRecord(String userId, String bookId);

    /**
     * @return the number of rows updated
     */
    @Update
    int updateReadingRecord(ReadingRecord record);

    /**
     * @return the new row id, -1 when it could not be inserted
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertReadingRecord(ReadingRecord record);
}
