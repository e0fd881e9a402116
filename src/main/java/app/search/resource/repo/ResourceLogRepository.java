/*
 * Static helpers that apply a user's resource-log changes in three places: the recent records
 * through RecentManager, the local table through ResourceLogDao, and the server through
 * RecordRepository calls run synchronously with execute(). The boolean methods do their work on
 * the calling thread and block it. saveLogsOrDelete, syncLogs and saveLogsToHomepage move that
 * work off the caller themselves. Errors are caught, printed and turned into false. A null or
 * empty list counts as success for the three server calls, and nothing is sent.
 */
package app.search.resource.repo;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.library.async2.CallData;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.base.lifecycle.AppLifecycleManager;
import course.resource.store.ResourceLogDao;
import app.base2.task.TaskExecutor;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;
import async.Async;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class ResourceLogRepository {

    /**
     * 保存指定的本地日志，同时在首页增加日志
     *
     * @param removedLogs 被移除的日志
     * @param logs        被添加的日志
     */
    public static boolean saveAndPublishLogs(List<ResourceLog> removedLogs, List<ResourceLog> logs) {
        // Order matters: removedLogs leave the recent records first, then the current user's
        // homepage rows are deleted. The new logs are inserted only when that delete reports at
        // least one row. If it reports zero, nothing is inserted and false is returned, but the
        // recent-record deletions already made stay in place.
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            if (removedLogs != null && !removedLogs.isEmpty()) {
                RecentManager.getInstance().deleteRecentLogs(application, removedLogs);
            }
            ResourceLogDao dao = new ResourceLogDao(application);
            if (dao.deleteTopByUser(AccountManager.getInstance().getCurrentAccount().getUid()) > 0) {
                // Order numbers follow list position: logs [A, B, C] get 0, 1 and 2. Each log is
                // flagged to show on the homepage before the batch insert.
                for (int i = 0; i < logs.size(); i++) {
                    ResourceLog resourceLog = logs.get(i);
                    resourceLog.setOrderNumber(i);
                    resourceLog.setShowInHp(1);
                }
                dao.insertAll(logs);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static LiveData<Boolean> saveLogsOrDelete(List<ResourceLog> onLogs,
                                                     List<ResourceLog> offLogs,
                                                     List<ResourceLog> hpLogs) {
        // Starts with no value; the thread posts exactly one result, which observers receive on
        // the main thread through postValue.
        MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
        new Thread(() -> {
            // A non-empty hpLogs selects the homepage path, where offLogs are removed, hpLogs
            // replace the homepage list and onLogs are ignored. Otherwise onLogs and offLogs
            // change only the recent records.
            if (hpLogs != null && !hpLogs.isEmpty()) {
                boolean result = ResourceLogRepository.saveAndPublishLogs(offLogs, hpLogs);
                resultLiveData.postValue(result);
            } else {
                boolean result = ResourceLogRepository.saveLogs(onLogs, offLogs);
                resultLiveData.postValue(result);
            }
        }).start();
        return resultLiveData;
    }

    /**
     * Removes offLogs from the recent records, then adds each onLogs entry to the top in list
     * order. True only means no exception was thrown; any work done before a failure stays in
     * place.
     */
    public static boolean saveLogs(List<ResourceLog> onLogs, List<ResourceLog> offLogs) {
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            if (offLogs != null && !offLogs.isEmpty()) {
                RecentManager.getInstance().deleteRecentLogs(application, offLogs);
            }
            if (onLogs != null && !onLogs.isEmpty()) {
                for (ResourceLog resourceLog : onLogs) {
                    RecentManager.getInstance().addRecentToTop(application, resourceLog);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends logs with submitLogs and succeeds only on an HTTP success whose body has result 1. A
     * null body, any other result, a failed response or a thrown error gives false.
     */
    public static boolean deleteLogs(List<ResourceLog> logs) {
        if (logs != null && !logs.isEmpty()) {
            try {
                Response<DataModel<String>> response = RecordRepository.getInstance()
                        .submitLogs(logs)
                        .execute();
                if (response != null && response.isSuccessful()) {
                    DataModel<String> dataModel = response.body();
                    if (dataModel == null || dataModel.getResult() != 1) {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static void syncLogs(List<ResourceLog> onLogs, List<ResourceLog> offLogs, List<ResourceLog> hpLogs) {
        // Runs the three server calls in order on a TaskExecutor task: deleteLogs runs only if
        // uploadLogs succeeded, and removeLogs only if both did. Nothing observes the task, so its
        // return value is discarded.
        TaskExecutor.getInstance().newTask(() -> {
            if (uploadLogs(onLogs) && deleteLogs(offLogs)) {
                return removeLogs(hpLogs);
            }
            return true;
        }).execute();
    }

    /**
     * Same success rule as deleteLogs, but sends with submitRecords.
     */
    public static boolean uploadLogs(List<ResourceLog> logs) {
        if (logs != null && !logs.isEmpty()) {
            try {
                Response<DataModel<String>> response = RecordRepository.getInstance()
                        .submitRecords(logs)
                        .execute();
                if (response != null && response.isSuccessful()) {
                    DataModel<String> dataModel = response.body();
                    return dataModel != null && dataModel.getResult() == 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Posts logs with submitLogsCall, whose body is a Boolean. Only IOException is caught here, so
     * other exceptions from the call reach the caller.
     */
    public static boolean removeLogs(List<ResourceLog> logs) {
        if (logs != null && !logs.isEmpty()) {
            try {
                Response<Boolean> response = RecordRepository.getInstance().submitLogsCall(logs).execute();
                if (response != null && response.isSuccessful()) {
                    Boolean result = response.body();
                    return result == Boolean.TRUE;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public static LiveData<Boolean> saveLogsToHomepage(Context context, List<ResourceLog> logs) {
        // The account is read once, on the calling thread, and its uid is then used inside the
        // background task.
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Same homepage replacement as saveAndPublishLogs, without touching the recent records,
        // run on an Async task with the DAO singleton.
        LiveData<CallData<Boolean>> response = async.Async.newRxTask(() -> {
            if (ResourceLogDao.getInstance(context).deleteTopByUser(account.getUid()) > 0) {
                for (int i = 0; i < logs.size(); i++) {
                    ResourceLog resourceLog = logs.get(i);
                    resourceLog.setOrderNumber(i);
                    resourceLog.setShowInHp(1);
                }
                ResourceLogDao.getInstance(context).insertAll(logs);
                return true;
            }
            return false;
        }).execute();
        // Maps the task's CallData to true only when the task succeeded and its data is
        // Boolean.TRUE. The mapping runs only while the returned LiveData has an active observer.
        return Transformations.map(response, booleanResource -> {
            return booleanResource != null && booleanResource.isSuccess() && booleanResource.getData() == Boolean.TRUE;
        });
    }


}
