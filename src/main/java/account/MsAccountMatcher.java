package account;

import com.elnoren.study.account.model.MsAccount;

/**
 * Decides whether the learning-space account is to be saved again; it may change the account
 * before answering.
 */
public interface MsAccountMatcher {
    boolean matches(MsAccount account);
}
