package app.core.login.account;

/**
 * A dialog or transient screen shown during login; closed by the account manager once the login
 * has finished.
 */
public interface AccountDialog {
    void dismiss();
}
