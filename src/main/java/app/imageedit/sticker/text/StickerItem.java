/*
 * Base for draggable, scalable stickers. It holds the context, config, content and frame rects,
 * and the replace and scale handle rects with their touch areas, while subclasses handle geometry
 * changes, drawing, copying and recycling. The constructor decodes each handle icon into static
 * fields shared by every sticker and sizes each handle rect at the origin; subclasses then move
 * the handles next to the frame.
 */
package app.imageedit.sticker.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imageedit.sticker.paint.StickerPaint;

/**
 * 水印可以做缩放，旋转
 */
@NBSInstrumented
public abstract class StickerItem {

    /**
     * Static and decoded lazily in the constructor, so every sticker shares one copy.
     */
    public static Bitmap watermarkIcon;
    public static Bitmap scaleIcon;
    public Context context;
    public StickerConfig config;
    public float initialWidth;//初始内容宽度
    public float initialHeight;//初始内容高度


    //保存水印实际对应的四个边所在位置，比contentBounds向外扩展1dp
    public RectF stickerBounds = new RectF();


    /**
     * 替换按钮的矩形
     */
    public RectF replaceIconBounds;
    /**
     * 替换按钮的触摸区域矩形
     */
    public RectF replaceIconTouchBounds;
    /**
     * 缩放按钮的矩形
     */
    public RectF scaleIconBounds;
    /**
     * 缩放按钮的触摸区域矩形
     */
    public RectF scaleIconTouchBounds;

    /**
     * The drawn area of the sticker's content, inside stickerBounds.
     */
    public RectF contentBounds = new RectF();


    //是否显示编辑框和按钮
    public boolean showControls = true;

    public StickerItem(Context context, StickerConfig config) {

        // Keeping the application context means a sticker does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.config = config;

        if (watermarkIcon == null) {
            watermarkIcon = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.image_edit_icon_watermark_replace);
        }
        // Handle rects start at the origin with the icon's size, and subclasses offset them into
        // place. Each touch rect starts equal to its drawn rect.
        replaceIconBounds = new RectF(0, 0, watermarkIcon.getWidth(), watermarkIcon.getHeight());
        replaceIconTouchBounds = new RectF(replaceIconBounds);


        if (scaleIcon == null) {
            scaleIcon = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.image_edit_icon_watermark_scale);
        }
        scaleIconBounds = new RectF(0, 0, watermarkIcon.getWidth(), watermarkIcon.getHeight());
        scaleIconTouchBounds = new RectF(scaleIconBounds);
    }

    public abstract StickerItem copyTo(float stripOffsetX, float stripOffsetY);

    public abstract void draw(Canvas canvas, StickerPaint paint, boolean editing);

    public abstract float getScaleRatio();

    public abstract void scale(float offsetX, float offsetY, ScaleLimits scaleLimits);

    public abstract void moveTo(float x, float y);

    public abstract void moveContent(float x, float y);

    public abstract void translate(float offsetX, float offsetY);

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void recycle();
}
