/*
 * Binds the tip row of a note detail list. The provider claims view type 900 with its own layout,
 * and convert takes the NoteInfo out of the NoteDetailHeader item to show its update text, hiding
 * the text view when that text is empty.
 */
package note.detail;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;

import app.util2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteBodyTip extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public LayoutInflater inflater;

    @Override
    public int viewType() {
        return 900;
    }

    @Override
    public int layout() {
        return R.layout.view_note_body_tip;
    }
    @Override
    public void convert(BaseViewHolder helper, Parcelable item,int pos) {
        // Only NoteDetailHeader items may map to this view type; any other Parcelable fails this
        // cast.
        NoteDetailHeader  header= (NoteDetailHeader)item;
        NoteInfo  note = header.getmNote();
        bindUpdateText(note,helper);
    }

    public void bindUpdateText(NoteInfo noteInfo, BaseViewHolder holder) {
        // A header without a note leaves the row as it was inflated.
        if (noteInfo == null) {
            return;
        }
        TextView tvTopicEditTip = (TextView) holder.getView(R.id.TvTopicEditTip);
        if (StringUtils3.isEmpty(noteInfo.getUpdateText())) {
            tvTopicEditTip.setVisibility(View.GONE);
        } else {
            tvTopicEditTip.setText(noteInfo.getUpdateText());
            tvTopicEditTip.setVisibility(View.VISIBLE);
        }
    }

}
