package base.common.course.data.folder.move;

import com.elnoren.mobile.resource.Resource;

/**
 * The folder picked as the target on the move screen in forward mode, held until that screen is
 * destroyed.
 */
public class SelectionHolder {

    private static Resource target;

    public static void setTarget(Resource resource) {
        target = resource;
    }

    public static void clearTarget() {
        target = null;
    }
}
