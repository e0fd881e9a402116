/*
 * Runs one-to-one voice calls, using an RTC engine for media and chat CMD and text messages for
 * signaling. startCall fetches the RTC app id and token over HTTP, stores them, and can go
 * straight on to joinRtc, which creates the engine and joins channelName. When the caller's join
 * succeeds, the engine callback sends the invite text message. Incoming signaling arrives as
 * CallEvent2 posts on EventBus; dealEvent answers them through sendCmdMessage and forwards states
 * to VoiceCallManager's listener and to EaseCallListener. The paths share username, channelName,
 * isCaller, ringing and the credentials, so these must be set before joining.
 */
package chat.rtc.call;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import app.cache.store.Logger2;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import chat.api.ChatApi;
import app.core.module.chat.rtc.listener.EaseCallListener;
import app.core.module.chat.rtc.event.AlertEvent;
import app.core.module.chat.rtc.event.AnswerEvent;
import app.core.module.chat.rtc.event.CallEvent2;
import app.core.module.chat.rtc.event.CancelEvent;
import app.core.module.chat.rtc.event.ConfirmCalleeEvent;
import app.core.module.chat.rtc.event.InviteEvent;
import app.core.module.chat.rtc.constant.CallAttrs;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RtcManager {

    public static final String TAG = "RtcManager";
    /**
     * Created by getInstance on first use and cleared by release, so the next getInstance builds a
     * new manager that registers with EventBus again.
     */
    public static RtcManager instance;
    /**
     * The peer's chat user name, set only by startCall. Every invite and CMD message is sent to
     * it, and it names the conversation that sent signals are removed from.
     */
    public String username;
    /**
     * Assigned by each joinRtcChannel. It is null until the first join and again after release.
     */
    public RtcEngine rtcEngine;

    /**
     * Read once in the constructor. Every use below checks it for null first.
     */
    public EaseCallListener callListener;
    // 收到 CALL_ALERT 后置为 true，发送邀请时重置为 false
    public volatile boolean ringing = false;
    /**
     * Filled from the token response in startCall and read by joinRtc. Both this and rtcVideoToken
     * must be non-empty, or joinChannelIfReady reports a token failure.
     */
    public String rtcAppId;
    public String rtcVideoToken;
    /**
     * Set by startCall or setChannelName. Joining is skipped, with only an error log, while it is
     * empty; it is also passed to EaseCallListener in every end-of-call report.
     */
    public String channelName;
    /**
     * The application context, used for VoiceCallManager lookups and toasts, so it does not depend
     * on any screen.
     */
    public Context context;
    // 是否是自己拨打（加入频道成功后发送邀请）
    public boolean isCaller;

    /**
     * Never reassigned in this class. This value is what every onEndCallWithReason call reports.
     */
    public EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;

    /**
     * The constructor registers the new object with EventBus, so dealEvent starts receiving
     * CallEvent2 posts as soon as the instance is built here.
     */
    public static RtcManager getInstance() {
        if (instance == null) {
            instance = new RtcManager();
        }
        return instance;
    }

    /**
     * Takes the listener and the application context before registering, so an event delivered
     * right after registration finds both fields set.
     */
    public RtcManager() {
        this.callListener = EaseCallKit.getInstance().getCallListener();
        this.context = AppLifecycleManager.getInstance().getApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * 销毁RTC
     */
    public void release() {
        // Unregisters first, so dealEvent no longer runs on this object. Clearing instance makes
        // the next getInstance build a fresh manager. The engine reference is only dropped here.
        EventBus.getDefault().unregister(this);
        rtcEngine = null;
        instance = null;
        Logger2.getLogger().debug("release rtc");
    }

    // 初始化RTC
    private void initializeEngine(String rtcAppId) {
        Logger2.getLogger().info("initializeEngine...");
        try {
            // If creation throws, the exception is logged and reported as a token failure, and
            // this call does not assign rtcEngine.
            rtcEngine = RtcEngine.create(context, rtcAppId, rtcEventHandler);

            // 设置频道场景和角色
            rtcEngine.setChannelProfile(1);
            rtcEngine.setClientRole(1);
        } catch (Exception e) {
            reportTokenError();
            Logger2.getLogger().info(Log.getStackTraceString(e));
        }
    }

    private void reportTokenError() {
        // The HTTP failure, parse failure, engine-creation failure and missing-credential paths
        // all end here, so the user sees the same notice for each.
        VoiceCallManager.getInstance(context).notifyCallFailed("获取token失败");
    }

    /**
     * 获取token，初始化引擎
     * 在加入频道之前需要得到
     *
     * @param username     用户名
     * @param isCaller     是否是主动拨打电话
     * @param channelName  通道名称
     * @param shouldJoinRTC 获取token后是否立即加入RTC
     */
    public void startCall(String username, String channelName, boolean shouldJoinRTC, boolean isCaller) {
        // The fields are stored before the asynchronous request, so the response callback and the
        // later engine callbacks read the values for this call.
        Logger2.getLogger().info("username = " + username);
        this.channelName = channelName;
        this.username = username;
        this.isCaller = isCaller;
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

        ApiClient.withBaseUrl("https://im.service.example/")
                .create(ChatApi.class)
                .getTokens(uid, channelName)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call2, Response<String> response) {
                        // A null response, a non-2xx reply or a null body goes to failCall. The
                        // body must be JSON shaped like {"msg": {"rtc_appid": ...,
                        // "rtc_video_token": ...}}. A missing "msg" throws and also goes to
                        // failCall. Missing inner keys become empty strings through optString and
                        // fail later in joinChannelIfReady.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            String body = response.body();
                            try {
                                JSONObject json = new JSONObject(body);
                                JSONObject msg = json.getJSONObject("msg");
                                String rtc_appid = msg.optString("rtc_appid");
                                String rtc_video_token = msg.optString("rtc_video_token");
                                // 保存后续需要使用的字段
                                RtcManager.this.rtcAppId = rtc_appid;
                                RtcManager.this.rtcVideoToken = rtc_video_token;
                                // With shouldJoinRTC false, the credentials are only stored. A
                                // later joinRtc or setChannelName then uses them.
                                if (shouldJoinRTC) {
                                    joinRtc(isCaller);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failCall();
                            }
                        } else {
                            failCall();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call2, Throwable t) {
                        Logger2.getLogger().info("....error......" + t.toString());
                        failCall();
                    }
                });
    }

    /**
     * Replaces the channel and joins at once as callee. It reuses the credentials saved by an
     * earlier startCall and reports a token failure if there are none.
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
        joinRtc(false);
    }

    private void failCall() {
        reportTokenError();
    }

    // 加入rtc
    public void joinRtc(boolean isCaller) {
        // isCaller is read in onJoinChannelSuccess to decide whether this side sends the invite
        // once the join completes.
        this.isCaller = isCaller;
        joinChannelIfReady(rtcAppId, rtcVideoToken);
    }

    private void joinChannelIfReady(String rtcAppId, String rtcVideoToken) {
        // Example: app id set but token "" gives an error log plus a token-failure notice. Both
        // set but channelName empty gives only the "channel is null" log and no notice to the
        // user.
        if (!TextUtils.isEmpty(rtcAppId) && !TextUtils.isEmpty(rtcVideoToken)) {
            if (TextUtils.isEmpty(channelName)) {
                Logger2.getLogger().error("channel is null");
                return;
            }
            Logger2.getLogger().debug("joinChannel: rtcChannelName = " + channelName);
            joinRtcChannel(rtcAppId, rtcVideoToken, channelName);
        } else {
            Logger2.getLogger().error("error: not support RTC");
            reportTokenError();
        }
    }

    // 加入RTC频道
    private void joinRtcChannel(String rtcAppId, String rtcVideoToken, String channelName) {
        // A new engine is created on every join, replacing the previous reference.
        initializeEngine(rtcAppId);
        if (rtcEngine == null) {
            Logger2.getLogger().error("joinChannel error,  rtc sdk init fatal ");
            return;
        }
        // Runs after initializeEngine, so this value, not the one set there, is in force when
        // joinChannel is called.
        rtcEngine.setChannelProfile(0);
        // 加入channel
        String info = "rtc_call";
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The engine uid is the account puid converted to int by StringUtils2, so one account
        // joins with the same numeric id on every call.
        rtcEngine.joinChannel(rtcVideoToken, channelName, info, StringUtils2.toInt((Object) uid));
    }

    /**
     * 退出频道
     */
    public void exitChannel() {
        // Also safe to call when no engine was ever created; only the EaseCallKit reset below then
        // takes effect.
        Logger2.getLogger().info("exitChannel");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            // Removing the handler stops later engine events, such as onUserOffline, from reaching
            // this manager after leaving.
            rtcEngine.removeHandler(rtcEventHandler);
        }
        // Clearing the call id makes the next sendInviteMessage generate a fresh one. Signals sent
        // after this carry a null call id.
        EaseCallKit.getInstance().setCallState(EaseCallState.CALL_IDLE);
        EaseCallKit.getInstance().setCallId((String) null);
    }

    /**
     * Engine callbacks. Only errors, this side's join and remote users joining or leaving change
     * call state; the others only log.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            Logger2.getLogger().info("-----onClientRoleChanged----------");
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Logger2.getLogger().debug("-----onConnectionStateChanged----------state = " + state + "; reason = " + reason);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Logger2.getLogger().info("IRtcEngineEventHandler onError:" + err);
            if (callListener != null) {
                // Engine error codes are passed to the call listener unchanged, tagged as
                // RTC_ERROR.
                callListener.onCallError(EaseCallKit.EaseCallError.RTC_ERROR, err, "rtc error");
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger2.getLogger().info("onJoinChannelSuccess channel:" + channel + " ; uid = " + uid);
            // Only the caller invites, and only after its own join succeeds, so the invite names a
            // channel the caller is already in.
            if (checkIsCaller()) {
                sendInviteMessage(EaseCallType.getfrom(0), channel);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Logger2.getLogger().info("-----onLeaveChannel----------");

        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            Logger2.getLogger().info("-----onLocalUserRegistered----------");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Logger2.getLogger().info("-----onRejoinChannelSuccess----------");
        }

        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            Logger2.getLogger().info("-----onUserInfoUpdated----------");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // A remote user joining counts as the call being accepted. The state goes out as
            // ACCEPTED and VoiceCallManager's pending hang-up callback is cancelled.
            super.onUserJoined(uid, elapsed);
            Logger2.getLogger().debug("onUserJoined uid = " + uid);
            // 对方加入频道，通话已接通
            forwardCallState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
            VoiceCallManager.getInstance(context).cancelHangupCallback();
        }


        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);    // 有人退出语音通道
            Logger2.getLogger().info("onUserOffline uid = " + uid + " ;reason = " + reason);
            // Any remote user leaving is reported as DISCONNECTED with no error. This side does
            // not leave the channel here.
            forwardCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);

        }

    };

    private boolean checkIsCaller() {
        return this.isCaller;
    }


    /**
     * A pass-through used by the engine callbacks. Despite its name, the ERROR_NONE parameter
     * carries whatever error the caller passes.
     */
    private void forwardCallState(EMCallStateChangeListener.CallState callState, EMCallStateChangeListener.CallError ERROR_NONE) {
        notifyCallState(callState, ERROR_NONE);
    }

    /**
     * 通知通话状态监听器
     */
    private void notifyCallState(EMCallStateChangeListener.CallState callState, EMCallStateChangeListener.CallError callError) {
        // State changes are dropped while VoiceCallManager has no call-state listener.
        if (VoiceCallManager.getInstance(context).getCallStateListener() != null) {
            VoiceCallManager.getInstance(context).getCallStateListener().onCallStateChanged(callState, callError);
        }
    }

    /**
     * 处理通话 CMD 事件
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void dealEvent(CallEvent2 event) {
        // Runs on the main thread for each CallEvent2 posted to EventBus. The action decides the
        // cast below: CALL_ALERT expects an InviteEvent, CALL_ANSWER an AnswerEvent and
        // CALL_CONFIRM_CALLEE a ConfirmCalleeEvent; any other subclass throws ClassCastException.
        // Other actions fall through untouched.
        if (event != null) {
            Logger2.getLogger().info("dealEvent event = " + event.callAction);
            switch (event.callAction) {
                case CALL_ALERT:
                    // 通话 id 一致且尚未接听时回复正在响铃，否则回复忙线
                    InviteEvent inviteEvent = (InviteEvent) event;
                    AlertEvent alertEvent = new AlertEvent();
                    // Example: if the alert's callId matches the current one and the state is not
                    // CALL_ANSWERED, the reply carries ringing true. A different callId, or a call
                    // that was already answered, gets ringing false.
                    if (TextUtils.equals(inviteEvent.callId, EaseCallKit.getInstance().getCallId()) && EaseCallKit.getInstance().getCallState() != EaseCallState.CALL_ANSWERED) {
                        alertEvent.calleeDeviceId = inviteEvent.calleeDeviceId;
                        alertEvent.ringing = true;
                        sendCmdMessage(alertEvent);
                    } else {
                        alertEvent.calleeDeviceId = inviteEvent.calleeDeviceId;
                        alertEvent.ringing = false;
                        sendCmdMessage(alertEvent);
                    }
                    // Set in both branches, so a later CALL_ANSWER with STATUS_RING is confirmed.
                    // Only sendInviteMessage resets it.
                    ringing = true;
                    break;
                case CALL_CANCEL:
                    Logger2.getLogger().info("CALL_CANCEL 对方取消发起通话..");
                    // On a remote cancel, the state goes out as DISCONNECTED and the end reason is
                    // RemoteCancel. The RTC channel is not left here.
                    notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                    if (callListener != null) {
                        callListener.onEndCallWithReason(callType, channelName, EaseCallEndReason.EaseCallEndReasonRemoteCancel, 0L);
                    }
                    break;
                case CALL_ANSWER:
                    /*处理被叫方的应答*/
                    AnswerEvent answerEvent = (AnswerEvent) event;
                    ConfirmCalleeEvent confirmCalleeEvent = new ConfirmCalleeEvent();
                    boolean isVoice = answerEvent.switchToVoice;
                    confirmCalleeEvent.calleeDeviceId = answerEvent.calleeDeviceId;
                    // The if below assigns status into the confirmation while comparing it, so
                    // every branch sends the callee's own status back.
                    confirmCalleeEvent.callerDeviceId = answerEvent.callerDeviceId;
                    // 如果是正在响铃
                    if (TextUtils.equals(confirmCalleeEvent.status = answerEvent.status, CallAttrs.STATUS_RING)) {
                        // Without a CALL_ALERT since the last invite, a ringing answer ends the
                        // call as busy instead of being confirmed.
                        if (ringing) {
                            Logger2.getLogger().info("CALL_ANSWER mConfirm_ring..");
                            sendCmdMessage(confirmCalleeEvent);
                        } else {
                            notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_BUSY);
                            if (callListener != null) {
                                callListener.onEndCallWithReason(callType, channelName, EaseCallEndReason.EaseCallEndReasonBusy, 0L);
                            }
                        }
                    } else if (TextUtils.equals(answerEvent.status, CallAttrs.STATUS_ANSWER)) {
                        Logger2.getLogger().info("CALL_ANSWER 被叫方 接听..");
                        // Marked answered before confirming, so a later CALL_ALERT for this call
                        // id gets ringing false.
                        EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                        sendCmdMessage(confirmCalleeEvent);
                        // switchToVoice only changes the call type kept in EaseCallKit; this
                        // manager's callType field stays as it is.
                        if (isVoice) {
                            // 根据语音参数,切换为语音通话
                            EaseCallKit.getInstance().setCallType(EaseCallType.SINGLE_VOICE_CALL);
                        }
                    } else if (TextUtils.equals(answerEvent.status, CallAttrs.STATUS_REJECT)) {
                        // The reject is confirmed back to the callee before listeners see
                        // DISCONNECTED with REJECTED.
                        sendCmdMessage(confirmCalleeEvent);
                        notifyCallState(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.REJECTED);
                    }
                    // A status other than ring, answer or reject sends no confirmation and changes
                    // no state.
                    break;
                case CALL_CONFIRM_CALLEE:
                    ConfirmCalleeEvent calleeEvent = (ConfirmCalleeEvent) event;
                    String from = calleeEvent.calleeDeviceId;
                    String status = calleeEvent.status;
                    // The confirmation names the callee device the caller chose; comparing it with
                    // this device's id tells whether this device won the answer.
                    if (TextUtils.equals(from, EaseCallKit.deviceId)) {
                        // 确认的是本设备
                        if (TextUtils.equals(status, CallAttrs.STATUS_ANSWER)) {
                            EaseCallKit.getInstance().setCallState(EaseCallState.CALL_ANSWERED);
                            // The callee joins only after the caller confirms this device. It uses
                            // credentials already fetched by startCall, and joins as non-caller so
                            // no invite is sent back.
                            joinRtc(false);
                            notifyCallState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                        } else if (TextUtils.equals(status, CallAttrs.STATUS_REJECT)) {
                            exitChannel();
                        }
                    } else {
                        // For a status other than answer or reject, nowDevice stays null when the
                        // toast is built.
                        String nowDevice = null;
                        if (TextUtils.equals(status, CallAttrs.STATUS_ANSWER)) {
                            nowDevice = "已经在其他设备接听";
                        } else if (TextUtils.equals(status, CallAttrs.STATUS_REJECT)) {
                            nowDevice = "已经在其他设备拒绝";
                        }
                        Toast.makeText(context, nowDevice, Toast.LENGTH_SHORT).show();
                        // Another device handled the call, so this device leaves the channel and
                        // reports HandleOnOtherDevice.
                        exitChannel();
                        if (callListener != null) {
                            callListener.onEndCallWithReason(callType, channelName, EaseCallEndReason.EaseCallEndReasonHandleOnOtherDevice, 0L);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * 发送 CMD 消息
     */
    public void sendCmdMessage(CallEvent2 event) {
        Logger2.getLogger().info("正在使用声网sendCmdMsg = " + (event == null ? "" : event.callAction));
        String username = this.username;
        // Signaling goes as a CMD message with action "rtcCall" to username. The attributes set
        // below carry the action, sender device, call id, send time and protocol version, plus
        // fields that depend on the action.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("rtcCall");
        message.setTo(username);
        message.addBody(cmdBody);
        // Only a cancel is also kept for offline delivery, so a peer that went offline still
        // learns the call was cancelled. Other signals are dropped if the peer is offline.
        if (event.callAction.equals(EaseCallAction.CALL_CANCEL)) {
            // 确保 CMD消息 正常发出
            cmdBody.deliverOnlineOnly(false);
        } else {
            cmdBody.deliverOnlineOnly(true);
        }
        message.setAttribute(CallAttrs.ACTION_KEY, event.callAction.state);
        message.setAttribute(CallAttrs.FROM_KEY, EaseCallKit.deviceId);
        // Uses the call id held in EaseCallKit at send time, which is null after exitChannel.
        message.setAttribute(CallAttrs.CALL_ID_KEY, EaseCallKit.getInstance().getCallId());
        message.setAttribute(CallAttrs.TIMESTAMP_KEY, System.currentTimeMillis());
        message.setAttribute(CallAttrs.VERSION_KEY, CallAttrs.VERSION_VALUE);

        EaseCallAction action = event.callAction;
        if (action == EaseCallAction.CALL_CONFIRM_RING) {
            // 是否正在响铃中
            AlertEvent alertEvent = (AlertEvent) event;
            message.setAttribute(CallAttrs.CONFIRM_RING_KEY, alertEvent.ringing);
            message.setAttribute(CallAttrs.CONTACT_KEY, alertEvent.calleeDeviceId);
        } else if (action == EaseCallAction.CALL_CONFIRM_CALLEE) {
            ConfirmCalleeEvent calleeEvent = (ConfirmCalleeEvent) event;
            message.setAttribute(CallAttrs.STATUS_KEY, calleeEvent.status);
            message.setAttribute(CallAttrs.CONTACT_KEY, calleeEvent.calleeDeviceId);
        } else if (action == EaseCallAction.CALL_ANSWER) {
            // 接听状态
            AnswerEvent answerEvent = (AnswerEvent) event;
            message.setAttribute(CallAttrs.STATUS_KEY, answerEvent.status);
            message.setAttribute(CallAttrs.CONTACT_KEY, answerEvent.calleeDeviceId);
            // For answers, FROM_KEY is overwritten with the event's caller device in place of this
            // device's id set above.
            message.setAttribute(CallAttrs.FROM_KEY, answerEvent.callerDeviceId);

            message.setAttribute(CallAttrs.ACCEPT_FLAG_KEY, answerEvent.switchToVoice);
        }

        final EaseCallAction callAction = event.callAction;
        // Passing true creates the conversation if it does not exist, so the callbacks below have
        // a conversation to remove the message from.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username,
                EMConversation.EMConversationType.Chat,
                true);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success callAction = " + callAction);
                // Sent signals are removed from the local conversation, so they do not stay in
                // chat history.
                conversation.removeMessage(message.getMsgId());
                // A cancel that reached the peer ends the local call. If cancelledByUser is false,
                // the end is reported as RemoteNoResponse. The cast assumes CALL_CANCEL events are
                // CancelEvent.
                if (callAction == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                    if (!((CancelEvent) event).cancelledByUser) {
                        if (callListener != null) {
                            callListener.onEndCallWithReason(callType, channelName, EaseCallEndReason.EaseCallEndReasonRemoteNoResponse, 0L);
                        }
                    }
                } else if (callAction == EaseCallAction.CALL_CONFIRM_CALLEE) {
                    ConfirmCalleeEvent calleeEvent = (ConfirmCalleeEvent) event;
                    // Confirming anything but an answer closes this side's channel; a reject also
                    // reports Refuse to the listener.
                    String status = calleeEvent.status;
                    // 非接听时退出频道
                    if (!TextUtils.equals(status, CallAttrs.STATUS_ANSWER)) {
                        exitChannel();
                        if (TextUtils.equals(((ConfirmCalleeEvent) event).status, CallAttrs.STATUS_REJECT)) {
                            if (callListener != null) {
                                callListener.onEndCallWithReason(callType, channelName, EaseCallEndReason.EaseCallEndReasonRefuse, 0L);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                EMLog.e(TAG, "Invite call error " + code + ", " + error);
                if (conversation != null) {
                    conversation.removeMessage(message.getMsgId());
                }
                // Send failures go to the listener as IM_ERROR. Cancels and non-answer
                // confirmations still leave the channel, so a failed send does not keep the call
                // open.
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, code, error);
                }
                if (callAction == EaseCallAction.CALL_CANCEL) {
                    exitChannel();
                } else if (callAction == EaseCallAction.CALL_CONFIRM_CALLEE) {
                    ConfirmCalleeEvent calleeEvent = (ConfirmCalleeEvent) event;
                    String status = calleeEvent.status;
                    if (!TextUtils.equals(status, CallAttrs.STATUS_ANSWER)) {
                        exitChannel();
                    }
                }

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        // Sending is asynchronous; the outcome arrives in the status callback set above.
        EMClient.getInstance().chatManager().sendMessage(message);
    }


    /**
     * 发送通话邀请
     */

    public void sendInviteMessage(EaseCallType type, String channel) {
        Logger2.getLogger().info("sendInviteeMsg... channelName = " + channel);
        // Reset here, so only a CALL_ALERT received after this invite lets a later ringing answer
        // be confirmed.
        ringing = false;
        // The invite is a visible text message naming the current account and addressed to
        // username, unlike the CMD signals.
        EMMessage message = EMMessage.createTxtSendMessage(String.format("来自%s的语音聊天邀请", AccountManager.getInstance().getCurrentAccount().getName()), username);
        message.setAttribute("attChatCall", true);
        message.setAttribute("is_voice_call", true);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute(CallAttrs.ACTION_KEY, EaseCallAction.CALL_INVITE.state);
        message.setAttribute(CallAttrs.CHANNEL_NAME_KEY, channel);
        message.setAttribute(CallAttrs.CALL_TYPE_KEY, type.code);
        message.setAttribute(CallAttrs.FROM_KEY, EaseCallKit.deviceId);

        // An extension supplied through EaseCallKit is sent under EXT_KEY. Otherwise an empty JSON
        // object is sent, so the key is present either way.
        JSONObject jsonObject = EaseCallKit.getInstance().getInviteExt();
        if (jsonObject != null) {
            message.setAttribute(CallAttrs.EXT_KEY, jsonObject);
        } else {
            try {
                JSONObject object = new JSONObject();
                message.setAttribute(CallAttrs.EXT_KEY, object);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // set push extension
        JSONObject extObj = new JSONObject();
        // em_apns_ext carries isRtcCall and the call type held by EaseCallKit, which can differ
        // from the type passed in for CALL_TYPE_KEY.
        try {
            // 告诉对端当前类型
            EaseCallType type1 = EaseCallKit.getInstance().getCallType();
            extObj.putOpt("isRtcCall", true);
            extObj.putOpt("callType", type1.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", extObj);
        // 此回话 id
        if (EaseCallKit.getInstance().getCallId() == null) {
            // A call id is generated only when none exists, so repeated invites within one call
            // reuse it until exitChannel clears it.
            EaseCallKit.getInstance().setCallId(UUID.randomUUID().toString());
        }
        message.setAttribute(CallAttrs.CALL_ID_KEY, EaseCallKit.getInstance().getCallId());
        message.setAttribute(CallAttrs.TIMESTAMP_KEY, System.currentTimeMillis());
        message.setAttribute(CallAttrs.VERSION_KEY, CallAttrs.VERSION_VALUE);

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username,
                EMConversation.EMConversationType.Chat,
                true);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "Invite call success");
                // onInviteMessageSent fires on both success and error, so the listener leaves its
                // sending state either way.
                if (callListener != null) {
                    callListener.onInviteMessageSent();
                }
                conversation.removeMessage(message.getMsgId());
            }

            @Override
            public void onError(int code, String error) {
                EMLog.e(TAG, "Invite call error " + code + ", " + error);
                if (callListener != null) {
                    callListener.onCallError(EaseCallKit.EaseCallError.IM_ERROR, code, error);
                    callListener.onInviteMessageSent();
                }
                conversation.removeMessage(message.getMsgId());
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }


}
