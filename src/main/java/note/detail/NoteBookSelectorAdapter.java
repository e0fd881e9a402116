package note.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;

import java.util.List;

/**
 * Notebook rows of the notebook picker: the selected notebook is ticked, and the arrow of a
 * notebook opens a picker for the notebooks inside it through the FilterListener.
 */
public class NoteBookSelectorAdapter extends NoteBookAdapter2 {

    public interface FilterListener {
        void openForwardPicker(NoteBook parentBook);
    }

    public FilterListener filterListener;

    public NoteBookSelectorAdapter(Context context, List<NoteBook> dataList) {
        super(context, dataList);
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final NoteBook noteBook = getItem(position);
        ((NoteBookItem) view).arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterListener != null) {
                    filterListener.openForwardPicker(noteBook);
                }
            }
        });
        return view;
    }
}
