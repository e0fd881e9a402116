/*
 * Finishes a successful join: it first runs the manager's post-join step with the saved context,
 * then joins the group channel.
 */
package app.course.agora;

public class JoinSuccessTask implements Runnable {

    public final JoinCompleteCallback completeCallback;

    public JoinSuccessTask(JoinCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        completeCallback.channelCallback.agora.afterRtmJoin(completeCallback.channelCallback.context);
        AgoraManager.joinGroupChannelFrom(completeCallback.channelCallback.agora);
    }

}
