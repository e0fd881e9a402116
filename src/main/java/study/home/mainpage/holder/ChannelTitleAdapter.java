/*
 * Builds the clickable tab titles of a navigator bar from a list of channels, with no indicator
 * drawn under the selected tab. A title view is created per position with fixed text size, colors
 * and padding. Its click reports the position and the channel captured when the view was built.
 * replaceChannels swaps the list and tells the navigator to rebuild its titles.
 */
package study.home.mainpage.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ChannelTitleAdapter extends CommonNavigatorAdapter {
    /**
     * Owned list that replaceChannels copies into; getChannels returns it directly.
     */
    public List<ChannelItem> channels = new ArrayList<>();
    public ChannelClickListener listener;

    public interface ChannelClickListener {
        void onChannelClick(int position, ChannelItem channel);
    }

    public void setListener(ChannelClickListener listener) {
        this.listener = listener;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Returning null means no indicator is drawn.
        return null;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int position) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        titleView.setTextSize(13f);
        titleView.setNormalColor(Color.parseColor("#333333"));
        titleView.setSelectedColor(Color.parseColor("#0099ff"));
        // The channel is captured here, so a click reports this item even if the list changes
        // before the titles are rebuilt.
        final ChannelItem item = channels.get(position);
        titleView.setText(item.getChannel());
        // Horizontal padding is asymmetric, 12dp left and 14dp right, with 4dp above and below.
        int padingLeft = DisplayUtils.dp2px(context, 12f);
        int padingRight = DisplayUtils.dp2px(context, 14f);
        int padingTop = DisplayUtils.dp2px(context, 4f);
        titleView.setPadding(padingLeft, padingTop, padingRight, padingTop);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onChannelClick(position, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return titleView;
    }

    /**
     * Returns null for an empty list or for a position at or past the end.
     */
    public ChannelItem getChannelAt(int position) {
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        if (position < channels.size()) {
            return channels.get(position);
        }
        return null;
    }

    /**
     * Copies the given channels, with null leaving the list empty, then notifies the navigator,
     * which rebuilds its titles through getCount and getTitleView.
     */
    public void replaceChannels(List<ChannelItem> channels) {
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        notifyDataSetChanged();
    }
}
