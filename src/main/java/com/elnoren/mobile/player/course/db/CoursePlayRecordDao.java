package com.elnoren.mobile.player.course.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * Play records of course videos, one row per video, chapter and user.
 */
@Dao
public interface CoursePlayRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CoursePlayRecord record);

    /**
     * Saves the record, replacing the row of the same video, chapter and user if there is one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(CoursePlayRecord record);

    @Query("select * from course_play_record where videoId = :videoId and chapterId = :chapterId and puid = :puid limit 1")
    CoursePlayRecord query(String videoId, String chapterId, String puid);
}
