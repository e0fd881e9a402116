/*
 * Records a user action and its duration under the current account's puid in the shared
 * MonitorCache.userEventsByPuid map, then writes the whole map as JSON to preferences under
 * SP_USEREVENTS_KEY. Both save methods first replace the shared map with what
 * UserEventReporter.peekCachedEvents() returns, append one UserEvent, then persist. The stored
 * string is therefore that reloaded map plus the new event. Any exception is caught and logged
 * under AppMonitor, so callers never see a failure.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.bean.UserEventExt;
import com.elnoren.study.account.AccountManager;

import app.json.GsonFactory;
import app.lib.base.log.Logger2;
import app.image3.PreferenceUtils;
import app.monitor.cache.MonitorCache;
import app.monitor.upload2.UserEventReporter;

import java.util.ArrayList;
import java.util.List;

public class EventRecorder {

    public static EventRecorder instance;

    /**
     * Lazily creates the single instance on first call; the save methods are static and do not
     * need it.
     */
    public static EventRecorder getInstance() {
        if (null == instance) instance = new EventRecorder();
        return instance;
    }

    /**
     * An event is dropped when action is empty, duration is zero, or no current account yields a
     * puid. A negative duration passes these checks.
     */
    public static void saveUserEvent(Context context, String action, String name, long duration) {
        try {
            if (TextUtils.isEmpty(action) || duration == 0) return;
            // Reloading first makes the final write include what peekCachedEvents returns, not
            // only what this process last held in memory.
            MonitorCache.userEventsByPuid = UserEventReporter.peekCachedEvents();
            String puid = null;
            if (AccountManager.getInstance() != null && AccountManager.getInstance().getCurrentAccount() != null)
                puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            //没有puid不保存
            if (TextUtils.isEmpty(puid)) return;
            if (MonitorCache.userEventsByPuid.containsKey(puid)) {
                List<UserEvent> currentUserEvents = MonitorCache.userEventsByPuid.get(puid);
                // A list grows only while its size is at most getMaxCacheSize(). With the default
                // 1024, a list of 1024 takes one more event and reaches 1025, after which new
                // events are dropped. The map is still rewritten to preferences.
                if (currentUserEvents != null && currentUserEvents.size() <= MonitorManager.getMaxCacheSize())
                    MonitorCache.userEventsByPuid.get(puid).add(new UserEvent(action, duration));
            } else {
                // The first event for a puid starts its list.
                List<UserEvent> currentUserEvents = new ArrayList<>();
                currentUserEvents.add(new UserEvent(action, duration));
                MonitorCache.userEventsByPuid.put(puid, currentUserEvents);
            }
            // Serializes every puid's events on each call, so the cost of a save grows with the
            // whole cache.
            PreferenceUtils.putString(context, "SP_USEREVENTS_KEY", GsonFactory.toJson(MonitorCache.userEventsByPuid));
        } catch (Exception e) {
            Logger2.error("AppMonitor", e.getMessage());
        }

    }

    /**
     * Follows the same flow as saveUserEvent, but parses extJson into a UserEventExt first. A null
     * parse result rejects the event, and an exception from parsing is logged by the catch below.
     */
    public static void saveUserEventExt(Context context, String action, long duration, String extJson) {
        try {
            UserEventExt ext = GsonFactory.fromJson(extJson, UserEventExt.class);
            if (TextUtils.isEmpty(action) || duration == 0 || null == ext) return;
            MonitorCache.userEventsByPuid = UserEventReporter.peekCachedEvents();
            String puid = null;
            if (AccountManager.getInstance() != null && AccountManager.getInstance().getCurrentAccount() != null)
                puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            //没有puid不保存
            if (TextUtils.isEmpty(puid)) return;
            if (MonitorCache.userEventsByPuid.containsKey(puid)) {
                List<UserEvent> currentUserEvents = MonitorCache.userEventsByPuid.get(puid);
                if (currentUserEvents != null && currentUserEvents.size() <= MonitorManager.getMaxCacheSize())
                    MonitorCache.userEventsByPuid.get(puid).add(new UserEvent(action, duration, ext));
            } else {
                List<UserEvent> currentUserEvents = new ArrayList<>();
                currentUserEvents.add(new UserEvent(action, duration, ext));
                MonitorCache.userEventsByPuid.put(puid, currentUserEvents);
            }
            PreferenceUtils.putString(context, "SP_USEREVENTS_KEY", GsonFactory.toJson(MonitorCache.userEventsByPuid));
        } catch (Exception e) {
            Logger2.error("AppMonitor", e.getMessage());
        }
    }
}
