package chat.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import java.util.List;

/**
 * Sent-message records of the unit's message limits; a record counts while its send time lies
 * within the given window before now.
 */
@Dao
public interface MessageLimitDao {

    @Query("select * from MessageLimiteEntity where uid = :uid and sendTime > :now - :window")
    List<MessageLimiteEntity> queryMessages(String uid, long now, long window);

    /**
     * Each conversation is listed once, however many messages went to it in the window.
     */
    @Query("select distinct conversationId from MessageLimiteEntity where uid = :uid and sendTime > :now - :window")
    List<String> queryToUids(long now, String uid, long window);

    @Query("delete from MessageLimiteEntity where uid = :uid and sendTime <= :now - :window")
    int deleteExpired(long now, String uid, long window);

    @Insert
    long insert(MessageLimiteEntity entity);
}
