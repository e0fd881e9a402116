/*
 * Runs a single voice call, incoming or outgoing, through a process-wide instance. The call flow
 * is: prepareCall records the peer, the direction and the contact; setRtcSupportedLocal or
 * initAudioManager then takes the wake lock, sensor, receivers, ringtone and activity, and dials
 * or waits. An outgoing call first asks the server for the peer's client info, which chooses
 * between the RTC path (EaseCallKit/RtcManager) and the plain EMClient call path. SDK state
 * callbacks, user actions and handler timeouts move callingState, post CallingStateEvent over
 * EventBus for the UI, and write status lines into the chat history. Every route ends in
 * finishCall, which tears everything down and clears the instance one second later.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ClientInfoBean;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.base.InsertMessageType;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.widget.FloatVoiceCallView;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EmCallManager;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.async.TaskCallback;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.main.common.utils.PermissionHelper;
import app.cache.store.Logger2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import chat.api.ChatApi;
import app.core.module.chat.event.CallAcceptedEvent;
import app.core.module.chat.event.CallingStateEvent;
import app.chat.model.CallStatusEvent;
import app.core.module.chat.event.RefreshCallViewEvent;
import app.chat.model.TextHolder;
import app.attachment.videoupload.CallReceiverManager;
import app.attachment.videoupload.ChatManager;
import chat.rtc.call.RtcManager;
import app.core.module.chat.rtc.constant.CallAttrs;
import app.core.module.chat.rtc.event.AnswerEvent;
import app.core.module.chat.rtc.event.CallEvent2;
import app.core.module.chat.rtc.event.CancelEvent;
import app.core.module.chat.rtc.listener.EaseCallListener;
import app.core.module.chat.rtc.listener.JoinChannelCallback;
import app.core.module.chat.rtc.listener.RtcTokenListener;
import app.chat.util.VibratorUtils;
import app.image3.BluetoothScoHelper;
import app.util.misc.sound.SoundPlayer;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for the current call in public fields that the UI and receivers read directly.
 * The class registers itself as the proximity-sensor listener, but only while a call is set up.
 */
@NBSInstrumented
public class VoiceCallManager extends CallManager implements SensorEventListener {
    /**
     * The one id used for posting and cancelling the call notification, in showNotification,
     * release, removeFloatView and finishCall.
     */
    public static int NOTIFICATION_ID = 242;
    /**
     * Created by getInstance(Context) and cleared only by the delayed runnable in finishCall.
     * finishCall and timeoutRunnable compare this against themselves, so a manager that is no
     * longer current does no teardown.
     */
    public static VoiceCallManager instance;
    /**
     * Makes initAudioManager and setRtcSupportedLocal run only once per call; finishCall clears it
     * first thing.
     */
    public boolean inUse;
    /**
     * Static, so one PROXIMITY_SCREEN_OFF wake lock is created once and reused across managers. It
     * is acquired in initAudioManager and released in finishCall.
     */
    public static PowerManager.WakeLock wakeLock;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    /**
     * The background thread that shows and later hides the "not answered" banner. It is
     * interrupted on ACCEPTED and in finishCall.
     */
    public Thread noAnswerThread;
    public PhoneStateListener phoneStateListener;
    public BluetoothConnectionReceiver bluetoothReceiver;
    public NotificationManager notificationManager;
    public ContactPersonInfo contactInfo;
    public Timer timer;
    /**
     * Wall-clock start of the talk time. It stays 0 until startTimer runs on connect, and
     * showFloatView uses a value above 0 to mean the call is running.
     */
    public long callStartTime;
    public String callUuid;
    /**
     * Set whenever this side ends the call. It makes the SDK's later DISCONNECTED callback return
     * early instead of writing a second status line and finishing twice.
     */
    public boolean hungUp = false;
    /**
     * Bound to the looper of the thread that builds the manager. It runs every delayed step here:
     * auto hangup, the network timeout, answer retries and the final instance clear.
     */
    public Handler handler = new Handler();
    /**
     * SystemClock.uptimeMillis() taken when the ringtone starts; headsetReceiver ignores plug
     * broadcasts that arrive within 2000 ms of it.
     */
    public long ringStartTime = 0;
    public boolean micMuted;
    public int answerRetryCount;
    /**
     * Set once finishCall has unregistered headsetReceiver. timeoutRunnable and the delayed
     * Bluetooth SCO switch check it so they do nothing after teardown.
     */
    public boolean receiverUnregistered;
    /**
     * Lets only one 30 s timeout be armed per network outage. NETWORK_NORMAL and NETWORK_UNSTABLE
     * reset it.
     */
    public boolean networkLost;
    /**
     * Set by the push provider when the callee is offline. In hangupCall and
     * hangupCallWhenNoResponse it stops the cancel commands, and unless remoteRefused is also set
     * it stops the local status text too.
     */
    public boolean remoteBusy;
    /**
     * Set when the SDK reports CONNECTED. After that, hangupCall sends no cancel commands but
     * always writes the cancel text.
     */
    public boolean remoteRefused;
    /**
     * Set only after answerCallWithRetry gets through its answer step without an exception;
     * isAnswered reports it.
     */
    public boolean answered;
    public String sessionKey;
    public boolean cleaning = false;
    /**
     * Posted by scheduleHangup: 58 s after an outgoing call is placed, 60 s after an incoming one
     * starts ringing. It is removed on ACCEPTED, by non-RTC answerCall, by cancelHangupCallback
     * and in finishCall.
     */
    public Runnable hangupRunnable = new Runnable() {
        @Override
        public void run() {
            hangupCallWhenNoResponse();
        }
    };
    /**
     * Set when the peer's client info reports apiVersion > 0. isRtcEnabled ORs it with
     * rtcSupportedLocal, and finishCall clears both.
     */
    public boolean rtcSupported = false;
    public boolean rtcSupportedLocal;
    /**
     * Added to EaseCallKit only on an outgoing RTC call and removed in finishCall. Every callback
     * only writes a log line.
     */
    public EaseCallListener rtcListener = new EaseCallListener() {

        @Override
        public void onCallError(EaseCallKit.EaseCallError errorType, int errorCode, String description) {
            Logger2.getInstance().error("onCallError..........errorCode = " + errorCode + "; type = " + errorType + " ; description = " + description);
        }

        @Override
        public void onInviteMessageSent() {
            Logger2.getInstance().debug("onInViteCallMessageSent..........");
        }

        @Override
        public void onRemoteUserJoinChannel(String channelName, String username, int uid, JoinChannelCallback callback) {
            Logger2.getInstance().debug("onRemoteUserJoinChannel..........");
        }

        @Override
        public void onGenerateToken(String userId, String channelName, String appKey, RtcTokenListener callback) {
            Logger2.getInstance().debug("onGenerateToken..........");
        }

        @Override
        public void onReceivedCall(EaseCallType callType, String fromUserId, JSONObject ext) {
            Logger2.getInstance().debug("onReceivedCall..........");
        }

        @Override
        public void onInviteUsers(Context context, String[] users, JSONObject ext) {
            Logger2.getInstance().debug("onInviteUsers..........");
        }

        @Override
        public void onEndCallWithReason(EaseCallType callType, String callId, EaseCallEndReason reason, long callTime) {
            Logger2.getInstance().debug("onEndCallWithReason.........." + reason);
        }
    };

    public VoiceCallManager(Context context) {
        // The push provider is set up before anything else, so offline invitations are configured
        // before any call is placed. proximitySensor stays null when no sensor service is
        // available.
        super(context);
        //通过push扩展发送离线推送消息
        setupPushProvider();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    /**
     * Can return null, both before the first getInstance(Context) and after finishCall has cleared
     * the instance.
     */
    public static VoiceCallManager getInstance() {
        return instance;
    }

    /**
     * True from creation until one second after finishCall, because the instance is cleared on a
     * delay.
     */
    public static boolean isActive() {
        return instance != null;
    }

    /**
     * Builds the instance on first use only; later calls ignore the context they are passed.
     */
    public static VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCallManager(context);
        }
        return instance;
    }

    /**
     * 注册电话状态监听
     */
    private void registerCallStateListener() {
        // A new listener is built and added on every initAudioManager. ACCEPTED and DISCONNECTED
        // work goes through handler, so it runs on the handler's thread rather than inside the
        // callback.
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                Logger2.getInstance().info("VoiceCallManager", "callState:" + callState.toString() + ";CallError:" + error.toString());
                switch (callState) {
                    case CONNECTING:
                        //正在连接对方
                        callingState = CallingState.CONNECTING;
                        EventBus.getDefault().post(new CallingStateEvent());
                        break;
                    case CONNECTED://双方已经建立连接
                        // Setting remoteRefused here means any hangup after this point skips the
                        // cancel and disconnect commands (see hangupCall).
                        remoteRefused = true;
                        callingState = CallingState.CONNECTED;
                        EventBus.getDefault().post(new CallingStateEvent());
                        break;
                    case ACCEPTED://电话接通成功
                    {
                        // The auto-hangup and no-answer thread are stopped before the call is
                        // marked IN_CALL. Otherwise the 58 s or 60 s timer would still end a call
                        // that was answered.
                        if (handler != null) {
                            handler.removeCallbacks(hangupRunnable);
                        }
                        if (noAnswerThread != null && !noAnswerThread.isInterrupted()) {
                            noAnswerThread.interrupt();
                        }
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new CallStatusEvent(0, View.GONE));
                                    onCallConnected();
                                    callingState = CallingState.IN_CALL;
                                    EventBus.getDefault().post(new CallAcceptedEvent());
                                    EventBus.getDefault().post(new CallingStateEvent());
                                }
                            });
                        }
                    }
                    break;
                    case DISCONNECTED://电话断了
                    {
                        // The local side already ended the call, and its own path writes the
                        // status and calls finishCall.
                        if (hungUp) {
                            return;
                        }
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Maps the SDK error to a state and a chat line. REJECTED
                                    // gives BEREFUESD, UNAVAILABLE gives OFFLINE, BUSY gives BUSY
                                    // plus the busy command, and NORESPONSE gives NORESPONSE. A
                                    // transport error only inserts a tip and leaves callingState
                                    // unchanged.
                                    if (error == CallError.REJECTED) {
                                        callingState = CallingState.BEREFUESD;
                                        showStatusMessage("对方已拒绝");
                                    } else if (error == CallError.ERROR_TRANSPORT) {
                                        insertTipMessage("通话已中断");
                                    } else if (error == CallError.ERROR_UNAVAILABLE) {
                                        callingState = CallingState.OFFLINE;
                                        showStatusMessage(context != null ? context.getString(R.string.The_other_is_not_online) : "对方不在线");
                                    } else if (error == CallError.ERROR_BUSY) {
                                        callingState = CallingState.BUSY;
                                        sendBusyReply();
                                    } else if (error == CallError.ERROR_NORESPONSE) {
                                        callingState = CallingState.NORESPONSE;
                                        showStatusMessage("对方无应答");
                                    } else {
                                        // With no specific error, an active call records its
                                        // length, for example a 65 s call gives "00:01:05"-style
                                        // text "01:05". A call that never connected is treated as
                                        // cancelled by the other side.
                                        if (callingState == CallingState.IN_CALL) {
                                            callingState = CallingState.DISCONNNECTED;
                                            String time = "通话时长 " + getDurationText();
                                            showStatusMessage(time);
                                        } else {
                                            callingState = CallingState.OFFLINE;
                                            sendInfoMessage("对方已取消");
                                        }
                                    }
                                    EventBus.getDefault().post(new CallingStateEvent());
                                    finishCall();
                                }
                            });

                        }
                    }
                    break;
                    case NETWORK_NORMAL://网络正常
                    {
                        if (handler != null) {
                            // The connection is back, so the pending 30 s timeout is dropped and
                            // networkLost is cleared so the next drop arms a new one.
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        networkLost = false;
                        EventBus.getDefault().post(new CallStatusEvent(0, View.GONE));
                    }
                    break;
                    case NETWORK_UNSTABLE://网络不稳定
                    {
                        if (handler != null) {
                            // An unstable link also cancels the timeout, but the banner stays
                            // visible.
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        networkLost = false;
                        EventBus.getDefault().post(new CallStatusEvent(R.string.message_network_unstable, View.VISIBLE));
                    }
                    break;
                    case NETWORK_DISCONNECTED: {
                        // Only a drop during a call arms the timeout. networkLost stops repeated
                        // DISCONNECTED events from re-posting it, so the 30 s count starts at the
                        // first drop.
                        if (callingState == CallingState.IN_CALL) {
                            // 网络断开后30秒仍未恢复则结束通话
                            if (!networkLost) {
                                if (handler != null) {
                                    handler.postDelayed(timeoutRunnable, 30000);
                                }
                                networkLost = true;
                            }

                            EventBus.getDefault().post(new CallStatusEvent(R.string.message_network_unstable, View.VISIBLE));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // Listeners are only added here; each call of initAudioManager adds one more.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * 超时脚本：连续一段时间没有联网就结束通话
     */
    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Does nothing if teardown already ran or a newer manager replaced this one. hungUp is
            // set first so the DISCONNECTED callback caused by endCall below is ignored.
            if (!receiverUnregistered && VoiceCallManager.this == instance) {
                hungUp = true;
                insertTipMessage("网络状态不佳，通话已中断");
                callingState = CallingState.DISCONNNECTED;
                String time = "通话中断 " + getDurationText();
                showStatusMessage(time);
                EventBus.getDefault().post(new CallingStateEvent());
                try {
                    // endCall throws EMNoActiveCallException when the SDK has no call; this is
                    // logged and the local cleanup still runs.
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e1) {
                    e1.printStackTrace();
                }
                finishCall();
            }
        }
    };
    /**
     * 拼装后的悬浮窗View
     */
    public FloatVoiceCallView floatView = null;
    /**
     * Set by initFloatingWindow or showFloatView; finishCall and removeFloatView remove floatView
     * through it.
     */
    public WindowManager windowManager = null;
    /**
     * Taken from the application object in showFloatView and then changed in place.
     */
    public WindowManager.LayoutParams layoutParams = null;

    private void releaseRtc() {
        // Only the RTC path joined a channel, so there is nothing to leave otherwise.
        if (isRtcEnabled()) {
            RtcManager.getInstance().exitChannel();
        }
    }

    /**
     * set push provider
     */
    private void setupPushProvider() {
        // Turns on the SDK push for offline callees. The provider below then sends its own
        // invitation text message, so the callee's device gets a push with a ring sound.
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
        EMCallManager.EMCallPushProvider pushProvider = new EMCallManager.EMCallPushProvider() {

            @Override
            public void onRemoteOffline(String to) {
                // Marks the callee as unreachable, which later stops the cancel commands in
                // hangupCall and hangupCallWhenNoResponse.
                remoteBusy = true;
                String name = AccountManager.getInstance().getCurrentAccount().getName();
                String msg = String.format("来自%s的语音聊天邀请", name);
                EMMessage message = EMMessage.createTxtSendMessage("语音聊天邀请", to);
                // Flags the message as a voice-call invitation. em_apns_ext carries the push
                // sound, title and content, and the title and content both hold the caller-name
                // text.
                message.setAttribute("attChatCall", true);
                message.setAttribute("is_voice_call", true);
                JSONObject object = new JSONObject();
                try {
                    object.put("em_push_sound", "ring.wav");
                    object.put("em_push_name", msg);
                    object.put("em_push_content", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.setAttribute("em_apns_ext", object);
                message.setChatType(EMMessage.ChatType.Chat);
                // The send result is not acted on; a failed invitation is not reported.
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            }

            public void removeSentMessage(EMMessage message, String s) {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
                conversation.removeMessage(message.getMsgId());
            }
        };
        EMClient.getInstance().callManager().setPushProvider(pushProvider);
    }

    @Override
    public void initAudioManager() {
        // super.initAudioManager() runs even on the early return below, so only the steps after
        // the inUse check are guarded.
        super.initAudioManager();
        if (inUse) {
            Logger2.getInstance().error("Vioce is Use return");
            return;
        }
        inUse = true;
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // This wake-lock level turns the screen off while the proximity sensor is covered
            // during the call.
            int levelAndFlags = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
            wakeLock = powerManager.newWakeLock(levelAndFlags, "mobileapp:onCalling");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        callStartTime = 0;
        if (sensorManager != null) {
            // Registers for proximity events; finishCall unregisters this listener.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        registerCallStateListener();
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CallReceiverManager.getInstance().registered = true;

        // 注册蓝牙广播接收者
        bluetoothReceiver = new BluetoothConnectionReceiver();
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (context != null) {
            context.registerReceiver(bluetoothReceiver, bluetoothFilter);
        }
        // For an outgoing call, dialing is asynchronous: the client-info request returns later and
        // only then calls startCall. For an incoming call this only arms the 60 s auto-hangup.
        dialOrWait();
        // A new player is made for every call. If setDataSource fails, the error is logged and
        // playRingtone then fails at prepare and returns.
        this.mediaPlayer = new MediaPlayer();
        try {
            // Builds an android.resource URI from the package name and the raw ring resource id.
            Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring);
            mediaPlayer.setDataSource(context, ringtoneUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playRingtone();
        // A fresh random id for each call.
        callUuid = UUID.randomUUID().toString();

        if (context != null) {
            Logger2.getInstance().debug("do start VoiceCallActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // playRingtone has already set ringStartTime, so the first headset broadcast delivered
            // right after this registration falls inside the 2 s ignore window.
            context.registerReceiver(headsetReceiver, filter);
            registerPhoneStateListener();
            // Only an incoming call posts the invitation-style notification here.
            if (callActive) {
                showNotification(context, true);
            }
            Intent intent = new Intent(context, VoiceCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is needed because context may not be an Activity.
            context.startActivity(intent);
        }
    }

    /**
     * Outgoing: fetch the peer's client info, which leads to startCall. Incoming: auto-hang-up
     * after 60 000 ms unless answered first.
     */
    private void dialOrWait() {
        Logger2.getInstance().debug("makeVoiceCall.. isInComingCall = " + callActive);
        if (!callActive) {
            requestClientInfo();
        } else {
            scheduleHangup(60000);
        }
    }

    /**
     * Writes the busy status and tells the peer with an online-only command, so the command is
     * dropped if the peer is not connected.
     */
    private void sendBusyReply() {
        showStatusMessage("对方忙线中");
        ToastUtils2.show(context, R.string.the_other_is_busy);
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_CALL_END_REASON_BUSY");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(peerId);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        cmdBody.deliverOnlineOnly(true);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * While isCallActive() is true, the line appears as received from the peer; otherwise it is
     * saved as sent by the local user.
     */
    private void showStatusMessage(String message) {
        if (isCallActive()) {
            sendInfoMessage(message);
        } else {
            insertSendMessage(message);
        }
    }

    /**
     * Shared by the SDK's ACCEPTED path and a local answer: stops the ring and vibration, gives
     * one short vibration, and starts the duration ticker.
     */
    private void onCallConnected() {
        Logger2.getInstance().debug("onCallConnected..");
        stopRingtone();
        VibratorUtils.vibrateShort();
        startTimer();
    }

    /**
     * Runs when the phone goes off-hook, meaning a cellular call took over. Before connect it only
     * hangs up. During a call it also sends a type-7 tip, a toast and the other-app end command
     * 100 ms later, after the finishCall that hangupCall posted.
     */
    private void onHangupFromPhone() {
        if (callingState == CallingState.CONNECTING || callingState == CallingState.CONNECTED) {
            hangupCall();
        } else if (callingState == CallingState.IN_CALL) {
            hangupCall();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageTip tip = new ChatMessageTip();
                        tip.setType(7);
                        sendTipMessage(tip, peerId);
                        ToastUtils2.show(context, "通话结束");
                        sendCallEndOther(peerId);
                    }
                }, 100);
            }
        }
    }

    private void registerPhoneStateListener() {
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only OFFHOOK acts; idle and ringing are ignored.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        onHangupFromPhone();
                        break;
                    default:
                        break;
                }
            }
        };
        // Any failure to register, such as a missing service, is logged, and the call goes on
        // without phone-state handling.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        // Cancelling the old timer keeps only one ticker alive. It ticks every 1000 ms from 0
        // delay on the Timer's own thread, posting the formatted duration as a TextHolder.
        if (timer != null) {
            timer.cancel();
        }
        callStartTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TextHolder(getDurationText()));
            }
        }, 0, 1000);
    }

    /**
     * RTC path: register rtcListener, start a single call, then start the RTC call with
     * conversation id "<ownPuid>_<peerPuid>", for example "a1_b2", or "a1_" when contactInfo is
     * null. Non-RTC path: SDK makeVoiceCall, where a not-ready service ends the call with ERROR
     * before any timer is set. Both paths then arm the no-answer banner and the 58 s auto-hangup.
     */
    public void startCall() {
        Logger2.getInstance().debug("toCall..." + peerId);
        if (isRtcEnabled()) {
            EaseCallKit.getInstance().addCallKitListener(rtcListener);
            EaseCallKit.getInstance().startSingleCall(EaseCallType.getfrom(0), peerId, null);
            String account_puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            startRtcCall(account_puid + "_" + (contactInfo != null ? contactInfo.getPuid() : ""), true, true);
        } else {
            try {
                EMClient.getInstance().callManager().makeVoiceCall(peerId);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
                setErrorState();
                return;
            }
        }
        startNoAnswerTimer();
        scheduleHangup(58000);
    }

    private void startNoAnswerTimer() {
        // Shows the banner at 20 s and hides it 15 s later, unless the call is IN_CALL.
        // SystemClock.sleep does not throw on interrupt and keeps the interrupt flag set, so the
        // isInterrupted checks after each sleep see an interrupt() sent during the sleep.
        noAnswerThread = new Thread() {

            @Override
            public void run() {
                SystemClock.sleep(20000);
                if (!this.isInterrupted()
                        && callingState != CallingState.IN_CALL) {
                    EventBus.getDefault().post(new CallStatusEvent(R.string.call_not_answer, View.VISIBLE));
                    SystemClock.sleep(15000);
                    if (!this.isInterrupted()
                            && callingState != CallingState.IN_CALL) {
                        EventBus.getDefault().post(new CallStatusEvent(0, View.GONE));
                    }
                }
            }

        };
        noAnswerThread.start();
    }

    private void scheduleHangup(long millis) {
        // Does not remove an earlier post, so calling this twice queues hangupRunnable twice.
        if (handler != null) {
            handler.postDelayed(hangupRunnable, millis);
        }
    }

    /**
     * Acts only while the ringtone is playing. An extra state of 1 (plugged) turns the speaker
     * off, 0 (unplugged) turns it on, and other values change nothing.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    if (mediaPlayer != null
                            && mediaPlayer.isPlaying()) {
                        long now = SystemClock.uptimeMillis();
                        // 铃声开始播放后2秒内收到的耳机广播不处理
                        if (now - ringStartTime < 2000) {
                            return;
                        }
                        // 收到该广播时，根据state进行处理
                        int state = intent.getIntExtra("state", 0);
                        // 根据是否插入耳机来得到当前的播放方式
                        if (audioManager != null) {
                            if (state == 1) {
                                audioManager.setSpeakerphoneOn(false);//插入耳机
                            } else if (state == 0) {
                                audioManager.setSpeakerphoneOn(true);//拔出耳机
                            }
                        }
                    }
            }
        }
    };

    public void answerCall() {
        // Only the non-RTC path cancels the auto-hangup here; on the RTC path hangupRunnable stays
        // queued.
        if (!isRtcEnabled()) {
            cancelHangupCallback();
        }
        answerCallWithRetry(0);
    }

    /**
     * Works only for an incoming call, though the state event is posted either way. On an
     * exception it retries every 1000 ms. Trace: attempts i=0..4 fail and re-post; attempt i=5
     * fails and 5 > 4 sends ERROR, so there are six attempts in all.
     */
    private void answerCallWithRetry(int i) {
        Logger2.getInstance().debug("answerCall..i = " + i);
        if (callActive) {
            try {
                if (isRtcEnabled()) {
                    // The RTC answer only hands the channel name to RtcManager and moves to
                    // ANSWERING; the SDK answer is used otherwise.
                    sendRtcToken();
                    callingState = CallingState.ANSWERING;
                } else {
                    EMClient.getInstance().callManager().answerCall();
                }
                answered = true;
                onCallConnected();
            } catch (Exception e) {
                e.printStackTrace();
                onCallEvent(0);
                if (i > 4) {
                    setErrorState();
                } else {
                    callingState = CallingState.ANSWERING;
                    if (handler != null) {
                        handler.postDelayed(() -> answerCallWithRetry(i + 1), 1000);
                    }
                }
            }
        }
        EventBus.getDefault().post(new CallingStateEvent());
    }

    /**
     * Marks the call failed, tells the UI, and tears down.
     */
    public void setErrorState() {
        callingState = CallingState.ERROR;
        EventBus.getDefault().post(new CallingStateEvent());
        finishCall();
    }

    public void finishCall() {
        // Clearing inUse and stopping the ring happen even for a manager that is no longer
        // current; everything after the identity check runs only for the current instance.
        inUse = false;
        stopRingtone();
        if (VoiceCallManager.this != instance || instance == null) {
            return;
        }

        Logger2.getInstance().debug("VoiceCALL finish");
        if (isRtcEnabled()) {
            releaseRtc();
            RtcManager.getInstance().release();
            EaseCallKit.getInstance().removeCallKitListener(rtcListener);
            rtcSupportedLocal = false;
            rtcSupported = false;
        }
        // All teardown runs in one try block, so a step that throws skips every step after it.
        // Keep that in mind when adding or reordering steps.
        try {
            cleaning = true;
            handler.removeCallbacks(hangupRunnable);
            if (noAnswerThread != null && !noAnswerThread.isInterrupted()) {
                noAnswerThread.interrupt();
            }
            if (BluetoothScoHelper.isScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            release();
            if (timer != null) {
                timer.cancel();
            }
            sensorManager.unregisterListener(this);
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
            if (floatView != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }
            // FINISH is posted and the instance cleared one second later. During that second
            // getInstance still returns this manager and isActive stays true.
            handler.postDelayed((new Runnable() {
                @Override
                public void run() {
                    VoiceCallManager.this.callingState = CallingState.FINISH;
                    EventBus.getDefault().post(new CallingStateEvent());
                    instance = null;
                }
            }), 1000);
            // Guarded so the headset receiver is unregistered and the end sound played only once
            // per manager.
            if (!receiverUnregistered) {
                context.unregisterReceiver(headsetReceiver);
                stopAudioService();
                receiverUnregistered = true;
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // 设置成正常模式
            audioManager.setMode(AudioManager.MODE_NORMAL);
            //销毁广播接收者
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the call sound through SoundPlayer; it does not stop any service.
     */
    public void stopAudioService() {
        SoundPlayer.getInstance().playCallSound();
    }

    public void playRingtone() {
        // A connected Bluetooth headset takes the audio. Otherwise an outgoing call rings in
        // MODE_IN_COMMUNICATION and an incoming one in MODE_NORMAL, both with the speakerphone
        // off.
        if (BluetoothScoHelper.isHeadsetConnected()) {
            BluetoothScoHelper.routeToHeadset();
        } else if (audioManager != null) {
            if (!callActive) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }

            audioManager.setSpeakerphoneOn(false);
        }

        try {
            // The isPlaying check stops a second prepare/start on a player that is already
            // ringing. prepare runs synchronously before start.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                ringStartTime = SystemClock.uptimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here also skips the vibration, so a failed ringtone gives an incoming call
            // no ring and no buzz.
            return;
        }

        // Only incoming calls vibrate in a repeating pattern; stopRingtone cancels it.
        if (callActive) {
            VibratorUtils.vibrateRepeatingPattern();
        }
    }

    public void refuseCall() {
        Logger2.getInstance().debug("refuseCall...");
        if (mediaPlayer != null) {
            stopRingtone();
        }
        // Set before rejecting so the SDK's DISCONNECTED/REJECTED callback is ignored.
        hungUp = true;
        try {
            if (isRtcEnabled()) {
                // The RTC reject is an answer event with reject status, carrying the call id, the
                // caller's device id and this device's id, sent through RtcManager.
                AnswerEvent answerEvent = new AnswerEvent();
                answerEvent.status = CallAttrs.STATUS_REJECT;
                answerEvent.callId = EaseCallKit.getInstance().getCallId();
                answerEvent.callerDeviceId = EaseCallKit.getInstance().getCallerDevId();
                answerEvent.calleeDeviceId = EaseCallKit.deviceId;
                sendCmdMessage(answerEvent);
            } else {
                EMClient.getInstance().callManager().rejectCall();
            }
            callingState = CallingState.REFUESD;
            showStatusMessage("已拒绝");
            EventBus.getDefault().post(new CallingStateEvent());
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the state becomes ERROR, and finishCall runs inside setErrorState as well
            // as on the next line.
            onCallEvent(0);
            setErrorState();
        }
        finishCall();
    }

    /**
     * Stops the pending auto-hangup without touching the no-answer banner thread.
     */
    public void cancelHangupCallback() {
        if (handler != null) {
            handler.removeCallbacks(hangupRunnable);
        }
    }

    /**
     * Stops playback without resetting the player; vibration is always cancelled.
     */
    public void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        VibratorUtils.cancelVibration();
    }

    /**
     * True when the peer supports RTC or the caller forced it locally, and logs on every check.
     */
    public boolean isRtcEnabled() {
        Logger2.getInstance().debug("supportRTC = " + (rtcSupported || rtcSupportedLocal));
        return rtcSupported || rtcSupportedLocal;
    }

    /**
     * Entry point that starts call setup. It sets the local RTC flag and runs initAudioManager,
     * and is ignored while a call is in use.
     */
    public void setRtcSupportedLocal(boolean rtcSupportedLocal) {
        if (inUse) {
            Logger2.getInstance().error("Vioce is Use return");
            return;
        }

        this.rtcSupportedLocal = rtcSupportedLocal;
        initAudioManager();
    }

    public String getDurationText() {
        long duration = getDuration();
        return formatDuration(duration);
    }

    /**
     * Formats milliseconds with mm:ss in GMT, so the epoch offset adds nothing, then prefixes
     * whole hours. Example: 3 725 000 ms is 1 h 2 min 5 s, so mm:ss gives "02:05" and the result
     * is "01:02:05". Under an hour, 65 000 ms gives "01:05".
     */
    public String formatDuration(long duration) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStr = format.format(duration);
        int hour = (int) (duration / 1000 / 60 / 60);
        if (hour > 0) {
            timeStr = hour + "";
            if (hour < 10) {
                timeStr = "0" + timeStr;
            }
            timeStr += ":" + format.format(duration);
        }
        return timeStr;
    }

    public long getDuration() {
        // Any value up to 1000 ms is shown as one second, so a call just connected reads "00:01".
        long duration = System.currentTimeMillis() - callStartTime;
        if (duration <= 1000) {
            duration = 1000;
        }
        return duration;
    }

    /**
     * Needs contactInfo for the peer's puid, or the call is hung up at once. A reply with data
     * sets rtcSupported when apiVersion > 0 and then places the call. A missing body or data, or a
     * transport failure, toasts the reason and hangs up.
     */
    public void requestClientInfo() {
        Logger2.getInstance().debug("getClientInfo...");
        if (contactInfo == null) {
            showErrorAndHangup("用户信息异常");
            return;
        }
        String account_puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String account_puid_target = contactInfo.getPuid();


        ApiClient.build("https://im.mobileapp.example/").a(ChatApi.class)
                .getClientInfo(account_puid_target, account_puid)
                .enqueue(new retrofit2.Callback<TData<ClientInfoBean>>() {
                    @Override
                    public void onResponse(retrofit2.Call<TData<ClientInfoBean>> call, retrofit2.Response<TData<ClientInfoBean>> response) {
                        if (response != null && response.body() != null && response.body().getData() != null) {
                            ClientInfoBean infoBean = response.body().getData();
                            Logger2.getInstance().debug("....onResponse......infoBean = " + infoBean.toString());
                            if (infoBean.getApiVersion() > 0) {
                                rtcSupported = true;
                            }
                            Logger2.getInstance().debug(".onResponse......isSupportRTC = " + rtcSupported);
                            startCall();
                        } else {
                            showErrorAndHangup(response == null ? "获取用户版本失败" : response.message());
                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<TData<ClientInfoBean>> call, Throwable t) {
                        Logger2.getInstance().error("....getClientInfo error......" + t.toString());
                        showErrorAndHangup(t.toString());
                    }
                });
    }

    public void sendCmdMessage(CallEvent2 event) {
        // Commands only travel over RtcManager; on the non-RTC path this does nothing.
        if (isRtcEnabled()) {
            RtcManager.getInstance().sendCmdMessage(event);
        }
    }

    /**
     * The RTC side could not set the call up (for example no token): shows why and hangs up.
     */
    public void notifyCallFailed(String errorMsg) {
        showErrorAndHangup(errorMsg);
    }

    public void showErrorAndHangup(String errorMsg) {
        // Appends a "please try again later" suffix to the reason before hanging up.
        ToastUtils2.show(context, errorMsg + "，请稍后重试");
        hangupCall();
    }

    public void hangupCall() {
        // Stops the ticker, ring and SDK call first. hungUp is set so the SDK's DISCONNECTED
        // callback does not run its own finish path.
        Logger2.getInstance().debug("hangupCall.." + callingState);
        if (timer != null) {
            timer.cancel();
        }
        stopRingtone();
        hungUp = true;
        if (!isRtcEnabled()) {
            try {
                EMClient.getInstance().callManager().endCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String msgContent;
        // An active call records its length. Otherwise the call counts as cancelled.
        if (callingState == CallingState.IN_CALL) {
            callingState = CallingState.DISCONNNECTED;
            msgContent = "通话时长 " + getDurationText();
            showStatusMessage(msgContent);
            Logger2.getInstance().debug("CallEnd..");
        } else {
            // With remoteBusy=false and remoteRefused=false, the cancel event and disconnect
            // command are sent and the text is shown. With remoteBusy=true and
            // remoteRefused=false, neither is done. Whenever remoteRefused is true, no commands
            // are sent but the text is shown.
            if (!remoteBusy && !remoteRefused) {
                Logger2.getInstance().debug("CallCancel..");
                CancelEvent cancelEvent = new CancelEvent();
                sendCmdMessage(cancelEvent);
                // The disconnect command carries the SDK session id, or the EaseCallKit call id on
                // the RTC path.
                String sessionId = EmCallManager.getCallSessionId();
                if (isRtcEnabled()) {
                    sessionId = EaseCallKit.getInstance().getCallId();
                }
                sendDisconnectCmd(peerId, sessionId);
            }
            callingState = CallingState.CANCED;
            if (!remoteBusy || remoteRefused) {
                msgContent = context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消";
                showStatusMessage(msgContent);
            }

        }
        if (handler != null) {
            // Posted rather than run directly, so callers finish their own steps before teardown;
            // onHangupFromPhone depends on this order.
            handler.post(() -> {
                EventBus.getDefault().post(new CallingStateEvent());
                finishCall();
            });
        }
    }

    /**
     * 确认是否已接听过电话
     */
    public boolean isAnswered() {
        return answered;
    }

    /**
     * Runs from hangupRunnable. An incoming call that was never answered is ended and logged as
     * cancelled by the caller with the timeout type. An outgoing call toasts the timeout, cancels
     * over RTC or the SDK, and becomes TIMEOUT.
     */
    public void hangupCallWhenNoResponse() {
        Logger2.getInstance().debug("hangupCallWhenNoResponse..");
        stopRingtone();
        hungUp = true;

        if (isCallActive()) {
            try {
                EMClient.getInstance().callManager().endCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callingState = CallingState.BEREFUESD;
            insertReceiveMessage("对方已取消", InsertMessageType.INSERT_TYPE_CANCEL_TIMEOUT);
        } else {
            ToastUtils2.show(context, context.getString(R.string.connection_timeout));

            try {
                if (isRtcEnabled()) {
                    CancelEvent cancelEvent = new CancelEvent();
                    sendCmdMessage(cancelEvent);
                    sendDisconnectCmd(peerId, EaseCallKit.getInstance().getCallId());

                } else {
                    EMClient.getInstance().callManager().endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callingState = CallingState.TIMEOUT;
            // Uses the same rule as hangupCall: the no-answer text is skipped only when the callee
            // was offline and never reached CONNECTED.
            if (!remoteBusy || remoteRefused) {
                showStatusMessage("对方无应答");
            }
        }
        EventBus.getDefault().post(new CallingStateEvent());
        finishCall();
    }

    public boolean isHungUp() {
        return hungUp;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isMuted() {
        return micMuted;
    }

    /**
     * speakerOn and the enable/disable methods come from CallManager; the UI is refreshed after
     * every toggle.
     */
    public void toggleSpeaker() {
        if (speakerOn) {
            disableSpeaker();
        } else {
            enableSpeaker();
        }
        EventBus.getDefault().post(new CallingStateEvent());
    }

    /**
     * micMuted changes only after setMicrophoneMute succeeds, so it follows the audio manager.
     * With no audioManager nothing changes.
     */
    public void toggleMute() {
        if (micMuted) {
            try {
                if (audioManager != null) {
                    audioManager.setMicrophoneMute(false);
                    micMuted = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } else {
            try {
                if (audioManager != null) {
                    audioManager.setMicrophoneMute(true);
                    micMuted = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        EventBus.getDefault().post(new CallingStateEvent());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
    }

    /**
     * Prefers the contact's show name and falls back to the raw peerId when there is no contact or
     * the name is empty.
     */
    public String getDisplayName() {
        String nick = null;
        if (contactInfo != null) {
            nick = contactInfo.getShowName(context);
        }
        if (TextUtils.isEmpty(nick)) {
            nick = peerId;
        }
        return nick;
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    public String getContactPic() {
        return contactInfo != null?contactInfo.getPic() : null;
    }

    /**
     * Tries the local DAO or cache first, then loads the user from the web and keeps the entry
     * whose uid matches. If that still finds nobody, it toasts and ends the call.
     * RefreshCallViewEvent is posted either way so the UI redraws with the loaded name and
     * picture.
     */
    private void loadContact(String peerId) {
        if (!TextUtils.isEmpty(peerId)) {
            try {
                contactInfo = ContactPersonInfoDao.getInstance(context).findByUidOrCache(peerId);
                if (contactInfo == null) {
                    Set<String> persons = new HashSet<>();
                    persons.add(peerId);
                    UserLoadManager.getInstance(context).loadUsersFromWeb("VoiceCallManager", persons, new TaskCallback() {
                        @Override
                        public void onPostExecute(Object res) {
                            List<ContactPersonInfo> contactList = (List<ContactPersonInfo>) res;
                            if (contactList != null && !contactList.isEmpty()) {
                                for (ContactPersonInfo person : contactList) {
                                    if (TextUtils.equals(person.getUid(), peerId)) {
                                        contactInfo = person;
                                        break;
                                    }
                                }
                            }
                            if (contactInfo == null) {
                                Logger2.getInstance().error("获取用户信息失败");
                                ToastUtils2.show(context, "获取用户信息失败，请稍后重试");
                                finishCall();
                            }
                            EventBus.getDefault().post(new RefreshCallViewEvent());
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Must run before setRtcSupportedLocal or initAudioManager, because dialing, ringing and the
     * notification read peerId, callActive and contactInfo. Without a contact, the load may finish
     * after the call has started.
     */
    public void prepareCall(String peerId, boolean isInComingCall, ContactPersonInfo contactInfo) {
        this.remoteUser = UUID.randomUUID().toString();
        this.peerId = peerId;

        this.callActive = isInComingCall;
        if(contactInfo == null) {
            loadContact(peerId);
        } else {
            this.contactInfo = contactInfo;
        }
    }

    /**
     * 显示通话过程中的通知
     *
     * @param context
     */
    public void showNotification(Context context) {
        // Shows the in-call notification title rather than the invitation title.
        showNotification(context, false);
    }

    /**
     * Takes the window manager of the context the floating call view is shown in.
     */
    public void initFloatingWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void removeFloatView() {
        // Clears both the overlay and its notification.
        if (floatView != null) {
            if (windowManager != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public void showFloatView() {
        // The notification is always posted. The overlay is added only with overlay permission;
        // otherwise the notification is the only way back to the call.
        showNotification(context);
        if (!PermissionHelper.hasOverlayPermission(context)) {
            return;
        }
        floatView = new FloatVoiceCallView(context);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap reopens the call screen and drops the overlay.
                if (context != null) {
                    Intent intent = new Intent(context, VoiceCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (windowManager != null && floatView != null) {
                    windowManager.removeView(floatView);
                }
                floatView = null;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The context must be the AppApplication instance, or the cast throws. The shared params
        // object is changed in place.
        layoutParams = ((AppApplication) context).getLayoutParams();
        //设置window type
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            //Android 8.0之后，TYPE_PHONE被废弃，所以在需要显示到最顶层的window，需要设置为下面这个type
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE | WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //调整悬浮窗口至右上角
        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Places the overlay 80 dp from the right edge and 70 dp from the top. On a 1080 px wide
        // screen at density 3 this is x = 1080 − 240 = 840 and y = 210.
        layoutParams.x = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 80f);
        layoutParams.y = DensityUtils.dpToPx(context, 70f);
        //设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // displays the window icon on the screen
        windowManager.addView(floatView, layoutParams);
        // Posts the current duration right away so the new view does not wait for the next
        // one-second tick.
        if (callStartTime > 0) {
            EventBus.getDefault().post(new TextHolder(getDurationText()));
        }
    }

    /**
     * With onCallLayer true the title is the invitation with the caller's display name; otherwise
     * it is the in-call title. The PendingIntent reopens VoiceCallActivity.
     */
    public void showNotification(Context context, boolean onCallLayer) {

        Intent intent = new Intent(context, VoiceCallActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, intent, 0);

        String tickerText = "显示通知";
        String contentTitle = onCallLayer ? String.format("收到%s的语音聊天邀请", getDisplayName()) : "正在语音电话";
        String contentText = "";

        Notification notification = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_VOICE_CALL.getChannelId())
                .setSmallIcon(R.drawable.item_chat_voice)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .build();
        // Assignment replaces every flag the builder set, so FLAG_NO_CLEAR is the only one left.
        // The entry cannot be swiped away and stays until cancelled with NOTIFICATION_ID.
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void release() {
        // Besides the parent's release, also removes the call notification.
        super.release();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Builds a text message addressed to the peer, as if sent by the local user, and hands it to
     * ChatManager.saveMessage through sendChatMessage.
     */
    private void insertSendMessage(String message) {
        Logger2.getInstance().debug("insertSendMessage = " + message);
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody(message);
        emMessage.addBody(textBody);
        emMessage.setTo(peerId);
        emMessage.setChatType(EMMessage.ChatType.Chat);
        sendChatMessage(emMessage);
    }

    /**
     * Shown as received from the peer, with the default insert type.
     */
    private void sendInfoMessage(String message) {
        insertReceiveMessage(message, InsertMessageType.INSERT_TYPE_DEFAULT);

    }

    /**
     * Wraps the text in a tip that sendTipMessage stores as a JSON attribute.
     */
    private void insertTipMessage(String message) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(message);
        sendTipMessage(tip, peerId);
    }

    private void insertReceiveMessage(String message, InsertMessageType type) {
        // Skipped when ChatManager reports this peer and call id as a repeated call end, so the
        // same end line is not written twice.
        if (ChatManager.isRepeatCallEnd(peerId, EaseCallKit.getInstance().getCallId())) {
            Logger2.getInstance().debug("insertReceiveMessage is repeat");
            return;
        }
        EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // Stamps the current EaseCallKit call id on the message.
        emMessage.setAttribute("callSessionId", EaseCallKit.getInstance().getCallId());
        Logger2.getInstance().debug("INSERT CLL_ID = " + EaseCallKit.getInstance().getCallId());
        EMTextMessageBody textBody = new EMTextMessageBody(message);
        emMessage.addBody(textBody);
        emMessage.setFrom(peerId);
        emMessage.setChatType(EMMessage.ChatType.Chat);
        sendChatMessage(emMessage);
    }

    /**
     * On a connect, switches audio to Bluetooth SCO after 1000 ms, unless teardown has run by
     * then. On a disconnect with the speaker off, restores the mode playRingtone uses, but only
     * before the call is IN_CALL.
     */
    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // 客户端与蓝牙设备连接状态发生变化
                int connState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (connState == BluetoothAdapter.STATE_CONNECTED) {
                    // 延迟1秒后切换到蓝牙SCO通道
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (receiverUnregistered) {
                                    return;
                                }
                                if (audioManager != null) {
                                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                }
                            }
                        }, 1000);
                    }
                } else if (connState == BluetoothAdapter.STATE_DISCONNECTED) {
                    if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                        if (callingState == CallingState.CONNECTING
                                || callingState == CallingState.CONNECTED) {
                            if (!callActive) {
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 蓝牙adapter被打开或者关闭
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    }

    /**
     * Tells the peer the call ended because another app took over; it is online-only, so it is
     * dropped if the peer is offline.
     */
    public static void sendCallEndOther(String peerId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setTo(peerId);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_CALL_END_REASON_OTHER_APP");
        cmdBody.deliverOnlineOnly(true);
        cmdMsg.addBody(cmdBody);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Unlike the other end commands this one is not online-only, and it carries the session id in
     * callSessionId.
     */
    public static void sendDisconnectCmd(String peerId, String sessionId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setTo(peerId);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_CALL_END_DISCONNECT");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("callSessionId", sessionId);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Saves a text as sent to the given user, through the shared save path.
     */
    public static void sendTextMessage(String msg, String to) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        //设置消息body
        EMTextMessageBody txtBody = new EMTextMessageBody(msg);
        message.addBody(txtBody);
        //设置要发给谁,用户username或者群聊groupid
        message.setTo(to);
        message.setChatType(EMMessage.ChatType.Chat);
        sendChatMessage(message);
    }

    /**
     * Saves a text as received from the given user. isStateMessage is passed on to
     * ChatManager.saveMessage.
     */
    public static void receiveTextMessage(String msg, String from, boolean isStateMessage) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        //设置消息body
        EMTextMessageBody txtBody = new EMTextMessageBody(msg);
        message.addBody(txtBody);
        //设置消息来源
        message.setFrom(from);
        message.setChatType(EMMessage.ChatType.Chat);
        sendChatMessageWithFlag(message, isStateMessage);
    }

    /**
     * Builds a received message from the given user whose body is a single space. The tip is
     * serialized with Gson into the chatMessageTip attribute; if that JSON step fails, the message
     * is still saved without the tip.
     */
    public static void sendTipMessage(ChatMessageTip tip, String to) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        //设置消息body
        EMTextMessageBody txtBody = new EMTextMessageBody(" ");
        try {
            message.setAttribute("chatMessageTip",
                    new JSONObject(GsonProvider.getGson().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(txtBody);
        //设置消息来源
        message.setFrom(to);
        message.setChatType(EMMessage.ChatType.Chat);
        sendChatMessage(message);
    }

    public static void sendChatMessage(EMMessage message) {
        sendChatMessageWithFlag(message, false);
    }

    /**
     * Every call-related message saved here is marked with attChatCall=true before
     * ChatManager.saveMessage stores it.
     */
    public static void sendChatMessageWithFlag(EMMessage message, boolean isStateMessage) {
        message.setAttribute("attChatCall", true);
        //通过聊天管理器保存
        ChatManager.saveMessage(message, isStateMessage);
    }

    /**
     * Only copies EaseCallKit's channel name into RtcManager.
     */
    public void sendRtcToken() {
        RtcManager.getInstance().setChannelName(EaseCallKit.getInstance().getChannelName());
    }

    /**
     * Passes peerId together with the given conversation id and flags to RtcManager.startCall.
     */
    public void startRtcCall(String conversion, boolean isAudioOnly,boolean isLeft) {
        RtcManager.getInstance().startCall(peerId, conversion, isAudioOnly,isLeft);
    }
}
