/*
 * Reads cached pages of a dynamic list from DynamicCache on a background executor and parses the
 * stored JSON text with Gson into TDataDynamicList<DynamicDataInfo>. The result reaches the caller
 * in one of two ways: loadDynamicList passes it to a TaskCallback, and observeDynamicList posts it
 * to a LiveData. Both paths replace a missing data object or list with an empty one. For page 1 of
 * page type 1, both also attach a recommendation block parsed from a separate cache entry.
 * cacheDynamic writes text into the same cache object, and parameterizedType builds the generic
 * types Gson needs for parsing.
 */
package d.g.w.n1.sync;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TDynamicList;
import com.google.gson.JsonSyntaxException;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.BaseManager;
import app.json.GsonFactory;
import app.platform.mobile.note.dao.DynamicCache;
import note.detail.DynamicNoteFragment;
import app.imaging.GsonProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DynamicListLoader extends BaseManager {

    /**
     * Created lazily by getInstance and then shared by every caller of getInstance.
     */
    public static DynamicListLoader instance;


    /**
     * Taken from DynamicCache.getInstance in the constructor; every read, write and delete in this
     * class goes through it.
     */
    public DynamicCache dynamicCache;

    public DynamicListLoader(Context context) {
        super(context);
        this.dynamicCache = DynamicCache.getInstance(context);
    }

    /**
     * synchronized, so two threads cannot both see null and build two loaders. Only the
     * application context is kept, so the singleton does not hold on to the caller's own context,
     * such as an Activity.
     */
    public static synchronized DynamicListLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicListLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the result text as given; nothing is parsed here, so later reads parse whatever text
     * was stored.
     */
    public void cacheDynamic(int status, String url, int pageNum, String pangeType, String result) {
        dynamicCache.put(status, url, pageNum, pangeType, result);
    }

    /**
     * Looks up the page keyed by pageNo, cid, keywords and pageType in the cache, on
     * TaskExecutor.backgroundExecutor. The result goes to callback through observe with owner. A
     * cache miss gives callback null rather than an error. Nothing is fetched from the network
     * here.
     */
    public void loadDynamicList(LifecycleOwner owner,
                                final int pageNo, final String cid, final String keywords, final int pageType,
                                final TaskCallback<TDataDynamicList<DynamicDataInfo>> callback) {

        TaskExecutor.backgroundExecutor().submit(new BackgroundTask<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public TDataDynamicList<DynamicDataInfo> doInBackground() {
                // An empty or missing cache entry skips all parsing, and the task returns null.
                String cachedText = dynamicCache.get(pageNo, cid, keywords, pageType);
                if (!TextUtils.isEmpty(cachedText)) {
                    // Gson needs the full generic type, here TDataDynamicList<DynamicDataInfo>.
                    // With only the raw class, the list items would not be built as
                    // DynamicDataInfo objects.
                    ParameterizedType type = parameterizedType(TDataDynamicList.class, DynamicDataInfo.class);
                    TDataDynamicList<DynamicDataInfo> dataDynamicList = GsonProvider.get().fromJson(cachedText, type);
                    // Filling in a missing data object or list with an empty one lets callers use
                    // getData().getList() without null checks. It also keeps the isEmpty test
                    // below from failing on null.
                    if (dataDynamicList.getData() == null) {
                        dataDynamicList.setData(new TDynamicList<DynamicDataInfo>());
                    }
                    if (dataDynamicList.getData().getList() == null) {
                        dataDynamicList.getData().setList(new ArrayList<DynamicDataInfo>());
                    }
                    // The recommendation is attached only when pageNo is 1, pageType is 1 and the
                    // list has at least one item. For example, pageNo 2 or an empty first page
                    // returns the list unchanged.
                    if (pageNo == 1 && pageType == 1 &&
                            !dataDynamicList.getData().getList().isEmpty()) {
                        // The recommendation sits in the cache under DynamicNoteFragment.LOADER_ID
                        // in the page slot and RECOMMEND_GROUP_ID_KEY in the cid slot. It uses the
                        // same keywords and page type as the list itself.
                        String result = dynamicCache.get(DynamicNoteFragment.LOADER_ID,
                                DynamicNoteFragment.RECOMMEND_GROUP_ID_KEY, keywords, pageType);
                        if (!TextUtils.isEmpty(result)) {
                            ParameterizedType recommentType = parameterizedType(TDynamicRecommendData.class, DynamicRecommend.class);
                            TDynamicRecommendData tDynamicRecommendData;
                            try {
                                tDynamicRecommendData = GsonFactory.getGson().fromJson(result, recommentType);
                            } catch (JsonSyntaxException e) {
                                // Text that fails to parse is deleted from the cache, so later
                                // loads do not hit the same error. The list is still returned,
                                // only without a recommendation.
                                e.printStackTrace();
                                dynamicCache.delete(DynamicNoteFragment.LOADER_ID,
                                        DynamicNoteFragment.RECOMMEND_GROUP_ID_KEY, keywords, pageType);
                                tDynamicRecommendData = null;
                            }
                            if (tDynamicRecommendData != null) {
                                dataDynamicList.settDynamicRecommendData(tDynamicRecommendData);
                            }
                        }
                    }
                    return dataDynamicList;
                }
                return null;
            }
        }).observe(owner, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onComplete(TDataDynamicList<DynamicDataInfo> data) {
                // callback may be null; the task still runs, but its result is dropped.
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            // Errors reported by the task end here and are ignored, so callback receives nothing
            // in that case.
            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Performs the same cache read and recommendation merge as loadDynamicList, with tab in place
     * of the page type. It runs on TaskExecutor.liveDataExecutor and delivers through a new
     * MutableLiveData. The LiveData is returned at once and gets a value only when the task
     * completes.
     */
    public LiveData<TDataDynamicList<DynamicDataInfo>> observeDynamicList(LifecycleOwner owner,
                                                                          final int pageNo, final String cid, final String keywords, final int tab) {
        final MutableLiveData<TDataDynamicList<DynamicDataInfo>> liveData = new MutableLiveData<>();
        TaskExecutor.liveDataExecutor().submit(new BackgroundTask<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public TDataDynamicList<DynamicDataInfo> doInBackground() {
                String cachedText = dynamicCache.get(pageNo, cid, keywords, tab);
                if (!TextUtils.isEmpty(cachedText)) {
                    ParameterizedType type = parameterizedType(TDataDynamicList.class, DynamicDataInfo.class);
                    TDataDynamicList<DynamicDataInfo> dataDynamicList = GsonProvider.get().fromJson(cachedText, type);
                    if (dataDynamicList.getData() == null) {
                        dataDynamicList.setData(new TDynamicList<DynamicDataInfo>());
                    }
                    if (dataDynamicList.getData().getList() == null) {
                        dataDynamicList.getData().setList(new ArrayList<DynamicDataInfo>());
                    }
                    if (pageNo == 1 && tab == 1 &&
                            !dataDynamicList.getData().getList().isEmpty()) {
                        String result = dynamicCache.get(DynamicNoteFragment.LOADER_ID,
                                DynamicNoteFragment.RECOMMEND_GROUP_ID_KEY, keywords, tab);
                        if (!TextUtils.isEmpty(result)) {
                            ParameterizedType recommentType = parameterizedType(TDynamicRecommendData.class, DynamicRecommend.class);
                            TDynamicRecommendData tDynamicRecommendData;
                            try {
                                tDynamicRecommendData = GsonFactory.getGson().fromJson(result, recommentType);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                dynamicCache.delete(DynamicNoteFragment.LOADER_ID,
                                        DynamicNoteFragment.RECOMMEND_GROUP_ID_KEY, keywords, tab);
                                tDynamicRecommendData = null;
                            }
                            if (tDynamicRecommendData != null) {
                                dataDynamicList.settDynamicRecommendData(tDynamicRecommendData);
                            }
                        }
                    }
                    return dataDynamicList;
                }
                return null;
            }
        }).observe(owner, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onComplete(TDataDynamicList<DynamicDataInfo> data) {
                // A cache miss becomes an empty TDataDynamicList, so observers receive a non-null
                // object instead of null.
                if (data == null) {
                    data = new TDataDynamicList<>();
                }
                // postValue may be called from any thread and delivers the value to observers on
                // the main thread.
                liveData.postValue(data);
            }

            // Nothing is posted on error, so the returned LiveData is left without a value.
            @Override
            public void onError(Throwable throwable) {
            }
        });
        return liveData;
    }

    /**
     * Builds a ParameterizedType from raw and the given type arguments. For example,
     * parameterizedType(TDataDynamicList.class, DynamicDataInfo.class) stands for
     * TDataDynamicList<DynamicDataInfo>. The owner type is null, which fits a top-level class.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
