/*
 * Fetches flower counts for contacts and writes them back onto those contacts. The caller first
 * fills pendingPuids through collectPuids, setPuids or updatePuids, then calls loadFlowers.
 * loadFlowers splits the puids into chunked requests on a shared executor. A FlowerBatch shared by
 * those requests counts them and gathers their results, so the callback gets one merged response.
 * applyFlowerData then copies the counts onto matching contacts, and filterWithoutFlowers picks
 * out contacts that still lack them.
 */
package app.contacts;

import android.content.Context;

import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;

import app.api.ApiUrls;
import app.base2.util.StringUtils2;
import app.datalist.ThreadPools;
import app.async.AsyncCallback;
import app.task.ErrorResultFactory;
import app.async.TaskCallback;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FriendFlowerLoader {

    /**
     * Static, so requests from every loader instance share this one executor.
     */
    public static Executor executor = ThreadPools.newThreadPool(3, 5, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    public Context context;
    /**
     * Deduplicated puids for the next loadFlowers call. Null or empty makes loadFlowers return
     * without doing anything.
     */
    public List<String> pendingPuids;
    public FriendFlowerLoader(Context context) {
        this.context = context;
    }

    /**
     * Splits only above 500. For size 1203, count is 2 and remain is 203, so requests cover 0-500,
     * 500-1000 and 1000-1203. Any size up to 500, including exactly 500, goes out as one request.
     * Each chunk is a subList view of pendingPuids.
     */
    public void loadFlowers(AsyncCallback callback) {
        if (pendingPuids == null || pendingPuids.isEmpty()) {
            return;
        }
        FlowerBatch batch = new FlowerBatch();
        int size = pendingPuids.size();
        if (size > 500) {
            int count = size / 500;
            int remain = size % 500;
            for (int i = 0; i < count; i++) {
                int start = i * 500;
                int end = start + 500;
                requestFlowers(callback, pendingPuids.subList(start, end), batch);
            }
            if (remain > 0) {
                int start = count * 500;
                int end = start + remain;
                requestFlowers(callback, pendingPuids.subList(start, end), batch);
            }
        } else {
            requestFlowers(callback, pendingPuids, batch);
        }
    }

    public void updatePuids(List<String> puids) {
        setPuids(puids);
    }

    /**
     * Skips persons with an empty puid and removes duplicates through a HashSet, so the stored
     * order is not the input order.
     */
    public void collectPuids(List<ContactPersonInfo> persons) {
        if (persons == null) {
            return;
        }
        Set<String> puidSet = new HashSet<>();
        for (ContactPersonInfo p : persons) {
            if (!StringUtils3.isEmpty(p.getPuid())) {
                puidSet.add(p.getPuid());
            }
        }
        List<String> puids = new ArrayList<>(puidSet);
        pendingPuids = puids;
    }

    /**
     * Also deduplicates through a HashSet. A null list is stored as null, which turns loadFlowers
     * into a no-op.
     */
    public void setPuids(List<String> puids) {
        if (puids != null) {
            Set<String> puidSet = new HashSet<>();
            for (String uid : puids) {
                puidSet.add(uid);
            }
            puids = new ArrayList<>(puidSet);
        }
        pendingPuids = puids;
    }

    /**
     * Per-call state shared by all chunk requests: total counts requests started, completed counts
     * responses handled, and flowers collects every response's list.
     */
    public class FlowerBatch {
        public int total = 0;
        public int completed = 0;
        public List<FriendFlowerData> flowers = new ArrayList<>();
    }

    /**
     * Joins the puids with commas and drops the trailing one, so a and b become "a,b". total is
     * incremented before any check. A non-empty join is sent only when the network is available;
     * otherwise a toast is shown instead.
     */
    private void requestFlowers(final AsyncCallback callback,
                               final List<String> puids,
                               final FlowerBatch batch) {
        batch.total++;
        List params = new ArrayList<>();
        StringBuffer sBuffer = new StringBuffer();
        String uids;
        if (puids != null) {
            for (String uid : puids) {
                sBuffer.append(uid);
                sBuffer.append(",");
            }
            uids = sBuffer.toString();
            if (uids.length() >= 1) {
                uids = uids.substring(0, uids.length() - 1);
            }
        } else {
            uids = null;
        }
        if (!StringUtils3.isEmpty(uids)) {
            params = ApiUrls.toNameValuePairs(
                    new String[]{"puids"},
                    new String[]{uids});
            if (!StringUtils2.isNetworkAvailable(context)) {
                ToastUtils2.show(context, "亲，请检查你的网络连接…");
            } else {
                String url = ApiUrls.getUserTongUrl(AccountManager
                        .getInstance().getCurrentAccount().getPuid());
                new ErrorResultFactory<>(context,
                        url,
                        params,
                        FriendFlowerData.class, new TaskCallback() {
                    @Override
                    public void onPreExecute() {}

                    @Override
                    public void onPostExecute(Object objData) {
                        // Responses are counted only when a callback exists. Once completed
                        // reaches total, the merged list replaces the list inside this last
                        // response, and that response object is passed on, so the caller sees
                        // every chunk in one TDataList. A response without data is passed on as it
                        // is once the count is reached.
                        if (callback != null) {
                            batch.completed++;
                            TDataList<FriendFlowerData> listData = (TDataList<FriendFlowerData>) objData;
                            if (listData.getData() != null) {
                                List<FriendFlowerData> flowers = listData.getData().getList();
                                if (flowers != null) {
                                    batch.flowers.addAll(flowers);
                                }
                                if (batch.completed >= batch.total) {
                                    listData.getData().setList(batch.flowers);
                                    callback.onPostExecute(objData);
                                }
                            } else {
                                if (batch.completed >= batch.total) {
                                    callback.onPostExecute(objData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object obj) {}
                }).executeOnExecutor(executor, new String[0]);
            }
        }
    }

    /**
     * Works on a copy of the input and returns, in order, only the persons whose flower data is
     * still null.
     */
    public List<ContactPersonInfo> filterWithoutFlowers(List<ContactPersonInfo> contactPersonInfos) {
        List<ContactPersonInfo> contactPersonInfoList = new ArrayList<>();
        List<ContactPersonInfo> cPersonInfos = new ArrayList<>(contactPersonInfos);
        for (ContactPersonInfo cInfo : cPersonInfos) {
            if (cInfo.getUserFlowerData() == null) {
                contactPersonInfoList.add(cInfo);
            }
        }
        return contactPersonInfoList;
    }

    /**
     * For each flower entry, only the first person matching by uid or by puid gets the count, and
     * any blank uid or puid on that person is filled from the entry. Persons are changed in place;
     * only the list holding them is copied.
     */
    public void applyFlowerData(List<ContactPersonInfo> persons, List<FriendFlowerData> flowers) {
        List<ContactPersonInfo> cPersonInfos = new ArrayList<>(persons);
        for (FriendFlowerData friend : flowers) {
            for (ContactPersonInfo info : cPersonInfos) {
                if (StringUtils3.isEqual(info.getUid(), friend.getUid())
                        || StringUtils3.isEqual(info.getPuid(), friend.getPuid())) {
                    if (StringUtils3.isBlank(info.getPuid())) {
                        info.setPuid(friend.getPuid());
                    }
                    if (StringUtils3.isBlank(info.getUid())) {
                        info.setUid(friend.getUid());
                    }
                    info.setUserFlowerData(friend.getCount());
                    break;
                }
            }
        }
    }
}
