package account;

import app.core.login.account.AccountListener;

/**
 * One callback a screen can hand to any account call: as a state listener, as the work to run
 * once logged in (onConfirm runs onLoggedIn) and as the listener of a finished logout.
 */
public abstract class AccountCallback implements AccountStateListener, ConfirmCallback, AccountListener {

    @Override
    public void onConfirm() {
        onLoggedIn();
    }

    @Override
    public void onLoggedIn() {
    }

    @Override
    public void onLogoutFinished() {
    }
}
