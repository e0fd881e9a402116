/*
 * Recomputes and stores the next alarm time for each saved reminder of the current account, on an
 * io thread through the inherited executor. Guest accounts are skipped. When the job ends it
 * disposes the queue's executor, so a RemindSyncTask instance runs a single sync; later executeJob
 * calls on it are disposed on arrival.
 */
package app.office.attendance;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.study.account.AccountManager;

import app.cache.store.Logger2;
import app.image3.CollectionUtils;
import app.punch.quick.PunchRemindAlarm;
import app.punch.quick.PunchSettings;

import java.util.List;

public class RemindSyncTask extends TaskQueue {

    public void syncReminders(Context context, boolean forceSync) {
        try {
            // The try only covers scheduling. Exceptions thrown inside run occur later on the io
            // thread and reach the executor's printStackTrace handler, not this logger.
            executor.executeJob(new AsyncExecutor.Job() {
                @Override
                public void run() {
                    if (!AccountManager.getInstance().isGuest()) {
                        List<RemindInfo> remindList = RemindRepository.getInstance(context.getApplicationContext())
                                .getRemindInfosByKey(AccountManager.getInstance().getCurrentAccount().getPuid());
                        if (!CollectionUtils.isEmpty(remindList)) {
                            RemindInfo newRemind;
                            for (RemindInfo remind : remindList) {
                                // A null result means nothing is saved, and that reminder stays
                                // unchanged in storage.
                                newRemind = PunchRemindAlarm.computeNextRemindTime(forceSync, context, remind);
                                if (newRemind != null) {
                                    RemindRepository.getInstance(context)
                                            .saveRemindInfo(newRemind);
                                }
                            }
                        }
                        // Reached even when no reminders are stored, so an empty list still counts
                        // as synced. Guests never reach it.
                        PunchSettings.markSynced(context);
                    }
                    dispose();
                }
            });
        } catch (Exception e) {
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
    }

}
