package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.PageNumberCallback;
import app.common.reader.pages.SettingsChangedListener;
import reader.pages.ReaderSettings;

/**
 * The marks (underlines and notes) of the epub book in the side menu: each with its text, its
 * chapter and whether it has a note. A tap opens the mark's note, a long press deletes the mark.
 */
public class DashView extends FrameLayout {

    public interface Callback {
        ReaderSettings getState();

        void onCalculatePageNumber(Bookmark bookmark);

        int getPageIndex(Bookmark bookmark);

        void onBookmarkClick(Bookmark bookmark);

        int onDeleteMark(PageMark mark);

        void onMarkClick(PageMark mark);
    }

    private final List<PageMark> marks = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final MarkAdapter adapter = new MarkAdapter();
    private Callback callback;
    private boolean night;

    public DashView(@NonNull Context context) {
        this(context, null);
    }

    public DashView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无笔记");
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateEmptyState();
    }

    public void setOnDashViewCallBack(Callback callback) {
        this.callback = callback;
    }

    public void setPageMarkList(List<PageMark> list) {
        marks.clear();
        if (list != null) {
            marks.addAll(list);
        }
        refresh();
    }

    private void updateEmptyState() {
        emptyView.setVisibility(marks.isEmpty() ? VISIBLE : GONE);
        recyclerView.setVisibility(marks.isEmpty() ? GONE : VISIBLE);
    }

    private void refresh() {
        if (recyclerView.isComputingLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public SettingsChangedListener getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    public PageNumberCallback getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    private final SettingsChangedListener settingsChangedListener = new SettingsChangedListener() {
        @Override
        public void onSettingsChanged(ChangeInfo change) {
            night = change.getNewConfig() != null && change.getNewConfig().getStyle() == 3;
            refresh();
        }
    };

    private final PageNumberCallback pageNumberCallback = new PageNumberCallback() {
        @Override
        public void onPageNumberCalculated(Bookmark bookmark) {
            refresh();
        }

        @Override
        public void onPageNumberCalcFailed(Bookmark bookmark) {
            refresh();
        }
    };

    private class MarkAdapter extends RecyclerView.Adapter<MarkHolder> {

        @Override
        public int getItemCount() {
            return marks.size();
        }

        @NonNull
        @Override
        public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MarkHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
            final PageMark mark = marks.get(position);
            holder.contentView.setTextColor(night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333"));
            holder.contentView.setText(mark.getContent());
            String info = mark.getChapterTitle() == null ? "" : mark.getChapterTitle();
            if (!TextUtils.isEmpty(mark.getNoteCid())) {
                info = info + "  笔记";
            }
            holder.infoView.setText(info);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onMarkClick(mark);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return callback != null && callback.onDeleteMark(mark) >= 0;
                }
            });
        }
    }

    private static class MarkHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView infoView;

        MarkHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout column = (LinearLayout) itemView;
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            column.setPadding(padding, padding / 2, padding, padding / 2);
            contentView = new TextView(context);
            contentView.setMaxLines(3);
            column.addView(contentView);
            infoView = new TextView(context);
            infoView.setTextColor(Color.GRAY);
            column.addView(infoView);
        }
    }
}
