package app.cloud.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;

import java.util.List;

/**
 * Rows of a folder in the file picker: folders with an arrow, files with a checkbox. Whether a
 * file is ticked is asked of the SelectionListener, which also hears every tick and untick, so the
 * ticks live with the caller and survive moving between folders.
 */
public class ImportFileAdapter extends BaseAdapter {

    public interface SelectionListener {
        boolean isSelected(ImportFileInfo info);

        void onSelectionChanged(boolean isSelected, ImportFileInfo info);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<ImportFileInfo> files;
    private SelectionListener listener;

    public ImportFileAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public ImportFileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cx_files_item_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImportFileInfo info = files.get(position);
        holder.nameView.setText(info.getName());
        // The old listener is dropped before the check state is set, so binding a recycled row
        // does not report a change.
        holder.selector.setOnCheckedChangeListener(null);
        if (info.isFile()) {
            holder.selector.setVisibility(View.VISIBLE);
            holder.nextView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_file_select_file);
            holder.selector.setChecked(listener != null && listener.isSelected(info));
            holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSelectionChanged(isChecked, info);
                    }
                }
            });
        } else {
            holder.selector.setVisibility(View.GONE);
            holder.nextView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_file_select_folder);
        }
        return convertView;
    }

    static class ViewHolder {
        CheckBox selector;
        ImageView iconView;
        TextView nameView;
        ImageView nextView;

        ViewHolder(View view) {
            selector = view.findViewById(R.id.cb_selector);
            iconView = view.findViewById(R.id.iv_icon);
            nameView = view.findViewById(R.id.tv_name);
            nextView = view.findViewById(R.id.iv_next);
        }
    }
}
