package app.core.login.account;

/**
 * Listener told once a logout has wiped the stored account.
 */
public interface AccountListener {
    void onLogoutFinished();
}
