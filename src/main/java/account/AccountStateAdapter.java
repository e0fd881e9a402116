package account;

/**
 * State listener for screens that override only the steps they need.
 */
public abstract class AccountStateAdapter implements AccountStateListener {
}
