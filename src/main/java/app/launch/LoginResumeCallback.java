/*
 * Last step after login: onConfirm reads the retry callback's fields and passes them to
 * ResourceOpener.dispatchResource.
 */
package app.launch;

import account.ConfirmCallback;

public class LoginResumeCallback implements ConfirmCallback {

    public final LoginRetryCallback retry;

    public LoginResumeCallback(LoginRetryCallback retry) {
        this.retry = retry;
    }

    @Override
    public void onConfirm() {
        ResourceOpener.dispatchResource(retry.opener, retry.context, retry.resource);
    }
}
