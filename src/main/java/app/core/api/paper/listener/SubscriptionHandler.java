package app.core.api.paper.listener;

import com.elnoren.mobile.rss.RssChannelInfo;

/**
 * Subscriptions of newspapers made from the newspaper lists.
 */
public class SubscriptionHandler {

    /**
     * Told when the user subscribes to a newspaper or unsubscribes from it.
     */
    public interface OnSubscriptionChangedListener {
        void onChannelSubscribed(RssChannelInfo channelInfo, long changedFlag);

        void onChannelUnsubscribed(RssChannelInfo channelInfo);
    }
}
