/*
 * Adapts a list of Note drafts to ViewSummaryItem rows. On every bind it pushes the adapter-wide
 * settings into the row: choice mode, from code, search keyword and delete listener. The setters
 * only store values, and these take effect when the list next redraws its rows.
 */
package app.course.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.widget.ViewSummaryItem;

import java.util.ArrayList;
import java.util.List;

public class SummaryDraftAdapter extends BaseAdapter {
    /**
     * getCount and getItem read this list directly, so it must be non-null. The constructor and
     * setNotes keep the caller's list object itself, so the caller's later changes to it show up
     * after notifyDataSetChanged.
     */
    public List<Note> notes = new ArrayList<>();
    public Context context;
    public int from;
    public String keyword;
    public boolean choiceMode = false;

    public ViewSummaryItem.DeleteItemListener deleteListener;

    public SummaryDraftAdapter(Context context, List<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a note's id changes when rows before it are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //这里的position是行号，而不是id
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Note item = (Note) getItem(position);
        // Every row is a ViewSummaryItem, so any recycled view can be cast and reused.
        if (convertView == null) {
            convertView = new ViewSummaryItem(context);
        }
        bindItem((ViewSummaryItem) convertView, item);
        return convertView;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * All settings are reapplied on each bind because a recycled row still carries the values of
     * the note it showed before.
     */
    private void bindItem(ViewSummaryItem viewItem, Note note) {
        viewItem.setChoiceModel(choiceMode);
        viewItem.setFrom(from);
        viewItem.setKeyword(keyword);
        viewItem.setNote(note);
        viewItem.setDeleteItemListener(deleteListener);
    }

    public void setDeleteListener(ViewSummaryItem.DeleteItemListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
