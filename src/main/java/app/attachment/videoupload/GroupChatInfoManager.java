/*
 * Keeps group chat details per group chat id in a memory map backed by a local store, and fetches
 * missing ones from the server on the shared executor. Lookups go through getGroupChatInfo or
 * loadGroupChats, which build GroupChatEntry records and pass them to queueForFetch; it marks them
 * in progress, registers them in the map and calls fetchGroupChatsFromServer. While the map is
 * still empty, the fetch asks for the full list instead of specific ids. Replies fill matching
 * entries, save them to the store and post GroupChatInfoLoadedEvent, and entries left unanswered
 * gain a retry up to MAX_RETRY_COUNT.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.gartetor.to.TDataList;

import app.api.ApiUrls;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.main.module.chat.event.GroupChatInfoLoadedEvent;
import app.datalist.BaseManager;
import app.datalist.ThreadPools;
import app.json.GsonFactory;
import app.net.http.HttpHelper;
import chat.db.GroupChatInfoDao;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 圈子群聊信息管理，负责群聊信息的获取，并缓存起来。
 *
 */
public class GroupChatInfoManager extends BaseManager {
    /**
     * Created lazily by getInstance with the application context; getInstance uses no locking.
     */
    public static GroupChatInfoManager instance;
    /**
     * An entry that has gone unanswered this many times is no longer queued.
     */
    public static final int MAX_RETRY_COUNT = 3;

    public static Executor executor = ThreadPools.getSharedExecutor();
    /**
     * Keyed by group chat id. Entries enter only through queueForFetch or a server reply, and
     * carry the in-flight and retry state shared with the fetch callback.
     */
    public Map<String, GroupChatEntry> groupChatMap;
    public GroupChatInfoDao groupChatStore;

    public GroupChatInfoManager(Context context) {
        super(context);
        groupChatMap = new HashMap<>();
        groupChatStore = GroupChatInfoDao.getInstance(context);
    }

    public static GroupChatInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Existing map entries are reused, so their in-progress flag and retry count still apply; ids
     * already loaded are filtered out in queueForFetch.
     */
    public void loadGroupChats(List<String> groupChatIds) {
        if (groupChatIds == null || groupChatIds.isEmpty()) {
            return;
        }
        List<GroupChatEntry> entries = new ArrayList<>();
        for (String groupChatId : groupChatIds) {
            GroupChatEntry entry = groupChatMap.get(groupChatId);
            if (entry == null) {
                entry = new GroupChatEntry();
                entry.groupChatId = groupChatId;
            }
            entries.add(entry);
        }
        queueForFetch(entries);
    }


    public void removeGroupChat(String groupChatId) {
        groupChatStore.delete(groupChatId);
        groupChatMap.remove(groupChatId);
    }

    /**
     * 圈子群聊更新群聊类型
     *
     * @param chatid        即circleid
     * @param circleName    圈子名
     * @param groupChatType 群聊类型
     */

    public void updateGroupChatInfo(String chatid, String circleName, String groupChatType) {
        Logger2.getLogger().e("updateGroupChatInfo...");
        // The record is found by circle id, while the map is keyed by group chat id, so the memory
        // entry is located through the stored record's own group chat id. Nothing happens when no
        // record exists for chatid.
        GroupChatInfo groupChatInfo = groupChatStore.getByCircleId(chatid);
        if (groupChatInfo != null) {
            groupChatInfo.setCircleName(circleName);
            groupChatInfo.setLcGroupChatType(groupChatType);
            GroupChatEntry entry = groupChatMap.get(groupChatInfo.getGroupChatId());
            if (entry != null) {
                entry.groupChatInfo = groupChatInfo;
            }
            groupChatStore.saveGroupChat(groupChatInfo);
        }
    }

    /**
     * Answers from memory, then from the store, and otherwise queues a fetch and returns null; the
     * caller learns of fetched data through GroupChatInfoLoadedEvent. Example: an id in neither
     * the map nor the store gets a new entry, which queueForFetch marks in progress, and null
     * comes back.
     */
    public GroupChatInfo getGroupChatInfo(String groupChatId) {
        GroupChatEntry entry = groupChatMap.get(groupChatId);
        if (entry == null) {
            entry = new GroupChatEntry();
            entry.groupChatId = groupChatId;
        }
        // A stored record is returned without being copied into the entry, so the next call reads
        // the store again.
        if (entry.groupChatInfo == null) {
            GroupChatInfo groupChatInfo = groupChatStore.getById(groupChatId);
            if (groupChatInfo != null) {
                return groupChatInfo;
            }
        }
        if (entry.groupChatInfo != null) {
            return entry.groupChatInfo;
        }

        List<GroupChatEntry> entries = new ArrayList<>();
        entries.add(entry);
        queueForFetch(entries);
        return null;
    }

    private void queueForFetch(List<GroupChatEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // Read before any entry is added: if the map was empty, this fetch requests the whole list
        // rather than the given ids.
        boolean initList = groupChatMap.isEmpty();

        // Walks backwards, so removing at i does not skip the next element. Entries already
        // loaded, in flight or past the retry limit are dropped, and the rest are marked and
        // registered.
        for (int i = entries.size() - 1; i >= 0; --i) {
            GroupChatEntry entry = entries.get(i);
            if (entry.groupChatInfo != null || entry.inProgress
                    || entry.retryCount >= MAX_RETRY_COUNT) {
                entries.remove(i);
            } else {
                entry.inProgress = true;
                groupChatMap.put(entry.groupChatId, entry);
            }
        }

        fetchGroupChatsFromServer(entries, initList);
    }

    private void refreshGroupChats(List<GroupChatEntry> entries) {
        fetchGroupChatsFromServer(entries, false);
    }

    private void fetchGroupChatsFromServer(List<GroupChatEntry> entries, boolean initList) {
        // An initial fetch still runs with no entries, since it does not use ids.
        if ((entries == null || entries.isEmpty()) && !initList) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        String url;
        if (initList) {
            url = ApiUrls.getCirclesGroupChatUrl(mContext);
        } else {
            // Ids are joined with a trailing comma, so ids a and b give "a,b,".
            StringBuilder sb = new StringBuilder();
            for (GroupChatEntry entry : entries) {
                sb.append(entry.groupChatId);
                sb.append(",");
            }
            url = ApiUrls.circlesByGroupChatUrl(mContext);
            params.put("groupChatIds", sb.toString());
        }
        final String url2 = url;
        final Map<String, String> params2 = params;
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<GroupChatInfo>>() {
            @Override
            public TDataList<GroupChatInfo> doInBackground() {
                // Any network or parse exception yields null, which the callback handles like a
                // failed reply.
                try {
                    String result;
                    if (initList) {
                        result = HttpHelper.getText(url2);
                    } else {
                        result = HttpHelper.postFields(url2, params2);
                    }
                    return GsonFactory.fromJson(
                            result, new TypeToken<TDataList<GroupChatInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).setCallback(new TaskCallback<TDataList<GroupChatInfo>>() {
            @Override
            public void onComplete(TDataList<GroupChatInfo> result) {
                // A result code of 1 marks success. The returned records are walked from the end,
                // so removing record i is safe. A record matched to a requested entry fills that
                // entry and is saved, and both the entry and the record are removed from their
                // lists.
                if (result != null && result.getResult() == 1) {
                    List<GroupChatInfo> groupChatInfos = result.getData().getList();
                    // Taken before matching shrinks the list, so the event still fires when every
                    // record matched a request.
                    int listSize = groupChatInfos.size();
                    for (int i = groupChatInfos.size() - 1; i >= 0; --i) {
                        GroupChatInfo info = groupChatInfos.get(i);
                        String groupChatId = info.getGroupChatId();
                        if (TextUtils.isEmpty(groupChatId)) {
                            continue;
                        }
                        for (int j = 0; j < entries.size(); ++j) {
                            GroupChatEntry entry = entries.get(j);
                            if (groupChatId.equals(entry.groupChatId)) {
                                entry.groupChatInfo = info;
                                groupChatStore.saveGroupChat(info);
                                entry.inProgress = false;
                                entries.remove(j);
                                groupChatInfos.remove(i);
                                break;
                            }
                        }
                    }

                    // Records nobody asked for, such as those from the full-list request, become
                    // new map entries and are saved.
                    for (GroupChatInfo info : groupChatInfos) {
                        GroupChatEntry entry = new GroupChatEntry();
                        entry.groupChatId = info.getGroupChatId();
                        entry.groupChatInfo = info;
                        groupChatMap.put(entry.groupChatId, entry);
                        groupChatStore.saveGroupChat(info);
                    }

                    // 群聊数据加载完成后发送通知
                    if (listSize > 0) {
                        EventBus.getDefault().post(new GroupChatInfoLoadedEvent());
                    }
                }

                // Entries still here got no record, either because the reply failed or because it
                // lacked their id; each counts one more retry and becomes eligible to be queued
                // again.
                for (GroupChatEntry entry : entries) {
                    entry.retryCount++;
                    entry.inProgress = false;
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }


    /**
     * Per-id cache slot: inProgress blocks a second fetch while one is running, and retryCount
     * counts unanswered fetches.
     */
    public class GroupChatEntry {
        public String groupChatId;
        public GroupChatInfo groupChatInfo;
        public boolean inProgress;
        public int retryCount;
    }
}
