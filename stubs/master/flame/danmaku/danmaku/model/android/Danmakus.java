// Stand-in for master.flame.danmaku.danmaku.model.android.Danmakus of DanmakuFlameMaster 0.9 (not served by
// the registry): danmakus sorted by time (then by order of adding).
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> mItems = new ArrayList<>();

    /**
     * Inserts the item after every item with the same or an earlier time.
     */
    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).getTime() > item.getTime()) {
            index--;
        }
        mItems.add(index, item);
        return true;
    }

    @Override
    public synchronized boolean removeItem(BaseDanmaku item) {
        return mItems.remove(item);
    }

    @Override
    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public synchronized void clear() {
        mItems.clear();
    }

    @Override
    public synchronized BaseDanmaku first() {
        return mItems.isEmpty() ? null : mItems.get(0);
    }

    @Override
    public synchronized BaseDanmaku last() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    @Override
    public synchronized boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * A copy of the items, safe to walk while others are added.
     */
    @Override
    public synchronized Collection<BaseDanmaku> getCollection() {
        return new ArrayList<>(mItems);
    }
}
