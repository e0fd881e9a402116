/*
 * Adapts a mixed list of shared notebooks and notes for a ListView, building one of two row kinds
 * per item. Callers pass the list with setItems, plus the fromNoteBook flag and a content listener
 * that getView hands to every note row. getItemViewType picks the row kind from the item's runtime
 * class, and getView recycles or creates the matching view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    public enum ViewType {
        NOTE_BOOK,
        NOTE_INFO
    }

    /**
     * The list is held as given and not watched, so after setItems or any change to it the caller
     * must call notifyDataSetChanged. Every entry must be a ShareNoteBook or a NoteInfo, because
     * getView casts anything that is not a ShareNoteBook to NoteInfo.
     */
    public List<Parcelable> items;
    public String uid;
    public boolean fromNoteBook = false;
    public ShareNoteItemView.ContentItemListener contentItemListener;

    public ShareNoteListAdapter(Context context) {
        this.uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void setContentItemListener(ShareNoteItemView.ContentItemListener listener) {
        contentItemListener = listener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView never calls getItem on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        final Parcelable item = getItem(position);
        // ShareNoteBook maps to ordinal 0 and anything else to 1. These values pick one of the two
        // recycled-view pools counted by getViewTypeCount.
        if (item instanceof ShareNoteBook) {
            return ViewType.NOTE_BOOK.ordinal();
        } else {
            return ViewType.NOTE_INFO.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        if (viewType == ViewType.NOTE_BOOK.ordinal()) {
            // The cast is safe because ListView only passes back a recycled view of the same type
            // this position reports.
            NoteBookItem item = (NoteBookItem) convertView;
            if (convertView == null) {
                item = new NoteBookItem(parent.getContext());
            }
            final ShareNoteBook noteBook = (ShareNoteBook) getItem(position);
            item.selectView.setVisibility(View.VISIBLE);
            item.setNoteBook(noteBook);
            return item;
        } else {
            ShareNoteItemView view = (ShareNoteItemView) convertView;
            if (view == null) {
                view = new ShareNoteItemView(parent.getContext());
            }
            view.setFromNoteBook(fromNoteBook);
            view.setNoteInfo((NoteInfo) getItem(position));
            view.setContentItemListener(contentItemListener);
            return view;
        }
    }
}
