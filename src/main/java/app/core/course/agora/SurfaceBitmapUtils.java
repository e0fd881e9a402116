package app.core.course.agora;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the frame just drawn on a GL surface into a Bitmap. Must run on the surface's GL thread,
 * right after drawing (e.g. at the end of onDrawFrame).
 */
public class SurfaceBitmapUtils {

    /**
     * Returns null when the surface has no size yet.
     */
    public static Bitmap captureSurface(GLSurfaceView surfaceView) {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom, so the picture is flipped upright.
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, matrix, false);
        raw.recycle();
        return bitmap;
    }
}
