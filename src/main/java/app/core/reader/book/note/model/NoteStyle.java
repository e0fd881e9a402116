package app.core.reader.book.note.model;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Colour, stroke size and brush of a note, with the paint it is drawn with. A note gets its own
 * copy through attach, so changing one note's style leaves the others as they are. A selected note
 * is drawn dashed.
 */
public class NoteStyle {

    public int color;
    public float size;
    public boolean selected;
    public NoteBrush brush;
    public NoteElement element;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NoteStyle(int color, float size, NoteBrush brush) {
        this.color = color;
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        if (brush != null) {
            brush.attach(this);
        }
    }

    /**
     * A copy of this style for the given note.
     */
    public NoteStyle attach(NoteElement element) {
        NoteStyle style = new NoteStyle(color, size, brush != null ? new NoteBrush(brush.getType()) : null);
        style.element = element;
        return style;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        if (brush != null) {
            brush.apply(paint);
        }
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
        paint.setStrokeWidth(size);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        paint.setPathEffect(selected ? new DashPathEffect(new float[]{size * 2, size * 2}, 0) : null);
    }

    public NoteBrush getBrush() {
        return brush;
    }

    public Paint getPaint() {
        return paint;
    }
}
