/*
 * Converts an NV21 frame to an ARGB_8888 bitmap through CameraYuvUtil, passing the rotation and
 * mirror flag through to the conversion.
 */
package face.image;

import android.graphics.Bitmap;

import com.elnoren.facedetection.rw.util.CameraYuvUtil;

import java.nio.ByteBuffer;

public class YuvBitmapConverter {
    /**
     * 将NV21格式的帧数据转成位图（若有旋转则应处理）
     */
    public static Bitmap nv21ToBitmap(byte[] rawFrame, int width, int height,
          int rotation, boolean mirror) {
        byte[] argb = new byte[width * height * 4];
        CameraYuvUtil.nv21ToARGB(rawFrame, width, height, argb, rotation, mirror);
        int w = width;
        int h = height;
        // For 90 and 270 the bitmap is height wide and width high, so a 640x480 frame gives
        // 480x640; the width*height*4 buffer fits either shape.
        if (rotation == 90 || rotation == 270) {
            w = height;
            h = width;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
        return bitmap;
    }
}
