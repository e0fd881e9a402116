package app.main.home;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheItem;

import java.util.List;

/**
 * Rows of downloaded cache entries: name, size and a check box. Which rows are checked is asked
 * of the listener, which also hears check changes and row clicks.
 */
public class CacheItemAdapter extends BaseAdapter {

    public interface CacheItemListener {
        void onItemCheckedChanged(ClearCacheItem item, boolean isChecked);

        boolean isItemChecked(ClearCacheItem item);

        void onItemClick(ClearCacheItem item);
    }

    public Context context;
    public List<ClearCacheItem> items;
    public CacheItemListener cacheItemListener;

    public CacheItemAdapter(Context context, List<ClearCacheItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setCacheItemListener(CacheItemListener listener) {
        this.cacheItemListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ClearCacheItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clear_download_cache, parent, false);
        }
        final ClearCacheItem item = getItem(position);
        TextView nameView = convertView.findViewById(R.id.tvCacheName);
        TextView sizeView = convertView.findViewById(R.id.tvCacheSize);
        CheckBox checkBox = convertView.findViewById(R.id.cbCache);
        nameView.setText(item.getItemName());
        sizeView.setText(Formatter.formatFileSize(context, item.getItemSize()));
        // The listener is cleared before the state is set, so a recycled row does not report the
        // previous item's change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(cacheItemListener != null && cacheItemListener.isItemChecked(item));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (cacheItemListener != null) {
                cacheItemListener.onItemCheckedChanged(item, isChecked);
            }
        });
        convertView.setOnClickListener(v -> {
            if (cacheItemListener != null) {
                cacheItemListener.onItemClick(item);
            }
        });
        return convertView;
    }
}
