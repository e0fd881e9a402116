package app.core.feature.home.api.sync.helper;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.base.lifecycle.AppLifecycleManager;
import async.Async;
import d.g.w.l2.j.recent.RecentManager;

import java.util.List;

/**
 * Writes the changes made on the record manager page (added, removed and reordered common-use
 * records) into the local record store.
 */
public class RecordSyncHelper {

    /**
     * Marks the records before they are written: added ones show on the home page, removed ones
     * lose their pin, and the new order numbers follow the list order.
     */
    public static void prepare(List<ResourceLog> addList, List<ResourceLog> deleteList, List<ResourceLog> topList) {
        for (ResourceLog log : addList) {
            log.setShowInHp(1);
        }
        for (ResourceLog log : deleteList) {
            log.setTopSign(0);
            log.setShowInHp(0);
        }
        if (topList != null) {
            int order = 0;
            for (ResourceLog log : topList) {
                log.setOrderNumber(order++);
            }
        }
    }

    /**
     * Pins the added records and deletes the removed ones on a worker thread, then stores the new
     * order when there is one. The value is true when every step succeeded.
     */
    public static LiveData<Boolean> createSyncLiveData(final List<ResourceLog> addList, final List<ResourceLog> deleteList, final List<ResourceLog> topList) {
        final Context context = AppLifecycleManager.getInstance().getApplication();
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        LiveData<Boolean> changeLiveData = Transformations.map(Async.newThreadTask(() -> {
            for (ResourceLog log : addList) {
                if (RecentManager.getInstance().addRecentToTop(context, log) == 0) {
                    return false;
                }
            }
            return deleteList.isEmpty() || RecentManager.getInstance().deleteRecentLogs(context, deleteList);
        }).execute(), input -> input != null && input.getData() == Boolean.TRUE);
        result.addSource(changeLiveData, changed -> {
            result.removeSource(changeLiveData);
            if (topList == null || changed == null || !changed) {
                result.setValue(changed != null && changed);
                return;
            }
            LiveData<Boolean> orderLiveData = RecentManager.getInstance().reorderRecentLogsLive(context, topList);
            result.addSource(orderLiveData, ordered -> {
                result.removeSource(orderLiveData);
                result.setValue(ordered != null && ordered);
            });
        });
        return result;
    }
}
