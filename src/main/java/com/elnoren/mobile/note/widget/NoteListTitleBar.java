package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteGroup;

/**
 * Title bar of a note list: the title in the middle and an action button (create) on the
 * right. The title shows the name of the selected note group; a listener hears when another
 * group is selected.
 */
public class NoteListTitleBar extends RelativeLayout {

    public interface TitleBarListener {
        void onNoteGroupSelected(NoteGroup group);
    }

    public TextView titleView;
    public ImageView actionView;
    public NoteGroup selNoteGroup;
    public NoteGroup lastNoteGroup;
    public TitleBarListener noteGroupListener;
    public CharSequence defaultTitle;

    public NoteListTitleBar(Context context) {
        this(context, null);
    }

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleView, titleParams);

        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams actionParams = new LayoutParams(height, height);
        actionParams.addRule(ALIGN_PARENT_RIGHT);
        addView(actionView, actionParams);
    }

    public void setNoteGroupListener(TitleBarListener listener) {
        this.noteGroupListener = listener;
    }

    public void setTitle(CharSequence title) {
        defaultTitle = title;
        refresh();
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    public NoteGroup getLastNoteGroup() {
        return lastNoteGroup;
    }

    /**
     * Makes group the selected one, shows its name and tells the listener.
     */
    public void setSelNoteGroup(NoteGroup group) {
        lastNoteGroup = selNoteGroup;
        selNoteGroup = group;
        refresh();
        if (noteGroupListener != null && group != null) {
            noteGroupListener.onNoteGroupSelected(group);
        }
    }

    /**
     * Shows the name of the selected group, or the plain title when none is selected.
     */
    public void refresh() {
        if (selNoteGroup != null && !TextUtils.isEmpty(selNoteGroup.getName())) {
            titleView.setText(selNoteGroup.getName());
        } else {
            titleView.setText(defaultTitle);
        }
    }

    public void setTitleBackgroundColor(int resId) {
        setBackgroundResource(resId);
    }
}
