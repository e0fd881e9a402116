package app.core.course.meeting.render;

/**
 * The format of the captured frames: their size in pixels and the screen density they were taken at.
 */
public class FormatInfo {
    public final int width;
    public final int height;
    public final int densityDpi;

    public FormatInfo(int width, int height, int densityDpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
    }

    @Override
    public String toString() {
        return "FormatInfo{" + width + "x" + height + ", dpi=" + densityDpi + "}";
    }
}
