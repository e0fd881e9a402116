package chat.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import java.util.List;

/**
 * Records of chats started from a QR code; a record counts while its send time lies within the
 * given window before now.
 */
@Dao
public interface QRcodeToChatLimitDao {

    /**
     * One row per record, so a user contacted twice is listed twice.
     */
    @Query("select toUid from QRcodeToChatLimiteEntity where uid = :uid and sendTime > :now - :window")
    List<String> queryToUids(long now, String uid, long window);

    @Query("delete from QRcodeToChatLimiteEntity where uid = :uid and sendTime <= :now - :window")
    int deleteExpired(long now, String uid, long window);

    @Insert
    long insert(QRcodeToChatLimiteEntity entity);
}
