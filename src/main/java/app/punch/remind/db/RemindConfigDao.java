/*
 * Room DAO for punch_remind_config, where each row links a bindRemindId to seven clockId columns.
 * Any of those eight ids finds the row, and findInfoByIdAndPuid joins through bindRemindId to the
 * punch_remind row owned by a puid.
 */
package app.punch.remind.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

@Dao
public interface RemindConfigDao {

    /**
     * Matches when id equals bindRemindId or any clockId column; when several rows match only one
     * is returned, and null when none do.
     */
    @Query("select * from punch_remind_config " +
            "where bindRemindId = :id or clockId1 = :id " +
            "or clockId2 = :id or clockId3 = :id or clockId4 = :id " +
            "or clockId5 = :id or clockId6 = :id or clockId7 = :id")
    RemindConfig findConfigById(long id);

    @Query("SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config LEFT JOIN punch_remind ON " +
            "punch_remind.remindId = punch_remind_config.bindRemindId " +
            "where puid = :puid and (bindRemindId = :id or clockId1 = :id " +
            "or clockId2 = :id or clockId3 = :id or clockId4 = :id " +
            "or clockId5 = :id or clockId6 = :id or clockId7 = :id)")
    RemindInfo findInfoByIdAndPuid(long id, String puid);

    @Query("delete from punch_remind_config where bindRemindId = :id")
    int deleteConfigByBindId(long id);

    /**
     * REPLACE overwrites an existing row that conflicts on a key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertConfig(RemindConfig config);

    @Update
    int updateConfig(RemindConfig config);

}
