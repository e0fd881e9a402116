/*
 * Receives the messaging login result and hands it to LoginSuccessTask or LoginFailureTask on the
 * manager's handler.
 */
package app.course.agora;

import android.content.Context;

import app.util2.CommonUtils2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class RtmLoginCallback implements ResultCallback<Void> {

    public final AgoraManager agora;
    public final Context context;

    public RtmLoginCallback(AgoraManager agora, Context context) {
        this.agora = agora;
        this.context = context;
    }

    @Override
    public void onSuccess(Void responseInfo) {
        // A success is ignored when the context's activity is already destroyed, while a failure
        // is always posted.
        if (CommonUtils2.isActivityDestroyed(context)) {
            return;
        }
        AgoraManager.getHandler(agora).post(new LoginSuccessTask(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        AgoraManager.getHandler(agora).post(new LoginFailureTask(this, errorInfo));
    }

}
