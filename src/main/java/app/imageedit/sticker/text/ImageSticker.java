/*
 * Draws a user image as a sticker and keeps its geometry in step with edits. The bitmap is first
 * fitted to the configured image size by baseScale. After that, every move, drag-scale and
 * translate is recorded in transform, and contentBounds, stickerBounds and the handle rectangles
 * are shifted or scaled by the same amounts, so draw can rebuild the bitmap matrix and the frame
 * without recomputing layout. copyTo clones that state and places the clone's content at a given
 * point with its controls hidden.
 */
package app.imageedit.sticker.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;

import java.util.Locale;

import app.core.base.util.DisplayUtils;
import app.image2.RectUtils;
import app.imageedit.sticker.paint.StickerPaint;
import app.watermark.cache.PageBitmap;

/**
 * 用户贴图
 */
public class ImageSticker extends StickerItem {

    /**
     * Copies made by copyTo get this same instance rather than a new one.
     */
    public PageBitmap pageBitmap;
    /**
     * Holds the moves and scales applied after baseScale. It starts as identity, which matches
     * contentBounds starting at the origin.
     */
    public Matrix transform = new Matrix();
    public float baseScale = 1f;

    public ImageSticker(Context context, StickerConfig config, PageBitmap pageBitmap) {
        super(context, config);

        this.pageBitmap = pageBitmap;

        int width = pageBitmap.getBitmapWidth();
        int height = pageBitmap.getBitmapHeight();

        // Fits the bitmap inside a config.getImageSize() square keeping aspect ratio, e.g. a
        // 200x100 bitmap with getImageSize() = 100 gives 0.5, so content is 100x50.
        baseScale = Math.min(config.getImageSize() * 1f / width, config.getImageSize() * 1f / height);
        contentBounds = new RectF(0, 0, width * baseScale, height * baseScale);
        // Kept as the reference for the minimum-size check in scale.
        initialWidth = contentBounds.width();
        initialHeight = contentBounds.height();

        stickerBounds = new RectF(contentBounds);
        // With a 100x50 content rect, this margin gives a frame of 100 plus 2dp by 50 plus 2dp.
        float frameMargin = DisplayUtils.dpToPx(this.context, 1f);
        stickerBounds.left -= frameMargin;
        stickerBounds.right += frameMargin;
        stickerBounds.top -= frameMargin;
        stickerBounds.bottom += frameMargin;


    }

    /**
     * Maps bitmap pixels to the canvas by scaling with baseScale first and then applying
     * transform. In the reverse order, baseScale would also scale the translations stored in
     * transform.
     */
    private Matrix buildMatrix() {
        Matrix clone = new Matrix();
        clone.setScale(baseScale, baseScale);
        clone.postConcat(transform);
        return clone;
    }

    /**
     * Centres the replace icon on the frame's top-left corner and the scale icon on its
     * bottom-right corner, using half icon sizes. This must run after any change to stickerBounds,
     * or the handles and their touch areas are left behind.
     */
    private void updateHandles() {
        //替换按钮
        int width = watermarkIcon.getWidth() >> 1;
        int height = watermarkIcon.getHeight() >> 1;
        replaceIconBounds.offsetTo(stickerBounds.left - width, stickerBounds.top - height);
        replaceIconTouchBounds.offsetTo(stickerBounds.left - width, stickerBounds.top - height);

        //缩放
        width = scaleIcon.getWidth() >> 1;
        height = scaleIcon.getHeight() >> 1;
        scaleIconBounds.offsetTo(stickerBounds.right - width, stickerBounds.bottom - height);
        scaleIconTouchBounds.offsetTo(stickerBounds.right - width, stickerBounds.bottom - height);
    }

    @Override
    public int getHeight() {
        return (int) stickerBounds.height();
    }

    @Override
    public void moveTo(float x, float y) {
        // Places the frame's top-left at (x, y) and moves the content and transform by the same
        // delta, so the gap between frame and content is kept.
        float offsetX = x - stickerBounds.left;
        float offsetY = y - stickerBounds.top;
        transform.postTranslate(offsetX, offsetY);
        stickerBounds.offsetTo(x, y);
        contentBounds.offset(offsetX, offsetY);

        updateHandles();
    }

    @Override
    public void moveContent(float x, float y) {
        // Places the content's top-left at (x, y). For example, with content left 10 and frame
        // left 9, moveContent(50, y) gives an offset of 40 and a frame left of 49.
        float offsetX = x - contentBounds.left;
        float offsetY = y - contentBounds.top;
        transform.postTranslate(offsetX, offsetY);
        contentBounds.offsetTo(x, y);
        stickerBounds.offset(offsetX, offsetY);

        updateHandles();
    }

    @Override
    public int getContentHeight() {
        return (int) contentBounds.height();
    }

    @Override
    public void recycle() {
        // The PageBitmap is shared with copies from copyTo, so recycling here also affects them.
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
    }

    @Override
    public int getContentWidth() {
        return (int) contentBounds.width();
    }

    @Override
    public void scale(float offsetX, float offsetY, ScaleLimits scaleLimits) {
        // The ratio is the drag's effect on the distance from the content centre to the
        // scale-handle centre. For example, with centre (100,100) and handle centre (160,180) the
        // distance is 100; a drag of (30,40) makes it 150, giving a ratio of 1.5.
        float centerX = contentBounds.centerX();
        float centerY = contentBounds.centerY();

        float startEnterToTouchX = scaleIconTouchBounds.centerX() - centerX;
        float startEnterToTouchY = scaleIconTouchBounds.centerY() - centerY;
        float endEnterToTouchX = startEnterToTouchX + offsetX;
        float endEnterToTouchY = startEnterToTouchY + offsetY;

        //计算原对角线和移动后对角线长度比值
        float startDiagonalMeter = (float) Math.sqrt(startEnterToTouchX * startEnterToTouchX + startEnterToTouchY * startEnterToTouchY);
        float endDiagonalMeter = (float) Math.sqrt(endEnterToTouchX * endEnterToTouchX + endEnterToTouchY * endEnterToTouchY);
        float diagonalRatio = endDiagonalMeter / startDiagonalMeter;
        // Ignores a step that would shrink the content below 15% of its initial width.
        if (contentBounds.width() * diagonalRatio / initialWidth < 0.15f) {
            return;
        }
        //内容已达到限定尺寸时不再放大
        if ((getContentWidth() >= scaleLimits.minWidth || getContentHeight() >= scaleLimits.minHeight)
                && diagonalRatio > 1) {

        } else {

            //传入的是边框大小
            if (diagonalRatio > 1) {
                // Enlarging is capped on the frame size. For example, width 400, maxWidth 500 and
                // ratio 1.5 give 600, so the ratio becomes 500/400 = 1.25, or the height-based
                // ratio if that is smaller.
                float modifyWidth = getWidth() * diagonalRatio;
                float modifyHeight = getHeight() * diagonalRatio;
                if (modifyWidth >= scaleLimits.maxWidth || modifyHeight >= scaleLimits.maxHeight) {
                    //重新计算比值，按照长边计算
                    diagonalRatio = Math.min(scaleLimits.maxWidth / getWidth(), scaleLimits.maxHeight / getHeight());
                }
            }

            // Scaling about the content centre keeps the drawn image in place around that centre.
            transform.postScale(diagonalRatio, diagonalRatio, contentBounds.centerX(), contentBounds.centerY());
            RectUtils.scale(contentBounds, diagonalRatio);
            RectUtils.scale(stickerBounds, diagonalRatio);

            updateHandles();
        }
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        // Shifts everything by a delta, handles included, so no updateHandles call is needed.
        transform.postTranslate(offsetX, offsetY);
        contentBounds.offset(offsetX, offsetY);
        stickerBounds.offset(offsetX, offsetY);

        replaceIconBounds.offset(offsetX, offsetY);
        scaleIconBounds.offset(offsetX, offsetY);

        scaleIconTouchBounds.offset(offsetX, offsetY);
        replaceIconTouchBounds.offset(offsetX, offsetY);
    }

    @Override
    public int getWidth() {
        return (int) stickerBounds.width();
    }

    @Override
    public float getScaleRatio() {
        // Divides content width by the PageBitmap's offsetX, multiplies by the config scale (1
        // when config is null) and rounds to two decimals. Locale.US keeps '.' as the separator,
        // so parseFloat accepts the text. For example, 150 / 300 * 2 gives "1.00", which parses to
        // 1.0.
        float ratio = contentBounds.width() / (float) pageBitmap.getOffsetX();
        String format = String.format(Locale.US, "%.2f", ratio * (config != null ? config.getScale() : 1f));
        return Float.parseFloat(format);
    }

    @Override
    public void draw(Canvas canvas, StickerPaint paint, boolean forEditing) {
        // save and restore keep the oblique rotation from carrying over to later drawing on the
        // canvas.
        canvas.save();

        if (config != null && config.isFormatEnabled()) {
            //对于斜形来说，需要带角度才可以
            if (config.getFormatMode() == StickerConfig.FormatMode.oblique) {
                if (!config.isFillWidth() || !config.isFillHeight()) {
                    // Oblique layouts draw rotated 45 degrees about the frame centre unless both
                    // isFillWidth() and isFillHeight() are set.
                    canvas.rotate(45f, stickerBounds.centerX(), stickerBounds.centerY());
                }
            }
        }
        // The frame is drawn before the bitmap and the handles after it, so the handles sit on
        // top. Neither appears when forEditing is false or showControls is off.
        if (showControls && forEditing) {
            canvas.drawRect(stickerBounds, paint.getStrokePaint());
        }

        canvas.drawBitmap(pageBitmap.getBitmap(), buildMatrix(), paint.getFillPaint());

        if (showControls && forEditing) {
            canvas.drawBitmap(watermarkIcon, null, replaceIconBounds, null);
            canvas.drawBitmap(scaleIcon, null, scaleIconBounds, null);
        }

        canvas.restore();
    }

    @Override
    public StickerItem copyTo(float stripOffsetX, float stripOffsetY) {
        // The constructor rebuilds the bounds from config, so they and transform are overwritten
        // with copies of the current state.
        ImageSticker imageSticker = new ImageSticker(context, config, pageBitmap);
        imageSticker.transform = new Matrix(transform);
        imageSticker.stickerBounds = new RectF(stickerBounds);
        imageSticker.contentBounds = new RectF(contentBounds);

        // Uses the strip offsets as an absolute position for the content's top-left, which also
        // refreshes the handles.
        imageSticker.moveContent(stripOffsetX, stripOffsetY);

        // Copies draw without a frame or handles.
        imageSticker.showControls = false;

        return imageSticker;
    }

}
