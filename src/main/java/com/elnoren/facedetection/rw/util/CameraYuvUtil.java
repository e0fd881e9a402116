// The app's face capture flow: its YUV helper.
// Converts an NV21 camera frame to RGBA bytes (the byte order Bitmap.copyPixelsFromBuffer takes for
// ARGB_8888), turned clockwise by the given rotation and mirrored left-right when asked.
package com.elnoren.facedetection.rw.util;

public class CameraYuvUtil {

    public static void nv21ToARGB(byte[] nv21, int width, int height, byte[] out, int rotation, boolean mirror) {
        int frameSize = width * height;
        int outWidth = (rotation == 90 || rotation == 270) ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yValue = (nv21[y * width + x] & 0xff) - 16;
                if (yValue < 0) {
                    yValue = 0;
                }
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * yValue;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);

                int sx = mirror ? width - 1 - x : x;
                int dx;
                int dy;
                switch (rotation) {
                    case 90:
                        dx = height - 1 - y;
                        dy = sx;
                        break;
                    case 180:
                        dx = width - 1 - sx;
                        dy = height - 1 - y;
                        break;
                    case 270:
                        dx = y;
                        dy = width - 1 - sx;
                        break;
                    default:
                        dx = sx;
                        dy = y;
                        break;
                }
                int o = (dy * outWidth + dx) * 4;
                out[o] = (byte) r;
                out[o + 1] = (byte) g;
                out[o + 2] = (byte) b;
                out[o + 3] = (byte) 0xff;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
