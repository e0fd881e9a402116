/*
 * Keeps the current user's recently viewed resources in a local table through ResourceLogDao.
 * Callers hand in a Resource, Group or download task, and buildResourceLog turns each into a
 * ResourceLog holding the resource as JSON. saveRecords then merges logs into the table on a
 * background task: it keeps visit counts and pin state, trims to MAX_RECORDS after inserts and
 * then refreshes login state. markAsTop and addRecent run on a thread and report an Integer code
 * through LiveData, and loadRecords reads every row back for a callback. buildResourceLog and
 * saveRecords return early for guest accounts.
 */
package app.resource.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import async.Async;
import app.util.TaskRunner;
import app.launch.LoginStateManager;
import app.launch.ResourceParser;
import course.resource.store.ResourceLogDao;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近浏览管理类
 */
@NBSInstrumented
public class RecentRecordManager {
    /**
     * Created eagerly; getInstance returns this same object.
     */
    public static final RecentRecordManager INSTANCE = new RecentRecordManager();
    /**
     * Row cap passed to trimToCount, which runs only after a save inserted a record that was not
     * already in the table.
     */
    public static final int MAX_RECORDS = 200;

    public static RecentRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * 生成访问访问日志载体
     */
    public static ResourceLog buildResourceLog(Context context, Resource channel) {
        // Returns null for a missing context or resource, a guest account, or an empty cataid or
        // content, so every caller must check for null before saving.
        if (context == null || AccountManager.getInstance().isGuest() || channel == null || StringUtils3.isEmpty(channel.getCataid()) || StringUtils3.isEmpty(channel.getContent()))
            return null;
        ResourceLog log = new ResourceLog();
        // Rows are tied to the current account's user id; lookups elsewhere match on user id,
        // cataid and key together.
        log.setUserId(AccountManager.getInstance().getAccount().getUid());
        log.setCataid(channel.getCataid());
        log.setKey(channel.getKey());
        log.setTopSign(channel.getTopsign());
        log.setShowInHp(channel.getShowInHp());
        Resource parent = channel.getParent();
        List<Resource> list = channel.getSubResource();
        // Parent and sub-resources are detached so the JSON holds only this resource, and they are
        // put back after serialization so the caller's object ends up as it was.
        channel.setParent(null);
        channel.setSubResource(null);
        if (StringUtils3.isEqual(channel.getCataid(), "")) {
            Object contents = channel.getContents();
            if (contents instanceof Clazz && ((Clazz) contents).comeFrom == 2) {
                return null;
            }
        }
        Gson gson = GsonProvider.getGson();
        // When the provider returns a Gson instance, serialization goes through the
        // instrumentation helper; either way the result becomes the stored resource JSON.
        log.setResourceJson(!(gson instanceof Gson) ? gson.toJson(channel) : NBSGsonInstrumentation.toJson(gson, channel));
        channel.setParent(parent);
        channel.setSubResource(list);
        log.setUpdateTime(System.currentTimeMillis());
        return log;
    }

    /**
     * 设置置顶,如果已经置顶，回调结果
     */
    public LiveData<Integer> markAsTop(Context context, Resource channel) {
        // Codes are 1 when pinned, 2 when the stored row is already pinned, and 0 for a null
        // resource; the mapping also turns a failed or null task result into 0.
        return Transformations.map(Async.newThreadTask(() -> {
            if (channel == null) {
                return 0;
            }
            Context appContext = context.getApplicationContext();
            final String userId = AccountManager.getInstance().getAccount().getUid();
            ResourceLog log = ResourceLogDao.getInstance(appContext).findResource(userId, channel.getCataid(), channel.getKey());
            // A stored row with a positive top sign counts as already pinned and is reported
            // without any change.
            if (log != null && log.getTopSign() > 0) {
                return 2;// 已经置顶
            }
            channel.setTopsign(1);// 是否置顶，1为置顶，其他为不置顶和取消置顶
            if (channel.getTopsign() > 0) {
                channel.setShowInHp(1);// 置顶时同时在首页显示
            }
            // The stored row, which may be null here, is passed to both calls; setTopSign's
            // boolean becomes 1 or 0.
            ResourceLogManager.getInstance().syncTopSign(channel, log);
            boolean succesed = ResourceLogManager.getInstance().setTopSign(appContext, channel, log, channel.getTopsign());
            return succesed ? 1 : 0;
        }).execute(), input -> input != null && input.isSuccess() ? input.getData() : Integer.valueOf(0));
    }

    /**
     * Adds the resource to the user's recent records off the main thread; the result is 1 when it
     * was added, 2 when it was already there and 0 when there is nothing to add.
     */
    public LiveData<Integer> addRecent(Context context, Resource resource) {
        return Transformations.map(Async.newThreadTask(() -> {
            if (resource == null) {
                return 0;
            }
            Context appContext = context.getApplicationContext();
            final String userId = AccountManager.getInstance().getAccount().getUid();
            // An existing row only yields 2; its visit count and order are not touched on this
            // path.
            ResourceLog log = ResourceLogDao.getInstance(appContext).findResource(userId, resource.getCataid(), resource.getKey());
            if (log != null) {
                return 2;
            }
            ResourceLog newLog = buildResourceLog(appContext, resource);
            if (newLog == null) {
                return 0;
            }
            // saveRecord hands off to saveRecords, which starts another background task, so 1
            // means the save was queued, not that the row is written yet.
            saveRecord(appContext, newLog);
            return 1;
        }).execute(), input -> input != null && input.isSuccess() ? input.getData() : Integer.valueOf(0));
    }

    /**
     * 异步添加浏览记录
     */
    public void addRecordAsync(final Context context, final Resource resource) {
        // Both are checked here because the queued task uses them later.
        if (context == null || resource == null) {
            return;
        }
        TaskRunner.execute(() -> {
            ResourceLog log = buildResourceLog(context, resource);
            if (log != null) {
                saveRecord(context, log);
            }
        });
    }

    /**
     * 保存浏览记录
     */
    public void saveRecord(Context context, ResourceLog resourceLog) {
        if (context == null || resourceLog == null) {
            return;
        }
        // Wraps the single log in a one-element list so the batch path does all the work.
        List<ResourceLog> resourceLogs = new ArrayList<>();
        resourceLogs.add(resourceLog);
        saveRecords(context, resourceLogs);
    }

    /**
     * 批量保存浏览记录
     */
    public void saveRecords(Context context, List<ResourceLog> resourceLogs) {
        // The guest check and the user id read run on the caller's thread, before the background
        // task starts.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final String userId = AccountManager.getInstance().getAccount().getUid();
        final Context appContext = context.getApplicationContext();
        Async.newThreadTask(() -> {
            boolean needTrim = false;
            for (ResourceLog log : resourceLogs) {
                if (!ResourceLogManager.isValidLog(log) || log.getTopSign() > 0) {
                    continue; // 跳过无效或已置顶的记录
                }
                ResourceLog existLog = ResourceLogDao.getInstance(appContext).findResource(log.getUserId(), log.getCataid(), log.getKey());
                // An existing row is carried over: pin and home-page flags are kept and the visit
                // count rises by one, so a row seen 3 times is saved with count 4.
                if (existLog != null) {
                    log.setTopSign(existLog.getTopSign());
                    log.setShowInHp(existLog.getShowInHp());
                    log.setRecordCount(existLog.getRecordCount() + 1);//访问次数+1
                    if (existLog.getTopSign() == 0) {
                        //非置顶，需要更新排序信息
                        log.setOrderNumber(ResourceLogDao.getInstance(appContext).getMinOrderNumber(log.getUserId(), 0));
                    } else {
                        //置顶
                        log.setOrderNumber(existLog.getOrderNumber());
                    }
                } else {
                    // A new row starts with count 1, home-page flag 0 and the DAO's minimum order
                    // number for this user, and it marks the batch for trimming.
                    log.setOrderNumber(ResourceLogDao.getInstance(appContext).getMinOrderNumber(log.getUserId(), 0));
                    log.setShowInHp(0);
                    log.setRecordCount(1);
                    needTrim = true;//需要清理记录表
                }
                // Deleting the old row before the insert keeps one row per user, cataid and key;
                // the passed-in log objects are changed in place.
                if (existLog != null) {
                    ResourceLogDao.getInstance(appContext).deleteResource(log.getUserId(), log.getCataid(), log.getKey());
                }
                ResourceLogDao.getInstance(appContext).insert(log);
            }
            if (needTrim) {
                // Trimming uses the account user id read before the task, while the lookups above
                // use each log's own user id.
                ResourceLogDao.getInstance(appContext).trimToCount(userId, MAX_RECORDS);
            }
            return true;
        }).execute().observeForever(result -> {
            if (result != null && result.isSuccess()) {
                if (result.getData()) {
                    LoginStateManager.getInstance().refresh();
                }
            }
        });
    }

    /**
     * 保存组织记录
     */
    public void saveGroupRecord(Context context, Group group) {
        if (context == null || group == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("");
        } else {
            resource.setCataid("");
        }
        resource.setKey(group.getBbsid());
        Group fatherNode = group.getParent();
        List<Group> groups = group.getList();
        // Same detach, serialize and restore pattern as buildResourceLog, applied to the group's
        // parent and child list.
        group.setParent(null);
        group.setList(null);
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(group) : NBSGsonInstrumentation.toJson(gson, group));
        group.setParent(fatherNode);
        group.setList(groups);
        addRecordAsync(context, resource);
    }

    public void saveDownloadRecord(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        // The content must be a JSON object that ResourceParser turns into a Resource; blank
        // content or a JSONException saves nothing.
        String content = downloadTask.getContent();
        if (StringUtils3.isBlank(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            addRecordAsync(context, ResourceParser.parse(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载浏览记录
     */
    public void loadRecords(final Context context, final AsyncCallback callback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<ArrayList<ResourceLog>>() {
            @Override
            public ArrayList<ResourceLog> doInBackground() {
                // A null from the DAO or an exception from the query both leave this list empty,
                // so on completion the callback gets a non-null list.
                ArrayList<ResourceLog> resultList = new ArrayList<>();
                try {
                    List<ResourceLog> list = ResourceLogDao.getInstance(context).queryAll();
                    if (list == null) {
                        return resultList;
                    }
                    resultList.addAll(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultList;
            }
        }).subscribe(new TaskCallback<ArrayList<ResourceLog>>() {
            @Override
            public void onComplete(ArrayList<ResourceLog> obj) {
                if (callback != null) {
                    callback.onPostExecute(obj);
                }
            }

            // Errors are dropped, so the callback is not called in that case.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void recordNoteBook(Context context, NoteBook book) {
    }

    public void clearRecords(Context context) {
        // Unlike the other methods there is no null or guest check here, so context must be
        // non-null.
        ResourceLogDao.getInstance(context).dropTable();
    }
}
