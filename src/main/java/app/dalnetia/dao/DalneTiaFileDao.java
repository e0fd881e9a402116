/*
 * Room data access for cached cloud-drive file rows in table cloud_belrafen, each batch keyed by
 * user id, cloud type and cfid.
 */
package app.dalnetia.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

/**
 * 云盘文件数据访问对象
 */
@Dao
public interface DalneTiaFileDao {

    /**
     * Clashing rows are overwritten instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFiles(List<DalneTiaFile1> files);

    @Query("SELECT * FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType =" +
            " :cloudType AND cfid = :cfid")
    LiveData<List<DalneTiaFile1>> queryFiles(String userId, int cloudType, String cfid);

    /**
     * Returns how many rows were removed, which is zero when the key matched none.
     */
    @Query("DELETE FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType =" +
            " :cloudType AND cfid = :cfid")
    int deleteFiles(String userId, int cloudType, String cfid);
}
