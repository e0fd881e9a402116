/*
 * Bitmap note placed with its top-left corner at startPoint; it leaves the stroke path empty and
 * derives bounds, hit area, screen rectangle and export box from startPoint and the bitmap size,
 * exporting with type Note and its text content.
 */
package note.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.reader.book.note.data.NoteData;

public class NoteImageShape extends AbstractNoteShape {

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void undoMove(float dx, float dy) {
        move(-dx, -dy);
    }

    @Override
    public void move(float dx, float dy) {
        // Only startPoint moves; getBounds then rebuilds bounds from it, and the path is left
        // untouched.
        startPoint.x += dx;
        startPoint.y += dy;
        getBounds();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        getBounds();
        return bounds.contains(x, y);
    }


    @Override
    public void startShape(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
        // Storing startPoint in points lets createPath restore the position later from the first
        // entry.
        points.add(startPoint);
    }

    @Override
    public void finishShape(float x, float y) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Bitmap bitmap = getBitmap();
        canvas.drawBitmap(bitmap, startPoint.x, startPoint.y, null);
        canvas.restore();
    }

    @Override
    public Rect getRect() {
        // getBounds already adds 10 units of padding, so none is added here before mapping to the
        // screen.
        getBounds();
        Rect rect = new Rect();
        rect.left = (int) toScreenX(bounds.left);
        rect.top = (int) toScreenY(bounds.top);
        rect.right = (int) toScreenX(bounds.right);
        rect.bottom = (int) toScreenY(bounds.bottom);
        return rect;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public NoteData toData() {
        NoteData noteData = super.toData();
        noteData.type = "Note";
        noteData.content = content;
        noteData.contentType = 0;
        // Replaces the padded bounds set by the superclass with the bare bitmap box; this needs a
        // non-null bitmap.
        noteData.leftTop.x = startPoint.x;
        noteData.leftTop.y = startPoint.y;
        noteData.rightBottom.x = startPoint.x + bitmap.getWidth();
        noteData.rightBottom.y = startPoint.y + bitmap.getHeight();
        return noteData;
    }

    @Override
    public Path createPath() {
        startPoint = points.get(0);
        return new Path();
    }

    @Override
    public RectF getBounds() {
        if (bitmap != null) {
            // Start (100,200) and a 40x30 bitmap give (90,190,150,240); with no bitmap the earlier
            // bounds are returned unchanged.
            bounds = new RectF(startPoint.x - 10, startPoint.y - 10, startPoint.x + bitmap.getWidth() + 10, startPoint.y + bitmap.getHeight() + 10);
        }
        return bounds;
    }

    private int getHalfWidth() {
        return bitmap != null ? bitmap.getWidth() / 2 : 10;
    }

    @Override
    public void updateShape(float x1, float y1, float x2, float y2) {

    }
}
