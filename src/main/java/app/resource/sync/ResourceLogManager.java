/*
 * Reads, orders and edits the current user's recent-resource rows in ResourceLogDao, and sends pin
 * changes to the server. loadRecentResources builds the list to display on a new thread and
 * delivers it through LiveData. setTopSignForLog and setTopSign update or insert one local row
 * with a new top sign and order number. syncTopSign sends the matching server request. The isValid
 * checks decide which rows and resources are shown. Server calls use NoopCallback, so their
 * results are never looked at.
 */
package app.resource.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net.ApiClient;
import app.base2.util.StringUtils2;
import course.resource.store.ResourceLogDao;
import d.g.w.l2.j.recent.RecentApi;
import app.imaging.GsonProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class ResourceLogManager {

    /**
     * Lazily created with double-checked locking. The volatile keyword makes other threads see a
     * fully built instance.
     */
    public static volatile ResourceLogManager sInstance;

    public static ResourceLogManager getInstance() {
        if (sInstance == null) {
            synchronized (ResourceLogManager.class) {
                if (sInstance == null) {
                    sInstance = new ResourceLogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A resource needs a non-empty cataid, key and content. isValidLog applies the same rule to
     * the row's stored JSON.
     */
    public static boolean isValidResource(Resource resource) {
        return resource != null
                && !StringUtils2.isEmpty(resource.getCataid())
                && !StringUtils2.isEmpty(resource.getKey())
                && !StringUtils2.isEmpty(resource.getContent());
    }

    public static boolean isValidLog(ResourceLog log) {
        return log != null
                && !StringUtils2.isEmpty(log.getCataid())
                && !StringUtils2.isEmpty(log.getKey())
                && !StringUtils2.isEmpty(log.getResourceJson());
    }

    /**
     * Returns at once. The LiveData has no value until the worker thread posts one.
     */
    public LiveData<ArrayList<Resource>> loadRecentResources(Context context, int limit) {
        final MutableLiveData<ArrayList<Resource>> liveData = new MutableLiveData<>();
        final Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            ArrayList<Resource> resources = new ArrayList<>();
            try {
                List<ResourceLog> logs = new ArrayList<>();
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                // The name top2s is reused: once the loop below has run, it holds only the rows
                // that had neither top sign 2 nor showInHp 1.
                List<ResourceLog> top2s = ResourceLogDao.getInstance(applicationContext).queryTopResources(uid, -1);

                List<ResourceLog> hppTops = new ArrayList<>();
                List<ResourceLog> top1s = new ArrayList<>();
                // The top-sign test comes first, so a sign-2 row that also has showInHp 1 goes
                // into top1s. For example, rows A(sign 2), B(sign 1, showInHp 1) and C(sign 1,
                // showInHp 0) end up ordered A, B, C. Iterator.remove needs the DAO to return a
                // list that can be changed.
                for (Iterator<ResourceLog> iterator = top2s.listIterator(); iterator.hasNext(); ) {
                    ResourceLog topLog = iterator.next();
                    if (topLog.getTopSign() == 2) {
                        top1s.add(topLog);
                        iterator.remove();
                    } else if (topLog.getShowInHp() == 1) {
                        hppTops.add(topLog);
                        iterator.remove();
                    }
                }
                logs.addAll(top1s);
                logs.addAll(hppTops);
                logs.addAll(top2s);
                // limit applies only to this query for rows that are not pinned. Pinned rows are
                // always fetched in full.
                logs.addAll(ResourceLogDao.getInstance(applicationContext).queryUntopped(uid, limit));

                for (ResourceLog log : logs) {
                    if (!isValidLog(log)) continue;
                    // The Resource comes from the row's stored JSON, not from the row's own
                    // columns.
                    Resource resource = GsonProvider.getGson().fromJson(log.getResourceJson(), Resource.class);
                    if (!isValidResource(resource)) continue;
                    boolean added = false;
                    // Duplicates are matched on cataid plus key and the first one wins, so the
                    // order built above decides which copy is kept. The check is a linear scan, so
                    // this costs n² in the number of rows.
                    for (Resource element : resources) { // 排重。
                        if (Objects.equals(element.getCataid(), resource.getCataid())
                                && Objects.equals(element.getKey(), resource.getKey())) {
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        // The row's top sign replaces any topsign stored in the JSON, and negative
                        // values become 0.
                        resource.setTopsign(Math.max(log.getTopSign(), 0));
                        resources.add(resource);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted outside the try, so observers always get a list, which is empty if anything
            // failed.
            liveData.postValue(resources);
        }).start();
        return liveData;
    }

    /**
     * Maps the resource's topsign to a server request. 0 deletes the record. 1 adds it as common
     * use. 2 adds it as pinned. Any other value sends nothing.
     */
    public void syncTopSign(Resource resource, ResourceLog log) {
        try {
            if (resource == null || StringUtils2.isBlank(resource.getCataid()) || StringUtils2.isBlank(resource.getKey())) return;
            int topSign = resource.getTopsign();
            if (topSign == 0) {
                ApiClient.clientFor("http://portal.example/").create(RecentApi.class)
                        .deleteRecordCall(resource.getCataid(), resource.getKey())
                        .enqueue(new NoopCallback<>());
            } else if (topSign == 1) {
                // The content stored in the local row is preferred. The passed resource's content
                // is used only when the stored content is empty. With no content, nothing is sent
                // for sign 1.
                String tmpContent = "";
                if (log != null) {
                    Resource r = log.getResource();
                    if (r != null) tmpContent = r.getContent();
                }
                if (StringUtils2.isEmpty(tmpContent) && StringUtils2.isNotBlank(resource.getContent())) {
                    tmpContent = resource.getContent();
                }
                if (StringUtils2.isNotBlank(tmpContent)) {
                    // When the local row is at sign 2, the pin endpoint is called with 1 instead
                    // of the plain add.
                    if (log != null && log.getTopSign() == 2)  //取消已经置顶的
                        ApiClient.clientFor("http://portal.example/").create(RecentApi.class)
                                .addCommonUseTopCall(resource.getCataid(), resource.getKey(), tmpContent, 1)
                                .enqueue(new NoopCallback<>());
                    else
                        ApiClient.clientFor("http://portal.example/").create(RecentApi.class)
                                .addCommonUseCall(resource.getCataid(), resource.getKey(), tmpContent)
                                .enqueue(new NoopCallback<>());
                }
            } else if (topSign == 2) {
                String tmpContent = "";
                if (log != null) {
                    Resource r = log.getResource();
                    if (r != null) tmpContent = r.getContent();
                }
                if (StringUtils2.isEmpty(tmpContent) && StringUtils2.isNotBlank(resource.getContent())) {
                    tmpContent = resource.getContent();
                }
                // As with sign 1, a pin request is sent only when some content was found.
                if (StringUtils2.isNotBlank(tmpContent)) {
                    ApiClient.clientFor("http://portal.example/").create(RecentApi.class)
                            .addCommonUseTopCall(resource.getCataid(), resource.getKey(), tmpContent, 2)
                            .enqueue(new NoopCallback<>());
                }
            }
        } catch (Exception e) {
            // Every exception, including one from building the client, is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Guests and logs without a resource get false. The stored row is looked up again by the
     * resource's cataid and key, so the passed log itself is never written. If no row is found,
     * setTopSign inserts a new one.
     */
    public boolean setTopSignForLog(Context context, ResourceLog log, int topSign) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        if (log == null || log.getResource() == null) {
            return false;
        }
        Context applicationContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        Resource r = log.getResource();
        ResourceLog find = ResourceLogDao.getInstance(applicationContext).findResource(uid, r.getCataid(), r.getKey());

        boolean res = setTopSign(context, r, find, topSign);
        return res;
    }

    /**
     * Guests and a null resource get false. With an existing row, that row is updated. Without
     * one, a new row is inserted, but only if the resource has content.
     */
    public boolean setTopSign(Context context, Resource r, ResourceLog log, int topSign) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        if (r == null) {
            return false;
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (log != null) {
            int orderNumber = log.getOrderNumber();
            // The order number is recomputed only when the sign changes. Writing the same sign
            // again keeps the row's position. The new order is whatever getMinOrderNumber returns
            // for the target sign.
            if (topSign != log.getTopSign()) {
                if (topSign == 0) {
                    orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 0);
                } else if (topSign == 1) {
                    orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 1);
                } else if (topSign == 2) {
                    orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 2);
                }
            }
            log.setOrderNumber(orderNumber);
            log.setTopSign(topSign);
            log.setUpdateTime(System.currentTimeMillis());
            log.setShowInHp(r.getShowInHp()); // 修正首页显示标志
            // 如果修改的topsign 有resource的共享显示内容，则修改为最新的resource内容
            if (StringUtils2.isNotBlank(r.getContent())) {
                log.setResourceJson(GsonProvider.getGson().toJson(r));
            }
            int rows = ResourceLogDao.getInstance(context).updateResource(log);

            if (topSign == 0) { // 将总条数限制在200条
                ResourceLogDao.getInstance(context).trimToCount(uid, 200);
            }

            // Success means at least one row was updated.
            return rows > 0;
        } else if (StringUtils2.isNotBlank(r.getContent())) {
            ResourceLog newLog = RecentRecordManager.buildResourceLog(context, r);
            if (newLog == null) {
                return false;
            }

            int orderNumber;
            if (topSign == 1) {
                orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 1);
            } else if (topSign == 2) {
                orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 2);
            } else {
                orderNumber = ResourceLogDao.getInstance(context).getMinOrderNumber(uid, 0);
            }
            newLog.setTopSign(topSign);
            newLog.setOrderNumber(orderNumber);
            newLog.setUserId(uid);
            // A new row starts with a record count of 1 and the current user's id.
            newLog.setRecordCount(1);
            newLog.setUpdateTime(System.currentTimeMillis());
            long resId = ResourceLogDao.getInstance(context).insert(newLog);

            if (topSign == 0) { // 将总条数限制在200条
                ResourceLogDao.getInstance(context).trimToCount(uid, 200);
            }

            // Success means the insert returned a positive row id.
            return resId > 0;
        }
        return false;
    }

    /**
     * Drops both success and failure, so a server request made with it never reports back.
     */
    public static class NoopCallback<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {

        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {

        }
    }

}
