/*
 * Axis-aligned highlight rectangle spanning the press point and the current pointer, rebuilt on
 * every drag and exported with type HighLight; hit testing uses the inherited bounds with no
 * margin.
 */
package note.shape;

import android.graphics.Path;

import app.core.reader.book.note.data.NoteData;

public class HighLightRectShape extends AbstractNoteShape {

    @Override
    public void updateShape(float lastX, float lastY, float x, float y) {
        // to avoid drawing some points at very
        // beginning,add this judge is useful
        if (Math.abs(startPoint.x - x) < 2 && Math.abs(startPoint.y - y) < 2) {
            return;
        }
        path.reset();
        // The four branches order the corners so addRect gets left no greater than right and top
        // no greater than bottom in every drag direction: start (100,100) dragged to (60,140)
        // gives the rect (60,100,100,140).
        if (startPoint.x < x) {
            if (startPoint.y < y) {
                path.addRect(startPoint.x, startPoint.y, x, y,
                        Path.Direction.CCW);
            } else {
                path.addRect(startPoint.x, y, x, startPoint.y,
                        Path.Direction.CCW);
            }
        } else {
            if (startPoint.y < y) {
                path.addRect(x, startPoint.y, startPoint.x, y,
                        Path.Direction.CCW);
            } else {
                path.addRect(x, y, startPoint.x, startPoint.y,
                        Path.Direction.CCW);
            }
        }
        endPoint.x = x;
        endPoint.y = y;
        // endPoint goes into the list only when it holds exactly one entry, so it is added once
        // and later drags update the same object.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }

    @Override
    public void move(float dx, float dy) {
        // Offsetting the path alone would leave the corner points behind, and createPath rebuilds
        // from those corners.
        super.move(dx, dy);
        startPoint.x += dx;
        startPoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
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
        noteData.type = "HighLight";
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
        Path rectShape = new Path();
        // At least two stored points are required, or get(1) throws; the corners are ordered the
        // same way as during dragging, and the fields are rebound to the list entries so later
        // moves update them.
        startPoint = points.get(0);
        endPoint = points.get(1);
        if (startPoint.x < endPoint.x) {
            if (startPoint.y < endPoint.y) {
                rectShape.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                        Path.Direction.CCW);
            } else {
                rectShape.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y,
                        Path.Direction.CCW);
            }
        } else {
            if (startPoint.y < endPoint.y) {
                rectShape.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y,
                        Path.Direction.CCW);
            } else {
                rectShape.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y,
                        Path.Direction.CCW);
            }
        }
        return rectShape;
    }
}
