package com.elnoren.study.screencast;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.api.ApiUrls;
import app.core.study.screencast.cast.ScreenCastManager;
import app.core.study.screencast.cast.socket.WsClientManager;
import app.datalist.ThreadPools;
import app.net.http.HttpHelper;
import app.screencast.ScreenCastCallback;
import app.screencast.ScreenCastCallback2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Casting of a teacher's class to the classroom screen. It holds the shared cast state (0 off,
 * 1 casting, -1 not asked yet), asks the cast service to switch it for the class and course in
 * use, and sends what a screen wants shown (pages, videos, audio, task content, panel and page
 * controls) to the screen: over the cast websocket when it is open, else as "jsonData" to the
 * resource-to-screen request. While casting, the cast service (ScreenCastService) runs.
 * <p>
 * Screens read the state under several names (getState, getStatus, getCastState...); they are
 * all the same state.
 */
public class ClassCastScreenManager {
    public static final int STATE_NONE = -1;
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CASTING = 1;
    /**
     * Answer of a switch when no screen is chosen yet: the cast page must be opened.
     */
    public static final int STATE_NO_SCREEN = 2;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_PAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_AUDIO = 4;

    public static final int OPT_EXIT = 0;
    public static final int OPT_CAST = 1;

    private static volatile ClassCastScreenManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScreenCastCallback2> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private volatile int state = STATE_NONE;
    private String classId;
    private String courseId;

    public static ClassCastScreenManager getInstance() {
        if (instance == null) {
            synchronized (ClassCastScreenManager.class) {
                if (instance == null) {
                    instance = new ClassCastScreenManager();
                }
            }
        }
        return instance;
    }

    // ---- state ----

    public int getState() {
        return state;
    }

    public int getStatus() {
        return getState();
    }

    public int getCastState() {
        return getState();
    }

    public int getCastStatus() {
        return getState();
    }

    public int getScreenState() {
        return getState();
    }

    public int getCastType() {
        return getState();
    }

    public int getCastMode() {
        return getState();
    }

    public int getSourceFrom() {
        return getState();
    }

    /**
     * Takes a new state and tells the listeners when it changed. Casting starts the cast service.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == STATE_CASTING && appContext != null) {
            ScreenCastManager.getInstance().startService(appContext);
        }
        for (ScreenCastCallback2 listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void setStatus(int status) {
        setState(status);
    }

    // ---- listeners ----

    /**
     * Adds a state listener; with a LifecycleOwner it is removed when the owner is destroyed.
     */
    public void addStateListener(Object owner, final ScreenCastCallback2 listener) {
        addScreenCastCallback(listener);
        if (owner instanceof LifecycleOwner) {
            ((LifecycleOwner) owner).getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        removeScreenCastCallback(listener);
                    }
                }
            });
        }
    }

    public void addListener(Object owner, ScreenCastCallback2 listener) {
        addStateListener(owner, listener);
    }

    public void addCallback(Object owner, ScreenCastCallback2 listener) {
        addStateListener(owner, listener);
    }

    public void addScreenCastCallback(ScreenCastCallback2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(ScreenCastCallback2 listener) {
        removeScreenCastCallback(listener);
    }

    public void removeListener(ScreenCastCallback2 listener) {
        removeScreenCastCallback(listener);
    }

    public void removeCallback(ScreenCastCallback2 listener) {
        removeScreenCastCallback(listener);
    }

    public void removeScreenCastCallback(ScreenCastCallback2 listener) {
        listeners.remove(listener);
    }

    // ---- class and course ----

    /**
     * The class and course that casting is switched for.
     */
    public void setClassInfo(String classId, String courseId) {
        this.classId = classId;
        this.courseId = courseId;
    }

    /**
     * A teacher's course page opened (1) or closed (0); the open course is the one cast for.
     */
    public void updateCourseStatus(String courseId, int status) {
        if (status == 1) {
            this.courseId = courseId;
        } else if (TextUtils.equals(this.courseId, courseId)) {
            this.courseId = null;
        }
    }

    // ---- switching ----

    /**
     * Asks the cast service for the cast state of the current class. With isResume the state is
     * only read; otherwise it is switched: off when currentState is 1, else on. url, when given,
     * is the request address to use. The answer (0, 1 or 2) goes to callback on the main thread,
     * and 0 and 1 become the shared state.
     */
    public void startCast(Context context, String url, final boolean isResume, int currentState,
                          final ScreenCastCallback callback) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        Integer status = null;
        if (!isResume) {
            status = currentState == STATE_CASTING ? STATE_CLOSED : STATE_CASTING;
            if (callback != null) {
                callback.onPrepare();
            }
        }
        final String requestUrl = TextUtils.isEmpty(url)
                ? ScreenCastConfig.statusUrl(courseId, classId, puid(), status) : url;
        ThreadPools.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    JSONObject object = new JSONObject(HttpHelper.getText(requestUrl));
                    if (object.optInt("result") == 1) {
                        final int answer = object.optInt("data", STATE_CLOSED);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (answer != STATE_NO_SCREEN) {
                                    setState(answer);
                                }
                                if (callback != null) {
                                    callback.onStatusChanged(answer);
                                    callback.onComplete();
                                }
                            }
                        });
                        return;
                    }
                    error = object.optString("msg", object.optString("errorMsg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                });
            }
        });
    }

    public void switchScreenCast(Context context, String url, boolean isResume, int currentState,
                                 ScreenCastCallback callback) {
        startCast(context, url, isResume, currentState, callback);
    }

    public void queryState(Context context, String url, boolean needResult, int currentState,
                           ScreenCastCallback callback) {
        startCast(context, url, needResult, currentState, callback);
    }

    public void handleCast(Context context, String url, boolean isResume, int currentState,
                           ScreenCastCallback callback) {
        startCast(context, url, isResume, currentState, callback);
    }

    // ---- content ----

    /**
     * Shows the page at url (of resource type type) on the screen.
     */
    public void startCast(String url, int type) {
        play(url, type);
    }

    public void play(String url, int type) {
        playForUrl(url, type, false);
    }

    /**
     * Like play; byUrl asks the screen to open the address itself (open model 1).
     */
    public void playForUrl(String url, int type, boolean byUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", OPT_CAST);
            json.put("url", url);
            json.put("openModel", byUrl ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    /**
     * Ends the cast of resource type type on the screen.
     */
    public void stopCast(int type) {
        stopCast(type, null);
    }

    public void stopCast(int type, String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", OPT_EXIT);
            if (url != null) {
                json.put("url", url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    /**
     * Plays a video on the screen: url is played, the other addresses are its clarities.
     */
    public void startCast(Context context, String url, String hdUrl, String sdUrl, String ldUrl, String name) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", TYPE_VIDEO);
            json.put("opt", OPT_CAST);
            json.put("url", url);
            json.put("hdUrl", hdUrl);
            json.put("sdUrl", sdUrl);
            json.put("ldUrl", ldUrl);
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    public void castVideo(Context context, String url, String hdUrl, String sdUrl, String ldUrl, String name) {
        startCast(context, url, hdUrl, sdUrl, ldUrl, name);
    }

    /**
     * Plays an audio file on the screen.
     */
    public void castMedia(Context context, String url, String title) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", TYPE_AUDIO);
            json.put("opt", OPT_CAST);
            json.put("url", url);
            json.put("name", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    public void castAudio(Context context, String url, String title) {
        castMedia(context, url, title);
    }

    /**
     * Shows a task's content (its extraInfo json) on the screen, only while casting.
     */
    public void castContent(String extraInfo) {
        if (state != STATE_CASTING || TextUtils.isEmpty(extraInfo)) {
            return;
        }
        sendToScreen(extraInfo);
    }

    public void setCastInfo(String extraInfo) {
        castContent(extraInfo);
    }

    public void handleExtraInfo(String extraInfo) {
        castContent(extraInfo);
    }

    // ---- controls ----

    /**
     * Media panel control of the page json: action 0 progress, 1 volume, -1 close, with value.
     */
    public void sendControl(String json, int action, int value) {
        JSONObject object;
        try {
            object = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            object.put("cmd", "mediaControl");
            object.put("action", action);
            object.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sendToScreen(object.toString());
    }

    /**
     * Course page control: direction 0 previous, 1 next, -1 stop, for the given server type.
     */
    public void sendCommand(String courseId, int direction, int serverType) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "pageControl");
            json.put("courseId", courseId);
            json.put("classId", classId);
            json.put("direction", direction);
            json.put("serverType", serverType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    /**
     * Page control of a chat's cast: direction 0 up, 1 down, -1 exit.
     */
    public void sendCastControl(int type, String chatId, long startTime, long activeTime, int direction, int serverType) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "chatControl");
            json.put("type", type);
            json.put("chatId", chatId);
            json.put("startTime", startTime);
            json.put("activeTime", activeTime);
            json.put("direction", direction);
            json.put("serverType", serverType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    /**
     * Starts (castState 1) or stops (0) the cast of a chat's activity by puid.
     */
    public void updateCastState(Context context, String chatId, int type, String puid, long startTime,
                                long activeTime, int castState) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "chatCast");
            json.put("type", type);
            json.put("chatId", chatId);
            json.put("puid", puid);
            json.put("startTime", startTime);
            json.put("activeTime", activeTime);
            json.put("state", castState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToScreen(json.toString());
    }

    /**
     * Sends the "data" text of a screen's message map.
     */
    public void sendMessage(Map<String, Object> message) {
        if (message == null || message.get("data") == null) {
            return;
        }
        sendToScreen(String.valueOf(message.get("data")));
    }

    // ---- transport ----

    private void sendToScreen(final String data) {
        if (WsClientManager.getInstance().send(data)) {
            return;
        }
        ThreadPools.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> fields = new HashMap<>();
                    fields.put("jsonData", data);
                    HttpHelper.postFields(ApiUrls.resourceToScreenUrl(), fields);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String puid() {
        try {
            Account account = AccountManager.getInstance().getCurrentAccount();
            return account == null ? "" : account.getPuid();
        } catch (Exception e) {
            return "";
        }
    }
}
