/*
 * Keeps the signed-in user's course list as an in-memory tree and sends the course server's fetch,
 * move, exit and delete requests. refreshMyCourses sends the last stored mcode and parses the
 * reply inside the response parser: the rows replace the user's database rows and home-screen
 * entries, and the outcome then goes to ResourceFetchCallback listeners. loadResources reads the
 * same rows from the database in a background task and hands them to ResourceUpdateListener
 * listeners. Both paths go through mergeResources, which rebuilds treeResources, flatResources and
 * the shared rootResource. Most per-item requests rerun themselves with the same arguments once a
 * verification step finishes, and report back through ResourceOpCallback.
 */
package app.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.ApiClient;
import app.util.ThrowingRunnable;
import app.util.TaskRunner;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.swipeback.AppContext;
import app.api.ApiUrls;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.chat.model.ResourceHolder;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.common.util.StringUtils;
import course.resource.store.CourseResourceDao;
import course.resource.store.HomeResourceDao;
import app.config.ApiHosts;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class MyCourseManager {
    /**
     * Prefix of the per-user SharedPreferences file name; for uid 42 the file is my_course_42, and
     * the last mcode is stored in it under MCODE_KEY.
     */
    public static final String MY_COURSE_PREFIX = "my_course_";
    public static final String MCODE_KEY = "mcode";
    /**
     * Shared singleton, created on the first getInstance call; every listener set below lives as
     * long as the process.
     */
    public static MyCourseManager instance;
    /**
     * Synthetic top of the course tree. mergeResources creates it once and reuses it on later
     * merges. It stays null until the first merge, so findSubResource must not be called before
     * one has run.
     */
    public Resource rootResource;
    /**
     * Stops loadResources from starting a second local load while one is running; set on entry and
     * cleared when the task completes or its database read throws.
     */
    public boolean loading = false;
    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop is iterating,
     * including from inside a callback, without a ConcurrentModificationException.
     */
    public Set<ResourceUpdateListener> updateListeners = new CopyOnWriteArraySet<>();
    public Set<ResourceFetchCallback> fetchCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Callbacks that receive every elective-state answer, whichever registration triggered the
     * request.
     */
    public Set<ElectiveStateCallback> boolCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Shared output of getTeacherResources; every call feeds this same instance.
     */
    public MediatorLiveData<List<Resource>> resourceLiveData = new MediatorLiveData<>();//课程
    /**
     * Shared output of getCourseNameLiveData; every call feeds this same instance.
     */
    public MediatorLiveData<List<String>> nameLiveData = new MediatorLiveData<>();//课程名字

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists.
     * The inner test stops two threads that both saw null from building two instances.
     */
    public static MyCourseManager getInstance() {
        if (instance == null) {
            synchronized (MyCourseManager.class) {
                if (instance == null) {
                    instance = new MyCourseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Working copy used by attachChildren. Entries are removed from it as they are attached, so
     * after a merge it holds only the items no container in the tree claimed.
     */
    public List<Resource> treeResources = new ArrayList<>();
    /**
     * Full copy of the last merged list, left untouched by attachChildren and returned as is by
     * getResources.
     */
    public List<Resource> flatResources = new ArrayList<>();
    public ResourceTreeSource treeSource;
    /**
     * Plain HashSet, unlike the copy-on-write sets above, so a listener must not add or remove
     * tree listeners from inside a notify callback.
     */
    public Set<ResourceTreeListener> resourceListeners = new HashSet<>();

    /**
     * Tree provider stored by setTreeSource; this class only keeps and returns it.
     */
    public interface ResourceTreeSource {
        List<Resource> getResources();

        Resource getRootResource();
    }

    /**
     * Asks the server whether the user has any elective course and sends the boolean to every
     * registered ElectiveStateCallback. A failed call or a non-2xx response notifies nobody.
     */
    private void requestElectiveState() {
        String url = ApiUrls.haveElectiveCourseUrl();
        new NetworkBuilder()
                .setResponseParser(new ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody response) throws IOException {
                        // An empty body or unparseable JSON gives false; optBoolean also gives
                        // false when haveElectiveCourse is missing.
                        String content = null;
                        try {
                            content = response.string();
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject rootJson = new JSONObject(content);
                                return rootJson.optBoolean("haveElectiveCourse");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .fetchBoolean(url)
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (response.isSuccessful()) {
                            for (ElectiveStateCallback callback : boolCallbacks) {
                                if (callback != null) {
                                    // A null body is reported as false rather than skipped.
                                    Boolean state = response.body();
                                    callback.onElectiveState(state == null ? false : state.booleanValue());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {

                    }
                });
    }

    /**
     * Tree-change observers; each notify method calls them synchronously on the caller's thread.
     */
    public interface ResourceTreeListener {
        void onReset();

        void onResourceChanged(Resource resource);

        void onResourceMoved(Resource resource, Resource newParent);

        void onChildrenChanged(Resource resource, List<Resource> children);

        void onListChanged(List<Resource> resources);

        void onResourcesAdded(Resource parent, List<Resource> children);
    }

    /**
     * Synchronous fan-out of onReset to every tree listener; null entries are skipped.
     */
    public void notifyReset() {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Builds a new synthetic root. Its cataid is 100000017, the value attachChildren and
     * findResource look for before descending into a node. Its own cfid is -2. Its content is a
     * serialized FolderInfo with cfid -1 named by the note_root string.
     */
    public Resource createRootResource() {
        Resource root = new Resource();
        root.setCataid("100000017");
        root.setCfid(-2L);
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1L);
        folderInfo.setFolderName(AppContext.getString(R.string.note_root));
        root.setContent(GsonProvider.getGson().toJson(folderInfo));
        return root;
    }

    /**
     * Returns the live list, not a copy; each merge clears and refills it in place.
     */
    public List<Resource> getResources() {
        return flatResources;
    }

    /**
     * onStart fires before the chat request is sent, and onChatResult fires when a reply or
     * failure arrives.
     */
    public interface ChatCourseCallback {
        void onChatResult(Result result);

        void onStart();
    }

    /**
     * onResourcePrepare fires before a request is sent and onResourceResult when a reply comes
     * back. uploadCourseIds and deleteCourses pass null as the resource to both.
     */
    public interface ResourceOpCallback {
        void onResourcePrepare(Resource resource);

        void onResourceResult(Resource resource, Result result);
    }

    /**
     * onStart fires when a server refresh begins; onListLoaded or onLoadFailed fires when it ends.
     */
    public interface ResourceFetchCallback {
        void onListLoaded(List<Resource> resources, String message, Result result);

        void onLoadFailed(String errorMsg);

        void onStart();
    }

    public interface ResourceObserver {

    }

    /**
     * Follows parent links upward recursively; a resource with no parent is its own root. A cycle
     * in the parent links would recurse until the stack overflows.
     */
    public static Resource findRootResource(Resource current) {
        if (current.getParent() == null) {
            return current;
        } else {
            return findRootResource(current.getParent());
        }
    }

    public interface ElectiveStateCallback {

        /**
         * Receives false for a missing, empty or unparseable answer.
         */
        void onElectiveState(boolean hasData);
    }

    public void addFetchCallback(ResourceFetchCallback callback) {
        fetchCallbacks.add(callback);
    }

    public void addUpdateListener(ResourceUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void addResourceListener(ResourceTreeListener listener) {
        this.resourceListeners.add(listener);
    }

    /**
     * Each registration also starts a fresh elective-state request, so every call costs one
     * network round trip. All registered callbacks, not just the new one, get the answer.
     */
    public void addBoolCallback(ElectiveStateCallback callback) {
        boolCallbacks.add(callback);
        requestElectiveState();
    }

    public void removeBoolCallback(ElectiveStateCallback callback) {
        boolCallbacks.remove(callback);
    }

    public void removeFetchCallback(ResourceFetchCallback callback) {
        fetchCallbacks.remove(callback);
    }

    public void removeUpdateListener(ResourceUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void removeResourceListener(ResourceTreeListener listener) {
        this.resourceListeners.remove(listener);
    }


    public Resource getRootResource() {
        return rootResource;
    }

    /**
     * Starts a raw thread that counts the current user's stored rows and asks the server for a
     * refresh only when there are none. Any error, including a missing current account, is printed
     * and swallowed.
     */
    public void prefetchIfEmpty(final Context context, final LifecycleOwner owner) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> resources = CourseResourceDao.getInstance(appContext).getResourcesByUser(AccountManager.getInstance().getCurrentAccount().getUid());
                    if (resources.isEmpty()) {
                        // Runs refreshMyCourses on this background thread, so every fetch
                        // callback's onStart is called here rather than on the main thread.
                        getInstance().refreshMyCourses(appContext, owner);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * onStart is announced before a local load; onListUpdated delivers the items left over by
     * mergeResources.
     */
    public interface ResourceUpdateListener {
        void onListUpdated(List<Resource> resources);

        void onStart();
    }


    /**
     * Synchronous database read on the calling thread.
     */
    public List<String> getCourseNames(Context context) {
        return CourseResourceDao.getInstance(context.getApplicationContext()).getAllCourseIds();
    }

    /**
     * Does nothing for a null context, a guest account, or while an earlier local load is still
     * running.
     */
    public void loadResources(Context context) {//加载本地
        if (context == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        for (final ResourceUpdateListener listener : updateListeners) {
            if (listener != null) {
                // Each listener's onStart is handed to TaskRunner.post instead of being called
                // inline.
                TaskRunner.post(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onStart();
                    }
                });
            }
        }
        final Context applicationContext = context.getApplicationContext();//全局
        // The database read runs in doInBackground; the list it returns is delivered to the
        // callback set on the task.
        TaskExecutor.getInstance().execute(new BackgroundTask<List<Resource>>() {
            @Override
            public List<Resource> doInBackground() {
                try {
                    List<Resource> allResources = CourseResourceDao.getInstance(applicationContext).getResourcesByUser(AccountManager.getInstance().getCurrentAccount().getUid());
                    // Also fills ResourceCache with the rows before returning them.
                    ResourceCache.getInstance().saveAll(allResources);
                    return allResources;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The flag is reset here on failure and an empty list is returned instead.
                    loading = false;
                }
                return new ArrayList<>();
            }
        }).setCallback(new TaskCallback<List<Resource>>() {
            @Override
            public void onComplete(final List<Resource> resources) {
                // Each listener gets its own target list. mergeResources rebuilds the shared tree
                // from the same rows for each one, so the last posted runnable leaves the final
                // state.
                for (final ResourceUpdateListener listener : updateListeners) {
                    TaskRunner.post(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            if (listener != null) {
                                List<Resource> newResources = new ArrayList<>();
                                mergeResources(newResources, resources);
                                listener.onListUpdated(newResources);
                            }
                        }
                    });
                }
                // Cleared right after posting, possibly before the posted updates have run.
                loading = false;
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public void refreshMyCourses(final Context context, final LifecycleOwner owner) {//前台刷新
        // Returns without notifying any callback for a null context or a guest account.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        // Every fetch callback's onStart runs synchronously on the caller's thread before the
        // request is built.
        for (ResourceFetchCallback resourceFetchCallback : fetchCallbacks) {
            if (resourceFetchCallback != null) {
                resourceFetchCallback.onStart();
            }
        }

        // mcode saved by the last successful parse. -1 means nothing is saved for this user, and
        // then an empty string goes to the URL builder. A stored 37 goes as "37".
        final int mcode = loadMcode(appContext, AccountManager.getInstance().getCurrentAccount().getUid());
        String url = ApiUrls.backClazzDataUrl(mcode != -1 ? mcode + "" : "");
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(context, owner,
                        new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                // After verification the whole refresh repeats with the same
                                // owner, announcing onStart again.
                                refreshMyCourses(appContext, owner);
                            }
                        }, true) {
                    @Override
                    public Result parseContent(String content) throws IOException {
                        // The database writes and mcode storage happen here, during parsing,
                        // before onResponse sees the Result.
                        return parseCourseResponse(appContext, AccountManager.getInstance().getCurrentAccount(), content);
                    }
                })
                .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .fetchResultCall(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            List<Resource> resources = new ArrayList<>();
                            // Only status 1 contributes rows; a null body or any other status
                            // leaves the list empty and the cache untouched.
                            if (result != null && result.getStatus() == 1) {
                                resources.addAll((List<Resource>) result.getData());
                                ResourceCache.getInstance().saveAll(resources);
                            }
                            for (ResourceFetchCallback resourceFetchCallback : fetchCallbacks) {
                                // A null body notifies no fetch callback, although the event and
                                // the cache clear below still happen.
                                if (resourceFetchCallback != null && result != null) {
                                    if (result.getStatus() == 1) {
                                        List<Resource> courseResources = new ArrayList<>();
                                        // courseResources first receives what mergeResources
                                        // leaves unattached, then all fetched rows. With row A
                                        // (cfid -1) and row B (cfid 5, matching no container), the
                                        // list is B, A, B.
                                        mergeResources(courseResources, resources);
                                        courseResources.addAll(resources);
                                        resourceFetchCallback.onListLoaded(courseResources, result.getMessage(), result);
                                    } else {
                                        resourceFetchCallback.onLoadFailed(result.getMessage());
                                    }
                                }
                            }
                            // 通知刷新数据
                            EventBus.getDefault().post(new ResourceHolder(null));
                            // BookStorage is cleared for every 2xx reply, whatever its parsed
                            // status.
                            BookStorage.getInstance().clear();
                        } else {
                            // An exception from reading the error body ends this loop, so later
                            // callbacks in the set are not told.
                            try {
                                for (ResourceFetchCallback fetchCallback : fetchCallbacks) {
                                    if (fetchCallback != null) {
                                        fetchCallback.onLoadFailed(response.errorBody().string());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BookStorage.getInstance().clear();
                            // On a non-2xx reply the cache is rebuilt from local storage through
                            // ResourceCache.reload.
                            ResourceCache.getInstance().reload(appContext);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // Transport failures reach only the fetch callbacks; BookStorage and
                        // ResourceCache are left as they were.
                        for (ResourceFetchCallback fetchCallback : fetchCallbacks) {
                            if (fetchCallback != null) {
                                fetchCallback.onLoadFailed(t.getMessage());
                            }
                        }
                    }
                });
    }


    /**
     * Rebuilds the shared tree from source. Both working lists are refilled, the root is created
     * on first use and its children replaced, and the root goes to ResourceCache.save. Whatever
     * attachChildren did not place under the root is appended to target.
     */
    private void mergeResources(List<Resource> target, List<Resource> source) {
        treeResources.clear();
        treeResources.addAll(source);
        flatResources.clear();
        flatResources.addAll(source);
        if (rootResource == null) {
            rootResource = createRootResource();
        }
        attachChildren(rootResource, treeResources);
        ResourceCache.save(rootResource);
        target.addAll(treeResources);
    }

    /**
     * Depth-first tree builder. Each item in all whose cfid equals the folder cfid of top becomes
     * a child of top and is removed from all. Children whose cataid is 100000017 are then filled
     * the same way. Example: root folder cfid -1 with items A (cfid -1, container, folder 7), B
     * (cfid 7) and C (cfid 9) gives root, then A, then B, with C left in all.
     */
    private void attachChildren(Resource top, List<Resource> all) {
        List<Resource> children = new ArrayList<>();
        for (Resource cur : all) {
            // Compares each item's own cfid with the cfid of top's folder from
            // ResourceHelper.getFolderOf, not with top's own cfid.
            if (cur.getCfid() == ResourceHelper.getFolderOf(top).getCfid()) {
                cur.setParent(top);
                children.add(cur);
            }
        }
        // Replaces, rather than extends, any children top already had, so a repeated merge does
        // not pile up duplicates under the root.
        top.setSubResource(children);
        // Removing before recursing means deeper levels cannot attach the same item a second time.
        all.removeAll(children);
        for (Resource child : children) {
            if (StringUtils.isEqual(child.getCataid(), "100000017")) {
                attachChildren(child, all);
            }
        }
    }

    /**
     * Turns the raw course JSON into a Result whose data is the user's course rows as read back
     * from CourseResourceDao, writing to the database on the way. Status starts at 0 and becomes 1
     * only when result equals 1 and every step completes. An error key, another result code or any
     * exception leaves it at 0.
     */
    private Result parseCourseResponse(Context context, Account account, String content) {
        Result result = new Result();
        result.setStatus(0);
        result.setRawData(content);
        try {
            JSONObject rootObj = new JSONObject(content);
            // A top-level error key returns status 0 with the raw text but no message.
            if (rootObj.has("error")) {
                return result;
            }
            // A missing result field defaults to -1 and takes the failure branch.
            int res = rootObj.optInt("result", -1);
            if (res == 1) {
                // 课程课件
                List<Resource> courses = new ArrayList<>();
                JSONArray channelList = rootObj.optJSONArray("channelList");
                Resource resource;
                if (channelList != null) {
                    JSONObject channelObj;
                    for (int i = 0, len = channelList.length(); i < len; i++) {
                        channelObj = channelList.optJSONObject(i);
                        // Each channel entry becomes a Resource, and each is stamped with the
                        // current user as owner.
                        resource = ResourceParser.parse(channelObj);
                        resource.setOwner(account.getUid());
                        courses.add(resource);
                    }
                }
                // 更新首页资源项
                HomeResourceDao dao = new HomeResourceDao(context);
                List<HomeResource> homeResources = dao.getByUser(account.getUid());
                // Home-screen entries are matched to the fresh courses by both cataid and key. A
                // match takes the course's JSON, and an entry with no match is deleted for its
                // user.
                for (HomeResource homeResource : homeResources) {
                    boolean exists = false;
                    for (Resource right : courses) {
                        if (StringUtils.isEqual(homeResource.getCataid(), right.getCataid()) && StringUtils.isEqual(homeResource.getKey(), right.getKey())) {
                            homeResource.setResourceJson(GsonProvider.getGson().toJson(right));
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        dao.deleteResource(homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey());
                    }
                }
                dao.replaceResources(account.getUid(), homeResources);
                CourseResourceDao courseDao = new CourseResourceDao(context);
                // Entries with topsign 1 take their index in the server order; every other entry
                // gets 0. Topsign values 1, 0, 1 give orders 0, 0, 2.
                for (int i = 0; i < courses.size(); i++) {
                    Resource resource1 = courses.get(i);
                    if (resource1.getTopsign() == 1) {
                        resource1.setOrder(i);
                    } else {
                        resource1.setOrder(0);
                    }
                }
                courseDao.replaceResources(account.getUid(), courses);
                courses.clear();
                // After the user's rows are replaced, the list is read back from the database, so
                // the data holds the stored rows rather than the parsed objects.
                List<Resource> allResources = courseDao.getResourcesByUser(account.getUid());
                courses.addAll(allResources);
                result.setStatus(1);
                result.setMessage(rootObj.optString("msg"));
                result.setData(courses);
                // optInt gives 0 when mcode is absent, and that 0 is saved, so the next refresh
                // sends "0" instead of an empty string.
                final int mcode = rootObj.optInt("mcode");
                saveMcode(context, account.getUid(), mcode);
            } else {
                result.setStatus(0);
                result.setMessage(rootObj.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            // The message is whatever CommonUtils2 derives from the exception.
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
        return result;
    }

    private void saveMcode(final Context context, String userId, int mcode) {
        // commit writes synchronously, on the thread that parses the response.
        context.getSharedPreferences(MY_COURSE_PREFIX + userId, Context.MODE_PRIVATE).edit().putInt(MCODE_KEY, mcode).commit();
    }

    private int loadMcode(final Context context, String userId) {
        // -1 is the marker refreshMyCourses reads as nothing saved yet.
        return context.getSharedPreferences(MY_COURSE_PREFIX + userId, Context.MODE_PRIVATE).getInt(MCODE_KEY, -1);
    }

    /**
     * Looks only at the root's direct children and returns the first whose key equals key, with
     * Objects.equals handling nulls. rootResource and its child list must already exist.
     */
    public Resource findSubResource(String cataid, String key) {
        for (Resource sub : rootResource.getSubResource()) {
            if (Objects.equals(key, sub.getKey())) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Breadth-first search from rootResource for the entry matching both cataid and key. Only
     * children whose cataid is 100000017 are queued for deeper search. Returns null when nothing
     * matches or no tree has been built yet.
     */
    public Resource findResource(Resource root, String cataid, String key) {
        if (rootResource == null) {
            return null;
        }
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(rootResource);
        Resource current;
        while (queue.size() != 0) {
            current = queue.poll();
            if (StringUtils.isEqual(current.getCataid(), cataid) && StringUtils.isEqual(current.getKey(), key)) {
                return current;
            } else {
                if (current.getSubResource() == null) {
                    continue;
                }
                // Each child is tested as it is read, so a match returns before any sibling's
                // subtree is queued.
                for (Resource sub : current.getSubResource()) {
                    if (StringUtils.isEqual(sub.getCataid(), cataid) && StringUtils.isEqual(sub.getKey(), key)) {
                        return sub;
                    }
                    if (StringUtils.isEqual(sub.getCataid(), "100000017")) {
                        queue.add(sub);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores an externally supplied tree provider; this class never calls it.
     */
    public void setTreeSource(ResourceTreeSource source) {
        this.treeSource = source;
    }

    public void clearTreeSource() {
        this.treeSource = null;
    }

    public ResourceTreeSource getTreeSource() {
        return treeSource;
    }

    /**
     * Converts the resource by its cataid and picks the request. A Clazz goes to the folder
     * endpoint with type 1 and its course id, class id and cpi. A Course with roletype 0 goes to
     * sendCourseRequest, and any other Course goes to the folder endpoint with type 0. A
     * FolderInfo goes with type 2 and its cfid. Any other result sends nothing and never calls the
     * callback.
     */
    public void exitResource(Context context, LifecycleOwner lifecycleOwner, final Resource resource, final ResourceOpCallback callback) {//课程解散或者退出
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        Object result = ResourceClassBridge.toObjectByCataid(resource);
        int roleType;
        if (result instanceof Clazz) {
            Clazz clazz = (Clazz) result;
            roleType = 1;
            sendFolderRequest(resource, callback, applicationContext, lifecycleOwner, 1, ((Clazz) result).course.id, clazz.id, clazz.cpi, 0);
        } else if (result instanceof Course) {
            Course course = (Course) result;
            String courseId = course.id;
            String cpi = course.cpi;
            if (course.roletype == 0) {
                roleType = 0;
                sendCourseRequest(resource, callback, applicationContext, lifecycleOwner, roleType, courseId, cpi);
            } else {
                roleType = 0;
                sendFolderRequest(resource, callback, applicationContext, lifecycleOwner, roleType, courseId, null, cpi, 0);
            }

        } else if (result instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) result;
            long folrderId = folderInfo.getCfid();
            roleType = 2;

            sendFolderRequest(resource, callback, applicationContext, lifecycleOwner, roleType, null, null, folderInfo.getCpi(), folrderId);
        }
    }

    /**
     * Sends deleteAssistantOrTeacher with the current account's puid. The value passed as classId,
     * which is the course cpi when exitResource calls it, fills both the class id and the last
     * argument.
     */
    private void sendCourseRequest(final Resource resource, final ResourceOpCallback callback, final Context context, final LifecycleOwner owner, final int type, String courseId, final String classId) {
        if (callback != null) {
            callback.onResourcePrepare(resource);
        }

        // One Result is shared by onResponse and onFailure; a rerun after verification builds a
        // new one.
        final Result result = new Result();

        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(context, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        sendCourseRequest(resource, callback, context, owner, type, courseId, classId);
                    }
                }) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonProvider.getGson().fromJson(content, CourseBaseResponse.class);
                    }
                })
                .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .deleteAssistantOrTeacher(courseId, classId, AccountManager.getInstance().getCurrentAccount().getPuid(), 1, classId)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        // A non-2xx reply reports nothing back, so the callback sees only
                        // onResourcePrepare.
                        if (response.isSuccessful()) {
                            CourseBaseResponse body = response.body();
                            if (body != null) {
                                // isStatus true maps to status 1 and false to 0; msg is copied
                                // either way.
                                if (body.isStatus()) {
                                    result.setStatus(1);
                                    result.setMessage(body.getMsg());
                                } else {
                                    result.setStatus(0);
                                    result.setMessage(body.getMsg());
                                }
                                if (callback != null) {
                                    callback.onResourceResult(resource, result);
                                }
                            } else if (callback != null) {
                                // A null body is reported as status 0 with no message.
                                result.setStatus(0);
                                callback.onResourceResult(resource, result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        if (callback != null) {
                            callback.onResourceResult(resource, result);
                        }
                    }
                });
    }

    /**
     * Shared helper for most exit paths. Builds the leftSlipUrl from the given ids, type, folder
     * id and cpi, announces onResourcePrepare, then reports the parsed Result. A rerun after
     * verification uses identical arguments and announces onResourcePrepare again.
     */
    public void sendFolderRequest(final Resource resource, final ResourceOpCallback callback, final Context context, final LifecycleOwner owner, final int type, final String courseId, final String classId, final String cpi, final long folderId) {
        String url = ApiUrls.leftSlipUrl(courseId, classId, folderId, type, cpi);

        if (callback != null) {
            callback.onResourcePrepare(resource);
        }

        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(context, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        sendFolderRequest(resource, callback, context, owner, type, courseId, classId, cpi, folderId);
                    }
                }) {
                    @Override
                    public Result parseContent(String content) throws IOException {
                        // Status and message come from DataParser.parseResultStatus over the raw
                        // text, kept on the Result as raw data.
                        Result rtn = new Result();
                        rtn.setRawData(content);
                        DataParser.parseResultStatus(context, rtn);
                        return rtn;
                    }
                })
                .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .fetchCallResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // A non-2xx reply reports nothing; a 2xx reply passes on the body, which
                        // may be null.
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (callback != null) {
                                callback.onResourceResult(resource, result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // Transport errors become status 0 carrying the exception message.
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        if (callback != null) {
                            callback.onResourceResult(resource, result);
                        }
                    }
                });
    }

    /**
     * Uses the same endpoint as sendFolderRequest for a chat's course: type 0 for a teacher,
     * otherwise 1, with folder id 0 and an empty cpi. A null info returns before onStart.
     */
    public void sendChatCourse(final ChatCourseInfo info, final ChatCourseCallback callback, final Context context, final LifecycleOwner owner) {
        if (info == null) {
            return;
        }
        int type = 1;
        if (info.isTeacher()) {
            type = 0;
        }
        String url = ApiUrls.leftSlipUrl(info.getCourseid(), info.getClassid(), 0, type, "");
        if (callback != null) {
            callback.onStart();
        }
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(context, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        sendChatCourse(info, callback, context, owner);
                    }
                }) {
                    @Override
                    public Result parseContent(String content) throws IOException {
                        Result result = new Result();
                        result.setRawData(content);
                        DataParser.parseResultStatus(context, result);
                        return result;
                    }
                })
                .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .fetchCallResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (callback != null) {
                                callback.onChatResult(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // A failure hands over a new Result with no status or message set by this
                        // code.
                        Result result = new Result();
                        if (callback != null) {
                            callback.onChatResult(result);
                        }
                    }
                });
    }

    /**
     * Synchronous fan-out of onResourceChanged to every tree listener on the caller's thread.
     */
    public void notifyResourceChanged(Resource resource) {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onResourceChanged(resource);
            }
        }
    }

    /**
     * Synchronous fan-out of onChildrenChanged; the list passed in reaches listeners as given.
     */
    public void notifyChildrenChanged(Resource resource, List<Resource> children) {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onChildrenChanged(resource, children);
            }
        }
    }

    /**
     * Builds a JSON entry for each item and sends the array with the destination folder's cfid as
     * catalogId. A Clazz gives type 1 with course id, class id and cpi. A Course gives type 0 with
     * classId 0 and its cpi. Items with other contents are left out.
     */
    public void saveCatalogCourses(final Context context, final LifecycleOwner owner, final Resource resource, final List<Resource> resources, final ResourceOpCallback callback) {//移动课程
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();

        try {
            JSONArray ids = new JSONArray();
            for (Resource resource1 : resources) {
                Object result = resource1.getContents();
                JSONObject obj = new JSONObject();
                if (result instanceof Clazz) {
                    obj.put("type", 1);
                    Clazz clazz = (Clazz) result;
                    obj.put("courseId", clazz.course.id);
                    obj.put("classId", clazz.id);
                    obj.put("cpi", clazz.cpi);
                    ids.put(obj);
                } else if (result instanceof Course) {
                    obj.put("type", 0);
                    Course course = (Course) result;
                    obj.put("courseId", course.id);
                    obj.put("classId", 0);
                    obj.put("cpi", course.cpi);
                    ids.put(obj);
                }
            }

            // onResourcePrepare comes only after the array has been built; a JSONException while
            // building it skips both the callback and the request.
            if (callback != null) {
                callback.onResourcePrepare(resource);
            }

            Map<String, String> map = new HashMap<>();
            // The target folder id comes from ResourceHelper.getFolderOf on the destination, so a
            // cfid of 12 is sent as "12".
            map.put("catalogId", ResourceHelper.getFolderOf(resource).getCfid() + "");
            // Concatenating with an empty string serializes the array through JSONArray.toString.
            map.put("myCourseIds", ids + "");
            new NetworkBuilder()
                    .setResponseParser(new VerifiedResponseParser<Result>(context, owner, new VerifyListener() {
                        @Override
                        public void onVerifyFinished() {
                            saveCatalogCourses(context, owner, resource, resources, callback);
                        }
                    }) {
                        @Override
                        public Result parseContent(String content) throws IOException {
                            Result result = new Result();
                            result.setRawData(content);
                            DataParser.parseResultStatus(applicationContext, result);
                            return result;
                        }
                    })
                    .forHost(ApiClient.RequestMode.DEFAULT, ApiHosts.DEFAULT_HOST)
                    .create(CourseApi.class)
                    .batchMoveCatalog(map)
                    .enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if (response.isSuccessful()) {
                                Result result = response.body();
                                if (callback != null) {
                                    callback.onResourceResult(resource, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous fan-out of onResourceMoved with the moved resource and its new parent.
     */
    public void notifyResourceMoved(Resource resource, Resource dest) {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onResourceMoved(resource, dest);
            }
        }
    }

    /**
     * Synchronous fan-out of onResourcesAdded to every tree listener.
     */
    public void notifyResourcesAdded(Resource parent, List<Resource> resources) {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onResourcesAdded(parent, resources);
            }
        }
    }

    /**
     * Builds the same id array as saveCatalogCourses, with no catalog id, and sends it to
     * batchDeleteCatalog. Both callback calls pass a null resource.
     */
    public void uploadCourseIds(final Context context, List<Resource> resources, final ResourceOpCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        try {
            JSONArray ids = new JSONArray();
            for (Resource resource : resources) {
                Object result = resource.getContents();
                JSONObject obj = new JSONObject();
                if (result instanceof Clazz) {
                    obj.put("type", 1);
                    Clazz clazz = (Clazz) result;
                    obj.put("courseId", clazz.course.id);
                    obj.put("classId", clazz.id);
                    obj.put("cpi", clazz.cpi);
                    ids.put(obj);
                } else if (result instanceof Course) {
                    obj.put("type", 0);
                    Course course = (Course) result;
                    obj.put("courseId", course.id);
                    obj.put("classId", 0);
                    obj.put("cpi", course.cpi);
                    ids.put(obj);
                }
            }

            MultipartEntity multipartEntity = new MultipartEntity();
            StringBody stringBody = new StringBody(ids.toString(), Charset.forName("UTF-8"));
            multipartEntity.addPart("myCourseIds", stringBody);

            if (callback != null) {
                callback.onResourcePrepare(null);
            }

            Map<String, String> map = new HashMap<>();
            map.put("myCourseIds", ids + "");
            // The Result is parsed only when the reply body is non-empty; an empty body is
            // reported as a new Result with nothing set here.
            final Result result = new Result();

            // Calls ApiClient directly with a String body, so there is no verification rerun and
            // parsing happens in onResponse.
            ApiClient
                    .forHost(ApiHosts.DEFAULT_HOST)
                    .create(CourseApi.class)
                    .batchDeleteCatalog(map)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                String content = response.body();
                                if (!StringUtils.isEmpty(content)) {
                                    result.setRawData(content);
                                    DataParser.parseResultStatus(applicationContext, result);
                                }
                                if (callback != null) {
                                    callback.onResourceResult(null, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous fan-out of onListChanged to every tree listener.
     */
    public void notifyListChanged(List<Resource> resources) {
        for (ResourceTreeListener listener : resourceListeners) {
            if (listener != null) {
                listener.onListChanged(resources);
            }
        }
    }

    /**
     * Builds the same id array as the other batch calls and sends it, with the folder cfid of
     * resource as catalogId, to batchReorderCatalog. Results are reported with a null resource.
     */
    public void deleteCourses(final Context context, final Resource resource, List<Resource> resources, final ResourceOpCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        try {
            JSONArray ids = new JSONArray();
            for (Resource resource1 : resources) {
                Object result = resource1.getContents();
                JSONObject obj = new JSONObject();
                if (result instanceof Clazz) {
                    obj.put("type", 1);
                    Clazz clazz = (Clazz) result;
                    String cpi = clazz.cpi;
                    obj.put("courseId", clazz.course.id);
                    obj.put("classId", clazz.id);
                    obj.put("cpi", cpi);
                    ids.put(obj);
                } else if (result instanceof Course) {
                    obj.put("type", 0);
                    Course course = (Course) result;
                    String cpi = course.cpi;
                    obj.put("courseId", course.id);
                    obj.put("classId", 0);
                    obj.put("cpi", cpi);
                    ids.put(obj);
                }
            }

            if (callback != null) {
                callback.onResourcePrepare(null);
            }

            Map<String, String> map = new HashMap<>();
            map.put("catalogId", ResourceHelper.getFolderOf(resource).getCfid() + "");
            map.put("myCourseIds", ids + "");
            final Result result = new Result();

            ApiClient
                    .forHost(ApiHosts.DEFAULT_HOST)
                    .create(CourseApi.class)
                    .batchReorderCatalog(map)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                String content = response.body();
                                // As in uploadCourseIds, an empty body leaves the Result unparsed
                                // before it is reported.
                                if (!StringUtils.isEmpty(content)) {
                                    result.setRawData(content);
                                    DataParser.parseResultStatus(applicationContext, result);
                                }
                                if (callback != null) {
                                    callback.onResourceResult(null, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user's rows on an io thread, keeps those whose key contains tea_, and routes the
     * list into resourceLiveData through a one-shot source. The returned object is the shared
     * field, so every caller gets the same LiveData.
     */
    public MediatorLiveData<List<Resource>> getTeacherResources(final Context context) {
        final MediatorLiveData<List<Resource>> source = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<Resource>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Resource>> e) throws Exception {
                List<Resource> results = new ArrayList<>();
                List<Resource> list = CourseResourceDao.getInstance(context.getApplicationContext()).getResourcesByUser(AccountManager.getInstance().getCurrentAccount().getUid());
                results.addAll(list);
                List<Resource> result = new ArrayList<>();
                for (Resource resource : results) {
                    // Substring match, so tea_ anywhere in the key counts, not only as a prefix.
                    if (resource.getKey().contains("tea_")) {
                        result.add(resource);
                    }
                }
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Resource>>() {
                    @Override
                    public void accept(List<Resource> resources) throws Exception {
                        if (resources != null) {
                            // accept already runs on the main thread through observeOn; the value
                            // still goes out through postValue.
                            source.postValue(resources);
                        }
                    }
                });

        // The source is removed on its first delivery, so each call pushes exactly one update into
        // the shared LiveData.
        resourceLiveData.addSource(source, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resources) {
                resourceLiveData.removeSource(source);
                resourceLiveData.postValue(resources);// 替换旧的（Resource） 课程
            }
        });
        return resourceLiveData;
    }

    /**
     * Same one-shot pattern as getTeacherResources, with the list from getAllCourseIds fed into
     * the shared nameLiveData.
     */
    public MediatorLiveData<List<String>> getCourseNameLiveData(final Context context) {
        final MediatorLiveData<List<String>> source = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                List<String> list = CourseResourceDao.getInstance(context.getApplicationContext()).getAllCourseIds();
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> resources) throws Exception {
                        if (resources != null) {
                            source.postValue(resources);
                        }
                    }
                });
        nameLiveData.addSource(source, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> resources) {
                // Removing the source first means a later call's new source is the only one
                // feeding nameLiveData.
                nameLiveData.removeSource(source);
                nameLiveData.postValue(resources);// 替换旧的(String)课程名字
            }
        });
        return nameLiveData;
    }
}
