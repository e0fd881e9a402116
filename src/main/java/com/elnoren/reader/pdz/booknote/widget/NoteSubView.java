package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import app.core.reader.book.note.model.NoteElement;

/**
 * The layer of a page on which its notes are drawn. Notes keep note coordinates; the note params
 * map them to this view (scale and offset) and to the page (ratio). checkedX/checkedY is the point
 * of the page the user last touched, where a new note is placed.
 */
public class NoteSubView extends View {

    public float checkedX;
    public float checkedY;
    public final NoteParams noteParams = new NoteParams();

    public NoteSubView(Context context) {
        super(context);
    }

    public NoteSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteParams getNoteParams() {
        return noteParams;
    }

    /**
     * Redraws the notes after the set of notes changed, together with the note view holding them.
     */
    public void refreshNotes() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).invalidate();
        }
        invalidate();
    }

    /**
     * Redraws the notes after one of them changed its look or place.
     */
    public void redrawNotes() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!(getParent() instanceof NoteView)) {
            return;
        }
        canvas.save();
        canvas.translate(noteParams.offsetX, noteParams.offsetY);
        canvas.scale(noteParams.getScale(), noteParams.getScale());
        for (NoteElement note : ((NoteView) getParent()).getNotes()) {
            note.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * How note coordinates map to this view: screen = note * scale + offset; ratio turns a point
     * of this view into a point of the page image.
     */
    public static class NoteParams {
        public float scale = 1f;
        public float offsetX;
        public float offsetY;
        public float ratio = 1f;

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }
}
