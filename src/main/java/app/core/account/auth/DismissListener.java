package app.core.account.auth;

import app.core.login.account.AccountDialog;

/**
 * Called when the account manager closes its login dialogs.
 */
public interface DismissListener extends AccountDialog {
}
