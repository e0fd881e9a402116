/*
 * Saves a new order for the resources the user marked as common use. loadSortedResources parses
 * the request's data off the main thread, keeps only marked entries and asks the recent manager to
 * reorder them, yielding the list or null. handleRequest observes that result on the protocol's
 * lifecycle owner. It stores a non-null list through the record repository and replies with a
 * result flag.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.imaging.GsonProvider;
import async.Async;
import async.Work;
import app.base2.util.StringUtils2;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 保存常用。更新排序。
 */
@Protocol(name = "CLIENT_SORT_COMMON_USE")
public class SortCommonUseProtocol extends BaseProtocol {
    public SortCommonUseProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * The repository's LiveData is observed forever with a no-op observer, which keeps an observer
     * attached without any lifecycle owner; a null list does nothing.
     */
    public static void saveResources(List<Resource> resourceList) {
        if (resourceList != null) {
            RecordRepository.getInstance().submitResourcesLive(resourceList).observeForever(new NoOpObserver<>());
        }
    }

    private LiveData<List<Resource>> loadSortedResources(final String paramStr) {
        LiveData<CallData<List<Resource>>> liveData = Async.newRxTask(new Work<List<Resource>>() {
            @Override
            public List<Resource> doInBackground() throws Throwable {
                Context context = activity.getApplicationContext();
                JSONObject jsonObject = new JSONObject(paramStr);
                List<Resource> resourceList = null;
                String dataString = jsonObject.optString("data");
                if (StringUtils2.isNotEmpty(dataString)) {
                    // The data field, read as text, is decoded by Gson into a list of resources;
                    // when it is empty the list stays null and the final result is null.
                    resourceList = GsonProvider.getGson().fromJson(dataString, new com.google.gson.reflect.TypeToken<List<Resource>>() {
                    }.getType());
                }
                boolean isOrderValid = false;
                if (resourceList != null && !resourceList.isEmpty()) {
                    Iterator<Resource> iterator = resourceList.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        // Entries with topsign zero or below are dropped; for topsign values 1, 0
                        // and 2 the two marked entries remain in their original order.
                        if (resource.getTopsign() <= 0) {
                            iterator.remove();
                        }
                    }
                    if (!resourceList.isEmpty()) {
                        isOrderValid = RecentManager.getInstance().reorderRecentResources(context, resourceList);
                    }
                }
                // The list is returned only when reordering reported success; an empty, fully
                // filtered or rejected list gives null.
                return !isOrderValid ? null : resourceList;
            }
        }).execute();
        return Transformations.map(liveData, new Function<CallData<List<Resource>>, List<Resource>>() {
            @Override
            public List<Resource> apply(CallData<List<Resource>> input) {
                // Unwraps the task's CallData; a null wrapper maps to a null list.
                return input != null ? input.getData() : null;
            }
        });
    }

    @Override
    public void handleRequest(String paramStr) {
        if (StringUtils2.isEmpty(paramStr)) return;
        loadSortedResources(paramStr).observe(getLifecycleOwner(), resourceList -> {
            // 存储一份到本地
            saveResources(resourceList);
            try {
                JSONObject jsonObject = new JSONObject();
                // result is 1 when a list came back and 0 when it is null.
                jsonObject.put("result", resourceList != null ? 1 : 0);
                sendResult(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
