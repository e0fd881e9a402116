package app.base.mobile.study.home.mainpage.holder.item;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.media.image.ImageLoader2;
import study.home.mainpage.holder.BaseRecommendHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended column: its title, a more link and a list of its entries. Each entry opens its
 * resource; the entry's button (subscribe or join, per column kind) goes to the click listener.
 */
public abstract class ColumnHolder extends BaseRecommendHolder {
    public TextView titleView;
    public TextView moreView;
    public RecyclerView listView;
    public LinearLayoutManager layoutManager;
    public final ColumnAdapter adapter = new ColumnAdapter();
    public RecommendData data;

    public ColumnHolder(View itemView, int orientation) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        listView = itemView.findViewById(R.id.rv_column);
        layoutManager = new LinearLayoutManager(itemView.getContext(), orientation, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        moreView.setOnClickListener(v -> {
            if (clickListener != null && data != null) {
                clickListener.onMoreClick(data);
            }
        });
    }

    @Override
    public void bind(RecommendData data) {
        this.data = data;
        titleView.setText(data.getTitle());
        moreView.setVisibility(TextUtils.isEmpty(data.getMoreLink()) ? View.GONE : View.VISIBLE);
        adapter.setItems(data.getData());
    }

    @Override
    public Parcelable saveState() {
        return layoutManager.onSaveInstanceState();
    }

    @Override
    public void restoreState(Parcelable state) {
        if (state != null) {
            layoutManager.onRestoreInstanceState(state);
        }
    }

    /**
     * The text of an entry's button for its status, or null for no button.
     */
    public abstract String getActionText(ColumnData item);

    /**
     * Called when an entry's button is tapped.
     */
    public abstract void onActionClick(ColumnData item);

    public String getItemTitle(ColumnData item) {
        if (item.getInfo() != null && !TextUtils.isEmpty(item.getInfo().getTitle())) {
            return item.getInfo().getTitle();
        }
        Resource resource = item.getResource();
        return resource == null ? "" : resource.getDataName();
    }

    public class ColumnAdapter extends RecyclerView.Adapter<EntryHolder> {
        public final List<ColumnData> items = new ArrayList<>();

        public void setItems(List<ColumnData> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_column_resource, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            final ColumnData item = items.get(position);
            holder.titleView.setText(getItemTitle(item));
            Resource resource = item.getResource();
            String cover = resource == null ? null : resource.getCoverImg();
            if (TextUtils.isEmpty(cover)) {
                holder.coverView.setImageResource(R.drawable.home20_column_cover);
            } else {
                ImageLoader2.load(holder.itemView.getContext(), cover, holder.coverView, R.drawable.home20_column_cover);
            }
            String actionText = getActionText(item);
            holder.actionView.setVisibility(actionText == null ? View.GONE : View.VISIBLE);
            holder.actionView.setText(actionText);
            holder.actionView.setOnClickListener(v -> onActionClick(item));
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onResourceClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class EntryHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView actionView;

        public EntryHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            actionView = itemView.findViewById(R.id.tv_action);
        }
    }
}
