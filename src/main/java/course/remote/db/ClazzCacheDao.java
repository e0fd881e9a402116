/*
 * Provides Room data access to cached class rows, selected by puid together with a course id or
 * class id. Inserts overwrite any row whose primary key already exists.
 */
package course.remote.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.course.persistence.db.ClazzCache;

import java.util.List;

@Dao
public interface ClazzCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ClazzCache entry);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ClazzCache> entries);

    @Query("SELECT * FROM ClazzCache  WHERE puid = :puid AND courseId = :courseId")
    LiveData<List<ClazzCache>> queryByCourse(String puid, String courseId);

    /**
     * This LiveData query emits again whenever the table changes. The plain query below runs once
     * and returns null when no row matches, and Room rejects that blocking call on the main thread
     * by default.
     */
    @Query("SELECT * FROM ClazzCache WHERE puid = :puid AND classId = :clazzId")
    LiveData<ClazzCache> queryLiveByClazz(String puid, String clazzId);

    @Query("SELECT * FROM ClazzCache WHERE puid = :puid AND classId = :clazzId")
    ClazzCache queryByClazz(String puid, String clazzId);

    /**
     * Returns the number of rows removed, which is zero for an empty table.
     */
    @Query("DELETE FROM ClazzCache")
    int deleteAll();
}
