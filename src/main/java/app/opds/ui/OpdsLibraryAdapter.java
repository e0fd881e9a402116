/*
 * List adapter over a caller-supplied list of OPDS libraries. It keeps the list by reference, so
 * addLibrary, removeLibrary and clear change the caller's list too. Each row shows a title with
 * either a right arrow or, in edit mode, a delete button. The button appears only for libraries
 * that LibraryUtils.findLibraryIndex does not locate. Tapping it reports the library to
 * OnLibraryDeleteListener, so setListener must be called before a delete button can be tapped.
 * addLibrary and clear refresh the list themselves; after removeLibrary, setLibraries or
 * setEditMode the caller must call notifyDataSetChanged.
 */
package app.opds.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import shared.library.bookstore.util.LibraryUtils;

import java.util.List;

public class OpdsLibraryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OpdsLibraryInfo> libraries;
    private OnLibraryDeleteListener listener;

    /**
     * Takes effect only when rows are next bound.
     */
    private boolean editMode = false;

    public OpdsLibraryAdapter(Context context, List<OpdsLibraryInfo> libraries) {
        this.libraries = libraries;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return libraries.size();
    }

    @Override
    public Object getItem(int position) {
        return libraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the slot, not the library, when entries shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A recycled row reuses the child views cached in its tag and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.other_source_content_item, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvLibTitle);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.ibtnLibDelete);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.ivRightArrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OpdsLibraryInfo library = libraries.get(position);

        if (library != null) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(libraries.get(position).getTitle());
            // A negative index from findLibraryIndex is what makes a library deletable here; other
            // libraries keep the arrow even in edit mode.
            if (editMode && LibraryUtils.findLibraryIndex(library) < 0) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.GONE);
            } else {
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
        }

        // The click listener is set again on every bind so that a recycled row reports its current
        // library.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onLibraryDelete(library);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void removeLibrary(OpdsLibraryInfo library) {
        // Does not notify; the caller must refresh the list.
        libraries.remove(library);
    }

    /**
     * With [A, B, C], adding D inserts at index 2, giving [A, B, D, C]. With [A] alone, D goes to
     * index 0, ahead of A.
     */
    public void addLibrary(OpdsLibraryInfo library) {
        // The new library goes before the current last entry, so that entry always stays at the
        // bottom. On an empty list the library is added at index 0.
        libraries.add(Math.max(0, libraries.size() - 1), library);
        notifyDataSetChanged();
    }

    public void clear() {
        libraries.clear();
        notifyDataSetChanged();
    }

    public void setLibraries(List<OpdsLibraryInfo> libraries) {
        // Only swaps the reference and does not redraw.
        this.libraries = libraries;
    }

    /**
     * Cached in each row's tag by getView.
     */
    private class ViewHolder {
        TextView titleView;
        ImageView arrowView;
        ImageView deleteButton;

    }

    public interface OnLibraryDeleteListener {
        public void onLibraryDelete(OpdsLibraryInfo library);
    }

    public void setListener(OnLibraryDeleteListener listener) {
        this.listener = listener;
    }
}
