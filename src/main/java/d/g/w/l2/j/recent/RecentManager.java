/*
 * Manages the current account's local list of recently and commonly used resources, stored as
 * ResourceLog rows through ResourceLogDao and keyed by user, cataid and key. Blocking methods do
 * the DAO work on the calling thread, while the Live and Async variants run similar work on a
 * background thread, through Async tasks or a plain Thread, and report the outcome through
 * LiveData. A row's place in lists comes from topSign, showInHp and orderNumber. Most edits change
 * that place by deleting the row and inserting an updated copy, with a number from
 * getMinOrderNumber for the chosen top level. The main read methods put rows with topSign 2 first,
 * then rows shown on the home page, and pass the result through filterValidLogs.
 */
package d.g.w.l2.j.recent;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.umeng.analytics.MobclickAgent;

import async.Async;
import async.Work;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import course.resource.store.ResourceLogDao;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 常用学习管理类
 */
public class RecentManager {

    /**
     * Shared instance created lazily by getInstance. The class has no other fields, so every
     * method works only through ResourceLogDao and AccountManager.
     */
    public static RecentManager instance;

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, keeps two threads that both saw null from each constructing one.
     */
    public static RecentManager getInstance() {
        if (instance == null) {
            synchronized (RecentManager.class) {
                if (instance == null) {
                    instance = new RecentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the home-page list in this order: rows with topSign 2, then rows with showInHp 1, cut
     * to 10 entries, then up to unTopCount unpinned rows, and finally filtered. Stored rows
     * matching neither test are dropped here, unlike in getRecentLogs. Example: 4 rows with
     * topSign 2 and 8 with showInHp 1 give 12 entries. These are cut to all 4 topSign-2 rows plus
     * the first 6 showInHp rows.
     */
    public LiveData<List<ResourceLog>> getHomeRecentLogs(final Context context, final int unTopCount) {
        final Context appContext = context.getApplicationContext();
        // Read on the calling thread, so the background work uses the account that was current
        // when the method was called.
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        LiveData<CallData<List<ResourceLog>>> callDataLiveData = Async.newThreadTask(() -> {
            // Temporary rows are purged before every read so they never reach the result.
            ResourceLogDao.getInstance(appContext).deleteTemporaryResources();
            List<ResourceLog> resultList = new ArrayList<>();
            List<ResourceLog> allList = ResourceLogDao.getInstance(appContext).queryTopResources(uid, -1);
            List<ResourceLog> topShowInHpList = new ArrayList<>();
            List<ResourceLog> topList = new ArrayList<>();
            // Each classified row is removed through the iterator, so afterwards allList holds
            // only the rows that matched neither test. This needs queryTopResources to return a
            // modifiable list.
            Iterator<ResourceLog> iterator = allList.listIterator();
            while (iterator.hasNext()) {
                ResourceLog log = iterator.next();
                // topSign 2 is tested first, so a row with topSign 2 and showInHp 1 goes only into
                // topList and is not counted twice.
                if (log.getTopSign() == 2) {
                    topList.add(log);
                    iterator.remove();
                } else if (log.getShowInHp() == 1) {
                    topShowInHpList.add(log);
                    iterator.remove();
                }


            }
            resultList.addAll(topList);
            resultList.addAll(topShowInHpList);

            if (resultList.size() > 10) {
                // resultList becomes a view of the first ten entries of the merged list. The later
                // addAll and filterValidLogs's clear and addAll go through this view, which
                // ArrayList sub-lists support.
                resultList = resultList.subList(0, 10);

            }
            // A zero count skips the unpinned query. Rows returned here that repeat an earlier
            // cataid and key are removed by filterValidLogs, which keeps the earlier entry.
            if (unTopCount != 0) {
                List<ResourceLog> list2 = ResourceLogDao.getInstance(appContext).queryUntopped(uid, unTopCount);
                resultList.addAll(list2);

            }
            filterValidLogs(resultList);

            return resultList;

        }).execute();
        // A null CallData or null data becomes an empty list, so observers never receive null from
        // this method.
        return Transformations.map(callDataLiveData, input -> {
            if (input == null || input.getData() == null) {
                return new ArrayList<>();
            }
            return input.getData();
        });
    }


    /**
     * Moves the row to the front of its top level on the home page. It sets the order number from
     * getMinOrderNumber for the row's own topSign, sets showInHp to 1 and stamps the update time.
     * It reports true when the update touched at least one row. The caller's log object is
     * modified on the background thread.
     */
    public LiveData<Boolean> updateRecentLog(final Context context, final ResourceLog log) {
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        LiveData<CallData<Boolean>> callDataLiveData = Async.newRxTask(new Work<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                int minOrder = ResourceLogDao.getInstance(appContext).getMinOrderNumber(uid, log.getTopSign());
                log.setOrderNumber(minOrder);
                log.setShowInHp(1);
                log.setUpdateTime(System.currentTimeMillis());
                int updateResult = ResourceLogDao.getInstance(appContext).updateResource(log);
                return updateResult > 0;
            }
        }).execute();

        // Yields false for a failed task or null data as well as for an update that changed no
        // rows.
        return Transformations.map(callDataLiveData, input -> input != null && Boolean.TRUE.equals(input.getData()));
    }

    /**
     * 移除常用服务
     *
     * @param context 上下文
     * @param log     常用服务
     * @return true表示移除成功，false表示移除失败
     */

    public LiveData<Boolean> removeRecentLog(final Context context, final ResourceLog log) {
        // The MediatorLiveData is used only as a holder here. postValue from the worker thread
        // delivers the result to observers on the main thread.
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes by the current account's uid rather than log.getUserId(). The result is
                // true when one or more rows were removed.
                int res = new ResourceLogDao(appContext).deleteResource(account.getUid(), log.getCataid(), log.getKey());
                result.postValue(res > 0);

            }
        }).start();
        return result;
    }

    /**
     * 重新对常用服务进行排序
     *
     * @param context   上下文
     * @param resources 排好序的新资源列表
     * @return 是否排序成功
     */
    public boolean reorderRecentResources(Context context, List<Resource> resources) {
        // Guests get false before any database access.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // The caller's list must hold exactly as many entries as the stored rows. Otherwise the
        // reorder is refused and nothing is changed.
        List<ResourceLog> recentList = ResourceLogDao.getInstance(appContext).queryTopResources(uid, -1);
        if (recentList.size() != resources.size()) return false;
        List<ResourceLog> sortLogs = new ArrayList<>();
        for (Resource resource : resources) {

            ResourceLog target = null;
            // The loop does not break, so if several stored rows share a cataid and key, the last
            // one wins. A resource with no match makes the method return false before anything is
            // deleted.
            for (ResourceLog log : recentList) {

                if (Objects.equals(resource.getCataid(), log.getCataid()) && Objects.equals(resource.getKey(), log.getKey())) {
                    target = log;
                }

            }
            if (target != null) {
                sortLogs.add(target);
            } else {
                return false;
            }
        }

        // All of the user's rows of this kind are deleted first. If nothing was deleted, the
        // method returns false and inserts nothing.
        int delete = ResourceLogDao.getInstance(appContext).deleteTopByUser(uid);
        if (delete > 0) {
            // Order numbers follow list position from 0, and every row is forced onto the home
            // page. Example: stored [A, B, C] with resources [C, A, B] are stored as C=0, A=1,
            // B=2.
            for (int i = 0; i < sortLogs.size(); i++) {
                ResourceLog srcLog = sortLogs.get(i);
                srcLog.setOrderNumber(i);
                srcLog.setShowInHp(1);
            }
            ResourceLogDao.getInstance(appContext).insertAll(sortLogs);
            return true;
        }
        return false;
    }

    /**
     * 保存全新的一条常用服务记录[注意，调用此方法要在子线程中]
     * 1，记录的顶置标志更新为0
     * 2，记录的显式标志更新为0
     *
     * @param context 上下文
     * @param log     将要添加的常用服务记录
     * @return 是否保存成功
     */
    public boolean saveRecentLog(Context context, ResourceLog log) {
        // Returns false with no write for a null context, a guest, or a log without cataid, key or
        // resourceJson. Note that the lookups below use log.getUserId(), not the current account.
        if (context == null || AccountManager.getInstance().isGuest() || StringUtils2.isEmpty(log.getCataid()) || StringUtils2.isEmpty(log.getKey()) || StringUtils2.isEmpty(log.getResourceJson())) {
            return false;
        }
        // A saved row always starts unpinned and hidden from the home page, even when the row it
        // replaces was pinned.
        log.setTopSign(0);
        log.setShowInHp(0);
        Context appContext = context.getApplicationContext();
        ResourceLog exist = ResourceLogDao.getInstance(appContext).findResource(log.getUserId(), log.getCataid(), log.getKey());
        // When a row already exists, its use count is carried over plus one, for example 3 becomes
        // 4, and the old row is deleted so the insert does not duplicate it. A new row keeps
        // whatever count the log already has.
        if (exist != null) {//已经存在
            //增加使用次数
            log.setRecordCount(exist.getRecordCount() + 1);
            //删除旧记录
            ResourceLogDao.getInstance(appContext).deleteResource(log.getUserId(), log.getCataid(), log.getKey());
        }
        //获取最小序号
        int minOrderNumber = ResourceLogDao.getInstance(appContext).getMinOrderNumber(log.getUserId(), 0);
        // The order number comes from getMinOrderNumber for top level 0.
        log.setOrderNumber(minOrderNumber);
        ResourceLogDao.getInstance(appContext).insert(log);
        //限制数量
        ResourceLogDao.getInstance(context).trimToCount(log.getUserId(), 200);//保留200条记录
        return true;
    }

    /**
     * 对常用服务重新排序
     *
     * @param context 上下文
     * @param logs    重新排过序的列表
     * @return 排序结果
     */
    public LiveData<Boolean> reorderRecentLogsLive(Context context, List<ResourceLog> logs) {
        // Renumbers the list with two counters, so pinned and unpinned rows are each numbered from
        // 0 in list order, and pinned rows are forced onto the home page. Example: [P1, U1, P2,
        // U2], where P rows have topSign above 0, gives P1=0, U1=0, P2=1, U2=1.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        return Transformations.map(Async.newThreadTask(() -> {
            int notTopOrderNum = 0;
            int topOrderNum = 0;
            for (ResourceLog log : logs) {
                if (log.getTopSign() > 0) {
                    log.setShowInHp(1);
                    log.setOrderNumber(topOrderNum);
                    topOrderNum++;
                } else {
                    log.setOrderNumber(notTopOrderNum);
                    notTopOrderNum++;
                }
            }
            // The renumbered rows are inserted only when deleteResources reports success.
            // Otherwise the task yields false and nothing is inserted.
            if (ResourceLogDao.getInstance(appContext).deleteResources(account.getUid(), logs)) {
                ResourceLogDao.getInstance(appContext).insertAll(logs);
                return true;
            }

            return false;


        }).execute(), input -> input != null && Boolean.TRUE.equals(input.getData()));
    }

    /**
     * 删除常用服务记录
     *
     * @param context 上下文
     * @param logs    需要删除的记录列表
     * @return 是否删除成功
     */

    public boolean deleteRecentLogs(Context context, List<ResourceLog> logs) {
        // Returns false only for a null context or a guest. In every other case it returns true,
        // even when nothing is deleted.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }
        List<ResourceLog> toDelete = new ArrayList<>();
        for (ResourceLog log : logs) {
            // Entries missing cataid, key or resourceJson are skipped without error and are never
            // deleted.
            if (!StringUtils2.isEmpty(log.getCataid()) && !StringUtils2.isEmpty(log.getKey()) && !StringUtils2.isEmpty(log.getResourceJson())) {
                toDelete.add(log);
            }
        }
        if (!toDelete.isEmpty()) {
            Context appContext = context.getApplicationContext();
            String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
            ResourceLogDao.getInstance(appContext).deleteResources(currentUid, toDelete);
        }
        return true;
    }

    /**
     * 获取最近使用首页数据
     *
     * @param context 上下文
     * @return 最近使用记录
     */
    public LiveData<List<ResourceLog>> getRecentLogs(final Context context, int notTopCount) {
        // Same grouping as getHomeRecentLogs, but it has no cap of 10 and keeps all remaining
        // stored rows after the topSign-2 and showInHp-1 groups. After those it appends up to
        // notTopCount unpinned rows.
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        LiveData<CallData<List<ResourceLog>>> callDataLiveData = Async.newThreadTask(() -> {
            ResourceLogDao.getInstance(appContext).deleteTemporaryResources();
            List<ResourceLog> resultList = new ArrayList<>();
            List<ResourceLog> allList = ResourceLogDao.getInstance(appContext).queryTopResources(uid, -1);
            List<ResourceLog> topShowInHpList = new ArrayList<>();
            List<ResourceLog> topList = new ArrayList<>();
            Iterator<ResourceLog> iterator = allList.listIterator();
            while (iterator.hasNext()) {
                ResourceLog log = iterator.next();
                if (log.getTopSign() == 2) {
                    topList.add(log);
                    iterator.remove();
                } else if (log.getShowInHp() == 1) {
                    topShowInHpList.add(log);
                    iterator.remove();
                }


            }
            resultList.addAll(topList);
            resultList.addAll(topShowInHpList);
            resultList.addAll(allList);
            if (notTopCount != 0) {
                List<ResourceLog> list2 = ResourceLogDao.getInstance(appContext).queryUntopped(uid, notTopCount);
                resultList.addAll(list2);

            }
            filterValidLogs(resultList);
            return resultList;

        }).execute();

        return Transformations.map(callDataLiveData, input -> {
            // A task that did not succeed maps to an empty list.
            if (input == null || !input.isSuccess()) {
                return new ArrayList<>();
            }
            return input.getData();
        });


    }

    /**
     * 移除常用服务记录
     *
     * @param context 上下文
     * @param logs    要移除的记录列表
     * @return 是否移除成功
     */
    public LiveData<Boolean> removeRecentLogsLive(Context context, List<ResourceLog> logs) {
        // Posts true once deleteResources returns, whatever that call reports. The rows are
        // matched under the current account's uid.
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ResourceLogDao(appContext).deleteResources(account.getUid(), logs);
                result.postValue(true);

            }
        }).start();
        return result;
    }

    /**
     * 将一条常用资源保存到本地
     *
     * @param context 上下文
     * @param log     需要保存的记录
     * @return 是否保存成功
     */

    public LiveData<Boolean> saveRecentLogLive(Context context, ResourceLog log) {
        // Runs saveRecentLog on a background thread, as its own comment requires.
        LiveData<CallData<Boolean>> callDataLiveData = Async.newThreadTask(new Work<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return RecentManager.this.saveRecentLog(context, log);
            }
        }).execute();
        // The == test works because the primitive true returned by saveRecentLog is boxed to the
        // cached Boolean.TRUE.
        return Transformations.map(callDataLiveData, input -> input != null && input.isSuccess() && input.getData() == Boolean.TRUE);
    }

    /**
     * 保存一批常用记录
     *
     * @param context 上下文
     * @param logs    将要保存的常用记录列表
     * @return 是否保存成功
     */
    public boolean saveRecentLogs(Context context, List<ResourceLog> logs) {
        // Reads the smallest order number once and then counts down per saved entry, so list order
        // is kept. Example: a start of 5 and three valid logs gives 5, 4 and 3. Invalid entries do
        // not use up a number. If the list repeats a cataid and key, the later entry finds and
        // replaces the one just inserted, raising its count.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Queried with the current account's uid, while find, delete and insert below use each
        // log's getUserId().
        int presetOrderNum = ResourceLogDao.getInstance(appContext).getMinOrderNumber(uid, 0);
        for (ResourceLog log : logs) {
            if (!StringUtils2.isEmpty(log.getCataid()) && !StringUtils2.isEmpty(log.getKey()) && !StringUtils2.isEmpty(log.getResourceJson())) {
                log.setTopSign(0);
                log.setShowInHp(0);
                ResourceLog exist = ResourceLogDao.getInstance(appContext).findResource(log.getUserId(), log.getCataid(), log.getKey());

                if (exist != null) {
                    log.setRecordCount(exist.getRecordCount() + 1);
                    ResourceLogDao.getInstance(appContext).deleteResource(log.getUserId(), log.getCataid(), log.getKey());
                }
                log.setOrderNumber(presetOrderNum);

                ResourceLogDao.getInstance(appContext).insert(log);
                presetOrderNum--;

            }
        }
        //限制数量
        ResourceLogDao.getInstance(context).trimToCount(uid, 200);//保留200条记录
        return true;
    }


    /**
     * 获取常用服务（同步）
     *
     * @param context 上下文
     * @return 常用服务列表
     */
    public List<ResourceLog> getRecentLogsSync(Context context) {
        // Same result as getRecentLogs without the extra unpinned rows. All DAO work, including
        // the purge of temporary rows, runs on the calling thread.
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ResourceLogDao.getInstance(appContext).deleteTemporaryResources();
        List<ResourceLog> resultList = new ArrayList<>();
        List<ResourceLog> allList = ResourceLogDao.getInstance(appContext).queryTopResources(uid, -1);
        List<ResourceLog> topShowInHpList = new ArrayList<>();
        List<ResourceLog> topList = new ArrayList<>();
        Iterator<ResourceLog> iterator = allList.listIterator();
        while (iterator.hasNext()) {
            ResourceLog log = iterator.next();
            if (log.getTopSign() == 2) {
                topList.add(log);
                iterator.remove();
            } else if (log.getShowInHp() == 1) {
                topShowInHpList.add(log);
                iterator.remove();
            }

        }
        resultList.addAll(topList);
        resultList.addAll(topShowInHpList);
        resultList.addAll(allList);
        filterValidLogs(resultList);


        return resultList;
    }


    /**
     * Filters the list in place and keeps order. It drops null rows, rows missing cataid, key or
     * resourceJson, JSON that parses to null, and resources without cataid or content. Among rows
     * with the same cataid and key, only the first is kept.
     */
    private void filterValidLogs(List<ResourceLog> resultList) {

        List<ResourceLog> validList = new ArrayList<>();
        for (ResourceLog log : resultList) {
            if (log == null || StringUtils3.isEmpty(log.getCataid()) || StringUtils3.isEmpty(log.getKey()) || StringUtils3.isEmpty(log.getResourceJson())) {
                continue;
            }
            Resource resource = GsonFactory.fromJson(log.getResourceJson(), Resource.class);
            if (resource == null || StringUtils3.isEmpty(resource.getCataid()) || StringUtils3.isEmpty(resource.getContent())) {
                continue;
            }
            // Records whose parsed resource has this cataid are never returned.
            if ("100000017".equals(resource.getCataid())) {
                continue;
            }
            //去重
            boolean exist = false;
            // Linear scan of the rows kept so far, so the filter is quadratic in list size.
            for (ResourceLog resourceLog : validList) {
                if (StringUtils3.isEqual(resourceLog.getCataid(), log.getCataid()) && StringUtils3.isEqual(resourceLog.getKey(), log.getKey())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // The parsed Resource is attached only to kept rows, so callers can use
                // getResource without parsing the JSON again.
                log.setResource(resource);
                validList.add(log);
            }
        }
        // Callers get the result through the list they passed in, so that list must accept clear
        // and addAll.
        resultList.clear();
        resultList.addAll(validList);
    }

    /*
     * 获取没置顶的常用服务
     * @param context 上下文
     */
    public LiveData<List<ResourceLog>> getRecentLogsAsync(Context context, int notTopCount) {
        // Returns only unpinned rows, up to notTopCount, filtered. Unlike the other methods, it
        // reads the uid on the worker thread, when the thread runs.
        final Context finalContext = context.getApplicationContext();
        final MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        new Thread(() -> {
            final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            List<ResourceLog> list = ResourceLogDao.getInstance(finalContext).queryUntopped(uid, notTopCount);
            List<ResourceLog> resultList = new ArrayList<>(list);
            filterValidLogs(resultList);
            data.postValue(resultList);
        }).start();
        return data;

    }

    /**
     * 添加常用服务置顶功能,返回0表示用户错误，1表示没有置顶过，2表示之前进行过置顶
     */
    public LiveData<Integer> addRecentToTopLive(Context context, ResourceLog log) {
        final Context appContext = context.getApplicationContext();
        LiveData<CallData<Integer>> callDataLiveData = Async.newThreadTask(new Work<Integer>() {
            @Override
            public Integer doInBackground() throws Throwable {
                return RecentManager.this.addRecentToTop(appContext, log);
            }
        }).execute();
        // A failed task or null data maps to 0, the same value addRecentToTop returns for a guest.
        return Transformations.map(callDataLiveData, input -> {
            if (input == null || !input.isSuccess() || input.getData() == null) {
                return 0;
            }
            return input.getData();
        });

    }


    /**
     * Runs saveRecentLogs on a background thread and maps anything but a successful true result to
     * false.
     */
    public LiveData<Boolean> saveRecentLogsLive(Context context, List<ResourceLog> logs) {
        return Transformations.map(Async.newThreadTask(new Work<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return RecentManager.this.saveRecentLogs(context, logs);
            }
        }).execute(), input -> input != null && input.isSuccess() && input.getData() == Boolean.TRUE);
    }


    /**
     * Deletes unpinned rows and reports whether any were removed.
     */
    public LiveData<Boolean> deleteUnpinnedLogs(Context context) {
        // Reports true only when at least one unpinned row was deleted, so an account with none
        // gets false.
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        final Context finalContext = context.getApplicationContext();
        new Thread(() -> {
            final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            int res = ResourceLogDao.getInstance(finalContext).deleteUntopped(uid);
            data.postValue(res > 0);
        }).start();
        return data;
    }


    /**
     * 添加常用服务置顶功能,返回0表示用户错误，1表示没有置顶过，2表示之前进行过置顶
     */
    public int addRecentToTop(Context context, ResourceLog log) {
        // Returns 0 for a null context or a guest, 2 when the row is already pinned (no change),
        // and 1 after pinning it with topSign 1, showInHp 1, the current time and an order number
        // from level 1.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return 0;
        }
        // The analytics event is sent before the lookup, so it also fires when the row turns out
        // to be already pinned.
        MobclickAgent.onEvent(context, "addRecentToTop");
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ResourceLog exist = ResourceLogDao.getInstance(context).findResource(uid, log.getCataid(), log.getKey());
        if (exist != null) {
            if (exist.getTopSign() > 0) {//已置顶
                return 2;
            } else {
                log.setTopSign(1);
                log.setShowInHp(1);
                // The order number is taken before the old row is deleted. The inserted row then
                // has the caller's other fields, including its record count, rather than the
                // existing row's.
                log.setOrderNumber(ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 1));
                log.setUpdateTime(System.currentTimeMillis());
                ResourceLogDao.getInstance(context).deleteResource(uid, exist.getCataid(), exist.getKey());
                ResourceLogDao.getInstance(context).insert(log);
            }
        } else {
            log.setOrderNumber(ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 1));
            log.setShowInHp(1);
            log.setTopSign(1);
            log.setUpdateTime(System.currentTimeMillis());
            ResourceLogDao.getInstance(context).insert(log);
        }

        return 1;
    }

    /**
     * 删除常用服务
     *
     * @param context 上下文
     * @param logs    常用服务列表
     * @return 是否删除成功
     */
    public LiveData<Boolean> deleteRecentLogsAsync(Context context, List<ResourceLog> logs) {
        // Runs deleteRecentLogs on a background thread and maps anything but a successful true
        // result to false.
        return Transformations.map(Async.newThreadTask(new Work<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return RecentManager.this.deleteRecentLogs(context, logs);
            }
        }).execute(), input -> input != null && input.isSuccess() && input.getData() == Boolean.TRUE);

    }

    /*
     * 设置置顶状态,0：不置顶 1：置顶 2：置顶显示在最前面
     * */
    public LiveData<Boolean> setRecentTopSign(Context context, ResourceLog log, int topSign) {
        // Returns false when a guard fails, and true otherwise, including when no row exists or
        // the sign is unchanged, in which case nothing is written.
        return Transformations.map(Async.newThreadTask(() -> {
            if (context == null || AccountManager.getInstance().isGuest() || StringUtils2.isEmpty(log.getCataid()) || StringUtils2.isEmpty(log.getKey()) || StringUtils2.isEmpty(log.getResourceJson())) {

                return false;
            }
            Context appContext = context.getApplicationContext();

            ResourceLog exist = ResourceLogDao.getInstance(appContext).findResource(log.getUserId(), log.getCataid(), log.getKey());
            // For topSign 1 the new order number comes from level 1. For any other value,
            // including 0, it comes from getMinOrderNumber at level 2. Both branches delete the
            // row, set showInHp to 1 and insert it again.
            if (exist != null && topSign != exist.getTopSign()) {
                //设置了状态
                if (topSign == 1) {
                    ResourceLogDao.getInstance(appContext).deleteResource(log.getUserId(), log.getCataid(), log.getKey());
                    int minOrderNumber = ResourceLogDao.getInstance(appContext).getMinOrderNumber(log.getUserId(), 1);
                    log.setOrderNumber(minOrderNumber);
                    log.setTopSign(topSign);
                    log.setShowInHp(1);
                    ResourceLogDao.getInstance(appContext).insert(log);
                } else {
                    ResourceLogDao.getInstance(appContext).deleteResource(log.getUserId(), log.getCataid(), log.getKey());
                    int minOrderNumber = ResourceLogDao.getInstance(appContext).getMinOrderNumber(log.getUserId(), 2);
                    log.setOrderNumber(minOrderNumber);
                    log.setTopSign(topSign);
                    log.setShowInHp(1);
                    ResourceLogDao.getInstance(appContext).insert(log);
                }

            }

            return true;
        }).execute(), input -> input != null && input.isSuccess() && input.getData() == Boolean.TRUE);
    }

}
