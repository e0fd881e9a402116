/*
 * Bridges the attachment module's live-course interfaces to the app's LiveStatusManager. Each
 * LiveListener is wrapped in a LiveListenerAdapter, kept in a set so it can be found and
 * unsubscribed later, and tracked against the course's LiveParams. Status pushes come back through
 * the adapter as LiveStatusInfoImpl handles. The read methods wrap a course's params or status in
 * small holder classes whose getters fall back to fixed defaults when the wrapped object is null.
 */
package attachment.impl;

import android.content.Context;

import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.base.lifecycle.AppLifecycleManager;
import attachment.manager.ChatCourseHandle;
import attachment.manager.LiveInfo;
import attachment.manager.LiveListener;
import attachment.manager.LiveManager;
import app.live.push.LiveStatusListener;
import app.attachment.videoupload.LiveStatusManager;

import java.util.HashSet;
import java.util.Iterator;

public class LiveManagerImpl implements LiveManager {

    public static volatile LiveManagerImpl instance;

    /**
     * Application context taken once at construction, so the singleton holds no reference to an
     * activity.
     */
    public Context context;

    /**
     * Adapters use identity equality, so registering the same listener twice adds two entries and
     * two tracked subscriptions.
     */
    public HashSet<LiveListenerAdapter> listeners = new HashSet<>();

    public LiveManagerImpl() {
        context = AppLifecycleManager.getInstance().getApplication();
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one thread constructs it.
     */
    public static LiveManagerImpl getInstance() {
        if (instance == null) {
            synchronized (LiveManagerImpl.class) {
                if (instance == null) {
                    instance = new LiveManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void addLiveListener(AttChatCourse liveInfoWithStatus, LiveListener listener) {

        // A null course, or a course without LiveParams, is dropped silently. The listener is then
        // never registered and never called.
        if (liveInfoWithStatus == null) {
            // 参数异常
            return;
        }

        LiveParams liveParams = liveInfoWithStatus.getLiveParams(LiveParams.class);
        if (liveParams == null) {
            // 参数异常
            return;
        }

        LiveListenerAdapter adapter = new LiveListenerAdapter(listener);
        listeners.add(adapter);

        LiveStatusManager.getInstance(context).track(liveParams, adapter);
    }

    @Override
    public void removeLiveListener(LiveListener listener) {
        // Matches adapters by the wrapped listener's reference and removes every one that holds
        // it, unsubscribing each from LiveStatusManager. Removal goes through the iterator so the
        // set is not changed under the loop.
        Iterator<LiveListenerAdapter> iterator = listeners.iterator();

        while (iterator.hasNext()) {

            LiveListenerAdapter liveListener = iterator.next();

            if (liveListener.getListener() == listener) {
                iterator.remove();
                // 移除订阅
                LiveStatusManager.getInstance(context).removeListener(liveListener);
            }
        }

    }

    @Override
    public LiveInfo getLiveParamsInfo(AttChatCourse chatCourse) {
        // chatCourse must be non-null. A course without LiveParams yields null rather than an
        // empty info.
        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
        if (liveParams != null) {
            return new LiveParamsInfo(liveParams);
        }
        return null;
    }

    @Override
    public ChatCourseHandle getLiveStatus(AttChatCourse chatCourse) {
        LiveStatus liveStatus = chatCourse.getLiveStatus(LiveStatus.class);
        if (liveStatus != null) {
            return new LiveStatusInfoImpl(liveStatus);
        }
        return null;
    }

    @Override
    public ChatCourseHandle getDefaultLiveStatus() {
        // A live status of -1 is the same value getLiveStatusCode returns for a null status, so
        // the default and a missing status read alike.
        LiveStatus status = new LiveStatus();
        status.setLivestatus(-1);
        return new LiveStatusInfoImpl(status);
    }


    /**
     * getParams returns the LiveParams typed as Object, so callers have to cast it back.
     */
    public static class LiveParamsInfo implements LiveInfo {

        public LiveParams params;

        public LiveParamsInfo(LiveParams params) {
            this.params = params;
        }

        @Override
        public Object getParams() {
            return params;

        }

        @Override
        public String getUserName() {
            return params != null ? params.getUserName() : null;
        }
    }

    /**
     * Every getter tolerates a null status: delete, review, forward and review count give 0,
     * reward gives 1, and the live status code gives -1.
     */
    public static class LiveStatusInfoImpl implements ChatCourseHandle {

        public LiveStatus status;

        public LiveStatusInfoImpl(LiveStatus liveStatus) {
            this.status = liveStatus;
        }

        @Override
        public Object getStatus() {
            return status;
        }

        @Override
        public int getIsDelete() {
            return status != null ? status.getIsDelete() : 0;
        }

        @Override
        public int getIfReview() {
            return status != null ? status.getIfreview() : 0;
        }

        @Override
        public int getForward() {
            return status != null ? status.getForward() : 0;
        }

        @Override
        public int getReviewCount() {
            return status != null ? status.getReviewCount() : 0;
        }

        @Override
        public int getReward() {
            return status != null ? status.getReward() : 1;
        }

        @Override
        public int getLiveStatusCode() {
            return status != null ? status.getLivestatus() : -1;
        }
    }


    public static class LiveListenerAdapter implements LiveStatusListener {

        public LiveListener listener;

        public LiveListenerAdapter(LiveListener listener) {
            this.listener = listener;
        }

        public LiveListener getListener() {
            return listener;
        }

        @Override
        public void onStatusChanged(LiveStatus liveStatus) {
            // A null status is forwarded as null rather than wrapped, so listeners must accept a
            // null handle. A null wrapped listener ignores every update.
            if (listener != null) {
                if (liveStatus != null) {
                    listener.onLiveStatusChanged(new LiveStatusInfoImpl(liveStatus));
                } else {
                    listener.onLiveStatusChanged(null);
                }

            }
        }
    }
}
