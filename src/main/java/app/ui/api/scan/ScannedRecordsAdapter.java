package app.ui.api.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.document.SearchResultInfo;

import common.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of the scan history: cover, title and ISBN of the SearchResultInfo kept under
 * "resultInfo". In edit mode each row shows a check box; deleting the selected rows reports each
 * one to the delete listener, last position first, so earlier positions stay valid.
 */
public class ScannedRecordsAdapter extends BaseAdapter {

    public Context context;
    public List<Map<String, Object>> records;
    public int layoutId;
    public boolean editMode;
    public Set<Integer> selected = new HashSet<>();
    public OnDeleteListener onDeleteListener;

    public ScannedRecordsAdapter(Context context, List<Map<String, Object>> records, int layoutId) {
        this.context = context;
        this.records = records;
        this.layoutId = layoutId;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode drops the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
        }
    }

    public void toggleSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        List<Integer> positions = new ArrayList<>(selected);
        java.util.Collections.sort(positions, java.util.Collections.reverseOrder());
        selected.clear();
        if (onDeleteListener != null) {
            for (int position : positions) {
                onDeleteListener.onDelete(position);
            }
        }
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ImageView coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
        TextView isbnView = (TextView) convertView.findViewById(R.id.tv_isbn);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
        SearchResultInfo info = (SearchResultInfo) getItem(position).get("resultInfo");
        titleView.setText(info != null ? info.getTitle() : "");
        isbnView.setText(info != null ? info.getIsbn() : "");
        Bitmap cover = info != null && info.getCoverUrl() != null
                ? ImageLoader2.getInstance().getCachedBitmap(info.getCoverUrl()) : null;
        coverView.setImageBitmap(cover);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected.contains(position));
        return convertView;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
