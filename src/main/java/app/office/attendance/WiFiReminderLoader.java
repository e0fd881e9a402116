/*
 * Loads the stored reminders for one puid as a LiveData, with the repository read running on a
 * background thread through AsyncLoadTask. Each call registers its task in the inherited list and
 * removes it once the load finishes, so taskCount counts loads still in progress.
 */
package app.office.attendance;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.mobile.office.apiresponse.WiFiReminder;

import app.net.Resource2;
import app.cache.store.Logger2;

public class WiFiReminderLoader extends TaskQueue {
    public static final String TAG = "f";

    public static String getTag() {
        return TAG;
    }

    public LiveData<Resource2<WiFiReminder>> loadReminders(Context context, String puid) {
        AsyncLoadTask<String, WiFiReminder> task = new AsyncLoadTask<String, WiFiReminder>() {
            @NonNull
            @Override
            public Resource2<WiFiReminder> doInBackground(String params) {
                try {
                    // params is ignored and the captured puid is used. execute receives the same
                    // value, so both paths agree.
                    WiFiReminder wiFiReminder = new WiFiReminder();
                    wiFiReminder.setRemindInfoList(RemindRepository.getInstance(context).getRemindInfosByKey(puid));
                    return Resource2.success(wiFiReminder);
                } catch (Throwable e) {
                    Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
                    return Resource2.error(e, null);
                }
            }

            @Override
            public void onComplete2() {
                removeTask(this);
            }
        };
        // The task is added before execute, so listeners see the count rise before the load can
        // finish and remove it.
        addTask(task);
        return task.execute(puid);
    }

}
