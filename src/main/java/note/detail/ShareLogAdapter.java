/*
 * ListView adapter that shows each item as a ShareCommomLogItemView, bound to that item's NoteInfo
 * and to the shared content listener.
 */
package note.detail;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ShareCommomLogItemView;
import com.elnoren.mobile.note.widget.ShareNoteItemView;

import java.util.List;

public class ShareLogAdapter extends BaseAdapter {
    public List<Parcelable> items;
    public ShareNoteItemView.ContentItemListener contentListener;

    public ShareLogAdapter(Context context) {
    }

    /**
     * The list is kept by reference. Call notifyDataSetChanged after replacing it so the ListView
     * reads the new items.
     */
    public void setItems(List<Parcelable> Items) {
        this.items = Items;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareCommomLogItemView view;
        // Every item is cast to NoteInfo. The list given to setItems must hold only NoteInfo
        // instances, or getView throws ClassCastException.
        NoteInfo noteInfo = (NoteInfo) getItem(position);
        // A recycled view is reused only if it is already a ShareCommomLogItemView. Any other view
        // is replaced by a new one.
        if (convertView == null || !(convertView instanceof ShareCommomLogItemView)) {
            view = new ShareCommomLogItemView(parent.getContext());
        } else {
            view = (ShareCommomLogItemView) convertView;
        }
        view.setNoteInfo(noteInfo);
        view.setContentItemListener(contentListener);
        view.refresh();
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setContentItemListener(ShareNoteItemView.ContentItemListener contentListener) {
        this.contentListener = contentListener;
    }
}
