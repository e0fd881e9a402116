/*
 * Places a bitmap on a host view as a sticker that can be moved, scaled and rotated, and draws it
 * with a border frame and delete and rotate handles. setup must run first: it sizes and centres
 * the sticker, builds the drawing matrix and lays out the frame and handle rectangles. translate
 * and scaleAndRotate then update the matrix and those rectangles together. draw renders the bitmap
 * through the matrix, then draws the frame and handles on a canvas turned by the accumulated
 * rotation. The handle icons are static, so they are decoded once and shared by every instance.
 */
package app.imageedit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.image2.RectUtils;

@NBSInstrumented
public class StickerController {
    /**
     * A scale step is refused when it would make the sticker narrower than 15% of its width right
     * after setup.
     */
    public static final float MIN_SCALE = 0.15f;

    /**
     * After a scale step, each handle's top-left corner sits this many pixels above and to the
     * left of its frame corner.
     */
    public static final int OFFSET = 30;
    /**
     * Pixels the frame extends beyond the sticker bounds on every side.
     */
    public static final int PADDING = 25;
    public Rect srcRect;
    /**
     * The sticker's on-screen rectangle, kept unrotated; its centre is the pivot for scaling and
     * rotation.
     */
    public RectF bounds;
    public Bitmap bitmap;
    public Matrix matrix;
    /**
     * Width right after setup, the reference for the MIN_SCALE check.
     */
    public float baseWidth;
    /**
     * Degrees accumulated from every rotation step; draw uses it to turn the frame and handles.
     */
    public float rotation = 0f;

    /**
     * Unlike rotateRect and deleteRect, these two copies are themselves rotated by the total
     * rotation, and rotateBounds' centre serves as the handle position in scaleAndRotate.
     */
    public RectF rotateBounds;
    public RectF rotateRect;
    public RectF deleteRect;
    public RectF deleteBounds;
    public Rect iconRect;
    public boolean initialized = false;

    public Paint dangerPaint = new Paint();
    public Paint placeholderPaint = new Paint();
    public Paint borderPaint = new Paint();
    public Paint rotatePaint = new Paint();
    public static Bitmap deleteIcon, rotateIcon;
    public RectF borderRect;

    public StickerController(Context context) {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setShadowLayer(6, 1, 1, Color.GRAY);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4);

        dangerPaint = new Paint();
        dangerPaint.setColor(Color.RED);
        dangerPaint.setAlpha(120);
        rotatePaint = new Paint();
        rotatePaint.setColor(Color.GREEN);
        rotatePaint.setAlpha(120);

        // Decoded only when still null, so later instances reuse the first decoded icons.
        if (deleteIcon == null) {
            deleteIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.image_edit_sticker_delete);
        }
        if (rotateIcon == null) {
            rotateIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.image_edit_sticker_rotate);
        }
    }


    public void setup(Bitmap bitmap, View hostView) {
        this.bitmap = bitmap;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The width is the smaller of the bitmap width and half the host width, and the height
        // keeps the aspect ratio with integer truncation. Example: an 800x400 bitmap on a
        // 1000x1600 host gives w=500 and h=250, at ox=250 and oy=675, so bounds run from (250,675)
        // to (750,925).
        int w = Math.min(bitmap.getWidth(), hostView.getWidth() >> 1);
        int h = w * bitmap.getHeight() / bitmap.getWidth();
        int ox = (hostView.getWidth() >> 1) - (w >> 1);
        int oy = (hostView.getHeight() >> 1) - (h >> 1);
        bounds = new RectF(ox, oy, ox + w, oy + h);
        matrix = new Matrix();
        // The bitmap is translated to the bounds' top-left and then scaled about that same point,
        // so its top-left stays fixed; in the example both factors are 0.625.
        matrix.postTranslate(bounds.left, bounds.top);
        matrix.postScale(((float) w) / bitmap.getWidth(),
                ((float) h) / bitmap.getHeight(),
                bounds.left, bounds.top);
        baseWidth = bounds.width();
        initialized = true;

        borderRect = new RectF(bounds);
        expandBorder();
        // The delete icon's size serves as the source rectangle for both icons.
        iconRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
        int delX = deleteIcon.getWidth() >> 1;
        int delY = deleteIcon.getHeight() >> 1;
        int rotX = rotateIcon.getWidth() >> 1;
        int rotY = rotateIcon.getHeight() >> 1;
        // Each handle is centred on a frame corner: delete on the top-right and rotate on the
        // bottom-right, each as large as its icon.
        deleteRect = new RectF(borderRect.right - delX, borderRect.top - delY, borderRect.right + delX, borderRect.top + delY);
        rotateRect = new RectF(borderRect.right - rotX, borderRect.bottom - rotY, borderRect.right + rotX, borderRect.bottom + rotY);

        rotateBounds = new RectF(rotateRect);
        deleteBounds = new RectF(deleteRect);
    }

    private void expandBorder() {
        borderRect.left -= PADDING;
        borderRect.right += PADDING;
        borderRect.top -= PADDING;
        borderRect.bottom += PADDING;
    }

    /**
     * Moves the matrix and every rectangle by the same delta so the bitmap, frame and handles stay
     * aligned.
     */
    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        borderRect.offset(dx, dy);
        deleteRect.offset(dx, dy);
        rotateRect.offset(dx, dy);
        rotateBounds.offset(dx, dy);
        deleteBounds.offset(dx, dy);
    }

    /**
     * Treats event1x and event1y as the drag offset of the rotate handle. The length ratio of the
     * centre-to-handle vector before and after the drag gives the scale, and the angle between the
     * two vectors gives the rotation. Example: a handle at (100,0) from the centre dragged by
     * (0,100) gives a new vector (100,100), a factor of about 1.414, a cosine of about 0.707 and
     * so 45 degrees; the positive cross product keeps the angle at +45.
     */
    public void scaleAndRotate(float lastEventX, float lastEventY, float event1x, float event1y) {
        float lastVector0 = bounds.centerX();
        float lastVector1 = bounds.centerY();
        float lastVector2 = rotateBounds.centerX();
        float lastVector3 = rotateBounds.centerY();
        // vectors from the sticker center to the rotate handle, before and after the move
        float newVector0 = lastVector2 - lastVector0;
        float newVector1 = lastVector3 - lastVector1;
        float newVector2 = event1x + lastVector2 - lastVector0;
        float newVector3 = event1y + lastVector3 - lastVector1;

        float lastVectorLen = (float) Math.sqrt(newVector0 * newVector0 + newVector1 * newVector1);
        float curVectorLen = (float) Math.sqrt(newVector2 * newVector2 + newVector3 * newVector3);
        float factor = curVectorLen / lastVectorLen;
        float scale = bounds.width() * factor / baseWidth;
        // When the scale is refused, the whole step is skipped, rotation included.
        if (scale < MIN_SCALE)
            return;
        matrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
        RectUtils.scale(bounds, factor);

        // The frame is rebuilt from the scaled bounds plus padding, and the handles are moved with
        // offsetTo. After any scale step, delete sits at the frame's top-left rather than the
        // top-right corner that setup used.
        borderRect.set(bounds);
        expandBorder();
        rotateRect.offsetTo(borderRect.right - OFFSET, borderRect.bottom - OFFSET);
        deleteRect.offsetTo(borderRect.left - OFFSET, borderRect.top - OFFSET);
        rotateBounds.offsetTo(borderRect.right - OFFSET, borderRect.bottom - OFFSET);
        deleteBounds.offsetTo(borderRect.left - OFFSET, borderRect.top - OFFSET);

        double cosValue = (newVector0 * newVector2 + newVector1 * newVector3) / (lastVectorLen * curVectorLen);
        // Rounding can push the cosine just outside [-1,1], where acos returns NaN; in that case
        // rotation is skipped but the scale already applied stays.
        if (cosValue > 1.0 || cosValue < -1.0)
            return;
        // The sign of the cross product's z component picks the direction, so an angle from acos,
        // which lies between 0 and 180 degrees, becomes signed.
        float degrees = (float) Math.toDegrees(Math.acos(cosValue)) * (newVector0 * newVector3 - newVector2 * newVector1 > 0 ? 1 : -1);
        rotation += degrees;
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());

        // Rotates by the total rotation rather than by this step's degrees.
        RectUtils.rotate(rotateBounds, bounds.centerX(), bounds.centerY(), rotation);
        RectUtils.rotate(deleteBounds, bounds.centerX(), bounds.centerY(), rotation);
    }


    public void draw(Canvas canvas) {
        // The bitmap is always drawn, rotation included, because the matrix already holds it.
        canvas.drawBitmap(bitmap, matrix, null);
        if (initialized) {
            // Only the frame and icons use the rotated canvas, turned about the frame centre;
            // restore keeps later drawing on the same canvas unaffected.
            canvas.save();
            canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());
            canvas.drawRoundRect(borderRect, 10, 10, borderPaint);
            canvas.drawBitmap(deleteIcon, iconRect, deleteRect, null);
            canvas.drawBitmap(rotateIcon, iconRect, rotateRect, null);
            canvas.restore();
        }
    }


}
