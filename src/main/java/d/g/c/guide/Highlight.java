/*
 * Plain holder pairing a RectF bounds with two int radii, x and y.
 */
package d.g.c.guide;

import android.graphics.RectF;

public class Highlight {

    public RectF bounds;
    public int radiusX;
    public int radiusY;

    public Highlight(RectF bounds, int radiusX, int radiusY) {
        this.bounds = bounds;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }
}
