/*
 * Shows playback speed choices read from two parallel string resources and reports the chosen
 * speed as a float. Construction inflates the layout, fills the speeds list from resources, then
 * builds the adapter over that same list. Later calls to setSpeedList therefore change what the
 * adapter shows once it is notified. A tap yields the item's speed, which goes to the current
 * SpeedListener.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import app.base.player.widget.SpeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class CXSpeedView extends RelativeLayout {
    public RecyclerView recyclerView;
    public List<SpeedItem> speeds = new ArrayList<>();
    public SpeedAdapter adapter;
    public SpeedListener listener;

    /**
     * @param context 上下文
     */
    public CXSpeedView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public CXSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认属性
     */
    public CXSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setSelectedPosition(int position) {
        adapter.setSelectedPosition(position);
    }

    /**
     * Null or an empty list clears all entries, and the adapter is notified either way.
     */
    public void setSpeedList(List<SpeedItem> data) {
        speeds.clear();
        if (data != null && !data.isEmpty()) {
            speeds.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void setSpeedListener(SpeedListener listener) {
        this.listener = listener;
    }

    public void initView(Context context) {
        inflate(context, R.layout.view_video_speed, this);
        recyclerView = findViewById(R.id.rvSpeed);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Runs before the adapter is built so the adapter starts with the loaded speeds.
        loadSpeeds();
        adapter = new SpeedAdapter(context, speeds);
        adapter.setItemListener(new SpeedAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, SpeedItem item) {
                // A null item is ignored, and only the numeric speed, not its label, goes to the
                // listener.
                if (item == null) return;
                float sp = item.getSpeed();
                if (listener != null) {
                    listener.onSpeedChanged(sp);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadSpeeds() {
        String[] speeds_float = getResources().getStringArray(R.array.video_speed_float);
        String[] speeds_string = getResources().getStringArray(R.array.video_speed_string);
        // If the arrays differ in length no speeds are loaded, since entry i of one must pair with
        // entry i of the other.
        if (speeds_float == null || speeds_string == null) {
            return;
        }
        if (speeds_float.length != speeds_string.length) {
            return;
        }
        for (int i = 0; i < speeds_float.length; i++) {
            // For example, an entry "1.5" parses to 1.5f and is paired with the label at the same
            // index; an entry that is not a number throws NumberFormatException out of the
            // constructor.
            float sf = Float.parseFloat(speeds_float[i]);
            SpeedItem item = new SpeedItem(speeds_string[i], sf);
            speeds.add(item);
        }
    }

    public interface SpeedListener {
        void onSpeedChanged(float speed);
    }
}
