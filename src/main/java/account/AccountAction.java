package account;

/**
 * Work a screen registers with the account manager, run again each time the stored account is
 * updated.
 */
public interface AccountAction {
    void run();
}
