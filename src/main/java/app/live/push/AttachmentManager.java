package app.live.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.livestatus.LiveStatusListener2;
import app.window.controller.ServiceHub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the live status of the live-course attachments shown in a topic list: load subscribes to
 * each live (type 15, course type 4) once, and a changed status makes the list redraw. While
 * paused, changes are only noted and reported on resume.
 */
public class AttachmentManager {

    /**
     * Told that statuses changed and the list should be drawn again.
     */
    public interface DataChangeListener {
        void onUpdate();
    }

    /**
     * The same listener under the name the group list uses.
     */
    public interface OnUpdateListener extends DataChangeListener {
    }

    private final Context context;
    private final DataChangeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, LiveStatus> statuses = new HashMap<>();
    private final Map<String, LiveStatusListener2> subscriptions = new HashMap<>();
    private boolean paused;
    private boolean pendingUpdate;

    public AttachmentManager(Context context, DataChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static String key(String streamName, String vdoid) {
        return streamName + "_" + vdoid;
    }

    /**
     * Subscribes to the live status of every live-course attachment not subscribed yet.
     */
    public void load(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment == null || attachment.getAttachmentType() != 15) {
                continue;
            }
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course == null || course.getType() != 4) {
                continue;
            }
            LiveParams liveParams = course.getLiveParams(LiveParams.class);
            if (liveParams == null) {
                continue;
            }
            final String key = key(liveParams.getStreamName(), liveParams.getVdoid());
            if (subscriptions.containsKey(key)) {
                continue;
            }
            LiveStatusListener2 statusListener = new LiveStatusListener2() {
                @Override
                public void onStatusChanged(final LiveStatus status) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            statuses.put(key, status);
                            notifyUpdate();
                        }
                    });
                }
            };
            subscriptions.put(key, statusListener);
            ServiceHub.getTopicHelper().subscribe(liveParams, statusListener);
        }
    }

    /**
     * The last status heard for the live, or null before the first one.
     */
    public LiveStatus getLiveStatus(String streamName, String vdoid) {
        return statuses.get(key(streamName, vdoid));
    }

    private void notifyUpdate() {
        if (paused) {
            pendingUpdate = true;
            return;
        }
        if (listener != null) {
            listener.onUpdate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pendingUpdate) {
            pendingUpdate = false;
            notifyUpdate();
        }
    }

    /**
     * Ends every subscription and forgets the statuses.
     */
    public void release() {
        for (LiveStatusListener2 statusListener : subscriptions.values()) {
            ServiceHub.getTopicHelper().unsubscribe(statusListener);
        }
        subscriptions.clear();
        statuses.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
