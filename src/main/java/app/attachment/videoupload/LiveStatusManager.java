/*
 * Tracks live-stream statuses for listeners. track binds a listener to a live id, and a Timer
 * calls pollEntries every 3 seconds. pollEntries picks entries that are due, sends them in one
 * batch request on a background executor, then notifies every entry that has a listener. Entries
 * that are not refreshed and have not been notified for 90 seconds are dropped. Two separate
 * one-off requests fetch a chat's live list and its unfinished activity info, and each hands its
 * result or null to a callback.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusResult;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.api.ApiUrls;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.live.push.LiveStatusListener;
import app.net.ApiClient;
import app.net.http.HttpHelper;
import app.util2.CommonUtils2;
import chat.api.ChatApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import retrofit2.Response;

@NBSInstrumented
public class LiveStatusManager {

    /**
     * Minimum gap since an entry's last completed check before pollEntries asks for it again.
     */
    public static final int STALE_TIMEOUT_MS = 10_000;
    public static LiveStatusManager instance;
    public static Executor executor = ThreadPools.get();
    /**
     * Read and changed from the timer thread, the background refresh and callers; the synchronized
     * methods use this instance as their lock.
     */
    public List<TrackedLive> entries = new ArrayList<>();
    public Context context;
    public Timer timer;

    public LiveStatusManager(Context context) {
        this.context = context;
        // Polling starts as soon as the instance exists, with the first tick after 1 ms.
        startPolling(true);
    }

    /**
     * Unlike the course info manager, this lazy creation is not synchronized; it stores the
     * application context.
     */
    public static LiveStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveStatusManager(context.getApplicationContext());
        }
        return instance;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void startPolling(boolean atOnce) {
        // The old timer is cancelled first, because each Timer runs its own thread and a second
        // call would otherwise leave two pollers running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pollEntries();
            }
        };
        // Example: atOnce true gives a first run after 1 ms and then one every 3000 ms; false
        // delays the first run to 2000 ms.
        timer.schedule(task, atOnce ? 1 : 2000, 3000);
    }

    /**
     * Runs on the timer thread, while entries are also changed by track, removeListener and the
     * background refresh; all of them hold this instance's lock while touching entries.
     */
    public synchronized void pollEntries() {
        // Ids are collected under the lock, and the network request runs later on the executor, so
        // the lock is not held during I/O.
        final List<LiveId> toRefresh = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.size(); i++) {
            TrackedLive entry = entries.get(i);
            LiveStatus status = entry.getStatus();
            boolean tracked = false;
            // && binds tighter than ||, so the status test passes when no status exists yet or
            // when the status is neither livestatus 4 nor deleted. Example: a new entry with a
            // listener has state 0, a null status and lastCheckTime 0, so now - 0 exceeds 10000
            // and it is refreshed on the first tick.
            if (entry.getListener() != null
                    && entry.getState() == 0
                    && (status == null
                            || status.getLivestatus() != 4
                                    && status.getIsDelete() != 1)
                    && now - entry.getLastCheckTime() > STALE_TIMEOUT_MS) {
                if (entry.getListener() != null) {
                    // State 1 marks a refresh in flight, so later ticks skip the entry until
                    // refreshStatus sets it back to 0.
                    entry.setState(1);
                    toRefresh.add(entry.getLiveId());
                    tracked = true;
                }
            }
            if (!tracked) {
                // lastActiveTime starts at 0 and only moves when a listener is notified, so an
                // entry that has never been notified and is not picked this tick is removed at
                // once.
                if (now - entry.getLastActiveTime() > 90_000) {
                    // 超过90s没有通知过监听器, 清除
                    entries.remove(i);
                    // Stepping the index back keeps the element that shifted into slot i from
                    // being skipped.
                    i--;
                }
            }
        }
        if (toRefresh.isEmpty()) {
            return;
        }
        TaskExecutor.get()
                .execute(
                        new BackgroundTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                refreshStatus(toRefresh);
                                return null;
                            }
                        },
                        executor)
                .addCallback(
                        new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void unused) {
                                // Every entry that has a listener is notified, not just the
                                // refreshed ones; a failed task is ignored and leaves no
                                // notification.
                                notifyStatusListeners();
                            }

                            @Override
                            public void onError(Throwable t) {}
                        });
    }

    /**
     * Posts the id list as JSON in a "data" form field. Only a reply with result 1 and non-null
     * data updates entries; each returned status is turned back into a LiveId so that findEntry
     * can match it with the same rules track uses.
     */
    private void refreshStatus(List<LiveId> toRefresh) {
        String url = ApiUrls.liveStatusListUrl();
        // Taken before the request, so lastCheckTime records when the check began, not when it
        // ended.
        long now = System.currentTimeMillis();
        try {
            Map<String, String> user = new HashMap<>();
            user.put("data", GsonProvider.get().toJson(toRefresh));
            String result = HttpHelper.postFields(url, user);
            LiveStatusResult res = null;
            if (!StringUtils2.isEmpty(result)) {
                res = GsonProvider.get().fromJson(result, LiveStatusResult.class);
            }
            if (res != null && res.getResult() == 1 && res.getData() != null) {
                for (LiveStatus status : res.getData()) {
                    if (status != null) {
                        LiveId liveId = new LiveId();
                        liveId.setStreamName(status.getStreamName());
                        liveId.setVdoid(status.getVdoid());
                        liveId.setLiveId(status.getLiveId());
                        TrackedLive entry = findEntry(liveId);
                        if (entry != null) {
                            entry.setStatus(status);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed here so that the state reset below still runs.
            e.printStackTrace();
        }
        // Every requested entry goes back to state 0 with a new check time, even after a failed
        // request, so a failure is retried after the stale timeout and does not stay stuck at
        // state 1. Ids whose entries were removed meanwhile are skipped.
        synchronized (this) {
            for (LiveId liveId : toRefresh) {
                TrackedLive entry = findEntry(liveId);
                if (entry != null) {
                    entry.setState(0);
                    entry.setLastCheckTime(now);
                }
            }
        }
    }

    /**
     * Needs a stream name or a vdoid; params with neither are ignored. A new entry starts with no
     * status and lastCheckTime 0, so the next tick fetches it. An existing entry with a known
     * status other than livestatus -1 sends that status to the listener at once and counts as
     * active.
     */
    public synchronized void track(LiveParams params, LiveStatusListener listener) {
        if (params == null) {
            return;
        }
        if (TextUtils.isEmpty(params.getStreamName()) && TextUtils.isEmpty(params.getVdoid())) {
            return;
        }

        LiveId liveId = new LiveId();
        liveId.setStreamName(params.getStreamName());
        liveId.setVdoid(params.getVdoid());
        liveId.setLiveId(params.getLiveId());
        TrackedLive entry = findEntry(liveId);
        if (entry == null) {
            // Detaches the listener from the entry it watched before, so it moves over to this
            // live.
            removeListener(listener);
            entry = new TrackedLive();
            entry.setLiveId(liveId);
            entry.setListener(listener);
            entries.add(entry);
        } else {
            // Skipped when the entry already has this listener, because removeListener would clear
            // this same entry before it is set again.
            if (entry.getListener() != listener) {
                removeListener(listener);
            }
            entry.setListener(listener);
            if (entry.getStatus() != null && entry.getStatus().getLivestatus() != -1) {
                entry.setLastActiveTime(System.currentTimeMillis());
                listener.onStatusChanged(entry.getStatus());
            }
        }
    }

    /**
     * Clears only the first entry holding this listener and keeps the entry itself; pollEntries
     * removes it later through the 90 second rule.
     */
    public synchronized void removeListener(LiveStatusListener listener) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            TrackedLive entry = entries.get(i);
            if (listener == entry.getListener()) {
                entry.setListener(null);
                break;
            }
        }
    }

    /**
     * Returns the last fetched status, which is null until a refresh has matched this live, and
     * null when nothing is tracked for it.
     */
    public LiveStatus getStatus(LiveParams params) {
        LiveId liveId = new LiveId();
        liveId.setStreamName(params.getStreamName());
        liveId.setVdoid(params.getVdoid());
        liveId.setLiveId(params.getLiveId());
        TrackedLive entry = findEntry(liveId);
        if (entry != null) {
            return entry.getStatus();
        }
        return null;
    }

    /**
     * When the query has a liveId, an entry matches only on liveId. Otherwise vdoid and stream
     * name must both match, with null and empty counted as equal. Example: a query with no liveId,
     * vdoid "a" and a null stream name matches an entry with vdoid "a" and an empty stream name.
     */
    public synchronized TrackedLive findEntry(LiveId liveId) {
        if (liveId == null) {
            return null;
        }
        for (TrackedLive entry : entries) {
            LiveId item = entry.getLiveId();
            if (!TextUtils.isEmpty(liveId.getLiveId())) {
                // 有liveId时只比较liveId
                if (TextUtils.equals(liveId.getLiveId(), item.getLiveId())) {
                    return entry;
                }
                // A liveId mismatch moves on to the next entry without trying the vdoid and stream
                // name comparison.
                continue;
            }
            if (sameValue(liveId.getVdoid(), item.getVdoid())
                    && sameValue(liveId.getStreamName(), item.getStreamName())) {
                return entry;
            }
        }
        return null;
    }

    private boolean sameValue(String a, String b) {
        // Null and empty strings count as the same value here, which TextUtils.equals alone would
        // not do.
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        return TextUtils.equals(a, b);
    }

    public synchronized void notifyStatusListeners() {
        // Nothing is delivered when CommonUtils2 reports the context as destroyed.
        if (CommonUtils2.isActivityDestroyed(context)) {
            return;
        }

        for (TrackedLive entry : entries) {
            LiveStatusListener listener = entry.getListener();
            if (listener != null) {
                // Notifying refreshes lastActiveTime, which is what keeps a watched entry from the
                // 90 second sweep in pollEntries.
                entry.setLastActiveTime(System.currentTimeMillis());
                // The status passed on may still be null if no refresh has matched this entry.
                listener.onStatusChanged(entry.getStatus());
            }
        }
    }

    /**
     * Drops every entry and listener without notifying anyone; track must be called again to
     * resume updates.
     */
    public synchronized void clearEntries() {
        entries.clear();
    }

    /**
     * Runs getAllLivingByChatId against a fixed base URL on the shared executor. An empty body, a
     * parse error or an I/O error yields null, and a task error also reports null, so a non-null
     * callback always gets exactly one call.
     */
    public void fetchChatLiveList(String cid, AsyncCallback callback) {
        TaskExecutor.get()
                .execute(
                        new BackgroundTask<ChatLiveList>() {
                            @Override
                            public ChatLiveList doInBackground() {
                                ChatLiveList result = null;
                                try {
                                    Response<String> response =
                                            ApiClient.forUrl("https://live.edu-platform.example/")
                                                    .service(ChatApi.class)
                                                    .getAllLivingByChatId(cid)
                                                    .execute();
                                    if (response != null && !TextUtils.isEmpty(response.body())) {
                                        result =
                                                GsonProvider.get()
                                                        .fromJson(
                                                                response.body(),
                                                                ChatLiveList.class);
                                    }
                                } catch (JsonSyntaxException | IOException e) {
                                    e.printStackTrace();
                                }
                                return result;
                            }
                        },
                        executor)
                .addCallback(
                        new TaskCallback<ChatLiveList>() {
                            @Override
                            public void onComplete(ChatLiveList res) {
                                if (callback != null) {
                                    callback.onPostExecute(res);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (callback != null) {
                                    callback.onPostExecute(null);
                                }
                            }
                        });
    }

    /**
     * Same pattern as fetchChatLiveList, but the request also sends the current account's uid. The
     * context argument shadows the field of the same name.
     */
    public void fetchNoFinishActiveInfo(
            Context context, String cid, AsyncCallback callback) {
        TaskExecutor.get()
                .execute(
                        new BackgroundTask<NoFinishActiveInfo>() {
                            @Override
                            public NoFinishActiveInfo doInBackground() {
                                NoFinishActiveInfo result = null;
                                try {
                                    Response<String> response =
                                            ApiClient.forUrl("https://mobilelearn.edu-platform.example/")
                                                    .service(ChatApi.class)
                                                    .getNoFinishActiveCount(
                                                            cid,
                                                            AccountManager.getInstance()
                                                                    .getCurrentAccount()
                                                                    .getUid())
                                                    .execute();
                                    if (response != null && !TextUtils.isEmpty(response.body())) {
                                        result =
                                                GsonProvider.get()
                                                        .fromJson(
                                                                response.body(),
                                                                NoFinishActiveInfo.class);
                                    }
                                } catch (JsonSyntaxException | IOException e) {
                                    e.printStackTrace();
                                }
                                return result;
                            }
                        },
                        executor)
                .addCallback(
                        new TaskCallback<NoFinishActiveInfo>() {
                            @Override
                            public void onComplete(NoFinishActiveInfo res) {
                                if (callback != null) {
                                    callback.onPostExecute(res);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (callback != null) {
                                    callback.onPostExecute(null);
                                }
                            }
                        });
    }

    /**
     * Gson parse errors propagate to the caller, since nothing here catches them.
     */
    public static LiveParams parseParams(String params) {
        return GsonProvider.get().fromJson(params, LiveParams.class);
    }

    /**
     * Bookkeeping for one tracked live: its id, last fetched status, at most one listener, the
     * refresh state and two timestamps used by pollEntries.
     */
    public static class TrackedLive {

        public LiveId liveId;

        public LiveStatus status;

        public LiveStatusListener listener;

        /**
         * 0 means idle and 1 means a refresh is in flight; pollEntries sets it and refreshStatus
         * clears it.
         */
        public int state = 0;

        /**
         * Time the last refresh attempt started; it stays 0 until the first one, so a new entry is
         * stale at once.
         */
        public long lastCheckTime;

        /**
         * 最后一次被显示出来的时间
         *
         */
        public long lastActiveTime = 0;

        public void setStatus(LiveStatus status) {
            this.status = status;
        }

        public LiveId getLiveId() {
            return liveId;
        }

        public LiveStatus getStatus() {
            return status;
        }

        public LiveStatusListener getListener() {
            return listener;
        }

        public int getState() {
            return state;
        }

        public long getLastCheckTime() {
            return lastCheckTime;
        }

        public void setLiveId(LiveId liveId) {
            this.liveId = liveId;
        }

        public void setLastCheckTime(long lastCheckTime) {
            this.lastCheckTime = lastCheckTime;
        }

        public void setListener(LiveStatusListener listener) {
            this.listener = listener;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getLastActiveTime() {
            return lastActiveTime;
        }

        public void setLastActiveTime(long lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
        }
    }
}
