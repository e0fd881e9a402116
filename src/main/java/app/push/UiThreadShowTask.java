/*
 * Runs on the UI thread and decides whether a popup message may be shown now. While a splash
 * activity is showing it retries through DelayedShowTask after 5000 ms; otherwise it applies the
 * notice setting and the dialog limit. Type 30 notices then go through checkUnreadNotice, and all
 * other types go straight to showDialogMessage.
 */
package app.push;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;

import app.core.main.profile.settings.SettingsPrefs;

class UiThreadShowTask implements Runnable {
    final MessageDispatcher dispatcher;
    final Activity activity;
    final Context context;
    final String content;
    final MessageProfile profile;

    UiThreadShowTask(MessageDispatcher dispatcher, Activity currentActivity, Context context, String message, MessageProfile messageProfile) {
        this.dispatcher = dispatcher;
        this.activity = currentActivity;
        this.context = context;
        this.content = message;
        this.profile = messageProfile;
    }

    @Override
    public void run() {
        // The activity may have started finishing between posting and running this task.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The retry goes through showFloatingMessage again, so each check is redone and the delay
        // repeats while the splash screen is still in front.
        if (activity instanceof SplashActivity) {
            dispatcher.mainHandler.postDelayed(new DelayedShowTask(this), 5000);
            return;
        }

        if (profile.getTypeid() == 30 &&
                SettingsPrefs.noticePopupDisabled == 1) {
            return;
        }
        if (dispatcher.floatingWindowCount == 0) {//未开启悬浮窗
            // Without the overlay, at most three dialogs may be open at once.
            if (dispatcher.dialogCount >= 3) {
                return;
            }
        }
        if (profile.getTypeid() == 30) {
            dispatcher.checkUnreadNotice(profile, activity);
        } else {
            dispatcher.showDialogMessage(profile, activity);
        }
    }
}
