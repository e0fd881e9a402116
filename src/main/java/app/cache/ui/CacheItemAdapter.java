package app.cache.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.CacheItem;

import java.util.List;

/**
 * Rows of the cache screen: each cache category with its size and a check box; categories with
 * details show an arrow and open their file list on click.
 */
public class CacheItemAdapter extends RecyclerView.Adapter<CacheItemAdapter.CacheItemHolder> {

    /**
     * Tells whether an item is checked; the selection lives outside the adapter.
     */
    public interface SelectionPredicate {
        boolean isSelected(CacheItem item);
    }

    public List<CacheItem> items;
    public ItemClickListener clickListener;
    public ItemCheckListener checkListener;
    public SelectionPredicate selectionPredicate;

    public CacheItemAdapter() {
    }

    public void setItems(List<CacheItem> items) {
        this.items = items;
    }

    public CacheItem getItem(int position) {
        return items.get(position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckListener(ItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setSelectionPredicate(SelectionPredicate selectionPredicate) {
        this.selectionPredicate = selectionPredicate;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public CacheItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache, parent, false);
        return new CacheItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CacheItemHolder holder, int position) {
        CacheItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(Formatter.formatFileSize(holder.itemView.getContext(), item.getSize()));
        holder.arrowView.setVisibility(item.isDetails() ? View.VISIBLE : View.GONE);
        // The listener is removed while the state is set, so rebinding does not report a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectionPredicate != null && selectionPredicate.isSelected(item));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onItemChecked(holder, isChecked);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder);
                }
            }
        });
    }

    public static class CacheItemHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView titleView;
        public TextView sizeView;
        public ImageView arrowView;

        public CacheItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_cache);
            titleView = itemView.findViewById(R.id.tv_cache_title);
            sizeView = itemView.findViewById(R.id.tv_cache_size);
            arrowView = itemView.findViewById(R.id.iv_cache_arrow);
        }
    }
}
