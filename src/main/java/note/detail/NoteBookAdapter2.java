/*
 * Shows each NoteBook as a NoteBookItem row with the note count always hidden, a check mark only
 * on the row whose cid matches selectedCid, and an arrow only when the row's cid is non-empty.
 * setSelectedCid does not notify the list, so a changed mark appears only on the next redraw.
 */
package note.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.gartetor.R;

import app.common.adapter.BaseListAdapter;

import java.util.List;

public class NoteBookAdapter2 extends BaseListAdapter<NoteBook> {

    public Context context;
    public String selectedCid;

    public NoteBookAdapter2(Context context, List<NoteBook> dataList) {
        super(context, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the cast below assumes every convertView came from this adapter.
        // Every visibility is set on both branches, because a reused row keeps the state of its
        // previous book.
        if (convertView == null) {
            convertView = new NoteBookItem(context);
        }
        NoteBookItem noteBookItem = (NoteBookItem) convertView;
        NoteBook noteBook = getItem(position);
        noteBookItem.setNoteBook(noteBook);
        noteBookItem.numberView.setVisibility(View.GONE);   //不显示笔记数目

        if (isSameCid(selectedCid, noteBook.getCid())) {
            noteBookItem.selectedView.setVisibility(View.VISIBLE);
            noteBookItem.selectedView.setImageResource(R.drawable.iv_selected); //添加勾
        } else {
            noteBookItem.selectedView.setVisibility(View.GONE);    //不显示勾
        }

        //cid为空时不显示箭头
        if (TextUtils.isEmpty(noteBook.getCid())) {
            noteBookItem.arrowView.setVisibility(View.GONE);
        } else {
            noteBookItem.arrowView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setSelectedCid(String selectedCid) {
        this.selectedCid = selectedCid;
    }

    /**
     * Null and empty cids count as equal: with selectedCid null, a book whose cid is "" is marked.
     * Otherwise this is plain string equality, so "12" and "12" match and "12" and "" do not.
     */
    private boolean isSameCid(String cid1, String cid2) {
        if (TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2)) {
            return true;
        }
        if (TextUtils.equals(cid1, cid2)) {
            return true;
        }
        return false;
    }
}
