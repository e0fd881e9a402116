package app.face.collect;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.base2.util.StringUtils2;
import app.face.camera.CameraFrame;
import app.util2.CommonUtils2;
import face.image.YuvBitmapConverter;

import java.io.File;

/**
 * Frame-to-JPEG helpers.
 */
public class ImageUtil {

    /**
     * Runs on a new thread. The LiveData receives the saved file, or null on failure.
     */
    public static LiveData<File> processFrameAsync(CameraFrame frame, final String cachePath, final String imageFileName) {
        MutableLiveData<File> result = new MutableLiveData<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String savePath = saveFrameToFile(frame, cachePath, imageFileName);
                result.postValue(StringUtils2.isNotEmpty(savePath)
                        ? new File(savePath) : null);
            }
        }).start();

        return result;

    }

    /**
     * Returns the absolute path, or "" on any failure.
     */
    public static String saveFrameToFile(CameraFrame frame, String cachePath, String imageFileName) {
        String savePath = "";

        Bitmap frameBitmap = null;
        Bitmap scaledFrameBitmap = null;
        try {
            int rotation = frame.rotation;
            if (frame.mirrored) {
                // A mirrored frame needs the opposite rotation. For example, 90 becomes 270, and 0
                // stays 0.
                rotation = (360 - frame.rotation) % 360;
            }

            // 获取实时图片
            frameBitmap = YuvBitmapConverter.nv21ToBitmap(frame.data, frame.size.width,
                    frame.size.height, rotation, frame.mirrored);

            File cacheDir = new File(cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File saveFile = new File(cacheDir, imageFileName);

            // After a quarter turn the image is portrait, so it is fitted into 540x960 instead of
            // 960x540.
            if (rotation == 90 || rotation == 270) {
                scaledFrameBitmap = scaleBitmap(frameBitmap, 540, 960);
            } else {
                scaledFrameBitmap = scaleBitmap(frameBitmap, 960, 540);

            }
            // scaleBitmap may hand back the same bitmap when no scaling is needed
            if (frameBitmap != null && frameBitmap != scaledFrameBitmap) {
                frameBitmap.recycle();
            }
            frameBitmap = null;

            // JPEG quality is 60.
            if (CommonUtils2.saveBitmap(scaledFrameBitmap, saveFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 60)) {
                savePath = saveFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (frameBitmap != null) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if (scaledFrameBitmap != null) {
                scaledFrameBitmap.recycle();
                scaledFrameBitmap = null;
            }
        }
        return savePath;
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // The original itself is returned when it is already the target size. The caller must not
        // recycle it twice.
        if (scaleWidth == 1f && scaleHeight == 1f) {
            return origin;
        }
        // The smaller factor keeps the aspect ratio and fits inside the target. For example,
        // 1280x720 into 960x540 gives 0.75 and an output of 960x540.
        float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newBM = null;
        // Returns null on OutOfMemoryError.
        try {
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return newBM;
    }

    /**
     * Deletes files only. Directories, including the root, are left in place.
     */
    public static void deleteRecursively(File dirOrFile) {
        if (dirOrFile != null && dirOrFile.exists()) {
            if (dirOrFile.isFile()) {
                dirOrFile.delete();
            } else if (dirOrFile.isDirectory()) {
                File[] files = dirOrFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }
        }
    }
}
