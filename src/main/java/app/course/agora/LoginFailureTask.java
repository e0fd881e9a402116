/*
 * Reports a failed messaging login to the manager's listener as an error code and an optional
 * message.
 */
package app.course.agora;

import com.elnoren.mobile.R;

import io.agora.rtm.ErrorInfo;

public class LoginFailureTask implements Runnable {

    public final RtmLoginCallback callback;
    public final ErrorInfo errorInfo;

    public LoginFailureTask(RtmLoginCallback callback, ErrorInfo error) {
        this.callback = callback;
        this.errorInfo = error;
    }

    @Override
    public void run() {
        // The code is 2000 plus the error code, or 2000 when errorInfo is null. Only code 9
        // (giving 2009) adds the login timeout text, and with no listener the error is dropped.
        int errCode = 2000;
        String desc = "";
        if (null != errorInfo) {
            errCode = 2000 + errorInfo.getErrorCode();
            if (errorInfo.getErrorCode() == 9) {
                desc = AgoraManager.getContext(callback.agora).getString(R.string.course_online_rtm_login_timeout);
            }
        }
        if (AgoraManager.getListener(callback.agora) != null) {
            AgoraManager.getListener(callback.agora).onError(errCode, desc);
        }
    }

}
