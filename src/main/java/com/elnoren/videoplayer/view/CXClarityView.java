/*
 * Shows a vertical list of clarity options and passes on the one the user taps. The view owns the
 * clarities list and gives that same list to its adapter at construction. setClarityData therefore
 * refills it in place and then tells the adapter to redraw. Taps come back from the adapter and go
 * to whichever ClarityListener is set at that moment.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import app.base.player.widget.ClarityAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXClarityView extends RelativeLayout {
    public RecyclerView recyclerView;
    /**
     * Shared with the adapter as its backing list, so it is refilled in place rather than
     * replaced.
     */
    public List<ClarityItem> clarities = new ArrayList<>();
    public ClarityListener listener;
    public ClarityAdapter adapter;

    /**
     * @param context 上下文
     */
    public CXClarityView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public CXClarityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认属性
     */
    public CXClarityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setClarityData(List<ClarityItem> data) {
        // A null list is ignored and the current entries stay; an empty list clears them.
        if (data != null) {
            clarities.clear();
            clarities.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public void setClarityListener(ClarityListener listener) {
        this.listener = listener;
    }

    /**
     * Selection state lives in the adapter; this view keeps no copy of it.
     */
    public void setSelectedClarity(ClarityItem item) {
        adapter.setSelected(item);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_video_clarity, this);
        recyclerView = findViewById(R.id.rvClarity);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ClarityAdapter(context, clarities);
        adapter.setClickListener(new ClarityAdapter.ClickListener() {
            @Override
            public void onClarityClick(ClarityItem clarityItem) {
                // The field is read at click time, so a listener set after construction still
                // receives taps; with none set, taps are dropped.
                if (listener != null) {
                    listener.onClaritySelected(clarityItem);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public interface ClarityListener {
        void onClaritySelected(ClarityItem item);
    }
}
