/*
 * Looks up the preview-size and picture-size getters of Camera.Parameters by reflection when the
 * class loads. The two accessors invoke the stored Method on a given Parameters object and return
 * its size list, or null when the lookup or access failed.
 */
package app.note.launch;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeReflector {
    public static Method previewSizesMethod;
    public static Method pictureSizesMethod;

    static {
        initReflectionMethods();
    }

    public static void initReflectionMethods() {
        try {
            previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
            pictureSizesMethod = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // A failure on either lookup clears both fields, even one that had resolved, so both
            // accessors then return null.
            pictureSizesMethod = null;
            previewSizesMethod = null;
        }
    }

    /**
     * 获取相机支持的预览尺寸
     *
     * @return 预览尺寸列表，无法获取时返回null
     */
    public static List<Camera.Size> getPreviewSizes(Camera.Parameters parameters) {
        return invokeSizeList(parameters, previewSizesMethod);
    }

    public static List<Camera.Size> getPictureSizes(Camera.Parameters parameters) {
        return invokeSizeList(parameters, pictureSizesMethod);
    }

    /**
     * A runtime exception or error thrown by the target method is rethrown unwrapped, and a
     * checked cause is wrapped in RuntimeException. With a non-null method, a null parameters
     * argument makes invoke throw NullPointerException.
     */
    public static List<Camera.Size> invokeSizeList(Camera.Parameters parameters, Method method) {
        if (method != null) {
            try {
                return (List<Camera.Size>) method.invoke(parameters);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw new RuntimeException(e);
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
