package com.calvodor.chat.impl;

import android.text.TextUtils;

import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.entity.ChatPushMsg;
import com.calvodor.chat.entity.GMG;
import com.calvodor.chat.entity.JMG;
import com.calvodor.chat.entity.LMG;
import com.calvodor.chat.entity.MMS;
import com.calvodor.chat.entity.ODR;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives the chat module's messages (ptype 1): one-to-one and group messages are stored in
 * their chat and handed to the received-message listener; a member who joins or leaves a group
 * leaves a tip in it; a chat read on another device (ODR) is marked read here too.
 */
public class MessageReceiverProcess implements ZalveTo.MessageCallBack {

    public static final String TAG = "MessageReceiverProcess";

    public final ZalveToChatMessageManagerImpl mManager;
    public final ChatDao mChatDao;

    public MessageReceiverProcess(ZalveToChatMessageManagerImpl manager, ChatDao chatDao) {
        mManager = manager;
        mChatDao = chatDao;
    }

    @Override
    public void onMessageReceive(ArrayList<String> msgs) {
        if (mChatDao == null) {
            ZalveToLog.w(TAG, "onMessageReceive--no account database, drop " + msgs.size() + " messages.");
            return;
        }
        for (String text : msgs) {
            ChatPushMsg push = ChatPushMsg.build(text);
            ZalveToChatBaseMessage msg = null;
            String chatType = "GROUP";
            if (push instanceof MMS) {
                msg = mManager.buildReceivedMMS((MMS) push);
                chatType = "SINGLE";
            } else if (push instanceof GMG) {
                msg = mManager.buildReceivedGMG((GMG) push);
            } else if (push instanceof JMG) {
                JMG jmg = (JMG) push;
                msg = mManager.createJoinEventMsg(jmg.groupId, jmg.inviter,
                        new ArrayList<String>(Arrays.asList(TextUtils.split(jmg.invitees, ","))), jmg.time);
            } else if (push instanceof LMG) {
                LMG lmg = (LMG) push;
                msg = mManager.createLeaveEventMsg(lmg.leaveType, lmg.groupId, lmg.leaver, lmg.time);
            } else if (push instanceof ODR) {
                mChatDao.updateMsgsReadedInChat(((ODR) push).chatId);
                continue;
            } else {
                ZalveToLog.w(TAG, "onMessageReceive--not handled: " + text);
                continue;
            }
            if (msg == null) {
                ZalveToLog.w(TAG, "onMessageReceive--not a chat message: " + text);
                continue;
            }
            if (mChatDao.addChatMsg(chatType, msg) > 0 && mManager.mReceivedMsgListener != null) {
                mManager.mReceivedMsgListener.onReceivedMsg(msg);
            }
        }
    }
}
