package app.core.reader.common;

/**
 * The reading settings of the open book: read mode (0 normal, 1 night), page mode, screen close
 * mode (0 to 3, or 100 for never) and lightness (0 to 255).
 */
public class BookReaderSettings {

    private int readMode;
    private int pageMode;
    private int screenCloseMode;
    private int lightness;

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getScreenCloseMode() {
        return screenCloseMode;
    }

    public void setScreenCloseMode(int screenCloseMode) {
        this.screenCloseMode = screenCloseMode;
    }

    public int getLightness() {
        return lightness;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }
}
