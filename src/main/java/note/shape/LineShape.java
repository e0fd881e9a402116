/*
 * Straight line note drawn from the press point, snapped to horizontal or vertical while dragging
 * and exported with type Line; hit tests use bounds widened by 20 units on each side.
 */
package note.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.core.reader.book.note.data.NoteData;

public class LineShape extends AbstractNoteShape {

    @Override
    public void updateShape(float lastX, float lastY, float x, float y) {
        // to avoid drawing some points at very
        // beginning,add this judge is useful
        if (Math.abs(startPoint.x - x) < 2 && Math.abs(startPoint.y - y) < 2) {
            return;
        }
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);

        float dx = Math.abs(x - startPoint.x);
        float dy = Math.abs(y - startPoint.y);

        // snap the line to horizontal or vertical
        if (dy == 0) {
            y = startPoint.y;
        } else {
            float rate = dy / dx;
            if (rate < 1) {
                y = startPoint.y;
            } else if (dx == 0 || rate > 1) {
                x = startPoint.x;
            } else {
                x = startPoint.x;
            }
        }
        path.lineTo(x, y);
        endPoint.x = x;
        endPoint.y = y;
        // Adding only when the list holds one entry stores endPoint once; later drags mutate that
        // same object in place.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        startPoint.x += dx;
        startPoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        path.computeBounds(bounds, true);
        RectF rectF = new RectF(bounds);
        rectF.left -= 20;
        rectF.top -= 20;
        rectF.right += 20;
        rectF.bottom += 20;
        return rectF.contains(x, y);
    }


    @Override
    public void startShape(float x, float y) {
        path.moveTo(x,y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public void finishShape(float x, float y) {
        points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public NoteData toData() {
        NoteData noteData = super.toData();
        noteData.type = "Line";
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
        Path lineShape = new Path();
        // Requires two stored points, else get(1) throws; binding the fields to the list entries
        // makes move shift the saved points as well.
        startPoint = points.get(0);
        endPoint = points.get(1);
        lineShape.moveTo(startPoint.x, startPoint.y);
        lineShape.lineTo(endPoint.x, endPoint.y);
        return lineShape;
    }
}
