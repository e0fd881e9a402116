/*
 * Base for editable note shapes drawn over a page: it keeps one stroke path with cached bounds,
 * the recorded points, start and end points, and the style, brush, label and text of a note.
 * Subclasses build a shape by calling startShape, then updateShape while dragging, then
 * finishShape, and can later rebuild the path from points through createPath. Drawing, hit
 * testing, moving and export all share the path and bounds. The attached NoteSubView supplies the
 * scale, offsets and ratio that map note coordinates to the screen and to saved data.
 */
package note.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;
import com.elnoren.reader.pdz.booknote.widget.NoteView;

import app.core.reader.book.note.data.NoteData;
import app.core.reader.book.note.model.EditableNote;
import app.core.reader.book.note.model.NoteBrush;
import app.core.reader.book.note.model.NoteElement;
import app.core.reader.book.note.model.NoteStyle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNoteShape implements NoteElement, EditableNote {

    /**
     * Must be set through setStyle before setSize, setBrush, draw or toData, since each of them
     * dereferences it.
     */
    public NoteStyle style;
    public NoteBrush brush;
    public float size;
    public PointF endPoint;
    public PointF startPoint;
    /**
     * Needed by toScreenX, toScreenY, refresh, invalidateView and toData, which read its note
     * params or call it without a null check.
     */
    public NoteSubView view;
    public boolean selected;
    public Bitmap bitmap = null;
    public String content = "";
    public Path path;
    /**
     * Box around path in note coordinates, recomputed by computeBounds after path changes, and
     * padded for hit and screen rectangles.
     */
    public RectF bounds;
    public String label = "";
    public List<PointF> points = new ArrayList<>();

    public AbstractNoteShape() {
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        path = new Path();
        bounds = new RectF();
    }

    @Override
    public void setView(NoteSubView view) {
        this.view = view;
    }

    @Override
    public void move(float dx, float dy) {
        // Recomputing bounds right after the offset keeps hit tests and getRect in step with the
        // moved path.
        path.offset(dx, dy);
        path.computeBounds(bounds, true);
    }

    public abstract void updateShape(float x, float y, float ax, float ay);

    public abstract void startShape(float x, float y);

    public abstract void finishShape(float x, float y);

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
        this.style.setSize(size);
    }

    @Override
    public Path getPath() {
        return path;
    }

    public void onSelected(boolean sel){

    }

    @Override
    public void draw(Canvas canvas) {
        // The style learns the selection state before its paint is used, and the stroke width is
        // copied from the style size on each draw.
        canvas.save();
        style.setSelected(isSelected());
        style.getPaint().setStrokeWidth(style.getSize());
        canvas.drawPath(path, style.getPaint());
        canvas.restore();
    }

    @Override
    public Rect getRect() {
        // Padding of 10 is added before scaling, so on screen it grows with scale: left 50, scale
        // 2 and offsetX 30 give (40 * 2) + 30 = 110.
        Rect rect = new Rect();
        rect.left = (int) toScreenX(bounds.left - 10);
        rect.top = (int) toScreenY(bounds.top - 10);
        rect.right = (int) toScreenX(bounds.right + 10);
        rect.bottom = (int) toScreenY(bounds.bottom + 10);
        return rect;
    }

    @Override
    public NoteStyle getStyle() {
        return style;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        path.computeBounds(bounds, true);
        return bounds.contains(x, y);
    }

    @Override
    public void setStyle(NoteStyle style) {
        // Keeps whatever attach returns rather than the argument itself.
        this.style = style.attach(this);
    }

    @Override
    public void setBrush(NoteBrush brush) {
        // Attaches to the current style, so setStyle has to run first.
        this.brush = brush.attach(this.style);
    }

    @Override
    public NoteData toData() {
        NoteData noteData = new NoteData();
        // The view position is scaled by ratio and truncated: checkedX 120.7 with ratio 1.5 gives
        // 181.05, saved as "181".
        noteData.posX = String.valueOf((int) (view.checkedX * view.getNoteParams().ratio));
        noteData.posY = String.valueOf((int) (view.checkedY * view.getNoteParams().ratio));
        noteData.color = getStyle().getColor();
        noteData.size = getStyle().getSize();
        noteData.brushType = getStyle().getBrush().getType();
        // Image shapes take their box from the bitmap-based getBounds, since their path stays
        // empty; other shapes measure the path.
        if (this instanceof NoteImageShape) {
            bounds = getBounds();
        } else {
            path.computeBounds(bounds, true);
        }
        noteData.leftTop.x = bounds.left;
        noteData.leftTop.y = bounds.top;
        noteData.rightBottom.x = bounds.right;
        noteData.rightBottom.y = bounds.bottom;
        noteData.label = label;
        return noteData;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public void setPath(Path path) {
        // The given path is copied into this shape's own path object, so later changes to the
        // argument do not reach this shape.
        this.path.reset();
        this.path.addPath(path);
        this.path.computeBounds(bounds, true);
    }

    @Override
    public NoteBrush getBrush() {
        // Falls back to the brush held by the style when none was set, and caches it.
        if (this.brush == null) {
            this.brush = this.style.getBrush();
        }
        return brush;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public float toScreenX(float x) {
        // Maps a note x to the screen as x * scale + offsetX; toScreenY does the same with
        // offsetY.
        return x * view.getNoteParams().getScale() + view.getNoteParams().offsetX;
    }

    @Override
    public float toScreenY(float y) {
        return y * view.getNoteParams().getScale() + view.getNoteParams().offsetY;
    }

    public abstract Path createPath();

    @Override
    public void refresh() {
        view.refreshNotes();
    }

    @Override
    public void addToView() {
        // Does nothing when there is no view or the view has no parent; otherwise the parent must
        // be a NoteView for the cast.
        if (view != null && view.getParent() != null) {
            ((NoteView) view.getParent()).addNote(this);
        }
    }

    @Override
    public void invalidateView() {
        view.redrawNotes();
    }

    @Override
    public void removeFromView() {
        if (view != null && view.getParent() != null) {
            ((NoteView) view.getParent()).removeNote(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String mLabel) {
        this.label = mLabel;
    }
}
