/*
 * Lazily created, process-wide cache of last punch times, one entry per key built from the current
 * department id and the current account's puid. Reads and writes both build a fresh key entity and
 * match it against the list with the entity's equals. clear empties the list and drops the
 * singleton, so the next getInstance builds a new one.
 */
package app.attendance;

import com.elnoren.mobile.office.bean.LastPunchTimeEntity;
import com.elnoren.study.account.AccountManager;

import app.punch.quick.ObjectUtils;

import attendance.statistics.DeptIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LastPunchTimeCache {

    private volatile static LastPunchTimeCache sInstance;
    private final List<LastPunchTimeEntity> mCache = new ArrayList<>();

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static LastPunchTimeCache getInstance() {
        if (ObjectUtils.isNull(sInstance)) {
            synchronized (LastPunchTimeCache.class) {
                if (ObjectUtils.isNull(sInstance)) {
                    sInstance = new LastPunchTimeCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * If no cached entry matches, this returns the time of the freshly built key entity instead.
     */
    public long getLastPunchTime() {
        LastPunchTimeEntity item = new LastPunchTimeEntity(DeptIdProvider.getDeptId(), AccountManager.getInstance().getCurrentAccount().getPuid());
        for (LastPunchTimeEntity entity : mCache) {
            if (Objects.equals(item, entity)) {
                item = entity;
                break;
            }
        }
        return item.getTime();
    }

    public void clear() {
        mCache.clear();
        sInstance = null;
    }

    /**
     * A new key gets its time before it is stored; an existing match is updated in place.
     */
    public void recordPunchTime(long time) {
        LastPunchTimeEntity item = new LastPunchTimeEntity(DeptIdProvider.getDeptId(), AccountManager.getInstance().getCurrentAccount().getPuid());
        if (!mCache.contains(item)) {
            item.setTime(time);
            mCache.add(item);
        } else {
            updateEntryTime(item, time);
        }
    }

    public void updateEntryTime(LastPunchTimeEntity item, long time) {
        for (LastPunchTimeEntity entity : mCache) {
            if (Objects.equals(entity, item)) {
                entity.setTime(time);
                break;
            }
        }
    }
}
