package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐筛选：up to three rows of channels (a row's channels are the children, by parentId, of the
 * channel picked in the row above; the first row holds channels with parentId 0) and one row of
 * sort types. Picks go to the OnFilterChangeListener; the host calls selectChannel / selectSort
 * to show a selection.
 */
public class RecommendFilterView extends LinearLayout {

    public static final int MAX_LEVEL = 3;

    public interface OnFilterChangeListener {
        /**
         * A channel was picked in row level (1 to 3), with the sort type currently chosen.
         */
        void onChannelSortSelected(int itemPosition, ChannelItem item, ChannelSortType sortType, int level);

        /**
         * A sort type was picked, with the deepest channel currently chosen.
         */
        void onChannelSelected(int itemPosition, ChannelItem item, ChannelSortType sortType);
    }

    public final List<ChannelItem> allChannels = new ArrayList<>();
    public final List<ChannelSortType> sortTypes = new ArrayList<>();
    public final ChipAdapter[] channelAdapters = new ChipAdapter[MAX_LEVEL];
    public final RecyclerView[] channelRows = new RecyclerView[MAX_LEVEL];
    public final ChannelItem[] selectedChannels = new ChannelItem[MAX_LEVEL];
    public ChipAdapter sortAdapter;
    public ChannelSortType selectedSort;
    public OnFilterChangeListener listener;

    public RecommendFilterView(Context context) {
        this(context, null);
    }

    public RecommendFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < MAX_LEVEL; i++) {
            final int level = i + 1;
            channelAdapters[i] = new ChipAdapter(position -> onChannelPicked(level, position));
            channelRows[i] = addRow(channelAdapters[i]);
        }
        sortAdapter = new ChipAdapter(this::onSortPicked);
        addRow(sortAdapter);
        refreshRows();
    }

    private RecyclerView addRow(ChipAdapter adapter) {
        RecyclerView row = new RecyclerView(getContext());
        row.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(adapter);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    public void setChannelList(List<ChannelItem> channels) {
        allChannels.clear();
        if (channels != null) {
            allChannels.addAll(channels);
        }
        refreshRows();
    }

    public void setSortTypeList(List<ChannelSortType> sorts) {
        sortTypes.clear();
        if (sorts != null) {
            sortTypes.addAll(sorts);
        }
        if (selectedSort == null && !sortTypes.isEmpty()) {
            selectedSort = sortTypes.get(0);
        }
        List<String> names = new ArrayList<>();
        for (ChannelSortType sort : sortTypes) {
            names.add(sort.getName());
        }
        sortAdapter.setItems(names, sortTypes.indexOf(selectedSort));
    }

    /**
     * Shows item as chosen in row level; the rows below are cleared and the next row lists its
     * children.
     */
    public void selectChannel(int level, int itemPosition, ChannelItem item) {
        if (level < 1 || level > MAX_LEVEL) {
            return;
        }
        selectedChannels[level - 1] = item;
        for (int i = level; i < MAX_LEVEL; i++) {
            selectedChannels[i] = null;
        }
        refreshRows();
    }

    public void selectSort(int itemPosition, ChannelSortType sortType) {
        selectedSort = sortType;
        sortAdapter.setSelected(sortTypes.indexOf(sortType));
    }

    /**
     * The deepest channel chosen, or null when none is.
     */
    public ChannelItem getSelectedChannel() {
        for (int i = MAX_LEVEL - 1; i >= 0; i--) {
            if (selectedChannels[i] != null) {
                return selectedChannels[i];
            }
        }
        return null;
    }

    public ChannelSortType getSortType() {
        return selectedSort;
    }

    /**
     * The channels of row level: those whose parent is the channel chosen in the row above.
     */
    public List<ChannelItem> getChannels(int level) {
        List<ChannelItem> list = new ArrayList<>();
        int parentId;
        if (level == 1) {
            parentId = 0;
        } else if (selectedChannels[level - 2] != null) {
            parentId = selectedChannels[level - 2].getId();
        } else {
            return list;
        }
        for (ChannelItem item : allChannels) {
            if (item.getParentId() == parentId) {
                list.add(item);
            }
        }
        return list;
    }

    private void refreshRows() {
        for (int i = 0; i < MAX_LEVEL; i++) {
            List<ChannelItem> channels = getChannels(i + 1);
            List<String> names = new ArrayList<>();
            int selected = -1;
            for (int j = 0; j < channels.size(); j++) {
                names.add(channels.get(j).getChannel());
                if (selectedChannels[i] != null && channels.get(j).getId() == selectedChannels[i].getId()) {
                    selected = j;
                }
            }
            channelAdapters[i].setItems(names, selected);
            channelRows[i].setVisibility(channels.isEmpty() ? GONE : VISIBLE);
        }
    }

    private void onChannelPicked(int level, int position) {
        List<ChannelItem> channels = getChannels(level);
        if (position < 0 || position >= channels.size()) {
            return;
        }
        ChannelItem item = channels.get(position);
        selectChannel(level, position, item);
        if (listener != null) {
            listener.onChannelSortSelected(position, item, selectedSort, level);
        }
    }

    private void onSortPicked(int position) {
        if (position < 0 || position >= sortTypes.size()) {
            return;
        }
        ChannelSortType sortType = sortTypes.get(position);
        selectSort(position, sortType);
        if (listener != null) {
            listener.onChannelSelected(position, getSelectedChannel(), sortType);
        }
    }

    public interface ChipClickListener {
        void onChipClick(int position);
    }

    /**
     * One row of names; the chosen one is drawn in blue.
     */
    public static class ChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<String> items = new ArrayList<>();
        public final ChipClickListener clickListener;
        public int selected = -1;

        public ChipAdapter(ChipClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setItems(List<String> names, int selected) {
            items.clear();
            items.addAll(names);
            this.selected = selected;
            notifyDataSetChanged();
        }

        public void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    parent.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(items.get(position));
            textView.setTextColor(position == selected ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChipClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
