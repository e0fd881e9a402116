package app.main.core.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.io.File;
import java.util.List;

import app.common.file.PathUtils;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Rows of a category's channels with their cover and a button to subscribe or unsubscribe.
 */
public class ChannelAdapter extends ArrayAdapter<RssChannelInfo> {

    public interface OnSubscribeListener {
        void onSubscribe(RssChannelInfo channelInfo, long subscribeCntChanged);

        void onUnsubscribe(RssChannelInfo channelInfo);
    }

    private final int layoutId;
    private int type;
    private ResourceDataManager dataManager;
    private OnSubscribeListener onSubscribeListener;

    public ChannelAdapter(Context context, List<RssChannelInfo> channels, int layoutId) {
        super(context, layoutId, channels);
        this.layoutId = layoutId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        this.onSubscribeListener = onSubscribeListener;
    }

    /**
     * A channel counts as subscribed while it is marked added (2), or, before any mark, while the
     * data manager holds it.
     */
    private boolean isSubscribed(RssChannelInfo channel) {
        if (channel.getAddState() == 2) {
            return true;
        }
        return channel.getAddState() != 0 && dataManager != null && dataManager.isSubscribed(channel.getUuid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        final RssChannelInfo channel = getItem(position);
        TextView nameView = convertView.findViewById(R.id.tvChannelName);
        ImageView coverView = convertView.findViewById(R.id.ivChannelCover);
        final TextView subscribeView = convertView.findViewById(R.id.tvSubscribe);
        nameView.setText(channel.getChannel());
        // a cover saved on the device is shown before the one on the server
        String path = channel.getImgUrl() == null ? null : PathUtils.getImagePath(channel.getImgUrl());
        if (path != null && new File(path).exists()) {
            Glide.with(getContext()).load(new File(path)).into(coverView);
        } else {
            Glide.with(getContext()).load(channel.getImgUrl()).into(coverView);
        }
        subscribeView.setText(isSubscribed(channel) ? R.string.channel_subscribed : R.string.channel_subscribe);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean subscribed = isSubscribed(channel);
                channel.setAddState(subscribed ? 0 : 2);
                if (onSubscribeListener != null) {
                    if (subscribed) {
                        onSubscribeListener.onUnsubscribe(channel);
                    } else {
                        onSubscribeListener.onSubscribe(channel, 1);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
