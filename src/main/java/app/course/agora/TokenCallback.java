/*
 * Receives the result of a token-based channel join. On success it refreshes group members and
 * continues through TokenApplyCallback. On failure it logs, clears
 * LessonOnlineManager.channelJoined and posts TokenFailureTask to the manager's handler.
 */
package app.course.agora;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import app.cache.store.Logger2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class TokenCallback implements ResultCallback<Void> {

    public final AgoraManager agora;
    public final TokenInfo tokenInfo;

    public TokenCallback(AgoraManager agora, TokenInfo tokenInfo) {
        this.agora = agora;
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onSuccess(Void responseInfo) {
        agora.refreshGroupMembers(new TokenApplyCallback(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        Logger2.getLogger().getWriter().log("----onFailure22222---tokenInfo.getChannelId()====" + tokenInfo.getChannelId() + "-----" + errorInfo.toString());
        // The flag is cleared before the error is posted, so it is already false when the listener
        // hears about the failure.
        LessonOnlineManager.channelJoined = false;
        AgoraManager.getHandler(agora).post(new TokenFailureTask(this, errorInfo));
    }

}
