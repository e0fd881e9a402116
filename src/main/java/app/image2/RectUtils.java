package app.image2;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Rect helpers of the sticker views: scaling about the centre and turning a rect about a point.
 */
public class RectUtils {

    /**
     * Scales the rect's width and height by the factor, keeping its centre.
     */
    public static void scale(RectF rect, float scale) {
        float width = rect.width();
        float height = rect.height();
        float newWidth = width * scale;
        float newHeight = height * scale;
        float dx = (newWidth - width) / 2;
        float dy = (newHeight - height) / 2;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }

    /**
     * Moves the rect so that its centre turns by the given degrees about (centerX, centerY); the
     * rect keeps its size and stays axis-aligned.
     */
    public static void rotate(RectF rect, float centerX, float centerY, float rotateAngle) {
        float x = rect.centerX();
        float y = rect.centerY();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateAngle, centerX, centerY);
        float[] point = {x, y};
        matrix.mapPoints(point);
        rect.offset(point[0] - x, point[1] - y);
    }
}
