/*
 * Loads contact person records per account and keeps one request per uid at a time. The shared
 * synchronized list of PendingUser entries tracks which uids are in flight and when each last got
 * a response. loadUsersFromWeb picks the due uids through collectPendingUsers, marks them loading,
 * and posts one PersonsLoadRunnable per batch of up to 1000 to the main looper. A LoadCounter
 * shared by those batches lets the last response pass the combined persons to
 * updateContactPersonInfo, which stores them, caches them, drops their pending entries and reports
 * to the callback. The single-contact lookups read local storage first and fall back to the
 * network, and sortPersons ranks persons by keyword and pinyin.
 */
package app.contacts.load;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.contacts.ContactCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.data.ContactDataUtil;
import app.datalist.BaseManager;
import app.util2.PinyinUtil;
import app.async.AsyncCallback;
import app.async.AsyncCallbackAdapter;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLoadManager extends BaseManager {
    
    public static final String TAG = "UserLoadManager";
    
    /**
     * Combined with the reset in collectPendingUsers and the increment after each response, a uid
     * that stays in users is requested at most once per RELOAD_INTERVAL_MILLIS window after its
     * last response.
     */
    public static final int MAX_RETRY_COUNT = 1;
    
    // 1分钟没刷新过,才可能进行请求
    public static final int RELOAD_INTERVAL_MILLIS = 60000;

    /**
     * Shared pending state for every load on this manager. The synchronized wrapper guards single
     * calls, and collectPendingUsers holds its monitor across the add-and-scan sequence.
     */
    public List<UserLoadManager.PendingUser> users = Collections.synchronizedList(new ArrayList());
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public static UserLoadManager instance;

    /**
     * Builds a new manager whenever the current account's puid differs from the cached instance's,
     * so pending state from another account is dropped. It keeps the application context so no
     * Activity is held.
     */
    public static UserLoadManager getInstance(Context context) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            instance = new UserLoadManager(context.getApplicationContext(), puid);
        }
        return instance;
    }
    
    /**
     * The next getInstance call then builds a fresh manager with empty pending state.
     */
    public static void clearInstance() {
        instance = null;
    }
    
    public String puid = "";
    
    public UserLoadManager(Context context, String puid) {
        super(context);
        this.puid = puid;
    }

    /**
     * One counter is shared by all batches of a single loadUsersFromWeb call. requestedCount rises
     * as each batch is posted, completedCount rises as each final response arrives, and persons
     * gathers the results. The save fires when the two counts are equal.
     */
    public static class LoadCounter {
        public int requestedCount = 0;
        public int completedCount = 0;
        public List<ContactPersonInfo> persons = new ArrayList<>();

        public static int getRequestedCount(LoadCounter counter) {
            return counter.requestedCount;
        }

        /**
         * Post-increment returns the count before the increase; no caller reads it.
         */
        public static int incrementRequested(LoadCounter counter) {
            return counter.requestedCount++;
        }

        public static int getCompletedCount(LoadCounter counter) {
            return counter.completedCount;
        }

        /**
         * Like incrementRequested, this returns the value before the increment.
         */
        public static int incrementCompleted(LoadCounter counter) {
            return counter.completedCount++;
        }

        public static List getPersons(LoadCounter counter) {
            return counter.persons;
        }
    }    

    /**
     * Appends a fresh PendingUser for each non-empty uid not already tracked, using a linear scan
     * per uid. A uid repeated in the input is added once, because the second scan finds the first
     * entry. The caller holds the users monitor.
     */
    private void addMissingUsers(Collection<String> uids) {
        if (uids == null || uids.isEmpty()) return;
        
        for (String uid : uids) {
            if (TextUtils.isEmpty(uid)) continue;
        
            boolean found = false;
            for (int i = 0; i < users.size(); i++) {
                PendingUser user = users.get(i);
                // The null check covers entries whose slot held null.
                if (user != null && !TextUtils.isEmpty(user.getUid())
                        && TextUtils.equals(uid, user.getUid())) {
                    found = true; 
                    break;
                }
            }
            
            if (!found) {
                PendingUser pendingUser = new PendingUser();
                pendingUser.setUid(uid);
                users.add(pendingUser);
            }
        }
    }

    /**
     * Same as loadUsersFromWeb with the fixed enc value "cxdefault".
     */
    public void loadUsers(Collection<String> uids,
            final AsyncCallback callback) {
        loadUsersFromWeb("cxdefault", uids, callback);
    }
    
    /**
     * 分批请求
     */
    public void loadUsersFromWeb(final String enc, Collection<String> uids,
            final AsyncCallback callback) {
        // The callback gets null, not an empty list, when the input is empty or when every
        // requested uid is already loading or inside its reload window. It also gets null when
        // every batch returns no persons, because updateContactPersonInfo treats an empty list the
        // same way.
        Logger2.getLogger().i(TAG, "loadUsersFromWeb 2 agrs...");
        if (uids == null || uids.isEmpty()) {
            if (callback != null) callback.onPostExecute(null);
            return;
        }

        List<PendingUser> pendingList = collectPendingUsers(uids);
        if (pendingList == null || pendingList.isEmpty()) {
            if (callback != null) callback.onPostExecute(null);
            return;
        }

        // A new counter per call keeps the completion counts of separate calls apart.
        LoadCounter counter = new LoadCounter();
        
        List<PendingUser> currentBatch = new ArrayList<>();
        for (PendingUser user : pendingList) {
            currentBatch.add(user);
            // With 2500 due users this sends batches of 1000 and 1000, and the loop end sends 500,
            // leaving requestedCount at 3.
            if (currentBatch.size() == 1000) {
                loadUsersFromWebBatch(enc, currentBatch, callback, counter);
                currentBatch = new ArrayList<>(); // Reset for next batch
            }
        }
        
        // Handle remaining items (less than 1000)
        if (!currentBatch.isEmpty()) {
            loadUsersFromWebBatch(enc, currentBatch, callback, counter);
        }
    }

    /**
     * Joins the batch's uids with a comma after each one, so uids a and b become "a,b,"; an empty
     * uid adds an empty segment. The request itself starts later on the main looper.
     */
    public void loadUsersFromWebBatch(final String enc, List<PendingUser> pendingUsers,
            final AsyncCallback callback, LoadCounter counter) {
        Logger2.getLogger().i(TAG, "loadUsersFromWeb...");

        // Counted before posting, so the batch is included before its response can arrive.
        LoadCounter.incrementRequested(counter);

        StringBuilder builder = new StringBuilder();
        if (pendingUsers != null && pendingUsers.size() > 0) {
            for (PendingUser user : pendingUsers) {
                String uid = TextUtils.isEmpty(user.getUid()) ? "" : user.getUid();
                builder.append(uid).append(",");
            }
        }

        String uids = builder.toString();
        mainHandler.post(new PersonsLoadRunnable(this, enc, uids, counter, callback, pendingUsers));
    }

    /**
     * Returns the entries for the requested uids that are neither loading nor at the retry cap,
     * and sets loading on each so overlapping calls skip them. An entry that got a response 30 s
     * ago has retryCount 1 and is skipped; after 90 s it is reset to 0 and picked again.
     */
    private List<PendingUser> collectPendingUsers(Collection<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return null;
        }

        synchronized (users) {
            addMissingUsers(uids);
            
            List<PendingUser> pendingList = new ArrayList<>();
            long currentTime = System.currentTimeMillis();

            for (int i = 0; i < users.size(); i++) {
                PendingUser user = users.get(i);
                if (user == null) continue;
                // Only entries for uids in this call are considered; the other pending entries are
                // left untouched.
                if (!uids.contains(user.getUid())) continue;

                // A new entry has lastLoadTime 0, so it always passes this check and starts with
                // retryCount 0.
                if (currentTime - user.getLastLoadTime() > RELOAD_INTERVAL_MILLIS) {
                    user.setRetryCount(0);
                }

                boolean shouldLoad = !user.isLoading()
                    && user.getRetryCount() < MAX_RETRY_COUNT;

                if (shouldLoad) {
                    pendingList.add(user);
                    user.setLoading(true);
                }
            }

            return pendingList;
        }
    }

    /**
     * An empty or null list reports null right away. Otherwise an IO task calls insertAll. Its
     * completion sets cata on each returned person, drops the matching pending entry and caches
     * the person. The outer task's completion hands the original list, not insertAll's result, to
     * the callback.
     */
    private void updateContactPersonInfo(final List<ContactPersonInfo> list, final AsyncCallback callback) {
        if (list == null || list.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
            
        Logger2.getLogger().i(TAG, "updateContactPersonInfo list.size = " + list.size());
                    
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                ContactPersonInfoDao.getInstance(contextOfOwner(UserLoadManager.this))
                    .insertAll(list, new TaskCallback<List<ContactPersonInfo>>() {
                        @Override
                        public void onComplete(List<ContactPersonInfo> result) {
                            if (result != null && usersOf(UserLoadManager.this) != null) {
                                Logger2.getLogger().i(TAG, "insertAll onComplete = " + usersOf(UserLoadManager.this).size());
                                
                                for (ContactPersonInfo item : result) {
                                    // Sets the same cata value 8 that the single-contact lookups
                                    // set before saving.
                                    item.setCata(8);
                                    // Persons returned without a matching pending entry are still
                                    // cached; only the first entry with that uid is removed.
                                    for (int i = 0; i < usersOf(UserLoadManager.this).size(); i++) {
                                        PendingUser user = (PendingUser) usersOf(UserLoadManager.this).get(i);
                                        if (user != null
                                                && TextUtils.equals(item.getUid(), user.getUid())) {
                                            // Breaking right after the removal means the index
                                            // shift from remove never skips an entry.
                                            usersOf(UserLoadManager.this).remove(i);
                                            Logger2.getLogger().i(TAG, "remove = " + item.getUid());
                                            break;
                                        }
                                    }
                                    
                                    ContactCache.getInstance().put(item);
                                }
                                                                
                                Logger2.getLogger().i(TAG, "insertAll onComplete end = " + usersOf(UserLoadManager.this).size());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    });
                return null;
            }            
        };
        
        // The callback runs when the background task finishes, whatever order insertAll completes
        // in.
        TaskExecutor.getIo().execute(task).then(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (callback != null) {
                    callback.onPostExecute(list);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * The static accessors give the anonymous and nested classes access to the instance's fields.
     * The three context accessors all return the same context.
     */
    public static List usersOf(UserLoadManager manager) {
        return manager.users;
    }

    public static Context contextOfOwner(UserLoadManager manager) {
        return manager.context;
    }

    public static Context contextFrom(UserLoadManager manager) {
        return manager.context;
    }

    public static Context contextOfManager(UserLoadManager manager) {
        return manager.context;
    }

    public static Handler handlerOf(UserLoadManager manager) {
        return manager.mainHandler;
    }

    /**
     * Request state for one uid. loading stays true from selection until its batch's response.
     * retryCount counts responses since the last reset, and lastLoadTime is when the last response
     * arrived.
     */
    public class PendingUser {

        public String uid;
        public int retryCount;
        public long lastLoadTime;
        public boolean loading;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public String getUid() {
            return uid;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public long getLastLoadTime() {
            return lastLoadTime;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setLastLoadTime(long lastLoadTime) {
            this.lastLoadTime = lastLoadTime;
        }
    }

    /**
     * Carries one batch: the comma-joined uid string for the request and the PendingUser entries
     * whose state is updated when the response arrives.
     */
    public static class PersonsLoadRunnable implements Runnable {

        private final UserLoadManager outer;
        private final String enc;
        private final String uids;
        private final LoadCounter counter;
        private final AsyncCallback callback;
        private final List<PendingUser> pendingUsers;

        public PersonsLoadRunnable(UserLoadManager outer, String enc, String uids,
                LoadCounter counter, AsyncCallback callback, List<PendingUser> pendingUsers) {
            this.outer = outer;
            this.enc = enc;
            this.uids = uids;
            this.counter = counter;
            this.callback = callback;
            this.pendingUsers = pendingUsers;
        }

        @Override
        public void run() {
            // Issues the batch request from the main looper with an empty third argument; results
            // arrive at the observer.
            ContactDataUtil.getPersonsByPostNew(enc, uids, "", new PersonsLoadObserver(this));
        }

        /**
         * Skips loading states. Each other resource counts the batch as done and adds its persons
         * when result is 1, and the final batch starts the save. It then clears loading and raises
         * retryCount on every entry in the batch, whether the request succeeded or not.
         */
        public static class PersonsLoadObserver implements Observer<Resource2<TDataListNew<ContactPersonInfo>>>

        {
            private final PersonsLoadRunnable owner;

            public PersonsLoadObserver(PersonsLoadRunnable runnable) {
                this.owner = runnable;
            }

            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> resource) {
                Logger2.getLogger().i(TAG, "getPersonsByPostNew.. onChanged");
                if (resource.isLoading()) {
                    return;
                }
                
                // A failed or empty response is still counted, so one failed batch cannot stop the
                // others' persons from being saved.
                LoadCounter.incrementCompleted(owner.counter);
                
                TDataListNew<ContactPersonInfo> dataList = resource.data;
                // Only result 1 counts as success; any other result, or a null body, adds no
                // persons.
                if (dataList != null && dataList.getResult() == 1) {
                    List<ContactPersonInfo> list = dataList.getData();
                    if (list != null && !list.isEmpty()) {
                        LoadCounter.getPersons(owner.counter).addAll(list);
                    }
                }

                // 所有批次都返回后再保存
                if (LoadCounter.getCompletedCount(owner.counter) == LoadCounter.getRequestedCount(owner.counter)) {
                    // With three batches, the first two responses only add persons. The third sees
                    // 3 equal to 3 and saves the combined list once.
                    updateContacts(owner.outer, LoadCounter.getPersons(owner.counter), owner.callback);
                }

                // 更新本批用户的请求状态
                for (PendingUser pu : owner.pendingUsers) {
                    // Entries whose person was inserted are later removed from users. The rest
                    // keep retryCount 1, which blocks reloading them for RELOAD_INTERVAL_MILLIS.
                    pu.setLoading(false);
                    pu.setRetryCount(pu.getRetryCount() + 1);
                    pu.setLastLoadTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Static bridge that lets the nested observer reach the instance method.
     */
    public static void updateContacts(UserLoadManager loadManager, List persons,
            AsyncCallback callback) {
        loadManager.updateContactPersonInfo(persons, callback);
    }

    /**
     * Exactly one method is called for a lookup, except in fetchContactAsync, which can call
     * onNotFound before a later onFound.
     */
    public interface ContactCallback {

        void onFound(ContactPersonInfo person);

        void onNotFound();
    }
    
    /**
     * Returns at once. An empty uid leaves the result without a value. Otherwise the background
     * task checks the local DAO and posts any stored person. If there is none, the result follows
     * a network LiveData until its first final state. A success with result 1 and a person caches,
     * posts and saves that person. A null body, another result or a null person posts null, and a
     * non-success resource posts nothing.
     */
    public LiveData<ContactPersonInfo>  loadContact(String uid) {
        MediatorLiveData<ContactPersonInfo> result = new MediatorLiveData<>();
        if (TextUtils.isEmpty(uid)) {
            return result;
        }
                
        TaskExecutor.getBackground().execute(() -> {
            return ContactPersonInfoDao.getInstance(context).findByPuid(uid);
        }).then(new TaskCallback<ContactPersonInfo>() {
            @Override
            public void onComplete(ContactPersonInfo data) {
                if (data != null) {
                    result.postValue(data);
                } else {
                    LiveData<Resource2<TMsg<ContactPersonInfo>>> liveData = ContactDataUtil.getPersonMsgLiveData(
                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                                uid, "");
                    result.addSource(liveData, new Observer<Resource2<TMsg<ContactPersonInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TMsg<ContactPersonInfo>> resource) {
                            if (resource.isLoading()) {
                                return;
                            }
                            // Detaching after the first final state means later emissions of the
                            // network LiveData are ignored.
                            result.removeSource(liveData);
                            if (resource.isSuccess()) {
                                TMsg<ContactPersonInfo> response = resource.data;
                                if (response == null) {
                                    result.postValue(null);
                                } else {
                                    if (response.getResult() == 1) {
                                        ContactPersonInfo person = response.getMsg();
                                        if (person != null) {
                                            ContactCache.getInstance().put(person);
                                            result.postValue(person);
                                            // The cata value is set after the person is posted and
                                            // before it is saved, so the stored copy carries it.
                                            person.setCata(8);
                                            ContactPersonInfoDao.getInstance(contextFrom(UserLoadManager.this))
                                                    .saveOne(person);
                                        } else {
                                            result.postValue(person);
                                        }
                                    } else {
                                        result.postValue(null);
                                    }
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        return result;
    }

    /**
     * The local lookup runs on the calling thread. If nothing is found, this uid goes through the
     * batch loader, and the first person in the saved list is reported. If the uid is already
     * loading or throttled, the loader reports null at once, so onNotFound is called.
     */
    public void findContact(String enc, String uid, ContactCallback callback) {
        if (TextUtils.isEmpty(uid) || callback == null) {
            return;
        }

        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(context);
        ContactPersonInfo person = dao.findByUidOrCache(uid);
        if (person != null) {
            callback.onFound(person);
            return;
        }
        
        List<String> list = new ArrayList<>();
        list.add(uid);
        
        // 从网络请求
        loadUsersFromWeb(enc, list, new AsyncCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The result is either null or the list given to updateContactPersonInfo.
                List<ContactPersonInfo> persons = (List<ContactPersonInfo>) result;
                if (persons == null || persons.isEmpty()) {
                    callback.onNotFound();
                } else {
                    callback.onFound(persons.get(0));
                }
            }
        });
    }
    
    // 这里不阻塞调用线程
    public void fetchContactAsync(String uid, ContactCallback callback) {
        if (TextUtils.isEmpty(uid) || callback == null) {
            return;
        }
        
        TaskExecutor.getBackground().execute(() -> {
            return ContactPersonInfoDao.getInstance(context).findByPuid(uid);
        }).then(new TaskCallback<ContactPersonInfo>() {
            @Override
            public void onComplete(ContactPersonInfo result) {
                if (result != null) {
                    callback.onFound(result);
                } else {
                    callback.onNotFound();

                    handlerOf(UserLoadManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ContactDataUtil.getPersonMsg(AccountManager.getInstance().getCurrentAccount().getPuid(), uid, "",
                                    new Observer<Resource2<TMsg<ContactPersonInfo>>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<TMsg<ContactPersonInfo>> tMsgResource2) {
                                    // Only success states are acted on; other states make no
                                    // callback.
                                    if ((tMsgResource2).isSuccess()) {
                                        TMsg<ContactPersonInfo> response = tMsgResource2.data;
                                        if (response == null) {
                                            callback.onNotFound();
                                        } else {
                                            if (response.getResult() == 1) {
                                                ContactPersonInfo person = response.getMsg();
                                                if (person != null) {
                                                    // 缓存更新
                                                    ContactCache.getInstance().put(person);

                                                    callback.onFound(person);
                                                    person.setCata(8);
                                                    ContactPersonInfoDao.getInstance(contextOfManager(UserLoadManager.this))
                                                            .saveOne(person);
                                                } else {
                                                    callback.onNotFound();
                                                }
                                            } else {
                                                callback.onNotFound();
                                            }
                                        }

                                    }
                                }
                            });
                        } 
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
    
    // 根据名称，批量排序
    public void sortPersons(List<ContactPersonInfo> personList, String keyWord) {
        try {
            // 让sort排序不抛异常
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // 先按全拼排序
            Collections.sort(personList, new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                    String l = PinyinUtil.toPinyin(lhs.getFullpinyin());
                    String r = PinyinUtil.toPinyin(rhs.getFullpinyin());
                    return l.compareTo(r);
                }
            });

            // 根据关键词相应顺序排列
            Collections.sort(personList, new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs,
                        ContactPersonInfo rhs) {
                    String name1 = PinyinUtil.toPinyin(lhs.getName());
                    String name2 = PinyinUtil.toPinyin(rhs.getName());

                    String pinyin1 = PinyinUtil.toPinyin(lhs.getFullpinyin());
                    String pinyin2 = PinyinUtil.toPinyin(rhs.getFullpinyin());

                    if (!TextUtils.isEmpty(keyWord)) {
                        // For keyword "an", name "an" beats "anna": both have the keyword at index
                        // 0, but only the first equals it.
                        if (name1.contains(keyWord) && name2.contains(keyWord)) {
                            int index1 = name1.indexOf(keyWord);
                            int index2 = name2.indexOf(keyWord);
                            if (index1 != 0 && index2 == 0) {
                                return 1;
                            } else if (index1 == 0 && index2 != 0) {
                                return -1;
                            } else {
                                // 位置一样，与关键词完全相同的优先
                                if (TextUtils.equals(keyWord, name1)
                                        && !TextUtils.equals(keyWord, name2)) {
                                    return -1;
                                } else if (!TextUtils.equals(keyWord, name1)
                                        && TextUtils.equals(keyWord, name2)) {
                                    return 1;
                                } else {
                                    return name1.indexOf(keyWord)
                                            - name2.indexOf(keyWord);
                                }
                            }
                        } else if (name1.contains(keyWord)
                                && !name2.contains(keyWord)) {
                            return -1;
                        } else if (!name1.contains(keyWord)
                                && name2.contains(keyWord)) {
                            return 1;
                        }

                        // 去掉空格后比较名称

                        String key = keyWord.replace(" ", "");
                        // Spaces are removed from both the keyword and the names, so keyword "zh
                        // ang" still matches the name "zhang".
                        if (name1.replace(" ", "").contains(key)
                                && name2.replace(" ", "").contains(key)) {
                            int index1 = name1.replace(" ", "").indexOf(key);
                            int index2 = name2.replace(" ", "").indexOf(key);
                            if (index1 != 0 && index2 == 0) {
                                return 1;
                            } else if (index1 == 0 && index2 != 0) {
                                return -1;
                            } else {
                                if (TextUtils.equals(keyWord, name1)
                                        && !TextUtils.equals(keyWord, name2)) {
                                    return -1;
                                } else if (!TextUtils.equals(keyWord, name1)
                                        && TextUtils.equals(keyWord, name2)) {
                                    return 1;
                                } else {
                                    return name1.replace(" ", "").indexOf(
                                            key)
                                            - name2.replace(" ", "").indexOf(
                                            key);
                                }
                            }
                        } else if (name1.replace(" ", "").contains(key)
                                && !name2.replace(" ", "").contains(key)) {
                            return -1;
                        } else if (!name1.replace(" ", "").contains(key)
                                && name2.replace(" ", "").contains(key)) {
                            return 1;
                        }

                        // 名称没有关键词,判断拼音
                        if (pinyin1.replace(" ", "").contains(key)
                                && pinyin2.replace(" ", "").contains(key)) {
                            int index1 = pinyin1.replace(" ", "").indexOf(
                                    key);
                            int index2 = pinyin2.replace(" ", "").indexOf(
                                    key);

                            if (index1 != 0 && index2 == 0) {
                                return 1;
                            } else if (index1 == 0 && index2 != 0) {
                                return -1;
                            } else {
                                // Splits the raw full pinyin, not the converted one, into
                                // syllables. ll and rr stay 0 when no single syllable contains the
                                // keyword, which happens when the match spans two syllables.
                                String[] pinyinL = lhs.getFullpinyin().split(" ");
                                String[] pinyinR = rhs.getFullpinyin().split(" ");

                                String l = "";
                                String r = "";

                                int ll = 0;
                                int rr = 0;

                                for (int i = 0; i < pinyinL.length; i++) {
                                    l = pinyinL[i];
                                    if (!TextUtils.isEmpty(l)
                                            && l.contains(key)) {
                                        ll = i;
                                        break;
                                    }
                                }

                                for (int i = 0; i < pinyinR.length; i++) {
                                    r = pinyinR[i];
                                    if (!TextUtils.isEmpty(r)
                                            && r.contains(key)) {
                                        rr = i;
                                        break;
                                    }
                                }

                                // For keyword "xiao", "li xiao" against "wang hua xiao" gives
                                // syllable 1 against 2, so the first comes first.
                                if (ll < rr) {
                                    return -1;
                                } else if (ll > rr) {
                                    return 1;
                                } else {
                                    // Same syllable position with no exact-syllable winner falls
                                    // through to the pinyin comparison below.
                                    if (ll == rr) {
                                        if (!TextUtils.equals(l, r)) {
                                            if (TextUtils.equals(l, key)
                                                    && !TextUtils.equals(r,
                                                    key)) {
                                                return -1;
                                            } else if (!TextUtils.equals(l,
                                                    key)
                                                    && TextUtils.equals(r,
                                                    key)) {
                                                return 1;
                                            }

                                        }
                                    }
                                }

                            }
                        } else if (pinyin1.replace(" ", "").contains(key)
                                && !pinyin2.replace(" ", "").contains(key)) {
                            return -1;
                        } else if (!pinyin1.replace(" ", "").contains(key)
                                && pinyin2.replace(" ", "").contains(key)) {
                            return 1;
                        }
                    }

                    // Also the only rule when keyword is empty, which makes the second sort repeat
                    // the first.
                    return pinyin1.compareTo(pinyin2);
                }
            });
        } catch (Exception e) {
            // Any exception from converting or comparing is logged and swallowed, so the caller
            // gets no signal and the list is left in whatever order the sort reached.
            Logger2.getLogger().e(TAG, "sortPerson error = " + e.toString());
        }
    }
}
