package note.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;

import app.common.adapter.BaseListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folders to move notes and notebooks into. The disabled map holds the cids that cannot take
 * the move: the folders the moved books already are in (true) and the moved books themselves
 * (false), which also cannot be opened, so no book goes into itself. Such rows are dimmed.
 */
public class NoteBookAdapter extends BaseListAdapter<NoteBook> {

    public interface NoteBookAdapterListener {
        void onBookOpen(NoteBook book);
    }

    public Context context;
    public Map<String, Boolean> disabledMap = new HashMap<>();
    public NoteBookAdapterListener listener;

    public NoteBookAdapter(Context context, List<NoteBook> dataList) {
        super(context, dataList);
        this.context = context;
    }

    public void setListener(NoteBookAdapterListener listener) {
        this.listener = listener;
    }

    public void setDisabledMap(Map<String, Boolean> disabledMap) {
        this.disabledMap = disabledMap == null ? new HashMap<String, Boolean>() : disabledMap;
    }

    private static String keyOf(NoteBook book) {
        return book.getCid() == null ? "" : book.getCid();
    }

    public boolean canMoveTo(NoteBook book) {
        return book != null && !disabledMap.containsKey(keyOf(book));
    }

    /**
     * A folder can be opened when it has a cid and is not one of the books being moved.
     */
    public boolean canOpen(NoteBook book) {
        return !TextUtils.isEmpty(book.getCid()) && !Boolean.FALSE.equals(disabledMap.get(keyOf(book)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new NoteBookItem(context);
        }
        NoteBookItem noteBookItem = (NoteBookItem) convertView;
        final NoteBook noteBook = getItem(position);
        noteBookItem.setNoteBook(noteBook);
        noteBookItem.numberView.setVisibility(View.GONE);
        noteBookItem.selectedView.setVisibility(View.GONE);
        noteBookItem.setAlpha(canMoveTo(noteBook) ? 1f : 0.4f);
        if (canOpen(noteBook)) {
            noteBookItem.arrowView.setVisibility(View.VISIBLE);
            noteBookItem.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookOpen(noteBook);
                    }
                }
            });
        } else {
            noteBookItem.arrowView.setVisibility(View.GONE);
            noteBookItem.arrowView.setOnClickListener(null);
        }
        return convertView;
    }
}
