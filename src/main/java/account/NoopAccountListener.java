package account;

import app.core.account.callback.LoginCallback;

/**
 * Login callback that does nothing unless a screen overrides one of its steps. Success also
 * reaches onLoginSuccess, and an error reaches onLoginFailed and then onFailure.
 */
public class NoopAccountListener implements LoginCallback {

    @Override
    public void onSuccess() {
        onLoginSuccess();
    }

    @Override
    public void onError(String message) {
        onLoginFailed(message);
    }

    public void onLoginSuccess() {
    }

    public void onLoginFailed(String message) {
        onFailure(message);
    }

    public void onFailure(String message) {
    }
}
