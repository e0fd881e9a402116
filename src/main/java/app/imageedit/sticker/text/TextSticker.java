/*
 * Lays out and draws a text sticker: a layout method turns the input text, or a default prompt
 * when it is empty, into TextLine entries with baselines. It also sets contentBounds tight around
 * the text and stickerBounds padded around it. Moving, translating and scaling keep the two
 * rectangles in step and put the corner handle rectangles back on the sticker border. Scaling
 * leaves the paint size alone and accumulates a factor in scale, which draw applies through a
 * canvas scale. The bounds-based methods read the rectangles that a layout method assigns.
 */
package app.imageedit.sticker.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.image2.RectUtils;
import app.imageedit.sticker.paint.StickerPaint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文字贴图
 */

public class TextSticker extends StickerItem {

    /**
     * Text actually shown after single-line layout, possibly cut short; stays empty until that
     * layout runs.
     */
    public String displayText = "";//显示的文字

    public static final String DEFAULT_TEXT = "点击输入文字";

    /**
     * Layout limits in pixels from the config, clamped to zero or more.
     */
    public int maxWidth, maxHeight;

    public String inputText;

    /**
     * Number of laid-out lines; can be fewer than the wrapped lines when the height limit cuts
     * some off.
     */
    public int lineCount = 1;

    /**
     * Lines that draw renders, rebuilt by each layout call; baselines are in unscaled units
     * measured from contentBounds.top.
     */
    public List<TextLine> lines;

    //改变文字大小的scale
    public float scale = 1;

    /**
     * The text is only stored here; no lines or bounds are computed until a layout method is
     * called.
     */
    public TextSticker(Context context, StickerConfig config, String initialText) {
        super(context, config);
        this.inputText = initialText;
        maxWidth = Math.max(config.getMaxWidth(), 0);
        maxHeight = Math.max(config.getMaxHeight(), 0);
    }

    /**
     * 根据贴图边框更新控制按钮的区域
     */
    private void updateHandles(){
        // The replace handles are centered on the sticker's top-left corner using half the
        // watermarkIcon size, and the scale handles on the bottom-right corner using half the
        // scaleIcon size; offsetTo moves the rectangles without resizing them.
        int dRotWidth = watermarkIcon.getWidth() >> 1;
        int dRotHeight = watermarkIcon.getHeight() >> 1;
        replaceIconBounds.offsetTo(stickerBounds.left - dRotWidth, stickerBounds.top - dRotHeight);
        replaceIconTouchBounds.offsetTo(stickerBounds.left - dRotWidth, stickerBounds.top - dRotHeight);
        int dResWidth = scaleIcon.getWidth() >> 1;
        int dResHeight = scaleIcon.getHeight() >> 1;
        scaleIconBounds.offsetTo(stickerBounds.right - dResWidth, stickerBounds.bottom - dResHeight);
        scaleIconTouchBounds.offsetTo(stickerBounds.right - dResWidth, stickerBounds.bottom - dResHeight);
    }

    /**
     * 多行布局
     * */
    @Deprecated
    public void layoutMultiline(TextPaint paint) {
        String text;
        if (StringUtils2.isNotEmpty(inputText)){
            text = inputText;
        } else {
            text = DEFAULT_TEXT;
        }
        // Wraps the text to maxWidth; each TextLine keeps its substring and the baseline reported
        // by the layout.
        StaticLayout staticLayout = buildStaticLayout(maxWidth, text, paint);
        int lineCount = staticLayout.getLineCount();
        lines = new ArrayList<>();
        int contentWidth = 0, contentBottom = 0;
        for (int i = 0; i < lineCount; ++i) {
            int contentHeight = staticLayout.getLineBottom(i);
            //超出最大高度的行不再布局
            if (contentHeight > maxHeight){
                // Because of this break, all later lines are dropped, and contentBottom stays at
                // the last kept line.
                break;
            }
            int lineStart = staticLayout.getLineStart(i);
            int lineEnd = staticLayout.getLineEnd(i);
            TextLine textLine = new TextLine();
            textLine.text = text.substring(lineStart, lineEnd);
            textLine.baseline = staticLayout.getLineBaseline(i);
            lines.add(textLine);
            // Content width is the widest measured line, not maxWidth, so short text gives a
            // narrow content box.
            contentWidth = (int) Math.max(paint.measureText(textLine.text), contentWidth);
            contentBottom = staticLayout.getLineBottom(i);
        }
        this.lineCount = lines.size();
        contentBounds = new RectF(0, 0, contentWidth, contentBottom);
        initialWidth = contentBounds.width();
        initialHeight = contentBounds.height();
        stickerBounds = new RectF(contentBounds);
        float dBorder = DisplayUtils.dpToPx(context, 15.0f);
        float dVertical = DisplayUtils.dpToPx(context, 10.0f);
        // Horizontal padding grows the sticker to maxWidth plus two borders, centered on the
        // content; e.g. maxWidth 300, border 45 and content 200 give 95 per side, for a total of
        // 390.
        float dWidth = (maxWidth + 2 * dBorder - contentWidth) / 2;
        stickerBounds.left -= dWidth;
        stickerBounds.right += dWidth;
        stickerBounds.top -= dVertical;
        stickerBounds.bottom += dVertical;
    }

    /**
     * 单行布局
     * */
    public void layoutSingleLine(TextPaint paint){
        String text;
        if (StringUtils2.isNotEmpty(inputText)){
            text = inputText;
        } else {
            text = DEFAULT_TEXT;
        }
        //单行显示，去掉换行符
        text = text.replaceAll("\\n","");
        int offset = 0;
        int length = text.length();
        int end;
        // Measures growing prefixes and stops at the first whose width exceeds maxWidth; if every
        // prefix fits, end finishes at length + 1, which the min below clamps.
        for (end = 1; end <= length; ++end) {
            float width = paint.measureText(text, offset, end);
            if (width > maxWidth) {
                break;
            }
        }
        text = text.substring(offset, Math.min(end, length));
        Rect r = new Rect();
        // Height comes from the ink bounds of the glyphs, while width comes from the advance
        // reported by measureText.
        paint.getTextBounds(text, 0, text.length(), r);
        float width = paint.measureText(text);
        contentBounds = new RectF(0, 0, width, r.height());
        TextLine textLine = new TextLine();
        textLine.text = text;
        // Centers the ascent–descent band vertically: height 40, ascent -30 and descent 8 give 20
        // + (30 - 8) / 2 = 31 below the top.
        textLine.baseline = contentBounds.top + contentBounds.height() / 2
                + (Math.abs(paint.ascent()) - paint.descent()) / 2;
        displayText = text;
        lines = new ArrayList<>();
        lines.add(textLine);
        this.lineCount = lines.size();
        initialWidth = contentBounds.width();
        initialHeight = contentBounds.height();
        stickerBounds = new RectF(contentBounds);
        float dBorder = DisplayUtils.dpToPx(context, 15.0f);
        float dVertical = DisplayUtils.dpToPx(context, 10.0f);
        // Fixed padding of 15dp left and right and 10dp above and below, so the sticker box hugs
        // the text.
        stickerBounds.left -= dBorder;
        stickerBounds.right += dBorder;
        stickerBounds.top -= dVertical;
        stickerBounds.bottom += dVertical;
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getWidth() {
        return (int) (stickerBounds.width());
    }

    @Override
    public int getHeight() {
        return (int) (stickerBounds.height());
    }

    @Override
    public int getContentHeight() {
        return (int) contentBounds.height();
    }

    @Override
    public int getContentWidth() {
        return (int) contentBounds.width();
    }

    public String getDisplayText(){
        // Returns empty for empty input, so the default prompt held in displayText is never
        // returned as user text.
        return StringUtils2.isEmpty(inputText)?"" : displayText;
    }

    @Override
    public void moveContent(float left, float top) {
        // Places the content's top-left at the given point and shifts the sticker box by the same
        // amount, which keeps the padding.
        float dx = left - contentBounds.left;
        float dy = top - contentBounds.top;
        contentBounds.offsetTo(left, top);
        stickerBounds.offset(dx, dy);
        updateHandles();
    }

    @Override
    public void moveTo(float left, float top) {
        // Places the sticker box's top-left at the point instead and drags the content along with
        // it.
        float dx = left - stickerBounds.left;
        float dy = top - stickerBounds.top;
        stickerBounds.offsetTo(left, top);
        contentBounds.offset(dx, dy);
        updateHandles();
    }

    @Override
    public void translate(float dx, float dy) {
        // Offsets the handle rectangles directly rather than recomputing them, since a pure shift
        // keeps them on the same corners.
        contentBounds.offset(dx, dy);
        stickerBounds.offset(dx, dy);
        replaceIconBounds.offset(dx, dy);
        scaleIconBounds.offset(dx, dy);
        scaleIconTouchBounds.offset(dx, dy);
        replaceIconTouchBounds.offset(dx, dy);
    }

    @Override
    public void scale(float mScaleFactor, float dAngle, ScaleLimits limits) {
        // The two parameters act as a pointer delta added to the scale handle's offset from the
        // content center, and the factor is the new distance over the old; e.g. offset (30, 40)
        // has length 50, and delta (6, 8) gives (36, 48), length 60, so the factor is 1.2.
        final float mRelCenterX = this.contentBounds.centerX();
        final float mRelCenterY = this.contentBounds.centerY();
        final float dx = scaleIconTouchBounds.centerX() - mRelCenterX;
        final float dy = scaleIconTouchBounds.centerY() - mRelCenterY;
        final float dx1 = dx + mScaleFactor;
        final float dy1 = dy + dAngle;
        float l1 = (float) Math.sqrt(dx * dx + dy * dy);
        float l2 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float scaleFactor = l2 / l1;
        float divScale = contentBounds.width() * scaleFactor / initialWidth;
        // Refuses a step that would make the content narrower than 15% of its width at layout.
        if (divScale < 0.15f) {
            return;
        }
        // Any enlargement is refused once content width reaches limits.minWidth or content height
        // reaches limits.minHeight; shrinking is still allowed.
        if ((getContentWidth() >= limits.minWidth || getContentHeight() >= limits.minHeight) && scaleFactor > 1){
            return;
        }
        if (scaleFactor > 1
                && (getWidth() * scaleFactor >= limits.maxWidth
                || getHeight() * scaleFactor >= limits.maxHeight)){
            // An enlargement that would reach either max limit is replaced by the factor that fits
            // the sticker box to the tighter of the two limits.
            float widthFactor = limits.maxWidth / getWidth();
            float heightFactor = limits.maxHeight / getHeight();
            scaleFactor = Math.min(widthFactor, heightFactor);
        }
        // scale holds the product of all applied factors; draw uses it to size the glyphs.
        scale *= scaleFactor;
        RectUtils.scale(contentBounds, scaleFactor);
        RectUtils.scale(stickerBounds, scaleFactor);
        //缩放的过程中会改变箭头的位置 所以要跟着做调整
        updateHandles();
    }

    @Override
    public void draw(Canvas canvas, StickerPaint paint, boolean clear) {
        //绘制默认内容
        canvas.save();

        //处理倾斜
        if (config != null && config.isFormatEnabled()){
            // Rotates 45 degrees around the sticker center only in oblique format mode when the
            // sticker does not fill both width and height; the first save and the last restore
            // undo this rotation.
            if (config.getFormatMode() == StickerConfig.FormatMode.oblique
                    && (!config.isFillWidth() || !config.isFillHeight())){
                canvas.rotate(45, stickerBounds.centerX(), stickerBounds.centerY());
            }
        }
        //绘制矩形框
        if (showControls && clear) {
            canvas.drawRect(stickerBounds, paint.getStrokePaint());
        }
        // The inner save isolates the canvas scale, so the scale icon below is drawn unscaled.
        canvas.save();
        float pScale = scale;
        canvas.scale(pScale, pScale);
        //绘制文字
        if (lines != null){
            for (TextLine line : lines) {
                // Coordinates are divided by pScale to cancel the canvas scale, so only the glyphs
                // grow: with scale 2 and left 100, x is 50, which lands at 100. The baseline is
                // multiplied first because it was measured at scale 1.
                canvas.drawText(line.text, contentBounds.left/pScale, (contentBounds.top+line.baseline*pScale)/pScale, paint.getFillPaint());
            }
        }
        canvas.restore();
        //绘制控件
        if (showControls && clear) {
            // 缩放按钮
            canvas.drawBitmap(scaleIcon, null, scaleIconBounds, null);
        }
        canvas.restore();
    }

    @Override
    public float getScaleRatio() {
        // Combines the config's scale with this sticker's own; without a config, only the
        // sticker's own scale counts.
        float ratio = 1f;
        if (config != null) {
            ratio = config.getScale();
        }
        ratio = scale*ratio;
        // Rounds to two decimals, e.g. 1.5 × 1.234 = 1.851 gives 1.85; Locale.US keeps a '.'
        // decimal mark that parseFloat accepts.
        return Float.parseFloat(String.format(Locale.US, "%.2f", ratio));
    }

    @Override
    public StickerItem copyTo(float left, float top) {
        // The copy shares the same lines list object, but both rectangles are new; it is created
        // without visible controls, and moveContent places its content at (left, top) and
        // positions its handles.
        TextSticker copy = new TextSticker(context, config, inputText);
        copy.displayText = displayText;
        copy.lines = lines;
        copy.lineCount = lineCount;
        copy.stickerBounds = new RectF(stickerBounds);
        copy.contentBounds = new RectF(contentBounds);
        copy.scale = scale;
        copy.initialWidth = initialWidth;
        copy.initialHeight = initialHeight;
        copy.showControls = false;
        copy.moveContent(left, top);
        return copy;
    }

    /**
     * 根据最大可布局宽度以及文本对文本进行换行处理。
     *
     * @param width 文本最大可布局宽度。
     * @see StaticLayout
     */
    public static StaticLayout buildStaticLayout(int width, String text, TextPaint paint) {
        // API 23 and up use the builder, while older versions use the constructor; both use
        // ALIGN_NORMAL and a line spacing multiplier of 1 with no extra spacing, and both include
        // font padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setIncludePad(true);
            builder.setLineSpacing(0, 1);
            return builder.build();
        } else {
            return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        }
    }

    /**
     * One laid-out line: its text and its baseline in unscaled pixels from the content top.
     */
    public static class TextLine{
        public String text;
        public float baseline;
    }

}
