/*
 * Resolves contact records by uid or puid, first from the in-memory ContactCache, then from the
 * local contact table, then from the web. Each lookup returns its own LiveData: cache hits are
 * posted at once, while misses go into pendingQueue and a main-looper handler is asked to run a DB
 * load 300 ms later. The DB load reads the table on DB_EXECUTOR, posts what it finds to the shared
 * userLiveData and schedules a web load 2000 ms later for the rest; the web reply is stored,
 * cached and posted there too. Each lookup keeps an observer on userLiveData that picks out its
 * own ids and forwards them to its result.
 */
package app.contacts.load;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataListNew;

import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.Resource2;
import app.cache.store.Logger2;
import app.contacts.ContactCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.data.ContactDataUtil;
import app.datalist.BaseManager;
import app.datalist.ThreadPools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class UserInfoLoadManager extends BaseManager {

    private static final int WHAT_DB_LEGACY = 1;
    private static final int WHAT_LOAD_DB = 1;
    private static final int WHAT_LOAD_WEB = 2;
    /**
     * Delay between a DB load and the web load it schedules, and the least gap between two web
     * loads; a web message arriving sooner is pushed back by this much again.
     */
    private static final int WEB_RETRY_DELAY_MS = 2000;
    /**
     * Delay before the DB load that a lookup miss schedules, and the least gap between two DB
     * loads, enforced the same way in loadUsersFromDb.
     */
    private static final int DB_RETRY_DELAY_MS = 300;
    /**
     * Age of an entry's last web reply after which takeItemsByStateLocked resets its retryCount,
     * so an id whose successful reply has been handled is not sent again until 60000 ms after that
     * reply.
     */
    private static final int CACHE_EXPIRE_MS = 60000;
    /**
     * Single shared manager, created lazily by getInstance and dropped by clearInstance.
     */
    private static UserInfoLoadManager instance;
    private ContactPersonInfoDao contactStore;
    private static Executor WEB_EXECUTOR = ThreadPools.webExecutor();
    private static Executor DB_EXECUTOR = ThreadPools.dbExecutor();
    /**
     * Shared feed for every batch found in the table or on the server; each pending lookup
     * observes it and picks out the ids it asked for, so a posted list may hold records that no
     * single caller wanted.
     */
    private MutableLiveData<List<ContactPersonInfo>> userLiveData;
    private static final String TAG = "UserInfoLoadManager";

    /**
     * Ids not yet resolved, with their load state; it is written from the caller's thread, the DB
     * executor and reply callbacks, and every queue method holds the queue's lock.
     */
    private RequestQueue2 pendingQueue = new RequestQueue2();
    /**
     * Times the last web and DB loads started; read and written only in the handler's load
     * methods, which run on the main looper.
     */
    private long lastWebLoadTime;
    private long lastDbLoadTime;

    /**
     * Each instance starts with its own empty queue and feed; the DAO comes from its own
     * singleton.
     */
    public UserInfoLoadManager(Context context){
        super(context);
        contactStore = ContactPersonInfoDao.getInstance(context);
        userLiveData = new MutableLiveData<>();
    }

    public interface UserInfoCallback{
        void onComplete3();
        void onUserLoaded(ContactPersonInfo contactPersonInfo);
    }

    /**
     * Keeps the application context, which lives as long as the process, so the static instance
     * does not hold on to the caller's context.
     */
    public static UserInfoLoadManager getInstance(Context context){
        if(instance == null){
            instance = new UserInfoLoadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh manager with an empty queue and feed; messages the old
     * instance's handler already queued still run against the old instance.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static Executor getDbExecutor() {
        return DB_EXECUTOR;
    }

    /**
     * The contact table of the given manager, for its background save tasks.
     */
    public static ContactPersonInfoDao getContactStore(UserInfoLoadManager manager) {
        return manager.contactStore;
    }

    /**
     * Pending RequestItems keyed by either uid or puid; the add methods set only one of the two on
     * each entry. Since every method is synchronized on the queue, a scan and the add or remove
     * that follows it happen as one step.
     */
    class RequestQueue2{
        List<RequestItem> items = Collections.synchronizedList(new ArrayList<RequestItem>());

        /**
         * Adds an entry for uid unless one with the same non-empty uid exists; unlike addUids it
         * does not skip an empty uid.
         */
        private synchronized void addUid(String uid) {
            for (int i = 0; i < items.size(); i++) {
                RequestItem item = items.get(i);
                if (item != null && !TextUtils.isEmpty(item.uid) && TextUtils.equals(uid, item.uid)) {
                    return;
                }
            }
            RequestItem item = new RequestItem();
            item.uid = uid;
            items.add(item);
        }

        /**
         * Same as addUid but keyed on puid; a uid entry never matches here because its puid is
         * null.
         */
        private synchronized void addPuid(String puid) {
            //检测是否已经添加,如果已经存在,则不添加
            for (int i = 0; i < items.size(); i++) {
                RequestItem item = items.get(i);
                if (item != null && !TextUtils.isEmpty(item.puid) && TextUtils.equals(puid, item.puid)) {
                    return;
                }
            }
            RequestItem item = new RequestItem();
            item.puid = puid;
            items.add(item);
        }

        /**
         * Bulk form of addUid: null or empty ids are skipped, and an id already queued, or
         * repeated within uids, gets one entry, since each new entry is visible to the later
         * scans.
         */
        private synchronized void addUids(Collection<String> uids){
            if(uids == null || uids.isEmpty()){
                return;
            }
            for(String uid : uids){
                if(TextUtils.isEmpty(uid)){
                    continue;
                }
                boolean isTake = false;
                for(int i = 0; i < items.size(); i++){
                    RequestItem item = items.get(i);
                    if(item != null && !TextUtils.isEmpty(item.uid) && TextUtils.equals(uid, item.uid)){
                        isTake = true;
                        break;
                    }
                }

                if(!isTake){
                    RequestItem item = new RequestItem();
                    item.uid = uid;
                    items.add(item);
                }
            }
        }

        /**
         * Bulk form of addPuid, with the same skipping and de-duplication.
         */
        private synchronized void addPuids(Collection<String> puids){
            if(puids == null || puids.isEmpty()){
                return;
            }
            for(String puid : puids){
                if(TextUtils.isEmpty(puid)){
                    continue;
                }
                boolean isTake = false;
                for(int i = 0; i < items.size(); i++){
                    RequestItem item = items.get(i);
                    if(item != null && !TextUtils.isEmpty(item.puid) && TextUtils.equals(puid, item.puid)){
                        isTake = true;
                        break;
                    }
                }

                if(!isTake){
                    RequestItem item = new RequestItem();
                    item.puid = puid;
                    items.add(item);
                }
            }
        }

        /**
         * Removes only the first entry whose uid equals the argument.
         */
        private synchronized void removeUid(String uid) {
            int idx = -1;
            for (int i = 0; i < items.size(); i++) {
                if(TextUtils.equals(items.get(i).uid, uid)){
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                items.remove(idx);
            }
        }

        private synchronized void removePuid(String puid) {
            int idx = -1;
            for (int i = 0; i < items.size(); i++) {
                if(TextUtils.equals(items.get(i).puid, puid)){
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                items.remove(idx);
            }
        }

        /**
         * Drops the entries answered by a found batch, so those ids are not fetched again; null or
         * empty lists do nothing.
         */
        private synchronized void removeContacts(List<ContactPersonInfo> list){
            if(list == null || list.isEmpty()){
                return;
            }
            for(int idx = 0; idx < list.size(); idx++){
                removeMatchingContact(list.get(idx));
            }
        }

        /**
         * Removes the entries a record answers, one matching its uid and one matching its puid,
         * hence the stop after two. The index steps back after each removal so the element shifted
         * into its slot is still checked. Example: items [uid a, puid p, uid b] and a record with
         * uid a and puid p removes the first two and stops before b.
         */
        private synchronized void removeMatchingContact(ContactPersonInfo contact) {
            int count = 0;
            for(int idx = 0; idx < items.size();idx++){
                RequestItem item = items.get(idx);
                if((!TextUtils.isEmpty(item.uid) && TextUtils.equals(item.uid,contact.getUid()))
                        || (!TextUtils.isEmpty(item.puid) && TextUtils.equals(item.puid,contact.getPuid()))){
                    items.remove(idx--);
                    if (++count == 2) {
                        break;
                    }
                }
            }
        }

        private synchronized void removeItem(RequestItem item) {
            items.remove(item);
        }

        /**
         * Picks entries in expectState that have no counted web reply in the current window and
         * moves each to targetState; a negative targetState leaves states alone. It returns a new
         * list, so callers may remove from it without touching the queue.
         */
        private synchronized List<RequestItem> takeItemsByStateLocked(int expectState, int targetState) {
            List<RequestItem> itemsToLoad = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < items.size(); i++) {
                RequestItem item = items.get(i);
                if(item != null){
                    //超过有效期的条目重置重试次数
                    if (now - item.updateTime > CACHE_EXPIRE_MS) {
                        item.retryCount = 0;
                    }
                    // retryCount becomes 1 after a successful web reply, so such an entry is
                    // skipped until the reset above; an entry never answered has updateTime 0 and
                    // so passes the expiry test.
                    if (item.state == expectState && item.retryCount < 1) {
                        itemsToLoad.add(item);
                        if (targetState >= 0) {
                            item.state = targetState;
                        }
                    }
                }
            }
            return itemsToLoad;
        }
    }

    /**
     * One pending id and its place in the load cycle: IDLE when queued, QUERIED while the table is
     * read, LOADING once the table missed it and a web load is due, DONE while a web request is
     * out, and IDLE again when the reply is handled.
     */
    class RequestItem {
        private static final int STATE_IDLE = 0;
        private static final int STATE_QUERIED = 2;
        private static final int STATE_LOADING = 3;
        private static final int STATE_DONE = 4;
        int state = STATE_IDLE;
        String uid;
        String puid;
        /**
         * When the last successful web reply for this entry was handled; compared against
         * CACHE_EXPIRE_MS.
         */
        long updateTime;
        int retryCount;
    }

    /**
     * Resolves many uids, posting partial lists as they are found; key rides in the handler
     * message to the DB and web loads and on to the web request. Null or empty uids return a
     * LiveData that never gets a value. Each posted list holds only that step's records, not a
     * running total.
     */
    public LiveData<List<ContactPersonInfo>> getUsersByUidForKey(final String key, Collection<String> uids){
        final MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if(uids == null || uids.isEmpty()){
            return result;
        }

        final List<ContactPersonInfo> inMemoryResultList = new ArrayList<>();
        final List<String> missing = new ArrayList<>(uids);
        // Walks backwards so removing a hit by index does not shift entries not yet checked; hits
        // are therefore collected in reverse input order.
        for(int i = missing.size() - 1; i >= 0; i--){
            String uid = missing.get(i);
            ContactPersonInfo info = ContactCache.getInstance().getByUid(uid);
            if(info != null){
                missing.remove(i);
                inMemoryResultList.add(info);
            }
        }

        // Queues only the misses; an empty list is ignored by addUids.
        pendingQueue.addUids(missing);
        if(!inMemoryResultList.isEmpty()){
            result.postValue(inMemoryResultList);
        }

        if(!missing.isEmpty()){
            // Lookups made within the delay share one load: it takes every IDLE entry, so a later
            // message either finds nothing new or is pushed back by the throttle.
            handler.sendMessageDelayed(obtainMessage(key,WHAT_LOAD_DB),DB_RETRY_DELAY_MS);
            // Stays attached until every missing uid is matched, or until a change arrives after
            // the first one while result has no observers.
            userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                private boolean notified;

                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                    // The first call may come from observeForever itself, before the caller has
                    // subscribed to result.
                    if(notified && !result.hasObservers()){
                        userLiveData.removeObserver(this);
                        return;
                    }
                    notified = true;

                    // Copied so matched records can be removed, letting each record answer one
                    // uid. Example: missing [a, b, c] and a feed of [c, a] posts [a, c] and leaves
                    // missing as [b]; the index steps back after each removal so the uid sliding
                    // into that slot is checked.
                    List<ContactPersonInfo> receivedList = new ArrayList<>(contactPersonInfos);
                    List<ContactPersonInfo> postList = new ArrayList<>();
                    for(int i = 0; i < missing.size(); i++){
                        String uid = missing.get(i);
                        for(int j = 0; j < receivedList.size(); j++){
                            ContactPersonInfo info = receivedList.get(j);
                            if(TextUtils.equals(uid,info.getUid())){
                                postList.add(info);
                                receivedList.remove(j);
                                missing.remove(i--);
                                break;
                            }
                        }
                    }

                    if(!postList.isEmpty()){
                        result.postValue(postList);
                    }
                    if(missing.isEmpty()){
                        userLiveData.removeObserver(this);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Single-uid lookup. An empty uid or a cache miss posts null first, so an observer sees null
     * before any later record. The DB message carries no key, so the handler uses its default key.
     */
    public LiveData<ContactPersonInfo> getUserByUid(final String uid) {
        final MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(uid)) {
            result.postValue(null);
            return result;
        }
        ContactPersonInfo info = ContactCache.getInstance().getByUid(uid);
        if (info != null) {
            result.postValue(info);
            return result;
        }

        result.postValue(null);
        pendingQueue.addUid(uid);
        handler.sendEmptyMessageDelayed(WHAT_LOAD_DB, DB_RETRY_DELAY_MS);

        userLiveData.observeForever(new Observer<List<ContactPersonInfo>>(){
            private boolean notified;

            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfoList) {
                // The first call may come from observeForever itself, before the caller has
                // subscribed to result.
                if(notified && !result.hasObservers()){
                    userLiveData.removeObserver(this);
                    return;
                }
                notified = true;

                // Detaches at the first record with this uid; records in the same batch meant for
                // other lookups are ignored.
                List<ContactPersonInfo> list = new ArrayList<>(contactPersonInfoList);

                for(int i = 0; i < list.size(); i++){
                    ContactPersonInfo info = list.get(i);
                    if(TextUtils.equals(uid,info.getUid())){
                        result.postValue(info);
                        userLiveData.removeObserver(this);
                        break;
                    }
                }
            }
        });
        return result;
    }

    /**
     * Same flow as getUserByUid but keyed on puid, and key is sent with the DB message.
     */
    public LiveData<ContactPersonInfo> getUserByPuid(final String key, final String puid){
        final MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if(TextUtils.isEmpty(puid)){
            result.postValue(null);
            return result;
        }
        ContactPersonInfo info = ContactCache.getInstance().getByPuid(puid);
        if(info != null){
            result.postValue(info);
            return result;
        }

        result.postValue(null);
        pendingQueue.addPuid(puid);
        handler.sendMessageDelayed(obtainMessage(key,WHAT_LOAD_DB), DB_RETRY_DELAY_MS);

        userLiveData.observeForever(new Observer<List<ContactPersonInfo>>(){
            private boolean notified;

            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfoList) {
                // The first call may come from observeForever itself, before the caller has
                // subscribed to result.
                if(notified && !result.hasObservers()){
                    userLiveData.removeObserver(this);
                    return;
                }
                notified = true;

                List<ContactPersonInfo> list = new ArrayList<>(contactPersonInfoList);

                for(int i = 0; i < list.size(); i++){
                    ContactPersonInfo info = list.get(i);
                    if(TextUtils.equals(puid,info.getPuid())){
                        result.postValue(info);
                        userLiveData.removeObserver(this);
                        break;
                    }
                }
            }
        });
        return result;
    }

    /**
     * Many-puid form of getUsersByUidForKey. Its DB message has no key, so the handler's default
     * key is used, and cache hits are posted before the misses are queued.
     */
    public LiveData<List<ContactPersonInfo>> getUsersByPuid(Collection<String> puids){
        final MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if(puids == null || puids.isEmpty()){
            return result;
        }

        final List<ContactPersonInfo> inMemoryResultList = new ArrayList<>();
        final List<String> missing = new ArrayList<>(puids);
        for(int i = missing.size() - 1; i >= 0; i--){
            String puid = missing.get(i);
            ContactPersonInfo info = ContactCache.getInstance().getByPuid(puid);
            if(info != null){
                missing.remove(i);
                inMemoryResultList.add(info);
            }
        }

        if(!inMemoryResultList.isEmpty()){
            result.postValue(inMemoryResultList);
        }

        pendingQueue.addPuids(missing);
        if(!missing.isEmpty()){
            handler.sendEmptyMessageDelayed(WHAT_LOAD_DB,DB_RETRY_DELAY_MS);
            userLiveData.observeForever(new Observer<List<ContactPersonInfo>>() {
                private boolean notified;

                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> contactPersonInfos) {
                    // The first call may come from observeForever itself, before the caller has
                    // subscribed to result.
                    if(notified && !result.hasObservers()){
                        userLiveData.removeObserver(this);
                        return;
                    }
                    notified = true;

                    // Same matching as the uid form, comparing getPuid.
                    List<ContactPersonInfo> receivedList = new ArrayList<>(contactPersonInfos);
                    List<ContactPersonInfo> postList = new ArrayList<>();

                    for(int i = 0; i < missing.size(); i++){
                        String puid = missing.get(i);
                        for(int j = 0; j < receivedList.size(); j++){
                            ContactPersonInfo info = receivedList.get(j);
                            if(TextUtils.equals(puid,info.getPuid())){
                                postList.add(info);
                                receivedList.remove(j);
                                missing.remove(i--);
                                break;
                            }
                        }
                    }

                    if(!postList.isEmpty()){
                        result.postValue(postList);
                    }
                    if(missing.isEmpty()){
                        userLiveData.removeObserver(this);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Many-uid lookup under a fixed key.
     */
    public LiveData<List<ContactPersonInfo>> getGroupUsers(Collection<String> uids){
        return getUsersByUidForKey("UserInfoLoadManager_groupdetail",uids);
    }

    /**
     * Packs the key into obj, where handleMessage reads it back; a message with no String obj
     * makes the handler use its default key.
     */
    private Message obtainMessage(String extra, int newWhat){
        Message message = Message.obtain();
        message.what = newWhat;
        message.obj = extra;
        return message;
    }

    /**
     * Both loads start on the main looper, so the throttle times are touched from one thread; the
     * table read itself is handed to DB_EXECUTOR.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            String key = null;
            if(msg.obj instanceof String){
                key = (String) msg.obj;
            }
            switch (msg.what){
                case WHAT_LOAD_DB:{
                    if(TextUtils.isEmpty(key)){
                        key = "UserInfoLoadManager.HANDLER_LOAD_IN_DB";
                    }

                    loadUsersFromDb(key);
                }
                break;

                case WHAT_LOAD_WEB:{
                    if(TextUtils.isEmpty(key)){
                        key = "UserInfoLoadManager.HANDLER_LOAD_IN_WEB";
                    }

                    loadUsersFromWeb(key);
                }
                break;
            }
        }
    };

    /**
     * Moves IDLE entries to QUERIED and reads them from the table on DB_EXECUTOR. Example: a
     * message at t=0 runs a load; another at t=100 ms sees a gap under 300 ms and is resent for
     * t=400 ms, when it takes any IDLE entries added since.
     */
    private void loadUsersFromDb(final String extra){
        if(System.currentTimeMillis() - lastDbLoadTime < DB_RETRY_DELAY_MS){
            handler.sendMessageDelayed(obtainMessage(extra,WHAT_LOAD_DB), DB_RETRY_DELAY_MS);
            return;
        }

        final List<RequestItem> items = pendingQueue.takeItemsByStateLocked(RequestItem.STATE_IDLE,
                RequestItem.STATE_QUERIED);
        // Nothing waiting, so no web load is scheduled either.
        if(items == null || items.isEmpty()){
            return;
        }

        Logger2.getLogger().getPrinter().i(TAG,"loadUserInfosFromDb = "+extra);
        // Stamped only when a load really starts, so an empty run does not hold back the next one.
        lastDbLoadTime = System.currentTimeMillis();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Kept whole because the loop below empties items of uid entries; the copy is what
                // moves every taken entry on to LOADING.
                List<RequestItem> itemsToUpdate = new ArrayList<>(items);
                List<String> uids = new ArrayList<>();
                for(int i = items.size() - 1; i >= 0; i--){
                    RequestItem item = items.get(i);
                    if(!TextUtils.isEmpty(item.uid)){
                        uids.add(item.uid);
                        items.remove(i);
                    }
                }

                // Found records go to the feed; a null or empty result posts nothing.
                List<ContactPersonInfo> uidList = contactStore.listByUids(uids);
                if(uidList != null && !uidList.isEmpty()){
                    userLiveData.postValue(uidList);
                }

                // After the removals above, only puid entries are left in items.
                List<String> puids = new ArrayList<>();
                for(int i = items.size() - 1; i >= 0; i--){
                    RequestItem item = items.get(i);
                    if(!TextUtils.isEmpty(item.puid)){
                        puids.add(item.puid);
                    }
                }

                List<ContactPersonInfo> puidList = contactStore.listByPuids(puids);
                if(puidList != null && !puidList.isEmpty()){
                    userLiveData.postValue(puidList);
                }

                // Found ids leave the queue; the ones not found stay for the web load.
                pendingQueue.removeContacts(uidList);
                pendingQueue.removeContacts(puidList);

                // Entries removed above are updated too but no longer matter; the remaining ones
                // become eligible for the web load.
                for(RequestItem item : itemsToUpdate){
                    item.state = RequestItem.STATE_LOADING;
                }

                //填充完之后指定WHAT_LOAD_WEB网络加载消息
                handler.sendMessageDelayed(obtainMessage(extra,WHAT_LOAD_WEB), WEB_RETRY_DELAY_MS);
            }
        };
        DB_EXECUTOR.execute(task);
    }

    /**
     * Sends every LOADING entry to the server in batches, with the same throttle shape as the DB
     * load but a 2000 ms gap.
     */
    private void loadUsersFromWeb(String extra){
        if(System.currentTimeMillis() - lastWebLoadTime < WEB_RETRY_DELAY_MS){
            Message msg = obtainMessage(extra,WHAT_LOAD_WEB);
            handler.sendMessageDelayed(msg,WEB_RETRY_DELAY_MS);
            return;
        }
        // Entries go LOADING -> DONE here. They return to IDLE when the web reply arrives.
        List<RequestItem> items = pendingQueue.takeItemsByStateLocked(RequestItem.STATE_LOADING,
                RequestItem.STATE_DONE);
        if(items == null || items.isEmpty()){
            return;
        }

        Logger2.getLogger().getPrinter().i(TAG,"loadUserInfosFromWeb = "+extra);

        lastWebLoadTime = System.currentTimeMillis();
        // A batch holds at most 1000 ids in total; when full it is sent and fresh lists are
        // started. Example: 2300 entries go out as 1000, 1000 and 300; exactly 1000 leaves two
        // empty lists for the final call, which returns without a request.
        List<RequestItem> puidBatch = new ArrayList<>();
        List<RequestItem> uidBatch = new ArrayList<>();
        for(int i = items.size() - 1; i >= 0; i--){
            RequestItem item = items.get(i);
            if(!TextUtils.isEmpty(item.uid)){
                uidBatch.add(item);
                if(uidBatch.size() + puidBatch.size() >= 1000){
                    loadUsersFromWebByUidAndPuid(extra,uidBatch, puidBatch);
                    puidBatch = new ArrayList<>();
                    uidBatch = new ArrayList<>();
                }
            }

            if(!TextUtils.isEmpty(item.puid)){
                puidBatch.add(item);
                if(uidBatch.size() + puidBatch.size() >= 1000){
                    loadUsersFromWebByUidAndPuid(extra,uidBatch, puidBatch);
                    puidBatch = new ArrayList<>();
                    uidBatch = new ArrayList<>();
                }
            }
        }

        // Sends the remainder; empty lists end at the early return in
        // loadUsersFromWebByUidAndPuid.
        loadUsersFromWebByUidAndPuid(extra, uidBatch, puidBatch);
    }

    /**
     * Fetches records for puid entries by joining the puids with a comma after each, where an
     * empty puid leaves a bare comma, and passing them as the second argument of getPersonsByPost.
     */
    private void loadUsersFromWebByPuid(List<RequestItem> items){
        StringBuilder buf = new StringBuilder();
        if(items != null && items.size() > 0){
            for(RequestItem item:items){
                buf.append(TextUtils.isEmpty(item.puid) ? "" : item.puid);
                buf.append(",");
            }
        }

        final List<RequestItem> itemstemp = items;
        ContactDataUtil.getPersonsByPost("", buf.toString(), new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> dataListNew) {
                Logger2.getLogger().getPrinter().i(TAG,"loadUsersFromWebByPuid..");
                // Entries are reset only on a successful reply; otherwise they stay DONE.
                if(dataListNew.isSuccessful()){
                    TDataListNew<ContactPersonInfo> newTDataListNew = dataListNew.data;
                    if(newTDataListNew!=null){
                        List<ContactPersonInfo> data = newTDataListNew.getData();
                        // Records are used only when the list is non-empty and the result code is
                        // 1; each is cached, cleared from the queue, posted and saved on the DB
                        // executor.
                        if(!(data==null || data.isEmpty()) && newTDataListNew.getResult()==1){
                            for(ContactPersonInfo person : data){
                                person.setCata(8);
                                ContactCache.getInstance().put(person);
                            }
                            pendingQueue.removeContacts(data);
                            userLiveData.postValue(data);
                            getDbExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    contactStore.saveAll(data);
                                }
                            });
                        }
                    }

                    // Each entry sent, found or not, returns to IDLE with one more retry, which
                    // keeps it from being sent again until CACHE_EXPIRE_MS after now.
                    for (RequestItem item : itemstemp) {
                        item.state = RequestItem.STATE_IDLE;
                        item.retryCount++;
                        item.updateTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * 根据uid加载person
     * @param items 要加载的数据
     */
    private void loadUsersFromWebByUid(List<RequestItem> items){
        // Uid counterpart of loadUsersFromWebByPuid: uids go in the first argument, and found
        // records are saved through a SaveUsersTask given this manager and the list.
        StringBuilder buf = new StringBuilder();
        if(items != null && items.size() > 0){
            for(RequestItem item:items){
                buf.append(TextUtils.isEmpty(item.uid) ? "" : item.uid);
                buf.append(",");
            }
        }

        final List<RequestItem> itemstemp = items;
        ContactDataUtil.getPersonsByPost(buf.toString(), "", dataListNew -> {
            Logger2.getLogger().getPrinter().i(TAG,"loadUsersFromWebByUid..");
            if(dataListNew.isSuccessful()){
                TDataListNew<ContactPersonInfo> newTDataListNew = dataListNew.data;
                if(newTDataListNew != null && newTDataListNew.getResult() == 1){
                    List<ContactPersonInfo> data = newTDataListNew.getData();
                    if (data != null && !data.isEmpty()) {
                        for(ContactPersonInfo person : data){
                            person.setCata(8);
                            ContactCache.getInstance().put(person);
                        }
                        pendingQueue.removeContacts(data);
                        userLiveData.postValue(data);
                        TaskExecutor.getInstance().create(new SaveUsersTask(UserInfoLoadManager.this, data)).execute();
                    }
                }

                // As in the puid form, each sent entry is reset on a successful reply, whatever
                // the result code.
                for (RequestItem item : itemstemp) {
                    item.state = RequestItem.STATE_IDLE;
                    item.retryCount++;
                    item.updateTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Sends one batch with both id kinds in a single request tagged with the key. Each list
     * becomes a string with a comma after every id, or stays null when the list is null or empty.
     */
    private void loadUsersFromWebByUidAndPuid(String extra, List<RequestItem> uids, List<RequestItem> puids){
        Logger2.getLogger().getPrinter().i(TAG,"loadUsersFromWebByUidAndPuid...");
        StringBuilder uidBuilder = null;
        StringBuilder puidBuilder = null;

        String uidStr = null;
        String puidStr = null;
        if(uids != null && uids.size() > 0){
            uidBuilder = new StringBuilder();
            for(RequestItem item : uids){
                uidBuilder.append(TextUtils.isEmpty(item.uid) ? "" : item.uid);
                uidBuilder.append(",");
            }
            uidStr = uidBuilder.toString();
        }

        if(puids != null && puids.size() > 0){
            puidBuilder = new StringBuilder();
            for(RequestItem item : puids){
                puidBuilder.append(TextUtils.isEmpty(item.puid) ? "" : item.puid);
                puidBuilder.append(",");
            }

            puidStr = puidBuilder.toString();
        }

        // Both lists were empty, so there are no entries to update and no request is made.
        if(TextUtils.isEmpty(uidStr) && TextUtils.isEmpty(puidStr)){
            Logger2.getLogger().getPrinter().i(TAG,"load data is null");
            return;
        }

        ContactDataUtil.getPersonsByPostNew(extra, uidStr, puidStr, new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> result) {
                if(result.isSuccessful()){
                    TDataListNew<ContactPersonInfo> contactList = result.data;
                    if(contactList != null && contactList.getResult() == 1){
                        final List<ContactPersonInfo> persons = contactList.getData();
                        if(persons != null && !persons.isEmpty()){
                            // The table insert runs as a background task, and the feed is posted
                            // from its callback, so waiting lookups get the records whether the
                            // insert succeeds or fails.
                            TaskExecutor.getInstance().create(new BackgroundTask<Object>() {
                                @Override
                                public Object doInBackground() {
                                    contactStore.insertAll(persons, new TaskCallback<List<ContactPersonInfo>>() {
                                        @Override
                                        public void onComplete(List<ContactPersonInfo> inserts) {
                                            // Only records reported as inserted are cached and
                                            // cleared from the queue, but the whole reply list is
                                            // posted.
                                            if(inserts != null){
                                                Logger2.getLogger().getPrinter().i(TAG,"insertAll = "+inserts.size()+
                                                        "; insert = "+inserts.size());
                                                for(ContactPersonInfo person : inserts){
                                                    person.setCata(8);
                                                    ContactCache.getInstance().put(person);
                                                }
                                                pendingQueue.removeContacts(inserts);
                                            }
                                            userLiveData.postValue(persons);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            // A failed insert still posts the server's records, so
                                            // waiting lookups are answered even though nothing was
                                            // cached or dequeued.
                                            userLiveData.postValue(persons);
                                        }
                                    });

                                    return null;
                                }
                            }).execute();
                        }
                    }
                    // Runs on any successful reply, even with a result code other than 1 or an
                    // empty list: each sent entry returns to IDLE with retryCount raised and
                    // updateTime set, so it is not sent again within CACHE_EXPIRE_MS.
                    List<RequestItem> itemstemp = new ArrayList<>();
                    if(uids != null){
                        itemstemp.addAll(uids);
                    }

                    if(puids != null){
                        itemstemp.addAll(puids);
                    }

                    for (RequestItem item : itemstemp) {
                        item.state = RequestItem.STATE_IDLE;
                        item.retryCount++;
                        item.updateTime = System.currentTimeMillis();
                    }
                } else if(result.isError()){
                    // A failed reply returns the entries to IDLE so a later request can load them.
                    if(uids != null){
                        // retryCount and updateTime are left unchanged here, so these entries can
                        // be taken by the next DB load; reply states that are neither success nor
                        // error change nothing.
                        for (RequestItem item : uids) {
                            item.state = RequestItem.STATE_IDLE;
                        }
                    }
                    if(puids != null){
                        for (RequestItem item : puids) {
                            item.state = RequestItem.STATE_IDLE;
                        }
                    }
                }
            }
        });
    }
}
