package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.core.reader.book.note.model.NoteElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the notes of a page; its NoteSubView children draw them.
 */
public class NoteView extends FrameLayout {

    public final List<NoteElement> notes = new ArrayList<>();

    public NoteView(Context context) {
        super(context);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<NoteElement> getNotes() {
        return notes;
    }

    public void addNote(NoteElement note) {
        if (!notes.contains(note)) {
            notes.add(note);
        }
        redrawChildren();
    }

    public void removeNote(NoteElement note) {
        notes.remove(note);
        redrawChildren();
    }

    private void redrawChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteSubView) {
                child.invalidate();
            }
        }
        invalidate();
    }
}
