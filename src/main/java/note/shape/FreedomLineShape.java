/*
 * Freehand stroke that smooths pointer samples into quadratic curves, keeps every sample so
 * createPath can rebuild the same curve, and exports the samples with its NoteData.
 */
package note.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.reader.book.note.data.NoteData;

public class FreedomLineShape extends AbstractNoteShape {

    @Override
    public void updateShape(float lastX, float lastY, float x, float y) {
        // Each segment uses the previous point as control and ends halfway to the new point: from
        // (0,0) to (10,4) the curve ends at (5,2).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        points.add(new PointF(x, y));
        path.computeBounds(bounds, true);
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        // Offsetting only the path would leave the samples at old coordinates, so they are shifted
        // too, keeping createPath and toData in step with the drawn stroke.
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        path.computeBounds(bounds, true);
        RectF rectF = new RectF(bounds);
        // A 10-unit margin on each side makes thin strokes easier to hit.
        rectF.left -= 10;
        rectF.top -= 10;
        rectF.right += 10;
        rectF.bottom += 10;
        return rectF.contains(x, y);
    }


    @Override
    public void startShape(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public void finishShape(float x, float y) {
        // The start point is inserted first, before the stroke points.
        points.add(0, startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public NoteData toData() {
        NoteData noteData = super.toData();
        noteData.type = "FreedomLine";
        // Assigns the live list, not a copy, so later moves also change the points this NoteData
        // holds.
        noteData.points = points;
        return noteData;
    }

    @Override
    public void undoMove(float dx, float dy) {
        move(-dx, -dy);
    }

    @Override
    public Path createPath() {
        if (points == null || points.isEmpty()) {
            return null;
        }
        Path freedomLine = new Path();
        PointF startPoint = points.get(0);
        float lastX = startPoint.x;
        float lastY = startPoint.y;
        freedomLine.moveTo(lastX, lastY);
        for (int i = 1; i < points.size(); ++i) {
            PointF point = points.get(i);
            float x = point.x;
            float y = point.y;
            freedomLine.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        return freedomLine;
    }
}
