package account;

import com.elnoren.study.account.model.Account;

/**
 * Decides whether the current account is to be saved again; it may change the account before
 * answering.
 */
public interface AccountMatcher {
    boolean matches(Account account);
}
