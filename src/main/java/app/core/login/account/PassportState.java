package app.core.login.account;

import app.core.account.callback.LoginCallback;

/**
 * State of the passport login in progress: who is told about its result and the login name the
 * server accepted. Each result reaches the callback at most once per login.
 */
public class PassportState {

    public LoginCallback callback;
    /** 服务器已接受的登录账号 */
    public String account;
    public boolean finished;

    /**
     * Starts a new login: forgets the accepted name and the finished mark; the callback is kept.
     */
    public synchronized void reset() {
        account = null;
        finished = false;
    }

    public synchronized void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public synchronized LoginCallback getCallback() {
        return callback;
    }

    public String getAccount() {
        return account;
    }

    public void notifyStart() {
        LoginCallback cb = getCallback();
        if (cb != null) {
            cb.onLoginStart();
        }
    }

    public void notifyAccount(String account) {
        this.account = account;
        LoginCallback cb = getCallback();
        if (cb != null && account != null) {
            cb.onAccountReceived(account);
        }
    }

    public void notifySuccess() {
        LoginCallback cb = finish();
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public void notifyError(String message) {
        LoginCallback cb = finish();
        if (cb != null) {
            cb.onError(message);
        }
    }

    public void notifyBindRequired(String uid, String token) {
        LoginCallback cb = finish();
        if (cb != null) {
            cb.onBindRequired(uid, token);
        }
    }

    /**
     * Marks the login finished; the callback to tell, or null when it was already finished.
     */
    private synchronized LoginCallback finish() {
        if (finished) {
            return null;
        }
        finished = true;
        return callback;
    }
}
