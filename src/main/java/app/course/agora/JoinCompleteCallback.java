/*
 * Runs once the member refresh confirms, and hands the rest of the join to JoinSuccessTask on the
 * manager's handler.
 */
package app.course.agora;

import account.ConfirmCallback;

public class JoinCompleteCallback implements ConfirmCallback {

    public final JoinChannelCallback channelCallback;

    public JoinCompleteCallback(JoinChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    @Override
    public void onConfirm() {
        AgoraManager.getHandler(channelCallback.agora).post(new JoinSuccessTask(this));
    }

}
