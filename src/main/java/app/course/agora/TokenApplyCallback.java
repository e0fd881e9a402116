/*
 * Called when the member refresh after a token-based join confirms; it posts TokenApplyTask to the
 * manager's handler to finish the join.
 */
package app.course.agora;

import account.ConfirmCallback;

public class TokenApplyCallback implements ConfirmCallback {

    public final TokenCallback tokenCallback;

    public TokenApplyCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onConfirm() {
        AgoraManager.getHandler(tokenCallback.agora).post(new TokenApplyTask(TokenApplyCallback.this));
    }

}
