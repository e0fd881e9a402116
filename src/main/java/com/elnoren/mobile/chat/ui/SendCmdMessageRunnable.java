/*
 * Sends a prepared message through the chat SDK's chat manager and then, if the class-chat flag is
 * set, applies the task's mute flag to its activity.
 */
package com.elnoren.mobile.chat.ui;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class SendCmdMessageRunnable implements Runnable {

    public final SendSilentCmdTask task;
    public final EMMessage message;

    public SendCmdMessageRunnable(SendSilentCmdTask task, EMMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        EMClient.getInstance().chatManager().sendMessage(message);
        if (CourseChatActivity.isClassChat) {
            CourseChatActivity.applyMuteState(task.activity, task.mute);
        }
    }
}
