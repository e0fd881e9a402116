/*
 * Geometric helpers for NV21 camera frames and face rectangles. NV21 holds a Y plane of
 * width*height bytes, followed by interleaved V/U pairs at half resolution in both directions.
 * Each rotation and mirror routine walks these two regions separately. rotateNv21ByDegrees
 * dispatches by angle: 180 and mirroring change the array in place, while 90 and 270 fill a new
 * array whose width and height are swapped.
 */
package face.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.weltarix.java.model.RwFaceRect;

import java.util.List;

public class FrameTransform {

    /**
     * Multiplies all four edges of each rectangle by scale, so a box at left 10, top 20 with scale
     * 2 starts at 20, 40. Null input gives null, and an empty list gives an empty array.
     */
    public static RectF[] toRectFArray(List<RwFaceRect> rects, float scale) {
        if (rects == null) {
            return null;
        }
        RectF[] rw = new RectF[rects.size()];
        for (int i = 0; i < rects.size(); i++) {
            RwFaceRect rect = rects.get(i);

            rw[i] = new RectF(rect.left * scale,
                  rect.top * scale,
                  rect.right * scale,
                  rect.bottom * scale);
        }

        return rw;
    }

    /**
     * 将NV21旋转180度（原地修改）
     * @param nv21 待处理的帧数据
     * @param width 宽
     * @param height 高
     */
    public static byte[] rotateNv21Half(byte[] nv21, int width, int height) {
        // 旋转Y
        int index = 0;
        int total = width * height;
        // Swapping index i with total-1-i reverses the Y plane, which turns the image 180 degrees:
        // the last pixel of the last row becomes the first pixel of the first row.
        for (int i = 0; i < total / 2 - 1; i++) {
            index = i;
            byte temp = nv21[index];
            nv21[index] = nv21[total - 1 - index];
            nv21[total - 1 - index] = temp;
        }
        // 旋转U、V
        for (int i = 0; i < total / 4 / 2 - 1; i++) {
            index = total + i * 2;
            byte temp = nv21[index];
            nv21[index] = nv21[total + (total / 4 - i - 1) * 2];
            nv21[total + (total / 4 - i - 1) * 2] = temp;
            temp = nv21[index + 1];
            nv21[index + 1] = nv21[total + (total / 4 - i - 1) * 2 + 1];
            nv21[total + (total / 4 - i - 1) * 2 + 1] = temp;
        }
        return nv21;
    }

    /**
     * 逆时针旋转NV21
     * @param nv21 待处理的帧数据
     * @param width 宽
     * @param height 高
     */
    public static byte[] rotateNv21Left(byte[] nv21, int width, int height) {
        // A new buffer is needed because a quarter turn moves pixels into rows of a different
        // length; the output is height wide and width high.
        byte[] yuv = new byte[nv21.length];
        int i = 0;

        int total = height * width;
        // Output row x takes source column width-1-x, read from top to bottom, which is a
        // counterclockwise turn. For a 4x2 frame, the first output row is source pixels 3 and 7.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                yuv[i] = nv21[y * width + (width - x - 1)];
                i++;
            }
        }

        // Chroma moves a V/U pair at a time, stepping x by two, with height/2 pairs per output
        // row, so the rotated chroma rows are height bytes wide as the new width requires.
        for (int x = 0; x < width; x += 2) {
            for (int y = 0; y < height / 2; y++) {
                yuv[i] = nv21[total + y * width + (width - x)-2];
                i++;
                yuv[i] = nv21[total + y * width + (width - x) -1];
                i++;
            }
        }
        return yuv;
    }

    /**
     * 顺时针旋转NV21
     * @param nv21 待处理的帧数据
     * @param width 宽
     * @param height 高
     */
    public static byte[] rotateNv21Right(byte[] nv21, int width, int height) {
        byte[] yuv = new byte[nv21.length];
        int i = 0;
        int total = height * width;
        // Output row x takes source column x, read from the bottom row upward, which is a
        // clockwise turn. For a 4x2 frame, the first output row is source pixels 4 and 0.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                yuv[i] = nv21[(height - y - 1) * width + x];
                i++;
            }
        }
        // Chroma rows are read bottom-up in the same way, keeping the V and U bytes of each pair
        // in order.
        for (int x = 0; x < width; x += 2) {
            for (int y = 0; y < height / 2; y++) {
                yuv[i] = nv21[total + (height / 2 - y - 1) * width + x];
                i++;
                yuv[i] = nv21[total + (height / 2 - y - 1) * width + x + 1];
                i++;
            }
        }
        return yuv;
    }

    /**
     * Uniform scale about the origin with filtering; a scale of 0.5 turns a 640x480 bitmap into
     * 320x240.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);// scale是缩放比例
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 通过角度旋转NV21帧数据
     */
    public static byte[] rotateNv21ByDegrees(byte[] rawFrame, int width, int height, int angle) {
        // Only 90, 180 and 270 change anything; any other angle returns the input unchanged. For
        // 180 the same array comes back modified, while 90 and 270 return a new array. Callers
        // should therefore use the return value and pass the unrotated width and height.
        switch (angle) {
            case 0:
                break;
            case 90:
                // 旋转RAW
                rawFrame = FrameTransform.rotateNv21Right(rawFrame, width, height);
                break;
            case 180:
                rawFrame = FrameTransform.rotateNv21Half(rawFrame, width, height);
                break;
            case 270:
                rawFrame = FrameTransform.rotateNv21Left(rawFrame, width, height);
            default:
                break;
        }
        return rawFrame;
    }

    /**
     * 将NV21的每一行左右镜像翻转（原地修改）
     * @param data 待处理的帧数据
     * @param width 宽
     * @param height 高
     */
    public static void mirrorNv21(byte[] data, int width, int height) {
        // Each Y row is reversed with two pointers that meet in the middle.
        for (int y = 0; y < height; y++) {
            int left = y * width;
            int right = (y + 1) * width - 1;
            while (left < right) {
                byte tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
                left++;
                right--;
            }
        }
        int offset = width * height;
        for (int y = 0; y < height / 2; y++) {
            int left = y * width;
            // In chroma rows, right starts at the last V/U pair rather than the last byte, and
            // both pointers move by whole pairs so V and U bytes are never exchanged. For width 4,
            // the pair at 0 swaps with the pair at 2.
            int right = (y + 1) * width - 2;
            while (left < right) {
                byte tmp = data[offset + left];
                data[offset + left] = data[offset + right];
                data[offset + right] = tmp;
                tmp = data[offset + left + 1];
                data[offset + left + 1] = data[offset + right + 1];
                data[offset + right + 1] = tmp;
                left += 2;
                right -= 2;
            }
        }
    }
}
