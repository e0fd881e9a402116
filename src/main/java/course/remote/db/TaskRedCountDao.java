package course.remote.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;

/**
 * Read marks of class activities, one row per user (puid) and activity (aid).
 */
@Dao
public interface TaskRedCountDao {

    /**
     * REPLACE overwrites the earlier mark of the same user and activity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TaskRedCount redCount);

    @Query("SELECT * FROM TaskRedCount WHERE puid = :puid AND aid = :aid")
    TaskRedCount getTaskRedCount(String puid, String aid);
}
