/*
 * Draws image or text watermark stickers over a displayed page and lets the user drag, scale or
 * tap the selected one. setStickerConfig must run before any sticker is added, because it builds
 * the single shared paint (BorderPaint in image mode, TextPaintStyle otherwise) that layout and
 * drawing use. setDisplayMatrix and setMainImageFitRectF supply the view transform and the image
 * bounds that placement, tiling, scale limits and snapshots read. Adding or editing a sticker
 * empties stickerMap and stores the one new item as currentSticker. setTiled either fills the map
 * with copies of currentSticker laid over the image or puts it back alone. onDraw clips and draws
 * every map entry; touch input is mapped into sticker coordinates, picks a sticker and a mode on
 * down, moves or scales it on move, and on up snaps it to the nearest preset position.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;

import app.imageedit.callback.OperationFlag;
import app.imageedit.sticker.paint.BorderPaint;
import app.imageedit.sticker.paint.StickerPaint;
import app.imageedit.sticker.paint.TextPaintStyle;
import app.imageedit.sticker.text.ImageSticker;
import app.imageedit.sticker.text.ScaleLimits;
import app.imageedit.sticker.text.StickerGeometry;
import app.imageedit.sticker.text.StickerItem;
import app.imageedit.sticker.text.TextSticker;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.watermark.cache.PageBitmap;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 水印视图：使用StickerConfig管理样式配置，使用StickerPaint绘制多个StickerItem
 *
 * 特点：
 * 1. 统一的触摸事件处理
 * 2. 独立的StickerConfig管理样式配置
 * 3. 独立的StickerPaint管理绘制
 * 4. 支持平铺模式（网格布局）
 *
 * 使用流程：
 * 1. 创建StickerConfig并设置样式
 * 2. 设置StickerConfig（自动创建对应的StickerPaint）
 * 3. 添加图片/文本水印
 */
public class WatermarkStickerView extends View implements OperationFlag {
    /**
     * Transform from sticker coordinates to view coordinates; onDraw concatenates this live
     * object, while touch mapping uses the copy taken into matrixValues.
     */
    public Matrix displayMatrix;
    /**
     * View-space clip region; while null, clipToFormat returns at once, so neither onDraw nor
     * getPreviewShot clips or tilts the canvas.
     */
    public RectF clipRect;
    /**
     * Gates onTouchEvent: while false every event returns false and passes to views below.
     * setTiled(true) clears it and setTiled(false) sets it.
     */
    public boolean isOperation = false;

    /**
     * 水印状态回调
     */
    public interface StickerCallback {
        /**
         * 水印更新回调
         */
        void onStickerUpdated();

        /**
         * 位置更新回调
         */
        void onPositionChanged(StickerConfig.Position pos);

        /**
         * 点击编辑文字水印
         */
        void onEditClick(View view);
    }

    /**
     * Receives snapped positions from repositionSticker, an update notice when a replace icon is
     * hit, and edit clicks from short taps on a selected text sticker.
     */
    public StickerCallback stickerCallback;


    /**
     * 触摸状态
     */
    public static final int STATE_IDLE = 0;
    /**
     * STATE_DELETE is set by a hit on a sticker's replace-icon area; only STATE_DRAG and
     * STATE_SCALE are acted on during moves.
     */
    public static final int STATE_DRAG = 1;
    public static final int STATE_DELETE = 2;
    public static final int STATE_SCALE = 3;

    // Touch slop for distinguishing moves from clicks (in pixels).
    public static final int CLICK_SLOP = 10;

    /**
     * Current gesture mode; handleTouchUp always returns it to STATE_IDLE.
     */
    public int touchMode;
    /**
     * Last touch point in sticker coordinates; updated after every move so each drag or scale step
     * uses only the delta since the previous event.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * The selected sticker, also the template for tiling and the item that repositionSticker and
     * updateTextSticker work on.
     */
    public StickerItem currentSticker;

    public StickerConfig stickerConfig;
    /**
     * One paint shared by every sticker in the map; its concrete type decides which setters below
     * take effect.
     */
    public StickerPaint textRenderer;
    // 原图位置，主图展示大小
    public RectF mainImageRect;
    // 约束区域，页面上操作的边界
    public ScaleLimits layoutBounds;

    // 显示矩阵的数值
    public float[] matrixValues = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

    /**
     * Key counter for stickerMap. Single-sticker paths pre-increment from 0, so their only key is
     * 1; tiling post-increments, so tile keys start at 0.
     */
    public int stickerIndex;

    // 使用LinkedHashMap来有序存储StickerItem（Key: 序号, Value: StickerItem实例）
    // - 保持插入顺序
    // - O(1)查找时间
    public LinkedHashMap<Integer, StickerItem> stickerMap = new LinkedHashMap<>();

    /**
     * Raw view coordinates, not mapped through the display matrix, saved when a sticker body is
     * hit and compared on up against CLICK_SLOP to spot a tap.
     */
    public float downX = 0;
    public float downY = 0;


    /**
     * 构造函数
     */
    public WatermarkStickerView(Context context) {
        super(context);
        // Every constructor starts the view idle.
        resetState();
    }


    public WatermarkStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public WatermarkStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    /**
     * The matrix values are copied here once; later changes to the same Matrix object reach onDraw
     * but not touch mapping until this is called again.
     */
    public void setDisplayMatrix(Matrix matrix, RectF rectF) {
        displayMatrix = matrix;
        clipRect = rectF;
        //调整水印显示比例
        displayMatrix.getValues(matrixValues);
        invalidate();
    }

    /**
     * 设置StickerConfig
     * - 根据模式创建对应的StickerPaint
     * <p>
     * ⚠️ 注意：必须先调用此方法，再添加图片或文本水印
     */
    public void setStickerConfig(StickerConfig config) {
        // Each call builds a new paint. The text paint gets colour, alpha and size but no
        // typeface; a font reaches it only through setFontFamily.
        this.stickerConfig = config;
        // 根据模式创建对应的绘制器
        if (config.isImageMode()) {
            BorderPaint renderer = new BorderPaint(getContext());
            renderer.setFillAlpha(config.getAlpha());
            this.textRenderer = renderer;
        } else {
            TextPaintStyle renderer = new TextPaintStyle(getContext());
            renderer.setTextColor(config.getFontColor(), config.getAlpha());
            renderer.setTextSize(config.getFontSize());
            this.textRenderer = renderer;
        }
    }

    /**
     * 设置StickerCallback回调
     */
    public void setStickerCallback(StickerCallback callback) {
        this.stickerCallback = callback;
    }

    /**
     * 设置文本字体
     */
    public void setFontFamily(WatermarkFont fontModel) {
        // All style setters do nothing until a config has been set.
        if (stickerConfig != null) {
            stickerConfig.setFont(fontModel);
            // 同时通知TextRenderer更新
            if (textRenderer instanceof TextPaintStyle) {
                TextPaintStyle textRenderer = (TextPaintStyle) this.textRenderer;
                textRenderer.setTypeface(createTypeface());
            }
            // 重绘视图
            invalidate();
        }
    }

    /**
     * 设置文本字体颜色
     */
    public void setFontColor(String fontColor) {
        if (stickerConfig != null) {
            stickerConfig.setFontColor(fontColor);
            // 同时通知TextRenderer更新
            if (textRenderer instanceof TextPaintStyle) {
                TextPaintStyle textRenderer1 = (TextPaintStyle) this.textRenderer;
                textRenderer1.setTextColor(fontColor, stickerConfig.getAlpha());
            }
            // 重绘视图
            invalidate();
        }
    }

    /**
     * 设置透明度
     */
    public void setAlpha(int alpha) {
        // Takes an int, so it overloads View.setAlpha(float) rather than replacing it and leaves
        // the view's own alpha unchanged. The value goes to the fill alpha in image mode or is
        // combined with the font colour in text mode.
        if (stickerConfig != null) {
            stickerConfig.setAlpha(alpha);
            // 同时通知TextRenderer更新
            if (textRenderer instanceof BorderPaint) {
                BorderPaint renderer = (BorderPaint) this.textRenderer;
                renderer.setFillAlpha(alpha);
            } else if (textRenderer instanceof TextPaintStyle) {
                TextPaintStyle renderer = (TextPaintStyle) this.textRenderer;
                renderer.setTextColor(stickerConfig.getFontColor(), alpha);
            }
            // 重绘视图
            invalidate();
        }
    }

    /**
     * 两种模式-单次显示和平铺显示下，需要提供边界
     */
    public void setMainImageFitRectF(RectF rectF) {
        // Read by updateTextSticker, repositionSticker, tiling, createLayoutBounds and
        // getPreviewShot. Those paths need it set before they run.
        this.mainImageRect = rectF;
    }

    /**
     * 获取当前水印的比例，没有水印时为1
     */
    public float getCommitScale() {
        // Reports the selected sticker's ratio, so after tiling it still reflects the template
        // sticker.
        if (currentSticker == null) {
            return 1f;
        } else {
            return currentSticker.getScaleRatio();
        }
    }

    /**
     * UI-水印-图片水印
     */
    public void addImageSticker(PageBitmap pageBitmap, RectF rectF) {
        // 1. 关闭上次的编辑框
        deactivateSticker();

        // 15dp inset from the edges of the target rect when placing the sticker at its preset
        // position.
        int pad = DisplayUtils.dp2px(getContext(), 15f);
        // 初始化水印
        ImageSticker sticker = new ImageSticker(getContext(), stickerConfig, pageBitmap);
        // Places the content at the config's preset position inside rectF, using the bitmap's
        // content size.
        Point point = StickerGeometry
                .computeStickerPosition(stickerConfig.getPosition(), rectF
                        , sticker.getContentWidth(), sticker.getContentHeight(), pad, pad);
        // 应用固定位置坐标
        sticker.moveContent(point.x, point.y);


        // 4. 添加到UI
        currentSticker = sticker;
        // Restarting the counter and clearing the map drops any tiled copies, leaving this sticker
        // alone under key 1.
        stickerIndex = 0;
        stickerMap.clear();
        stickerMap.put(++stickerIndex, sticker);
        invalidate();
    }

    /**
     * UI-水印-文字水印
     */
    public void addTextSticker(String text, RectF rectF) {
        // 1. 关闭上次的编辑框
        deactivateSticker();

        int pad = DisplayUtils.dp2px(getContext(), 15f);
        // 初始化水印
        TextSticker sticker = new TextSticker(getContext(), stickerConfig, text);
        // 2. 强制布局（统一为单行模式）
        TextPaint textPaint = (TextPaint) textRenderer.getFillPaint();
        // Layout must run before positioning, since the content width and height used below come
        // from this single-line layout.
        sticker.layoutSingleLine(textPaint);
        Point point = StickerGeometry
                .computeStickerPosition(stickerConfig.getPosition(), rectF
                        , sticker.getContentWidth(), sticker.getContentHeight()
                        , pad, pad);
        sticker.moveContent(point.x, point.y);

        // 4. 添加到UI
        currentSticker = sticker;
        stickerIndex = 0;
        stickerMap.clear();
        stickerMap.put(++stickerIndex, sticker);
        invalidate();

    }

    /**
     * UI-水印-编辑文字水印
     */
    public void updateTextSticker(String text) {
        // Returns without change when there is no selection or it is an image sticker.
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        // 1. 关闭上次的编辑框
        deactivateSticker();

        // A fresh sticker replaces the old one rather than editing it in place.
        int pad = DisplayUtils.dp2px(getContext(), 15f);
        // 初始化水印
        TextSticker sticker = new TextSticker(getContext(), stickerConfig, text);
        // 2. 强制布局（统一为单行模式）
        TextPaint textPaint = (TextPaint) textRenderer.getFillPaint();
        sticker.layoutSingleLine(textPaint);

        // 3. 初始位置
        sticker.showControls = currentSticker.showControls;
        // Placement uses the config's stored position inside mainImageRect. That position is the
        // last one snapped by repositionSticker, so the new text lands at that preset slot rather
        // than wherever the old sticker was dragged.
        Point point = StickerGeometry
                .computeStickerPosition(stickerConfig.getPosition(), mainImageRect
                        , sticker.getContentWidth(), sticker.getContentHeight()
                        , pad, pad);
        sticker.moveContent(point.x, point.y);
        // 4. 添加到UI
        currentSticker = sticker;
        stickerIndex = 0;
        stickerMap.clear();
        stickerMap.put(++stickerIndex, sticker);
        invalidate();
    }

    /**
     * Does nothing when the mode is unchanged or no config is set.
     */
    public void setFormatMode(StickerConfig.FormatMode formatMode) {
        if (stickerConfig != null) {
            StickerConfig.FormatMode widgetFormat = stickerConfig.getFormatMode();
            if (formatMode != widgetFormat) {
                stickerConfig.setFormatMode(formatMode);
                // 如果是平铺模式
                if (stickerConfig.isTileEnabled() && stickerConfig.isTiled()) {
                    // 重新平铺水印
                    setTiled(true);
                    return;
                }
                // 调整位置
                repositionSticker();
            }
        }
    }

    /**
     * 获取当前编辑水印
     */
    public StickerItem getCurSticker() {
        return currentSticker;
    }

    /**
     * 创建Typeface
     */
    private Typeface createTypeface() {
        // Falls back to Typeface.DEFAULT when there is no config, no font, an empty font path, or
        // no file at that path.
        WatermarkFont currentFont = null;
        if (stickerConfig != null) {
            currentFont = stickerConfig.getFont();
        }
        if (currentFont != null) {
            if (StringUtils2.isNotEmpty(currentFont.getFontPath())) {
                File file = new File(currentFont.getFontPath());
                if (file.exists()) {
                    return Typeface.createFromFile(currentFont.getFontPath());
                } else {
                    return Typeface.DEFAULT;
                }
            } else {
                return Typeface.DEFAULT;
            }
        } else {
            return Typeface.DEFAULT;
        }
    }

    // ==================== 公共方法 ====================

    /**
     * 设置是否平铺显示
     * - true: 平铺显示（多个StickerItem）
     * - false: 单个显示（只有一个StickerItem）
     */
    public void setTiled(boolean flag) {
        // Tiling needs an existing sticker, both in the map and as currentSticker.
        if (stickerMap.isEmpty()) {
            return;
        }
        if (stickerConfig == null || currentSticker == null) {
            return;
        }
        stickerConfig.setTiled(flag);
        // Touch editing is switched off while tiled and back on when a single sticker is shown.
        setIsOperation(!flag);
        stickerIndex = 0;
        stickerMap.clear();
        // Tiles are copies made by copyTo, so currentSticker itself is not in the tiled map;
        // turning tiling off puts it back under key 1 and snaps it.
        if (flag) {
            // 开始平铺水印
            tileSticker(currentSticker, mainImageRect);
        } else {
            stickerMap.put(++stickerIndex, currentSticker);
            repositionSticker();
        }
    }

    /**
     * Snaps currentSticker to the preset position nearest its current bounds, stores that position
     * in the config and reports it. mode.num is passed to findNearestPosition as the repetition
     * count.
     */
    private void repositionSticker() {
        StickerConfig.PosMode mode = stickerConfig.getPosMode();
        int repetition = mode.num;
        if (currentSticker != null) {
            // 斜刻度场景下，要重测
            if (stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
                Matrix matrix = new Matrix();
                matrix.setRotate(45f, currentSticker.contentBounds.centerX()
                        , currentSticker.contentBounds.centerY());
                RectF rect = new RectF(currentSticker.contentBounds);
                RectF rotateRect = StickerGeometry.mapRect(rect, matrix);

                StickerConfig.Position position1 = StickerGeometry
                        .findNearestPosition(rotateRect, mainImageRect, repetition);
                int pad = DisplayUtils.dp2px(getContext(), 15f);
                Point point = StickerGeometry.computeStickerPosition(position1, mainImageRect
                        , (int) rotateRect.width(), (int) rotateRect.height()
                        , pad, pad);
                rotateRect.offsetTo(point.x, point.y);
                // 以旋转后区域的中心放置水印
                float curX = rotateRect.centerX() - currentSticker.getContentWidth() * 1f / 2;
                float curY = rotateRect.centerY() - currentSticker.getContentHeight() * 1f / 2;
                currentSticker.moveContent(curX, curY);
                stickerConfig.setPosition(position1);
                // 同步水印的位置
                if (stickerCallback != null) {
                    stickerCallback.onPositionChanged(position1);
                }
            } else {
                // Straight mode snaps the unrotated content bounds directly, with the same 15dp
                // inset.
                StickerConfig.Position position1 = StickerGeometry
                        .findNearestPosition(currentSticker.contentBounds, mainImageRect, repetition);
                int pad = DisplayUtils.dp2px(getContext(), 15f);
                Point point = StickerGeometry
                        .computeStickerPosition(position1, mainImageRect
                                , currentSticker.getContentWidth(), currentSticker.getContentHeight(), pad, pad);
                currentSticker.moveContent(point.x, point.y);
                stickerConfig.setPosition(position1);
                // 同步水印的位置
                if (stickerCallback != null) {
                    stickerCallback.onPositionChanged(position1);
                }
            }
            invalidate();
        }
    }

    /**
     * Fills stickerMap with copies of sticker laid out in a grid over rect. The 40dp gap is
     * divided by the config scale; for example 120 px at scale 2 becomes 60 px.
     */
    private void tileSticker(StickerItem sticker, RectF rect) {
        if (stickerConfig == null) {
            return;
        }
        int w = sticker.getContentWidth();
        int h = sticker.getContentHeight();
        float offsetX = DisplayUtils.dp2px(getContext(), 40f) / stickerConfig.getScale();
        float offsetY = DisplayUtils.dp2px(getContext(), 40f) / stickerConfig.getScale();
        if (stickerConfig.isFormatEnabled() && stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
            // ace = sqrt 2 / 2 times (width + height) equals lineLength + arcHeight in
            // clipToFormat, so this square is the bounding box of the tilted clip path. Example:
            // an 800 by 600 rect gives ace ≈ 989.9. Each step truncates x and y to int.
            float ace = (float) (Math.sqrt(2) * rect.width() / 2 + Math.sqrt(2) * rect.height() / 2);
            RectF bound = new RectF(rect.left, rect.top, rect.left + ace
                    , rect.top + ace);
            // 坐标取整后再比较和累加
            for (float x = (int) bound.left; x < bound.right; x = (int) (x + (w + offsetX))) {
                for (float y = (int) bound.top; y < bound.bottom; y = (int) (y + (h + offsetY))) {
                    stickerMap.put(stickerIndex++, sticker.copyTo(x, y));
                }
            }
        } else {
            // Straight mode starts from a tile centred in rect. Columns grow left from the centre,
            // then right from one gap past it. Each column fills upward from one tile above the
            // centre tile and then downward from the centre tile, stopping once a tile lies fully
            // outside rect.
            RectF centerRect = new RectF(rect.centerX() - w * 1f / 2, rect.centerY() - h * 1f / 2
                    , rect.centerX() + w * 1f / 2, rect.centerY() + h * 1f / 2);
            // Example: rect 0 to 1000, w 200, gap 60, centre tile left 400: left columns at 400,
            // 140 and -120 (its right edge 80 still overlaps); -380 fails. The right loop then
            // takes 660 and 920, and stops at 1180.
            for (float x = centerRect.left; x + w > rect.left; x -= (w + offsetX)) {
                for (float y = centerRect.top - offsetY - h; y + h > rect.top; y -= (h + offsetY)) {
                    stickerMap.put(stickerIndex++, sticker.copyTo(x, y));
                }
                for (float y = centerRect.top; y < rect.bottom; y += (h + offsetY)) {
                    stickerMap.put(stickerIndex++, sticker.copyTo(x, y));
                }
            }
            for (float x = centerRect.right + offsetX; x < rect.right; x += (w + offsetX)) {
                for (float y = centerRect.top - offsetY - h; y + h > rect.top; y -= (h + offsetY)) {
                    stickerMap.put(stickerIndex++, sticker.copyTo(x, y));
                }
                for (float y = centerRect.top; y < rect.bottom; y += (h + offsetY)) {
                    stickerMap.put(stickerIndex++, sticker.copyTo(x, y));
                }
            }
        }
        // Redraw is requested even when the loops add nothing.
        invalidate();
    }


    // ==================== 生命周期 ====================

    /**
     * 绘制所有Sticker
     * 1. 正常模式：showControls=false，不绘制边框和图标
     * 2. 编辑模式：showControls=true，绘制边框、图标等
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Clipping happens in view space before the display matrix is concatenated. In oblique
        // tiled mode the translate and rotate applied by clipToFormat stay in effect, so the whole
        // grid is drawn tilted. The true flag is passed to each sticker's draw, unlike the
        // snapshot.
        super.onDraw(canvas);
        canvas.save();
        clipToFormat(canvas, clipRect);
        canvas.concat(displayMatrix);
        for (Integer key : stickerMap.keySet()) {
            StickerItem curSticker = stickerMap.get(key);
            if (curSticker != null) {
                curSticker.draw(canvas, textRenderer, true);
            }
        }
        canvas.restore();
    }

    /**
     * 截取主图区域内的水印，不应用显示矩阵
     */
    public Bitmap getPreviewShot() {
        // Bitmap size is mainImageRect truncated to ints; Bitmap.createBitmap throws
        // IllegalArgumentException when either side is 0.
        Bitmap bitmap = Bitmap.createBitmap((int) mainImageRect.width(), (int) mainImageRect.height()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.save();
        // Shifts the image's top-left corner to the bitmap origin; the display matrix is not
        // applied, so output is in sticker coordinates.
        canvas.translate(-mainImageRect.left, -mainImageRect.top);
        // Clipping here still needs clipRect to be non-null, even though mainImageRect is the rect
        // clipped to.
        clipToFormat(canvas, mainImageRect);
        for (Integer key : stickerMap.keySet()) {
            StickerItem curSticker = stickerMap.get(key);
            if (curSticker != null) {
                curSticker.draw(canvas, textRenderer, false);
            }
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * 平铺模式下按格式裁剪画布
     */
    private void clipToFormat(Canvas canvas, RectF rect) {
        // 6.1 检查绘制条件
        if (clipRect == null) {
            return;
        }
        if (stickerConfig == null) {
            return;
        }
        if (!stickerConfig.isTileEnabled()) {
            return;
        }
        if (!stickerConfig.isTiled()) {
            return;
        }

        // 6.2 设置裁剪路径
        if (stickerConfig.isFormatEnabled() &&
                stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
            // ===== 斜刻度模式 =====
            // 水印旋转 → 画布旋转（保持水印水平）
            // 因为padding是随着水印同时旋转的，并不是绝对水平固定方位，所以图片的显示范围也要旋转
            int lineLength = (int) (Math.sqrt(2) * rect.width() / 2);
            int arcHeight = (int) (Math.sqrt(2) * rect.height() / 2);

            // Y方向上移指定距离
            canvas.translate(0, -lineLength);
            canvas.rotate(45, rect.left, rect.top + lineLength);

            Path path = new Path();
            // 起点：上端
            path.moveTo(rect.left + lineLength, rect.top);
            // 左下角斜线
            path.lineTo(rect.left, rect.top + lineLength);
            // 底部斜线
            path.lineTo(rect.left + arcHeight, rect.top + lineLength + arcHeight);
            // 右上角线条
            path.lineTo(rect.left + lineLength + arcHeight, rect.top + arcHeight);
            // 终点：又收拢到起点
            path.lineTo(rect.left + lineLength, rect.top);
            // 执行裁剪
            canvas.clipPath(path);
        } else {
            // ===== 其他模式 =====
            canvas.clipRect(rect);
        }
    }


    // ==================== 工具方法 ====================

    /**
     * 获取Sticker的变换矩阵（非平铺的斜模式下的旋转）
     */
    private Matrix getStickerMatrix(StickerItem sticker) {
        // Gives hit tests the same 45-degree turn a single oblique sticker is drawn with. It
        // returns null when tiled, when no config is set, or when the format is not oblique.
        Matrix matrix = null;
        // 平铺模式下画布已整体旋转，不需要单独旋转
        if (stickerConfig != null && !stickerConfig.isTiled()) {
            if (stickerConfig.isFormatEnabled() && stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
                matrix = new Matrix();
                matrix.setRotate(45, sticker.stickerBounds.centerX(), sticker.stickerBounds.centerY());
            }
        }
        return matrix;
    }

    // ==================== 触摸事件处理 ====================

    /**
     * 处理触摸事件
     * <p>
     * 触摸逻辑：
     * 1. 检查所有StickerItem的删除按钮和缩放按钮
     * 2. 如果点击在按钮上，执行对应操作
     * 3. 否则检查是否在某个StickerItem内
     * 4. 在则激活该Sticker并进入拖动模式
     * 5. 点击空白区域则取消所有激活状态
     * <p>
     * 返回true消费事件（防止传递给下层View）
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch editing is off while tiled, so the events fall through.
        if (!isOperation) {
            return false;
        }
        // super runs first; when it consumes the event, the down and move handlers are skipped and
        // true is returned.
        boolean isSupper = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Maps a view touch point into sticker coordinates by undoing the display matrix's
        // translate and scale. Example: scale 2, translate -100, touch x 50 gives (50 - (-100))
        // / 2 = 75. Only the scale entries [0] and [4] and the translate entries [2] and [5]
        // are used, so any rotation or skew in the display matrix is not undone.
        float x1 = (x - matrixValues[2]) / matrixValues[0];
        float y1 = (y - matrixValues[5]) / matrixValues[4];

        // 使用x1和y1代替原来的x和y
        x = (int) x1;
        y = (int) y1;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // With nothing selected, a down is not handled here. Under Android's dispatch
                // rules, returning false on down means the rest of that gesture is not delivered
                // to this view.
                if (currentSticker == null) {
                    return isSupper;
                }
                if (isSupper) {
                    return true;
                } else {
                    return handleTouchDown(event, x, y);
                }
            case MotionEvent.ACTION_MOVE:
                // Moves are handled only while the selected sticker shows its controls.
                if (currentSticker != null && currentSticker.showControls) {
                    if (isSupper) {
                        return true;
                    } else {
                        return handleTouchMove(event, x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel always reset the gesture state and return false.
                return handleTouchUp(event);
        }
        return isSupper;
    }

    /**
     * Walks stickers in map order and stops at the first hit. For each sticker the replace icon is
     * tested before the scale icon, and both before the body. As a result, an earlier sticker's
     * body beats the icons of later stickers.
     */
    private boolean handleTouchDown(MotionEvent event, float x, float y) {
        // 直接遍历stickerMap中的所有StickerItem
        for (StickerItem sticker : stickerMap.values()) {
            Matrix matrix = getStickerMatrix(sticker);

            // A replace-icon hit hides the controls, notifies the callback and returns false, so
            // the view does not consume this gesture.
            if (StickerGeometry.containsPoint(sticker.replaceIconTouchBounds, x, y, matrix)) {
                // 点击在删除按钮上
                touchMode = STATE_DELETE;
                // 取消之前的激活状态
                if (currentSticker != null) {
                    currentSticker.showControls = false;
                }
                notifyStickerCallback();
                return false;
            }

            // A scale-icon hit selects that sticker and records the start point for scale deltas.
            if (StickerGeometry.containsPoint(sticker.scaleIconTouchBounds, x, y, matrix)) {
                // 点击在缩放按钮上
                if (currentSticker != null) {
                    currentSticker.showControls = false;
                }
                currentSticker = sticker;
                currentSticker.showControls = true;
                touchMode = STATE_SCALE;
                lastTouchX = x;
                lastTouchY = y;
                return true;
            }

            if (StickerGeometry.containsPoint(sticker.stickerBounds, x, y, matrix)) {
                // 点击在Sticker内部
                downX = event.getX();
                downY = event.getY();

                if (currentSticker != null) {
                    currentSticker.showControls = false;
                }
                currentSticker = sticker;
                currentSticker.showControls = true;
                touchMode = STATE_DRAG;
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                return true;
            }
        }

        // 点击空白区域，取消激活状态
        if (currentSticker != null && currentSticker.showControls && touchMode == STATE_IDLE) {
            currentSticker.showControls = false;
            invalidate();
        }
        return false;
    }

    private boolean handleTouchMove(MotionEvent event, float x, float y) {

        if (touchMode == STATE_DRAG) {
            // 拖动模式：自定义位置模式下不允许拖动
            if (stickerConfig != null && stickerConfig.getPosMode() == StickerConfig.PosMode.P0) {
                return false;
            }
            float dx = x - lastTouchX;
            float dy = y - lastTouchY;
            if (currentSticker != null) {
                currentSticker.translate(dx, dy);
                invalidate();
            }
            lastTouchX = x;
            lastTouchY = y;
        } else if (touchMode == STATE_SCALE) {
            // 缩放模式：斜模式下交换两个方向的偏移
            float dx = x - lastTouchX;
            float dy = y - lastTouchY;
            // The limits are built on the first scale and then kept, so later changes to
            // mainImageRect or the view size do not reach them.
            if (currentSticker != null) {
                if (layoutBounds == null) {
                    layoutBounds = createLayoutBounds();
                }
                if (stickerConfig != null && stickerConfig.isFormatEnabled() && stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
                    currentSticker.scale(dy, dx, layoutBounds);
                } else {
                    currentSticker.scale(dx, dy, layoutBounds);
                }
                invalidate();
            }
            lastTouchX = x;
            lastTouchY = y;
        }
        return true;
    }

    private ScaleLimits createLayoutBounds() {
        // 缩放约束：锁定在预览图片和视图范围内
        ScaleLimits layoutBounds = new ScaleLimits();
        // Example: a 1000 px wide image with 15dp = 45 px at density 3 gives minWidth 910. Without
        // mainImageRect the minimum falls back to 1. The maximums come from the measured view size
        // minus the same 15dp on each side.
        layoutBounds.minWidth = mainImageRect != null ? mainImageRect.width() - DisplayUtils.dp2px(getContext(), 15f) * 2 : 1;
        layoutBounds.minHeight = mainImageRect != null ? mainImageRect.height() - DisplayUtils.dp2px(getContext(), 15f) * 2 : 1;
        layoutBounds.maxWidth = getMeasuredWidth() - DisplayUtils.dp2px(getContext(), 15f) * 2;
        layoutBounds.maxHeight = getMeasuredHeight() - DisplayUtils.dp2px(getContext(), 15f) * 2;
        return layoutBounds;
    }

    /**
     * Runs for up and cancel alike; reads raw event coordinates to compare with the saved down
     * point.
     */
    private boolean handleTouchUp(MotionEvent event) {
        // ACTION_UP（或CANCEL）
        if (currentSticker != null && currentSticker.showControls) {
            // A selected text sticker whose finger moved less than CLICK_SLOP on both axes since
            // the body hit counts as an edit tap.
            if (currentSticker instanceof TextSticker
                    && Math.abs(event.getX() - downX) < CLICK_SLOP
                    && Math.abs(event.getY() - downY) < CLICK_SLOP) {
                stickerCallback.onEditClick(this);
            }
            // 根据不同的配置设置配置属性
            if (stickerConfig != null) {
                StickerConfig.PosMode posMode = stickerConfig.getPosMode();
                // 如果是自定义模式，不重测
                if (posMode != StickerConfig.PosMode.P0) {
                    repositionSticker();
                }
            }
        }
        touchMode = STATE_IDLE;
        lastTouchX = 0;
        lastTouchY = 0;
        return false;
    }

    /**
     * The callback may be absent; the notice is then dropped.
     */
    private void notifyStickerCallback() {
        if (stickerCallback != null) {
            stickerCallback.onStickerUpdated();
        }
    }

    private void resetState() {
        touchMode = STATE_IDLE;
    }

    /**
     * A missing clipRect counts as containing every point.
     */
    private boolean isInsideMainImage(float x, float y) {
        if (clipRect == null) {
            return true;
        } else {
            return clipRect.contains(x, y);
        }
    }

    @Override
    public void setIsOperation(boolean isOperation) {
        // Set directly by setTiled and through the OperationFlag interface.
        this.isOperation = isOperation;
    }

    @Override
    public Boolean getIsOperation() {
        return isOperation;
    }

    /**
     * 关闭当前Sticker的编辑状态
     */
    public void deactivateSticker() {
        // Only hides the controls without requesting a redraw; the add and update paths that call
        // it invalidate afterwards.
        if (currentSticker != null) {
            currentSticker.showControls = false;
        }
    }

}
