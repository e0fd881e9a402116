/*
 * Room DAO for punch_remind rows; all three queries, the delete included, filter by puid, so a
 * remindId alone never reaches another puid's rows.
 */
package app.punch.remind.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.List;

@Dao
public interface RemindInfoDao {

    @Query("select * from punch_remind where puid = :puid")
    List<RemindInfo> findInfosByPuid(String puid);

    @Query("select * from punch_remind where remindId = :id and puid = :puid")
    RemindInfo findInfoByIdAndPuid(long id, String puid);

    @Query("delete from punch_remind where remindId = :id and puid = :puid")
    int deleteRemind(long id, String puid);

    /**
     * REPLACE overwrites a conflicting existing row; the returned long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertInfo(RemindInfo info);

    @Update
    int updateInfo(RemindInfo info);

}
