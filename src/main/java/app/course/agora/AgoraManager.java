package app.course.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;

import account.ConfirmCallback;
import app.cache.store.Logger2;

import io.agora.rtm.ErrorInfo;

/**
 * The lesson's signalling (RTM) steps: login, joining the lesson channel and the group channel
 * with its token, then the RTC join. Every result is handed to the callbacks of this package,
 * which run their follow-up on the handler here. The app has no RTM client, so the signalling
 * steps report "not available" through those callbacks; the room itself runs on
 * LessonOnlineSession.
 */
public class AgoraManager {
    public static final String TAG = "AgroManager";
    /**
     * Error code of a signalling step the app cannot do (reported as 2000 + code).
     */
    public static final int ERROR_NOT_AVAILABLE = 101;

    /**
     * Told when a step fails; code and description come from the failure tasks.
     */
    public interface OnErrorListener {
        void onError(int code, String description);
    }

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String channelName;
    public final String channelId;
    public OnErrorListener listener;

    public AgoraManager(Context context, String channelName, String channelId, OnErrorListener listener) {
        this.context = context.getApplicationContext();
        this.channelName = channelName;
        this.channelId = channelId;
        this.listener = listener;
    }

    public static Handler getHandler(AgoraManager agora) {
        return agora.handler;
    }

    public static Context getContext(AgoraManager agora) {
        return agora.context;
    }

    public static OnErrorListener getListener(AgoraManager agora) {
        return agora.listener;
    }

    public static String getChannelId(AgoraManager agora) {
        return agora.channelId;
    }

    public static String getChannelName(AgoraManager agora) {
        return agora.channelName;
    }

    private static ErrorInfo notAvailable() {
        return new ErrorInfo(ERROR_NOT_AVAILABLE, "rtm not available");
    }

    /**
     * After the login: joins the lesson channel; the result arrives in JoinChannelCallback.
     */
    public static void onLoginSucceeded(AgoraManager agora, Context context, String channelId) {
        Logger2.getLogger().i(TAG, "joinRtmChannel----channel====" + channelId);
        new JoinChannelCallback(agora, channelId, context).onFailure(notAvailable());
    }

    /**
     * The host also watches the waiting room of the channel.
     */
    public void joinWaitRoom(String channelId) {
        Logger2.getLogger().i(TAG, "joinWaitRoom----channel====" + channelId);
        LessonOnlineManager.getInstance(context).loadGroupMembers();
    }

    /**
     * The host also watches the page members wait on until a teacher comes.
     */
    public void joinMiddlePage(String channelId) {
        Logger2.getLogger().i(TAG, "joinMiddlePage----channel====" + channelId);
        LessonOnlineManager.getInstance(context).loadGroupMembers();
    }

    /**
     * Brings the members of the room up to date, then confirms.
     */
    public void refreshGroupMembers(ConfirmCallback callback) {
        LessonOnlineSession.getInstance(context).refreshMembers();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    /**
     * Joins the channel's room with the token as the local uid.
     */
    public void joinRtcChannel(String token, String channelId, int uid) {
        Logger2.getLogger().i(TAG, "joinRtcChannel----channel====" + channelId + "---uid===" + uid);
        LessonOnlineSession session = LessonOnlineSession.getInstance(context);
        session.setListener(LessonOnlineManager.getInstance(context).roomListener);
        session.initAndJoin(channelId, UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) ? 1 : 2,
                String.valueOf(uid), token, 1, 0, handler);
    }

    /**
     * A member who is no teacher is listed in the room as soon as the join starts.
     */
    public static void joinRtcAsMember(AgoraManager agora, String channelName, String channelId, int uid) {
        Logger2.getLogger().i(TAG, "joinRtcAsMember----channel====" + channelName + "/" + channelId + "---uid===" + uid);
        UserStatusManager.getInstance().addStatusByUid(uid);
    }

    /**
     * Set-up after the lesson channel is joined: the meeting switches are read again.
     */
    public void afterRtmJoin(Context context) {
        LessonOnlineManager.getInstance(context).fetchMeetingSetting(true);
    }

    /**
     * Joins the channel of the group the user is in, if any; the result arrives in TokenCallback.
     */
    public static void joinGroupChannelFrom(AgoraManager agora) {
        TokenInfo tokenInfo = LessonOnlineManager.getInstance(agora.context).tokenInfo;
        if (tokenInfo == null) {
            return;
        }
        LessonOnlineManager.channelJoined = true;
        new TokenCallback(agora, tokenInfo).onFailure(notAvailable());
    }
}
