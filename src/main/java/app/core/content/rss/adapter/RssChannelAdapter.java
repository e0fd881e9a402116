package app.core.content.rss.adapter;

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

import java.util.List;

import app.main.core.rss.data.ResourceDataManager;

/**
 * Rows of channels (audio albums, ...) with a button that adds the channel to the user's
 * resources (download) or takes it out again (remove).
 */
public class RssChannelAdapter extends ArrayAdapter<RssChannelInfo> {

    public interface OnItemActionListener {
        void onItemDownload(RssChannelInfo channel, long audioSize);

        void onItemRemove(RssChannelInfo channel);
    }

    private final int layoutId;
    private int viewType;
    private ResourceDataManager dataManager;
    private OnItemActionListener listener;

    public RssChannelAdapter(Context context, List<RssChannelInfo> channels, int layoutId) {
        super(context, layoutId, channels);
        this.layoutId = layoutId;
    }

    /**
     * The resource type of the rows (4 audio).
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private boolean isAdded(RssChannelInfo channel) {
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
        ((TextView) convertView.findViewById(R.id.tvChannelName)).setText(channel.getChannel());
        String cover = channel.getImgUrl() != null ? channel.getImgUrl() : channel.getLogoUrl();
        Glide.with(getContext()).load(cover).into((ImageView) convertView.findViewById(R.id.ivChannelCover));
        TextView actionView = convertView.findViewById(R.id.tvSubscribe);
        actionView.setText(isAdded(channel) ? R.string.channel_remove : R.string.channel_download);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean added = isAdded(channel);
                channel.setAddState(added ? 0 : 2);
                if (listener != null) {
                    if (added) {
                        listener.onItemRemove(channel);
                    } else {
                        // the size of an album is its number of episodes
                        listener.onItemDownload(channel, channel.getEpisode());
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
