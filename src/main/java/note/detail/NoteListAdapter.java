/*
 * ListView adapter that shows each Note's title and description from its EditorData. It reuses
 * rows through a ViewHolder stored in the row's tag.
 */
package note.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {

    public List<Note> notes;

    public NoteListAdapter(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem, which does not check for null, is never asked
        // for a position.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Note getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Recycled rows carry the holder
        // set in their tag here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_html, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(getItem(position), holder);
        return convertView;
    }

    private void bindViewHolder(Note note, ViewHolder holder) {
        EditorData editorData = note.getEditorData();
        String title = editorData.getTitle();
        // A null or empty title shows "无标题" instead. The description is shown as given, with no
        // fallback.
        if (TextUtils.isEmpty(title)) {
            title = "无标题";
        }
        holder.titleView.setText(title);
        holder.describeView.setText(editorData.getDescribe());
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView describeView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.tvTitle);
            describeView = view.findViewById(R.id.tvContent);
        }
    }
}
