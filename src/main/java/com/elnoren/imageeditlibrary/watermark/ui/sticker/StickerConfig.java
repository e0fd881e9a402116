/*
 * A mutable settings object for a single watermark sticker, holding its style (colour, font size,
 * alpha, shadow, bold, italic, spacing, font, layout), its placement (position, position mode,
 * start coordinates, measured width and height) and limits taken from the source image. Defaults
 * are set inline, so a new instance has position RightTop, mode P9, colour #999999, font size 34,
 * alpha 50 and horizontal format. Several pairs of accessors read or write the same field, so a
 * change through either name is seen through both. isFillWidth and isFillHeight compare the
 * measured size against the max size and are false while that max is 0.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;

public class StickerConfig {
    /**
     * 默认水印大小
     */
    public final static float DEFAULT_SCALE = 1F;
    /**
     * 默认边距
     */
    public final static int DEFAULT_MARGIN = 15;
    /**
     * 默认缩放比例
     */
    public final static float DEFAULT_SCALE_STEP = 0.15F;
    /**
     * 默认透明度
     */
    public final static int DEFAULT_ALPHA = 50;
    /**
     * 默认最大宽度
     */
    public final static int DEFAULT_MAX_WIDTH = 140;
    /**
     * 默认的字体
     */
    public final static float DEFAULT_TEXT_SIZE = 15F;
    /**
     * 默认最小文字
     */
    public final static float DEFAULT_MIN_TEXT_SIZE = 10F;


    public static final int DEFAULT_ITEM_WIDTH = 40;
    public static final int DEFAULT_ITEM_HEIGHT = 40;
    public boolean enabled;//是否显示水印
    /**
     * Starts from DEFAULT_SCALE, so changing that constant changes the starting scale.
     */
    public float scale = DEFAULT_SCALE;//水印缩放比例
    public Position position = Position.RightTop;
    public PosMode posMode = PosMode.P9;
    public String color = "#999999";//颜色
    /**
     * Starts at 34, set on its own and not taken from DEFAULT_TEXT_SIZE.
     */
    public int fontSize = 34;//字体
    /**
     * Written as the literal 50, not DEFAULT_ALPHA, so changing that constant leaves this starting
     * value as it is.
     */
    public int alpha = 50;//透明度
    public boolean shadow;//阴影
    public boolean bold;//粗体
    public boolean italic;//斜体
    public int spacing;//文字间距
    public FormatMode format = FormatMode.horizontal;//排列方式
    public WatermarkFont font;//水印字体

    /**
     * The position after the sticker has been moved; both coordinates are 0 until set.
     */
    public int startX;//移动x后坐标
    public int startY;//移动y后坐标
    /**
     * The measured sticker size, which isFillWidth and isFillHeight compare against maxWidth and
     * maxHeight.
     */
    public int width;
    public int height;

    public boolean imageMode;//图片水印
    public boolean tiled;//平铺
    /**
     * Whether tiling is offered at all; tiled only takes effect while this is true.
     */
    public boolean tileEnabled = true;
    public boolean formatModeEnabled;//是否可选排列方式
    public boolean rotatable = true;
    /**
     * Read back through getImageSize; it is 0 until setDefaultSize is called.
     */
    public int defaultSize;//图片水印的边长
    public int sourceWidth;//原图宽
    public int sourceHeight;//原图高
    /**
     * 0 means no limit has been set, and the fill checks then return false.
     */
    public int maxWidth;//水印最大宽度
    public int maxHeight;//水印最大高度

    /**
     * enabled and imageMode start out equal, so a config created with false is both disabled and
     * not in image mode; this class has no setter for either, though both are public fields.
     */
    public StickerConfig(boolean enabled) {
        this.enabled = enabled;
        // Callers pass whether this is an image watermark.
        this.imageMode = enabled;
    }

    public boolean isImageMode() {
        return imageMode;
    }

    /**
     * The font colour is the colour field; both names read and write it.
     */
    public String getFontColor() {
        return color;
    }

    public void setFontColor(String color) {
        this.color = color;
    }

    /**
     * Opacity is the alpha field in percent; both names read and write it.
     */
    public int getOpacity() {
        return alpha;
    }

    public void setOpacity(int opacity) {
        this.alpha = opacity;
    }

    public WatermarkFont getFontFamily() {
        return font;
    }

    public FormatMode getFormatMode() {
        return format;
    }

    public void setFormatMode(FormatMode format) {
        this.format = format;
    }

    public boolean isTiled() {
        return tiled;
    }

    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    /**
     * isTileEnabled and isTiledEnabled both return tileEnabled.
     */
    public boolean isTileEnabled() {
        return tileEnabled;
    }

    public boolean isTiledEnabled() {
        return tileEnabled;
    }

    /**
     * isFormatModeEnabled and isFormatEnabled both return formatModeEnabled, which starts false.
     */
    public boolean isFormatModeEnabled() {
        return formatModeEnabled;
    }

    public boolean isFormatEnabled() {
        return formatModeEnabled;
    }

    public void setFormatModeEnabled(boolean formatModeEnabled) {
        this.formatModeEnabled = formatModeEnabled;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    /**
     * Side of the square an image watermark is fitted into: the default size.
     */
    public int getImageSize() {
        return defaultSize;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    /**
     * Width of the source image, the base the sticker scale is measured against.
     */
    public float getBaseWidth() {
        // Returns the int sourceWidth widened to float; it is 0 until setSourceWidth is called.
        return sourceWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Whether the measured width has reached the max width.
     */
    public boolean isFillWidth() {
        // Example: with maxWidth 140 and width 150 this returns true; with maxWidth 0 it returns
        // false whatever the width is.
        return maxWidth > 0 && width >= maxWidth;
    }

    /**
     * Whether the measured height has reached the max height.
     */
    public boolean isFillHeight() {
        // Same check as isFillWidth, applied to height: maxHeight 0 always gives false.
        return maxHeight > 0 && height >= maxHeight;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public WatermarkFont getFont() {
        return font;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getWidth() {
        return width;
    }

    public int getStartY() {
        return startY;
    }

    public float getScale() {
        return scale;
    }

    public int getStartX() {
        return startX;
    }

    public PosMode getPosMode() {
        return posMode;
    }

    public Position getPosition() {
        return position;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return color;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * getFormat and getFormatMode return the same field, and setFormat and setFormatMode write it.
     */
    public FormatMode getFormat() {
        return format;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setPosMode(PosMode mode) {
        this.posMode = mode;
    }

    public void setBold(boolean bold) {
        this.bold=bold;
    }

    public void setItalic(boolean italic) {
        this.italic=italic;
    }

    public void setFont(WatermarkFont font) {
        this.font=font;
    }

    public void setColor(String color) {
        this.color=color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha=alpha;
    }

    public void setShadow(boolean shadow) {
        this.shadow=shadow;
    }

    public void setFormat(FormatMode format) {
        this.format=format;
    }

    /**
     * num holds the number in each constant's name: P0 is 0, P5 is 5 and P9 is 9; new configs use
     * P9.
     */
    public enum PosMode {
        P0(0), P5(5), P9(9);

        public int num;

        PosMode(int num) {
            this.num = num;
        }
    }

    /**
     * Each constant carries a short code that value() returns; for example, RightTop, the default,
     * gives "RT".
     */
    public enum Position {
        LeftTop("LT"), LeftBottom("LB"), RightTop("RT"),
        RightBottom("RB"), Top("TOP"), Bottom("BOTTOM"),
        Left("LEFT"), Right("RIGHT"), Center("CENTER");

        public String pos;

        Position(String pos) {
            this.pos = pos;
        }

        public String value() {
            return pos;
        }
    }

    /**
     * Only two layouts exist; horizontal is the default set in the format field.
     */
    public enum FormatMode {
        //横版
        horizontal,
        oblique,
    }
}
