package app.core.module.chat.rtc.listener;

import android.content.Context;

import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;

import org.json.JSONObject;

/**
 * What the RTC call kit tells the app about calls.
 */
public interface EaseCallListener {

    void onEndCallWithReason(EaseCallType callType, String callId, EaseCallEndReason reason, long callTime);

    void onReceivedCall(EaseCallType callType, String fromUserId, JSONObject ext);

    void onCallError(EaseCallKit.EaseCallError errorType, int errorCode, String description);

    void onInviteMessageSent();

    void onRemoteUserJoinChannel(String channelName, String username, int uid, JoinChannelCallback callback);

    void onGenerateToken(String userId, String channelName, String appKey, RtcTokenListener callback);

    void onInviteUsers(Context context, String[] users, JSONObject ext);
}
