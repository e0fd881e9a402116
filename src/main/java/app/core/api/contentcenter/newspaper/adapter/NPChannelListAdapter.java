package app.core.api.contentcenter.newspaper.adapter;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;

import app.main.core.channel.adapter.ChannelAdapter;

/**
 * Rows of newspapers with a button to add the newspaper to the user's reading or remove it.
 */
public class NPChannelListAdapter extends ChannelAdapter {

    public interface OnChannelActionListener {
        void onAddChannel(RssChannelInfo channel, long tagId);

        void onRemoveChannel(RssChannelInfo channel);
    }

    /** Whether the added state of a row changed since the list was loaded. */
    private boolean changed;

    public NPChannelListAdapter(Context context, List<RssChannelInfo> channels) {
        super(context, channels, R.layout.rss_channel_list_item);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChannelType(int channelType) {
        setType(channelType);
    }

    /**
     * A newspaper added here goes to the default tag (0).
     */
    public void setOnChannelActionListener(final OnChannelActionListener listener) {
        setOnSubscribeListener(new OnSubscribeListener() {
            @Override
            public void onSubscribe(RssChannelInfo channelInfo, long subscribeCntChanged) {
                listener.onAddChannel(channelInfo, 0);
            }

            @Override
            public void onUnsubscribe(RssChannelInfo channelInfo) {
                listener.onRemoveChannel(channelInfo);
            }
        });
    }
}
