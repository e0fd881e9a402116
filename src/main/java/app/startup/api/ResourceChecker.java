package app.startup.api;

import com.elnoren.mobile.resource.Resource;

import java.util.Arrays;
import java.util.List;

/**
 * Tells whether a resource-library item can be put into a group's data folder: the same cataids
 * the group data pickers accept.
 */
public class ResourceChecker {

    private static ResourceChecker instance;

    //圈子资料可添加的资源类型
    private final List<String> groupDataTypes = Arrays.asList("100000001", "100000006", "100000017", "100000019",
            "100000018", "100000020", "100000021", "100000015", "100000005");

    public static synchronized ResourceChecker getInstance() {
        if (instance == null) {
            instance = new ResourceChecker();
        }
        return instance;
    }

    public boolean isSupported(Resource resource) {
        return resource != null && groupDataTypes.contains(resource.getCataid());
    }
}
