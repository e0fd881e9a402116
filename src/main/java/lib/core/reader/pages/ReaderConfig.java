package lib.core.reader.pages;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.util.FontUtil;

/**
 * How epub pages are laid out and drawn: the style (theme; 3 is night), the text level, the
 * brightness in percent, the chosen fonts and their files, the page style (see PageMode), the
 * screen density, the page size and the text area of the page.
 */
public class ReaderConfig {

    private int style;
    private int textLevel;
    private int brightness;
    private String fontIdZh;
    private String fontIdEn;
    private String typefaceZh;
    private String typefaceEn;
    private int pageStyle;
    private float density;
    private int pageWidth;
    private int pageHeight;
    private Rect pageRect = new Rect();
    private int backgroundColor = DEFAULT_BACKGROUNDS[0];
    private int textColor = DEFAULT_TEXT_COLORS[0];

    /** page background and text colour of each style: day, sepia, green, night */
    public static final int[] DEFAULT_BACKGROUNDS = {0xFFFFFFFF, 0xFFF6EFDC, 0xFFDCEDD8, 0xFF1E1E1E};
    public static final int[] DEFAULT_TEXT_COLORS = {0xFF333333, 0xFF4A3B28, 0xFF2E3B2C, 0xFF8A8A8A};

    public static int getDefaultBackgroundColor(Context context, int style) {
        return DEFAULT_BACKGROUNDS[style >= 0 && style < DEFAULT_BACKGROUNDS.length ? style : 0];
    }

    public static int getDefaultTextColor(Context context, int style) {
        return DEFAULT_TEXT_COLORS[style >= 0 && style < DEFAULT_TEXT_COLORS.length ? style : 0];
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The font file Chinese text is laid out with: the system's default Chinese font. The style
     * does not change the font.
     */
    public static String resolveTypefaceZh(Context context, int style) {
        return FontUtil.getFontPath(context, FontUtil.Language.ZH);
    }

    /**
     * The font file other text is laid out with: the system's default English font, or the Chinese
     * one when there is none.
     */
    public static String resolveTypefaceEn(Context context, int style) {
        String path = FontUtil.getFontPath(context, FontUtil.Language.EN);
        return path != null ? path : resolveTypefaceZh(context, style);
    }

    public ReaderConfig copy() {
        ReaderConfig config = new ReaderConfig();
        config.style = style;
        config.textLevel = textLevel;
        config.brightness = brightness;
        config.fontIdZh = fontIdZh;
        config.fontIdEn = fontIdEn;
        config.typefaceZh = typefaceZh;
        config.typefaceEn = typefaceEn;
        config.pageStyle = pageStyle;
        config.density = density;
        config.pageWidth = pageWidth;
        config.pageHeight = pageHeight;
        config.pageRect = new Rect(pageRect);
        config.backgroundColor = backgroundColor;
        config.textColor = textColor;
        return config;
    }

    /**
     * True when going from a to b changes where text falls on the pages, so the book must be laid
     * out again: text level, fonts or page size.
     */
    public static boolean needsRelayout(ReaderConfig a, ReaderConfig b) {
        return a.textLevel != b.textLevel || !same(a.typefaceZh, b.typefaceZh)
                || !same(a.typefaceEn, b.typefaceEn) || a.pageWidth != b.pageWidth
                || a.pageHeight != b.pageHeight || !a.pageRect.equals(b.pageRect);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontIdZh() {
        return fontIdZh;
    }

    public void setFontIdZh(String fontIdZh) {
        this.fontIdZh = fontIdZh;
    }

    public String getFontIdEn() {
        return fontIdEn;
    }

    public void setFontIdEn(String fontIdEn) {
        this.fontIdEn = fontIdEn;
    }

    public String getTypefaceZh() {
        return typefaceZh;
    }

    public void setTypefaceZh(String typefaceZh) {
        this.typefaceZh = typefaceZh;
    }

    public String getTypefaceEn() {
        return typefaceEn;
    }

    public void setTypefaceEn(String typefaceEn) {
        this.typefaceEn = typefaceEn;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public Rect getPageRect() {
        return pageRect;
    }

    public void setPageRect(Rect pageRect) {
        this.pageRect = pageRect;
    }
}
