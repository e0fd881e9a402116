/*
 * Writes camera images to storage as JPEG at quality 70, and scales bitmaps to fit a box. One path
 * decodes an encoded JPEG, mirrors it horizontally and rotates it 90 degrees when it is wider than
 * tall. The other turns an NV21 CameraFrame into a bitmap through YuvBitmapConverter, using an
 * angle derived from the frame. The async variants do the work on a new thread and post to a
 * LiveData, so observers get the file path on the main thread, or an empty string on failure.
 */
package face.image;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import app.face.camera.CameraFrame;
import app.util2.CommonUtils2;

import java.io.File;

public class BitmapUtils {

    /**
     * 保存已经转换（含旋转、镜像，前置摄像头）的图片到SD卡，并返回图片的路径
     * @param data 旋转、镜像，前置摄像头的Jpeg
     * @param outputFileDir 输出目录
     * @param outputFileName 输出文件名
     * @return 保存到SD卡的图片的路径；若失败，返回空字符串；
     */
    public static LiveData<String> saveRotatedMirroredJpegAsync(final byte[] data,
          final String outputFileDir, final String outputFileName) {

        // postValue rather than setValue is used below because the value is produced on the worker
        // thread.
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Bitmap scaledBitmap = null;
                try {
                    // If the bytes cannot be decoded, the returned null makes the next line throw,
                    // and the catch block then posts an empty string.
                    bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    Matrix matrix = new Matrix();
                    // The flip is applied first and the rotation is concatenated after it, so a
                    // 640x480 input comes out as a mirrored 480x640 bitmap.
                    matrix.postScale(-1, 1);//镜像水平翻转
                    if (width > height) {
                        //若拍出来的图片width>height（画面是旋转了90度或270度），则旋转图片
                        matrix.postRotate(90);
                    }

                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                          bitmap.getWidth(), bitmap.getHeight(),
                          matrix, true);
                    // The source is freed and nulled as soon as the transformed copy exists, so
                    // the finally block only recycles bitmaps that an exception left behind.
                    bitmap.recycle();
                    bitmap = null;

                    //将照片保存到SD卡
                    File dir = new File(outputFileDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, outputFileName);
                    boolean saved = CommonUtils2.saveBitmap(scaledBitmap, file.getAbsolutePath(),
                          Bitmap.CompressFormat.JPEG, 70);
                    scaledBitmap.recycle();
                    scaledBitmap = null;

                    if (saved) {
                        liveData.postValue(file.getAbsolutePath());
                    } else {
                        liveData.postValue("");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    liveData.postValue("");
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (scaledBitmap != null) {
                        scaledBitmap.recycle();
                    }
                }
            }
        }).start();
        return liveData;
    }

    /**
     * 保存已经转换（含旋转、镜像，前置摄像头）的图片到SD卡，并返回图片的路径
     * @param frame 一帧
     * @param outputFileDir 输出目录
     * @param outputFileName 输出文件名
     * @return 保存到SD卡的图片的路径；若失败，返回空字符串；
     */
    public static String saveFrameToJpegSync(final CameraFrame frame,
          final String outputFileDir, final String outputFileName,
          final boolean useMirror) {

        Bitmap bitmap = null;
        try {
            // For the front camera the angle is reversed: a reported 90 becomes 270, 270 becomes
            // 90, and 0 stays 0 because of the modulo. Mirroring is controlled separately by
            // useMirror.
            int angle = frame.getRotation();
            if (frame.isFrontCamera()) {//前置摄像头，需要mirror
                angle = (360 - frame.getRotation()) % 360;
            }
            bitmap = YuvBitmapConverter.nv21ToBitmap(frame.getData(),
                  frame.getWidth(), frame.getHeight(), angle, useMirror);

            //将照片保存到SD卡
            File dir = new File(outputFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, outputFileName);
            boolean saved = CommonUtils2.saveBitmap(bitmap, file.getAbsolutePath(),
                  Bitmap.CompressFormat.JPEG, 70);
            // An empty string, not null, signals failure, matching what the async variants post.
            if (saved) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 保存已经转换（含旋转、镜像，前置摄像头）的图片到SD卡，并返回图片的路径
     * @param frame 一帧
     * @param outputFileDir 输出目录
     * @param outputFileName 输出文件名
     * @return 保存到SD卡的图片的路径；若失败，返回空字符串；
     */
    public static LiveData<String> saveFrameToJpegAsync(final CameraFrame frame,
          final String outputFileDir, final String outputFileName,
          final boolean useMirror) {

        final MutableLiveData<String> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All the work, including error handling and recycling, is delegated to the sync
                // method, so the posted path is empty on failure.
                String path = saveFrameToJpegSync(frame,
                      outputFileDir, outputFileName, useMirror);
                liveData.postValue(path);
            }
        }).start();

        return liveData;
    }

    /**
     * Scales proportionally by the smaller of the two axis ratios, so the result fits inside
     * newWidth by newHeight. A 400x300 bitmap asked for 200x200 gets ratios 0.5 and 0.667, uses
     * 0.5 and becomes 200x150. When both ratios are exactly 1, the input itself is returned, so
     * the caller must not recycle it separately. Null input, or an OutOfMemoryError while scaling,
     * returns null.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        //缩放大小，尽量少失真
        float scaleW = newWidth / (float) w;
        float scaleH = newHeight / (float) h;

        Bitmap scaledBitmap = null;
        if (scaleW == 1.F && scaleH == 1.F) {
            //无需缩放
            scaledBitmap = bitmap;
        } else {
            // The swap leaves the smaller ratio in scaleW, which is the one applied.
            if (scaleW > scaleH) {
                float temp = scaleW;
                scaleW = scaleH;
                scaleH = temp;
            }
            float scale = scaleW;

            //取小的缩放率
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            try {
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                      w, h,
                      matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
        }
        return scaledBitmap;
    }
}
