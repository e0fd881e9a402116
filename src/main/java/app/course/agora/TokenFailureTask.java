/*
 * Maps a failed token-based join to an error code and a message for the manager's listener, using
 * the same rules as JoinFailureTask.
 */
package app.course.agora;

import com.elnoren.mobile.R;

import io.agora.rtm.ErrorInfo;

public class TokenFailureTask implements Runnable {

    public final TokenCallback tokenCallback;
    public final ErrorInfo errorInfo;

    public TokenFailureTask(TokenCallback tokenCallback, ErrorInfo error) {
        this.tokenCallback = tokenCallback;
        this.errorInfo = error;
    }

    @Override
    public void run() {
        int errCode = 2000;
        String desc = "";
        if (null != errorInfo) {
            errCode = 2000 + errorInfo.getErrorCode();
            // For example, error code 4 becomes 2004 with the channel-join timeout text, while a
            // null error gives 2000 and empty text.
            if (errorInfo.getErrorCode() == 4) {
                desc = AgoraManager.getContext(tokenCallback.agora).getString(R.string.course_online_rtm_join_channel_timeout);
            }
        }
        if (AgoraManager.getListener(tokenCallback.agora) != null) {
            AgoraManager.getListener(tokenCallback.agora).onError(errCode, desc);
        }
    }

}
