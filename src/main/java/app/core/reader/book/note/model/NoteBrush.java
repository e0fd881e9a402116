package app.core.reader.book.note.model;

import android.graphics.Paint;

/**
 * The kind of pen a note is drawn with: a plain pen, or a highlighter that draws its colour see-
 * through with square ends.
 */
public class NoteBrush {

    public static final int TYPE_PEN = 0;
    public static final int TYPE_HIGHLIGHT = 1;

    public int type;

    public NoteBrush(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Makes this brush the brush of the style and sets up the style's paint for it.
     */
    public NoteBrush attach(NoteStyle style) {
        style.brush = this;
        apply(style.getPaint());
        return this;
    }

    public void apply(Paint paint) {
        if (type == TYPE_HIGHLIGHT) {
            paint.setAlpha(0x66);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            paint.setAlpha(0xFF);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
