package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;

import note.detail.NoteListAdapter2;

/**
 * One notebook row: check box for choice mode, icon, name and note count, a private mark, and the
 * share/move/edit/delete actions, which go to the delete-item listener.
 */
public class NoteBookItem extends LinearLayout implements View.OnClickListener {

    public View checkContainer;
    public CheckBox checkBox;
    public ImageView selectView;
    public ImageView selectedView;
    public View arrowView;
    public TextView numberView;
    public TextView nameView;
    public TextView privateView;
    public View shareView;
    public View moveView;
    public View editView;
    public View deleteView;
    public NoteBook noteBook;
    public NoteListAdapter2.NoteActionListener actionListener;

    public NoteBookItem(Context context) {
        this(context, null);
    }

    public NoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_note_book, this);
        checkContainer = findViewById(R.id.nb_check_container);
        checkBox = findViewById(R.id.nb_check_box);
        selectView = findViewById(R.id.nb_select);
        selectedView = findViewById(R.id.nb_selected);
        arrowView = findViewById(R.id.nb_arrow);
        numberView = findViewById(R.id.nb_number);
        nameView = findViewById(R.id.nb_name);
        privateView = findViewById(R.id.nb_private);
        shareView = findViewById(R.id.nb_share);
        moveView = findViewById(R.id.nb_move);
        editView = findViewById(R.id.nb_edit);
        deleteView = findViewById(R.id.nb_delete);
        shareView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    /**
     * Shows the notebook; the actions are reset to visible, so callers hide them after this.
     * Opened state 0 is a private notebook.
     */
    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
        if (noteBook == null) {
            return;
        }
        nameView.setText(noteBook.getName());
        numberView.setVisibility(View.VISIBLE);
        numberView.setText(getContext().getString(R.string.note_book_count, noteBook.getNumCount()));
        privateView.setVisibility(noteBook.getOpenedState() == 0 ? View.VISIBLE : View.GONE);
        setShowEditAndDelete(true);
        shareView.setVisibility(View.VISIBLE);
        moveView.setVisibility(View.VISIBLE);
    }

    public void setDeleteItemListener(NoteListAdapter2.NoteActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only looking: no action at all.
     */
    public void showReadOnly() {
        hideSystemActions();
    }

    /**
     * A notebook the user may not change (a system one): no edit or delete.
     */
    public void hideEditActions() {
        setShowEditAndDelete(false);
    }

    public void setShowEditAndDelete(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        editView.setVisibility(visibility);
        deleteView.setVisibility(visibility);
    }

    /**
     * Hides every action, sharing and moving included.
     */
    public void hideSystemActions() {
        setShowEditAndDelete(false);
        shareView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null || noteBook == null) {
            return;
        }
        if (v == shareView) {
            actionListener.onBookShare(noteBook);
        } else if (v == moveView) {
            actionListener.onBookMove(noteBook);
        } else if (v == editView) {
            actionListener.onBookEdit(noteBook);
        } else if (v == deleteView) {
            actionListener.onBookDelete(noteBook);
        }
    }
}
