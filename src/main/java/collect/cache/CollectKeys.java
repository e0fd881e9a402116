/*
 * Builds MD5 keys from the local paths of CollectData entries, either for a list or for a single
 * item.
 */
package collect.cache;

import com.elnoren.mobile.webapp.bean.CollectData;

import app.util.Md5Util;

import java.util.List;

public class CollectKeys {

    private static final String PREFIX = "collect_data_";

    /**
     * Paths are joined with "_", so paths a and b hash "collect_data_a_b". An empty list hashes
     * the bare prefix.
     */
    public static String buildListKey(List<CollectData> dataList) {
        StringBuilder tmpBuilder = new StringBuilder(PREFIX);
        for (int i = 0; i < dataList.size(); i++) {
            CollectData data = dataList.get(i);
            if (i == dataList.size() - 1) {
                tmpBuilder.append(data.getLocalPath());
            } else {
                tmpBuilder.append(data.getLocalPath() + "_");
            }
        }
        return Md5Util.md5(tmpBuilder.toString());
    }

    public static String buildItemKey(CollectData data) {
        // The trailing "_" makes this key differ from the list key of a one-item list.
        String tmpValue = data.getLocalPath() + "_";
        return Md5Util.md5(PREFIX + tmpValue);
    }

}
