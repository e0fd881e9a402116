/*
 * Caches one live-status subscription per attachment id and keeps each one subscribed to its live
 * topic through the service hub's topic helper. subscribeAttachment reads live parameters from an
 * attachment's course, replaces any earlier subscription for the same id and registers a new
 * listener. That listener stores each incoming status, writes its subscription back into the cache
 * and relays non-null statuses to the manager's single LiveStatusListener. getLiveStatus reads the
 * last stored status, and clear unsubscribes every cached listener before emptying the cache.
 */
package app.live;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.list.LruCache2;
import app.livestatus.LiveStatusListener2;
import app.window.controller.ServiceHub;

import java.util.Collection;
import java.util.List;

public class LiveStatusManager extends LruCache2<String, LiveStatusManager.LiveStatusSubscription> {

    public Context context;
    public LiveStatusListener listener;

    /**
     * Uses 1000 and 800 as the cache sizes and then stores the context.
     */
    public LiveStatusManager(Context context) {
        this(1000, 800);
        this.context = context;
    }

    public LiveStatusManager(int max, int reserveSize) {
        super(max, reserveSize);
    }

    public void subscribeAttachment(Attachment attachment) {
        // Attachments without a course or without live parameters are skipped, so nothing is
        // cached for them.
        if (attachment == null || attachment.getAtt_chat_course() == null)
            return;
        LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
        if (liveParams == null)
            return;
        String courseJsonStr = attachment.getCid();

        // The subscription enters the cache at once, so clear can unsubscribe it; until its first
        // status arrives getLiveStatus returns null (or the status of the subscription it replaces).
        LiveStatusSubscription old = get(courseJsonStr);
        // The old listener is unsubscribed before the replacement subscribes, so at most one
        // listener per id stays registered with the topic helper.
        if (old != null)
            ServiceHub.getTopicHelper().unsubscribe(old.listener);
        LiveStatusSubscription subscription = new LiveStatusSubscription(courseJsonStr);
        if (old != null)
            subscription.status = old.status;
        put(courseJsonStr, subscription);
        ServiceHub.getTopicHelper().subscribe(liveParams, subscription.listener);
    }

    public void subscribeAll(List<Attachment> list) {
        if (list == null || list.isEmpty())
            return;

        for (Attachment attachment : list) {
            subscribeAttachment(attachment);
        }
    }

    public LiveStatus getLiveStatus(String courseJsonStr) {
        // Returns null both for ids with no cached entry and for entries that have not yet
        // received a status.
        LiveStatusSubscription subscription = get(courseJsonStr);
        if (subscription == null)
            return null;
        return subscription.status;
    }

    @Override
    public void clear() {
        // Listeners are unsubscribed before super.clear(), because once the entries are gone their
        // listeners can no longer be reached to unsubscribe them.
        Collection<LiveStatusSubscription> values = values();
        for (LiveStatusSubscription next : values) {
            ServiceHub.getTopicHelper().unsubscribe(next.listener);
        }
        super.clear();
    }

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
    }

    public interface LiveStatusListener {
        void onLiveStatus(String courseJsonId, LiveStatus status);
    }

    /**
     * An inner class rather than a static one, so its listener can call the manager's put and
     * reach the manager's listener.
     */
    public class LiveStatusSubscription {
        public LiveStatus status;
        public LiveStatusListener2 listener;

        public LiveStatusSubscription(final String courseJsonId) {
            listener = new LiveStatusListener2() {
                @Override
                public void onStatusChanged(LiveStatus status) {
                    // The status is stored even when it is null, but only non-null statuses reach
                    // the manager's listener; put then stores this subscription again under its
                    // id.
                    LiveStatusSubscription.this.status = status;
                    put(courseJsonId, LiveStatusSubscription.this);

                    if (LiveStatusManager.this.listener != null && status != null) {
                        LiveStatusManager.this.listener.onLiveStatus(courseJsonId, status);
                    }
                }
            };
        }
    }

}
