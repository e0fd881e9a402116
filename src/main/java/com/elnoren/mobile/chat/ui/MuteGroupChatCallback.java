/*
 * Handles the reply to a mute or unmute request for a course group chat. Failures are logged and
 * shown as a toast. A successful reply schedules the on-screen mute refresh and broadcasts the new
 * state.
 */
package com.elnoren.mobile.chat.ui;

import app.util.Callback2;
import app.cache.store.Logger2;
import app.util2.ToastUtils2;
import app.chat.model.StringFlagPair;

import org.greenrobot.eventbus.EventBus;

public class MuteGroupChatCallback implements Callback2 {
    public final boolean mute;
    public final CourseChatActivity activity;

    public MuteGroupChatCallback(CourseChatActivity activity, boolean mute) {
        this.activity = activity;
        this.mute = mute;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Logger2.getInstance().log("muteGroutChat onFailed msg = " + errorMsg);
        ToastUtils2.show(activity, errorMsg);
    }

    @Override
    public void onSuccess(Object result) {
        Logger2.getInstance().log("muteGroutChat onSuccess data = " + result);
        // Only a Boolean true counts as success; false, null or any other type does nothing beyond
        // the log line.
        if (result instanceof Boolean && (boolean)result == true) {
            activity.handler.postDelayed(new MuteRefreshRunnable(this), 100);

            EventBus.getDefault().post(new StringFlagPair(activity.group.getGroupId(), mute));
        }
    }
}
