// Stand-in for master.flame.danmaku.danmaku.model.IDanmakus of DanmakuFlameMaster 0.9 (not served by the
// registry): a collection of danmakus kept in time order.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    void clear();

    BaseDanmaku first();

    BaseDanmaku last();

    boolean isEmpty();

    Collection<BaseDanmaku> getCollection();
}
