package app.core.mobile.feature.home.mainpage.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.List;

/**
 * Praised recommend items of each user in praiseTable.
 */
@Dao
public interface PraiseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PraiseItem item);

    @Query("SELECT * FROM praiseTable WHERE puid = :puid")
    List<PraiseItem> getPraiseItems(String puid);

    @Query("DELETE FROM praiseTable WHERE puid = :puid AND recommendId = :recommendId")
    void delete(String puid, int recommendId);
}
