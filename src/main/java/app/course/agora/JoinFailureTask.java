/*
 * Turns a failed channel join into an error code and a message for the manager's listener.
 */
package app.course.agora;

import com.elnoren.mobile.R;

import io.agora.rtm.ErrorInfo;

public class JoinFailureTask implements Runnable {

    public final JoinChannelCallback channelCallback;
    public final ErrorInfo errorInfo;

    public JoinFailureTask(JoinChannelCallback channelCallback, ErrorInfo error) {
        this.channelCallback = channelCallback;
        this.errorInfo = error;
    }

    @Override
    public void run() {
        // Codes are offset by 2000. A null error gives 2000 with no text. Error code 4 gives 2004
        // with the join timeout string. Any other code gives 2000 plus that code, with empty text.
        int errCode = 2000;
        String desc = "";
        if (null != errorInfo) {
            errCode = 2000 + errorInfo.getErrorCode();
            if (errorInfo.getErrorCode() == 4) {
                desc = AgoraManager.getContext(channelCallback.agora).getString(R.string.course_online_rtm_join_channel_timeout);
            }
        }
        if (AgoraManager.getListener(channelCallback.agora) != null) {
            AgoraManager.getListener(channelCallback.agora).onError(errCode, desc);
        }
    }

}
