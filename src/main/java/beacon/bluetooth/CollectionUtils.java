package beacon.bluetooth;

import java.util.Collection;

public class CollectionUtils {

    /**
     * 判断集合为空
     *
     * @param collection 集合
     * @return 是否为空
     */
    public static boolean isEmpty(Collection collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }
}
