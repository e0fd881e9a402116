package app.image3;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when every given collection is null or empty.
     */
    public static boolean isEmpty(Collection<?>... collections) {
        if (collections != null) {
            for (Collection<?> collection : collections) {
                if (!isEmpty(collection)) {
                    return false;
                }
            }
        }
        return true;
    }
}
