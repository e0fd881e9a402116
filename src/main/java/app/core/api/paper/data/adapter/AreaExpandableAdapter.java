package app.core.api.paper.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.List;
import java.util.Map;

import app.core.api.paper.listener.SubscriptionHandler;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Areas as groups with their newspapers as children; a child row carries the button to subscribe
 * to the newspaper or unsubscribe from it.
 */
public class AreaExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<NPAreaInfo> areas;
    private final Map<Integer, List<RssChannelInfo>> channelsByArea;
    private ResourceDataManager dataManager;
    private SubscriptionHandler.OnSubscriptionChangedListener listener;
    private boolean subscriptionChanged;

    public AreaExpandableAdapter(Context context, List<NPAreaInfo> areas, Map<Integer, List<RssChannelInfo>> channelsByArea) {
        this.context = context;
        this.areas = areas;
        this.channelsByArea = channelsByArea;
    }

    public void setResourceDataManager(ResourceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setOnSubscriptionChangedListener(SubscriptionHandler.OnSubscriptionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks that a subscription changed on another page, so the rows are drawn again.
     */
    public void setSubscriptionChanged(boolean subscriptionChanged) {
        this.subscriptionChanged = subscriptionChanged;
    }

    public boolean isSubscriptionChanged() {
        return subscriptionChanged;
    }

    private List<RssChannelInfo> channelsOf(int groupPosition) {
        return channelsByArea.get(areas.get(groupPosition).getAreaId());
    }

    @Override
    public int getGroupCount() {
        return areas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<RssChannelInfo> channels = channelsOf(groupPosition);
        return channels == null ? 0 : channels.size();
    }

    @Override
    public NPAreaInfo getGroup(int groupPosition) {
        return areas.get(groupPosition);
    }

    @Override
    public RssChannelInfo getChild(int groupPosition, int childPosition) {
        return channelsOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return areas.get(groupPosition).getAreaId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_audio_cata_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCataName)).setText(getGroup(groupPosition).getAreaName());
        return convertView;
    }

    private boolean isSubscribed(RssChannelInfo channel) {
        if (channel.getAddState() == 2) {
            return true;
        }
        return channel.getAddState() != 0 && dataManager != null && dataManager.isSubscribed(channel.getUuid());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_channel_list_item, parent, false);
        }
        final RssChannelInfo channel = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tvChannelName)).setText(channel.getChannel());
        TextView subscribeView = convertView.findViewById(R.id.tvSubscribe);
        subscribeView.setText(isSubscribed(channel) ? R.string.channel_subscribed : R.string.channel_subscribe);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean subscribed = isSubscribed(channel);
                channel.setAddState(subscribed ? 0 : 2);
                if (listener != null) {
                    if (subscribed) {
                        listener.onChannelUnsubscribed(channel);
                    } else {
                        listener.onChannelSubscribed(channel, 0);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
