package app.cloud.audio;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import app.base2.util.StringUtils2;

/**
 * The name a resource is saved under in the cloud disk.
 */
public final class ResourceNames {

    private ResourceNames() {
    }

    /**
     * The course's name, the folder's name, or the resource's own name (its data name, else its
     * category name).
     */
    public static String resolveTitle(Resource resource) {
        Object contents = ResourceClassBridge.toObjectByCataid(resource);
        if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            return ((Clazz) contents).course.name;
        } else if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        return StringUtils2.isNotBlank(resource.getDataName()) ? resource.getDataName() : resource.getCataName();
    }
}
