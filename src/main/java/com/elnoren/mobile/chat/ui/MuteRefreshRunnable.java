/*
 * When run, applies the callback's mute flag to its activity, but only if CourseChatActivity's
 * static isClassChat flag is set at that moment.
 */
package com.elnoren.mobile.chat.ui;

public class MuteRefreshRunnable implements Runnable {

    public final MuteGroupChatCallback callback;

    public MuteRefreshRunnable(MuteGroupChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (CourseChatActivity.isClassChat) {
            CourseChatActivity.applyMuteState(callback.activity, callback.mute);
        }
    }
}
