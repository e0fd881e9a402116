package app.base.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕语言列表；没有数据时显示一行空提示
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    private Context context;
    private List<LanguageItem> data = new ArrayList<>();
    private LanguageItem selectedItem;
    private boolean empty;
    private ItemListener itemListener;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setData(List<LanguageItem> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        empty = data.isEmpty();
        notifyDataSetChanged();
    }

    public void showEmpty() {
        data.clear();
        empty = true;
        notifyDataSetChanged();
    }

    public void setSelectedItem(LanguageItem item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    private boolean isSelected(LanguageItem item) {
        if (selectedItem == null) {
            return false;
        }
        return selectedItem == item || (TextUtils.equals(selectedItem.getLang(), item.getLang())
                && selectedItem.getItemType_().type == item.getItemType_().type);
    }

    @Override
    public int getItemViewType(int position) {
        return empty ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_language, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        if (empty) {
            holder.tvLanguage.setText(R.string.video_language_empty);
            holder.tvLanguage.setTextColor(Color.GRAY);
            holder.itemView.setOnClickListener(null);
            return;
        }
        final LanguageItem item = data.get(position);
        holder.tvLanguage.setText(item.getLangName());
        holder.tvLanguage.setTextColor(isSelected(item) ? Color.parseColor("#0099ff") : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedItem(item);
                if (itemListener != null) {
                    itemListener.onItemClick(pos, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return empty ? 1 : data.size();
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        TextView tvLanguage;

        LanguageHolder(View itemView) {
            super(itemView);
            tvLanguage = itemView.findViewById(R.id.tvLanguage);
        }
    }

    public interface ItemListener {
        void onItemClick(int position, LanguageItem item);
    }
}
