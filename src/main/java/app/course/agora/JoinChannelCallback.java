/*
 * Receives the result of joining a messaging channel for one manager. On success it logs and asks
 * the manager to refresh group members, and JoinCompleteCallback continues the join afterwards. On
 * failure it logs and posts JoinFailureTask to the manager's handler, so the error is reported
 * from there.
 */
package app.course.agora;

import android.content.Context;

import app.cache.store.Logger2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class JoinChannelCallback implements ResultCallback<Void> {

    public final AgoraManager agora;
    public final String channelName;
    public final Context context;

    public JoinChannelCallback(AgoraManager agora, String channelName, Context context) {
        this.agora = agora;
        this.channelName = channelName;
        this.context = context;
    }

    @Override
    public void onSuccess(Void responseInfo) {
        Logger2.getLogger().getWriter().info("AgroManager", "joinRtmChannel onSuccess----channel====" + channelName);
        agora.refreshGroupMembers(new JoinCompleteCallback(JoinChannelCallback.this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // errorInfo may be null here, so its text falls back to the empty string.
        Logger2.getLogger().getWriter().info("AgroManager", "joinRtmChannel onFailure----channel====" + channelName + "---" + (errorInfo == null ? "" : errorInfo.toString()));
        AgoraManager.getHandler(agora).post(new JoinFailureTask(this, errorInfo));
    }

}
