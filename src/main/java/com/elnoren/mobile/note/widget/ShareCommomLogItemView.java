package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.note.NoteInfo;

/**
 * A row of the common log list: a shared note row that binds its log on refresh(), once the log
 * and the listener are both set.
 */
public class ShareCommomLogItemView extends ShareNoteItemView {

    public ShareCommomLogItemView(Context context) {
        this(context, null);
    }

    public ShareCommomLogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a log's notebook is the log book itself, so it is not shown
        setFromNoteBook(true);
    }

    @Override
    public void setNoteInfo(NoteInfo info) {
        this.noteInfo = info;
    }

    /**
     * Shows the log set by setNoteInfo.
     */
    public void refresh() {
        super.setNoteInfo(noteInfo);
    }
}
