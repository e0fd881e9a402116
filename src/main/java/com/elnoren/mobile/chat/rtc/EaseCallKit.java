package com.elnoren.mobile.chat.rtc;

import android.content.Context;

import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import app.core.module.chat.rtc.constant.CallAttrs;
import app.core.module.chat.rtc.event.AlertEvent;
import app.core.module.chat.rtc.event.AnswerEvent;
import app.core.module.chat.rtc.event.CallEvent2;
import app.core.module.chat.rtc.event.CancelEvent;
import app.core.module.chat.rtc.event.ConfirmCalleeEvent;
import app.core.module.chat.rtc.event.InviteEvent;
import app.core.module.chat.rtc.listener.EaseCallListener;
import app.core.module.chat.rtc.listener.JoinChannelCallback;
import app.core.module.chat.rtc.listener.RtcTokenListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the RTC call of this device (id, state, type, channel, the caller's device) and its
 * listeners. The call signalling arrives as CMD messages with the action "rtcCall"; each is turned
 * into its CallEvent2 and posted on the EventBus, where RtcManager handles it.
 */
public class EaseCallKit {

    /**
     * Where an error came from.
     */
    public enum EaseCallError {
        PROCESS_ERROR,
        RTC_ERROR,
        IM_ERROR
    }

    /**
     * Id of this device in the call signalling.
     */
    public static String deviceId = "android_" + UUID.randomUUID().toString();

    public static EaseCallKit instance;

    public String callId;
    public EaseCallState callState = EaseCallState.CALL_IDLE;
    public EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;
    public String channelName;
    public String callerDevId;
    public String fromUserId;
    public JSONObject inviteExt;
    public List<EaseCallListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Hands every callback to all listeners added.
     */
    public EaseCallListener callListener = new EaseCallListener() {
        @Override
        public void onEndCallWithReason(EaseCallType callType, String callId, EaseCallEndReason reason, long callTime) {
            for (EaseCallListener listener : listeners) {
                listener.onEndCallWithReason(callType, callId, reason, callTime);
            }
        }

        @Override
        public void onReceivedCall(EaseCallType callType, String fromUserId, JSONObject ext) {
            for (EaseCallListener listener : listeners) {
                listener.onReceivedCall(callType, fromUserId, ext);
            }
        }

        @Override
        public void onCallError(EaseCallError errorType, int errorCode, String description) {
            for (EaseCallListener listener : listeners) {
                listener.onCallError(errorType, errorCode, description);
            }
        }

        @Override
        public void onInviteMessageSent() {
            for (EaseCallListener listener : listeners) {
                listener.onInviteMessageSent();
            }
        }

        @Override
        public void onRemoteUserJoinChannel(String channelName, String username, int uid, JoinChannelCallback callback) {
            for (EaseCallListener listener : listeners) {
                listener.onRemoteUserJoinChannel(channelName, username, uid, callback);
            }
        }

        @Override
        public void onGenerateToken(String userId, String channelName, String appKey, RtcTokenListener callback) {
            for (EaseCallListener listener : listeners) {
                listener.onGenerateToken(userId, channelName, appKey, callback);
            }
        }

        @Override
        public void onInviteUsers(Context context, String[] users, JSONObject ext) {
            for (EaseCallListener listener : listeners) {
                listener.onInviteUsers(context, users, ext);
            }
        }
    };

    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                onInviteReceived(message);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                CallEvent2 event = parseCallEvent(message);
                if (event != null) {
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public EaseCallKit() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public static synchronized EaseCallKit getInstance() {
        if (instance == null) {
            instance = new EaseCallKit();
        }
        return instance;
    }

    /**
     * Starts calling user: a new call id and channel; the invite itself is sent by RtcManager
     * once it joined the channel.
     */
    public void startSingleCall(EaseCallType type, String user, String ext) {
        callType = type;
        fromUserId = user;
        callState = EaseCallState.CALL_OUTGOING;
        callId = UUID.randomUUID().toString();
        callerDevId = deviceId;
        channelName = UUID.randomUUID().toString().replace("-", "");
        inviteExt = null;
        if (ext != null) {
            try {
                inviteExt = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An invite is a text message with the action "invite"; while idle it becomes the current
     * call, and the listeners are told.
     */
    public void onInviteReceived(EMMessage message) {
        String action = message.getStringAttribute(CallAttrs.ACTION_KEY, null);
        if (EaseCallAction.getfrom(action) != EaseCallAction.CALL_INVITE || callState != EaseCallState.CALL_IDLE) {
            return;
        }
        callId = message.getStringAttribute(CallAttrs.CALL_ID_KEY, null);
        callerDevId = message.getStringAttribute(CallAttrs.FROM_KEY, null);
        channelName = message.getStringAttribute(CallAttrs.CHANNEL_NAME_KEY, null);
        callType = EaseCallType.getfrom(message.getIntAttribute(CallAttrs.CALL_TYPE_KEY, 0));
        fromUserId = message.getFrom();
        try {
            inviteExt = message.getJSONObjectAttribute(CallAttrs.EXT_KEY);
        } catch (Exception e) {
            inviteExt = null;
        }
        callState = EaseCallState.CALL_ALERTING;
        callListener.onReceivedCall(callType, fromUserId, inviteExt);
    }

    /**
     * The event of a call CMD message, or null when it is no call message.
     */
    public static CallEvent2 parseCallEvent(EMMessage message) {
        if (!(message.getBody() instanceof EMCmdMessageBody)
                || !CallAttrs.MESSAGE_ACTION.equals(((EMCmdMessageBody) message.getBody()).action())) {
            return null;
        }
        EaseCallAction action = EaseCallAction.getfrom(message.getStringAttribute(CallAttrs.ACTION_KEY, null));
        if (action == null) {
            return null;
        }
        CallEvent2 event;
        switch (action) {
            case CALL_ALERT:
                event = new InviteEvent();
                break;
            case CALL_CONFIRM_RING:
                AlertEvent alertEvent = new AlertEvent();
                alertEvent.ringing = message.getBooleanAttribute(CallAttrs.CONFIRM_RING_KEY, false);
                event = alertEvent;
                break;
            case CALL_CANCEL:
                event = new CancelEvent();
                break;
            case CALL_ANSWER:
                AnswerEvent answerEvent = new AnswerEvent();
                answerEvent.status = message.getStringAttribute(CallAttrs.STATUS_KEY, null);
                answerEvent.switchToVoice = message.getBooleanAttribute(CallAttrs.ACCEPT_FLAG_KEY, false);
                event = answerEvent;
                break;
            case CALL_CONFIRM_CALLEE:
                ConfirmCalleeEvent confirmEvent = new ConfirmCalleeEvent();
                confirmEvent.status = message.getStringAttribute(CallAttrs.STATUS_KEY, null);
                event = confirmEvent;
                break;
            default:
                return null;
        }
        event.callId = message.getStringAttribute(CallAttrs.CALL_ID_KEY, null);
        event.callerDeviceId = message.getStringAttribute(CallAttrs.FROM_KEY, null);
        event.calleeDeviceId = message.getStringAttribute(CallAttrs.CONTACT_KEY, null);
        if (action == EaseCallAction.CALL_ALERT) {
            // The alert comes from the callee's device, which names itself as the sender.
            event.calleeDeviceId = event.callerDeviceId;
            event.callerDeviceId = message.getStringAttribute(CallAttrs.CONTACT_KEY, null);
        }
        return event;
    }

    public void addCallKitListener(EaseCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallKitListener(EaseCallListener listener) {
        listeners.remove(listener);
    }

    public EaseCallListener getCallListener() {
        return callListener;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public EaseCallState getCallState() {
        return callState;
    }

    public void setCallState(EaseCallState callState) {
        this.callState = callState;
    }

    public EaseCallType getCallType() {
        return callType;
    }

    public void setCallType(EaseCallType callType) {
        this.callType = callType;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCallerDevId() {
        return callerDevId;
    }

    public JSONObject getInviteExt() {
        return inviteExt;
    }
}
