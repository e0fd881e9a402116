package app.todo.sync;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.google.gson.Gson;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;

/**
 * Entry points into the schedule (日程) screens.
 */
public class ChatMessageSender {

    /**
     * Opens the schedule list (ScheduleFragment) as a screen of its own.
     */
    public static void openSchedule(Context context) {
        ActivityLauncher.start(context, ScheduleFragment.class, new Bundle());
    }

    /**
     * A schedule attachment opens the to-do list; the attachment itself carries only a title.
     */
    public static void openSchedule(Context context, AttScheduleInfo scheduleInfo) {
        openSchedule(context);
    }

    /**
     * Number of the current account's open to-dos not read yet, shown as the badge of the mine tab.
     */
    public static int getUnreadCount(Context context) {
        if (AccountManager.getInstance().isGuest()) {
            return 0;
        }
        return ScheduleDao.getInstance(context).countUnread(AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * After login: the account's reminders are armed again and its to-dos synced with the server.
     */
    public static void start(Application application, String puid) {
        String account = AccountManager.getInstance().getCurrentAccount().getUid();
        ScheduleReminder.obtain(application).rescheduleRemindersOn(account);
        if (StringUtils2.isNetworkConnected(application)) {
            ScheduleSync.pullSchedules(application, account, new SyncCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        }
        resendPending(application);
    }

    /**
     * On logout the reminders of the account that leaves are cancelled.
     */
    public static void stop(Application application) {
        ScheduleReminder.obtain(application).cancelAllReminders();
    }

    /**
     * Pushes the labels and to-dos that have not reached the server yet (labels first, then the
     * to-dos that may use them).
     */
    public static void resendPending(final Context context) {
        if (AccountManager.getInstance().isGuest() || !StringUtils2.isNetworkConnected(context)) {
            return;
        }
        final String account = AccountManager.getInstance().getCurrentAccount().getUid();
        ScheduleSync.pushAllLabels(context, account, new SyncCallback() {
            @Override
            public void onSuccess() {
                ScheduleSync.pushAllSchedules(context, account, null);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Adds a to-do (待办) for a card from a list, e.g. a note of the notes feed: message type 1
     * is an attachment, content its JSON; the to-do is titled after the attachment (the note's
     * title) and saved like a typed one, then the to-do list opens.
     */
    public static void send(Context context, int msgType, String content) {
        if (context == null || StringUtils2.isEmpty(content) || msgType != 1
                || AccountManager.getInstance().isGuest()) {
            return;
        }
        Attachment attachment = new Gson().fromJson(content, Attachment.class);
        String title = attachment == null || attachment.getAtt_note() == null ? null : attachment.getAtt_note().getTitle();
        if (StringUtils2.isEmpty(title)) {
            return;
        }
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        scheduleInfo.setTitle(title);
        scheduleInfo.setAccount(AccountManager.getInstance().getCurrentAccount().getUid());
        scheduleInfo.setCreattime(System.currentTimeMillis());
        ScheduleReminder.obtain(context).saveSchedule(context, scheduleInfo);
        openSchedule(context);
    }
}
