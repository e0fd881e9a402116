/*
 * Side panel with two tabs, switched by tapping the two menu labels: a collection list of videos
 * and a scrollable introduction text. The data list is copied in from outside and handed to the
 * adapter. The introduction follows the selected item when data arrives, when a position is chosen
 * from code, and when the user taps a video. A tap also notifies the ChangedListener with the
 * adapter's current position.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.player.widget.CollectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXVideoRightTab extends RelativeLayout {
    public TextView menuCollection;
    public TextView menuIntroduction;
    public RecyclerView collectionList;
    public TextView introductionView;
    public List<VideoItem> dataList = new ArrayList<>();
    public ChangedListener changedListener;
    public CollectionAdapter adapter;
    /**
     * As a field initializer it runs before the constructor body calls initView, so it is already
     * non-null when handed to the adapter.
     */
    public CollectionAdapter.ItemClickListener itemListener = new CollectionAdapter.ItemClickListener() {
        @Override
        public void onVideoClick(VideoItem item) {
            // Text is updated first, then the listener gets the item together with the adapter's
            // current position at that moment.
            setIntroductionText(item);
            if (changedListener != null) {
                changedListener.onVideoChanged(item, adapter.getCurrentPosition());
            }
        }
    };

    /**
     * @param context 上下文
     */
    public CXVideoRightTab(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public CXVideoRightTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认属性
     */
    public CXVideoRightTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setChangedListener(ChangedListener listener) {
        this.changedListener = listener;
    }

    public void setDataList(List<VideoItem> data) {
        if (data != null) {
            dataList.clear();
            dataList.addAll(data);
            // The position is read back from the adapter after the new data is set, and the text
            // changes only when it indexes into the new list; for a list of 3, positions 0 to 2
            // qualify.
            adapter.setData(dataList);
            int current = adapter.getCurrentPosition();
            if (current >= 0 && current < dataList.size()) {
                setIntroductionText(dataList.get(current));
            }
        }
    }

    public void setIntroductionText(VideoItem videoItem) {
        if (videoItem != null) {
            introductionView.setText(videoItem.getIntroduction());
        }
    }

    public void setSelectedPosition(int position) {
        // Negative positions are ignored; a position equal to the list size passes this check and
        // goes to the adapter, but the text changes only for positions below the size.
        if (position < 0 || position > dataList.size()) {
            return;
        }
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        if (dataList != null && position < dataList.size()) {
            setIntroductionText(dataList.get(position));
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_video_right_tab, this);
        menuCollection = (TextView) findViewById(R.id.menu_collection);
        menuIntroduction = (TextView) findViewById(R.id.menu_introduction);
        collectionList = (RecyclerView) findViewById(R.id.rv_collection);
        collectionList.setLayoutManager(new LinearLayoutManager(context));
        introductionView = (TextView) findViewById(R.id.tv_introduction);
        // Lets long introductions scroll inside the text view itself.
        introductionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        adapter = new CollectionAdapter(context);
        adapter.setItemListener(itemListener);
        collectionList.setAdapter(adapter);
        // Each label gets its own listener instance, and onClick tells them apart by comparing the
        // clicked view.
        menuCollection.setOnClickListener(new TabClickListener());
        menuIntroduction.setOnClickListener(new TabClickListener());
    }

    public interface ChangedListener {
        void onVideoChanged(VideoItem item, int position);
    }

    @NBSInstrumented
    public class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Instrumentation enter and exit calls wrap the whole handler body, so any early
            // return must still reach the exit call.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == menuCollection) {
                // The chosen tab turns white and bold while the other turns gray and normal, and
                // only the matching content view stays visible.
                menuCollection.setTextColor(0xffffffff);
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                menuIntroduction.setTextColor(Color.parseColor("#999999"));
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                collectionList.setVisibility(VISIBLE);
                introductionView.setVisibility(GONE);
            } else if (v == menuIntroduction) {
                menuCollection.setTextColor(Color.parseColor("#999999"));
                menuCollection.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                menuIntroduction.setTextColor(0xffffffff);
                menuIntroduction.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                collectionList.setVisibility(GONE);
                introductionView.setVisibility(VISIBLE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
