/*
 * Caches per-user main-page data in shared preferences, keyed by the uid plus a suffix. Channels
 * are stored as JSON under PREF_DATA, and the last load timestamp is stored under PREF_PAGE. Reads
 * and writes run on the TaskExecutor read and write executors. Results come back through LiveData
 * via postValue, so callers observe them instead of getting a return value. Read failures and
 * missing data resolve to an empty ChannelData or false rather than null.
 */
package app.mainpage.cache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;

import com.elnoren.android.provider.ContextProvider;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;

public class MainPageCache {

    public static final String PREF_DATA = "sp_mainpage_data";
    public static final String LAST_CHANNEL_SUFFIX = "_last_channel";

    public static final String PREF_PAGE = "sp_mainpage_page";
    public static final String LOAD_TAG_SUFFIX = "_mainpage_last_loadTag";


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance, so
     * at most one instance is created even when several threads call it at once.
     */
    public static volatile MainPageCache INSTANCE;
    public static MainPageCache getInstance() {
        if (INSTANCE == null) {
            synchronized (MainPageCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MainPageCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获得最新上次缓存的频道
     */
    public LiveData<ChannelData> loadChannels(String uid) {
        MutableLiveData<ChannelData> liveData = new MutableLiveData<>();
        Context context = ContextProvider.getContext();
        TaskExecutor.readExecutor().submit(() -> {
            // The key is uid concatenated with the suffix, so a null uid gives the key
            // "null_last_channel" instead of failing.
            String value = PreferenceUtils.getString(
                    context, PREF_DATA, uid + LAST_CHANNEL_SUFFIX, "");
            // A missing entry yields an empty ChannelData, so observers never receive null for a
            // first launch.
            if (StringUtils2.isEmpty(value)) {
                return new ChannelData();
            }
            return GsonProvider.getGson().fromJson(value, ChannelData.class);
        }).subscribe(new TaskCallback<ChannelData>(){

            @Override
            public void onComplete(ChannelData data) {
                liveData.postValue(data);
            }

            @Override
            public void onError(Throwable e) {
                // When the callback reports an error, an empty ChannelData is posted so observers
                // always receive a value.
                liveData.postValue(new ChannelData());
            }
        });
        return liveData;
    }

    public void saveChannels(String uid, ChannelData data) {

        // Null data is ignored, so it cannot erase a stored entry. The write runs with execute()
        // and no callback, so callers get no completion or error signal.
        if (data != null) {
            Context context = ContextProvider.getContext();
            TaskExecutor.writeExecutor().submit(() -> {
                String value = GsonProvider.getGson().toJson(data);
                PreferenceUtils.putString(context, PREF_DATA, uid + LAST_CHANNEL_SUFFIX, value);
                return true;
            }).execute();
        }
    }

    /**
     * 判断是否刷新频道+缓存
     */
    public LiveData<Boolean> updateLoadTag(String uid, RefreshData data) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // With no data, false is posted right away without touching preferences. postValue still
        // delivers it later on the main thread, not during this call.
        if (data == null) {
            liveData.postValue(false);
            return liveData;
        }
        Context context = ContextProvider.getContext();
        TaskExecutor.readExecutor().submit(() -> {
            long last = PreferenceUtils.getLong(context, PREF_PAGE, uid + LOAD_TAG_SUFFIX, 0L);
            long current = data.getTaskTimestamp();
            // Any difference counts as an update, not only a newer value. For example, a stored 0
            // (the default when nothing is saved) and a current 1700 give true; a second call with
            // 1700 gives false.
            boolean updated = current != last;
            if (updated) {
                // The whole PREF_PAGE file is cleared before the new timestamp is written, so load
                // tags for other uids and any other keys in that file are dropped too.
                PreferenceUtils.clear(context, PREF_PAGE);
                PreferenceUtils.putLong(context, PREF_PAGE, uid + LOAD_TAG_SUFFIX, current);
            }
            return updated;
        }).subscribe(new TaskCallback<Boolean>(){

            @Override
            public void onComplete(Boolean updated) {
                liveData.postValue(updated);
            }

            @Override
            public void onError(Throwable e) {
                liveData.postValue(false);
            }
        });

        return liveData;
    }
}
