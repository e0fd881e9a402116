/*
 * After a successful login, notifies the manager, then, for the host account, joins extra channels
 * according to the current meeting flags.
 */
package app.course.agora;

import com.elnoren.study.account.AccountManager;

public class LoginSuccessTask implements Runnable {

    public final RtmLoginCallback callback;

    public LoginSuccessTask(RtmLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AgoraManager.onLoginSucceeded(callback.agora, callback.context
                , AgoraManager.getChannelId(callback.agora));
        // Both checks read CourseOnlineConfig when the task runs, so updateConfig must have run
        // before this task. With the waiting room on and hand raising off, a host joins both.
        if (CourseOnlineConfig.onWaitRoom == 1) {
            if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                callback.agora.joinWaitRoom(AgoraManager.getChannelId(callback.agora));
            }
        }
        if (CourseOnlineConfig.isAllowRaiseHand == 0) {
            if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                callback.agora.joinMiddlePage(AgoraManager.getChannelId(callback.agora));
            }
        }
    }

}
