package app.monitor.upload2;

import com.elnoren.monitor.bean.APPInfo;
import com.elnoren.monitor.bean.MonitorUserEventData;
import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

import app.analytics.MonitorManager;
import app.image3.PreferenceUtils;
import app.json.GsonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the user events waiting for upload in preferences under SP_USEREVENTS_KEY, as a JSON map
 * from puid to events, the same key that EventRecorder writes.
 */
public class UserEventReporter {

    public static final String USER_EVENTS_KEY = "SP_USEREVENTS_KEY";

    /**
     * The cached events, left in place. Never null: nothing stored, or unreadable JSON, gives an
     * empty map.
     */
    public static synchronized Map<String, List<UserEvent>> peekCachedEvents() {
        Map<String, List<UserEvent>> events = null;
        try {
            String json = PreferenceUtils.getString(MonitorManager.appContext, USER_EVENTS_KEY, "");
            if (json != null && json.length() > 0) {
                events = GsonFactory.fromJson(json, new TypeToken<HashMap<String, List<UserEvent>>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events != null ? events : new HashMap<String, List<UserEvent>>();
    }

    /**
     * The cached events; the cache is emptied.
     */
    public static synchronized Map<String, List<UserEvent>> takeCachedEvents() {
        Map<String, List<UserEvent>> events = peekCachedEvents();
        PreferenceUtils.remove(MonitorManager.appContext, USER_EVENTS_KEY);
        return events;
    }

    /**
     * Puts events back into the cache, after the events stored meanwhile, for the next upload.
     */
    public static synchronized void saveUserEvents(Map<String, List<UserEvent>> events) {
        Map<String, List<UserEvent>> cached = peekCachedEvents();
        for (Map.Entry<String, List<UserEvent>> entry : events.entrySet()) {
            List<UserEvent> list = cached.get(entry.getKey());
            if (list == null) {
                list = new ArrayList<>();
                cached.put(entry.getKey(), list);
            }
            if (entry.getValue() != null) {
                list.addAll(entry.getValue());
            }
        }
        PreferenceUtils.putString(MonitorManager.appContext, USER_EVENTS_KEY, GsonFactory.toJson(cached));
    }

    /**
     * One record per puid with its events, the app version and this device.
     */
    public static List<MonitorUserEventData> toUserEventData(Map<String, List<UserEvent>> events) {
        List<MonitorUserEventData> result = new ArrayList<>();
        for (Map.Entry<String, List<UserEvent>> entry : events.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            MonitorUserEventData data = new MonitorUserEventData(new UserInfo(entry.getKey()),
                    new APPInfo(DeviceInfoProvider.appVersion), DeviceInfoProvider.getDeviceInfo());
            data.setUserEvents(new ArrayList<>(entry.getValue()));
            result.add(data);
        }
        return result;
    }

    /**
     * The form fields of an upload: the records as JSON in "data", signed by ApiSigner.
     */
    public static Map<String, String> buildSignedParams(List<MonitorUserEventData> data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", GsonFactory.toJson(data));
        return ApiSigner.sign(params);
    }
}
