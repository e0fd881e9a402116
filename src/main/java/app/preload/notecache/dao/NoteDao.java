/*
 * Declares the Room queries over the PreloadNote table that NoteCacheManager uses: version lookup,
 * upsert, single-row fetch and age-based delete.
 */
package app.preload.notecache.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

/**
 * 笔记数据库数据访问对象
 */
@Dao
public interface NoteDao {

    /**
     * Returns 0 when no row matches, as the generated implementation shows.
     */
    @Query("select version from PreloadNote where noteId=:noteId")
    int getNoteVersion(String noteId);

    /**
     * 同noteId的笔记存储时后面的笔记会覆盖前曾存储的笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PreloadNote preloadNote);

    @Query("select * from PreloadNote where noteId=:noteId")
    PreloadNote findNote(String noteId);


    /**
     * Rows whose createTime equals time exactly are kept.
     */
    @Query("delete from PreloadNote where createTime<:time")
    void deleteNotesBefore(long time);
}
