package app.launch;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;

import java.util.List;

/**
 * Reads the folder a folder resource stands for, and checks resources against the types a picker
 * accepts.
 */
public class ResourceHelper {

    /**
     * The folder described by the resource's content (cfid, name, parent id, ...).
     */
    public static FolderInfo getFolderInfo(Resource resource) {
        return ResourceClassBridge.toFolderInfo(resource);
    }

    public static FolderInfo getFolderOf(Resource resource) {
        return getFolderInfo(resource);
    }

    public static FolderInfo toFolder(Resource resource) {
        return getFolderInfo(resource);
    }

    public static FolderInfo getFolder(Resource resource) {
        return getFolderInfo(resource);
    }

    public static FolderInfo getInfo(Resource resource) {
        return getFolderInfo(resource);
    }

    public static FolderInfo parseFolderInfo(Resource resource) {
        return getFolderInfo(resource);
    }

    /**
     * An empty list of types accepts every type.
     */
    public static boolean isSupported(String cataid, List<String> supportTypes) {
        return supportTypes == null || supportTypes.isEmpty() || supportTypes.contains(cataid);
    }

    /**
     * A cloud-disk file is accepted when its extension, compared without case, is in the list; an
     * empty list accepts every file.
     */
    public static boolean isExtensionSupported(Resource resource, List<String> supportExpNames) {
        if (supportExpNames == null || supportExpNames.isEmpty()) {
            return true;
        }
        Object contents = ResourceClassBridge.toYunPan(resource);
        if (!(contents instanceof YunPan)) {
            return false;
        }
        String suffix = ((YunPan) contents).getSuffix();
        if (suffix == null) {
            return false;
        }
        for (String name : supportExpNames) {
            if (suffix.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
