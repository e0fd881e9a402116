/*
 * Pairs a drawing path with the paint used to stroke it. Both references are fixed at
 * construction, but the objects themselves stay mutable.
 */
package app.imageedit.ui;

import android.graphics.Paint;
import android.graphics.Path;

public class StrokePath {
    public final Paint paint;
    public final Path path;

    public StrokePath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }
}
