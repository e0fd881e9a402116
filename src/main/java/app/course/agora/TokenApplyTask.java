/*
 * Completes a token-based join. It joins the media channel with the group video token, the token's
 * channel id and the user's own uid, then adds a member join for non-teacher roles.
 */
package app.course.agora;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.study.account.AccountManager;

public class TokenApplyTask implements Runnable {

    public final TokenApplyCallback tokenApplyCallback;

    public TokenApplyTask(TokenApplyCallback tokenApplyCallback) {
        this.tokenApplyCallback = tokenApplyCallback;
    }

    @Override
    public void run() {
        tokenApplyCallback.tokenCallback.agora.joinRtcChannel(tokenApplyCallback.tokenCallback.tokenInfo.getGrouptokens().getRtc_video_token()
                , tokenApplyCallback.tokenCallback.tokenInfo.getChannelId()
                , UserStatusManager.getInstance().selfUid);

        // The role is looked up by the current account's puid. Teachers skip the member join,
        // which takes the manager's own channel name and id instead of the token's.
        if(!UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))){
            AgoraManager.joinRtcAsMember(tokenApplyCallback.tokenCallback.agora
                    , AgoraManager.getChannelName(tokenApplyCallback.tokenCallback.agora)
                    , AgoraManager.getChannelId(tokenApplyCallback.tokenCallback.agora)
                    , UserStatusManager.getInstance().selfUid);
        }
        LessonOnlineManager.channelJoined = false;
    }

}
