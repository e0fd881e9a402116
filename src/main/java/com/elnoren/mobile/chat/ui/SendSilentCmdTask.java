/*
 * Runs after an asynchronous silence request finishes. On success it builds a silentTalk group
 * command message carrying the mute flag and hands it to a runnable on the activity's handler. It
 * then posts the group id and the flag on EventBus.
 */
package com.elnoren.mobile.chat.ui;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import app.cache.store.Logger2;
import app.chat.model.StringFlagPair;
import app.async.TaskCallback;

import org.greenrobot.eventbus.EventBus;

public class SendSilentCmdTask extends TaskCallback {
    public final EMGroup group;
    public final boolean mute;
    public final CourseChatActivity activity;

    public SendSilentCmdTask(CourseChatActivity activity, EMGroup group, boolean mute) {
        this.activity = activity;
        this.group = group;
        this.mute = mute;
    }

    @Override
    public void onPostExecute(Object object) {
        // The result must be a non-null Boolean; unboxing null would throw here.
        boolean isSuccess = (boolean) object;
        if (isSuccess) {
            Logger2.getInstance().getLogger().i("CourseChatActivity", group.getGroupId() + "sendCmdMessage13=" + mute);
            EMMessage cmdmsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdmsg.setChatType(EMMessage.ChatType.GroupChat);
            EMCmdMessageBody cmdbody = new EMCmdMessageBody("silentTalk");
            cmdmsg.addBody(cmdbody);
            cmdmsg.setTo(group.getGroupId());
            // The flag is sent as 1 for mute and 0 for unmute.
            cmdmsg.setAttribute("silent", mute ? 1 : 0);
            // Sending and the local mute update happen 100 ms later on the handler, after the
            // event below has already been posted.
            activity.handler.postDelayed(new SendCmdMessageRunnable(this, cmdmsg), 100);

            EventBus.getDefault().post(new StringFlagPair(group.getGroupId(), mute));
        }
    }
}
