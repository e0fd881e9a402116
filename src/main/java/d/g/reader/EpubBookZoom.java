package d.g.reader;

/**
 * The text level of an epub book within the levels the reader offers; each zoom step moves one
 * level.
 */
public class EpubBookZoom {

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 7;

    private int level;

    public EpubBookZoom(int level) {
        this.level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    public int getLevel() {
        return level;
    }

    public boolean canZoomIn() {
        return level < MAX_LEVEL;
    }

    public boolean canZoomOut() {
        return level > MIN_LEVEL;
    }
}
