package app.common.reader.core.model;

import android.content.res.Resources;

/**
 * The geometry the pdz pages are shown with: the display width, the width of the page images, the
 * display cutout height, the current zoom scale and a scale saved to come back to after a
 * rotation.
 */
public class UriPathResolver {

    private static UriPathResolver instance;

    private float scale = 1f;
    private float savedScale;
    private int cutoutSize;
    private int pageWidth;

    public static synchronized UriPathResolver getInstance() {
        if (instance == null) {
            instance = new UriPathResolver();
        }
        return instance;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void saveScale(float scale) {
        this.savedScale = scale;
    }

    public float getSavedScale() {
        return savedScale;
    }

    public int getCutoutSize() {
        return cutoutSize;
    }

    public void setCutoutSize(int cutoutSize) {
        this.cutoutSize = cutoutSize;
    }

    public int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The width of the page images; the display width until a page was loaded.
     */
    public int getPageWidth() {
        return pageWidth > 0 ? pageWidth : getDisplayWidth();
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }
}
